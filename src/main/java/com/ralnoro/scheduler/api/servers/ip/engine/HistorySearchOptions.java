/*
 * Holds the filters for a search of saved run history: flow IDs, owner, completion-status mask,
 * time window, a per-flow count and an overall maximum. toSerializedForm writes them as a single
 * string of Name=value pairs, each ending in "|", and createFromSerializedForm reads such a string
 * back using GetParameterFromHistoryLine. When a field is absent or not numeric, the default from
 * the no-argument constructor is kept.
 */
package com.ralnoro.scheduler.api.servers.ip.engine;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * This class contains a set of query options for searching through the persisted
 * run history.
 */
public class HistorySearchOptions {

    /**
     * Flow IDs are joined with "," when serialized; HashSet iteration order is not fixed, so the
     * order in the string can vary.
     */
    private Set<String>         mFlowIDs;
    private String              mOwner;
    private int                 mCompletionStatusMask;
    private Calendar            mStartTime;
    private Calendar            mEndTime;
    private int                 mCountPerFlow;
    private int                 mMaxCount;

    private static final String Separator = "|";
    private static final String StatusMaskTag = "StatusMask=";
    private static final String MaxCountTag = "MaxResults=";
    private static final String FlowIDsTag = "FlowIDs=";
    private static final String OwnerTag = "Owner=";
    private static final String CountPerFlowTag = "CountPerFlow=";
    private static final String StartTimeTag = "StartTime=";
    private static final String EndTimeTag = "EndTime=";

    public HistorySearchOptions() {
        mFlowIDs = new HashSet<String>();
        mOwner = "";
        mCompletionStatusMask = 0;
        mStartTime = null;
        mEndTime = null;
        mCountPerFlow = 0;
        // Default overall cap of 200 results; mask 0 and count per flow 0 are the other defaults.
        mMaxCount = 200;
    }

    /**
     * Add a particular flow by ID that is to come back in the results.
     * @param flowID
     */
    public void addFlowID( String flowID ) {
        mFlowIDs.add( flowID );
    }

    /**
     * Returns the set of flow IDs contained in the history.
     */
    public Set<String> getFlowIDs() {
        // Returns the live set, so changes made through it alter these options.
        return mFlowIDs;
    }

    /**
     * Returns a mask indicating the aggregate of completion conditions needed
     * for this search.
     *
     */
    public int getCompletionStatusMask() {
        return mCompletionStatusMask;
    }

    /**
     * Set the condition mask for this search.
     * @param completionStatusMask
     */
    public void setCompletionStatusMask( int completionStatusMask ) {
        // Negative masks are ignored and the previous value stays.
        if ( completionStatusMask >= 0 ) {
            mCompletionStatusMask = completionStatusMask;
        }
    }

    public Calendar getEndTime() {
        return mEndTime;
    }

    public void setEndTime( Calendar endTime ) {
        mEndTime = endTime;
    }

    public String getOwner() {
        return mOwner;
    }

    public void setOwner( String owner ) {
        if ( owner != null ) {
            mOwner = owner;
        }
    }

    public Calendar getStartTime() {
        return mStartTime;
    }

    public void setStartTime( Calendar startTime ) {
        mStartTime = startTime;
    }

    /**
     * With default values and flow IDs A and B the result is
     * "StatusMask=0|MaxResults=200|FlowIDs=A,B|Owner=|CountPerFlow=0|"; time fields appear only
     * when set, as epoch milliseconds.
     */
    public String toSerializedForm() {
        StringBuffer buffer = new StringBuffer();

        buffer.append( StatusMaskTag );
        buffer.append( mCompletionStatusMask );
        buffer.append( Separator );

        buffer.append( MaxCountTag );
        buffer.append( Integer.toString( mMaxCount ) );
        buffer.append( Separator );

        buffer.append( FlowIDsTag );
        buffer.append( String.join( ",", mFlowIDs ) );
        buffer.append( Separator );

        buffer.append( OwnerTag );
        buffer.append( mOwner );
        buffer.append( Separator );

        buffer.append( CountPerFlowTag );
        buffer.append( mCountPerFlow );
        buffer.append( Separator );

        if ( mStartTime != null ) {
            buffer.append( StartTimeTag );
            buffer.append( mStartTime.getTimeInMillis() );
            buffer.append( Separator );
        }

        if ( mEndTime != null ) {
            buffer.append( EndTimeTag );
            buffer.append( mEndTime.getTimeInMillis() );
            buffer.append( Separator );
        }

        return buffer.toString();
    }

    /**
     * Create a HistorySearchOptions instance from the serialized form.
     *
     * @param serializedForm
     * @return
     */
    public static HistorySearchOptions createFromSerializedForm( String serializedForm ) {
        HistorySearchOptions options = new HistorySearchOptions();

        String statusMask = GetParameterFromHistoryLine( serializedForm, StatusMaskTag );

        try {
            // An absent tag yields "", which makes parseInt throw, so the default of 0 is kept.
            options.mCompletionStatusMask = Integer.parseInt( statusMask );
        }
        catch ( NumberFormatException e ) {

        }

        String maxCount = GetParameterFromHistoryLine( serializedForm, MaxCountTag );

        try {
            options.mMaxCount = Integer.parseInt( maxCount );
        }
        catch ( NumberFormatException e ) {

        }

        // An empty FlowIDs value splits into a single empty string, which the length check drops,
        // leaving the set empty.
        for ( String flowID : GetParameterFromHistoryLine( serializedForm, FlowIDsTag ).split( "," ) ) {
            if ( flowID.length() > 0 ) {
                options.addFlowID( flowID );
            }
        }
        // Owner becomes "" when the tag is missing, matching the constructor default.
        options.setOwner( GetParameterFromHistoryLine( serializedForm, OwnerTag ) );

        try {
            options.mCountPerFlow = Integer.parseInt( GetParameterFromHistoryLine( serializedForm, CountPerFlowTag ) );
        }
        catch ( NumberFormatException e ) {

        }

        options.mStartTime = parseTime( GetParameterFromHistoryLine( serializedForm, StartTimeTag ) );
        options.mEndTime = parseTime( GetParameterFromHistoryLine( serializedForm, EndTimeTag ) );

        return options;
    }

    /**
     * Returns null for an empty or non-numeric value; otherwise a Calendar in the default time
     * zone set to those milliseconds.
     */
    private static Calendar parseTime( String millis ) {
        if ( millis.length() == 0 ) {
            return null;
        }
        try {
            Calendar time = Calendar.getInstance();
            time.setTimeInMillis( Long.parseLong( millis ) );
            return time;
        }
        catch ( NumberFormatException e ) {
            return null;
        }
    }


    /**
     * Returns the text between the first occurrence of parmName and the next "|", for example "50"
     * from "MaxResults=50|Owner=x|", or "" when the name does not occur.
     */
    protected static String GetParameterFromHistoryLine( String historyLine, String parmName ) {

        int index = historyLine.indexOf( parmName );

        if ( index < 0 ) {
            return "";
        }
        else {
            int separatorIndex = historyLine.indexOf( Separator, index + parmName.length() );

            String dataString = historyLine.substring( index + parmName.length(), separatorIndex );
            return dataString;
        }
    }

    public void setCountPerFlow( int count ) {
        // Negative counts are ignored; unlike setMaxCount, which stores any value.
        if ( count >= 0 ) {
            mCountPerFlow = count;
        }
    }

    public int getCountPerFlow() {
        return mCountPerFlow;
    }

    /**
     * Returns the maximum count of items for the entire history.
     *
     */
    public int getMaxCount() {
        return mMaxCount;
    }

    /**
     * Set the maximum alloted items for the history search.
     * @param maxCount
     */
    public void setMaxCount( int maxCount ) {
        mMaxCount = maxCount;
    }

}
