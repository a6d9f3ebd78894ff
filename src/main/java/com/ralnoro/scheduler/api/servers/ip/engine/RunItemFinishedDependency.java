package com.ralnoro.scheduler.api.servers.ip.engine;

import java.util.Calendar;
import java.util.Map;
import java.util.logging.Level;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The RunItemFinishedDependency class represents a {@link JobDependency} on a finished job. The time the job took
 * to run must vary from a specified length in time by a specified comparison method.
 *
  */
public class RunItemFinishedDependency extends JobDependency{

	private int mSeconds;			//Compare the number of seconds that elapsed during execution to this value
  	private int mComparisonCode;	//The nature of the comparison

  	/**
	 * Creates an instance of the RunItemFinishedDependency class with a default length of 0 seconds with "greater than"
	 * comparison.
	 * 
	 * @param logger The logger to use.
	 */
  	public RunItemFinishedDependency(ClientLogger logger){
		super(logger);
		mSeconds = 0;
		// With mSeconds at 0, canExecute skips the comparison and passes any completed item, so
		// this default never tests the length.
		mComparisonCode = 10;	//greater than
	}
  	
  	/**
  	 * Return the comparison to apply to the running time of the source item.
  	 * 
  	 * @return <code>int</code> the comparison code.
  	 */
  	public int getComparisonCode(){
  		return mComparisonCode;
  	}
  	
  	/**
  	 * The execution length in seconds to compare the length of the source item to.
  	 * 
  	 * @return <code>int</code> The number of seconds to compare to.
  	 */
  	public int getSeconds(){
  		return mSeconds;
  	}
  	
  	/**
  	 * Sets the length of time to compare the source item running time to, and the comparison to perform.
  	 * Negative durations and comparison codes other than 10 to 15 are ignored.
  	 * 
  	 * @param durationInSeconds		<code>int</code> The duration in seconds.
  	 * @param comparisonCode		<code>int</code> The comparison to perform.
  	 */
  	public void setExecutionLength(int durationInSeconds, int comparisonCode){
  		// Duration and comparison change together or not at all: a negative duration or an unknown
  		// code leaves both as they were.
  		if (durationInSeconds >= 0){
  			if (comparisonCode == 12){			//equals
  				mSeconds = durationInSeconds;
  				mComparisonCode = comparisonCode;
  			}else if (comparisonCode == 15){	//not equals
  				mSeconds = durationInSeconds;
  				mComparisonCode = comparisonCode;
  			}else if (comparisonCode == 10){	//greater than
  				mSeconds = durationInSeconds;
  				mComparisonCode = comparisonCode;
  			}else if (comparisonCode == 11){	//less than
  				mSeconds = durationInSeconds;
  				mComparisonCode = comparisonCode;
  			}else if (comparisonCode == 13){	//greater than or equal
  				mSeconds = durationInSeconds;
  				mComparisonCode = comparisonCode;
  			}else if (comparisonCode == 14){	//less than or equal
  				mSeconds = durationInSeconds;
  				mComparisonCode = comparisonCode;
  			}
  		}
  	}
  	
  	public RunCondition copy(){
		RunItemFinishedDependency dep = new RunItemFinishedDependency(mLogger);
		// Fields are assigned directly, so the copy keeps the values without going through
		// setExecutionLength.
		dep.mSeconds = mSeconds;
		dep.mComparisonCode = mComparisonCode;
		dep.copyFrom(this);
		return dep;
	}
	
	/**
	 * The QName used to tag a RunItemFinishedDependency in XML.
	 */
  	static final String XML_RunItemFinishedDependency_Tag = "RunItemFinishedDependency";

  	@Override
  	public void serialize(Document doc, Node parent){
  		Element tag = doc.createElement(XML_RunItemFinishedDependency_Tag);
		parent.appendChild(tag);
		injectXML(doc,tag);
  	}
  	
  	private static final String XML_Seconds_Tag = "LengthInSeconds";
  	
  	@Override
  	protected void injectXML(Document doc,Element tag){
  		super.injectXML(doc,tag);
  		tag.setAttribute(XML_Seconds_Tag, Integer.toString(mSeconds));
  		tag.setAttribute("ComparisonCode", Integer.toString(mComparisonCode));
  		tag.setAttribute("JobID", getJobID());
  	}

  	public String toString(){
		StringBuffer printString = new StringBuffer();
		printString.append("Waits for job: " + getJobID() + " to finish after taking ");
		switch (mComparisonCode){
			case 12:
				printString.append("=");
				break;
			case 15:
				printString.append("!=");
				break;
			case 10:
				printString.append(">");
				break;
			case 11:
				printString.append("<");
				break;
			case 13:
				printString.append(">=");
				break;
			case 14:
				printString.append("<=");
				break;
		}
		printString.append(mSeconds);
		printString.append(" seconds.");
		return printString.toString();
	}

  	@Override
  	public int canExecute(FlowManager manager, Calendar currentTime, Map<String,Long> usedTimes, Map<String,Long> outputUsedTimes, Calendar outputNextTriggerTime, boolean defaultValue ){
  		//If we have a dependent job and it is complete then check for execution length, otherwise no match yet
		//Without a dependent job return default value
		//Results: 56 = passed, 58 = failed, 57 = no match yet
  		setTimeForFutureCheck(currentTime, outputNextTriggerTime);
  		if (getDependentItem() == null){
  			return defaultValue ? 56 : 58;
  		}else if (getDependentItem().isComplete()){
  			// A threshold of 0 skips the timing test, so "= 0" or "< 0" also passes a completed
  			// item that ran for 90 seconds.
  			if (mSeconds > 0){
	  			Calendar startTime = getDependentItem().getStartTime();
	  			Calendar endTime = getDependentItem().getFinishTime(); 
	  			if ((startTime != null) && (endTime != null)){
	  				// Whole seconds, truncated: a run of 1999 ms counts as 1 second, so "= 2"
	  				// fails and "= 1" passes.
	  				long timeTaken = (endTime.getTimeInMillis() - startTime.getTimeInMillis()) / 1000L;
	  				switch (mComparisonCode){
						case 12:
							if (timeTaken == mSeconds){
								return 56;
							}
							break;
						case 15:
							if (timeTaken != mSeconds){
								return 56;
							}
							break;
						case 10:
							if (timeTaken > mSeconds){
								return 56;
							}
							break;
						case 11:
							if (timeTaken < mSeconds){
								return 56;
							}
							break;
						case 13:
							if (timeTaken >= mSeconds){
								return 56;
							}
							break;
						case 14:
							if (timeTaken <= mSeconds){
								return 56;
							}
							break;
			  		}
	  				// A completed item whose duration fails the comparison, or whose comparison
	  				// code is not 10 to 15, fails.
	  				return 58;
	  			}else{
	  				// Without both start and finish times the duration cannot be measured, so the
	  				// dependency fails.
	  				return 58;
	  			}
  			}else{
  				return 56;	//It is done and the duration is 0 (ignore it)
  			}
  		}else{
  			// Not complete yet, so the result is left open for a later check.
  			return 57;
  		}
  	}
  	
  	static RunCondition processFinishedCondition(Node node, ClientLogger logger){
  		RunItemFinishedDependency dependency = new RunItemFinishedDependency(logger);
  		
  		NamedNodeMap attributes = node.getAttributes();
  		//Common dependency attributes
  		dependency.processAttributes(attributes);
  		
		//ComparisonCode
		Node comparisonNode = attributes.getNamedItem("ComparisonCode");
		// -1 is no valid comparison code, so when the attribute is missing or unparsable
		// setExecutionLength keeps the defaults and discards the parsed seconds too.
		int comparisonCode = -1;
		if (comparisonNode != null){
			try{
				comparisonCode = Integer.valueOf(comparisonNode.getNodeValue());
			}catch (NumberFormatException e){
				logger.logMessage(Level.WARNING,e);
			}
		}
		//Job ID
		Node jobIDNode = attributes.getNamedItem("JobID");
		if (jobIDNode != null){
			dependency.setDependentJobID(jobIDNode.getNodeValue());
		}
		//Seconds
		Node secondsNode = attributes.getNamedItem(XML_Seconds_Tag);
		// A missing or unparsable length falls back to 0, which canExecute treats as no timing
		// test.
		int seconds = 0;
		if (secondsNode != null){
			try{
				seconds = Integer.valueOf(secondsNode.getNodeValue());
			}catch (NumberFormatException e){
				logger.logMessage(Level.WARNING,e);
			}
		}
		// Applied in one call because setExecutionLength validates seconds and comparison
		// together.
		dependency.setExecutionLength(seconds,comparisonCode);
  		return dependency;
  	}
  	
  	public boolean equals(Object obj){
		if (!(obj instanceof RunItemFinishedDependency)){
			return false;
		}
		RunItemFinishedDependency other = (RunItemFinishedDependency)obj;
		if (other.mSeconds != mSeconds){
			return false;
		}
		if (other.mComparisonCode != mComparisonCode){
			return false;
		}
		return super.equals(obj);
	}
}
