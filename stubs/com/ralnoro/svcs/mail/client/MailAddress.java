/* Stand-in for the mail service client library: a mail address. Not the real library. */
package com.ralnoro.svcs.mail.client;

public class MailAddress
{
	private String mAddress = "";

	public MailAddress()
	{
	}

	public void setAddress(String address)
	{
		mAddress = (address != null) ? address : "";
	}

	public String getAddress()
	{
		return mAddress;
	}
}
