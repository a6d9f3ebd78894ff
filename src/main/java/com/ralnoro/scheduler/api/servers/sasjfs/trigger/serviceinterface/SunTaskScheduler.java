/*
 * Picks the crontab program that the shared UNIX scheduler base class uses for the flow's triggers
 * and command; the two constructors differ only in where that program is found.
 */
package com.ralnoro.scheduler.api.servers.sasjfs.trigger.serviceinterface;

import com.ralnoro.scheduler.model.TimeEventInfo;

import java.util.List;

import org.apache.logging.log4j.Logger;

public class SunTaskScheduler extends AbstractUNIXTaskScheduler implements IUNIXTaskScheduler {

    public SunTaskScheduler(List<TimeEventInfo> triggers, String command, String flowId, Logger logger) {
        // Uses the fixed program path /usr/bin/crontab.
        super("/usr/bin/crontab", triggers, command, flowId, logger);
    }

    public SunTaskScheduler(String path, List<TimeEventInfo> triggers, String command, String flowId, Logger logger) {
        // The given path is a directory with "/crontab" appended, so "/opt/bin" gives
        // "/opt/bin/crontab".
        super(path + "/crontab", triggers, command, flowId, logger);
    }
}
