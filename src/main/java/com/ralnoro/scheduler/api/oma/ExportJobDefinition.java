package com.ralnoro.scheduler.api.oma;

import com.ralnoro.metadata.remote.JFJob;
import com.ralnoro.scheduler.model.JobDefinitionInfo;

import java.rmi.RemoteException;

/**
 * This class represents a job that has been exported and written to an XML
 * document for promotion.
 */

public class ExportJobDefinition extends JobDefinitionInfo
{
    /**
     * The job whose description and created and modified dates are written into the JobDef
     * element.
     */
    private JFJob  m_jfjob;
    private String m_location;
    private String m_host;
    /**
     * Null means a job ID taken from the name is written unchanged. blankJobIds sets or clears it.
     */
    private String m_blankJobId = null;  // Instance variable, *not* static
    public static final String ID_Prefix = "Id=\"";
    /**
     * isIdBlanked and getFlowIdFromBlankedJobId search for this marker anywhere in a string.
     */
    public static final String ID_Blank = "XXXXXXXX";  // exactly 8

    /**
     * Constructs an instance of the ExportJobDefinition class.
     *
     * @param job  the JFJob that represents the job that we are exporting
     * @param type the JobDefinitionInfo type
     * @param command the command line to execute
     * @param username the user name (if any) to use to run the job
     * @param host the host name (if any) that should be used
     */

    public ExportJobDefinition(JFJob job, int type, String command, String username, String host) throws RemoteException
    {
        this(job, type, command, null, username, host);
    }

    public ExportJobDefinition(JFJob job, int type, String command, String location, String username, String host) throws RemoteException
    {
        super(JobEvent.getName(job), type, command, username);
        m_jfjob = job;
        m_location = location;
        m_host = host;
    }

    /**
     * Builds the replacement Id value from the marker, a dot and the flow ID. For example, flow
     * "F1" gives "XXXXXXXX.F1". Every job blanked with the same flow ID gets that same value.
     */
    public void blankJobIds(String flowId)
    {
        if (flowId != null) {
            m_blankJobId = ID_Blank + '.' + flowId;
        }
        else {
            // Without a flow ID the job IDs are not blanked
            m_blankJobId = null;
        }
    }

    /**
     * The id must not be null. This returns true when the marker appears anywhere, not only at the
     * start.
     */
    public static boolean isIdBlanked(String id)
    {
        int index = id.indexOf(ID_Blank);
        return (index >= 0);
    }

    /**
     * Returns the text after the first marker, dropping one leading dot. "XXXXXXXX.F1" gives "F1",
     * "aXXXXXXXX" gives "", and a string without the marker gives null.
     */
    public static String getFlowIdFromBlankedJobId(String blankedJobId)
    {
        int index = blankedJobId.indexOf(ID_Blank);
        if (index >= 0) {
            String id = blankedJobId.substring(index + ID_Blank.length());
            if (id.startsWith(".")) {
                return id.substring(1);
            }
            return id;
        }
        return null;
    }

    /**
     * Returns an empty string, not null, when the name or the command is missing.
     */
    public String generateXML()
    {
        if (m_name == null) {
            return "";
        }

        if (m_command == null) {
            return "";
        }
// job-name
        StringBuffer jobXML = new StringBuffer();
        String jobName = m_name;
        String jobId = null;

        // The name may carry an ID value in braces.
        String desc = MetaUtilities.replaceString(DeployedJob.getDescription(m_jfjob), "\"","'");

        // A name such as "Load{42}" splits into name "Load" and ID "42", and any text after the
        // "}" is dropped. A "}" must follow the "{", or substring throws
        // StringIndexOutOfBoundsException.
        int start = jobName.indexOf("{");

        if (start > -1)
        {
            jobId = jobName.substring(start + 1,jobName.indexOf("}"));
            jobName = jobName.substring(0,start);
        }
        if  (jobId != null) {
            if (m_blankJobId != null) {
                // Blank out job IDs, but use something unique within this specfile
                jobXML.append("<JobDef Name=\"" + escapeXml(jobName) + "\" " + ID_Prefix + m_blankJobId + "\" Type=\""
                + m_type + "\" Location=\"" + escapeXml(m_location) + "\" Description=\""
                + escapeXml(desc) + "\" Created=\"" + DeployedJob.getDateCreated(m_jfjob, false) + "\" Modified=\""
                + DeployedJob.getDateModified(m_jfjob, false) + "\">\n");
            }
            else {
                // The ID found in the name is written as it stands.
                jobXML.append("<JobDef Name=\"" + escapeXml(jobName) + "\" " + ID_Prefix + jobId + "\" Type=\""
                + m_type + "\" Location=\"" + escapeXml(m_location) + "\" Description=\""
                + escapeXml(desc) + "\" Created=\"" + DeployedJob.getDateCreated(m_jfjob, false) + "\" Modified=\""
                + DeployedJob.getDateModified(m_jfjob, false) + "\">\n");
            }
        }
        else  {
            // No ID in the name
            jobXML.append("<JobDef Name=\"" + escapeXml(m_name) + "\" Type=\"" + m_type + "\" Location=\""
                + escapeXml(m_location) + "\" Description=\"" + escapeXml(desc) + "\" Created=\"" + DeployedJob.getDateCreated(m_jfjob, false)
                + "\" Modified=\"" + DeployedJob.getDateModified(m_jfjob, false) + "\">\n");
        }
        // The command line is always written. Host and UserName are written only when set.
        jobXML.append("<JobCmdLine  Value=\"" + escapeXml(m_command)+"\"/>\n");
        if (m_host != null) {
            jobXML.append("<Host  Value=\"" + escapeXml(m_host)+"\"/>\n");
        }
        if (m_username != null) {
            jobXML.append("<UserName  Value=\"" + escapeXml(m_username)+"\"/>\n");
        }
        jobXML.append("</JobDef>\n");

        return jobXML.toString();
    }

    public String generateDependenciesXML()
    {
        // Any missing part yields null, not an empty string.
        if (m_dependency == null) {
            return null;
        }

        if (m_name == null) {
            return null;
        }

        if (m_type == null) {
            return null;
        }
        StringBuffer depXML = new StringBuffer();
        String jobName = m_name;
// dependencies
        int start = jobName.indexOf("{");

        // Reference uses the same brace-stripped name as the JobDef element in generateXML.
        if (start > -1)
            jobName = jobName.substring(0,start);

        // Use an empty Description when there is none.
        String desc = m_dependency.getDescription();
        if (desc == null) {
            desc = "";
        }
        else if (desc.contains("<")) {
            // we don't allow these chars inside the double-quotes of an XML attr value! So, for now, spec None
            desc = "";
        }
        depXML.append("<Dependencies  Name=\"" + m_dependency.toString() +
        	"\" Type = \"" + m_type + "\" Reference=\"" + escapeXml(jobName)
        	+ "\" Description=\"" + escapeXml(desc) + "\">\n");

        // A single event is wrapped in one OR Events element.
        if (m_dependency instanceof GroupingEvent == false) {
            depXML.append("<Events CombinationType=\"OR\">\n");
            depXML.append(m_dependency.generateXML(true));  // Export
            depXML.append("</Events>\n");
        }
        else {
            // A grouping event writes its own nested Events
            depXML.append(m_dependency.generateXML(true));  // Export
        }
        depXML.append("</Dependencies>\n");

        return depXML.toString();
    }

    /**
     * Ampersand is replaced first so that the entities added afterwards are not escaped again.
     * Null is returned as null, which string concatenation writes as the text "null".
     */
    private static String escapeXml(String s)
    {
        if (s == null) {
            return null;
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
