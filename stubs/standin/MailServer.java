// Stand-in for the SMTP server that Mailer/MailerMgr.java sends the program's mails to (setting
// SMTPServer; the port is always 25). It accepts every mail on 127.0.0.1 and keeps it; run as a
// program it prints each one as it arrives. Built on GreenMail.
package standin;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;

public class MailServer {

	public static final int PORT = 25;

	/**
	 * Starts the server on 127.0.0.1:port; the mails received are read through the returned
	 * instance (getReceivedMessages(), waitForIncomingEmail(…)), stop() ends it.
	 */
	public static GreenMail start(int port) {
		GreenMail mail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mail.start();
		return mail;
	}

	public static GreenMail start() {
		return start(PORT);
	}

	public static void main(String[] args) throws Exception {
		GreenMail mail = start();
		int printed = 0;

		System.out.println("MailServer: listening on 127.0.0.1:" + PORT);
		while (true) {
			MimeMessage[] messages = mail.getReceivedMessages();
			for (; printed < messages.length; printed++) {
				MimeMessage message = messages[printed];
				System.out.println("---- mail " + (printed + 1));
				try {
					// raw headers: the program's To line may hold ';' separators, which the parsed
					// forms refuse
					System.out.println("From: " + message.getHeader("From", ", "));
					System.out.println("To: " + message.getHeader("To", ", "));
					System.out.println("Subject: " + message.getSubject());
					System.out.println(message.getContent());
				} catch (Exception e) {
					System.out.println("(unreadable: " + e + ")");
				}
			}
			Thread.sleep(500);
		}
	}
}
