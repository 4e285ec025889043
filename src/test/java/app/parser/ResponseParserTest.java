/*
 * Feeds canned portal answers to ResponseParser and checks both the parsed objects and the
 * ApiException error code each failing answer maps to. Folder listings, registration, login,
 * server probe, operation values, public links, validation and task status come as the JSON or XML
 * bodies the server sends. A last test drives a PortalSession through a fake transport whose first
 * session expires, to check that a redirect to the login page triggers exactly one re-login and a
 * retry. The code helper turns a throwing call into its error code, so one assert states the
 * expected branch.
 */
package app.parser;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.http.HttpTransport;
import app.http.HttpTransport.ExecuteOptions;
import app.http.HttpTransport.HttpResponse;
import app.session.ApiException;
import app.session.ApiException.ErrorCode;
import app.session.FileMetadata;
import app.session.FolderInfo;
import app.session.SharedItem;
import app.session.TaskState;
import app.transfer.ValidateOp.ValidateStatus;
import app.transport.RemoteService;
import app.transport.Session;

/** Server answers as protocol.md 7.2-7.4 (and stubs/portal) give them, and the error branches the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ResponseParserTest {
    private final ResponseParser parser = new ResponseParser();

    /**
     * A response holding only a status code; the parser methods that take a response read the
     * status from it.
     */
    private static HttpResponse status(int code) {
        HttpResponse response = new HttpResponse();
        response.setStatusCode(code);
        return response;
    }

    /** Runs the call and returns the error code it throws (null if it throws none). */
    private static ErrorCode code(Call call) {
        // Any exception other than ApiException escapes and fails the test instead of being
        // mapped.
        try {
            call.run();
            return null;
        } catch (ApiException e) {
            return e.getErrorCode();
        }
    }

    /**
     * Lets the lambdas below throw the checked ApiException.
     */
    private interface Call {
        void run() throws ApiException;
    }

    /**
     * One listing entry shared by the listing and task tests; its size of 11 and upper-case
     * extension are checked after parsing.
     */
    private static final String ITEM = "{\"name\":\"Notes.TXT\",\"isFolder\":false,\"href\":\"/ServicesPortal/webdav/Personal/Notes.TXT\","
            + "\"size\":11,\"lastmodified\":\"2024-05-01T12:00:00\",\"extension\":\"TXT\",\"permission\":\"ReadWrite\","
            + "\"actionsAllowed\":{\"download\":true,\"_delete\":true},\"cloudFolderInfo\":{\"uid\":1,\"type\":\"Personal\",\"name\":\"Personal\"},"
            + "\"lastActionBy\":{\"action\":\"Modified\",\"user\":\"bob\"}}";

    @Test
    public void folderListingAndItsErrorTypes() throws Exception {
        FolderInfo folder = parser.parseFolderListing("{\"hasMore\":true,\"root\":{\"name\":\"Personal\","
                + "\"href\":\"/ServicesPortal/webdav/Personal\",\"permission\":\"ReadWrite\",\"actionsAllowed\":{\"createFolder\":true}},"
                + "\"items\":[" + ITEM + "]}");
        assertEquals("Personal", folder.path);
        assertTrue(folder.shared);
        assertTrue(folder.permissions.createFolder);
        // Actions missing from actionsAllowed parse as false; the root lists only createFolder.
        assertFalse(folder.permissions.delete);
        SharedItem item = folder.children.get(0);
        // Parsed fields land on differently named members: name in token, size in expiresAt, the
        // href without the webdav prefix, and the extension lower-cased.
        assertEquals("Notes.TXT", item.token);
        assertEquals("Personal/Notes.TXT", item.href);
        assertEquals("txt", item.extension);
        assertEquals(Long.valueOf(11), item.expiresAt);
        assertEquals(SharedItem.Access.ReadWrite, item.access);
        assertEquals("Personal", item.recipient.type);
        assertEquals("1", item.recipient.uid);
        // _delete in the JSON sets delete; move is absent and stays false.
        assertTrue(item.settings.download && item.settings.delete && !item.settings.move);
        assertEquals("bob", item.lastActionUser);

        // Known errorType values get codes of their own; DestinationNotExists below falls back to
        // FETCH_FOLDER_ERROR with the raw type as its message.
        assertEquals(ErrorCode.PASSPHRASE_REQUIRED, code(() -> parser.parseFolderListing("{\"errorType\":\"PassphraseRequire\"}")));
        assertEquals(ErrorCode.USER_PASSWORD_REQUIRED, code(() -> parser.parseFolderListing("{\"errorType\":\"UserPasswordRequired\"}")));
        try {
            parser.parseFolderListing("{\"errorType\":\"DestinationNotExists\"}");
            fail();
        } catch (ApiException e) {
            assertEquals(ErrorCode.FETCH_FOLDER_ERROR, e.getErrorCode());
            assertEquals("DestinationNotExists", e.getErrorMessage());
        }
        assertEquals("an empty body means the session is gone", ErrorCode.INVALID_CREDENTIALS, code(() -> parser.parseFolderListing("")));
        // A body that parses but lacks the fields a listing needs is reported as malformed.
        assertEquals(ErrorCode.MALFORMED_SERVER_RESPONSE, code(() -> parser.parseFolderListing("{\"root\":{\"actionsAllowed\":{}}}")));
    }

    @Test
    public void serverMessagesMapToErrorCodes() throws Exception {
        // registration
        Session.Pair pair = parser.parseRegistration(status(200),
                "<obj><att id=\"sharedSecret\"><val>S3CRET</val></att><att id=\"deviceUID\"><val>1001</val></att></obj>");
        // A 200 answer gives the secret and device id from the att elements with ids sharedSecret
        // and deviceUID.
        assertEquals("S3CRET", pair.sharedSecret);
        assertEquals("1001", pair.deviceUid);
        // Each row pairs a server msg with the code it maps to; a message that matches none, like
        // Disk on fire, becomes NETWORK_ERROR.
        String[][] messages = {
                {"Invalid username or password", "INVALID_USER_OR_PASSWORD"}, {"Invalid credentials", "INVALID_USER_OR_PASSWORD"},
                {"Too many failed login attempts. Login temporarily disabled", "TOO_MANY_TRIES"},
                {"Device of type Android is not allowed to connect", "INTERNAL_ERROR"}, {"Disk on fire", "NETWORK_ERROR"}};
        // The message doubles as the assert label, so a failure names its row.
        for (String[] m : messages)
            assertEquals(m[0], ErrorCode.valueOf(m[1]), code(() -> parser.parseRegistration(status(401),
                    "<obj><att id=\"rc\"><val>1</val></att><att id=\"msg\"><val>" + m[0] + "</val></att></obj>")));
        // An empty body on a 500 is malformed, not a network error.
        assertEquals(ErrorCode.MALFORMED_SERVER_RESPONSE, code(() -> parser.parseRegistration(status(500), "")));

        // login: the session id (the cookie value the transport put in the body) only when the server says so
        HttpResponse ok = status(200);
        ok.setBody("sid-1");
        assertEquals("sid-1", parser.parseLoginResult("<obj>\n<val>Login succeed</val>\n</obj>", ok));
        // A 200 whose text says Login failed returns an empty string instead of throwing, while a
        // 403 throws INVALID_CREDENTIALS.
        assertEquals("", parser.parseLoginResult("<val>Login failed</val>", ok));
        assertEquals(ErrorCode.INVALID_CREDENTIALS, code(() -> parser.parseLoginResult("<val>no</val>", status(403))));

        // probe
        assertEquals("7.0.0", parser.parseServerInfo(status(200), "{\"name\":\"Test Portal\",\"version\":\"7.0.0\"}").version);
        // The probe's status decides the error: 503 gives SERVER_TEMP_DOWN and 404 UNKNOWN_HOST,
        // while a 200 carrying HTML is malformed.
        assertEquals(ErrorCode.SERVER_TEMP_DOWN, code(() -> parser.parseServerInfo(status(503), "")));
        assertEquals(ErrorCode.UNKNOWN_HOST, code(() -> parser.parseServerInfo(status(404), "{}")));
        assertEquals(ErrorCode.MALFORMED_SERVER_RESPONSE, code(() -> parser.parseServerInfo(status(200), "<html/>")));

        // operation answers: the first <val>, or rc 1 with its msg
        assertEquals("servers/main/bgTasks/17", parser.parseResponseValue("<val>servers/main/bgTasks/17</val>"));
        try {
            parser.parseResponseValue("<obj><att id=\"rc\"><val>1</val></att><att id=\"msg\"><val>Quota exceeded</val></att></obj>");
            fail();
        } catch (ApiException e) {
            // rc 1 in an operation answer becomes INTERNAL_ERROR carrying the server's msg text.
            assertEquals(ErrorCode.INTERNAL_ERROR, e.getErrorCode());
            assertEquals("Quota exceeded", e.getErrorMessage());
        }

        // public links
        assertEquals("https://h/link/k7", parser.parsePublicLink("{\"publicLink\":\"https://h/link/k7\"}", status(200)));
        String[][] linkErrors = {{"Resource does not exist", "FILE_NOT_FOUND"},
                {"You do not have permission to manage the public links", "PERMISSION_DENIED"},
                {"Expiration date is longer than the allowed expiration period", "EXPIRATION_DATE_INVALID"}};
        // Public-link errors arrive as rc/msg XML on a 500 and are mapped by their message text.
        for (String[] m : linkErrors)
            assertEquals(m[0], ErrorCode.valueOf(m[1]), code(() -> parser.parsePublicLink(
                    "<obj><att id=\"rc\"><val>1</val></att><att id=\"msg\"><val>" + m[0] + "</val></att></obj>", status(500))));

        // Validation answers are a JSON string true or false; the locked error object counts as
        // too many attempts.
        assertEquals(ValidateStatus.VALID, parser.parseValidationResult("\"true\""));
        assertEquals(ValidateStatus.NOT_VALID, parser.parseValidationResult("\"false\""));
        assertEquals(ValidateStatus.TOO_MANY, parser.parseValidationResult("{\"error\":\"locked\"}"));
    }

    @Test
    public void taskStatusAndItsConflictCursor() throws Exception {
        // The reference servers/main/bgTasks/17 is split into name main and revision 17.
        FileMetadata ref = FileMetadata.fromPath(parser.parseResponseValue("<val>servers/main/bgTasks/17</val>"));
        assertEquals("main", ref.getName());
        assertEquals(17, ref.getRevision());

        // FileMetadata fields are reused for task data: type holds the state, revision the id,
        // mime the task name and url the progstring.
        FileMetadata running = parser.parseJobProgress("main", task("running", "", "\"cursor\":{}"));
        assertEquals(TaskState.RUNNING, running.getType());
        assertEquals(17, running.getRevision());
        assertEquals("copy", running.getMime());

        // A failed task's cursor becomes the conflict returned by getOwner; its destResource comes
        // back as the source and its srcResource as the target.
        FileMetadata failed = parser.parseJobProgress("main", task("failed", "Conflict", "\"cursor\":{\"srcResource\":" + ITEM
                + ",\"destResource\":" + ITEM.replace("Personal/Notes", "Personal/dest/Notes") + ",\"filesCount\":\"1\",\"newSuggestedName\":\"Notes (1).TXT\"}"));
        assertEquals(TaskState.FAILED, failed.getType());
        assertEquals("Conflict", failed.getUrl());
        assertEquals("Personal/dest/Notes.TXT", failed.getOwner().getSource().href);
        assertEquals("Personal/Notes.TXT", failed.getOwner().getTarget().href);
        assertEquals("Notes (1).TXT", failed.getOwner().newSuggestedName);

        assertEquals(TaskState.COMPLETED, parser.parseJobProgress("main", task("completed", "", "\"cursor\":{}")).getType());
        // A body that isn't JSON while polling is malformed.
        assertEquals(ErrorCode.MALFORMED_SERVER_RESPONSE, code(() -> parser.parseJobProgress("main", "<html>busy</html>")));
    }

    /**
     * Builds a task-status JSON with id 17, name copy and 50 percent done; cursor is spliced in as
     * a raw JSON member.
     */
    private static String task(String status, String progstring, String cursor) {
        return "{\"id\":17,\"name\":\"copy\",\"status\":\"" + status + "\",\"percentage\":50,\"progstring\":\"" + progstring
                + "\",\"filesProcessed\":1," + cursor + "}";
    }

    /** A transport whose first session has expired: portal calls get a 302 until the client logs in again. */
    private static class ExpiringTransport extends HttpTransport {
        /**
         * Each request is logged as its requestId followed by the session id passed in boundary,
         * so a test can check which session each call used.
         */
        final List<String> calls = new ArrayList<>();
        final String location;
        /**
         * Counts logins; each one issues the next session id, sid-1, then sid-2 and so on.
         */
        int logins;

        ExpiringTransport(String location) {
            this.location = location;
        }

        @Override
        public HttpResponse execute(ExecuteOptions options) {
            calls.add(options.requestId + " " + options.boundary);
            HttpResponse response = status(200);
            String body;
            // Login requests succeed and hand out a new session id in the body.
            if (options.requestId.endsWith("/login")) {
                response.setBody("sid-" + ++logins);
                body = "<val>Login succeed</val>";
            } else if (options.boundary.equals("sid-1")) {
                response.setStatusCode(302);
                options.contentType = location;
                return response;
            } else {
                body = task("completed", "", "\"cursor\":{}");
            }
            ((java.io.ByteArrayOutputStream) options.outputStream).write(body.getBytes(StandardCharsets.UTF_8), 0, body.length());
            return response;
        }

        @Override
        public void cancelRequest(String url) {
        }
    }

    @Test
    public void redirectToTheLoginPageLogsInAgainOnce() throws Exception {
        ExpiringTransport transport = new ExpiringTransport("https://h/ServicesPortal/login.html");
        PortalSession session = new PortalSession(new RequestContext(new PortalRequestBuilder(), parser, transport));
        // This login issues sid-1, which the fake treats as expired.
        RemoteService remote = session.login("1001", "S3CRET");
        FileMetadata task = remote.getBackgroundTask("main", 17);
        assertEquals(TaskState.COMPLETED, task.getType());
        assertEquals("sid-2", remote.getSessionId());
        // Four calls: the first login, the poll that got the 302, the second login, and the poll
        // retried with sid-2.
        assertEquals(4, transport.calls.size());
        assertTrue(transport.calls.get(3).endsWith(" sid-2"));

        // a redirect elsewhere is not a lost session: no login, the answer is handed back as it is
        transport = new ExpiringTransport("https://h/ServicesPortal/maintenance");
        session = new PortalSession(new RequestContext(new PortalRequestBuilder(), parser, transport));
        RemoteService stale = session.login("1001", "S3CRET");
        // The 302 carries an empty body, so handing it to the parser gives
        // MALFORMED_SERVER_RESPONSE.
        assertEquals(ErrorCode.MALFORMED_SERVER_RESPONSE, code(() -> stale.getBackgroundTask("main", 17)));
        assertEquals(1, transport.logins);
        // Two calls, one login and one poll, show that no second login or retry happened.
        assertEquals(2, transport.calls.size());
    }
}
