/*
 * Holds one server's login as four strings and builds an address-keyed table of such logins from
 * one delimited string; null arguments become empty strings, so no getter returns null.
 */
package com.dortedex.thinwizard;

import java.util.Dictionary;
import java.util.Hashtable;

/**
 *	The login of one server: its address, host name, user name and password.
 */
public class ServerLoginInfo {
	protected String myAddress;
	protected String myHostName;
	protected String myUsername;
	protected String myPassword;

	public ServerLoginInfo(String anAddress, String aHostName, String aUsername, String aPassword) {
		myAddress = anAddress == null ? "" : anAddress;
		myHostName = aHostName == null ? "" : aHostName;
		myUsername = aUsername == null ? "" : aUsername;
		myPassword = aPassword == null ? "" : aPassword;
	}

	public String getAddress() {
		return myAddress;
	}

	public String getHostName() {
		return myHostName;
	}

	public String getUsername() {
		return myUsername;
	}

	public String getPassword() {
		return myPassword;
	}

	/**
	 *	Parses "address$$host$$user$$password|..." into a Hashtable of ServerLoginInfo keyed by address.
	 */
	public static Dictionary parseLoginInfo(String aLoginString) {
		Hashtable result = new Hashtable(1);
		String[] servers = aLoginString.split("\\|");
		for (int i = 0; i < servers.length; i++) {
			// Blank segments, such as the one after a trailing '|', are skipped; a later segment
			// with the same address replaces the earlier one.
			if (servers[i].trim().equals("")) continue;
			String[] fields = (servers[i] + "$$$$$$").split("\\$\\$", -1);
			result.put(fields[0], new ServerLoginInfo(fields[0], fields[1].trim(), fields[2], fields[3]));
		}
		return result;
	}
}
