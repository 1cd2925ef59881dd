/*
 * Encodes and decodes an SNMP PDU in BER: a one-byte type tag, a length field, then request ID,
 * error status, error index and a sequence of OID/value pairs. The same class serves outgoing
 * requests, whose fields are preset and whose request ID comes from the SNMPv1Message counter, and
 * incoming replies, which readFrom decodes over those fields. size and writeTo both take the
 * content length from getContentSize, so the declared length always matches what is written. The
 * query functions read the decoded fields through the getters to match and unpack a response.
 */
package SNMP;

import com.dortedex.io.DataInputPosStream;

import java.io.DataOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.Vector;

public class SNMPRequestPDU
    implements SNMPPDU
{

    public SNMPRequestPDU(int aPDUType)
    {
        myPDUType = aPDUType;
    }

    /**
     * Each varbind is a two-item sequence with the OID first and the value second; the parsers
     * rely on getItem(0) and getItem(1) in that order.
     */
    public void add(BERObjectIdentifier anOID, SNMPItem anItem)
    {
        BERSequence anOIDValuePair = new BERSequence();
        anOIDValuePair.add(anOID);
        anOIDValuePair.add(anItem);

        myVarBindList.add(anOIDValuePair);
    }


    public int size()
    {
        int contentSize = getContentSize();

        // Total encoded size is one tag byte, plus the bytes the BER length field needs for the
        // content size, plus the content itself.
        return 1 + BERLengthField.sizeOf(contentSize) + contentSize;
    }

    public void writeTo(DataOutputStream aStream)
        throws IOException
    {
        int contentSize = getContentSize();

        // The cast keeps only the low 8 bits. readFrom compares with readUnsignedByte, so tag
        // values above 127 still round-trip.
        aStream.writeByte((byte) myPDUType);
        BERLengthField.writeFieldTo(contentSize, aStream);
        myRequestID.writeTo(aStream);
        myErrorStatus.writeTo(aStream);
        myErrorIndex.writeTo(aStream);
        myVarBindList.writeTo(aStream);
    }

    public void readFrom(DataInputPosStream aStream)
        throws ParseException,
        IOException
    {
        // Decoding goes into temporaries so that an exception part way through leaves this PDU's
        // current fields unchanged.
        BERInteger tryRequestID = new BERInteger(0);
        BERInteger tryErrorStatus = new BERInteger(0);
        BERInteger tryErrorIndex = new BERInteger(0);
        BERSequence tryVarBindList = new BERSequence();

        // Only a PDU whose tag equals the type given at construction is accepted; any other tag
        // raises ParseException at offset 0.
        if (aStream.readUnsignedByte() != myPDUType)
        {
            throw new ParseException("Expected PDU Type.", 0);
        }

        int length = BERLengthField.readFieldFrom(aStream);

        tryRequestID.readFrom(aStream);
        tryErrorStatus.readFrom(aStream);
        tryErrorIndex.readFrom(aStream);
        tryVarBindList.readFrom(aStream);

        if ((tryRequestID.size() + tryErrorStatus.size()
            + tryErrorIndex.size() + tryVarBindList.size())
            != length)
        {
        }

        // All four parts parsed, so they replace the fields together.
        myRequestID = tryRequestID;
        myErrorStatus = tryErrorStatus;
        myErrorIndex = tryErrorIndex;
        myVarBindList = tryVarBindList;
    }

    public int getErrorStatus()
    {
        return myErrorStatus.getValue();
    }

    public Vector getVarBinds()
    {
        return myVarBindList.getItems();
    }

    public int getErrorIndex()
    {
        return myErrorIndex.getValue();
    }

    public int getRequestID()
    {
        return myRequestID.getValue();
    }

    public int getPDUType()
    {
        return myPDUType;
    }

    public void dump(String aPrefix)
    {
        switch (myPDUType)
        {
            // The type is the unsigned tag byte; other types print no header line.
            case SNMPConstants.PDUTYPE_GET_RESPONSE:
                System.out.println("GetResponsePDU");
                break;

            case SNMPConstants.PDUTYPE_GET_REQUEST:
                System.out.println("GetRequestPDU");
                break;
        }

        // Nested values print with two more spaces of indent than the PDU header.
        aPrefix += "  ";
        System.out.print(aPrefix + "RequestID:   ");
        myRequestID.dump(aPrefix);

        System.out.print(aPrefix + "ErrorStatus: ");
        myErrorStatus.dump(aPrefix);

        System.out.print(aPrefix + "ErrorIndex:  ");
        myErrorIndex.dump(aPrefix);

        System.out.print(aPrefix + "VarBindList: ");
        myVarBindList.dump(aPrefix);
    }

    /**
     * Sum of the four encoded parts, i.e. the value written in the length field.
     */
    private int getContentSize()
    {
        return myRequestID.size() + myErrorStatus.size()
                    + myErrorIndex.size() + myVarBindList.size();
    }
    private int myPDUType;
    /**
     * Field initialisers run on every construction, so each new PDU takes the next ID from the
     * shared static counter, even one whose fields readFrom later replaces.
     */
    private BERInteger myRequestID = new BERInteger(SNMPv1Message.getRequestID());
    private BERInteger myErrorStatus = new BERInteger(0);
    private BERInteger myErrorIndex = new BERInteger(0);
    private BERSequence myVarBindList = new BERSequence();
}
