package com.ralnoro.scheduler.api.oma;
import com.ralnoro.metadata.remote.JFJob;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.SyncStep;
import com.ralnoro.metadata.remote.TransformationActivity;
import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.net.crypto.SealedString;
import com.ralnoro.scheduler.model.CompareDisplayInfoObjects;
import com.ralnoro.scheduler.model.FlowColumnSelectorModel;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.SchedulerException;

import java.net.PasswordAuthentication;
import java.rmi.RemoteException;
import java.security.acl.NotOwnerException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.SortedSet;
import java.util.TimeZone;
import java.util.TreeSet;

public class MetaUtilities 
{
    
    public static SortedSet<FlowInfo> getFlowsFromRepository(FilterSelector filter, MdObjectStore store, String repos, boolean displayOnly) throws MdException, RemoteException
    {
        // create our list
        TreeSet<FlowInfo> flowlist = new TreeSet(new CompareDisplayInfoObjects());
        MdFactory factory = store.getFactory();
        List<?> flows;
        int flags = 532876;   // metadata fetch flags
        
        String selectXML = null;
        flows = null;
        
        // Now, try to use the filter to get the flows 
        FilterRule rule = filter.getRule(0);
        // What particular column are we filtering on?
        String column = rule.getColumnName();   // pulls string as displayed in UI; need to parse the value
        int columnID = FlowColumnSelectorModel.getColumnKeyFromName(column);
        
        // create the XML Select call here...
        switch(columnID)
        {
            case 0: // flow name
                // create the select call as appropropriate
                selectXML = "<XMLSELECT search=\"JFJob[" + 
                        getSelectXMLSub("@Name", rule.getCondition(), rule.getValue()) + 
                        "]\" />" + "<Templates>" + 
                        "<JFJob><JobActivities/><ComputeLocations/><Properties/><Trees/><Steps/></JFJob>" +
                        "<TransformationActivity><Steps/></TransformationActivity>" + 
                        "</Templates>";
                    
                flows = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "JFJob", flags, selectXML);

                //  remove our non-scheduler-can-deploy flows from the list
                for(int x = flows.size() - 1; x >= 0 ; x--)
                {
                    JFJob obj = (JFJob)flows.get(x);
                    String role = obj.getTransformRole();
                    if(role.compareTo("") == 0)
                    {
                        // untagged: derive the role from the job activities and tag it on the fly
                        if (obj.getJobActivities().size() > 0)
                        {
                            role = "SCHEDULER_FLOW";
                        }
                        else
                        {
                            role = "SCHEDULER_JOB";
                        }
                        
                        obj.setTransformRole(role);
                    }
                    
                    if(!"SCHEDULER_FLOW".equalsIgnoreCase(role))
                        flows.remove(x);
                }
                
                break;
            case 1: // job count
                // Job count is a non-standard XML select call....
                selectXML = "<XMLSELECT search=\"JFJob[JobActivities/*TransformationActivity" + 
                        "]\"/>" + "<Templates>" + 
                        "<JFJob><JobActivities/><ComputeLocations/><Properties/><Trees/><Steps/></JFJob>" +
                        "<TransformationActivity><Steps/></TransformationActivity>" + 
                        "</Templates>";
                    
                flows = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "JFJob", flags, selectXML);

                //  remove our non-scheduler-can-deploy flows from the list
                for(int x = flows.size() - 1; x >= 0  ; x--)
                {
                    JFJob flow = (JFJob)flows.get(x);
                    String role = flow.getTransformRole();
                    if(role.compareTo("") == 0)
                    {
                        // untagged: derive the role from the job activities and tag it on the fly
                        if (flow.getJobActivities().size() > 0)
                        {
                            role = "SCHEDULER_FLOW";
                        }
                        else
                        {
                            role = "SCHEDULER_JOB";
                        }
                        
                        flow.setTransformRole(role);
                    }
                    
                    if(!"SCHEDULER_FLOW".equalsIgnoreCase(role))
                    {
                        flows.remove(x);
                    }
                    else 
                    {
                        // we need additional filtering for job count....
                        if (!matchJobCountCriteria(flow, rule))
                            flows.remove(x);
                        
                    }
                }
                
                break;
            case 2: // date created
                // create the select call as appropropropriate
                selectXML = "<XMLSELECT search=\"JFJob[" + 
                        getSelectXMLSub("@MetadataCreated", rule.getCondition(), rule.getValue()) + 
                        "]\" />" + "<Templates>" + 
                        "<JFJob><JobActivities/><ComputeLocations/><Properties/><Trees/><Steps/></JFJob>" +
                        "<TransformationActivity><Steps/></TransformationActivity>" + 
                        "</Templates>";
                    
                flows = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "JFJob", flags, selectXML);

                //  remove our non-scheduler-can-deploy flows from the list
                for(int x = flows.size() - 1; x >= 0 ; x--)
                {
                    JFJob obj = (JFJob)flows.get(x);
                    String role = obj.getTransformRole();
                    
                    if(role.compareTo("") == 0)
                    {
                        // untagged: derive the role from the job activities and tag it on the fly
                        if (obj.getJobActivities().size() > 0)
                        {
                            role = "SCHEDULER_FLOW";
                        }
                        else
                        {
                            role = "SCHEDULER_JOB";
                        }
                        
                        obj.setTransformRole(role);
                    }
                    
                    if(!"SCHEDULER_FLOW".equalsIgnoreCase(role))
                        flows.remove(x);
                }
                
                break;
            case 3: // date modified
                // Date modified is a non-standard XML select call....
                selectXML = "<XMLSELECT search=\"JFJob[JobActivities/*TransformationActivity" + 
                        "]\"/>" + "<Templates>" + 
                        "<JFJob><JobActivities/><ComputeLocations/><Properties/><Trees/><Steps/></JFJob>" +
                        "<TransformationActivity><Steps/></TransformationActivity>" + 
                        "</Templates>";
                    
                flows = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "JFJob", flags, selectXML);

                //  remove our non-scheduler-can-deploy flows from the list
                for(int x = flows.size() - 1; x >= 0  ; x--)
                {
                    JFJob flow = (JFJob)flows.get(x);
                    String role = flow.getTransformRole();
                    if(role.compareTo("") == 0)
                    {
                        // untagged: derive the role from the job activities and tag it on the fly
                        if (flow.getJobActivities().size() > 0)
                        {
                            role = "SCHEDULER_FLOW";
                        }
                        else
                        {
                            role = "SCHEDULER_JOB";
                        }
                        
                        flow.setTransformRole(role);
                    }
                    
                    if(!"SCHEDULER_FLOW".equalsIgnoreCase(role))
                    {
                        flows.remove(x);
                    }
                    else 
                    {
                        // we need additional filtering for date modified....
                        TransformationActivity activity = (TransformationActivity)flow.getJobActivities().get(0);
                        Date server = DeployedFlow.getDateModified(flow, activity);
                        
                        if (!matchTimeCriteria(server, rule))
                            flows.remove(x);
                        
                    }
                }
                
                break;
            case 4: // last execution
                // Last execution is a non-standard XML select call....
                selectXML = "<XMLSELECT search=\"JFJob[JobActivities/*TransformationActivity" + 
                        "]\"/>" + "<Templates>" + 
                        "<JFJob><JobActivities/><ComputeLocations/><Properties/><Trees/><Steps/></JFJob>" +
                        "<TransformationActivity><Steps/></TransformationActivity>" + 
                        "</Templates>";
                    
                flows = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "JFJob", flags, selectXML);

                //  remove our non-scheduler-can-deploy flows from the list
                for(int x = flows.size() - 1; x >= 0  ; x--)
                {
                    JFJob obj = (JFJob)flows.get(x);
                    String role = obj.getTransformRole();
                    if(role.compareTo("") == 0)
                    {
                        // untagged: derive the role from the job activities and tag it on the fly
                        if (obj.getJobActivities().size() > 0)
                        {
                            role = "SCHEDULER_FLOW";
                        }
                        else
                        {
                            role = "SCHEDULER_JOB";
                        }
                        
                        obj.setTransformRole(role);
                    }
                    
                    if(!"SCHEDULER_FLOW".equalsIgnoreCase(role))
                    {
                        flows.remove(x);
                    }
                    else 
                    {
                        // we need additional filtering for last execution....
                        JFJob flow = (JFJob)flows.get(x);
                        
                        if (!matchLastExecutionCriteria(flow, store, rule))
                            flows.remove(x);
                        
                    }
                }
                
                break;
            case 5: // metadata id
                // create the select call as appropropropriate
                selectXML = "<XMLSELECT search=\"JFJob[" + 
                        getSelectXMLSub("@Id", rule.getCondition(), rule.getValue()) + 
                        "]\" />" + "<Templates>" + 
                        "<JFJob><JobActivities/><ComputeLocations/><Properties/><Trees/><Steps/></JFJob>" +
                        "<TransformationActivity><Steps/></TransformationActivity>" + 
                        "</Templates>";
                    
                flows = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "JFJob", flags, selectXML);

                //  remove our non-scheduler-can-deploy flows from the list
                for(int x = flows.size() - 1; x >= 0 ; x--)
                {
                    JFJob obj = (JFJob)flows.get(x);
                    String role = obj.getTransformRole();
                    if(role.compareTo("") == 0)
                    {
                        // untagged: derive the role from the job activities and tag it on the fly
                        if (obj.getJobActivities().size() > 0)
                        {
                            role = "SCHEDULER_FLOW";
                        }
                        else
                        {
                            role = "SCHEDULER_JOB";
                        }
                        
                        obj.setTransformRole(role);
                    }
                    
                    if(!"SCHEDULER_FLOW".equalsIgnoreCase(role))
                        flows.remove(x);
                }
                
                break;
            case 6: // scheduling server component
                // create the select call as appropropropriate
                selectXML = "<XMLSELECT search=\"JFJob[ComputeLocations/ServerComponent[" + 
                        getSelectXMLSub("@Name", rule.getCondition(), rule.getValue()) + 
                        "]]\" />" + "<Templates>" + 
                        "<JFJob><JobActivities/><ComputeLocations/><Properties/><Trees/><Steps/></JFJob>" +
                        "<TransformationActivity><Steps/></TransformationActivity>" + 
                        "</Templates>";
                    
                flows = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "JFJob", flags, selectXML);

                //  remove our non-scheduler-can-deploy flows from the list
                for(int x = flows.size() - 1; x >= 0 ; x--)
                {
                    JFJob obj = (JFJob)flows.get(x);
                    String role = obj.getTransformRole();
                    
                    if(!"SCHEDULER_FLOW".equalsIgnoreCase(role))
                        flows.remove(x);
                }
                
                break;
            case 8: // scheduled by user
                // create the select call as appropropropriate
                selectXML = "<XMLSELECT search=\"JFJob[Properties/Property[@PropertyName='SCHEDULEID' and " + 
                        getSelectXMLSub("@DefaultValue", rule.getCondition(), rule.getValue()) + 
                        "]]\" />" + "<Templates>" + 
                        "<JFJob><JobActivities/><ComputeLocations/><Properties/><Trees/><Steps/></JFJob>" +
                        "<TransformationActivity><Steps/></TransformationActivity>" + 
                        "</Templates>";
                    
                flows = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "JFJob", flags, selectXML);

                //  remove our non-scheduler-can-deploy flows from the list
                for(int x = flows.size() - 1; x >= 0 ; x--)
                {
                    JFJob obj = (JFJob)flows.get(x);
                    String role = obj.getTransformRole();
                    
                    if(role.compareTo("") == 0)
                    {
                        // untagged: derive the role from the job activities and tag it on the fly
                        if (obj.getJobActivities().size() > 0)
                        {
                            role = "SCHEDULER_FLOW";
                        }
                        else
                        {
                            role = "SCHEDULER_JOB";
                        }
                        
                        obj.setTransformRole(role);
                    }
                    
                    if(!"SCHEDULER_FLOW".equalsIgnoreCase(role))
                        flows.remove(x);
                }
                
                break;
            default:
                break;
        }
        
        if (flows != null)
        {
            // now, filter with additional criteria rules....
            int numRules = filter.getRuleCount();
            for (int i = 1; i < numRules; i++)
            {
                rule = filter.getRule(i);
                
                column = rule.getColumnName();   // pulls string as displayed in UI; need to parse the value
                columnID = FlowColumnSelectorModel.getColumnKeyFromName(column);
        
                switch(columnID)
                {
                    case 0: // flow name
                        //  remove the flows that don't match this rule
                        for(int x = flows.size() - 1; x >= 0 ; x--)
                        {
                            JFJob obj = (JFJob)flows.get(x);
                            switch(rule.getCondition())
                            {
                                case 0: // is
                                    if(obj.getName().compareTo(rule.getValue()) != 0)
                                        flows.remove(x);
                                    break;
                                case 1: // begins with
                                    if(!obj.getName().startsWith(rule.getValue()))
                                        flows.remove(x);
                                    break;
                                case 2: // ends with
                                    if(!obj.getName().endsWith(rule.getValue()))
                                        flows.remove(x);
                                    break;
                                case 3: // contains
                                    if(obj.getName().indexOf(rule.getValue()) < 0)
                                        flows.remove(x);
                                    break;
                                default:
                                    break;
                            }
                        }

                        break;
                    case 1: // job count
                        //  remove the flows that don't match this rule
                        for(int x = flows.size() - 1; x >= 0  ; x--)
                        {
                            JFJob flow1 = (JFJob)flows.get(x);
                            if (!matchJobCountCriteria(flow1, rule))
                                flows.remove(x);
                        }

                        break;
                    case 2: // date created
                        //  remove the flows that don't match this rule
                        for(int x = flows.size() - 1; x >= 0 ; x--)
                        {
                            JFJob flow = (JFJob)flows.get(x);
                            
                            // need additional filtering for date
                            Date server = DeployedFlow.getDateCreated(flow);
                            
                            if (!matchTimeCriteria(server, rule))
                                flows.remove(x);
                        }
                        
                        break;
                    case 3: // date modified
                        //  remove the flows that don't match this rule
                        for(int x = flows.size() - 1; x >= 0 ; x--)
                        {
                            JFJob flow = (JFJob)flows.get(x);
                            
                            // need additional filtering for date
                            TransformationActivity activity1 = (TransformationActivity)flow.getJobActivities().get(0);
                            Date server = DeployedFlow.getDateModified(flow, activity1);
                            
                            if (!matchTimeCriteria(server, rule))
                                flows.remove(x);
                        }
                        
                        break;
                    case 4: // last execution
                        //  remove the flows that don't match this rule
                        for(int x = flows.size() - 1; x >= 0  ; x--)
                        {
                            JFJob flow = (JFJob)flows.get(x);
                        
                            if (!matchLastExecutionCriteria(flow, store, rule))
                                flows.remove(x);
                        }
                        
                        break;
                    case 5: // metadata id
                        //  remove the flows that don't match this rule
                        for(int x = flows.size() - 1; x >= 0 ; x--)
                        {
                            JFJob obj = (JFJob)flows.get(x);
                            switch(rule.getCondition())
                            {
                                case 0: // is
                                    if(obj.getId().compareTo(rule.getValue()) != 0)
                                        flows.remove(x);
                                    break;
                                case 1: // begins with
                                    if(!obj.getId().startsWith(rule.getValue()))
                                        flows.remove(x);
                                    break;
                                case 2: // ends with
                                    if(!obj.getId().endsWith(rule.getValue()))
                                        flows.remove(x);
                                    break;
                                case 3: // contains
                                    if(obj.getId().indexOf(rule.getValue()) < 0)
                                        flows.remove(x);
                                    break;
                                default:
                                    break;
                            }
                        }

                        break;
                    case 6: // scheduling server component
                        //  remove the flows that don't match this rule
                        for(int x = flows.size() - 1; x >= 0 ; x--)
                        {
                            JFJob flow = (JFJob)flows.get(x);
                            try
                            {
                                // throws null pointer exception if the reference is not specified
                                String schName = DeployedFlow.getSchedulerComponent(flow).getName();
                                switch(rule.getCondition())
                                {
                                    case 0: // is
                                        if(schName.compareTo(rule.getValue()) != 0)
                                            flows.remove(x);
                                        break;
                                    case 1: // begins with
                                        if(!schName.startsWith(rule.getValue()))
                                            flows.remove(x);
                                        break;
                                    case 2: // ends with
                                        if(!schName.endsWith(rule.getValue()))
                                            flows.remove(x);
                                        break;
                                    case 3: // contains
                                        if(schName.indexOf(rule.getValue()) < 0)
                                            flows.remove(x);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            catch (RuntimeException ex)
                            {
                                flows.remove(x);
                            }
                        }

                        break;
                    case 8: // scheduled by user
                        //  remove the flows that don't match this rule
                        for(int x = flows.size() - 1; x >= 0 ; x--)
                        {
                            JFJob obj = (JFJob)flows.get(x);
                            try
                            {
                                // throws null pointer exception if the reference is not specified
                                String username = DeployedFlow.getScheduledUser(obj);
                                switch(rule.getCondition())
                                {
                                    case 0: // is
                                        if(username.compareTo(rule.getValue()) != 0)
                                            flows.remove(x);
                                        break;
                                    case 1: // begins with
                                        if(!username.startsWith(rule.getValue()))
                                            flows.remove(x);
                                        break;
                                    case 2: // ends with
                                        if(!username.endsWith(rule.getValue()))
                                            flows.remove(x);
                                        break;
                                    case 3: // contains
                                        if(username.indexOf(rule.getValue()) < 0)
                                            flows.remove(x);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            catch (RuntimeException ex)
                            {
                                flows.remove(x);
                            }
                        }

                        break;
                    default:
                        break;
                }
                
            }
        }
        
        if(flows != null)
        {
            for(int x = 0; x < flows.size(); x++)
            {
                JFJob flow = (JFJob)flows.get(x);
                
                FlowInfo info = DeployedFlow.getInfo(flow, store, displayOnly);    
                flowlist.add(info);
            }
        }
        return flowlist;
        
    }
    
    private static boolean matchJobCountCriteria(JFJob flow, FilterRule rule) throws MdException, RemoteException
    {
        TransformationActivity activity = (TransformationActivity)flow.getJobActivities().get(0);
        if(activity == null)
            return false;
        
        Iterator i = activity.getSteps().iterator();
        
        int count = 0;
        while(i.hasNext())
        {
            TransformationStep step = (TransformationStep)i.next();
                
            if(step instanceof SyncStep) 
            {
                continue;
            }
                
            JFJob jfjob = null;

            try
            {
                jfjob = (JFJob)step.getTransformations().get(0);
                if(jfjob == null)   
                    continue;
                String role = jfjob.getTransformRole();

                if(role.compareTo("SCHEDULER_FLOW_DELETE") == 0 || 
                    role.compareTo("SCHEDULER_JOB_DELETE") == 0)
                    continue;
            }
            catch(ArrayIndexOutOfBoundsException e)
            {
                // the step has no transformation reference
                
                // check to see if this is an associated job...
                MdFactory factory = step.getObjectStore().getFactory();
                int c = factory.getSecurityUtil().getAssociationCountForObject(jfjob, "AssociatedJob");
                // if count == 0, then this is not an associated job and is not counted
                if(c == 0)
                {
                    continue;
                }
            }
            
            // if we make it here, then we have a valid step - increment counter
            count++;
        }
        
        // now that we have our count, make the appropriate compare
        try
        {
            int value = Integer.parseInt(rule.getValue());
            switch(rule.getCondition())
            {
                case 4: // greater than
                    if(count <= value)
                        return false;
                    break;
                case 5: // less than
                    if(count >= value)
                        return false;
                    break;
                case 6: // equal to
                    if(count != value)
                        return false;
                    break;
                case 7: // not equal to
                    if(count == value)
                        return false;
                    break;
                default:
                    return false;
            }
        }
        catch (NumberFormatException ex)
        {
            // bad filter, no matches....
        
            return false;  // don't need to check anything else, this filter will be false (number format exception)
        }
        
        // looks like we made it all of the way through, so return true....
        return true;
    }
    
    private static boolean matchLastExecutionCriteria(JFJob flow, MdObjectStore store, FilterRule rule) throws MdException, RemoteException
    {
        // need to check to see if there is even anything scheduled so we can go get this information...
        DeployedFlow dflow = new DeployedFlow(flow, store);
        SubmitFlow submitter = new SubmitFlow(dflow);
        boolean scheduled = dflow.isFlowSubmitted();
                
        if(scheduled)
        {
            // obtain the user authentication; return error if user / password does not exist
            String user = null;
            SealedString pass = null;
            PasswordAuthentication l = getLoginInformation(dflow.getSchedulerComponent());
                    
            if(l == null)
            {
                return false;   
            }
                    
            // get the user name
            user = l.getUserName();
                    
            // get the password
            pass = l.getPassword() != null ? new SealedString(l.getPassword()) : null;

            Date timestamp;
            try
            {
                timestamp = submitter.getFinishTime(user, pass);
            }
            catch (SchedulerException ex)
            {
                // don't match this filter
                return false;
            }
            catch (NotOwnerException ex)
            {
                // don't match this filter
                return false;
            }
                    
            if(matchTimeCriteria(timestamp, rule))
                return true;
            else
                return false;
        }
        else
        {
            return false;
        }
    }
    
    private static boolean matchTimeCriteria(Date sdate, FilterRule rule)
    {
        DateFormat dateFormat = new SimpleDateFormat("ddMMMyyyy:HH:mm:ss", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                
        // need to apply the filter appropriately
        try
        {
            Date udate = dateFormat.parse(rule.getValue());
                    
            switch(rule.getCondition())
            {
                case 4: // greater than
                    if(udate.after(sdate))
                        return false;
                    return true;
                case 5: // less than
                    if(udate.before(sdate))
                        return false;
                    return true;
                default:
                    return true;
            }
        }
        catch (ParseException ex)
        {
            // bad filter, no matches....
        
            return false;  // don't need to check anything else, this filter will be false (parse exception)
        }
    }
    
    private static String getSelectXMLSub(String name, int condition, String value)
    {
        String str = "";
        value = quoteSearchValue(value);
        switch(condition)
        {
            case 0: // is
                str = name + "='" + value + "'";
                break;
            case 1: // begins with
                // an empty prefix would match everything, so compare as not equal to a value that matches nothing
                if( value.compareTo("") == 0)
                {
                    str = name + " NE '_RSW123_SOME_STRING_THAT_DOES_NOT_MATCH_ANYTHING'";
                }
                else
                {
                    str = name + "=:'" + value + "'";
                }
                break;
            case 2: // ends with
                str = name + "='*" + value + "'";
                break;
            case 3: // contains
                str = name + "?'" + value + "'";
                break;
            case 4: // greater than
                str = name + " GT '" + value + "'";
                break;
            case 5: // less than
                str = name + " LT '" + value + "'";
                break;
            case 6: // equal to
                str = name + " EQ '" + value + "'";
                break;
            case 7: // not equal to
                str = name + " NE '" + value + "'";
                break;
            default:
                break;
        }
        return str;
    }
    
    private static String quoteSearchValue(String value)
    {
        if (value == null)
            return "";
        String quoted = value.replace("'", "''");
        StringBuilder sb = new StringBuilder(quoted.length());
        for (int i = 0; i < quoted.length(); i++)
        {
            char c = quoted.charAt(i);
            switch (c)
            {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c); break;
            }
        }
        return sb.toString();
    }
    
    /**
     *  Fetch the deployed flows of a category from the repository
     * 
     *     @param category - category of objects being gathered
     *     @param store - the metadata object store
     *     @param repos - the metadata repository
     */
    public static SortedSet<FlowInfo> getFlowsFromRepository(int category, MdObjectStore store, String repos, boolean displayOnly) throws MdException, RemoteException
    {
        // create our list
        TreeSet<FlowInfo> flowlist = new TreeSet(new CompareDisplayInfoObjects());

        switch(category)
        {
            case 0: // all schedules
                List list = getFlowsFromRepository(store, repos, displayOnly);
                flowlist.addAll(list);
                break;
            default:
                break;
        }
        
          return flowlist;
    }
}
