/*
 * Connects to a workspace server described by metadata server components, and keeps one live
 * workspace reference, its connection and its factory per instance. Callers construct it with a
 * target component, class id, host and port, then call checkConnectionToServer; that resolves host
 * and port from metadata (server context, then the logical server whose class id matches, then its
 * first server component, then that component's first source connection). It then loops through a
 * credential-store lookup, a user context or a login dialog until makeConnection succeeds or the
 * user cancels. The instance makeConnection methods read m_sc, m_classid, m_host and m_port, so
 * those must be set first; closeConnection releases what they stored. The static overloads connect
 * without keeping any state and return the IWorkspace, and listFiles returns a directory's file
 * names ordered by date-time, then name.
 */
package com.ralnoro.scheduler.api.servers;

import com.ralnoro.iom.SAS.IFileServicePackage.ListFilesMode;
import com.ralnoro.iom.SAS.IFileServicePackage.TypeCategorySeqHolder;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SAS.IWorkspaceHelper;
import com.ralnoro.iom.SAS.InvalidFieldMask;
import com.ralnoro.iom.SASIOMDefs.DateTimeSeqHolder;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iom.SASIOMDefs.LongSeqHolder;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.LogicalServer;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.metadata.remote.ServerContext;
import com.ralnoro.metadata.remote.TCPIPConnection;
import com.ralnoro.net.crypto.SealedString;
import com.ralnoro.scheduler.api.oma.MetaUtilities;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.visuals.swing.LoginDialog;
import com.ralnoro.scheduler.visuals.swing.MessageUtil;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.connection.BridgeServer;
import com.ralnoro.services.connection.ConnectionFactoryConfiguration;
import com.ralnoro.services.connection.ConnectionFactoryException;
import com.ralnoro.services.connection.ConnectionFactoryInterface;
import com.ralnoro.services.connection.ConnectionFactoryManager;
import com.ralnoro.services.connection.ConnectionInterface;
import com.ralnoro.services.connection.Credential;
import com.ralnoro.services.connection.FatalConnectionFactoryException;
import com.ralnoro.services.connection.InvalidCredentialsException;
import com.ralnoro.services.connection.LoginException;
import com.ralnoro.services.connection.ManualConnectionFactoryConfiguration;
import com.ralnoro.services.connection.SecurityPackageCredential;
import com.ralnoro.services.connection.Server;
import com.ralnoro.services.connection.platform.PlatformConnectionFactoryConfiguration;
import com.ralnoro.services.connection.platform.PlatformConnectionFactoryInterface;
import com.ralnoro.services.connection.platform.PlatformConnectionFactoryManager;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.information.metadata.LogicalServerInterface;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.CallbackCancelledException;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserIdentityInterface;

import java.awt.Frame;
import java.io.Serializable;
import java.net.PasswordAuthentication;
import java.rmi.RemoteException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.omg.CORBA.StringHolder;

/**
 * Manages the Workspace component of a ServerContext.
 */
public class IWorkspaceServer 
{
    /**
     * Shared by all instances and by the static methods; supplies the logon title format and every
     * error message text used below.
     */
    private static final ResourceBundle m_bundle = MetaUtilities.getMyResourceBundle( IWorkspaceServer.class );
    
    /**
     * Together with m_host and m_port, this is what the BridgeServer is built from in the instance
     * makeConnection methods. __checkConnectionToServer overwrites all three before each
     * connection attempt.
     */
    private String              m_classid;      // original request class id
    private String              m_host;         // original request host name
    private int                 m_port;         // original request port

    /**
     * Set only by a successful makeConnection(UserContextInterface); the name/password path never
     * sets it, and closeConnection clears it.
     */
    private UserContextInterface m_userContext; // user context
    private String              m_user;         // user name
    /**
     * Kept only after a successful makeConnection(String, SealedString); connecting with a user
     * context does not set it.
     */
    private SealedString        m_password;     // user password
    
    /**
     * A non-null value is how __checkConnectionToServer decides a connection may be reused, and
     * how closeConnection decides whether anything needs closing.
     */
    private IWorkspace          m_iworkspace;   // IWorkspace referenced
    /**
     * May be a ServerContext or a server component below one; lookups branch on instanceof
     * ServerContext and on its class identifier.
     */
    private ServerComponent     m_sc;           // ServerContext or WorkspaceServer
    /**
     * Set only on the user-context path when an authentication server exists; closeConnection
     * destroys it through its admin interface.
     */
    private PlatformConnectionFactoryInterface m_pcxf;
    /**
     * Set on the name/password path and on the user-context path that has no authentication
     * server; closeConnection shuts it down through its admin interface.
     */
    private ConnectionFactoryInterface m_cxf;   // connection factory referenced
    private ConnectionInterface m_cx;           // connection referenced

    /**
     * True only after a connection yielded a non-null CORBA object; any failed attempt or
     * closeConnection resets it.
     */
    private boolean             m_connected;    // connection status

    // Connection status codes
    public static final int SERVER_NOT_CONNECTED = 0;
    /**
     * These codes are returned by the int checkConnectionToServer overloads. SERVER_NOT_CONNECTED,
     * SERVER_CONNECTED and USER_ABORTED are the only ones assigned in this class.
     */
    public static final int SERVER_CONNECTED = 1;
    public static final int USER_ABORTED = 2;
    public static final int SYSTEM_ABORTED = 3;
    public static final int SYSTEM_UNSUPPORTED = 4;

    // Various Workspace class ids
    public static final String WORKSPACE_CLASSID = "440196D4-90F0-11D0-9F41-00A024BB830C";
    /**
     * A classid argument is matched against logical server class identifiers ignoring case in
     * getWorkspace. WORKSPACE_CLASSID is also compared exactly against component class identifiers
     * when locating the logical server.
     */
    public static final String OSSCHEDULER_CLASSID = "b379c9c1-89e0-4e72-ba43-6a416899b5dd";

    
    /**
     * Only records the target; no connection is attempted until checkConnectionToServer or
     * makeConnection is called.
     */
    public IWorkspaceServer( ServerContext sc, String classid, String host, int port )
    {
        // Starts disconnected; m_sc is then replaced with the given context on the next lines.
        m_iworkspace = null;
        m_sc = null;
        m_connected = false;
        
        // persist requested connection that this object represents
        m_sc = sc;  // could be ServerContext or WorkspaceServer
        m_classid = classid;    // remember requested class id
        m_host = host;          // remember requested host name
        m_port = port;          // remember requested port
    }
    
    
    /**
     * Reflects the outcome of the latest makeConnection or closeConnection call, not a live check
     * of the server.
     */
    public boolean isConnected()
    {
        return m_connected;
    }
    
    
    /**
     * Null until a connection succeeds and again after closeConnection.
     */
    public IWorkspace getWorkspace()
    {
        return m_iworkspace;
    }
    
    
    public UserContextInterface getUserContext()
    {
        return m_userContext;
    }
    
    
    public String getUsername()
    {
        return m_user;
    }
    
    
    /**
     * @deprecated use {@link #getPasswordSealedString()}
     */
    @Deprecated
    public String getPassword()
    {
        // Expands the sealed characters into a plain String; returns null when no password was
        // stored.
        return m_password != null ? String.valueOf(m_password.getCharacters()) : null;
    }
    
    
    public SealedString getPasswordSealedString()
    {
        return m_password;
    }
    
    
    public ServerComponent getServerComponent()
    {
        return m_sc;
    }

    
    // Standalone entry point
    public static IWorkspace checkConnectionToServer (UserContextInterface user, ServerComponent sc, String classid)
    throws RemoteException, MdException, InvalidParameterException, SchedulerException, CallbackCancelledException
    {
        // Delegates to the static variant. It returns the workspace directly, or null when no user
        // context is given, instead of a status code.
        return __checkConnectionToServer (user, sc, classid);
    }
    
    
    public int checkConnectionToServer (Frame frame, UserContextInterface user, ServerComponent sc, String classid) throws RemoteException, MdException , InvalidParameterException
    {
        // Passes through to the instance login loop, which may show a dialog owned by frame.
        return __checkConnectionToServer (frame, user, sc, classid);
    }
    
    
    // Uses the session's user context when one is available
    public int checkConnectionToServer (Frame frame, ServerComponent sc, String classid) throws RemoteException, MdException, InvalidParameterException
    {
        // When the session context is null, a null user context is passed, so only the credential
        // store and the login dialog can supply credentials.
        SessionContextInterface sessionContext = MetaUtilities.getSessionContext();
        if( sessionContext != null )
        {
            UserContextInterface userContext = sessionContext.getUserContext();
            return __checkConnectionToServer( frame, userContext, sc, classid );
        }
        else
        {
            return __checkConnectionToServer (frame, (UserContextInterface)null, sc, classid);
        }
    }
    
    
    // Connects to the server, prompting for credentials as needed
    private int __checkConnectionToServer (Frame frame, UserContextInterface user, ServerComponent sc, String classid)
    throws RemoteException, MdException , InvalidParameterException
    {
        // Stays SERVER_NOT_CONNECTED unless a connection succeeds or the user cancels.
        int rc;     // process return code
        
        // default status
        rc = SERVER_NOT_CONNECTED;
        
        // first, see if already connected
        if ((m_iworkspace != null) && (m_sc != null) && 
            (sc.getFQID().compareTo (m_sc.getFQID()) == 0) &&
            (m_classid != null) &&
            (classid.compareTo (m_classid) == 0)) {
            // Reuse needs a live workspace, the same fully qualified id on the component and an
            // identical class id. For example, the same ServerContext with a different classid
            // falls through and reconnects.
            rc = SERVER_CONNECTED;
        }
        
        else {
            // null connect parameters
            String userid = "";
            // Empty starting credentials. With an empty userid, the first pass tries the user
            // context when there is one, and otherwise attempts nothing.
            SealedString password = new SealedString ("");
            String host = "";
            int port = 0;
                       
            // Not connected so close old connection
            if (m_iworkspace != null) {
                // Drops the previous workspace before targeting a new component; this also clears
                // the stored user, password, connection and factory.
                closeConnection();
            }
            
            // determine the host and port - could throw InvalidParameterException 
            TCPIPConnection connection = getTCPIPConnection (sc, classid);
            // A null connection means no logical server with this class id was found, or the
            // component is not linked to one. It is reported as an unchecked
            // InvalidParameterException that names the component.
            if (connection == null)
                throw (new InvalidParameterException (MetaUtilities.messageString (m_bundle.getString("IWorkspaceServer.ErrorMsg.NoServer.fmt"),
                                                    sc.getName())));
            // The resolved host and port are copied into the instance fields only when a
            // connection attempt is actually made.
            host = connection.getHostName();    // new request host
            port = connection.getPort();        // new request port
            
            //get the login Title
            String loginTitle = "";
            // The title is formatted with the component name; if getName throws a runtime
            // exception, the host name is used instead.
            try
            {
                loginTitle = MetaUtilities.messageString (m_bundle.getString("IWorkspaceServer.Logon.title.fmt"), sc.getName());
            }
            catch ( RuntimeException ex )
            {
                loginTitle = MetaUtilities.messageString (m_bundle.getString("IWorkspaceServer.Logon.title.fmt"), host);
            }
            
            // Now try to connect to named server
            boolean keepTrying = true;
            // Counts passes. Pass 1 may use stored credentials or the user context; any pass with
            // count above 1 shows the login dialog.
            int count = 0;
            LoginDialog dialog = null;
            // The loop is left only on success, on cancellation, or when an exception not caught
            // here propagates. For example, a makeConnection that returns false just leads to
            // another pass with the dialog.
            while (keepTrying) {
                count++;                // increment try count
                    
                // Try to get the password from the credential store the FIRST time
                // through the loop if a user context is not being used
                if ((count == 1) && (user == null)) {
                    // Only the first pass, and only without a user context. For a ServerContext,
                    // the stored login is looked up for the component that matches classid; any
                    // failure jumps count to 2, so the dialog appears on this same pass.
                    try {
                        PasswordAuthentication login = null;
                        if ( sc instanceof ServerContext ) {
                            login = MetaUtilities.getLoginIdentity( getWorkspace ( (ServerContext)sc, classid ) );
                        }
                        else {
                            login = MetaUtilities.getLoginIdentity( sc );
                        }
                        if (login != null) {
                            userid = login.getUserName();
                            // A stored login with no password leaves password null rather than an
                            // empty sealed string.
                            password = (login.getPassword() != null) ? new SealedString( login.getPassword() ) : null;
                        }
                    }
                    catch (Exception ex) {
                        // Setting count to 2 skips straight to the prompt branch, which checks
                        // count > 1 later in this same pass.
                        count = 2;  // cannot read from store so force password prompt
                    }
                }
                    
                // force re-login if not connected
                if (count > 1) {                
                    int response;   // login dialog response: 1 = OK, 2 = cancel
                    
                    // A new dialog with blank fields is built on every pass and disposed at the
                    // end of it. A return value other than 1 or 2 leaves userid and password as
                    // they were before.
                    dialog = new LoginDialog (frame, loginTitle);
                    dialog.setUserName ("");
                    dialog.setPasswordSealedString( new SealedString("") );
                    dialog.makeVisible();
                    response = dialog.getReturnValue();
                    if (response == 1) {
                        userid = dialog.getUserName();
                        password = dialog.getPasswordSealedString();
                    }
                    else if (response == 2) {
                        keepTrying = false;         // user aborted
                        rc = USER_ABORTED;
                    }
                }

                // Try to connect
                if (keepTrying) {
                    // A non-blank userid, from the store or the dialog, takes priority over the
                    // user context. If neither is present, as on pass 1 with no stored login and
                    // no user, nothing is attempted and the next pass prompts.
                    try {
                        // First, Try to login based on user and password provided...
                        if ((userid != null) && (userid.trim().length() > 0)) {
                            // Set before makeConnection, which builds its BridgeServer from
                            // m_classid, m_host and m_port and names it from m_sc.
                            m_sc = sc;
                            m_classid = classid;
                            m_host = host;
                            m_port = port;
                            if (makeConnection (userid, password)) {
                                keepTrying = false;
                                rc = SERVER_CONNECTED;
                            }
                        }
                            
                        // ...Else, Try to login based on user context provided
                        else if (user != null) {
                            // Same target fields are needed here, because
                            // makeConnection(UserContextInterface) locates the logical server
                            // through m_sc.
                            m_sc = sc;
                            m_classid = classid;
                            m_host = host;
                            m_port = port;
                            if (makeConnection (user)) {
                                keepTrying = false;
                                rc = SERVER_CONNECTED;
                            }
                        }
                    }
                    catch (CallbackCancelledException cce)
                    {
                        // A credential callback cancelled by the user ends the loop just as the
                        // dialog's cancel does.
                        keepTrying = false;         // user aborted
                        rc = USER_ABORTED;
                    }
                    catch (InvalidCredentialsException e) {
                        // An error is shown only after a dialog pass, so a rejected stored login
                        // on pass 1 silently falls through to the prompt. Clearing the credentials
                        // keeps them from being reused without the dialog.
                        if (count > 1) {
                            // invalid credentials so display error
                            String message = m_bundle.getString("IWorkspaceServer.ErrorMsg.invalidCredentials.txt");
                            MessageUtil.displayMessage (frame,
                                                         message,
                                                         loginTitle,
                                                         JOptionPane.ERROR_MESSAGE);
                        }
                        userid = null;
                        password = null;
                    }
                    catch (FatalConnectionFactoryException e) {
                        // The component name for the message falls back to the host when getName
                        // throws a runtime exception.
                        if (count > 1) {
                            // could not launch the workspace server
                            String appName = "";
                            try
                            {
                                appName = sc.getName();
                            }
                            catch ( RuntimeException rte )
                            {
                                appName = host;
                            }
                            String message = MetaUtilities.messageString(m_bundle.getString("IWorkspaceServer.ErrorMsg.unableToLaunch.fmt"), appName);
                            MessageUtil.displayMessage (frame,
                                                         message,
                                                         loginTitle,
                                                         JOptionPane.ERROR_MESSAGE);
                        }
                        userid = null;
                        password = null;
                    }
                    catch (ServiceException se)
                    {
                        // The connection was refused; fall back to the login prompt.
                        user = null;
                        // Dropping the user context means every later pass depends on dialog
                        // credentials alone.
                        userid = null;
                        password = null;
                    }
                }
                
                // destroy modal dialog if shown
                if (dialog != null) {
                    // Disposed on every pass, so the next pass always builds a fresh dialog.
                    dialog.dispose();
                    dialog = null;
                }
            }   // while (keepTrying)
        }
        
        // Returns SERVER_CONNECTED, USER_ABORTED, or SERVER_NOT_CONNECTED when the loop was never
        // entered.
        return rc;
    }
    
    
    // Called when the user context is available
    private static IWorkspace __checkConnectionToServer (UserContextInterface user, ServerComponent sc, String classid)
    throws RemoteException, MdException, InvalidParameterException, SchedulerException, CallbackCancelledException
    {
        //connect parameters
        String host = "";
        // Host and port come from the connection for the requested classid, even though the
        // logical server below is always the workspace-class one.
        int port = 0;
        IWorkspace iworkspace;

        // determine the host and port - could throw InvalidParameterException 
        TCPIPConnection connection = getTCPIPConnection (sc, classid);
        // A missing connection is reported as an InvalidParameterException naming the component,
        // as in the instance version.
        if (connection == null)
            throw (new InvalidParameterException (MetaUtilities.messageString (m_bundle.getString("IWorkspaceServer.ErrorMsg.NoServer.fmt"),
                                                sc.getName())));
        host = connection.getHostName();    // new request host
        port = connection.getPort();        // new request port
        
        // Now try to connect to named server
        try
        {
            // Without a user context this variant never prompts and simply returns null.
            if (user != null) {
                try {
                    // The logical server is found one of three ways. For a ServerContext, use the
                    // first used-by entry of its workspace-class component. For a component whose
                    // class id equals WORKSPACE_CLASSID, use its own first used-by entry. For
                    // anything else, go up to its ServerContext first. An empty association list
                    // surfaces as ArrayIndexOutOfBoundsException and yields null.
                    LogicalServer lc = null;
                    if (sc instanceof ServerContext) {
                        ServerComponent workspace = getWorkspace( (ServerContext)sc, WORKSPACE_CLASSID);
                        lc = (LogicalServer) workspace.getUsedByComponents().get(0);
                    }
                    else if (sc.getClassIdentifier().compareTo (WORKSPACE_CLASSID) == 0) {
                        lc = (LogicalServer) sc.getUsedByComponents().get(0);
                    }
                    else {
                        ServerContext appserver = IWorkspaceServer.getServerContext (sc);
                        ServerComponent workspace = getWorkspace( appserver, WORKSPACE_CLASSID);
                        lc = (LogicalServer) workspace.getUsedByComponents().get(0);
                    }

                    // May throw the connection factory exceptions that the catch blocks below
                    // translate into SchedulerException.
                    iworkspace = makeConnection (user, lc, classid, host, port);
                }
                catch (ArrayIndexOutOfBoundsException e) {
                    iworkspace = null;
                }
            }
            else {
                iworkspace = null;
            }
            return iworkspace;
        }
        catch( CallbackCancelledException cce )
        {
            // Rethrown unchanged so the caller can tell a cancellation apart from a failure.
            throw cce;
        }
        catch (InvalidCredentialsException e) {
            // throw an exception with an invalid credentials message
            throw (new SchedulerException (m_bundle.getString("IWorkspaceServer.ErrorMsg.invalidCredentials.txt")));
        }
        catch (FatalConnectionFactoryException e) {
            // throw an exception with a could not launch the workspace server message
            String appName = "";
            // The component name for the message falls back to the host when getName throws a
            // runtime exception.
            try
            {
                appName = sc.getName();
            }
            catch ( RuntimeException rte )
            {
                appName = host;
            }

            throw (new SchedulerException (MetaUtilities.messageString(m_bundle.getString("IWorkspaceServer.ErrorMsg.unableToLaunch.fmt"), appName)));
        }
        catch( ConnectionFactoryException e )
        {
            // Any other connection factory failure is reported with the invalid-credentials text,
            // and the original exception is kept as the cause.
            SchedulerException se = new SchedulerException( m_bundle.getString( "IWorkspaceServer.ErrorMsg.invalidCredentials.txt" ) );
            se.initCause( e );
            throw se;
        }
        catch (ServiceException se)
        {
            // The connection was refused
            return null;
        }
    }
    
    
    // Connects to the given ServerContext; returns the workspace or null
    public IWorkspace checkConnectionToServer (Frame frame, ServerContext sc, String classid)
        throws RemoteException, MdException
    {
        // Wraps the int-status overload that uses the session context.
        IWorkspace iworkspace;
        try {
            // The cast selects the session-context overload. Any status other than
            // SERVER_CONNECTED gives null, and so does an InvalidParameterException, such as one
            // for a missing connection or an unavailable server.
            switch( checkConnectionToServer (frame, (ServerComponent) sc,classid) ) {
                case SERVER_CONNECTED:
                    iworkspace = m_iworkspace;
                    break;
                default:
                    iworkspace = null;
                    break;
            }
            return (iworkspace);
        }
        catch (InvalidParameterException e) {
            return (null);
        }
    }
    
    
    // Connects with the user context, through the authentication server's
    // logical server definition when one is available
    public boolean makeConnection ( UserContextInterface user )
        throws InvalidCredentialsException,
               FatalConnectionFactoryException,
               RemoteException,
               MdException,
               ServiceException,
               CallbackCancelledException
    {
        // A null user context clears the connection state and returns false without contacting any
        // server.
        if ( user != null )
        {
            // The logical server lookup mirrors the static version but starts from m_sc; an empty
            // association list leaves lc null.
            LogicalServer lc = null;
            try {
                if ( m_sc instanceof ServerContext) {
                    ServerComponent workspace = getWorkspace( (ServerContext)m_sc, WORKSPACE_CLASSID);
                    lc = (LogicalServer) workspace.getUsedByComponents().get(0);
                }
                else if (m_sc.getClassIdentifier().compareTo (WORKSPACE_CLASSID) == 0) {
                    lc = (LogicalServer) m_sc.getUsedByComponents().get(0);
                }
                else {
                    ServerContext appserver = getServerContext (m_sc);
                    ServerComponent workspace = getWorkspace( appserver, WORKSPACE_CLASSID);
                    lc = (LogicalServer) workspace.getUsedByComponents().get(0);
                }
            }
            catch (ArrayIndexOutOfBoundsException e) { lc = null; }
            
            // With no logical server there is nothing to connect to, so the state is cleared and
            // false is returned.
            if( lc == null )
            {
                m_userContext = null;
                m_user = null;
                m_iworkspace = null;
                m_connected = false;
                return m_connected;
            }
            
            // Key is the logical server FQID plus its metadata type
            String key = lc.getFQID() + "/" + lc.getCMetadataType();
            
            // The key above is the logical server's FQID, a slash, then its metadata type; for
            // example, FQID F and type T give "F/T". The authentication server's fetch is called
            // with it.
            ServerInterface serverInterface = null;
            // A null authentication server selects the manual bridge path built from m_classid,
            // m_host and m_port.
            serverInterface = user.getAuthServer(); 
            Logger logger = null;
            
            try
            {
                ConnectionInterface cx = null;
                // The platform path builds a factory from the authentication server's logical
                // server definition and connects as the user context. The factory and connection
                // are kept so that closeConnection can release them.
                if ( serverInterface != null )
                {
                    // Create the managed platform connection factory
                    LogicalServerInterface server = (LogicalServerInterface)serverInterface.fetch(key);
                    PlatformConnectionFactoryConfiguration cxfConfig = new PlatformConnectionFactoryConfiguration(server);
                    PlatformConnectionFactoryManager cxfManager = new PlatformConnectionFactoryManager();
                    m_pcxf = cxfManager.getPlatformFactory(cxfConfig);

                    m_cx = m_pcxf.getConnection( user );
                    cx = m_cx;
                    
                    logger = cxfManager.getConnectionServiceLogger();
                }
                else
                {
                    // Create the connection factory
                    BridgeServer server = new BridgeServer(m_classid, m_host, m_port);
                    // The server name comes from the logical server's first using component; any
                    // failure here leaves the name unset and the connection is still attempted.
                    try
                    {
                        ServerComponent sc = (ServerComponent)lc.getUsingComponents().get(0);
                        ((BridgeServer)server).setServerName( sc.getName() );
                    }
                    catch( Exception e ){}
                    ConnectionFactoryConfiguration cxfConfig = new ManualConnectionFactoryConfiguration((Server)server);
                    ConnectionFactoryManager cxfManager = new ConnectionFactoryManager();
                    m_cxf = cxfManager.getFactory(cxfConfig);

                    // The credential comes from the security package instead of a name and
                    // password.
                    Credential cred = SecurityPackageCredential.getInstance();
                    m_cx = m_cxf.getConnection(cred);
                    cx = m_cx;
                    
                    logger = cxfManager.getConnectionServiceLogger();
                }

                // Connection service logging is switched off after the factory and connection are
                // created on both paths.
                logger.setLevel( Level.OFF );
                
                org.omg.CORBA.Object obj;
                obj = cx.getObject();
                // A null CORBA object counts as a failed connection, and the user context is not
                // kept.
                if( obj != null )
                {
                    m_userContext = user;
                    // The user name is the principal of the identity for the component's domain,
                    // with an empty domain when none is found; it is null when no identity
                    // matches.
                    String domain = MetaUtilities.getDomain(m_sc);
                    UserIdentityInterface uId = user.getIdentityByDomain((domain != null) ? domain : "");
                    m_user = (uId != null) ? uId.getPrincipal().toString() : null;
                    // Narrowing turns the generic CORBA reference into the IWorkspace interface
                    // that the file service calls need.
                    m_iworkspace = IWorkspaceHelper.narrow(obj);
                    m_connected = true;
                }
                else
                {
                    m_userContext = null;
                    m_user = null;
                    m_iworkspace = null;
                    m_connected = false;
                }
            }
            catch ( InvalidCredentialsException e )
            {
                // Credential and fatal errors go back to the login loop, which decides whether to
                // show a message.
                throw e;
            }
            catch (FatalConnectionFactoryException e)
            {
                throw e;
            }
            catch (ConnectionFactoryException cfe)
            {
                // Other factory errors leave the instance disconnected. A LoginException caused
                // anywhere in its chain by a CallbackCancelledException becomes a new
                // CallbackCancelledException, and any other cause simply yields false.
                m_userContext = null;
                m_user = null;
                m_iworkspace = null;
                m_connected = false;

                if ( (Object)cfe instanceof LoginException && containsCause( cfe, CallbackCancelledException.class ) )
                {
                    throw new CallbackCancelledException();
                }
            }
        }
        else
        {
            m_userContext = null;
            m_user = null;
            m_iworkspace = null;
            m_connected = false;
        }
        
        return m_connected;
    }
    

    // Called to connect to a named WorkspaceServer - could throw ConnectionFactoryException
    public static IWorkspace makeConnection (UserContextInterface user, LogicalServer lc, String classid, String host, int port)
        throws RemoteException, MdException, ServiceException, CallbackCancelledException,
               ConnectionFactoryException
        
    {
        IWorkspace iworkspace;

        // Nothing is stored on any instance. A null user or logical server returns null, and the
        // factory and connection are not kept, so the caller holds only the returned IWorkspace.
        if (user != null) {
            if (lc == null) {
                return null;
            }
                    
            // Key is the logical server FQID plus its metadata type
            String key = lc.getFQID() + "/" + lc.getCMetadataType();
            
            ServerInterface serverInterface = null;
            serverInterface = user.getAuthServer();
            ConnectionInterface cx = null;
            Logger logger = null;
            
            try
            {
                if ( serverInterface != null )
                {
                    // Create the managed platform connection factory
                    LogicalServerInterface server = (LogicalServerInterface)serverInterface.fetch(key);
                    PlatformConnectionFactoryConfiguration cxfConfig = new PlatformConnectionFactoryConfiguration(server);
                    PlatformConnectionFactoryManager cxfManager = new PlatformConnectionFactoryManager();
                    // Same platform path as the instance method, with the factory held only in a
                    // local variable.
                    PlatformConnectionFactoryInterface pcxf = cxfManager.getPlatformFactory(cxfConfig);

                    cx = pcxf.getConnection( user );
                    logger = cxfManager.getConnectionServiceLogger();
                }
                else
                {
                    // Create the connection factory
                    BridgeServer server = new BridgeServer(classid, host, port);
                    try
                    {
                        ServerComponent sc = (ServerComponent)lc.getUsingComponents().get(0);
                        ((BridgeServer)server).setServerName( sc.getName() );
                    }
                    catch( Exception e ){}
                    ConnectionFactoryConfiguration cxfConfig = new ManualConnectionFactoryConfiguration((Server)server);
                    ConnectionFactoryManager cxfManager = new ConnectionFactoryManager();
                    ConnectionFactoryInterface cxf = cxfManager.getFactory(cxfConfig);

                    Credential cred = SecurityPackageCredential.getInstance();
                    cx = cxf.getConnection(cred);
                    logger = cxfManager.getConnectionServiceLogger();
                }

                // Logging is switched off only after a connection was obtained; a factory
                // exception skips this step.
                logger.setLevel( Level.OFF );
                
                org.omg.CORBA.Object obj;
                obj = cx.getObject();
                if( obj != null )
                {
                    iworkspace = IWorkspaceHelper.narrow(obj);
                }
                else
                {
                    iworkspace = null;
                }
            }
            catch (InvalidCredentialsException e)
            {
                // Every factory exception is passed to the caller unchanged, where the static
                // __checkConnectionToServer maps each to a SchedulerException.
                throw e;
            }
            catch (FatalConnectionFactoryException e)
            {
                throw e;
            }
            catch (ConnectionFactoryException cfe)
            {
                throw cfe;
            }
        }
        else {
            iworkspace = null;
        }
        return (iworkspace);
    }

    
    // True if any cause in the exception's chain is of the given type
    private boolean containsCause( Exception exception, Class<CallbackCancelledException> causeType )
    {
        // Starts from the cause, so the exception itself is never tested; it walks the chain until
        // getCause returns null.
        Throwable cause = exception.getCause();

        while( cause != null )
        {
            // Uses assignability, so a subclass of causeType found in the chain also counts as a
            // match.
            if( causeType.isAssignableFrom( cause.getClass() ) )
            {
                return true;
            }
            cause = cause.getCause();
        }

        return false;
    }

        

    // Connect to the workspace server - could throw ConnectionFactoryException
    /**
     * @deprecated use {@link #makeConnection(String, SealedString) }
     */
    @Deprecated
    public boolean makeConnection (String username, String password)
        throws InvalidCredentialsException, FatalConnectionFactoryException
    {
        // Seals the plain password; a null password stays null.
        return makeConnection(username,
                (password != null) ? new SealedString(password) : null);
    }

    
    // Connect to the workspace server - could throw ConnectionFactoryException
    public boolean makeConnection (String username, SealedString password)
        throws InvalidCredentialsException, FatalConnectionFactoryException
    {
        ConnectionInterface cx;
        
        // A null or empty user name clears the stored credentials and workspace, and returns false
        // without contacting the server.
        if ( username == null || username.length() == 0 )
        {
            m_user = null;
            m_password = null;
            m_iworkspace = null;
            m_connected = false;
        }
        else
        {
            // Requires m_classid, m_host and m_port to be set already, as the login loop does
            // before calling.
            BridgeServer server = new BridgeServer(m_classid, m_host, m_port);
            // A server name is set only for a component that is not a ServerContext. A component
            // with class id WORKSPACE_CLASSID uses its own name, and any other uses the workspace
            // component of its ServerContext; metadata errors leave the name unset.
            if ( m_sc != null )
            {
                // m_sc could be the ServerContext or WorkspaceServer
                if( !(m_sc instanceof ServerContext) )
                {
                    try
                    {
                        String name = null;
                        if (m_sc.getClassIdentifier().compareTo (WORKSPACE_CLASSID) == 0)
                            name = m_sc.getName();
                        else
                        {
                            ServerContext appserver = getServerContext(m_sc);
                            ServerComponent workspace = getWorkspace( appserver, WORKSPACE_CLASSID);
                            name = workspace.getName();
                        }
                        ((BridgeServer)server).setServerName( name );
                    }
                    catch( RemoteException e){}
                    catch( MdException e ){}
                }
            }
            ConnectionFactoryConfiguration cxfConfig = new ManualConnectionFactoryConfiguration((Server)server);
            ConnectionFactoryManager cxfManager = new ConnectionFactoryManager();
            
            try
            {
                // Logging is switched off before the factory is created on this path.
                Logger logger = cxfManager.getConnectionServiceLogger();
                logger.setLevel( Level.OFF );

                m_cxf = cxfManager.getFactory(cxfConfig);
                // The sealed password is expanded to a String for the factory; a null password is
                // passed as null.
                m_cx = m_cxf.getConnection(username,
                    (password != null) ? String.valueOf(password.getCharacters()) : null);
            }
            catch ( InvalidCredentialsException e )
            {
                // Credential and fatal errors pass through to the login loop. Any other factory
                // error becomes an unchecked InvalidParameterException carrying the localized
                // message, which the login loop does not catch.
                throw e;
            }
            catch (FatalConnectionFactoryException e)
            {
                throw e;
            }
            catch (ConnectionFactoryException se)
            {
                // The server is not available or no longer available
                throw new InvalidParameterException (MetaUtilities.messageString (m_bundle.getString("IWorkspaceServer.ErrorMsg.NoServerAvailable.fmt"),
                                                    se.getLocalizedMessage()));
            }

            cx = m_cx;
            org.omg.CORBA.Object obj;
            obj = cx.getObject();
            // Credentials are stored only when a usable CORBA object came back; otherwise the
            // state is cleared and false is returned.
            if( obj != null )
            {
                m_iworkspace = IWorkspaceHelper.narrow(obj);
                m_user = username;
                m_password = password;
                m_connected = true;
            }
            else
            {
                m_user = null;
                m_password = null;
                m_iworkspace = null;
                m_connected = false;
            }
        }
        
        return m_connected;
    }
    
    // Called to connect to a named WorkspaceServer - could throw ConnectionFactoryException
    public static IWorkspace makeConnection (String username, String password, String classid, String host, int port)
        throws InvalidCredentialsException, FatalConnectionFactoryException
    {
        // No server name is given, so the bridge server is left unnamed.
        return makeConnection (username, password, classid, null, host, port);
    }
    

    // Called to connect to a named WorkspaceServer - could throw ConnectionFactoryException
    public static IWorkspace makeConnection (String username, String password, String classid, String servername, String host, int port)
        throws InvalidCredentialsException, FatalConnectionFactoryException
    {
        IWorkspace iworkspace;   // workspace
        ConnectionFactoryInterface cxf;
        ConnectionInterface cx;
        
        // A null or empty user name returns null without building a factory.
        if (username == null || username.length() == 0) {
            iworkspace = null;
        }
        else {
            BridgeServer server = new BridgeServer(classid, host, port);
            // The name is applied only when given.
            if( servername != null ) ((BridgeServer)server).setServerName( servername );
            ConnectionFactoryConfiguration cxfConfig = new ManualConnectionFactoryConfiguration((Server)server);
            ConnectionFactoryManager cxfManager = new ConnectionFactoryManager();

            try
            {
                Logger logger = cxfManager.getConnectionServiceLogger();
                logger.setLevel( Level.OFF );

                cxf = cxfManager.getFactory(cxfConfig);
                // The plain-text password is passed straight to the factory.
                cx = cxf.getConnection(username, password);
                org.omg.CORBA.Object obj = cx.getObject();
                if( obj == null)
                {
                    iworkspace = null;
                }
                else
                {
                    iworkspace = IWorkspaceHelper.narrow(obj);
                }
            }
            catch ( InvalidCredentialsException e )
            {
                // As in the instance version, other factory failures become an unchecked
                // InvalidParameterException.
                throw e;
            }
            catch (FatalConnectionFactoryException e)
            {
                throw e;
            }
            catch(ConnectionFactoryException se)
            {
                // The server is not available or no longer available
                throw new InvalidParameterException (MetaUtilities.messageString (m_bundle.getString("IWorkspaceServer.ErrorMsg.NoServerAvailable.fmt"),
                                                    se.getLocalizedMessage()));
            }
        }
        return (iworkspace);
    }
    
    
    // Close the connection
    public void closeConnection()
    {
        try {
            // The workspace, connection and factories are released only when a workspace exists.
            // If Close or a factory call throws GenericError or ConnectionFactoryException, the
            // remaining steps are skipped and the workspace reference is dropped.
            if (m_iworkspace != null) {
                m_iworkspace.Close();
                m_cx.close();
                if (m_cxf != null)
                    m_cxf.getAdminInterface().shutdown();
                if( m_pcxf != null ) m_pcxf.getAdminInterface().destroy();
                m_iworkspace = null;
            }
        }
        catch (GenericError ex) {
            m_iworkspace = null;
        }
        catch( ConnectionFactoryException ex)
        {
            m_iworkspace = null;
        }
        finally {
            // Runs whether or not anything was open, so credentials, connection references and the
            // status flag are always reset. m_sc, m_classid, m_host and m_port are kept for a
            // later reconnect.
            m_userContext = null;
            m_user = null;
            m_password = null;
            m_cx = null;
            m_cxf = null;
            m_connected = false;
        }
    }
    
    
    // Returns the ServerContext itself, or the one the component's logical server belongs to
    public static ServerContext getServerContext (ServerComponent sc)
        throws RemoteException, MdException
    {
        // Walks up from a component to its first used-by logical server, then takes that server's
        // first used-by entry as the ServerContext. An empty association list returns null.
        if (sc instanceof ServerContext)
            return (ServerContext)sc;
        try {
            LogicalServer lc = (LogicalServer) sc.getUsedByComponents().get(0);
            
            if( lc == null ) return null;
            else return (ServerContext)lc.getUsedByComponents().get(0);
        }
        catch (ArrayIndexOutOfBoundsException e) {
            return (null);
        }
    }

    
    // Get only TCP/IP connection information
    public static TCPIPConnection getTCPIPConnection (ServerComponent sc, String classid)
        throws RemoteException, MdException
    {
        // For a component that is not a ServerContext, the same upward walk finds its
        // ServerContext, and the lookup then restarts from there with the same classid.
        if( sc == null ) return null;
        if (sc instanceof ServerContext)
            return getTCPIPConnection ((ServerContext)sc, classid);
        
        try {
            LogicalServer lc = (LogicalServer) sc.getUsedByComponents().get(0);
            if( lc == null ) return null;
            ServerContext appServer = (ServerContext)lc.getUsedByComponents().get(0);
            if( appServer == null ) return null;
            return (getTCPIPConnection (appServer, classid));
        }
        catch (ArrayIndexOutOfBoundsException e) {
            // An empty association list on the way up means the component is unattached, and null
            // is returned.
            return (null);
        }
    }
    

    // Get only TCP/IP connection information
    public static TCPIPConnection getTCPIPConnection (ServerContext appServer, String classid)
        throws RemoteException, MdException
    {
        // Null when the context has no logical server with this class id.
        ServerComponent workspace = getWorkspace( appServer, classid);
        if( workspace == null ) return null;
        // Only the first source connection of the matching component is read and cast to a TCP/IP
        // connection.
        TCPIPConnection connection = (TCPIPConnection) workspace.getSourceConnections().get(0);
        return (connection);
    }
    
    
    // Finds the server component of the logical server with the given class id
    public static ServerComponent getWorkspace ( ServerContext appServer, String classid)
        throws RemoteException, MdException
    {
        // Returns the first using component of the first logical server whose class id matches
        // ignoring case, or null if none matches.
        ServerComponent workspace = null;
        
        // Walk the ServerContext 'using' logical servers collection
        AssociationList usingComponents = appServer.getUsingComponents();
        // The context's using components are cast to LogicalServer one by one.
        Iterator<?> i = usingComponents.iterator();

        while (i.hasNext()) {
            LogicalServer logicalServer = (LogicalServer) i.next();
            String classID = logicalServer.getClassIdentifier();
            if (classID.equalsIgnoreCase(classid)) {
                workspace = (ServerComponent) logicalServer.getUsingComponents().get(0);
                break;
            }
        }

        return workspace;
    }

    
    /** 
     * List files of a given directory
     * @param sDirectoryName directory to list
     * @return  list of file names
     * @throws GenericError 
     */
    public List<String>  listFiles (String sDirectoryName) throws GenericError
    {
        // Lists files through this instance's current workspace reference.
        return listFiles (sDirectoryName, m_iworkspace);
    }
    

    /** 
     * List files of a given directory
     * @param sDirectoryName directory to list
     * @return  list of file names
     * @throws GenericError 
     */
    public static List<String>  listFiles (String sDirectoryName, IWorkspace iworkspace) throws GenericError
    {
        // The set orders entries by date-time and then by name; an entry equal to one already
        // present in both is dropped.
        TreeSet<myFile> files = new TreeSet<myFile>( new CompareFileObjects() );
        
        //true will retrieve the value. 
        //false will not retrieve the value. 
        final int FIELD_COUNT = 6;
        // Six flags, one per output sequence in ListFiles argument order. Only the first (names)
        // and the fifth (date-times) are requested, matching the two holders read below.
        boolean[] fieldMask = new boolean[FIELD_COUNT];
        fieldMask[0] = true;
        fieldMask[1] = false;
        fieldMask[2] = false;
        fieldMask[3] = false;
        fieldMask[4] = true;
        fieldMask[5] = false;

        StringHolder listedPath = new StringHolder();
        StringSeqHolder existingFiles= new StringSeqHolder();
        DateTimeSeqHolder dtmFiles= new DateTimeSeqHolder();
        try {
            // Listing is done in path mode on the given directory; the output sequences that are
            // not requested go to throwaway holders.
            iworkspace.FileService().ListFiles(sDirectoryName,
                                                              ListFilesMode.ListFilesModePath,
                                                              fieldMask,
                                                              listedPath,
                                                              existingFiles,
                                                              new StringSeqHolder(),
                                                              new TypeCategorySeqHolder(),
                                                              new LongSeqHolder(),
                                                              dtmFiles,
                                                              new StringSeqHolder());
        }
        catch (InvalidFieldMask e) {
            // ignored; the stack trace is printed only in debug mode
            if( MetaUtilities.isDebug() ) e.printStackTrace();
        }
        
        // Names and date-times are read at the same index, so the two returned arrays must line
        // up.
        for( int fileIndex=0; fileIndex<existingFiles.value.length; fileIndex++ )
        {
            String name = existingFiles.value[fileIndex];
            long dtm = dtmFiles.value[ fileIndex ];
            myFile x = new myFile( name, dtm );
            files.add( x );
        }
        // Names are copied in set order. For example, a with date-time 20 and b and c with
        // date-time 10 give [b, c, a].
        List<String> names = new ArrayList<String>();
        Iterator<myFile> i = files.iterator();
        while( i.hasNext() )
        {
            myFile file = i.next();
            names.add( file._name );
        }
        return names;
    }
    
    
    // File name with its date-time value
    private static class myFile
    {
        /**
         * The name is what is returned; the date-time is used only for ordering.
         */
        public String _name;
        public long _dtm;
        myFile( String name, long dtm )
        {
            _name = name;
            _dtm = dtm;
        }
    }


    // Orders files by date-time value
    private static class CompareFileObjects implements Comparator<Object>, Serializable
    {
        /**
         * Serializable, so a TreeSet holding this comparator can itself be serialized.
         */
        private static final long serialVersionUID = 1L;

        public CompareFileObjects()
        {
        }
        

        @Override
        public int compare( Object oa, Object ob )
        {
            // Both arguments are cast to myFile; the TreeSet calls this Object form through the
            // Comparator interface.
            myFile infoa = (myFile)oa;
            myFile infob = (myFile)ob;

            // Equal date-times fall back to name order, so different files with the same date-time
            // both stay in the set.
            if( infoa._dtm == infob._dtm )
            {
                return infoa._name.compareTo( infob._name );
            }
            else if( infoa._dtm < infob._dtm )
            {
                return -1;
            }
            else
            {
                return 1;
            }
        }
        

        /**
         * Same ordering as the Object form; calls made directly with two myFile arguments resolve
         * to this overload.
         */
        public int compare( myFile infoa, myFile infob )
        {
            if( infoa._dtm == infob._dtm )
            {
                return infoa._name.compareTo( infob._name );
            }
            else if( infoa._dtm < infob._dtm )
            {
                return -1;
            }
            else
            {
                return 1;
            }
        }
        
        
    }

}
