package com.ralnoro.scheduler.api.oma;

import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.Identity;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdOMRConnection;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.MdRepositoryUtil;
import com.ralnoro.metadata.remote.MdRepositoryUtilImpl;
import com.ralnoro.metadata.remote.MdStore;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.PropertySet;
import com.ralnoro.metadata.remote.SoftwareComponent;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.scheduler.model.SASFolder;
import com.ralnoro.services.information.OMIServer;
import com.ralnoro.services.information.metadata.FolderInterface;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.UserContextInterface;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContextPackage.NotFound;
import org.omg.CosNaming.NamingContextPackage.NotFoundReason;
import org.omg.PortableServer.CurrentPackage.NoContext;

public class MetaUtilities {
    private final static ResourceBundle m_bundle = getMyResourceBundle(MetaUtilities.class);

    private static MdFactory m_defaultMdFactory;

    private static MdObjectStore m_defaultMdStore;
    
    private static SessionContextInterface m_sessionContextInterface = null;

    private static boolean m_LSFAppServerResource = false;

   /**
    * Checks the security policy regarding client-sent passwords in
    * metadata.  Returns 'true' if client-sent passwords are allowed in
    * metadata and 'false' if client-sent passwords are not allowed.
    */
   public static boolean isAllowPasswordCache() {
       try {
         int flags = 392;

         MdObjectStore objectStore = getDefaultStore();
         MdFactory factory = objectStore.getFactory();

         // Get references to the 'foundation' repository
         MdRepositoryUtil reposUtil = new MdRepositoryUtilImpl(factory);
         String repositoryFQID = reposUtil.getRepositoryIDFromName("foundation");

         // Get selected SoftwareComponent objects from repository
         String name = "SAS Application Infrastructure";
         String xmlSelect = "<XMLSELECT search=\"@Name = '" + name + "'\"/>";
         List softwareComponents = factory.getOMIUtil().getMetadataObjectsSubset
               (objectStore, repositoryFQID, "SoftwareComponent", flags, xmlSelect, false);

         int count = softwareComponents.size();
         if (count == 1) {
             SoftwareComponent sc = (SoftwareComponent)softwareComponents.get(0);

             // Check all propertySets for the 'Application Configuration' one.
             AssociationList list = sc.getPropertySets();
             Iterator it = list.iterator();
             while (it.hasNext()) {
                 Object obj = (Object)it.next();
                 if(obj instanceof PropertySet) {
                     PropertySet ps = (PropertySet)obj;
                     if (ps.getName().equals("Application Configuration")) {
                         // Check all properties for 'Policy.AllowClientPasswordStorage'
                         AssociationList plist = ps.getSetProperties();
                         Iterator it2 = plist.iterator();
                         while (it2.hasNext()) {
                             Object o = it2.next();
                             if (o instanceof Property) {
                                 Property p = (Property)o;
                                 if (p.getName().equals("Policy.AllowClientPasswordStorage")) {
                                     // Compare the default value ignoring case
                                     String v = p.getDefaultValue().toUpperCase();
                                     if(v.equals("TRUE")) {
                                        return true;
                                     } else {
                                        return false;
                                     }
                                 }
                             }
                         }
                     }
                 }
             }
             // If no 'AllowClientPasswordStorage' property found, then return
             // "TRUE" by default.
             return true;
         } else {
             // If the wrong number of SoftwareComponents were found, just
             // assume client-sent passwords are allowed.
             return true;
         }
       } catch (RemoteException ex) {
           // Default to true if there was an error or exception
           return true;
       } catch (MdException e) {
           // Default to true if there was an error or exception
            return true;
       }
   }

   public static void setAppServerResource(boolean flag) {
       if (flag) {
     	  final String GRIDSERVER = "D7E796B4-654C-4ab3-B690-657EE79309FB";
     	   
     	  try {
     		  String repos = m_defaultMdFactory.getOMIUtil().getFoundationReposID();
     		  String strSelect ="<XMLSELECT search=\"*[@ClassIdentifier='" + GRIDSERVER + "']\" />";
     		  List<?> list = m_defaultMdFactory.getOMIUtil().getMetadataObjectsSubset(m_defaultMdStore, repos,
     				  "ServerComponent",
     				  8584, strSelect);
     		   if (list.size() > 0) {
     				m_LSFAppServerResource = true;
     			} else {
    				m_LSFAppServerResource = false;
     			}
     	  } catch (MdException ex) {
     		  m_LSFAppServerResource = false; 
     	  } catch (RemoteException ex) {
     		  m_LSFAppServerResource = false;
     	  }
       } else {
    	   m_LSFAppServerResource = false;
       }
   }

   public static boolean isAppServerResource() {
	   return m_LSFAppServerResource;
   }

   public static boolean isAppServerResource(MdStore store, String repos) {
    	final String GRIDSERVER = "D7E796B4-654C-4ab3-B690-657EE79309FB";
    	   
    	try {
    		 MdFactory factory = store.getFactory();
    		 
    		 String strSelect ="<XMLSELECT search=\"*[@ClassIdentifier='" + GRIDSERVER + "']\" />";
    		 List<?> list = factory.getOMIUtil().getMetadataObjectsSubset(store, repos,
    				  "ServerComponent",
    				  8584, strSelect);
    		    if (list.size() > 0) {
    		            return m_LSFAppServerResource;
    		    } 	else 
    		            return false;
    	  } catch (MdException ex) {
  			return m_LSFAppServerResource;     		  
    	  } catch (RemoteException ex) {
 			return m_LSFAppServerResource;    	  
    	  } 
    }

   private static boolean m_portableTimeEvent = false;

   public static void setPortableTimeEvent(boolean flag) {
	   m_portableTimeEvent = flag;
   }

   public static boolean usePortableTimeEvent() {
       return m_portableTimeEvent;
   }
    
    /**
     * Returns the default folder.
     */
    
    private static String m_OMRDefaultFolder = "/Shared Data" ;
    public static Tree getDefaultFolder(MdObjectStore store, 
                                        String repos) 
        throws MdException, RemoteException, 
               NotFound, NoContext {
        
        return getFolder(m_OMRDefaultFolder,store, repos);
    }


    /** Returns a Tree object representing a Folder given the folder
     *  location within an OMR.
     */
    public static Tree getFolder(String name, MdObjectStore store, 
                                 String repos) 
        throws MdException, RemoteException, 
        NotFound, NoContext {

        if (name == null) {
            return null;
        }
        
        String folder = name;
        String path = "/";
        
        int lastslash = name.lastIndexOf("/");
        if (lastslash > -1) {
            folder = name.substring(lastslash + 1);
            path = name.substring(0, lastslash);
        }
        
        SASFolder sasfolder = new SASFolder(folder, path);
        return getFolder(sasfolder, store, repos);
    }

    public static Tree getFolder(SASFolder sasfolder, 
                          MdObjectStore store, String repos) 
        throws MdException, RemoteException, 
        NotFound, NoContext {
                
        int flags = 392;
        
        MdFactory factory = store.getFactory();
        Tree tree = null;
            
        if ((sasfolder.getLocation().compareTo
           (m_bundle.getString("MetaUtilities.MyFolder.Name.txt")) == 0) ||
           (sasfolder.getLocation().compareTo("/My Folder") == 0)) {
        
            String template = null;
            String user = null;
            
            MdOMRConnection connection = factory.getConnection();
            Identity identity = 
                connection.getIdentityOfUserConnected(store, repos);
            if (identity != null) {
                user = identity.getName();
            }
            
            tree = factory.getOMIUtil().getUserHomeFolder
                (store,user,"My Folder",template,flags);
            sasfolder.setLocation(getFolderLocation(tree));
        } else {            
            String name;        
            name = sasfolder.getName();
            name = name.substring(name.lastIndexOf("/") + 1);
        
            // Get selected Tree objects from repository
            String xmlSelect = "<XMLSELECT search=\"@Name = '" + name + "'\"/>";
        
            List<Tree> trees = new ArrayList<Tree>();
        
            Iterator iter = factory.getOMIUtil().getRepositories().iterator();
            while (iter.hasNext()) {
                String repository = ((CMetadata)iter.next()).getId();
                trees.addAll(factory.getOMIUtil().getMetadataObjectsSubset
                             (store, repository, "Tree", flags, xmlSelect, false));
            }
            
            int count = trees.size();
            for (int i = 0; i < count; i++) { 
                Tree nexttree = trees.get(i);
            
                String folderLocation = 
                    getFolderLocation (nexttree);
                if (folderLocation != null && 
                    folderLocation.compareTo(sasfolder.toString()) == 0) {
                    tree = nexttree;
                    break;
                }
            }
        
            if (tree == null) {
                //check if there are multiple folders that matched the criteria.
            
                if (count > 1) 
                {
                    String repname = getRepositoryName(repos);
                    if (repname == null || repname.length() == 0) {
                        repname = repos;
                    }
                    Object[] parms = {repname, sasfolder.toString()};
                    String msg = MessageFormat.format 
                        (m_bundle.
                         getString("MetaUtilities.Error.MultipleFolders.fmt"), 
                         parms);
                    
                    throw new NoContext(msg);                   
                } else {
                    NameComponent[] nameComponent = { 
                        new NameComponent(sasfolder.toString(),"Tree")};
                    
                    NotFound ex = new NotFound
                        (NotFoundReason.missing_node,                   
                         nameComponent);     
            
                    String repname = getRepositoryName(repos);
                    if (repname == null || repname.length() == 0) {
                        repname = repos;
                    }
                
                    Object[] parms = {repname, sasfolder.toString()};
                    String msg = MessageFormat.format 
                        (m_bundle.
                         getString("MetaUtilities.Error.MissingFolder.fmt"), parms);

                    NoContext nce = new NoContext(msg);
                    nce.initCause(ex);                       
                    throw nce;
                }
            }
        }
        return tree;
    }

    /** Creates a Folder tree associated with the supplied SoftwareComponent
     *  within its repository
     */
    public static Tree createFolder(SoftwareComponent sc,
                             String folder,
                             MdObjectStore objectStore) 
        throws RemoteException, MdException {
        
        final String BIP_FOLDER = "BIP Folder";
        MdFactory factory = objectStore.getFactory();
        
        // Create folder with specified name
        Tree tree = (Tree)factory.createComplexMetadataObject
            (objectStore, null, folder, "Tree", sc.getRepositoryID());
        
        // Define as BIP folder
        tree.setTreeType(BIP_FOLDER);
                    
        // Associate folder with SoftwareComponent
        tree.getSoftwareComponents().add(sc); 
        
        return tree;
    }
    
    public static boolean createDefaultFolder() 
        throws RemoteException, MdException {
            
        int index = "/Shared Data".lastIndexOf("/");
        if ( index > 0) {
            // not at top level of tree.   
            // Cannot create folder if there is folder
            // hierarchy involved.
            return false;
        }
        
        String folder = 
            "/Shared Data".substring
                ("/Shared Data".lastIndexOf("/") + 1);
        
        boolean created = false;
        boolean debug = isDebug();
        
        if (m_sessionContextInterface != null) {
            try {
                UserContextInterface user = 
                     m_sessionContextInterface.getUserContext();
                if (user != null) {
                    OMIServer server = (OMIServer)user.getAuthServer();
                    FolderInterface newfolder = 
                        server.getRootFolder().makeSubfolder( folder );
                    if (newfolder != null) {
                        newfolder.update();                
                        created = true;
                    } else {
                        if (debug) {
                            RuntimeException e = 
                                new RuntimeException("NO FOLDER");
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (debug) {
                        RuntimeException e = 
                            new RuntimeException("NO USERCONTEXT");
                        e.printStackTrace();
                    }
                } 
            } catch (Exception e) {
                if(debug) {
                    e.printStackTrace();
                }
                created = false;
            }
        }
        return created;
    }

    /** Returns a SoftwareComponent object with the Name value "BIP Service"
     *  within the specified Repository.
     */
    public static SoftwareComponent locateSoftwareComponent(String repositoryFQID, 
                                                            MdObjectStore objectStore)
        throws MdException, RemoteException {
        
        int flags = 392;
        
        MdFactory factory = objectStore.getFactory();
        
        final String OMR_NAME_BIP_SERVICE = "BIP Service"; 
        final String BIP_SERVICE_CLASSID = "E5F27790-2149-11D6-8828-AA0004006D06";
        
        // Get selected SoftwareComponent objects from repository
        String xmlSelect = "<XMLSELECT search=\"@ClassIdentifier = '" + 
                            BIP_SERVICE_CLASSID + "' and @Name = '" +           
                            OMR_NAME_BIP_SERVICE + "'\"/>";
        
        List softwareComponents = factory.getOMIUtil().getMetadataObjectsSubset
            (objectStore, repositoryFQID, "SoftwareComponent", flags, xmlSelect, false);
        
        int count = softwareComponents.size();
        if (count == 1) {
            return (SoftwareComponent)softwareComponents.get(0);
        } else {
            
            String name = getRepositoryName(repositoryFQID);
            if (name == null || name.length() == 0) {
                name = repositoryFQID;
            }    
            
            Object[] parms = {name};
            if (count == 0) {               
                String msg = MessageFormat.format
                    (m_bundle.
                     getString("MetaUtilities.Error.MultipleBIP.fmt"), parms);
                throw new MdException(msg);
            } else {  
                String msg = MessageFormat.format
                    (m_bundle.
                     getString("MetaUtilities.Error.MissingBIP.fmt"), parms);
                throw new MdException(msg);
            }
        }
    }

    public static String getFolderLocation(SASFolder finfo,
                                           MdObjectStore store, String repos)
        throws RemoteException, MdException {   
        
        try {
            Tree folder = getFolder(finfo.getName(), store, repos);
            return getFolderLocation(folder);
        } catch (NotFound e) {
            e.printStackTrace();
        } catch (NoContext e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getFolderLocation(Tree folder)
        throws RemoteException, MdException {   
        
        ArrayList<String> folders = new ArrayList<String>();
        folders.add(0,folder.getName());
        Tree node = folder.getParentTree();
        while (node != null) {    
            folders.add(0,node.getName());
            node = node.getParentTree();
        }
        
        StringBuffer path = new StringBuffer();
        int numPaths = folders.size();
        for (int x = 0; x < numPaths; x++) {
            path.append("/");
            path.append(folders.get(x));
        }
        return path.toString();
    }
}
