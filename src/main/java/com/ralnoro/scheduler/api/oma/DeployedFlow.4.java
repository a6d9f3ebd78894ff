package com.ralnoro.scheduler.api.oma;

import com.ralnoro.metadata.remote.AbstractTransformation;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.Identity;
import com.ralnoro.metadata.remote.JFJob;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.MdStore;
import com.ralnoro.metadata.remote.Person;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.ResponsibleParty;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.StepPrecedence;
import com.ralnoro.metadata.remote.SyncStep;
import com.ralnoro.metadata.remote.TransformationActivity;
import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.scheduler.api.servers.Scheduler;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.SchedulerException;
import java.rmi.RemoteException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DeployedFlow implements Comparable<Object>
{

    private JFJob m_flow = null;
    private TransformationActivity m_activity = null;

    private MdFactory m_factory = null;
    private MdObjectStore m_store = null;
    private Scheduler m_scheduler = null;
    private List<Object> m_jobs = new ArrayList<Object>();

    private boolean m_dirty = true;

    // 31 = AND grouping, 32 = OR grouping
    private int m_defaultGrouping = 32;

    private int m_errorFlag = 0;

    private ArrayList<Object> m_JobsInError = new ArrayList<Object>();

    public static String getScheduledUser(JFJob flow) throws MdException,
            RemoteException
    {
        List<Property> properties = flow.getProperties();
        int numprops = properties.size();
        for (int propertyCounter = 0; propertyCounter < numprops;
                propertyCounter++)
        {
            Property property = properties.get(propertyCounter);
            if (property.getPropertyName().equalsIgnoreCase("SUBMITTED"))
            {
                String username = property.getDefaultValue();
                if (username.equalsIgnoreCase("1"))
                {
                    return null;
                }
                else if (!username.equalsIgnoreCase("0"))
                {
                    return username;
                }
            }
        }
        return null;
    }

    /**
     * Is this flow scheduled or not.
     *
     * @return true if the property is set to anything other than 0, false if not.
     *
     * @throws MdException
     * @throws RemoteException
     */
    public boolean isFlowSubmitted() throws MdException, RemoteException
    {
        return isFlowSubmitted(m_flow);
    }

    /**
     * check to see if this flow already has been deployed.
     *
     * @param flow   - JFJob to check
     * @return   - true if already deployed to the Scheduler, otherwise false
     * @throws MdException
     * @throws RemoteException
     */
    public static boolean isFlowSubmitted(JFJob flow) throws MdException,
            RemoteException
    {
        List<Property> properties = flow.getProperties();
        int numprops = properties.size();
        for (int propertyCounter = 0; propertyCounter < numprops;
                propertyCounter++)
        {
            Property property = properties.get(propertyCounter);
            if ((property.getPropertyName().equalsIgnoreCase("SUBMITTED")) && (!property.getDefaultValue().equalsIgnoreCase("0")))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Set the SUBMITTED propery of the JFJob
     *
     * @param submitted - true or false, true means that the JFJob needs to be
     *            submitted to the Scheduling server
     */
    public boolean setFlowSubmitted(boolean submitted)
    {
        String username = null;
        if (m_scheduler != null)
        {
            username = m_scheduler.getCurrentUserID();
        }
        return setFlowSubmitted(submitted, username);
    }

    /**
     * Sets the SUBMITTED property to true or false depending if the flow has
     * been accepted by the Scheduler server and "unscheduled" in the scheduler
     * server.
     *
     * @param submitted
     *            - true or false
     */
    private boolean setFlowSubmitted(boolean submitted, String username)
    {
        try
        {
            List<Property> properties = m_flow.getProperties();
            int numprops = properties.size();
            for (int propertyCounter = 0; propertyCounter < numprops;
                    propertyCounter++)
            {
                Property property = properties.get(propertyCounter);
                if (property.getPropertyName().equalsIgnoreCase("SUBMITTED"))
                {
                    if (submitted == true)
                    {
                        property.setDefaultValue(username!=null ? username : "1");
                    } else
                    {
                        // if the scheduler is not accessible, then just
                        // continue to unset the
                        // submitted boolean
                        try
                        {
                            // unscheduled the event.
                            if (   (m_scheduler != null)
                                && (m_scheduler.isFlowScheduled(this.getInfo())))
                            {
                                m_scheduler.removeFlow(this.getInfo());
                            }
                        }
                        catch (UnsupportedOperationException e)
                        {
                            // do nothing, don't report that this feature is not
                            // supported
                        } // end catch(UnsupportedOperationException e)
                        catch (SchedulerException ex)
                        {
                            m_factory.getUtil().printOutputln(
                                    ex.getLocalizedMessage());
                        }
                        catch (Exception ex)
                        {
                            m_factory.getUtil().printOutputln(
                                    Arrays.toString(ex.getStackTrace()));
                        }
                        property.setDefaultValue("0");
                    }
                    m_flow.addElementToChangeList(property);
                    m_dirty = true;
                    break;
                }
            }
            return true;
        } // end try
        catch (MdException ex)
        {
            return false;
        }
        catch (RemoteException ex)
        {
            return false;
        }
    }

    /**
     * removes a flow from the Scheduler and sets the "SUBMITTED"
     * user property to "0"
     *
     * @return - true if removed correctly from scheduling server, otherwise
     *         false
     */
    public boolean unschedule()
    {
        boolean unscheduled = true;

        try
        {
            // unscheduled the event.
            if (!m_scheduler.isFlowScheduled(this.getInfo()))
            {
                return false;
            }

            unscheduled = m_scheduler.removeFlow(this.getInfo());

            if (unscheduled)
            {
                setFlowSubmitted(m_flow, m_scheduler, false);
                commitChangesWithNoValidation();
            }
            else
            {
                return false;
            }
        }
        catch (UnsupportedOperationException e)
        {
            return false;
        }
        catch (SchedulerException e)
        {
            return false;
        }

        return true;
    }

    /**
     * Sets the SUBMITT property to true or false depending on the flow has been
     * accepted by the Scheduler server and "unscheduled" in the scheduler
     * server.
     *
     * @param flow
     *            - the job flow to set the property of.
     * @param scheduler
     *            - the scheduler the flow is deployed to
     * @param submitted
     *            - true or false
     * @throws SchedulerException
     */
    private static boolean setFlowSubmitted(JFJob flow, Scheduler scheduler,
            boolean submitted) throws SchedulerException
    {
        try
        {
            List<Property> properties = flow.getProperties();
            int numprops = properties.size();
            for (int propertyCounter = 0; propertyCounter < numprops;
                    propertyCounter++)
            {
                Property property = properties.get(propertyCounter);
                if (property.getPropertyName().equalsIgnoreCase("SUBMITTED"))
                {
                    if (submitted == true)
                    {
                        String username = scheduler.getCurrentUserID();
                        property.setDefaultValue(username!=null ? username : "1");
                    }
                    else
                    {
                        FlowInfo info = new FlowInfo(flow.getName(), null, scheduler.getServerComponent());

                        String flowname = scheduler.genFlowName(info);

                        if (scheduler.isFlowScheduled(flowname))
                        {
                            scheduler.removeFlow(flowname);
                        }
                        property.setDefaultValue("0");
                    }

                    flow.addElementToChangeList(property);
                    break;
                }
            }
            return true;
        } // end try
        catch (MdException ex)
        {
            return false;
        }
        catch (RemoteException ex)
        {
            return false;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj == null || !(obj instanceof DeployedFlow))
        {
            return false;
        }

        try
        {
            if (!m_flow.getId().equalsIgnoreCase(
                    ((DeployedFlow) obj).getId()))
            {
                return false;
            }
        }
        catch (RemoteException ex)
        {
            return false;
        }

        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        if (m_flow != null)
        {
            try
            {
                int value = 0;
                String id = m_flow.getId();
                for (int x = 0; x < id.length(); x++)
                {
                    char c = id.charAt(x);
                    value *= 10;
                    value += c;
                }
                return value;
            }
            catch (RemoteException ex)
            {
                return super.hashCode();
            }
        }
        else
        {
            return super.hashCode();
        }
    }

    public String toString()
    {
        String text = null;
        try
        {
            text = m_flow.getName();
        }
        catch (RemoteException ex)
        {
            text = "";
        }

        return text;
    }

    /**
     * Get the id of the JFJob object.
     *
     * @return String - the id.
     * @throws RemoteException
     */
    public String getId() throws RemoteException
    {
        return m_flow.getId();
    }

    /**
     * The JFJob metadata object that this component represents.
     *
     * @return the JFJob metadata object this component references.
     */
    public JFJob getMetadataObject()
    {
        return m_flow;
    }

    /**
     * Get the TransformationActivity of the flow.
     *
     * @return the TransformationActivity object that contains the information on
     *         which job/flow steps are ANDed or ORed
     */
    public TransformationActivity getTA()
    {
        return m_activity;
    }

    /**
     * Get the first TransformationActivity of the flow. The
     * TransformationActivity object contains the information on which job/flow
     * steps are ANDed or ORed
     *
     * @param flow - the job
     * @return TransformationActivity - the first object in the list
     * @throws RemoteException
     * @throws MdException
     */
    public static TransformationActivity getTA(JFJob flow)
            throws RemoteException, MdException
    {
        return (TransformationActivity) flow.getJobActivities().get(0);
    }

    /**
     * Gets the name and id of all the jobs in this group.
     *
     * @return A HashMap of &lt;name, id&gt; of all the jobs in this group.
     * @throws RemoteException
     * @throws MdException
     */
    public HashMap<String, String> getJobNamesList() throws RemoteException, MdException, SchedulerException
    {
        return getJobNamesList(m_flow);
    }

    /**
     * Returns a HashMap of all the job names and ids that are contained in the
     * group job flow passed in.  This does not traverse the tree to find all the
     * jobs underneath so if there are nested flows, only the IDs of the flows
     * will be returned and not the underlying jobs.
     *
     * @param flow - the JFJob object to find all the jobs.
     * @return The HashMap of job names (String) to the job IDs (String)
     * @throws RemoteException
     * @throws MdException
     * @throws SchedulerException
     */
    public static HashMap<String, String> getJobNamesList(JFJob flow)
            throws RemoteException, MdException, SchedulerException
    {
        HashMap<String, String> jobNames = new HashMap<String, String>();

        MdFactory factory = flow.getObjectStore().getFactory();

        MdStore tempstore = factory.createObjectStore(null,
                "getJobNamesList");

        String flowid = flow.getId();
        String repos = "A0000001." + flowid.substring(0, 8);
        JFJob jfjob1 = MetaUtilities.getJFJob(flowid,
                "<Templates><JFJob><ComputeLocations/><TargetSpecifications/><Properties/><Trees/><AssociatedJob/><SourceCode/><SourceSpecifications/></JFJob></Templates>",
                tempstore, repos);

        TransformationActivity ta = (TransformationActivity) jfjob1
            .getJobActivities().get(0);
        if (ta != null)
        {
            Iterator<?> i = ta.getSteps().iterator();
            while (i.hasNext())
            {
                TransformationStep step = (TransformationStep) i.next();
                if (step instanceof SyncStep)
                {
                    continue;
                }
                try
                {
                    // multiple transformations?
                    JFJob jfjob2 = (JFJob) step.getTransformations().get(0);
                    if (jfjob2 != null)
                    {
                        jobNames.put(jfjob2.getName(), jfjob2.getId());
                    }
                }
                catch (ArrayIndexOutOfBoundsException ex)
                {
                    // problem with the indexing on the trasnformations
                    continue;
                }
            }
        }

        tempstore.dispose();

        return jobNames;
    }

    public MdObjectStore getStore() throws RemoteException
    {
        if (m_store == null && m_flow != null)
        {
            m_store = (MdObjectStore) m_flow.getObjectStore();
        }

        return m_store;
    }

    public String getDateCreated(boolean localformat)
    {
        return getDateCreated(m_flow, localformat);
    }

    /**
     * Gets a string representation of the date the flow was created.
     *
     * @param flow -the JFJob to get the date/time for
     * @return a string representation of the date created
     */
    public static String getDateCreated(JFJob flow, boolean localformat)
    {
        String dtc = null;
        try
        {
            dtc = MetaUtilities.getDateCreated(flow, localformat);
        }
        catch (RemoteException ex)
        {
            dtc = ex.getMessage();
        }

        return dtc;
    }

    public Date getDateCreated()
    {
        return getDateCreated(m_flow);
    }


    /**
     * Gets the date the flow was created.
     *
     * @param flow the JFJob to get the date/time for
     * @return the date created
     */
    public static Date getDateCreated(JFJob flow)
    {
        try
        {
            return MetaUtilities.getDateCreated(flow);
        }
        catch (RemoteException ex)
        {
            return null;
        }
        catch (ParseException ex)
        {
            return null;
        }
    }

    public String getDateModified(boolean localformat)
    {
        return getDateModified(m_flow, m_activity, localformat);
    }

    /**
     * Gets a string representation of the date the flow was modified the last time.
     * For group jobs it will be ALL of the individual steps and logical jobs
     * within the group. For physical jobs it will be ONLY for that object.
     *
     * @param flow the JFJob to get the date/time for
     * @return a string representation of the date modified
     */
    public static String getDateModified(JFJob flow,
            TransformationActivity activity, boolean localformat)
    {
        String dtm = null;
        try
        {
            ArrayList<AbstractTransformation> list = new ArrayList<AbstractTransformation>();
            list.add(flow);
            try
            {
                list.addAll(flow.getComputeLocations());// flow? it is null
                // but the user is tied
                // to the server
                list.addAll(flow.getSteps());
                if (activity == null)
                {
                    activity = (TransformationActivity) flow
                        .getJobActivities().get(0);
                }
                if (activity != null)
                {
                    list.addAll(activity.getSteps());
                }
            }
            catch (MdException ex)
            {
                // property might not be defined yet.
                list.clear();
                list.add(flow);
                list.add(activity);
            }

            dtm = MetaUtilities.getDateModified(list, localformat);
        }
        catch (RemoteException ex)
        {
            dtm = ex.getMessage();
        }

        return dtm;
    }


    /**
     * Gets the date the object was last modified.
     *
     * @return the Date object representation of the date modified
     */
    public Date getDateModified()
    {
        return getDateModified(m_flow, m_activity);
    }

    /**
     * Gets the date the flow was modified the last time.
     * For group jobs it will be ALL of the individual steps and logical jobs
     * within the group. For physical jobs it will be ONLY for that object.
     *
     * @param flow the JFJob to get the date/time for
     * @return the date modified
     */
    public static Date getDateModified(JFJob flow,
            TransformationActivity activity)
    {
        try
        {
            ArrayList<AbstractTransformation> list = new ArrayList<AbstractTransformation>();
            list.add(flow);
            try
            {
                list.addAll(flow.getComputeLocations());// flow? it is null
                // but the user is tied
                // to the server
                list.addAll(flow.getSteps());
                if (activity == null)
                {
                    activity = (TransformationActivity) flow
                        .getJobActivities().get(0);
                }
                if (activity != null)
                {
                    list.addAll(activity.getSteps());
                }
            }
            catch (MdException ex)
            {
                // property might not be defined yet.
                list.clear();
                list.add(flow);
                list.add(activity);
            }
            return MetaUtilities.getDateModified(list);
        }
        catch (RemoteException ex)
        {
            return null;
        }
    }

    public List<Property> getProperties() throws MdException, RemoteException
    {
        return m_flow.getProperties();
    }

    /**
     * Get the name of the JFJob object.
     *
     * @return String - the name.
     * @throws RemoteException
     */
    public String getName() throws RemoteException
    {
        return getName(m_flow);
    }

    /**
     * Get the name of the JFJob object.
     *
     * @return String - the name.
     * @throws RemoteException
     */
    public static String getName(JFJob flow) throws RemoteException
    {
        if (flow == null)
        {
            return null;
        }
        return flow.getName();
    }

    /**
     * The default grouping of the job. The job can be subflow or job that make
     * up this object. Default is OR.
     *
     * @return int the grouping type. 31 means AND, 32 means OR.
     */
    public int getDefaultGrouping()
    {
        return m_defaultGrouping;
    }

    public int getDefaultGrouping(DeployedJob job) throws RemoteException,
            MdException
    {
        TransformationStep step = job.getLogicalJob(m_activity);

        if (step instanceof SyncStep)
        {
            return getGroupingType((SyncStep) step);
        }
        else
        {
            AssociationList predecessors = step.getPredecessorDependencies();
            if (predecessors.size() == 1)
            {
                StepPrecedence sp = (StepPrecedence) predecessors.get(0);
                if (sp != null)
                {
                    AssociationList successors = sp.getSuccessors();
                    if (successors.size() == 1)
                    {
                        TransformationStep predStep = (TransformationStep) successors
                            .get(0);
                        if (predStep instanceof SyncStep)
                        {
                            if (predStep.getTransformRole()
                                    .equalsIgnoreCase("AND"))
                            {
                                return 31;
                            }
                            else if (predStep.getTransformRole()
                                    .equalsIgnoreCase("OR"))
                            {
                                return 32;
                            }
                        } // end SyncStep
                        return 32;
                    } // end successors size == 1
                    return 32;
                } // end SP not null
                return 32;
            } // end predecessor size == 1
            return 32;
        }
    }

    public static int getGroupingType(SyncStep step) throws RemoteException
    {
        if (step.getTransformRole().equalsIgnoreCase("AND"))
        {
            return 31;
        }
        else
        {
            return 32;
        }
    }

    /**
     * get the folder associated with this flow.
     *
     * @return - Tree - the folder
     * @throws RemoteException
     * @throws MdException
     */
    public Tree getFolder() throws RemoteException, MdException
    {
        return getFolder(m_flow);
    }

    /**
     * Get the Tree object (folder) the that flow references.
     *
     * @param flow  the JFJob to get the folder for.
     * @return Tree - the folder, null is returned if the flow has no folder
     * @throws MdException
     * @throws RemoteException
     */
    public static Tree getFolder(JFJob flow) throws RemoteException, MdException
    {
        List<Tree> trees = flow.getTrees();
        if (trees.size() > 0)
        {
            return trees.get(0);
        }

        return null;
    }

    /**
     * Change the folder of the flow based on the Tree object passed in.
     *
     * @param folder - the folder
     * @return boolean - true if changed sucessfully and can be comitted, false
     *         if there is an error
     * @throws RemoteException
     * @throws MdException
     */
    public boolean setFolder(Tree folder) throws RemoteException, MdException
    {
        // only allow one folder per job.
        List<Tree> trees = m_flow.getTrees();
        trees.clear();
        return trees.add(folder); // set the folder
    }

    /**
     * Set the person who will be responsible party for deploying/submitting the
     * flow to the Scheduler Engine.
     *
     * @param person the userid or name of the person to set.
     * @throws RemoteException
     * @throws MdException
     */
    public void setResponsiblePartyForDeployment(String person)
            throws RemoteException, MdException
    {
        // get the repository id of the flow
        String repos = "A0000001." + m_flow.getId().substring(0, 8);
        setResponsiblePartyForDeployment(person, m_flow, m_store, repos);
    }

    /**
     * Set the person who will be responsible party after this JFJob is read in
     * from the Scheduler Engine. The method make sure there is only one
     * responsible party of this role.
     *
     * @param party   - the name of the person.
     * @param flow    - the JFJob
     * @param store   - the object store to search for user in so they can be set
     *             as the responsible party.
     * @return true if person was set, false if not.
     * @throws RemoteException
     * @throws MdException
     */
    public static boolean setResponsiblePartyForDeployment(String party,
            JFJob flow, MdObjectStore store, String repos)
            throws RemoteException, MdException
    {
        if (null == party)
        {
            return false;
        }

        AssociationList list = flow.getResponsibleParties(true);
        for (int x = list.size() - 1; x >= 0; x--)
        {
            ResponsibleParty rp = (ResponsibleParty) list.get(x);
            if (rp.getRole().compareTo("Reporting_Scheduler_Job_Owner") == 0)
            {
                list.remove(x);
            }
        }

        // search for the userid, only person metadata objects should be
        // returned, otherwise they need to come up with another unique name.
        Person person = MetaUtilities.createPerson(party, store, repos);
        if (null != person)
        {
            // the person exists, assign the responsible party.
            ResponsibleParty rparty = MetaUtilities.getResposibleParty(person,
                    "Reporting_Scheduler_Job_Owner");
            list.add(rparty);

            flow.setResponsibleParties(list);

            // do not send events from here.

            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Search through the flow's responsible parties to get the name of the
     * person who deployed it.
     *
     * @return the name of the person or null
     * @throws RemoteException
     * @throws MdException
     */
    public String getResponsiblePartyForDeployment() throws RemoteException,
            MdException
    {
        return getResponsibleUser(m_flow);
    }

    /**
     * Search through the flow's responsible parties to get the name of the
     * person who deployed it.
     *
     * @param flow - the JFJOb object
     *
     * @return the name of the person or null
     *
     * @throws RemoteException
     * @throws MdException
     */
    public static String getResponsiblePartyForDeployment(JFJob flow)
            throws RemoteException, MdException
    {
        return getResponsibleUser(flow);
    }

    private static String getResponsibleUser(JFJob flow) throws RemoteException,
            MdException
    {
        String person = null;

        List<AbstractTransformation> list = flow.getResponsibleParties();
        Iterator<AbstractTransformation> i = list.iterator();
        while (i.hasNext())
        {
            Object element = i.next();
            if (!(element instanceof ResponsibleParty))
            {
                continue;
            }
            else
            {
                ResponsibleParty party = (ResponsibleParty) element;
                if (party.getRole().equals("Reporting_Scheduler_Job_Owner"))
                {
                    List<?> persons = ((ResponsibleParty) element)
                            .getPersons();
                    if (persons.size() > 0)
                    {
                        return ((Identity) persons.get(0)).getName();
                    }
                }
                else if (party.getRole().equals("Modified By"))
                {
                    List<?> persons = ((ResponsibleParty) element)
                            .getPersons();
                    if (persons.size() > 0)
                    {
                        person = ((Identity) persons.get(0)).getName();
                    }
                }
            }
        }
        return person;
    }

    /**
     * AssociationList of ResposibleParty object associated with this flow..
     * @return AssociationList of ResposibleParty.
     * @throws RemoteException
     * @throws MdException
     */
    public AssociationList getResposibleParty() throws RemoteException,
            MdException
    {
        if (m_flow != null)
        {
            return m_flow.getResponsibleParties();
        }

        return null;
    }

    /**
     * Add a new ResposibleParty to be associated to the flow. Only one
     * ResposibleParty with each role are allowed to be associated to the flow.
     *
     * @param party  -new responsible party
     * @return true if the new party was set as the responsible party, else
     *         false.
     * @throws RemoteException
     * @throws MdException
     */
    public boolean addResposibleParty(ResponsibleParty party)
            throws RemoteException, MdException
    {
        if (party != null && m_flow != null)
        {
            return m_flow.getResponsibleParties().add(party);
        }

        return false;
    }

    /**
     * Set the the ResposibleParties to the flow.
     *
     * @param list    -AssociationList of ResposibleParty object
     * @return - true if the list was set as the responsible party, else false.
     * @throws RemoteException
     */
    public boolean setResposibleParties(AssociationList list)
            throws RemoteException
    {
        if (m_flow != null)
        {
            m_flow.setResponsibleParties(list);
            return true;
        }

        return false;
    }

    /**
     * Set ResposibleParty to the flow.
     *
     * @param list    -List of ResposibleParty object
     * @return - true if the list was set as the responsible party, else false.
     * @throws RemoteException
     */
    @SuppressWarnings("unchecked")
    public boolean setResposibleParties(List<Root> list)
            throws RemoteException, MdException
    {
        if (m_flow != null)
        {
            m_flow.getResponsibleParties().clear();
            m_flow.getResponsibleParties().addAll(list);

            return true;
        }

        return false;
    }

    public boolean removeJob(DeployedJob job)
    {
        if (m_jobs == null)
        {
            return false;
        }

        if (m_jobs.remove(job))
        {
            try
            {
                return job.remove(this);
            }
            catch (MdException mde)
            {
                return false;
            }
            catch (RemoteException mde)
            {
                return false;
            }
        }

        return false;
    }

    public boolean removeJob(DeployedFlow subflow)
    {
        if (m_jobs == null)
        {
            return false;
        }

        if (m_jobs.remove(subflow))
        {
            try
            {
                return subflow.remove(this);
            }
            catch (MdException mde)
            {
                return false;
            }
            catch (RemoteException mde)
            {
                return false;
            }
        }

        return false;
    }

    public boolean remove(DeployedFlow dflow) throws MdException,
            RemoteException
    {
        JFJob flow = dflow.getMetadataObject();
        if (flow != null)
        {
            AssociationList steps = m_flow.getSteps();
            int numsteps = steps.size();
            for (int i = 0; i < numsteps; i++)
            {
                if (steps.get(i) instanceof SyncStep)
                {
                    continue;
                }
                else
                {
                    TransformationStep step = (TransformationStep) steps
                        .get(i);
                    if ((step.getActivities() != null)
                            && (step.getActivities().size() > 0))
                    {
                        TransformationActivity activity = (TransformationActivity) step
                            .getActivities().get(0);

                        JFJob currentFlow = null;
                        AssociationList transformations = (activity != null)? activity.getJobs(): null;
                        if (transformations != null && transformations.size() > 0)
                        {
                            currentFlow = (JFJob) transformations.get(0);
                        }

                        if (currentFlow != null)
                        {
                            if (flow.getFQID()
                                    .equalsIgnoreCase(currentFlow.getFQID()))
                            {
                                DeployedJob.deleteEvents(step);
                                step.delete();
                                step.updateMetadataAll();
                                dflow.removeJob(this);
                                dflow.refresh();

                                return true;
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Delete all the events associated with the removed SubFlow.
     *
     * @throws MdException
     * @throws RemoteException
     */
    public void removeThisSubFlowFromAllFlows() throws MdException,
            RemoteException
    {
        ArrayList<Root> deleteList = new ArrayList<Root>();
        Object[] steps = m_flow.getSteps().toArray();
        int stlen = steps.length;
        for (int j = stlen - 1; j >= 0; j--)
        {
            if (steps[j] instanceof SyncStep)
            {
                continue;
            }
            else
            {

                TransformationStep step = (TransformationStep) steps[j];
                DeployedJob.deleteEvents(step);
                deleteList.add(step);
            }
        }

        // delete all of the steps
        if (deleteList.size() > 0)
        {
            m_factory.deleteMetadataObjects(deleteList);
        }
    }


    /**
     * Refresh the group to get the current jobs in it.
     *
     * @return refresh the list of jobs to get latest copy of jobs.
     */
    public List<Object> getJobsRefreshedFromServer()
    {
        m_jobs = new ArrayList<Object>();
        m_JobsInError = new ArrayList<Object>();
        try
        {
            Iterator<?> i = m_activity.getSteps(true).iterator();
            while (i.hasNext())
            {
                TransformationStep step = (TransformationStep) i.next();
                if (step instanceof SyncStep)
                {
                    continue;
                }

                try
                {
                    // multiple transformations?
                    JFJob jfjob = (JFJob) step.getTransformations(true).get(0);

                    if (step.getTransformRole().equalsIgnoreCase(
                            "FLOW"))
                    {
                        DeployedFlow sflow = new DeployedFlow(jfjob,
                                m_store);

                        sflow.refresh();

                        if (sflow.hasErrors())
                        {
                            m_errorFlag |= 0x10;
                            m_JobsInError.add(sflow);
                        }

                        m_jobs.add(sflow);
                    }
                    else
                    {
                        if (step.getTransformRole().equalsIgnoreCase(
                                "JOB"))
                        {
                            DeployedJob djob = new DeployedJob(jfjob);
                            djob.refresh();
                            if (djob.hasErrors())
                            {
                                m_errorFlag |= 0x10;
                                m_JobsInError.add(djob);
                            }

                            m_jobs.add(djob);
                        }

                    }
                }
                catch (ArrayIndexOutOfBoundsException ex)
                {
                    // problem with the indexing on the trasnformations
                    m_errorFlag |= 0x10;
                    m_JobsInError.add(step);
                }
            }
        }
        catch (MdException ex)
        {
            m_jobs = null; // incomplete data
        }
        catch (RemoteException ex)
        {
            m_jobs = null; // incomplete data
        }

        return m_jobs;
    }

    /**
     *
     * @return the jobs that are in this group.
     */
    public List<Object> getJobs()
    {
        return m_jobs;
    }


    /**
     * Checks the JCL generation of each job in this group.
     *
     * @throws SchedulerException
     */
    public void checkJobsJCL() throws SchedulerException
    {
        Iterator<?> i = m_jobs.iterator();
        while (i.hasNext())
        {
            Object obj = i.next();
            if (obj instanceof DeployedJob)
            {
                ((DeployedJob) obj).checkJCLGeneration();
            }
        }
    }

}
