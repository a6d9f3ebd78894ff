/*
 * Combines scheduler events under one AND or OR condition and turns them into a definition string,
 * XML or an info object. Child events are added with addDependency and stored in order.
 * generateXML and getInfo walk them by concrete type, so a child of any other event type is left
 * out. Any condition other than AND, including the unset value -1, is written out as OR.
 */
package com.ralnoro.scheduler.api.oma;

import com.ralnoro.scheduler.model.AbstractEventInterface;
import com.ralnoro.scheduler.model.GroupingEventInfo;
import com.ralnoro.scheduler.model.JobInfo;

import java.util.Iterator;
import java.util.Vector;

public class GroupingEvent implements AbstractEventInterface {

  private static final String GroupingEventTag = "PlatformIndependentGroupingEventV1:";

  public static final int AND = 0;
  public static final int OR = 1;

  private int m_condition;

  private Vector< AbstractEventInterface > m_objects
    = new Vector< AbstractEventInterface >( 2 );

  private String m_description;

  public GroupingEvent() {
    // -1 marks the condition as unset; getType returns it unchanged.
    m_condition = -1;
  }

  public GroupingEvent( String condition ) {
    // Matching ignores case, so "and" gives AND; a null condition throws a NullPointerException.
    if( condition.compareToIgnoreCase("AND") == 0 )
      m_condition = AND;
    else if( condition.compareToIgnoreCase("OR") == 0 )
      m_condition = OR;
    else
      m_condition = -1;
  }

  public GroupingEvent( int condition ) {
    switch( condition ) {
    case AND:
    case OR:
      m_condition = condition;
      break;
    default:
      m_condition = -1;
    }
  }

  public int getType() {
    return m_condition;
  }

  public boolean addDependency( AbstractEventInterface object ) {
    return m_objects.add( object );
  }

  /**
   * Only the condition goes into the definition; child events are not written. For example, AND
   * gives the tag followed by CombinationType="AND".
   */
  public String generateDefinition() {

    StringBuffer groupingDefinition = new StringBuffer( GroupingEventTag );

    if( m_condition == AND )
      groupingDefinition.append( "CombinationType=\"AND\"" );
    else
      groupingDefinition.append( "CombinationType=\"OR\"" );

    return groupingDefinition.toString();
  }

  public boolean initFromDefinition( String content ) {

    if( content == null ) return false;

    boolean isGroupEvent = content.startsWith( GroupingEventTag );
    if( !isGroupEvent ) return false;
    // Because the tag must start the content, a match can never be at index 0, so the test ">0"
    // simply means "found". AND is checked first, so if both values occur the result is AND.
    if( content.indexOf( "=\"AND\"" ) > 0 )
      m_condition = AND;
    else if( content.indexOf( "=\"OR\"" ) > 0 )
      m_condition = OR;
    else
      m_condition = -1;
    return true;
  }

  public GroupingEventInfo getInfo( JobInfo job ) {

    // A JobEvent child is given this job, while a nested GroupingEvent child is given null.
    GroupingEventInfo info = new GroupingEventInfo( job, m_condition );

    Iterator < AbstractEventInterface > i = m_objects.iterator();
    while( i.hasNext() ) {
      Object obj = i.next();
      if( obj instanceof FileEvent )
        info.addDependency( ((FileEvent)obj).getInfo() );
      else if( obj instanceof TimeEvent )
        info.addDependency( ((TimeEvent)obj).getInfo() );
      else if( obj instanceof JobEvent )
        info.addDependency( ((JobEvent)obj).getInfo( job ) );
      else if( obj instanceof GroupingEvent )
        info.addDependency( ((GroupingEvent)obj).getInfo( null ) );
    }

    return info;
  }

  public String generateXML() {
    return generateXML( false );
  }

  /**
   * Nesting a GroupingEvent as a child produces nested Events elements, and exportFormat is passed
   * down to every child.
   */
  public String generateXML( boolean exportFormat ) {

    StringBuffer buffer = new StringBuffer();

    if( m_condition == AND )
      buffer.append( "<Events CombinationType=\"AND\">\n" );
    else
      buffer.append( "<Events CombinationType=\"OR\">\n" );

    Iterator < AbstractEventInterface > i = m_objects.iterator();
    while( i.hasNext() ) {
      Object obj = i.next();
      String xml = null;
      if( obj instanceof FileEvent )
        xml = ((FileEvent)obj).generateXML( exportFormat );
      else if( obj instanceof TimeEvent )
        xml = ((TimeEvent)obj).generateXML( exportFormat );
      else if( obj instanceof JobEvent )
        xml = ((JobEvent)obj).generateXML( exportFormat );
      else if( obj instanceof GroupingEvent )
        xml = ((GroupingEvent)obj).generateXML( exportFormat );
      if( xml != null )
        buffer.append( xml );
    }

    buffer.append( "</Events>\n" );

    return buffer.toString();
  }

  public boolean setDescription( String sDescription ) {

    m_description = sDescription;

    return true;
  }

  public String getDescription() {

    return m_description;
  }
}
