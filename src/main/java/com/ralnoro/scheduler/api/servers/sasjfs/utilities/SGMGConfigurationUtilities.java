/*
 * Flattens a ResourceNames into one string by joining the toString() form of its limits, tags,
 * consumable resources, required resources and queues with "_;_", and parses such a string back
 * into five string lists that the getters return. The lists are static, so every instance sees the
 * result of the latest successful createFromData call, and toSerializedForm does not touch them.
 */
package com.ralnoro.scheduler.api.servers.sasjfs.utilities;

import com.ralnoro.grid.representations.ResourceNames;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SGMGConfigurationUtilities
{
	/**
	 * Shared by all instances and empty until createFromData succeeds.
	 */
	private static List<String> sgmgQueues = new ArrayList<String>();
	private static List<String> sgmgLimits = new ArrayList<String>();
	private static List<String> sgmgTags = new ArrayList<String>();
	private static List<String> sgmgConResources = new ArrayList<String>();
	private static List<String> sgmgReqResources = new ArrayList<String>();
	
	public SGMGConfigurationUtilities()
	{
		
	}
	
	public String toSerializedForm(ResourceNames rsrcNames)
	{
		StringBuffer configBuffer = new StringBuffer();
		configBuffer.append(rsrcNames.getAvailableLimits().toString());
		configBuffer.append("_;_");
		configBuffer.append(rsrcNames.getAvailableTags().toString());
		configBuffer.append("_;_");
		configBuffer.append(rsrcNames.getAvailableConsumableResources().toString());
		configBuffer.append("_;_");
		configBuffer.append(rsrcNames.getAvailableRequiredResources().toString());
		configBuffer.append("_;_");
		configBuffer.append(rsrcNames.getAvailableQueues().toString());
		return configBuffer.toString();
	}
	
	/**
	 * Returns false and leaves all five lists as they were unless the string splits into exactly
	 * five parts; String.split drops trailing empty parts, so a string whose queue part is empty
	 * gives four parts and fails. Each part loses its square brackets and is split on commas, so
	 * "[a,b]" gives the list a, b and "[]" gives a list holding one empty string. Arrays.asList
	 * makes the new lists fixed-size.
	 */
	public boolean createFromData(String configString)
	{
		boolean isCreated = false;
		if(configString.contains("_;_"))
		{
			String[] configObjects = configString.split("_;_");
			if(configObjects.length == 5)
			{
				sgmgLimits = Arrays.asList(configObjects[0].replace("[","").replace("]","").split(","));
				sgmgTags = Arrays.asList(configObjects[1].replace("[","").replace("]","").split(","));
				sgmgConResources = Arrays.asList(configObjects[2].replace("[","").replace("]","").split(","));
				sgmgReqResources = Arrays.asList(configObjects[3].replace("[","").replace("]","").split(","));
				sgmgQueues = Arrays.asList(configObjects[4].replace("[","").replace("]","").split(","));
				isCreated = true;
			}
		}
		return isCreated;
	}
	
	public List<String> getSGMGQueues()
	{
		return sgmgQueues;
	}
	
	public List<String> getSGMGLimits()
	{
		return sgmgLimits;
	}
	
	public List<String> getSGMGTags()
	{
		return sgmgTags;
	}
	
	public List<String> getSGMGConResources()
	{
		return sgmgConResources;
	}
	
	public List<String> getSGMGReqResources()
	{
		return sgmgReqResources;
	}

}
