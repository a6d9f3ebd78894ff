/* Stand-in for the maker's calendar dialog (com.ralnoro.swing.visuals): a modal window holding a CalendarPanel,
   closed by the panel's OK button or by the window's close box. Not the real library. */
package com.ralnoro.swing.visuals;

import java.awt.Frame;

import javax.swing.JDialog;

public class CalendarDialog extends JDialog
{
	private static final long serialVersionUID = 1L;

	public CalendarDialog(Frame owner, String title, CalendarPanel panel)
	{
		super(owner, title, true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		getContentPane().add(panel);
		pack();
	}
}
