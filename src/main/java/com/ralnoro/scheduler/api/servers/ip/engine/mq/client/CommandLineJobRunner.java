package com.ralnoro.scheduler.api.servers.ip.engine.mq.client;

import com.ralnoro.scheduler.api.servers.ip.engine.ClientLogger;
import com.ralnoro.scheduler.api.servers.ip.engine.FlowManager;
import com.ralnoro.scheduler.api.servers.ip.engine.Job;
import com.ralnoro.scheduler.api.servers.ip.engine.threadpool.ThreadPool;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.stream.Stream;

import org.apache.commons.lang.SystemUtils;

/**
 * A very simple job runner using an external command interpreter to execute the job.
 *
 */
public class CommandLineJobRunner extends AbstractJobRunner
{
    /** The map of currently running jobs.  Maps job rendezvousID to Process. */
    protected Map<String, Process> mRunningJobs = new HashMap<String, Process>();
    /** The map of running jobs that have been killed by the scheduler.  Maps rendezvousID to Boolean */
    protected Map<String, Boolean> mKilledJobs = new HashMap<String, Boolean>();

    /** Flag indicating if a job kill request is allowed to "hard-kill" the running executable. */
    protected boolean mHardKillAllowed;

    /** The name of this job runner. */
    protected String mName;

    /**  The mode that jobs are allowed to run with. */
    protected String mRunAsMode = ConfigRunAs_Auto;

    /** The default name of the renderer.  This affects how users setup job routing. */
    public static final String COMMAND_LINE_RENDERER_NAME = "CommandLine-Renderer";

    /** The default application id that defines what application this module services. */
    public static final String COMMAND_LINE_APPLICATION_ID = "DIP.CommandLine";

    /**
     * Property indicating if the server is running as root.
     * (Non-root can't switch users for jobs).
     */
    public static final String Property_RunningAsRoot = "sas.dip.commandLine.isRoot";

    /**  Config value indicating the job server will run jobs as the actual job owner only when running as root. */
    public static final String ConfigRunAs_Auto = "ROOT_ONLY";

    /**  Config value indicating the job server is not allowed to run jobs as the actual job owner. */
    public static final String ConfigRunAs_Never = "NO";

    /**  Config value indicating the server should execute jobs as the job owner. */
    public static final String ConfigRunAs_Always = "YES";


    /**
     * The logger used for job runner messages.
     */
    protected ClientLogger mLogger;

    /**  The application ids and job application queues supported. */
    protected List<String> mApplicationIDs = null;

    /**
     * The list of shells (each with associated exit command) that will be attempted when running each job.
     * These are tried in order until one succeeds.  If an entry has an empty shell command, the job's command is run as is
     * and its exit command is ignored.
     */
    protected List<ShellSpecifier> mShells;

    /**  The Windows shell command, using cmd. */
    public static final String Windows_Shell = "cmd";

    /**  The Unix shell command. */
    public static final String Unix_Shell = "/bin/sh";

    /**  The exit command used with the shells. */
    public static final String GenericShellExitCommand = "exit";



    /**
     * Create a new CommandLineJobRunner.
     */
    public CommandLineJobRunner()
    {
        // Uses the default renderer name and the default logger from FlowManager.
        this(COMMAND_LINE_RENDERER_NAME);
    }


    /**
     * Create a named CommandLineJobRunner.
     *
     * @param name the unique name for this job runner instance
     */
    public CommandLineJobRunner(String name, ClientLogger logger)
    {
        // Hard kill is on by default, so killJob destroys the process tree unless this is changed.
        mHardKillAllowed = true;
        mName = name;
        mLogger = logger;

        // Set up the default shells based on the running OS.
        mShells = new ArrayList<ShellSpecifier>();
        // Shell order: "cmd" on Windows, "/bin/sh" on Unix, and both (Unix first) otherwise. On
        // Linux the list becomes ["/bin/sh"/"exit", ""/""].
        if (SystemUtils.IS_OS_WINDOWS)
        {
            mShells.add(new ShellSpecifier(Windows_Shell, GenericShellExitCommand));
        }
        else if (SystemUtils.IS_OS_UNIX)
        {
            mShells.add(new ShellSpecifier(Unix_Shell, GenericShellExitCommand));
        }
        else
        {
            // Run with both shells.
            mShells.add(new ShellSpecifier(Unix_Shell, GenericShellExitCommand));
            mShells.add(new ShellSpecifier(Windows_Shell, GenericShellExitCommand));
        }

        // Also will try running shell command directly last.
        mShells.add(new ShellSpecifier("", ""));

        // The logger is used inside the constructor, so it must not be null.
        mLogger.logMessage(Level.FINE, "Currently running as root: " + isRootProperty());
    }


    /**
     * Create a named CommandLineJobRunner.
     *
     * @param name the unique name for this job runner instance
     */
    public CommandLineJobRunner(String name)
    {
        this(name, FlowManager.getDefaultLogger());
    }


    /**
     * Defines the list of applications and job queue names supported.
     *
     * @param appIDs the list of supported app ids.  Element zero is the default.
     */
    public void setApplicationIDs(List<String> appIDs)
    {
        // Element zero is the default queue. Passing null brings back the single built-in id.
        mApplicationIDs = appIDs;
    }


    /**
     * Returns the common name of the job runner.
     *
     * @return the name
     */
    @Override
    public String getName()
    {
        return mName;
    }


    /**
     * Indicates which applications this renderer supports.
     *
     * @return a list of application ids.
     */
    @Override
    public List<String> getApplicationIDs()
    {
        if (mApplicationIDs != null)
        {
            return mApplicationIDs;
        }

        // With no ids set, a one-element list holding COMMAND_LINE_APPLICATION_ID is returned.
        return Arrays.asList(COMMAND_LINE_APPLICATION_ID);
    }


    /**
     * Invoked to kill a job started with the given rendezvousID.  This is used solely by
     * the scheduling engine to request a kill and may just result in setting a flag to
     * be picked up by the runJob implementation.
     *
     * This is invoked on a separate thread from the job run thread.
     * @param rendevousID the unique ID
     */
    @Override
    public void killJob(String rendevousID, boolean force)
    {

        // A kill only has an effect while runJob has the process stored. That is after the command
        // was written and before runJob's finally removes it; outside that window this method does
        // nothing.
        Process p = null;
        synchronized(this)
        {
            p = mRunningJobs.get(rendevousID);
        }
        if (p != null)
        {
            // runJob reads this flag after the process exits, so a killed job throws
            // InterruptedException instead of returning its exit code. Without hard kill, only
            // this flag is set.
            synchronized(this)
            {
                // Mark job as killed.
                mKilledJobs.put(rendevousID, true);
            }

            // Now kill the actual process so the blocking run will unblock.
            if (isHardKillAllowed())
            {
                // The shell first, so that it starts nothing more, then the commands it started (listed before).
                Stream.concat(Stream.of(p.toHandle()), p.descendants()).forEach(ProcessHandle::destroy);
            }
        }
    }


    /**
     * Invoked when the job should be started. The rendezvousID is a unique ID that identifies
     * this job run instance which can later be used by the {@link #killJob} method.
     *
     * @param jobDefinition the job information to run
     * @param rendevousID a globally unique ID for this job run
     * @param outputStream the output stream to redirect the job's stdout to (if N/A, simply return)
     * @param errorStream the error stream to redirect the job's stderr to (if N/A, simply return)
     * @return the exit code of the job's process
     * @throws InterruptedException if the job is killed
     */
    @Override
    public int runJob(Job jobDefinition, String rendevousID, PrintStream outputStream, PrintStream errorStream)
            throws InterruptedException
    {
        Process p = null;
        InputStream errStream = null;
        InputStream oStream = null;
        try
        {
            // The OS-specific command wins when it is non-empty; otherwise the generic command is
            // used.
            String jobCommand = jobDefinition.getOSCommand().length() > 0 ? jobDefinition.getOSCommand() : jobDefinition.getCommand();

            // The shell that was eventually run.
            ShellSpecifier usedShell = null;
            Exception lastException = null;
            // Entries are tried in order, and the first one whose exec does not throw is used. A
            // successful exec only means the process started, not that the job succeeded.
            for (ShellSpecifier shell : mShells)
            {
                try
                {
                    // Build the full runnable command string including any run-as user.
                    String shellCommand = shell.getShellCommand();
                    // With an empty shell entry the job command is executed directly, and no sudo
                    // prefix is added on this path.
                    if (shellCommand.length() == 0)
                    {
                        // No shell command.  Use job's command as is.
                        shellCommand = jobCommand;
                    }
                    else if (jobDefinition.getUserName().isEmpty() || jobDefinition.getUserName().equals("Anonymous") || !canRunAs())
                    {
                        // An empty or "Anonymous" owner, or run-as being disallowed, runs the
                        // shell as the service user.
                        mLogger.logMessage(Level.FINE, "DIP JobRunner: Attempting to run command ("
                                + shellCommand + ") as service user");
                    }
                    else
                    {
                        // "-n" makes sudo fail instead of prompting for a password. For owner
                        // "batch" and shell "/bin/sh" this gives "sudo -n -u batch /bin/sh".
                        shellCommand = "sudo -n -u " + jobDefinition.getUserName() + " " + shellCommand;
                        mLogger.logMessage(Level.FINE, "DIP JobRunner: Attempting to run command ("
                                + shellCommand + ") as " + jobDefinition.getUserName());
                    }

                    // Run the command.
                    p = Runtime.getRuntime().exec(shellCommand);
                    // Set only after exec returns, so it always names the shell that actually
                    // started.
                    usedShell = shell;
                }
                catch (Exception e)
                {
                    // If the shell failed, will try the next.  If this was the last one, will throw.
                    mLogger.logMessage(Level.FINE, "Failed to run shell command: " + shell.getShellCommand());
                    mLogger.logMessage(Level.INFO, e);
                    // The last failure is kept so it can be reported if every entry fails.
                    lastException = e;
                    continue;
                }
                // Stop at the first entry that started a process.
                break;
            }

            // The thrown IllegalArgumentException is caught by the generic handler below and
            // rethrown wrapped in a RuntimeException.
            if ((usedShell == null) || (p == null))
            {
                // No shell succeeded. Abort.
                if (lastException != null)
                {
                    mLogger.logMessage(Level.WARNING, lastException);
                    // Written to the job's error stream so the failure shows up in the job output.
                    lastException.printStackTrace(errorStream);
                }
                throw new IllegalArgumentException(lastException);
            }

            // A started shell gets the job command on its stdin, then the exit command. For
            // "/bin/sh" the input is "<job command>\nexit\n". The direct-run path writes nothing.
            if (usedShell.getShellCommand().length() > 0)
            {
                // Now that the command has been run, we need to put the actual job's command.
                PrintWriter commandWriter = new PrintWriter(
                        new BufferedWriter(new OutputStreamWriter(p.getOutputStream(), "UTF-8")), true);
                commandWriter.println(jobCommand);

                if (usedShell.getExitCommand().length() > 0)
                {
                    commandWriter.println(usedShell.getExitCommand());
                }
                // Closing stdin gives the shell end of input after the exit command.
                commandWriter.close();
            }

            // Store the process in the map so we can invoke killJob (the process destroy method).
            synchronized(this)
            {
                // The process is stored only after the command was written, so a kill requested
                // earlier finds nothing.
                mRunningJobs.put(rendevousID, p);
            }

            errStream = new BufferedInputStream(p.getErrorStream());
            oStream = new BufferedInputStream(p.getInputStream());

            // References to a boolean value (0 is false, 1 is true) to say whether the stdout and stderr grabbing threads are done.
            final AtomicInteger errorStreamFlag = new AtomicInteger(0);
            final AtomicInteger outputStreamFlag = new AtomicInteger(0);
            // Both pipes are drained on pool threads before waitFor, so a job with heavy output
            // does not stall on a full pipe.
            grabStreamOutput(errStream, errorStream, errorStreamFlag);
            grabStreamOutput(oStream, outputStream, outputStreamFlag);
            int exitValue = p.waitFor();

            int outputWaitTicks;
            synchronized (this)
            {
                // Removing the flag here both reads it and clears it. A killed job throws even if
                // its process ended normally.
                Boolean killed = mKilledJobs.remove(rendevousID);
                if ((killed != null) && killed.equals(Boolean.TRUE))
                {
                    throw new InterruptedException("Process killed by scheduler.");
                }
                outputWaitTicks = 0;
            }

            while ((errorStreamFlag.get() == 0 || outputStreamFlag.get() == 0))
            {
                // Jobs can exit with other worker processes running (a secondary user
                // switched process like xdisplay in an xprogram for ex.).
                // Don't unblock until both streams return -1 (done and nothing left).
                Thread.sleep(500);
                // One tick is 500 ms. The check "> 120" allows 121 sleeps, about 60.5 seconds
                // after the process exits.
                outputWaitTicks++;

                if (outputWaitTicks > 120)
                {
                    // A process is still holding the streams open; stop waiting.
                    break;
                }
            }

            // When a shell was used, this is the shell's exit code, not one read from the job
            // command directly.
            return exitValue;
        }
        catch (InterruptedException dx)
        {
            // A kill is printed to the job's error stream and rethrown unchanged.
            dx.printStackTrace(errorStream);
            throw dx;
        }
        catch (Exception e)
        {
            mLogger.logMessage(Level.WARNING, e);
            e.printStackTrace(errorStream);
            // Any other failure, including no shell starting, is logged and wrapped in a
            // RuntimeException.
            throw new RuntimeException(e);
        }
        finally
        {
            // Runs on every path, so a later killJob for this id finds no process.
            synchronized(this)
            {
                // Make sure our process is not referenced.
                mRunningJobs.remove(rendevousID);
            }

            if (errStream != null)
            {
                try
                {
                    errStream.close();
                }
                catch (IOException iosex)
                {
                    mLogger.logMessage(Level.WARNING, iosex);
                }
            }
            if (oStream != null)
            {
                try
                {
                    oStream.close();
                }
                catch (IOException iosex)
                {
                    mLogger.logMessage(Level.WARNING, iosex);
                }
            }
        }
    }

    /**
     * Define the mode that this job runner is using when it runs jobs as other users.
     * Null values will be ignored.
     *
     * @param mode One of the ConfigRunAs_ values
     */
    public void setRunAsMode(String mode)
    {
        // Null is ignored. Any value other than "NO" or "YES" is treated like ROOT_ONLY by
        // canRunAs.
        if (mode != null)
        {
            mRunAsMode = mode;
        }
    }


    /**
     * Indicates whether this current job runner is allowed to run jobs as the user that owns the job.
     *
     * @return true if the server should attempt to run each job as the job owner.
     */
    protected boolean canRunAs()
    {
        // Run-as is only possible on Unix; every other OS returns false, so sudo is never added
        // there.
        if (SystemUtils.IS_OS_UNIX)
        {
            if (mRunAsMode.equals(ConfigRunAs_Never))
            {
                return false;
            }
            else if (mRunAsMode.equals(ConfigRunAs_Always))
            {
                return true;
            }
            else
            {
                // Auto.  Check to see if root.
                if (isRootProperty())
                {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Indicates if the server process is defined as running as root.
     * @return true if we are running as root
     */
    private boolean isRootProperty()
    {
        // This reads a system property, not the real user id. A missing value or anything but
        // "true" (any case) means not root.
        String isRootString = System.getProperty(Property_RunningAsRoot, "false");
        boolean isRoot = Boolean.parseBoolean(isRootString);
        return isRoot;
    }

    /**
     * Grabs information from the given inputstream and dumps it to the given printstream.
     *
     * @param iStream the inputstream with data to display
     * @param oStream the printstream to dump data to
     * @param completeFlag incremented when this method's copying is complete.
     */
    private void grabStreamOutput(final InputStream iStream, final PrintStream oStream, final AtomicInteger completeFlag)
    {
        // The copy runs on a pool thread. The flag is raised in finally, so it reaches 1 even
        // after a read error, and runJob's wait loop depends on that.
        ThreadPool.instance().executeAsynchronously(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    byte[] buf = new byte[1024];
                    try
                    {
                        int bytesRead = 0;
                        // Copying stops only when read returns -1 at end of stream.
                        while ((bytesRead = iStream.read(buf)) >= 0)
                        {
                            oStream.write(buf, 0, bytesRead);
                        }
                    }
                    catch (IOException iex)
                    {
                        // A read error is logged at FINE and ends the copy like end of stream.
                        mLogger.logMessage(Level.FINE, iex);
                    }
                }
                finally
                {
                    // Indicate to main thread we are done.
                    completeFlag.incrementAndGet();
                }
            }
        });
    }


    /**
     * Indicates if this job runner instance is allowed to hard-kill running job exe's when requested.
     *
     * @return true if killing jobs will always result in a hard-kill of the job  exe, false if a flag is to be set instead.
     */
    public boolean isHardKillAllowed()
    {
        return mHardKillAllowed;
    }


    /**
     * Configures whether terminating running job tasks is allowed by this job runner instance.
     *
     * @param hardKillAllowed true if jobs are to be terminated, false if a flag is to be set
     * to allow the terminating and runJob methods to work it out.
     */
    public void setHardKillAllowed(boolean hardKillAllowed)
    {
        mHardKillAllowed = hardKillAllowed;
    }


    /**
     * Adds a new command where we will try to run the command string.
     * Null or empty values are ignored.
     *
     * @param shellCommand the shell to try and run with, including switches.
     * @param exitCommand the exit command for when we switch to command mode for the actual job command.
     */
    public void addShellCommand(String shellCommand, String exitCommand)
    {
        // Both parts must be non-empty, so the direct-run entry can only come from the
        // constructor. Each added entry goes to the front, so the last one added is tried first.
        if ((shellCommand == null) || (shellCommand.length() == 0) || (exitCommand == null) || (exitCommand.length() == 0))
        {
            return;
        }

        // Add to the top of the list so it gets run first.
        mShells.add(0, new ShellSpecifier(shellCommand, exitCommand));
    }


    /**
     * Internal class representing what we will do to try to run a job
     */
    static class ShellSpecifier
    {
        /** The shell that we will try and run with, including switches. */
        private String mShellCommand;

        /** The command to run after the job's command has been passed to the shell, if it was invoked. */
        private String mExitCommand;

        /**
         * Create a new specifier.
         *
         * @param shellCommand
         * @param shellExitCommand
         */
        public ShellSpecifier(String shellCommand, String shellExitCommand)
        {
            mShellCommand = shellCommand;
            mExitCommand = shellExitCommand;
        }


        /**
         * Gets the shell command we will run the job command, including its switches.
         * @return the command.  If empty, indicates that the job's command will just be executed as is.
         */
        public String getShellCommand()
        {
            return mShellCommand;
        }


        /**
         * @return the exitCommand to run after running the job's command.
         */
        public String getExitCommand()
        {
            return mExitCommand;
        }
    }


    @Override
    public String toString()
    {
        // Example output: "(CommandLineJobRunner) HardKillAllowed=true JobQueues=DIP.CommandLine".
        StringBuffer buffer = new StringBuffer();
        buffer.append("(CommandLineJobRunner)");

        buffer.append(" HardKillAllowed=" + isHardKillAllowed());


        buffer.append(" JobQueues=");
        boolean first = true;
        for (String queue : getApplicationIDs())
        {
            if (!first)
            {
                buffer.append(", ");
            }
            buffer.append(queue);
            first = false;
        }

        return buffer.toString();
    }

}
