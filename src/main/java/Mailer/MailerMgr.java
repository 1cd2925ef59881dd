/*
 * Sends plain-text mail over SMTP with the Apache Commons Net client. The constructor derives a
 * sender domain once, from the local host's name. Each send reads the server and sender name from
 * the application's Config, connects, logs in, sets the sender and recipients, then streams the
 * header and body. Afterwards it logs out if login succeeded and disconnects. Failures from
 * configuration and from the SMTP exchange reach the caller as MailingFailed.
 */
package Mailer;

import App.Application;

import ProgramSettings.Config;

import com.dortedex.CommonUtil;
import org.apache.commons.net.smtp.SMTPClient;
import org.apache.commons.net.smtp.SMTPReply;
import org.apache.commons.net.smtp.SimpleSMTPHeader;

import java.io.IOException;
import java.io.Writer;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * 	Implementer of the Mailer interface.
 * Encapsulates a SMTP client instance for the purpose of sending emails.
 */

public class MailerMgr implements Mailer {
	
/***************************************************************************/
// Debug area	
	public static boolean DEBUG_INFO = false;
//--------------------------------------------------
  
	protected Application myApp = null;
	/**
	 * Either empty, or "@" followed by the local host's domain. It is appended directly to the
	 * configured sender name.
	 */
	protected String      myDomain = null;
	   
/***************************************************************************/	

	public MailerMgr(Application app) {
		
		int idx;
		InetAddress addr, IP_Address;
		String  hostName;
		
		myApp = app;

		DEBUG_INFO = CommonUtil.isDebugActive(getClass());
		if (DEBUG_INFO) CommonUtil.debug("initializing MailerMgr");
    
		myDomain = new String("");

		try {
			IP_Address = InetAddress.getLocalHost();
			// Resolves the local address back to a name, so a host named a.b.c gives the domain
			// "@b.c". A name without a dot, or any lookup failure, leaves the domain empty.
			addr = InetAddress.getByName(IP_Address.getHostAddress());
			hostName = addr.getHostName();		
			if ((idx=hostName.indexOf("."))!=-1) {
				myDomain = new StringBuffer().append("@").append(hostName.substring(idx+1)).toString();
			}
		} catch (Exception ignore) {

		}

	}

	public void shutdown() {
		myDomain = null;
		myApp = null;
		if (DEBUG_INFO) CommonUtil.debug("finalizing MailerMgr");
	}

/***************************************************************************/	
	/**
	 * 	Sends an email.
 	 * @param recipients	The list of recipients, separated by commas or semicolons.
 	 * @param subject		The mail subject.
 	 * @param content		The contents of the mail.
 	 * @exception MailingFailed is thrown for any failure to send the mail.
	 */

	public void send(String recipients, String subject, String msg) throws MailingFailed {

		Config cfg = null;
		String smtpServer = new String("");
		String senderName = new String("");
		
		try {
		 	// Everything thrown in this block is rewrapped below, including the MailingFailed for
		 	// an empty server setting. That message therefore reaches the caller prefixed with the
		 	// exception's class name.
		 	cfg = (Config)myApp.getInterfaceImplementer("Config");
			smtpServer = cfg.getSetting("SMTPServer","");
			if (smtpServer.equals("")) {
				throw new MailingFailed("No mail server was specified by the user");
			}
			// Without a senderName setting, the sender is "mailer" plus the derived domain.
			senderName = cfg.getSetting("senderName","mailer");
		} catch (Exception e) {
			throw new MailingFailed(e.toString());
		}
			
		String sender = new StringBuffer().append(senderName).append(myDomain).toString();
		// The envelope gets the parsed addresses, while the header shows the recipients string
		// exactly as given.
		Enumeration recipEnum = parseRecipients(recipients).elements();
		SimpleSMTPHeader header = new SimpleSMTPHeader(sender,
													   recipients,
													   subject
													   );	
		SMTPClient client = new SMTPClient();
		


		try {
			client.connect(smtpServer);
			// A connection that opens at the socket level can still be refused through the
			// server's greeting code, which is checked here.
			if  (!SMTPReply.isPositiveCompletion(client.getReplyCode())) {
				throw new MailingFailed(new StringBuffer().append("Mail server reply code : ").
								append(String.valueOf(client.getReplyCode())).toString());
			}
		}
		catch(IOException e) {
			if (DEBUG_INFO) CommonUtil.debug(new StringBuffer().append("Mail server refused connection: ").append(e.toString()).toString());
			throw new MailingFailed(e.toString());
		}

		// Decides whether the finally block logs out. Disconnect runs either way.
		boolean loggedIn = false;
	
		try {
			try {
				if (!client.login()) {
					throw new IOException(client.getReplyString());
				}
				loggedIn = true;
			}		
			catch (IOException e) {
				throw new MailingFailed(new StringBuffer().append("Could not login to mail server, reason: ").append(e.toString()).toString());
			}
			try {
				if (!client.setSender(sender)) {
					throw new IOException("Mail server rejected the sender: " + client.getReplyString());
				}
				// A rejected recipient does not keep the mail from the others; it is reported below.
				Vector rejected = new Vector();
				while(recipEnum.hasMoreElements()) {
					String recipient = (String)recipEnum.nextElement();
					if (!client.addRecipient(recipient)) {
						rejected.addElement(recipient);
					}
				}
				// Commons Net returns null here when the server does not accept the DATA command,
				// so there is nothing to write to.
				Writer writer = client.sendMessageData();
				if(writer == null) {
					throw new IOException("sendMessageData returned null");
				}
				writer.write(header.toString());
				writer.write(msg);
				writer.close();
				// Needed to finish the DATA command.
				if (!client.completePendingCommand()) {
					throw new IOException("Mail server rejected the message: " + client.getReplyString());
				}
				// The exception text lists the refused addresses in the Vector's string form, for
				// example "[first, second]".
				if (!rejected.isEmpty()) {
					throw new IOException("Mail server rejected the recipients " + rejected);
				}
			}
			catch (IOException e) {
				if (DEBUG_INFO) CommonUtil.debug(e.toString());
				throw new MailingFailed(e.toString());
			}
		}
		finally {
			
			if (loggedIn) {
				try {
					client.logout();
				} catch(IOException ex) {
					if (DEBUG_INFO) CommonUtil.debug(ex.toString());
				}
			
			}
			try {
				client.disconnect();
			} catch(IOException ex) {
				if (DEBUG_INFO) CommonUtil.debug(ex.toString());
			}
		}
	}

/***************************************************************************/
  //  Parses arg recipients into a Vector of email addresses.
  // Recognizes ',' and ';' as delimeters.

	protected Vector parseRecipients(String recipients) {
		// Splits on either delimiter and trims each piece: "a ; b,,c" yields a, b, c, because
		// adjacent delimiters produce no token. A piece made only of spaces becomes an empty
		// string.
		Vector retList = new Vector();
		StringTokenizer listTokenizer = new StringTokenizer(recipients, ";,");
		while (listTokenizer.hasMoreElements()) {
			retList.addElement(listTokenizer.nextToken().trim());
		}
		return retList;
	}
}
