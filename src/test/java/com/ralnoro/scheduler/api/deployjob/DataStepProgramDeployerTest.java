/*
 * Exercises DataStepProgramDeployer, which turns a program file and a deployment directory into
 * job and deployed-job metadata, and also its JCL generators. Each build or update returns a
 * DeployedJob whose commitChanges writes to the test's own store. Results are read back through a
 * separate store, and command lines are compared after commandLine collapses their spaces. The JCL
 * tests fill a template's $USER$ and $INPUT$ markers and switch between its data set and file
 * system SYSIN lines by commenting one pair out. Invalid job names and missing source files are
 * checked for the exception or error text they produce.
 */
package com.ralnoro.scheduler.api.deployjob;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.metadata.remote.Directory;
import com.ralnoro.metadata.remote.File;
import com.ralnoro.metadata.remote.JFJob;
import com.ralnoro.metadata.remote.Job;
import com.ralnoro.metadata.remote.MdFactoryImpl;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.scheduler.api.oma.CommandUtilities;
import com.ralnoro.scheduler.api.oma.DeployedJob;
import com.ralnoro.scheduler.api.oma.MetaUtilities;
import com.ralnoro.scheduler.api.servers.IWorkspaceServer;
import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.scheduler.model.SchedulerException;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Programs deployed as jobs on the DATA Step batch server of the stand-in metadata (command "sas -batch",
 * logs in /tmp/SASApp/Logs); each test works in its own object store and reads back from a fresh one.
 */
class DataStepProgramDeployerTest {

	/**
	 * Repository id in its two-part form, used by every metadata call in this class.
	 */
	private static final String REPOS = "A0000001.A5000001";

	/**
	 * Id of the DATA Step batch server looked up through getBatchServerComponent.
	 */
	private static final String DATA_STEP_SERVER = "A5000001.BS000001";

	/** A z/OS JCL template that reads its program from a data set. */
	private static final String TEMPLATE = "//SASJOB   JOB (ACCT),NOTIFY=$USER$\n"
			+ "//SASSTEP  EXEC SAS\n"
			+ "//SYSIN    DD DISP=SHR,\n"
			+ "//            DSN=$INPUT$\n"
			+ "//*SYSIN   DD PATHOPTS=(ORDONLY),\n"
			+ "//*           PATH='$INPUT$'\n";

	@TempDir
	Path m_dir;

	/**
	 * JUnit builds a new instance per test method by default, so each test gets its own store.
	 */
	private final MdObjectStore m_store = new MdFactoryImpl().createObjectStore();

	@Test
	void deploysAProgramAsAJobAndRedeploysItToAnotherDirectory() throws Exception {
		ServerComponent server = MetaUtilities.getBatchServerComponent(DATA_STEP_SERVER, m_store, REPOS);
		Path program = Files.writeString(m_dir.resolve("nightly.sas"), "data _null_; run;\n");

		// Builds the job from its name, program path and deployment directory; the objects are
		// written only by the commit below.
		DeployedJob djob = DataStepProgramDeployer.BuildMetaObjects("Nightly", program.toString(),
				directory(m_dir), server, null, m_store.getFactory(), m_store, REPOS);
		// If the commit fails, the error text becomes the failure message.
		assertTrue(djob.commitChanges(), djob.errorConditions());

		// Read back through a separate store by the id the deployed job was given.
		JFJob stored = MetaUtilities.getJFJob(djob.getId(), new MdFactoryImpl().createObjectStore(), REPOS);
		File source = DeployedJob.getSourceCode(stored);
		assertEquals("Nightly", stored.getName());
		assertEquals("nightly.sas", source.getFileName());
		assertEquals(m_dir.toString(), ((Directory) source.getDirectories().get(0)).getDirectoryName());
		// The log is named after the program's base name, so nightly.sas gives nightly.log, and
		// -sysin carries the full program path.
		assertEquals("sas -batch -log /tmp/SASApp/Logs/nightly.log -sysin " + program, commandLine(stored));

		Path moved = Files.createDirectory(m_dir.resolve("v2"));
		// A source object for the same program in the new v2 directory; its file name is set apart
		// from the object name.
		File movedSource = MetaUtilities.createSourceCodeObject("nightly", directory(moved), m_store, REPOS);
		movedSource.setFileName("nightly.sas");
		// Passes the job and deployed-job objects of the first deployment, so the update targets
		// that job.
		DeployedJob redeployed = DataStepProgramDeployer.UpdateMetaObjects(djob.getJobObject(),
				djob.getDeployedJobObject(), movedSource, null, null, server, null, m_store.getFactory(), m_store, REPOS);
		assertTrue(redeployed.commitChanges(), redeployed.errorConditions());

		stored = MetaUtilities.getJFJob(djob.getId(), new MdFactoryImpl().createObjectStore(), REPOS);
		// Only the -sysin path follows the move; the log path is unchanged.
		assertEquals("sas -batch -log /tmp/SASApp/Logs/nightly.log -sysin " + moved.resolve("nightly.sas"), commandLine(stored));
	}

	@Test
	void aMissingSourceFileIsReportedAndNotDeployed() throws Exception {
		ServerComponent server = MetaUtilities.getBatchServerComponent(DATA_STEP_SERVER, m_store, REPOS);
		// A job object made without any source file.
		Job job = MetaUtilities.createUserWrittenJobObject("Orphan", null, null, m_store, REPOS);

		// A null file is passed where the source belongs, and the deployer is expected to record
		// an error rather than throw.
		DeployedJob djob = DataStepProgramDeployer.BuildMetaObjects(job, null, "orphan", null, directory(m_dir),
				server, null, m_store.getFactory(), m_store, REPOS);

		assertTrue(djob.hasErrors());
		// The error text names the job and ends with a newline.
		assertEquals("The source file of job Orphan is not valid.\n", djob.errorConditions());
		// A job with errors must not commit, and a fresh store must find no job of that name.
		assertFalse(djob.commitChanges());
		assertFalse(MetaUtilities.doesJobExist("Orphan", new MdFactoryImpl().createObjectStore(), REPOS));
	}

	@Test
	void aJobNameWithInvalidCharactersIsRefused() throws Exception {
		ServerComponent server = MetaUtilities.getBatchServerComponent(DATA_STEP_SERVER, m_store, REPOS);

		// The colon in Nightly:Load makes the name invalid; only the start of the message is
		// checked.
		SchedulerException refused = assertThrows(SchedulerException.class,
				() -> DataStepProgramDeployer.BuildMetaObjects("Nightly:Load", "/tmp/nightly.sas", directory(m_dir),
						server, null, m_store.getFactory(), m_store, REPOS));

		assertTrue(refused.getLocalizedMessage().startsWith("The job name is not valid."), refused.getLocalizedMessage());
	}

	@Test
	void generatesZosJclForAProgramInTheUnixFileSystem() throws Exception {
		Path template = Files.writeString(m_dir.resolve("sas.jcl"), TEMPLATE);
		IWorkspace workspace = IWorkspaceServer.makeConnection("sasdemo", "secret",
				IWorkspaceServer.WORKSPACE_CLASSID, "localhost", 8591);
		String program = "/u/sasdemo/programs/nightly/warehouse/load_customer_accounts_and_orders_daily.sas";

		// Takes the program path, the user, the template path and a workspace connection.
		String jcl = DataStepProgramDeployer.GenerateJCLFromBatchServer(program, "SASDEMO", template.toString(), workspace);

		assertEquals("//SASJOB   JOB (ACCT),NOTIFY=SASDEMO\n"
				+ "//SASSTEP  EXEC SAS\n"
				+ "//*SYSIN   DD DISP=SHR,\n"
				+ "//*           DSN=$INPUT$\n"
				+ "//SYSIN    DD PATHOPTS=(ORDONLY),\n"
				+ "//            PATH='/u/sasdemo/programs/nightly/warehouse/load_customer+\n"
				+ "//             _accounts_and_orders_daily.sas'\n", jcl);
	}

	@Test
	void generatesZosJclForAProgramInADataSet() {
		// Given a file system path, the two-argument form opens the PATH lines. Applying it again
		// with a data set name must reopen the DSN lines, and the three-argument form then fills
		// $USER$.
		String ussTemplate = DataStepProgramDeployer.GenerateJCLFromTemplate("/u/sasdemo/nightly.sas", TEMPLATE);

		String jcl = DataStepProgramDeployer.GenerateJCLFromTemplate("SASDEMO.PROGRAMS(NIGHTLY)", "SASDEMO",
				DataStepProgramDeployer.GenerateJCLFromTemplate("SASDEMO.PROGRAMS(NIGHTLY)", ussTemplate));

		// Every $INPUT$ is filled, including the one in the commented PATH line, and no other text
		// changes.
		assertEquals(TEMPLATE.replace("$INPUT$", "SASDEMO.PROGRAMS(NIGHTLY)").replace("$USER$", "SASDEMO"), jcl);
	}

	@Test
	void aJobIsMadeWhenNoBatchServerOfItsTypeExists() throws Exception {
		// The type value 3 has no matching batch server in the store; the constructor must still
		// build the job.
		DeployedJob djob = new DeployedJob(new JobInfo("Stray", null, 3), m_store, REPOS);

		assertEquals("Stray", djob.getName());
	}

	@Test
	void theJclTemplateOfACommandWithoutADotIsFound() throws Exception {
		// The command path passed below has no extension; the template is expected to be found
		// beside it as sasbatch.jcl.
		Files.writeString(m_dir.resolve("sasbatch.jcl"), TEMPLATE);
		IWorkspace workspace = IWorkspaceServer.makeConnection("sasdemo", "secret",
				IWorkspaceServer.WORKSPACE_CLASSID, "localhost", 8591);

		String jcl = DeployedJob.generateJCLFromTemplate(workspace.FileService(), m_dir.resolve("sasbatch").toString(),
				null, null, "SASDEMO", m_dir.resolve("nightly.jcl").toString());

		// Only the first line is checked: it shows $USER$ filled in from the template.
		assertTrue(jcl.startsWith("//SASJOB   JOB (ACCT),NOTIFY=SASDEMO\n"), jcl);
	}

	/** A deployment directory object for a directory of the batch host. */
	private Directory directory(Path path) throws Exception {
		// The object is named after the last path element and points at the full path.
		Directory dir = MetaUtilities.createDirectoryObject(path.getFileName().toString(), m_store, REPOS);
		dir.setDirectoryName(path.toString());
		return dir;
	}

	/** The job's command line with its runs of spaces (left by the options the batch server leaves empty) made one. */
	private static String commandLine(JFJob job) throws Exception {
		// Example: " sas  -batch   -log x " becomes "sas -batch -log x"; the ends are trimmed
		// first, then each run of spaces becomes one.
		return CommandUtilities.getCommandLine(job).trim().replaceAll(" +", " ");
	}
}
