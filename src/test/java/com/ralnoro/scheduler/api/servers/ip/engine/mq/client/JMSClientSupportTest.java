/*
 * Puts a bare JMS message that carries an application ID and a rendezvous ID but no priority onto
 * the job queue before any job runner exists. It then starts a runner and checks that an ordinary
 * flow job still runs within 20 s. The runner and the cluster are stopped in finally whatever
 * happens.
 */
package com.ralnoro.scheduler.api.servers.ip.engine.mq.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.net.crypto.SealedString;
import com.ralnoro.scheduler.api.servers.ip.engine.AbstractUserSession;
import com.ralnoro.scheduler.api.servers.ip.engine.Job;
import com.ralnoro.scheduler.api.servers.ip.engine.TopLevelFlow;
import com.ralnoro.scheduler.api.servers.ip.engine.mq.EmbeddedCluster;

import java.io.File;
import java.nio.file.Path;
import java.util.Properties;

import javax.jms.Connection;
import javax.jms.Message;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JMSClientSupportTest {

	@Test
	void aJobMessageWithoutPriorityDoesNotStopTheJobRunner(@TempDir Path dir) throws Exception {
		EmbeddedCluster cluster = new EmbeddedCluster("priority-test", dir.resolve("store").toFile());
		cluster.startBroker();
		JMSClientSupport runner = null;
		try {
			// startMaster is inside the try so the broker is still stopped if the master fails to
			// take over.
			cluster.startMaster();
			Connection connection = new ActiveMQConnectionFactory("tcp://localhost:" + cluster.port).createConnection();
			try {
				Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
				Message odd = session.createMessage();
				odd.setStringProperty("applicationID", CommandLineJobRunner.COMMAND_LINE_APPLICATION_ID);
				odd.setStringProperty("rendevousID", "no-priority");
				// Sent straight to the queue by its broker-side name through a plain ActiveMQ
				// connection, not through JNDI.
				session.createProducer(session.createQueue("scheduler.pip.jobQueue")).send(odd);
			} finally {
				connection.close();
			}
			// The runner starts only after the odd message is waiting, so it meets that message
			// before the real job.
			runner = CommandLineJobServerFromMetadata.start(new String[] {
					cluster.writeSettings(dir.resolve("runner.properties").toFile(), new Properties()).getPath() });

			File marker = dir.resolve("ran").toFile();
			Job job = new Job(cluster.master.getLogger());
			job.setName("after");
			job.setCommand("touch " + marker);
			TopLevelFlow flow = new TopLevelFlow(cluster.master.getLogger());
			flow.setName("after");
			flow.addSubItem(job);
			AbstractUserSession user = cluster.master.createSession("tester", new SealedString("pw"));
			user.runFlows(user.addFlows(new TopLevelFlow[] { flow }));
			// Waits up to 20 s for the job's marker; the marker exists only if the runner survived
			// the odd message.
			long deadline = System.currentTimeMillis() + 20000;
			while (!marker.exists() && System.currentTimeMillis() < deadline) {
				Thread.sleep(200);
			}
			assertTrue(marker.exists());
		} finally {
			if (runner != null) {
				runner.shutdown(0);
			}
			cluster.stop();
		}
	}
}
