/*
 * Shows a modal dialog around a TriggeringEventPanel for a flow and, when that panel fires its
 * trigger action, opens a nested modal "trigger options" dialog. Its new-time, new-file, edit and
 * delete actions change the flow's trigger list, recompute the flow's active trigger from the
 * events selected in the outer panel, and refresh both panels. Before the nested dialog opens, the
 * flow's trigger and trigger list are copied; if it closes with return value 2 they are restored
 * and the outer panel is reset. New triggers get IDs from genId, which keeps a key-to-ID map for
 * the life of the dialog.
 */
package com.ralnoro.scheduler.visuals.swing;

import com.ralnoro.scheduler.model.FileEventInfo;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.GroupingEventInfo;
import com.ralnoro.scheduler.model.PromptCallbackInterface;
import com.ralnoro.scheduler.model.SchedulerServerInfo;
import com.ralnoro.scheduler.model.TimeEventInfo;
import com.ralnoro.scheduler.model.TriggerEventInfo;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

public class TriggerEventDialog extends StandardDialog {

	private static final long serialVersionUID = 1L;
	private static final ResourceBundle m_bundle;
	private TriggeringEventPanel m_triggerEventPanel = null;
	private PromptCallbackInterface m_prompt;
	/**
	 * When set, its getInstance is used to create time event dialogs instead of constructing a
	 * TimeEventDialog directly.
	 */
	private TimeEventInterface m_timeEventDialog = null;
	private NumberFormat m_nf = NumberFormat.getInstance();
	private int m_nextID = 1;
	/**
	 * Maps an event's string form to the ID assigned to it by genId.
	 */
	private HashMap<String,String> m_ids = new HashMap<String,String>();

	public TriggerEventDialog(Frame frame, FlowInfo info, String title, PromptCallbackInterface prompt) {
		super(frame, title, true);
		m_prompt = prompt;
		m_triggerEventPanel = new TriggeringEventPanel(info,frame);
		m_triggerEventPanel.addTriggerListener(new cActionListener(frame, info));
		setMainPanel(m_triggerEventPanel);
		setHelpProduct("scheduler");
		setHelpTopic("window_scheduleflow");
	}

	public boolean setTimeEventDialog(TimeEventInterface dialog) {
		m_timeEventDialog = dialog;
		return true;
	}
	
	
	/**
	 * The frame shows a wait cursor while the nested dialog and its listeners are built, and the
	 * default cursor again before it is shown.
	 */
	private class cActionListener implements ActionListener {

		TriggerOptionsPanel mc_panel=null;
		FlowInfo mc_finfo = null;
		Frame mc_frame = null;
		SchedulerServerInfo mc_schinfo = null;
		
		public cActionListener(Frame frame, FlowInfo info) {
			mc_frame = frame;
			mc_finfo = info;
			mc_schinfo = info.getScheduler();
		}
		
		public void actionPerformed(ActionEvent ev) {

			TriggerEventInfo orig_trigger;
			List<TriggerEventInfo> orig_triggers;
			// Snapshot for the cancel path; the list is copied into a new ArrayList so later adds
			// and removes on the flow do not alter it.
			orig_trigger = mc_finfo.getTriggerEvent();		
			orig_triggers = new ArrayList<TriggerEventInfo>();
			orig_triggers.addAll(mc_finfo.getFlowTriggerEvents());
			
			mc_frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			StandardDialog dlg = new StandardDialog(mc_frame, m_bundle.getString("TriggerEventDialog.TriggerOption.Title.txt"), true);
			
			mc_panel = new TriggerOptionsPanel(mc_finfo);
			mc_panel.addNewTimeEventListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Prompt for the new time event
					TimeEventInterface dlg;
					if (m_timeEventDialog != null) {
						dlg = m_timeEventDialog.getInstance(new TimeEventInfo());
						dlg.setTitle(m_bundle.getString("TriggerEventDialog.NewTimeDep.txt"));
					}
					else {
						dlg = new TimeEventDialog(mc_frame,m_bundle.getString("TriggerEventDialog.NewTimeDep.txt"), new TimeEventInfo());
					}
					dlg.makeVisible();
					// The code treats a return value of 1 as the user accepting the dialog.
					if (1==dlg.getReturnValue()) {
						TimeEventInfo tei = dlg.getTimeEvent();
						TriggerEventInfo trigger = new TriggerEventInfo(tei,mc_schinfo);
						trigger.setId(genId(tei.toString()));
						mc_finfo.addTriggerEventList(trigger);
						
						// Active trigger rule: with no selection array or an empty one the new
						// trigger alone becomes active; with one or more selected events a
						// GroupingEventInfo over all selected events plus the new one becomes
						// active.
						TriggerEventInfo [] selected = m_triggerEventPanel.getSelectedEvents();
						if (selected == null) {
							mc_finfo.setActiveTriggerDataBinding(trigger);
						}
						else if (selected.length >= 1) {
							GroupingEventInfo gei = new GroupingEventInfo(null,0);
							for (int i=0; i<selected.length; i++) {
								TriggerEventInfo t = selected[i];
								gei.addDependency(t.getEvent());
							}
							gei.addDependency(trigger.getEvent());
							TriggerEventInfo active = new TriggerEventInfo(gei,mc_finfo.getScheduler());
							mc_finfo.setActiveTriggerDataBinding(active);
						}
						else {
							mc_finfo.setActiveTriggerDataBinding(trigger);
						}
						mc_panel.updateTriggerEventList(mc_finfo);
						mc_panel.setSelected(trigger);
						m_triggerEventPanel.addTriggerEvent(trigger);
					}
				}
			});
			
			mc_panel.addNewFileEventListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					FileEventInfo temp = new FileEventInfo();
					temp.setScheduler(mc_schinfo);
					FileEventDialog dlg = 
						new FileEventDialog(mc_frame,m_bundle.getString("TriggerEventDialog.NewFileDep.txt"), temp, m_prompt);
					dlg.makeVisible();
					if (1==dlg.getReturnValue()) {
						FileEventInfo fei = dlg.getFileEvent();
						TriggerEventInfo trigger = new TriggerEventInfo(fei,mc_schinfo);
						trigger.setId(genId(fei.toString()));
						mc_finfo.addTriggerEventList(trigger);
						
						// Same active trigger rule as for a new time event: the new trigger alone,
						// or a grouping of the selected events plus it.
						TriggerEventInfo [] selected = m_triggerEventPanel.getSelectedEvents();
						if (selected == null) {
							mc_finfo.setActiveTriggerDataBinding(trigger);
						}
						else if (selected.length >= 1) {
							GroupingEventInfo gei = new GroupingEventInfo(null,0);
							for (int i=0; i<selected.length; i++) {
								TriggerEventInfo t = selected[i];
								gei.addDependency(t.getEvent());
							}
							gei.addDependency(trigger.getEvent());
							TriggerEventInfo active = new TriggerEventInfo(gei,mc_finfo.getScheduler());
							mc_finfo.setActiveTriggerDataBinding(active);
						}
						else {
							mc_finfo.setActiveTriggerDataBinding(trigger);
						}
						mc_panel.updateTriggerEventList(mc_finfo);
						mc_panel.setSelected(trigger);
						m_triggerEventPanel.addTriggerEvent(trigger);
					}
				}
			});
			
			mc_panel.addEditEventListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					TriggerEventInfo trigger = mc_panel.getSelected();
					if (trigger == null) {
						MessageUtil.displayMessage(mc_frame, m_bundle.getString("TriggerEventDialog.Edit.NoTriggerSelected.txt"), m_bundle.getString("TriggerEventDialog.Schedule.Title.txt"), 2);	
						return;
					}
					
					boolean okay = false;
					// Any event that is not a FileEventInfo is cast to TimeEventInfo in the else
					// branch.
					if (trigger.getEvent() instanceof FileEventInfo) {
						FileEventInfo fei = (FileEventInfo) trigger.getEvent();
						FileEventDialog dlg = 
							new FileEventDialog(mc_frame,m_bundle.getString("TriggerEventDialog.EditFileDep.txt"), fei,m_prompt);
						dlg.makeVisible();
						if (1==dlg.getReturnValue()) {
							fei = dlg.getFileEvent();
							trigger.setEvent(fei);
							okay = true;
						}
					}
					else {						
						TimeEventInfo tei=(TimeEventInfo) trigger.getEvent();
						TimeEventInterface dlg;
						if (m_timeEventDialog != null) {
							dlg = m_timeEventDialog.getInstance(tei);
							dlg.setTitle(m_bundle.getString("TriggerEventDialog.EditTimeDep.txt"));
							// The factory instance receives the event both through getInstance and
							// through setTimeEvent.
							dlg.setTimeEvent(tei);
						}
						else {
							dlg = new TimeEventDialog(mc_frame,m_bundle.getString("TriggerEventDialog.EditTimeDep.txt"), tei);
						}
						dlg.makeVisible();
						if (1==dlg.getReturnValue()) {
							tei = dlg.getTimeEvent();
							trigger.setEvent(tei);
							okay = true;
						}
					}
					if (okay) {
						mc_finfo.updateTriggerEventList(trigger);
						// After an edit: no selection array makes the edited trigger active, two
						// or more selected events become a grouping, exactly one makes the edited
						// trigger active, and an empty array leaves the binding unchanged.
						TriggerEventInfo [] selected = m_triggerEventPanel.getSelectedEvents();
						if (selected == null) {
							mc_finfo.setActiveTriggerDataBinding(trigger);
						}
						else if (selected.length >= 2) {
							GroupingEventInfo gei = new GroupingEventInfo(null,0);
							for (int i=0; i<selected.length; i++) {
								TriggerEventInfo t = selected[i];
								gei.addDependency(t.getEvent());
							}
							TriggerEventInfo active = new TriggerEventInfo(gei,mc_finfo.getScheduler());
							mc_finfo.setActiveTriggerDataBinding(active);
						}
						else if (selected.length == 1) {
							mc_finfo.setActiveTriggerDataBinding(trigger);
						}
						mc_panel.updateTriggerEventList(mc_finfo);
						mc_panel.setSelected(trigger);
						m_triggerEventPanel.refresh();
					}
				}
			});

			mc_panel.addDeleteEventListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					TriggerEventInfo tei = mc_panel.getSelected();
					if (tei == null)
						return;
					
					// After removal the active trigger becomes a grouping of two or more selected
					// events or the single selected one; with no selection the binding is left
					// unchanged.
					mc_finfo.removeTriggerEventList(tei);
					TriggerEventInfo [] selected = m_triggerEventPanel.getSelectedEvents();
					if (selected != null) {
						if (selected.length >= 2) {
							GroupingEventInfo gei = new GroupingEventInfo(null,0);
							for (int i=0; i<selected.length; i++) {
								TriggerEventInfo t = selected[i];
								gei.addDependency(t.getEvent());
							}
							TriggerEventInfo active = new TriggerEventInfo(gei,mc_finfo.getScheduler());
							mc_finfo.setActiveTriggerDataBinding(active);
						}
						else if (selected.length == 1) {
							mc_finfo.setActiveTriggerDataBinding(selected[0]);
						}
					}
					mc_panel.updateTriggerEventList(mc_finfo);
					m_triggerEventPanel.removeTriggerEvent(tei);
				}
			});
			
			mc_frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			dlg.setMainPanel(mc_panel);
			dlg.setHelpProduct("scheduler");
			dlg.setHelpTopic("window_triggeroptions");
			dlg.makeVisible();
			
			// A return value of 2 restores the snapshot taken before the dialog opened.
			if (dlg.getReturnValue() == 2) {
				mc_finfo.setTriggerEvent(orig_trigger);
				mc_finfo.setTriggerEventList(orig_triggers);
				m_triggerEventPanel.reset(mc_finfo);
			}
		}
		
		
	}

	/**
	 * Returns the stored ID for a key, or assigns the next counter value not already used as an
	 * ID. For example, from an empty map with the counter at 1, key "A" gets "1", key "B" gets
	 * "2", and "A" again gets "1". IDs are formatted with the default-locale NumberFormat.
	 */
	private String genId(String key) {
		String id = m_ids.get(key);
		if (id == null) {
			for (id = m_nf.format(m_nextID++); m_ids.containsValue(id); id = m_nf.format(m_nextID++)) {}
			m_ids.put(key, id);
		}
		return id;
	}
	
	static {
		// TimeEventDialog is referenced without an import, so it is in this package and the bundle
		// path is this package's PropertyBundle.
		String strClassName = TimeEventDialog.class.getName();
		String strPackageName = strClassName.substring(0, strClassName.lastIndexOf('.'));
		String strBundlePath = strPackageName + ".PropertyBundle";
		m_bundle = ResourceBundle.getBundle(strBundlePath, Locale.getDefault());
	}
	
}
