/* Stand-in for the maker's shared visual resources (com.ralnoro.visuals): images looked up by name on the class
   path under com/ralnoro/visuals/images/. Not the real library. */
package com.ralnoro.visuals;

import java.net.URL;

import javax.swing.ImageIcon;

public class Resources
{
	private static final String IMAGE_PATH = "com/ralnoro/visuals/images/";

	/** The named image, or null when there is none. */
	public static ImageIcon getImageIcon(String name)
	{
		URL url = Resources.class.getClassLoader().getResource(IMAGE_PATH + name);
		return (url != null) ? new ImageIcon(url) : null;
	}
}
