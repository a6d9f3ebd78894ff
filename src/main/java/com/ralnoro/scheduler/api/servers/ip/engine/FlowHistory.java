/*
 * Turns the tree of finished flow and job runs into a line-based text form and rebuilds it. A live
 * tree can be copied in through the RunningFlow constructor, which recurses into every sub flow
 * and job. toSerializedForm writes one line per history, depth first, and each flow line records
 * how many direct children follow it. createFromData reads those lines back in the same
 * depth-first order from one shared reader. The static helpers scan streams holding several
 * top-level records, where each record ends at a line equal to "#", to select, count or skip
 * records.
 */
package com.ralnoro.scheduler.api.servers.ip.engine;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

/**
 * This class contains the history of a completed flow.
 */
public class FlowHistory extends RunHistory {

    /**
     * Direct children only, in run order, each either a FlowHistory or a JobHistory; the
     * serialized Count is the size of this list.
     */
    private List<RunHistory>    mSubHistories;
    private String              mInstanceID;
    private String              mFlowID;
    /**
     * Bit set read by isPublicHistory (mask 0x200) and isInvokerHistory (mask 0x400).
     */
    private short               mAccessFlags;
    private String              mOwner;
    private String              mInvoker;

    private long                mExitCode;

    /**
     * Indicates that this line is the terminater of a set of flow lines.
     */
    static final String         TopLevelFlowTerminatorLine = "#";

    /********************************************************************
     * Serialized history tags.
     ********************************************************************/
    private final static String Type_Tag = HistorySeparator + "Type=";
    /**
     * Each tag starts with the inherited HistorySeparator, so a field is located by searching the
     * flow line for its tag.
     */
    private final static String Count_Tag = HistorySeparator + "Count=";
    private final static String InstanceID_Tag = HistorySeparator + "InstanceID=";
    private final static String FlowID_Tag = HistorySeparator + "FlowID=";
    private final static String UserAccess_Tag = HistorySeparator + "UserAccess=";
    private final static String Owner_Tag = HistorySeparator + "Owner=";
    private final static String ExitCode_Tag = HistorySeparator + "ExitCode=";
    private final static String Invoker_Tag = HistorySeparator + "Invoker=";
    /*********************************************************************/

    /**
     * Create a FlowHistory from scratch for serialization.
     *
     */
    public FlowHistory( ClientLogger logger ) {
        super( logger );
        mSubHistories = new ArrayList<RunHistory>();

        mCompletionCode = 16;  // Default

        mInstanceID = "";
        mFlowID = "";
        mOwner = "";
        mAccessFlags = 0;

        mExitCode = 0;
        mInvoker = "";
    }

    /**
     * Create the history from the completion of the flow.
     *
     * @param completedFlow
     */
    public FlowHistory( RunningFlow completedFlow, ClientLogger logger ) {
        // Identity fields start empty and are filled only for a top-level flow, so nested flow
        // lines serialize without instance, flow, owner or invoker tags.
        super( completedFlow, logger );
        mFlowID = "";
        mInstanceID = "";
        mOwner = "";
        mAccessFlags = 0;
        mExitCode = completedFlow.getExitCode();
        mInvoker = "";

        if ( completedFlow.getFlow() instanceof TopLevelFlow ) {
            mFlowID = ((TopLevelFlow) completedFlow.getFlow()).getID();
            mInstanceID = completedFlow.getID();
            mOwner = ((TopLevelFlow) completedFlow.getFlow()).getOwner();
            mAccessFlags = ((TopLevelFlow) completedFlow.getFlow()).getUserAccessFlags();
            mInvoker = completedFlow.getInvokingUser();
        }
        // Unique item ID is set for every flow, nested or not; FlowInstance later uses it to match
        // histories to running items.
        mUniqueItemID = completedFlow.getFlow().getUniqueID();
        mSubHistories = new ArrayList<RunHistory>();

        // Builds the child histories recursively in the order getSubItems returns them; items that
        // are neither RunningFlow nor RunningJob get no history.
        Iterator<RunningItem> iter = completedFlow.getSubItems().iterator();
        while ( iter.hasNext() ) {
            RunningItem rItem = iter.next();
            if ( rItem instanceof RunningFlow ) {
                FlowHistory flowHistory = new FlowHistory( (RunningFlow)rItem, mLogger );
                mSubHistories.add( flowHistory );
            }
            else if ( rItem instanceof RunningJob ) {
                JobHistory jobHistory = new JobHistory( (RunningJob)rItem, mLogger );
                mSubHistories.add( jobHistory );
            }
        }
    }

    /**
     * Add a history to the current set of subitem histories.
     *
     */
    protected void addHistory( RunHistory history ) {
        mSubHistories.add( history );
    }

    public String getInvoker() {
        return mInvoker;
    }

    /**
     * Get the owner of this history.
     *
     */
    public String getOwner() {
        return mOwner;
    }

    /**
     * Get the flow ID
     *
     */
    public String getFlowID() {
        return mFlowID;
    }

    /**
     * Get the instance ID.
     *
     */
    public String getID() {
        return mInstanceID;
    }

    /***
     * Get the list of sub item histories.
     *
     */
    public List<RunHistory> getSubHistories() {
        return mSubHistories;
    }

    /**
     * Returns true if the public access flag is set on this history.
     *
     */
    boolean isPublicHistory() {
        // Any set bit under the mask gives true; for example flags 0x600 make both this and
        // isInvokerHistory true, while 0x100 makes both false.
        return ( ( mAccessFlags & 0x200 ) > 0 );
    }

    /**
     * Returns true if the invoker access flag is set on this history.
     *
     */
    boolean isInvokerHistory() {
        return ( ( mAccessFlags & 0x400 ) > 0 );
    }

    /**
     * Get the exit code of the completed flow.
     *
     */
    public long getExitCode() {
        return mExitCode;
    }

    protected void toSerializedForm( StringBuffer buffer ) {

        buffer.append( Type_Tag );
        buffer.append( "Flow" );
        buffer.append( Count_Tag );
        buffer.append( mSubHistories.size() );

        // Empty identity strings are left out of the line entirely, so reading them back yields
        // the empty default again.
        if ( mInstanceID.length() > 0 ) {
            buffer.append( InstanceID_Tag );
            buffer.append( mInstanceID );
        }
        if ( mFlowID.length() > 0 ) {
            buffer.append( FlowID_Tag );
            buffer.append( mFlowID );
        }
        buffer.append( UserAccess_Tag );
        buffer.append( mAccessFlags );

        if ( mOwner.length() > 0 ) {
            buffer.append( Owner_Tag );
            buffer.append( mOwner );
        }
        if ( mInvoker.length() > 0 ) {
            buffer.append( Invoker_Tag );
            buffer.append( mInvoker );
        }

        buffer.append( ExitCode_Tag );
        buffer.append( mExitCode );

        // The superclass appends its own fields here, after the flow tags and before the closing
        // separator.
        super.toSerializedForm( buffer );

        buffer.append( HistorySeparator );

        Iterator<RunHistory> iter = mSubHistories.iterator();
        while ( iter.hasNext() ) {
            RunHistory history = iter.next();

            // Each child starts a new line and writes its own children right after itself, which
            // is the depth-first order createFromData depends on.
            buffer.append( '\n' );
            history.toSerializedForm( buffer );
        }
    }

    /**
     * Counts every descendant once, not just direct children; for two jobs plus a sub flow holding
     * three jobs the result is 2 + (3 + 1) = 6.
     */
    protected int getFullSubItemCount() {
        int count = 0;

        Iterator<RunHistory> iter = mSubHistories.iterator();
        while ( iter.hasNext() ) {
            RunHistory history = iter.next();
            count += history.getFullSubItemCount() + 1;
        }
        return count;
    }


    /********************************************************************
     * Static functions for manipulating the persisted form of a flow
     * history.
     *******************************************************************/

    protected static int GetNumberOfLinesAssociatedWithFlow( String flowLine ) {
        // A non-numeric Count makes Integer.parseInt throw NumberFormatException to the caller.
        String numberString = GetParameterFromHistoryLine( flowLine, Count_Tag );

        int count = Integer.parseInt( numberString );

        return count;
    }

    /**
     * Get the flow ID directly from a flow line.
     *
     * @param flowLine
     * @return
     */
    protected static String GetFlowID( String flowLine ) {
        String idString = GetParameterFromHistoryLine( flowLine, FlowID_Tag );

        return idString;
    }

    /**
     * Get the instance ID directly from a flow line.
     *
     * @param flowLine
     * @return
     */
    protected static String GetInstanceID( String flowLine ) {
        String idString = GetParameterFromHistoryLine( flowLine, InstanceID_Tag );

        return idString;
    }

    /**
     * Returns the FlowHistory based upon a string version of serialized Flow Instance data.
     *
     * @param data
     * @return
     */
    public static FlowHistory GetHistoryFromString( String data, ClientLogger logger ) {
        // The first line is the top flow; createFromData then pulls all nested lines from the same
        // reader.
        BufferedReader reader = new BufferedReader( new StringReader( data ) );

        FlowHistory history = new FlowHistory( logger );
        try {
            String flowLine = reader.readLine();
            history.createFromData( flowLine, reader );

            reader.close();
        }
        catch ( NullPointerException e ) {
            // A NullPointerException raised while parsing, or an IOException, is logged and the
            // whole result becomes null instead of a partial history.
            logger.logMessage( Level.WARNING, e );
            return null;
        }
        catch ( IOException e ) {
            logger.logMessage( Level.WARNING, e );
            return null;
        }

        return history;
    }

    /**
     * Get histories for the given flow, read from the reader.
     *
     * @param reader
     * @param flowID
     * @param resultCount
     * @param logger
     * @return List<FlowHistory>
     */
    public static List<FlowHistory> GetHistoriesOfFlow( BufferedReader reader, String flowID, int resultCount, ClientLogger logger ) {

        List<FlowHistory> results = new ArrayList<FlowHistory>();

        // A negative limit returns an empty list, and zero means no limit because the break below
        // only fires for a positive limit.
        if ( resultCount < 0 ) {
            return results;
        }

        try {
            String flowLine;

            while ( (flowLine = reader.readLine() ) != null ) {

                // A null flowID matches every record; otherwise only records whose flow line
                // carries exactly that FlowID are parsed.
                if ( (flowID == null ) || GetFlowID( flowLine ).equals( flowID ) ) {
                    FlowHistory history = new FlowHistory( logger );
                    try {
                        history.createFromData( flowLine, reader );
                    }
                    catch ( RuntimeException e ) {
                        // More than likely caused by a corrupted history file. Don't
                        // want to throw the exception to the caller since we are not
                        // returning anything to them.
                        logger.logMessage( Level.WARNING, e );  // Keep processing other histories
                    }

                    // The history is added even when parsing threw partway, so a damaged record
                    // still appears, holding only the fields read before the failure.
                    results.add( history );

                    // Stops reading once the limit is reached, leaving the reader just after the
                    // last parsed record's lines rather than after its terminator.
                    if ( (resultCount > 0) && (results.size() >= resultCount )) {
                        break;
                    }
                }

                // Skip the rest of this item
                String line;

                // Consumes whatever remains of the current record up to its "#" line, whether it
                // was parsed or skipped, so the next outer read lands on the next record's flow
                // line.
                while ( (line = reader.readLine() ) != null ) {
                    if ( line.equals( TopLevelFlowTerminatorLine )) {
                        break;
                    }
                }
            }
        }
        catch ( IOException e ) {
            logger.logMessage( Level.WARNING, e );
        }


        return results;
    }

    protected void createFromData( String flowLine, BufferedReader reader ) {

        mInstanceID = GetParameterFromHistoryLine( flowLine, InstanceID_Tag );
        mFlowID = GetParameterFromHistoryLine( flowLine, FlowID_Tag );
        mOwner = GetParameterFromHistoryLine( flowLine, Owner_Tag );
        mInvoker = GetParameterFromHistoryLine( flowLine, Invoker_Tag );

        // Exit code and access flags keep their defaults of 0 when their tag is absent or its
        // value does not parse.
        String exitCodeString = GetParameterFromHistoryLine( flowLine, ExitCode_Tag );

        try {
            if ( exitCodeString.length() > 0 ) {
                mExitCode = Long.parseLong( exitCodeString );
            }
        }
        catch ( NumberFormatException e ) {
            mLogger.logMessage( Level.WARNING, e );  // Keep processing, use default.
        }

        String accessString = FlowHistory.GetParameterFromHistoryLine( flowLine, UserAccess_Tag );

        try {
            if ( accessString.length() > 0 ) {
                // Short.valueOf rejects values outside -32768..32767, so a flags value such as
                // 70000 is logged and the flags stay 0.
                mAccessFlags = Short.valueOf( accessString );
            }
        }
        catch ( NumberFormatException e ) {
            mLogger.logMessage( Level.WARNING, e ); // Keep processing.
        }

        // Superclass fields are parsed from the same flow line before the child lines are read.
        super.createFromData( flowLine );

        int count = GetNumberOfLinesAssociatedWithFlow( flowLine );

        // Reads exactly Count child lines; a child flow reads its own children inside the
        // recursive call, so for Count=2 where the first child is a flow with Count=1, three lines
        // are consumed in total.
        for ( int i = 0; i < count; i++ ) {
            try {
                String line = reader.readLine();

                String historyType = GetParameterFromHistoryLine( line, Type_Tag );

                if ( historyType.equals( "Flow" ) ) {
                    FlowHistory history = new FlowHistory( mLogger );
                    history.createFromData( line, reader );
                    addHistory( history );
                }
                else {
                    JobHistory history = new JobHistory( mLogger );
                    history.createFromData( line );
                    addHistory( history );
                }
            }
            catch ( NullPointerException e ) {
                mLogger.logMessage( Level.WARNING, e );
            }
            catch ( IOException e ) {
                mLogger.logMessage( Level.WARNING, e );
            }
        }
    }

    /**
     * Assumes the reader sits at the start of a record: it takes the first line as a flow line and
     * then skips to the next "#" line.
     */
    static List<String> GetInstanceIDs( BufferedReader reader ) throws IOException {
        List<String> results = new ArrayList<String>();

        while ( true ) {
            String data = reader.readLine();
            if ( data == null ) {
                break;
            }
            String instanceID = GetInstanceID( data );

            // Records whose flow line has no instance ID contribute nothing to the result.
            if ( instanceID.length() > 0 ) {
                results.add( instanceID );
            }

            // skip rest of flow lines
            SkipHistoryInstance( reader, null );
        }

        return results;
    }

    /**
     * Skip the entire flow history.
     *
     * @param reader
     * @return boolean true for EOF, false otherwise
     */
    static boolean SkipHistoryInstance( BufferedReader reader, StringBuffer outputBuffer ) throws IOException {
        // Reads up to and including the next "#" line; when outputBuffer is given, every consumed
        // line, the terminator included, is copied into it followed by a newline.
        while ( true ) {
            String data = reader.readLine();
            if ( data == null ) {
                // True means the stream ended before any terminator line was found.
                return true;
            }
            if ( outputBuffer != null ) {
                outputBuffer.append( data );
                outputBuffer.append('\n');
            }

            if ( data.equals( TopLevelFlowTerminatorLine ) ) {
                break;
            }
        }

        return false;
    }
}
