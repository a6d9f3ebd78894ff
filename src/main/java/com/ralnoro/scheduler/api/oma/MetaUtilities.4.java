package com.ralnoro.scheduler.api.oma;

import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.DeployedComponent;
import com.ralnoro.metadata.remote.Directory;
import com.ralnoro.metadata.remote.Machine;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.MdRepositoryUtil;
import com.ralnoro.metadata.remote.MdRepositoryUtilImpl;
import com.ralnoro.metadata.remote.MdStore;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.metadata.remote.ServerContext;
import com.ralnoro.metadata.remote.SoftwareComponent;
import com.ralnoro.metadata.remote.TCPIPConnection;
import com.ralnoro.scheduler.api.servers.Scheduler;
import com.ralnoro.scheduler.model.DirectoryInfo;
import com.ralnoro.scheduler.model.GeneralUtilities;
import com.ralnoro.scheduler.model.SASAppServer;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.SchedulerServerInfo;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.omg.CORBA.StringHolder;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class MetaUtilities
{
	public static Scheduler getSchedulerServerOnMachine(String type, Machine machine)
		throws MdException, RemoteException
	{
		SchedulerServerInfo ssi = new SchedulerServerInfo(type);
		
		String strSelect = "<XMLSELECT search=\"*[@ClassIdentifier='"+type+"']\" />";

		MdStore store = machine.getObjectStore();
		String repos = "A0000001." + machine.getRepositoryID();
		MdFactory factory = store.getFactory();
		List<?> list = factory.getOMIUtil().getMetadataObjectsSubset(
				store, repos, "ServerComponent", 8584, strSelect);

		ServerComponent sc = null;
		if (list.size() == 0)
		{
			return null;
		}
		else if (list.size() == 1)
		{
			sc = (ServerComponent) list.get(0);
			return MetaUtilities.getSchedulingServer(sc, ssi);
		}
		else if (machine != null)
		{ // verify its on the right machine
			Iterator i = list.iterator();
			while(i.hasNext())
			{
				sc = (ServerComponent)i.next();
				if (sc.getAssociatedMachine().getId().compareTo(machine.getId()) == 0)
				{ // we found one that matches the machine! (Weird that there is more than one on the same machine, but sort of ok)
					 return MetaUtilities.getSchedulingServer(sc, ssi);
				}
			}
		}
		
		//ok, I'm going to return the FIRST one
		if (list.size() > 0)
		{
			sc = (ServerComponent) list.get(0);
			return MetaUtilities.getSchedulingServer(sc, ssi);
		}

		return null;
	}

    public static void updateSASJFScheduler(String fqid, String name, String domain, String host, String port, String version,
            MdObjectStore store, String repos) throws RemoteException, MdException
    {
    	boolean update = false;
    	ServerComponent server = getSchedulerServer(fqid, store, repos);
    	if (server == null) throw new RuntimeException("MetaUtilities.updateSASJFScheduler()");
    	
    	if (name != null && name.trim().length()>0)
    	{ // we have a name
    		server.setName(name);
    		update = true;
    	}

    	// now poke the TCPIP connection
    	List connections = server.getSourceConnections();
    	if (connections != null && connections.size() > 0)
    	{
    		TCPIPConnection connection = (TCPIPConnection)connections.get(0);
    		if (connection != null)
    		{
    			String old_host = connection.getHostName();
    			if (old_host.compareTo(host) != 0)
    			{
    				System.out.println("Info: fixing the host for TCPIP connection");
    				connection.setHostName(host);
    				update = true;
    				
    				// since we change the host, should we change the connection name, and the server name?
    				String cname = connection.getName();
    				if (cname.contains(old_host))
    				{
    					System.out.println("Info: fixing the name for TCPIP connection");
    					String newName = MetaUtilities.replaceString(cname, old_host, host);
    					connection.setName(newName);
    				}
    				
    				name = server.getName();
    				String short_old_host = old_host;
    				if (old_host.indexOf('.') > 0)
    				{
    					short_old_host = old_host.substring(0, old_host.indexOf('.'));
    				}

    				String short_host = host;
    				if (host.indexOf('.') > 0)
    				{
    					short_host = host.substring(0, host.indexOf('.'));
    				}
    				
    				if (name.contains(old_host))
    				{
    					System.out.println("Info: fixing the name for ServerComponent");
    					String newName = MetaUtilities.replaceString(name, old_host, short_host);
    					server.setName(newName);
    				}
    				else if (name.contains(short_old_host))
    				{
    					System.out.println("Info: fixing the name for ServerComponent");
    					String newName = MetaUtilities.replaceString(name, short_old_host, short_host);
    					server.setName(newName);
    				}
    				
    			}
    			
    			int old_port = connection.getPort();
    			int neoport = Integer.valueOf(port);
    			if ( old_port != neoport)
    			{
    				System.out.println("Info: fixing the port for TCPIP connection");
    				connection.setPort(neoport);
    				update = true;
    			}
    		}
    	}

    	if (version != null && version.trim().length()>0)
    	{ // we have a version
    		server.setSoftwareVersion(version);

    		// poke the major/minor
    		try
    		{
    			int index = version.indexOf('.');
    			int major = Integer.valueOf(version.substring(0, index));
    			int minor = Integer.valueOf(version.substring(index + 1));
    			server.setMajor(major);
    			server.setMinor(minor);
    		}
    		catch (Exception e)
    		{
    			e.printStackTrace();
    		}

    		update = true;
    	}

    	if (update)
    	{ // there is more work to be done
    		server.updateMetadataAll();
    	}
    }

    public static void updateDIPScheduler(
    		String fqid, 
    		String name, String version,
    		String clustername,
    		String jmsproviderurl,
    		String jmsfactory,
    		String maxrunflows,
    		String maxrunjobs,
    		String maxhistory,
    		String persistname,
    		String filetrigger,
    		String outputlimit,
    		String jobpollfreq,
    		String maxjobs,
    		String jobcountwait,
    		String maxwait,
    		String basewait,
    		
            MdObjectStore store, String repos) throws RemoteException, MdException
    {
    	boolean update = false;
    	ServerComponent server = getSchedulerServer(fqid, store, repos);
    	if (server == null) throw new RuntimeException("MetaUtilities.updateDIPScheduler()");
    	
    	if (name != null && name.trim().length()>0)
    	{ // we have a name
    		server.setName(name);
    		update = true;
    	}

    	if (version != null && version.trim().length()>0)
    	{ // we have a version
    		server.setSoftwareVersion(version);

    		// poke the major/minor
    		try
    		{
    			int index = version.indexOf('.');
    			int major = Integer.valueOf(version.substring(0, index));
    			int minor = Integer.valueOf(version.substring(index + 1));
    			server.setMajor(major);
    			server.setMinor(minor);
    		}
    		catch (Exception e)
    		{
    			e.printStackTrace();
    		}

    		update = true;
    	}
    	
		// update the scheduler properties
		update |= updateServerComponentProperty(server, store, repos, "PIP.JGroupsClusterName", clustername, 12);
		update |= updateServerComponentProperty(server, store, repos, "java.naming.provider.url", jmsproviderurl, 12);
		update |= updateServerComponentProperty(server, store, repos, "java.naming.factory.initial", jmsfactory, 12);
		update |= updateServerComponentProperty(server, store, repos, "PIP.MaxFlowsRunningInSystem", maxrunflows, 12);
		update |= updateServerComponentProperty(server, store, repos, "PIP.MaxJobsRunningInSystem", maxrunjobs, 12);
		update |= updateServerComponentProperty(server, store, repos, "PIP.MaxHistoriesPerFlow", maxhistory, 12);
		update |= updateServerComponentProperty(server, store, repos, "PIP.PersistenceName", persistname, 12);
		update |= updateServerComponentProperty(server, store, repos, "PIP.FileTriggerCheckFrequencyMS", filetrigger, 12);
		update |= updateServerComponentProperty(server, store, repos, "PIP.OutputLimit", outputlimit, 12);
		update |= updateServerComponentProperty(server, store, repos, "PIP.JobPollFrequency", jobpollfreq, 12);
		update |= updateServerComponentProperty(server, store, repos, "MaxJobs", maxjobs, 12);
		update |= updateServerComponentProperty(server, store, repos, "JobCountBeforeWait", jobcountwait, 12);
		update |= updateServerComponentProperty(server, store, repos, "MaxWaitTimeMS", maxwait, 12);
		update |= updateServerComponentProperty(server, store, repos, "BaseWaitTimeMS", basewait, 12);

    	if (update)
    	{ // there is more work to be done
    		server.updateMetadataAll();
    	}
    }

    public static void updateDIPScheduler(
    		String fqid, 
    		String name, String version,
    		
    		String address,
    		String ipttl,
    		String mainport,
    		String hashport,
    		
    		String clustername,
    		String jmsproviderurl,
    		String jmsfactory,
    		String maxrunflows,
    		String maxrunjobs,
    		String maxhistory,
    		String persistname,
    		String filetrigger,
    		String outputlimit,
    		String jobpollfreq,
    		String maxjobs,
    		String jobcountwait,
    		String maxwait,
    		String basewait,
    		
            MdObjectStore store, String repos) throws RemoteException, MdException
    {
    	boolean update = false;
    	ServerComponent server = getSchedulerServer(fqid, store, repos);
    	if (server == null) throw new RuntimeException("MetaUtilities.updateDIPScheduler()");
    	
    	if (name != null && name.trim().length()>0)
    	{ // we have a name
    		server.setName(name);
    		update = true;
    	}

    	if (version != null && version.trim().length()>0)
    	{ // we have a version
    		server.setSoftwareVersion(version);

    		// poke the major/minor
    		try
    		{
    			int index = version.indexOf('.');
    			int major = Integer.valueOf(version.substring(0, index));
    			int minor = Integer.valueOf(version.substring(index + 1));
    			server.setMajor(major);
    			server.setMinor(minor);
    		}
    		catch (Exception e)
    		{
    			e.printStackTrace();
    		}

    		update = true;
    	}
    	
		// update our jgroups properties
		update |= updateServerComponentProperty(server, store, repos, "PIP.JGroupsMulticastAddress", address, 12);
		update |= updateServerComponentProperty(server, store, repos, "PIP.JGroupsMulticastTTL", ipttl, 12);
		update |= updateServerComponentProperty(server, store, repos, "PIP.JGroupsPort_MainChannelPort", mainport, 12);
		update |= updateServerComponentProperty(server, store, repos, "PIP.JGroupsPort_HashChannelPort", hashport, 12);
		
		update |= updateServerComponentProperty(server, store, repos, "PIP.JGroupsClusterName", clustername, 12);
		update |= updateServerComponentProperty(server, store, repos, "java.naming.provider.url", jmsproviderurl, 12);
		update |= updateServerComponentProperty(server, store, repos, "java.naming.factory.initial", jmsfactory, 12);
		update |= updateServerComponentProperty(server, store, repos, "PIP.MaxFlowsRunningInSystem", maxrunflows, 12);
		update |= updateServerComponentProperty(server, store, repos, "PIP.MaxJobsRunningInSystem", maxrunjobs, 12);
		update |= updateServerComponentProperty(server, store, repos, "PIP.MaxHistoriesPerFlow", maxhistory, 12);
		update |= updateServerComponentProperty(server, store, repos, "PIP.PersistenceName", persistname, 12);
		update |= updateServerComponentProperty(server, store, repos, "PIP.FileTriggerCheckFrequencyMS", filetrigger, 12);
		update |= updateServerComponentProperty(server, store, repos, "PIP.OutputLimit", outputlimit, 12);
		update |= updateServerComponentProperty(server, store, repos, "PIP.JobPollFrequency", jobpollfreq, 12);
		update |= updateServerComponentProperty(server, store, repos, "MaxJobs", maxjobs, 12);
		update |= updateServerComponentProperty(server, store, repos, "JobCountBeforeWait", jobcountwait, 12);
		update |= updateServerComponentProperty(server, store, repos, "MaxWaitTimeMS", maxwait, 12);
		update |= updateServerComponentProperty(server, store, repos, "BaseWaitTimeMS", basewait, 12);

    	if (update)
    	{ // there is more work to be done
    		server.updateMetadataAll();
    	}
    }

	private static boolean updateServerComponentProperty(ServerComponent server,
			MdObjectStore store, String repos, String propName, String propValue, int propType) 
			throws RemoteException, MdException
	{
		boolean notFound;
		boolean update = false;
		
		if (propValue != null && propValue.trim().length()>0)
		{
			notFound = true;
			AssociationList properties = server.getProperties();
			int propsize = properties.size();

			for(int j =0; j < propsize; j++)
			{
				final Property property = (Property)properties.get(j);
				if (property.getPropertyName().equalsIgnoreCase(propName))
				{ // yup we found it!
					notFound = false;
					property.setDefaultValue(propValue);
					update = true;
					break;
				}
			}
			
			if (notFound)
			{ // create the default property
				MdFactory factory = store.getFactory();
				String reposId = (repos.length()>8) ? repos.substring(9) : repos;   
				Property property = (Property)factory.createComplexMetadataObject(store, null, propName, "Property", reposId, null);
				property.setPropertyName("SubType");		
				property.setDefaultValue(propValue);
				property.setSQLType(propType);

				// we have token, add it
				server.getProperties().add(property);
				update = true;
			}
		}
		return update;
	}


	/**
     * Utility method to fetch the sasgridmanager ipport address from the metadata (if possible)
     * 
     * we return something like protocol://host:port
     */
    public static String getSASGridManagerRestURI(ServerComponent schedulerServer) throws MdException, RemoteException
    {
    	final String classid = "sgmg"; //  sasgrid manager REST API service

    	String strSelect = "<XMLSELECT search=\"*[@ClassIdentifier='"+classid+"']\" />";

		MdStore store = schedulerServer.getObjectStore();
		String repos = "A0000001." + schedulerServer.getId().substring(0,8); // this is the repo for the scheduling server
		MdFactory factory = store.getFactory();
		List<SoftwareComponent> list = factory.getOMIUtil().getMetadataObjectsSubset(
				store, repos, "SoftwareComponent", 8584, strSelect);

		if (list.size() > 0)
		{
			SoftwareComponent sc = list.get(0);

			List<DeployedComponent> dlist = sc.getDeployedComponents();
			if (dlist.size() > 0)
			{
				DeployedComponent dc = dlist.get(0);
				
				// use the first connection on the deployed component
				TCPIPConnection connection = (TCPIPConnection)dc.getSourceConnections().get(0);
				if (connection != null)
				{
					String host = connection.getHostName();
					String port = Integer.toString(connection.getPort());
					String protocol = connection.getCommunicationProtocol();
					return protocol + "://" + host + ":" + port;
				}
			}
		}
    	
    	return null;
    }

    public static CMetadata getRepository(MdFactory factory, String id) throws RemoteException, MdException
    {
		Iterator<?> inter = factory.getOMIUtil().getRepositories().iterator();

		while (inter.hasNext()) 
		{
			CMetadata repository = (Root)inter.next();
			String reposId = (id.length() == 8) ? repository.getId().substring(9) : repository.getId();
					
		    if (reposId.compareTo(id) == 0) 
		    {
		    	return repository;
		    }
        }

    	return null;
    }

	public static String getRepositoryID(String name) throws RemoteException, MdException
	{
		IOMI connection = MetaUtilities.getMdFactory(false).getConnection().getCMRHandle();
		if (connection == null)
		{ // error connecting!
			return null;
		}

		return MetaUtilities.getRepositoryID(connection, name);		
	}

	public static String getRepositoryID(String name, MdStore store) throws RemoteException
	{
		MdFactory factory = store.getFactory();			
		String id = getRepositoryID(factory.getConnection().getCMRHandle(), name);

		return id;
	}

	public static String getRepositoryID(IOMI connectionHandle, String name)
	{
		try
		{
			return MetaUtilities.getRepositoryID(connectionHandle, name, MetaUtilities.getMdFactory(false));
		}
		catch (RemoteException e) 
		{
			if (MetaUtilities.isDebug())
			{
				e.printStackTrace();
			}
		} 
		catch (MdException e) 
		{
			if (MetaUtilities.isDebug())
			{
				e.printStackTrace();
			}
		}

		return null;
	}

	public static String getRepositoryID(IOMI connectionHandle, String name, MdFactory factory)
	{
		try
		{
			MdRepositoryUtil reposUtil = new MdRepositoryUtilImpl(factory);
			return reposUtil.getRepositoryIDFromName(name);
		} 
		catch (MdException e) 
		{
		} 
		catch (RemoteException e) 
		{
		}
		catch (RuntimeException e) 
		{
		}

		return null;
	}

	public static String getRepositoryName(String repositoryID) throws MdException, RemoteException
	{
		try
		{
			return getRepositoryName(getMdFactory(false).getConnection().getCMRHandle(), repositoryID);
		}
		catch (Exception e) { return null; }
    }
    
    public static String getRepositoryName(IOMI connectionHandle, String repositoryID) 
		throws MdException, RemoteException
    {
		// build GetMetadata XML -- this is way easier than doing getMetadataObjects OMI_METAONLY :)
		final StringBuffer inXML = new StringBuffer();
		inXML.append("<GetMetadata><Metadata>");

		final StringBuffer getXML = new StringBuffer();
		getXML.append("<RepositoryBase Id=\"");
		getXML.append(repositoryID);
		getXML.append("\" Name=\"\"/>");
		inXML.append(getXML);

		inXML.append("</Metadata><Ns>REPOS</Ns><Flags>");
		inXML.append(1);
		inXML.append("</Flags><Options/></GetMetadata>");

		// invoke GetMetadata
		final StringHolder outXML = new org.omg.CORBA.StringHolder();
		try {
			connectionHandle.GetMetadata(getXML.toString(), outXML, "REPOS", 0, "");
		} catch (GenericError e) {
		    throw new MdException(e);
		} catch (RuntimeException e) {
		    throw new MdException(e);
		}

		final String outXMLString = outXML.value;
		final String repositoryName;
		Document doc;
		try {
		    doc = GeneralUtilities.parseXML(outXMLString);
		} catch (SchedulerException e) {
		    throw new MdException(e);
		}
		if(doc != null) {
		    final Node firstNode = doc.getFirstChild();
		    final NamedNodeMap nodeMap = firstNode.getAttributes();
		    repositoryName = MetaUtilities.getMdFactory(false).getOMIUtil().getAttribute("Name", nodeMap);
		} else {
		    repositoryName = null;
		}
		doc = null;

		return repositoryName;        
    }

	public static List<?> getSASAppServersWithDeployedDirectories(MdStore store, String repos)
    	throws MdException, RemoteException
	{
		String getTemplate = "<Template><ServerContext><DataPackages/></ServerContext></Template>";
        int flags = 8460;
        
		MdFactory factory = store.getFactory();
		List<?> lServerContexts = factory.getOMIUtil().getMetadataObjectsSubset(
				store, repos, "ServerContext", flags, getTemplate);
    	
		return lServerContexts;
	}

	@SuppressWarnings("unchecked")
	public static List<SASAppServer> getSASAppServers(MdStore store, String repos)
    	throws RemoteException, MdException
	{
		ArrayList<SASAppServer> servers = new ArrayList<SASAppServer>();
		String getTemplate = "<Template><ServerContext><DataPackages/></ServerContext></Template>";
        int flags = 8460;
        
		MdFactory factory = store.getFactory();
		List<?> lServerContexts = factory.getOMIUtil().getMetadataObjectsSubset(
				store, repos, "ServerContext", flags, getTemplate);
    	
		Iterator<?> it = lServerContexts.iterator();
		while(it.hasNext())
		{
			ServerContext context = (ServerContext)it.next();
			List<Object> temp = getDirectoriesFromServer(context);
        	
			// Now convert old Directory objects into DirectoryInfo objects!
			List<DirectoryInfo> dirs = new ArrayList<DirectoryInfo>();
			Iterator<Object> it2 = temp.iterator();
			while(it2.hasNext())
			{
				Directory dir = (Directory)it2.next();

				// Cons up a directory info object based on this metadata
				DirectoryInfo dinfo = new DirectoryInfo(
						dir.getName(), // this is from metadata
						dir.getDirectoryName() // this is from metadata
				); 
				dinfo.setId(dir.getId());

				dirs.add(dinfo);
			}
        	
			// finally! add this server to our list of servers
			SASAppServer comboItem = new SASAppServer(
					context.getName(), // this is from metadata
					context.getId(), // this is from metadata
					dirs);

			servers.add(comboItem);
		}
    	
		return servers;
	}

	public static ServerContext getSASAppServerContext(SASAppServer server, MdObjectStore store, String repos)
		throws RemoteException, MdException
	{
		ServerContext context = null;
		String strSelect = null;

		// build our search for the server context, by id if we have one, else by name
		if (server.getId() != null)
			strSelect = "<XMLSELECT search=\"ServerContext[@Id='" + server.getId() + "']\" />";
		else
			strSelect = "<XMLSELECT search=\"ServerContext[@Name='" + server.getName() + "']\" />";

		// fetch it!
		MdFactory factory = store.getFactory();
		List<?> lServerContexts = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "ServerContext", 8584, strSelect);

		if (lServerContexts.size() == 1) {
			context = (ServerContext)lServerContexts.get(0);
		}

		return context;
	}

    public static boolean updateSASAppServerDirectories(SASAppServer server, MdObjectStore store, String repos) 
    		throws RemoteException, MdException
	{
		ServerContext context = getSASAppServerContext(server, store, repos);
		boolean update = false;
		List<Directory> deleteList = new ArrayList<Directory>();
        
		if (context != null)
		{ // Get the directory metadata objects
			// store the new directories in this list
			List<DirectoryInfo> dirs = server.getDirectories();
			List<DirectoryInfo> foundList = new ArrayList<DirectoryInfo>();

			// fetch the existing directories from the context metadata!
			AssociationList temp = context.getDataPackages(true);
			Iterator i = temp.iterator();
			while(i.hasNext())
			{
				Object obj = i.next();
				if (obj instanceof Directory)
				{ // see, we found a directory!
					boolean found = false;
					Directory dir = (Directory) obj;
    
					// does this directory exist in the new list ?
    				String dirId = dir.getId();
    				for(int x=0; x< dirs.size(); x++)
					{
						DirectoryInfo info = dirs.get(x);
    					String infoId = info.getId();
    					if (infoId == null || infoId.length() == 0) infoId = "NONSENSE";
        					
    					if (infoId.compareTo(dirId) == 0)
    					{ // hey! we found a match
    						if (dir.getName().compareTo(info.getName()) != 0)
    						{ // poke metadata
    							dir.setName( info.getName());
    							update = true;
    						}
    						if (dir.getDirectoryName().compareTo(info.getPath()) != 0)
    						{ // poke metadata again
    							dir.setDirectoryName( info.getPath());
    							update = true;
    						}
    						found = true;
    						
    						// remember which new entries already exist in metadata
    						foundList.add(info);
    						break;
    					}
					}
    
					// if we haven't found it in the new list, then we need to delete it from metadata
					// we will dispose them later :)
					if (!found)
					{
						deleteList.add(dir);
					}
				}
			}
    
			// now walk the new list, looking for anything NOT found in the metadata, which we need to create
			for(int x=0; x< dirs.size(); x++)
			{
				DirectoryInfo info = dirs.get(x);
				
				if (!foundList.contains(info))
				{
					update = true;
					Directory dir = MetaUtilities.createDirectoryObject(info.getName(), store, repos);
					dir.setDirectoryName( info.getPath());
					dir.setDesc( info.getDescription());
					temp.add(dir);
				}
			}
			
			// lastly, destroy old directories flagged for delete
			if (deleteList.size() > 0)
			{
				update = true;
				Iterator<Directory> it = deleteList.iterator();
				while(it.hasNext())
				{
					Directory dir = (Directory) it.next();
					dir.delete();
				}
			}
    
			// final section -- if we need to persist, then sync the metadata
			if (update)
			{
				context.updateMetadataAll();
			}
			
			return true;
		}
		
		// not found 
		return false;
	}
    
}
