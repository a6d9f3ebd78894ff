/*
 * Schedules a flow through the current user's crontab. Each operation first reads the existing
 * entries through CronTab. scheduleTask removes the lines whose flow id matches and writes the
 * lines from CronTriggers into a temp file that CronTab creates. It then has CronTab import that
 * file, deletes it, and returns a random UUID. deleteTask reads the entries and asks CronTab to
 * remove the flow, and updateTask runs delete and then schedule. Flow ids are read back from the
 * text after " -execute " in each line. The logger is static and shared, so each new instance
 * replaces it for all instances.
 */
package com.ralnoro.scheduler.api.servers.sasjfs.trigger.serviceinterface;

import com.ralnoro.scheduler.api.oma.MetaUtilities;
import com.ralnoro.scheduler.api.servers.sasjfs.utilities.CLIHelper;
import com.ralnoro.scheduler.model.TimeEventInfo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class AbstractUNIXTaskScheduler extends AbstractTaskScheduler
{
    /**
     * Reassigned by every constructor, so all instances log through the logger given to the most
     * recently built one.
     */
    protected static Logger LOGGER = null;

    public AbstractUNIXTaskScheduler(String schedulerBinary, List<TimeEventInfo> triggers, String command,
                                     String flowId, Logger logger)
    {
        super(schedulerBinary, flowId);
        _triggers = triggers;
        _command = command;
        if (logger != null)
        {
            LOGGER = logger;
        }
        else
        {
            LOGGER = LogManager.getLogger(AbstractUNIXTaskScheduler.class);
        }

    }


    @Override
    public String scheduleTask()
    {
        LOGGER.debug("Performing schedule task");
        String retval = null;

        CronTab ct = new CronTab(_command, LOGGER);
        // Passes this as an IUNIXTaskScheduler, so a concrete subclass that does not implement
        // that interface fails here with a ClassCastException.
        CronTriggers cronTriggers = new CronTriggers(_triggers, (IUNIXTaskScheduler) this, _command);

        int rc = 0;
        try
        {
            rc = ct.setExistingCronTabEntries();
            if (rc != 0 && rc != 1 && rc != 126) // 1 and 126 are non-issues
                                                 // for crontab -l. Getting cron
                                                 // tab entries
            {
                LOGGER.error(
                        "Could not exec the 'crontab -l' command for some reason. crontab -l command returned code: " +
                        rc);
                return null;
            }

        } catch (IOException e)
        {
            LOGGER.error(e.getMessage());
            return null;
        }

        boolean flowScheduled = isFlowScheduled(_flowId, ct.getCronTabEntries());
        // Edits ct's entry list in place, which is why this step must run before
        // writeCronTabMapToCronTabFile.
        if (flowScheduled) ct.getCronTabEntries().removeIf(ctLine -> getFlowIdFromCtLine(ctLine).equals(_flowId)); // replaced below


        int cronTabWriteRc = 0;
        try
        {
            // Any non-zero code (1, 2 or 3 from the helper) aborts, and no trigger id is returned.
            cronTabWriteRc = writeCronTabMapToCronTabFile(ct, cronTriggers);
            if (cronTabWriteRc != 0)
            {
                LOGGER.error("Writing out crontab map failed with rc = " + cronTabWriteRc);
                return null;
            }
        } catch (IOException e)
        {
            LOGGER.error(e);
            LOGGER.error("Exception message: " + e.getMessage());
            return null;
        }


        // Cron needs no data from the scheduler, so a generated ID is returned
        // for the caller to associate with the flow.
        retval = genTriggerId();

        LOGGER.debug("schedule task completed successfully");
        return retval;
    }


    /**
     * Returns true only when the entries were read with an accepted code and deleteFromCronTab
     * returned 0. Every other outcome is logged and gives false.
     */
    @Override
    public boolean deleteTask()
    {
        LOGGER.debug("Performing delete task");

        CronTab ct = new CronTab(_command, LOGGER);

        int rc = 0;
        try
        {
            rc = ct.setExistingCronTabEntries();
            if (rc != 0 && rc != 1 && rc != 126) // 1 and 126: no crontab for the user yet
            {
                LOGGER.error("Could not obtain the current user's crontab entries.");
                return false;
            }
        } catch (IOException e)
        {
            LOGGER.error(e.getMessage());
            return false;
        }

        try
        {
            if (ct.deleteFromCronTab(_flowId) != 0)
            { // the new crontab was not imported
                LOGGER.error("Failed to set new crontab for user.");
                return false;
            }
        } catch (IOException e)
        {
            LOGGER.error(e.getMessage());
            return false;
        }

        LOGGER.debug("delete task completed successfully");
        return true;
    }


    /**
     * The result of deleteTask is ignored, so scheduling runs even if the delete failed. The
     * return value is scheduleTask's, which is null on failure even though the completion message
     * is still logged.
     */
    @Override
    public String updateTask()
    {
        LOGGER.debug("Performing update task");
        String retval = null;

        deleteTask();
        retval = scheduleTask();

        LOGGER.debug("update task completed successfully");
        return retval;
    }


    private String genTriggerId()
    {
        LOGGER.debug("Generating trigger ID");
        String triggerId = UUID.randomUUID().toString();
        LOGGER.debug("generated trigger ID: " + triggerId);
        return triggerId;
    }


    /**
     * Returns 0 on success, 1 if CronTab could not create the temp file, 2 if appending the new
     * lines failed, and 3 if crontab rejected the file. Failing to delete the temp file afterwards
     * is logged but still returns 0.
     */
    private int writeCronTabMapToCronTabFile(CronTab ct, CronTriggers cronTriggers) throws IOException
    {
        LOGGER.debug("Writing new crontab map to temp file");
        int retval = 0;
        String newCtFile = ct.createNewCronTabFile();
        if (CLIHelper.isEmpty(newCtFile))
        {
            LOGGER.debug("Unable to save original crontab components to temp file. createNewCronTabFile() failed.");
            return 1;
        }


        PrintWriter pw = null;
        try
        {
            // Opened in append mode, so whatever createNewCronTabFile already wrote is kept and
            // the new trigger lines follow it.
            pw = new PrintWriter(new BufferedWriter(new FileWriter(newCtFile, true)));

            // Don't change the order that things get appended to the new temp
            // file!!
            List<String> ctMapLines = cronTriggers.getCrontabMap();
            LOGGER.debug("New crontab map line count = " + ctMapLines.size());

            for (String ctMapLine : ctMapLines)
            {
                pw.println(ctMapLine);
            }

        }
        catch (Exception e)
        {
            LOGGER.error("Unable to append new crontab entries to existing ones in temp file: " + newCtFile);
            if (CLIHelper.isEmpty(e.getMessage()))
            {
                LOGGER.error("Exception: " + e + " when trying to append new crontab entries to existing ones in temp file: " +
                             newCtFile);
            }
            else
            {
                LOGGER.error("Exception: " + e);
                LOGGER.error("Exception message: " + e.getMessage());
            }
            return 2;
        }
        finally
        {
            if (pw != null)
            {
                // Closing flushes the buffered writer. The import below must happen after this, or
                // it could read a file missing some lines.
                pw.close();
            }
        }

        int rc = ct.consumeCronTabFile(newCtFile);
        LOGGER.debug("crontab file import process returned with exit code: " + rc);
        if (rc != 0)
        { // any non-zero exit code means the import did not happen
            LOGGER.error("Failed to set new crontab for user. Temp file not imported as new crontab. crontab returned: " +
                         rc);
            return 3;
        }


        // We'll still be able to delete the temp crontab file, even though it was consumed.
        File ctFile = new File(newCtFile);
        if (!ctFile.delete())
        {
            // We'll continue on even if we couldn't delete the file.
            LOGGER.error("Could not delete temp file: " + newCtFile);
        }
        return retval;
    }


    /**
     * The parameter shadows the field of the same name. It returns true at the first matching
     * line, and false for a null or empty list.
     */
    private boolean isFlowScheduled(String _flowId, List<String> ctEntries)
    {
        LOGGER.debug("Checking to see if Flow is already scheduled.");
        if (CollectionUtils.isEmpty(ctEntries))
        {
            LOGGER.debug("Existing crontab is empty or null. Flow is not currently scheduled.");
            return false;
        }

        boolean retval = false;
        String flowId = null;

        for (String ctLine : ctEntries)
        {
            flowId = getFlowIdFromCtLine(ctLine);
            if (flowId.equals(_flowId))
            {
                LOGGER.debug("Flow already scheduled.");
                return true;
            }

        }

        return retval;
    }


    /**
     * Takes exactly as many characters after " -execute " as the instance's _flowId has. For
     * example, "0 5 * * * /opt/orch -execute F123 -jmsUrl u" with _flowId "F123" yields "F123". A
     * line without the marker, or with the marker at position 0, yields the placeholder.
     */
    private String getFlowIdFromCtLine(String ctLine)
    {
        LOGGER.debug("Getting Flow ID from crontab line: " + ctLine);
        String flowId = "BOGUS****ID";
        final String EXECUTESTR = " -execute ";
        int executeParamIndex = ctLine.indexOf(EXECUTESTR);
        if (executeParamIndex > 0)
        {
            int endOfExecuteParamOption = executeParamIndex + EXECUTESTR.length();
            flowId = ctLine.substring(endOfExecuteParamOption, endOfExecuteParamOption + _flowId.length());
        }

        return flowId;
    }



    /**
     * Creates the schedule part of a single crontab line from the map, using
     * the "minute", "hour", "day", "month" and "weekday" entries. The seconds
     * and year fields are not included, as crontab does not support them.
     *
     * @param ctMap map of the intervals for crontab.
     * @return the crontab schedule string, or null if the map is empty or null.
     */
    public String createCrontabString(Map<String, String> ctMap)
    {
        LOGGER.debug("Creating crontab string");
        if (!MapUtils.isEmpty(ctMap))
        {
            LOGGER.debug("crontab map size = " + ctMap.size());
            final String crontabFormatStr = "{second} {minute} {hour} {day} {month} {weekday} {year}";
            // The trailing space is removed along with "{second}", so the result starts with the
            // minute field.
            String retval = MetaUtilities.replaceString(crontabFormatStr, "{second} ", "");

            retval = MetaUtilities.replaceString(retval, "{minute}", ctMap.get("minute"));
            retval = MetaUtilities.replaceString(retval, "{hour}", ctMap.get("hour"));
            retval = MetaUtilities.replaceString(retval, "{day}", ctMap.get("day"));
            retval = MetaUtilities.replaceString(retval, "{month}", ctMap.get("month"));
            retval = MetaUtilities.replaceString(retval, "{weekday}", ctMap.get("weekday"));
            // For example, minute 0, hour 5, day *, month * and weekday 1-5 give "0 5 * * 1-5".
            retval = MetaUtilities.replaceString(retval, " {year}", ""); // the
                                                                         // year
                                                                         // isn't
                                                                         // allowed
                                                                         // by
                                                                         // crontab,
                                                                         // we'll
                                                                         // remove
                                                                         // it
                                                                         // here.
            LOGGER.debug("Created crontab string: " + retval);
            return retval;
        }
        LOGGER.debug("crontab map size was 0. Cannot process that.");
        return null;
    }

}
