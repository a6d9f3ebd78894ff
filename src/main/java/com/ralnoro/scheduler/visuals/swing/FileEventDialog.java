/*
 * Modal dialog that wraps a FileEventPanel around a FileEventInfo and keeps its own reference to
 * the event in step with the panel. init builds the panel. When the event's scheduler is set and
 * the prompt callback reports its file system accessible, init also wires the panel's browse
 * action to the callback's file browser. validateData and dispose both copy the panel's event
 * back, so getFileEvent reflects the edited event after a successful validation or after disposal.
 */
package com.ralnoro.scheduler.visuals.swing;

import com.ralnoro.scheduler.model.FileEventInfo;
import com.ralnoro.scheduler.model.PromptCallbackInterface;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.SchedulerServerInfo;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class FileEventDialog extends StandardDialog
{
	private static final long serialVersionUID = 1L;

	private FileEventInfo m_event;

	private String m_title;
	
	private FileEventPanel m_schedulerPanel;
	
	private PromptCallbackInterface m_prompt;

	public FileEventDialog(Frame owner, String dialogTitle, FileEventInfo event, PromptCallbackInterface prompt)
	{
		super( owner, dialogTitle, true );
		m_title = dialogTitle;
		m_event = event;
		m_prompt = prompt;
		init();
	}

	@Override
    public void dispose()
	{
		if( m_schedulerPanel != null )
		{
			// Cleanup runs before the event is read, so the panel's final state is captured; the
			// fields are nulled only after that.
			m_schedulerPanel.saveSettingsAndCleanUp();
			m_event = m_schedulerPanel.getEvent();
		}
		m_schedulerPanel = null;
		m_title = null;
		m_prompt = null;
		super.dispose();
	}
	
	public void setFileEvent(FileEventInfo event)
	{
		m_event = event;
		if( m_schedulerPanel != null )
		{
			m_schedulerPanel.setEvent(event);
		}
	}

	public FileEventInfo getFileEvent()
	{
		return m_event;
	}

	private void init()
	{
		m_schedulerPanel = new FileEventPanel(m_event, m_title, m_frame);
		SchedulerServerInfo sinfo = m_schedulerPanel.getEvent().getScheduler();
		// m_prompt is used only when a scheduler is present, so a null prompt works only for
		// events without one.
		if( sinfo != null && m_prompt.isFileSystemAccessible(sinfo) )
		{
			ActionListener browseListener = new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					// let the user pick a file on the scheduler's file system
					String filename = m_prompt.browseFileSystem(m_schedulerPanel.getEvent().getScheduler(), m_title, "", null, false);
					if( filename != null )
					{
						m_schedulerPanel.setFilename(filename);
					}
				}
			};
			m_schedulerPanel.addBrowseListener(browseListener);
		}
		setMainPanel(m_schedulerPanel);
	}

	@Override
	protected boolean validateData()
	{
		if( m_schedulerPanel != null )
		{
			if( m_schedulerPanel.validateData() )
			{
				// The event is copied back only when panel validation passes, so m_event stays
				// unchanged on failure.
				m_event = m_schedulerPanel.getEvent();
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return true;
		}
	}

	@Override
	protected boolean onOK() throws SchedulerException
	{
		return super.onOK();
	}
}
