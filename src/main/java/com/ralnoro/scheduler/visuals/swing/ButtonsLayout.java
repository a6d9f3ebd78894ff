/*
 * Lays out a container's children as one row or one column of buttons that all get the same size:
 * the largest preferred width and the largest preferred height found among the children.
 * getPreferredButtonSize finds that common size, and calculatePreferredSize turns it and the child
 * count into the strip's extent without insets. preferredLayoutSize adds the insets to that
 * extent, while layoutContainer uses it to place the strip according to the alignment. Orientation
 * and alignment are checked once in the constructor and never change afterwards.
 */
package com.ralnoro.scheduler.visuals.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JButton;
import javax.swing.SwingConstants;

public class ButtonsLayout implements LayoutManager, SwingConstants
{

	// Members
	protected int m_eOrientation;
	protected int m_eAlignment;
	protected int m_cSpacing;

	// Constructors
	public ButtonsLayout()
	{
		// Defaults are a horizontal strip, right-aligned, with 5 pixels between buttons.
		this(HORIZONTAL, RIGHT, 5);
	}

	public ButtonsLayout(int eOrientation)
	{
		// Chooses RIGHT for HORIZONTAL and TOP for anything else; an orientation that is neither
		// still reaches the main constructor, which rejects it.
		this(eOrientation, (eOrientation == HORIZONTAL) ? RIGHT : TOP, 5);
	}

	public ButtonsLayout(int eOrientation, int eAlignment)
	{
		this(eOrientation, eAlignment, 5);
	}

	public ButtonsLayout(int eOrientation, int eAlignment, int cSpacing)
	{
		// Validate our orientation
		if (eOrientation != HORIZONTAL && eOrientation != VERTICAL)
			throw new UnsupportedOperationException("Programming Error: Invalid orientation in ButtonsLayout");
		m_eOrientation = eOrientation;

		// Validate our alignment
		boolean invalidAlignment = ((eOrientation == HORIZONTAL) && (eAlignment != LEFT && eAlignment != CENTER && eAlignment != RIGHT)
				|| ((eOrientation == VERTICAL) && (eAlignment != TOP && eAlignment != CENTER && eAlignment != BOTTOM)));
		// Alignment must suit the orientation: LEFT, CENTER or RIGHT when horizontal, TOP, CENTER
		// or BOTTOM when vertical, so TOP on a horizontal layout throws.
		if (invalidAlignment)
			throw new UnsupportedOperationException("Programming Error: Invalid alignment in ButtonsLayout");
		m_eAlignment = eAlignment;

		// Remember our spacing
		m_cSpacing = cSpacing;
	}

	// Interface Methods
	// LayoutManager
	public void addLayoutComponent(String sName, Component cmp)
	{
		// Any component passed here that is not a JButton makes the add fail immediately rather
		// than at layout time.
		if (!(cmp instanceof JButton))
			throw new UnsupportedOperationException("Programming Error: ButtonsLayout requires child components to be instances of JButton");
	}

	public void layoutContainer(Container cnt)
	{
		Insets insContainer = cnt.getInsets();
		int nButtons = cnt.getComponentCount();
		int xButton = insContainer.left, yButton = insContainer.top, cButtonIncr;
		// Every child gets exactly dimButton, and dimLayout is the strip's total extent without
		// insets, which the alignment cases below position.
		Dimension dimButton = getPreferredButtonSize(cnt), dimLayout = calculatePreferredSize(nButtons, dimButton);

		if (m_eOrientation == HORIZONTAL) {
			// Apply our horizontal alignment policy
			switch (m_eAlignment) {
				case LEFT:
					xButton = insContainer.left;
					break;
				case CENTER:
					// The free space is split evenly, e.g. width 400, strip 200 and insets of 10
					// on each side give cxWhite 180 and xButton 100; if the strip is wider than
					// the space, cxWhite goes negative and the strip starts left of the inset.
					int cxWhite = cnt.getWidth() - dimLayout.width - insContainer.left - insContainer.right;
					xButton = insContainer.left + (cxWhite / 2);
					break;
				case RIGHT:
					// Puts the strip's right edge on the inner right edge.
					xButton = cnt.getWidth() - insContainer.right - dimLayout.width;
					break;
			}

			// Simple calculations for the horizontal orientation
			cButtonIncr = dimButton.width + m_cSpacing;
			// For right-to-left containers the start is mirrored and the step made negative, so
			// the first child is drawn rightmost, e.g. width 400, xButton 10, button 80 and
			// spacing 5 give 310, then 225.
			if (!cnt.getComponentOrientation().isLeftToRight()) {
				xButton = cnt.getWidth() - xButton - dimButton.width;
				cButtonIncr = -cButtonIncr;
			}
		}
		else {
			// Apply our vertical alignment policy
			switch (m_eAlignment) {
				case TOP:
					yButton = insContainer.top;
					break;
				case CENTER:
					int cyWhite = cnt.getHeight() - dimLayout.height - insContainer.top - insContainer.bottom;
					yButton = insContainer.top + (cyWhite / 2);
					break;
				case BOTTOM:
					yButton = cnt.getHeight() - insContainer.bottom - dimLayout.height;
					break;
			}

			// Simple calculations for the vertical orientation
			cButtonIncr = dimButton.height + m_cSpacing;
		}

		// Adjust each button as appropriate
		for (int iButton = 0; iButton < nButtons; iButton++) {
			// Sets every child to the same bounds size, ignoring each child's own preferred size.
			cnt.getComponent(iButton).setBounds(xButton, yButton, dimButton.width, dimButton.height);

			// Bump our location using the appropriate offset metric
			if (m_eOrientation == HORIZONTAL)
				xButton += cButtonIncr;
			else
				yButton += cButtonIncr;
		}
	}

	public Dimension minimumLayoutSize(Container cnt)
	{
		// The layout never shrinks buttons, so the minimum is the preferred size.
		return preferredLayoutSize(cnt);
	}

	public Dimension preferredLayoutSize(Container cnt)
	{
		// Calculate our layout size in the absence of insets
		Dimension dimLayout = calculatePreferredSize(cnt.getComponentCount(), getPreferredButtonSize(cnt));

		// Add on the dimensions of the insets
		Insets insContainer = cnt.getInsets();
		dimLayout.width += (insContainer.left + insContainer.right);
		dimLayout.height += (insContainer.top + insContainer.bottom);

		return dimLayout;
	}

	public void removeLayoutComponent(Component cmp)
	{
		/* Empty */
	}

	// Helpers 
	protected Dimension getPreferredButtonSize(Container cnt)
	{
		// Use MaxDimension to accumulate the largest preferred size
		MaxDimension dim = new MaxDimension(0, 0);
		int nCmps = cnt.getComponentCount();

		// Loop over each component to get the preferred size as a max containing box
		for (int iCmp = 0; iCmp < nCmps; iCmp++) {
			dim.max(cnt.getComponent(iCmp).getPreferredSize());
		}

		return dim;
	}

	protected Dimension calculatePreferredSize(int nButtons, Dimension dimButtons)
	{
		Dimension dimLayout = new Dimension();
		if (m_eOrientation == HORIZONTAL) {
			// Spacing falls only between buttons, e.g. three buttons 80 wide with spacing 5 give
			// (85 * 3) - 5 = 250.
			dimLayout.width = ((dimButtons.width + m_cSpacing) * nButtons) - m_cSpacing;
			dimLayout.height = dimButtons.height;
		}
		else {
			dimLayout.width = dimButtons.width;
			dimLayout.height = ((dimButtons.height + m_cSpacing) * nButtons) - m_cSpacing;
		}

		return dimLayout;
	}

}

///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// eof "ButtonsLayout.java"
