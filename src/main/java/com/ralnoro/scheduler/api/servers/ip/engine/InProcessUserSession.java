package com.ralnoro.scheduler.api.servers.ip.engine;

/**
 * A user session that runs in the same process as the flow manager. In addition to the base session data it keeps the
 * ID of the user who owns the session.
 */
public class InProcessUserSession extends AbstractUserSession {

	/**
	 * Flow manager managing this user session.
	 */
	private FlowManager mManager = null;

	/**
	 * Never null: the constructor sets it to the empty string, and CreateUserSession rejects a
	 * null name before calling setUserID.
	 */
	private String mUserID;

	/**
	 * Simple protected constructor.
	 */
	InProcessUserSession(final String sessionID) {
		super(sessionID);
		mUserID = "";
	}// InProcessUserSession

	/**
	 * Return the flow manager associated with this session.
	 * 
	 * @return the flow manager associated with this session.
	 */
	@Override
	public FlowManager getFlowManager() {
		return mManager;
	}// getFlowManager

	/**
	 * Alternate constructor. Insists on the following data.
	 * 
	 * @param manager
	 *            REQUIRED. The FlowManager for this execution context.
	 * @param sessionID
	 *            REQUIRED. The token which can be used to identify this context/session.
	 * @param userName
	 *            REQUIRED. The Name passed in by the client when creating the session.
	 * @return a new user session based on the supplied inputs, or null if no user name was supplied.
	 */
	public static InProcessUserSession CreateUserSession(
			final FlowManager manager, final String sessionID,
			final String userName) {
		// Only a null name is rejected; an empty name still yields a session.
		if (userName == null) {
			return null;
		}

		final InProcessUserSession retValue = new InProcessUserSession(
				sessionID);

		retValue.setUserID(userName);
		// Set right after construction so this manager is the one kept, because setFlowManager
		// ignores every later non-null manager.
		retValue.setFlowManager(manager);
		return retValue;
	}// CreateUserSession

	/**
	 * Set the flow manager that goes with this execution context. Only the first manager set is kept.
	 * 
	 * @param manager
	 *            The manager to use when determining whether actions which require FlowManager are valid.
	 */
	@Override
	public void setFlowManager(final FlowManager manager) {
		// Only the first non-null manager is kept; passing null leaves the slot open for a later
		// call.
		if (mManager == null) {
			mManager = manager;
		}
	}// setFlowManager

	/**
	 * Set the user ID associated with the session.
	 * 
	 * @param userName
	 *            The user ID to associate with the session.
	 */
	private void setUserID(final String userName) {
		mUserID = userName;
	}// setUserID

	/**
	 * Return the user ID associated with this session.
	 * 
	 * @return The user ID associated with this session, the empty string if none.
	 */
	@Override
	public String getUserID() {
		return mUserID;
	}// getUserID

	/**
	 * Overridden from the base class -- the user session includes a user.
	 */
	@Override
	public String toSerializedForm() {
		final StringBuffer retValue = new StringBuffer();
		retValue.append(super.toSerializedForm());
		// The reader takes the third line as the user ID, so the lines before it must be the
		// session ID and the last-used time.
		retValue.append('\n');
		retValue.append(getUserID());
		return retValue.toString();
	}// toSerializedForm

	/**
	 * Create a new user session from serialized data.
	 * 
	 * @param serializedUserSession
	 *            The string containing the serialized form of the user session.
	 * @return a new user session if the code was successful and otherwise null;
	 */
	public static AbstractUserSession CreateFromSerializedForm(
			final String serializedUserSession) {
		// Any failure yields null instead of an exception. This includes a null input and a
		// non-numeric time line.
		try {
			// An end-of-line separates each entry.
			final String[] dataLines = serializedUserSession.split("\n");
			// String.split drops trailing empty strings, so a session with an empty user ID
			// serializes as "id\ntime\n" and splits into only two lines.
			if (dataLines.length < 2) {
				return null;
			}// if nothing found

			final InProcessUserSession newObject = new InProcessUserSession("");
			newObject.mSessionID = dataLines[0];

			newObject.mLastUsedTime = Long.parseLong(dataLines[1]);

			if (dataLines.length >= 3) {
				newObject.mUserID = dataLines[2];
			}// if more data is available
			else {
				// Two lines means the user ID was empty, so the empty string is restored.
				newObject.mUserID = "";
			}// ELSE no user ID details were found

			return newObject;
		}// try to read the object from the supplied data.
		catch (final Exception e) {
			e.printStackTrace();
			return null;
		}// CATCH exceptions and log them.
	}// CreateFromSerializedForm

}// class InProcessUserSession
