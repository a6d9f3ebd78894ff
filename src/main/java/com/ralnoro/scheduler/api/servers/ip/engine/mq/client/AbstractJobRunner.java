package com.ralnoro.scheduler.api.servers.ip.engine.mq.client;

import com.ralnoro.scheduler.api.servers.ip.engine.Job;

import java.io.PrintStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

/**
 * Base for job runners. Subclasses supply run, kill, name and application ids; the runner id and
 * host name are built here from those.
 */
public abstract class AbstractJobRunner implements JobRunner
{

    /**
     * Invoked when the job should be started. The rendezvousID is a unique ID that identifies
     * this job run instance which can later be used by the {@link #killJob} method.
     *
     * @param jobDefinition the job information to run
     * @param rendevousID a globally unique ID for this job run
     * @param outputStream the output stream to redirect the job's stdout to (if N/A, simply return)
     * @param errorStream the error stream to redirect the job's stderr to (if N/A, simply return)
     * @return the exit code
     */
    @Override
    public abstract int runJob(Job jobDefinition, String rendevousID, PrintStream outputStream,
            PrintStream errorStream) throws InterruptedException;

    /**
     * Invoked to kill a job started with the given rendezvousID.  This is used solely by
     * the scheduling engine to request a kill and may just result in setting a flag to
     * be picked up by the runJob implementation.
     *
     * This is invoked on a separate thread from the job run thread.
     * @param rendevousID the unique ID
     */
    @Override
    public abstract void killJob(String rendevousID, boolean force);


    /**
     * Returns the unique identifier for this job runner on the given machine instance.
     *
     * @return the id
     */
    @Override
    public String getID()
    {
        // The name and local host name are combined, e.g. a runner named "CommandLine-Renderer" on
        // host "node1" gives "CommandLine-Renderer (node1)".
        return getName() + " (" + getHostName() + ")";
    }


    /**
     * Returns the common name of the job runner.
     *
     * @return the name
     */
    @Override
    public abstract String getName();


    /**
     * Returns the host name that this renderer is running on.
     *
     * @return the host name
     */
    @Override
    public String getHostName()
    {
        // If the local host cannot be resolved, "Unknown" is returned instead of throwing, so
        // getID always yields a value such as "name (Unknown)".
        String name = "Unknown";
        try
        {
            name = InetAddress.getLocalHost().getHostName();
        }
        catch (UnknownHostException usex)
        {
            // Do nothing
        }
        return name;
    }


    /**
     * Indicates which application ids and job application queues this renderer supports. The
     * 0 index of the list is by default used if no specific application is requested otherwise.
     *
     * @return a list of application ids and associated job application queue names
     */
    @Override
    public abstract List<String> getApplicationIDs();

}
