/* Stand-in for the mail service client library: a message (addresses, subject, text and HTML bodies). Not the real library. */
package com.ralnoro.svcs.mail.client;

public class Mail
{
	private MailAddress[] mToAddresses = new MailAddress[0];
	private MailAddress[] mCcAddresses = new MailAddress[0];
	private MailAddress mFromAddress;
	private String mSubject = "";
	private String mTextMessage = "";
	private String mHtmlMessage = "";

	public Mail()
	{
	}

	public void setToAddresses(MailAddress[] addresses)
	{
		mToAddresses = (addresses != null) ? addresses : new MailAddress[0];
	}

	public MailAddress[] getToAddresses()
	{
		return mToAddresses;
	}

	public void setCcAddresses(MailAddress[] addresses)
	{
		mCcAddresses = (addresses != null) ? addresses : new MailAddress[0];
	}

	public MailAddress[] getCcAddresses()
	{
		return mCcAddresses;
	}

	public void setFromAddress(MailAddress address)
	{
		mFromAddress = address;
	}

	public MailAddress getFromAddress()
	{
		return mFromAddress;
	}

	public void setSubject(String subject)
	{
		mSubject = (subject != null) ? subject : "";
	}

	public String getSubject()
	{
		return mSubject;
	}

	public void setTextMessage(String text)
	{
		mTextMessage = (text != null) ? text : "";
	}

	public String getTextMessage()
	{
		return mTextMessage;
	}

	public void setHtmlMessage(String html)
	{
		mHtmlMessage = (html != null) ? html : "";
	}
}
