package SNMP;

import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Help class used to handle the Length field of the BER encoding.
 *
 */
class BERLengthField {

    /**
     * Returns the number of bytes used by the length field.
     * This includes the length octet itself and all additional bytes.
     */
    public static int sizeOf(int length) {
        // Short form is one octet for lengths below 128; long form adds the octet count, so 300
        // takes 3 octets (82 01 2C).
        if (length < 128) {
            return 1;
        } else {
            return 1 + getFieldLength(length);
        }
    }

    /**
     * Writes the length field to the stream.
     */
    public static void writeFieldTo(int length, DataOutputStream out) throws IOException {
        if (length < 128) {
            out.writeByte(length);
        } else {
            // Get the number of octets that will be used in long form
            int octets_needed = getFieldLength(length);
            // The 0x80 bit marks long form and the low bits hold how many length octets follow.
            out.writeByte(octets_needed | 0x80);

            int shift = octets_needed;
            while (shift > 0) {
                out.writeByte((byte)(length >> (8 * (shift-1))));
                shift--;
            }
        }
    }

    /**
     * Reads a length field from the input.
     * The returned value is only meaningful for up to 4 length bytes.
     */
    public static int readFieldFrom(DataInput in) throws IOException {
        int field = in.readUnsignedByte();

        // Find the length
        int ret = 0;
        if ((field & 0x80) != 0) {
            // We have long form
            int octets_needed = field & 0x7F;

            // read the length bytes
            // (the maximum allowed by the protocol is 127)
            for (int i = 0; i < octets_needed; i++) {
                // Stops before the shift would overflow an int, so an oversized length throws
                // instead of wrapping.
                if (ret > (Integer.MAX_VALUE >> 8)) {
                    throw new IOException("Length field too large");
                }
                ret <<= 8;
                ret += in.readUnsignedByte();
            }
        } else {
            // We have a short form length
            ret = field;
        }

        return ret;
    }

    /**
     * Minimal number of big-endian octets holding length, from 1 to 4.
     */
    private static int getFieldLength(int length) {
        if (length > 16777215) {
            return 4;
        } else if (length > 65535) {
            return 3;
        } else if (length > 255) {
            return 2;
        } else {
            return 1;
        }
    }

}
