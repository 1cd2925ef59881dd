/*
 * Holds the outcome of one SNMP query: an int status code and a table of returned items keyed by
 * OID string. The query functions fill the table while parsing a reply and then set the status.
 * Callers are expected to check getStatus (and isEmpty) before reading items. toString prints the
 * status name, and lists every key/value pair only when the status is RESULT_OK.
 */
package SNMP;

import java.util.Enumeration;
import java.util.Hashtable;

public class SNMPQueryResult
{
    /**
     * Status codes stored in myStatus; the query functions choose one per call, and toString maps
     * them back to names.
     */
    public static final int RESULT_OK = 0;
    public static final int RESULT_TIMEOUT = 1;
    public static final int RESULT_NO_SUCH_NAME = 2;
    public static final int RESULT_INTERRUPTED = 3;
    public static final int RESULT_RESPONSE_MALFORMED = 4;
    public static final int RESULT_SOCKET_FAILED = 5;
    public static final int RESULT_SNMP_ERROR = 6;
    /**
     * Keyed by the OID's string form. Adding an OID a second time replaces the earlier item, and
     * Hashtable rejects a null key or value with a NullPointerException.
     */
    private Hashtable myResults = new Hashtable();
    /**
     * Starts at 0, which equals RESULT_OK, so a result whose status is never set reads as OK with
     * whatever items were added.
     */
    private int myStatus;


    public SNMPQueryResult()
    {
    }

    public int getStatus()
    {
        return myStatus;
    }

    public void setStatus(int aStatus)
    {
        myStatus = aStatus;
    }

    public void addResult(String anOid, SNMPItem anItem)
    {
        myResults.put(anOid, anItem);
    }

    public boolean isEmpty()
    {
        return myResults.isEmpty();
    }

    public boolean containsOID(String anOid)
    {
        return myResults.containsKey(anOid);
    }

    public SNMPItem getResult(String anOid)
    {
        return (SNMPItem) myResults.get(anOid);
    }

    public String toString()
    {
        String header = "Status: ";
        String retString = "";

        switch (getStatus())
        {
            case RESULT_OK:
                retString = header + " RESULT_OK\n";
                // Keys come out in the Hashtable's internal order, not in the order the OIDs were
                // requested or added.
                Enumeration e = myResults.keys();
                while (e.hasMoreElements())
                {
                    String aKey = (String) e.nextElement();
                    retString += "> key " + aKey + " ==> " + getResult(aKey) + "\n";
                }
                break;

            case RESULT_TIMEOUT:
                retString = header + " RESULT_TIMEOUT\n";
                break;

            case RESULT_NO_SUCH_NAME:
                retString = header + " RESULT_NO_SUCH_NAME\n";
                break;

            case RESULT_INTERRUPTED:
                retString = header + " RESULT_INTERRUPTED\n";
                break;

            case RESULT_RESPONSE_MALFORMED:
                retString = header + " RESULT_RESPONSE_MALFORMED\n";
                break;

            case RESULT_SOCKET_FAILED:
                retString = header + " RESULT_SOCKET_FAILED\n";
                break;

            // Any code without its own case, RESULT_SNMP_ERROR included, prints as UNKNOWN
            // followed by the number.
            default:
                retString = header + " UNKNOWN: " + getStatus() + "\n";
                break;
        }

        return retString;
    }
}
