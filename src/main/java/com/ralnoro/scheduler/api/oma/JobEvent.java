/*
 * Models one dependency condition on a job or subflow: a type code, an optional comparison
 * operator and an integer value. It can be filled from a metadata StepPrecedence's properties,
 * from a condition string split up by JobEventInfo helpers, or from an Event XML element. It
 * writes the same Event XML back out, and generateDefinition and initFromDefinition wrap that XML
 * in a fixed prefix so a stored definition can be recognised and read again. The operator is held
 * three ways (numeric code, display symbol, short XML code), and setOperator and
 * setOperatorBasedOnXMLOperator are the paths that fill all three together. The job name comes
 * from the DeployedJob when one is attached, otherwise from the plain name field.
 */
package com.ralnoro.scheduler.api.oma;

import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.JFJob;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.StepPrecedence;
import com.ralnoro.scheduler.api.servers.Scheduler;
import com.ralnoro.scheduler.model.AbstractEventInterface;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.GeneralUtilities;
import com.ralnoro.scheduler.model.JobEventInfo;
import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.scheduler.model.SchedulerException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class JobEvent implements AbstractEventInterface {
    /**
     * Keeps track of the deployed job for this event
     */
    private DeployedJob m_job = null;

    /**
     * Prefix of a job event definition
     */
    private static final String JobEventTag = "PlatformIndependentJobEventV1:";

    /**
     * Name used when no DeployedJob is attached. It is filled by the name-based constructor,
     * initFromCondition and initFromNode, and only getName and generateXML read it, and only while
     * m_job is null.
     */
    protected String m_jobName = "";
    protected String m_command;
    /**
     * Dependency type code. The value -1 means no type: initFromCondition rejects it, and
     * generateXML writes only the closing tag for it.
     */
    protected int m_type = -1;
    /**
     * Numeric operator code. setOperator recognises 21 through 26, and any other code clears both
     * operator strings.
     */
    protected int m_operator = -1;
    /**
     * FlowInfo display symbol matching m_operator, or null when the operator code is not
     * recognised.
     */
    protected String m_sOperator = null;
    /**
     * Short XML form of the operator (EQ, NE, GT, GTE, LT, LTE). It is written into the exit
     * element's Operator attribute and read back through setOperatorBasedOnXMLOperator.
     */
    private String m_xmlOperator = null;
    /**
     * Comparison value used by exit, over and under events; it stays 0 until something sets it.
     */
    protected int m_value = 0;
    /**
     * Free text taken from the StepPrecedence or from setDescription and passed on by getInfo; it
     * is separate from the generated display definition.
     */
    private String m_description;

    /**
     * Default constructor
     */
    public JobEvent() {
        super();
    }

    /**
     * Creates Job Event object
     * @param oJob
     * @param nType
     * @param nOperator
     * @param nValue
     */
    public JobEvent(DeployedJob oJob, int nType, int nOperator, int nValue) {
        m_job = oJob;
        m_type = nType;
        // Goes through setOperator rather than assigning m_operator directly, so the display
        // symbol and XML code are filled in as well.
        setOperator(nOperator);
        m_value = nValue;

    }

    /***
     * Creates Job Event object
     * @param oJob
     * @param nType
     * @param nOperator
     * @param nValue
     */
    public JobEvent(JobInfo oJob, int nType, int nOperator, int nValue, MdObjectStore store,
            String repos_id) throws RemoteException, MdException {
        // Wraps the JobInfo in a new DeployedJob built from the given store and repository id; any
        // RemoteException or MdException from that construction reaches the caller.
        m_job = new DeployedJob(oJob, store, repos_id);
        m_type = nType;
        setOperator(nOperator);
        m_value = nValue;

    }

    /**
     * Creates Job Event object
     * @param oJob
     * @param oSP
     * @throws MdException
     * @throws RemoteException
     */
    public JobEvent(DeployedJob oJob, StepPrecedence oSP) throws MdException, RemoteException {
        m_job = oJob;
        initializeFromSP(oSP);
    }

    /**
     * Creates Job Event object
     * @param name
     * @param command
     * @param sp
     * @throws MdException
     * @throws RemoteException
     */
    public JobEvent(String name, String command, StepPrecedence sp) throws MdException,
            RemoteException {
        // The properties are read first and the name and command are set afterwards. m_job stays
        // null, so getName and generateXML use this name.
        initializeFromSP(sp);
        m_jobName = name;
        m_command = command;
    }

    /**
     * @param oSP sp
     * @throws MdException mdexception
     * @throws RemoteException remoteexception
     */
    public JobEvent(StepPrecedence oSP) throws MdException, RemoteException {
        initializeFromSP(oSP);
    }

    /**
     * @param nType type
     */
    public JobEvent(int nType) {
        // Only the type is set: the operator stays -1, the value stays 0 and no job is attached,
        // which is the form getAllEvents uses.
        m_type = nType;
    }

    /**
     * Creates Job Event object
     * @param oJob
     */
    public JobEvent(DeployedJob oJob) {
        m_job = oJob;
    }

    /**
     * @param sp
     * @throws MdException
     * @throws RemoteException
     */
    private void initializeFromSP(StepPrecedence sp) throws MdException, RemoteException {
        // Reads each property by name, ignoring case. Unknown names are skipped, a repeated name
        // overwrites the earlier value, and fields with no matching property keep their defaults.
        m_description = sp.getDesc();
        Property property = null;
        AssociationList spProperties = sp.getProperties();
        for (int propertyCounter = 0; propertyCounter < spProperties.size(); propertyCounter++) {
            property = (Property) spProperties.get(propertyCounter);
            String propName = property.getPropertyName();
            if (propName.equalsIgnoreCase("VALUE")) {
                String sValue = property.getDefaultValue();

                // A value that is not a decimal integer makes Integer.valueOf throw
                // NumberFormatException, which propagates out of the constructor.
                Integer oValue = Integer.valueOf(sValue);
                setValue(oValue.intValue());
            } else if (propName.equalsIgnoreCase("OPERATOR")) {
                String sValue = property.getDefaultValue();

                // Symbols are matched against the FlowInfo constants ignoring case, using the same
                // codes as setOperator: for example the equal symbol becomes 21 and not-equal
                // becomes 22. An unmatched symbol gives -1, which sets both operator strings to
                // null.
                if (sValue.compareToIgnoreCase(FlowInfo.ArithmeticOperator_Equal_Symbol) == 0) {
                    setOperator(21);
                } else if (sValue.compareToIgnoreCase(FlowInfo.ArithmeticOperator_GreaterThan_Symbol) == 0) {
                    setOperator(23);
                } else if (sValue.compareToIgnoreCase(FlowInfo.ArithmeticOperator_GreaterThanEqual_Symbol) == 0) {
                    setOperator(24);
                } else if (sValue.compareToIgnoreCase(FlowInfo.ArithmeticOperator_LessThan_Symbol) == 0) {
                    setOperator(25);
                } else if (sValue.compareToIgnoreCase(FlowInfo.ArithmeticOperator_LessThanEqual_Symbol) == 0) {
                    setOperator(26);
                } else if (sValue.compareToIgnoreCase(FlowInfo.ArithmeticOperator_NotEqual_Symbol) == 0) {
                    setOperator(22);
                } else {
                    setOperator(-1);
                }

            } else if (propName.equalsIgnoreCase("DEPENDENCYTYPE")) {
                // The dependency type is stored as an integer string; a non-numeric value throws
                // NumberFormatException in the same way as VALUE.
                setType(Integer.valueOf(property.getDefaultValue()).intValue());
            }
        }
    }

    public String getName() throws RemoteException {
        // Without a DeployedJob the stored name is returned, which is the empty string if nothing
        // set it.
        if (m_job == null) {
            return m_jobName;
        }
        // Otherwise the name comes from the deployed JFJob, a remote call that may throw
        // RemoteException.
        return getName(m_job.getDeployedJobObject());
    }

    /**
     * Returns job name
     * @param jfjob
     * @return String
     * @throws RemoteException
     */
    public static String getName(JFJob jfjob) throws RemoteException {
        return jfjob.getName();
    }

    /**
     * Returns JF job object of the job
     * @return JFJob
     */
    public JFJob getMDJob() {
        // Requires a DeployedJob to be attached.
        return m_job.getDeployedJobObject();
    }

    /**
     * Returns object that contains just the information about the job event
     * @param job
     * @return JobEventInfo
     */
    public JobEventInfo getInfo(JobInfo job) {
        // The returned info takes its id from the JobInfo argument, not from this event's
        // DeployedJob, and copies the current type, operator code, value and description.
        JobEventInfo info = new JobEventInfo(job, m_type, m_operator, m_value);
        info.setId(job.getId());
        info.setDescription(m_description);
        return info;
    }

    /**
     * @return deployed job
     */
    public DeployedJob getDeployedJob() {
        return m_job;
    }

    /**
     * @return type
     */
    public int getType() {
        return m_type;
    }

    /**
     * @return operator
     */
    public int getOperator() {
        return m_operator;
    }

    /**
     * Returns the job event value
     * @return int
     */
    public int getValue() {
        return m_value;
    }

    /**
     * @param job job
     */
    public void setDeployedJob(DeployedJob job) {
        m_job = job;
    }

    /**
     * @param nType nType
     */
    public void setType(int nType) {
        m_type = nType;
    }

    /**
     * Given a value of the definition defined in the Operator interface, sets the
     * operator.
     * @param nOperator operator
     */
    public void setOperator(int nOperator) {
        // Sets all three operator representations together. For example, 24 gives the
        // greater-than-or-equal symbol and GTE, while -1 or any code outside 21 to 26 leaves both
        // strings null.
        m_operator = nOperator;

        switch (nOperator) {
            case 22:
                m_sOperator = FlowInfo.ArithmeticOperator_NotEqual_Symbol;
                m_xmlOperator = "NE";
                break;
            case 21:
                m_sOperator = FlowInfo.ArithmeticOperator_Equal_Symbol;
                m_xmlOperator = "EQ";
                break;
            case 23:
                m_sOperator = FlowInfo.ArithmeticOperator_GreaterThan_Symbol;
                m_xmlOperator = "GT";
                break;
            case 24:
                m_sOperator = FlowInfo.ArithmeticOperator_GreaterThanEqual_Symbol;
                m_xmlOperator = "GTE";
                break;
            case 25:
                m_sOperator = FlowInfo.ArithmeticOperator_LessThan_Symbol;
                m_xmlOperator = "LT";
                break;
            case 26:
                m_sOperator = FlowInfo.ArithmeticOperator_LessThanEqual_Symbol;
                m_xmlOperator = "LTE";
                break;
            default:
                m_sOperator = null;
                m_xmlOperator = null;
        }
    }

    /**
     * Given the xml operator, sets proper values for m_operator and
     * m_sOperator.
     */

    private void setOperatorBasedOnXMLOperator() {

        // Requires m_xmlOperator to be non-null: initFromCondition checks this first, and
        // initFromNode reads it from an attribute. Matching is case-sensitive, so eq in lower case
        // is treated as unknown and sets the code to -1.
        if (m_xmlOperator.compareTo("EQ") == 0) {
            m_operator = 21;
            m_sOperator = FlowInfo.ArithmeticOperator_Equal_Symbol;
        } else if (m_xmlOperator.compareTo("GT") == 0) {
            m_operator = 23;
            m_sOperator = FlowInfo.ArithmeticOperator_GreaterThan_Symbol;
        } else if (m_xmlOperator.compareTo("GTE") == 0) {
            m_operator = 24;
            m_sOperator = FlowInfo.ArithmeticOperator_GreaterThanEqual_Symbol;
        } else if (m_xmlOperator.compareTo("LT") == 0) {
            m_operator = 25;
            m_sOperator = FlowInfo.ArithmeticOperator_LessThan_Symbol;
        } else if (m_xmlOperator.compareTo("LTE") == 0) {
            m_operator = 26;
            m_sOperator = FlowInfo.ArithmeticOperator_LessThanEqual_Symbol;
        } else if (m_xmlOperator.compareTo("NE") == 0) {
            m_operator = 22;
            m_sOperator = FlowInfo.ArithmeticOperator_NotEqual_Symbol;
        } else {
            m_operator = -1;
            m_sOperator = null;
        }
    }

    /**
     * Escapes a text for use inside an xml attribute value
     * @param s text
     * @return escaped text
     */
    private static String escapeXml(String s) {
        // Null is returned unchanged.
        if (s == null) {
            return null;
        }
        // The ampersand is replaced first so that the entities added by the later replacements are
        // not escaped a second time; for example a<b&c becomes a&lt;b&amp;c.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * Sets value
     * @param nValue
     */
    public void setValue(int nValue) {
        m_value = nValue;
    }

    /**
     * @return definition string
     */
    public String generateDefinition() {

        // A definition is the fixed prefix followed by export-format XML without newlines. The job
        // name therefore comes from DeployedJob.getName, the result is a single line, and
        // initFromDefinition reverses it.
        StringBuffer jobDefinition = new StringBuffer(JobEventTag);
        jobDefinition.append(generateXML(true, false));

        return jobDefinition.toString();
    }

    /**
     * @return xml
     */
    @Override
    public String generateXML() {
        // Default form: the job name comes from the deployed JFJob and each element is on its own
        // line.
        return generateXML(false, true);
    }

    /**
     * parse the definition back to job
     * @param scheduler scheduler
     * @param content content
     * @return boolean
     * @throws SchedulerException exception
     */
    public boolean initFromDefinition(Scheduler scheduler, String content)
            throws SchedulerException {

        // Returns false without changing any field when the content is null or lacks the prefix.
        // Otherwise it parses the rest after the prefix and returns true, and parse failures reach
        // the caller as SchedulerException.
        if (content == null) {
            return false;
        }

        boolean isJobEvent = content.startsWith(JobEventTag);
        if (!isJobEvent) {
            return false;
        }

        String xml = content.substring(JobEventTag.length());
        initFromXML(xml);
        return true;
    }

    /**
     * Parses a condition string to initialize this JobEvent
     * @param conditionString
     * @param subFlow
     * @return true if the event was initialized
     * @throws SchedulerException
     */
    public boolean initFromCondition(String conditionString, boolean subFlow)
            throws SchedulerException {

        if (conditionString == null) {
            return false;
        }

        // All four parts are pulled out by JobEventInfo helpers before any check; the subFlow flag
        // is passed only to the type lookup.
        String jobName = JobEventInfo.getJobEventNameFromConditionString(conditionString);

        int type = JobEventInfo.getJobEventTypeFromConditionString(conditionString, subFlow);

        String operatorString = JobEventInfo.getJobEventOperatorFromConditionString(conditionString);

        int value = JobEventInfo.getJobEventValueFromConditionString(conditionString);

        // The name is stored before the type is checked, so a condition with a valid name but type
        // -1 returns false yet leaves m_jobName changed.
        if (jobName == null || jobName.trim().length() <= 0) {
            return false;
        } else {
            m_jobName = jobName;
            if (type == -1) {
                return false;
            }

            // Only types 3 and 13 read an operator, and only when one was found; 4, 14, 5 and 15
            // take just the value. Other types set only the type and keep the previous operator
            // and value.
            switch (type) {
                case 3:
                case 13:
                    m_type = type;
                    m_xmlOperator = operatorString;
                    if (m_xmlOperator != null) {
                        setOperatorBasedOnXMLOperator();
                    }
                    m_value = value;
                    break;

                case 4:
                case 14:
                    m_type = type;
                    m_value = value;
                    break;

                case 5:
                case 15:
                    m_type = type;
                    m_value = value;
                    break;

                default:
                    m_type = type;
                    break;
            }

        }

        return true;

    }

    /**
     * converts the xml back to event
     * @param xml xml
     * @throws SchedulerException exception
     */
    public void initFromXML(String xml) throws SchedulerException {

        // Only the first Event element is used. If there is none, item(0) returns null and
        // initFromNode fails with a SchedulerException.
        Document doc = GeneralUtilities.parseXML(xml);

        Node node = doc.getElementsByTagName("Event").item(0);
        initFromNode(node);
    }

    /**
     * converts the node at a starting parent node to an event
     * @param node node
     * @throws SchedulerException exception
     */
    public void initFromNode(Node node) throws SchedulerException {

        try {

            // The Type attribute must be exactly Job or subFlow. A missing attribute raises a
            // NullPointerException, which the catch below wraps in a SchedulerException.
            NamedNodeMap map = node.getAttributes();
            String type = map.getNamedItem("Type").getNodeValue();
            boolean subFlow = false;

            if (type.compareTo("Job") == 0) {
                subFlow = false;
            } else if (type.compareTo("subFlow") == 0) {
                subFlow = true;
            } else {
                SchedulerException se = new SchedulerException("Invalid Type");
                throw se;
            }

            // Every child node is examined, and each recognised tag sets the name and type, so
            // when several are present the last one wins. Text nodes and other tag names are
            // ignored.
            NodeList cnodes = node.getChildNodes();
            int numCNodes = cnodes.getLength();
            for (int x = 0; x < numCNodes; x++) {
                Node cnode = cnodes.item(x);
                String tagname = cnode.getNodeName();
                // Each tag maps to a job type code, and for subflows to that code plus 10: done
                // gives 0 or 10, end 1 or 11, exit 3 or 13, over 4 or 14, under 5 or 15, miss 6 or
                // 16, cannot 8 or 18. start (2) and fails (7) have no subflow form and throw.
                if (tagname.compareTo("done") == 0) {
                    NamedNodeMap attrs = cnode.getAttributes();
                    m_jobName = attrs.getNamedItem("Depend").getNodeValue();
                    if (subFlow) {
                        m_type = 10;
                    } else {
                        m_type = 0;
                    }
                }

                else if (tagname.compareTo("end") == 0) {
                    NamedNodeMap attrs = cnode.getAttributes();
                    m_jobName = attrs.getNamedItem("Depend").getNodeValue();
                    if (subFlow) {
                        m_type = 11;
                    } else {
                        m_type = 1;
                    }

                }

                else if (tagname.compareTo("start") == 0) {
                    NamedNodeMap attrs = cnode.getAttributes();
                    m_jobName = attrs.getNamedItem("Depend").getNodeValue();
                    if (subFlow) {
                        SchedulerException se = new SchedulerException("Invalid Type");
                        throw se;
                    } else {
                        m_type = 2;
                    }

                }

                else if (tagname.compareTo("miss") == 0) {
                    NamedNodeMap attrs = cnode.getAttributes();
                    m_jobName = attrs.getNamedItem("Depend").getNodeValue();
                    if (subFlow) {
                        m_type = 16;
                    } else {
                        m_type = 6;
                    }
                }

                else if (tagname.compareTo("fails") == 0) {
                    NamedNodeMap attrs = cnode.getAttributes();
                    m_jobName = attrs.getNamedItem("Depend").getNodeValue();
                    if (subFlow) {
                        SchedulerException se = new SchedulerException("Invalid Type");
                        throw se;
                    } else {
                        m_type = 7;
                    }

                }

                else if (tagname.compareTo("cannot") == 0) {
                    NamedNodeMap attrs = cnode.getAttributes();
                    m_jobName = attrs.getNamedItem("Depend").getNodeValue();
                    if (subFlow) {
                        m_type = 18;
                    } else {
                        m_type = 8;
                    }

                }

                else if (tagname.compareTo("over") == 0) {
                    NamedNodeMap attrs = cnode.getAttributes();
                    m_jobName = attrs.getNamedItem("Depend").getNodeValue();
                    if (subFlow) {
                        m_type = 14;
                    } else {
                        m_type = 4;
                    }

                    // Value must be a decimal integer; a NumberFormatException from parseInt is
                    // caught below and wrapped.
                    m_value = Integer.parseInt(attrs.getNamedItem("Value").getNodeValue());
                }

                else if (tagname.compareTo("under") == 0) {
                    NamedNodeMap attrs = cnode.getAttributes();
                    m_jobName = attrs.getNamedItem("Depend").getNodeValue();
                    if (subFlow) {
                        m_type = 15;
                    } else {
                        m_type = 5;
                    }

                    m_value = Integer.parseInt(attrs.getNamedItem("Value").getNodeValue());
                } else if (tagname.compareTo("exit") == 0) {
                    NamedNodeMap attrs = cnode.getAttributes();
                    m_jobName = attrs.getNamedItem("Depend").getNodeValue();
                    if (subFlow) {
                        m_type = 13;
                    } else {
                        m_type = 3;
                    }

                    // The operator is read as its short XML code and converted into the numeric
                    // code and display symbol; an unrecognised code leaves the operator at -1.
                    m_xmlOperator = attrs.getNamedItem("Operator").getNodeValue();

                    setOperatorBasedOnXMLOperator();

                    m_value = Integer.parseInt(attrs.getNamedItem("Value").getNodeValue());
                }
            } // done processing

        }

        catch (java.lang.NullPointerException npe) {
            // Missing elements or attributes show up here as a NullPointerException from
            // getNamedItem(...).getNodeValue() and are wrapped with the original as the cause.
            // Fields assigned before the failure keep their new values.
            SchedulerException se = new SchedulerException();
            se.initCause(npe);
            throw se;
        } catch (java.lang.RuntimeException rte) {
            // Other runtime failures, such as a NumberFormatException from parseInt, are wrapped
            // in the same way.
            SchedulerException se = new SchedulerException();
            se.initCause(rte);
            throw se;
        }

    }

    /**
     * @param exportFormat Flag which indicates whether the xml needs to be
     * generated for export
     * @return xml
     */
    @Override
    public String generateXML(boolean exportFormat) {
        // Keeps newlines; exportFormat only decides where the job name comes from.
        return generateXML(exportFormat, true);
    }

    /**
     * @param exportFormat Flag which indicates whether the xml needs to be
     * generated for export. If it is for export, then the job name is gathered from
     * JobEvent's DeployedJob name, otherwise it is retrieved from JFJOB
     * @param newlines Flag to indicate if we need to put newlines in the generated
     * xml
     * @return xml
     */
    private String generateXML(boolean exportFormat, boolean newlines) {

        StringBuffer jobXML;
        String jobname;
        String newline;

        try {
            jobXML = new StringBuffer();
            jobname = null;

            if (m_job != null) {
                if (exportFormat) {
                    jobname = m_job.getName();
                } else {
                    jobname = getName(m_job.getDeployedJobObject());
                }
            } else {
                jobname = m_jobName;
            }
            // The name is escaped once here and reused in every Depend attribute.
            jobname = escapeXml(jobname);

            newline = "";
            if (newlines) {
                newline = "\n";
            }

            // Codes 0 to 8 write an Event with Type Job and codes 10 and above write Type subFlow.
            // Each Event has a Description from getDisplayDefinition and then one child tag that
            // initFromNode reads back. For example, type 4 with name A, value 30 and newlines on
            // gives the opening Event line, an over element with Depend A and Value 30, and the
            // closing line.
            switch (m_type) {
                case 0:
                    jobXML.append("<Event Type=\"Job\" Description=\"" + escapeXml(getDisplayDefinition())
                            + "\">" + newline);
                    jobXML.append("<done Depend=\"" + jobname + "\"/>" + newline);
                    break;

                case 1:
                    jobXML.append("<Event Type=\"Job\" Description=\"" + escapeXml(getDisplayDefinition())
                            + "\">" + newline);
                    jobXML.append("<end Depend=\"" + jobname + "\"/>" + newline);
                    break;

                case 2:
                    jobXML.append("<Event Type=\"Job\" Description=\"" + escapeXml(getDisplayDefinition())
                            + "\">" + newline);
                    jobXML.append("<start Depend=\"" + jobname + "\"/>" + newline);
                    break;

                case 3:
                    // For exit events, a display definition that contains a less-than character is
                    // replaced by an empty description; any other definition is escaped and
                    // written.
                    jobXML.append("<Event Type=\"Job\" Description=\"" + escapeXml(getDisplayDefinition().contains("<") ? "" : getDisplayDefinition())
                            + "\">" + newline);
                    jobXML.append("<exit Depend=\"" + jobname + "\" Operator=\"" + m_xmlOperator
                            + "\" Value=\"" + m_value + "\"/>" + newline);
                    break;

                case 4:
                    jobXML.append("<Event Type=\"Job\" Description=\"" + escapeXml(getDisplayDefinition())
                            + "\">" + newline);
                    jobXML.append("<over Depend=\"" + jobname + "\" Value=\"" + m_value + "\"/>"
                            + newline);

                    break;

                case 5:
                    jobXML.append("<Event Type=\"Job\" Description=\"" + escapeXml(getDisplayDefinition())
                            + "\">" + newline);
                    jobXML.append("<under Depend=\"" + jobname + "\" Value=\"" + m_value + "\"/>"
                            + newline);
                    break;

                case 6:
                    jobXML.append("<Event Type=\"Job\" Description=\"" + escapeXml(getDisplayDefinition())
                            + "\">" + newline);
                    jobXML.append("<miss Depend=\"" + jobname + "\"/>" + newline);
                    break;

                case 7:
                    jobXML.append("<Event Type=\"Job\" Description=\"" + escapeXml(getDisplayDefinition())
                            + "\">" + newline);
                    jobXML.append("<fails Depend=\"" + jobname + "\"/>" + newline);
                    break;

                case 8:
                    jobXML.append("<Event Type=\"Job\" Description=\"" + escapeXml(getDisplayDefinition())
                            + "\">" + newline);
                    jobXML.append("<cannot Depend=\"" + jobname + "\"/>" + newline);
                    break;

                case 10:
                    jobXML.append("<Event Type=\"subFlow\" Description=\"" + escapeXml(getDisplayDefinition())
                            + "\">" + newline);
                    jobXML.append("<done Depend=\"" + jobname + "\"/>" + newline);
                    break;

                case 11:
                    jobXML.append("<Event Type=\"subFlow\" Description=\"" + escapeXml(getDisplayDefinition())
                            + "\">" + newline);
                    jobXML.append("<end Depend=\"" + jobname + "\"/>" + newline);
                    break;

                case 13:

                    jobXML.append("<Event Type=\"subFlow\" Description=\"" + escapeXml(getDisplayDefinition().contains("<") ? "" : getDisplayDefinition())
                            + "\">" + newline);
                    jobXML.append("<exit Depend=\"" + jobname + "\" Operator=\"" + m_xmlOperator
                            + "\" Value=\"" + m_value + "\"/>" + newline);

                    break;

                case 14:

                    jobXML.append("<Event Type=\"subFlow\" Description=\"" + escapeXml(getDisplayDefinition())
                            + "\">" + newline);
                    jobXML.append("<over Depend=\"" + jobname + "\" Value=\"" + m_value + "\"/>"
                            + newline);

                    break;

                case 15:

                    jobXML.append("<Event Type=\"subFlow\" Description=\"" + escapeXml(getDisplayDefinition())
                            + "\">" + newline);
                    jobXML.append("<under Depend=\"" + jobname + "\" Value=\"" + m_value + "\"/>"
                            + newline);
                    break;

                case 16:

                    jobXML.append("<Event Type=\"subFlow\" Description=\"" + escapeXml(getDisplayDefinition())
                            + "\">" + newline);
                    jobXML.append("<miss Depend=\"" + jobname + "\"/>" + newline);
                    break;

                case 18:

                    jobXML.append("<Event Type=\"subFlow\" Description=\"" + escapeXml(getDisplayDefinition())
                            + "\">" + newline);
                    jobXML.append("<cannot Depend=\"" + jobname + "\"/>" + newline);
                    break;

                // For -1 and any code without a case, no opening tag or child is written, so the
                // result is only the closing tag.
                default:
                    break;
            }
            jobXML.append("</Event>" + newline);

            return jobXML.toString();
        }

        catch (java.rmi.RemoteException ex) {
            // A RemoteException while fetching the name or the display definition makes the method
            // return null instead of partial XML.
            return null;
        }

    }

    /**
     * @return Returns the displayDefinition
     * @throws RemoteException
     */
    public String getDisplayDefinition() throws RemoteException {

        // Without a DeployedJob the description is empty even if a plain job name is set.
        // Otherwise JobEventInfo formats the deployed job's name, type, operator code and value
        // for the default locale.
        if (null == m_job) {

            return "";
        }

        return JobEventInfo.toString(m_job.getName(), m_type, m_operator, m_value, Locale
                .getDefault());
    }

    /**
     * @return Event display description
     */
    @Override
    public String toString() {
        // Describes only the event type, not the job, operator or value.
        return JobEventInfo.getEventTypeDescription(m_type);
    }

    /**
     * @return List of event objects representing the basic job events
     */
    public static List<JobEvent> getAllEvents() {
        // Four unattached template events with type codes 0 through 3, each with operator -1 and
        // value 0.
        ArrayList<JobEvent> oJobEvents = new ArrayList<JobEvent>();
        oJobEvents.add(new JobEvent(0));
        oJobEvents.add(new JobEvent(1));
        oJobEvents.add(new JobEvent(2));
        oJobEvents.add(new JobEvent(3));
        return oJobEvents;
    }

    /**
     * Always returns true.
     */
    public boolean setDescription(String sDescription) {
        m_description = sDescription;
        return true;
    }

    @Override
    public String getDescription() {
        return m_description;
    }
}
