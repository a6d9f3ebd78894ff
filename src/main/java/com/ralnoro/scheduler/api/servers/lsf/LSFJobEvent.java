package com.ralnoro.scheduler.api.servers.lsf;

import com.platform.LSFJobFlow.api.JFEvent;
import com.platform.LSFJobFlow.api.JFFlow;
import com.platform.LSFJobFlow.api.JFFlowEvent;
import com.platform.LSFJobFlow.api.JFFlowExceptionEvent;
import com.platform.LSFJobFlow.api.JFJob;
import com.platform.LSFJobFlow.api.JFJobEvent;
import com.platform.LSFJobFlow.api.JFJobExceptionEvent;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.JobEventInfo;

/**
 * Scheduler API implementation of an LSF Job based precedent trigger class.
 *
 */
public class LSFJobEvent extends JobEventInfo {

	/** The serialVersionUID for object de-serialization */
	private static final long serialVersionUID = 1L;

	// the precedent of this trigger is either a job or a sub-flow
	private JFJob m_oJSJFJob = null;
	/**
	 * Only one of m_oJSJFJob and m_oJSJFFlow is set, chosen by the constructor, and getEvent
	 * checks the job first.
	 */
	private JFFlow m_oJSJFFlow = null;
	
	/**
	 * Returns a new job based LSF Scheduler precedent trigger.
	 * @param oJob    A reference to the previous LSF job.
	 * @param nType   The type of precedent trigger this is.
	 * @param nOperator   The arithmetic operator.
	 * @param nValue    The value to compare against.
	 */
	public LSFJobEvent(JFJob oJob, int nType, int nOperator, int nValue) {
		// oJob must not be null, because its name is read before anything else.
		super(oJob.getName(), nType, nOperator, nValue);
		m_oJSJFJob = oJob;
	}
	
	/**
	 * Returns a new sub-flow based LSF Scheduler precedent trigger.
	 * @param osubFlow   A reference to the previous LSF sub-flow.
	 * @param nType    The type of precedent trigger this is.
	 * @param nOperator   The arithmetic operator.
	 * @param nValue    The value to compare against.
	 */
	public LSFJobEvent(JFFlow osubFlow, int nType, int nOperator, int nValue) {
		super(osubFlow.getName(), nType, nOperator, nValue);
		m_oJSJFFlow = osubFlow;
	}
	
	/**
	 * Returns a JobFlow precedent trigger based on the type of event specified.
	 * 
	 * @return A JobFlow precedent trigger depending on the type of event, or null if the type is not handled.
	 */
	public JFEvent getEvent() {
		
		// Job precedents accept types 0..8 and flow precedents accept 10, 11, 13..16 and 18. Any
		// other type, including one from the other range, returns null.
		if ( m_oJSJFJob != null ) {
			
			switch (typeDataBinding) {
			case 0: return new JFJobEvent(m_oJSJFJob, 0);      
			case 1: return new JFJobEvent(m_oJSJFJob, 1);
			case 2: return new JFJobEvent(m_oJSJFJob, 2);
				// for ARITHMETIC conditions operatorDataBinding contains the operator int.
			case 3: return new JFJobEvent(m_oJSJFJob, this.getOperatorString(), 
																						valueDataBinding);
			// Types 4 and 5 pass valueDataBinding as the exception value. Types 6..8 take no
			// value.
			case 4: 
				return new JFJobExceptionEvent(m_oJSJFJob, 3, valueDataBinding);
			case 5: 
				return new JFJobExceptionEvent(m_oJSJFJob, 4, valueDataBinding);
			case 6: return new JFJobExceptionEvent(m_oJSJFJob, 0);
			case 7: return new JFJobExceptionEvent(m_oJSJFJob, 1);
			case 8: return new JFJobExceptionEvent(m_oJSJFJob, 2);
			default: return null;
			}	
		} else {
			if (m_oJSJFFlow != null) {
				switch (typeDataBinding) {
				// Flow types are the job types offset by 10, and type 13 carries the operator and
				// value.
				case 10: return new JFFlowEvent(m_oJSJFFlow, 0);      
				case 11: return new JFFlowEvent(m_oJSJFFlow, 1);
					// for ARITHMETIC conditions operatorDataBinding contains the operator int.
				case 13: return new JFFlowEvent(m_oJSJFFlow, 2, this.getOperatorString(), 
																							valueDataBinding);
				case 14: 
					return new JFFlowExceptionEvent(m_oJSJFFlow, 3, valueDataBinding);
				case 15: 
					return new JFFlowExceptionEvent(m_oJSJFFlow, 4, valueDataBinding);
				case 16: return new JFFlowExceptionEvent(m_oJSJFFlow, 
																0);
				case 18: return new JFFlowExceptionEvent(m_oJSJFFlow, 
																2);
				default: return null;
				}	
			}
		}
		return null;
	}

	/**
	 * Returns the string representation of an arithmetic operator based on the operator int. 
	 * Uses FlowInfo constants to return the text symbols.
	 * 
	 * @return The operator string.
	 */
	private String getOperatorString() {
		// Operator codes run 21..26. Any other code gives null, which is then passed into the
		// arithmetic event.
		switch (operatorDataBinding) {
		case 21: return FlowInfo.ArithmeticOperator_Equal_Symbol;
		case 22: return FlowInfo.ArithmeticOperator_NotEqual_Symbol;
		case 23: return FlowInfo.ArithmeticOperator_GreaterThan_Symbol;	
		case 24: return FlowInfo.ArithmeticOperator_GreaterThanEqual_Symbol;	
		case 25: return FlowInfo.ArithmeticOperator_LessThan_Symbol;	
		case 26: return FlowInfo.ArithmeticOperator_LessThanEqual_Symbol;
		default: return null;
		}
	}
}
