/*
 * Implements the Session interface by turning each file, folder, sharing and session operation
 * into a CommandExecutor.Command sent through the ServerCommands object, stamped with the current
 * session auth token. Most operations follow one sequence: build a command with the auth key, an
 * address under /ServicesPortal, request parameters from mCommandHelper.formatter and a fresh
 * StringOutputStream; execute it; then hand the captured body to mCommandHelper.parser. Folder
 * listings are delegated to the FolderFetcher. The auth token is the only mutable shared state and
 * is guarded by a read-write lock. Session info is assembled in order: session parameters, then
 * the user record, then the optional avatar, then the root folder listing.
 */
package com.melterio.commands;

import com.melterio.UseCases.collaboration.ResendCollaboration;
import com.melterio.UseCases.collaboration.SaveCollaboration;
import com.melterio.UseCases.collaboration.VerifyCollaborator;
import com.melterio.UseCases.collaboration.models.CollaborationSearchResults;
import com.melterio.UseCases.collaboration.models.FileAccessMode;
import com.melterio.UseCases.collaboration.models.ListSharesResult;
import com.melterio.UseCases.collaboration.models.SearchCollaborationMembersParam;
import com.melterio.basic.EpicException;
import com.melterio.basic.FileManagerBackgroundTask;
import com.melterio.basic.FolderInfo;
import com.melterio.basic.ItemInfo;
import com.melterio.basic.Mapper;
import com.melterio.basic.ResourceActionCursor;
import com.melterio.basic.SourceDestinationParam;
import com.melterio.basic.StringUtils;
import com.melterio.commandexecutor.CommandExecutor;
import com.melterio.epics.copy.CopyResource;
import com.melterio.epics.link.PublicLinkData;
import com.melterio.epics.navigation.OpenFolder;
import com.melterio.epics.navigation.ValidatePassphrase;
import com.melterio.epics.previousVersions.GetPreviousVersionsList;
import com.melterio.epics.rename.RenameResourceParam;
import com.melterio.pluginsInterfaces.FolderFetcher;
import com.melterio.pluginsInterfaces.ProgressReporter;
import com.melterio.pluginsInterfaces.Session;

import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance is bound to one ServerCommands, one CommandHelper and one FolderFetcher for its
 * whole life; only the auth token can change afterwards.
 */
public class SessionCommands implements Session {

    /**
     * Current session cookie, read and written only under rwCookieLock; every command copies it
     * into command.authKey when the command is built.
     */
    private String mSessionAuthKey;
    /**
     * JSON REST endpoint shared by makeCommand and most sharing, public-link and background-task
     * calls.
     */
    private final String REST_COMMAND_JSON_ADDRESS = "/ServicesPortal/api?format=jsonext";
    /**
     * Lets many threads read the token at once while setAuthToken takes exclusive access to
     * replace it.
     */
    private ReadWriteLock rwCookieLock = new ReentrantReadWriteLock();
    /**
     * Supplies formatter, which builds request bodies, and parser, which turns response bodies
     * into results or exceptions.
     */
    final CommandHelper mCommandHelper;
    private final ServerCommands mServer;
    private final FolderFetcher mFolderFetcher;

    public SessionCommands(ServerCommands server, String sessionCookie,
            CommandHelper commandHelper, FolderFetcher folderFetcher) {

        this.mCommandHelper = commandHelper;
        // The token goes through the locked setter, so it is stored the same way as any later
        // replacement.
        setAuthToken(sessionCookie);
        this.mServer = server;
        this.mFolderFetcher = folderFetcher;
    }

    /**
     * Prefixes the WebDAV base with no normalisation, e.g. "docs/a.txt" becomes
     * "/ServicesPortal/webdav/docs/a.txt", while "/docs" gives a double slash.
     */
    public static String formatPath(String path) {

        String basePath = "/ServicesPortal/webdav/";
        return basePath + path;

    }

    /**
     * Single route for most requests; errors raised by executeWithExceptionHandling propagate as
     * EpicException, so callers see only non-failing responses.
     */
    private CommandExecutor.Response execute(CommandExecutor.Command command)
            throws EpicException {

        CommandExecutor.Response cmdRes = mServer.executeWithExceptionHandling(
                command);
        return cmdRes;

    }

    @Override
    public String getAuthToken() {

        // The read lock is released in finally, so a returned value never leaves the lock held.
        rwCookieLock.readLock().lock();
        try {
            return mSessionAuthKey;
        } finally {
            rwCookieLock.readLock().unlock();
        }
    }

    /**
     * Replaces the cookie for commands built after this call; a command already built keeps the
     * key it copied.
     */
    public void setAuthToken(String sessionCookie) {

        rwCookieLock.writeLock().lock();
        try {
            mSessionAuthKey = sessionCookie;
        } finally {
            rwCookieLock.writeLock().unlock();
        }
    }


    /**
     * Unpacks the parameter object into FolderFetcher's positional arguments, reading the auth
     * token at call time so a refreshed cookie is used.
     */
    @Override
    public FolderInfo fetchFolder(
            FetchFolderParams fetchFolderParams, boolean cacheOnly)
            throws EpicException {
        return mFolderFetcher.fetchFolder(fetchFolderParams.path,
                    fetchFolderParams.startIndex,
                    fetchFolderParams.numberOfItemsToFetch,
                    getAuthToken(),
                    fetchFolderParams.shouldForceSend,
                    fetchFolderParams.folderType,
                    fetchFolderParams.passphrase,
                    fetchFolderParams.sortMethod,
                    fetchFolderParams.sortAscending,
                    fetchFolderParams.searchQuery,
                    cacheOnly,
                    fetchFolderParams.mapper,
                    fetchFolderParams.getDeleted,
                    fetchFolderParams.userPassword);
    }

    /**
     * Always asks for the PERSONAL folder type; only the path and the deleted-items flag vary.
     */
    @Override
    public FolderInfo fetchHomeFolders(String path, boolean getDeleted)
            throws EpicException {

        return mFolderFetcher.fetchHomeFolders(
                path,
                getAuthToken(),
                OpenFolder.FolderType.PERSONAL.toString(),
                getDeleted);
    }

    /**
     * Fetches the root listing with an empty path, start index 0, sort method 0 ascending, an
     * empty passphrase and forced sending; the item count is left null for FolderFetcher to
     * interpret, and fields not set here keep FetchFolderParams defaults.
     */
    private FolderInfo getRootFolderInfo(Mapper theMapper) throws EpicException {
        String rootPath = "";
        Integer startIndex = 0;
        Integer numOfItemsToFetch = null;
        Boolean shouldForceSend = true;

        FetchFolderParams fetchFolderParams = new FetchFolderParams();
        fetchFolderParams.path = rootPath;
        fetchFolderParams.startIndex = startIndex;
        fetchFolderParams.numberOfItemsToFetch = numOfItemsToFetch;
        fetchFolderParams.shouldForceSend = shouldForceSend;
        fetchFolderParams.sortMethod = 0;
        fetchFolderParams.sortAscending = true;
        fetchFolderParams.passphrase = "";
        fetchFolderParams.folderType = OpenFolder.FolderType.PERSONAL.toString();
        fetchFolderParams.mapper = theMapper;
        // cacheOnly is false, so this listing is not limited to cached data.
        return fetchFolder(
                                fetchFolderParams,
                                false);

    }

    /**
     * Returns null when the session parameters request gets a non-2xx status; otherwise builds the
     * info, which issues further user and avatar requests, and then fetches the root folder, whose
     * failure throws and discards the partial result.
     */
    @Override
    public SessionInfo getSessionInfo(Mapper theMapper) throws EpicException {

        CommandExecutor.Request sessionParamsCmd = mCommandHelper.
                formatter.getSessionParamsCmd();
        JSONObject response = sendRequestToServer(sessionParamsCmd);

        SessionInfo sessionInfo;
        if (response == null) {
            sessionInfo = null;
        } else {
            sessionInfo = toSessionInfo(response);
            // Runs only after toSessionInfo has filled user data, so a failed user lookup never
            // reaches this fetch.
            sessionInfo.rootFolderInfo = getRootFolderInfo(theMapper) ;

        }

        return sessionInfo;
    }

    /**
     * Requires currentSession.userRef, throwing MALFORMED_SERVER_RESPONSE when either is missing;
     * the role defaults to "EndUser", but an unknown role string makes UserRole.valueOf throw
     * IllegalArgumentException.
     */
    private SessionInfo toSessionInfo(JSONObject response)
            throws EpicException {

        JSONObject currentSession = response.optJSONObject("currentSession");
        String userRef = currentSession == null ? null
                : currentSession.optString("userRef", null);
        if (userRef == null) {
            throw new EpicException(EpicException.EpicErrorCode.
                    MALFORMED_SERVER_RESPONSE);
        }
        String roleStr = currentSession.optString("role", "EndUser");
        SessionInfo sessionInfo = new SessionInfo();

        JSONObject currentTime = response.optJSONObject("currentTime");
        // Each server time comes out null when its key is absent or cannot be parsed.
        sessionInfo.serverLocalTime = getDateValue(currentTime, "LocalTime",
                null);
        sessionInfo.serverGMTTime = getDateValue(currentTime, "GMTTime", null);
        sessionInfo.userRef = userRef;
        sessionInfo.username = currentSession.optString("username", "");
        sessionInfo.role = UserRole.valueOf(roleStr);

        // org.json getJSONObject throws when a key is missing, so an absent "general" or
        // "invitationSettings" lands in the catch and leaves both invitation fields at their
        // SessionInfo defaults; when the object exists but a field is missing, the field becomes
        // -1.
        try {
            JSONObject general = response.getJSONObject("general");
            if (general != null) {
                JSONObject invitationSettings = general.getJSONObject("invitationSettings");
                if (invitationSettings != null) {
                    sessionInfo.inviteLifetime =
                            invitationSettings.optInt("inviteLifetime", -1);
                    sessionInfo.invitationMaxValidityDuration =
                            invitationSettings.optInt("invitationMaxValidityDuration", -1);
                }
            }
        } catch (JSONException e) {
            // do nothing
        }

        // Makes a second request, for the user record, before returning.
        fillUserPrams(userRef, sessionInfo);

        return sessionInfo;
    }

    /**
     * On a non-2xx user response the info keeps only the fields read from the session parameters;
     * the avatar is requested only when the user record names one.
     */
    private void fillUserPrams(String userRef, SessionInfo sessionInfo)
            throws EpicException {

        JSONObject userRefResponse = sendUserRefRequest(userRef);
        if (userRefResponse != null) {

            mCommandHelper.parser.fillUserInfo(sessionInfo, userRefResponse);
            String userAvatarName = userRefResponse.optString("userAvatarName",
                    null);
            if (userAvatarName != null) {

                sessionInfo.avatarRawData = getUserAvatar(userAvatarName);

            }

        }

    }

    /**
     * Parses the body only for statuses 200 to 299; for example 200 parses and 300 or 404 return
     * null, and a 2xx body that is not JSON throws MALFORMED_SERVER_RESPONSE.
     */
    private JSONObject sendRequestToServer(CommandExecutor.Request request)
            throws EpicException {

        CommandExecutor.Command command = makeCommand(request);
        CommandExecutor.Response cmdRes = execute(command);

        return cmdRes.status() < 200 || cmdRes.status() >= 300
                ? null : toJsonObject(command.responseBodyStream.toString());
    }

    /**
     * Converts the parse error into MALFORMED_SERVER_RESPONSE without carrying the JSON message.
     */
    private JSONObject toJsonObject(String responseBody) throws EpicException {
        try {
            return new JSONObject(responseBody);
        } catch (JSONException e) {
            throw new EpicException(EpicException.EpicErrorCode.
                    MALFORMED_SERVER_RESPONSE);
        }

    }

    /**
     * Always targets REST_COMMAND_JSON_ADDRESS, and gives each command its own StringOutputStream
     * so response bodies never mix between calls.
     */
    private CommandExecutor.Command makeCommand(CommandExecutor.Request sessionParamsCmd) {
        CommandExecutor.Command command = new CommandExecutor.Command();
        command.authKey = getAuthToken();
        command.cmdAddrress = REST_COMMAND_JSON_ADDRESS;
        command.cmdParams = sessionParamsCmd;
        command.responseBodyStream = new StringOutputStream();
        return command;
    }

    /**
     * Returns defVal when the key is missing, when getString throws, or when parsing fails;
     * otherwise the parsed date.
     */
    private Date getDateValue(JSONObject jObject, String key, Date defVal) {
        if (jObject.has(key)) {
            final String dateStr;
            try {
                dateStr = jObject.getString(key);
            } catch (JSONException e) {
                return defVal;
            }
            try {
                // The pattern has no zone, so the text is read in the default time zone;
                // DateFormat.parse reads from the start and may ignore trailing text such as
                // fractional seconds, and a local instance keeps concurrent callers from sharing
                // one SimpleDateFormat.
                DateFormat df = new SimpleDateFormat(
                        "yyyy-MM-dd'T'HH:mm:ss");
                Date date = df.parse(dateStr);
                defVal = date;
            } catch (ParseException e) {
                //  do nothing
            }
        }

        return defVal;
    }

    /**
     * Targets the user's own API object by appending userRef to the api path; the URL-encoded
     * request carries no parameters, and as in sendRequestToServer only a 2xx body is parsed, with
     * null returned otherwise.
     */
    private JSONObject sendUserRefRequest(String userRef) throws EpicException {

        CommandExecutor.Command command = new CommandExecutor.Command();
        command.authKey = getAuthToken();
        command.cmdAddrress = "/ServicesPortal/api/"
                + userRef + "?format=jsonext";
        command.cmdParams = new CommandExecutor.Request(CommandExecutor.Format.
                URLENCODE, null);
        command.responseBodyStream = new StringOutputStream();
        CommandExecutor.Response cmdRes = execute(command);
        JSONObject root = null;
        if (cmdRes.status() >= 200 && cmdRes.status() < 300) {
            String responseBody = command.responseBodyStream.toString();
            root = toJsonObject(responseBody);
        }

        return root;
    }

    /**
     * Returns the raw response bytes, or null for a non-2xx status, so a failed avatar fetch
     * leaves the avatar empty instead of failing the session.
     */
    private byte[] getUserAvatar(String userAvatarName) throws EpicException {
        CommandExecutor.Command command = new CommandExecutor.Command();
        command.authKey = getAuthToken();
        command.cmdAddrress = "/ServicesPortal/avatar/getUserAtar/"
                + userAvatarName + "?format=jsonext";
        command.cmdParams = new CommandExecutor.Request(CommandExecutor.Format.
                URLENCODE, null);
        command.responseBodyStream = new StringOutputStream();

        CommandExecutor.Response cmdRes = execute(command);
        // The cast is needed because responseBodyStream is held as a general OutputStream while
        // toByteArray belongs to StringOutputStream.
        return cmdRes.status() < 200 || cmdRes.status() >= 300 ? null
                : ((StringOutputStream) command.responseBodyStream).
                toByteArray();
    }

    /**
     * Streams the body straight into the caller's stream; only 404 becomes FILE_NOT_FOUND and any
     * other status that execute lets through returns OK. isDeleted is unboxed, so it must be
     * non-null.
     */
    @Override
    public DownloadRes downloadFile(String srcPath,
            OutputStream dstOutputStream, final ProgressReporter downloadReport,
            Boolean isDeleted)
            throws EpicException {
        CommandExecutor.Command command = new CommandExecutor.Command();
        command.authKey = getAuthToken();
        // For example srcPath "a/b.txt" with isDeleted true gives
        // "/ServicesPortal/webdav/a/b.txt?dl=true&showDeleted=true".
        command.cmdAddrress = formatPath(srcPath) + "?dl=true"
                + (isDeleted ? "&showDeleted=true" : "");
        command.cmdParams = null;
        command.responseBodyStream = dstOutputStream;
        // Adapts the executor's progress callback, forwarding only when a reporter was given so a
        // null reporter is allowed.
        command.receivingReport = new CommandExecutor.Report() {
            @Override
            public void onProgress(Long total, Long handledBytes) {
                if (downloadReport != null) {
                    downloadReport.onProgress(total, handledBytes);
                }
            }
        };
        CommandExecutor.Response cmdRes = execute(command);

        if (cmdRes.status() == 404) {
            throw new EpicException(EpicException.EpicErrorCode.FILE_NOT_FOUND);
        }
        return DownloadRes.OK;

    }

    /**
     * Sends the content as multipart form data to the upload endpoint; the target path and file
     * name travel in the content-disposition maps, and success is judged by parser.uploadRes from
     * the status and body.
     */
    @Override
    public void uploadFile(InputStream sourceContentInputStream,
            String sourceContentName, long sourceContentSize,
            String remoteFilePath, final ProgressReporter progressReporter)
            throws EpicException {
        CommandExecutor.Command command = new CommandExecutor.Command();
        command.authKey = getAuthToken();
        command.cmdAddrress = "/ServicesPortal/upload";
        command.cmdParams = new CommandExecutor.Request(CommandExecutor.Format.
                MULTIPART_FORM_DATA, null);
        // Target path for the "fullpath" field, URL-encoded by StringUtils.getEncodedHref below.
        String fullPath = "ServicesPortal/webdav/" + remoteFilePath;
        command.cmdParams.proprietaryContentDisposition
                = new HashMap<String, String>();
        command.cmdParams.proprietaryContentDisposition.put("fullpath",
                StringUtils.getEncodedHref(fullPath));
        command.cmdParams.proprietaryContentDisposition.put("Filename",
                sourceContentName);
        command.cmdParams.standardContentDisposition
                = new HashMap<String, String>();
        // The file name is quoted as filename="..." in the standard disposition and sent unquoted
        // as "Filename" in the proprietary one.
        command.cmdParams.standardContentDisposition.put("file",
                "filename=\"" + sourceContentName + "\"");
        command.cmdParams.sendingContentInputStream = sourceContentInputStream;
        command.cmdParams.sendingContentSize = sourceContentSize;
        // Same null-tolerant forwarding as in downloadFile, but attached to the sending side so it
        // reports bytes sent.
        command.sendingReport = new CommandExecutor.Report() {
            @Override
            public void onProgress(Long total, Long sentdBytes) {
                if (progressReporter != null) {
                    progressReporter.onProgress(total, sentdBytes);
                }
            }
        };
        command.responseBodyStream = new StringOutputStream();

        CommandExecutor.Response cmdRes = execute(command);

        String uploadRes = command.responseBodyStream.toString();
        mCommandHelper.parser.uploadRes(cmdRes, uploadRes);

    }

    /**
     * Creates the item with an empty PUT to its WebDAV address; the body is not inspected, so only
     * failures raised by execute are reported.
     */
    @Override
    public void createNewFile(String remoteItemPath)
            throws EpicException {
        CommandExecutor.Command command = new CommandExecutor.Command();
        command.authKey = getAuthToken();
        command.cmdAddrress = "/ServicesPortal/webdav/" + remoteItemPath;
        command.cmdParams = new CommandExecutor.Request(CommandExecutor.Format.
                EMPTY_PUT, null);
        command.responseBodyStream = new StringOutputStream();
        execute(command);
    }

    /**
     * The formatter receives the parent as a full WebDAV path, and parseCreateFolderRes judges the
     * response body.
     */
    @Override
    public void createNewFolder(String remotePath, String folderName)
            throws EpicException {

        CommandExecutor.Command command = new CommandExecutor.Command();
        command.authKey = getAuthToken();
        command.cmdAddrress = "/ServicesPortal/api/";
        command.cmdParams = mCommandHelper.formatter.createNewFolderCmd(
                "/ServicesPortal/webdav/" + remotePath, folderName);
        command.responseBodyStream = new StringOutputStream();

        CommandExecutor.Response cmdRes = execute(command);
        String res = command.responseBodyStream.toString();
        mCommandHelper.parser.parseCreateFolderRes(res);

    }

    /**
     * Posts the items to the user's API object and returns whatever map parser.filesDatesRes
     * builds from the body.
     */
    @Override
    public HashMap<String, String> getFilesDates(ArrayList<ItemInfo> items,
            String userRef)
            throws EpicException {

        CommandExecutor.Command command = new CommandExecutor.Command();
        command.authKey = getAuthToken();
        command.cmdAddrress = "/ServicesPortal/api/"
                + userRef + "?format=jsonext";
        command.cmdParams = mCommandHelper.formatter.getFilesLastUpdate(items);
        command.responseBodyStream = new StringOutputStream();

        CommandExecutor.Response cmdRes = execute(command);
        String res = command.responseBodyStream.toString();
        HashMap<String, String> ret = mCommandHelper.parser.filesDatesRes(res);

        return ret;
    }

    /**
     * Sends the client details to the given object; the body is captured but not parsed, so only
     * failures from executeWithExceptionHandling are reported.
     */
    @Override
    public void updateMobileInfo(String objsId, String melterioMobileVersion,
            String hostname, String osName, String uniqueId, String platform)
            throws EpicException {
        CommandExecutor.Command command = new CommandExecutor.Command();

        command.authKey = getAuthToken();
        command.cmdAddrress = "/ServicesPortal/api/objs/" + objsId
                + "?format=jsonext";
        command.cmdParams = mCommandHelper.formatter.updateMobileInfoCmd(
                melterioMobileVersion, hostname, osName, uniqueId, platform);
        command.responseBodyStream = new StringOutputStream();

        CommandExecutor.Response cmdRes = mServer.
                executeWithExceptionHandling(command);
        String res = command.responseBodyStream.toString();

    }

    @Override
    public FileManagerBackgroundTask moveResources(
            List<SourceDestinationParam> moveResourcesParam,
            ResourceActionCursor cursor) throws EpicException {
        return null;
    }

    /**
     * Both copy and move go through the COPY task type, with copyMoveType telling the formatter
     * which one to request.
     */
    @Override
    public FileManagerBackgroundTask copyMoveResources(
            CopyResource.CopyMoveType copyMoveType,
            List<SourceDestinationParam> copyResourcesParam,
            ResourceActionCursor cursor) throws EpicException {

        return executeBackgroundTask(BackgroundTask.COPY, copyResourcesParam,
                cursor, copyMoveType);
    }

    /**
     * Deletion takes no cursor or copy/move type.
     */
    @Override
    public FileManagerBackgroundTask deleteResources(
            List<SourceDestinationParam> deleteResourcesParam)
            throws EpicException {

        return executeBackgroundTask(BackgroundTask.DELETE,
                deleteResourcesParam, null, null);
    }

    /**
     * Wraps the single rename in a one-element list so it can share the multi-resource task path.
     */
    @Override
    public FileManagerBackgroundTask renameResource(
            RenameResourceParam renameResourceParam) throws EpicException {

        List<SourceDestinationParam> param
                = new LinkedList<SourceDestinationParam>();
        param.add(renameResourceParam);

        return executeBackgroundTask(BackgroundTask.RENAME, param, null, null);
    }

    /**
     * Starts a server-side background task: the formatter builds the body for the given type
     * against the WebDAV base, the parser extracts a task string from the response, and
     * FileManagerBackgroundTask.getBackgroundTask turns it into the returned object.
     */
    private FileManagerBackgroundTask executeBackgroundTask(BackgroundTask type,
            List<SourceDestinationParam> params, ResourceActionCursor cursor,
            CopyResource.CopyMoveType copyMoveType)
            throws EpicException {

        CommandExecutor.Command command = new CommandExecutor.Command();
        command.authKey = getAuthToken();
        // These task requests use the api path without the jsonext format query used by
        // REST_COMMAND_JSON_ADDRESS.
        command.cmdAddrress = "/ServicesPortal/api";
        String baseUrl = "/ServicesPortal/webdav/";

        // Each of the three BackgroundTask values has a case, so cmdParams is always set before
        // execution.
        switch (type) {
            case DELETE:
                command.cmdParams = mCommandHelper.formatter.
                        deleteResourcesCommand(baseUrl, params);
                break;
            case COPY:
                command.cmdParams = mCommandHelper.formatter.
                        copyMoveResourcesCommand(baseUrl, params, cursor,
                                                                                                         copyMoveType);
                break;
            case RENAME:
                command.cmdParams = mCommandHelper.formatter.
                        renameResourcesCommand(baseUrl, params, cursor);
                break;
        }
        command.responseBodyStream = new StringOutputStream();
        CommandExecutor.Response cmdRes = execute(command);
        String res = command.responseBodyStream.toString();

        String backgroundTaskStr = mCommandHelper.parser.parseBackgroundTask(
                res);
        return FileManagerBackgroundTask.getBackgroundTask(backgroundTaskStr);
    }

    /**
     * Builds a public-link request for a WebDAV href; without expiration an empty date string is
     * sent and the expiration argument is ignored, and accessMode must be non-null.
     */
    @Override
    public String createPublicLink(String href, FileAccessMode accessMode,
            boolean hasExpiration, Date expiration) throws EpicException {

        CommandExecutor.Command command = new CommandExecutor.Command();
        command.authKey = getAuthToken();
        command.cmdAddrress = REST_COMMAND_JSON_ADDRESS;

        String baseUrl = "/ServicesPortal/webdav/";
        String expirationDate = "";
        if (hasExpiration) {
            // Formats in UTC so the literal Z suffix matches the zone, e.g. noon UTC is written
            // with "T12:00:00Z".
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            expirationDate = df.format(expiration);
        }

        command.cmdParams = mCommandHelper.formatter.
                createPublicLink(
                        baseUrl,
                        href,
                        accessMode.getFileAccessMode(),
                        expirationDate);
        command.responseBodyStream = new StringOutputStream();
        CommandExecutor.Response cmdRes = execute(command);

        String res = command.responseBodyStream.toString();
        // The parser gets both the body and the response, so it can use the status when deciding
        // the result.
        String publicLink = mCommandHelper.parser.createPublicLinkRes(res,
                cmdRes);

        return publicLink;
    }


    /**
     * Asks for the sharing details of the href under the WebDAV base and returns them as parsed by
     * parseCollaborationShareInfo.
     */
    @Override
    public ListSharesResult listShares(String href) throws EpicException {

        CommandExecutor.Command command = new CommandExecutor.Command();
        command.authKey = getAuthToken();
        command.cmdAddrress = REST_COMMAND_JSON_ADDRESS;

        String baseUrl = "/ServicesPortal/webdav/";

        command.cmdParams = mCommandHelper.formatter.
                listShares(baseUrl, href);
        command.responseBodyStream = new StringOutputStream();
        CommandExecutor.Response cmdRes = execute(command);

        String res = command.responseBodyStream.toString();
        ListSharesResult info = mCommandHelper.parser.
                parseCollaborationShareInfo(res);

        return info;
    }


    /**
     * Gives this request a 60,000 ms response timeout; the body is not parsed, so only failures
     * from execute are reported.
     */
    @Override
    public void resendCollaboration(ResendCollaboration.Request request)
            throws EpicException {
        CommandExecutor.Command command = new CommandExecutor.Command();
        command.authKey = getAuthToken();
        command.cmdAddrress = REST_COMMAND_JSON_ADDRESS;
        command.cmdParams = mCommandHelper.formatter.resendCollaboration(request);
        command.responseTimeout = 60_000;
        command.responseBodyStream = new StringOutputStream();
        execute(command);
    }


    /**
     * Sends the collaborator check built by the formatter and returns the parsed verification
     * result.
     */
    @Override
    public VerifyCollaborator.Response verifyCollaborator(VerifyCollaborator.Request request)
            throws EpicException{

        CommandExecutor.Command command = new CommandExecutor.Command();
        command.authKey = getAuthToken();
        command.cmdAddrress = REST_COMMAND_JSON_ADDRESS;
        command.cmdParams = mCommandHelper.formatter.verifyCollaborator(request);
        command.responseBodyStream = new StringOutputStream();

        CommandExecutor.Response cmdRes = execute(command);

        String res = command.responseBodyStream.toString();
        VerifyCollaborator.Response verifyRes = mCommandHelper.parser.
                parseVerifyCollaboratorInfo(res);

        return  verifyRes;
    }


    /**
     * Uses the URL exactly as given rather than under /ServicesPortal, sets no body stream, and
     * returns the executor's responseString for the response.
     */
    @Override
    public String getRedirection(String url) throws EpicException {

        CommandExecutor.Command command = new CommandExecutor.Command();
        command.cmdAddrress = url;
        command.cmdParams = null;
        command.authKey = getAuthToken();
        CommandExecutor.Response cmdRes = execute(command);
        return cmdRes.responseString();
    }


    /**
     * Expects the body to be a JSON array; a body that is not one throws MALFORMED_SERVER_RESPONSE
     * carrying the JSON error message.
     */
    @Override
    public ArrayList<PublicLinkData> getPublicLinks(String href)
            throws EpicException {

        CommandExecutor.Command command = new CommandExecutor.Command();
        command.authKey = getAuthToken();
        command.cmdAddrress = "/ServicesPortal/api/?format=jsonext";
        command.cmdParams = mCommandHelper.formatter.getPublicLinks(href);
        command.responseBodyStream = new StringOutputStream();
        execute(command);
        String res = command.responseBodyStream.toString();

        ArrayList<PublicLinkData> ret = null;
        try {
            ret = mCommandHelper.parser.publicLinksRes(new JSONArray(res));
        }
        catch (JSONException e) {
            throw new EpicException(EpicException.EpicErrorCode.MALFORMED_SERVER_RESPONSE,
                                    e.getMessage());
        }

        return ret;
    }

    /**
     * Uses the same response parser as createPublicLink, so both return the link string in the
     * same way.
     */
    @Override
    public String modifyPublicLink(PublicLinkData publicLinkData)
            throws EpicException {

        CommandExecutor.Command command = new CommandExecutor.Command();
        command.authKey = getAuthToken();
        command.cmdAddrress = REST_COMMAND_JSON_ADDRESS;

        command.cmdParams = mCommandHelper.formatter.modifyPublicLink(
                publicLinkData);
        command.responseBodyStream = new StringOutputStream();
        CommandExecutor.Response cmdRes = execute(command);

        String res = command.responseBodyStream.toString();
        String publicLink = mCommandHelper.parser.createPublicLinkRes(res,
                cmdRes);

        return publicLink;

    }


    /**
     * Saves the sharing settings with a 60,000 ms timeout and returns the share info parsed from
     * the response.
     */
    @Override
    public ListSharesResult saveCollaboration(SaveCollaboration.Request request)
            throws EpicException{

        CommandExecutor.Command command = new CommandExecutor.Command();
        command.authKey = getAuthToken();
        command.cmdAddrress = REST_COMMAND_JSON_ADDRESS;
        command.cmdParams = mCommandHelper.formatter.saveCollaboration(request);
        command.responseTimeout = 60_000;
        command.responseBodyStream = new StringOutputStream();
        execute(command);

        String res = command.responseBodyStream.toString();
        ListSharesResult info = mCommandHelper.parser.
                parseCollaborationShareInfo(res);

        return info;
    }

    /**
     * Sends the member search built from the parameter object and returns the parsed matches.
     */
    @Override
    public CollaborationSearchResults searchCollaborators
            (SearchCollaborationMembersParam param)
            throws EpicException{

        CommandExecutor.Command command = new CommandExecutor.Command();
        command.authKey = getAuthToken();
        command.cmdAddrress = REST_COMMAND_JSON_ADDRESS;
        command.cmdParams = mCommandHelper.formatter.searchCollaborators(param);
        command.responseBodyStream = new StringOutputStream();

        CommandExecutor.Response cmdRes = execute(command);
        String res = command.responseBodyStream.toString();
        CollaborationSearchResults collaborators =
                mCommandHelper.parser.parseCollaborators(res);

        return collaborators;
    }


    /**
     * Sends the removal with its sync and team-project flags; no result is parsed, so only
     * failures from execute are reported.
     */
    @Override
    public void removeCollaborators(String href, boolean shouldSync,
            boolean teamProject)
            throws EpicException {

        CommandExecutor.Command command = new CommandExecutor.Command();
        command.authKey = getAuthToken();
        command.cmdAddrress = REST_COMMAND_JSON_ADDRESS;
        command.cmdParams = mCommandHelper.formatter.removeCollaborators(href, shouldSync, teamProject);
        command.responseBodyStream = new StringOutputStream();
        execute(command);

    }

    /**
     * Selects which formatter method builds the request in executeBackgroundTask; COPY covers
     * moves as well.
     */
    enum BackgroundTask {
        RENAME, COPY, DELETE
    }

    /**
     * Reads a task's status by resource path, e.g. server "main" with id 42 gives
     * "servers/main/bgTasks/42"; the server name is also passed to the parser.
     */
    @Override
    public FileManagerBackgroundTask getBackgroundTask(
            String server, int backgroundTaskId) throws EpicException {

        CommandExecutor.Command command = new CommandExecutor.Command();
        command.authKey = getAuthToken();
        command.cmdAddrress = REST_COMMAND_JSON_ADDRESS;
        command.cmdParams = mCommandHelper.formatter.getTaskStatus(
                "servers/" + server + "/bgTasks/" + backgroundTaskId);
        command.responseBodyStream = new StringOutputStream();
        execute(command);

        String res = command.responseBodyStream.toString();
        FileManagerBackgroundTask backgroundTaskStatus =
                mCommandHelper.parser.parseFileManagerBackgroundTask(server,
                                                                     res);
        return backgroundTaskStatus;
    }

    /**
     * Sends the passphrase to the folder's API object; executes through mServer directly and
     * returns the ValidType chosen by validatePasswordRes.
     */
    @Override
    public ValidatePassphrase.ValidType validatePassword(
            String passphrase, String folderId) throws EpicException {

        CommandExecutor.Command command = new CommandExecutor.Command();
        command.authKey = getAuthToken();
        command.cmdAddrress = "/ServicesPortal/api/objs/"
                + folderId + "?format=jsonext";
        command.cmdParams = mCommandHelper.formatter.
                validatePassword(passphrase);
        command.responseBodyStream = new StringOutputStream();
        CommandExecutor.Response cmdRes = mServer.
                executeWithExceptionHandling(command);

        String res = command.responseBodyStream.toString();
        ValidatePassphrase.ValidType isValid = mCommandHelper.parser.
                validatePasswordRes(res);

        return isValid;
    }

    /**
     * Expects a JSON array of versions; a body that is not an array throws
     * MALFORMED_SERVER_RESPONSE with the JSON message.
     */
    @Override
    public ArrayList<GetPreviousVersionsList.FileVersion> getFileVersions(String href) throws EpicException {

        CommandExecutor.Command command = new CommandExecutor.Command();
        command.authKey = getAuthToken();
        command.cmdAddrress = "/ServicesPortal/api/?format=jsonext";
        command.cmdParams = mCommandHelper.formatter.getFileVersions(href);
        command.responseBodyStream = new StringOutputStream();
        execute(command);
        String res = command.responseBodyStream.toString();

        ArrayList<GetPreviousVersionsList.FileVersion> ret = null;
        try {
            ret = mCommandHelper.parser.filesVersionsRes(new JSONArray(res));
        }
        catch (JSONException e) {
            throw new EpicException(EpicException.EpicErrorCode.MALFORMED_SERVER_RESPONSE,
                                    e.getMessage());
        }
        return ret;
    }


    /**
     * Same flow as getFileVersions, but the request and parser are the folder-specific formatter
     * and parser methods.
     */
    @Override
    public ArrayList<GetPreviousVersionsList.FileVersion> getFolderVersions(String href) throws EpicException {

        CommandExecutor.Command command = new CommandExecutor.Command();
        command.authKey = getAuthToken();
        command.cmdAddrress = "/ServicesPortal/api/?format=jsonext";
        command.cmdParams = mCommandHelper.formatter.getFolderVersions(href);
        command.responseBodyStream = new StringOutputStream();
        execute(command);
        String res = command.responseBodyStream.toString();

        ArrayList<GetPreviousVersionsList.FileVersion> ret = null;
        try {
            ret = mCommandHelper.parser.folderVersionsRes(new JSONArray(res));
        }
        catch (JSONException e) {
            throw new EpicException(EpicException.EpicErrorCode.MALFORMED_SERVER_RESPONSE,
                                    e.getMessage());
        }
        return ret;

    }


    /**
     * Returns the raw response body unparsed, so interpreting the result is left to the caller.
     */
    @Override
    public String restoreDeletedItem(ItemInfo... items) throws EpicException {

        CommandExecutor.Command command = new CommandExecutor.Command();
        command.authKey = getAuthToken();
        command.cmdAddrress = "/ServicesPortal/api";
        command.cmdParams = mCommandHelper.formatter.restoreDeletedItem(items);
        command.responseBodyStream = new StringOutputStream();
        execute(command);
        String res = command.responseBodyStream.toString();
        return res;
    }
}
