/*
 * Implements the RemoteService operations as HTTP calls to a portal server. Most public methods
 * fill a fresh ExecuteOptions with the current session id, a request path and a request that
 * services.sessionInfo usually builds, send it through the PortalSession transport, and pass the
 * buffered body to a parser in services.parameters. Rename, copy, delete and restore share one
 * helper, executeWebdav, which picks the request builder by Action. Folder listings and searches
 * go to the ContentSubmitter instead of being sent from here. Session startup chains system info,
 * the user profile and avatar, then an empty personal search for the root folder. The session id
 * is shared mutable state guarded by a read-write lock, so each request uses whatever id was
 * current when its options were built.
 */
package app.parser;

import app.browse.BrowseQuery;
import app.transfer.TransferOp;
import app.transfer.ValidateOp;
import app.feed.SharedLink;
import app.item.ItemLocation;
import app.action.transfer.TransferAction;
import app.http.HttpTransport.BodyType;
import app.http.HttpTransport.ExecuteOptions;
import app.http.HttpTransport.HttpRequest;
import app.http.HttpTransport.HttpResponse;
import app.session.ApiException;
import app.session.ConflictInfo;
import app.session.FileMetadata;
import app.session.FilePaths;
import app.session.FolderInfo;
import app.session.ServiceRegistry;
import app.session.SharedItem;
import app.session.StringUtils;
import app.transport.ContentSubmitter;
import app.transport.ProgressCallback;
import app.transport.RemoteService;
import app.usecase.api.FileDetailUseCase;
import app.usecase.api.ShareInfoUseCase;
import app.usecase.api.ShareUseCase;
import app.usecase.api.model.ItemList;
import app.usecase.api.model.LinkPermission;
import app.usecase.api.model.SharePermissions;
import app.usecase.api.model.ShareRecipient;

import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Portal client implementation for remote services operations.
 * <p>
 * This class implements the RemoteService interface to provide access to Portal
 * remote services including file operations, sharing capabilities, and user management.
 * It handles both WebDAV and API requests to the remote server.
 * </p>
 */
public class PortalClient implements RemoteService {

    // Current session ID, guarded by the lock below
    private String sessionId;
    // API path for Portal web services
	private final String apiPath = "/ServicesPortal/api?format=jsonext";
    
    // Read-write lock for session ID access
    private ReadWriteLock lock = new ReentrantReadWriteLock();
    
    /**
     * Action types for file operations.
     */
	enum Action{
		/**
		 * Selects which sessionInfo builder executeWebdav uses; every constant sends to the same
		 * webdav base path.
		 */
		RENAME, COPY, DELETE, UNDELETE
	};

	// Request builders and response parsers
	final RequestContext services;
    // Session factory for folder operations
	private final ContentSubmitter sessionFactory;
    
    // HTTP transport for executing requests
	private final PortalSession transport;
    
    /**
     * Create a new Portal client instance.
     *
     * @param transport HTTP transport for executing requests
     * @param sessionId initial session ID
     * @param services request builders and response parsers
     * @param sessionFactory session factory for folder operations
     */
	public PortalClient(PortalSession transport, String sessionId, RequestContext services, ContentSubmitter sessionFactory) {
		this.services = services;
		// Goes through setSessionId so the initial value is written under the same write lock that
		// later updates use.
		this.setSessionId(sessionId);
		this.transport = transport;
        this.sessionFactory = sessionFactory;
    }
    
    /**
     * Execute WebDAV file operations (rename, copy, delete, undelete).
     *
     * @param action the action to perform
     * @param items list of file paths
     * @param conflictInfo conflict resolution information
     * @param transferMode transfer mode for the operation
     * @param copyPath destination path for copy operations
     * @return file metadata result
     * @throws ApiException if operation fails
     */
    private FileMetadata executeWebdav(Action action, List<FilePaths> items, ConflictInfo conflictInfo, TransferAction.TransferMode transferMode, String copyPath) throws ApiException {
    	// Each call builds its own options object, so concurrent operations never share request
    	// state.
    	ExecuteOptions options = new ExecuteOptions();
		// The session id is read once here; a setSessionId call made after this line affects only
		// later requests.
		options.boundary = getSessionId();
		// Unlike buildRequest and apiPath, this request path carries no format query parameter.
		options.requestId = "/ServicesPortal/api";
    	HttpRequest request = null;
    	switch (action) {
		// RENAME passes only the conflict info; transferMode and copyPath matter only for COPY.
		case RENAME:
			request = services.sessionInfo.moveResources("/ServicesPortal/webdav/", items, conflictInfo);
    		options.request = request;
			break;
		case COPY:
			request = services.sessionInfo.copyOrMoveResources("/ServicesPortal/webdav/", items, conflictInfo, transferMode, copyPath);
    		options.request = request;
			break;
		case DELETE:
			request = services.sessionInfo.deleteResources("/ServicesPortal/webdav/", items);
    		options.request = request;
			break;
		case UNDELETE:
			request = services.sessionInfo.restoreResources("/ServicesPortal/webdav/", items);
    		options.request = request;
			break;			
		default:
			break;
		} 	
    	// A fresh ResponseBuffer collects the body so toString can hand the full text to the
    	// parser once send returns.
    	options.outputStream = new ResponseBuffer(); 
    	send(options);    	
		String response = options.outputStream.toString();	
		// The status code is not read here; the parsed response value is turned into FileMetadata
		// through FileMetadata.fromPath.
		return FileMetadata.fromPath(services.parameters.parseResponseValue(response));
    }
    
	/**
	 * Build HTTP request options for the given request.
	 *
	 * @param request the HTTP request to execute
	 * @return configured execute options
	 */
	private ExecuteOptions buildRequest(HttpRequest request){
		// Bundles the session id, apiPath-style request path, request and a new buffer;
		// executeJson relies on it so the body can be read back after send.
		ExecuteOptions options = new ExecuteOptions();
		options.boundary = getSessionId();
		options.requestId = "/ServicesPortal/api?format=jsonext";
		options.request = request;
		options.outputStream = new ResponseBuffer();
		return options;
	}
	
	/**
	 * Send an HTTP request.
	 *
	 * @param options request options
	 * @return HTTP response
	 * @throws ApiException if request fails
	 */
	private HttpResponse send(ExecuteOptions options) throws ApiException { 
		// Every request in this class reaches the server through executeWithRedirects;
		// updateObject and validate call it directly, which has the same effect.
		HttpResponse respoonse = transport.executeWithRedirects(options);
		return respoonse;
	}
    
    /**
     * Parse session information from JSON response.
     *
     * @param json JSON object containing session data
     * @return parsed document information
     * @throws ApiException if response format is invalid
     */
    private DocumentInfo parseSession(JSONObject json) throws ApiException {
		// A missing currentSession object and a missing userRef both end in the same
		// MALFORMED_SERVER_RESPONSE error below.
		JSONObject session = json.optJSONObject("currentSession");
		String userId = session == null ? null : session.optString("userRef", null);
        if(userId == null) {
            throw new ApiException(ApiException.ErrorCode.MALFORMED_SERVER_RESPONSE);
        }
        // Role defaults to EndUser; AccessLevel.valueOf throws IllegalArgumentException if the
        // server sends a role name with no matching constant.
        String access = session.optString("role", "EndUser");
        DocumentInfo result = new DocumentInfo();
        // currentTime may be absent; parseDate then returns the null default, so both time fields
        // stay null.
        JSONObject currentTime = json.optJSONObject("currentTime");
        result.localTime =  this.parseDate(currentTime, "LocalTime", null);
        result.gmtTime = this.parseDate(currentTime, "GMTTime", null);       
        result.userRef = userId;
        result.username = session.optString("username", "");
        result.accessLevel = AccessLevel.valueOf(access);
        // invitation settings
        try {
		    // getJSONObject throws JSONException when general or invitationSettings is missing,
		    // and the empty catch below leaves the invite fields at their defaults instead of
		    // failing the session.
		    JSONObject general = json.getJSONObject("general");
		    if( general != null ) {
		        JSONObject invitationSettings = general.getJSONObject("invitationSettings");
		        if(invitationSettings != null) {
		            // optInt yields -1 when a key is absent, so -1 marks a setting the server did
		            // not send.
		            result.inviteLifetime = invitationSettings.optInt("inviteLifetime", -1);
		            result.invitationMaxValidity = invitationSettings.optInt("invitationMaxValidityDuration", -1);
		        }
		    }
        } catch(JSONException e) {
        }
		// user details
		this.loadUserDetails(userId, result);
		// Returned only after loadUserDetails, so the profile fields and avatar are already filled
		// in for the caller.
		return result;
    }
    
    /**
     * Parse date from JSON object.
     *
     * @param json JSON object
     * @param key date key
     * @param def value returned if the key is missing or cannot be parsed
     * @return parsed date or the default value
     */
    private Date parseDate(JSONObject json, String key, Date def) {
        // A missing key, a non-string value or text that does not fit the pattern all fall through
        // to def.
        if(json != null && json.has(key)) {
            try {
                String val = json.getString(key);
                // A new formatter per call keeps SimpleDateFormat, which is not thread-safe, from
                // being shared between threads; with no zone set, the text is read in the JVM
                // default time zone.
                SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                // parse(String) reads from the start of the text and ignores trailing characters,
                // so a value with fractional seconds or an offset after the seconds still parses.
                return parser.parse(val);
            } catch(JSONException e) {
                
            } catch(ParseException e) {

            }
        }
        return def;
    }
    
    /**
     * Load user profile details including avatar.
     *
     * @param userId user ID
     * @param result document information to populate
     * @throws ApiException if request fails
     */
    private void loadUserDetails(String userId, DocumentInfo result) throws ApiException {
		// The userRef becomes the endpoint, so the request path is /ServicesPortal/api/ + userRef
		// + ?format=jsonext.
		JSONObject json = this.fetchJson(userId);
		if( json != null ) {
			services.parameters.fillUserProfile(result, json);
			// If the profile has no userAvatarName, no avatar request is made and result.avatar
			// keeps its prior value.
			String avatarId = json.optString("userAvatarName", null);
			if( avatarId != null ) {
				// fetchAvatar returns null on a non-2xx status, so a failed download leaves avatar
				// null rather than throwing.
				byte[] avatar = this.fetchAvatar(avatarId);
				result.avatar = avatar;
			}
		}
	}
	
				
	/**
	 * Run an empty search in the personal scope.
	 *
	 * @param services service registry
	 * @return folder information
	 * @throws ApiException if request fails
	 */
	private FolderInfo listItems(ServiceRegistry services) throws ApiException {	 
		// Fields not set here, such as includeHidden, pageSize, cursor and offset, go to
		// loadFolder with whatever defaults UserProfile gives them.
		UserProfile options = new UserProfile();
		Integer sortOrder = 0;
		Boolean sortDescending = true;
		options.text  = "";
		options.page  = 0;
		options.filter  = null;
		// The value passed as includeAll is true, taken from sortDescending.
		options.includeAll = sortDescending;
		options.sortOrder = sortOrder;
		options.ascending = true;
		options.sortBy = "";
		// The scope is always the personal one, so the root folder comes from the user's own
		// space.
		options.scope = TransferOp.TransferKind.PERSONAL.toString();
		options.registry = services;		 
		// Passes false, so the search never targets previous versions.
		return search(options, false);
	}
	
	/**
	 * Execute HTTP request and parse JSON response.
	 *
	 * @param request HTTP request
	 * @return parsed JSON object, or null if request failed
	 * @throws ApiException if request fails
	 */
	private JSONObject executeJson(HttpRequest request) throws ApiException {
		ExecuteOptions options = this.buildRequest(request);
		HttpResponse response = this.send(options);
		int responseCode = response.getStatusCode();
		// Only 2xx counts as success: 204 would be parsed, while 301 or 500 returns null without
		// reading the body.
		if( responseCode < 200 || responseCode >= 300 ) {
			return null;
		}
		// A 2xx body that is not a JSON object still throws MALFORMED_SERVER_RESPONSE through
		// parseJson.
		return this.parseJson(options.outputStream.toString());
	}
	

    // ===== Public utility methods =====
    
    /**
     * Build WebDAV path from relative path.
     *
     * @param path relative path
     * @return full WebDAV path
     */
    public static String webdavPath(String path) {
    	// No slash is added, so a caller passing a path with a leading slash gets a double slash
    	// after webdav.
    	return "/ServicesPortal/webdav/" + path;
    }

    /**
     * Drop the two segments that precede the last segment of the path.
     */
    private String trimPath(String path){
    	// Example: a/b/c/d/e splits into 5 segments, the loop copies a/ and b/, and the last
    	// segment gives a/b/e, dropping c and d. A leading slash adds an empty first segment, so
    	// /x/y/z/f becomes /x/f.
    	String[] segments = path.split("/");
    	String newPath = "";
    	String id = "/";
    	// With 3 or fewer segments the loop does not run and only the last segment is returned,
    	// for example a/b/c gives c.
    	for(int iter = 0; iter < segments.length - 3; iter++){
    		newPath += segments[iter] + id;
    	}
    	// String.split drops trailing empty strings, so for a path ending in a slash the last
    	// segment is the name before that slash.
    	newPath += segments[segments.length -1];
    	return newPath;
    }
	

    /**
     * Download avatar image for user.
     *
     * @param avatarId avatar ID
     * @return avatar image data, or null if not found
     * @throws ApiException if request fails
     */
	private byte[] fetchAvatar(String avatarId) throws ApiException {		
		ExecuteOptions options = new ExecuteOptions();
		options.boundary = getSessionId();
		// The avatar id goes straight into the URL path without encoding.
		options.requestId = "/ServicesPortal/avatar/getUserAtar/" + avatarId + "?format=jsonext";
		options.request = new HttpRequest(BodyType.URLENCODE, null);
		options.outputStream = new ResponseBuffer();	
		HttpResponse response = this.send(options);
		int responseCode = response.getStatusCode();
		if( responseCode < 200 || responseCode >= 300 ) { 
			return null;
		} 
		// The raw bytes are read from the buffer because image data is binary and must not pass
		// through toString.
		return ((ResponseBuffer)options.outputStream).toByteArray();
	}
	
    /**
     * Fetch JSON data from API endpoint.
     *
     * @param endpoint API endpoint
     * @return parsed JSON object, or null if request failed
     * @throws ApiException if request fails
     */
	private JSONObject fetchJson(String endpoint) throws ApiException {
		ExecuteOptions options = new ExecuteOptions();
		options.boundary = getSessionId();
		// Same pattern as fetchAvatar but under /ServicesPortal/api/, with the body parsed as a
		// JSON object.
		options.requestId = "/ServicesPortal/api/" + endpoint + "?format=jsonext";
		options.request = new HttpRequest(BodyType.URLENCODE, null);
		options.outputStream = new ResponseBuffer();
		HttpResponse response = this.send(options);
		int responseCode = response.getStatusCode();
		// Non-2xx gives null, which loadUserDetails treats as no profile and skips both the
		// profile fill and the avatar.
		if( responseCode < 200 || responseCode >= 300 ) { 
			return null;
		}
		return this.parseJson(options.outputStream.toString());
	}
	
    /**
     * Parse JSON string into JSON object.
     *
     * @param text JSON string
     * @return parsed JSON object
     * @throws ApiException if JSON is malformed
     */
	private JSONObject parseJson(String text) throws ApiException {		
		try {
			return new JSONObject(text);				
		} catch(JSONException e) {
			// The JSONException message and cause are not carried into the ApiException.
			throw new ApiException(ApiException.ErrorCode.MALFORMED_SERVER_RESPONSE);
		}
	}
	

	/**
	 * List shared items.
	 */
	@Override
	public ItemList listShares(ShareRecipient shareParams) throws ApiException {		
        // Collaborator search request built from shareParams; the paged result is parsed from the
        // raw body.
        ExecuteOptions options = new ExecuteOptions();
		options.boundary = getSessionId(); 
        options.requestId	= this.apiPath;
		options.request =  services.sessionInfo.searchCollaborators(shareParams);
        options.outputStream = new ResponseBuffer();
		send(options);
        String response = options.outputStream.toString();
        return services.parameters.parsePagedObjects(response);
	}	

	/**
	 * Gets file permissions.
	 */
	@Override
	public SharePermissions getFilePermissions(FileDetailUseCase.FileDetailRequest fileDetailRequest) throws ApiException {		
        // Uses shareResource as the request builder and parseAccountSettings as the parser, the
        // same parser as getItemPermissions.
        ExecuteOptions options = new ExecuteOptions();
		options.boundary =    getSessionId(); 
        options.requestId =   this.apiPath;
        options.request =     services.sessionInfo.shareResource(fileDetailRequest);
		// Sixty seconds, which share also sets; the other calls here leave timeoutMillis unset.
		options.timeoutMillis = 60000;
        options.outputStream = new ResponseBuffer();
        send(options);
        String response = options.outputStream.toString();
        return services.parameters.parseAccountSettings(response);
	}
	
	/**
	 * Gets share information.
	 */
	@Override
	public ShareInfoUseCase.ShareInfoResponse getShareInfo(ShareInfoUseCase.ShareInfoRequest shareparams) throws ApiException {		
        // Builds a preVerifyShare request and parses the reply with parseSharingSettings.
        ExecuteOptions options = new ExecuteOptions();
		options.boundary =  getSessionId(); 
		options.requestId = this.apiPath;
		options.request =   services.sessionInfo.preVerifyShare(shareparams);
		options.outputStream = new ResponseBuffer();	
		send(options);
		String response = options.outputStream.toString();
		return services.parameters.parseSharingSettings(response);
	}
	
	/**
	 * Copy files.
	 */
	@Override
	public FileMetadata copy(TransferAction.TransferMode transferMode, List<FilePaths> paths, ConflictInfo descriptor,
			String copyPath) throws ApiException {
		// Forwards all four arguments unchanged; COPY is the one action that uses transferMode and
		// copyPath.
		return this.executeWebdav(Action.COPY, paths, descriptor, transferMode, copyPath);
	}
	
	/**
	 * The single entry is wrapped in a list because executeWebdav takes a list, and no conflict
	 * info is sent for a rename.
	 */
	@Override
	public FileMetadata rename(ItemLocation entry) throws ApiException {
		List<FilePaths> paths = new LinkedList<FilePaths>();
		paths.add(entry);
		return this.executeWebdav(Action.RENAME, paths, null, null, null);
	}
	
	
	/**
	 * Get the background task from server.
	 */
	@Override
	public FileMetadata getBackgroundTask(String serverId, int taskId) throws ApiException {		
		// Example: serverId s1 and taskId 7 give servers/s1/bgTasks/7, which is passed to
		// getTaskStatus rather than used as the request path.
		ExecuteOptions options = new ExecuteOptions();
		options.boundary =    getSessionId(); 
		options.requestId =   this.apiPath;
		String url = "servers/" + serverId + "/bgTasks/" + taskId;
		options.request =     services.sessionInfo.getTaskStatus(url);
		options.outputStream = new ResponseBuffer();		
		send(options);
		String response = options.outputStream.toString();
		// serverId is passed to the parser alongside the body, so the result can be tied to that
		// server.
		return services.parameters.parseJobProgress(serverId, response);
	}
		
	/**
	 * Delete sends no conflict info, transfer mode or copy path.
	 */
	@Override
    public FileMetadata delete(List<FilePaths> paths) throws ApiException {
        return this.executeWebdav(Action.DELETE, paths, null, null, null);
    }

	@Override
	public FileMetadata resolveConflicts(List<FilePaths> paths, ConflictInfo descriptor) {
		return null;
	}

	/**
	 * Each restored item needs its own href plus a parent path, and the parent is computed in one
	 * of two ways depending on the href.
	 */
	@Override public FileMetadata undelete(SharedItem... files) throws ApiException {			
		ArrayList<FilePaths> paths = new ArrayList<FilePaths>();
		for (SharedItem file : files) {
			String parent;
  			FilePaths entry;
 			// A case-sensitive substring test anywhere in the href; hrefs containing
 			// PreviousVersions get their parent from trimPath.
 			if(file.href.contains("PreviousVersions")){ 				
 				// trimPath keeps the last segment, so this parent is the href with the two
 				// segments before its name removed, not a plain parent directory.
 				parent =  this.trimPath(file.href);
 				entry = new FilePaths(file.href, parent);
 			}else{
 				parent =  StringUtils.getParentPath(file.href);
 				entry = new FilePaths(file.href, parent);
 			}
			paths.add(entry);
		}
    	return this.executeWebdav(Action.UNDELETE, paths, null, null, null);
	}
	
	/**
	 * Forwards every UserProfile field plus the current session id to loadFolder; nothing is sent
	 * from this class directly.
	 */
	public FolderInfo search(UserProfile options, boolean isForPreviousVersions) throws ApiException { 
		return sessionFactory.loadFolder(
			options.text, 
			options.page, 
			options.filter, 
			getSessionId(), 
			options.includeAll, 
			options.scope,
			options.sortBy,
			options.sortOrder,
			options.ascending,
			options.includeHidden,
			isForPreviousVersions, 
			options.registry,
			options.pageSize,
			options.cursor,
			options.offset
        );
	}
	

	/**
	 * Loads a folder by path through the ContentSubmitter with the current session id, passing
	 * isForPreviousVersions through unchanged.
	 */
	@Override
	public FolderInfo getFolder(String path, boolean isForPreviousVersions) throws ApiException {
		// the user context is always personal
		return sessionFactory.loadFolderByPath(path, getSessionId() , TransferOp.TransferKind.PERSONAL.toString() , isForPreviousVersions);
	}
	

	/**
	 * The body is written straight into the caller's stream, so on a later error status part of
	 * the data may already have been written to destination.
	 */
	@Override 
	public ResultStatus download(String path, OutputStream destination, ProgressCallback listener, Boolean showDeleted) throws ApiException {
		ExecuteOptions options = new ExecuteOptions();
		options.boundary = getSessionId();
		// Example: path docs/a.txt with showDeleted true gives
		// /ServicesPortal/webdav/docs/a.txt?dl=true&showDeleted=true. showDeleted must not be
		// null, because unboxing it here throws NullPointerException.
		options.requestId = PortalClient.webdavPath(path) + "?dl=true" + (showDeleted ? "&showDeleted=true" : "");
		options.request = null;
		options.outputStream = destination;
		// Wraps the caller's listener so progress reports pass through this client on the way to
		// it.
		options.progressListener = new TransferProgressAdapter(this, listener);
		HttpResponse response = this.send(options);
		int responseCode = response.getStatusCode();
		// 404 is FILE_NOT_FOUND; any other status outside 2xx is a NETWORK_ERROR.
		if( responseCode == 404 ) {
			throw new ApiException(ApiException.ErrorCode.FILE_NOT_FOUND);
		}
		if( responseCode < 200 || responseCode >= 300 ) {
			throw new ApiException(ApiException.ErrorCode.NETWORK_ERROR);
		}
		return ResultStatus.OK;
	}
	
	/**
	 * Chains three or four requests: system info, the user profile (plus the avatar when the
	 * profile names one), then an empty personal search.
	 */
	@Override 
	public DocumentInfo getSessionInfo(ServiceRegistry services) throws ApiException {
		JSONObject json = this.executeJson(this.services.sessionInfo.fetchSystemInfo());
		if( json == null ) {
			// A non-2xx system-info response gives null here rather than an exception, so callers
			// must check for null.
			return null;
		}
		DocumentInfo result = this.parseSession(json);
		// The root folder is loaded last, after parseSession has already filled the user fields.
		result.rootFolder = this.listItems(services);
		return result;
	}	
		
	/**
	 * Holding the read lock lets many threads read the id at once while blocking during a
	 * setSessionId write.
	 */
	@Override
	public String getSessionId() {
		lock.readLock().lock();
		try {
			return sessionId;
		} finally {
			lock.readLock().unlock();
		}
	}
	
	/**
	 * Uses the updateOrDeleteShare builder; parsePublicLink receives both the body text and the
	 * response object.
	 */
	@Override
	public String createSharedLink(SharedLink context) throws ApiException {
 		ExecuteOptions options = new ExecuteOptions();
		options.boundary = getSessionId(); 
        options.requestId	= this.apiPath;
		options.request =  services.sessionInfo.updateOrDeleteShare(context);
        options.outputStream = new ResponseBuffer();	 
		HttpResponse response = send(options);
		String responseText = options.outputStream.toString();
		return services.parameters.parsePublicLink(responseText,response);		
	}
	
	/**
	 * permissions must not be null because its label is read unconditionally.
	 */
	@Override
	public String createShareLink(String path, LinkPermission permissions, boolean hasExpiry, Date expiration) throws ApiException {
		ExecuteOptions options = new ExecuteOptions();
		options.boundary = getSessionId(); 
        options.requestId	= this.apiPath;
        // Formats in UTC with a literal Z appended, so the text matches the instant whatever the
        // device time zone.
        SimpleDateFormat expiryFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        expiryFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // When hasExpiry is false, expiration is never read and may be null; an empty string is
        // sent instead.
        String expiryString = hasExpiry ? expiryFormat.format(expiration) : ""; 
		options.request =  services.sessionInfo.createShare("/ServicesPortal/webdav/", path, permissions.getLabel(), expiryString);
        options.outputStream = new ResponseBuffer();	 
		HttpResponse response = send(options);
		String responseText = options.outputStream.toString();
		return services.parameters.parsePublicLink(responseText,response);
	}
	
	/**
	 * The whole body must be a JSON array; any other shape becomes MALFORMED_SERVER_RESPONSE
	 * carrying the parser message.
	 */
	@Override
	public ArrayList<SharedLink> listSharedLinks(String itemPath) throws ApiException {
		ExecuteOptions options = new ExecuteOptions();
		options.boundary = getSessionId(); 
        options.requestId	= "/ServicesPortal/api/?format=jsonext";
		options.request =  services.sessionInfo.listPublicShares(itemPath);
        options.outputStream = new ResponseBuffer();	 
		send(options);
		String response = options.outputStream.toString();
		try {
			return services.parameters.parseSharedLinks(new JSONArray(response));
		} catch (JSONException e) {
			throw new ApiException(ApiException.ErrorCode.MALFORMED_SERVER_RESPONSE, e.getMessage());
		}
	}

	/**
	 * The schema name is placed into the request path, and the items go into a
	 * getLastModifiedOfFiles request whose reply is parsed into a map.
	 */
	@Override
	public HashMap<String, String> getProperties(ArrayList<SharedItem> items,
			String schema) throws ApiException {
		ExecuteOptions options = new ExecuteOptions();
		options.boundary = getSessionId(); 
        options.requestId	= "/ServicesPortal/api/" + schema + "?format=jsonext";
		options.request =  services.sessionInfo.getLastModifiedOfFiles(items);
        options.outputStream = new ResponseBuffer();	 
		send(options);
		String response = options.outputStream.toString();
		return services.parameters.parseLastModifiedMap(response);
	}

	
	/**
	 * Shares items.
	 */
	@Override
	public void share(ShareUseCase.ShareRequest sendOptions) throws ApiException {		
        // Same sixty-second timeout as getFilePermissions, set on a resendShare request.
        ExecuteOptions options = new ExecuteOptions();
		options.boundary =    getSessionId(); 
        options.requestId =   this.apiPath;
		options.request =     services.sessionInfo.resendShare(sendOptions);
		options.timeoutMillis = 60000;
        options.outputStream = new ResponseBuffer();
		send(options);
		// The body is not parsed, so only exceptions raised by send reach the caller.
		options.outputStream.toString();		
	}

	@Override
	public void upload(InputStream stream, String name, long size, String path,
			ProgressCallback listener) throws ApiException {		
		ExecuteOptions options = new ExecuteOptions();
   		options.boundary = getSessionId(); 
        options.requestId =  "/ServicesPortal/upload";
        options.request = new HttpRequest(BodyType.MULTIPART_FORM_DATA, null);
        
		// Unlike webdavPath, this prefix has no leading slash; the full path is URI-encoded before
		// being sent as the fullpath form field.
		String path2 = "ServicesPortal/webdav/" + path;
        options.request.formParams = new HashMap<String, String>();
        options.request.formParams.put("fullpath", StringUtils.toEncodedUri(path2));
        options.request.formParams.put("Filename", name);
        options.request.headers = new HashMap<String, String>();
        // The name is placed inside quotes in the file header without escaping.
        options.request.headers.put("file", "filename=\"" + name + "\"");
        options.request.bodyStream = stream;
        // contentLength comes from the caller's size, so it must match the number of bytes the
        // stream yields.
        options.request.contentLength = size;
		// Upload progress uses uploadListener with a different adapter, while download sets
		// progressListener.
		options.uploadListener = new SecondTransferProgressAdapter(this, listener);
		options.outputStream = new ResponseBuffer();		
		HttpResponse response = this.send(options);
		String responseText = options.outputStream.toString();
		// Both the status and the body are handed to the checker, which decides success or failure
		// for the upload.
		services.parameters.checkUploadResponse(response, responseText);
	}
	
	@Override
	public void updateMetadata(String path, String action) throws ApiException {
		ExecuteOptions options = new ExecuteOptions();
		options.boundary = getSessionId(); 
        options.requestId ="/ServicesPortal/api/";
		// The webdav path and the action string go to makeCollection; the reply must pass
		// parseOkResponse, which can raise an error.
		options.request =  services.sessionInfo.makeCollection("/ServicesPortal/webdav/" + path, action) ;        
        options.outputStream = new ResponseBuffer();	 
		send(options);
		String responseText = options.outputStream.toString();
		services.parameters.parseOkResponse(responseText);
	}

	@Override
	public void updateObject(String path, String schema, String key, String value, String field, String entity) throws ApiException {
		ExecuteOptions options = new ExecuteOptions();
		options.boundary = getSessionId(); 
		// The object path is placed into the URL, and the update request is built from the five
		// remaining arguments.
		options.requestId =   "/ServicesPortal/api/objs/" + path + "?format=jsonext";
		options.request =     services.sessionInfo.updateMobileInfo(schema, key, value, field, entity); 
		options.outputStream = new ResponseBuffer();

		// Calls the transport directly, which does the same as send; the reply body is read but
		// not parsed.
		transport.executeWithRedirects(options);
		options.outputStream.toString();
	}

	@Override
	public void purge(String... files) throws ApiException {	    
	    // Sends a leaveShare request for the given webdav file paths; the reply body is not
	    // parsed.
	    ExecuteOptions options = new ExecuteOptions();
	    options.boundary = getSessionId();
		options.requestId =  this.apiPath;
		options.request =     services.sessionInfo.leaveShare("/ServicesPortal/webdav/", files);
		options.outputStream = new ResponseBuffer();	
		this.send(options);
		options.outputStream.toString();
	}

	@Override
	public ValidateOp.ValidateStatus validate(String path, String entity) throws ApiException {
		ExecuteOptions options = new ExecuteOptions();
	    options.boundary = getSessionId();
		// entity selects the object in the URL, and path is passed to validatePassword as the
		// request content.
		options.requestId =  "/ServicesPortal/api/objs/" + entity + "?format=jsonext";
		options.request =     services.sessionInfo.validatePassword(path);
		options.outputStream = new ResponseBuffer();
		transport.executeWithRedirects(options);
		String event = options.outputStream.toString();
		return services.parameters.parseValidationResult(event);
	}

	@Override
	public HashSet<String> getSchemaKeys(String name) throws ApiException {
		ExecuteOptions options = new ExecuteOptions();
		options.boundary = getSessionId(); 
		// Example: name x requests /x/schema/schema.xml. No request object is set, unlike the API
		// calls.
		options.requestId = "/" + name + "/schema/schema.xml"; 
		options.outputStream = new ResponseBuffer();
	    send(options);
		String response = options.outputStream.toString();
		return services.parameters.parseSupportedPreviewTypes(response);
	}
	
	/**
	 * Gets item permissions.
	 */
	@Override
	public SharePermissions getItemPermissions(String path) throws ApiException {
		ExecuteOptions options = new ExecuteOptions();
		options.boundary = getSessionId(); 
		options.requestId =  this.apiPath;
		// Builds a listShares request for the webdav path and parses it with parseAccountSettings,
		// like getFilePermissions.
		options.request =    services.sessionInfo.listShares("/ServicesPortal/webdav/", path);
        options.outputStream = new ResponseBuffer();	 
		send(options);
		String response = options.outputStream.toString();
		return services.parameters.parseAccountSettings(response);
	}
		
	@Override
	public String resolveUrl(String uri) throws ApiException {
		// No output stream is set, so no response body is collected; only the final URL is used.
		ExecuteOptions options = new ExecuteOptions();
		options.requestId = uri;
		options.request = null;
		options.boundary = getSessionId();
		HttpResponse redirect = this.send(options);
		// Returns the URL reported by the response that executeWithRedirects ends on.
		String url = redirect.getUrl();
		return url;
	}
		
	@Override
	public void createEmptyFile(String filePath) throws ApiException {
		ExecuteOptions options = new ExecuteOptions();
		options.boundary  = getSessionId(); 
		options.requestId =  "/ServicesPortal/webdav/" + filePath;
		// An EMPTY_PUT body type on the webdav path creates the file with no content; the status
		// is not read.
		options.request =    new HttpRequest(BodyType.EMPTY_PUT, null);
        options.outputStream = new ResponseBuffer();	 
		send(options);
	}
		   
	@Override
	public ArrayList<BrowseQuery.BrowseEntry> listVersions(String path) throws ApiException {
		ExecuteOptions options = new ExecuteOptions();
		options.boundary = getSessionId(); 
        options.requestId	= "/ServicesPortal/api/?format=jsonext";
		// The listVersions request is paired with parseSnapshots; the body must be a JSON array.
		options.request =  services.sessionInfo.listVersions(path);
        options.outputStream = new ResponseBuffer();	 
		send(options);
		String response = options.outputStream.toString();
		try {
			return services.parameters.parseSnapshots(new JSONArray(response));
		} catch (JSONException e) {
			throw new ApiException(ApiException.ErrorCode.MALFORMED_SERVER_RESPONSE, e.getMessage());
		}
	}
		
	@Override
	public ArrayList<BrowseQuery.BrowseEntry> listSnapshots(String path) throws ApiException {		
		ExecuteOptions options = new ExecuteOptions();
		options.boundary = getSessionId(); 
        options.requestId	= "/ServicesPortal/api/?format=jsonext";	
		// The listSnapshots request is paired with parseRevisionList; a non-array body becomes
		// MALFORMED_SERVER_RESPONSE.
		options.request =  services.sessionInfo.listSnapshots(path);                
        options.outputStream = new ResponseBuffer();	 
		send(options);
		String response = options.outputStream.toString();            
		try {
			return services.parameters.parseRevisionList(new JSONArray(response));
		} catch (JSONException e) {
			throw new ApiException(ApiException.ErrorCode.MALFORMED_SERVER_RESPONSE, e.getMessage());
		}
	}
		
	/**
	 * Set the session ID for subsequent requests.
	 *
	 * @param sessionId new session ID
	 */
	public void setSessionId(String sessionId) {
		// The write lock excludes all readers, so no request can read a half-updated id during the
		// swap.
		lock.writeLock().lock();
		try {
			this.sessionId = sessionId;
		} finally {
			lock.writeLock().unlock();
		}
	}
	

}
