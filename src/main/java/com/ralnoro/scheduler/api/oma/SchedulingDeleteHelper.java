package com.ralnoro.scheduler.api.oma;

import com.ralnoro.metadata.remote.JFJob;
import com.ralnoro.metadata.remote.Job;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Transformation;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.SchedulingDeleteHelperInterface;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Deletion here only sets transform roles on metadata objects. The role changes are written by the
 * single updateMetadataAll call after the loop.
 */
public class SchedulingDeleteHelper implements SchedulingDeleteHelperInterface
{

    /**
     * Determine whether the Job or Tree is associated with a Job
     * Flow on the scheduling server, and if so, mark the input job
     *  or tree and all of its partner jobs for 'delete mode'.
     * <p>
     * If the object is scheduled on a scheduling server, then all of the
     * associated JobFlow Metadata for the object will be marked for
     * deletion.  A Job Flow is only marked for deletion when it holds
     * at most one job.
     * <p>
     * Burst Definitions targeted by a Transformation are marked as
     * deleted as well.
     *
     * @param jomaObject a job or tree to be deleted.
     *
     * @exception  RemoteException  A remote call to the metadata
     *                              server failed.
     * @exception  SchedulerException The metadata could not be
     *                                read or updated.
     */
    public void markForDeletion(Object jomaObject)
        throws RemoteException, SchedulerException
    {
        try {

            // From the object, return the list of JFJobs that must
            //   be marked for deletion.
            // Note that due to impact analysis, a scheduler Tree or
            //   scheduler Job must be the target of only one JFJob.
            // Note that due to impact analysis, only one tree or job 
            //   will be passed in.  But normally, the returned 
            //   list of JFJobs will contain more than one JFJob.

            List jfjobs = getJFJobsAssociatedWithJomaObject(jomaObject);

            // Mark all JFJobs and their related JFFlows for deletion

            JFJob ajob = null;
            // Every JFJob found gets the job-delete role. Its flows are examined so that a flow
            // holding other jobs is left in place.
            Iterator iter = jfjobs.iterator();
            while (iter.hasNext()) {
               JFJob jfjob = (JFJob) iter.next();
               jfjob.setTransformRole("SCHEDULER_JOB_DELETE");

               List flows = DeployedJob.getListofFlows(jfjob);
               Iterator iter1 = flows.iterator();

               while (iter1.hasNext()) {
                  JFJob jfjobFlow = (JFJob) iter1.next();
                  DeployedFlow df = new DeployedFlow(jfjobFlow, (MdObjectStore) jfjobFlow.getObjectStore());
                  // A count of one or less covers a flow whose only job is this one, and an empty
                  // flow. Flows with two or more jobs keep their role.
                  if (df.getNumofJobs() <=1)  {
                      jfjobFlow.setTransformRole("SCHEDULER_FLOW_DELETE");
                  }
               }
               // Only the last JFJob visited is kept, because the update below is made once rather
               // than per job.
               ajob = jfjob;
           }

           // Note that due to impact analysis a Tree and a Job can
           // only reference one JFJob.

           if (ajob != null) {
               // When no JFJob was found, no update is made. The Burst Definition step still runs.
               ajob.updateMetadataAll();
           }

           // Handle any Burst Definitions that exist.  Deleting
           // a tree or job will cause the deletion of the
           // Burst Definitions associated with the tree or job.
           // Handle this delete the same as if one deleted a
           // Burst Definition in the user interface.

           handleBurstDefinition(jomaObject);

        } catch(MdException mdException) {
            // The MdException is wrapped and kept as the cause, so callers see only
            // SchedulerException or RemoteException. A SchedulerException from the recursive Burst
            // Definition call passes through unwrapped.
            SchedulerException sException =
                new SchedulerException(mdException.toString());
            sException.initCause(mdException);
            throw sException;
        }
    }

    /**
     * Return the JFJobs associated with the JomaObject.
     *
     * The returned List will be empty if there are no associated JFJobs.
     *
     * @param jomaObject A Tree, Job or Transformation.
     * @return List of JFJob.
     *
     * @exception RemoteException A remote call to the metadata server failed.
     * @exception MdException The metadata could not be read.
     */
    private List getJFJobsAssociatedWithJomaObject(Object jomaObject)
        throws RemoteException, MdException
    {
            // Stays null for any object that is not a Tree, Job or Transformation, which yields an
            // empty list.
            List srcTransform = null;

            if (jomaObject instanceof Tree) {
               Tree jomaTrans = (Tree) jomaObject;
               srcTransform = jomaTrans.getSourceTransformations();
            }
            else if (jomaObject instanceof Job) {
               Job schedJobTrans = (Job) jomaObject;

               // If we are trying to delete a SCHEDULER_JOB,
               //   return the newly associated JFJobs.
               List jfJobs = schedJobTrans.getJFJobs();
               // A Job that already holds JFJobs returns them directly, and its source
               // transformations are not examined.
               if (jfJobs.size() > 0) {
                   return jfJobs;
               }

               // Determine if the object is associated with a Scheduler Tree
               // Job.
               srcTransform = schedJobTrans.getSourceTransformations();
            }
            else if (jomaObject instanceof Transformation) {
               Transformation jomaTrans = (Transformation) jomaObject;
               srcTransform = jomaTrans.getSourceTransformations();
            }

            // Determine if the object is associated with a JFJob Metadata.

            List results = new ArrayList();

            // Only source Jobs whose role is exactly SCHEDULER_BRIDGE_JOB contribute JFJobs. Other
            // elements and roles are skipped.
            if (srcTransform != null) {
                Iterator iter = srcTransform.iterator();
                while (iter.hasNext()) {
                    Object elem = iter.next();
                    if (elem instanceof Job) {
                        Job targetJob = (Job) elem;
                        String role = targetJob.getTransformRole();
                        if (role.equals("SCHEDULER_BRIDGE_JOB")) {

                            // This is a bridge job; collect the JFJobs
                            // associated with it.

                            results.addAll(targetJob.getJFJobs());
                        }
                    }
                }
            }
            // Never null. The list is empty when nothing matched.
            return results;
    }


    /**
     * Handle Burst Definition delete from a Transformation.
     * Ignores other object types.
     * Every Burst Definition targeted by the Transformation is renamed
     * to the 'BurstDefinitionDeleted' role and marked for deletion.
     */
    private void handleBurstDefinition(Object jomaObject)
        throws RemoteException, MdException, SchedulerException
    {
        List tgtTransform = null;

        // Only a Transformation can carry Burst Definitions here; any other object returns at
        // once.
        if (jomaObject instanceof Transformation) {
            Transformation jomaTrans = (Transformation) jomaObject;
            tgtTransform = jomaTrans.getTargetTransformations();
        } else {
            return;
        }

        // Determine if burst definitions, if any, exist

        Iterator iter = tgtTransform.iterator();
        while (iter.hasNext()) {
            Object elem = iter.next();
            if (elem instanceof Transformation) {
                Transformation targetTrans = (Transformation) elem;
                String role = targetTrans.getTransformRole();
                // The role is renamed before the recursive markForDeletion. That call marks the
                // definition's own JFJobs and, in turn, handles its own target Burst Definitions.
                if (role.equals("BurstDefinition")) {

                    // Change role to 'BurstDefinitionDeleted'.

                    targetTrans.setTransformRole("BurstDefinitionDeleted");

                    // Mark the Burst Definition and its scheduling
                    //   metadata for deletion as well.

                    markForDeletion(targetTrans);
                }
            }
        }
    }
}
