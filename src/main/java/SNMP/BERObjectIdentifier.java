/*
 * Holds an OBJECT IDENTIFIER as an int array of its components, filled from a dotted string or by
 * readFrom. It writes the BER form: type byte, length, one octet combining the first two
 * components, then each later component in base 128 with a continuation bit. oidSize and
 * oidPartSize measure that value, so size matches what writeTo emits. toString gives the dotted
 * form back.
 */
package SNMP;

import com.dortedex.io.DataInputPosStream;

import java.io.DataOutputStream;
import java.io.IOException;
import java.text.ParseException;

/**
 * Represents a OBJECT IDENTIFIER as defined in BER.
 *
 */
public class BERObjectIdentifier implements SNMPItem {

    /**
     * Stays null until the string constructor or readFrom fills it; size, writeTo, dump, equals
     * and toString all index into it.
     */
    private int myOID[] = null;

    public BERObjectIdentifier() {
    }

    public BERObjectIdentifier(String oid) {
        // find the size of the oid
        int num_sections = 0;
        // Counts one section for the start and one more per dot, so "1.3.6" gives 3.
        for (int i = 0; i != -1; i = oid.indexOf('.', i+1)) {
            num_sections++;
        }

        myOID = new int[num_sections];
        int prevIndex = 0;
        int nextIndex = 0;
        for (int i = 0; i < num_sections - 1; i++) {
            nextIndex = oid.indexOf('.', prevIndex);
            myOID[i] = Integer.parseInt(oid.substring(prevIndex, nextIndex));
            prevIndex = nextIndex + 1;
        }
        // The last section has no dot after it, so it runs to the end of the string.
        myOID[myOID.length-1] = Integer.parseInt(oid.substring(prevIndex));
    }

    public int size() {
        int oidSize = oidSize();
        return 1 + BERLengthField.sizeOf(oidSize) + oidSize;
    }

    /**
     * Requires at least two components; for 1.3.6 the first value octet is 1 * 40 + 3 = 43, and 6
     * follows as one byte.
     */
    public void writeTo(DataOutputStream out) throws IOException {
        // TYPE
        out.writeByte(SNMPConstants.BERTYPE_OBJECT_IDENT);

        // LENGTH
        BERLengthField.writeFieldTo(oidSize(), out);

        // VALUE
        // We always write the first octet in specific form
        out.writeByte(myOID[0] * 40 + myOID[1]);

        // The rest is encoded as base 128, big endian
        for (int i = 2; i < myOID.length; i++) {
            int size_wanted = oidPartSize(myOID[i]);

            for (int j = size_wanted - 1; j > 0; j--) {
                // Higher 7-bit groups carry the 0x80 continuation bit, so 300 is written as 0x82
                // then 0x2C.
                out.writeByte(((myOID[i] >> 7*j) & 0x7F) | 0x80);
            }
            out.writeByte(myOID[i] & 0x7F);
        }
    }

    public void readFrom(DataInputPosStream in) throws ParseException, IOException {
        // TYPE
        if ((byte)in.readUnsignedByte() != SNMPConstants.BERTYPE_OBJECT_IDENT) {
            throw new ParseException("Expected OBJECT IDENTIFIER.", 0);
        }

        // LENGTH
        int length = BERLengthField.readFieldFrom(in);

        // VALUE
        int[] tmpOID = new int[16];
        int n = 0;
        // The first octet contains more than one value
        int value = in.readUnsignedByte();
        // Splits the combined first octet back apart, so 43 gives 1 and 3.
        tmpOID[0] = value / 40;
        tmpOID[1] = value % 40;
        n = 2;

        // m counts value bytes consumed, starting at 1 for the first octet, and reading stops once
        // it reaches the declared length.
        int m = 1;
        while (m < length) {
            int val = 0;
            // A do-loop because each component takes at least one byte; a byte with the high bit
            // clear ends the component.
            do {
                val <<= 7;
                value = in.readUnsignedByte();
                val += value & 0x7F;
                m++;
            } while ((value & 0x80) > 0);
            // The buffer starts at 16 entries and doubles whenever it is full.
            if (n == tmpOID.length) {
                tmpOID = grow(tmpOID);
            }
            tmpOID[n++] = val;
        }

        // Copy the OID but only as much as it contains
        myOID = new int[n];
        for (int i = 0; i < n; i++)
            myOID[i] = tmpOID[i];
    }

    public void dump(String prefix) {
        StringBuffer sb = new StringBuffer(80);
        sb.append("OBJECT IDENTIFIER - ").append(myOID[0]);
        for (int i = 1; i < myOID.length; i++)
            sb.append('.').append(myOID[i]);
        System.out.println(sb);
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof BERObjectIdentifier))
            return false;

        BERObjectIdentifier oid = (BERObjectIdentifier)obj;
        if (myOID.length != oid.myOID.length)
            return false;
        for (int i = 0; i < myOID.length; i++) {
            if (myOID[i] != oid.myOID[i])
                return false;
        }
        return true;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer(4 * myOID.length);

        for (int i = 0; i < (myOID.length - 1); i++) {
            sb.append(Integer.toString(myOID[i]));
            sb.append('.');
        }
        sb.append(Integer.toString(myOID[myOID.length-1]));
        return new String(sb);
    }

    /**
     * Starts at 1 for the combined first octet, then adds the base-128 width of each later
     * component.
     */
    private int oidSize() {
        int bytesNeeded = 1;
        for (int i = 2; i < myOID.length; i++) {
            bytesNeeded += oidPartSize(myOID[i]);
        }
        return bytesNeeded;
    }

    private static int[] grow(int[] a) {
        int[] b = new int[a.length * 2];
        System.arraycopy(a, 0, b, 0, a.length);
        return b;
    }

    /**
     * Each threshold is a power of 128, the first value needing one more 7-bit group; 16384 = 128
     * * 128 takes three bytes.
     */
    private static int oidPartSize(int val) {
        if (val >= 268435456) {
            return 5;
        } else if (val >= 2097152) {
            return 4;
        } else if (val >= 16384) {
            return 3;
        } else if (val >= 128) {
            return 2;
        }
        return 1;
    }
}
