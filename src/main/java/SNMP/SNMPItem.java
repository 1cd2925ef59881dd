/*
 * Common contract for every BER value: byte size, writing, reading from a positioned stream, and
 * console dumping.
 */
package SNMP;

import com.dortedex.io.DataInputPosStream;

import java.io.DataOutputStream;
import java.io.IOException;
import java.text.ParseException;

public interface SNMPItem {
     int size();
     void writeTo(DataOutputStream out) throws IOException;
     void readFrom(DataInputPosStream in) throws ParseException, IOException;
     void dump(String prefix);
}
