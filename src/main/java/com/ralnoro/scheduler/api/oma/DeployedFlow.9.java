package com.ralnoro.scheduler.api.oma;
import com.ralnoro.metadata.remote.Event;
import com.ralnoro.metadata.remote.JFJob;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.StepPrecedence;
import com.ralnoro.metadata.remote.SyncStep;
import com.ralnoro.metadata.remote.TransformationActivity;
import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.scheduler.model.SchedulerException;
import java.rmi.RemoteException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

public class DeployedFlow implements Comparable<Object>
{
    private static final ResourceBundle m_bundle = MetaUtilities.getMyResourceBundle(DeployedFlow.class);

    //  Basic properties.
    private JFJob             m_flow;

    //  For easier access, keep the transformation activity for the flow.
    private TransformationActivity       m_activity;

    //  Repository containing the flow.
    private String                      m_repos;

    //  For easier access, keep the metadata factory.
    private MdFactory                   m_factory = null;

    //  For easier access, keep the object store connected to.
    private MdObjectStore               m_store = null;

    //  List of flows and jobs within the deployed flow.
    private List<Object>                 m_jobs = new ArrayList<Object>();

    //  Default job grouping method.
    private int                         m_defaultGrouping = 32;

    /**
     * This is a static method that adds a sub-flow to the flow.
     *
     * @param deployedflow the DeployedFlow being added as a sub-flow
     * @param activity the transformation activity of the flow
     * @param jobs the list of jobs contained in the flow
     * @param factory the metadata factory
     * @param store the metadata object store connected to
     * @param repos the repository containing the flow
     * @return the new transformation step added for the sub-flow
     */
    private static TransformationStep addSubFlowToFlow(DeployedFlow deployedflow, TransformationActivity activity, List<Object> jobs, MdFactory factory, MdObjectStore store, String repos) throws MdException, RemoteException
    {
        //  Allocate a transformation step for the sub-flow.
        JFJob job = deployedflow.getMetadataObject();
        TransformationStep step = (TransformationStep)factory.createComplexMetadataObject(store, null, JobEvent.getName(job), "TransformationStep", repos, null);

        //  Fill in the transformation step and add it to the activity.
        step.getTransformations().add(job);
        step.setTransformRole("FLOW");
        activity.getSteps().add(step);

        //  Add the sub-flow to the flow job list.
        jobs.add(deployedflow);

        //  Return the new step.
        return(step);
    }

    /**
     * This is a method that adds a job to the flow.
     *
     * @param deployedjob the job to add to the flow
     * @return true if the job was successfully added
     */
    public boolean addJobToFlow(DeployedJob deployedjob) throws MdException, RemoteException
    {
        return(addJobToFlow(deployedjob, m_activity, m_jobs, m_factory, m_store, m_repos) != null);
    }

    /**
     * This is a static method that adds a job to the flow.
     *
     * @param deployedjob the DeployedJob being added to the flow
     * @param activity the transformation activity of the flow
     * @param jobs the list of jobs contained in the flow
     * @param factory the metadata factory
     * @param store the metadata object store connected to
     * @param repos the repository containing the flow
     * @return the new transformation step added for the job
     */
    private static TransformationStep addJobToFlow(DeployedJob deployedjob, TransformationActivity activity, List<Object> jobs, MdFactory factory, MdObjectStore store, String repos) throws MdException, RemoteException
    {
        //  Get the metadata representation of the job.
        JFJob job = deployedjob.getDeployedJobObject();

        //  Allocate a transformation step.
        TransformationStep adjustTS = (TransformationStep)factory.createComplexMetadataObject(store, null, JobEvent.getName(job), "TransformationStep", repos, null);
        //  Fill in the newly created transformation step and add it to the activity.
        adjustTS.getTransformations().add(job);
        adjustTS.setTransformRole("JOB");
        activity.getSteps().add(adjustTS);
        //  Add the job to the list.
        jobs.add(deployedjob);
        //  Return the new step.
        return(adjustTS);
    }

    /**
     * This is a method that adds a job to the flow.
     *
     * @param deployedjob the job to add to the flow
     * @return true if the job was successfully added
     */
    public boolean addJobToFlow(JobInfo deployedjob) throws MdException, RemoteException
    {
        //  Get the metadata server repository identifier.
        String reposID = "A0000001." + m_repos;

        try
        {
            //  Get the metadata representation of the job.
            JFJob jfjob = MetaUtilities.getJFJob(deployedjob.getId(), "<Templates><JFJob><JobActivities/><ComputeLocations/><TargetSpecifications/><Properties/><Trees/><AssociatedJob/><SourceCode/><SourceSpecifications/></JFJob></Templates>", m_store, reposID);
            //  Allocate a transformation step.
            TransformationStep adjustTS = (TransformationStep)m_factory.createComplexMetadataObject(m_store, null, JobEvent.getName(jfjob), "TransformationStep", m_repos, null);
            //  Fill in the newly created transformation step.
            adjustTS.getTransformations().add(jfjob);
            adjustTS.setTransformRole("JOB");
            //  Check for scheduling details.
            if (deployedjob.getSchedulerProperties() != null)
            {
                String details = deployedjob.getSchedulerProperties();
                DeployedJob.setSchedulingDetails(adjustTS, details);
            }
            //  Check for resource requirements.
            if (deployedjob.getSchedulerResources() != null)
            {
                String expression = deployedjob.getSchedulerResources();
                DeployedJob.setResources(adjustTS, expression);
            }
            //  Check for Run As identity.
            if (deployedjob.getUserId() != null)
            {
                String runas = deployedjob.getUserId();
                DeployedJob.setRunAs(adjustTS, runas);
            }
            m_activity.getSteps().add(adjustTS);
            //  Add the job to the list and report success.
            getJobs().add(deployedjob);
            return(true);
        }
        catch (SchedulerException se)
        {
            return(false);
        }
    }

    /**
     * This is a method that adds a simple job dependency to a deployed job.
     * <br><br>
     * For a dependency to be valid, the dependent job and the prerequisite
     * job must be contained in the process flow's activity.
     *
     * @param depend the dependent job being acted upon
     * @param pred the prerequisite job
     * @param type the steps precedence constant
     * @param desc the optional dependency description
     * @return the StepPrecedence reference or null on error
     */
    public StepPrecedence addJobSimpleDependency(DeployedJob depend, DeployedJob pred, int type, String desc) throws RemoteException
    {
        //	Local entries.
        StepPrecedence sp = null;

        try
        {
            // Make sure the type of parameters is right.
            if (!( (type == 0) || (type == 1) || (type == 2) || (type == 6) || (type == 7) || (type == 8) || (type == 31) ||( type == 32)))
                throw(new InvalidParameterException(MetaUtilities.messageString(m_bundle.getString("MetaUtilities.SP.InvalidParam.fmt"), String.valueOf(type))));
            sp = addJobDependency(depend.getLogicalJob(m_activity), pred.getLogicalJob(m_activity), type, 0, 0);
            if (desc != null)
                sp.setDesc(desc);
            return(sp);
        }
        catch (MdException ex)
        {
            if (MetaUtilities.isDebug())
            {
                ex.printStackTrace();
                System.out.println("DEPEND: " + depend);
                System.out.println("PRED: " + pred);
                System.out.println("DESC: " + desc);
            }
            return(null);
        }
        catch (NullPointerException ex)
        {
            if (MetaUtilities.isDebug())
                ex.printStackTrace();
            return(null);
        }
    }

    /**
     * This is a method that adds a simple job dependency to a deployed flow.
     * <br><br>
     * For a dependency to be valid, the dependent flow and the prerequisite
     * job must be contained in the process flow's activity.
     *
     * @param depend the dependent flow being acted upon
     * @param pred the prerequisite job
     * @param type the steps precedence constant
     * @param desc the optional dependency description
     * @return the StepPrecedence reference or null on error
     */
    public StepPrecedence addJobSimpleDependency(DeployedFlow depend, DeployedJob pred, int type, String desc) throws RemoteException
    {
        //	Local entries.
        StepPrecedence sp = null;

        try
        {
            // Make sure the type of parameters is right.
            if (!( (type == 0) || (type == 1) || (type == 2) || (type == 6) || (type == 7) || (type == 8) || (type == 31) ||( type == 32)))
                throw(new InvalidParameterException(MetaUtilities.messageString(m_bundle.getString("MetaUtilities.SP.InvalidParam.fmt"), String.valueOf(type))));
            sp = addJobDependency(depend.getLogicalJob(m_activity), pred.getLogicalJob(m_activity), type, 0, 0);
            if (desc != null)
                sp.setDesc(desc);
            return(sp);
        }
        catch (MdException ex)
        {
            if (MetaUtilities.isDebug())
            {
                ex.printStackTrace();
                System.out.println("DEPEND: " + depend);
                System.out.println("PRED: " + pred);
                System.out.println("DESC: " + desc);
            }
            return(null);
        }
        catch (NullPointerException ex)
        {
            if (MetaUtilities.isDebug())
                ex.printStackTrace();
            return(null);
        }
    }

    /**
     * This is a method that adds a simple flow dependency to a deployed job.
     * <br><br>
     * For a dependency to be valid, the dependent job and the prerequisite
     * flow must be contained in the process flow's activity.
     *
     * @param depend the dependent job being acted upon
     * @param pred the prerequisite flow
     * @param type the steps precedence constant
     * @param desc the optional dependency description
     * @return the StepPrecedence reference or null on error
     */
    public StepPrecedence addJobSimpleDependency(DeployedJob depend, DeployedFlow pred, int type, String desc) throws RemoteException
    {
        //	Local entries.
        StepPrecedence sp = null;

        try
        {
            // Make sure the type of parameters is right.
            if (!( (type == 10) || (type == 11) || (type == 16) || (type == 18) || (type == 31) ||( type == 32)))
                throw(new InvalidParameterException(MetaUtilities.messageString(m_bundle.getString("MetaUtilities.SP.InvalidParam.fmt"), String.valueOf(type))));
            sp = addJobDependency(depend.getLogicalJob(m_activity), pred.getLogicalJob(m_activity), type, 0, 0);
            if (desc != null)
                sp.setDesc(desc);
            return(sp);
        }
        catch (MdException ex)
        {
            if (MetaUtilities.isDebug())
            {
                ex.printStackTrace();
                System.out.println("DEPEND: " + depend);
                System.out.println("PRED: " + pred);
                System.out.println("TYPE: " + type);
                System.out.println("DESC: " + desc);
            }
            return(null);
        }
        catch (NullPointerException ex)
        {
            if (MetaUtilities.isDebug())
                ex.printStackTrace();
            return(null);
        }
    }

    /**
     * This is a method that adds a simple flow dependency to a deployed flow.
     * <br><br>
     * For a dependency to be valid, the dependent flow and the prerequisite
     * flow must be contained in the process flow's activity.
     *
     * @param depend the dependent flow being acted upon
     * @param pred the prerequisite flow
     * @param type the steps precedence constant
     * @param desc the optional dependency description
     * @return the StepPrecedence reference or null on error
     */
    public StepPrecedence addJobSimpleDependency(DeployedFlow depend, DeployedFlow pred, int type, String desc) throws RemoteException
    {
        //	Local entries.
        StepPrecedence sp = null;

        try
        {
            // Make sure the type of parameters is right.
            if (!( (type == 10) || (type == 11) || (type == 16) || (type == 18) || (type == 31) ||( type == 32)))
                throw(new InvalidParameterException(MetaUtilities.messageString(m_bundle.getString("MetaUtilities.SP.InvalidParam.fmt"), String.valueOf(type))));
            sp = addJobDependency(depend.getLogicalJob(m_activity), pred.getLogicalJob(m_activity), type, 0, 0);
            if (desc != null)
                sp.setDesc(desc);
            return(sp);
        }
        catch (MdException ex)
        {
            if (MetaUtilities.isDebug())
            {
                ex.printStackTrace();
                System.out.println("DEPEND: " + depend);
                System.out.println("PRED: " + pred);
                System.out.println("TYPE: " + type);
                System.out.println("DESC: " + desc);
            }
            return(null);
        }
        catch (NullPointerException ex)
        {
            if (MetaUtilities.isDebug())
                ex.printStackTrace();
            return(null);
        }
    }

    /**
     * This is a method that adds a time job dependency to a deployed job.
     * <br><br>
     * For a dependency to be valid, the dependent job and the prerequisite
     * job must be contained in the process flow's activity.
     *
     * @param depend the dependent job being acted upon
     * @param pred the prerequisite job
     * @param type the steps precedence constant
     * @param minutes the time amount in minutes
     * @param desc the optional dependency description
     * @return the StepPrecedence reference or null on error
     */
    public StepPrecedence addJobTimeDependency(DeployedJob depend, DeployedJob pred, int type, int minutes, String desc) throws RemoteException
    {
        //	Local entries.
        StepPrecedence sp = null;

        try
        {
            // Make sure the type of parameters is right.
            if (!( (type == 4) || (type == 5)))
                throw(new InvalidParameterException(MetaUtilities.messageString(m_bundle.getString("MetaUtilities.SP.InvalidParam.fmt"), String.valueOf(type))));
            sp = addJobDependency(depend.getLogicalJob(m_activity), pred.getLogicalJob(m_activity), type, 0, minutes);
            if (desc != null)
                sp.setDesc(desc);
            return(sp);
        }
        catch (MdException ex)
        {
            if (MetaUtilities.isDebug())
            {
                ex.printStackTrace();
                System.out.println("DEPEND: " + depend);
                System.out.println("PRED: " + pred);
                System.out.println("TYPE: " + type);
                System.out.println("MINUTES: " + minutes);
                System.out.println("DESC: " + desc);
            }
            return(null);
        }
        catch (NullPointerException ex)
        {
            if (MetaUtilities.isDebug())
                ex.printStackTrace();
            return(null);
        }
    }

    /**
     * This is a method that adds a time job dependency to a deployed flow.
     * <br><br>
     * For a dependency to be valid, the dependent flow and the prerequisite
     * job must be contained in the process flow's activity.
     *
     * @param depend the dependent flow being acted upon
     * @param pred the prerequisite job
     * @param type the steps precedence constant
     * @param minutes the time amount in minutes
     * @param desc the optional dependency description
     * @return the StepPrecedence reference or null on error
     */
    public StepPrecedence addJobTimeDependency(DeployedFlow depend, DeployedJob pred, int type, int minutes, String desc) throws RemoteException
    {
        //	Local entries.
        StepPrecedence sp = null;

        try
        {
            // Make sure the type of parameters is right.
            if (!( (type == 4) || (type == 5)))
                throw(new InvalidParameterException(MetaUtilities.messageString(m_bundle.getString("MetaUtilities.SP.InvalidParam.fmt"), String.valueOf(type))));
            sp = addJobDependency(depend.getLogicalJob(m_activity), pred.getLogicalJob(m_activity), type, 0, minutes);
            if (desc != null)
                sp.setDesc(desc);
            return(sp);
        }
        catch (MdException ex)
        {
            if (MetaUtilities.isDebug())
            {
                ex.printStackTrace();
                System.out.println("DEPEND: " + depend);
                System.out.println("PRED: " + pred);
                System.out.println("TYPE: " + type);
                System.out.println("MINUTES: " + minutes);
                System.out.println("DESC: " + desc);
            }
            return(null);
        }
        catch (NullPointerException ex)
        {
            if (MetaUtilities.isDebug())
                ex.printStackTrace();
            return(null);
        }
    }

    /**
     * This is a method that adds a time flow dependency to a deployed job.
     * <br><br>
     * For a dependency to be valid, the dependent job and the prerequisite
     * flow must be contained in the process flow's activity.
     *
     * @param depend the dependent job being acted upon
     * @param pred the prerequisite flow
     * @param type the steps precedence constant
     * @param minutes the time amount in minutes
     * @param desc the optional dependency description
     * @return the StepPrecedence reference or null on error
     */
    public StepPrecedence addJobTimeDependency(DeployedJob depend, DeployedFlow pred, int type, int minutes, String desc) throws RemoteException
    {
        //	Local entries.
        StepPrecedence sp = null;

        try
        {
            // Make sure the type of parameters is right.
            if (!( (type == 14) || (type == 15)))
                throw(new InvalidParameterException(MetaUtilities.messageString(m_bundle.getString("MetaUtilities.SP.InvalidParam.fmt"), String.valueOf(type))));
            sp = addJobDependency(depend.getLogicalJob(m_activity), pred.getLogicalJob(m_activity), type, 0, minutes);
            if (desc != null)
                sp.setDesc(desc);
            return(sp);
        }
        catch (MdException ex)
        {
            if (MetaUtilities.isDebug())
            {
                ex.printStackTrace();
                System.out.println("DEPEND: " + depend);
                System.out.println("PRED: " + pred);
                System.out.println("TYPE: " + type);
                System.out.println("MINUTES: " + minutes);
                System.out.println("DESC: " + desc);
            }
            return(null);
        }
        catch (NullPointerException ex)
        {
            if (MetaUtilities.isDebug())
                ex.printStackTrace();
            return(null);
        }
    }

    /**
     * This is a method that adds a time flow dependency to a deployed flow.
     * <br><br>
     * For a dependency to be valid, the dependent flow and the prerequisite
     * flow must be contained in the process flow's activity.
     *
     * @param depend the dependent flow being acted upon
     * @param pred the prerequisite flow
     * @param type the steps precedence constant
     * @param minutes the time amount in minutes
     * @param desc the optional dependency description
     * @return the StepPrecedence reference or null on error
     */
    public StepPrecedence addJobTimeDependency(DeployedFlow depend, DeployedFlow pred, int type, int minutes, String desc) throws RemoteException
    {
        //	Local entries.
        StepPrecedence sp = null;

        try
        {
            // Make sure the type of parameters is right.
            if (!( (type == 14) || (type == 15)))
                throw(new InvalidParameterException(MetaUtilities.messageString(m_bundle.getString("MetaUtilities.SP.InvalidParam.fmt"), String.valueOf(type))));
            sp = addJobDependency(depend.getLogicalJob(m_activity), pred.getLogicalJob(m_activity), type, 0, minutes);
            if (desc != null)
                sp.setDesc(desc);
            return(sp);
        }
        catch (MdException ex)
        {
            if (MetaUtilities.isDebug())
            {
                ex.printStackTrace();
                System.out.println("DEPEND: " + depend);
                System.out.println("PRED: " + pred);
                System.out.println("TYPE: " + type);
                System.out.println("MINUTES: " + minutes);
                System.out.println("DESC: " + desc);
            }
            return(null);
        }
        catch (NullPointerException ex)
        {
            if (MetaUtilities.isDebug())
                ex.printStackTrace();
            return(null);
        }
    }

    /**
     * This is a method that adds a job exit code dependency to a deployed job.
     * <br><br>
     * For a dependency to be valid, the dependent job and the prerequisite
     * job must be contained in the process flow's activity.
     *
     * @param depend the dependent job being acted upon
     * @param pred the prerequisite job
     * @param condition the condition comparison
     * @param value the exit code value being compared to
     * @param desc the optional dependency description
     * @return the StepPrecedence reference or null on error
     */
    public StepPrecedence addJobExitCodeDependency(DeployedJob depend, DeployedJob pred, int condition, int value, String desc) throws RemoteException
    {
        //	Local entries.
        StepPrecedence sp = null;

        try
        {
            // Make sure the type of parameters is right.
            if (!( (condition == 21) || (condition == 22) || (condition == 23) || (condition == 24) || (condition == 25) || (condition == 26)))
                throw(new InvalidParameterException(MetaUtilities.messageString(m_bundle.getString("MetaUtilities.SP.InvalidParam.fmt"), String.valueOf(condition))));
            sp = addJobDependency(depend.getLogicalJob(m_activity), pred.getLogicalJob(m_activity), 3, condition, value);
            if (desc != null)
                sp.setDesc(desc);
            return(sp);
        }
        catch (MdException ex)
        {
            if (MetaUtilities.isDebug())
            {
                ex.printStackTrace();
                System.out.println("DEPEND: " + depend);
                System.out.println("PRED: " + pred);
                System.out.println("CONDITION: " + condition);
                System.out.println("VALUE: " + value);
                System.out.println("DESC: " + desc);
            }
            return(null);
        }
        catch (NullPointerException ex)
        {
            if (MetaUtilities.isDebug())
                ex.printStackTrace();
            return(null);
        }
    }

    /**
     * This is a method that adds a job exit code dependency to a deployed flow.
     * <br><br>
     * For a dependency to be valid, the dependent flow and the prerequisite
     * job must be contained in the process flow's activity.
     *
     * @param depend the dependent flow being acted upon
     * @param pred the prerequisite job
     * @param condition the condition comparison
     * @param value the exit code value being compared to
     * @param desc the optional dependency description
     * @return the StepPrecedence reference or null on error
     */
    public StepPrecedence addJobExitCodeDependency(DeployedFlow depend, DeployedJob pred, int condition, int value, String desc) throws RemoteException
    {
        //	Local entries.
        StepPrecedence sp = null;

        try
        {
            // Make sure the type of parameters is right.
            if (!( (condition == 21) || (condition == 22) || (condition == 23) || (condition == 24) || (condition == 25) || (condition == 26)))
                throw(new InvalidParameterException(MetaUtilities.messageString(m_bundle.getString("MetaUtilities.SP.InvalidParam.fmt"), String.valueOf(condition))));
            sp = addJobDependency(depend.getLogicalJob(m_activity), pred.getLogicalJob(m_activity), 3, condition, value);
            if (desc != null)
                sp.setDesc(desc);
            return(sp);
        }
        catch (MdException ex)
        {
            if (MetaUtilities.isDebug())
            {
                ex.printStackTrace();
                System.out.println("DEPEND: " + depend);
                System.out.println("PRED: " + pred);
                System.out.println("CONDITION: " + condition);
                System.out.println("VALUE: " + value);
                System.out.println("DESC: " + desc);
            }
            return(null);
        }
        catch (NullPointerException ex)
        {
            if (MetaUtilities.isDebug())
                ex.printStackTrace();
            return(null);
        }
    }

    /**
     * This is a method that adds a flow exit code dependency to a deployed job.
     * <br><br>
     * For a dependency to be valid, the dependent job and the prerequisite
     * flow must be contained in the process flow's activity.
     *
     * @param depend the dependent job being acted upon
     * @param pred the prerequisite flow
     * @param condition the condition comparison
     * @param value the exit code value being compared to
     * @param desc the optional dependency description
     * @return the StepPrecedence reference or null on error
     */
    public StepPrecedence addJobExitCodeDependency(DeployedJob depend, DeployedFlow pred, int condition, int value, String desc) throws RemoteException
    {
        //	Local entries.
        StepPrecedence sp = null;

        try
        {
            // Make sure the type of parameters is right.
            if (!( (condition == 21) || (condition == 22) || (condition == 23) || (condition == 24) || (condition == 25) || (condition == 26)))
                throw(new InvalidParameterException(MetaUtilities.messageString(m_bundle.getString("MetaUtilities.SP.InvalidParam.fmt"), String.valueOf(condition))));
            sp = addJobDependency(depend.getLogicalJob(m_activity), pred.getLogicalJob(m_activity), 13, condition, value);
            if (desc != null)
                sp.setDesc(desc);
            return(sp);
        }
        catch (MdException ex)
        {
            if (MetaUtilities.isDebug())
            {
                ex.printStackTrace();
                System.out.println("DEPEND: " + depend);
                System.out.println("PRED: " + pred);
                System.out.println("CONDITION: " + condition);
                System.out.println("VALUE: " + value);
                System.out.println("DESC: " + desc);
            }
            return(null);
        }
        catch (NullPointerException ex)
        {
            if (MetaUtilities.isDebug())
                ex.printStackTrace();
            return(null);
        }
    }

    /**
     * This is a method that adds a flow exit code dependency to a deployed flow.
     * <br><br>
     * For a dependency to be valid, the dependent flow and the prerequisite
     * flow must be contained in the process flow's activity.
     *
     * @param depend the dependent flow being acted upon
     * @param pred the prerequisite flow
     * @param condition the condition comparison
     * @param value the exit code value being compared to
     * @param desc the optional dependency description
     * @return the StepPrecedence reference or null on error
     */
    public StepPrecedence addJobExitCodeDependency(DeployedFlow depend, DeployedFlow pred, int condition, int value, String desc) throws RemoteException
    {
        //	Local entries.
        StepPrecedence sp = null;

        try
        {
            // Make sure the type of parameters is right.
            if (!( (condition == 21) || (condition == 22) || (condition == 23) || (condition == 24) || (condition == 25) || (condition == 26)))
                throw(new InvalidParameterException(MetaUtilities.messageString(m_bundle.getString("MetaUtilities.SP.InvalidParam.fmt"), String.valueOf(condition))));
            sp = addJobDependency(depend.getLogicalJob(m_activity), pred.getLogicalJob(m_activity), 13, condition, value);
            if (desc != null)
                sp.setDesc(desc);
            return(sp);
        }
        catch (MdException ex)
        {
            if (MetaUtilities.isDebug())
            {
                ex.printStackTrace();
                System.out.println("DEPEND: " + depend);
                System.out.println("PRED: " + pred);
                System.out.println("CONDITION: " + condition);
                System.out.println("VALUE: " + value);
                System.out.println("DESC: " + desc);
            }
            return(null);
        }
        catch (NullPointerException ex)
        {
            if (MetaUtilities.isDebug())
                ex.printStackTrace();
            return(null);
        }
    }

    /**
     * Get the job's respective grouping job.
     *
     * @param djob the job
     * @return the DeployedJob reference or null if the job has no grouping
     */
    public DeployedJob getJobGrouping(DeployedJob djob) throws MdException, RemoteException
    {
        //  Find and return the grouping step.
        SyncStep step = getJobGrouping(djob.getLogicalJob(m_activity));
        if (step != null)
            return(new DeployedJob(step, m_flow));
        return(null);
    }

    /**
     * This is a method for grouping jobs.
     *
     * @param jobs a list of jobs (DeployedJob or DeployedFlow instances)
     * @param condition the grouping condition
     * @param desc the optional grouping description
     * @return the grouping job reference or null on error
     */
    public DeployedJob groupJobs(List jobs, int condition, String desc) throws RemoteException
    {
        DeployedJob   logicJob = null;
        try
        {
            SyncStep step = (SyncStep)m_factory.createComplexMetadataObject(m_store, null, "Grouping SyncStep", "SyncStep", m_repos, null);
            switch (condition)
            {
                case 31: step.setTransformRole("AND");
                         break;
                default: step.setTransformRole("OR");
                         break;
            }
            m_defaultGrouping = condition;
            //  Create the grouping logical job.
            logicJob = new DeployedJob(step, m_flow);
            m_activity.getSteps().add(step);
            //  Process each prerequisite job.
            Iterator i = jobs.iterator();
            while (i.hasNext())
            {
                Object obj = i.next();
                TransformationStep  ts = null;
                if (obj instanceof DeployedJob)
                    ts = ((DeployedJob)obj).getLogicalJob(m_activity);
                else if (obj instanceof DeployedFlow)
                    ts = ((DeployedFlow)obj).getLogicalJob(m_activity);
                //  Create the dependency from the grouping to the prerequisite job.
                StepPrecedence sp = addJobDependency(step, ts, condition, 0, 0);
                if (desc != null)
                    sp.setDesc(desc);
            }
            return(logicJob);
        }
        catch (MdException ex)
        {
            return(null);
        }
        catch (NullPointerException ex)
        {
            return(null);
        }
    }

    /**
     * This is a method for grouping dependencies.
     *
     * @param events a list of event list entries (EventListItem instances)
     * @param condition the grouping condition
     * @param desc the optional grouping description
     * @return the grouping job reference or null on error
     */
    public DeployedJob groupDependencies(List events, int condition, String desc) throws RemoteException
    {
        DeployedJob   logicJob = null;
        try
        {
            SyncStep step = (SyncStep)m_factory.createComplexMetadataObject(m_store, null, "Grouping SyncStep", "SyncStep", m_repos, null);
            switch (condition)
            {
                case 31: step.setTransformRole("AND");
                         break;
                default: step.setTransformRole("OR");
                         break;
            }
            m_defaultGrouping = condition;
            //  Create the grouping logical job.
            logicJob = new DeployedJob(step, m_flow);
            m_activity.getSteps().add(step);
            //  Process each prerequisite event.
            Iterator i = events.iterator();
            while (i.hasNext())
            {
                Object obj = i.next();
                TransformationStep  ts = null;
                StepPrecedence      sp = null;
                if (obj instanceof EventListItem)
                {
                    EventListItem entry = (EventListItem)obj;
                    ts = entry.getTransformationStep();
                    //  Create a proper dependency from the grouping to the prerequisite event or job.
                    Event    event = entry.getEvent();
                    if (event != null)
                    {
                        //  Time and file events use their own precedence types.
                        String eventRole = event.getEventRole();
                        if (eventRole.equalsIgnoreCase("TimeEvent"))
                            sp = addJobDependency(step, ts, 40, 0, 0);
                        else if (eventRole.equalsIgnoreCase("FileEvent"))
                        {
                            sp = addJobDependency(step, ts, 41, 0, 0);
                        }
                        else
                            sp = addJobDependency(step, ts, condition, 0, 0);
                    }
                    if (desc != null && sp != null)
                        sp.setDesc(desc);
                }
            }
            return(logicJob);
        }
        catch (MdException ex)
        {
            return(null);
        }
        catch (NullPointerException ex)
        {
            return(null);
        }
    }

    /**
     * Add a job to a grouping and return the grouping object reference.
     *
     * @param group the grouping
     * @param job the job
     * @return the grouping job or null on error
     */
    public DeployedJob addToGroup(DeployedJob group, DeployedJob job)
    {
        try
        {
            //  Find out if the grouping job is an OR or an AND.
            TransformationStep ts = group.getLogicalJob(m_activity);
            int condition = 0;
            if (ts.getTransformRole().equalsIgnoreCase("AND"))
                condition = 31;
            else
                condition = 32;
            //  Add a new dependent pair for the group.
            StepPrecedence sp = addJobDependency(ts, job.getLogicalJob(m_activity), condition, 0, 0);
            if (sp != null)
                return(group);
            return(null);
        }
        catch (MdException ex)
        {
            return(null);
        }
        catch (RemoteException ex)
        {
            return(null);
        }
    }

    /**
     * Add an event list entry to a grouping and return the grouping object reference.
     *
     * @param group the grouping
     * @param entry the event list entry
     * @param condition the grouping condition
     * @return the grouping job or null on error
     */
    public DeployedJob addToGroup(DeployedJob group, EventListItem entry, int condition)
    {
        try
        {
            //  Add a new dependent pair for the group.
            TransformationStep  ts = group.getLogicalJob(m_activity);
            SyncStep            ds = entry.getSyncStep();
            StepPrecedence sp = addJobDependency(ts, ds, condition, 0, 0);
            if (sp != null)
                return(group);
            return(null);
        }
        catch (MdException ex)
        {
            return(null);
        }
        catch (RemoteException ex)
        {
            return(null);
        }
    }

}
