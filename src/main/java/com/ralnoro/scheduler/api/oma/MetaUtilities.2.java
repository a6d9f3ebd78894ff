package com.ralnoro.scheduler.api.oma;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.Directory;
import com.ralnoro.metadata.remote.LogicalServer;
import com.ralnoro.metadata.remote.Machine;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.MdStore;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.scheduler.api.servers.Scheduler;
import com.ralnoro.scheduler.api.servers.lsf.LSFScheduler;
import com.ralnoro.scheduler.model.BatchServerInfo;
import com.ralnoro.scheduler.model.DirectoryInfo;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.SchedulerServerInfo;
import java.rmi.RemoteException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

public class MetaUtilities {
	
	private static final ResourceBundle m_bundle = getMyResourceBundle(MetaUtilities.class);
	private static Map<String, Scheduler> m_schedulerCache = Collections.synchronizedMap(new HashMap<String, Scheduler>());
	private static boolean m_LSFAppServerResource = false;
	

	/**
	 * Sets the properties of the specified {@link BatchServerInfo} object from
	 * the ServerComponent object specified.
	 * 
	 * @param batchserver
	 *            The BatchServerInfo object to set with the ServerComponent
	 *            props
	 * @param sc
	 *            The batch ServerComponent object to read the properties from
	 * @return The BatchServerInfo object passed in.
	 * @throws RemoteException
	 * @throws MdException
	 */
	public static BatchServerInfo setBatchServerProperties(
			BatchServerInfo batchserver, ServerComponent sc)
			throws RemoteException, MdException {

		batchserver.setId(sc.getId());
		batchserver.setSubType(getBatchServerSubType(sc));
		batchserver.setDescription(sc.getDesc());

		Machine machine = sc.getAssociatedMachine();
		if (machine != null) {
			String host = machine.getName();
			batchserver.setHost(host);
		} else if (isDebug()) {
			System.err.println("MISSING Machine from ServerComponent ("
					+ sc.getName() + ")");
		}

		// get this server's associated workspacecomponent - if possible
		ServerComponent ws = CommandUtilities
				.getWorkspaceServerComponentFromBatchServer(sc);
		if (ws != null) {
			batchserver.setWorkspaceNameDataBinding(ws.getName());
		}

		batchserver.setJCLDirectory(getProperty(sc, "JCLDir"));

		// copy each directory of the batch server, with its FQID
		Iterator<?> dirIterator = getDirectoriesFromBatchServer(sc).iterator();
		while (dirIterator.hasNext()) {
			Directory dir = (Directory) dirIterator.next();
			DirectoryInfo dinfo = new DirectoryInfo(dir.getName(),
					dir.getDirectoryName());
			dinfo.setId(dir.getFQID());
			batchserver.addDirectory(dinfo);
		}

		return batchserver;
	}

	/**
	 * Determines the type (SAS Foundation, Workspace Session, etc.) of the
	 * ServerComponent object specified.
	 * 
	 * @param server
	 *            The ServerComponent object to determine the type of.
	 * @return The algorithmically determined type of the ServerComponent
	 *         object, or -2 if the type is unknown.
	 * @throws RemoteException
	 * @throws MdException
	 */
	public static int getBatchServerType(ServerComponent server)
			throws RemoteException, MdException {

		if (server.getClassIdentifier().equalsIgnoreCase("e20e54b3-e5f4-47ed-b21d-03109bf9a4b8"))
			return 1;
		else if (server.getClassIdentifier().equalsIgnoreCase("0069e914-b58c-4094-a686-a87df433ec4b")) {
			// it's a dedicated server component
			// check the sub-type
			AssociationList properties = server.getProperties();
		
			// Retrieve all Property Objects
			int propsize = properties.size();
			for (int j = 0; j < propsize; j++) {
				// traverse all properties of the server component
				final Property property = (Property) properties.get(j);

				if (property.getPropertyName().equalsIgnoreCase("SubType")) {

					// retrieve the property value
					if (property.getDefaultValue().equalsIgnoreCase(
							"MarketingAutomation"))
						return 10;
					else if (property.getDefaultValue().equalsIgnoreCase(
							"BusinessReportManager"))
						return 11;
					else if (property.getDefaultValue().equalsIgnoreCase(
							"MarketingOptimization"))
						return 12;
					else if (property.getDefaultValue().equalsIgnoreCase(
							"OpRisk"))
						return 21;
					else if (property.getDefaultValue().equalsIgnoreCase(
							"BILineage"))
						return 16;
					else if (property.getDefaultValue().equalsIgnoreCase(
							"BILineageScraper"))
						return 20;
					else if (property.getDefaultValue().equalsIgnoreCase(
							"MetadataInvestigator"))
						return 17;
					else if (property.getDefaultValue().equalsIgnoreCase(
							"JobExecutionService"))
						return 18;
					else if (property.getDefaultValue().equalsIgnoreCase(
							"WorkflowService"))
						return 19;
					else if (property.getDefaultValue().equalsIgnoreCase(
							"EnergyDistribution"))
						return 22;
					else if (property.getDefaultValue().equalsIgnoreCase(
							"BusinessPlanning"))
						return 14;
					else if (property.getDefaultValue().equalsIgnoreCase(
							"WarrantyAnalysis"))
						return 23;
					else if (property.getDefaultValue().equalsIgnoreCase(
							"DigitalMarketing"))
						return 25;
					else if (property.getDefaultValue().equalsIgnoreCase(
							"RelationshipLoader"))
						return 24;
					else if (property.getDefaultValue().equalsIgnoreCase(
							"VADesigner"))
						return 26;
					else if (property.getDefaultValue().equalsIgnoreCase(
							"StoredProcess"))
						return 15;
				}

			}
			return 2;
		} else if (server.getClassIdentifier().equalsIgnoreCase(
				"d6644527-7a09-4fe2-8bac-1caca2f6a46c"))
			return 3;
		else if (server.getClassIdentifier().equalsIgnoreCase(
				"a1ff485f-9e44-4c82-90b5-062916cfa9b9"))
			return 0;

		return -2;
	}

	/**
	 * Gets the specified ServerComponent metadata object based on the identifier
	 * contained within the specified BatchServerInfo.
	 * 
	 * @param info
	 *            The BatchServerInfo with the identifier of the server
	 *            component to retrieve
	 * @param store
	 *            The store to execute against.
	 * @param repos
	 *            The repository to query against.
	 * @return The server component metadata object, or <code>null</code> if not
	 *         found.
	 * @throws RemoteException
	 *             the remote exception
	 * @throws MdException
	 *             the md exception
	 */
	public static ServerComponent getBatchServerComponent(BatchServerInfo info,
			MdStore store, String repos) throws RemoteException, MdException {

		String fqid = info.getId();
		return MetaUtilities.getBatchServerComponent(fqid, store, repos);

	}
	
	/**
	 * Returns the server component corresponding to the specified id.
	 * 
	 * @param fqid
	 *            The identifier of the batch server to retrieve.
	 * @param store
	 *            The store to query against
	 * @param repos
	 *            The repository to query against.
	 * @return A server component object corresponding to the batch server
	 *         requested, or <code>null</code> if not found.
	 * @throws RemoteException 
	 * @throws MdException
	 */
	public static ServerComponent getBatchServerComponent(String fqid,
			MdStore store, String repos) throws RemoteException, MdException {
		if (fqid != null) {

			String strSelect = "<XMLSELECT search=\"*[@Id='" + fqid + "']\" />";

			MdFactory factory = store.getFactory();
			List<?> list = factory.getOMIUtil().getMetadataObjectsSubset(store,
					repos, "ServerComponent", 8584,
					strSelect);

			if (list.size() == 1) {
				return (ServerComponent) list.get(0);
			}
		}
		return null;
	}
	
	/**
	 * 
	 * Returns a List containing the ServerComponent objects of the
	 * specified BatchServerInfo type whose first logical server is itself
	 * used by another component.
	 * 
	 * @param type
	 *            The type of batch servers to retrieve.
	 * @param store
	 *            The store to query against.
	 * @param repos
	 *            The repository to query against.
	 * @return A list of ServerComponent objects of that type, or
	 *         <code>null</code> if the type is unknown.
	 * 
	 * @throws RemoteException
	 * @throws MdException
	 */
	public static List<ServerComponent> getBatchServers(int type, MdStore store,
			String repos) throws MdException, RemoteException {

		List<ServerComponent> returnList = new ArrayList<ServerComponent>();

		MdFactory factory = store.getFactory();
		String strSelect;

		switch (type) {
			case -1:
				strSelect = "<XMLSELECT search=\"*[@ClassIdentifier='e20e54b3-e5f4-47ed-b21d-03109bf9a4b8' OR @ClassIdentifier='0069e914-b58c-4094-a686-a87df433ec4b' OR @ClassIdentifier='d6644527-7a09-4fe2-8bac-1caca2f6a46c' OR @ClassIdentifier='a1ff485f-9e44-4c82-90b5-062916cfa9b9']\" />";
				break;
			case 0:
				strSelect = "<XMLSELECT search=\"*[@ClassIdentifier='a1ff485f-9e44-4c82-90b5-062916cfa9b9']\" />";
				break;
			case 1:
				strSelect = "<XMLSELECT search=\"*[@ClassIdentifier='e20e54b3-e5f4-47ed-b21d-03109bf9a4b8']\" />";
				break;
			case 2:
				strSelect = "<XMLSELECT search=\"*[@ClassIdentifier='0069e914-b58c-4094-a686-a87df433ec4b']\" />";
				break;
			case 3:
				strSelect = "<XMLSELECT search=\"*[@ClassIdentifier='d6644527-7a09-4fe2-8bac-1caca2f6a46c']\" />";
				break;
			default:
				return null;
		}
		List<?> list = factory.getOMIUtil().getMetadataObjectsSubset(store,
				repos, "ServerComponent", 8588,
				strSelect);

		Iterator<?> i = list.iterator();
		ServerComponent batchserver;
		while (i.hasNext()) {
			batchserver = (ServerComponent) i.next();

			boolean addit = true;

			try {

				LogicalServer lc = null;

				// the server is kept only if it is used by a logical server
				// which in turn is used by another component
				lc = (LogicalServer) batchserver.getUsedByComponents().get(0);
				lc.getUsedByComponents().get(0);

			} catch (ArrayIndexOutOfBoundsException aioobe) {
				// expected
				addit = false;
			}

			if (addit) {
				returnList.add(batchserver);
			}
		}

		return returnList;
	}
	
	/**
	 * 
	 * Returns a List containing all the ServerComponent objects of the
	 * specified BatchServerInfo type and subtype.
	 * 
	 * @param type
	 *            The type of batch servers to retrieve.
	 * @param subtype
	 *            The subtype to match against the SubType property; -1 or 0
	 *            match any subtype
	 * @param store
	 *            The store to query against.
	 * @param repos
	 *            The repository to query against.
	 * @return A list of ServerComponent objects of that type.
	 * 
	 * @throws RemoteException
	 * @throws MdException
	 */
	public static List<ServerComponent> getBatchServers(int type, int subtype,
			MdStore store, String repos) throws MdException, RemoteException {

		List<ServerComponent> returnList = new ArrayList<ServerComponent>(0);

		MdFactory factory = store.getFactory();
		String strSelect;

		switch (type) {
			case -1:
				strSelect = "<XMLSELECT search=\"*[@ClassIdentifier='e20e54b3-e5f4-47ed-b21d-03109bf9a4b8' OR @ClassIdentifier='0069e914-b58c-4094-a686-a87df433ec4b' OR @ClassIdentifier='d6644527-7a09-4fe2-8bac-1caca2f6a46c' OR @ClassIdentifier='a1ff485f-9e44-4c82-90b5-062916cfa9b9']\" />";
				break;
			case 0:
				strSelect = "<XMLSELECT search=\"*[@ClassIdentifier='a1ff485f-9e44-4c82-90b5-062916cfa9b9']\" />";
				break;
			case 1:
				strSelect = "<XMLSELECT search=\"*[@ClassIdentifier='e20e54b3-e5f4-47ed-b21d-03109bf9a4b8']\" />";
				break;
			case 2:
				strSelect = "<XMLSELECT search=\"*[@ClassIdentifier='0069e914-b58c-4094-a686-a87df433ec4b']\" />";
				break;
			case 3:
				strSelect = "<XMLSELECT search=\"*[@ClassIdentifier='d6644527-7a09-4fe2-8bac-1caca2f6a46c']\" />";
				break;
			default:
				throw new InvalidParameterException(m_bundle
						.getString("MetaUtilities.PropertyName.Type.Invalid.txt"));
		}

		strSelect += "<Templates><ServerComponent><Properties/></ServerComponent></Templates>";

		List<?> list = factory.getOMIUtil().getMetadataObjectsSubset(store, repos,
				"ServerComponent", 8588,
				strSelect);

		Iterator<?> i = list.iterator();
		ServerComponent sc;
		while (i.hasNext()) {
			sc = (ServerComponent) i.next();

			AssociationList properties = sc.getProperties();
			final int propsize = properties.size();
			for (int j = 0; j < propsize; j++) {
				final Property property = (Property) properties.get(j);

				if (property.getPropertyName().equalsIgnoreCase("SubType")) {
					switch (subtype) {
						case -1:
						case 0: {
							returnList.add(sc);
							break;
						}
						case 10:
							if (property
									.getDefaultValue()
									.equalsIgnoreCase(
											"MarketingAutomation")) {
								returnList.add(sc);
							}
							break;
						case 11:
							if (property.getDefaultValue().equalsIgnoreCase(
									"BusinessReportManager")) {
								returnList.add(sc);
							}
							break;
						case 12:
							if (property
									.getDefaultValue()
									.equalsIgnoreCase(
											"MarketingOptimization")) {
								returnList.add(sc);
							}
							break;
						case 14:
							if (property
									.getDefaultValue()
									.equalsIgnoreCase(
											"BusinessPlanning")) {
								returnList.add(sc);
							}
							break;
						case 15:
							if (property
									.getDefaultValue()
									.equalsIgnoreCase(
											"StoredProcess")) {
								returnList.add(sc);
							}
							break;
						case 16:
							if (property.getDefaultValue().equalsIgnoreCase(
									"BILineage")) {
								returnList.add(sc);
							}
							break;
						case 17:
							if (property
									.getDefaultValue()
									.equalsIgnoreCase(
											"MetadataInvestigator")) {
								returnList.add(sc);
							}
							break;
						case 18:
							if (property
									.getDefaultValue()
									.equalsIgnoreCase(
											"JobExecutionService")) {
								returnList.add(sc);
							}
							break;
						case 19:
							if (property
									.getDefaultValue()
									.equalsIgnoreCase(
											"WorkflowService")) {
								returnList.add(sc);
							}
							break;
						case 20:
							if (property
									.getDefaultValue()
									.equalsIgnoreCase(
											"BILineageScraper")) {
								returnList.add(sc);
							}
							break;
						case 21:
							if (property.getDefaultValue().equalsIgnoreCase(
									"OpRisk")) {
								returnList.add(sc);
							}
							break;
						case 22:
							if (property
									.getDefaultValue()
									.equalsIgnoreCase(
											"EnergyDistribution")) {
								returnList.add(sc);
							}
							break;
						case 23:
							if (property
									.getDefaultValue()
									.equalsIgnoreCase(
											"WarrantyAnalysis")) {
								returnList.add(sc);
							}
							break;
						case 24:
							if (property.getDefaultValue().equalsIgnoreCase(
									"RelationshipLoader")) {
								returnList.add(sc);
							}
							break;
						case 25: 
							if (property.getDefaultValue().equalsIgnoreCase(
									"DigitalMarketing")) {
								returnList.add(sc);
							}
							break;
						case 26: 
							if (property.getDefaultValue().equalsIgnoreCase(
									"VADesigner")) {
								returnList.add(sc);
							}  
						    break;
						default:
							throw new InvalidParameterException(
									m_bundle.getString("MetaUtilities.PropertyName.SubType.Invalid.txt"));
					}
				}

			}
		}

		return returnList;

	}

	/**
	 * By examining the properties of the ServerComponent object, the specific
	 * subtype of a dedicated service session is determined.
	 * 
	 * @param sc
	 *            The ServerComponent object
	 * @return An integer representing the subtype. If the SubType property is
	 *         not found or its value is not recognized, 0 is returned.
	 * @throws RemoteException 
	 * @throws MdException
	 */
	public static int getBatchServerSubType(ServerComponent sc)
			throws RemoteException, MdException {
		if (sc != null) {

			AssociationList properties = sc.getProperties();

			final int propsize = properties.size();
			for (int j = 0; j < propsize; j++) {
				final Property property = (Property) properties.get(j);

				if (property.getPropertyName().equalsIgnoreCase("SubType")) {
					// retrieve the property value
					String value = property.getDefaultValue();
					if (value
							.equalsIgnoreCase("MarketingAutomation")) {
						return 10;
					} else if (value
							.equalsIgnoreCase("BusinessReportManager")) {
						return 11;
					} else if (value
							.equalsIgnoreCase("MarketingOptimization")) {
						return 12;
					} else if (value
							.equalsIgnoreCase("OpRisk")) {
						return 21;
					} else if (value
							.equalsIgnoreCase("BILineage")) {
						return 16;
					} else if (value
							.equalsIgnoreCase("BILineageScraper")) {
						return 20;
					} else if (value
							.equalsIgnoreCase("MetadataInvestigator")) {
						return 17;
					} else if (value
							.equalsIgnoreCase("JobExecutionService")) {
						return 18;
					} else if (value
							.equalsIgnoreCase("WorkflowService")) {
						return 19;
					} else if (value
							.equalsIgnoreCase("EnergyDistribution")) {
						return 22;
					} else if (value
							.equalsIgnoreCase("BusinessPlanning")) {
						return 14;
					} else if (value
							.equalsIgnoreCase("WarrantyAnalysis")) {
						return 23;
					} else if (value
							.equalsIgnoreCase("DigitalMarketing")) {
						return 25;
					} else if (value
							.equalsIgnoreCase("RelationshipLoader")) {
						return 24;
					} else if (value
							.equalsIgnoreCase("VADesigner")) {
						return 26;
					} else if (value
							.equalsIgnoreCase("StoredProcess")) {
						return 15;
					} 
					return 0;
				}
			}
			return 0;
		}
		return 0;
	}
    public static List getSchedulerServers(int type, MdStore store, String repos) throws MdException, RemoteException {
    	MdFactory factory = store.getFactory();
	    String strSelect = null;
	    switch (type) {
	      case 100:
	        strSelect = "<XMLSELECT search=\"*[@ClassIdentifier='a1661499-5d7d-4fcc-8fc3-c6509853e116' OR @ClassIdentifier='b379c9c1-89e0-4e72-ba43-6a416899b5dd' OR @ClassIdentifier='c8b4baf0-5f9f-488e-ba76-1201e1e81aef' OR @ClassIdentifier='8b4dc45a-f7c7-11e7-8c3f-9a214cf093ae' OR @ClassIdentifier='ff3aab60-8926-4e88-8af3-4287787d7d7' OR @ClassIdentifier='c8b4baf0-5f9f-471e-ba76-1201e1e81aef']\" />";
	        
	        return factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "ServerComponent", 8584, strSelect);
	      case 101:
	      case 102:
	        strSelect = "<XMLSELECT search=\"*[@ClassIdentifier='a1661499-5d7d-4fcc-8fc3-c6509853e116']\" />";
	        
	        return factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "ServerComponent", 8584, strSelect);
	      case 104:
	        strSelect = "<XMLSELECT search=\"*[@ClassIdentifier='b379c9c1-89e0-4e72-ba43-6a416899b5dd']\" />";
	        
	        return factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "ServerComponent", 8584, strSelect);
	      case 105:
	        strSelect = "<XMLSELECT search=\"*[@ClassIdentifier='c8b4baf0-5f9f-471e-ba76-1201e1e81aef']\" />";
	        
	        return factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "ServerComponent", 8584, strSelect);
	      case 106:
	        strSelect = "<XMLSELECT search=\"*[@ClassIdentifier='c8b4baf0-5f9f-488e-ba76-1201e1e81aef']\" />";
	        
	        return factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "ServerComponent", 8584, strSelect);
	      case 107:
		        strSelect = "<XMLSELECT search=\"*[@ClassIdentifier='ff3aab60-8926-4e88-8af3-4287787d7d7']\" />";
		        
		        return factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "ServerComponent", 8584, strSelect);
	      case 108:
	        strSelect = "<XMLSELECT search=\"*[@ClassIdentifier='8b4dc45a-f7c7-11e7-8c3f-9a214cf093ae']\" />";
	        
	        return factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "ServerComponent", 8584, strSelect);
	    }
	    return null;
	  }
    
    /**
     * Gets a list of scheduler server components from the specified repository
     * matching the provided server component type specification.
     * 
     * @param classid
     *            The component type
     * @param store
     *            The store to retrieve the scheduler server components from
     * @param repos
     *            The repository for the specified store to retrieve components
     * @return A List of server component objects matching the classtype
     *         specification
     * @throws RemoteException 
     * @throws MdException 
     */
    public static List<ServerComponent> getSchedulerServers(String classid,
        MdStore store, String repos) throws MdException, RemoteException {

      String strSelect = "<XMLSELECT search=\"*[@ClassIdentifier='" + classid
          + "']\" />";

      MdFactory factory = store.getFactory();

      List<ServerComponent> list = factory.getOMIUtil().getMetadataObjectsSubset(
          store, repos, "ServerComponent",
          8584,
         strSelect);

      return list;
    }
    
    public static ServerComponent getSchedulerServer(SchedulerServerInfo info) throws MdException, RemoteException {
    	return getSchedulerServer(info, getDefaultStore(), "A0000001." +info.getId().substring(0,8));
    }
    public static ServerComponent getSchedulerServer(SchedulerServerInfo info, MdObjectStore store) throws MdException, RemoteException {
    	return getSchedulerServer(info, store, "A0000001." +info.getId().substring(0,8));
      }

    public static ServerComponent getSchedulerServer(SchedulerServerInfo info, MdStore store, String repos) throws MdException, RemoteException {
    	String strSelect = null;

    	String id = info.getId();
    	if (id != null) {
    		strSelect = "<XMLSELECT search=\"*[@Id='" + id + "']\" />";

    	} else {
    		strSelect = "<XMLSELECT search=\"*[@Name='" + info.getName() + "']\" />";
    	}

    	MdFactory factory = store.getFactory();
    	List<?> list = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "ServerComponent",
    			8584, strSelect);

    	if (list.size() == 1) {
    		return (ServerComponent) list.get(0);
    	}

    	return null;
    	}

    public static ServerComponent getSchedulerServer(String id, MdStore store, String repos) throws MdException, RemoteException {
    	String strSelect = "<XMLSELECT search=\"*[@Id='" + id + "']\" />";

    	MdFactory factory = store.getFactory();
    	List<?> list = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "ServerComponent",
    			8584, strSelect);

    	if (list.size() == 1) {
    		return (ServerComponent) list.get(0);
    	}
    	return null;
    	}
    public static Scheduler getSchedulingServer(ServerComponent schedulerServer) throws RemoteException {
    	return getSchedulingServer(schedulerServer, m_LSFAppServerResource);
    	}
   
    /**
    *Returns the Scheduler for the given scheduler server definition, taken from
    *m_schedulerCache when present there.
    *@param setAppServer passed on when a new Scheduler has to be created
    *@throws RemoteException
    */
    public static Scheduler getSchedulingServer(ServerComponent schedulerServer, boolean setAppServer)
    throws RemoteException {
	
	//If null was passed in (i.e. in the case in which there is no scheduler server configured),
	//then return an LSFScheduler without a server component.
	if (schedulerServer == null) {
		return new LSFScheduler(null);
	}
	
	//First check if the Scheduler server is already in the cache.
	//If it is not in the cache, keep going so the entry can be created.
	final String key= getSchedulerServerHash(schedulerServer.getId(), schedulerServer.getObjectStore());
	Scheduler sch = m_schedulerCache.get(key);
    if (sch != null) {
  		return sch;
	} 
    
  	//At this point, the server instance is not in the cache.
  	final String classid = schedulerServer.getClassIdentifier();
  	
  	final SchedulerServerInfo ssi = new SchedulerServerInfo(schedulerServer.getName(), classid);
  	ssi.setId(schedulerServer.getId());
  	return getSchedulingServer(schedulerServer, ssi, setAppServer, true);
	}

    
    public static Scheduler getSchedulingServer(SchedulerServerInfo ssi) 
		throws SchedulerException {
    	
    	return getSchedulingServer(ssi, getDefaultStore());

    }

}
