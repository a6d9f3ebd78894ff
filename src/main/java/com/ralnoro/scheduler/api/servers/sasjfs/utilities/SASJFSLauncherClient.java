package com.ralnoro.scheduler.api.servers.sasjfs.utilities;

import com.ralnoro.launcher.client.LaunchRequest;
import com.ralnoro.launcher.client.LauncherClient;
import com.ralnoro.launcher.client.LauncherClientAuthenticationException;
import com.ralnoro.launcher.client.LauncherClientDisconnectedException;
import com.ralnoro.launcher.client.OperatingSystem;
import com.ralnoro.launcher.client.Password;
import com.ralnoro.launcher.client.ProcessState;
import com.ralnoro.launcher.client.Product;
import com.ralnoro.launcher.client.ProductInfoRequest;
import com.ralnoro.net.crypto.SealedString;
import com.ralnoro.scheduler.api.oma.MetaUtilities;
import com.ralnoro.scheduler.api.servers.sasjfs.SASJFScheduler;
import com.ralnoro.scheduler.model.SchedulerException;

import java.util.ResourceBundle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class implements a barebones version of the launcher api. It contains functionality to authenticate with the client, 
 * verify that the client is licensed to run properly, and goes through the process of creating, running, locating the status of and finishing
 * a launcher process.
 * 
 */
public class SASJFSLauncherClient {
	
	private static final ResourceBundle m_bundle = MetaUtilities.getMyResourceBundle(SASJFSLauncherClient.class);
	private static final Logger LOGGER = LogManager.getLogger(SASJFScheduler.class);
	
	/**
	 * This is the product number that verifyLicense queries.
	 */
	private static int SETINTLICENSE = 1616;
	
	/**
	 * A single client is created per instance and holds the connection. getServerAuthentication
	 * must succeed before any other call is used.
	 */
	private LauncherClient _launcherClient = LauncherClient.create();
	private String _host;
	private Integer _port;
	private int _bufSize;
	private boolean _sslEnabled;
	
	private static String userCommandLine = " -user %s ";
	private static String keyCommandLine = " -key %s ";
	private static String ssl = " -ssl";
	
	 /**
     * Construct a SASJFSLauncherClient object with these description parameters
     * 
     */
	public SASJFSLauncherClient(String host, Integer port, int bufSize, boolean sslEnabled) {
		_host = host;
		_port = port;
		_bufSize = bufSize;
		_sslEnabled = sslEnabled;
	}
	
	/**
	 * This method will attempt to connect and authenticate a launcher client 
	 * 
	 * @return A status indicator (true indicating that authenticated and licensed, false otherwise)
	 */
	public boolean getServerAuthentication(String username, SealedString password) throws SchedulerException {
		
		boolean isLicensedConnection = false;
		// A null password is sent as an empty string.
		Password pw = Password.create((password!=null?String.valueOf(password.getCharacters()):""));
		try {
			// Authentication and runtime failures are logged and return false. Only licence and
			// disconnect problems throw.
			_launcherClient.connect(_host, _port, _sslEnabled, username, pw);
		} catch (final LauncherClientAuthenticationException cause) {
			LOGGER.error(cause.getMessage());
			return false;
		} catch (RuntimeException rte) { 
			LOGGER.error(rte.getMessage());
			return false;
		}
		if (_launcherClient != null) { 
			if (verifyLicense()) {
				isLicensedConnection = true;
			} else {		
				// The connection is closed before throwing, so an unlicensed client is not left
				// connected.
				closeServerAuthentication();
				isLicensedConnection = false;
				SchedulerException ex = new SchedulerException(m_bundle.getString("SASJFSLauncherClient.InvalidLicense.txt"), SASJFSLauncherClient.class, "SASJFSLauncherClient.InvalidLicense.txt", null);
				throw ex;
			}
		} else {
			LOGGER.error("Unable to create Launcher connection.");   
		}
		
		return isLicensedConnection;
	}
	
	/**
	 * This method will close an authenticated connection between the client and server
	 * @return A status indicator (true indicating that disconnected, false otherwise)
	 */
	public boolean closeServerAuthentication() {
		try {
			_launcherClient.disconnect();
		} catch (RuntimeException cause) {
			LOGGER.error(cause.getMessage());
			return false;
		}
		return true;
	}
	
	/**
	 * This method will verify that the client is licensed to run properly
	 * @return A status indicator (true indicating that client is licensed, false otherwise)
	 * @throws SchedulerException
	 */
	private boolean verifyLicense() throws SchedulerException {
		final ProductInfoRequest productInfoRequest = ProductInfoRequest.create(SETINTLICENSE);
		Product product = null;
		try {
			product = _launcherClient.productInfo(productInfoRequest);
		}
		catch(LauncherClientDisconnectedException e) {
			// A disconnect during the licence query is turned into a SchedulerException.
			SchedulerException ex = new SchedulerException(m_bundle.getString("SASJFSLauncherClient.Disconnected.txt"), SASJFSLauncherClient.class, "SASJFSLauncherClient.Disconnected.txt", null);
			throw ex;
		}
		return (product.isLicensed());
	}
	
	/**
	 * This method will take a command string and launch it using an already authenticated client.
	 * On servers other than Windows nothing is launched.
	 * @param command This string will represent the command that is to be executed
	 * @return True if the command was launched or the server is not Windows, false otherwise
	 */
	public boolean updateKey(String command, String user, SealedString password) {
		boolean updated = false;
		try { 
			OperatingSystem operatingSystem = this._launcherClient.getServerOperatingSystem();
			// Non-Windows servers report success without launching anything.
			if (!operatingSystem.isWindows()){
				return true;
			}	
			 // The credentials are appended as options. For example, command "x", user "u" and key
			 // "p" with SSL give "x -user u  -key p  -ssl". A null password is formatted as the
			 // text null.
			 command += String.format(userCommandLine, user);
			 command += String.format(keyCommandLine, password!=null?String.valueOf(password.getCharacters()):null);
			if (_sslEnabled) {
				command += ssl;
			}
			// Success here only means the launch was accepted. The process is never polled.
			updated = sendToLauncherNoPolling(command) != null;
		} catch (LauncherClientDisconnectedException e) {
			LOGGER.error(e.getMessage());
		}
		
		return updated;
	}
	
	/**
	 * This method will take a command string and execute it using an already authenticated client 
	 * @param command This string will represent the command that is to be executed
	 * @return The completion status (true for scheduled, false otherwise)
	 */
	public boolean scheduleFlow(String command, String user, SealedString password) {
		try { 
			OperatingSystem operatingSystem = this._launcherClient.getServerOperatingSystem();
			// If the operating system lookup fails because of a disconnect, the command is still
			// sent, without credentials.
			if (operatingSystem.isWindows()) {
				 command += String.format(userCommandLine, user);
				 command += String.format(keyCommandLine, password!=null?String.valueOf(password.getCharacters()):null);	
			}
			} catch (LauncherClientDisconnectedException e) {
			LOGGER.error(e.getMessage());
		}
			 
		return (sendToLauncher(command).compareTo(ProcessState.COMPLETED) == 0);
	}
	
	/**
	 * This method will take a command string and execute it using an already authenticated client to reschedule a flow
	 * @param command This string will represent the command that is to be executed
	 * @return 0 if the job completed successfully, 2 otherwise
	 */
	public int rescheduleFlow(String command, String user, SealedString password) {
		// Any final state other than COMPLETED, including SERVER_ERROR, leaves 2.
		int rc = 2;
		try {
			
			OperatingSystem operatingSystem = this._launcherClient.getServerOperatingSystem();
			if (operatingSystem.isWindows()){
				 command += String.format(userCommandLine, user);
				 command += String.format(keyCommandLine, password!=null?String.valueOf(password.getCharacters()):null);
			}
		} catch (LauncherClientDisconnectedException e) {
			LOGGER.error(e.getMessage());
		}
	
		ProcessState ps = sendToLauncher(command);
		if (ps.compareTo(ProcessState.COMPLETED) == 0) {
			rc = 0;
		}
		return rc;
	}
	
	/**
	 * This method will take a command string and execute it using an already authenticated client to unschedule a flow
	 * @param command This string will represent the command that is to be executed
	 * @return The completion status (true if job completed successfully, false otherwise)
	 */
	public boolean unschedule(String command) {
		return (sendToLauncher(command).compareTo(ProcessState.COMPLETED) == 0);
	}
	
	/**
	 * This method will take a command string and launch it using an already authenticated client 
	 * @param command This string will represent the command that is to be executed
	 * @return A status indicator (true indicating that the command was launched, false otherwise)
	 */
	public boolean execute(String command) {
		return (sendToLauncherNoPolling(command) != null);
	}
	
	/**
	 * This method uses an authenticated client to build, execute, and keep tabs on the status of a process. It will
	 * return the status of the process once it is finished.
	 * @param command this string will represent the command that is to be executed
	 * @return Once the process is finished, this method will return the status of the process (SERVER_ERROR if it could not be launched)
	 */
	public ProcessState sendToLauncher(String command) {
		LaunchRequest launchRequest = LaunchRequest.builder().command(command).build();
		com.ralnoro.launcher.client.Process process = null;
		try {
			process = _launcherClient.launch(launchRequest);
			// Status is polled once per second with no upper bound until the process terminates.
			while(process.hasTerminated() != true) {
				process = _launcherClient.status(process);
				
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				LOGGER.info("Process state: " + process.getState());
			}
			LOGGER.info("Has terminated, process state: " + process.getState());
		} catch(LauncherClientDisconnectedException e) {
			LOGGER.error(e.getMessage());
		}
		// SERVER_ERROR is returned only when the launch itself fails. A disconnect while polling
		// returns the last state that was received.
		return (process != null ? process.getState():ProcessState.SERVER_ERROR);
	}
	
	/**
	 * This method uses an authenticated client to build and launch a process without waiting for it to finish.
	 * @param command this string will represent the command that is to be executed
	 * @return The launched process (null if it could not be launched)
	 */
	public com.ralnoro.launcher.client.Process sendToLauncherNoPolling(String command) {
		LaunchRequest launchRequest = LaunchRequest.builder().command(command).build();
		com.ralnoro.launcher.client.Process process = null;
		try {
			process = _launcherClient.launch(launchRequest);
		} catch(LauncherClientDisconnectedException e) {
			LOGGER.error(e.getMessage());
		}
		return process;
	}
	
}
