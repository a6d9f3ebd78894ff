package com.ralnoro.scheduler.api.oma;

import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.meta.SASOMI.ISecurity;
import com.ralnoro.meta.SASOMI.ISecurityHelper;
import com.ralnoro.meta.SASOMI.ISecurityPackage.InvalidCredHandle;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.AuthenticationDomain;
import com.ralnoro.metadata.remote.Identity;
import com.ralnoro.metadata.remote.IdentityGroup;
import com.ralnoro.metadata.remote.Login;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdFactoryImpl;
import com.ralnoro.metadata.remote.MdModelUtil;
import com.ralnoro.metadata.remote.MdOMRConnection;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.MdStore;
import com.ralnoro.metadata.remote.Permission;
import com.ralnoro.metadata.remote.Person;
import com.ralnoro.metadata.remote.ResponsibleParty;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.metadata.remote.SoftwareComponent;
import com.ralnoro.metadata.remote.TCPIPConnection;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.net.crypto.SealedString;
import com.ralnoro.scheduler.api.servers.Scheduler;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.SchedulerServerInfo;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.OMIServer;
import com.ralnoro.services.information.metadata.IdentityInterface;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserIdentityInterface;

import java.net.PasswordAuthentication;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeSet;
import java.util.Vector;
import javax.swing.tree.DefaultMutableTreeNode;
import org.omg.CORBA.StringHolder;

/**
 * Utility methods for the scheduler's metadata layer: looking up login credentials,
 * persons, identity groups, permissions and folder trees.
 */
public class MetaUtilities {
	
	private final static ResourceBundle m_bundle = getMyResourceBundle(MetaUtilities.class);
	private static Map<String, Scheduler> m_schedulerCache = Collections.synchronizedMap(new HashMap<String, Scheduler>());

	/**
	 * Returns the credentials to login to the server with.
	 * 
	 * @param server the server to login to
	 * @return the credentials, or null if none were found
	 * @throws SchedulerException
	 */
	public static PasswordAuthentication getLoginIdentity(ServerComponent server) throws SchedulerException {
		if(server == null) {
			return null;
		}
		final String MISSING_DOMAIN = "###MISSING_METADATA###";
		
		try {
			    // First see if there is a server specific credentials for this domain
			String domain = null;
			AssociationList connections = server.getSourceConnections();
			
			if(connections.size() < 1) {
				domain = MISSING_DOMAIN;
			} else {
				TCPIPConnection connection = (TCPIPConnection)connections.get(0);

				AuthenticationDomain authdomain = connection.getDomain();
				if ( authdomain != null )
				{
					domain = authdomain.getName();
				}
				else
				{
					domain = MISSING_DOMAIN;
				}
			}
			
			SessionContextInterface sessionContext = MetaUtilities.getSessionContext();
			if ( sessionContext != null )
			{
				UserContextInterface userContext = sessionContext.getUserContext();
				if ( userContext != null )
				{
					if ( domain.compareTo(MISSING_DOMAIN) == 0)
					{
						// look for primary id
						List identities = userContext.getIdentities();
						Iterator i = identities.iterator();
						while(i.hasNext()) {
							UserIdentityInterface uI = (UserIdentityInterface) i.next();
							if(uI.isPrimary())
							{
								return new PasswordAuthentication(uI.getPrincipal().toString(), uI.getCredential().toString().toCharArray());
							}
						}
					}
					else
					{
						UserIdentityInterface uI = userContext.getIdentityByDomain(domain==null?"":domain);
						if ( uI != null )
						{
							return new PasswordAuthentication(uI.getPrincipal().toString(), uI.getCredential().toString().toCharArray());
						}
					}
				}				
			}
			else if ( domain != null )
			{
				MdFactory cfactory = server.getObjectStore().getFactory();
				PasswordAuthentication pa = MdModelUtil.getCredential(cfactory, domain, MdModelUtil.getReposID(server.getId()));
				if ( pa != null )
				{
					return pa;
				}
			}
			
			// If not - use the credentials of the cached scheduler
			String key = getSchedulerServerHash(server.getId(), server.getObjectStore());
			Scheduler sch = m_schedulerCache.get(key);
			
			if(sch != null ) {
				SchedulerServerInfo sinfo = sch.getServerComponent();		
				if(sinfo.getUsername() != null && sinfo.getPassword() !=null) {
					return new PasswordAuthentication(sinfo.getUsername(), sinfo.getPassword().toCharArray());
				}
			}
			
				// If not - use whatever the OMA thinks the credential map is
			MdFactory cfactory = server.getObjectStore().getFactory();
			MdOMRConnection connection = cfactory.getConnection();
			Map credMap = connection.getCredentialMap();
			if ( credMap == null )
			{
				return null;
			}
			String userid = (String)credMap.get("Username");
			SealedString password = credMap.get("Password")==null?null:new SealedString((String)credMap.get("Password"));
			
			return new PasswordAuthentication(userid,password!=null?password.getCharacters():null);
		} catch(MdException ex){
			SchedulerException se = new SchedulerException(ex.toString());
			se.initCause(ex);
			throw se;
		} catch(RemoteException ex){
			SchedulerException se = new SchedulerException(ex.toString());
			se.initCause(ex);
			throw se;
		}
	}
	
	public static PasswordAuthentication getLoginIdentityForGrid(SchedulerServerInfo ssi, 
			String username,
			MdStore store,
			String repos) throws SchedulerException {
		
		try {
			    // First see if there is a server specific credentials for this domain
			ServerComponent server = MetaUtilities.getSchedulerServer(ssi, store, repos);
			AssociationList connections = server.getSourceConnections();
			if(connections.size() < 1) {
				return null;
			}
			TCPIPConnection connection = (TCPIPConnection)connections.get(0);

			AuthenticationDomain domain = connection.getDomain();
			Login l = null;
			if ( domain != null )
			{
				List logins = domain.getLogins();
				Iterator i = logins.iterator();
				while(i.hasNext()) {
					l = (Login)i.next();
					if(l.getUserID().compareTo(username) == 0) {
						break;
					}
					l = null;
				}
				if ( l == null )
				{
					return null;
				}			
	
				if ( l.getPassword().equals("********") )
				{
					return null;
				}
				return new PasswordAuthentication(username, l.getPassword().toCharArray());
			}
			
			// No authentication domain to look in
			return null;			
		} catch(MdException ex){
			SchedulerException se = new SchedulerException(ex.toString());
			se.initCause(ex);
			throw se;
		} catch(RemoteException ex){
			SchedulerException se = new SchedulerException(ex.toString());
			se.initCause(ex);
			throw se;
		}
	}
	
	/**
	 * Returns the credentials of the given user to login to the server with.
	 * 
	 * @param server the server to login to
	 * @param username the user to login as
	 * @return the credentials, or null if none were found
	 */
	public static PasswordAuthentication getLoginIdentity(ServerComponent server, String username) throws MdException, RemoteException{
		
		// First see if there is a server specific credentials for this domain

		SessionContextInterface sessionContext = MetaUtilities.getSessionContext();
		if ( sessionContext != null )
		{
			String domain = MetaUtilities.getDomain(server);

			UserContextInterface userContext = sessionContext.getUserContext();
			if ( userContext != null )
			{
				// look for user specified to match the owner id
				List identities = userContext.getIdentities();
				Iterator i = identities.iterator();
				while(i.hasNext()) {
					UserIdentityInterface uI = (UserIdentityInterface) i.next();
					if(uI.getDomain().equals(domain) && (uI.getPrincipal().equals(username) || uI.getResolvedUserName().equals(username)))
					{
						return new PasswordAuthentication(username, uI.getCredential().toString().toCharArray());
					}
				}
			}								
		}
		else
		{
			AssociationList connections = server.getSourceConnections();
			if(connections.size() < 1) {
				return null;
			}
					
					TCPIPConnection connection = (TCPIPConnection)connections.get(0);

					AuthenticationDomain domain = connection.getDomain();
					Login l = null;
					if ( domain != null )
					{
						List logins = domain.getLogins();
						Iterator i = logins.iterator();
						while(i.hasNext()) {
							l = (Login)i.next();
							if(l.getUserID().compareTo(username) == 0) {
								if ( l.getPassword().equals("********") )
								{
									return null;
								}
								return new PasswordAuthentication(username, l.getPassword().toCharArray());
							}
						}
					}
		}
		
					// No matching credentials found
					return null;			
				}
	
	public static PasswordAuthentication getLoginInformation(ServerComponent server) throws MdException, RemoteException {
			
			MdFactory cfactory = server.getObjectStore().getFactory();

			String sDomain = MetaUtilities.getDomain(server);
			
			if ( sDomain != null )
			{
				PasswordAuthentication pw = MdModelUtil.getCredential(cfactory, sDomain, MdModelUtil.getReposID(server.getId()));
				return pw;
			}
			
			return null;
		}

	/**
	 * Returns the login of the given user in the authentication domain of the server.
	 * 
	 * @param server the server to login to
	 * @param username the user to look for
	 * @return the login, or null if it isn't found or has a hidden password
	 * @throws MdException
	 * @throws RemoteException
	 */
	public static Login getLoginInfo(ServerComponent server, String username) throws MdException, RemoteException{
					
					AssociationList connections = server.getSourceConnections();
					if(connections.size() < 1) {
						return null;
					}
					
					TCPIPConnection connection = (TCPIPConnection)connections.get(0);

					AuthenticationDomain domain = connection.getDomain();
					Login l = null;
					boolean notFound = true;
					if ( domain != null )
					{
						List logins = domain.getLogins();
						Iterator i = logins.iterator();
						while(notFound && i.hasNext()) {
							l = (Login)i.next();
							if(l.getUserID().compareTo(username) == 0) {
								notFound = false;
							}
							if ( l.getPassword().equals("********") )
							{
								l = null;
							}
						}
					}
					if ( notFound )
					{
						l = null;
					}
		
				return l;
		}	
		
	/**
	 * Returns the single login in the authentication domain of the server,
	 * narrowed to the logins of the current person if the domain holds several.
	 * 
	 * @param server the server to login to
	 * @return the login, or null if there isn't exactly one or it has a hidden password
	 * @throws MdException
	 * @throws RemoteException
	 */
	public static Login getLoginInfo(ServerComponent server) throws MdException, RemoteException{
				
				MdFactory cfactory = new MdFactoryImpl();

				IOMI iOMI = cfactory.getConnection().getCMRHandle();
				
				AssociationList connections = server.getSourceConnections();
				if(connections.size() < 1) {
					return null;
				}
				
				TCPIPConnection connection = (TCPIPConnection)connections.get(0);

				AuthenticationDomain domain = connection.getDomain();
				Login l = null;
				if ( domain != null )
				{

					List<Login> logins =new ArrayList<>();
					
					List lLoginsFromDomain = domain.getLogins();
					
					if ( lLoginsFromDomain.size() <= 1 )
					{
						logins.addAll(lLoginsFromDomain);
					}

					if ( logins.size() == 0 )
					{
						ISecurity iSec= null;
						
						if ( iOMI != null )
						{
							try {
								org.omg.CORBA.Object obj = iOMI._duplicate();
								ISecurity iSecurity = ISecurityHelper.narrow(obj);
								if(iSecurity == null) {
									throw new MdException(
											MetaUtilities.messageString(m_bundle.getString("MetaUtilities.UnableToConnectToServer.msg.fmt"), connection.getHostName()));
								}
								iSec= iSecurity;
								
							} catch(RuntimeException e) {
								throw new MdException(e);
							}						
						}						
						
						StringHolder returnStrHolder = new StringHolder();

						if ( iSec != null )
						{
							try {
								iSec.GetIdentity("", returnStrHolder);
							} catch ( InvalidCredHandle e ) {
								throw new MdException(e);
							} catch (GenericError e) {
								throw new MdException(e);
							} catch(RuntimeException e) {
								throw new MdException(e);
							}
						}

						Person iPerson = null;
						
						// if returnStrHolder.value wasnt UNKNOWN, assume it is a valid metadata object ID and try to find it
						String retValue = returnStrHolder.value;
						if( retValue != null && 
								!retValue.startsWith("UNKNOWN:") && 
								retValue.startsWith("OMSOBJ:")) {
							// strip off the ID portion
							String objid = returnStrHolder.value.substring(returnStrHolder.value.lastIndexOf('/') + 1);
							MdObjectStore store = (MdObjectStore)server.getObjectStore();
							MdFactory factory = store.getFactory();
							String name = "TEMPPERSON";

							iPerson = (Person)factory.createComplexMetadataObject( store
									, null, name, "Person", objid, null);
						}
						
						if ( iPerson != null )
						{
							List lLoginsFromPerson = iPerson.getLogins();
							for ( int i=0;i<lLoginsFromDomain.size();++i )
							{
								Login iLD = (Login)lLoginsFromDomain.get(i);
								for ( int j=0;j<lLoginsFromPerson.size();++j )
								{
									Login iLP = (Login)lLoginsFromPerson.get(j);
									if ( iLD.getId().equals(iLP.getId()) )
									{
										logins.add(iLP);
									}
								}
							}
						}
						else
						{
							logins.addAll(lLoginsFromDomain);
						}
					}
					
					if ( logins.size() == 1 )
					{
						l = logins.get(0);
						if ( l.getPassword().equals("********") )
						{
							l = null;
						}
					}
				}
	
			return l;
	}
		 


	private static SessionContextInterface m_sessionContextInterface;
	
	public static void setSessionContext(SessionContextInterface sessionContext) {
		m_sessionContextInterface = sessionContext;
		
		// Set the factory from the auth server of the user context
		try {
			UserContextInterface userContext = sessionContext.getUserContext();
			if ( userContext != null )
			{
				OMIServer server = (OMIServer)userContext.getAuthServer();
				MetaUtilities.setMdFactory(server.getMdFactory());
			}
			else
			{
				MetaUtilities.setMdFactory(null);
			}
		}
		catch (IllegalStateException e) {
			MetaUtilities.setMdFactory(null);
		} catch (RemoteException e) {
			MetaUtilities.setMdFactory(null);
		} catch (ServiceException e) {
			MetaUtilities.setMdFactory(null);
		}		
	}

	public static SessionContextInterface getSessionContext()
	{
		MetaUtilitiesContext context = MetaUtilitiesContextHolder.getMetaUtilitiesContext();
		if ( context != null )
		{
			SessionContextInterface sessionContext = context.getDefaultSessionContext();
			if ( sessionContext != null ) 
			{
				return sessionContext;
			}
		}
		
		return m_sessionContextInterface;
	}
	
    public static UserContextInterface getUserContext()
    {
    	try {
			MetaUtilitiesContext context = MetaUtilitiesContextHolder.getMetaUtilitiesContext();
			if ( context != null )
			{
				SessionContextInterface sessionContext = context.getDefaultSessionContext();
				if ( sessionContext != null ) 
				{
					return sessionContext.getUserContext();
				}
			}
    		if ( m_sessionContextInterface == null )
    		{
    			return null;
    		}
			return m_sessionContextInterface.getUserContext();
    	} catch (IllegalStateException e) {
			return null;
		} catch (RemoteException e) {
			return null;
		}    	
    }

    public static String getUserNameFromUCI(UserContextInterface uci) throws RemoteException, MdException
    {
    	if ( uci == null ) return null;
    	IdentityInterface identity = uci.getPerson();
    	if ( identity == null ) return null;
    	
        Object obj = identity.getRepositoryEntity();
        Identity person = null;
        
        if ( obj instanceof Identity )
        {
        	person = (Identity)obj;
        }
        else
        {
        	return null;     	
        }
        
        List l = person.getLogins();
        if( l.size() > 0 ){
            Login login = (Login)l.get(0);
            String userID = login.getUserID();
        	return userID;
        }
    	return null;
    }

	public static ResponsibleParty getResposibleParty(Person person, String role) throws RemoteException, MdException{

		// Uses first found responsible party
		
		AssociationList parties = person.getResponsibilities();
		Iterator iter = parties.iterator();
		while(iter.hasNext()) {
			Object element = iter.next();
			
			if(element instanceof ResponsibleParty) {
				ResponsibleParty party = (ResponsibleParty)element;
				
				if(party.getRole().equals(role)) {
					// must also check that the person is in the persons list
					if(party.getPersons().contains(person)) {
						return party;
					}
				}
			}
		}
		
		
		String rpName = person.getName();
		if(rpName.length() == 0){
			List logins = person.getLogins();
			if(logins.size() > 0){
				Login login = (Login)logins.get(0);
				
				rpName = login.getUserID();
			}
		}
		
		MdObjectStore store = (MdObjectStore)person.getObjectStore();
		MdFactory factory = store.getFactory();
		ResponsibleParty schedulerParty = (ResponsibleParty) factory.createComplexMetadataObject
						( 	store
							, null
							, rpName
							, "ResponsibleParty"
							, person.getRepositoryID());
		schedulerParty.setRole(role);
		
		AssociationList persons = schedulerParty.getPersons();
		persons.add(person);
		schedulerParty.setPersons(persons);
		
		return schedulerParty;
	}

	public static Person createPerson(String name, MdObjectStore store, String repos) throws RemoteException
	{
		Person person=null;
		MdFactory factory = store.getFactory();
		int flags = 8584;
		String selectXML ="<XMLSELECT search=\"*[@Name="+searchLiteral(name)+"]\"/>";
		try {
			List<?> list = factory.getOMIUtil().getMetadataObjectsSubset(store,
					repos, "Person", flags, selectXML);
			if (list.size() == 0) {
				person = (Person) factory.createComplexMetadataObject(
						store, null, name,
						"Person", repos, null);
			} else if (list.size() > 0) {
				person = (Person) list.get(0);
			}
		} catch (MdException e) {
			person = null;
		}
		return person;
	}
	
	/** Get the public identity group.
	 * 
	 * @param store look in this metadata store for it
	 * @param strReposId in this repository
	 * @return null if not found, or the IdentityGroup object
	 * @throws MdException
	 * @throws RemoteException
	 */
	public static IdentityGroup getPublicGroup(MdStore store, String strReposId) 
		throws MdException, RemoteException {	
		
		return getIdentityGroup("PUBLIC", store, strReposId);
	}
	
	/** Simple utility to return an identity group when given the 
	 * name of that identity group.
	 * 
	 * @param name name of identity group to find
	 * @param store look in this metadata store for it
	 * @param strReposId in this repository
	 * @return null if not found, or the IdentityGroup object
	 * @throws MdException
	 * @throws RemoteException
	 */
	public static IdentityGroup getIdentityGroup(String name, MdStore store, String strReposId) 
		throws MdException, RemoteException {
		
		MdFactory factory = store.getFactory();
		String publicIdentityOptions =
        "<XMLSELECT search=\"@Name = " + 
        	searchLiteral(name) + "\"/>";
		int flags = 268444032;
        List identityGroups = 
        	factory.getOMIUtil().getMetadataObjectsSubset(store, 
        			strReposId,
        			"IdentityGroup", 
        			flags, 
        			publicIdentityOptions, 
        			false);
        if (identityGroups.size() > 0) {
        	return (IdentityGroup) identityGroups.get(0);
        }
        
        return null;
	}
	
	/** Simple utility to return a permission when given the name of that permission
	 * and the type.
	 * 
	 * @param store the MdStore to search
	 * @param strReposId the reposids to search
	 * @param name the permission's name 
	 * @param type the permission's type
	 * @return the found permission object
     * @throws MdException
     * @throws RemoteException
	 */
	public static Permission getPermission(MdStore store, String strReposId, 
			String name, String type) 	throws MdException, RemoteException {
		
		MdFactory factory = store.getFactory();
		String permissionOptions =
        "<XMLSELECT search=\"@Name = " + 
        	searchLiteral(name) + " AND @Type =" + searchLiteral(type) + "\"/>";
		int flags = 268444032;
        List permissions = 
        	factory.getOMIUtil().getMetadataObjectsSubset(store, 
        			strReposId,
        			"Permission", 
        			flags, 
        			permissionOptions, 
        			false);
        if (permissions.size() > 0) {
        	return (Permission) permissions.get(0);
        }
        return null;
		
	}
	
	/** Returns the identity with the logical ID sent
	 * 
	 * @param store metadata store to search
	 * @param strReposId the ids to search
	 * @param identity the logical id of the identity
	 * @return the found identity
     * @throws MdException
     * @throws RemoteException
	 */
	public static Identity getIdentity(MdStore store, String strReposId, 
			String identity)  throws MdException, RemoteException {
		
		MdFactory factory = store.getFactory();
		String permissionOptions =
        "<XMLSELECT search=\"@Id = " +  searchLiteral(identity) + "\"/>";
		int flags = 268444048;
        List persons = 
        	factory.getOMIUtil().getMetadataObjectsSubset(store, 
        			strReposId,
        			"Identity", 
        			flags, 
        			permissionOptions, 
        			false);
        if (persons.size() > 0) {
        	return (Identity) persons.get(0);
        }        
        return null;
	}
    
	private static final List<String> SOFTWARETREES_LIST = new ArrayList<String>(1);
	static{		
		SOFTWARETREES_LIST.add("SoftwareTrees");
	}
	
	private static final List<String> SUBTREES_LIST = new ArrayList<String>(1);
	static{
		SUBTREES_LIST.add("SubTrees");
	}

	/** Search a node looking for a specific folder
	 * 
	 * @param node the node to search
	 * @param folder the folder to look for
	 * @return the found node or null if it isn't found
	 */
	public static FolderNode findNode(DefaultMutableTreeNode node, Tree folder){
		if(node instanceof FolderNode){
			FolderNode fnode = (FolderNode)node;
			Tree tfolder = (Tree)fnode.getUserObject();
			
			try {
				if(folder.getId().compareTo(tfolder.getId()) == 0){
					return fnode;
				}
				
				for(int x=0;x<fnode.getChildCount();x++){
					DefaultMutableTreeNode cnode = (DefaultMutableTreeNode)fnode.getChildAt(x);
					
					FolderNode tnode = findNode(cnode, folder);
					if(tnode != null){
						return tnode;
					}					
				}
			} catch (RemoteException re) {
				return null;
			}
			
			return null;
		} else if(node instanceof RepositoryNode) {
			RepositoryNode rnode = (RepositoryNode)node;
			
			for(int x=0;x<rnode.getChildCount();x++){
				DefaultMutableTreeNode cnode = (DefaultMutableTreeNode)rnode.getChildAt(x);
				
				FolderNode tnode = findNode(cnode, folder);
				if(tnode != null){
					return tnode;
				}					
			}
			return null;
		}
		
		for(int x=0;x<node.getChildCount();x++){
			DefaultMutableTreeNode cnode = (DefaultMutableTreeNode)node.getChildAt(x);
			
			FolderNode tnode = findNode(cnode, folder);
			if(tnode != null){
				return tnode;
			}					
		}
		
		return null;
	}
	
	/** Gets the list of Trees that are contained directly by the 
	 * software component.
	 * 
	 * @param store the metadata store to search
	 * @param sc the software component
	 * @return the sorted list of trees
	 * @throws MdException
	 * @throws RemoteException
	 */
	public static List<Object> getRootFolders(MdObjectStore store, SoftwareComponent sc)
	throws MdException, RemoteException {
		
		MdFactory factory = store.getFactory();
		
		SoftwareComponent comp = (SoftwareComponent)
				factory.getOMIUtil().getMetadataAllDepths(store, 
				"SoftwareComponent", sc.getId(), null,
				SOFTWARETREES_LIST, "", 
				264, false);

		
		TreeSet treeset = new TreeSet<Object>(new CompareJOMAObjects());
		treeset.addAll(comp.getSoftwareTrees());	
        
       
        Object[] alist = treeset.toArray();        
        Vector<Object> list = new Vector<Object>();
        for(int i = 0; i < alist.length; i ++) {
        	list.add(alist[i]);
        }
        
        return list;		
	}
	
	public static List<Object> getSubFolders(MdObjectStore store, Tree tree)
	throws MdException, RemoteException {
		
		MdFactory factory = store.getFactory();
		
		Tree t = (Tree)factory.getOMIUtil().getMetadataAllDepths(
				store, "Tree", tree.getId(), null,
				SUBTREES_LIST, "", 
				264, false);		

		TreeSet treeset = new TreeSet<Object>(new CompareJOMAObjects());
		treeset.addAll(t.getSubTrees());	
        
       
        Object[] alist = treeset.toArray();        
        Vector<Object> list = new Vector<Object>();
        for(int i = 0; i < alist.length; i ++) {
        	list.add(alist[i]);
        }
        
        return list;		
	}
	
	private static String m_OMRDefaultFolder = "/Shared Data";
	
	/** Set the default folder for the OMR.
	 * 
	 * @param folder the default folder to use
	 */
	public static void setOMRDefaultFolder(String folder) {
		m_OMRDefaultFolder = folder;
	}
	
	public static String getOMRDefaultFolder() {
		return m_OMRDefaultFolder;
	}
	
	public static boolean isDebug()
	{
		String debug = System.getProperty("Debug");
	    return debug!=null;
	}

	/**
	 * Quotes a value as a string literal for an XMLSELECT search attribute.
	 */
	private static String searchLiteral(String value) {
		String v = String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		if (v.indexOf('\'') < 0) {
			return "'" + v.replace("\"", "&quot;") + "'";
		}
		return "&quot;" + v.replace("\"", "") + "&quot;";
	}


}
