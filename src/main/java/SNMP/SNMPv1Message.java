/*
 * Represents an SNMP v1 message as a BER sequence of version, community string and PDU. It also
 * keeps the process-wide request ID counter that new PDUs draw from. One constructor builds a
 * message for sending; the other decodes one from raw bytes, which the query functions do to read
 * a reply. writeToArray encodes into a caller-supplied array, and getSize gives the encoded length
 * to send.
 */
package SNMP;

import com.dortedex.io.DataInputPosStream;
import com.dortedex.io.InPlaceByteArrayOutputStream;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.ParseException;

public class SNMPv1Message
{
    private BERSequence myContent = new BERSequence();

    /**
     * Shared across all threads; the synchronized getter hands out 0, 1, 2 and so on. Past
     * Integer.MAX_VALUE the int wraps to negative values.
     */
    private static int requestID = 0;

    public static synchronized int getRequestID()
    {
        return requestID++;
    }

    public SNMPv1Message(String aCommunity, SNMPPDU aPDU)
    {
        // A version field of 0 denotes SNMP v1 on the wire.
        myContent.add(new BERInteger(0));
        myContent.add(new BEROctetString(aCommunity));
        myContent.add(aPDU);
    }

    public SNMPv1Message(byte[] anInput)
        throws ParseException, IOException
    {
        ByteArrayInputStream theInput = new ByteArrayInputStream(anInput);

        myContent.readFrom(new DataInputPosStream(theInput));
    }

    public void writeToArray(byte[] aTarget)
        throws IOException
    {
        InPlaceByteArrayOutputStream output =
            new InPlaceByteArrayOutputStream(aTarget);

        DataOutputStream outputStream = new DataOutputStream(output);
        myContent.writeTo(outputStream);
    }

    public int getVersion()
    {
        // Converts the wire value to the protocol number: a stored 0 is reported as 1.
        return ((BERInteger) myContent.getItem(0)).getValue() + 1;
    }

    public String getCommunityName()
    {
        return ((BEROctetString) myContent.getItem(1)).getValue();
    }

    public int getSize()
    {
        return myContent.size();
    }

    public SNMPPDU getPDU()
    {
        // Item 2 is the PDU, after version and community, in the order the sending constructor
        // adds them.
        return (SNMPPDU) myContent.getItem(2);
    }

    public void dump()
    {
        myContent.dump("");
    }
}
