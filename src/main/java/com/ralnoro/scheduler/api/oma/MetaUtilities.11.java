package com.ralnoro.scheduler.api.oma;

import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.metadata.MetadataWorkspace;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.Directory;
import com.ralnoro.metadata.remote.File;
import com.ralnoro.metadata.remote.Job;
import com.ralnoro.metadata.remote.LogicalServer;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdFactoryImpl;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.MdStore;
import com.ralnoro.metadata.remote.MdUtil;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.metadata.remote.ServerContext;
import com.ralnoro.scheduler.model.BatchServerInfo;
import com.ralnoro.scheduler.model.DirectoryInfo;
import com.ralnoro.services.information.OMIServer;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.UserContextInterface;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MetaUtilities
{
  private static final ResourceBundle m_bundle = getMyResourceBundle(MetaUtilities.class);
  private static final Logger LOGGER = LogManager.getLogger(MetaUtilities.class);

  private static MdFactory m_defaultMdFactory = null;
  private static MdObjectStore m_defaultMdStore = null;
  private static SessionContextInterface m_sessionContextInterface = null;

  public static Directory getDirectory(DirectoryInfo dinfo, MdStore store, String repos)
      throws MdException, RemoteException
  {
    String strSelect = "<XMLSELECT search=\"Directory[@Name='"
        + dinfo.getName() + "']\" />";
    MdFactory factory = store.getFactory();
    Iterator<?> i = factory.getOMIUtil().getMetadataObjectsSubset(
        store, repos, "Directory", 8584, strSelect).iterator();
    while (i.hasNext())
    {
      Directory dir = (Directory) i.next();
      String path = CommandUtilities.normalizePath(dir.getDirectoryName(), -1);
      String temp = CommandUtilities.normalizePath(dinfo.getPath(), -1);
      if (path.compareTo(temp) == 0) return dir;
    }
    return null;
  } // getDirectory(DirectoryInfo dinfo, MdStore store, String repos)

  /**
   * Get the Directory object, given a path and batch server.
   * 
   * @param bsinfo
   *          the batch server
   * @param dirpath
   *          the directory path
   * @param store
   * @param repos
   * @return Directory
   */
  public static Directory getDirectory(BatchServerInfo bsinfo, String dirpath,
      MdStore store, String repos) throws MdException, RemoteException
  {
    ServerComponent batchserver = null;
    String strSelect = "<XMLSELECT search=\"*[@Id='"
        + bsinfo.getId()
        + "']\" /><Templates><ServerComponent><UsedByComponents/></ServerComponent><LogicalServer><UsedByComponents/></LogicalServer><ServerContext><DataPackages/></ServerContext></Templates>";
    MdFactory factory = store.getFactory();
    List<?> list = factory.getOMIUtil().getMetadataObjectsSubset(store,
        repos, "ServerComponent", 8588, strSelect);
    if (list.size() > 0)
    {
      batchserver = (ServerComponent) list.get(0);
      if (batchserver == null) return null;
      LogicalServer ls = (LogicalServer) batchserver.getUsedByComponents()
          .get(0);
      if (ls == null) return null;
      ServerContext sc = (ServerContext) ls.getUsedByComponents().get(0);
      if (sc == null) return null;
      AssociationList temp = sc.getDataPackages();
      String normDirpath = CommandUtilities.normalizePath(dirpath, bsinfo
          .getOperatingSystem());
      int listsize = temp.size();
      for (int i = 0; i < listsize; i++)
      {
        if ((temp.get(i)) instanceof Directory)
        {
          Directory dir = (Directory) temp.get(i);
          String dirname = CommandUtilities.normalizePath(dir
              .getDirectoryName(), bsinfo.getOperatingSystem());
          if (dirname.compareTo(normDirpath) == 0) return dir;
        }
      } // for listsize
    } // size > 0
    return null;
  }

  /**
   * Get the Directory object, given the BatchServerInfo and the DirectoryInfo.
   * Falls back to looking the directory up by its id.
   * 
   * @param bsinfo
   * @param dinfo
   * @param store
   * @param repos
   * @return Directory
   */
  public static Directory getDirectory(BatchServerInfo bsinfo,
      DirectoryInfo dinfo, MdStore store, String repos) throws MdException,
      RemoteException
  {
    ServerComponent batchserver = null;
    String strSelect = "<XMLSELECT search=\"*[@Id='"
        + bsinfo.getId()
        + "']\" /><Templates><ServerComponent><UsedByComponents/></ServerComponent><LogicalServer><UsedByComponents/></LogicalServer><ServerContext><DataPackages/></ServerContext></Templates>";
    MdFactory factory = store.getFactory();
    List<?> list = factory.getOMIUtil().getMetadataObjectsSubset(store,
        repos, "ServerComponent", 8588, strSelect);
    if (list.size() > 0)
    {
      batchserver = (ServerComponent) list.get(0);
      if (batchserver == null) return null;
      LogicalServer ls = (LogicalServer) batchserver.getUsedByComponents()
          .get(0);
      if (ls == null) return null;
      ServerContext sc = (ServerContext) ls.getUsedByComponents().get(0);
      if (sc == null) return null;
      AssociationList temp = sc.getDataPackages();
      String normDirpath = CommandUtilities.normalizePath(dinfo.getPath(),
          bsinfo.getOperatingSystem());
      int listsize = temp.size();
      for (int i = 0; i < listsize; i++)
      {
        if (!(temp.get(i) instanceof Directory)) continue;
        Directory dir = (Directory) temp.get(i);
        if (dir.getName().compareTo(dinfo.getName()) == 0)
        {
          String dirpath = CommandUtilities.normalizePath(dir
              .getDirectoryName(), bsinfo.getOperatingSystem());
          if (dirpath != null && dirpath.compareTo(normDirpath) == 0)
            {
            return dir;
            }
        }
      } // for listsize
    }
    Directory dir = (Directory) store.getObject(dinfo.getId());
    return dir;
  }

  /**
   * Adds a Directory object to the ServerContext of the given batch server.
   * 
   * @param directory
   * @param batchserver
   * @return boolean Whether the Directory was added to the ServerContext.
   */
  public static boolean addDirectory(Directory directory,
      ServerComponent batchserver) throws MdException, RemoteException
  {
    try
    {
      LogicalServer ls = (LogicalServer) batchserver.getUsedByComponents()
          .get(0);

      if (ls == null) return false;
      ServerContext sc = (ServerContext) ls.getUsedByComponents().get(0);

      if (sc == null) return false;

      boolean rc = directory.getDeployedComponents().add(sc);
      directory.updateMetadataAll();

      return rc;
    }
    catch (ArrayIndexOutOfBoundsException e)
    {
      return false;
    }
  }

  public static boolean okayToDelete(Directory directory)
  {
    String strTemplate = "<TEMPLATES><Directory><UsedByPackages/><Files/></Directory></TEMPLATES>";
    int flags = 8589;
    MdUtil util;
    boolean debugOn = false;
    try
    {
      MdFactory factory = MetaUtilities.getMdFactory(false);
      if (factory == null)
      {
        factory = directory.getObjectStore().getFactory();
      }
      util = factory.getUtil();
      debugOn = factory.getDebug();

      directory = (Directory) factory.getOMIUtil().getMetadataAllDepths(
          directory, new Vector(), new Vector(), strTemplate, flags);
      if ((directory.getUsedByPackages(true).size() <= 0)
          && (directory.getFiles(true).size() <= 0))
      {
        return true;
      }
      else
      {
        if (util != null)
        {
          util.printOutputln("okayToDelete()");
          util
              .printOutputln("  directory.getUsedByPackages:"
                  + directory.getUsedByPackages(true).toString());
          util.printOutputln("  directory.getFiles:"
              + directory.getFiles(true).toString());
        }
        else
        {
          if (debugOn)
          {
            System.err.println("okayToDelete()");
            System.err.println("  directory.getUsedByPackages:"
                + directory.getUsedByPackages(true).toString());
            System.err.println("  directory.getFiles:"
                + directory.getFiles(true).toString());
          }
        }
        return false;
      }

    }

    catch (NullPointerException ex)
    {
      if (debugOn) System.err.println("okayToDelete():" + ex.getMessage());
      return false;
    }

    catch (MdException ex)
    {
      if (debugOn) System.err.println("okayToDelete():" + ex.getMessage());
      return false;
    }
    catch (RemoteException ex)
    {
      if (debugOn) System.err.println("okayToDelete():" + ex.toString());
      return false;
    }

  }

  public static List getAssociatedObjects(Directory directory)
  {
    String strTemplate = "<TEMPLATES><Directory><UsedByPackages/><Files/></Directory></TEMPLATES>";
    int flags = 8589;
    boolean debugOn = false;
    try
    {
      MdFactory factory = MetaUtilities.getMdFactory(false);
      if (factory == null)
      {
        factory = directory.getObjectStore().getFactory();
      }
      debugOn = factory.getDebug();

      directory = (Directory) factory.getOMIUtil().getMetadataAllDepths(
          directory, new Vector(), new Vector(), strTemplate, flags);
      List list = new ArrayList();
      list.addAll(directory.getUsedByPackages(true));
      list.addAll(directory.getFiles(true));
      return list;
    }

    catch (NullPointerException ex)
    {
      if (debugOn) System.err
          .println("getAssociatedObjects():" + ex.getMessage());
      return null;
    }

    catch (MdException ex)
    {
      if (debugOn) System.err
          .println("getAssociatedObjects():" + ex.getMessage());
      return null;
    }
    catch (RemoteException ex)
    {
      if (debugOn) System.err
          .println("getAssociatedObjects():" + ex.getMessage());
      return null;
    }

  }

  /**
   * Given a ServerComponent object, return an ID that represents a
   * ServerContext
   * 
   * @param batchserver
   * @return String
   */
  public static String getServerContextID(ServerComponent batchserver)
      throws MdException, RemoteException
  {
    try
    {
      LogicalServer ls = (LogicalServer) batchserver.getUsedByComponents()
          .get(0);

      if (ls == null) return null;
      ServerContext sc = (ServerContext) ls.getUsedByComponents().get(0);

      if (sc == null) return null;
      return sc.getId();
    }
    catch (ArrayIndexOutOfBoundsException e)
    {
      return null;
    }
  }

  public static boolean setMdFactory(MdFactory factory)
  {
    // Keeps a single static factory that the other statics fall back to.

    m_defaultMdFactory = factory;

    return true;
  }

  public static MdFactory getMdFactory()
  {
    // First check if there is a context, and pull the factory from there.
    // Otherwise return the static object
    MetaUtilitiesContext context = MetaUtilitiesContextHolder
        .getMetaUtilitiesContext();
    if (context != null)
    {
      MdFactory factory = context.getDefaultMdFactory();

      if (factory != null) { return factory; }
    }

    return m_defaultMdFactory;
  }

  /**
   * Returns the Metadata Factory object used by all other objects. A factory
   * from the current context is preferred; otherwise the static factory is
   * used, created from the session or the workspace if not yet set.
   * 
   * @see MdFactory
   */
  public static MdFactory getMdFactory(boolean debug)
      throws RemoteException, MdException
  {
    MetaUtilitiesContext context = MetaUtilitiesContextHolder
        .getMetaUtilitiesContext();
    if (context != null)
    {
      MdFactory factory = context.getDefaultMdFactory();

      if (factory != null) { return factory; }
    }

    if (m_defaultMdFactory == null)
    {
      if (m_sessionContextInterface != null)
      {
        try
        {
          UserContextInterface user = m_sessionContextInterface
              .getUserContext();
          if (user != null)
          {
            OMIServer server = (OMIServer) user.getAuthServer();
            m_defaultMdFactory = server.getMdFactory();
            if (m_defaultMdFactory.getInstance() == null)
            {
              if (debug)
              {
                RuntimeException ex = new RuntimeException(m_bundle
                    .getString("MetaUtilities.MdFactory.Disposed.txt"));
                ex.printStackTrace();
              }
              m_defaultMdFactory = null;
            }
          }
        }
        catch (Exception e)
        {
          if (debug) e.printStackTrace();
          m_defaultMdFactory = null;
        }
      }
      else
      {
        IOMI iomi = MetadataWorkspace.getWorkspace().getCMRHandle();
        if (iomi != null)
        {
          m_defaultMdFactory = new MdFactoryImpl();
          m_defaultMdFactory.getConnection().setCMRHandle(iomi);
          if (debug)
          {
            m_defaultMdFactory.setDebug(true);
            m_defaultMdFactory.setLoggingEnabled(true);
            m_defaultMdFactory.getUtil().setOutputStream(System.out);
            m_defaultMdFactory.getUtil().setLogStream(System.out);
          }
          else
          {
            m_defaultMdFactory.setDebug(false);
            m_defaultMdFactory.setLoggingEnabled(false);
          }

        }
      }
    }
    else
    {
      if (m_defaultMdFactory.getInstance() == null)
      {
        if (debug)
        {
          RuntimeException ex = new RuntimeException(m_bundle
              .getString("MetaUtilities.MdFactory.Disposed.txt"));
          ex.printStackTrace();
        }
        m_defaultMdFactory = null;
      }
    }

    return m_defaultMdFactory;
  }

  /**
   * Get the MdFactory from the session context
   * 
   * @param session
   * @return the factory, or null if none is available or it has been disposed
   * @throws RemoteException
   * @throws MdException
   */
  public static MdFactory getMdFactory(SessionContextInterface session)
      throws RemoteException, MdException
  {

    if (session != null)
    {
      try
      {
        UserContextInterface user = session.getUserContext();
        if (user == null) return null;

        OMIServer server = (OMIServer) user.getAuthServer();
        if (server == null) return null;

        MdFactory factory = server.getMdFactory();

        if (factory.getInstance() != null)
        // if the connection is good, return it - otherwise fail out of here!
        {
          return factory;
        }
        else
        {
          if (MetaUtilities.isDebug())
          {
            RuntimeException ex = new RuntimeException(m_bundle
                .getString("MetaUtilities.MdFactory.Disposed.txt"));
            ex.printStackTrace();
          }
          return null;
        }
      }
      catch (Exception e)
      {
        if (MetaUtilities.isDebug())
        {
          e.printStackTrace();
        }
        return null;
      }
    }
    else
    {
      return null;
    }
  }

  /**
   * Returns the factory given by getMdFactory(boolean).
   * 
   * @return MdFactory
   * @throws MdException
   */
  public static MdFactory createNewFactory(boolean debug)
      throws RemoteException, MdException
  {
    return MetaUtilities.getMdFactory(debug);
  }

  /**
   * Return the default MdObjectStore.
   * 
   * @return the store, or null if no factory is available
   * @see MdObjectStore
   */
  public static MdObjectStore getDefaultStore()
  {
    MetaUtilitiesContext context = MetaUtilitiesContextHolder
        .getMetaUtilitiesContext();
    if (context != null)
    {
      MdObjectStore store = context.getDefaultMdObjectStore();

      if (store != null) { return store; }
    }

    try
    {

      if (m_defaultMdStore == null)
      {
        MdFactory factory = getMdFactory(isDebug());
        if (factory != null)
        {
          m_defaultMdStore = factory.createObjectStore(null,
              "METAUTILITIES");
        }
        else
        {
          // If factory is null
          if (LOGGER.isDebugEnabled() || isDebug())
          {
            String s = "METAUTILITIES: UNINITIALIZED WORKSPACE WARNING";
            if (LOGGER.isDebugEnabled())
            {
              LOGGER.debug(s);
            }
            else
            {
              System.out.println(s);
            }
          }
          m_defaultMdStore = null;
        }
      }
      return m_defaultMdStore;
    }
    catch (MdException ex)
    {
      return null;
    }
    catch (RemoteException ex)
    {
      return null;
    }

  }

  /**
   * Creates a new editable Root object that is derived from the Root object
   * passed into the method. It creates a new MetadataObjectStore, then calls
   * the second version of this method.
   * 
   * @param root
   *          the base root object from which the cloned object is derived.
   * @return the new editable Root object
   * @throws MdException
   */
  public static Root createNewEditableObject(Root root) throws MdException,
      RemoteException
  {
    MdFactory factory = root.getObjectStore().getFactory();
    MdObjectStore store = factory.createObjectStore(null,
        "createNewEditableObject");
    return MetaUtilities.createNewEditableObject(root, store);
  }

  /**
   * Creates a new editable Root object that is derived from the Root object
   * passed into the method and the given MetadataObjectStore object.
   * 
   * @param root
   *          the base root object from which the cloned object is derived
   * @param store
   *          the store in which the cloned object resides
   * @return the new editable Root object
   * @throws MdException
   */
  public static Root createNewEditableObject(Root root, MdObjectStore store)
      throws MdException, RemoteException
  {
    MdFactory factory = store.getFactory();
    Root editableObject = (Root) factory.createComplexMetadataObject(store,
        null, root.getName(), root.getCMetadataType(), root.getId(), null);

    Vector<String> attribs = new Vector<String>();
    Map metaAttrs = editableObject.getAttrs();
    Set attrSet = metaAttrs.keySet();

    Iterator iter = attrSet.iterator();
    while (iter.hasNext())
    {
      String strNext = (String) iter.next();

      if (!strNext.equalsIgnoreCase("ID"))
      {
        attribs.add(strNext);
      }
    }
    editableObject = (Root) factory.getOMIUtil().getMetadataAllDepths(
        editableObject, attribs, null, "",
        8);
    return editableObject;
  }

  /**
   * Creates a copy of the given metadata object in the given store
   * 
   * @param root
   *          the base root object from which the cloned object is derived
   * @param factory
   *          the factory that is used to create the object
   * @param store
   *          the store in which the cloned object resides
   * @return the new Root object
   * @throws MdException
   */
  public static Root createDupRemoteObject(Root root, MdFactory factory,
      MdObjectStore store) throws MdException, RemoteException
  {
    Root dupObject = (Root) factory.createComplexMetadataObject(store, null,
        root.getName(), root.getCMetadataType(), root.getId(), null);

    Vector<String> attribs = new Vector<String>();
    Map metaAttrs = dupObject.getAttrs();
    Set attrSet = metaAttrs.keySet();

    Iterator iter = attrSet.iterator();
    while (iter.hasNext())
    {
      String strNext = (String) iter.next();

      if (!strNext.equalsIgnoreCase("ID"))
      {
        attribs.add(strNext);
      }
    }

    dupObject = (Root) factory.getOMIUtil().getMetadataAllDepths(dupObject,
        attribs, null, "", 8);
    return dupObject;
  }

  /**
   * Function that creates a SAS Job object given various input parameters. The
   * input parameters are:
   * <UL>
   * <LI><b>String name</b> The name of the job to create.</LI>
   * <LI><b>String commonoptions</b> String of command line parameters acceptable
   * to the SAS Launch command to identify any common command line options.</LI>
   * <LI><b>String jobargs</b> SAS Arguments for the job.</LI>
   * <LI><b>MdObjectStore store</b> The store where you want the object
   * created.</LI>
   * <LI><b>String reposID</b> SAS Meta Repository ID for the job.</LI>
   * </UL>
   * The function will return a pointer to a new Job object if successful. If
   * failure, then an exception might be thrown or a null will be returned
   * when the job name is not valid.
   * 
   * @param name
   *          String of the member name of the job object.
   * @param commonoptions
   *          String of command line options applicable to the SAS Launch
   *          command
   * @param jobargs
   *          SAS Arguments for the job
   * @param store
   *          Metadata Object Store in which to store the new object.
   * @param reposID
   *          String of the repository ID to place this new object.
   * @return A pointer to the new Job object.
   */
  public static Job createJobObject(String name, String commonoptions,
      String jobargs, MdObjectStore store, String reposID)
      throws MdException, RemoteException
  {
    // Perform error check on job name
    if (!DeployedJob.isValidName(name))
    {
      return null;
    }
    
    MdFactory factory = store.getFactory();
    String repos = reposID.length() > 8 ? reposID.substring(9) : reposID;
    Job job = (Job) factory.createComplexMetadataObject(store, null, name,
        "Job", repos, null);
    // Set transform role
    job.setTransformRole("SCHEDULER_MISC_JOB");
    // Check if Properties already contains "CommonArgs" and "CmdArgs".
    boolean commonArgsNotFound = true;
    boolean jobArgsNotFound = true;
    AssociationList properties = job.getProperties();
    int numprops = properties.size();
    for (int i = 0; i < numprops; i++)
    {
      Property property = (Property) properties.get(i);
      if (property.getPropertyName().equalsIgnoreCase("CommonArgs"))
      {
        property.setDefaultValue(commonoptions);
        commonArgsNotFound = false;
      }
      else if (property.getPropertyName().equalsIgnoreCase("CmdArgs"))
      {
        property.setDefaultValue(jobargs);
        jobArgsNotFound = false;
      }
    }
    // If "CommonArgs" is not found, add a new one
    if (commonArgsNotFound)
    {
      Property property = (Property) factory.createComplexMetadataObject(store,
          null, "CommonArgs", "Property", repos, null);
      property.setPropertyName("CommonArgs");
      property.setDefaultValue(commonoptions);
      property.setSQLType(12); // should be varchar
      properties.add(property);
    }
    // If "CmdArgs" is not found, add a new one
    if (jobArgsNotFound)
    {
      Property property = (Property) factory.createComplexMetadataObject(store,
          null, "CmdArgs", "Property", repos, null);
      property.setPropertyName("CmdArgs");
      property.setDefaultValue(jobargs);
      property.setSQLType(12); // should be varchar
      properties.add(property);
    }
    return job;
  } // createJobObject(String name, String commonoptions, String jobargs, MdObjectStore store, String reposID)

  public static Job createJobObject(String name, String commonoptions,
      MdObjectStore store, String reposID) throws MdException, RemoteException
  {
    // Perform error check on job name
    if (!DeployedJob.isValidName(name))
    {
      return null;
    }
    
    MdFactory factory = store.getFactory();
    String repos = reposID.length() > 8 ? reposID.substring(9) : reposID;
    Job job = (Job) factory.createComplexMetadataObject(store, null, name,
        "Job", repos, null);
    // Set transform role
    job.setTransformRole("SCHEDULER_MISC_JOB");
    // Check if Properties already contains "CommonArgs".
    // If "CommonArgs" is not found, add a new one
    AssociationList properties = job.getProperties();
    int numprops = properties.size();
    for (int i = 0; i < numprops; i++)
    {
      Property property = (Property) properties.get(i);
      if (property.getPropertyName().equalsIgnoreCase("CommonArgs"))
      {
        property.setDefaultValue(commonoptions);
        return job;
      }
    }
    Property property = (Property) factory.createComplexMetadataObject(store,
        null, "CmdArgs", "Property", repos, null);
    property.setPropertyName("CommonArgs");
    property.setDefaultValue(commonoptions);
    property.setSQLType(12); // should be varchar
    properties.add(property);
    return job;
  } // createJobObject(String name, String commonoptions, MdObjectStore store, String reposID)

  public static Job createJobObject(String name, MdObjectStore store,
      String reposID, String description) throws RemoteException
  {
    // Perform error check on job name
    if (!DeployedJob.isValidName(name))
    {
      return null;
    }
    MdFactory factory = store.getFactory();
    String repos = reposID.length() > 8 ? reposID.substring(9) : reposID;
    Job job = (Job) factory.createComplexMetadataObject(store, null, name,
        "Job", repos, null);
    // Set transform role
    job.setTransformRole("SCHEDULER_MISC_JOB");

    job.setDesc(description);

    return job;
  } // createJobObject(String name, MdObjectStore store, String reposID, String description)

  public static Job createJobObject(String name, MdObjectStore store,
      String reposID) throws RemoteException
  {
    // Perform error check on job name
    if (!DeployedJob.isValidName(name))
    {
      return null;
    }
    MdFactory factory = store.getFactory();
    String repos = reposID.length() > 8 ? reposID.substring(9) : reposID;
    Job job = (Job) factory.createComplexMetadataObject(store, null, name,
        "Job", repos, null);
    // Set transform role
    job.setTransformRole("SCHEDULER_MISC_JOB");

    return job;
  } // createJobObject(String name, MdObjectStore store, String reposID)

  public static Job createUserWrittenJobObject(String name,
      File sourcefile, MdObjectStore store, String reposID)
      throws RemoteException
  {
    return createUserWrittenJobObject(name, sourcefile, null, store, reposID);
  }

  public static Job createUserWrittenJobObject(String name,
      File sourcefile, ServerComponent server, MdObjectStore store,
      String reposID) throws RemoteException
  {
    // Perform error check on job name
    if (!DeployedJob.isValidName(name))
    {
      return null;
    }
    MdFactory factory = store.getFactory();
    String repos = reposID.length() > 8 ? reposID.substring(9) : reposID;
    Job job = (Job) factory.createComplexMetadataObject(store, null, name,
        "Job", repos, null);
    // Mark as user defined and set transform role
    job.setIsUserDefined(1);
    job.setTransformRole("SCHEDULER_MISC_JOB");
    if (sourcefile != null) job.setSourceCode(sourcefile);
    job.setPublicType("Job");
    job.setUsageVersion("1000000.0");

    return job;
  }

  public static Job createTerminalJobObject(String name,
      MdObjectStore store, String reposID) throws RemoteException
  {
    // Perform error check on job name
    if (!DeployedJob.isValidName(name))
    {
      return null;
    }
    MdFactory factory = store.getFactory();
    String repos = reposID.length() > 8 ? reposID.substring(9) : reposID;
    Job job = (Job) factory.createComplexMetadataObject(store, null, name,
        "Job", repos, null);
    // Set transform role
    job.setTransformRole("SCHEDULER_TERMINAL_JOB");
    return job;
  } // createTerminalJobObject(String name, MdObjectStore store, String reposID)

  /**
   * This returns a boolean result on whether the job is user written, or a SAS
   * Metadata supplied utility Job <br>
   * This is currently implemented by interrogating the custom attribute,
   * Job:IsUserDefined
   * 
   * @param job
   *          the object to check
   * @return boolean true if the object is a user defined object
   */
  public static boolean isUserWritten(Job job) throws RemoteException
  {
    if (job == null) { return false; }

    int value = job.getIsUserDefined();

    return (value == 1);

  } // isUserWritten(Job)

}
