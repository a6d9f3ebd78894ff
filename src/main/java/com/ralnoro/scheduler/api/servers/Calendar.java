package com.ralnoro.scheduler.api.servers;

import com.ralnoro.scheduler.model.IRecurrenceInfo;

/**
 * Interface for calendars for the Scheduler Plug-in
 *
 */
public interface Calendar
{
   
   /**
    * retrieves the name of the calendar back 
    * 
    * @return the calendar name
    */
   public String getName(); 
   
   /**
    * sets the calendar name
    * 
    * @param name
    * @return boolean if successful or not
    */
   public boolean setName(String name); 

   /**
    * get the id of the calendar
    * 
    * @return
    */
   public String getID();
   
   /**
    * get the xml description of the calendar
    * 
    * @return
    */
   public String getXML();
   
   /**
    * sets XML definition of the calendar
    * 
    * @param calendarXml
    * @return boolean for success or not
    */
   public boolean setXML(String calendarXml); 

   /**
    * get the calendar description if defined
    * 
    * @return description
    */
   public String getDescription();

   /**
    * get the definition of the calendar
    * 
    * @return dates defined
    */
   public String getDefinition();

   /**
    * sets the calendar definition
    * 
    * @param defn
    * @return boolean for sucess or not
    */
   public boolean setDefinition(String defn);

   /**
    * sets the calendar description
    * 
    * @param desc
    * @return boolean for success or not
    */
   public boolean setDescription(String desc);

   /**
    * get owner of calendar
    * 
    * @return owner 
    */
   public String getOwner();

   /**
    * set the owner of the calendar
    * 
    * @param o the name of the owner
    * @return boolean if successful or not
    */
   public boolean setOwner(String o);

   /**
    * get the IRecurrenceInfo reference of the calendar
    * 
     * <DL>
     * <DT><B>Note:&nbsp;&nbsp;</B></DT>
     * <DD>THIS METHOD IS CURRENTLY IN BETA STATE AND SUBJECT TO CHANGE TO SUPPORT ALL SCHEDULER VERSIONS</DD>
     * 
     * @return IRecurrenceInfo reference
     */
   public IRecurrenceInfo getDays();

   /**
    * sets the days for the calendar
    * 
    * <DL>
    * <DT><B>Note:&nbsp;&nbsp;</B></DT>
    * <DD>THIS METHOD IS CURRENTLY IN BETA STATE AND SUBJECT TO CHANGE TO SUPPORT ALL SCHEDULER VERSIONS</DD>
    * 
     * @param info the IRecurrenceInfo object
     * @return boolean for success or not
     */

   public boolean setDays(IRecurrenceInfo info); 

   /**
    * checks if the calendar is a User-Defined calendar
    * 
    * @return boolean for userDefined
    */
   public boolean isUserDefined();
   
   /**
    * Make the calendar name valid - SAS server specific
    * 
    * @param name
    * @return the valid name
    */
   public String makeValidCalendarName(String name);

   /**
    * check if the name is valid - SAS server specific
    * 
    * @param name
    * @return true if valid, false otherwise
    */
   public boolean isValidCalendarName(String name);
}
