package com.ralnoro.scheduler.api.servers.sasjfs.trigger.serviceinterface;

import com.ralnoro.net.crypto.SealedString;

import java.util.HashMap;
import java.util.Map;

public class SchtasksExe {
	
	private Map<String,String> _schtasksCommand = new HashMap<String, String>();
	private String _schtasksBinary;
	
	public SchtasksExe(String operation, String taskName, String schtasksBinary){
		_schtasksBinary = schtasksBinary;
		_schtasksCommand.put("operation", operation);
		_schtasksCommand.put("/RU", "");
		_schtasksCommand.put("/RP", "");
		_schtasksCommand.put("/TN", taskName);
		_schtasksCommand.put("/XML", "");
	}
	
	public void setXmlFileName(String xmlFilePath){
		_schtasksCommand.put("/XML", xmlFilePath);
	}
	
	public String getXmlFilePath(){
		return _schtasksCommand.get("/XML");
	}
	
	@Deprecated
	public void setRunAsCredentials(String userName, String password){
		_schtasksCommand.put("/RU", userName);
		_schtasksCommand.put("/RP", password);
	}
	
	public void setRunAsCredentials(String userName, SealedString password){
		_schtasksCommand.put("/RU", userName);
		_schtasksCommand.put("/RP", (password != null ? String.valueOf(password.getCharacters()) : null));
	}
	
	/**
	 * Returns a command line to schedule a task.
	 * schtasks.exe /CREATE /TN taskname /RU user /RP password /XML task.xml
	 * @return Command line to create or update a task.
	 */
	public String createSchtasksExeScheduleCommandLine(){
		String retval = null;
		StringBuilder sb = new StringBuilder();
		sb.append(_schtasksBinary + " ");
		sb.append("/" + _schtasksCommand.get("operation") + " ");
		sb.append("/TN \"" + _schtasksCommand.get("/TN") + "\" ");
		sb.append("/RU \"" + _schtasksCommand.get("/RU") + "\" ");
		sb.append("/RP \"" + _schtasksCommand.get("/RP") + "\" ");
		sb.append("/XML " + _schtasksCommand.get("/XML"));
		retval = sb.toString();
		return retval;
	}

	public String createSchtasksExeChangeCommandLine(){
		String retval = null;
		
		// schtasks.exe /CHANGE /TN taskname /RU user /RP password
		StringBuilder sb = new StringBuilder();
		sb.append(_schtasksBinary + " ");
		sb.append("/" + _schtasksCommand.get("operation") + " ");
		sb.append("/TN \"" + _schtasksCommand.get("/TN") + "\" ");
		sb.append("/RU \"" + _schtasksCommand.get("/RU") + "\" ");
		sb.append("/RP \"" + _schtasksCommand.get("/RP") + "\"");
		retval = sb.toString();
		return retval;
	}
	
	/**
	 * Command line hard-coded to support delete of scheduler-generated task always.
	 * schtasks.exe /DELETE /TN taskname /F
	 * @return Command line string to delete scheduler-generated task.
	 */
	public String createSchtasksExeDeleteCommandLine(String taskName){
		String retval = "";
		StringBuilder sb = new StringBuilder();
		sb.append(_schtasksBinary + " ");
		sb.append("/" + _schtasksCommand.get("operation") + " ");
		sb.append("/TN \"" + taskName + "\" ");
		sb.append("/F");
		retval = sb.toString();
		return retval;
	}
	
	public String createSchtasksExeQueryCommandLine(){
		String retval = "";
		StringBuilder sb = new StringBuilder();
		sb.append(_schtasksBinary + " ");
		sb.append("/" + _schtasksCommand.get("operation") + " ");
		sb.append("/FO LIST /V");
		retval = sb.toString();
		return retval;
	}
}
