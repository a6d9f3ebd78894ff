package com.ralnoro.scheduler.api.servers.ip.engine;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The RunItemStatusDependency class represents a {@link JobDependency}, while the status of the item is dominant.
 * If the current status of the source item is matched to a specified integer mask, and a match is detected, the
 * link may execute.
 *
  */
public class RunItemStatusDependency extends JobDependency{

	private int mStatusMask;			//Status mask of allowed item statuses
	/**
	 * Derived from mStatusMask by setStatusMask. Every change of the mask must go through it so
	 * the two stay in step.
	 */
	private transient int mMaxMaskPriority;		//Highest status priority among the statuses in the mask, 0=none
	
	/**
	 * Creates an instance of the RunItemStatusDependency class with a default statusMask of done.
	 * 
	 * @param logger The logger to use.
	 */
  	public RunItemStatusDependency(ClientLogger logger){
		super(logger);
		// Set through the setter so mMaxMaskPriority is computed; done gives it 5.
		setStatusMask(4);	//done
	}
  	
  	public RunCondition copy(){
		RunItemStatusDependency dep = new RunItemStatusDependency(mLogger);
		dep.setStatusMask(mStatusMask);
		dep.copyFrom(this);
		return dep;
	}	
  	
  	static final String XML_RunItemStatusDependency_Tag = "RunItemStatusDependency";
  	
	@Override
  	public void serialize(Document doc, Node parent){
  		Element tag = doc.createElement(XML_RunItemStatusDependency_Tag);
		parent.appendChild(tag);
		injectXML(doc,tag);
  	}
	
	private static final String XML_Status_Tag = "Status";
	
	@Override
	protected void injectXML(Document doc,Element tag){
		super.injectXML(doc,tag);
		tag.setAttribute(XML_Status_Tag, Integer.toString(mStatusMask));
		tag.setAttribute("JobID", getJobID());
	}
  	
	public int getStatusMask(){
		return mStatusMask;
	}
	
	/**
	 * Negative values are ignored and leave both fields as they were. Example: mask 12 (running
	 * and done) gives max(4, 5) = 5.
	 */
	public void setStatusMask(int status){
		if (status >= 0){
			mStatusMask = status;
			//Set max priority
			mMaxMaskPriority = 0;
			//Status 64 is never kept in the mask
			if ((mStatusMask & 0x40) > 0){
				mStatusMask = mStatusMask & ~0x40; 
			}
			if ((mStatusMask & 16) > 0){		//waiting
				mMaxMaskPriority = Math.max(mMaxMaskPriority,getStatusPriority(16));
			}
			if ((mStatusMask & 8) > 0){			//running
				mMaxMaskPriority = Math.max(mMaxMaskPriority,getStatusPriority(8));
			}
			if ((mStatusMask & 4) > 0){			//done
				mMaxMaskPriority = Math.max(mMaxMaskPriority,getStatusPriority(4));
			}
			if ((mStatusMask & 2) > 0){			//exited
				mMaxMaskPriority = Math.max(mMaxMaskPriority,getStatusPriority(2));
			}
			if ((mStatusMask & 1) > 0){			//killed
				mMaxMaskPriority = Math.max(mMaxMaskPriority,getStatusPriority(1));
			}
			if ((mStatusMask & 32) > 0){		//not run
				mMaxMaskPriority = Math.max(mMaxMaskPriority,getStatusPriority(32));
			}
			if ((mStatusMask & 128) > 0){		//run failed
				mMaxMaskPriority = Math.max(mMaxMaskPriority,getStatusPriority(128));
			}
		}
	}
	
	public String toString(){
		StringBuffer printString = new StringBuffer();
		printString.append("Waits for job: " + getJobID() + " to finish with one of the following completion codes: ");
		Map<Integer,String> map = new HashMap<Integer,String>();
		map.put(new Integer(4),"Done");
		map.put(new Integer(2),"Exited");
		map.put(new Integer(1),"Killed");
		map.put(new Integer(32),"NotRun");
		map.put(new Integer(8),"Running");
		map.put(new Integer(16),"Waiting");
		map.put(new Integer(128),"Run Failed");
		Iterator<Map.Entry<Integer,String>> itr = map.entrySet().iterator();
		while( itr.hasNext() ){
			Map.Entry<Integer,String> entry = itr.next();
			Integer statusValue = entry.getKey();
			// HashMap iteration order is unspecified, so the names may appear in any order; bit 64
			// is never listed.
			if ((statusValue.intValue() & mStatusMask) > 0){
				printString.append(entry.getValue() + " ");
			}
		}
		return printString.toString();
	}
	
	/**
	 * Ranks how far an item has progressed. Every end status shares the top rank 5, and unknown
	 * codes rank 0.
	 */
	private int getStatusPriority(int statusCode){
		switch (statusCode){
			case 8:		//running
				return 4;
			case 16:	//waiting
				return 2;
			case 1:		//killed
				return 5;
			case 32:	//not run
				return 5;
			case 4:		//done
				return 5;
			case 2:		//exited
				return 5;
			case 64:
				return 1;
			case 128:	//run failed
				return 5;
			default:
				return 0;
		}
	}
	
	@Override
	public int canExecute(FlowManager manager, Calendar currentTime, Map<String,Long> usedTimes, Map<String,Long> outputUsedTimes, Calendar outputNextTriggerTime, boolean defaultValue ){
		//Passes when the dependent job's status is in the mask, fails when its status has reached the highest priority
		//of the mask without matching, otherwise no match yet. Without a dependent job return default value
		//Results: 56 = passed, 58 = failed, 57 = no match yet
		setTimeForFutureCheck(currentTime, outputNextTriggerTime);
		if (getDependentItem() == null){
			return defaultValue ? 56 : 58;
		}
		int completionCode = getDependentItem().getCompletionCode();
  		// The completion code is tested as a bit against the mask, so a code of 0 never matches.
  		if ((completionCode & mStatusMask) > 0){
  			return 56;
  		}else{
  			int currentCompletionPriority = getStatusPriority(completionCode);
  			// Fails once the item's status ranks at or above the mask's highest rank. Mask 4
  			// (done) with the item running: 4 < 5, so wait. Mask 16 (waiting) with the item
  			// running: 4 >= 2, so fail. An empty mask gives rank 0 and fails at once.
  			if (currentCompletionPriority >= mMaxMaskPriority){
  				return 58;
  			}else{
  				return 57;
  			}
  		}
  	}
	
	static RunCondition processStatusCondition(Node node,ClientLogger logger){
  		RunItemStatusDependency dependency = new RunItemStatusDependency(logger);
  		
  		NamedNodeMap attributes = node.getAttributes();
  		//Common dependency attributes
  		dependency.processAttributes(attributes);
  		
  		//Job ID
  		Node jobIDNode = attributes.getNamedItem("JobID");
  		if (jobIDNode != null){
  			dependency.setDependentJobID(jobIDNode.getNodeValue());
  		}
  		//Status
  		Node statusNode = attributes.getNamedItem(XML_Status_Tag);
  		if (statusNode != null){
  			try{
  				dependency.setStatusMask(Integer.valueOf(statusNode.getNodeValue()));
  			}catch (NumberFormatException e){
  				logger.logMessage(Level.WARNING,e);
  			}
  		}
  		
  		return dependency;
  	}
  	
  	public boolean equals(Object obj){
		if (!(obj instanceof RunItemStatusDependency)){
			return false;
		}
		RunItemStatusDependency other = (RunItemStatusDependency)obj;
		if (other.mStatusMask != mStatusMask){
			return false;
		}
		// Equal masks always give equal priorities, so this check never decides on its own.
		if (other.mMaxMaskPriority != mMaxMaskPriority){
			return false;
		}
		return super.equals(obj);
	}
}
