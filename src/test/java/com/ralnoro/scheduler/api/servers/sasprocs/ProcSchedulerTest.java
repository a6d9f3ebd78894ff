/*
 * Checks that ProcScheduler turns the FlowHistory XML on its output fileref into OSFlowHistory
 * entries, and that it logs the statement it builds. Each test makes a ProcScheduler on the shared
 * workspace, writes the XML with writeOutput and calls getHistory or getUserHistory. It then
 * checks the log text and the parsed fields.
 */
package com.ralnoro.scheduler.api.servers.sasprocs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.iom.SAS.IBinaryStream;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SAS.StreamOpenMode;
import com.ralnoro.scheduler.api.servers.os.OSFlowHistory;
import com.ralnoro.scheduler.api.servers.os.OSScheduler;
import com.ralnoro.scheduler.model.SchedulerServerInfo;

import java.nio.charset.StandardCharsets;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * History is read from the FlowHistory XML that PROC SCHEDULER writes to the output fileref; SAS
 * is not run here, so the test writes that XML to the fileref the ProcScheduler assigned.
 */
class ProcSchedulerTest {

	/**
	 * A finished instance with State 0 and both times. Its XML month 3 is matched against Calendar
	 * month index 2, because GregorianCalendar counts months from 0.
	 */
	private static final String DONE = "<FlowHistory><InstanceName>sasdemo:Nightly#12</InstanceName>"
			+ "<FlowName>sasdemo:Nightly</FlowName><State>0</State><Status>0</Status>"
			+ "<StartTime><date year=\"2024\" month=\"3\" day=\"5\"/><time>08:30:00</time></StartTime>"
			+ "<FinishTime><date year=\"2024\" month=\"3\" day=\"5\"/><time>08:45:10</time></FinishTime>"
			+ "<ErrorCode>0</ErrorCode></FlowHistory>";

	/**
	 * A second instance with State 1, Status 2, ErrorCode 4 and no FinishTime element, which must
	 * read back as a null finish time.
	 */
	private static final String FAILED = "<FlowHistory><InstanceName>sasdemo:Weekly#3</InstanceName>"
			+ "<FlowName>sasdemo:Weekly</FlowName><State>1</State><Status>2</Status>"
			+ "<StartTime><date year=\"2024\" month=\"3\" day=\"4\"/><time>23:00:05</time></StartTime>"
			+ "<ErrorCode>4</ErrorCode></FlowHistory>";

	/**
	 * The same workspace is given to the ProcScheduler and used by writeOutput, so the fileref
	 * written here is the one the scheduler reads.
	 */
	private final IWorkspace m_workspace = new IWorkspace();

	private final OSScheduler m_scheduler = new OSScheduler(new SchedulerServerInfo(null, SchedulerServerInfo.ClassID_OS));

	@Test
	void readsFlowHistory() throws Exception {
		ProcScheduler proc = new ProcScheduler("sasdemo", m_scheduler, m_workspace, "/tmp/flows");
		writeOutput("<History>" + DONE + "</History>");

		List<OSFlowHistory> history = proc.getHistory("sasdemo:Nightly", 5);

		// The count 5 passed above appears as LASTN = 5 after the OUT= fileref.
		assertTrue(proc.getLog().toString().contains("FlowHistory 'sasdemo:Nightly' OUT=SCHTMPH/ LASTN = 5;"),
				proc.getLog().toString());
		assertEquals(1, history.size());
		OSFlowHistory done = history.get(0);
		assertEquals("sasdemo:Nightly", done.getFlowName());
		assertEquals("sasdemo:Nightly#12", done.getInstanceName());
		assertEquals(0, done.getState());
		// Times are compared in whole seconds, with milliseconds divided by 1000. The expected
		// calendar uses the default time zone.
		assertEquals(new GregorianCalendar(2024, 2, 5, 8, 30, 0).getTime().getTime() / 1000, done.getStartTime().getTime() / 1000);
		assertEquals(new GregorianCalendar(2024, 2, 5, 8, 45, 10).getTime().getTime() / 1000, done.getFinishTime().getTime() / 1000);
		proc.dispose();
	}

	@Test
	void readsUserHistory() throws Exception {
		ProcScheduler proc = new ProcScheduler("sasdemo", m_scheduler, m_workspace, "/tmp/flows");
		writeOutput("<History>" + DONE + FAILED + "</History>");

		List<OSFlowHistory> history = proc.getUserHistory("sasdemo", 0);

		// A count of 0 leaves LASTN out, so the statement ends right after OUT=SCHTMPH.
		assertTrue(proc.getLog().toString().contains("UserHistory 'sasdemo' OUT=SCHTMPH;"), proc.getLog().toString());
		assertEquals(2, history.size());
		// Entries come back in document order, so the second element is the failed instance.
		OSFlowHistory failed = history.get(1);
		assertEquals("sasdemo:Weekly", failed.getFlowName());
		assertEquals(1, failed.getState());
		assertEquals(2, failed.getStatus());
		assertEquals(4, failed.getErrorCode());
		assertNull(failed.getFinishTime());
		proc.dispose();
	}

	/** Writes what PROC SCHEDULER would write to the output fileref of the ProcScheduler. */
	private void writeOutput(String xml) throws Exception {
		IBinaryStream out = m_workspace.FileService().UseFileref("SCHTMPH")
				.OpenBinaryStream(StreamOpenMode.StreamOpenModeForWriting);
		out.Write(xml.getBytes(StandardCharsets.UTF_8));
		out.Close();
	}
}
