package com.ralnoro.scheduler.visuals.swing;

import com.ralnoro.scheduler.model.BatchServerInfo;
import com.ralnoro.scheduler.model.DirectoryInfo;
import com.ralnoro.scheduler.model.FileEventInfo;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.GroupingEventInfo;
import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.scheduler.model.SchedulerServerInfo;
import com.ralnoro.scheduler.model.TimeEventInfo;
import com.ralnoro.swing.visuals.CompoundIcon;
import com.ralnoro.visuals.Resources;

import java.net.URL;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Utility class to load/manage the images for this project.
 */

public class IconUtil
{
	//------------------------------------------------
	//--- Data Members
	//------------------------------------------------
	private final static ResourceBundle m_bundle;
	/**
	 * One cache holds two kinds of entries: CompoundIcons keyed by raw overlay names, and
	 * ImageIcons keyed by full image paths. The casts on lookup assume a raw name never equals a
	 * full path.
	 */
	private static Hashtable<String,Icon> m_ImageCache;



	//------------------------------------------------
	//--- Public Members
	//------------------------------------------------
	// Repository Manager Images
	public static final String NODE_Folder;
	public static final String NODE_Repository;
	public static final String NODE_Schmgr;
	public static final String NODE_DeploymentDirectory;

	// Servers
	public static final String SERVER_Scheduler;
	public static final String SERVER_Batch;

	// Actions
	public static final String ACTION_ScheduleFlow;
	public static final String ACTION_UnScheduleFlow;
	public static final String ACTION_Delete;
	public static final String ACTION_Properties;
	public static final String ACTION_ClearCache;

	public static final String ACTION_NewFlow;
	public static final String ACTION_DeploymentDirectories;
	public static final String ACTION_RescheduleAllFlows;
	public static final String ACTION_DeployJob;
	public static final String ACTION_ManageJob;
	public static final String ACTION_ImportFlow;
	public static final String ACTION_Options;
	public static final String ACTION_EditFlowDiagram;
	public static final String ACTION_AddJob;
	public static final String ACTION_ReportFlow;
	public static final String ACTION_SetScheduler;
	public static final String ACTION_SchedulerConsole;
	public static final String ACTION_AddDependencies;
	public static final String ACTION_SetBatchServer;
	public static final String ACTION_ReadLogfile;
	public static final String ACTION_SetJob;
	public static final String ACTION_Close;
	public static final String ACTION_Save;
	public static final String ACTION_Find;

	// Trigger Images
	public static final String NODE_TimeEvent;
	public static final String NODE_FileEvent;
	public static final String NODE_Grouping;

	// SAS Jobs and Flows
	public static final String NODE_Job;
	public static final String NODE_JobError;

	public static final String NODE_SASJob;
	public static final String NODE_Flow;
	public static final String NODE_FlowError;
	public static final String NODE_ScheduledFlow;
	public static final String NODE_ScheduledFlowError;

	// Calendar
	public static final String NODE_Calendar;
	public static final String NODE_Calendar_Focus;
	

	//------------------------------------------------
	//--- Static Methods
	//------------------------------------------------
	static
	{
		// Set the name of the resource bundle
		String strClassName   = IconUtil.class.getName();
		// The bundle is located from this class's package, the same way as in the panels.
		String strPackageName = strClassName.substring( 0, strClassName.lastIndexOf('.') );
		String strBundlePath  = strPackageName + ".PropertyBundle";
		m_bundle  = ResourceBundle.getBundle( strBundlePath, Locale.getDefault() );

		// Repository Manager Images
		NODE_Folder               = m_bundle.getString("FolderNode.image");
		NODE_Repository           = m_bundle.getString("RepositoryNode.image");
		NODE_Schmgr               = m_bundle.getString("ScheduleManager.image");
		// Some constants reuse icon names from the model classes, so a node and its related action
		// show the same image.
		NODE_DeploymentDirectory  = DirectoryInfo.IconName;

		// Servers
		SERVER_Scheduler          = SchedulerServerInfo.IconName;
		SERVER_Batch              = BatchServerInfo.IconName;

		// Actions
		ACTION_ScheduleFlow       = m_bundle.getString("ScheduleFlowAction.image");
		ACTION_UnScheduleFlow     = m_bundle.getString("UnScheduleFlowAction.image");
		ACTION_Delete             = m_bundle.getString("DeleteAction.image");
		ACTION_Properties         = m_bundle.getString("PropertyAction.image");
		ACTION_ClearCache         = m_bundle.getString("ClearCacheAction.image");

		ACTION_NewFlow            = FlowInfo.IconNewName;
		ACTION_DeploymentDirectories = DirectoryInfo.IconName;
		ACTION_RescheduleAllFlows = FlowInfo.IconScheduledName;
		ACTION_DeployJob          = JobInfo.IconName;
		ACTION_ManageJob          = m_bundle.getString("ManageJobAction.image");
		ACTION_ImportFlow         = m_bundle.getString("ImportFlowAction.image");
		ACTION_Options            = m_bundle.getString("OptionsAction.image");
		ACTION_EditFlowDiagram    = m_bundle.getString("EditFlowDiagramAction.image");
		ACTION_AddJob             = JobInfo.IconName;
		ACTION_ReportFlow         = m_bundle.getString("ReportFlowAction.image");
		ACTION_SetScheduler       = SchedulerServerInfo.IconName;
		ACTION_SchedulerConsole   = SchedulerServerInfo.IconName;
		ACTION_AddDependencies    = m_bundle.getString("AddDependenciesAction.image");
		ACTION_SetBatchServer     = BatchServerInfo.IconName;
		ACTION_ReadLogfile        = m_bundle.getString("ReadLogfileAction.image");
		ACTION_SetJob             = m_bundle.getString("SetJobAction.image");
		ACTION_Close              = m_bundle.getString("SaveAndCloseWindow.image");
		ACTION_Save               = m_bundle.getString("SaveWindow.image");
		ACTION_Find               = m_bundle.getString("FindNode.image");

		// Trigger Images
		NODE_TimeEvent            = TimeEventInfo.IconName;
		NODE_FileEvent            = FileEventInfo.IconName;
		NODE_Grouping             = GroupingEventInfo.IconName;

		// SAS Jobs and Flows
		NODE_SASJob               = m_bundle.getString("SASJob.image");
		NODE_Job                  = JobInfo.IconName;
		NODE_JobError             = JobInfo.IconError;
		NODE_Flow                 = FlowInfo.IconName;
		NODE_FlowError            = FlowInfo.IconError;
		NODE_ScheduledFlow        = FlowInfo.IconScheduledName;
		NODE_ScheduledFlowError   = FlowInfo.IconScheduledError;

		// Calendar
		NODE_Calendar             = m_bundle.getString("Calendar.image");
		NODE_Calendar_Focus       = m_bundle.getString("Calendar.focus.image");
	}



	//------------------------------------------------
	//--- Public Methods
	//------------------------------------------------
	/**
	 * Class method that returns a CompoundIcon representing the provided name.
	 * Note: The parameter can have multiple icons separated by a semi-colon.
	 */
 	
	public static CompoundIcon getIcon( String i_RawOverlayName )
	{
		// If we've never been here, then create the image cache
		CompoundIcon compoundImage = null;
		// On the first call the cache is only created. Every later call looks up the raw name
		// first.
		if ( m_ImageCache == null )
		{
			m_ImageCache = new Hashtable<String,Icon>();
		}
		else
		{
			compoundImage = (CompoundIcon)m_ImageCache.get( i_RawOverlayName );
			if ( compoundImage != null )
			{
				return(compoundImage);
			}
		}

		// If we get here, then we need to create the images.
		compoundImage = new CompoundIcon();

		// A negative icon gap makes the icons overlay each other
		compoundImage.setIconGap(-16);

		// Get each of the requested images.
		String[] icons  = i_RawOverlayName.split(";");
		// A name like "a.gif;b.gif" gives two icons drawn over each other. Pieces that load as
		// null are skipped.
		for( int i = 0; i < icons.length; i++ )
		{
			ImageIcon image = getImageIcon(icons[i]);
			if (image != null)
			{
				compoundImage.addIcon(image);
			}
		}

		// Add that object to the ImageCache and return it
		if ( compoundImage.getIconCount() > 0 )
		{
			// A compound with no loaded icons is returned but not cached, so the same name is
			// retried on the next call.
			m_ImageCache.put( i_RawOverlayName, compoundImage );
		}
		return(compoundImage);
	}
	// End of Virtual getIcon() -------------------------


	/**
	 * Class Method that returns the image to be displayed for the given name.
	 *   o First look it up on the classpath under the location given by
	 *     the property ImageLocation.lcl
	 *   o Else, load it from the shared visual resources.
	 *   o On an error, fall back to the default image.
	 */
	
	public static ImageIcon getImageIcon( String i_RawOverlayName )
	{
		// Create a variable for holding the image
		ImageIcon image     = null;

		// Get the path containing the image
		String sImagePath = (m_bundle.getString("ImageLocation.lcl")).trim() + i_RawOverlayName.trim();

		// If we've never been here, then create the image cache
		if ( m_ImageCache == null )
		{
			m_ImageCache = new Hashtable<String,Icon>();
		}
		else
		{
			// The key is the trimmed location plus the trimmed name. For example, " img/ " and "
			// x.gif" give "img/x.gif".
			image = (ImageIcon)m_ImageCache.get(sImagePath);
			if ( image != null )
			{
				return(image);
			}
		}

		// When we get here; we need to find the image on the classpath
		try
		{
			// Lookup order is the system class loader, then this class's loader, then the shared
			// resources, which receive the trimmed name without the location prefix.
			URL url = ClassLoader.getSystemClassLoader().getResource( sImagePath );
			if ( url == null )		// Not found; try the other classloader
			{
				url = IconUtil.class.getClassLoader().getResource( sImagePath );
			}

			if ( url != null )
			{
				image = new ImageIcon(url);
			}
			else	// Last-ditch effort
			{
				image = Resources.getImageIcon( i_RawOverlayName.trim() );
			}
		} 
		catch (Exception e)
		{
			// The default image is used only when an exception occurs. A lookup that merely finds
			// nothing does not fall back to it.
			System.err.println("Exception loading image: "+i_RawOverlayName);
			e.printStackTrace();

			String sDefaultPath = "com/ralnoro/scheduler/visuals/images/DefaultImage.gif";
			try
			{
				URL urlDefault = IconUtil.class.getClassLoader().getResource( sDefaultPath );
				// Any failure here is caught below and leaves image null, so callers can receive
				// null.
				image = new ImageIcon(urlDefault);
			} 
			catch (Exception defaultException)
			{
				System.err.println("Exception loading image: "+sDefaultPath);
				defaultException.printStackTrace();
			}
		}

		// Add that object to the ImageCache and return it
		if ( image != null )
		{
			// A default image is cached under the failed image's path, so that image is not
			// retried later.
			m_ImageCache.put( sImagePath, image );
		}
		return(image);
	}
	// End of Virtual getImageIcon() -------------------------

}
// End of class IconUtil ==========================
