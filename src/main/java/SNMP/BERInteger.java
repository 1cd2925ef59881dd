/*
 * Encodes and decodes a BER INTEGER as a type byte, a length field from BERLengthField and
 * big-endian two's-complement value bytes. size predicts exactly the bytes writeTo emits, so a
 * containing SEQUENCE can size itself before writing.
 */
package SNMP;

import com.dortedex.io.DataInputPosStream;

import java.io.DataOutputStream;
import java.io.IOException;
import java.text.ParseException;

/**
 * Represents an INTEGER as defined in BER.
 *
 */
public class BERInteger implements SNMPItem {

    private int myInt;

    public BERInteger(int myInt) {
        if (myInt < 0) throw new IllegalArgumentException("Doesn't support negative values");
        this.myInt = myInt;
    }

    /**
     * Type byte plus length field plus value bytes, so 200 gives 1 + 1 + 2 = 4.
     */
    public int size() {
        int valueSize = valueSize();
        return 1 + BERLengthField.sizeOf(valueSize) + valueSize;
    }

    public void writeTo(DataOutputStream out) throws IOException {
        out.writeByte(SNMPConstants.BERTYPE_INTEGER);
        BERLengthField.writeFieldTo(valueSize(), out);
        for (int i = valueSize(); i > 0; i--) {
            // Most significant byte first; 200 is written as 0x00 then 0xC8.
            out.writeByte((byte)(myInt >> ((i-1) * 8)));
        }
    }

    public void readFrom(DataInputPosStream in) throws ParseException, IOException {
        // TYPE
        if ((byte)in.readUnsignedByte() != SNMPConstants.BERTYPE_INTEGER) {
            throw new ParseException("Expected INTEGER.", 0);
        }

        // LENGTH
        int length = BERLengthField.readFieldFrom(in);

        // VALUE
        int val = 0;
        for (int i = 0; i < length; i++) {
            val = (val << 8) + in.readUnsignedByte();
        }
        // Deal with two complement
        int signBit = (length * 8) - 1;
        // Sign-extends from the top bit of the last value byte: a single 0xFF reads as 255, bit 7
        // is set, so val becomes -1.
        if ((val & (1 << signBit)) != 0) {
            val |= (-1 << signBit);
        }

        myInt = val;
    }

    public int getValue() {
        return myInt;
    }

    public void dump(String prefix) {
        System.out.println("INTEGER - " + myInt);
    }

    public String toString() {
        return "INTEGER - " + myInt;
    }

    /**
     * Each limit is the largest value whose top bit stays clear in 1, 2 or 3 bytes, so 128 takes
     * two bytes and is not read back as negative.
     */
    private int valueSize() {
        if (myInt > 8388607)
            return 4;
        else if (myInt > 32767)
            return 3;
        else if (myInt > 127)
            return 2;
        else
            return 1;
    }
}
