package com.ralnoro.scheduler.model;

import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A job event: a state of another job (or subflow) that a job waits for. Its type says which:
 * 0 done, 1 ends, 2 starts, 3 exit code compares with the value, 4 runs over the value in minutes,
 * 5 ends under the value in minutes, 6 misses its start, 7 fails, 8 cannot start; 10 to 18 are the same
 * states of a subflow. The operator (type 3 and 13) is 21 =, 22 !=, 23 &gt;, 24 &gt;=, 25 &lt;, 26 &lt;=.
 * <p>
 * XML (as api.oma.JobEvent writes it): <code>&lt;Event Type="Job|subFlow" Description=".."&gt;&lt;done Depend="job name"/&gt;&lt;/Event&gt;</code>,
 * the element named by the state, with <code>Operator="EQ|NE|GT|GTE|LT|LTE"</code> and <code>Value</code> where used.
 */
public class JobEventInfo extends AbstractEventInfo {

	private static final long serialVersionUID = 1L;

	static final String TYPE_JOB = "Job";
	static final String TYPE_SUBFLOW = "subFlow";

	/** Element names by state (type modulo 10) */
	private static final String[] STATE_TAGS = { "done", "end", "start", "exit", "over", "under", "miss", "fails", "cannot" };
	/** Operator names in XML, by operator - 21 */
	private static final String[] XML_OPERATORS = { "EQ", "NE", "GT", "GTE", "LT", "LTE" };
	/** Operator symbols in condition strings, by operator - 21 */
	private static final String[] OPERATOR_SYMBOLS = { "==", "!=", ">", ">=", "<", "<=" };
	/** Descriptions by state */
	private static final String[] STATE_DESCRIPTIONS = { "Completes successfully", "Ends", "Starts",
			"Exit code", "Runs longer than", "Ends in less than", "Misses its start", "Fails", "Cannot start" };

	/** The state waited for */
	protected int typeDataBinding = -1;
	/** The comparison, for exit codes */
	protected int operatorDataBinding = -1;
	/** The value compared with */
	protected int valueDataBinding = 0;

	private JobInfo m_job;

	/**
	 * Creates an empty job event.
	 */
	public JobEventInfo() {
	}

	/**
	 * Creates a job event on a job known by name.
	 *
	 * @param jobName the name of the job waited for
	 * @param type the state waited for
	 * @param operator the comparison
	 * @param value the value compared with
	 */
	public JobEventInfo(String jobName, int type, int operator, int value) {
		setName(jobName);
		typeDataBinding = type;
		operatorDataBinding = operator;
		valueDataBinding = value;
	}

	/**
	 * Creates a job event on a job.
	 *
	 * @param job the job waited for, may be null
	 * @param type the state waited for
	 * @param operator the comparison
	 * @param value the value compared with
	 */
	public JobEventInfo(JobInfo job, int type, int operator, int value) {
		// The cast picks the String constructor rather than this one. The name starts null and is
		// taken from the job only when one is given, so a null job leaves the event unnamed.
		this((String) null, type, operator, value);
		setJobDataBinding(job);
	}

	/**
	 * @return the job waited for, or null
	 */
	public JobInfo getJobDataBinding() {
		return m_job;
	}

	/**
	 * @return the job waited for, or null
	 */
	public JobInfo getJobInfo() {
		return m_job;
	}

	/**
	 * Sets the job waited for, taking its name and id.
	 *
	 * @param job the job
	 */
	public void setJobDataBinding(JobInfo job) {
		m_job = job;
		if (job != null) {
			setName(job.getName());
			setId(job.getId());
		}
	}

	public int getEventType() {
		return typeDataBinding;
	}

	public void setEventType(int type) {
		typeDataBinding = type;
	}

	public int getOperator() {
		return operatorDataBinding;
	}

	public void setOperator(int operator) {
		operatorDataBinding = operator;
	}

	public int getValue() {
		return valueDataBinding;
	}

	public void setValue(int value) {
		valueDataBinding = value;
	}

	/**
	 * @return the <code>&lt;Event Type="Job|subFlow"&gt;</code> XML, or null for an unknown type
	 */
	public String generateXML() {
		// Computed before the range check; a negative type is caught by the check. State 9 (types
		// 9 and 19) has no tag, so those also give null. Type 13, for example, writes an exit-code
		// event on a subflow.
		int state = typeDataBinding % 10;
		if (typeDataBinding < 0 || typeDataBinding >= 20 || state >= STATE_TAGS.length) {
			return null;
		}
		String name = getName();
		StringBuffer xml = new StringBuffer(eventStartTag(typeDataBinding >= 10 ? TYPE_SUBFLOW : TYPE_JOB));
		// A missing name is written as an empty Depend attribute.
		xml.append('<').append(STATE_TAGS[state]).append(" Depend=\"").append(escape(name == null ? "" : name)).append('"');
		// Only the exit-code states carry an operator.
		if (state == 3) {
			xml.append(" Operator=\"").append(getXMLOperator(operatorDataBinding)).append('"');
		}
		// States 3 to 5 (exit code, runs longer, ends sooner) carry a value. The others leave it
		// out, and reading them back sets it to 0.
		if (state >= 3 && state <= 5) {
			xml.append(" Value=\"").append(valueDataBinding).append('"');
		}
		xml.append("/>\n</").append(XML_Event_Tag).append(">\n");
		return xml.toString();
	}

	/**
	 * Fills this event from its <code>&lt;Event Type="Job|subFlow"&gt;</code> element. The job itself is
	 * only known by name afterwards.
	 *
	 * @param node the element
	 * @throws SchedulerException if the element is not a valid job event
	 */
	public void initFromNode(Node node) throws SchedulerException {
		if (!(node instanceof Element)) {
			throw new SchedulerException("Not a job event element");
		}
		Element element = (Element) node;
		String type = element.getAttribute(XML_Type_Attr);
		int base;
		if (TYPE_JOB.equals(type)) {
			base = 0;
		} else if (TYPE_SUBFLOW.equals(type)) {
			base = 10;
		} else {
			throw new SchedulerException("Not a job event element");
		}
		Element condition = firstChild(element, null);
		int state = (condition == null) ? -1 : indexOf(STATE_TAGS, condition.getNodeName());
		// With no child the state is -1, and the short-circuit keeps hasAttribute from being
		// called on null.
		if (state < 0 || !condition.hasAttribute("Depend")) {
			throw new SchedulerException("A job event needs a state element with Depend");
		}
		int operator = -1;
		if (state == 3) {
			int index = indexOf(XML_OPERATORS, condition.getAttribute("Operator"));
			if (index < 0) {
				throw new SchedulerException("Invalid operator: \"" + condition.getAttribute("Operator") + "\"");
			}
			// EQ gives 21 up to LTE giving 26, the reverse of getXMLOperator.
			operator = 21 + index;
		}
		// The attribute is read as a long and narrowed to int, so values outside the int range do
		// not survive.
		int value = (state >= 3 && state <= 5) ? (int) getLongAttribute(condition, "Value") : 0;
		// Every check above throws before a field changes, so a rejected element leaves the event
		// as it was. The old job is dropped because the element names the job only by name.
		m_job = null;
		setName(condition.getAttribute("Depend"));
		typeDataBinding = base + state;
		operatorDataBinding = operator;
		valueDataBinding = value;
		readDescription(element);
	}

	/**
	 * Exact, case-sensitive match; a null name gives -1.
	 */
	private static int indexOf(String[] names, String name) {
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(name)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * @return the XML name of an operator (21 EQ ... 26 LTE), null if unknown
	 */
	private static String getXMLOperator(int operator) {
		return (operator >= 21 && operator <= 26) ? XML_OPERATORS[operator - 21] : null;
	}

	/**
	 * @param type the state
	 * @return the state in words
	 */
	public static String getEventTypeDescription(int type) {
		int state = type % 10;
		// Types 9 and 19, and anything outside 0 to 19, come back as the number itself. For
		// example, 14 gives "Runs longer than".
		if (type < 0 || type >= 20 || state >= STATE_DESCRIPTIONS.length) {
			return String.valueOf(type);
		}
		return STATE_DESCRIPTIONS[state];
	}

	/**
	 * Describes a job event, e.g. "payroll: Exit code == 0".
	 *
	 * @param jobName the job waited for
	 * @param type the state
	 * @param operator the comparison
	 * @param value the value
	 * @param locale the locale (the text is English)
	 * @return the description
	 */
	public static String toString(String jobName, int type, int operator, int value, Locale locale) {
		String text = jobName + ": " + getEventTypeDescription(type);
		int state = type % 10;
		// An operator outside 21 to 26 leaves the comparison out of the text.
		if (state == 3 && operator >= 21 && operator <= 26) {
			text += " " + OPERATOR_SYMBOLS[operator - 21] + " " + value;
		} else if (state == 4 || state == 5) {
			text += " " + value + " minutes";
		}
		return text;
	}

	// Condition strings: state(job name)[ operator value], e.g. "exit(payroll) >= 4".

	/**
	 * @return the job name in a condition string, null if there is none
	 */
	public static String getJobEventNameFromConditionString(String condition) {
		// Uses the first '(' and the last ')', so "exit(a(b)) > 1" gives "a(b)". With no ')' after
		// the '(', close is less than open and the result is null.
		int open = condition.indexOf('(');
		int close = condition.lastIndexOf(')');
		return (open < 0 || close < open) ? null : condition.substring(open + 1, close).trim();
	}

	/**
	 * @param condition the condition string
	 * @param subFlow true if the job waited for is a subflow
	 * @return the state in a condition string (plus 10 for a subflow), -1 if unknown
	 */
	public static int getJobEventTypeFromConditionString(String condition, boolean subFlow) {
		int open = condition.indexOf('(');
		// The text before '(' must be one of the state tags. For example, "over(payroll) 30" gives
		// 4, or 14 for a subflow.
		int state = (open < 0) ? -1 : indexOf(STATE_TAGS, condition.substring(0, open).trim());
		if (state < 0) {
			return -1;
		}
		return subFlow ? state + 10 : state;
	}

	/**
	 * @return the XML operator name (EQ, NE, GT, GTE, LT, LTE) in a condition string, null if none
	 */
	public static String getJobEventOperatorFromConditionString(String condition) {
		// Without ')', lastIndexOf gives -1 and the whole string is searched.
		int close = condition.lastIndexOf(')');
		String rest = condition.substring(close + 1).trim();
		for (int i = OPERATOR_SYMBOLS.length - 1; i >= 0; i--) {
			// two-character symbols are checked before their one-character prefixes
			if (OPERATOR_SYMBOLS[i].length() == 2 && rest.startsWith(OPERATOR_SYMBOLS[i])) {
				return XML_OPERATORS[i];
			}
		}
		// Only ">" or "<" can still match here. A lone "=" is not a symbol, so "exit(a) = 4" gives
		// null.
		for (int i = 0; i < OPERATOR_SYMBOLS.length; i++) {
			if (rest.startsWith(OPERATOR_SYMBOLS[i])) {
				return XML_OPERATORS[i];
			}
		}
		return null;
	}

	/**
	 * @return the value in a condition string, 0 if none
	 */
	public static int getJobEventValueFromConditionString(String condition) {
		int close = condition.lastIndexOf(')');
		// Operator characters are blanked out, so "exit(payroll) >= 4" leaves "4". A result of 0
		// means either a value of 0 or text that is not an integer.
		String rest = condition.substring(close + 1).replaceAll("[=!<>]", " ").trim();
		try {
			return (rest.length() == 0) ? 0 : Integer.parseInt(rest);
		} catch (NumberFormatException nfe) {
			return 0;
		}
	}
}
