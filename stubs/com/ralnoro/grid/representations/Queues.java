/* Stand-in for the grid manager's REST representations: a plain data type read from its JSON answers. Not the real library. */
package com.ralnoro.grid.representations;

import java.util.ArrayList;
import java.util.List;

public class Queues {
	private List<Queue> queues = new ArrayList<Queue>();

	public List<Queue> getQueues() {
		return queues;
	}
}
