/* Stand-in for the console's workspace library: the workspace of this process. The console's sign-in is not
   rebuilt here, so no user is signed in to it. Not the real library. */
package com.ralnoro.workspace;

import com.ralnoro.services.user.UserContextInterface;

public class Workspace {
	private static final Workspace m_workspace = new Workspace();

	private Workspace() {
	}

	public static Workspace getWorkspace() {
		return m_workspace;
	}

	/** @return the user signed in to the workspace: none, as no sign-in happens here. */
	public UserContextInterface getUserContext() {
		return null;
	}
}
