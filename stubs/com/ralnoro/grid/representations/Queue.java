/* Stand-in for the grid manager's REST representations: a plain data type read from its JSON answers. Not the real library. */
package com.ralnoro.grid.representations;

public class Queue {
	private String name;

	public String getName() {
		return name;
	}
}
