package com.ralnoro.scheduler.visuals.swing;

import com.ralnoro.scheduler.model.BatchServerInfo;
import com.ralnoro.scheduler.model.DirectoryInfo;
import com.ralnoro.swing.visuals.util.Util;
import com.ralnoro.visuals.AutoSizingGridLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.border.TitledBorder;

public class DeployJobPanel extends StandardPanel
{
  // Serial ID for serializing this panel.
  private static final long                serialVersionUID;

  // Resource bundle for this class's message strings.
  private static final ResourceBundle      m_bundle;

  // The value that this class will assign to an existing job's configuration's batch server when requested to leave
  // the value unchanged.
  public static final String               BATCHSERVER_PRESERVE_PREVIOUS_VALUE;

  // The value that this class will assign to an existing job's "folder" when requested to leave the value unchanged.
  public static final String               FOLDER_PRESERVE_PREVIOUS_VALUE;

  /** Placeholder batch server that marks the request to preserve the previous value. */
  private static final BatchServerInfo     preserveServer;

  // The currently selected batch server.
  private BatchServerInfo                  m_batchserver;

  // The list of batch servers.
  private List<BatchServerInfo>            m_servers;

  // Contains any error message that was generated upon validation.
  private String                           m_errormsg;

  // Panel that contains the common components that are displayed regardless of operating system.
  private JPanel                           m_commonPanel;

  // Set when a key was released in the filename field since it gained focus.
  private boolean                          m_dirty                               = false;

  // Controls the dropdown list showing the target batch servers.
  private JLabel                           m_serverlabel;
  /**
   * When preservation is on, the first entry is the preserve placeholder rather than a real
   * server.
   */
  private JComboBox<BatchServerInfo>       m_comboServers                        = new JComboBox<>();

  // Text box for entering the filename or list of filenames to deploy.
  private JTextField                       m_filename                            = new JTextField();

  // Button to browse the file system and choose the file(s) to deploy.
  private JButton                          m_browse                              = new JButton();

  // Controls the dropdown list showing the directories on the currently selected batch server.
  private JLabel                           m_dirlabel;
  private JComboBox<DirectoryInfo>         m_directories                         = new JComboBox<>();

  // Create-new-directory button.
  private JButton                          m_newdir                              = new JButton();

  // Contains the job scheduling object name to be used
  private JLabel                           m_namelabel;
  private JTextField                       m_name                                = new JTextField();

  // "Save in folder" controls.
  private JLabel                           m_folderlabel;
  private JTextField                       m_folder                              = new JTextField();
  private JButton                          m_selectFolder                        = new JButton();

  /**
   * This panel is visible only while the selected server's operating system is 2.
   */
  private JPanel                           m_zOSPanel;

  // Controls the dropdown list showing the directories on the currently selected batch server on which to place the
  // job-execution instructions, or JCL in the case of zOS.
  private JComboBox<DirectoryInfo>         m_jcldirs                             = new JComboBox<>();

  // Displays the JCL (or whatever instructions are used to schedule the job indirectly).
  private JTextArea                        m_editpanel;

  // Hides the source filename field and its browse button.
  private boolean                          m_hideSource                          = false;

  // Enables the option of preserving the previous value of a configuration's properties.
  private boolean                          m_preserve                            = false;

  // Listener that is notified when the filename changes.
  private PropertyChangeListener           m_pclFilename                         = null;

  // Field separator if there is more than one file to deploy.
  public static final String               FILE_SEPARATOR                        = ";";

  // Preferred size of the input fields.
  private static final int                 FIELD_WIDTH                           = 350;
  private static final int                 FIELD_HEIGHT                          = 20;

  // Preferred size and rows of the JCL edit pane.
  private static final int                 PANE_WIDTH                            = 550;
  private static final int                 PANE_HEIGHT                           = 300;
  private static final int                 PANE_ROWS                             = 10;

  /**
   * The bundle sits beside this class, so the base name is
   * "com.ralnoro.scheduler.visuals.swing.PropertyBundle". A missing bundle or key fails class
   * initialization.
   */
  static
  {
    String strClassName = DeployJobPanel.class.getName();
    String strPackageName = strClassName.substring(0, strClassName.lastIndexOf('.'));
    String strBundlePath = strPackageName + ".PropertyBundle";

    // Now we instantiate the bundle.
    m_bundle = ResourceBundle.getBundle(strBundlePath, Locale.getDefault());

    // Read the aforementioned name used when deployed objects are to use their
    // pre-existing values.
    BATCHSERVER_PRESERVE_PREVIOUS_VALUE = m_bundle.getString("DeployJobPanel.BatchServer.PreservePreviousValue.txt");
    FOLDER_PRESERVE_PREVIOUS_VALUE = m_bundle.getString("DeployJobPanel.Folder.PreservePreviousValue.txt");
    serialVersionUID = 1L;

    // Now create a batch server object that our code may use to detect when
    // the user wants to preserve existing file-deployed object's property value.
    preserveServer = new BatchServerInfo(BATCHSERVER_PRESERVE_PREVIOUS_VALUE);
  }

  public DeployJobPanel(List<BatchServerInfo> stList)
  {
    this(stList, m_bundle.getString("DeployJobPanel.Title.txt"), false, false);
  }

  public DeployJobPanel(List<BatchServerInfo> stList, boolean hideSourceFile, boolean preservation)
  {
    this(stList, m_bundle.getString("DeployJobPanel.Title.txt"), hideSourceFile, preservation);
  }

  public DeployJobPanel(List<BatchServerInfo> stList, String title, boolean hideSourceFile, boolean preservation)
  {
    setName(title);

    // List of all batch servers
    m_servers = stList;

    // These flags must be set before _initialize, which reads m_preserve when filling the server
    // list and m_hideSource when building the panel.
    m_hideSource = hideSourceFile;
    m_preserve = preservation;

    //
    // Initialize the GUI components and forward them on for layout.
    _initialize();
  }

  // Release resources.
  public void saveSettingsAndCleanUp()
  {
    // After this, methods that use the nulled controls must not be called. That includes
    // getSelectedServer and both setSelectedServer overloads, which use m_comboServers.
    super.saveSettingsAndCleanUp();
    m_servers = null;

    m_commonPanel = null;
    m_serverlabel = null;
    m_comboServers = null;
    m_browse = null;
    m_dirlabel = null;
    m_newdir = null;
    m_namelabel = null;
    m_folderlabel = null;
    m_selectFolder = null;
  }

  ///////////////////BATCH SERVER LIST/////////////////////////////
  //
  // Return the selected server
  public BatchServerInfo getSelectedServer()
  {
    // If nothing changes, then the panel won't get the action event that we took.
    serverSelectionChanged();
    return m_batchserver;
  }

  // Set the selected server
  public boolean setSelectedServer(String id)
  {
    // The first entry whose id matches exactly is selected. If none matches, false is returned and
    // the selection is left alone. When preservation is on, the preserve entry is searched too.
    int num = m_comboServers.getItemCount();
    for (int i = 0; i < num; i++)
    {
      BatchServerInfo binfo = (BatchServerInfo) m_comboServers.getItemAt(i);
      if (binfo.getId().compareTo(id) == 0)
      {
        m_comboServers.setSelectedIndex(i);
        // If nothing changes, then the panel won't get the action event that
        // we took.
        serverSelectionChanged();
        return true;
      }
    }
    return false;
  }

  // Set the selected server
  public boolean setSelectedServer(BatchServerInfo info)
  {
    int num = m_comboServers.getItemCount();
    for (int i = 0; i < num; i++)
    {
      BatchServerInfo binfo = (BatchServerInfo) m_comboServers.getItemAt(i);
      // Servers are matched by name here, not by id as in the other overload.
      if (binfo.getName().compareTo(info.getName()) == 0)
      {
        m_comboServers.setSelectedIndex(i);
        // If nothing changes, then the panel won't get the action event that
        // we took.
        serverSelectionChanged();
        return true;
      }
    }
    return false;
  }

  ///////////////////DIRECTORY LIST////////////////////////////////
  //
  // Return all directories in the list
  public List<DirectoryInfo> getDirectories()
  {
    // This returns a new list, so changing it does not change the combo box.
    List<DirectoryInfo> directories = new ArrayList<>();

    int num = m_directories.getItemCount();
    for (int i = 0; i < num; i++)
    {
      DirectoryInfo info = (DirectoryInfo) m_directories.getItemAt(i);
      directories.add(info);
    }
    return directories;
  }

  // Return the selected directory
  public DirectoryInfo getSelectedDirectory()
  {
    // The result is null when the selected server has no directories.
    return (DirectoryInfo) m_directories.getSelectedItem();
  }

  // Set the selected directory
  public boolean setSelectedDirectory(String dirname)
  {
    int num = m_directories.getItemCount();
    for (int i = 0; i < num; i++)
    {
      DirectoryInfo binfo = (DirectoryInfo) m_directories.getItemAt(i);
      // Resynchronising the server does not rebuild the directory list unless the server changed,
      // so the directory just selected stays selected.
      if (binfo.getName().compareTo(dirname) == 0)
      {
        m_directories.setSelectedIndex(i);
        // If nothing changes, then the panel won't get the action event that
        // we took.
        serverSelectionChanged();
        return true;
      }
    }
    return false;
  }

  public boolean setSelectedDirectory(DirectoryInfo info)
  {
    int num = m_directories.getItemCount();
    for (int i = 0; i < num; i++)
    {
      DirectoryInfo binfo = (DirectoryInfo) m_directories.getItemAt(i);
      if (binfo.getName().compareTo(info.getName()) == 0)
      {
        m_directories.setSelectedIndex(i);
        // If nothing changes, then the panel won't get the action event that
        // we took.
        serverSelectionChanged();
        return true;
      }
    }
    return false;
  }

  // Return the selected zOS JCL directory
  public DirectoryInfo getSelectedJCLDirectory()
  {
    // This list is only filled for a zOS server (operating system 2), so otherwise the result is
    // null.
    return (DirectoryInfo) m_jcldirs.getSelectedItem();
  }

  // Set the selected zOS JCL directory
  public boolean setSelectedJCLDirectory(DirectoryInfo info)
  {
    int num = m_jcldirs.getItemCount();
    for (int i = 0; i < num; i++)
    {
      DirectoryInfo binfo = (DirectoryInfo) m_jcldirs.getItemAt(i);
      if (binfo.getName().compareTo(info.getName()) == 0)
      {
        m_jcldirs.setSelectedIndex(i);
        // If nothing changes, then the panel won't get the action event that
        // we took.
        serverSelectionChanged();
        return true;
      }
    }
    return false;
  }

  // Return the number of directories
  public int getNumDirectories()
  {
    return m_directories.getItemCount();
  }

  ///////////////////JOBNAME////////////////////////////////
  //
  // Return the job's name
  public String getJobName()
  {
    return m_name.getText();
  }

  public boolean setJobName(String name)
  {
    m_name.setText(name);
    return true;
  }

  ///////////////////FILENAME/Title/////////////////////////
  //
  // Return the job's filename
  public String getFilename()
  {
    String filename = m_filename.getText();
    return filename;
  }

  public boolean isJobNameVisible()
  {
    return m_name.isVisible();
  }

  // A helper method to see if we have a source file or a list of files to deploy
  // list comes in as a ';' separated list
  private void checkFilenameforList()
  {
    // Any separator makes the text a list, so "a.jcl;b.jcl" hides the job name and "a.jcl" shows
    // it. A lone trailing ";" also counts as a list.
    String filename = m_filename.getText();
    int index = filename.indexOf(DeployJobPanel.FILE_SEPARATOR);
    if (index >= 0)
    {
      // If we have a list, name is meaningless
      m_namelabel.setVisible(false);
      m_name.setVisible(false);
    }
    else
    {
      m_namelabel.setVisible(true);
      m_name.setVisible(true);
    }
  }

  public boolean setFilename(String name)
  {
    // Check to see if we have a list, and if we do, set the visual
    // state appropriately
    m_filename.setText(name);
    checkFilenameforList();

    // Old and new values differ, so the event is always delivered. A property change with equal
    // old and new values would be dropped. Listeners hear it only under the "setText" name.
    m_filename.firePropertyChange("setText", false, true);
    return true;
  }

  ///////////////////FOLDER NAME/////////////////////////
  //
  // Return the selected folder
  public String getFolder()
  {
    return m_folder.getText();
  }

  // Set the selected folder
  public boolean setFolder(String name)
  {
    m_folder.setText(name);
    // The tooltip shows the whole value when it is wider than the field.
    m_folder.setToolTipText(name);

    m_folder.firePropertyChange("setText", false, true);
    return true;
  }

  // Return the current zOS JCL
  public String getJCL()
  {
    // The result is null whenever the selected server is not zOS, because the JCL panel is then
    // hidden.
    if (m_zOSPanel.isVisible() == true)
    {
      return m_editpanel.getText();
    }
    return null;
  }

  // Set the current zOS JCL
  public boolean setJCL(String text)
  {
    // While the JCL panel is hidden, the text is discarded and false is returned, so select a zOS
    // server first.
    if (m_zOSPanel.isVisible() == true)
    {
      m_editpanel.setText(text);
      m_editpanel.firePropertyChange("setJCL", false, true);
      return true;
    }
    return false;
  }

  public boolean addDirectory(DirectoryInfo dir)
  {
    // A server must be selected. The server's own addDirectory decides whether the directory is
    // accepted. On false neither combo is touched, and on true the new entry is also selected.
    if (m_batchserver.addDirectory(dir) == true)
    {
      m_directories.addItem(dir);
      m_directories.setSelectedItem(dir);
      // 2 is the zOS operating system
      if (m_batchserver.getOperatingSystem() == 2)
      {
        m_jcldirs.addItem(dir);
        m_jcldirs.setSelectedItem(dir);
      }
      return true;
    }
    return false;
  }

  /**
   * The button is hidden until a listener exists. Invalidating lets the layout make room for it.
   */
  public void addNewDirListener(ActionListener al)
  {
    m_newdir.addActionListener(al);
    m_newdir.setVisible(true);
    m_commonPanel.invalidate();
  }

  public void addDirListener(ActionListener al)
  {
    m_directories.addActionListener(al);
  }

  public void addBrowseListener(ActionListener al)
  {
    m_browse.addActionListener(al);
    // While the source file is hidden, the browse button stays hidden even with a listener.
    if (m_hideSource == false)
    {
      m_browse.setVisible(true);
    }
    m_commonPanel.invalidate();

  }

  public void addSelectFolderListener(ActionListener al)
  {
    m_selectFolder.addActionListener(al);
    m_selectFolder.setVisible(true);
    m_commonPanel.invalidate();
  }

  public void addFilenameListener(PropertyChangeListener pcl)
  {
    // Set property change listener on filename component so that whenever the filename changes, we get notified and
    // act accordingly.
    m_pclFilename = pcl;
    // The listener hears only the "setText" events this class fires, not every edit. Only the last
    // listener passed is remembered for resetFilenameListener.
    m_filename.addPropertyChangeListener("setText", m_pclFilename);
  }

  public void resetFilenameListener(PropertyChangeListener pcl)
  {
    if (m_pclFilename != null)
    {
      // Only the most recently added listener is removed, so any earlier ones stay registered.
      m_filename.removePropertyChangeListener("setText", m_pclFilename);
    }
    addFilenameListener(pcl);
  }

  public void addBatchServerListener(ActionListener al)
  {
    m_comboServers.addActionListener(al);
  }

  public void addJCLListener(PropertyChangeListener pcl)
  {
    // The listener is notified only by setJCL, not by typing in the text area.
    m_editpanel.addPropertyChangeListener("setJCL", pcl);
  }

  public String getErrorMessage()
  {
    // This is null after a successful validateData and keeps the last failure until validation
    // runs again.
    return m_errormsg;
  }

  // Method called to validate the data entered by the user in this panel.
  public boolean validateData()
  {
    // Test the directory
    // (Only if the user is not requesting that previous values be preserved.)
    DirectoryInfo directory = getSelectedDirectory();
    // The checks run in a fixed order and stop at the first failure: directory, filename, job
    // name, folder, then JCL directory. With preservation on, the directory check is skipped.
    if (m_preserve == false)
    {
      if (directory == null || directory.getPath().length() <= 0)
      {
        m_errormsg = m_bundle.getString("DeployJobPanel.Error.Invalid_DirName.txt");
        return false;
      }
    }

    // Test the filename
    String filename = getFilename();
    // This applies even when the filename field is hidden, so callers hiding it must still supply
    // a value through setFilename.
    if (filename == null || filename.length() <= 0)
    {
      m_errormsg = m_bundle.getString("DeployJobPanel.Error.Invalid_Filename.txt");
      return false;
    }

    // Test the name
    String name = getJobName();
    if (name == null || name.length() <= 0)
    {
      m_errormsg = m_bundle.getString("DeployJobPanel.Error.Invalid_JobName.txt");
      return false;
    }

    // Test the folder
    String folder = getFolder();
    if (folder == null || folder.length() <= 0)
    {
      m_errormsg = m_bundle.getString("DeployJobPanel.Error.Invalid_Folder.txt");
      return false;
    }

    // Test the jcl directory if the selected system is zos
    if (m_zOSPanel.isVisible() == true)
    {
      directory = getSelectedJCLDirectory();
      if (directory == null || directory.getPath().length() <= 0)
      {
        m_errormsg = m_bundle.getString("DeployJobPanel.Error.Invalid_JCLDirName.txt");
        return false;
      }
    }

    m_errormsg = null;
    return true;
  }

  //////////////////////////////////////////////////
  private void _initialize()
  {
    // The preserve entry is added first so that it becomes the initially selected server. The
    // folder is preset to the preserve text, so the folder check in validateData passes.
    if (m_preserve)
    {
      setFolder(FOLDER_PRESERVE_PREVIOUS_VALUE);

      // Add the reserved preserve-previous-value server to the beginning of the list.
      m_comboServers.addItem(preserveServer);
    }

    // Add all servers to pulldown list
    Iterator<BatchServerInfo> it = m_servers.iterator();
    // m_servers must not be null. An empty list is allowed.
    while (it.hasNext() == true)
    {
      BatchServerInfo server = (BatchServerInfo) it.next();
      m_comboServers.addItem(server);
    }

    // The listener is added only after the items are in place, because adding the first item
    // selects it and fires an action event. An earlier listener would run serverSelectionChanged
    // before m_zOSPanel exists.
    m_comboServers.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Call our routine that needs to run when the server changes.
        serverSelectionChanged();
      }
    });

    // Pressing Enter in the field announces the filename even if no key release was seen.
    m_filename.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        checkFilenameforList();

        // Cause the listener to be notified.
        m_filename.firePropertyChange("setText", false, true);
      }
    });

    // The change is announced on focus loss only if a key was released since focus was gained.
    // Text changed without a key, such as by a mouse paste, is not announced until Enter is
    // pressed.
    m_filename.addFocusListener(new FocusListener()
    {
      public void focusGained(FocusEvent e)
      {
        m_dirty = false;
      }

      public void focusLost(FocusEvent e)
      {
        if (m_dirty == true)
        {
          checkFilenameforList();

          // Cause the listener to be notified.
          m_filename.firePropertyChange("setText", false, true);
        }
      }
    });

    m_filename.addKeyListener(new KeyListener()
    {
      public void keyPressed(KeyEvent e)
      {
      }

      public void keyReleased(KeyEvent e)
      {
        m_dirty = true;
      }

      public void keyTyped(KeyEvent e)
      {
      }

    });

    // Both panels must exist before serverSelectionChanged runs, since it shows or hides
    // m_zOSPanel.
    createCommonPanel();
    createzOSPanel();
    layoutComponents();
    // This fills m_batchserver and both directory lists from the first combo entry. With no
    // servers and preservation off, the combo is empty and m_batchserver stays null.
    serverSelectionChanged();
  }

  private void createCommonPanel()
  {
    m_commonPanel = new JPanel();

    String serverText = m_bundle.getString("DeployJobPanel.BatchServerLabel.txt");
    m_serverlabel = new JLabel(Util.getLabelWithoutMnemonic(serverText));
    m_serverlabel.setDisplayedMnemonic(Util.getDisplayedMnemonic(serverText));
    m_serverlabel.setLabelFor(m_comboServers);

    String dirText = m_bundle.getString("DeployJobPanel.DirectoryLabel.txt");
    m_dirlabel = new JLabel(Util.getLabelWithoutMnemonic(dirText));
    m_dirlabel.setDisplayedMnemonic(Util.getDisplayedMnemonic(dirText));
    m_dirlabel.setLabelFor(m_directories);

    String newdirText = m_bundle.getString("DeployJobPanel.NewDir.txt");
    m_newdir.setText(Util.getLabelWithoutMnemonic(newdirText));
    m_newdir.setMnemonic(Util.getDisplayedMnemonic(newdirText));
    m_newdir.setDisplayedMnemonicIndex(Util.getDisplayedMnemonicIndex(newdirText));

    String fileText = m_bundle.getString("DeployJobPanel.FilenameLabel.txt");
    JLabel filelabel = new JLabel(Util.getLabelWithoutMnemonic(fileText));
    filelabel.setDisplayedMnemonic(Util.getDisplayedMnemonic(fileText));
    filelabel.setLabelFor(m_filename);

    String browseText = m_bundle.getString("DeployJobPanel.Browse.txt");
    m_browse.setText(Util.getLabelWithoutMnemonic(browseText));
    m_browse.setMnemonic(Util.getDisplayedMnemonic(browseText));
    m_browse.setDisplayedMnemonicIndex(Util.getDisplayedMnemonicIndex(browseText));

    // Job name label.
    String nameText = m_bundle.getString("DeployJobPanel.JobNameLabel.txt");
    m_namelabel = new JLabel(Util.getLabelWithoutMnemonic(nameText));
    m_namelabel.setDisplayedMnemonic(Util.getDisplayedMnemonic(nameText));
    m_namelabel.setLabelFor(m_name);

    // Folder label and read-only folder field.
    String folderText = m_bundle.getString("DeployJobPanel.FolderLabel.txt");
    m_folderlabel = new JLabel(Util.getLabelWithoutMnemonic(folderText));
    m_folderlabel.setDisplayedMnemonic(Util.getDisplayedMnemonic(folderText));
    m_folderlabel.setLabelFor(m_folder);
    // The folder cannot be typed in and changes only through setFolder.
    m_folder.setEditable(false);

    String selectText = m_bundle.getString("DeployJobPanel.Select.txt");
    m_selectFolder.setText(Util.getLabelWithoutMnemonic(selectText));
    m_selectFolder.setMnemonic(Util.getDisplayedMnemonic(selectText));
    m_selectFolder.setDisplayedMnemonicIndex(Util.getDisplayedMnemonicIndex(selectText));

    //
    // Find maximum size of the 3 action buttons.
    //
    MaxDimension dim = new MaxDimension(0, 0);
    dim.max(m_newdir.getPreferredSize());
    dim.max(m_browse.getPreferredSize());
    dim.max(m_selectFolder.getPreferredSize());

    // Make all buttons same size.
    m_newdir.setPreferredSize(dim);
    m_browse.setPreferredSize(dim);
    m_selectFolder.setPreferredSize(dim);

    // Columns are 0 for labels, 1 to 2 for fields and 3 for buttons. Rows are 0 server, 1 file, 2
    // directory, 3 name and 4 folder. Buttons get a smaller top inset than the fields in their
    // row.
    GridBagConstraints gbc_serversLabel = new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0);
    GridBagConstraints gbc_servers = new GridBagConstraints(1, 0, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0);
    GridBagConstraints gbc_filenameLabel = new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(12, 0, 0, 5), 0, 0);
    GridBagConstraints gbc_filename = new GridBagConstraints(1, 1, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(12, 0, 0, 5), 0, 0);
    GridBagConstraints gbc_browse = new GridBagConstraints(3, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 0, 0, 5), 0, 0);
    GridBagConstraints gbc_directoriesLabel = new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(12, 0, 0, 5), 0, 0);
    // Without horizontal fill the directory combo keeps its preferred width.
    GridBagConstraints gbc_directories = new GridBagConstraints(1, 2, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(12, 0, 0, 5), 0, 0);
    GridBagConstraints gbc_newdir = new GridBagConstraints(3, 2, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 0, 0, 5), 0, 0);
    GridBagConstraints gbc_nameLabel = new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(7, 0, 0, 5), 0, 0);
    GridBagConstraints gbc_name = new GridBagConstraints(1, 3, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(7, 0, 0, 5), 0, 0);
    GridBagConstraints gbc_folderLabel = new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(7, 0, 0, 5), 0, 0);
    GridBagConstraints gbc_folder = new GridBagConstraints(1, 4, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(7, 0, 0, 5), 0, 0);
    GridBagConstraints gbc_selectFolder = new GridBagConstraints(3, 4, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0);

    // Give the server, directory, file and name fields the same preferred size.
    Dimension fielddim = new Dimension(FIELD_WIDTH, FIELD_HEIGHT);
    m_comboServers.setPreferredSize(fielddim);
    m_directories.setPreferredSize(fielddim);
    m_directories.setAutoscrolls(true);

    // Render directories by name, with the path as tooltip of the selected one.
    m_directories.setRenderer(new MyCellRenderer());

    m_filename.setPreferredSize(fielddim);
    if (m_hideSource == true)
    {
      filelabel.setVisible(false);
      m_filename.setVisible(false);
    }

    m_name.setPreferredSize(fielddim);

    m_commonPanel.setLayout(new GridBagLayout());
    m_commonPanel.add(m_serverlabel, gbc_serversLabel);
    m_commonPanel.add(m_comboServers, gbc_servers);
    m_commonPanel.add(m_dirlabel, gbc_directoriesLabel);
    m_commonPanel.add(m_directories, gbc_directories);
    m_commonPanel.add(m_newdir, gbc_newdir);
    m_commonPanel.add(filelabel, gbc_filenameLabel);
    m_commonPanel.add(m_filename, gbc_filename);
    m_commonPanel.add(m_browse, gbc_browse);
    m_commonPanel.add(m_namelabel, gbc_nameLabel);
    m_commonPanel.add(m_name, gbc_name);
    m_commonPanel.add(m_folderlabel, gbc_folderLabel);
    m_commonPanel.add(m_folder, gbc_folder);
    m_commonPanel.add(m_selectFolder, gbc_selectFolder);

    // These buttons stay hidden until their listeners are added.
    m_newdir.setVisible(false);
    m_browse.setVisible(false);
  }

  ////////////////////////////////////////////////////////////////////
  //
  // Custom renderer for the directory list
  //
  private static class MyCellRenderer extends JLabel implements ListCellRenderer
  {
    private static final long serialVersionUID = 1L;

    public MyCellRenderer()
    {
      setOpaque(true);
    }

    @SuppressWarnings("rawtypes")
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
      DirectoryInfo dir = (DirectoryInfo) value;
      if (dir != null)
      {
        setText(dir.getName());
        Color highlight = new Color(1);
        setForeground((isSelected == true) ? Color.WHITE : highlight);
        setBackground((isSelected == true) ? highlight : Color.WHITE);
        // The path tooltip is shown only for the selected entry. A null value clears just the
        // text, so colours and tooltip carry over from the previous cell because one label renders
        // every cell.
        setToolTipText((isSelected == true) ? dir.getPath() : "");
      }
      else
      {
        setText("");
      }

      return this;
    }

  }

  private void serverSelectionChanged()
  {
    // Check to see whether the server combo box is visible. If not, then we
    // have no server/file combination. We'll let the other handlers deal with
    // that dilemna. The important thing for us is to hide the zOS panel.
    if (m_comboServers.isVisible() == false)
    {
      m_zOSPanel.setVisible(false);
      return;
    }

    BatchServerInfo oSelectedItem = (BatchServerInfo) m_comboServers.getSelectedItem();
    // The lists are rebuilt only when a different object is selected (identity, not equals).
    // Reselecting the current server keeps the chosen directory, which is why the setters can call
    // this method freely.
    if (m_batchserver != oSelectedItem)
    {
      m_batchserver = oSelectedItem;
      // Clearing and refilling m_directories fires action events to any listener added through
      // addDirListener.
      m_directories.removeAllItems();
      m_jcldirs.removeAllItems();

      Iterator<?> it = m_batchserver.getDirectories().iterator();
      while (it.hasNext() == true)
      {
        DirectoryInfo dir = (DirectoryInfo) it.next();
        m_directories.addItem(dir);
        // 2 is the zOS operating system
        if (m_batchserver.getOperatingSystem() == 2)
        {
          m_jcldirs.addItem(dir);
        }
      }

      // Disable the directory combo box and its related controls if the reserved preserve-previous-value server was
      // selected for the batch server. Otherwise, enable the controls.
      boolean bEnable = (m_batchserver.equals(DeployJobPanel.preserveServer)) == false;
      m_directories.setEnabled(bEnable);
      m_newdir.setEnabled(bEnable);
      m_jcldirs.setEnabled(bEnable);

      // Only the zOS operating system (2) shows the JCL panel.
      switch (m_batchserver.getOperatingSystem())
      {
      case -1:
        m_zOSPanel.setVisible(false);
        break;

      case 0:
        m_zOSPanel.setVisible(false);
        break;

      case 1:
        m_zOSPanel.setVisible(false);
        break;

      case 2:
        m_zOSPanel.setVisible(true);
        break;

      case 3:
        m_zOSPanel.setVisible(false);
        break;

      default:
        break;
      }
      // The window is repacked because showing or hiding the JCL panel changes the needed size.
      // There is no window yet while the panel is being constructed.
      Window parentWindow = (Window) getTopLevelAncestor();
      if (parentWindow != null)
      {
        parentWindow.pack();
      }
    }
    // No server is selected: hide the zOS panel.
    else if (m_batchserver == null)
    {
      m_zOSPanel.setVisible(false);
    }
  }

  private void createzOSPanel()
  {
    m_zOSPanel = new JPanel();
    m_zOSPanel.setBorder(new TitledBorder(m_bundle.getString("DeployJobPanel.JCLDirectoryTitleBorder.txt")));
    String dirText = m_bundle.getString("DeployJobPanel.JCLDirectoryLabel.txt");
    JLabel dirlabel = new JLabel(Util.getLabelWithoutMnemonic(dirText));
    dirlabel.setDisplayedMnemonic(Util.getDisplayedMnemonic(dirText));
    dirlabel.setLabelFor(m_jcldirs);

    m_editpanel = new JTextArea();
    m_editpanel.setLineWrap(false);
    m_editpanel.setRows(PANE_ROWS);
    JScrollPane scrollpane = new JScrollPane(m_editpanel);
    scrollpane.setPreferredSize(new Dimension(PANE_WIDTH, PANE_HEIGHT));

    GridBagConstraints gbc_directoriesLabel = new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(1, 5, 0, 5), 0, 0);
    // The large horizontal weight gives nearly all extra width to the combo rather than its label.
    GridBagConstraints gbc_directories = new GridBagConstraints(1, 0, 1, 1, 25.0, 1.0, GridBagConstraints.NORTHWEST,
                                                                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5),
                                                                0, 0);
    // The text area spans PANE_ROWS grid rows below the directory row and fills both ways.
    GridBagConstraints gbc_editpanel = new GridBagConstraints(0, 1, 2, PANE_ROWS, 1.0, 1.0, GridBagConstraints.SOUTHWEST,
                                                              GridBagConstraints.BOTH, new Insets(7, 5, 5, 5), 0, 0);

    m_zOSPanel.setLayout(new GridBagLayout());
    m_zOSPanel.add(dirlabel, gbc_directoriesLabel);
    m_zOSPanel.add(m_jcldirs, gbc_directories);
    m_zOSPanel.add(scrollpane, gbc_editpanel);
  }

  private void layoutComponents()
  {
    int rows = 0;
    int cols = 1;
    int hGap = 10;
    int vGap = 10;
    AutoSizingGridLayout mainLayout = new AutoSizingGridLayout(rows, cols, hGap, vGap, false, false, false);
    mainLayout.setIgnoreSizeOfNonVisibleComponents(true);
    setLayout(mainLayout);

    // Add each panel of controls.
    add(m_commonPanel);
    add(m_zOSPanel);
  }
}
