/* Stand-in for the metadata server client library: Stored text. Not the real library. */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public class TextStore extends Root {

	public String getStoredText() throws RemoteException {
		return attr("StoredText");
	}
}
