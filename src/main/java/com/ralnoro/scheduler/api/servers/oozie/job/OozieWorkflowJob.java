/*
 * Turns a flow's jobs into an Oozie workflow definition plus one shared shell script, and can
 * upload and submit both. The constructor parses the server configuration and then calls create().
 * create() makes a JobDescriptor for each plain job and wires their actions together depth first
 * in processJob, adding generated forks and joins. It then places leftover fork or join halves,
 * reshapes joins shared by nested forks, and emits JAXB elements in DAG order; the result is
 * marshalled to XML once. buildCommandline turns each shell job into a function of the shared
 * script, which buildJobScript assembles, and runFlow uploads the XML and the script before
 * submitting.
 */
package com.ralnoro.scheduler.api.servers.oozie.job;

import com.ralnoro.scheduler.api.servers.oozie.generation.ACTION;
import com.ralnoro.scheduler.api.servers.oozie.generation.ACTIONTRANSITION;
import com.ralnoro.scheduler.api.servers.oozie.generation.CONFIGURATION;
import com.ralnoro.scheduler.api.servers.oozie.generation.CREDENTIAL;
import com.ralnoro.scheduler.api.servers.oozie.generation.END;
import com.ralnoro.scheduler.api.servers.oozie.generation.FORK;
import com.ralnoro.scheduler.api.servers.oozie.generation.FORKTRANSITION;
import com.ralnoro.scheduler.api.servers.oozie.generation.JOIN;
import com.ralnoro.scheduler.api.servers.oozie.generation.KILL;
import com.ralnoro.scheduler.api.servers.oozie.generation.SHELL;
import com.ralnoro.scheduler.api.servers.oozie.generation.START;
import com.ralnoro.scheduler.api.servers.oozie.generation.SUBWORKFLOW;
import com.ralnoro.scheduler.api.servers.oozie.generation.WORKFLOWAPP;
import com.ralnoro.scheduler.model.DisplayInfo;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.scheduler.model.SchedulerServerInfo;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;

public class OozieWorkflowJob extends AbstractOozieJob {

    /**
     * Scheme prefix compared with lower-cased paths to decide whether an input or log path lives
     * on a distributed file system and must be shipped or uploaded rather than used in place.
     */
    private static final String HDFSPrefix = "hdfs://";

    private static final String MAPRPrefix = "maprfs://";

    /**
     * Pairs a graph node with the node a traversal came from, so a walk's result records every
     * step taken. Equality and hash use the wrapped node alone, so contains and indexOf on these
     * lists find an entry for a node whatever route reached it, and an entry also compares equal
     * to a bare OozieNode.
     */
    private class OozieTreeNode {
        OozieNode node = null;

        OozieNode parent = null;

        public OozieTreeNode(OozieNode node, OozieNode parent) {
            this.node = node;
            this.parent = parent;
        }

        @Override
        public int hashCode() {
            return node.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof OozieTreeNode) {
                boolean ret = node.equals(((OozieTreeNode) obj).node);
                return ret;
            } else if (obj instanceof OozieNode) {
                boolean ret = node.equals((OozieNode) obj);
                return ret;
            }
            return super.equals(obj);
        }

        @Override
        public String toString() {
            return node.toString();
        }
    }

    /**
     * Name given to the end node; an action with no ok target and a join with no target are
     * written as going here.
     */
    private static final String ENDNAME = "end";

    /**
     * Name given to the kill node; it is also the error target written for any action whose error
     * target is unset.
     */
    private static final String KILLNAME = "kill";

    /**
     * JAXB packages handed to getXml for marshalling; each shell job may add its own, and the
     * workflow schema package is added at the end of create.
     */
    Set<Package> packages = new HashSet<Package>();

    WORKFLOWAPP oozieWorkflow = null;

    /**
     * Marshalled workflow XML; stays null, with the cause kept in exception, when marshalling in
     * the constructor throws.
     */
    String flowxml = null;

    Exception exception = null;

    List<String> sourceFiles = new ArrayList<String>();

    /**
     * Maps each generated shell function name to its body; buildJobScript writes them all into one
     * script in the map's iteration order.
     */
    Map<String, String> scripts = new HashMap<String, String>();

    /**
     * Suffix counter that makes each shell function name unique: the first shell job named load
     * becomes load_0, and the next shell job's name gets _1.
     */
    int ident = 0;

    /**
     * Next id shared by a generated fork and its join, FORK_n and JOIN_n; it starts at 1 because
     * create uses 0 for the fork that fans out from start to several roots.
     */
    int forkJoinId = 1;

    /**
     * Full job script text, filled by buildJobScript and uploaded by uploadScript.
     */
    String jobscript = "";

    /**
     * Name value pairs parsed from the server configuration; when non-empty they become the
     * configuration block of every shell action.
     */
    Properties jobConfig = new Properties();

    Map<String, List<JobDescriptor>> fjMap;

    // key is JobDescriptor name
    Map<String, JobDescriptor> mNodes;

    /**
     * For every fork or join made without finding its partner, holds the other half under the same
     * id, so later matching checks can recognise it and create can place it at the end.
     */
    List<OozieNode> unmatchedForkJoins = new ArrayList<OozieNode>();

    /**
     * Internal graph markers for start, end and kill; backward walks return start when they run
     * out of predecessors.
     */
    OozieStart start = null;

    OozieEnd end = null;

    OozieKill kill = null;

    /**
     * Every fork, join and action to write out, in the order added; the emitted XML elements
     * follow this order.
     */
    List<OozieNode> DAG = new ArrayList<OozieNode>();

    /**
     * Configuration is parsed before create() because create copies jobConfig into each shell
     * action; marshalling comes last because it needs the finished workflow and package set.
     */
    public OozieWorkflowJob(FlowInfo flow, SchedulerServerInfo server) {
        super(flow, server);
        fjMap = new HashMap<String, List<JobDescriptor>>();
        mNodes = new HashMap<String, JobDescriptor>();

        // parse the configuration string into name value pairs
        String config = server.getConfigPropertiesDataBinding();
        if (config != null && !config.isEmpty()) {
            String[] props = config.split(";");
            for (String nvpair : props) {
                String[] nv = nvpair.trim().split("=");
                // Each pair must split into exactly two parts: "a=b=c" gives three and "a=" gives
                // one, because split drops the trailing empty string, so both are only logged and
                // skipped.
                if (nv.length != 2) {
                    Debug(nvpair);
                    Debug("Invalid configuration property. Must be name value pairs such as \"name=value\"");
                } else
                    jobConfig.setProperty(nv[0].trim(), nv[1].trim());
            }
        }

        create();
        try {
            // Marshalling failures are not thrown; callers see null from getXML and the cause in
            // exception.
            flowxml = getXml(m_oozieFactory.createWorkflowApp(oozieWorkflow), "   ", packages, true);
        } catch (JAXBException e) {
            flowxml = null;
            exception = e;
        }

    }

    /**
     * Returns null when the constructor could not marshal the workflow.
     */
    public String getXML() {
        return flowxml;
    }

    /**
     * Both the workflow XML and the script must be on HDFS before submission, since every shell
     * action names the script as its executable; with debugging on, the job log is fetched and
     * logged afterwards.
     */
    public void runFlow() throws OozieException {
        uploadFlow();
        uploadScript();
        submitJob(getFlowConfigurationXML(), true);
        if (isDebug()) {
            HttpResponse resp = getJobLog();
            Debug(resp.body);
        }
    }

    protected void uploadFlow() throws OozieException {
        String path = getWebHDFSPathForWorkflow();
        String xml = getXML();
        try {
            Debug(xml);
            HttpResponse resp = hdfsCreate(path, xml, true);
            Debug(resp);
            // Only 201 Created counts as success; any other status, including other 2xx codes,
            // raises an OozieException with the path and code, and I/O errors are wrapped the same
            // way.
            if (resp.code != 201) {
                throw new OozieException(MessageFormat.format(m_bundle.getString("OozieWorkflowJob.Workflow.UploadFailed.fmt"), path,
                        resp.code));
            }
        } catch (IOException e) {
            throw new OozieException(e);
        }
    }

    protected void uploadScript() throws OozieException {
        String path = getWebHDFSPathForShellScript();
        try {
            Debug(jobscript);
            // Sent with an octet-stream content type and checked for 201 exactly like the workflow
            // file.
            HttpResponse resp = hdfsCreate(path, jobscript, "application/octet-stream", true);
            Debug(resp);
            if (resp.code != 201) {
                throw new OozieException(MessageFormat.format(m_bundle.getString("OozieWorkflowJob.Script.UploadFailed.fmt"), path,
                        resp.code));
            }
        } catch (IOException e) {
            throw new OozieException(e);
        }
    }

    /**
     * A join pairs with this fork when it is the first node all the fork's branches reach, its
     * placeholder fork is still waiting in unmatchedForkJoins, and walking back from the join's
     * inputs first meets this same fork; otherwise null.
     */
    protected OozieJoin hasMatchingJoin(OozieFork fork) {
        OozieNode node = findCommonParent(fork);
        if (node instanceof OozieJoin) {
            OozieJoin join = (OozieJoin) node;
            if (unmatchedForkJoins.contains(join.getFork()) && findCommonChild(join) == fork)
                return join;
        }
        return null;
    }

    /**
     * Mirror of hasMatchingJoin: the fork must be the first node all the join's inputs reach going
     * backward, must lead forward to this join, and its placeholder join must still be unmatched.
     */
    protected OozieFork hasMatchingFork(OozieJoin join) {
        OozieNode node = findCommonChild(join);
        if (node instanceof OozieFork) {
            OozieFork fork = (OozieFork) node;
            if (unmatchedForkJoins.contains(fork.getJoin()) && findCommonParent(fork) == join)
                return fork;
        }
        return null;
    }

    /**
     * Depth-first walk that wires a job's action to its successors and predecessors, adding a
     * generated fork when the job fans out and a join when it collects several inputs. Each new
     * fork or join is either paired with an existing opposite half through the matching checks, or
     * its placeholder partner is queued in unmatchedForkJoins for create to resolve. The processed
     * flag stops revisits, so each job's action enters DAG once.
     */
    protected void processJob(JobDescriptor job) {

        if (job.isProcessed())
            return;

        job.setProcessed(true);
        DAG.add(job.myAction);
        // On fan-out the action's ok target becomes a new fork whose branches are the ok
        // successors, each recording the fork as its ok predecessor; this wiring must exist before
        // hasMatchingJoin walks forward from the fork.
        if (job.isOkFork()) {
            int id = forkJoinId++;
            OozieFork fork = new OozieFork("FORK_" + id, "JOIN_" + id);
            fork.setFromOk(job.myAction);

            job.myAction.setOkTo(fork);
            for (DisplayInfo d : job.okSuccessors) {
                JobDescriptor j = mNodes.get(d.getName());
                fork.addTransition(j.myAction);
                j.myAction.setFromOk(fork);
            }

            OozieJoin j = hasMatchingJoin(fork);
            if (j != null) {
                // Reusing the existing pair gives back the id just taken: with forkJoinId at 3 the
                // new fork took 3 and left 4, and this returns it to 3 so the next pair is
                // numbered 3. The wiring is then redone on the join's own fork.
                forkJoinId--;
                fork = j.getFork();
                unmatchedForkJoins.remove(fork);
                job.myAction.setOkTo(fork);
                fork.setFromOk(job.myAction);
                for (DisplayInfo d : job.okSuccessors) {
                    JobDescriptor jj = mNodes.get(d.getName());
                    fork.addTransition(jj.myAction);
                    jj.myAction.setFromOk(fork);
                }
            } else {
                // No partner yet, so the join this fork would need is queued under the same id.
                unmatchedForkJoins.add(fork.getJoin());
            }
            DAG.add(fork);
        } else if (job.okSuccessors.size() > 0 && job.myAction.getOkTo() == null) {
            // A single successor is linked directly unless an earlier step already set the ok
            // target; with several successors but no fork flag, only the first is linked.
            JobDescriptor j = mNodes.get(job.okSuccessors.get(0).getName());
            job.myAction.setOkTo(j.myAction);
        }

        // Same handling for error successors, attached through the action's error target; the
        // branch actions record the fork as their ok predecessor, as in the ok case.
        if (job.isFailFork()) {
            int id = forkJoinId++;
            OozieFork fork = new OozieFork("FORK_" + id, "JOIN_" + id);
            fork.setFromFail(job.myAction);

            job.myAction.setErrorTo(fork);
            for (DisplayInfo d : job.failSuccessors) {
                JobDescriptor j = mNodes.get(d.getName());
                fork.addTransition(j.myAction);
                j.myAction.setFromOk(fork);
            }
            OozieJoin j = hasMatchingJoin(fork);
            if (j != null) {
                forkJoinId--;
                fork = j.getFork();
                unmatchedForkJoins.remove(fork);
                job.myAction.setErrorTo(fork);
                fork.setFromFail(job.myAction);
                for (DisplayInfo d : job.failSuccessors) {
                    JobDescriptor jj = mNodes.get(d.getName());
                    fork.addTransition(jj.myAction);
                    jj.myAction.setFromOk(fork);
                }
            } else {
                unmatchedForkJoins.add(fork.getJoin());
            }
            DAG.add(fork);
        } else if (job.failSuccessors.size() > 0 && job.myAction.getErrorTo() == null) {
            // Without a fork the error transition goes straight to the first error successor, if
            // none was set yet.
            JobDescriptor j = mNodes.get(job.failSuccessors.get(0).getName());
            job.myAction.setErrorTo(j.myAction);
        }

        // When several jobs lead into this one on success, a new join collects their ok
        // transitions and passes to this action, and each predecessor's ok target is overwritten
        // to point at the join.
        if (job.isOkJoin()) {
            int id = forkJoinId++;
            OozieJoin join = new OozieJoin("JOIN_" + id, "FORK_" + id);
            join.setTo(job.myAction);
            job.myAction.setFromOk(join);
            for (JobDescriptor j : job.fromok) {
                j.myAction.setOkTo(join);
                join.joinFrom(j.myAction);
            }

            // If the inputs trace back to a still-open fork that reaches this join, that fork's
            // own join replaces the new one and the id is given back.
            OozieFork f = hasMatchingFork(join);
            if (f != null) {
                forkJoinId--;
                join = f.getJoin();
                unmatchedForkJoins.remove(join);
                join.setTo(job.myAction);
                for (JobDescriptor j : job.fromok) {
                    j.myAction.setOkTo(join);
                    join.joinFrom(j.myAction);
                }
            } else {
                // No partner yet, so the fork that would open this join is queued under the same
                // id.
                unmatchedForkJoins.add(join.getFork());
            }
            DAG.add(join);
        } else if (job.fromok.size() > 0 && job.myAction.getFromOk() == null) {
            // A single ok predecessor, or several without the join flag, is recorded as the first
            // one; only one backward ok link is kept per action.
            job.myAction.setFromOk(job.fromok.get(0).myAction);
        }

        // Only the first error predecessor becomes the backward error link; error inputs never get
        // a join.
        if (job.fromfail.size() > 0 && job.myAction.getFromFail() == null) {
            job.myAction.setFromFail(job.fromfail.get(0).myAction);
        }

        // Successors are visited only after this job's own links are set, ok successors before
        // error successors, so the matching checks in deeper calls see those links.
        for (DisplayInfo d : job.okSuccessors) {
            JobDescriptor j = mNodes.get(d.getName());
            if (!j.isProcessed())
                processJob(j);
        }

        for (DisplayInfo d : job.failSuccessors) {
            JobDescriptor j = mNodes.get(d.getName());
            if (!j.isProcessed())
                processJob(j);
        }
    }

    /**
     * Appends to path every node reachable forward from tnode, each tagged with the node it came
     * from, following an action's ok then error target, every branch of a fork and a join's
     * target. Nothing marks visited nodes, so a node reachable by two routes appears once per
     * route, and termination relies on the graph having no cycles. Joins without a target and
     * actions flagged as end also record the end marker; other node kinds stop the walk.
     */
    protected void goToEnd(OozieTreeNode tnode, List<OozieTreeNode> path) {
        OozieNode node = tnode.node;
        if (node instanceof OozieAction) {
            OozieAction a = (OozieAction) node;
            if (a.isEnd()) {
                path.add(new OozieTreeNode(end, node));
            }
            OozieNode ok = a.getOkTo();
            OozieNode fail = a.getErrorTo();
            if (ok != null) {
                OozieTreeNode tn = new OozieTreeNode(ok, node);
                path.add(tn);
                goToEnd(tn, path);
            }

            if (fail != null) {
                OozieTreeNode tn = new OozieTreeNode(fail, node);
                path.add(tn);
                goToEnd(tn, path);
            }
        } else if (node instanceof OozieJoin) {
            OozieJoin join = (OozieJoin) node;
            if (join.getTo() == null) {
                path.add(new OozieTreeNode(end, node));
                return;
            }
            OozieTreeNode tn = new OozieTreeNode(join.getTo(), node);
            path.add(tn);
            goToEnd(tn, path);
        } else if (node instanceof OozieFork) {
            OozieFork fork = (OozieFork) node;
            for (OozieNode n : fork.getPaths()) {
                OozieTreeNode tn = new OozieTreeNode(n, node);
                path.add(tn);
                goToEnd(tn, path);
            }
        }
    }

    /**
     * Backward counterpart of goToEnd: follows an action's ok and error predecessors, every input
     * of a join and both predecessors of a fork, recording start where a root action or a fork
     * with no predecessor is reached. Each entry's parent is the node the walk came from, which
     * here is the later node in the flow.
     */
    protected void goToStart(OozieTreeNode tnode, List<OozieTreeNode> path) {
        OozieNode node = tnode.node;
        if (node instanceof OozieAction) {
            OozieAction a = (OozieAction) node;
            if (a.isRoot()) {
                path.add(new OozieTreeNode(start, node));
                return;
            }

            OozieNode ok = a.getFromOk();
            OozieNode fail = a.getFromFail();
            if (ok != null) {
                OozieTreeNode tn = new OozieTreeNode(ok, node);
                path.add(tn);
                goToStart(tn, path);
            }
            if (fail != null) {
                OozieTreeNode tn = new OozieTreeNode(fail, node);
                path.add(tn);
                goToStart(tn, path);
            }
        } else if (node instanceof OozieJoin) {
            OozieJoin join = (OozieJoin) node;
            for (OozieNode n : join.getPaths()) {
                OozieTreeNode tn = new OozieTreeNode(n, node);
                path.add(tn);
                goToStart(tn, path);
            }
        } else if (node instanceof OozieFork) {
            OozieFork fork = (OozieFork) node;
            OozieNode ok = fork.getFromOk();
            OozieNode fail = fork.getFromFail();
            if (ok == null && fail == null) {
                path.add(new OozieTreeNode(start, node));
                return;
            } else if (ok != null) {
                OozieTreeNode tn = new OozieTreeNode(ok, node);
                path.add(tn);
                goToStart(tn, path);
            }
            if (fail != null) {
                OozieTreeNode tn = new OozieTreeNode(fail, node);
                path.add(tn);
                goToStart(tn, path);
            }
        }
    }

    /**
     * Returns the first node every branch of the fork reaches, without collecting the nodes that
     * lead into it.
     */
    protected OozieNode findCommonParent(OozieFork node) {
        return findCommonParentWithPaths(node, null);
    }

    // This method determines whether there is a nested fork started
    // at node
    // (Is a decendent of any of the paths of node)
    protected OozieNode findCommonParentWithPaths(OozieFork node, List<OozieNode> cpaths) {
        // Builds one forward reach list per branch and scans the shortest, earlier branch on ties,
        // in walk order for the first node present in all the others. Example: branches A and B
        // both continuing to C give [A, C] and [B, C]; A is absent from the second list, so C is
        // returned and cpaths receives A and B. A one-branch fork returns its first node, since
        // nothing remains to compare; a fork with no branches fails on paths.get(0); branches that
        // never meet give null.
        OozieNode commonParent = null;

        List<List<OozieTreeNode>> paths = new ArrayList<List<OozieTreeNode>>();
        for (OozieNode n : node.getPaths()) {
            List<OozieTreeNode> parents = new ArrayList<OozieTreeNode>();
            OozieTreeNode tn = new OozieTreeNode(n, node);
            parents.add(tn);
            goToEnd(tn, parents);
            paths.add(parents);
        }

        List<OozieTreeNode> least = paths.get(0);
        for (int i = 1; i < paths.size(); i++) {
            List<OozieTreeNode> l = paths.get(i);
            if (l.size() < least.size())
                least = l;
        }

        // Remove least from paths
        paths.remove(least);
        for (OozieTreeNode n : least) {
            boolean match = true;
            for (List<OozieTreeNode> l : paths) {
                if (!l.contains(n))
                    match = false;
            }
            if (!match)
                continue;
            commonParent = n.node;

            // Removes every entry for the common node from each list and keeps its recorded
            // predecessor, so cpaths gets each distinct node that steps directly into it on any
            // branch; the removals touch only these local lists.
            if (cpaths != null) {
                Set<OozieNode> set = new HashSet<OozieNode>();
                OozieTreeNode parent = n;
                while (least.contains(n)) {
                    int idx = least.indexOf(n);
                    parent = least.remove(idx);
                    set.add(parent.parent);
                }

                for (List<OozieTreeNode> l : paths) {
                    while (l.contains(n)) {
                        int idx = l.indexOf(n);
                        n = l.remove(idx);
                        set.add(n.parent);
                    }
                }
                cpaths.addAll(set);
            }

            break;
        }

        return commonParent;
    }

    /**
     * Finds the same meeting node as findCommonParentWithPaths but fills cpaths with whole routes:
     * from the meeting node it keeps stepping to the recorded parent of the last list entry for
     * the current node until that node has no entry, which is the fork itself. With branches A and
     * B meeting at C this collects A then F, and B then F, so cpaths holds A, B and the fork F.
     */
    protected OozieNode findCommonParentWithPaths2(OozieFork node, List<OozieNode> cpaths) {
        OozieNode commonParent = null;

        List<List<OozieTreeNode>> paths = new ArrayList<List<OozieTreeNode>>();
        for (OozieNode n : node.getPaths()) {
            List<OozieTreeNode> parents = new ArrayList<OozieTreeNode>();
            OozieTreeNode tn = new OozieTreeNode(n, node);
            parents.add(tn);
            goToEnd(tn, parents);
            paths.add(parents);
        }

        List<OozieTreeNode> least = paths.get(0);
        for (int i = 1; i < paths.size(); i++) {
            List<OozieTreeNode> l = paths.get(i);
            if (l.size() < least.size())
                least = l;
        }

        // Remove least from paths
        paths.remove(least);
        for (OozieTreeNode n : least) {
            boolean match = true;
            for (List<OozieTreeNode> l : paths) {
                if (!l.contains(n))
                    match = false;
            }
            if (!match)
                continue;
            commonParent = n.node;

            if (cpaths != null) {
                Set<OozieNode> set = new HashSet<OozieNode>();
                OozieTreeNode parent = n;
                OozieNode temp = parent.parent;
                while (temp != null) {
                    set.add(temp);
                    OozieTreeNode df = null;
                    for (OozieTreeNode nn : least) {
                        if (nn.equals(temp))
                            df = nn;
                    }
                    if (df != null)
                        temp = df.parent;
                    else
                        temp = null;
                }

                for (List<OozieTreeNode> l : paths) {
                    // Each other list is entered at its first entry for the meeting node, found
                    // through node equality, and followed back the same way.
                    int idx = l.indexOf(parent);
                    temp = l.get(idx).parent;
                    while (temp != null) {
                        set.add(temp);
                        OozieTreeNode df = null;
                        for (OozieTreeNode nn : l) {
                            if (nn.equals(temp))
                                df = nn;
                        }
                        if (df != null)
                            temp = df.parent;
                        else
                            temp = null;
                    }
                }
                cpaths.addAll(set);
            }

            break;
        }

        return commonParent;
    }

    /**
     * Walks backward from node and returns the first fork met whose join appears in outside, the
     * nodes downstream of some point; forks whose join is not there are passed through like
     * actions. Running out of predecessors or reaching a null node gives start, and a join with no
     * inputs gives null.
     */
    protected OozieNode gotToStartOrFork(OozieNode node, List<OozieTreeNode> outside) {

        if (node == null)
            return start;

        if (node instanceof OozieFork) {
            boolean isOutside = false;
            for (OozieTreeNode tn : outside) {
                if (tn.node == ((OozieFork) node).getJoin()) {
                    isOutside = true;
                    break;
                }
            }
            if (!isOutside)
                if (node.getFromOk() != null)
                    return gotToStartOrFork(node.getFromOk(), outside);
                else if (node.getFromFail() != null)
                    return gotToStartOrFork(node.getFromFail(), outside);
                else
                    return start;
            else
                return node;
        } else if (node instanceof OozieJoin) {
            // only the first path of the join is followed
            for (OozieNode n : ((OozieJoin) node).getPaths()) {
                return gotToStartOrFork(n, outside);
            }
            return null;
        } else {
            if (node.getFromOk() != null)
                return gotToStartOrFork(node.getFromOk(), outside);
            else if (node.getFromFail() != null)
                return gotToStartOrFork(node.getFromFail(), outside);
            else
                return start;
        }
    }

    // This method determines whether there is a nested join started
    // at node
    // (Is a decendent of any of the successors of node)
    protected OozieNode findCommonChild(OozieJoin node) {
        // Returns the first node every input of the join reaches going backward, without
        // collecting the nodes that leave it.
        return findCommonChildWithPaths(node, null);
    }

    /**
     * Same search as findCommonParentWithPaths, run over goToStart lists. Because a backward walk
     * records the later node as each entry's parent, cpaths receives the nodes leaving the common
     * node toward the join: fork F with branches A and B joined at J gives F, with A and B in
     * cpaths.
     */
    protected OozieNode findCommonChildWithPaths(OozieJoin node, List<OozieNode> cpaths) {
        OozieNode commonChild = null;

        List<List<OozieTreeNode>> paths = new ArrayList<List<OozieTreeNode>>();
        for (OozieNode n : node.getPaths()) {
            List<OozieTreeNode> children = new ArrayList<OozieTreeNode>();
            OozieTreeNode tn = new OozieTreeNode(n, node);
            children.add(tn);
            goToStart(tn, children);
            paths.add(children);
        }

        List<OozieTreeNode> least = paths.get(0);
        for (int i = 1; i < paths.size(); i++) {
            List<OozieTreeNode> l = paths.get(i);
            if (l.size() < least.size())
                least = l;
        }

        // Remove least from paths
        paths.remove(least);
        for (OozieTreeNode n : least) {
            boolean match = true;
            for (List<OozieTreeNode> l : paths) {
                if (!l.contains(n))
                    match = false;
            }
            if (!match)
                continue;
            commonChild = n.node;

            if (cpaths != null) {
                Set<OozieNode> set = new HashSet<OozieNode>();
                OozieTreeNode parent = n;
                while (least.contains(n)) {
                    int idx = least.indexOf(n);
                    parent = least.remove(idx);
                    set.add(parent.parent);
                }

                for (List<OozieTreeNode> l : paths) {
                    while (l.contains(n)) {
                        int idx = l.indexOf(n);
                        n = l.remove(idx);
                        set.add(n.parent);
                    }
                }
                cpaths.addAll(set);
            }

            break;
        }

        return commonChild;
    }

    /**
     * Redirects each child's edge into parent so it enters join instead, and records the child as
     * a join input. End actions send their ok transition to the join whatever it was; other
     * actions move whichever of their ok and error targets pointed at parent; a join child targets
     * the new join; a fork child swaps parent for the join among its branches. When parent is
     * itself a join, the child is dropped from its inputs.
     */
    public void insertJoin(OozieJoin join, OozieNode parent, List<OozieNode> children) {
        for (OozieNode child : children) {
            join.joinFrom(child);
            if (child instanceof OozieAction) {
                OozieAction action = (OozieAction) child;
                if (action.isEnd())
                    action.setOkTo(join);
                else {
                    if (parent == action.getErrorTo())
                        action.setErrorTo(join);
                    if (parent == action.getOkTo())
                        action.setOkTo(join);
                }
            } else if (child instanceof OozieJoin)
                ((OozieJoin) child).setTo(join);
            else if (child instanceof OozieFork) {
                OozieFork f = (OozieFork) child;
                f.getPaths().remove(parent);
                f.getPaths().add(join);
            }

            if (parent instanceof OozieJoin)
                ((OozieJoin) parent).getPaths().remove(child);
        }
    }

    /**
     * True when node is one of the nodes stepping directly into the first node all of the fork's
     * branches reach.
     */
    public boolean isInBetween(OozieNode node, OozieFork fork, OozieJoin join) {
        boolean ret = false;
        List<OozieNode> cpaths = new ArrayList<OozieNode>();
        findCommonParentWithPaths(fork, cpaths);
        if (cpaths.contains(node))
            ret = true;

        return ret;
    }

    /**
     * Builds the JAXB workflow in stages: descriptors and their predecessor lists, depth-first
     * wiring from jobs without dependencies, placement of leftover fork or join halves, splitting
     * joins shared by nested forks, routing end actions into enclosing joins, choosing the start
     * target, and emitting elements in DAG order. Each stage reads links written by the earlier
     * ones, so reordering them changes what the traversals see.
     */
    protected void create() {

        oozieWorkflow = m_oozieFactory.createWORKFLOWAPP();

        oozieWorkflow.setName(flow.getName());
        oozieWorkflow.setStart(m_oozieFactory.createSTART());

        oozieWorkflow.setEnd(m_oozieFactory.createEND());
        oozieWorkflow.getEnd().setName(ENDNAME);

        // Add the hcat credentials for the user
        oozieWorkflow.setCredentials(m_oozieFactory.createCREDENTIALS());
        // Every workflow gets one hcat credential named after the user.
        CREDENTIAL credential = m_oozieFactory.createCREDENTIAL();
        oozieWorkflow.getCredentials().getCredential().add(credential);
        credential.setName(user);
        credential.setType("hcat");

        List<DisplayInfo> jobs = flow.getJobs();

        int count = jobs.size();
        // Indexed like the job list; entries for skipped items stay null, and the base node scan
        // below skips them.
        JobDescriptor[] nodes = new JobDescriptor[count];

        start = new OozieStart();
        end = new OozieEnd(ENDNAME);
        kill = new OozieKill(KILLNAME);
        kill.setMessage(m_bundle.getString("OozieWorkflowJob.KillMsg.txt"));

        // this for loop creates the node elements corresponding to the tasks
        for (int i = 0; i < count; i++) {
            DisplayInfo o = jobs.get(i);
            // Skipped items get no descriptor, so no action is ever emitted for them.
            if (!(o instanceof JobInfo))
                continue; // only jobs are supported
            else {
                JobInfo j = (JobInfo) o;
                if (j.isSubflow())
                    continue; // subflows are not supported
                JobDescriptor n = new JobDescriptor(j, flow);
                n.setDependencies(flow.getEvent(j.getId()));
                nodes[i] = n;
                mNodes.put(n.name, n);
            }
        }

        // this for loop sets up the relationships between the nodes
        for (JobDescriptor n : mNodes.values()) {
            // Fills each successor's predecessor lists by name; processJob uses fromok and
            // fromfail to build joins and backward links.
            for (DisplayInfo d : n.okSuccessors) {
                mNodes.get(d.getName()).addFromOk(n);
                mNodes.get(d.getName()).addPrecursor(n);
            }

            for (DisplayInfo d : n.failSuccessors) {
                mNodes.get(d.getName()).addFromFail(n);
                mNodes.get(d.getName()).addPrecursor(n);
            }
        }

        // Jobs without dependencies seed the depth-first wiring in job list order; a job not
        // reachable from them is never processed and never emitted.
        List<JobDescriptor> baseNodes = new ArrayList<JobDescriptor>();
        for (JobDescriptor node : nodes) {
            if (node != null && !node.hasDependencies())
                baseNodes.add(node);
        }

        for (JobDescriptor j : baseNodes) {
            if (!j.isProcessed())
                processJob(j);
        }

        // Resolve any remaining unmatched forks or joins
        for (int i = unmatchedForkJoins.size() - 1; i >= 0; i--) {
            // Unmatched halves are placed newest first.
            OozieNode n = unmatchedForkJoins.get(i);
            // A queued join closes a fork that found no partner: it is attached where the fork's
            // branches first meet, takes over the edges that entered that meeting node, and, when
            // the meeting node is a join, becomes one of its inputs in place of those edges.
            if (n instanceof OozieJoin) {
                OozieJoin join = (OozieJoin) n;
                OozieFork fork = join.getFork();
                DAG.add(join);
                List<OozieNode> paths = new ArrayList<OozieNode>();
                OozieNode node = findCommonParentWithPaths(fork, paths);
                // If the branches never meet, node is null and the join is left without a target,
                // which is written out as going to end.
                join.setTo(node);
                for (OozieNode child : paths) {
                    join.joinFrom(child);
                    if (child instanceof OozieAction) {
                        OozieAction action = (OozieAction) child;
                        if (action.isEnd())
                            action.setOkTo(join);
                        else {
                            if (node == action.getErrorTo())
                                action.setErrorTo(join);
                            if (node == action.getOkTo())
                                action.setOkTo(join);
                        }
                    } else if (child instanceof OozieJoin)
                        ((OozieJoin) child).setTo(join);
                    else if (child instanceof OozieFork) {
                        OozieFork f = (OozieFork) child;
                        f.getPaths().remove(node);
                        f.getPaths().add(join);
                    }

                    if (node instanceof OozieJoin)
                        ((OozieJoin) node).getPaths().remove(child);

                }
                if (node instanceof OozieJoin)
                    ((OozieJoin) node).joinFrom(join);
            } else if (n instanceof OozieFork) {
                // A queued fork opens a join that found no partner: it is placed after the common
                // node its inputs trace back to, branching to the nodes that left that node, and
                // each of those nodes now names the fork as its predecessor; when the common node
                // is start, the fork keeps no predecessor and becomes a root later.
                OozieFork fork = (OozieFork) n;
                OozieJoin join = fork.getJoin();
                DAG.add(fork);

                List<OozieNode> paths = new ArrayList<OozieNode>();
                OozieNode child = findCommonChildWithPaths(join, paths);
                if (child != start)
                    fork.setFromOk(child);
                for (OozieNode parent : paths) {
                    fork.addTransition(parent);
                    if (child instanceof OozieFork) {
                        OozieFork f = (OozieFork) child;
                        f.getPaths().remove(parent);
                        f.addTransition(fork);
                    }

                    if (parent instanceof OozieAction || parent instanceof OozieFork) {
                        if (parent.getFromFail() == null && parent.getFromOk() == null)
                            parent.setFromOk(fork);
                        if (child == parent.getFromFail())
                            parent.setFromFail(fork);
                        if (child == parent.getFromOk())
                            parent.setFromOk(fork);
                    } else if (parent instanceof OozieJoin) {
                        OozieJoin j = (OozieJoin) parent;
                        j.getPaths().remove(child);
                        j.joinFrom(fork);
                    }
                }
            }
        }

        // Check the DAG for nested Forks whose corresponding joins
        // merge to the same Join, and break them apart
        for (OozieNode n : DAG) {
            // Each fork whose join closes after joinA, if inputs of joinA come from more than one
            // such fork, has its join pulled back in front of joinA: inputs of that join not lying
            // between the fork and its meeting point bypass it to its old target, joinA's inputs
            // that do lie there move to it, and it then feeds joinA.
            if (n instanceof OozieJoin) {
                OozieJoin joinA = (OozieJoin) n;

                // outside holds every node downstream of joinA, so a fork counts below only if its
                // join lies after joinA.
                List<OozieTreeNode> outside = new ArrayList<OozieTreeNode>();
                OozieTreeNode jointn = new OozieTreeNode(joinA.getTo(), joinA);
                outside.add(jointn);
                goToEnd(jointn, outside);

                List<OozieNode> children = new ArrayList<OozieNode>();
                for (OozieNode node : joinA.getPaths()) {
                    // Each input yields the first fork met going back whose join closes after
                    // joinA, or start; duplicates are dropped.
                    OozieNode c = gotToStartOrFork(node, outside);
                    if (!children.contains(c))
                        children.add(c);
                }
                if (children.size() > 1) {
                    // num is taken before start is removed: [F1, start] gives 1 and covers F1 once
                    // start is gone, while [F1, F2] also gives 1 and only F1 is rearranged;
                    // removing start also keeps the cast to OozieFork below from meeting it.
                    int num = children.size() - 1;
                    if (children.contains(start))
                        children.remove(start);
                    for (int i = 0; i < num; i++) {
                        OozieFork st = (OozieFork) children.get(i);
                        OozieJoin joinB = st.getJoin();

                        List<OozieNode> cpaths = new ArrayList<OozieNode>();
                        // cpaths becomes every node on the routes from st to where its branches
                        // meet, minus the nodes downstream of joinA.
                        findCommonParentWithPaths2(st, cpaths);

                        // remove the outside paths
                        for (OozieTreeNode r : outside)
                            cpaths.remove(r.node);

                        // These are the nodes that need to remain between the two joins
                        // and so do all their children
                        List<OozieNode> removeMe = new ArrayList<OozieNode>();
                        // Inputs of joinB not on those routes skip joinB: an action's ok target or
                        // a join's target moves to joinB's target, with end turned into null, and
                        // that target records the node as its predecessor or input in place of
                        // joinB.
                        for (OozieNode ch : joinB.getPaths()) {
                            if (!cpaths.contains(ch)) {
                                OozieNode otherNode = ch;
                                OozieNode otherEnd = joinB.getTo();
                                // A null target is written out as the end node, so mapping end to
                                // null keeps the same destination.
                                if (otherEnd != null && otherEnd == end)
                                    otherEnd = null;
                                if (otherNode instanceof OozieAction)
                                    ((OozieAction) otherNode).setOkTo(otherEnd);
                                else if (otherNode instanceof OozieJoin)
                                    ((OozieJoin) otherNode).setTo(otherEnd);
                                removeMe.add(otherNode);

                                if (otherEnd != null) {
                                    if (otherEnd instanceof OozieFork || otherEnd instanceof OozieAction)
                                        otherEnd.setFromOk(otherNode);
                                    else if (otherEnd instanceof OozieJoin) {
                                        ((OozieJoin) otherEnd).getPaths().remove(joinB);
                                        ((OozieJoin) otherEnd).getPaths().add(otherNode);
                                    }
                                }
                            }
                        }
                        joinB.getPaths().removeAll(removeMe);

                        // Stick the new join between the two
                        removeMe.clear();
                        // joinA's inputs lying on st's routes now enter joinB, with the ok or
                        // error edge, join target or fork branch that pointed at joinA switched to
                        // joinB.
                        for (OozieNode path : joinA.getPaths()) {
                            if (cpaths.contains(path)) {
                                removeMe.add(path);
                                joinB.joinFrom(path);
                                if (path instanceof OozieAction) {
                                    if (((OozieAction) path).getOkTo() == joinA)
                                        ((OozieAction) path).setOkTo(joinB);
                                    if (((OozieAction) path).getErrorTo() == joinA)
                                        ((OozieAction) path).setErrorTo(joinB);
                                } else if (path instanceof OozieJoin)
                                    ((OozieJoin) path).setTo(joinB);
                                else if (path instanceof OozieFork) {
                                    ((OozieFork) path).getPaths().remove(joinA);
                                    ((OozieFork) path).getPaths().add(joinB);
                                }
                            }
                        }

                        joinA.getPaths().removeAll(removeMe);
                        // joinB then hands on to joinA, so the inner branches close before the
                        // shared join.
                        joinB.setTo(joinA);
                        joinA.joinFrom(joinB);
                    }
                }
            }
        }

        // End actions that lie inside a fork are routed to that fork's join
        List<OozieNode> children = new ArrayList<OozieNode>();
        for (OozieNode n : DAG)
            if (n instanceof OozieAction)
                if (((OozieAction) n).isEnd())
                    children.add(n);

        // Each end action's own downstream nodes serve as outside, so only a fork whose join still
        // lies ahead of the action counts; start or null leaves the action's targets unchanged.
        for (OozieNode n : children) {
            List<OozieTreeNode> outside = new ArrayList<OozieTreeNode>();
            OozieTreeNode jointn = new OozieTreeNode(n, null);
            outside.add(jointn);
            goToEnd(jointn, outside);
            OozieNode c = gotToStartOrFork(n, outside);
            if (c != null && c != start) {
                OozieFork f = (OozieFork) c;
                ((OozieAction) n).setOkTo(f.getJoin());
            }
        }

        // Collect the actions and forks with nothing leading into them
        List<OozieNode> roots = new ArrayList<OozieNode>();
        // Forks placed after start in the unmatched step have no predecessor and so count as roots
        // here.
        for (OozieNode n : DAG)
            if ((n instanceof OozieAction || n instanceof OozieFork) &&
                    n.getFromFail() == null &&
                    n.getFromOk() == null)
                roots.add(n);

        // Several roots fan out from start through FORK_0, id 0 being free because forkJoinId
        // starts at 1, and JOIN_0 is inserted where their paths first meet; with no roots, start
        // goes straight to end.
        if (roots.size() > 1) {

            OozieFork fork = new OozieFork("FORK_" + 0, "JOIN_" + 0);
            OozieJoin join = fork.getJoin();
            for (OozieNode n : roots) {
                fork.addTransition(n);
                n.setFromOk(fork);
            }

            start.setTo(fork);

            List<OozieNode> children1 = new ArrayList<OozieNode>();
            // children1 receives the nodes stepping into the first node all roots reach, and
            // insertJoin reroutes them into JOIN_0.
            OozieNode parent = findCommonParentWithPaths(fork, children1);
            insertJoin(join, parent, children1);

            DAG.add(fork);
            DAG.add(join);

        } else if (roots.isEmpty())
            start.setTo(end);
        else
            start.setTo(roots.get(0));

        // Add start, kill and end tags
        START oozieStart = m_oozieFactory.createSTART();
        // start's target was set by whichever of the three branches above ran.
        oozieStart.setTo(start.getTo().getName());
        oozieWorkflow.setStart(oozieStart);

        KILL oozieKill = m_oozieFactory.createKILL();
        oozieKill.setMessage(kill.getMessage());
        oozieKill.setName(kill.getName());
        // The kill node is added to the control node list ahead of every DAG node.
        oozieWorkflow.getDecisionOrForkOrJoin().add(oozieKill);

        END oozieEnd = m_oozieFactory.createEND();
        oozieEnd.setName(end.getName());
        oozieWorkflow.setEnd(oozieEnd);

        // Add forks, joins and actions
        for (OozieNode n : DAG) {
            if (n instanceof OozieFork) {
                FORK fork = m_oozieFactory.createFORK();
                fork.setName(n.getName());
                for (OozieNode t : ((OozieFork) n).getPaths()) {
                    FORKTRANSITION trans = m_oozieFactory.createFORKTRANSITION();
                    trans.setStart(t.getName());
                    fork.getPath().add(trans);
                }
                oozieWorkflow.getDecisionOrForkOrJoin().add(fork);
            } else if (n instanceof OozieJoin) {
                JOIN join = m_oozieFactory.createJOIN();
                OozieJoin j = (OozieJoin) n;
                // A join without a target is written as going to the end node.
                if (((OozieJoin) n).getTo() == null)
                    join.setTo(end.getName());
                else
                    join.setTo(j.getTo().getName());
                join.setName(n.getName());
                oozieWorkflow.getDecisionOrForkOrJoin().add(join);
            } else if (n instanceof OozieAction) {
                OozieAction action = (OozieAction) n;
                ACTION oozieAction = m_oozieFactory.createACTION();
                ACTIONTRANSITION onok = m_oozieFactory.createACTIONTRANSITION();
                ACTIONTRANSITION onerr = m_oozieFactory.createACTIONTRANSITION();
                // Unset transitions get defaults: ok goes to the end node and error to the kill
                // node, so a job with no successors ends the workflow and a failure without an
                // error successor kills it.
                if (action.getOkTo() == null)
                    onok.setTo(ENDNAME);
                else
                    onok.setTo(action.getOkTo().getName());
                if (action.getErrorTo() == null)
                    onerr.setTo(KILLNAME);
                else
                    onerr.setTo(action.getErrorTo().getName());
                oozieAction.setOk(onok);
                oozieAction.setError(onerr);
                oozieWorkflow.getDecisionOrForkOrJoin().add(oozieAction);

                // The lookup relies on each action carrying its descriptor's name, the key used in
                // mNodes.
                JobDescriptor job = mNodes.get(action.getName());
                buildCommandline(oozieAction, job, flow);
                if (job.packages != null)
                    packages.addAll(job.packages);
            }
        }

        // The script is built only after every action was emitted, because buildCommandline fills
        // scripts as a side effect.
        buildJobScript();
        m_oozieFactory.createWorkflowApp(oozieWorkflow);

        // Adds the workflow schema package so the set passed to getXml covers the generated
        // classes.
        packages.add(WORKFLOWAPP.class.getPackage());
    }

    /**
     * Writes one sh script holding a function per entry of scripts, then a loop over its arguments
     * that calls the function named by each one. A shell action passes its function name, such as
     * load_0, as its only argument, so one uploaded script serves every shell action; an argument
     * matching no function falls through the case and is skipped.
     */
    private void buildJobScript() {

        StringBuilder s = new StringBuilder();

        s.append("#!/bin/sh\n");
        s.append("dir=`pwd`\n");

        // Each body comes from buildSubJobScript and sets status before the appended return.
        for (Map.Entry<String, String> entry : scripts.entrySet()) {
            s.append(entry.getKey());
            s.append("()\n{\n");
            s.append(entry.getValue());
            s.append("return $status\n");
            s.append("\n}\n");
        }
        s.append("while test $# -gt 0; do\n");
        s.append(" case \"${1}\" in\n");
        for (Map.Entry<String, String> entry : scripts.entrySet()) {
            s.append(entry.getKey());
            s.append(")\n");
            s.append("   " + entry.getKey());
            s.append("\n;;\n");
        }
        s.append("esac\n");
        s.append("shift\n");
        s.append("done\n");
        s.append("\n\n");

        jobscript = s.toString();
        Debug(jobscript);
    }

    /**
     * Builds the function body for one shell action: variables for the executable, input file and
     * argument string, then the command, its exit status and an upload of any log files.
     */
    private String buildSubJobScript(String command, String[] args, String input) {
        // Redirect an hdfs log file parameter to a local log directory that is
        // uploaded to hdfs after the command runs, and point an hdfs input file
        // parameter at its local copy in the working directory

        String script = "";
        String hdfslogloc = "";

        StringBuilder s = new StringBuilder();
        s.append("executable=\"");
        s.append(command);
        s.append("\"\n");
        boolean hdfslog = false;
        boolean hdfsfile = false;
        String argstring = "";
        boolean logarg = false;
        for (String arg : args) {
            // Blank pieces, such as the empty one produced by the leading space of the parameter
            // string, are dropped.
            if (!arg.trim().equals("")) {
                // Quotes are escaped because the argument list is later placed inside a
                // double-quoted args assignment.
                arg = arg.replace("\"", "\\\"");
                if (logarg) {
                    logarg = false;
                    if (arg.toLowerCase().startsWith(HDFSPrefix) || arg.toLowerCase().startsWith(MAPRPrefix)) {
                        hdfslog = true;
                        hdfslogloc = arg.substring(arg.indexOf("://") + 2, arg.lastIndexOf("/"));
                        s.append("mkdir log\n");
                        String name = arg.substring(arg.lastIndexOf("/") + 1);
                        s.append("logfile=\"$dir/log/");
                        s.append(name);
                        s.append("\"\n");
                        argstring += "$logfile ";
                    } else
                        argstring += arg + " ";
                } else if (arg.equals("-log")) {
                    logarg = true;
                    argstring += arg + " ";
                } else {
                    // An argument equal to the full input path is replaced by $infile, so the
                    // command reads whatever infile resolves to below.
                    if (arg.equals(input))
                        argstring += "$infile ";
                    else
                        argstring += arg + " ";
                }
            }
        }

        s.append("infile=\"");
        // For an hdfs or maprfs input, infile is the file name under the working directory, where
        // the shell action's file list places it; any other input is used as given.
        if (input.toLowerCase().startsWith(HDFSPrefix) || input.toLowerCase().startsWith(MAPRPrefix)) {
            String name = input.substring(input.lastIndexOf("/") + 1);
            s.append("$dir/");
            s.append(name);
            s.append("\"\n");
        } else {
            s.append(input);
            s.append("\"\n");
        }

        s.append("args=\"");
        s.append(argstring);
        s.append("\"\n\n");

        // $cmd is expanded unquoted, so the shell splits it into words again at spaces.
        s.append("cmd=\"$executable $args\"\n");
        s.append("$cmd\n\n");
        s.append("status=$?\n\n");
        // The put runs only when the log directory exists and has content; with no distributed
        // -log value, hdfslogloc stays empty.
        s.append("if [ \"$(ls -A log)\" ]; then\n");
        s.append("  hdfs dfs -put -f log/* ");
        s.append(hdfslogloc);
        s.append("\n");
        s.append("fi\n");
        s.append("exit $status\n");

        script = s.toString();
        Debug(script);
        return script;
    }

    /**
     * Fills the ACTION for one job according to its type; shell jobs also register a function body
     * in scripts under a unique name, so buildJobScript must run after every call.
     */
    private void buildCommandline(ACTION action, JobDescriptor node, FlowInfo flow) {
        action.setName(node.name);

        switch (node.type) {
        case SHELL:
            SHELL sh = m_oozieFactory.createSHELL();
            String cmdline = node.info.getCommandLine();
            String command = cmdline.split(" ")[0];
            String parms = cmdline.substring(command.length());
            String[] args = parms.split(" ");
            // The input path is the source directory joined to the job's source file, adding a
            // slash only when the directory lacks one.
            String input = node.info.getSourceDir().getPath();
            if (!input.endsWith("/"))
                input += "/";

            input += node.sourceFile;

            String script = buildSubJobScript(command, args, input);
            String scriptname = node.name + "_" + ident++;
            scripts.put(scriptname, script);

            // The shell action always runs the shared script, passing this job's function name,
            // and ships the script with it.
            sh.setExec(getScriptFileName());
            sh.getArgument().add(scriptname);
            sh.getFile().add(getScriptFileName());
            if (input.toLowerCase().startsWith(HDFSPrefix))
                sh.getFile().add(input.substring(input.indexOf("/", HDFSPrefix.length())));
            else if (input.toLowerCase().startsWith(MAPRPrefix)) {
                sh.getFile().add(input.substring("maprfs://".length() - 1));
            }

            // Every shell action receives the same configuration block built from jobConfig.
            if (!jobConfig.isEmpty()) {
                // create the configuration object
                // populate the configuration
                CONFIGURATION configuration = m_oozieFactory.createCONFIGURATION();
                for (String key : jobConfig.stringPropertyNames()) {
                    String value = jobConfig.getProperty(key);
                    CONFIGURATION.Property prop = m_oozieFactory.createCONFIGURATIONProperty();
                    prop.setName(key);
                    prop.setValue(value);
                    configuration.getProperty().add(prop);
                }
                sh.setConfiguration(configuration);
            }

            sh.setJobTracker(jobTracker);
            sh.setNameNode(defaultFS);
            sh.getJobXml();

            String jobEnv = node.info.getSchedulerResources();
            String envVars = flow.getJobDefaultEnvironmentVariables();

            String[] vars = null;

            // Job-level environment settings replace the flow defaults rather than merging with
            // them; either string is split on semicolons and empty entries are skipped.
            if (jobEnv != null && jobEnv.length() > 0)
                vars = jobEnv.split(";");
            else if (envVars != null && envVars.length() > 0)
                vars = envVars.split(";");

            if (vars != null) {
                for (int i = 0; i < vars.length; i++) {
                    if (!vars[i].isEmpty())
                        sh.getEnvVar().add(vars[i]);
                }
            }

            action.setShell(sh);
            break;

        // Sub-workflow jobs get an empty sub-workflow element.
        case SUB_WORKFLOW:
            SUBWORKFLOW subworkflow = m_oozieFactory.createSUBWORKFLOW();
            action.setSubWorkflow(subworkflow);
            break;

        case OTHER:
            JAXBElement other = null;
            action.setOther(other);
            break;

        default:
            break;
        }
    }
}
