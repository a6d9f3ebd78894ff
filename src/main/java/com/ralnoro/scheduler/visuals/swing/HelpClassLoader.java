package com.ralnoro.scheduler.visuals.swing;

import com.ralnoro.app.PickList;
import com.ralnoro.app.Plugin;
import com.ralnoro.app.Repository;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Hashtable;

/**
 * Class loader that adds the classpaths of the help plugins listed in
 *    the help picklist.
 */

public class HelpClassLoader extends URLClassLoader
{
    //------------------------------------------------
    //--- Static Data Members
    //------------------------------------------------
	
	private static URL[]             VJRURLs       = null;
	/**
	 * There is one help loader per parent class loader. i_Class must not be loaded by the
	 * bootstrap loader, because its null class loader cannot be a Hashtable key.
	 */
	private static Hashtable<ClassLoader,HelpClassLoader> classLoaders  = new Hashtable<ClassLoader,HelpClassLoader>();



    //------------------------------------------------
    //--- Constructor
    //------------------------------------------------
    /**
     * Private Constructor that accepts a class whose classloader we will use.
     */

    private HelpClassLoader(Class<?> i_Class)
    {
        // As a URLClassLoader, this loader asks the parent loader first and searches the help
        // plugin URLs only when the parent cannot find a class.
        super( getVJRURLs(), i_Class.getClassLoader() );
    }
    // End of Constructor() -------------------------------------



    //------------------------------------------------
    //--- Public Methods
    //------------------------------------------------
    /**
     * Class method that returns the appropriate Help ClassLoader that contains
     *    the Help plugins.
     */

    public static HelpClassLoader getInstance(Class<?> i_Class)
    {
        HelpClassLoader result = classLoaders.get( i_Class.getClassLoader() );
        if (result == null)
        {
            result = new HelpClassLoader(i_Class);
            classLoaders.put( i_Class.getClassLoader(), result );
        }
        return result;
    }
    // End of getInstance() ----------------------------



    //------------------------------------------------
    //--- Private Methods
    //------------------------------------------------
    /**
     * Returns an array of URLs that point to where we think the VJR plugins are
     * located.  
     * 
     * Remember this step to optimize future calls.
     */

    private static URL[] getVJRURLs()
    {
        // The URL list is computed once and shared by every instance. An empty result is cached
        // too, so a picklist created later is not picked up.
        if ( VJRURLs != null )
        {
            return VJRURLs;
        }
        else
        {
            // The field starts as an empty array, so it is never null after the first call, even
            // if no picklist exists.
            VJRURLs = new URL[0];
            // If help directory already exists, then use it
            File helpPicklistDir = new File("help");
            File helpPicklist    = new File(helpPicklistDir, "secondary.picklist");
            // "help" is resolved against the process's working directory.
            if ( (helpPicklistDir.exists()) && (helpPicklist.exists()) )
            {
                // Get the corresponding Plugins for the VJR's
                Plugin[] vjrPlugins = getVJRPlugins(helpPicklist);
                // Walking the plugins backwards while appending reverses their order. For plugins
                // [A, B], B's URLs are searched before A's.
                for (int i = vjrPlugins.length-1; i>=0; i--)
                {
                    VJRURLs = combineURLs( VJRURLs, vjrPlugins[i].getBundleClasspath() );
                }
            }
            return VJRURLs;
        }
    }
    // End of getVJRURLs() -----------------------------


    private static URL[] combineURLs( URL[] urls1,  URL[] urls2 )
    {
        // urls1 comes first in the result; for example, 2 URLs plus 3 URLs give 5, with urls1's
        // two at the front.
        URL[] result = new URL[urls1.length + urls2.length];
        System.arraycopy( urls1, 0, result, 0,          urls1.length );
        System.arraycopy( urls2, 0, result, urls1.length, urls2.length );
        return result;
    }
    // End of combineURLs(...) --------------------------------------


    private static Plugin[] getVJRPlugins( File picklistLocation )
    {
        // Any failure in opening the file, parsing the picklist or querying the repository is
        // printed and yields an empty array, meaning no help plugins.
        Plugin[] plugins = new Plugin[0];

        // Get the corresponding Plugins for the VJR's
        if ( picklistLocation.exists() )
        {
            try
            {
                FileInputStream input      = new FileInputStream( picklistLocation );
                PickList        pickList   = new PickList(input);
                Repository      repository = Repository.getDefaultRepository();
                plugins = repository.find(pickList);
            }
            catch ( Exception e )
            {
                // Log any errors.
                e.printStackTrace();
            }
        }
        return plugins;
    }
    // End of getVJRPlugins() ----------------------------------------------

}
// End of class HelpClassLoader ===============================================
