/*
 * Shows environment variables as "name=value" strings in a single-selection list with New, Edit
 * and Delete buttons, and returns them either as a semicolon-terminated string or as a
 * name-to-value map. Both constructors reduce their input to a list of strings, which __initialize
 * loads into a DefaultListModel; after that the model is the only store of the entries. New and
 * Edit open a modal StandardDialog around the inner EnvVarPanel, and the accepted name and value
 * are joined by makeStr and split again by parseName and parseValue. setWidgets keeps Edit and
 * Delete enabled only while the model holds entries.
 */
package com.ralnoro.scheduler.visuals.swing;

import com.ralnoro.swing.visuals.util.Util;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;

public class EnvironmentVariablesPanel extends StandardPanel
{
	private static final long		 serialVersionUID	= 1L;
	private static final ResourceBundle	m_bundle;
	private Frame				     m_frame;

	private JList                    m_list;
	private DefaultListModel         m_model;
	private JScrollPane              m_variables   = null;
	private GridBagConstraints       m_gbc_variables = null;

	/**
	 * Instance field initializers run after the static block, so m_bundle is already loaded when
	 * these buttons are built.
	 */
	private JButton                  m_newBtn      = new JButton(m_bundle.getString("EnvironmentVariablesPanel.Button.New.txt"));
	private JButton                  m_editBtn     = new JButton(m_bundle.getString("EnvironmentVariablesPanel.Button.Edit.txt"));
	private JButton                  m_deleteBtn   = new JButton(m_bundle.getString("EnvironmentVariablesPanel.Button.Delete.txt"));

	static
	{
		// Load the property bundle based on the name of the associated panel.
		String strClassName= DeployJobPanel.class.getName();
		String strPackageName= strClassName.substring(0, strClassName.lastIndexOf('.'));
		String strBundlePath= strPackageName + ".PropertyBundle";
		m_bundle= ResourceBundle.getBundle(strBundlePath, Locale.getDefault());
	}

	/**
	 * Constructor for the panel.
	 * @param frame
	 * @param list a semicolon-separated list of environment variables ("name=value")
	 */
	public EnvironmentVariablesPanel(Frame frame, String list)
	{
		m_frame = frame;

		List<String> env = new ArrayList<String>();
		if ( list != null )
		{
			// String.split drops trailing empty strings, so "A=1;B=2;" yields two entries. An
			// empty string yields one empty entry, which getVariableList and getVariableMap later
			// skip.
			String variableList [] = list.split(";");
			for ( int i=0; i<variableList.length; i++ )
				env.add(i,variableList [i]);
		}

		__initialize(env);
	}

	/**
	 * Constructor for the panel.
	 * @param frame
	 * @param list of environment variables ("name=value")
	 * 
	 */
	public EnvironmentVariablesPanel(Frame frame, List<String> list)
	{
		m_frame = frame;
		__initialize( list );
	}

	@Override
	public void saveSettingsAndCleanUp()
	{
		super.saveSettingsAndCleanUp();

		m_variables   = null;
		m_gbc_variables = null;
	}

	/**
	 * Appends every non-blank entry followed by ';', so ["A=1","B=2"] gives "A=1;B=2;", which the
	 * String constructor splits back into the same two entries; an empty model gives "".
	 */
	public String getVariableList () // semicolon-separated list of variables name=value
	{
		StringBuffer buf = new StringBuffer();

		int num = m_model.getSize();
		for ( int i=0; i<num; i++ )
		{
			String var = (String)m_model.get(i);
			if ( var.trim().length() > 0 )
				buf.append(var + ';');
		}
		return buf.toString();
	}

	/**
	 * Skips blank entries and splits the rest at the first '='; when two entries share a name, the
	 * later one in the list replaces the earlier value in the map.
	 */
	public Map<String,String> getVariableMap ()
	{
		Map<String,String> map = new HashMap<String,String>();

		int num = m_model.getSize();
		for ( int i=0; i<num; i++ )
		{
			String var = (String)m_model.get(i);
			if ( var.trim().length() > 0 )
			{
				String name = parseName(var);
				String value = parseValue(var);
				map.put(name,value);
			}
		}
		return map;
	}

	private String makeStr(String name, String value)
	{
		return name + '=' + value;
	}

	/**
	 * Expects an '=' in var: "PATH=/bin" gives "PATH", and without one indexOf returns -1 and
	 * substring throws StringIndexOutOfBoundsException.
	 */
	private String parseName( String var )
	{
		return var.substring(0,var.indexOf('='));
	}

	/**
	 * Takes everything after the first '=', so "A=b=c" gives "b=c"; with no '=' the start index
	 * becomes 0 and the whole string is returned.
	 */
	private String parseValue( String var )
	{
		return var.substring(var.indexOf('=')+1);
	}

	/**
	 * Edit and Delete follow the flag only while the list has entries; on an empty list they stay
	 * disabled even when flag is true.
	 */
	@Override
	public void setEnabled( boolean flag )
	{
		m_list.setEnabled(flag);
		m_newBtn.setEnabled(flag);
		if ( m_model.size() > 0 )
		{
			m_editBtn.setEnabled(flag);
			m_deleteBtn.setEnabled(flag);
		}
		else
		{
			m_editBtn.setEnabled(false);
			m_deleteBtn.setEnabled(false);
		}
	}

	private void __initialize( List<String> list )
	{
		JLabel label = new JLabel( m_bundle.getString("EnvironmentVariablesPanel.Description.txt") );
		m_model = new DefaultListModel();
		// A null list leaves the model empty, giving the same result as an empty list.
		if ( list != null )
			for ( int i=0; i<list.size(); i++ )
				m_model.add(i,(String)list.get(i));
		m_list = new JList(m_model);
		m_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		m_variables = new JScrollPane( m_list,
				                       JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, 
				                       JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED  );
		m_variables.setPreferredSize( new Dimension(250,200) );
		add( m_variables, m_gbc_variables );
		setWidgets();
		paintAll(m_variables.getGraphics());

		m_newBtn.addActionListener(  new ActionListener() { 
			@Override
			public void actionPerformed( ActionEvent e ) {
				StandardDialog           dlg = new StandardDialog( m_frame, true );
				EnvironmentVariablesPanel.EnvVarPanel pnl = new EnvironmentVariablesPanel.EnvVarPanel();
				dlg.setMainPanel(pnl);
				dlg.makeVisible();
				// The entry is added only when the return value is 1; it is then selected and
				// scrolled into view, and setWidgets enables Edit and Delete now that the list is
				// non-empty.
				if ( 1 == dlg.getReturnValue() )
				{
					String newVar = makeStr(pnl.getName(),pnl.getValue());
					m_model.addElement(newVar);
					m_list.setSelectedValue(newVar,true);
					setWidgets();
				}
			}
		} );

		m_editBtn.addActionListener(  new ActionListener() { 
			@Override
			public void actionPerformed( ActionEvent e ) {
				int index = m_list.getSelectedIndex();
				// A negative index means nothing is selected, so a warning is shown and no dialog
				// opens.
				if ( index < 0 )
				{
					MessageUtil.displayMessage(m_frame,
							 m_bundle.getString("EnvironmentVariablesPanel.Edit.NoVariableSelected.txt"),
							 m_bundle.getString("EnvironmentVariablesPanel.Title.txt"),
							 JOptionPane.WARNING_MESSAGE);					
					return;
				}

				StandardDialog           dlg = new StandardDialog( m_frame, true );
				EnvironmentVariablesPanel.EnvVarPanel pnl = new EnvironmentVariablesPanel.EnvVarPanel();
				// The dialog opens prefilled with the selected entry split at its first '='. On
				// acceptance the entry is replaced in place at the same index, so the list order
				// is kept.
				String var = (String)m_model.get(index);
				pnl.setName(parseName(var));
				pnl.setValue(parseValue(var));
				dlg.setMainPanel(pnl);
				dlg.makeVisible();
				if ( 1 == dlg.getReturnValue() )
				{
					var = makeStr(pnl.getName(),pnl.getValue());
					m_model.set(index, var);
				}
			}
		} );

		m_deleteBtn.addActionListener(  new ActionListener() { 
			@Override
			public void actionPerformed( ActionEvent e ) {
				// Under single selection this array holds at most one index, and an empty
				// selection removes nothing.
				int[] indices = m_list.getSelectedIndices();
				int num = indices.length;
				// remove from the end so earlier indices stay valid
				for ( int i=num-1; i>=0; i-- )
					m_model.remove(indices[i]);
				setWidgets();
			}
		} );

		StandardPanel pnlButtons = new StandardPanel();
		pnlButtons.setLayout(new ButtonsLayout(1, 1));
		pnlButtons.add(m_newBtn);
		pnlButtons.add(m_editBtn);
		pnlButtons.add(m_deleteBtn);

		//  GridBagConstraints(
		//   int gridx, int gridy, int gridwidth, int gridheight, double weightx,
		//                       double weighty, int anchor, int fill, Insets insets, int ipadx, int ipady) 
		GridBagConstraints  gbc_label = new GridBagConstraints( 0,0,10,0,1,1,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(10,5,0,0),0,0);
		// The list spans columns 0 to 8 below the label, which spans 10 columns, and the button
		// panel takes column 9 beside it in the same rows.
		m_gbc_variables = new GridBagConstraints( 0,1,9,8,1,1,GridBagConstraints.NORTHWEST,GridBagConstraints.BOTH, new Insets(25,5,5,0),0,0);
		GridBagConstraints  gbc_buttons = new GridBagConstraints( 9,1,1,8,1,1,GridBagConstraints.NORTHEAST,GridBagConstraints.VERTICAL, 
				                                                                                new Insets(30,0,0,5),0,0);
		setBorder(new EtchedBorder());
		setLayout(new GridBagLayout());

		add( label, gbc_label );
		add( m_variables, m_gbc_variables );
		add( pnlButtons,gbc_buttons );
	}

	/**
	 * Runs at setup and after each add or delete, so Edit and Delete are available only while the
	 * model holds at least one entry.
	 */
	private void setWidgets()
	{
		if ( m_model.size() > 0 )
		{
			m_editBtn.setEnabled(true);
			m_deleteBtn.setEnabled(true);
		}
		else
		{
			m_editBtn.setEnabled(false);
			m_deleteBtn.setEnabled(false);			
		}
	}

	/**
	 * Modal editor for one name and value pair; its getters keep working after
	 * saveSettingsAndCleanUp because they fall back to the text cached when the fields were
	 * dropped.
	 */
	private class EnvVarPanel extends StandardPanel
	{
		private static final long		 serialVersionUID	= 1L;
		private JLabel                   m_nameLabel;
		private JTextField               m_nameText = new JTextField();
		private JLabel                   m_valueLabel;
		private JTextField               m_valueText = new JTextField();
		private String                   m_name;
		private String                   m_value;

		public EnvVarPanel()
		{
			__layoutWidgets();
		}

		@Override
		public void saveSettingsAndCleanUp()
		{
			// Caches the field text before nulling the widgets, so getName and getValue still
			// return the entered values after the dialog cleans up.
			if ( m_nameText != null )
				m_name = m_nameText.getText();
			if ( m_valueText != null )
				m_value = m_valueText.getText();

			m_nameLabel = null;
			m_nameText = null;
			m_valueLabel = null;
			m_valueText = null;
		}

		/**
		 * Overrides Component.getName to return the name field's text instead of the component
		 * name; setName likewise writes into the text field.
		 */
		@Override
		public String getName()
		{
			if ( m_nameText != null )
				m_name = m_nameText.getText();
			return m_name;
		}

		public String getValue()
		{
			if ( m_valueText != null )
				m_value = m_valueText.getText();
			return m_value;
		}

		@Override
		public void setName( String name )
		{
			m_nameText.setText(name);
		}

		public void setValue( String value )
		{
			m_valueText.setText(value);
		}

		private void __layoutWidgets()
		{
			String nameText = m_bundle.getString("EnvironmentVariablesPanel.View.Name.txt");
			m_nameLabel = new JLabel(Util.getLabelWithoutMnemonic(nameText));
			m_nameLabel.setDisplayedMnemonic(Util.getDisplayedMnemonic(nameText));
			String valueText = m_bundle.getString("EnvironmentVariablesPanel.View.Value.txt");
			m_valueLabel = new JLabel(Util.getLabelWithoutMnemonic(valueText));
			m_valueLabel.setDisplayedMnemonic(Util.getDisplayedMnemonic(valueText));

			GridBagLayout gridBagLayout = new GridBagLayout();
			this.setLayout (gridBagLayout);
			this.setPreferredSize( new Dimension(315,80) );
			int gridy           =   0;

			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = gridy;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.fill = GridBagConstraints.NONE;
			gbc.insets = new Insets(12, 12, 0, 0);
			gridBagLayout.setConstraints(m_nameLabel, gbc);
			this.add(m_nameLabel);
			
			gbc = new GridBagConstraints();
			gbc.gridx = 1;
			gbc.gridy = gridy;
			gbc.weightx = 1.0;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = new Insets(12, 12, 0, 12);
			gridBagLayout.setConstraints(m_nameText, gbc);
			this.add(m_nameText);

// Value
			gridy++;
			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = gridy;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.fill = GridBagConstraints.NONE;
			gbc.insets = new Insets(12, 12, 0, 0);
			gridBagLayout.setConstraints(m_valueLabel, gbc);
			this.add(m_valueLabel);
			
			gbc = new GridBagConstraints();
			gbc.gridx = 1;
			gbc.gridy = gridy;
			gbc.weightx = 1.0;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = new Insets(12, 12, 0, 12);
			gridBagLayout.setConstraints(m_valueText, gbc);
			this.add(m_valueText);
		}

		@Override
		public boolean validateData()
		{
			String name = getName();
			String value = getValue();
			// A blank or whitespace-only name is rejected with an error and false, which keeps the
			// dialog open.
			if (((name != null) && (name.trim().length() <= 0)))
			{
				// name is blank
				MessageUtil.displayMessage(m_frame,
					m_bundle.getString("EnvironmentVariablesPanel.NoNameGiven.txt"),
					m_bundle.getString("EnvironmentVariablesPanel.Title.txt"),
					JOptionPane.ERROR_MESSAGE, -1);
				return false;
			}
			// A blank value only produces an informational message and still returns true, so
			// entries such as "NAME=" are accepted.
			if( ((value != null) && (value.trim().length() <= 0)) )
			{
				// value is blank
				MessageUtil.displayMessage(m_frame,
					m_bundle.getString("EnvironmentVariablesPanel.NoValueGiven.txt"),
					m_bundle.getString("EnvironmentVariablesPanel.Title.txt"),
					JOptionPane.INFORMATION_MESSAGE, -1);
				return true;
			}
			return true;
		}
	}
}
