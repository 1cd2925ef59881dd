package SNMP;

/**
 * Marker interface for SNMP protocol data units.
 *
 */
public interface SNMPPDU extends SNMPItem {
}
