/* Stand-in for the maker's Java help viewer (com.ralnoro.swing.util): there is no help content here, so showing a
   topic opens a small window naming the help product and topic. Not the real library. */
package com.ralnoro.swing.util;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class SASJavaHelp
{
	private ClassLoader m_loader;
	private String m_product;
	private Window m_window;

	public void setDefaultClassLoader(ClassLoader loader)
	{
		m_loader = loader;
	}

	/** Chooses the help product whose topics are shown next. */
	public void getHelpSet(String product)
	{
		if (product == null || product.trim().length() == 0)
			throw new IllegalArgumentException("No help product given");
		m_product = product;
	}

	public void setActivationWindow(Window window)
	{
		m_window = window;
	}

	/** Opens a window (not modal) over the activation window naming the product and the topic. */
	public void showContext(String topic)
	{
		if (m_product == null)
			throw new IllegalArgumentException("No help product chosen");
		if (topic == null || topic.trim().length() == 0)
			throw new IllegalArgumentException("No help topic given for " + m_product);
		JDialog help = new JDialog(m_window, "Help - " + m_product);
		JLabel text = new JLabel("Help topic: " + topic);
		text.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		help.getContentPane().add(text, BorderLayout.CENTER);
		help.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		help.pack();
		help.setLocationRelativeTo(m_window);
		help.setVisible(true);
	}
}
