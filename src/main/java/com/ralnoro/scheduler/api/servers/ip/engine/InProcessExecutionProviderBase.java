package com.ralnoro.scheduler.api.servers.ip.engine;

import com.ralnoro.net.crypto.SealedString;

/**
 * The base implementation of an ExecutionProvider for jobs and flows running in-process with the
 * scheduling process.
 * User validation always succeeds are all users are administrators.
 */
public abstract class InProcessExecutionProviderBase extends ExecutionProviderBase {

    /**
     * Constructor base for subclasses.
     *
     * @param logger
     * @param clusterSupport
     */
    public InProcessExecutionProviderBase( ClientLogger logger, ClusterSupport clusterSupport ) {
        super( logger, clusterSupport );
    }

    @Override
    public AbstractUserSession createNewSession( FlowManager manager, UserInfo user ) {
        // A fresh ID for each session. Only the user's ID is carried over from UserInfo.
        String id = createNewSessionID();

        AbstractUserSession session = InProcessUserSession.CreateUserSession( manager, id, user.getUserID() );

        return session;
    }


    @Override
    public AbstractUserSession constructSession( String serializedUserSession ) {
        AbstractUserSession session = InProcessUserSession.CreateFromSerializedForm( serializedUserSession );

        return session;
    }


    /*
     * (non-Javadoc)
     * @see com.ralnoro.scheduler.api.servers.ip.engine.ExecutionProviderBase#isUserIDAdministrator(java.lang.String)
     */
    @Override
    protected boolean isUserIDAdministrator( String canonicalUserID ) {
        // Every user is treated as an administrator.
        return true;    // All users are administrators in in-process mode
    }

    /**
     * Always return {@see true} as all users are considered valid for
     * purposes of processing in-process.
     *
     */
    @Override
    @Deprecated
    protected boolean validateUser( String userID, String password ) {
        // A null password is passed on as a null SealedString. The result is whatever
        // validateUserSealedString returns, which a subclass may override.
        return validateUserSealedString( userID, password != null ? new SealedString( password ) : null );
    }


    /**
     * Always return {@see true} as all users are considered valid for
     * purposes of processing in-process.
     */
    @Override
    protected boolean validateUserSealedString( String userID, SealedString password ) {
        // Neither the user ID nor the password is examined.
        return true;
    }
}
