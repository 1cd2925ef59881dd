/*
 * Static entry point that hands each OID query unchanged to one SNMPSyncQueryFunctionNT created
 * when the class loads, returning its SNMPQueryResult.
 */
package SNMP;

import java.net.InetAddress;

/**
 * Fetches SNMP OID values synchronously.
 *
 */
public class SNMPOIDSyncFetcher  {
    private static SNMPSyncQueryFunction myQueryFunction = null;
    static {
        myQueryFunction = new SNMPSyncQueryFunctionNT();
    }
    public static SNMPQueryResult getOIDItems(InetAddress host, String OIDs[], int pduType, String community) {
        return myQueryFunction.getOIDItems(host, OIDs, pduType, community);
    }
}
