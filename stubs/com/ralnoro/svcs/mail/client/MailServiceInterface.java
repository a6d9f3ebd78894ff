/* Stand-in for the mail service client library: the interface a message is sent through. Not the real library. */
package com.ralnoro.svcs.mail.client;

public interface MailServiceInterface
{
	/**
	 * Sends a message.
	 * @throws Exception if the message could not be sent
	 */
	void send(Mail mail) throws Exception;
}
