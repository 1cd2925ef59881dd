/*
 * Checked exception that increment throws when asked to go past 255.255.255.255.
 */
package ObveLix.IPAddressRange;

class AddressOverflow extends Exception {}
