/*
 * Converts scheduler data to and from small XML strings through static methods that keep no state.
 * Each generator writes attributes named by the shared constants, and the matching reader parses
 * with GeneralUtilities.parseXML and pulls those same attributes back out. Flow history goes out
 * through generateXML and comes back through getSASJFSFlowHistoryRecordFromXML and then
 * initSASJFSFlowHistoryFromRecord. Credentials and commands make the same round trip. Writers
 * escape attribute text so the DOM parser decodes it back to the original string.
 */
package com.ralnoro.scheduler.api.servers.sasjfs.utilities;

import com.ralnoro.scheduler.api.servers.sasjfs.SASJFSFlowHistory;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.GeneralUtilities;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.SchedulerServerInfo;
import com.ralnoro.scheduler.model.TriggerEventInfo;

import java.net.PasswordAuthentication;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class supports conversion between Scheduler XML used for 
 * communication between scheduler, client, and custom plugin jars.
 */
public class SASJFSXMLFactory {
	
	/**
	 * These names are used by both the writers and the readers, so renaming one changes the wire
	 * format on both sides at once.
	 */
	public static final String XML_Name_Tag = "Name";
	public static final String XML_Id_Tag = "Id";
	public static final String XML_Description_Tag = "Description";
	public static final String XML_Type_Tag = "Type";
	public static final String XML_Value_Tag = "Value";
	
	public static final String XML_TAG_FLOWHISTORY = "FlowHistory";
	public static final String XML_TAG_HISTORYINFO = "HistoryInfo";
	
	public static final String XML_TAG_TRIGGERS = "TriggerEvents";
	public static final String XML_Event_Tag = "Event";
	public static final String XML_Events_Tag = "Events";
	
	public static final String XML_EXECUTE_TYPE = "runNow";
	public static final String XML_TRIGGER_TYPE = "event"; 

	public static final String XML_TAG_AUTHENTICATION = "Authentication";
	public static final String XML_User_Tag = "User";
	public static final String XML_Password_Tag = "Password";
	
	public static final String XML_TAG_COMMAND = "Command";	

	public static final String XML_ClassId_Tag = "ClassId";	
	public static final String XML_Host_Tag = "Host";
	public static final String XML_Port_Tag = "Port";	
	public static final String XML_JobExecutionProviderType_Tag = "JobExecutionProvider";	
	public static final String XML_RestAPIPath_Tag = "RestAPIPath";	
	public static final String XML_FlowOrchHost_Tag = "FlowOrchHost";	
	public static final String XML_FlowOrchPort_Tag = "FlowOrchPort";	
	public static final String XML_AuthInfoPath_Tag = "AuthInfoPath";	
	public static final String XML_FlowOrchCommand_Tag = "FlowOrchCommand";		
	public static final String XML_TriggerCommand_Tag = "TriggerCommand";	
	public static final String XML_FlowDefId_Tag = "FlowDefId";

	/**
	 * Generate XML representing the run information for the given flow.
	 */
	public static String generateXML(SASJFSFlowHistory info) {
		StringBuffer xmlbuffer = new StringBuffer();
		String historyString = info.toSerializedForm();
		// The whole serialized history goes into one attribute. For example, a record containing
		// a"b is written as HistoryInfo="a&quot;b", and the parser returns a"b.
		xmlbuffer.append( "<" + XML_TAG_FLOWHISTORY + " " + XML_TAG_HISTORYINFO + "=\"" + escapeXmlAttribute(historyString) + "\" />" + "\n" );
		return (xmlbuffer.toString());
	}
	
	/**
	 * Generate XML representing the information for the given sasjfs scheduler.
	 */
	public static String generateSchedulerInfoXML(SchedulerServerInfo sinfo) throws SchedulerException {
		StringBuffer xmlbuffer = new StringBuffer();
		// Produces only a run of attribute pairs, each followed by a space, with no enclosing
		// element, so the caller must place it inside a tag. A null getter value passes through
		// reformatQuoteString unchanged.
		xmlbuffer.append( XML_Name_Tag + "=\"" + reformatQuoteString(sinfo.getNameDataBinding()) + "\" ");
		xmlbuffer.append( XML_ClassId_Tag + "=\"" + reformatQuoteString(sinfo.getClassidDataBinding()) + "\" ");
		xmlbuffer.append( XML_Id_Tag + "=\"" + reformatQuoteString(sinfo.getIdDataBinding()) + "\" ");
		xmlbuffer.append( XML_Description_Tag + "=\"" + reformatQuoteString(sinfo.getDescriptionDataBinding()) + "\" ");
		xmlbuffer.append( XML_Host_Tag + "=\"" + reformatQuoteString(sinfo.getHostDataBinding()) + "\" ");
		xmlbuffer.append( XML_Port_Tag + "=\"" + reformatQuoteString(sinfo.getPortDataBinding()) + "\" ");
		xmlbuffer.append( XML_JobExecutionProviderType_Tag + "=\"" + reformatQuoteString(sinfo.getJobExecutionProvider()) + "\" ");
		xmlbuffer.append( XML_RestAPIPath_Tag + "=\"" + reformatQuoteString(sinfo.getRestAPIPathDataBinding()) + "\" ");
		xmlbuffer.append( XML_FlowOrchHost_Tag + "=\"" + reformatQuoteString(sinfo.getFlowOrchHostDataBinding()) + "\" ");
		xmlbuffer.append( XML_FlowOrchPort_Tag + "=\"" + reformatQuoteString(sinfo.getFlowOrchPortDataBinding()) + "\" ");	
		xmlbuffer.append( XML_AuthInfoPath_Tag + "=\"" + reformatQuoteString(sinfo.getAuthInfoDataBinding()) + "\" ");	
		xmlbuffer.append( XML_FlowOrchCommand_Tag + "=\"" + reformatQuoteString(sinfo.getFlowOrchCommandDataBinding()) + "\" ");
		xmlbuffer.append( XML_TriggerCommand_Tag + "=\"" + reformatQuoteString(sinfo.getTriggerCommandDataBinding()) + "\" ");
		return (xmlbuffer.toString());
	}	
	

	/**
	 * Creates a flow history object from its serialized record.
	 */
	public static SASJFSFlowHistory initSASJFSFlowHistoryFromRecord( String historyStr ) throws SchedulerException {
		SASJFSFlowHistory hist = new SASJFSFlowHistory(null);
		
		// The object is created empty and then filled entirely from the serialized record. Any
		// SchedulerException from parsing the record propagates to the caller.
		hist.initFromSerializedForm(historyStr);
		return (hist);
	}

	/**
	 * Extracts a FlowHistory record from the HistoryInfo attribute of a larger XML message.
	 */
	public static String getSASJFSFlowHistoryRecordFromXML( String historyXML ) throws SchedulerException  {
		// Returns an empty string when no FlowHistory element exists. When there are several, each
		// match overwrites historyString, so the last one wins. A FlowHistory element without a
		// HistoryInfo attribute makes getNamedItem return null and the call throw
		// NullPointerException.
		String historyString = "";
		Document doc = GeneralUtilities.parseXML(historyXML);
		NodeList nodes = doc.getElementsByTagName(XML_TAG_FLOWHISTORY);
		int numNodes = nodes.getLength();
		Node node;
		for (int j = 0 ; j < numNodes; j++) {
			node = nodes.item(j);
			if (node.getNodeName().compareTo(XML_TAG_FLOWHISTORY) == 0) {
				NamedNodeMap map = node.getAttributes();
				historyString = map.getNamedItem(XML_TAG_HISTORYINFO).getNodeValue();
			}
		}
		return (historyString);
	}	
	
	/**
	 * This method extracts a list of triggers from sample XML. 
	 * 
	 */
	public static List<TriggerEventInfo> getTriggersFromXML(String xml) throws SchedulerException {
		
		// example input
		//        <TriggerEvents Id=\"" + flowInfo.getId() + "\">" + 
		//			List<TriggerEventInfo> triggerInfoList
		//		  </TriggerEvents>
		
		List<TriggerEventInfo> triggerEventInfoList = new ArrayList<TriggerEventInfo>();
		
		Document doc = GeneralUtilities.parseXML(xml);
		
		// Only the first TriggerEvents element is read. If there is none, item(0) is null and the
		// next line throws NullPointerException.
		Node mainNode = doc.getElementsByTagName(XML_TAG_TRIGGERS).item(0);	
		NamedNodeMap map = mainNode.getAttributes();
		
		NodeList jnodes = mainNode.getChildNodes();
		
		int numJNodes = jnodes.getLength();
		Node jnode;
		for (int i = 0 ; i < numJNodes; i++) {
				jnode = jnodes.item(i);
				// Whitespace between elements appears as #text nodes, which match neither tag and
				// are skipped.
				String tagname = jnode.getNodeName();
				if(tagname.equals(XML_Event_Tag)){
					// The type for a direct Event child comes from the Value attribute of the
					// enclosing TriggerEvents element, not from the Event itself, so every direct
					// child is classified the same way. With Value="TimeEvent", each Event is
					// parsed by initFromNode. Any other value turns each Event into a "Run Now"
					// placeholder.
					String type = map.getNamedItem(XML_Value_Tag).getNodeValue();
					if(type != null && type.equals("TimeEvent")){
							TriggerEventInfo triggerEventInfo = new TriggerEventInfo();
							triggerEventInfo.initFromNode(jnode);
							triggerEventInfoList.add(triggerEventInfo);
					}
					else {
						TriggerEventInfo triggerEventInfo = new TriggerEventInfo("Run Now", null, "RunNow");
						triggerEventInfoList.add(triggerEventInfo);
					}
				}
				else if(tagname.equals(XML_Events_Tag)){
					NodeList knodes = jnode.getChildNodes();
					int numKNodes = knodes.getLength();
					Node knode;
					for (int k = 0 ; k < numKNodes; k++){
						knode = knodes.item(k);
						// getAttributes is null for text nodes, but map2 is used only after the
						// tag check, and only Event elements pass that check.
						NamedNodeMap map2 = knode.getAttributes();
						tagname = knode.getNodeName();
						if(tagname.equals(XML_Event_Tag)){
							// Inside an Events wrapper, each Event is classified by its own Type
							// attribute. "Time" is parsed from the node, and anything else becomes
							// the "Run Now" placeholder.
							String type = map2.getNamedItem(XML_Type_Tag).getNodeValue();
							if(type != null && type.equals("Time") ){
									TriggerEventInfo triggerEventInfo = new TriggerEventInfo();
									triggerEventInfo.initFromNode(knode);
									triggerEventInfoList.add(triggerEventInfo);
							}
							else {
								TriggerEventInfo triggerEventInfo = new TriggerEventInfo("Run Now", null, "RunNow");
								triggerEventInfoList.add(triggerEventInfo);
							}
						}				
					}
				}
		}	
		return( triggerEventInfoList );	
	}	
	
	/**
	 * This method extracts an id from sample XML. 
	 * 
	 */
	public static String getTriggerIdFromXML(String xml) throws SchedulerException {
		
		// example input
		//        <TriggerEvents Id=\"" + flowInfo.getId() + "\">" + 
		//			List<TriggerEventInfo> triggerInfoList
		//		  </TriggerEvents>
		
		Document doc = GeneralUtilities.parseXML(xml);
		
		Node mainNode = doc.getElementsByTagName(XML_TAG_TRIGGERS).item(0);	
		String tagname = mainNode.getNodeName();
		if(tagname.compareTo(XML_TAG_TRIGGERS) == 0){
			NamedNodeMap map = mainNode.getAttributes();
			// Returns the Id attribute of the first TriggerEvents element. Input without that
			// element fails with NullPointerException before this point.
			return( map.getNamedItem(XML_Id_Tag).getNodeValue() );
		}
		else {
			return(null);
		}
	}	

	
	public static String generateCredentialCheckXML(String user, String password ) {
			StringBuffer xmlbuffer = new StringBuffer();
			// Escaping both values lets getAuthenticationFromXML recover them exactly, even when a
			// password contains a quote or an ampersand.
			xmlbuffer.append("<" + XML_TAG_AUTHENTICATION + " " + XML_User_Tag + "=\"" + escapeXmlAttribute(user) + "\" " + XML_Password_Tag + "=\"" + escapeXmlAttribute(password) + "\" />" + "\n");
			return (xmlbuffer.toString());
	}

	public static PasswordAuthentication getAuthenticationFromXML(String xml) throws SchedulerException {
		PasswordAuthentication pa = null;
		// example input
		//<Authentication User=\"" + user + "\" Password=\"" + password + "\"/>
		
		Document doc = GeneralUtilities.parseXML(xml);
		
		Node mainNode = doc.getElementsByTagName(XML_TAG_AUTHENTICATION).item(0); 
		NamedNodeMap cmap = mainNode.getAttributes();
		// Both User and Password must be present. A missing attribute yields a null node and a
		// NullPointerException.
		String user = cmap.getNamedItem(XML_User_Tag).getNodeValue(); 
        pa = new PasswordAuthentication(user, cmap.getNamedItem(XML_Password_Tag).getNodeValue().toCharArray()); 
		return( pa );		
	}	

	public static String generateCommandXML(FlowInfo info) {
		StringBuffer xmlbuffer = new StringBuffer();
		SchedulerServerInfo ssi = info.getScheduler();
		if(ssi != null){
			// The command line is built from the flow id by the flow's scheduler. Without a
			// scheduler the method returns an empty string.
			String command = ssi.buildFlowOrchestratorCommandLine(info.getId());
			xmlbuffer.append("<" + XML_TAG_COMMAND + " " + XML_Value_Tag + "=\"" + escapeXmlAttribute(command) + "\" />" + "\n");
		}
		return (xmlbuffer.toString());
	}

	public static String getCommandFromXML(String xml) throws SchedulerException {
		
		Document doc = GeneralUtilities.parseXML(xml);
		
		Node mainNode = doc.getElementsByTagName(XML_TAG_COMMAND).item(0);
		NamedNodeMap map = mainNode.getAttributes();
		// Reads the Value attribute of the first Command element, which is the counterpart of
		// generateCommandXML.
		String command = map.getNamedItem(XML_Value_Tag).getNodeValue();
		return( command );
	}
	
	/**
	 * This method extracts the cData given the node
	 * @param node The node containing the cData
	 * @return A string value containing the returned cData
	 */
	public static String getCData(Node node) {
		  // Text and CDATA children contribute their content. Element children have a null node
		  // value, which StringBuffer.append writes as the text null.
		  if (!node.hasChildNodes()) {
		    return("");
		  }
		  NodeList children = node.getChildNodes();
		  int listLength = children.getLength();
		  StringBuffer data = new StringBuffer();

		  for (int i = 0; i < listLength; i++) {
		    Node child = children.item(i);
		    if (child != null) {
		      data.append(child.getNodeValue());
		    }
		  }
		  return (data.toString());
		}
	
	private static String escapeXmlAttribute( String value ) {
		if( value == null ) {
			return null;
		}
		// The ampersand is replaced first so that entities added by the later replacements are not
		// escaped again. For example, a"b becomes a&quot;b, whereas doing & last would give
		// a&amp;quot;b.
		return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String reformatQuoteString( String origString ) {
		// Unlike escapeXmlAttribute, this changes only quotes. For example, O'Neil "x" becomes
		// O\'Neil &quot;x&quot;, while & and < pass through unchanged.
		String formatted = null;
		if( origString != null ) {
			// double quotes become &quot; and single quotes are backslash-escaped
			formatted = origString.replace("\"", "&quot;").replace("'", "\\'" );
		}
		return formatted;
	}	
}
