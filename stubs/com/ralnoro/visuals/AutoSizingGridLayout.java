/* Stand-in for the maker's visuals library (com.ralnoro.visuals): a grid layout whose rows and columns take the
   preferred size of their largest component (instead of GridLayout's equal cells), filled row by row; hidden
   components can be left out of the grid. Not the real library. */
package com.ralnoro.visuals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AutoSizingGridLayout implements LayoutManager
{
	private final int m_rows;
	private final int m_cols;
	private final int m_hgap;
	private final int m_vgap;
	private final boolean m_equalColumnWidths;
	private final boolean m_equalRowHeights;
	private final boolean m_fillContainer;
	private boolean m_ignoreNonVisible = false;

	/**
	 * @param rows rows of the grid, or 0 for as many as the components need
	 * @param cols columns of the grid, or 0 for as many as the components need
	 * @param equalColumnWidths give every column the width of the widest
	 * @param equalRowHeights give every row the height of the tallest
	 * @param fillContainer share the container's extra space out among the rows and columns
	 */
	public AutoSizingGridLayout(int rows, int cols, int hgap, int vgap,
			boolean equalColumnWidths, boolean equalRowHeights, boolean fillContainer)
	{
		if (rows == 0 && cols == 0)
			throw new IllegalArgumentException("rows and cols cannot both be zero");
		m_rows = rows;
		m_cols = cols;
		m_hgap = hgap;
		m_vgap = vgap;
		m_equalColumnWidths = equalColumnWidths;
		m_equalRowHeights = equalRowHeights;
		m_fillContainer = fillContainer;
	}

	/** When set, hidden components take no cell. */
	public void setIgnoreSizeOfNonVisibleComponents(boolean ignore)
	{
		m_ignoreNonVisible = ignore;
	}

	public void addLayoutComponent(String name, Component comp)
	{
	}

	public void removeLayoutComponent(Component comp)
	{
	}

	private List<Component> cells(Container parent)
	{
		List<Component> cells = new ArrayList<Component>();
		for (Component c : parent.getComponents())
			if (c.isVisible() || !m_ignoreNonVisible)
				cells.add(c);
		return cells;
	}

	/** Column widths [0] and row heights [1] from the components' preferred sizes. */
	private int[][] sizes(List<Component> cells)
	{
		int n = cells.size();
		int cols = (m_cols > 0) ? m_cols : Math.max(1, (n + m_rows - 1) / m_rows);
		int rows = (m_cols > 0) ? Math.max(1, (n + cols - 1) / cols) : m_rows;
		int[] widths = new int[cols];
		int[] heights = new int[rows];
		for (int i = 0; i < n; i++)
		{
			Component c = cells.get(i);
			Dimension d = c.getPreferredSize();
			widths[i % cols] = Math.max(widths[i % cols], d.width);
			heights[i / cols] = Math.max(heights[i / cols], d.height);
		}
		if (m_equalColumnWidths)
			equalize(widths);
		if (m_equalRowHeights)
			equalize(heights);
		return new int[][] { widths, heights };
	}

	private static void equalize(int[] sizes)
	{
		int max = 0;
		for (int s : sizes)
			max = Math.max(max, s);
		Arrays.fill(sizes, max);
	}

	private static int total(int[] sizes, int gap)
	{
		int sum = 0;
		for (int s : sizes)
			sum += s;
		return sum + Math.max(0, sizes.length - 1) * gap;
	}

	public Dimension preferredLayoutSize(Container parent)
	{
		int[][] sizes = sizes(cells(parent));
		Insets in = parent.getInsets();
		return new Dimension(total(sizes[0], m_hgap) + in.left + in.right, total(sizes[1], m_vgap) + in.top + in.bottom);
	}

	public Dimension minimumLayoutSize(Container parent)
	{
		return preferredLayoutSize(parent);
	}

	public void layoutContainer(Container parent)
	{
		List<Component> cells = cells(parent);
		int[][] sizes = sizes(cells);
		int[] widths = sizes[0];
		int[] heights = sizes[1];
		Insets in = parent.getInsets();
		if (m_fillContainer)
		{
			spread(widths, parent.getWidth() - in.left - in.right - total(widths, m_hgap));
			spread(heights, parent.getHeight() - in.top - in.bottom - total(heights, m_vgap));
		}
		for (Component c : parent.getComponents())
			if (!cells.contains(c))
				c.setBounds(0, 0, 0, 0);
		int cols = widths.length;
		int y = in.top;
		for (int row = 0; row < heights.length; row++)
		{
			int x = in.left;
			for (int col = 0; col < cols && row * cols + col < cells.size(); col++)
			{
				cells.get(row * cols + col).setBounds(x, y, widths[col], heights[row]);
				x += widths[col] + m_hgap;
			}
			y += heights[row] + m_vgap;
		}
	}

	/** Shares extra space out evenly. */
	private static void spread(int[] sizes, int extra)
	{
		if (extra <= 0)
			return;
		for (int i = 0; i < sizes.length; i++)
			sizes[i] += extra / sizes.length + ((i < extra % sizes.length) ? 1 : 0);
	}
}
