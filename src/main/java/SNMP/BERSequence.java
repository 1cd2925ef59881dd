/*
 * Builds and parses a SEQUENCE whose contents are other SNMPItem objects. Writing emits the type
 * byte, the summed sizes of the children as the length, then each child in insertion order.
 * Reading consumes children until the stream position reaches the end of the declared length,
 * choosing each child's class from its peeked type byte and letting it parse itself, so nested
 * sequences recurse through this class.
 */
package SNMP;

import com.dortedex.io.DataInputPosStream;

import java.io.DataOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Represents a SEQUENCE as defined in BER.
 *
 */
public class BERSequence implements SNMPItem {

    /**
     *  A list of BER objects in this SEQUENCE element.
     */
    private Vector myItems;

    /**
     * Constructs an empty SEQUENCE.
     */
    public BERSequence() {
        myItems = new Vector();
    }

    /**
     * Adds another BER object in this SEQUENCE.
     */
    public void add(SNMPItem item) {
        myItems.addElement(item);
    }

    public int size() {
        int itemsSize = itemsSize();
        return 1 + BERLengthField.sizeOf(itemsSize) + itemsSize;
    }

    public void writeTo(DataOutputStream out) throws IOException {
        // TYPE
        out.writeByte(SNMPConstants.BERTYPE_SEQUENCE);

        // LENGTH
        BERLengthField.writeFieldTo(itemsSize(), out);

        // VALUE
        for (Enumeration e = myItems.elements(); e.hasMoreElements();) {
            ((SNMPItem)e.nextElement()).writeTo(out);
        }
    }

    public void readFrom(DataInputPosStream in) throws ParseException, IOException {
        Vector elems = new Vector();

        // TYPE
        int idByte = in.readUnsignedByte();
        if (idByte != SNMPConstants.BERTYPE_SEQUENCE) {
            throw new ParseException("Expected SEQUENCE.", -1);
        }

        // LENGTH
        int length = BERLengthField.readFieldFrom(in);

        // VALUE
        int i = in.getPos();
        while (in.getPos() < i + length) {
            // For each element, read the ID byte.
            in.mark(1);
            // The type byte is only peeked; reset puts it back because each child's readFrom
            // checks its own type byte first.
            idByte = in.readUnsignedByte();
            in.reset();
            SNMPItem elem = null;

            // ...and see what type it is and create the
            // datatype class and place it in the elems vector.
            switch (idByte) {
                case SNMPConstants.BERTYPE_SEQUENCE:
                    elem = new BERSequence();
                    break;
                case SNMPConstants.BERTYPE_OBJECT_IDENT:
                    elem = new BERObjectIdentifier();
                    break;
                case SNMPConstants.BERTYPE_INTEGER:
                    elem = new BERInteger(0);
                    break;
                // Both PDU tags build an SNMPRequestPDU given the tag; 0xA1 (GETNEXT) is not
                // listed and falls to BERUnknown, which skips it.
                case SNMPConstants.PDUTYPE_GET_RESPONSE:
                case SNMPConstants.PDUTYPE_GET_REQUEST:
                    elem = new SNMPRequestPDU(idByte);
                    break;
                case SNMPConstants.BERTYPE_NULL:
                    elem = new BERNull();
                    break;
                case SNMPConstants.BERTYPE_OCTET_STRING:
                    elem = new BEROctetString("");
                    break;
                default:
                    elem = new BERUnknown();
                    break;
            }

            elem.readFrom(in);
            elems.addElement(elem);
        }
        // The old items are replaced only after every child has parsed, so a parse error leaves
        // them as they were.
        myItems = elems;
    }

    public SNMPItem getItem(int n) {
        return (SNMPItem)myItems.elementAt(n);
    }

    public Vector getItems() {
        // Returns the internal Vector itself, so changes made through it alter this sequence.
        return myItems;
    }

    public void dump(String prefix) {
        System.out.println("SEQUENCE");
        // Children print two spaces deeper per nesting level.
        prefix += "  ";

        for (Enumeration e = myItems.elements(); e.hasMoreElements();) {
            System.out.print(prefix);
            ((SNMPItem)e.nextElement()).dump(prefix);
        }
    }

    /**
     * Recomputed recursively on each call; both size and writeTo call it.
     */
    private int itemsSize() {
        int size = 0;
        for (Enumeration e = myItems.elements(); e.hasMoreElements();) {
            size += ((SNMPItem)e.nextElement()).size();
        }
        return size;
    }
}
