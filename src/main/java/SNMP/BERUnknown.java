package SNMP;

import com.dortedex.io.DataInputPosStream;

import java.io.DataOutputStream;
import java.io.IOException;
import java.text.ParseException;

/**
 * Represents unknown BER objects.
 *
 */
public class BERUnknown implements SNMPItem {

    public int size() {
        return 1 + BERLengthField.sizeOf(0);
    }

    public void writeTo(DataOutputStream out) throws IOException {}

    /**
     * Consumes tag, length and content so an enclosing sequence can continue past an element it
     * cannot decode.
     */
    public void readFrom(DataInputPosStream in) throws ParseException, IOException {
        // Read and discard id byte
        int idByte = in.readUnsignedByte();

        // Read the length
        int length = BERLengthField.readFieldFrom(in);

        // Skip all data
        in.skipBytes(length);
    }

    public void dump(String prefix) {
        System.err.println("Unknown");
    }

}
