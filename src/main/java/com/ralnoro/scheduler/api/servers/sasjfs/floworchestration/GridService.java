/*
 * Wraps the grid job service's REST endpoints. It launches a job by POST, reads a job's status by
 * GET, stops a job by PUT, and lists queue names and resource names. Each call builds a header map
 * with an Accept media type and, when credentials are given, a Basic Authorization header. The
 * request goes through RestCall, and the JSON reply is mapped by a Jackson ObjectMapper that
 * ignores unknown properties. The jobs URL is fixed in the constructor, and the static templates
 * and terminal-status list are shared with callers that build request bodies and poll jobs.
 */
package com.ralnoro.scheduler.api.servers.sasjfs.floworchestration;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralnoro.grid.representations.Job;
import com.ralnoro.grid.representations.Queue;
import com.ralnoro.grid.representations.Queues;
import com.ralnoro.grid.representations.ResourceNames;
import com.ralnoro.scheduler.api.servers.sasjfs.engine.SASJFSProperties;
import com.ralnoro.scheduler.api.servers.sasjfs.sgmg.AuthenticationException;
import com.ralnoro.util.BASE64;
import com.ralnoro.util.SasPasswordEncodingException;
import com.ralnoro.util.SasPasswordString;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
* Functions to communicate with Grid Computing Architecture over REST.
*/
public class GridService extends AbstractBaseService implements IBaseService {
	
	/**
	* The logger.
	*/
	private static final Logger LOGGER = LogManager.getLogger(FlowOrchestrator.class);
	/**
	 * The {{...}} placeholders are left for the caller to replace. {{ver_num}} sits outside
	 * quotes, so it must be replaced by a JSON literal such as a number.
	 */
	private static final String _gridJobPostCmdJsonTemplate = "{ \"version\": {{ver_num}}, \"request\": {\"cmd\": \"{{command}}\", \"name\": \"{{name}}\"}}";
	/**
	 * Same body as the plain template plus a queue field, chosen by getGridProcessJsonTemplate
	 * when a non-empty queue name is given.
	 */
	private static final String _gridJobPostCmdJsonTemplatewithQueue = "{ \"version\": {{ver_num}}, \"request\": {\"cmd\": \"{{command}}\", \"name\": \"{{name}}\", \"queue\": \"{{queue}}\"}}";
	/**
	 * Set once in the constructor and also used as the POST target by launchProcess.
	 */
	private String _gridProcessesUrl ;
	/**
	 * Appended to _baseUrl by getAllQueues.
	 */
	private static String GET_QUEUES_URL = "/sasgrid/api/queues";
	/**
	 * Appended to _baseUrl by getAllResources.
	 */
	private static String GET_RESOURCES_URL = "/sasgrid/api/jobs/info";
	/**
	 * Job states treated as finished. Arrays.asList gives a fixed-size list, so callers of
	 * getStatusCompleteList get UnsupportedOperationException if they try to add or remove
	 * entries.
	 */
	private static final List<String> _statusCompleteList = Arrays.asList("COMPLETED", "FAILED", "LAUNCH-ERROR", "UNKNOWN", "KILLED", "HOST-FAILED", "KILLED-LIMIT");

	public GridService(String restAPIPath){

		super(restAPIPath);

		// _baseUrl is filled in by the superclass constructor, so this line must follow super. The
		// result is that base URL followed by /sasgrid/api/jobs.
		_gridProcessesUrl = _baseUrl + "/sasgrid/api/jobs";
	}
	
	/**
	 * 
	 * Launch a grid process
	 * 
	 * @return Job object or null.
	 * @throws IOException 
	 * @throws SasPasswordEncodingException 
	 * @throws AuthenticationException 
	 */
	public Job launchProcess(String processJson, PasswordAuthentication authToken, ExecutionItem executionItem ) throws IOException, SasPasswordEncodingException, AuthenticationException {
		// Stays null if the call returns no body or the body cannot be mapped to a Job.
		Job job = null;
		Map<String, String> requestProps = new HashMap<String, String>();
		
		if (authToken != null) {
			// Joins user and password as user:password with every double quote removed from the
			// password; for example a password ab"c is sent as abc. The UTF-8 bytes are
			// Base64-encoded as HTTP Basic authentication expects. With a null token no
			// Authorization header is sent.
			String pa = authToken.getUserName() + ":" + (new String(authToken.getPassword())).replace("\"", "");
			String authPass = com.ralnoro.util.BASE64.encode(pa.getBytes("UTF-8"));
			requestProps.put("Authorization", String.format("Basic %s", authPass));
		}
		
		
		// Asks the service to answer with the job media type, version 1.
		requestProps.put("Accept", "application/vnd.sas.sasgrid.job;version=1;charset=utf-8");
		
		// A malformed base URL throws MalformedURLException, an IOException, to the caller.
		URL restEndpoint = new URL(_gridProcessesUrl);
		
		String contentType = "application/vnd.sas.sasgrid.job.request;version=1;charset=utf-8";
		
		String requestBody = processJson;
		
		LOGGER.debug("Grid requestBody: " + requestBody);
		
		// The JSON body is sent exactly as given. Timeouts come from the global SASJFSProperties
		// values, not from parameters as in the other methods.
		RestCall rc = new RestCall(restEndpoint, "POST", requestProps, requestBody, contentType, com.ralnoro.scheduler.api.servers.sasjfs.engine.SASJFSProperties.getReadTimeOut(), com.ralnoro.scheduler.api.servers.sasjfs.engine.SASJFSProperties.getConnTimeOut());
		
		String gridResponse = rc.response;

		if (gridResponse != null){
			ObjectMapper mapper = new ObjectMapper();
			// Fields in the reply that Job does not declare are skipped instead of failing the
			// mapping.
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false) ;
			// JsonParseException and JsonMappingException are both subclasses of IOException, so
			// they must be caught before it. Each failure is only logged, and null is returned.
			try {
				job = mapper.readValue(gridResponse, Job.class);
			} catch (JsonParseException e) {
				LOGGER.error("Unable to parse json returned from grid to Job Object: " + gridResponse);
			} catch (JsonMappingException e) {
				LOGGER.error("Unable to parse json returned from grid to Job Object: " + gridResponse);
			} catch (IOException e) {
				LOGGER.error("Unable to create Job Object from grid response: " + gridResponse);
			}
		} else {
			LOGGER.error("Grid response is null for grid on: " + restEndpoint + " grid body: " + requestBody);
		}
		return job;
	}
	
	/**
	 * Get job status from the given process status URL
	 * 
	 * @return Job object
	 * @throws UnsupportedEncodingException
	 * @throws MalformedURLException
	 * @throws AuthenticationException 
	 */
	@Override
	public Job getJobStatus(String procStatusUrl, PasswordAuthentication authToken, int readTimeOut, int connTimeOut ) throws UnsupportedEncodingException, MalformedURLException, AuthenticationException {


		// Same header and mapping steps as launchProcess, but it issues a GET to the status URL
		// the caller holds and uses the caller's timeouts.
		Job job = null;
		Map<String, String> requestProps = new HashMap<String, String>();
		
		if (authToken != null) {
			String pa = authToken.getUserName() + ":" + (new String(authToken.getPassword())).replace("\"", "");
			String authPass = com.ralnoro.util.BASE64.encode(pa.getBytes("UTF-8"));
			requestProps.put("Authorization", String.format("Basic %s", authPass));
		}
		
		String jsonString = "";
		
		requestProps.put("Accept", "application/vnd.sas.sasgrid.job;version=1;charset=utf-8");
		
		// poll processes url
		URL restEndpoint = new URL(procStatusUrl);
		String contentType = "application/vnd.sas.sasgrid.job.request;version=1;charset=utf-8";
		
		// No body is sent, yet a request content type is still passed.
		RestCall rc = new RestCall(restEndpoint, "GET", requestProps, null, contentType, readTimeOut, connTimeOut);
		jsonString = rc.response;
		
		// A missing reply is reported on stderr here and logged again in the else branch below.
		if (jsonString == null) {
			System.err.println("Attempt to get job on grid resulted in null object being returned.");
		}
		if (jsonString != null) {
			ObjectMapper mapper = new ObjectMapper();
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false) ;
			try {
				job = mapper.readValue(jsonString, Job.class);
			} catch (JsonParseException e) {
				LOGGER.error("Unable to parse json returned from grid status request for: " + procStatusUrl + " with Job Object: " + jsonString );
			} catch (JsonMappingException e) {
				LOGGER.error("Unable to parse json returned from grid status request for: " + procStatusUrl + " with Job Object: " + jsonString);
			} catch (IOException e) {
				LOGGER.error("Unable to create Job Object from grid response for: " + procStatusUrl + " with Job Object: " + jsonString);
			}
		} else {
			LOGGER.error("Grid response is null for process get grid on: " + restEndpoint);
		}
		return job;
	}
	
	/**
	 * Get all queue names for given host.
	 * 
	 * @return array list of queue names
	 * @throws IOException
	 * @throws SasPasswordEncodingException 
	 * @throws AuthenticationException 
	 */
	public List<String> getAllQueues(PasswordAuthentication authToken, int readTimeOut, int connTimeOut ) throws IOException, SasPasswordEncodingException, AuthenticationException {
		
		// Unlike the other methods, failure yields an empty list, not null.
		List<String> queueList = new ArrayList<String>() ;
		String pw;
		Map<String, String> requestProps = new HashMap<String, String>();
		
		if (authToken != null) {
			// The password is run through SasPasswordString.decode, which may throw
			// SasPasswordEncodingException, before encoding. Quotes are not stripped here.
			pw = ((new String(authToken.getPassword())) != null) ? SasPasswordString.decode((new String(authToken.getPassword())))  : null;
			String pa = authToken.getUserName() + ":" + pw;
			String authPass = com.ralnoro.util.BASE64.encode(pa.getBytes("UTF-8"));
			requestProps.put("Authorization", String.format("Basic %s", authPass));
		}
		
		requestProps.put("Accept", "application/vnd.sas.sasgrid.queues;version=1;charset=utf-8");
		URL restEndpoint = new URL(_baseUrl + GET_QUEUES_URL);
		// A GET with neither body nor content type.
		RestCall rc = new RestCall(restEndpoint, "GET", requestProps, null, null, readTimeOut, connTimeOut);
		String gridResponse = rc.response;
					
		if (gridResponse == null) {
			LOGGER.error("Attempt to retrieve Queues from grid has failed.");
		} else {
			ObjectMapper mapper = new ObjectMapper();
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false) ;
			// Mapping errors are not caught here; they reach the caller as IOException.
			Queues queues = mapper.readValue(gridResponse, Queues.class);
			for ( Queue queue : queues.getQueues()) {
				queueList.add(queue.getName());
			}
		}
					
		return queueList;
	}
	
	/**
	 * Fetches the job resource names from the grid; returns null when the call gives no reply.
	 */
	public ResourceNames getAllResources(PasswordAuthentication authToken, int readTimeOut, int connTimeOut ) throws IOException, SasPasswordEncodingException, AuthenticationException {
		
		ResourceNames resourceNames = null;
		Map<String, String> requestProps = new HashMap<String, String>();
		
		if (authToken != null) {
			// The password is used unchanged: no quote stripping and no decoding.
			String pa = authToken.getUserName() + ":" + (new String(authToken.getPassword()));
			String authPass = com.ralnoro.util.BASE64.encode(pa.getBytes("UTF-8"));
			requestProps.put("Authorization", String.format("Basic %s", authPass));
		}
		
		requestProps.put("Accept", "application/vnd.sas.sasgrid.job.request.options;version=1;charset=utf-8");
		URL restEndpoint = new URL(_baseUrl + GET_RESOURCES_URL);
		RestCall rc = new RestCall(restEndpoint, "GET", requestProps, null, null, readTimeOut, connTimeOut);
		String gridResponse = rc.response;
					
		if (gridResponse == null) {
			System.err.println("Attempt to retrieve Resources from grid has failed.");
		} else {
			ObjectMapper mapper = new ObjectMapper();
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false) ;
			// Mapping errors propagate to the caller as IOException.
			resourceNames = mapper.readValue(gridResponse, ResourceNames.class);
		}
					
		return resourceNames;
	}
	
	/**
	 * Sends a PUT with no body to the job's own URL and maps the reply to a Job. It returns null
	 * if there is no reply or the reply cannot be mapped.
	 */
	public Job killJob(String procStatusUrl, PasswordAuthentication authToken, int readTimeOut, int connTimeOut) throws UnsupportedEncodingException, MalformedURLException, AuthenticationException {
		//Kill the grid job related to the given procStatusUrl
		Job job = null;
		Map<String, String> requestProps = new HashMap<String, String>();
		
		if (authToken != null) {
			String pa = authToken.getUserName() + ":" + (new String(authToken.getPassword())).replace("\"", "");
			String authPass = com.ralnoro.util.BASE64.encode(pa.getBytes("UTF-8"));
			requestProps.put("Authorization", String.format("Basic %s", authPass));
		}
		
		String jsonString = "";
		
		requestProps.put("Accept", "application/vnd.sas.sasgrid.job;version=1;charset=utf-8");
		
		URL restEndpoint = new URL(procStatusUrl);
		String contentType = "application/vnd.sas.sasgrid.job.request;version=1;charset=utf-8";
		
		RestCall rc = new RestCall(restEndpoint, "PUT", requestProps, null, contentType, readTimeOut, connTimeOut);
		jsonString = rc.response;
		
		if (jsonString == null) {
			LOGGER.error("Attempt to get job on grid resulted in null object being returned.");
		}
		if (jsonString != null) {
			ObjectMapper mapper = new ObjectMapper();
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false) ;
			try {
				job = mapper.readValue(jsonString, Job.class);
			} catch (JsonParseException e) {
				// Mapping failures are printed to stderr only, and the method returns null.
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return job;
	}
	
	/**
	 * 
	 * @return Grid Processes URL for POST of job
	 */
	public String getGridProcessesUrl() {
		return _gridProcessesUrl;
	}
	
	/**
	 * 
	 * @return List of statuses which represent a complete job state
	 */
	public static List<String> getStatusCompleteList(){
		// Callers compare a polled job state against these entries to decide whether to stop
		// polling.
		return _statusCompleteList;
	}
	
	
	/**
	 * Get grid process payload template. If queue is not null the payload 
	 * includes the queue name that the job should run in.
	 * 
	 * @param queue queue name to be included on payload
	 * @return GridProcess template
	 */
	public String getGridProcessJsonTemplate(String queue) {
		
		// A null or empty queue selects the template without a queue field.
		if ((queue == null) || queue.isEmpty()) {
			return _gridJobPostCmdJsonTemplate;
		} else {
			return _gridJobPostCmdJsonTemplatewithQueue;
		}
	
	}
}
