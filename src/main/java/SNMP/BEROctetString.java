/*
 * Carries an OCTET STRING as a Java String with one char per byte. writeTo writes the low byte of
 * each char, and readFrom rebuilds the string from the bytes read, except that values starting
 * with bytes 00 40 8C become hex text.
 */
package SNMP;

import com.dortedex.io.DataInputPosStream;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.ParseException;

/**
 * Represents an OCTET STRING as defined in BER.
 *
 */
public class BEROctetString implements SNMPItem {

    private String myString;

    public BEROctetString(String s) {
        myString = s;
    }

    public int size() {
        // Uses the char count as the byte count, matching writeBytes, which writes one byte per
        // char.
        return 1 + BERLengthField.sizeOf(myString.length()) + myString.length();
    }

    public void writeTo(DataOutputStream out) throws IOException {
        // TYPE
        out.writeByte(SNMPConstants.BERTYPE_OCTET_STRING);

        // LENGTH
        BERLengthField.writeFieldTo(myString.length(),out);

        // VALUE
        out.writeBytes(myString);
    }

    public void readFrom(DataInputPosStream in) throws ParseException, IOException {
        if ((byte)in.readUnsignedByte() != SNMPConstants.BERTYPE_OCTET_STRING) {
            throw new ParseException("Expected OCTET STRING.", 0);
        }

        int length = BERLengthField.readFieldFrom(in);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();

        for (int i = 0; i < length; i++) {
            buf.write(in.readUnsignedByte());
        }
        // The full content is collected first so the prefix test below can look at its leading
        // bytes.
        byte bytes[] = buf.toByteArray();

        // Special case for MAC addresses with the 00408C prefix
        if (length >= 6 && bytes[0] == 0x00 && bytes[1] == 0x40 && bytes[2] == (byte)0x8C) {
            // We have a MAC
            StringBuffer sb = new StringBuffer("00408C");
            // Pads single-digit bytes with a leading zero; bytes of 0x80 and above are negative
            // here but print as two digits after masking. Bytes 01 AB 0F give "00408C01ab0f",
            // lowercase after the fixed prefix.
            if ((bytes[3] >= 0) && (bytes[3] < 16)) sb.append('0');
            sb.append(Integer.toHexString(bytes[3] & 0xff));
            if ((bytes[4] >= 0) && (bytes[4] < 16)) sb.append('0');
            sb.append(Integer.toHexString(bytes[4] & 0xff));
            if ((bytes[5] >= 0) && (bytes[5] < 16)) sb.append('0');
            sb.append(Integer.toHexString(bytes[5] & 0xff));
            myString = sb.toString();
        } else {
            // one char per byte, as writeTo writes them back
            myString = new String(bytes, "ISO-8859-1");
        }
    }

    public String getValue() {
        return myString;
    }

    public void dump(String prefix) {
        System.out.println("OCTET STRING - " + myString);
    }

    public String toString() {
        return "OCTET STRING - " + myString;
    }
}
