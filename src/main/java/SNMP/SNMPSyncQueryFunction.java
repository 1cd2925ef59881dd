/*
 * Contract for one blocking SNMP query that sends a PDU of the given type and returns status plus
 * items.
 */
package SNMP;

import java.net.InetAddress;

public interface SNMPSyncQueryFunction
{

    public SNMPQueryResult getOIDItems(InetAddress aHost,
                                       String[] anOIDList,
                                       int aPDUType,
                                       String aCommunity);
}
