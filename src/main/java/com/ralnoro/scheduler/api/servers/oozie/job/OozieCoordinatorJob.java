package com.ralnoro.scheduler.api.servers.oozie.job;

import com.ralnoro.scheduler.api.servers.oozie.generation.ACTION;
import com.ralnoro.scheduler.api.servers.oozie.generation.COORDINATORAPP;
import com.ralnoro.scheduler.api.servers.oozie.generation.WORKFLOW;
import com.ralnoro.scheduler.model.DailyRecurrence;
import com.ralnoro.scheduler.model.DateList;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.IRecurrenceInfo;
import com.ralnoro.scheduler.model.MonthlyRecurrence;
import com.ralnoro.scheduler.model.OpaqueRecurrence;
import com.ralnoro.scheduler.model.SchedulerServerInfo;
import com.ralnoro.scheduler.model.TimeEventInfo;
import com.ralnoro.scheduler.model.TriggerEventInfo;
import com.ralnoro.scheduler.model.WeeklyRecurrence;
import com.ralnoro.scheduler.model.YearlyRecurrence;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.SimpleTimeZone;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;

/**
 * Builds the Oozie coordinator XML for a flow once, at construction. The XML is not rebuilt later,
 * and getXML returns null if marshalling failed.
 */
public class OozieCoordinatorJob extends AbstractOozieJob {
	
	/**
	 * From Oozie JAXB
	 */
	COORDINATORAPP coordinatorApp = null;
	
	/**
	 * How many years in the future to push the end
	 * date when the recurrence gives none.
	 */
	int YEARS_IN_FUTURE_ON_END = 50;
	
	/**
	 * Keep all referenced pacakges for JAXB creation 
	 */
	Set<Package> packages = new HashSet<Package>();
	
	/**
	 * The resulting XML - null if an exception occurred
	 * at build time.
	 */
	String coordXML = null;
	
	/**
	 * The Exception on construction that caused
	 * coordXML to be left null.
	 */
	Exception exception = null;
	
	OozieWorkflowJob job = null;
	
	/**
	 * The workflow job is created first because scheduleFlow uploads through it. JAXB errors are
	 * not thrown from here; they leave coordXML null and are kept in exception.
	 */
	public OozieCoordinatorJob(FlowInfo flow, SchedulerServerInfo server) {
		super(flow, server);
		job = new OozieWorkflowJob(flow, server);
		createApplication();
		JAXBElement<COORDINATORAPP> oozieCoordinator = m_oozieFactory
				.createCoordinatorApp(coordinatorApp);

		try {
			// packages must hold the package of every generated class in the tree, or the JAXB
			// context cannot marshal it.
			coordXML = getXml(oozieCoordinator, "   ", packages, true);
		} catch (JAXBException e) {
			e.printStackTrace();
			coordXML = null;
			exception = e;
		}
	}
	
	/**
	 * Return the XML representation as a String, or null to indicate
	 * failure when building the XML (see Exception access).
	 * @return
	 */
	public String getXML() {
		return coordXML;
	}

	/**
	 * Upload and schedule this flow.
	 * @throws OozieException
	 */
	public void scheduleFlow() throws OozieException {
		// upload flow
		// upload the script
		// upload the job
		// submit the job
		
		job.uploadFlow();
		// The workflow and its script are uploaded before the coordinator XML, and all of them
		// before submission.
		job.uploadScript();
		upload();
		submitJob(getCoordinatorConfigurationXML(), false);
	}
	
	/**
	 * Uploads the coordinator XML to HDFS.
	 * @throws OozieException
	 */
	public void upload() throws OozieException {
		String path = getWEBHdfsPathForCoordinator();
		String xml = getXML();
		try {
			Debug(xml);			
			HttpResponse resp = hdfsCreate(path, xml, true);
			Debug(resp);
			// Only 201 (Created) counts as success; any other code fails with the path and code in
			// the message.
			if( resp.code != 201 ) {
				throw new OozieException( MessageFormat
					.format(m_bundle.getString("OozieCoordinatorJob.Coordinator.UploadFailed.fmt"), path, resp.code) );
			}
		} catch( IOException e ) {
			throw new OozieException(e);
		}
	}
	
	/**
	 * Create the JAXB application.
	 */
	private void createApplication() {
		/*
		 * Add the coordinator package to the list of those we will need
		 * to generate our document.
		 */
		packages.add(COORDINATORAPP.class.getPackage());
		
		/*
		 * Create the application root
		 */
		coordinatorApp = m_oozieFactory.createCOORDINATORAPP();
		
		/**
		 * Set the name of the coordinator
		 */
		coordinatorApp.setName(flow.getName());
		
		// create the workflow
		WORKFLOW oozieWorkflow = m_oozieFactory.createWORKFLOW();
		packages.add(WORKFLOW.class.getPackage());
		
		// set the workflow path
		oozieWorkflow.setAppPath(getHDFSPathForWorkflow());
		
		// create the action
		ACTION action = m_oozieFactory.createACTION();		
		packages.add(ACTION.class.getPackage());
		
		// push the workflow into the action
		JAXBElement<WORKFLOW> workflow = m_oozieFactory.createWORKFLOW(oozieWorkflow);
		// The action wraps the workflow element, so setting the action also sets the workflow.
		action.setAny(workflow);
		
		// These fields form a cron-style schedule. If el is set, it replaces the whole cron string
		// as the frequency.
		String el = null;
		String minutes = "*";
		String hours = "*";
		String dates = "*";
		String months = "*";
		String wkdays = "*";
		String years = "";
		String start = null;
		String end = null;
		
		String timezone = null;
		
		// Minute precision, always rendered in UTC whatever the coordinator timezone is.
		DateFormat oozieDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'", Locale.getDefault());
		oozieDate.setTimeZone(SimpleTimeZone.getTimeZone("UTC"));
		
		TriggerEventInfo trigger = this.flow.getTriggerEvent();

		if(trigger != null && trigger.getTimeEventDataBinding() != null) {
			TimeEventInfo te = trigger.getTimeEventDataBinding();
			
			hours = te.getHours();
			// Only minutes lose a leading zero, for example "05" becomes "5". Hours are passed
			// through as given.
			minutes = stripLeadingZeros(te.getMinutes());
			
			timezone = te.getTimezone();			
			
			// Set the timezone, falling back to the default zone
			if( timezone != null) {
				coordinatorApp.setTimezone(timezone);
			} else {
				coordinatorApp.setTimezone(SimpleTimeZone.getDefault().getID());
			}			
			
			IRecurrenceInfo ir = te.getRecurrence();
			if( ir instanceof DailyRecurrence ) {
				DailyRecurrence d = (DailyRecurrence) ir;
				// set the start and end dates
				if( d.getStartDate() != null ) {
					start = oozieDate.format(d.getStartDate().getTime());
				}
				if( d.getEndDate() != null ) {
					end = oozieDate.format(d.getEndDate().getTime());
				}	
				// now determine the type of daily recurrence (skip vs weekdays)				
				if( d.getSkipCount() == 1 ) {
					if( d.isWeekDays() ) {
						wkdays = "2-6";
					} else
						wkdays = "*";
				} else {
					// set the start time from the first hour and minute given
					String[] tokens = hours.split("[,; -]");
					Calendar startCal = d.getStartDate();
					startCal.set(Calendar.HOUR_OF_DAY, Integer.valueOf(tokens[0]));
					tokens = minutes.split("[,; -]");
					startCal.set(Calendar.MINUTE, Integer.valueOf(tokens[0]));
					Date startDate = startCal.getTime();
					start = oozieDate.format(startDate);
					
					// The run repeats every N days from start; a skip of 3 gives ${coord:days(3)}.
					el = "${coord:days("+d.getSkipCount()+")}";
				}
			} else if( ir instanceof DateList ) {
				// Make the dates to run the recurrence
				// look exactly like what we are supposed to
				// do.
				Calendar startCal = null;
				DateList l = (DateList) ir;
				List<Calendar> dlist = l.getDatesToRun();				
				// The first listed date wins. The recurrence's start date is used only when the
				// list is empty.
				if( dlist.size() > 0 ) {
					// Use the first date in the list.
					startCal = dlist.get(0);
				} else if( l.getStartDate() != null ) {
					// Use the only other date specified
					startCal = l.getStartDate();
				}
				String[] tokens = hours.split("[,; -]");
				int hour = Integer.valueOf(tokens[0]).intValue();
				startCal.set(Calendar.HOUR_OF_DAY,hour);
				tokens = minutes.split("[,; -]");
				int minute = Integer.valueOf(tokens[0]).intValue();
				startCal.set(Calendar.MINUTE, minute);
				Date startDate = startCal.getTime();
				start = oozieDate.format(startDate);
				// end is one hour after start; a 09:30 start gives a 10:30 end.
				startCal.set(Calendar.HOUR_OF_DAY, (startCal.get(Calendar.HOUR_OF_DAY)+1));
				end = oozieDate.format(startCal.getTime());
				// Frequency longer than the one-hour window, so it runs only once
				el = "61"; 
			} else if( ir instanceof WeeklyRecurrence ) {
				// now determine the type of weekly recurrence (skip vs specific days)
				WeeklyRecurrence w = (WeeklyRecurrence) ir;
				
				// set the start and end dates
				if( w.getStartDate() != null ) {
					start = oozieDate.format(w.getStartDate().getTime());
				}
				if( w.getEndDate() != null ) {
					end = oozieDate.format(w.getEndDate().getTime());
				}
				
				// Mask bits: 1 Mon, 2 Tue, 4 Wed, 8 Thu, 16 Fri, 32 Sat, 64 Sun. They map to cron
				// 2..6, 7 and 1. 31 is Mon-Fri, 96 is the weekend and 127 is every day.
				if( w.getSkipCount() == 1 ) {					
					int mask = w.getDayOfWeekDataBinding();
					switch( mask ) {
					case 1:
						wkdays = "2"; break;
					case 2:
						wkdays = "3"; break;
					case 4:
						wkdays = "4"; break;
					case 8:
						wkdays = "5"; break;
					case 16:
						wkdays = "6"; break;
					case 31:
						wkdays = "2-6"; break;
					case 32:
						wkdays = "7"; break;
					case 64:
						wkdays = "1"; break;
					case 96:
						wkdays = "1,7"; break;
					case 127:
						wkdays = "*"; break;
					default: {
						/*
						 * Most likely a permutation that is some combo of 
						 * the specific weekdays.						
						 */
						wkdays = null;
						// Sunday is checked first so the list comes out ascending; mask 5
						// (Mon+Wed) gives "2,4".
						if( (mask & 64) != 0 )
							wkdays = "1";
						if( (mask & 1) != 0 )
							wkdays = wkdays==null?"2":wkdays+",2";
						if( (mask & 2) != 0 )
							wkdays = wkdays==null?"3":wkdays+",3";
						if( (mask & 4) != 0 )
							wkdays = wkdays==null?"4":wkdays+",4";
						if( (mask & 8) != 0 )
							wkdays = wkdays==null?"5":wkdays+",5";
						if( (mask & 16) != 0 )
							wkdays = wkdays==null?"6":wkdays+",6";
						if( (mask & 32) != 0 )
							wkdays = wkdays+",7";
					} break;
					}					
				} else {
					// set the frequency ${days(SKIP*7)}
					int mask = w.getDayOfWeekDataBinding();
					// A skip count above 1 is supported only for a single weekday; any combination
					// throws.
					switch( mask ) {
					case 64:
					case 1:
					case 2:
					case 4:
					case 8:
					case 16:
					case 32: {
						// set the start time from the first hour and minute given
						String[] tokens = hours.split("[,; -]");
						Calendar startCal = w.getStartDate();
						startCal.set(Calendar.HOUR_OF_DAY, Integer.valueOf(tokens[0]));
						tokens = minutes.split("[,; -]");
						startCal.set(Calendar.MINUTE, Integer.valueOf(tokens[0]));
						// Sunday is 64, the highest bit. Otherwise the bit index is added to
						// MONDAY, so mask 8 gives MONDAY+3, which is THURSDAY.
						int targetDay = (mask == 64) ? Calendar.SUNDAY : Integer.numberOfTrailingZeros(mask) + Calendar.MONDAY;
						// Moves start forward, at most six days, to the first selected weekday.
						while( startCal.get(Calendar.DAY_OF_WEEK) != targetDay )
							startCal.add(Calendar.DATE, 1);
						Date startDate = startCal.getTime();
						start = oozieDate.format(startDate);
						// A skip of 2 weeks gives ${coord:days(14)}.
						el = "${coord:days("+w.getSkipCount()*7+")}"; 
					} break;
					default:
						throw new InvalidParameterException(w.toString());
					}					
				}
			} else if( ir instanceof MonthlyRecurrence ) {
				
				MonthlyRecurrence m = (MonthlyRecurrence) ir;
				if( m.getStartDate() != null ) {
					start = oozieDate.format(m.getStartDate().getTime());
				}
				if( m.getEndDate() != null ) {
					end = oozieDate.format(m.getEndDate().getTime());
				}
				
				// Only a skip count of 1 is supported.
				if( m.getSkipCount() != 1 ) {
					throw new InvalidParameterException(m.toString());
				} 
				
				// A day of month takes precedence over a day of week.
				if( m.getDayOfMonth() > 0 ) {
					// this is a day of month based monthly recurrence
					dates = String.valueOf(m.getDayOfMonth());
				} else if( m.getDayOfWeek() > 0 ) {
					// this is a day of week in month base monthly recurrence
					int week = 0;
					int day = 0;

					week = m.getWhichWeek();
					day = m.getDayOfWeek();

					// 128 puts "L" in the date field, and the weekday field stays "*".
					if( day == 128) {
						// last day is special-cased
						dates = "L";
					} else {
						// Same day mapping as the weekly case. Week 1-4 appends "#n" and 6 appends
						// "L", so the third Tuesday is "3#3".
						switch (day) {
						case 64: // sunday
							wkdays = "1";
							break;
						case 1: // monday
							wkdays = "2";
							break;
						case 2: // tuesday
							wkdays = "3";
							break;
						case 4: // wednesday
							wkdays = "4";
							break;
						case 8: // thursday
							wkdays = "5";
							break;
						case 16: // friday
							wkdays = "6";
							break;
						case 32: // saturday
							wkdays = "7";
							break;
						}
						switch (week) {
						case 1: // first
							wkdays += "#1";
							break;
						case 2: // second
							wkdays += "#2";
							break;
						case 3: // third
							wkdays += "#3";
							break;
						case 4: // fourth
							wkdays += "#4";
							break;
						case 6: // last
							wkdays += "L";
							break;
						}
					}

				}
			} else if( ir instanceof YearlyRecurrence ) {
				
				YearlyRecurrence y = (YearlyRecurrence) ir;
				if( y.getStartDate() != null ) {
					start = oozieDate.format(y.getStartDate().getTime());
				}
				if( y.getEndDate() != null ) {
					end = oozieDate.format(y.getEndDate().getTime());
				}
				
				if( y.getSkipCount() != 1 ) {
					throw new InvalidParameterException(y.toString());
				} 
				// The month value goes into the cron month field unchanged.
				int month = y.getMonth();
				months = String.valueOf(month);
				
				if( y.getDayOfMonthDataBinding() > 0 ) {
					// this is a day of month based yearly recurrence
					dates = String.valueOf(y.getDayOfMonthDataBinding());
				} else if( y.getDayOfWeek() > 0 ) {
					// this is a day of week based yearly recurrence
					int week = 0;
					int day = 0;

					week = y.getWhichWeek();
					day = y.getDayOfWeek();

					if( day == 128) {
						// last day is special-cased
						dates = "L";
					} else {
						switch (day) {
						case 64: // sunday
							wkdays = "1";
							break;
						case 1: // monday
							wkdays = "2";
							break;
						case 2: // tuesday
							wkdays = "3";
							break;
						case 4: // wednesday
							wkdays = "4";
							break;
						case 8: // thursday
							wkdays = "5";
							break;
						case 16: // friday
							wkdays = "6";
							break;
						case 32: // saturday
							wkdays = "7";
							break;
						}
						switch (week) {
						case 1: // first
							wkdays += "#1";
							break;
						case 2: // second
							wkdays += "#2";
							break;
						case 3: // third
							wkdays += "#3";
							break;
						case 4: // fourth
							wkdays += "#4";
							break;
						case 6: // last
							wkdays += "L";
							break;
						}
					}
				}
			} else if( ir instanceof OpaqueRecurrence ) {
				// Opaque recurrences have no coordinator mapping.
				throw new InvalidParameterException(te.toString());
			} else {
				// Unsupported recurrence type
				throw new InvalidParameterException(te.toString());
			}
		}
		
		// Set date/time details
		String frequency = (el!=null?el:(minutes + " " +hours+ " "+dates+" "+months+" "+wkdays+" "+years));
		coordinatorApp.setFreqency(frequency);
		
		// With no start date, the coordinator starts now.
		if( start != null ) {
			coordinatorApp.setStart(start);
		} else {
			Calendar current = new GregorianCalendar(Locale.getDefault());
			String startStr = oozieDate.format(current.getTime());
			coordinatorApp.setStart(startStr);
		}
		if( end != null ) {
			coordinatorApp.setEnd(end);
		} else {
			Calendar current = new GregorianCalendar(Locale.getDefault());
			// With no end date, it ends at 23:59 today plus YEARS_IN_FUTURE_ON_END years (50),
			// local time, written in UTC.
			GregorianCalendar endCal = new GregorianCalendar(current.get(GregorianCalendar.YEAR)+YEARS_IN_FUTURE_ON_END, current.get(GregorianCalendar.MONTH), current.get(GregorianCalendar.DATE), 23, 59);
			String endStr = oozieDate.format(endCal.getTime());
			coordinatorApp.setEnd(endStr);
		}
		
		// Set the action - which in turn sets the workflow
		coordinatorApp.setACTION(action);
	}
	
	
	/**
	 * Only "00" to "09" are rewritten; "5" or "10" pass unchanged. value must not be null.
	 */
	private String stripLeadingZeros(String value) {
		if (value.compareTo("00") == 0)
			return "0";
		else if (value.compareTo("01") == 0)
			return "1";
		else if (value.compareTo("02") == 0)
			return "2";
		else if (value.compareTo("03") == 0)
			return "3";
		else if (value.compareTo("04") == 0)
			return "4";
		else if (value.compareTo("05") == 0)
			return "5";
		else if (value.compareTo("06") == 0)
			return "6";
		else if (value.compareTo("07") == 0)
			return "7";
		else if (value.compareTo("08") == 0)
			return "8";
		else if (value.compareTo("09") == 0)
			return "9";
		else
			return value;
	}
}
