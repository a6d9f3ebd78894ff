package com.ralnoro.scheduler.api.oma;

import com.ralnoro.scheduler.api.servers.Scheduler;
import com.ralnoro.scheduler.model.AbstractEventInterface;
import com.ralnoro.scheduler.model.FileEventInfo;
import com.ralnoro.scheduler.model.GeneralUtilities;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.SchedulerServerInfo;

import java.security.InvalidParameterException;
import java.util.Locale;
import java.util.ResourceBundle;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * This class handles interactions with file dependencies.
 */
public class FileEvent implements AbstractEventInterface
{
    /**
     * Loaded once for the class and supplies the formats of the validation error messages.
     */
    private static final ResourceBundle m_bundle;
    /**
     * Set by initFromDefinition and initFromCondition. getInfo() prefers it over m_schedulerID.
     */
    private Scheduler        m_scheduler = null;
    /**
     * Set only through the String constructor. _initialize reads it to find the allowed type
     * range.
     */
    private String m_schedulerID = null;
    private String     m_filename = null;
    /**
     * -1 means unset. While it is -1, generateDefinition returns an empty string.
     */
    private int        m_type = -1;
    private int        m_operator = -1;
    private long       m_value = 0L;
    private String     m_description;

    // Static block
    static {
        m_bundle = MetaUtilities.getMyResourceBundle(FileEvent.class);
    }

    /**
     * Constructs an instance of the FileEvent class.
     */
    public FileEvent()
    {
    }

    /**
     * Constructs an instance of the FileEvent class.
     *
     * @param sch the Scheduler object representing the MetaServer
     * @param definition the XML definition string for the event
     */
    public FileEvent(Scheduler sch, String definition)
    {
        initFromDefinition(sch, definition);
    }

    /**
     * Constructs an instance of the FileEvent class.
     *
     * @param info an instance of <code>FileEventInfo</code>
     */
    public FileEvent(FileEventInfo info)
    {
        // The class ID is resolved before the delegated constructor runs its validation.
        this(getSchedulerID(info),
        		info.getFileName(),
                info.getEventType(),
                info.getOperator(),
                info.getValue());
    }

    /**
     * Uses the server's class ID when it is present and non-empty, and otherwise this fixed ID.
     */
    private static String getSchedulerID(FileEventInfo info) {
    	SchedulerServerInfo sch = info.getScheduler();
    	String classid = null;
    	if (sch != null) classid = sch.getClassId();
    	if (classid != null && classid.length() > 0) return classid;
    	return "8b4dc45a-f7c7-11e7-8c3f-9a214cf093ae";
    }
    /**
     * Constructs an instance of the FileEvent class.
     *
     * @param sch the class ID of the scheduling server
     * @param fileName the UNC file path to the file
     * @param type the <code>int</code> value representing the
     *             type of <code>FileEvent</code>
     * @param operator the <code>int</code> value representing the
     *             operator to use in the <code>FileEvent</code> check
     * @param value the <code>long</code> value of the event
     */

    public FileEvent(String sch, String fileName, int type, int operator, long value)
    {
        // Must be assigned before _initialize, which reads it to decide whether types 2 and 3 are
        // allowed.
        m_schedulerID = sch;
        _initialize(fileName, type, operator, value);
    }	//end FileEvent()

    /**
     * Private initialization method for the class.
     *
     * @param fileName the UNC file path to the file
     * @param type the <code>int</code> value representing the
     *             type of <code>FileEvent</code>
     * @param operator the <code>int</code> value representing the
     *             operator to use in the <code>FileEvent</code> check
     * @param value the <code>long</code> value of the event
     */
    private void _initialize(String fileName, int type, int operator, long value)
    {
        // The highest accepted type is 1, or 3 when the server supports enterprise-level file
        // events. For example, type 2 is rejected unless that support is reported.
        int max = 1;
        SchedulerServerInfo sch = new SchedulerServerInfo(null, m_schedulerID);
        if (sch.isEnterpriseLevelSupportOfFileEvents()) {
	        max = 3;
        }
        // Negative types get the InvalidType message and types above max get UnsupportedType.
        if (type < 0) {
        	String message = MetaUtilities.messageString(m_bundle.getString("FileEvent.InvalidType.fmt"),
                FileEventInfo.getTypeString(type,value));
        	InvalidParameterException ex = new InvalidParameterException(message);
            throw ex;
        }
        else if (type > max) {
            String message = MetaUtilities.messageString(m_bundle.getString("FileEvent.UnsupportedType.fmt"),
                FileEventInfo.getTypeString(type,value));
            InvalidParameterException ex = new InvalidParameterException(message);
            throw ex;
        }

        // Types 1 and 3 need an operator from 21 to 27 inclusive. Other types keep whatever
        // operator is passed, unchecked.
        if (type != 1
        	&& type != 3) {
        	// the operator is only checked for types 1 and 3
        } else  if ( !(operator >= 21
        		&& operator <= 27) ) {
        	InvalidParameterException ex = new InvalidParameterException(MetaUtilities.messageString(m_bundle.getString("FileEvent.InvalidOperator.fmt"),
				String.valueOf(operator)));
        	throw ex;
        }

        // Fields are assigned only after every check passes, so a thrown exception leaves the
        // previous values in place.
        m_filename = fileName;
        m_type = type;
        m_operator = operator;
        m_value = value;
    }	//end _initialize()

    /**
     * Returns a <code>FileEventInfo</code> object representing this object.
     *
     * @return a <code>FileEventInfo</code> object representing this object
     */
    public FileEventInfo getInfo()
    {
    	// Uses the live Scheduler's name and class ID when present, and otherwise only the stored
    	// ID. On either exception the info is built with a null server.
    	SchedulerServerInfo sinfo = null;
    	try {
    		if (m_scheduler != null) {
    			sinfo = new SchedulerServerInfo(m_scheduler.getName(), m_scheduler.getClassId());
    		} else if (m_schedulerID != null) {
    			sinfo = new SchedulerServerInfo(m_schedulerID);
    		}
    	} catch (NullPointerException se) {
    		sinfo = null;
    	} catch (SchedulerException se) {
    	}
        FileEventInfo info = new FileEventInfo(sinfo,
            m_filename, m_type, m_operator, m_value);
        info.setDescription(m_description);
        return info;
    }

    /**
     * Returns a <code>FileEventInfo</code> object representing this object.
     *
     * @param sinfo a <code>SchedulerServerInfo</code> indicating the Scheduling Server
     *     which monitors this file.
     */
    public FileEventInfo getInfo(SchedulerServerInfo sinfo)
    {
        // Unlike getInfo(), this does not copy the description.
        FileEventInfo info = new FileEventInfo(sinfo, m_filename, m_type, m_operator, m_value);
        return info;
    }

    /**
     * Returns a string representation of the object.
     *
     * @return a string representation of the object
     */
    public String toString()
    {
        return FileEventInfo.toString(m_filename,m_type,m_operator,m_value,Locale.getDefault());
    }

    public String toString(Locale locale)
    {
        return FileEventInfo.toString(m_filename,m_type,m_operator,m_value,locale);
    }

    /**
     * Fills in the object from the event definition string.
     *
     * @param sch the Scheduler object representing the MetaServer
     * @param content the <code>String</code> describing the event
     *
     * @return true for success, false for failure
     */
    public boolean initFromDefinition(Scheduler sch, String content)
    {
        // On a parse failure it returns false and leaves every field unchanged. Here the type and
        // operator are not range checked, unlike in _initialize.
        FileEventInfo fei = new FileEventInfo();
        if (fei.initFromDefinition(content) == true)
        {
            m_scheduler = sch;
            m_filename = fei.getFileName();
            m_type = fei.getEventType();
            m_operator = fei.getOperator();
            m_value = fei.getValue();
            return true;
        }
        return false;
    }

    /* Fills in the object from a condition string.
     */
    public boolean initFromCondition(Scheduler sch, String conditionString)
    {
        // The server parses the condition when one is given, and otherwise it is parsed locally as
        // a definition.
        String filename = null;
        int type = -1;
        int operator = -1;
        long value = 0L;

        if (sch != null) {
            filename = sch.getFileNameFromConditionString(conditionString);
            type = sch.getFileTypeFromConditionString(conditionString);
            operator = sch.getFileOperatorFromConditionString(conditionString);
            value = sch.getFileValueFromConditionString(conditionString);
        } else {
            // No server available, so parse the definition locally
			FileEventInfo fei = new FileEventInfo();
			if (fei.initFromDefinition(conditionString))
			{
				filename = fei.getFileName();
				type = fei.getEventType();
				operator = fei.getOperator();
				value = fei.getValue();
			}
        }

		// This fallback recovers the type, operator and value but not the file name, so a missing
		// name still returns false.
		if (type == -1) {
			type = FileEventInfo.getFileTypeFromConditionString(conditionString);
			operator = FileEventInfo.getFileOperatorFromConditionString(conditionString);
			value = FileEventInfo.getFileValueFromConditionString(conditionString);
		}

        if ((filename == null) || (type == -1))
            return false;

        // Fields change only on success. The raw condition string becomes the description.
        m_scheduler = sch;
        m_filename = filename;
        m_type = type;
        m_operator = operator;
        m_value = value;
        m_description = conditionString;

        return true;
    }

    /**
     * Returns the fully qualified path to the file that this event is
     * watching.
     *
     * @return fully qualified path to the file that this event is
     * watching
     */
    public String getFileName()
    {
        return m_filename;
    }

    /**
     * Returns an <code>int</code> value representing the type of this event.
     *
     * @return an <code>int</code> value representing the type of this event
     */
    public int getEventType()
    {
        return m_type;
    }

    /**
     * Returns an <code>int</code> value representing the operator used
     * in this event, or <code>-1</code> if no operator has been set.
     *
     * @return an <code>int</code> value representing the operator used
     * in this event, or <code>-1</code> if no operator has been set
     */
    public int getOperator()
    {
        return m_operator;
    }

    /**
     * Returns a string representing the operator used in this event, or
     * <code>null</code> if no operator has been set.
     *
     * @return a <code>String</code> representing the operator used in this event, or
     * <code>null</code> if no operator has been set
     */
    public String getOperatorString()
    {
        return com.ralnoro.scheduler.model.GeneralUtilities.getOperatorString(m_operator);
    }

    /**
     * Returns a <code>long</code> value bearing the value of this event.
     *
     * @return a <code>long</code> value bearing the value of this event
     */
    public long getValue()
    {
        return m_value;
    }

    /**
     * Returns a string definition of the event used during
     * serialization.
     *
     * @return string definition of the event used during serialization
     */
    public String generateDefinition()
    {
        String result = "";

        if (m_filename == null)
            return result;
        if (m_type == -1)
            return result;

        FileEventInfo fei = new FileEventInfo(m_filename, m_type, m_operator, m_value);
        result = fei.generateDefinition();
        return result;
    }

    /**
     * Initializes the FileEvent using given XML.
     * @param xml the definition of the node in XML
     * @throws SchedulerException if the XML cannot be parsed
     */
    public void initFromXML(String xml) throws SchedulerException
    {
        // Only the first Event element is read. Values go through _initialize, so the range checks
        // use m_schedulerID, which stays null after the no-argument constructor.
        Document doc = GeneralUtilities.parseXML(xml);
        Node node = doc.getElementsByTagName("Event").item(0);
        FileEventInfo fei = new FileEventInfo();
        fei.initFromNode(node);
        _initialize(fei.getFileName(), fei.getEventType(), fei.getOperator(), fei.getValue());
    }

    /**
     * Generate an XML string representing an entry that can be
     * imported.
     * @return a string representing an entry that can be imported
     */
    public String generateXML()
    {
    	// The scheduler and the description are not part of this XML.
    	FileEventInfo fei = new FileEventInfo(m_filename, m_type, m_operator, m_value);
    	return fei.generateXML();
    }

    /**
     * Generate an XML string representing an entry that can be
     * imported.
     * @param exportFormat true to format the XML for export
     * @return a string representing an entry that can be imported
     */
    public String generateXML(boolean exportFormat)
    {
        // Does the same thing as the NON-export version!!
        return generateXML();
    }

    /**
     * Sets the event's description
     * @param sDescription description of this event
     * @return true on success, false on failure
     */
    public boolean setDescription(String sDescription)
    {
        m_description = sDescription;
        return true;
    }

    /**
     * Returns the event's description
     * @return event description
     */
    public String getDescription()
    {
        return m_description;
    }

} // end class FileEvent
