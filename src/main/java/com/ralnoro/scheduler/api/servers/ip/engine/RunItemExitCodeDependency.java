package com.ralnoro.scheduler.api.servers.ip.engine;

import java.util.Calendar;
import java.util.Map;
import java.util.logging.Level;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The RunItemExitCodeDependency class represents a {@link JobDependency}, while the exit code of the item is dominant.
 * The job must vary from an exit code via a specified comparison method.
 *
  */
public class RunItemExitCodeDependency extends JobDependency{
	private int mExitCode;
	/**
	 * Comparison codes: 10 >, 11 <, 12 =, 13 >=, 14 <=, 15 !=, applied as "item exit code OP
	 * mExitCode".
	 */
	private int mComparisonCode;
	
	/**
	 * Creates an instance of the RunItemExitCodeDependency class with a default dependent exit code of 0 with
	 * equality comparison.
	 * 
	 * @param logger The logger to use.
	 */
	public RunItemExitCodeDependency(ClientLogger logger){
		super(logger);
		mExitCode = 0;
		// With these defaults the dependency passes only when the dependent item exits with code
		// 0.
		mComparisonCode = 12;	//equals
	}
	
	/**
	 * Creates an instance of the RunItemExitCodeDependency class.
	 * 
	 * @param exitCode				The dependent exit code.
	 * @param compareCode			The nature to test the produced exit code against the dependent.
	 * @param logger The logger to use.
	 */
	public RunItemExitCodeDependency(int exitCode, int compareCode, ClientLogger logger){
		super(logger);
		// Assigned directly, so unlike setComparisonCode a code outside 10 to 15 is stored;
		// canExecute then never passes and toString prints no operator.
		mExitCode = exitCode;
		mComparisonCode = compareCode;
	}
	
	/**
	 * The producing exit code of the item that this exit code will be compared to.
	 * 
	 * @return The expected producing exit code.
	 */
	public int getExitCode(){
		return mExitCode;
	}
	
	/**
	 * Set the producing exit code of the item that this exit code will be compared against.
	 * 
	 * @param exitCode The expected producing exit code.
	 */
	public void setExitCode(int exitCode){
		mExitCode = exitCode;
	}
	
	/**
	 * The comparison that will be performed against the produced exit code of the item.
	 * 
	 * @return The comparison code.
	 */
	public int getComparisonCode(){
		return mComparisonCode;
	}
	
	/**
	 * Set the comparison test to perform against the produced exit code of the item.
	 * Codes other than 10 to 15 are ignored.
	 * 
	 * @param comparisonCode The comparison test to perform.
	 */
	public void setComparisonCode(int comparisonCode){
		// Any other value leaves the current comparison unchanged.
		if (comparisonCode == 12){			//equals
			mComparisonCode = comparisonCode;
		}else if (comparisonCode == 15){	//not equals
			mComparisonCode = comparisonCode;
		}else if (comparisonCode == 10){	//greater than
			mComparisonCode = comparisonCode;
		}else if (comparisonCode == 11){	//less than
			mComparisonCode = comparisonCode;
		}else if (comparisonCode == 13){	//greater than or equal
			mComparisonCode = comparisonCode;
		}else if (comparisonCode == 14){	//less than or equal
			mComparisonCode = comparisonCode;
		}
	}

	public RunCondition copy(){
		RunItemExitCodeDependency dep = new RunItemExitCodeDependency(mLogger);
		dep.setExitCode(mExitCode);
		dep.setComparisonCode(mComparisonCode);
		// copyFrom brings over the fields held by JobDependency; the own fields are set above.
		dep.copyFrom(this);
		return dep;
	}	
	
	/**
	 * The element name is RunItemCodeDependency, not the class name; saved XML carries this exact
	 * string.
	 */
	static final String XML_RunItemExitCodeDependency_Tag = "RunItemCodeDependency";
	
	@Override
	public void serialize(Document doc,Node parent){
		Element tag = doc.createElement(XML_RunItemExitCodeDependency_Tag);
		parent.appendChild(tag);
		injectXML(doc,tag);
		
	}
	
	private static final String XML_ExitCode_Tag = "ExitCode";
	
	@Override
	protected void injectXML(Document doc,Element tag){
		// The base class writes the common attributes first; the attributes below go on the same
		// element.
		super.injectXML(doc,tag);
		tag.setAttribute(XML_ExitCode_Tag, Integer.toString(mExitCode));
		tag.setAttribute("ComparisonCode", Integer.toString(mComparisonCode));
		tag.setAttribute("JobID", getJobID());
	}
	
	public String toString(){
		StringBuffer printString = new StringBuffer();
		printString.append("Waits for job: " + getJobID() + " to finish with return code ");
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
		printString.append(mExitCode);
		return printString.toString();
	}
	
	@Override
	public int canExecute(FlowManager manager, Calendar currentTime, Map<String,Long> usedTimes, Map<String,Long> outputUsedTimes, Calendar outputNextTriggerTime, boolean defaultValue ){
		//If we have a dependent job and it is done then check for completion code, otherwise if complete and not done we will never be done
		//Otherwise return default value
		//Results: 56 = passed, 58 = failed, 57 = no match yet
		setTimeForFutureCheck(currentTime, outputNextTriggerTime);

		// Without a dependent item the caller's default decides: true passes, false fails.
		if (getDependentItem() == null){
			return defaultValue ? 56 : 58;
		}else if (getDependentItem().isComplete()){
			RunningItem item = getDependentItem();
			//Only exited (2) or done (4) items carry an exit code
			if ((item.getCompletionCode() == 2) || (item.getCompletionCode() == 4)){
				int rc = item.getExitCode();
				switch (mComparisonCode){
					case 12:
						if (rc == mExitCode){
							return 56;
						}
						break;
					case 15:
						if (rc != mExitCode){
							return 56;
						}
						break;
					case 10:
						if (rc > mExitCode){
							return 56;
						}
						break;
					case 11:
						if (rc < mExitCode){
							return 56;
						}
						break;
					case 13:
						if (rc >= mExitCode){
							return 56;
						}
						break;
					case 14:
						if (rc <= mExitCode){
							return 56;
						}
						break;
				}
			}
			// Reached when the comparison did not hold or the item completed with a code other
			// than 2 or 4. A completed item's result cannot change, so this fails rather than
			// waiting.
			return 58;
		}else{
			// Not complete yet, so the result is left open for a later check.
			return 57;
		}
		
	}
	
	static RunCondition processExitCodeCondition(Node node, ClientLogger logger){
		RunItemExitCodeDependency dependency = new RunItemExitCodeDependency(logger);
		
		NamedNodeMap attributes = node.getAttributes();
		//Common dependency attributes
		dependency.processAttributes(attributes);
		
		//ComparisonCode
		Node comparisonNode = attributes.getNamedItem("ComparisonCode");
		if (comparisonNode != null){
			try{
				// An unparsable value is logged and the equals default kept; an out-of-range
				// number is ignored by the setter.
				dependency.setComparisonCode(Integer.valueOf(comparisonNode.getNodeValue()));
			}catch (NumberFormatException e){
				logger.logMessage(Level.WARNING,e);
			}
		}
		//Job ID
		Node jobIDNode = attributes.getNamedItem("JobID");
		if (jobIDNode != null){
			dependency.setDependentJobID(jobIDNode.getNodeValue());
		}
		//Exit Code
		Node exitCodeNode = attributes.getNamedItem(XML_ExitCode_Tag);
		if (exitCodeNode != null){
			try{
				// An unparsable exit code leaves the value at 0 without logging.
				dependency.setExitCode(Integer.valueOf(exitCodeNode.getNodeValue()));
			}catch (NumberFormatException e){
			}
		}
		
		return dependency;
	}
	
	public boolean equals(Object obj){
		if (!(obj instanceof RunItemExitCodeDependency)){
			return false;
		}
		RunItemExitCodeDependency other = (RunItemExitCodeDependency)obj;
		// Both own fields must match before the base class compares the shared fields.
		if (other.mExitCode != mExitCode){
			return false;
		}
		if (other.mComparisonCode != mComparisonCode){
			return false;
		}
		return super.equals(obj);
	}
	
}
