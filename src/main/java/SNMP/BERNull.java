/*
 * Writes a NULL as its type byte and a zero length; reading checks the type byte, then skips
 * whatever content length the input declares.
 */
package SNMP;

import com.dortedex.io.DataInputPosStream;

import java.io.DataOutputStream;
import java.io.IOException;
import java.text.ParseException;

/**
 * Represents a NULL object.
 *
 */
public class BERNull implements SNMPItem {

    public BERNull() {
    }

    public int size() {
        // Always 2: the type byte and a one-byte zero length.
        return 1 + BERLengthField.sizeOf(0);
    }

    public void writeTo(DataOutputStream out) throws IOException {
        // TYPE
        out.writeByte(SNMPConstants.BERTYPE_NULL);

        // LENGTH
        BERLengthField.writeFieldTo(0, out);
    }

    public void readFrom(DataInputPosStream in) throws ParseException, IOException {
        // TYPE
        if ((byte)in.readUnsignedByte() != SNMPConstants.BERTYPE_NULL) {
            throw new ParseException("Expected NULL.", 0);
        }

        // Discard any data attached
        int length = BERLengthField.readFieldFrom(in);
        // Content is discarded rather than rejected, so a non-empty NULL still parses.
        in.skipBytes(length);
    }

    public void dump(String prefix) {
        System.out.println("NULL");
    }

}
