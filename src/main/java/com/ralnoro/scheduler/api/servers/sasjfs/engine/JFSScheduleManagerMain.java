package com.ralnoro.scheduler.api.servers.sasjfs.engine;

import com.ralnoro.scheduler.api.servers.sasjfs.SASJFScheduler;
import com.ralnoro.scheduler.model.SchedulerServerInfo;
import com.ralnoro.svcs.content.document.client.DocumentService;
import com.ralnoro.svcs.content.folder.client.FolderService;
import com.ralnoro.svcs.content.navigation.client.NavigationService;
import com.ralnoro.svcs.dav.client.DAVContentServiceInterface;

import java.util.Properties;

import javax.naming.Context;

import org.apache.activemq.broker.BrokerService;

/**
 * Starts the job flow scheduler service outside its web application:
 * <pre>
 * java [-Dralnoro.content.dir=&lt;dir&gt;] ...JFSScheduleManagerMain [-jmsUrl tcp://localhost:61616] [-name &lt;scheduling server&gt;] [-broker &lt;url&gt;]
 * </pre>
 * The flows and histories are kept in the content store (the directory named by
 * ralnoro.content.dir); -broker first starts a JMS broker (not persistent) on the given url.
 * The service runs until it is sent the request "exit".
 */
public class JFSScheduleManagerMain {

	private static final String SASJFSROOT_FOLDER = "sascontent/System/Applications/SAS Scheduler/SASJFSRoot";

	public static void main(String[] args) throws Exception {
		String jmsUrl = "tcp://localhost:61616";
		String name = "SASJFS";
		// Each option takes the next argument as its value; an option left without one at the end
		// is ignored, and unknown arguments are skipped one at a time.
		for (int i = 0; i + 1 < args.length; i++) {
			if (args[i].equalsIgnoreCase("-jmsUrl")) {
				jmsUrl = args[++i];
			} else if (args[i].equalsIgnoreCase("-name")) {
				name = args[++i];
			} else if (args[i].equalsIgnoreCase("-broker")) {
				// The broker is started before initJMS below so that -jmsUrl can point at it. It
				// is not persistent, so its queued messages are lost when the process ends.
				BrokerService broker = new BrokerService();
				broker.setPersistent(false);
				broker.setUseJmx(false);
				broker.addConnector(args[++i]);
				broker.start();
			}
		}

		SchedulerServerInfo info = new SchedulerServerInfo();
		info.setName(name);
		JFSScheduleManager manager = new JFSScheduleManager(info, null, null, null, SASJFScheduler.getLogger());

		FolderService folders = new FolderService();
		// The flow root folder is created under "/" before the manager gets its content services.
		folders.createFolder(folders.getFolderByPath("/", FolderService.FOLDER_TYPE), SASJFSROOT_FOLDER, "");
		manager.setDavPersistance(new DAVContentServiceInterface() {
		}, new DocumentService(), folders, new NavigationService());

		Properties config = new Properties();
		// initJMS comes last; ActiveMQ resolves the JNDI names against jmsUrl.
		config.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.apache.activemq.jndi.ActiveMQInitialContextFactory");
		config.setProperty(Context.PROVIDER_URL, jmsUrl);
		manager.initJMS(config);
	}
}
