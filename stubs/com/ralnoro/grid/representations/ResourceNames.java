/* Stand-in for the grid manager's REST representations: a plain data type read from its JSON answers. Not the real library. */
package com.ralnoro.grid.representations;

import java.util.ArrayList;
import java.util.List;

public class ResourceNames {
	private List<String> availableLimits = new ArrayList<String>();
	private List<String> availableTags = new ArrayList<String>();
	private List<String> availableConsumableResources = new ArrayList<String>();
	private List<String> availableRequiredResources = new ArrayList<String>();
	private List<String> availableQueues = new ArrayList<String>();

	public List<String> getAvailableLimits() {
		return availableLimits;
	}

	public List<String> getAvailableTags() {
		return availableTags;
	}

	public List<String> getAvailableConsumableResources() {
		return availableConsumableResources;
	}

	public List<String> getAvailableRequiredResources() {
		return availableRequiredResources;
	}

	public List<String> getAvailableQueues() {
		return availableQueues;
	}
}
