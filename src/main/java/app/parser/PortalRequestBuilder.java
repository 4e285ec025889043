/*
 * Builds the request bodies this client sends to a portal's action endpoint. Most public methods
 * assemble an XML obj with type, name and param attributes and wrap the text in an HttpRequest
 * with an XML body type; deviceLogin instead sends form-encoded credentials. Private helpers are
 * shared across methods: escapeXml guards text values, passphraseXml and valueOrEmpty handle
 * absent values, and appendShareXml and appendCollaboratorXml write nested objects into the
 * caller's StringBuilder. buildTransferRequest serves delete, move, copy and restore. Folder
 * listings are built in steps: buildFolderQuery returns attribute fragments, the with methods
 * append more, and fetchResources wraps the result. The class holds no fields, so each call
 * depends only on its arguments.
 */
package app.parser;

import app.action.transfer.TransferAction;
import app.feed.SharedLink;
import app.http.HttpTransport.BodyType;
import app.http.HttpTransport.HttpRequest;
import app.session.ConflictInfo;
import app.session.FilePaths;
import app.session.SharedItem;
import app.usecase.api.FileDetailUseCase.FileDetailRequest;
import app.usecase.api.ShareInfoUseCase.ShareInfoRequest;
import app.usecase.api.ShareUseCase.ShareRequest;
import app.usecase.api.model.PrincipalType;
import app.usecase.api.model.SharePermissions;
import app.usecase.api.model.ShareDetail;
import app.usecase.api.model.ShareItem;
import app.usecase.api.model.ShareRecipient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class PortalRequestBuilder {

    /**
     * Shared body builder for the resource actions; op becomes the action name and must be
     * non-null because it is compared with equals. Each FilePaths entry becomes one SrcDstParam,
     * with prefix joined to the path before escaping, so prefix p/ and local path a&b give
     * p/a&amp;b. An empty files list gives an empty list element. A null or empty passphrase
     * leaves the passphrase attribute empty, and userPassword is always written as an empty
     * element.
     */
    private HttpRequest buildTransferRequest(String op, String prefix, List<FilePaths> files, ConflictInfo errorCtx, String passphrase) {
        StringBuilder b = new StringBuilder();
        b.append("<obj>");
        b.append("<att id=\"type\"><val>user-defined</val></att>");
        b.append("<att id=\"name\">");
        b.append("<val>" + op + "</val>");
        b.append("</att>");
        b.append("<att id=\"param\">");
        b.append("<obj class=\"ActionResourcesParam\">");
        b.append("<att id=\"urls\">");
        b.append("<list>");
        for (FilePaths fp : files) {
            b.append("<obj class=\"SrcDstParam\">");
            b.append("<att id=\"src\">");
            b.append("<val>" + escapeXml(prefix + fp.getLocalPath()) + "</val>");
            b.append("</att>");
            b.append("<att id=\"dest\">");
            b.append("<val>" + escapeXml(prefix + fp.getRemotePath()) + "</val>");
            b.append("</att>");
            b.append("</obj>");
        }
        b.append("</list>");
        b.append("</att>");
        b.append("<att id=\"passphrase\">" + passphraseXml(passphrase) + "</att>");
        b.append("<att id=\"userPassword\"/>");
        // A non-null errorCtx adds a startFrom cursor built from the conflict info. getSource
        // and getTarget must then be non-null with a non-null recipient, because
        // resourceInfoXml reads their fields directly.
        if (errorCtx != null) {
            b.append("<att id=\"startFrom\">");
            b.append("<obj class=\"ResourceActionCursor\">");
            // The counts and byte totals are appended as they are, without escaping, since they
            // are written straight into the val text.
            b.append("<att id=\"bytesCount\"><val>" + errorCtx.bytesCount + "</val></att>");
            b.append("<att id=\"destResource\">");
            b.append(resourceInfoXml(errorCtx.getSource()));
            b.append("</att>");
            b.append("<att id=\"filesCount\"><val>" + errorCtx.filesCount + "</val></att>");
            b.append("<att id=\"newSuggestedName\"><val>" + escapeXml(errorCtx.newSuggestedName) + "</val></att>");
            b.append("<att id=\"newSuggestedNameDate\"><val>" + escapeXml(errorCtx.newSuggestedNameDate) + "</val></att>");
            b.append("<att id=\"srcResource\">");
            b.append(resourceInfoXml(errorCtx.getTarget()));
            b.append("</att>");
            b.append("<att id=\"totalBytes\"><val>" + errorCtx.totalBytes + "</val></att>");
            b.append("<att id=\"totalFiles\"><val>" + errorCtx.totalFiles + "</val></att>");
            b.append("<att id=\"upperLevelUrl\"><val>" + escapeXml(errorCtx.upperLevelUrl) + "</val></att>");
            // Both branches emit skipHandler. Applied to all conflicts it stays empty and errorType
            // and handler go into the resolution list; otherwise handler itself becomes the
            // skipHandler value, for the conflicting item alone.
            if (errorCtx.applyToAll) {
                b.append("<att id=\"skipHandler\"></att>");
                b.append("<att id=\"fileMoveConflictResolutaion\">");
                b.append("<list>");
                b.append("<obj class=\"FileMoveConflictResolutaion\">");
                b.append("<att id=\"errorType\"><val>" + errorCtx.errorType + "</val></att>");
                b.append("<att id=\"handler\"><val>" + errorCtx.handler + "</val></att>");
                b.append("</obj>");
                b.append("</list>");
                b.append("</att>");
            } else
                b.append("<att id=\"skipHandler\"><val>" + errorCtx.handler + "</val></att>");

            b.append("</obj>"); // ResourceActionCursor
            b.append("</att>"); // startFrom
        }

        // The cursor block above already writes startFrom when errorCtx is set, so only a restore
        // with no cursor gets the empty startFrom here, which keeps the element from appearing
        // twice.
        if (op.equals("restoreResources") && errorCtx == null)
            b.append("<att id=\"startFrom\"></att>");

        b.append("</obj>"); // ActionResourcesParam
        b.append("</att>"); // param
        b.append("</obj>"); // action request

        // The closing tags above must match the opening order: the ActionResourcesParam obj, the
        // param att, then the outer action obj.
        return new HttpRequest(BodyType.XML, b.toString());
    }

    /**
     * Maps a sort index to the field name sent in withSort: 0 gives name, 1 gives size, 2 gives
     * lastmodified, and any other value, such as 7 or a negative number, falls back to name.
     */
    private String sortFieldName(int field) {
        switch (field) {
            case 0:
                return "name";
            case 1:
                return "size";
            case 2:
                return "lastmodified";
        }
        return "name";
    }

    /**
     * Builds a ResourceInfo object from info, so info and info.recipient must not be null. Fields
     * passed through String.valueOf send a null as the text null, while escapeXml on token sends a
     * null as an empty val.
     */
    private String resourceInfoXml(SharedItem info) {
        // A new formatter is made on each call, so no SimpleDateFormat instance is shared between
        // calls. The pattern has no zone, so the time is written in the default time zone.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        StringBuilder b = new StringBuilder();
        b.append("<obj class=\"ResourceInfo\">");
        b.append("<att id=\"cloudFolderInfo\">");
        b.append("<obj class=\"CloudFolderInfo\">");
        b.append("<att id=\"groupUid\"><val>" + info.recipient.groupUid + "</val></att>");
        b.append("<att id=\"isShared\"><val>" + info.recipient.isShared + "</val></att>");
        b.append("<att id=\"name\"><val>" + escapeXml(String.valueOf(info.recipient.name)) + "</val></att>");
        b.append("<att id=\"ownerFriendlyName\"><val>" + escapeXml(String.valueOf(info.recipient.ownerFriendlyName)) + "</val></att>");
        b.append("<att id=\"ownerUid\"><val>" + info.recipient.ownerUid + "</val></att>");
        b.append("<att id=\"passphraseProtected\"><val>" + info.recipient.passphraseProtected + "</val></att>");
        b.append("<att id=\"type\"><val>" + info.recipient.type + "</val></att>");
        b.append("<att id=\"uid\"><val>" + info.recipient.uid + "</val></att>");
        b.append("</obj>"); // CloudFolderInfo
        b.append("</att>");

        b.append("<att id=\"hasLinks\"><val>" + info.hasLinks + "</val></att>");
        b.append("<att id=\"href\"><val>" + escapeXml(String.valueOf(info.href)) + "</val></att>");
        b.append("<att id=\"isAttachmentsFolder\"><val>" + info.isAttachmentsFolder + "</val></att>");
        b.append("<att id=\"isCompleted\"><val>" + info.isCompleted + "</val></att>");
        b.append("<att id=\"isDeleted\"><val>" + info.isDeleted + "</val></att>");
        b.append("<att id=\"isFolder\"><val>" + info.isPublic + "</val></att>");
        b.append("<att id=\"isShared\"><val>" + info.isShared + "</val></att>");
        b.append("<att id=\"isInEdit\"><val>" + info.isInEdit + "</val></att>");

        // lastActionBy is written only when both the action and its user are present; if either is
        // null the whole ResourceRevision object is left out.
        if (info.lastAction != null && info.lastActionUser != null) {
            b.append("<att id=\"lastActionBy\">");
            b.append("<obj class=\"ResourceRevision\">");
            b.append("<att id=\"action\"><val>" + info.lastAction + "</val></att>");
            b.append("<att id=\"user\"><val>" + escapeXml(String.valueOf(info.lastActionUser)) + "</val></att>");
            b.append("</obj>"); // ResourceRevision
            b.append("</att>");
        }

        // A null lastModified leaves out the lastmodified attribute entirely instead of writing an
        // empty value.
        if (info.lastModified != null)
            b.append("<att id=\"lastmodified\"><val>" + dateFormatter.format(info.lastModified) + "</val></att>");

        b.append("<att id=\"name\"><val>" + escapeXml(info.token) + "</val></att>");
        b.append("<att id=\"permission\"><val>" + info.access + "</val></att>");
        b.append("<att id=\"scope\"><val>" + info.scope + "</val></att>");
        b.append("<att id=\"size\"><val>" + info.expiresAt + "</val></att>");
        b.append("</obj>"); // ResourceInfo
        return b.toString();
    }

    /**
     * Turns any value into escaped text, or an empty string for null. A Boolean true becomes true
     * and an Integer 42 becomes 42, so callers can pass boxed flags and numbers as well as
     * strings.
     */
    private String valueOrEmpty(Object val) {
        if (val == null)
            return "";
        return escapeXml(val.toString());
    }

    /**
     * Writes one Collaborator object into b. name must be the opening att tag, such as the invitee
     * att, because the method writes the matching closing att itself at the end. invitee must be
     * non-null, since its getters are called at once.
     */
    private void appendCollaboratorXml(StringBuilder b, ShareItem invitee, String name) {
        b.append(name + "<obj class=\"Collaborator\">");
        // Optional attributes are written only when their source string is non-null and non-empty,
        // so a blank value leaves the attribute out instead of sending an empty val.
        if (invitee.getUrl() != null && !invitee.getUrl().isEmpty())
            b.append("<att id=\"dn\">" + "<val>" + valueOrEmpty(invitee.getUrl()) + "</val>" + "</att>");
        if (invitee.getToken() != null && !invitee.getToken().isEmpty())
            b.append("<att id=\"domain\">" + "<val>" + valueOrEmpty(invitee.getToken()) + "</val>" + "</att>");
        // email, frequentlyUsed and type are always written; a null source gives an empty val
        // through valueOrEmpty.
        b.append("<att id=\"email\">" + "<val>" + valueOrEmpty(invitee.getNote()) + "</val>" + "</att>");
        if (invitee.getEmail() != null && !invitee.getEmail().isEmpty())
            b.append("<att id=\"firstName\">" + "<val>" + valueOrEmpty(invitee.getEmail()) + "</val>" + "</att>");
        b.append("<att id=\"frequentlyUsed\">" + "<val>" + valueOrEmpty(invitee.isEnabled()) + "</val>" + "</att>");
        if (invitee.getDisplayName() != null && !invitee.getDisplayName().isEmpty())
            b.append("<att id=\"lastName\">" + "<val>" + valueOrEmpty(invitee.getDisplayName()) + "</val>" + "</att>");
        if (invitee.getName() != null && !invitee.getName().isEmpty())
            b.append("<att id=\"name\">" + "<val>" + valueOrEmpty(invitee.getName()) + "</val>" + "</att>");
        b.append("<att id=\"type\"><val>" + valueOrEmpty(invitee.getKind()) + "</val></att>");
        // A count of 0 leaves out uid; any other count, such as 42, is written as its decimal
        // text.
        if (invitee.getCount() != 0)
            b.append("<att id=\"uid\"><val>" + valueOrEmpty(invitee.getCount()) + "</val></att>");
        // The avatar attribute is always present; it holds an obj with initials, url and href only
        // when getExpiration is non-null, and stays empty otherwise.
        b.append("<att id=\"avatar\">");
        if (invitee.getExpiration() != null) {
            b.append("<obj>");
            b.append("<att id=\"initials\"><val>" + valueOrEmpty(invitee.getExpiration().initials) + "</val></att>");
            b.append("<att id=\"url\"><val>" + valueOrEmpty(invitee.getExpiration().url) + "</val></att>");
            b.append("<att id=\"href\"><val>" + valueOrEmpty(invitee.getExpiration().href) + "</val></att>");
            b.append("</obj>");
        }
        b.append("</att>");
        b.append("</obj>"); // Collaborator
        b.append("</att>");
    }

    /**
     * Writes one share object whose class name comes from objClass, so the same layout serves both
     * Share and ShareConfig. getOwner must be non-null because it is always passed to
     * appendCollaboratorXml, while getParent is optional.
     */
    private void appendShareXml(StringBuilder b, DateFormat dateFormatter, ShareDetail item, String objClass) {
        b.append("<obj class=\"" + objClass + "\">");
        b.append("<att id=\"accessMode\">" + "<val>" + valueOrEmpty(item.getPermission()) + "</val>" + "</att>");
        b.append("<att id=\"canEdit\">" + "<val>" + valueOrEmpty(item.isPasswordProtected()) + "</val>" + "</att>");
        // This local formatter always carries the time of day, while the dateFormatter argument is
        // used only for expiration below; the callers in this class pass a date-only pattern, so
        // the two dates go out in different forms.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        if (item.getExpiresAt() != null)
            b.append("<att id=\"createDate\">" + "<val>" + valueOrEmpty(df.format(item.getExpiresAt())) + "</val>" + "</att>");
        if (item.getParent() != null)
            appendCollaboratorXml(b, item.getParent(), "<att id=\"createdBy\">");
        b.append("<att id=\"href\">" + "<val>" + valueOrEmpty(item.getLink()) + "</val>" + "</att>");
        b.append("<att id=\"id\">" + "<val>" + valueOrEmpty(item.getVersion()) + "</val>" + "</att>");
        appendCollaboratorXml(b, item.getOwner(), "<att id=\"invitee\">");
        b.append("<att id=\"isDirectory\">" + "<val>" + valueOrEmpty(item.isLocked()) + "</val>" + "</att>");
        b.append("<att id=\"key\">" + "<val>" + valueOrEmpty(item.getDescription()) + "</val>" + "</att>");
        b.append("<att id=\"protectionLevel\">");
        // protectionLevel is always written, with a val only when getChannel is non-null, so a
        // missing channel still sends an empty element.
        if (item.getChannel() != null)
            b.append("<val>" + valueOrEmpty(item.getChannel()) + "</val>");
        b.append("</att>");
        b.append("<att id=\"resourceName\">" + "<val>" + valueOrEmpty(item.getTitle()) + "</val>" + "</att>");
        if (item.getCreatedAt() != null)
            b.append("<att id=\"expiration\">" + "<val>" + valueOrEmpty(dateFormatter.format(item.getCreatedAt())) + "</val>" + "</att>");
        // phoneNumber and expiresOnDummy are written empty every time, whatever the item holds.
        b.append("<att id=\"phoneNumber\">");
        b.append("</att>");
        b.append("<att id=\"expiresOnDummy\"/>");
        b.append("</obj>"); // share
    }

    /**
     * Returns a val element for a usable passphrase, or an empty string for null or empty input,
     * so the surrounding passphrase attribute becomes an empty element.
     */
    private String passphraseXml(String passphrase) {
        if (passphrase == null || passphrase.length() == 0)
            return "";
        return "<val>" + escapeXml(passphrase) + "</val>";
    }

    /**
     * String.valueOf turns a null value into the text null before encoding, so null never reaches
     * URLEncoder. UTF-8 is a charset every Java platform must support, so the checked exception is
     * wrapped in an unchecked one instead of being declared.
     */
    private String formEncode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Joins href onto the webdav base path with no escaping or slash check; a null href yields a
     * path ending in null.
     */
    private String webdavUrl(String href) {
        return "/ServicesPortal/webdav/" + href;
    }

    /**
     * & is replaced first so the ampersands added by the later entities are not escaped a second
     * time; "a<b&c" becomes "a&lt;b&amp;c". null gives an empty string.
     */
    private String escapeXml(String x) {
        return x == null ? "" : x.replace("&", "&amp;").replace("\"", "&quot;").replace("'", "&apos;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Asks for three resources in one get-multi request, in the order session, time, then general.
     */
    public HttpRequest fetchSystemInfo() {
        List<String> resources = new ArrayList<>();
        resources.add("/currentSession");
        resources.add("/currentTime");
        resources.add("/general");
        return getMultipleResources(resources);
    }

    /**
     * Wraps the given share in a resend action; shareRequest.item must be non-null because
     * appendShareXml reads its fields.
     */
    public HttpRequest resendShare(ShareRequest shareRequest) {
        StringBuilder b = new StringBuilder();
        ShareDetail item = shareRequest.item;
        // Date-only pattern, used by appendShareXml only for the expiration attribute.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
        b.append("<obj>");
        b.append("<att id=\"type\"><val>user-defined</val></att>");
        b.append("<att id=\"name\">");
        b.append("<val>resend</val>");
        b.append("</att>");
        b.append("<att id=\"param\">");
        appendShareXml(b, dateFormatter, item, "Share");
        b.append("</att>");
        b.append("</obj>");

        return new HttpRequest(BodyType.XML, b.toString());
    }

    /**
     * Any type other than USERS is sent as the GROUPS value. getVersion is sent as countLimit without
     * bounds.
     */
    public HttpRequest searchCollaborators(ShareRecipient searchCriteria) {
        StringBuilder b = new StringBuilder();
        b.append("<obj>");
        b.append("<att id=\"type\"><val>user-defined</val></att>");
        b.append("<att id=\"name\">");
        b.append("<val>searchCollaborationMembers</val>");
        b.append("</att>");
        b.append("<att id=\"param\">");
        b.append("<obj>");
        b.append("<att id=\"searchType\">");
        b.append("<val>" + (searchCriteria.getPrincipalType() == PrincipalType.USERS ? searchCriteria.getPrincipalType().getValue() : PrincipalType.GROUPS.getValue())
                + "</val>");
        b.append("</att>");
        b.append("<att id=\"searchTerm\">");
        // String.valueOf sends a null description or link as the text null rather than an empty
        // val.
        b.append("<val>" + escapeXml(String.valueOf(searchCriteria.getDescription())) + "</val>");
        b.append("</att>");
        b.append("<att id=\"resourceUid\">");
        b.append("<val>" + escapeXml(String.valueOf(searchCriteria.getLink())) + "</val>");
        b.append("</att>");
        b.append("<att id=\"countLimit\">");
        b.append("<val>" + searchCriteria.getVersion() + "</val>");
        b.append("</att>");
        b.append("</obj>");
        b.append("</att>");
        b.append("</obj>");
        return new HttpRequest(BodyType.XML, b.toString());
    }

    /**
     * fileId.permissions must be non-null, since its flags are read directly. A null item list
     * yields an empty shares list, and each item otherwise becomes one ShareConfig object.
     */
    public HttpRequest shareResource(FileDetailRequest fileId) {
        SharePermissions permissions = fileId.permissions;
        StringBuilder b = new StringBuilder();
        b.append("<obj>");
        b.append("<att id=\"type\"><val>user-defined</val></att>");
        b.append("<att id=\"name\">");
        b.append("<val>shareResource</val>");
        b.append("</att>");
        b.append("<att id=\"param\">");
        b.append("<obj class=\"ShareResourceParam\">");
        b.append("<att id=\"url\">");
        // A null fileId is written through String.valueOf, so the url then ends in null.
        b.append("<val>/ServicesPortal/webdav/" + escapeXml(String.valueOf(fileId.fileId)) + "</val>");
        b.append("</att>");
        b.append("<att id=\"shouldSync\">");
        b.append("<val>" + permissions.isDownloadable() + "</val>");
        b.append("</att>");
        b.append("<att id=\"enableSyncWinNtExtendedAttributes\">");
        b.append("<val>" + permissions.isEditable() + "</val>");
        b.append("</att>");
        b.append("<att id=\"allowReshare\">");
        b.append("<val>" + permissions.isCommentable() + "</val>");
        b.append("</att>");
        b.append("<att id=\"teamProject\">");
        b.append("<val>" + permissions.isShareable() + "</val>");
        b.append("</att>");
        b.append("<att id=\"shares\">");
        b.append("<list>");
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
        if (permissions.getItems() != null) {
            for (ShareDetail item : permissions.getItems())
                appendShareXml(b, dateFormatter, item, "ShareConfig");
        }
        b.append("</list>");
        b.append("</att>");
        b.append("</obj>"); // ShareResourceParam
        b.append("</att>"); // param
        b.append("</obj>"); // action request

        return new HttpRequest(BodyType.XML, b.toString());
    }

    /**
     * Sends the target url and one invitee; the invitee att opened by the string passed in is
     * closed inside appendCollaboratorXml.
     */
    public HttpRequest preVerifyShare(ShareInfoRequest shareInfoRequest) {
        StringBuilder b = new StringBuilder();
        ShareItem invitee = shareInfoRequest.item;
        b.append("<obj>");
        b.append("<att id=\"type\"><val>user-defined</val></att>");
        b.append("<att id=\"name\">");
        b.append("<val>preVerifySingleShare</val>");
        b.append("</att>");
        b.append("<att id=\"param\">");
        b.append("<obj class=\"PreVerifyShareParam\">");
        b.append("<att id=\"url\">");
        b.append("<val>/ServicesPortal/webdav/" + escapeXml(String.valueOf(shareInfoRequest.itemId)) + "</val>");
        b.append("</att>");
        appendCollaboratorXml(b, invitee, "<att id=\"invitee\">");
        b.append("</obj>"); // PreVerifyShareParam
        b.append("</att>"); // param
        b.append("</obj>"); // action request

        return new HttpRequest(BodyType.XML, b.toString());
    }

    /**
     * One builder serves both update and delete: req.remove picks the action name and also adds
     * isRemove true at the end.
     */
    public HttpRequest updateOrDeleteShare(SharedLink req) {
        StringBuilder b = new StringBuilder();
        DateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        b.append("<obj >");
        b.append(" <att id=\"type\"> <val>user-defined</val> </att>");
        b.append(req.remove ? " <att id=\"name\"> <val>deleteShare</val></att>" : " <att id=\"name\"> <val>updateShare</val></att>");
        b.append(" <att id=\"param\"> <obj class=\"Share\">");
        b.append(" <att id=\"accessMode\"> <val>" + escapeXml(String.valueOf(req.accessMode)) + "</val> </att>");
        b.append(" <att id=\"canEdit\"><val>false</val></att>");
        // createDate must be non-null, because it is formatted without a check.
        b.append(" <att id=\"createDate\"><val>" + dateFormatter.format(req.createDate) + "</val></att>");
        // A null or empty expiration still writes the attribute, but empty.
        b.append(req.expiration != null && req.expiration.length() > 0 ? " <att id=\"expiration\"><val>" + escapeXml(req.expiration) + "</val></att>"
                : " <att id=\"expiration\"></att>");
        // href and publicLink go through escapeXml, so null becomes an empty val, while key,
        // resourceName and accessMode go through String.valueOf first and send null as the text
        // null.
        b.append(" <att id=\"href\"><val>" + escapeXml(req.href) + "</val></att>");
        b.append(" <att id=\"id\"><val>" + req.id + "</val></att>");
        b.append(" <att id=\"invitee\"><obj class=\"Collaborator\"><att id=\"type\"><val>external</val></att></obj></att>");
        b.append(" <att id=\"isDirectory\"><val>" + req.isDirectory + "</val></att>");
        b.append(" <att id=\"key\"><val>" + escapeXml(String.valueOf(req.key)) + "</val></att>");
        b.append(" <att id=\"protectionLevel\"><val>" + req.protectionLevel + "</val></att>");
        b.append(" <att id=\"publicLink\"><val>" + escapeXml(req.publicLink) + "</val></att>");
        b.append(" <att id=\"resourceName\"><val>" + escapeXml(String.valueOf(req.resourceName)) + "</val></att>");
        if (req.remove)
            b.append(" <att id=\"isRemove\"><val>true</val></att>");
        b.append("</obj></att></obj>");

        return new HttpRequest(BodyType.XML, b.toString());
    }

    /**
     * The share is always a public link with an external invitee; only the access mode and
     * expiration vary.
     */
    public HttpRequest createShare(String fileId, String filePath, String permission, String expiration) {
        StringBuilder b = new StringBuilder();
        b.append("<obj>");
        b.append("<att id=\"type\"><val>user-defined</val></att>");
        b.append("<att id=\"name\">");
        b.append("<val>createShare</val>");
        b.append("</att>");
        b.append("<att id=\"param\">");
        b.append("<obj class=\"CreateShareParam\">");

        b.append("<att id=\"url\">");
        // fileId and filePath are joined before escaping; string concatenation turns a null part
        // into the text null.
        b.append("<val>" + escapeXml(fileId + filePath) + "</val>");
        b.append("</att>");
        b.append("<att id=\"share\">");
        b.append("<obj class=\"ShareConfig\">");
        b.append("<att id=\"accessMode\">");
        b.append("<val>" + escapeXml(permission) + "</val>");
        b.append("</att>");
        b.append("<att id=\"protectionLevel\">");
        b.append("<val>publicLink</val>");
        b.append("</att>");

        // expiration must be non-null, since length is called on it; an empty string leaves out
        // the expiration attribute.
        if (expiration.length() > 0) {
            b.append("<att id=\"expiration\">");
            b.append("<val>" + escapeXml(expiration) + "</val>");
            b.append("</att>");
        }

        b.append("<att id=\"invitee\">");
        b.append("<obj class=\"Collaborator\">");
        b.append("<att id=\"type\">");
        b.append("<val>external</val>");
        b.append("</att>");
        b.append("</obj>");
        b.append("</att>");

        b.append("</obj>");
        b.append("</att>");
        b.append("</obj>");
        b.append("</att>");
        b.append("</obj>");

        return new HttpRequest(BodyType.XML, b.toString());
    }

    /**
     * Each value is escaped, so a null argument becomes an empty val rather than the text null.
     * The five attributes are always written in this fixed order.
     */
    public HttpRequest attachMobileDevice(String password, String ssoActivationCode, String deviceMac, String deviceType, String hostname) {
        String deviceMacXml = "<att id=\"deviceMac\"><val>" + escapeXml(deviceMac) + "</val></att>";
        String deviceTypeXml = "<att id = \"deviceType\"><val>" + escapeXml(deviceType) + "</val></att>";
        String passwordXml = "<att id = \"password\"><val>" + escapeXml(password) + "</val></att>";
        String ssoActivationCodeXml = "<att id = \"ssoActivationCode\"><val>" + escapeXml(ssoActivationCode) + "</val></att>";
        String hostnameXml = "<att id = \"hostname\"><val>" + escapeXml(hostname) + "</val></att>";

        return new HttpRequest(BodyType.XML,
                "<obj><att id = \"type\"><val>user-defined</val></att><att id = \"name\"><val>attachMobileDevice</val></att><att id=\"param\"><obj class = \"AttachedMobileDeviceParams\">"
                        + deviceMacXml + deviceTypeXml + passwordXml + ssoActivationCodeXml + hostnameXml + "</obj></att></obj>");

    }

    /**
     * A delete carries no conflict cursor and no passphrase, so its passphrase attribute is empty.
     */
    public HttpRequest deleteResources(String prefix, List<FilePaths> fp) {
        return buildTransferRequest("deleteResources", prefix, fp, null, null);
    }

    /**
     * resolution may be null, in which case no startFrom cursor is written.
     */
    public HttpRequest moveResources(String prefix, List<FilePaths> fp, ConflictInfo resolution) {
        return buildTransferRequest("moveResources", prefix, fp, resolution, null);
    }

    /**
     * A null mode throws NullPointerException from the enum switch. A mode other than COPY or MOVE
     * leaves op as the empty string, which is then sent as the action name.
     */
    public HttpRequest copyOrMoveResources(String prefix, List<FilePaths> fp, ConflictInfo resolution, TransferAction.TransferMode mode, String passPhrase) {
        String op = "";
        switch (mode) {
            case COPY:
                op = "copyResources";
                break;
            case MOVE:
                op = "moveResources";
                break;
        }
        return buildTransferRequest(op, prefix, fp, resolution, passPhrase);
    }

    /**
     * Each id gets fsPrefix joined before escaping; calling with no ids sends an empty list.
     */
    public HttpRequest leaveShare(String fsPrefix, String... fileIds) {
        StringBuilder b = new StringBuilder();
        b.append("<obj>");
        b.append("<att id=\"type\"><val>user-defined</val></att>");
        b.append("<att id=\"name\">");
        b.append("<val>leaveShare</val>");
        b.append("</att>");
        b.append("<att id=\"param\">");
        b.append("<list>");
        for (String sharedLinkId : fileIds)
            b.append("<val>" + escapeXml(fsPrefix + sharedLinkId) + "</val>");
        b.append("</list>");
        b.append("</att>");
        b.append("</obj>");

        return new HttpRequest(BodyType.XML, b.toString());
    }

    /**
     * Each file needs a non-null recipient. Its href is turned into a webdav path before
     * escaping, so a null href becomes a path ending in null.
     */
    public HttpRequest getLastModifiedOfFiles(ArrayList<SharedItem> files) {
        StringBuilder b = new StringBuilder();
        b.append("<obj >");
        b.append("<att id = \"type\"><val>user-defined</val></att>");
        b.append("<att id=\"name\"><val>getLastModifiedOfFiles</val></att>");
        b.append("<att id=\"param\"><list>");
        // One getLastModifiedOfFilesParam object is written per file, and an empty list sends an
        // empty list element.
        for (SharedItem fi : files) {
            b.append("<obj class=\"getLastModifiedOfFilesParam\">");
            b.append("<att id=\"folderUID\">");
            b.append("<val>" + escapeXml(String.valueOf(fi.recipient.uid)) + "</val></att>");
            b.append("<att id=\"path\">");
            b.append("<val>" + escapeXml(webdavUrl(fi.href)) + "</val></att></obj>");
        }

        b.append("</list></att></obj>");
        return new HttpRequest(BodyType.XML, b.toString());
    }

    /**
     * Uses type db instead of user-defined; each resource path is escaped and sent as one val, and
     * an empty list sends an empty list element.
     */
    public HttpRequest getMultipleResources(List<String> resources) {
        StringBuilder b = new StringBuilder();
        b.append("<obj >");
        b.append("<att id=\"type\"><val>db</val></att>");
        b.append("<att id=\"name\"><val>get-multi</val></att>");
        b.append("<att id=\"param\">");
        b.append("<list>");
        for (String res : resources)
            b.append("<val>" + escapeXml(res) + "</val>");

        b.append("</list>");
        b.append("</att>");
        b.append("</obj>");

        return new HttpRequest(BodyType.XML, b.toString());
    }

    /**
     * The with methods append one attribute fragment to a string from buildFolderQuery; the
     * fragments stay unwrapped until fetchResources puts them inside FetchResourcesParam, and
     * calling them in another order only changes the order of the attributes.
     */
    public String withQuickNavigation(String data) {
        return data + "<att id=\"quickNavigationPane\"><val>true</val></att>";
    }

    /**
     * limit is written as its decimal text with no range check, so 0 or a negative number is sent
     * as is.
     */
    public String withLimit(String data, int limit) {
        return data + "<att id=\"limit\"><val>" + limit + "</val></att>";
    }

    /**
     * sort goes through sortFieldName, so an unknown index sorts by name; for example sort 1 with
     * ascending false gives field size and ascending false.
     */
    public String withSort(String data, int sort, boolean ascending) {
        return data + "<att id=\"sort\"><list><obj class=\"Sort\"><att id=\"field\"><val>" + sortFieldName(sort)
                + "</val></att><att id=\"ascending\"><val>" + ascending + "</val></att></obj></list></att>";
    }

    /**
     * Returns only attribute fragments, not a full request; the result is meant to be extended by
     * the with methods and then passed to fetchResources.
     */
    public String buildFolderQuery(String url, Integer startFrom, String cloudFolderType, String passphrase, String depthPolicy, boolean includeDeleted,
                                   String userPassword, boolean sharedResources) {
        StringBuilder data = new StringBuilder();
        data.append("<att id=\"root\"><val>");
        data.append(escapeXml(url));
        data.append("</val></att>");

        data.append("<att id=\"depth\"><val>" + escapeXml(depthPolicy) + "</val></att>");
        data.append("<att id=\"includeDeleted\"><val>" + includeDeleted + "</val></att>");
        data.append("<att id=\"passphrase\">" + passphraseXml(passphrase) + "</att>");
        data.append("<att id=\"sharedItems\"><val>" + String.valueOf(sharedResources) + "</val></att>");
        // When shared resources are asked for, ownedBy is added with the fixed value -1.
        if (sharedResources)
            data.append("<att id=\"ownedBy\"><val>-1</val></att>");
        // userPassword is left out only for null; an empty string still sends an empty val.
        if (userPassword != null)
            data.append("<att id=\"userPassword\"><val>" + escapeXml(userPassword) + "</val></att>");

        data.append("<att id=\"cloudFolderType\">");
        data.append("<list>");
        data.append("<val>" + escapeXml(cloudFolderType) + "</val>");
        data.append("</list></att>");

        data.append("<att id=\"start\"><val>");
        // startFrom is appended without escaping, and StringBuilder writes a null Integer as the
        // text null.
        data.append(startFrom);
        data.append("</val></att>");

        return data.toString();
    }

    public String withSearchCriteria(String data, String searchCriteria) {
        return data + "<att id=\"searchCriteria\"><val>" + escapeXml(searchCriteria) + "</val></att>";
    }

    /**
     * innerBody is inserted raw with no escaping, so it must already be well-formed attribute XML
     * such as the output of buildFolderQuery.
     */
    public HttpRequest fetchResources(String innerBody) {
        return new HttpRequest(BodyType.XML,
                "<obj><att id = \"type\"><val>user-defined</val></att><att id=\"name\"><val>fetchResources</val></att><att id=\"param\"><obj class=\"FetchResourcesParam\">"
                        + innerBody + "</obj></att></obj>");
    }

    public HttpRequest makeCollection(String parentPath, String name) {
        String nameXml = "<att id=\"name\"><val>" + escapeXml(name) + "</val></att>";
        String parentPathXml = "<att id=\"parentPath\"><val>" + escapeXml(parentPath) + "</val></att>";
        return new HttpRequest(BodyType.XML,
                "<obj><att id = \"type\"><val>user-defined</val></att><att id=\"name\"><val>makeCollection</val></att><att id=\"param\"><obj class=\"makeCollectionParam\">"
                        + nameXml + parentPathXml + "</obj></att></obj>");
    }

    /**
     * Values are escaped and written in a fixed order: version, hostname, platform, OS name, then
     * unique id.
     */
    public HttpRequest updateMobileInfo(String appVersion, String hostName, String osName, String uniqueId, String platform) {
        String mobileVersionXml = "<att id=\"melterioMobileVersion\"><val>" + escapeXml(appVersion) + "</val></att>";
        String hostnameXml = "<att id=\"hostname\"><val>" + escapeXml(hostName) + "</val></att>";
        String platformXml = "<att id=\"platform\"><val>" + escapeXml(platform) + "</val></att>";
        String osNameXml = "<att id=\"osName\"><val>" + escapeXml(osName) + "</val></att>";
        String uniqueIdXml = "<att id=\"uniqueId\"><val>" + escapeXml(uniqueId) + "</val></att>";

        return new HttpRequest(BodyType.XML,
                "<obj><att id = \"type\"><val>user-defined</val></att><att id=\"name\"><val>updateMobileInfo</val></att><att id=\"param\"><obj class=\"UpdateMobileInfoParams\">"
                        + mobileVersionXml + hostnameXml + platformXml + osNameXml + uniqueIdXml + "</obj></att></obj>");
    }

    /**
     * With no cursor passed, buildTransferRequest adds the empty startFrom attribute for this
     * action.
     */
    public HttpRequest restoreResources(String prefix, List<FilePaths> fp) {
        return buildTransferRequest("restoreResources", prefix, fp, null, null);
    }

    public HttpRequest listVersions(String path) {
        // valXml carries the closing att and obj tags, so the body is only complete once it is
        // joined after the param opening below.
        String valXml = "<val>/ServicesPortal/webdav/" + escapeXml(path) + "</val></att></obj>";
        return new HttpRequest(BodyType.XML, "<obj ><att id=\"name\"><val>listVersions</val></att><att id=\"param\">" + valXml);
    }

    /**
     * fsPrefix and fileId are joined before escaping, and the param holds one val.
     */
    public HttpRequest listShares(String fsPrefix, String fileId) {
        String valXml = "<val>" + escapeXml(fsPrefix + fileId) + "</val>";
        return new HttpRequest(BodyType.XML,
                "<obj><att id=\"type\"><val>user-defined</val></att><att id=\"name\"><val>listShares</val></att><att id=\"param\">" + valXml + "</att></obj>");
    }

    public HttpRequest listSnapshots(String path) {
        // As in listVersions, the closing att and obj tags come from valXml.
        String valXml = "<val>/ServicesPortal/webdav/" + escapeXml(path) + "</val></att></obj>";
        return new HttpRequest(BodyType.XML, "<obj ><att id=\"name\"><val>listSnapshots</val></att><att id=\"param\">" + valXml);
    }

    /**
     * %5c is a URL-encoded backslash, so the user name goes out as device\ followed by name. name
     * and server are form-encoded as UTF-8, and server is sent as j_password. Redirects are followed
     * for this request.
     */
    public HttpRequest deviceLogin(String server, String name) {
        String nameXml = "j_username=device%5c" + formEncode(name) + "&";
        String passXml = "j_password=" + formEncode(server);

        HttpRequest req = new HttpRequest(BodyType.URLENCODE, nameXml + passXml);
        req.followRedirects = true;
        return req;
    }

    public HttpRequest listPublicShares(String path) {
        // Like listVersions, but this body also carries type user-defined, with spaces between
        // some tags.
        String valXml = "<val>/ServicesPortal/webdav/" + escapeXml(path) + "</val></att></obj>";
        return new HttpRequest(BodyType.XML,
                "<obj > <att id=\"type\"> <val>user-defined</val> </att> <att id=\"name\"> <val>listPublicShares</val></att><att id=\"param\">" + valXml);
    }

    /**
     * The task id is escaped into a single val, and a null id gives an empty val.
     */
    public HttpRequest getTaskStatus(String taskId) {
        String valXml = "<val>" + escapeXml(taskId) + "</val>";
        return new HttpRequest(BodyType.XML,
                "<obj><att id=\"type\"><val>user-defined</val></att><att id=\"name\"><val>getTaskStatus</val></att><att id=\"param\">" + valXml + "</att></obj>");
    }

    /**
     * The password is sent in the request body as a single escaped val, and null gives an empty
     * val.
     */
    public HttpRequest validatePassword(String password) {
        String valXml = "<val>" + escapeXml(password) + "</val>";
        return new HttpRequest(BodyType.XML,
                "<obj><att id = \"type\"><val>user-defined</val></att><att id=\"name\"><val>validatePassword</val></att><att id=\"param\">" + valXml
                        + "</att></obj>");

    }

}
