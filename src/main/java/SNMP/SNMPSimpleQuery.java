/*
 * Fetches a single OID from a host with a GET request under the community "public", and returns
 * its value as a string. The call blocks in SNMPOIDSyncFetcher. Any failed status, an empty
 * result, or a value that is not an octet string yields "".
 */
package SNMP;

import java.net.InetAddress;

public class SNMPSimpleQuery
{

    public static String getSNMPResponse(InetAddress aHost, String anOID)
    {
        String[] theOids =
        {
            anOID
        };
        String theRet = "";

        SNMPQueryResult theResult =
            SNMPOIDSyncFetcher.getOIDItems(
                aHost, theOids,
                SNMPConstants.PDUTYPE_GET_REQUEST, "public");

        // Both tests are needed: a result can report RESULT_OK and still hold no items, for
        // instance when no matching reply was parsed.
        if ((theResult.getStatus() == SNMPQueryResult.RESULT_OK) &&
            (!theResult.isEmpty()))
        {
            theRet = parseResult(theResult, anOID);
        }

        return theRet;
    }

    private static String parseResult(SNMPQueryResult aResult, String anOID)
    {
        String theRet = "";

        // A value of another type (integer, counter, time ticks) gives "" as an absent OID does.
        if (aResult.getResult(anOID) instanceof BEROctetString)
        {
            theRet = ((BEROctetString) aResult.getResult(anOID)).getValue();
        }

        return theRet;
    }
}
