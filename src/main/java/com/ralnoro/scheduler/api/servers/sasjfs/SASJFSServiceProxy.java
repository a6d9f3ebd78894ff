/*
 * Connects to a remote scheduling service and forwards flow operations such as scheduling,
 * removal, history, hold and kill to it, adapting the results to the IConsole and IConfiguration
 * calls. maketheConnection finds a password in the session's user identities when none is given,
 * and builds the service proxy through getSchedProxy and refreshAppContext from a Spring XML
 * context on the classpath. It then connects and starts a thread that reloads the scheduled-flow
 * list into m_flows. The proxy, connected server, user ID, session and Spring context are static,
 * so every instance shares one connection; clearAppContext resets them. Most operations return
 * false, null, -2 or an empty list when no proxy exists or the service throws.
 */
package com.ralnoro.scheduler.api.servers.sasjfs;

import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.net.crypto.SealedString;
import com.ralnoro.scheduler.api.oma.MetaUtilities;
import com.ralnoro.scheduler.api.servers.IConfiguration;
import com.ralnoro.scheduler.api.servers.IConsole;
import com.ralnoro.scheduler.model.FlowHistory;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.JobRendererInfo;
import com.ralnoro.scheduler.model.RunHistory;
import com.ralnoro.scheduler.model.ScheduledFlowInfo;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.SchedulerResultSet;
import com.ralnoro.scheduler.model.SchedulerServerInfo;
import com.ralnoro.scheduler.visuals.swing.OperationThread;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserIdentityInterface;
import com.ralnoro.svcs.authentication.client.AuthenticationServiceInterface;
import com.ralnoro.svcs.authentication.client.SecurityContext;
import com.ralnoro.svcs.authentication.client.SecurityContextHolder;
import com.ralnoro.svcs.commons.webservice.omrclient.ServiceRegistryHelper;
import com.ralnoro.svcs.scheduling.client.SchedulingExceptionHolder;
import com.ralnoro.svcs.scheduling.client.SchedulingServiceInterface;
import com.ralnoro.workspace.Workspace;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.io.ClassPathResource;
import org.springframework.security.access.AccessDeniedException;

/**
 * Each instance targets the server passed to its constructor, but the connection fields below are
 * static. A later instance that connects to another server therefore overwrites the shared
 * m_connectedServer instead of adding a second connection.
 */
public class SASJFSServiceProxy extends SASJFScheduler implements IConsole,
        IConfiguration {

    /**
     * Only records the target server; no proxy or connection exists until maketheConnection runs.
     */
    public SASJFSServiceProxy(SchedulerServerInfo ditem) {
        m_schedulingServer = ditem;
    }

    /**
     * Returns true without reconnecting when the shared connected server has the same id as this
     * instance's server, for example both "A". Even on that shortcut, rc is true, so the
     * scheduled-flow reload thread at the end still starts.
     */
    @Override
    protected boolean maketheConnection(String username, SealedString passwd) {
        boolean rc = false;
        if (m_connectedServer != null && Objects.equals(m_connectedServer.getId(), m_schedulingServer.getId()))
            rc = true;
        else {
            // A null username falls back to the user ID last handed to clearAppContext.
            if (username == null)
                username = m_userID;

            // The password is searched for only when none was passed and a session context was
            // stored. Otherwise a null password ends the attempt at the check below.
            if (passwd == null && m_sessionContext != null) {
                try {
                // get the passwords from user scredentials
                String domain = null;
                // m_sc is set after a successful connect and is not reset by clearAppContext, so
                // later calls take the domain from it rather than from the server info.
                if (m_sc != null)
                    domain = MetaUtilities.getDomain(m_sc);
                else
                    domain = MetaUtilities.getDomain(m_schedulingServer);
                UserContextInterface uc = m_sessionContext.getUserContext();
                if (uc != null) {
                    @SuppressWarnings("unchecked")
                    List<UserIdentityInterface> identities = uc
                            .getIdentities();
                    // The first identity whose domain matches and whose principal or resolved user
                    // name equals the username supplies the password; break stops the search
                    // there. Any exception raised here, including a NullPointerException from a
                    // null domain or principal, reaches the catch below.
                    for (UserIdentityInterface uii : identities) {
                        if (uii.getDomain().equals(domain)
                                &&
                                (uii.getPrincipal().equals(username) ||
                                 uii.getResolvedUserName().equals(username))) {
                            passwd = uii.getCredential().toString() != null ? new SealedString(uii.getCredential().toString()):null;
                            break;
                        }
                    }
                }
                }
                catch (Exception ex) {
                    // Any failure while reading identities is treated as "no password", so the
                    // method returns false below instead of throwing.
                    passwd = null;
                }
            }

            // A connection is attempted only when both a user and a password are known.
            if (username == null || passwd == null)
                return false;

            // Builds the shared proxy only if no Spring context has been loaded yet. If
            // refreshAppContext fails, m_serviceProxy stays null, the block below is skipped and
            // rc stays false.
            getSchedProxy();
            // connect to the scheduing server
            // test the connection
            if (m_serviceProxy != null) {
                try {
                    // The sealed password is unwrapped to plain characters for the service call.
                    // The remaining empty strings and zeros are fixed arguments.
                    m_connectedServer = m_serviceProxy
                            .connectToSchedulingServer(
                                    m_schedulingServer, username,
                                    passwd != null ? String
                                            .valueOf(passwd.getCharacters()) : "", "",
                                    "", "", "", 0, 0);
                    if (m_connectedServer != null) {
                        // Saves the server component for the domain lookup above and records the
                        // user on the server info. The password is copied onto the server info
                        // only when MetaUtilities allows password caching; refreshAppContext's
                        // logon branch reads it from there.
                        m_sc = MetaUtilities.getSchedulerServer(m_connectedServer);
                        m_schedulingServer.setUsername(username);
                        if (MetaUtilities.isAllowPasswordCache())
                            m_schedulingServer.setPassword(passwd != null ? String
                                    .valueOf(passwd.getCharacters()) : "");
                        rc = true;
                    } else
                        rc = false;
                } catch (AccessDeniedException ade) {
                    // drop the proxy so it is fetched again
                    m_serviceProxy = null;
                } catch (Exception e) {
                    e.printStackTrace();
                    if (isDebug())
                        System.err.println(e.toString());
                    rc = false;
                }
            }
            // end the test now wakup the flows thread
        }
        // Only a successful connect or the same-server shortcut reaches this point; the runnables
        // are handed to an OperationThread named "SCHEDULEDFLOWS" and started.
        if (rc) {
            synchronized (this) {
                OperationThread threadOperation = new OperationThread(
                        "SCHEDULEDFLOWS", new cRunnableGenerateInfo(),
                        new cRunnableComplete());
                threadOperation.startThread();
            }
        }
        return rc;
    }

    /**
     * Reloads m_flows, passing the server id and the username stored on the server info as the two
     * arguments of _getScheduledFlows.
     */
    private class cRunnableGenerateInfo implements Runnable {
        cRunnableGenerateInfo() {
        }

        @Override
        public void run() {
            _getScheduledFlows(m_schedulingServer.getId(), m_schedulingServer.getUsername());
        }
    }

    private class cRunnableComplete implements Runnable {
        cRunnableComplete() {
        }

        @Override
        public void run() {
            synchronized (this) {
            }
        }
    }

    /**
     * Resets the shared state but passes the current user ID and session back in. The next
     * maketheConnection can then still fall back to that user and look up the password again.
     */
    @Override
    public boolean closeConnection() {
        clearAppContext(m_userID,m_sessionContext);
        // A null list makes deleteFlow reload the scheduled flows before it searches them.
        m_flows = null;
        try {
            if (m_serviceProxy != null)
                m_serviceProxy.disconnectFromSchedulingServer(m_schedulingServer);
            return true;
        } catch (SchedulingExceptionHolder e) {
            return false;
        }
    }

    /**
     * Picks one of two setups. If the workspace user context gives a registry access URL, that URL
     * is published as a system property and application-context.xml is loaded beside
     * SASJFScheduler. Otherwise the server host and a fixed port go into system properties and
     * application-context2.xml is loaded, followed by a logon. Both branches assign m_serviceProxy
     * and m_appContext only at their end, so an exception leaves the previous values in place.
     */
    public synchronized void refreshAppContext() {
        try {
            _serviceRegistryURL = ServiceRegistryHelper.getClientAccessURL(Workspace.getWorkspace().getUserContext());
            if (_serviceRegistryURL != null) {
                // The property is set before the bean definitions are loaded and refreshed, so it
                // is already present when the context builds its beans.
                System.setProperty("registry.url", _serviceRegistryURL);

                // update w/ configuration file

                GenericApplicationContext ctx = new GenericApplicationContext();
                // Using SASJFScheduler's class loader lets the context resolve the XML resource
                // and bean classes the same way as the ClassPathResource below.
                ClassLoader classLoader = SASJFScheduler.class.getClassLoader();
                ctx.setClassLoader(classLoader);

                // type safe bean definition reader
                XmlBeanDefinitionReader beanReader = new XmlBeanDefinitionReader(
                        ctx);

                ClassPathResource contextResource = new ClassPathResource(
                        "application-context.xml", SASJFScheduler.class);
                beanReader.loadBeanDefinitions(contextResource);
                // A GenericApplicationContext must be refreshed before beans can be fetched from
                // it.
                ctx.refresh();

                m_serviceProxy = ctx
                        .getBean(SchedulingServiceInterface.class);

                // getSchedProxy treats a non-null context as already built, so this assignment
                // comes last. A failure earlier in the branch lets the next call try again.
                m_appContext = ctx;
            } else {
                System.setProperty("registry.host",
                        m_schedulingServer.getHost());
                // The port is fixed at 8080 and does not come from the server info.
                String port = "8080";
                System.setProperty("registry.port", port);

                ApplicationContext ctx = new ClassPathXmlApplicationContext(
                        "application-context2.xml", SASJFScheduler.class);

                AuthenticationServiceInterface authProxy = ctx
                        .getBean(AuthenticationServiceInterface.class);

                // Logs on with the username and password stored on the server info, which
                // maketheConnection fills in after a successful connect.
                SecurityContext securityContext = authProxy
                        .logon(m_schedulingServer.getUsername(),
                                m_schedulingServer.getPassword());

                // The security context from the logon is installed in the holder before the
                // scheduling proxy is fetched from the same context.
                SecurityContextHolder.set(securityContext);

                m_serviceProxy = ctx
                        .getBean(SchedulingServiceInterface.class);
                m_appContext = ctx;
            }
        }
        catch (Exception e) {
            // Failures are silent outside debug mode; callers only see whether m_serviceProxy is
            // set.
            if (MetaUtilities.isDebug())
                System.err.println(e.toString());
        }
    }

    /**
     * Being static, this resets the connection for every instance at once. It also stores the user
     * and session that maketheConnection later uses for the username fallback and the password
     * lookup. m_sc is left unchanged.
     */
    public static void clearAppContext(String userID, SessionContextInterface sessionContext) {
        m_appContext = null;
        m_serviceProxy = null;
        m_connectedServer = null;
        m_userID = userID;
        m_sessionContext = sessionContext;
    }

    public final static String SASJFS_Running_Inside_ScheduleManager = "SASJFS_RunningInsideScheduleManager";
    /**
     * Most methods test this shared proxy for null and then return their failure value.
     */
    private static SchedulingServiceInterface m_serviceProxy = null;
    /**
     * Server returned by the last successful connect; maketheConnection compares its id with the
     * target's to skip reconnecting.
     */
    private static SchedulerServerInfo m_connectedServer = null;
    /**
     * Server component of the last connected server, used for the domain lookup in
     * maketheConnection.
     */
    private static ServerComponent m_sc = null; 
    private static String m_userID = null;
    /**
     * A null value makes getSchedProxy rebuild the Spring context and proxy.
     */
    private static ApplicationContext m_appContext = null;
    private static SessionContextInterface m_sessionContext = null;

    /**
     * Per-instance cache of scheduled flows. _getScheduledFlows replaces it, scheduleFlow and
     * scheduleFlowNow append to it, and closeConnection sets it to null.
     */
    private List<ScheduledFlowInfo> m_flows = new ArrayList<ScheduledFlowInfo>();

    private static String _serviceRegistryURL = null;

    /**
     * Rebuilds only when no context exists; an existing context is reused even if m_serviceProxy
     * is null.
     */
    protected void getSchedProxy() {
        if (m_appContext == null) {
            refreshAppContext();
        }
    }

    @Override
    public String getClassId() {
        return "8b4dc45a-f7c7-11e7-8c3f-9a214cf093ae"; //$NON-NLS-1$
    }

    /**
     * An existing proxy counts as connected without contacting the server. Otherwise this
     * delegates to the no-argument maketheConnection overload and turns a SchedulerException into
     * false.
     */
    private boolean checkConnection() {
        if (m_serviceProxy == null) {
            try {
                //make a connection
                return (maketheConnection());
            } catch (SchedulerException e) {
                if (MetaUtilities.isDebug())
                    System.err.println(e.toString());
            }
            return false;
        }
        return true;
    }

    /**
     * A flow counts as scheduled only if the service finds it by name and reports it as submitted.
     * Any exception from the lookup gives false.
     */
    @Override
    public boolean isFlowScheduled(String flowName) {
        // This is the only method here that connects on demand; the rest only test m_serviceProxy.
        if (!checkConnection())
            return false;

        if (m_serviceProxy != null) {

            try {
                FlowInfo foundFlow = m_serviceProxy.getFlowByName(flowName);
                if (foundFlow == null)
                    return false;
                return foundFlow.isFlowSubmitted();
            } catch (Exception ex) {
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean isFlowScheduled(FlowInfo _flow) {
        // Only the flow's name is used for the check.
        return isFlowScheduled(_flow.getName());
    }

    /**
     * A nonzero return value from the service counts as success; for example, 0 returns false and
     * adds nothing. On success the flow is appended to m_flows so deleteFlow can find it without a
     * reload. Every exception is wrapped in a SchedulerException with the original as its cause.
     */
    @Override
    public boolean scheduleFlow(FlowInfo flow)
            throws SchedulerException, UnsupportedOperationException,
            InvalidParameterException {
        if (m_serviceProxy != null) {
            try {
                SchedulerResultSet results = m_serviceProxy
                        .scheduleFlow(flow);
                boolean rc = (results.getReturnValue() != 0);
                if (rc) {
                    ScheduledFlowInfo sflow = new ScheduledFlowInfo(
                            flow.getName(), flow.getScheduleDefinitionId(),
                            flow.getScheduledUser(), flow.getTriggerId());
                    m_flows.add(sflow);
                }
                return rc;
            } catch (Exception e) {
                SchedulerException exc = new SchedulerException();
                exc.initCause(e);
                throw exc;
            }
        }
        return false;
    }

    /**
     * Sends the same scheduleFlow request as scheduleFlow. Here only SchedulingExceptionHolder is
     * wrapped, so runtime exceptions reach the caller unwrapped.
     */
    @Override
    public boolean scheduleFlowNow(FlowInfo _flow)
            throws SchedulerException, UnsupportedOperationException,
            InvalidParameterException {
        if (m_serviceProxy != null) {
            try {
                SchedulerResultSet results = m_serviceProxy
                        .scheduleFlow(_flow);
                boolean rc = (results.getReturnValue() != 0);
                if (rc) {
                    ScheduledFlowInfo sflow = new ScheduledFlowInfo(
                            _flow.getName(), _flow.getScheduleDefinitionId(),
                            _flow.getScheduledUser(), _flow.getTriggerId());
                    m_flows.add(sflow);
                }
                return rc;
            } catch (SchedulingExceptionHolder e) {
                SchedulerException exc = new SchedulerException();
                exc.initCause(e);
                throw exc;
            }
        }
        return false;
    }

    /**
     * Maps the service result to an int: a nonzero return value gives 0 and a zero return value
     * gives 2, so 5 becomes 0. A missing proxy also gives 2. The service always receives true,
     * whatever errorOnDelete holds.
     */
    @Override
    public int rescheduleFlow(FlowInfo _flow, boolean errorOnDelete)
            throws SchedulerException, UnsupportedOperationException {
        if (m_serviceProxy != null) {
            try {
                SchedulerResultSet results = m_serviceProxy.rescheduleFlow(
                        _flow, true);
                int rc = (results.getReturnValue() != 0) ? 0
                        : 2;
                return rc;
            } catch (SchedulingExceptionHolder e) {
                SchedulerException exc = new SchedulerException();
                exc.initCause(e);
                throw exc;
            }
        }
        return 2;
    }

    /**
     * triggerType is ignored; removal goes through the single-argument overload.
     */
    @Override
    public boolean removeFlow(FlowInfo _flow, String triggerType)
            throws UnsupportedOperationException, SchedulerException {
        return removeFlow(_flow);
    }

    @Override
    public boolean removeFlow(FlowInfo _flow)
            throws UnsupportedOperationException, SchedulerException {
        // Success means the service returned a flow object from unscheduling. m_flows is not
        // updated here.
        if (m_serviceProxy != null) {
            try {
                FlowInfo fInfo = m_serviceProxy.unscheduleFlow(_flow);
                return fInfo != null;
            } catch (SchedulingExceptionHolder e) {
                SchedulerException exc = new SchedulerException();
                exc.initCause(e);
                throw exc;
            }
        }
        return false;
    }

    /**
     * The id is resolved with getFlowByName, so the result depends on how the service matches
     * names. Errors give false instead of an exception.
     */
    @Override
    public boolean removeFlow(String _definitionID)
            throws UnsupportedOperationException {
        if (m_serviceProxy != null) {
            try {
                FlowInfo fInfo = m_serviceProxy
                        .getFlowByName(_definitionID);
                if (fInfo != null) {
                    fInfo = m_serviceProxy.unscheduleFlow(fInfo);
                    return fInfo != null;
                }
                return false;
            } catch (SchedulingExceptionHolder e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Returns the binding id of the first history entry, for example h1 from a list [h1, h2]. An
     * empty history, a service error and a missing proxy all give -2.
     */
    @Override
    public long getFlowInstance(FlowInfo _flow) {
        if (m_serviceProxy != null) {
            try {
                List<FlowHistory> histories = m_serviceProxy.getFlowHistory(_flow);
                if (histories.size() > 0) {
                    return histories.get(0).getIdDataBinding();
                } else
                    return -2L;
            } catch (SchedulingExceptionHolder e) {
                return -2L;
            }
        }
        return -2L;
    }

    @Override
    public String getFlowDefinition(String id) {
        if (m_serviceProxy != null) {
            try {
                return m_serviceProxy.getFlowDefinitionByScheduler(
                        m_schedulingServer.getId(), id);
            } catch (SchedulingExceptionHolder e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Only the first history entry is wrapped; later entries are ignored.
     */
    @Override
    public com.ralnoro.scheduler.api.servers.FlowHistory getFlowHistory(FlowInfo _flow) {
        if (m_serviceProxy != null) {
            try {
                List<FlowHistory> histories = m_serviceProxy.getFlowHistory(_flow);
                if (histories.size() > 0) {
                    com.ralnoro.scheduler.api.servers.FlowHistory h = new SASJFSFlowHistory(_flow.getName(), histories.get(0));
                    return h;
                } else
                    return null;
            } catch (SchedulingExceptionHolder e) {
                return null;
            }
        }
        return null;
    }

    /**
     * A negative count gives an empty list. Any other count does not limit the result, and every
     * history entry is wrapped with the flow's name.
     */
    @Override
    public List getFlowHistoryList(FlowInfo _flow, int count) {
        if (m_serviceProxy != null) {
            try {
                List results = new ArrayList();
                if (count < 0)
                    return results;
                List<FlowHistory> histories = m_serviceProxy.getFlowHistory(_flow);
                for (FlowHistory flowHistory : histories) {
                    com.ralnoro.scheduler.api.servers.FlowHistory h = new SASJFSFlowHistory(_flow.getName(), flowHistory);
                    results.add(h);
                }
                return results;
            } catch (SchedulingExceptionHolder e) {
                return new ArrayList();
            }
        }
        return new ArrayList();
    }

    /**
     * Always returns an empty list, whatever the arguments.
     */
    @Override
    public List getFlowHistoryList(String username, List _filterList, int count) {
        return new ArrayList();
    }

    /**
     * Passes count 0, which by the method above returns the whole history.
     */
    @Override
    public List getFlowHistoryList(FlowInfo _flow) {
        return getFlowHistoryList(_flow, 0);
    }

    /**
     * Same check as isFlowScheduled, so it may connect on demand.
     */
    @Override
    public boolean verifyFlowScheduled(FlowInfo _flow) {
        return isFlowScheduled(_flow);
    }

    /**
     * Unlike the FlowInfo overloads, each wrapper takes its name from the history record itself.
     * count goes to the service unchanged, and a service error leaves the list empty.
     */
    @Override
    public List<com.ralnoro.scheduler.api.servers.FlowHistory> getFlowHistoryList(String flowDefId, int count) {
        List<com.ralnoro.scheduler.api.servers.FlowHistory> results = new ArrayList<com.ralnoro.scheduler.api.servers.FlowHistory>();

        if (m_serviceProxy != null) {
            try {
                List<FlowHistory> list = m_serviceProxy
                        .getFlowHistoryByScheduler(m_schedulingServer.getId(), flowDefId,
                                count);
                Iterator<FlowHistory> it = list.iterator();
                while (it.hasNext()) {
                    FlowHistory hist = it.next();
                    SASJFSFlowHistory h = new SASJFSFlowHistory(hist.getFlowName(), hist);
                    results.add(h);
                }
            } catch (SchedulingExceptionHolder e) {
                if (isDebug())
                    System.err.println(e.toString());
            }
        }
        return results;
    }

    /**
     * hold, release, pause, resume and both kill methods pass this server's id with the given ids.
     * A SchedulingExceptionHolder becomes false and is printed to standard output in debug mode.
     */
    @Override
    public boolean holdFlow(String id)
            throws SchedulerException {
        if (m_serviceProxy != null) {
            try {
                return m_serviceProxy.holdFlow(m_schedulingServer.getId(), id);
            } catch (SchedulingExceptionHolder e) {
                if (isDebug())
                    System.out.println(e.toString());
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean releaseFlow(String id)
            throws SchedulerException {
        if (m_serviceProxy != null) {
            try {
                // Mirrors holdFlow with the release call.
                return m_serviceProxy.releaseFlow(m_schedulingServer.getId(), id);
            } catch (SchedulingExceptionHolder e) {
                if (isDebug())
                    System.out.println(e.toString());
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean pauseFlowInstance(String id)
            throws SchedulerException {
        if (m_serviceProxy != null) {
            try {
                // Mirrors holdFlow with the pause call.
                return m_serviceProxy.pauseFlowInstance(m_schedulingServer.getId(), id);
            } catch (SchedulingExceptionHolder e) {
                if (isDebug())
                    System.out.println(e.toString());
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean resumeFlowInstance(String id)
            throws SchedulerException {
        if (m_serviceProxy != null) {
            try {
                // Mirrors holdFlow with the resume call.
                return m_serviceProxy.resumeFlowInstance(m_schedulingServer.getId(), id);
            } catch (SchedulingExceptionHolder e) {
                if (isDebug())
                    System.out.println(e.toString());
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean killFlowInstance(String id)
            throws SchedulerException {
        if (m_serviceProxy != null) {
            try {
                // Mirrors holdFlow with the kill call.
                return m_serviceProxy.killFlowInstance(m_schedulingServer.getId(), id);
            } catch (SchedulingExceptionHolder e) {
                if (isDebug())
                    System.out.println(e.toString());
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean killItemInstance(String flowId, String itemId)
            throws SchedulerException {
        if (m_serviceProxy != null) {
            try {
                // Same pattern as killFlowInstance, with the job item id added.
                return m_serviceProxy.killItemInstance(m_schedulingServer.getId(), flowId, itemId);
            } catch (SchedulingExceptionHolder e) {
                if (isDebug())
                    System.out.println(e.toString());
                return false;
            }
        }
        return false;
    }

    /**
     * Synchronized on the instance, so the reload thread and getScheduledFlows never replace
     * m_flows at the same time. The whole list is replaced, and a null result becomes an empty
     * list so callers can iterate. A NoSuchMethodError, which the runtime throws when the linked
     * service class lacks the method, is always printed. Other exceptions leave the previous list
     * unchanged.
     */
    private void _getScheduledFlows(String username, String password) {
        synchronized (this) {
            if (m_serviceProxy != null) {
                try {
                    m_flows = m_serviceProxy.getScheduledFlowsByScheduler(username, password);
                    if (m_flows == null) {
                        m_flows = new ArrayList<ScheduledFlowInfo>();
                    }
                } catch (NoSuchMethodError nsme) {
                    System.err.println(nsme.toString());
                }
                catch (Exception e) {
                    if (isDebug())
                        System.err.println(e.toString());
                }
            }
        }
    }

    @Override
    public List<ScheduledFlowInfo> getScheduledFlows(String username, String password) {
        if (username == null)
            return null;

        _getScheduledFlows(username, password);

        return m_flows;
    }

    @Override
    public List<com.ralnoro.scheduler.api.servers.FlowHistory> getFlowHistoryList(String flowname, String username, int rowcount) {
        List<com.ralnoro.scheduler.api.servers.FlowHistory> results = new ArrayList<com.ralnoro.scheduler.api.servers.FlowHistory>();

        if (m_serviceProxy != null) {
            try {
                List<FlowHistory> list = m_serviceProxy
                        .getFlowHistoryByScheduler(m_schedulingServer.getId(), username, rowcount);
                Iterator<FlowHistory> it = list.iterator();
                while (it.hasNext()) {
                    FlowHistory hist = it.next();
                    if (hist.getFlowName().equals(flowname)) {
                        SASJFSFlowHistory h = new SASJFSFlowHistory(hist.getFlowName(), hist);
                        results.add(h);
                    }
                }
            } catch (SchedulingExceptionHolder e) {
                if (isDebug())
                    System.err.println(e.toString());
            }
        }
        return results;
    }

    @Override
    public List<RunHistory> getRunningJobs(String username, String password) {
        if (username == null || m_serviceProxy == null)
            return null;
        try {
            return m_serviceProxy.getRunningJobsByScheduler(username, password);
        } catch (SchedulingExceptionHolder e) {
            if (isDebug())
                System.out.println(e.toString());
        }
        return null;
    }

    @Override
    public boolean triggerFlow(String id) {
        if (m_serviceProxy == null)
            return false;
        try {
            return m_serviceProxy.triggerFlow(m_schedulingServer.getId(), id);
        } catch (InvalidParameterException e) {
            if (isDebug())
                System.err.println(e.toString());
        } catch (UnsupportedOperationException e) {
            if (isDebug())
                System.out.println(e.toString());
        } catch (SchedulingExceptionHolder e) {
            if (isDebug())
                System.out.println(e.toString());
        }
        return false;
    }

    @Override
    public boolean deleteFlow(String optionid) {
        try {
            if (m_flows == null)
                _getScheduledFlows(m_schedulingServer.getId(), m_schedulingServer.getUsername());
            for (int i = 0; i < m_flows.size(); i++) {
                ScheduledFlowInfo sflow = m_flows.get(i);
                if (Objects.equals(sflow.getScheduleDefinitionIdDataBinding(), optionid)) {
                    FlowInfo flow = m_serviceProxy.getFlowByName(sflow.getName());
                    return removeFlow(flow, null);
                }
            }
        } catch (SchedulerException e) {
            if (isDebug())
                System.err.println(e.toString());
        } catch (RuntimeException e) {
            if (isDebug())
                System.err.println(e.toString());
        } catch (SchedulingExceptionHolder e) {
        if (isDebug())
            System.out.println(e.toString());
        }
        return false;
    }

    @Override
    public StringBuffer getStandardOut(String flowId, String jobInstanceId)
            throws SchedulerException {
        StringBuffer buffer = null;
        if (m_serviceProxy != null) {
            try {
                buffer = m_serviceProxy.getStandardOutput(m_schedulingServer.getId(), flowId, jobInstanceId);
            } catch (SchedulingExceptionHolder e) {
                if (isDebug())
                    System.out.println(e.toString());
            }
        }
        return buffer;
    }

    @Override
    public StringBuffer getStandardError(String flowId, String jobInstanceId)
            throws SchedulerException {
        StringBuffer buffer = null;
        if (m_serviceProxy != null) {
            try {
                buffer = m_serviceProxy.getStandardError(m_schedulingServer.getId(), flowId, jobInstanceId);
            } catch (SchedulingExceptionHolder e) {
                if (isDebug())
                    System.out.println(e.toString());
            }
        }
        return buffer;
    }

    @Override
    public List<JobRendererInfo> getJobRenderers(String connectionId) {
        List<JobRendererInfo> list = null;
        if (m_serviceProxy != null) {
            try {
                list = m_serviceProxy.getJobRenderers(connectionId);
            } catch (SchedulingExceptionHolder e) {
                if (isDebug())
                    System.out.println(e.toString());
            }
        }
        return list;
    }


    @Override
    public List<String> getMessageQueues(String connectionId) {
        List<String> list = null;
        if (m_serviceProxy != null) {
            try {
                list = m_serviceProxy
                        .getMessageQueues(connectionId);
            } catch (SchedulingExceptionHolder e) {
                if (isDebug())
                    System.out.println(e.toString());
            }
        }
        return list;
    }

    @Override
    public List<Object> browseMessageQueue(String connectionId, String qname) {
        List<Object> list = null;
        if (m_serviceProxy != null) {
            try {
                list = m_serviceProxy
                        .getMessages(connectionId, qname);
            } catch (SchedulingExceptionHolder e) {
                if (isDebug())
                    System.out.println(e.toString());
            } catch (RuntimeException ex) {
                if (isDebug())
                    ex.printStackTrace();
            }
        }
        return list;
    }
}
