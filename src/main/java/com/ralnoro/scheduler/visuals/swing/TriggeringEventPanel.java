/*
 * Builds the Swing panel where a user picks what starts a flow: run it now, run it manually, or
 * fire it on one or more events. __initialize reads the flow's scheduler once. If the scheduler
 * supports multiple triggers it builds a MultiSelectPanel (radio buttons, an available/chosen dual
 * list and a grouping panel); otherwise it builds a SingleSelectPanel (a combo box). The outer
 * panel owns the flow and the event list m_lstEvents, which both inner panels read, and its add,
 * remove, refresh and reset calls go to whichever inner panel was built. moveDataToView fills the
 * view from that state, moveViewToData writes the choice back to the flow, and
 * saveSettingsAndCleanUp nulls the references, so it must come last.
 */
package com.ralnoro.scheduler.visuals.swing;

import com.ralnoro.scheduler.model.AbstractEventInfo;
import com.ralnoro.scheduler.model.CompareDisplayInfoObjects;
import com.ralnoro.scheduler.model.DisplayInfo;
import com.ralnoro.scheduler.model.FileEventInfo;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.GroupingEventInfo;
import com.ralnoro.scheduler.model.SchedulerServerInfo;
import com.ralnoro.scheduler.model.TimeEventInfo;
import com.ralnoro.scheduler.model.TriggerEventInfo;
import com.ralnoro.swing.models.CollectionToListModelAdapter;
import com.ralnoro.swing.visuals.dualselector.DualListSelector;
import com.ralnoro.swing.visuals.util.Util;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TreeSet;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * This panel contains the triggering event selection.
 */
public class TriggeringEventPanel extends StandardPanel
{
	//Class Constants
	private static final long serialVersionUID = 1;
	/**
	 * Shared by all instances and inner classes for every label, tooltip and message; loaded once
	 * for the default locale.
	 */
	private final static ResourceBundle m_bundle;
	
	/**
	 * Derives the bundle path from this class's package, e.g. a.b.TriggeringEventPanel gives
	 * a.b.PropertyBundle; if getBundle throws MissingResourceException, class initialization
	 * fails.
	 */
	static
	{
		String strClassName = TriggeringEventPanel.class.getName();
		String strPackageName = strClassName.substring(0,strClassName.lastIndexOf('.'));
		String strBundlePath = strPackageName + ".PropertyBundle";
		m_bundle = ResourceBundle.getBundle(strBundlePath, Locale.getDefault());
	}
	
	private FlowInfo m_objFlow;
	private Frame m_frame;
	/**
	 * Events offered for this flow. __initialize and reset load it with
	 * getFlowTriggerEvents("Event") in multi mode and getFlowTriggerEvents() in single mode.
	 */
	private List<TriggerEventInfo> m_lstEvents;
	private JButton m_triggerOptions;
	/**
	 * Either a MultiSelectPanel or a SingleSelectPanel, fixed when the panel is built; the
	 * dispatch methods check which one with instanceof.
	 */
	private StandardPanel m_selectionPanel;
	
	/**
	 * Constructs the panel.
	 */
	public TriggeringEventPanel(FlowInfo flow, Frame frame)
	{
		super();
		m_objFlow = flow;
		m_frame = frame;
		// m_objFlow must be set before __initialize, which reads the flow's name and scheduler and
		// the inner panels' setup reads the flow too.
		__initialize();
	}

	@Override
	public void saveSettingsAndCleanUp() {
		// Once the references below are nulled, any further dispatching call on this panel reaches
		// a null m_selectionPanel or m_lstEvents.
		super.saveSettingsAndCleanUp();
		m_selectionPanel.saveSettingsAndCleanUp();
		m_objFlow = null;
		this.m_lstEvents = null;
		this.m_triggerOptions = null;
		this.m_selectionPanel = null;
	}
	/**
	 * Adds the action listener for the trigger options button and makes the button visible.
	 * @param al The <code>ActionListener</code> that will be notified when the button is clicked.
	 */
	public void addTriggerListener(ActionListener al)
	{
		// Each call adds another listener, so calling twice makes one click notify both.
		m_triggerOptions.addActionListener(al);
		m_triggerOptions.setVisible(true);
	}
	
	/**
	 * Adds a trigger event, unless it is a file event and the scheduler does not support file events.
	 * @param event the trigger event to add
	 * @return false if the event was rejected, true otherwise
	 */
	public boolean addTriggerEvent(TriggerEventInfo event)
	{
		// A rejected file event returns before anything is touched, so m_lstEvents and the view
		// stay unchanged.
		if(event.getEvent() instanceof FileEventInfo)
		{
			if(!m_objFlow.getScheduler().isFileEventSupported())
			{
				return false;
			}
		}
		
		// The event goes into the shared list and into the inner view: the multi panel puts it in
		// the chosen set, and the single panel adds it to the combo box and selects it.
		m_lstEvents.add(event);
		if(m_selectionPanel instanceof MultiSelectPanel)
		{
			MultiSelectPanel mp = (MultiSelectPanel)m_selectionPanel;
			mp.addTriggerEvent(event);
		}
		else if(m_selectionPanel instanceof SingleSelectPanel)
		{
			SingleSelectPanel sp = (SingleSelectPanel)m_selectionPanel;
			sp.addTriggerEvent(event);
		}
		
		// In multi mode refresh runs setModel, which rebuilds both sets from the flow's current
		// trigger and m_lstEvents, so that rebuild decides which side the new event ends up on.
		refresh();
		return true;
	}
	
	/**
	 * Multi mode returns the contents of the chosen list; single mode, or any other panel type,
	 * returns null.
	 */
	public TriggerEventInfo[] getSelectedEvents()
	{
		if(m_selectionPanel instanceof MultiSelectPanel)
		{
			MultiSelectPanel mp = (MultiSelectPanel)m_selectionPanel;
			return mp.mc_dualList.getSelectedValues();
		}
		else if(m_selectionPanel instanceof SingleSelectPanel)
		{
			return null;
		}
		return null;
	}
	
	public boolean removeTriggerEvent(TriggerEventInfo event)
	{
		// List.remove(Object) drops the first element equal to the event and does nothing if there
		// is none; the method returns true either way.
		m_lstEvents.remove(event);
		if(m_selectionPanel instanceof MultiSelectPanel)
		{
			MultiSelectPanel mp = (MultiSelectPanel)m_selectionPanel;
			mp.removeTriggerEvent(event);
		}
		else if(m_selectionPanel instanceof SingleSelectPanel)
		{
			SingleSelectPanel sp = (SingleSelectPanel)m_selectionPanel;
			sp.removeTriggerEvent(event);
		}
		refresh();
		return true;
	}
	
	/**
	 * Refresh the displayed events
	 */
	public void refresh()
	{
		if(m_selectionPanel instanceof MultiSelectPanel)
		{
			MultiSelectPanel mp = (MultiSelectPanel)m_selectionPanel;
			mp.refresh();
		}
		else if(m_selectionPanel instanceof SingleSelectPanel)
		{
			SingleSelectPanel sp = (SingleSelectPanel)m_selectionPanel;
			sp.refresh();
		}
		
		// Marks the outer panel as changed, even though the multi panel's own refresh clears the
		// inner panel's flag through moveDataToView.
		setDataChanged(true);
	}
	
	/**
	 * Reset the panel to use the new flow data.
	 */
	public void reset(FlowInfo info)
	{
		// Only the flow and list are replaced; the single or multi mode chosen in __initialize is
		// kept even if the new flow's scheduler differs.
		m_objFlow = info;
		if(m_selectionPanel instanceof MultiSelectPanel)
		{
			m_lstEvents  = m_objFlow.getFlowTriggerEvents("Event");
			MultiSelectPanel mp = (MultiSelectPanel)m_selectionPanel;
			mp.reset();
		}
		else if(m_selectionPanel instanceof SingleSelectPanel)
		{
			m_lstEvents  = m_objFlow.getFlowTriggerEvents();
			SingleSelectPanel sp = (SingleSelectPanel)m_selectionPanel;
			sp.reset();
		}
		// The inner reset runs first so the single panel's combo is emptied before moveDataToView
		// refills it; refresh then leaves the panel marked as changed.
		this.moveDataToView();
		this.refresh();
	}
	
	@Override
	public boolean validateData()
	{
		return m_selectionPanel.validateData();
	}

	@Override
	public boolean moveDataToView() {
		m_selectionPanel.moveDataToView();
		setDataChanged(false);
		return true;
	}

	@Override
	public boolean moveViewToData() {
		// The outer list is written first, and the multi panel's moveViewToData then overwrites
		// the flow's event list with the dual list's contents, so the dual list wins in that mode.
		m_objFlow.setTriggerEventList(m_lstEvents);
		m_selectionPanel.moveViewToData();
		return true;
	}
	
	/**
	 * Returns one trimmed toString per event, in list order, skipping null strings; e.g. events
	 * printing " A " and "B" give ["A", "B"].
	 */
	public ArrayList<String> getDependenciesList()
	{
		ArrayList<String> curr_dep = new ArrayList<String>();
		int numDependencies = m_lstEvents.size();
		for(int i = 0 ; i < numDependencies ; i++)
		{
			TriggerEventInfo entry = m_lstEvents.get(i);
			String dep = entry.toString();
			if(dep != null)
			{
				curr_dep.add(dep.trim());
			}
		}
		
		return curr_dep;
	}
	
	private void __initialize()
	{
		String triggeroptionText = m_bundle.getString("TriggeringEventPanel.TriggerOption.txt");
		// Util splits the bundle text into the plain label, the mnemonic key and the index at
		// which to underline it.
		m_triggerOptions = new JButton(Util.getLabelWithoutMnemonic(triggeroptionText));
		m_triggerOptions.setMnemonic(Util.getDisplayedMnemonic(triggeroptionText));
		m_triggerOptions.setDisplayedMnemonicIndex(Util.getDisplayedMnemonicIndex(triggeroptionText));
		SchedulerServerInfo sinfo = m_objFlow.getScheduler();

		JLabel description1 = new JLabel(MessageFormat.format(m_bundle.getString("TriggeringEventPanel.CommonDescription.fmt"),
															 m_objFlow.getName()));
		JLabel description2 = null;
		JLabel description3 = null;
		
		//check to see if this is a resubmittable flow
		String desc2 = null;
		String desc3 = null;

		// A flow that was already submitted gets the resubmission note in row 2, pushing the
		// scheduler description to row 3; otherwise desc3 stays null and row 3 is a JLabel with no
		// text.
		if(m_objFlow.isFlowSubmitted())
		{
			desc2 = m_bundle.getString("TriggeringEventPanel.ResubmissionDescription.txt");
		}
		String desc = null;
		// Both description formats take the scheduler name as argument {0}; the choice depends
		// only on whether file events may act as triggers.
		if(sinfo.isFileEventSupportedAsTriggers())
		{
			desc = MessageFormat.format(m_bundle.getString("TriggeringEventPanel.TimeFileDescription.fmt"),
			 			 sinfo.getName());
		}
		else
		{
			desc = MessageFormat.format(m_bundle.getString("TriggeringEventPanel.TimeOnlyDescription.fmt"),
			 					 		sinfo.getName());
		}
		
		if(desc2 != null)
		{
			desc3 = desc;
		}
		else
		{
			desc2 = desc;
		}
		
		JSeparator sepSeparator = null;
		
		// Multiple-trigger support picks the dual-list panel; the list is loaded before the panel
		// is built because the panel's setup reads m_lstEvents.
		if(sinfo.isMultiTriggersSupported())
		{
			m_lstEvents  = m_objFlow.getFlowTriggerEvents("Event");
			m_selectionPanel = new MultiSelectPanel();
		}
		else
		{
			m_lstEvents  = m_objFlow.getFlowTriggerEvents();
			m_selectionPanel = new SingleSelectPanel();
		}
		description2 = new JLabel( desc2);
		description3 = new JLabel( desc3 );
		
		sepSeparator = new JSeparator(SwingConstants.HORIZONTAL);

		// Rows 0 to 2 hold the descriptions, row 3 a separator spanning 10 columns, and row 4 the
		// selection panel over columns 0 to 8 with the options button right-aligned in column 9.
		this.setLayout(new GridBagLayout());
		this.add(description1,	  new GridBagConstraints(0, 0, 5, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 5, 0), 0, 0) );
		this.add(description2,	  new GridBagConstraints(0, 1, 5, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 5, 0), 0, 0) );
		this.add(description3,	  new GridBagConstraints(0, 2, 5, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 10, 0), 0, 0) );
		this.add(sepSeparator,    new GridBagConstraints(0, 3, 10, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0) );
		this.add(m_selectionPanel, new GridBagConstraints(0, 4, 9, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 20, 0, 0), 0, 0) );
		this.add(m_triggerOptions, new GridBagConstraints(9, 4, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0) );
	}

	/**
	 * Three grouped radio buttons choose run now, manual or event. When event is on, the dual list
	 * splits events into available (source) and chosen (target), and the grouping panel sets how
	 * several chosen events combine. Both sets are TreeSets ordered by CompareDisplayInfoObjects,
	 * so events that compare equal collapse into one.
	 */
	private class MultiSelectPanel extends StandardPanel
	{
		private static final long serialVersionUID = 1L;
		private JRadioButton mc_runnowBtn;
		private JRadioButton mc_manualBtn;
		private JRadioButton mc_eventBtn;
		/**
		 * Built as a field initializer, so it exists before __initialize configures it; its
		 * constructor already reads m_bundle.
		 */
		private ListSelector mc_dualList = new ListSelector();
		private TreeSet<TriggerEventInfo> mc_sourceList;
		private TreeSet<TriggerEventInfo> mc_targetList;
		private CollectionToListModelAdapter mc_sourceModel = new CollectionToListModelAdapter(); 
		private CollectionToListModelAdapter mc_targetModel = new CollectionToListModelAdapter();
		private GroupingPanel mc_grouping;
		/**
		 * Defaults to true and is replaced by the scheduler's isORGateSupported in __initialize
		 * when the flow has a scheduler; when false, choosing event never enables the grouping
		 * panel.
		 */
		private boolean mc_gateEnabled = true;

		public MultiSelectPanel()
		{
			super();
			__initialize();
		}
		
		@Override
		public void saveSettingsAndCleanUp()
		{
			this.mc_runnowBtn = null;
			this.mc_manualBtn = null;
			this.mc_eventBtn = null;
			this.mc_dualList = null;
			this.mc_sourceList = null;
			this.mc_targetList = null;
			this.mc_sourceModel = null;
			this.mc_targetModel = null;
			this.mc_grouping = null;
		}
		
		public boolean addTriggerEvent(TriggerEventInfo event)
		{
			// TreeSet.add ignores an event that compares equal to one already chosen; the model is
			// then re-pointed at the set and handed to the dual list again.
			mc_targetList.add(event);
			mc_targetModel.setModel(mc_targetList);
			mc_targetModel.refresh();
			mc_dualList.setTargetModel(mc_targetModel);
			
			// setSelected does not fire the radio button's ActionListener, so the enabling done by
			// the event button's listener is repeated here by hand.
			mc_eventBtn.setSelected(true);
			mc_dualList.setEnabled(true);
			// For a scheduler with this class id, grouping is forced to 32 and locked; the same
			// check appears in the event listener and twice in __initialize.
			if(m_objFlow.getScheduler().getClassId().equals("8b4dc45a-f7c7-11e7-8c3f-9a214cf093ae"))
			{
				mc_grouping.setGroupingType(32);
				mc_grouping.setEnabled(false);
			}
			else if(mc_gateEnabled == true)
			{
				mc_grouping.setEnabled(true);
			}
			
			return true;
		}
		
		public boolean removeTriggerEvent(TriggerEventInfo event)
		{
			// The available set is tried first, then the chosen set, using the comparator to
			// match; an event in neither returns false and changes nothing.
			if(mc_sourceList.remove(event))
			{
				mc_sourceModel.setModel(mc_sourceList);
				mc_sourceModel.refresh();
				mc_dualList.setModel(mc_sourceModel);
				return true;
			}
			else if(mc_targetList.remove(event))
			{
				mc_targetModel.setModel(mc_targetList);
				mc_targetModel.refresh();
				mc_dualList.setTargetModel(mc_targetModel);
				return true;
			}
			return false;
		}
		
		public void refresh()
		{
			// setModel rebuilds both sets from the flow, moveDataToView binds them to the dual
			// list, and ListSelector.refresh does nothing.
			setModel();
			moveDataToView();
			mc_dualList.refresh();
		}
		
		public void reset()
		{
			// Only the sets are rebuilt here; the outer reset then calls moveDataToView to bind
			// them.
			setModel();
		}
		
		private void __initialize() {
			mc_dualList.setTargetControlsVisible(false);
			mc_dualList.setDragAndDropEnabled(false);
			mc_dualList.setAlternatingSingleButtonStyle(false);
			mc_dualList.setAlternatingMultipleButtonStyle(false);
	
			String runnowStr = m_bundle.getString("TriggeringEventPanel.Button.RunNow.txt");
			mc_runnowBtn = new JRadioButton();
			mc_runnowBtn.setText(Util.getLabelWithoutMnemonic(runnowStr));
			mc_runnowBtn.setMnemonic(Util.getDisplayedMnemonic(runnowStr));
			mc_runnowBtn.setDisplayedMnemonicIndex(Util.getDisplayedMnemonicIndex(runnowStr));
	
			String manualStr = m_bundle.getString("TriggeringEventPanel.Button.Manual.txt");
			mc_manualBtn = new JRadioButton();
			mc_manualBtn.setText(Util.getLabelWithoutMnemonic(manualStr));
			mc_manualBtn.setMnemonic(Util.getDisplayedMnemonic(manualStr));
			mc_manualBtn.setDisplayedMnemonicIndex(Util.getDisplayedMnemonicIndex(manualStr));
	
			String eventStr = m_bundle.getString("TriggeringEventPanel.Button.Event.txt");
			mc_eventBtn = new JRadioButton();
			mc_eventBtn.setText(Util.getLabelWithoutMnemonic(eventStr));
			mc_eventBtn.setMnemonic(Util.getDisplayedMnemonic(eventStr));
			mc_eventBtn.setDisplayedMnemonicIndex(Util.getDisplayedMnemonicIndex(eventStr));
			
			ButtonGroup buttonGroup = new ButtonGroup();
			buttonGroup.add(mc_runnowBtn);
			buttonGroup.add(mc_manualBtn);
			buttonGroup.add(mc_eventBtn);
			
			// With no scheduler the gate flag keeps its default of true.
			if(m_objFlow.getScheduler() != null) {
				mc_gateEnabled=m_objFlow.getScheduler().isORGateSupported();
			}

			
			// Run now and manual both disable the list and the grouping panel; event re-enables
			// the list, and the grouping panel follows the same class-id and gate rules as
			// addTriggerEvent.
			mc_runnowBtn.addActionListener( 
			        new ActionListener()
			        { 
			          public void actionPerformed( ActionEvent e )
			          {
			            if(mc_runnowBtn.isSelected()) 
			            {
			              mc_dualList.setEnabled(false);
			              // mc_grouping is assigned later in this method, but listeners only run
			              // on user clicks after construction, by which time it is set.
			              mc_grouping.setEnabled(false);
			            }
			          }
			        }
			);
			
			mc_manualBtn.addActionListener( 
		        new ActionListener()
		        { 
		          public void actionPerformed( ActionEvent e )
		          {
		            if(mc_manualBtn.isSelected()) 
		            {
		              mc_dualList.setEnabled(false);
		              mc_grouping.setEnabled(false);
		            }
		          }
		        }
			);
			
			mc_eventBtn.addActionListener( 
		        new ActionListener()
		        { 
		          public void actionPerformed( ActionEvent e )
		          {
		            if(mc_eventBtn.isSelected()) 
		            {
		              mc_dualList.setEnabled(true);
		              if(m_objFlow.getScheduler().getClassId().equals("8b4dc45a-f7c7-11e7-8c3f-9a214cf093ae"))
		              {
		            	  mc_grouping.setGroupingType(32);
		            	  mc_grouping.setEnabled(false);
		              }
		              else if(mc_gateEnabled == true)
		              { 
		            	  mc_grouping.setEnabled(true);
		              }
		            }
		          }
		        }
			);
			
			// The grouping starts at 31 unless the flow's trigger is a GroupingEventInfo of event
			// type 1, which gives 32. Any exception, such as getEvent on a null trigger, falls
			// back to 31. moveViewToData maps 32 back to type 1 and anything else to 0, so 1 gives
			// 32 gives 1 again.
			int condition = 31;
			try {
				AbstractEventInfo event = m_objFlow.getTriggerEvent().getEvent();
				if(event instanceof GroupingEventInfo) {
					int temp = ((GroupingEventInfo)event).getEventType();
					if(temp==1){
						condition=32;
					} else {
						condition=31;
					}
				}
			} catch (Exception ex) {
				condition =31;
			}
			mc_grouping = new GroupingPanel(condition);
			
			if(m_objFlow.getScheduler().getClassId().equals("8b4dc45a-f7c7-11e7-8c3f-9a214cf093ae"))
			{
				mc_grouping.setGroupingType(32);
				mc_grouping.setEnabled(false);
			}
			
			String triggerType = m_objFlow.getTriggerType();
			
			// The match is exact and case-sensitive. Event, TimeEvent, FileEvent and Gate select
			// the event button; Manual selects manual; null, RunNow or any other string selects
			// run now.
			if(triggerType != null && triggerType.compareTo("RunNow") != 0)
			{
				if(triggerType.compareTo("Event") == 0 || triggerType.compareTo("TimeEvent") == 0 || triggerType.compareTo("FileEvent") == 0 || triggerType.compareTo("Gate") == 0)
				{
					mc_eventBtn.setSelected(true);
					mc_dualList.setEnabled(true);
					if(m_objFlow.getScheduler().getClassId().equals("8b4dc45a-f7c7-11e7-8c3f-9a214cf093ae"))
					{
						mc_grouping.setGroupingType(32);
						mc_grouping.setEnabled(false);
					}
					else if(mc_gateEnabled == true)
					{
						mc_grouping.setEnabled(true);
					} else
					{
						mc_grouping.setEnabled(false);
					}
				}
				else if(triggerType.compareTo("Manual") == 0)
				{			
					mc_manualBtn.setSelected(true);		
					mc_dualList.setEnabled(false);
					mc_grouping.setEnabled(false);
				}
				else
				{
					mc_runnowBtn.setSelected(true);
					mc_dualList.setEnabled(false);
					mc_grouping.setEnabled(false);
				}
			}
			else
			{
				mc_runnowBtn.setSelected(true);
				mc_dualList.setEnabled(false);
				mc_grouping.setEnabled(false);
			}
			
			// Fills the two sets before layout, but they are not bound to the dual list until
			// moveDataToView runs.
			setModel();
			
			this.setLayout(new GridBagLayout());
			this.add(mc_runnowBtn,       new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			this.add(mc_manualBtn,   	 new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			this.add(mc_eventBtn,   	 new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			this.add(mc_dualList,        new GridBagConstraints(0, 3, 3, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 20, 0, 0), 0, 0));
			this.add(mc_grouping,        new GridBagConstraints(0, 4, 3, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 20, 0, 0), 0, 0));
		}
		
		/**
		 * The chosen side comes from the flow's current trigger. A grouping trigger is expanded
		 * one level into new TriggerEventInfo wrappers for its time and file dependencies; any
		 * other trigger is used as is. Each event in m_lstEvents that matches one of these moves
		 * to the chosen set, which takes the matching wrapper rather than the list entry; the rest
		 * stay available.
		 */
		public void setModel()
		{
			List<TriggerEventInfo> selected = new ArrayList<TriggerEventInfo>();
			TriggerEventInfo trigger = m_objFlow.getTriggerEvent();
			
			if(trigger != null)
			{
				if(trigger.getEvent() instanceof GroupingEventInfo)
				{
					//Expand to find all parents for source list display (leaf nodes of Grouping Events)
					List<AbstractEventInfo> triggers = ((GroupingEventInfo)trigger.getEvent()).getDependencies2();
					// Each dependency is cast to DisplayInfo, so a dependency that is not one
					// throws ClassCastException; types other than time, file or grouping are
					// skipped like nested groupings.
					Iterator<AbstractEventInfo> i = triggers.iterator();
					while(i.hasNext())
					{
						DisplayInfo di = (DisplayInfo)i.next();
						TriggerEventInfo t = null;
						if(di instanceof TimeEventInfo)
						{
							t = new TriggerEventInfo((TimeEventInfo)di, m_objFlow.getScheduler());
						}
						else if(di instanceof FileEventInfo)
						{
							t = new TriggerEventInfo((FileEventInfo)di, m_objFlow.getScheduler());
						}
						else if(di instanceof GroupingEventInfo)
						{
							t = null; //nested groupings are not expanded
						}
						
						if(t != null)
						{
							selected.add(t);
						}
					}
				}
				else
				{
					//just add the single node for single selected object
					selected.add(trigger);
				}
			}
			
			// Fresh sets are made on every call, so earlier adds and removes in the view are
			// dropped.
			mc_sourceList = new TreeSet<TriggerEventInfo>(new CompareDisplayInfoObjects());
			mc_targetList = new TreeSet<TriggerEventInfo>(new CompareDisplayInfoObjects());
			
			List<TriggerEventInfo> available = new ArrayList<TriggerEventInfo>();
			available.addAll(m_lstEvents);
			
			if(selected.size() > 0)
			{
				// Walks backwards so that remove(j) only shifts elements already visited; e.g.
				// with [A, B, C], removing index 2 leaves indices 0 and 1 valid.
				for(int j = available.size() - 1 ; j >= 0 ; j--)
				{
					AbstractEventInfo event = available.get(j).getEvent();
					for(int i = 0 ; i < selected.size() ; i++)
					{
						AbstractEventInfo event1 = selected.get(i).getEvent();
						// Match order is same reference first, then equal ids when both ids are
						// non-null, then equal toString when either id is null; the first selected
						// entry that matches wins.
						if(event == event1)
						{
							available.remove(j);
							mc_targetList.add(selected.get(i));
							break;
						}
						else if (event1 != null)
						{
							if(((DisplayInfo)event).getId() != null && ((DisplayInfo)event1).getId() != null)
							{
								if(((DisplayInfo)event).getId().compareTo(((DisplayInfo)event1).getId()) == 0)
								{
									available.remove(j);
									mc_targetList.add(selected.get(i));
									break;								
								}
								//else continue loop
							}
							else if(((DisplayInfo)event).toString().compareTo(((DisplayInfo)event1).toString()) == 0)
						{
							available.remove(j);
							mc_targetList.add(selected.get(i));
							break;
						}
					}
				}
			}
			}
			// Whatever was not matched becomes the available side, ordered by the comparator.
			mc_sourceList.addAll(available);
		}

		@Override
		public boolean validateData() {

			TriggerEventInfo[] selected;
			// Only event mode with an empty chosen list fails, after showing a message; run now
			// and manual always pass.
			if (mc_eventBtn.isSelected()) {
				selected = mc_dualList.getSelectedValues();
				if (selected.length < 1) {
					MessageUtil.displayMessage(m_frame, m_bundle.getString("TriggeringEventPanel.NoTrigger.Msg.txt"),
							m_bundle.getString("TriggeringEventPanel.Title.txt"), 0, -1);
					return false;
				}
			}
			return true;
		}

		@Override
		public boolean moveDataToView() {
			// The adapters wrap the current sets and the dual list is pointed at them;
			// setDataChanged(false) marks the view as in step with the data.
			mc_sourceModel.setModel(mc_sourceList);
			mc_targetModel.setModel(mc_targetList);
			mc_dualList.setModel(mc_sourceModel);
			mc_dualList.setTargetModel(mc_targetModel);
			setDataChanged(false);
			return true;
		}
		
		@Override
		public boolean moveViewToData() {
			// In event mode one chosen event becomes the trigger directly, and several become one
			// GroupingEventInfo holding their events; e.g. three chosen with grouping 32 give type
			// 1 with three dependencies. Zero chosen sets the trigger to null.
			TriggerEventInfo[] selected = mc_dualList.getSelectedValues();

			if (mc_eventBtn.isSelected())
            {
				TriggerEventInfo trigger = null;
				if(selected.length == 1)
				{
					trigger = selected[0];
				}
				else if(selected.length > 1)
				{
					int type = 0;
					if(mc_grouping.getGroupingType() == 32)
					{
						type = 1;
					}
					
					GroupingEventInfo gei = new GroupingEventInfo(null, type);
					for(int i = 0; i < selected.length ; i++)
					{
						TriggerEventInfo t = selected[i];
						gei.addDependency(t.getEvent());
					}
					
					trigger = new TriggerEventInfo(gei, m_objFlow.getScheduler());
				}
				
				m_objFlow.setTriggerEvent(trigger);
			}
            else if(mc_runnowBtn.isSelected())
            {
            	// Run now only sets the type and leaves any stored trigger event as it was; manual
            	// also clears the event.
            	m_objFlow.setTriggerType("RunNow");
            }
            else if (mc_manualBtn.isSelected())
            {
            	m_objFlow.setTriggerEvent(null);
            	m_objFlow.setTriggerType("Manual");
            }
            
			// In every mode the flow's event list is rewritten as the available values followed by
			// the chosen values.
			TriggerEventInfo available[] = mc_dualList.getAvailableValues();
			List<TriggerEventInfo> events = new ArrayList<TriggerEventInfo>();
			
			int num = available.length;
			for(int i = 0 ; i < num ; i++)
			{
				events.add(available[i]);
			}
			
			num = selected.length;
			for(int i = 0 ; i < num ; i++)
			{
				events.add(selected[i]);
			}
			
			m_objFlow.setTriggerEventList(events);
			return true;
		}
		
		/**
		 * Sets the dual list's labels and tooltips from the bundle and returns the contents of
		 * either side as a TriggerEventInfo array.
		 */
		private class ListSelector extends DualListSelector
		{
			private static final long serialVersionUID = 1;
			JList mcc_sourceList;
			JList mcc_targetList;

			public ListSelector()
			{
				super();
				String sourceText = m_bundle.getString("TriggeringEventPanel.SourceLabel.txt");
				sourceLabel.setText(Util.getLabelWithoutMnemonic(sourceText));
				sourceLabel.setDisplayedMnemonic(Util.getDisplayedMnemonic(sourceText));
				
				String targetText = m_bundle.getString("TriggeringEventPanel.TargetLabel.txt");
				targetLabel.setText(Util.getLabelWithoutMnemonic(targetText));
				targetLabel.setDisplayedMnemonic(Util.getDisplayedMnemonic(targetText));
				
				rightButton.setToolTipText(m_bundle.getString("TriggeringEventPanel.RightButton.ToolTip.txt"));
				allRightButton.setToolTipText(m_bundle.getString("TriggeringEventPanel.AllRightButton.ToolTip.txt"));
				leftButton.setToolTipText(m_bundle.getString("TriggeringEventPanel.LeftButton.ToolTip.txt"));
				allLeftButton.setToolTipText(m_bundle.getString("TriggeringEventPanel.AllLeftButton.ToolTip.txt"));
				getSourceComponent().setToolTipText(m_bundle.getString("TriggeringEventPanel.SourceList.ToolTip.txt"));
				getTargetComponent().setToolTipText(m_bundle.getString("TriggeringEventPanel.TargetList.ToolTip.txt"));
				// Caches the two list components; the casts throw ClassCastException if
				// DualListSelector does not use JList for them.
				__initialize();
			}
			
			public void refresh()
			{
			}

			public TriggerEventInfo[] getAvailableValues() {
				// Reads the adapter's underlying collection rather than the JList rows, so the
				// model must be a CollectionToListModelAdapter bound by moveDataToView; each
				// element must be a TriggerEventInfo.
				CollectionToListModelAdapter model = (CollectionToListModelAdapter)mcc_sourceList.getModel();
				Object[] temp = model.getModel().toArray();
				int num = temp.length;
				TriggerEventInfo[] triggers = new TriggerEventInfo[num];
				for(int i = 0 ; i < num ; i++)
				{
					triggers[i] = (TriggerEventInfo)temp[i];
				}
				
				return triggers;
			}

			public TriggerEventInfo[] getSelectedValues() {
				CollectionToListModelAdapter model = (CollectionToListModelAdapter)mcc_targetList.getModel();
				Object[] temp = model.getModel().toArray();
				int num = temp.length;
				TriggerEventInfo[] triggers = new TriggerEventInfo[num];
				for(int i = 0 ; i < num ; i++)
				{
					triggers[i] = (TriggerEventInfo)temp[i];
				}
				return triggers;
			}

			public void __initialize()
			{
				mcc_sourceList = (JList)getSourceComponent();
				mcc_targetList = (JList)getTargetComponent();
			}

		}
	}
	
	/**
	 * This panel allows the user to pick one triggering event _if_ the scheduler does not support multiple triggers.
	 */
	public class SingleSelectPanel extends StandardPanel
	{
		private static final long serialVersionUID = 1L;
		private TriggerEventInfo mc_objCurrentTriggeringEvent = null;
		private String mc_strCurrentTriggerType = null;

		private JComboBox<TriggerEventInfo> mc_cmbEvents; 

		/**
		 * Initializes the SingleSelectPanel object.
		 */
		public SingleSelectPanel()
		{
			super();
			__initialize();
		}
		
		@Override
		public void saveSettingsAndCleanUp()
		{
			this.mc_objCurrentTriggeringEvent = null;
			this.mc_strCurrentTriggerType = null;
			this.mc_cmbEvents = null;
		}
		
		public boolean addTriggerEvent(TriggerEventInfo event)
		{
			if(event.getEvent() instanceof FileEventInfo)
			{
				if(!m_objFlow.getScheduler().isFileEventSupported())
				{
					return false;
				}
			}
			
			// Selecting the item fires the listener from __initialize, which stores this event in
			// the flow as its trigger.
			mc_cmbEvents.addItem(event);
			mc_cmbEvents.setSelectedItem(event);
			
			mc_objCurrentTriggeringEvent = event;
			mc_strCurrentTriggerType = m_objFlow.getTriggerType();
			
			return true;
		}
		
		public boolean removeTriggerEvent(TriggerEventInfo event)
		{
			// Removes only the first item equal to the event.
			int numItems = mc_cmbEvents.getItemCount();
			for(int i = 0 ; i < numItems ; i++)
			{
				TriggerEventInfo temp = (TriggerEventInfo)mc_cmbEvents.getItemAt(i);
				if(event.equals(temp))
				{
					mc_cmbEvents.removeItemAt(i);
					break;
				}
			}
			
			// If the removed event was the remembered trigger, it is forgotten and index 0 is
			// selected; setSelectedIndex(0) throws IllegalArgumentException if the combo box is
			// now empty.
			if(mc_objCurrentTriggeringEvent != null && mc_objCurrentTriggeringEvent.equals(event))
			{
				mc_objCurrentTriggeringEvent = null;
				mc_cmbEvents.setSelectedIndex(0);
			}
			else
			{
				__setSelectedTrigger();
			}
			
			return true;
		}
		
		public void refresh()
		{
			// Repaints the combo using its own Graphics and marks this panel as changed.
			mc_cmbEvents.invalidate();
			paintAll(mc_cmbEvents.getGraphics());
			setDataChanged(true);
		}
		
		/**
		 * Reset the panel to allow population with another flow
		 */
		public void reset()
		{
			// Copies the flow's trigger and type; with no trigger the type is dropped too, so
			// __setSelectedTrigger later falls back to RunNow.
			mc_objCurrentTriggeringEvent = m_objFlow.getTriggerEvent();
			mc_strCurrentTriggerType = m_objFlow.getTriggerType();
			if(mc_objCurrentTriggeringEvent == null)
			{
				mc_strCurrentTriggerType = null;
			}
			// Clears the combo so the following moveDataToView does not append onto old items.
			mc_cmbEvents.removeAllItems();
		}
		
		/**
		 * Initializes the SingleSelectPanel object.
		 */
		private void __initialize()
		{
			mc_cmbEvents = new JComboBox<TriggerEventInfo>();
			// Fires for programmatic selections as well as user ones, so refilling the combo also
			// rewrites the flow's trigger.
			mc_cmbEvents.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					TriggerEventInfo selectedEvent = (TriggerEventInfo) mc_cmbEvents.getSelectedItem();
					m_objFlow.setTriggerEvent(selectedEvent);					
				}
			});
			// Same remembering rule as reset: no trigger means no remembered type.
			mc_objCurrentTriggeringEvent = m_objFlow.getTriggerEvent();
			mc_strCurrentTriggerType = m_objFlow.getTriggerType();
			if(mc_objCurrentTriggeringEvent == null)
			{
				mc_strCurrentTriggerType = null;
			}
			
			this.setLayout(new GridBagLayout());
			// Fixes the combo's preferred size at 450 by 21 pixels.
			mc_cmbEvents.setPreferredSize(new Dimension(450,21));
			this.add(mc_cmbEvents, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
		}
		
		/**
		 * 
		 * Sets the highlighted event according to what was stored in the flowinfo
		 */
		private void __setSelectedTrigger()
		{
			// With nothing remembered, the type becomes RunNow locally and the first entry is
			// selected; otherwise the first entry is selected and then replaced by the first item
			// equal to the remembered trigger. The type string is not written to the flow here.
			if(null == mc_strCurrentTriggerType && null == mc_objCurrentTriggeringEvent)
			{
				//if no trigger is selected, default to RunNow
				mc_strCurrentTriggerType = "RunNow";
				mc_cmbEvents.setSelectedIndex(0);
			}
			else
			{
				mc_cmbEvents.setSelectedIndex(0);//default to the first entry
				int numItems = mc_cmbEvents.getItemCount();
				for(int i = 0 ; i < numItems ; i++)
				{
					TriggerEventInfo event = (TriggerEventInfo) mc_cmbEvents.getItemAt(i);
					if(event.equals(mc_objCurrentTriggeringEvent))
					{
						mc_cmbEvents.setSelectedIndex(i);
						break;
					}
				}
			}
		}
		
		@Override
		public boolean moveViewToData()
		{
			// Writes the selected item, which is null for an empty combo, as the flow's trigger.
			TriggerEventInfo selectedEvent = (TriggerEventInfo) mc_cmbEvents.getSelectedItem();
			m_objFlow.setTriggerEvent(selectedEvent);
			return true;
		}

		@Override
		public boolean moveDataToView() {
			// Items are appended, not replaced, so callers clear the combo first, as the outer
			// reset does through the inner reset.
			Iterator<TriggerEventInfo> it = m_lstEvents.iterator();
			while(it.hasNext())
			{
				TriggerEventInfo event = (TriggerEventInfo) it.next();
				mc_cmbEvents.addItem(event);
			}
			
			// Set the selected trigger, resets the trigger type if needed
			__setSelectedTrigger();
			setDataChanged(false);
			return true;
		}
	}
}
