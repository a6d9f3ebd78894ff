/*
 * Carries a character count and a string, both set in the constructor and exposed only through
 * getters.
 */
package com.ralnoro.scheduler.api.servers.ip.engine.mq;

public class OutputHolder
{
	private int mCharsRead;
	private String mData;
	
	public OutputHolder(int charsRead, String data)
	{
		mCharsRead = charsRead;
		mData = data;
	}
	
	public int getCharsRead() { return mCharsRead; }
	public String getData() { return mData; }
}
