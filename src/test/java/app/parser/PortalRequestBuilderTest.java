/*
 * Builds portal request bodies with PortalRequestBuilder and parses them back with the JDK DOM
 * parser and XPath, so the tests compare element values, not raw text. The helpers share one path:
 * xml checks that the request is an XML body and parses it, at reads a string by XPath, count
 * counts matches, and op reads the operation name from the root object.
 */
package app.parser;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;

import app.action.transfer.TransferAction.TransferMode;
import app.http.HttpTransport.BodyType;
import app.http.HttpTransport.HttpRequest;
import app.session.ConflictInfo;
import app.session.FilePaths;
import app.session.SharedItem;

/** The XML bodies the portal gets (protocol.md 7.3-7.4), read back with an XML parser as the server reads them. */
@RunWith(RobolectricTestRunner.class)
public class PortalRequestBuilderTest {
    /**
     * Prefix the builder puts in front of the paths in the operation parameters; the conflict
     * cursor's hrefs are expected without it.
     */
    private static final String DAV = "/ServicesPortal/webdav/";
    private final PortalRequestBuilder builder = new PortalRequestBuilder();

    private static Document xml(HttpRequest request) throws Exception {
        // The body type sits in the method field and the XML text in the url field; parsing that
        // text means any unescaped metacharacter in it makes the test fail.
        assertEquals(BodyType.XML, request.method);
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(request.url.getBytes(StandardCharsets.UTF_8)));
    }

    private static String at(Document doc, String xpath) throws Exception {
        // With no result type, evaluate returns the string value, which is empty when nothing
        // matches.
        return XPathFactory.newInstance().newXPath().evaluate(xpath, doc);
    }

    private static double count(Document doc, String xpath) throws Exception {
        // count() yields an XPath number that comes back as a Double; the tests compare it with a
        // zero delta.
        return (Double) XPathFactory.newInstance().newXPath().evaluate("count(" + xpath + ")", doc, XPathConstants.NUMBER);
    }

    private static String op(Document doc) throws Exception {
        // Each body names its operation in the root obj's att whose id is name.
        return at(doc, "/obj/att[@id='name']/val");
    }

    @Test
    public void deleteCopyMoveAndRestoreNameTheirPathsUnderWebdav() throws Exception {
        // a name with XML metacharacters must come back unchanged
        FilePaths item = new FilePaths("Personal/R&D <draft>.txt", "Personal/dest/R&D <draft>.txt");
        // XPath returns the text unescaped, so equality with the raw name shows the builder
        // escaped & and < and the parser restored them.
        Document delete = xml(builder.deleteResources(DAV, Collections.singletonList(item)));
        assertEquals("deleteResources", op(delete));
        assertEquals("user-defined", at(delete, "/obj/att[@id='type']/val"));
        assertEquals(DAV + "Personal/R&D <draft>.txt", at(delete, "//obj[@class='SrcDstParam']/att[@id='src']/val"));
        // A delete carries neither a passphrase value nor a startFrom cursor, unlike the copy and
        // the restore below.
        assertEquals(0.0, count(delete, "//att[@id='passphrase']/val"), 0);
        assertEquals(0.0, count(delete, "//att[@id='startFrom']"), 0);

        FilePaths a = new FilePaths("Personal/a.txt", "Shared/a.txt"), b = new FilePaths("Personal/b.txt", "Shared/b.txt");
        // A null conflict means a plain first attempt; COPY selects copyResources and MOVE selects
        // moveResources.
        Document copy = xml(builder.copyOrMoveResources(DAV, Arrays.asList(a, b), null, TransferMode.COPY, "open sesame"));
        assertEquals("copyResources", op(copy));
        assertEquals(2.0, count(copy, "//obj[@class='SrcDstParam']"), 0);
        // XPath positions start at 1, so [2] picks the second pair, b.
        assertEquals(DAV + "Shared/b.txt", at(copy, "(//obj[@class='SrcDstParam'])[2]/att[@id='dest']/val"));
        assertEquals("open sesame", at(copy, "//att[@id='passphrase']/val"));
        assertEquals("moveResources", op(xml(builder.copyOrMoveResources(DAV, Arrays.asList(a), null, TransferMode.MOVE, null))));

        Document restore = xml(builder.restoreResources(DAV, Collections.singletonList(new FilePaths("Personal/old.txt", "Personal"))));
        assertEquals("restoreResources", op(restore));
        // With no conflict given, a restore still carries startFrom, while the delete above does
        // not.
        assertEquals(1.0, count(restore, "//att[@id='startFrom']"), 0);
        // The dest of a restore is the folder, here Personal, not a file path.
        assertEquals(DAV + "Personal", at(restore, "//att[@id='dest']/val"));
    }

    @Test
    public void conflictRetryCarriesTheCursorAndTheChosenHandler() throws Exception {
        ConflictInfo conflict = new ConflictInfo();
        conflict.setSource(item("Personal/dest/a.txt", "a.txt"));
        conflict.setTarget(item("Personal/a.txt", "a.txt"));
        conflict.filesCount = "1";
        conflict.newSuggestedName = "a (1).txt";
        conflict.handler = "Rename";
        FilePaths move = new FilePaths("Personal/a.txt", "Personal/dest/a.txt");

        // moveResources turns the conflict from the failed task into the ResourceActionCursor
        // under startFrom.
        Document retry = xml(builder.moveResources(DAV, Collections.singletonList(move), conflict));
        String cursor = "//att[@id='startFrom']/obj[@class='ResourceActionCursor']";
        // The handler chosen for this single conflict travels as skipHandler inside the cursor.
        assertEquals("Rename", at(retry, cursor + "/att[@id='skipHandler']/val"));
        assertEquals("a (1).txt", at(retry, cursor + "/att[@id='newSuggestedName']/val"));
        // srcResource carries the conflict's target item and destResource its source item, each
        // with its plain href.
        assertEquals("Personal/a.txt", at(retry, cursor + "/att[@id='srcResource']/obj/att[@id='href']/val"));
        assertEquals("Personal/dest/a.txt", at(retry, cursor + "/att[@id='destResource']/obj/att[@id='href']/val"));
        // The cloud folder type is the item's recipient type, which item() sets to Personal.
        assertEquals("Personal", at(retry, cursor + "/att[@id='srcResource']//obj[@class='CloudFolderInfo']/att[@id='type']/val"));

        // With applyToAll set, the handler moves out of the cursor into a separate resolution
        // object, and the cursor keeps an empty skipHandler.
        conflict.applyToAll = true;
        conflict.errorType = "Conflict";
        conflict.handler = "Override";
        Document resolved = xml(builder.copyOrMoveResources(DAV, Collections.singletonList(move), conflict, TransferMode.COPY, null));
        // [not(val)] matches a skipHandler att with no val child, so a count of 1 means the
        // element is present but empty.
        assertEquals(1.0, count(resolved, cursor + "/att[@id='skipHandler'][not(val)]"), 0);
        assertEquals("Override", at(resolved, "//obj[@class='FileMoveConflictResolutaion']/att[@id='handler']/val"));
        assertEquals("Conflict", at(resolved, "//obj[@class='FileMoveConflictResolutaion']/att[@id='errorType']/val"));
    }

    /**
     * Builds one side of a conflict: href is its path, token its name, and the recipient gives the
     * cloud folder type and uid.
     */
    private static SharedItem item(String href, String name) {
        SharedItem item = new SharedItem();
        item.href = href;
        item.token = name;
        item.recipient = new SharedItem.ShareRecipient();
        item.recipient.type = "Personal";
        item.recipient.uid = "1";
        return item;
    }

    @Test
    public void folderQueryListingAndSessionBodies() throws Exception {
        // withLimit and withSort wrap the query string, so limit and Sort end up inside the same
        // FetchResourcesParam as the query's own fields.
        String query = builder.buildFolderQuery(DAV + "Shared", 200, "Personal", null, "1", true, null, true);
        Document fetch = xml(builder.fetchResources(builder.withSort(builder.withLimit(query, 200), 2, false)));
        assertEquals("fetchResources", op(fetch));
        String param = "/obj/att[@id='param']/obj[@class='FetchResourcesParam']";
        assertEquals(DAV + "Shared", at(fetch, param + "/att[@id='root']/val"));
        assertEquals("true", at(fetch, param + "/att[@id='includeDeleted']/val"));
        // ownedBy is -1 in this query; the second query, built with its last flag false, writes no
        // ownedBy at all.
        assertEquals("-1", at(fetch, param + "/att[@id='ownedBy']/val"));
        assertEquals("Personal", at(fetch, param + "/att[@id='cloudFolderType']/list/val"));
        // Start and limit are both 200 here: one comes from the query's offset argument, the other
        // from withLimit.
        assertEquals("200", at(fetch, param + "/att[@id='start']/val"));
        assertEquals("200", at(fetch, param + "/att[@id='limit']/val"));
        // Sort field 2 maps to lastmodified, and false gives descending order.
        assertEquals("lastmodified", at(fetch, param + "//obj[@class='Sort']/att[@id='field']/val"));
        assertEquals("false", at(fetch, param + "//obj[@class='Sort']/att[@id='ascending']/val"));
        // an unknown sort field falls back to name; a first page without an offset sends the text null
        Document fallback = xml(builder.fetchResources(builder.withSort(
                builder.buildFolderQuery(DAV, null, "Personal", "pp", "1", false, null, false), 9, true)));
        assertEquals("name", at(fallback, "//obj[@class='Sort']/att[@id='field']/val"));
        assertEquals("null", at(fallback, "//att[@id='start']/val"));
        assertEquals("pp", at(fallback, "//att[@id='passphrase']/val"));
        assertEquals(0.0, count(fallback, "//att[@id='ownedBy']"), 0);

        // The task reference goes into param as given, without the webdav prefix.
        Document poll = xml(builder.getTaskStatus("servers/main/bgTasks/17"));
        assertEquals("getTaskStatus", op(poll));
        assertEquals("servers/main/bgTasks/17", at(poll, "/obj/att[@id='param']/val"));

        // With an empty last argument the body has no expiration att, and the share goes to an
        // external collaborator.
        Document link = xml(builder.createShare(DAV, "Personal/a.txt", "ReadOnly", ""));
        assertEquals(DAV + "Personal/a.txt", at(link, "//obj[@class='CreateShareParam']/att[@id='url']/val"));
        assertEquals("ReadOnly", at(link, "//obj[@class='ShareConfig']/att[@id='accessMode']/val"));
        assertEquals(0.0, count(link, "//att[@id='expiration']"), 0);
        assertEquals("external", at(link, "//obj[@class='Collaborator']/att[@id='type']/val"));

        Document versions = xml(builder.listVersions("Personal/a.txt"));
        // listVersions gets no prefix argument yet writes the webdav prefix, so the builder adds
        // it itself.
        assertEquals(DAV + "Personal/a.txt", at(versions, "/obj/att[@id='param']/val"));
        Document attach = xml(builder.attachMobileDevice("s3cret", "", "mac", "Android", "phone"));
        assertEquals("s3cret", at(attach, "//obj[@class='AttachedMobileDeviceParams']/att[@id='password']/val"));
        Document info = xml(builder.fetchSystemInfo());
        assertEquals("get-multi", op(info));
        // The system info request is a get-multi with three values in its param list.
        assertEquals(3.0, count(info, "/obj/att[@id='param']/list/val"), 0);

        HttpRequest login = builder.deviceLogin("secret", "1001");
        // Login is a form body, not XML: the device id is prefixed with device and a backslash,
        // and the test expects the lowercase %5c, so an encoder writing %5C would fail it.
        assertEquals(BodyType.URLENCODE, login.method);
        assertEquals("j_username=device%5c1001&j_password=secret", login.url);
    }
}
