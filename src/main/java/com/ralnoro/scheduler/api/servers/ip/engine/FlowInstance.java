package com.ralnoro.scheduler.api.servers.ip.engine;

import com.ralnoro.scheduler.model.SchedulerException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A representation of a flow as well as the history of a runs the flow
 * has previously completed (if any).
 */
public class FlowInstance {

    /**
     * Null until set when the instance was built from a logger alone.
     */
    private FlowHistory            mFlowHistory;
    private Flow                   mFlow;

    /**
     * Create a blank instance of the flow wrapper. Primarily used when reading in persisted data.
     *
     * @param logger
     */
    public FlowInstance( ClientLogger logger ) {
        mLogger = logger;
    }

    /**
     * Create a new instance of the Flow wrapper.
     *
     * @param flow
     * @param fh
     */
    public FlowInstance( Flow flow, FlowHistory fh ) {
        // fh must not be null; the logger is taken from it.
        this( fh.getLogger() );

        mFlow = flow;
        mFlowHistory = fh;
    }

    /**
     * Get the current history of the flow.
     *
     * @return
     */
    public FlowHistory getFlowHistory() {
        return mFlowHistory;
    }

    /**
     * Set the flow history.
     *
     * @param flowHistory
     */
    public void setFlowHistory( FlowHistory flowHistory ) {
        // A null history, such as a failed parse, is ignored so the current one is kept.
        if ( flowHistory != null ) {
            mFlowHistory = flowHistory;
        }
    }

    /**
     * Create a wrapped flow from XML. This assumes the root of this file is
     * the tag FlowInstanceFile.
     *
     * @param xmlReader A reader positioned at the location of the xml for the Flow
     * @param logger
     *
     * @return A new Flow instance wrapper
     * @throws SchedulerException
     */
    public static FlowInstance createFromXML( BufferedReader xmlReader, ClientLogger logger ) throws SchedulerException {

        // Returns null when no top-level FlowInstanceFile element exists or the XML cannot be
        // parsed. I/O and parser setup failures are rethrown as SchedulerException with the
        // original cause.
        InputSource source = new InputSource( xmlReader );

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

            // Prevent XXE exploitation
            final String disableDTDsWithMessageKey = "http://apache.org/xml/features/disallow-doctype-decl";
            // Any DOCTYPE makes the parse fail with SAXException, so such input returns null. A
            // parser without this feature throws ParserConfigurationException, which is rethrown.
            dbf.setFeature( disableDTDsWithMessageKey, true );


            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse( source );

            NodeList nl = doc.getChildNodes();

            for ( int i = 0; i < nl.getLength(); i++ ) {
                Node node = nl.item( i );

                // Only the first matching top-level node is used.
                if ( node.getNodeName().equals( FlowInstance.XML_FlowInstanceFile_Tag ) ) {
                    FlowInstance instance = processInstanceFileTag( node, logger );
                    return instance;
                }
            }
        }
        catch ( SAXException e ) {
            logger.logMessage( Level.WARNING, e );
        }
        catch ( IOException e ) {
            SchedulerException se = new SchedulerException();
            se.initCause( e );
            throw se;   // IO Exceptions need communicated to the client.
        }
        catch ( ParserConfigurationException e ) {
            SchedulerException se = new SchedulerException();
            se.initCause( e );
            throw se;   // Parser exceptions need communicated to the client.
        }
        catch ( FactoryConfigurationError e ) {
            SchedulerException se = new SchedulerException();
            se.initCause( e );
            throw se;   // Parser exceptions need communicated to the client.
        }

        return null;
    }

    /**
     * A later RunInfo or Flow child replaces an earlier one, and other tags are ignored. A missing
     * child leaves that field null.
     */
    private static FlowInstance processInstanceFileTag( Node node, ClientLogger logger ) {

        FlowInstance instance = new FlowInstance( logger );

        NodeList children = node.getChildNodes();

        for ( int i = 0; i < children.getLength(); i++ ) {
            Node child = children.item( i );

            String tagName = child.getNodeName();

            if ( tagName.equals( FlowInstance.XML_History_Tag ) ) {
                String tagValue = ExecutionItem.getCData( child );

                if ( tagValue != null ) {
                    FlowHistory flowHistory = FlowHistory.GetHistoryFromString( tagValue, logger );
                    instance.setFlowHistory( flowHistory );
                }
            }
            else if ( tagName.equals( "Flow" ) ) {
                TopLevelFlow flow = TopLevelFlow.processTopFlowTag( child, logger );

                instance.setFlow( flow );
            }
        }

        return instance;
    }

    /**
     * Return the Flow
     *
     * @return A flow instance.
     */
    public Flow getFlow() {
        return mFlow;
    }

    /**
     * Set the flow for this wrapped instance.
     *
     * @param flow
     */
    public void setFlow( Flow flow ) {
        if ( flow != null ) {
            mFlow = flow;
        }
    }

    /**
     * Needs both a flow and a history. It writes the flow's elements and then a RunInfo element
     * holding the history text, the shape createFromXML reads. Returns "" if no parser can be
     * built.
     */
    public String toSerializedForm() {

        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();

            Document doc = builder.newDocument();

            Element root = doc.createElement( XML_FlowInstanceFile_Tag );
            doc.appendChild( root );

            mFlow.serialize( doc, root );

            Element historyTag = doc.createElement( XML_History_Tag );
            root.appendChild( historyTag );

            // CDATA keeps the history's newlines and characters as written.
            CDATASection historySection = doc.createCDATASection( mFlowHistory.toSerializedForm() );
            historyTag.appendChild( historySection );

            return emitXML( doc, mLogger );
        }
        catch ( ParserConfigurationException e ) {
            mLogger.logMessage( Level.WARNING, e );
        }

        return "";
    }

    /**
     * Returns "" after logging when the transform fails.
     */
    public static String emitXML( Document doc, ClientLogger logger ) {
        try {

            TransformerFactory tFactory = TransformerFactory.newInstance();
            Transformer transformer = tFactory.newTransformer();
            StreamResult result = new StreamResult( new StringWriter() );
            transformer.transform( new DOMSource( doc ), result );
            return result.getWriter().toString();
        }
        catch ( TransformerException e ) {
            logger.logMessage( Level.WARNING, e );
        }

        return "";
    }

    protected ClientLogger          mLogger;
    static final String         XML_FlowInstanceFile_Tag = "FlowInstanceFile";
    static final String         XML_History_Tag = "RunInfo";

    /********************************************************************
     * Escape management.
     ********************************************************************/
    private static final String CREscape = "[char{13}]";
    private static final String NLEscape = "[char{10}]";
    /*******************************************************************/

    /**
     * Returns a string without escaping to support serialization.
     *
     * @param instanceData An escaped version of the data string.
     * @return The unescaped version of the data.
     */
    public static String getUnescapeData( String instanceData ) {
        instanceData = instanceData.replace( NLEscape, "\n" );
        instanceData = instanceData.replace( CREscape, "\r" );

        return instanceData;
    }

    /**
     * Returns an escaped version of the instance data.
     *
     * @param instanceData The raw string to escape.
     * @return An escaped version of this data.
     */
    public static String getEscapedData( String instanceData ) {
        // "a\r\nb" becomes "a[char{13}][char{10}]b".
        instanceData = instanceData.replace( "\n", NLEscape );
        instanceData = instanceData.replace( "\r", CREscape );

        return instanceData;
    }

    /**
     * Needs a history to be set. Histories are matched by unique item ID across the whole tree,
     * not by position. Running items with no matching history are left unchanged.
     */
    public void restoreFlowState( RunningFlow rFlow ) {
        Map<String, RunHistory> historyMap = new HashMap<String, RunHistory>();

        populateHistoryMap( getFlowHistory(), historyMap );
        restoreFlowState( rFlow, historyMap );
    }

    /**
     * Create a flat map by ID of all histories.
     *
     * @param history
     */
    private void populateHistoryMap( FlowHistory history, Map<String, RunHistory> historyMap ) {
        // On duplicate IDs the history put later, in depth-first order, replaces the earlier one.
        historyMap.put( history.getUniqueID(), history );

        Iterator<RunHistory> iterator = history.getSubHistories().iterator();
        while ( iterator.hasNext() ) {
            RunHistory subHist = iterator.next();

            if ( subHist instanceof FlowHistory ) {
                populateHistoryMap( (FlowHistory) subHist, historyMap );
            }
            else {
                historyMap.put( subHist.getUniqueID(), subHist );
            }
        }
    }

    /**
     * Restore the state of this instance post-restart.
     *
     * @param rFlow The running flow currently being recreated from the contents of the persistence log.
     * @param historyMap A flat map keyed by unique item ID for all histories available.
     */
    private void restoreFlowState( RunningFlow rFlow, Map<String, RunHistory> historyMap ) {
        RunHistory history = historyMap.get( rFlow.getUniqueID() );

        // A history of the other kind, such as a job history under a flow's ID, is ignored.
        if ( history != null ) {
            if ( history instanceof FlowHistory ) {
                FlowHistory hist = (FlowHistory) history;

                rFlow.initializeFromHistory( hist );
            }
        }

        List<RunningItem> subItems = rFlow.getSubItems();
        Iterator<RunningItem> iterator = subItems.iterator();
        while ( iterator.hasNext() ) {
            RunningItem item = iterator.next();

            if ( item instanceof RunningFlow ) {
                restoreFlowState( (RunningFlow) item, historyMap );
            }
            else if ( item instanceof RunningJob ) {
                restoreJobState( (RunningJob)item, historyMap );
            }
        }
    }

    /**
     * Perform the recovery of a particular job.
     *
     * @param rJob
     * @param historyMap
     */
    private void restoreJobState( RunningJob rJob, Map<String, RunHistory> historyMap ) {
        RunHistory history = historyMap.get( rJob.getUniqueID() );

        if ( history != null ) {
            if ( history instanceof JobHistory ) {
                rJob.initializeFromHistory( (JobHistory)history );
            }
        }
    }

    /**
     * Equals check.
     *
     */
    @Override
    public boolean equals( Object obj ) {
        // Also returns false for null.
        if ( ! (obj instanceof FlowInstance) ) {
            return false;
        }

        FlowInstance other = (FlowInstance) obj;

        if ( ! other.mFlow.equals( mFlow ) ) {
            return false;
        }
        if ( ! other.mFlowHistory.equals( mFlowHistory )) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares, and tolerates nulls.
        int result = ( mFlow == null ) ? 0 : mFlow.hashCode();
        return 31 * result + ( ( mFlowHistory == null ) ? 0 : mFlowHistory.hashCode() );
    }
}
