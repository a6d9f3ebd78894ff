/*
 * Stand-in for the mail service client library: instead of sending, each message is written as a file
 * (RFC 822 style headers, then the text body) to a local mail folder, named by the system property
 * "ralnoro.mail.folder" (default: <java.io.tmpdir>/ralnoro-mail). Not the real library.
 */
package com.ralnoro.svcs.mail.client;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

public class MailService implements MailServiceInterface
{
	/** System property naming the folder messages are written to. */
	public static final String FolderProperty = "ralnoro.mail.folder";

	private static final AtomicLong mCounter = new AtomicLong();

	public MailService()
	{
	}

	public void send(Mail mail) throws IOException
	{
		if (mail.getToAddresses().length == 0 && mail.getCcAddresses().length == 0)
		{
			throw new IOException("The message has no recipient.");
		}
		File folder = new File(System.getProperty(FolderProperty,
				new File(System.getProperty("java.io.tmpdir"), "ralnoro-mail").getPath()));
		if (!folder.isDirectory() && !folder.mkdirs())
		{
			throw new IOException("Cannot create the mail folder " + folder);
		}
		StringBuilder text = new StringBuilder();
		text.append("Date: ").append(new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US).format(new Date())).append("\r\n");
		text.append("From: ").append(mail.getFromAddress() != null ? mail.getFromAddress().getAddress() : "").append("\r\n");
		text.append("To: ").append(join(mail.getToAddresses())).append("\r\n");
		if (mail.getCcAddresses().length > 0)
		{
			text.append("Cc: ").append(join(mail.getCcAddresses())).append("\r\n");
		}
		text.append("Subject: ").append(mail.getSubject().replace("\r", " ").replace("\n", " ")).append("\r\n");
		text.append("Content-Type: text/plain; charset=UTF-8\r\n\r\n");
		text.append(mail.getTextMessage()).append("\r\n");
		String name = "mail-" + System.currentTimeMillis() + "-" + mCounter.incrementAndGet() + ".eml";
		Files.write(new File(folder, name).toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static String join(MailAddress[] addresses)
	{
		StringBuilder list = new StringBuilder();
		for (MailAddress address : addresses)
		{
			if (address.getAddress().length() == 0)
			{
				continue;
			}
			if (list.length() > 0)
			{
				list.append(", ");
			}
			list.append(address.getAddress());
		}
		return list.toString();
	}
}
