/* Stand-in for the maker's compound icon (com.ralnoro.swing.visuals): paints its icons left to right with a gap
   between them; a negative gap lays them over each other. Not the real library. */
package com.ralnoro.swing.visuals;

import java.awt.Component;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

public class CompoundIcon implements Icon
{
	private final List<Icon> m_icons = new ArrayList<Icon>();
	private int m_gap = 0;

	public void setIconGap(int gap)
	{
		m_gap = gap;
	}

	public void addIcon(Icon icon)
	{
		m_icons.add(icon);
	}

	public int getIconCount()
	{
		return m_icons.size();
	}

	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		int offset = 0;
		for (Icon icon : m_icons)
		{
			icon.paintIcon(c, g, x + offset, y + (getIconHeight() - icon.getIconHeight()) / 2);
			offset += icon.getIconWidth() + m_gap;
		}
	}

	public int getIconWidth()
	{
		int offset = 0;
		int width = 0;
		for (Icon icon : m_icons)
		{
			width = Math.max(width, offset + icon.getIconWidth());
			offset += icon.getIconWidth() + m_gap;
		}
		return width;
	}

	public int getIconHeight()
	{
		int height = 0;
		for (Icon icon : m_icons)
			height = Math.max(height, icon.getIconHeight());
		return height;
	}
}
