package com.ralnoro.scheduler.api.servers.ip.engine;

import java.io.IOException;
import java.io.Reader;

/**
 * ProcessOutputReader is a utility class to make it easier to read the job
 * output or error stream data of a job in a flow instance.
 * 
 */
public class ProcessOutputReader extends Reader {
	private AbstractUserSession mSession;
	private String mInstanceID;
	private String mFlowID;
	private String mJobID;
	private boolean mIsOutputStream;
	private StringBuffer mBuffer;
	/**
	 * Position in the remote stream, advanced by the count each fetch returns.
	 */
	private long mCurrentSeekPos;

	public ProcessOutputReader(AbstractUserSession session, String flowID, String flowInstanceID, String jobID, boolean outputStream) {
		super();
		mSession=session;
		mInstanceID=flowInstanceID;
		mJobID=jobID;
		mIsOutputStream=outputStream;
		mCurrentSeekPos=0;
		mFlowID=flowID;
		mBuffer=new StringBuffer();
	}

	public void close() throws IOException {
		// Clearing the instance ID makes every later read return -1. An empty instance ID given at
		// construction has the same effect.
		mInstanceID="";
		mJobID="";
	}

	/**
	 * @see java.io.Reader#read(char[], int, int)
	 */
	public int read(char[] cbuf, int off, int len) throws IOException {
		if (mInstanceID.length() == 0) {
			// No query is active
			return -1;
		}
		if (mBuffer.length()==0) {
			// Buffer is empty, get more data
			fillBuffer();
			
			// A fetch that returns nothing is treated as end of stream, even if the job may still
			// be writing.
			if (mBuffer.length()==0) {
				// Still the buffer is empty.
				return -1;
			}
		}
		
		// Fill up the cbuf with how much we can, or how much is requested. 
		int charsCopied=0;
		// Copies no more than len characters. For example, with 2048 buffered and len 500, 500 are
		// copied and 1548 remain.
		for (int i=0; (i<len && i<mBuffer.length()); i++) {
			cbuf[off+i] = mBuffer.charAt(i);
			charsCopied++;
		}
		mBuffer.delete(0, charsCopied);
		
		return charsCopied;
	}

	private void fillBuffer() {
		StringBuffer tempBuffer = new StringBuffer();
		int charsRead = 0;
		if (mIsOutputStream) {
			charsRead = mSession.getFlowManager().getOutputStreamData(mSession.getSessionID(), mFlowID, mInstanceID, mJobID, mCurrentSeekPos, 2048, tempBuffer);
		} else {
			charsRead = mSession.getFlowManager().getErrorStreamData(mSession.getSessionID(), mFlowID, mInstanceID, mJobID, mCurrentSeekPos, 2048, tempBuffer);
		}
		if (charsRead>0) {
			mCurrentSeekPos+=charsRead;
			mBuffer.append(tempBuffer);
		}
	}
}
