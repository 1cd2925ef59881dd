/*
 * Shared numeric codes for the SNMP encoder: BER universal type tags, PDU tags, the version-1
 * number, the standard port and SNMPv1 error-status values, plus a shared BERInteger for zero.
 */
package SNMP;

public class SNMPConstants {

    // BER Type
    public static final int BERTYPE_INTEGER = 0x02;
    public static final int BERTYPE_OCTET_STRING = 0x04;
    public static final int BERTYPE_NULL = 0x05;
    public static final int BERTYPE_OBJECT_IDENT = 0x06;
    /**
     * 0x30 is the SEQUENCE tag with the constructed bit set.
     */
    public static final int BERTYPE_SEQUENCE = 0x30;

    // PDU Type
    public static final int PDUTYPE_GET_REQUEST = 0xA0;
    public static final int PDUTYPE_GETNEXT_REQUEST = 0xA1;
    public static final int PDUTYPE_GET_RESPONSE = 0xA2;

    // SNMP Version
    public static final int SNMP1_VERSION = 0;

    // Port
    public static final int SNMP_PORT = 161;

    // SNMP Errors
    public static final int SNMPERR_NOERROR = 0;
    public static final int SNMPERR_TOOBIG = 1;
    public static final int SNMPERR_NOSUCHNAME = 2;
    public static final int SNMPERR_BADVALUE = 3;
    public static final int SNMPERR_READONLY = 4;
    public static final int SNMPERR_GENERR = 5;

    // BER Integer zero
    public final static BERInteger BER_ZERO = new BERInteger(0);
}
