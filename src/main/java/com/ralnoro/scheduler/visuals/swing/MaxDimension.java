package com.ralnoro.scheduler.visuals.swing;

import java.awt.Dimension;

/**
 * The <code>MaxDimension</code> class contains methods for comparing two
 * dimensions and keeping the Maximum.
 * 
 */
public class MaxDimension extends Dimension {

	/**
	 * Serialization version UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Creates an instance of MaxDimension and initializes it to width and
	 * height.
	 * 
	 * @param w
	 *            Initial width value.
	 * @param h
	 *            Initial height value.
	 */
	public MaxDimension(int w, int h) {
		super(w, h);
	}

	/**
	 * Compares dimension to the current size of this instance and updates this
	 * instance so that it represents the maximum of its current size and d.
	 * 
	 * @param d
	 *            Dimension to compare.
	 */
	public void max(Dimension d) {
		// Each axis is compared on its own: (100, 50) against (80, 70) becomes (100, 70). A null d
		// throws NullPointerException.
		width = Math.max(width, d.width);
		height = Math.max(height, d.height);
	}

}
