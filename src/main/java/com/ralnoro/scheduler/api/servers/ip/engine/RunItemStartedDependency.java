package com.ralnoro.scheduler.api.servers.ip.engine;

import java.util.Calendar;
import java.util.Map;
import java.util.logging.Level;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The RunItemStartedDependency class represents a {@link JobDependency}, while the job has been running. The job must 
 * have run for the num number of seconds where num is the dependency time value specified for this link instance.
 * 
  */
public class RunItemStartedDependency extends JobDependency{

	private int mSecondsSinceStart;	//The number of seconds that must have passed since the job started
  
  	/**
	 * Creates an instance of the RunItemStartedDependency class with a default of 0 seconds.
	 * 
	 * @param logger The logger to use.
	 */
  	public RunItemStartedDependency(ClientLogger logger){
		super(logger);
		mSecondsSinceStart = 0;
	}
  
  	/**
  	 * Return the number of seconds to use for this link.
  	 * 
  	 * @return The number of seconds.
  	 */
  	public int getSecondsSinceStart(){
  		return mSecondsSinceStart;
  	}
  	
  	/**
  	 * Sets the number of seconds that must have passed since the dependent job started. Negative values are ignored.
  	 * 
  	 * @param secondsSinceJobStart	<code>int</code> The number of seconds to compare to.
  	 */
  	public void setSecondsSinceStart(int secondsSinceJobStart){
  		// Negative values leave the current value unchanged.
  		if (secondsSinceJobStart >= 0){
 			mSecondsSinceStart = secondsSinceJobStart;
  		}
  	}
  	
  	public RunCondition copy(){
		RunItemStartedDependency dep = new RunItemStartedDependency(mLogger);
		dep.setSecondsSinceStart(mSecondsSinceStart);
		dep.copyFrom(this);
		return dep;
	}
	
	/**
	 * The QName used to tag a RunItemStartedDependency in XML.
	 */
  	static final String XML_RunItemStartedDependency_Tag = "RunItemStartedDependency";

	@Override
  	public void serialize(Document doc, Node parent){
  		Element tag = doc.createElement(XML_RunItemStartedDependency_Tag);
		parent.appendChild(tag);
		injectXML(doc,tag);
  	}
	
	private static final String XML_SecondsSinceStart_Tag = "SecondsSinceStart";
	
	@Override
  	protected void injectXML(Document doc,Element tag){
  		super.injectXML(doc,tag);
  		tag.setAttribute(XML_SecondsSinceStart_Tag, Integer.toString(mSecondsSinceStart));
  		tag.setAttribute("JobID", getJobID());
  	}

	public String toString(){
		StringBuffer printString = new StringBuffer();
		printString.append("Waits for job: " + getJobID() + " to have started running and then at least ");
		printString.append(mSecondsSinceStart + " seconds.");
		return printString.toString();
	}
	
	boolean isTimeDominant(){
		return super.isTimeDominant();
	}
	
	@Override
	public int canExecute(FlowManager manager, Calendar currentTime, Map<String,Long> usedTimes, Map<String,Long> outputUsedTimes, Calendar outputNextTriggerTime, boolean defaultValue ){
		// Called first so that the specific trigger time set below, when the item has started but
		// the wait is not over, replaces whatever the base class may have put there.
		setTimeForFutureCheck(currentTime, outputNextTriggerTime);
		//If we have a dependent job and it has started then check for time since start, otherwise no match yet
		//Without a dependent job return default value
		//Results: 56 = passed, 58 = failed, 57 = no match yet
		if (getDependentItem() == null){
			return defaultValue ? 56 : 58;
		}
  		// Only the start time is checked, not completion, so an item that has already finished
  		// still passes once enough time has elapsed.
  		if (getDependentItem().getStartTime() != null){
  			if (mSecondsSinceStart > 0){
	  			// Whole seconds, truncated: 4900 ms after the start counts as 4, so a threshold of
	  			// 5 is not yet reached.
	  			long secondsAfterStart = (currentTime.getTimeInMillis() - getDependentItem().getStartTime().getTimeInMillis()) / 1000L; 
	  			if (secondsAfterStart >= mSecondsSinceStart){
	  				return 56;
	  			}else{
	  				//Compute next time and add 1 second just to make sure we get there
	  				outputNextTriggerTime.setTimeInMillis(getDependentItem().getStartTime().getTimeInMillis());
	  				// For a start at 10:00:00 and a threshold of 30, the next check is at
	  				// 10:00:31, one second past the earliest passing time.
	  				outputNextTriggerTime.add(Calendar.SECOND, mSecondsSinceStart + 1);
	  				return 57;
	  			}
  			}else{
  				return 56;	//Passed because no waiting time after the start is required
  			}
  		}else{
  			// Not started yet; no specific trigger time is set for this case.
  			return 57;
  		}
  	}
	
	static RunCondition processStartedCondition(Node node, ClientLogger logger){
  		RunItemStartedDependency dependency = new RunItemStartedDependency(logger);
  		
  		NamedNodeMap attributes = node.getAttributes();
  		//Common dependency attributes
  		dependency.processAttributes(attributes);
		
		//Job ID
		Node jobIDNode = attributes.getNamedItem("JobID");
		if (jobIDNode != null){
			dependency.setDependentJobID(jobIDNode.getNodeValue());
		}
		//Seconds Since Start
		Node secondsSinceStart = attributes.getNamedItem(XML_SecondsSinceStart_Tag);
		if (secondsSinceStart != null){
			try{
				// An unparsable value is logged; a negative one is ignored by the setter, so 0
				// stays.
				dependency.setSecondsSinceStart(Integer.valueOf(secondsSinceStart.getNodeValue()));
			}catch (NumberFormatException e){
				logger.logMessage(Level.WARNING,e);
			}
		}
  		return dependency;
  	}
	
	public boolean equals(Object obj){
		if (!(obj instanceof RunItemStartedDependency)){
			return false;
		}
		RunItemStartedDependency other = (RunItemStartedDependency)obj;
		if (other.mSecondsSinceStart != mSecondsSinceStart){
			return false;
		}
		return super.equals(obj);
	}
}
