/*
 * Turns server replies into the app's model objects: JSON bodies, markup replies made of `<att
 * id="..."><val>...</val></att>` pairs, and HTTP status codes. Server error text and error types
 * are mapped onto ApiException codes. The static opt* helpers read a JSON field or fall back to a
 * default instead of throwing. parseItem builds one SharedItem and is reused by the folder listing
 * and job progress parsers, and parseContact builds one ShareItem for invitations, account
 * settings and paged objects. extractFirstMatch serves every parser that reads the markup replies.
 * The class has no fields, so its methods can be called in any order.
 */
package app.parser;

import app.browse.BrowseQuery;
import app.feed.SharedLink;
import app.http.HttpTransport.HttpResponse;
import app.session.ApiException;
import app.session.ApiException.ErrorCode;
import app.session.ConflictInfo;
import app.session.FileMetadata;
import app.session.FolderInfo;
import app.session.FolderInfo.Permission;
import app.session.SharedItem;
import app.session.SharedItem.Access;
import app.session.SharedItem.ShareAccess;
import app.session.SharedItem.ShareLimits;
import app.session.SharedItem.ShareOption;
import app.session.SharedItem.ShareRecipient;
import app.session.SharedItem.ShareSettings;
import app.session.SharedItem.ShareType;
import app.session.StringUtils;
import app.session.TaskState;
import app.transfer.ValidateOp;
import app.transport.RemoteService.DocumentInfo;
import app.transport.Session;
import app.usecase.api.ShareInfoUseCase.ShareInfoResponse;
import app.usecase.api.model.ItemList;
import app.usecase.api.model.LinkPermission;
import app.usecase.api.model.RecipientKind;
import app.usecase.api.model.ShareChannel;
import app.usecase.api.model.ShareDetail;
import app.usecase.api.model.ShareItem;
import app.usecase.api.model.SharePermissions;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Each parser takes a body the caller has already read, and often the HttpResponse as well. None
 * of them performs I/O apart from reading those strings.
 */
public class ResponseParser {

    // ----- optional JSON field helpers (tolerant of missing keys) -----
    public static int optInt(JSONObject o, String k, int d) {
        // Returns d when the object is null, when the key is absent, or when getInt throws because
        // the value can't be read as an int. Callers therefore get a value for any input and never
        // see an exception.
        try {
            return o != null && o.has(k) ? o.getInt(k) : d;
        } catch (JSONException e) {
            return d;
        }
    }

    /**
     * Returns a boxed Boolean, so a caller may pass null as the default to tell "absent" apart
     * from false. A present key whose value getBoolean rejects also yields d.
     */
    public static Boolean optBoolean(JSONObject o, String k, Boolean d) {
        if (o != null && o.has(k)) {
            try {
                return o.getBoolean(k);
            } catch (JSONException e) {
                return d;
            }
        }
        return d;
    }

    /**
     * The result is boxed so callers can use null to mean "unknown". parseItem relies on this for
     * "size", and fillUserProfile relies on it for the quota values. A caller that unboxes or
     * calls toString on the result must pass a non-null default, as parseItem does with -1L for
     * uid.
     */
    public static Long optLong(JSONObject o, String k, Long d) {
        if (o != null && o.has(k)) {
            try {
                return o.getLong(k);
            } catch (JSONException e) {
                return d;
            }
        }
        return d;
    }

    /**
     * Falls back to d both for a missing key and for any JSONException from getString. That keeps
     * the chained calls in parseItem and parseSharedLinks free of try blocks.
     */
    public static String optString(JSONObject o, String k, String d) {
        try {
            return o != null && o.has(k) ? o.getString(k) : d;
        } catch (JSONException e) {
            return d;
        }
    }

    /**
     * A new SimpleDateFormat is built on each call because that class keeps mutable parse state.
     * The pattern has no zone, so the text is read in the default time zone.
     * DateFormat.parse(String) reads from the start of the text, and text that does not begin with
     * the pattern gives ParseException and therefore the default.
     */
    public static Date optDate(JSONObject o, String k, Date d) {
        try {
            return o != null && o.has(k) ? new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(o.getString(k)) : d;
        } catch (JSONException | ParseException e) {
            return d;
        }
    }

    /**
     * A key that holds a non-object value, such as a string or an array, also yields d rather than
     * an exception.
     */
    public static JSONObject optJsonObject(JSONObject o, String k, JSONObject d) {
        try {
            return o != null && o.has(k) ? o.getJSONObject(k) : d;
        } catch (JSONException e) {
            return d;
        }
    }

    /**
     * Parses invitePermissions
     */
    private void parseInvitePermissions(ShareSettings sharePermissions, JSONObject actions) {
        // When actions is null or has no invitePermissions object, this method returns without
        // assigning invitePermissions. The field then keeps whatever value the settings object
        // already had.
        JSONObject invitePermissions = optJsonObject(actions, "invitePermissions", null);
        if (invitePermissions != null) {
            sharePermissions.invitePermissions = new ShareAccess();
            // A missing allowedAccess key is read as "ReadOnly" before it is passed to
            // Access.fromValue.
            String allowedAccess = optString(invitePermissions, "allowedAccess", "ReadOnly");
            sharePermissions.invitePermissions.access = Access.fromValue(allowedAccess);

            JSONObject invitationSettings = optJsonObject(invitePermissions, "invitationSettings", null);
            if (invitationSettings != null) {
                // limits is only allocated when invitationSettings is present. Otherwise it is
                // left untouched on the new ShareAccess.
                sharePermissions.invitePermissions.limits = new ShareLimits();
                ShareLimits limits = sharePermissions.invitePermissions.limits;
                // Defaults when the keys are absent: reshare false, both lifetimes 0, and
                // shareMaxValidityDuration -1.
                limits.allowReshare = optBoolean(invitationSettings, "allowCollaboratorsToReshareContent", false);
                limits.inviteLifetime = optLong(invitationSettings, "inviteLifetime", 0L);
                limits.allowedFrequentContactsTime = optLong(invitationSettings, "allowedFrequentContactsTime", 0L);
                limits.shareMaxValidityDuration = optInt(invitationSettings, "shareMaxValidityDuration", -1);
                // getJSONArray throws when protectionLevels is missing, which leaves
                // limits.protectionLevels unassigned. A failure partway through the loop leaves
                // later slots null. Either way the error is only printed, and parsing of the
                // default level continues.
                try {
                    JSONArray ja = invitationSettings.getJSONArray("protectionLevels");
                    limits.protectionLevels = new ShareType[ja.length()];
                    for (int i = 0; i < ja.length(); i++) {
                        String el = ja.getString(i);
                        limits.protectionLevels[i] = ShareType.fromValue(el);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The key read here is "defaultProtectionLevels", and a missing key becomes
                // "publicLink". The three independent checks ignore case, so "EMAIL" maps to
                // ShareType.Email. A value that matches none of them leaves defaultProtectionLevel
                // unassigned.
                String defaultProtectionLevel = optString(invitationSettings, "defaultProtectionLevels", "publicLink");
                if (defaultProtectionLevel.equalsIgnoreCase("publiclink")) {
                    limits.defaultProtectionLevel = ShareType.PublicLink;
                }
                if (defaultProtectionLevel.equalsIgnoreCase("email")) {
                    limits.defaultProtectionLevel = ShareType.Email;
                }
                if (defaultProtectionLevel.equalsIgnoreCase("textmessage")) {
                    limits.defaultProtectionLevel = ShareType.TextMessage;
                }
            }
        }
    }

    /**
     * Builds a fresh array on every call, so a caller may sort or change its copy without
     * affecting others. The entries are lowercase, carry no leading dot, and repeat in places, for
     * example "csv", "txt" and "stl". Callers that need unique values should put them in a set.
     */
    public static String[] getFileExtensions() {
        return new String[]{
                "602", "abw", "acl", "afp", "ami", "amigaguide", "ans", "asc", "aww", "ccf",
                "csv", "cwk", "dbk", "doc", "docm",
                "docx", "dotx", "egt",  "epub", "ezw",
                "fdx", "ftm", "ftx", "gdoc", "hwp", "hwpml", "log", "lwp",
                "mbp", "md", "mcw", "mobi", "nb", "nbp", "odt", "ott", "omm",
                "pages", "pap", "pdax", "pdf", "radix-64", "rtf", "quox",
                "rpt", "sdw", "se", "stw", "sxw", "tex", "info", "troff", "txt", "uof",
                "uoml", "via", "wpd", "wps", "wpt", "wrd", "wrf", "wri", "xml",
                "xps",
                //Spreadsheets
                "123", "ab2", "ab3", "aws", "clf", "cell", "csv",
                "gsheet", "numbers", "gnumeric", "ods", "ots", "qpw",
                "sdc", "slk", "stc", "sxc", "tab", "txt", "vc", "wk1", "wk3",
                "wk4", "wks", "wks", "wq1", "xlk", "xls", "xlsx", "xlr", "xlt", "xltm", "xlw",
                //Graphics
                "3dv", "amf", "awg",
                "ai", "cgm", "cdr", "cmx", "dxf", "e2d", "egt", "eps", "fs", "gbr", "odg", "movie.byu",
                "renderman", "svg", "stl", "x3d", "sxd", "v2d", "vnd", "wmf", "emf", "art", "xar",
                "ase", "cal", "mil", "ras", "art", "bmp", "blp", "cd5", "cit", "cpt", "cr2", "cut",
                "dds", "dib", "djvu", "egt", "exif", "gif", "gpl", "grf", "icns", "ico", "iff",
                "ilbm", "lbm", "jng", "jpeg", "jpg", "jfif", "jp2",
                "jps", "lbm", "max", "miff", "mng", "msp", "nitf", "ota", "pbm",
                "pc1", "pc2", "pc3", "pcf", "pcx", "dcx", "pcd", "pdn", "pgm",
                "pi1", "pi2", "pi3", "pict", "pct", "png", "pnm", "pns", "ppm",
                "psb", "psd", "pdd", "psp", "px", "pxm", "pxr", "qfx", "raw",
                "rle", "sct", "sgi", "rgb", "int", "bw", "tga", "targa", "icb",
                "vda", "vst", "pix", "tif", "tiff", "vtf", "xbm", "xcf", "xpm",
                //3d image
                "ifc", "iges", "ipn", "ipt", "jt", "mcd", "model",
                "ocd", "par", "pipe", "pln", "prt", "psm",
                "psmodel", "pwi", "pyt", "skp", "rlf", "rvm",
                "rvt", "rfa", "s12", "scad", "scdoc", "sldasm", "slddrw", "sldprt",
                "step", "stl", "tct", "tcw", "unv", "cad", "vc6", "vlm", "vs",
                "wrl", "xe", "dcm", "3dmlw", "grb", "gtc", "iam",
                "icd", "idw", "dxf", "3dxml", "acp", "amf", "aec",
                "ar", "art", "asc", "asm", "bin", "bim", "brep",
                "ccc", "ccm", "ccs", "catdrawing", "catpart", "catproduct", "catprocess",
                "cgr", "co", "drw", "dft", "dgn",
                "dgk", "dmt", "dwb", "dwf", "dwg",
                "easm", "edrw", "emb", "eprt", "esw", "excellon",
                "exp", "fm", "fmz", "g",
                "gbr",
                //Presentations
                "atom", "eml", "jsonld", "metalink", "met", "metalink", "rss", "markdown", "md", "se",
                "msg", "org", "pst",
                "sc2", "gslides", "key", "keynote", "nb", "nbp", "odp", "otp",
                "pez", "pot",
                "glm", "pps", "ppt", "pptx", "prz", "sdd",
                "shf", "show", "shw", "slp", "sspss", "sti",
                "sxi", "thmx", "watch", "dotm", "xltx",
                "pptm", "potx", "potm", "oth", "dot", "xlsm", "ppsx", "ppsm", "vsd",
                "vsdx", "vsdm", "vdx", "fodt", "fods", "fodp", "odf", "otg", "fodg", "htm", "xhtm",
                //Media images
                "dicom", "dcim", "dicm", "jpc", "tpic", "cals", "cur", "ncr", "xwd", "wbmp", "wpg", "img", "pic"
        };
    }

    /**
     * The pattern is compiled on every call. The method returns capture group 1 of the first
     * match, because the loop breaks after one find, or "" when nothing matches. Callers such as
     * parseRegistration test for "" to detect a missing value. Every pattern passed in must define
     * group 1, or group(1) throws.
     */
    private String extractFirstMatch(String input, String patN) {
        Pattern pat_link = Pattern.compile(patN);
        Matcher matcher = pat_link.matcher(input);
        String url = "";
        while (matcher.find()) {
            url = matcher.group(1);
            break;
        }
        return url;
    }

    /**
     * Builds one SharedItem from one listing element and tolerates missing keys: every read goes
     * through an opt* helper with a default. Nested objects such as cloudFolderInfo and
     * lastActionBy only fill their fields when they are present.
     */
    private SharedItem parseItem(JSONObject elem) {
        SharedItem sharedItem = new SharedItem();

        //basic properties
        sharedItem.token = optString(elem, "name", "");
        sharedItem.isPublic = optBoolean(elem, "isFolder", false);
        sharedItem.isInEdit = optBoolean(elem, "isInEdit", false);
        sharedItem.settings = new ShareSettings();

        // actions stays null when actionsAllowed is missing or is not an object. The finally block
        // runs in both cases, and optBoolean treats a null object as absent, so every flag falls
        // back to false. parseInvitePermissions and optJsonObject below also accept a null
        // actions.
        JSONObject actions = null;
        try {
            actions = elem.getJSONObject("actionsAllowed");
        } catch (JSONException ignore) {
        } finally {
            sharedItem.settings.delete = optBoolean(actions, "_delete", false);
            sharedItem.settings.allowShowDeleted = optBoolean(actions, "allowShowDeleted", false);
            sharedItem.settings.undelete = optBoolean(actions, "undelete", false);
            sharedItem.settings.versioning = optBoolean(actions, "versioning", false);
            sharedItem.settings.copy = optBoolean(actions, "copy", false);
            sharedItem.settings.move = optBoolean(actions, "move", false);
            sharedItem.settings.createFile = optBoolean(actions, "createFile", false);
            sharedItem.settings.createFolder = optBoolean(actions, "createFolder", false);
            sharedItem.settings.createPublicLink = optBoolean(actions, "createPublicLink", false);
            sharedItem.settings.manageSharing = optBoolean(actions, "manageSharing", false);
            sharedItem.settings.download = optBoolean(actions, "download", false);
        }

        parseInvitePermissions(sharedItem.settings, actions);

        // previewStatus is always allocated, so readers can check preview without a null test. The
        // flag is false when actions or its previewStatus object is absent.
        sharedItem.settings.previewStatus = new ShareOption();
        JSONObject previewStatus = optJsonObject(actions, "previewStatus", null);
        sharedItem.settings.previewStatus.preview = optBoolean(previewStatus, "preview", false);

        sharedItem.scope = optString(elem, "scope", "");

        //unsafe properties
        sharedItem.expiresAt = optLong(elem, "size", null);
        // The key here is the lowercase "lastmodified". An absent or unparseable value leaves
        // lastModified null. expiresAt above is null, not 0, when "size" is missing.
        sharedItem.lastModified = optDate(elem, "lastmodified", null);
        sharedItem.extension = optString(elem, "extension", null);
        // When present, the extension is lowercased, for example "PDF" becomes "pdf". It stays
        // null when the key is absent.
        if (sharedItem.extension != null)
            sharedItem.extension = sharedItem.extension.toLowerCase();

        //permissions
        String permission = optString(elem, "permission", "ReadOnly");
        // A missing permission is read as "ReadOnly". toPermission also maps any unrecognised
        // value to ReadOnly.
        sharedItem.access = toPermission(permission);

        //path
        String href = optString(elem, "href", "").replace("/ServicesPortal/webdav/", "");
        // Only the literal "/ServicesPortal/webdav/" prefix text is removed, and no URL decoding
        // is applied, unlike toRelativePath. For example, "/ServicesPortal/webdav/Team/a.txt"
        // becomes "Team/a.txt".
        sharedItem.href = href;

        JSONObject cloudFolderInfo = optJsonObject(elem, "cloudFolderInfo", null);
        // recipient stays unset unless cloudFolderInfo is present. Inside it, uid is read as a
        // long and turned into text, so a missing uid becomes "-1". The remaining fields are kept
        // as strings that default to "".
        if (cloudFolderInfo != null) {
            sharedItem.recipient = new ShareRecipient();
            sharedItem.recipient.uid = optLong(cloudFolderInfo, "uid", -1L).toString();
            sharedItem.recipient.groupUid = optString(cloudFolderInfo, "groupUid", "");
            sharedItem.recipient.isShared = optString(cloudFolderInfo, "isShared", "");
            sharedItem.recipient.name = optString(cloudFolderInfo, "name", "");
            sharedItem.recipient.ownerFriendlyName = optString(cloudFolderInfo, "ownerFriendlyName", "");
            sharedItem.recipient.ownerUid = optString(cloudFolderInfo, "ownerUid", "");
            sharedItem.recipient.passphraseProtected = optString(cloudFolderInfo, "passphraseProtected", "");
            sharedItem.recipient.type = optString(cloudFolderInfo, "type", "");
        }

        sharedItem.hasLinks = optBoolean(elem, "hasLinks", false);
        sharedItem.isAttachmentsFolder = optBoolean(elem, "isAttachmentsFolder", false);
        sharedItem.isCompleted = optBoolean(elem, "isCompleted", false);
        sharedItem.isDeleted = optBoolean(elem, "isDeleted", false);
        sharedItem.isShared = optBoolean(elem, "isShared", false);

        //user data
        JSONObject lastActionBy = optJsonObject(elem, "lastActionBy", null);
        // lastAction and lastActionUser are only assigned when lastActionBy is present. Each is
        // null when its own key is missing.
        if (lastActionBy != null) {
            sharedItem.lastAction = optString(lastActionBy, "action", null);
            sharedItem.lastActionUser = optString(lastActionBy, "user", null);
        }

        return sharedItem;
    }

    /*
     * private helper converters
     */

    private String toRelativePath(final String wd) {
        // Strips the webdav prefix first and then URL-decodes. For example,
        // "/ServicesPortal/webdav/My%20Docs/a.txt" is reduced to "My%20Docs/a.txt" before
        // decoding. parseLastModifiedMap uses the result as its map keys.
        String p = wd.replace("/ServicesPortal/webdav/", "");
        p = StringUtils.urlDecode(p);
        return p;
    }

    /**
     * A switch on a String throws NullPointerException for null, so callers pass optString results
     * that have a non-null default. Any unlisted level, including a different letter case such as
     * "readwrite", falls back to READ_ONLY.
     */
    private Permission toAccessLevel(String level) {
        switch (level) {
            case "ReadOnly":
                return Permission.READ_ONLY;
            case "PreviewOnly":
                return Permission.PREVIEW_ONLY;
            case "ReadWrite":
                return Permission.READ_WRITE;
        }
        return Permission.READ_ONLY;
    }

    /**
     * Maps onto the SharedItem.Access enum with the same three labels. Unknown or differently
     * cased values become ReadOnly, and a null argument throws NullPointerException from the
     * switch.
     */
    private Access toPermission(String avalability) {
        switch (avalability) {
            case "PreviewOnly":
                return Access.PreviewOnly;
            case "ReadOnly":
                return Access.ReadOnly;
            case "ReadWrite":
                return Access.ReadWrite;
        }
        return Access.ReadOnly;
    }

    /**
     * Used for shared links. The labels match exactly, any other value becomes READONLY, and a
     * null argument throws NullPointerException. parseSharedLinks reads the value with getString,
     * so a missing accessMode fails before reaching here.
     */
    private LinkPermission toAccessMode(String value) {
        switch (value) {
            case "PreviewOnly": {
                return LinkPermission.PREVIEWONLY;
            }
            case "ReadOnly": {
                return LinkPermission.READONLY;
            }
            case "ReadWrite": {
                return LinkPermission.READWRITE;
            }
        }
        return LinkPermission.READONLY;
    }

    /*
     * API data
     */
    public ShareItem parseContact(JSONObject elem) throws JSONException {
        // "type" and "frequentlyUsed" are required, and a missing one throws JSONException to the
        // caller. The later keys are optional and each fills its setter only when present, for
        // example firstName into setEmail and domain into setToken. Setters for missing keys are
        // never called.
        ShareItem recipient = new ShareItem();
        recipient.setKind(RecipientKind.fromValue(elem.getString("type")));
        recipient.setEnabled(elem.getBoolean("frequentlyUsed"));
        // uid is read with getInt and stored through setCount.
        if (elem.has("uid"))
            recipient.setCount(elem.getInt("uid"));
        if (elem.has("name"))
            recipient.setName(elem.getString("name"));

        if (elem.has("email"))
            recipient.setNote(elem.getString("email"));

        if (elem.has("userAvatarName"))
            recipient.setTag(elem.getString("userAvatarName"));

        if (elem.has("firstName"))
            recipient.setEmail(elem.getString("firstName"));

        if (elem.has("lastName"))
            recipient.setDisplayName(elem.getString("lastName"));

        if (elem.has("dn"))
            recipient.setUrl(elem.getString("dn"));

        if (elem.has("domain"))
            recipient.setToken(elem.getString("domain"));

        return recipient;
    }

    /**
     * Only unparseable JSON raises MALFORMED_SERVER_RESPONSE. After that, a missing required key
     * is printed and the metadata is returned partly filled. Setters that ran before the failing
     * line keep their values, and later ones, including setOwner, are skipped.
     */
    public FileMetadata parseJobProgress(final String url, String data) throws ApiException {
        JSONObject jobProgress = null;
        try {
            jobProgress = new JSONObject(data);
        } catch (JSONException e) {
            throw new ApiException(ErrorCode.MALFORMED_SERVER_RESPONSE);
        }
        FileMetadata metadata = new FileMetadata();

        try {
            // The name comes from the url argument, not from the body.
            metadata.setName(url);
            metadata.setRevision(jobProgress.getInt("id"));
            metadata.setMime(jobProgress.getString("name"));
            // The status label goes through TaskState.fromLabel. The numeric id and percentage are
            // required ints.
            metadata.setType(TaskState.fromLabel(jobProgress.getString("status")));
            metadata.setFlags(jobProgress.getInt("percentage"));
            metadata.setUrl(jobProgress.getString("progstring"));
            metadata.setCount(jobProgress.getInt("filesProcessed"));

            if (jobProgress.has("fileInProgress")) {
                metadata.setDescription(jobProgress.getString("fileInProgress"));
            }
            // getJSONObject throws when cursor is missing, which jumps to the catch. In that case
            // setOwner is never reached and the metadata carries no ConflictInfo.
            JSONObject cursor = jobProgress.getJSONObject("cursor");
            ConflictInfo conflict = new ConflictInfo();
            if (cursor != null) {
                JSONObject srcResource = optJsonObject(cursor, "srcResource", null);
                // srcResource is parsed with parseItem and stored through setTarget, and
                // destResource is stored through setSource. Either one may be absent on its own.
                if (srcResource != null) {
                    SharedItem sharedItem = parseItem(srcResource);
                    conflict.setTarget(sharedItem);
                }

                JSONObject destResource = optJsonObject(cursor, "destResource", null);
                if (destResource != null) {
                    SharedItem sharedItem = parseItem(destResource);
                    conflict.setSource(sharedItem);
                }
                // The byte and file counters and the suggested names are kept as raw strings, with
                // "" when a key is absent.
                conflict.bytesCount = optString(cursor, "bytesCount", "");
                conflict.filesCount = optString(cursor, "filesCount", "");
                conflict.newSuggestedName = optString(cursor, "newSuggestedName", "");
                conflict.newSuggestedNameDate = optString(cursor, "newSuggestedNameDate", "");
                conflict.totalBytes = optString(cursor, "totalBytes", "");
                conflict.totalFiles = optString(cursor, "totalFiles", "");
                conflict.upperLevelUrl = optString(cursor, "upperLevelUrl", "");
            }
            metadata.setOwner(conflict);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return metadata;
    }

    /**
     * The id is the body's String.hashCode, so the same body always gives the same id. Error types
     * are turned into exceptions before anything else is read. Missing root, actionsAllowed or
     * items, or any other JSONException, becomes MALFORMED_SERVER_RESPONSE. The one exception is
     * an empty body, which is reported as INVALID_CREDENTIALS.
     */
    public FolderInfo parseFolderListing(String json) throws ApiException {
        FolderInfo folderRsp = new FolderInfo();
        final int id = json.hashCode();
        folderRsp.id = id;
        try {
            JSONObject o = toJson(json);

            // check for any error type
            String errorType = o.optString("errorType", null);
            // An errorType present in the body always throws. "PassphraseRequire" gives
            // PASSPHRASE_REQUIRED, "UserPasswordRequired" gives USER_PASSWORD_REQUIRED, and any
            // other value gives FETCH_FOLDER_ERROR with the raw type as its message. These are
            // ApiExceptions, so the JSONException catch below lets them pass.
            if (errorType != null) {
                if (errorType.equals("PassphraseRequire")) {
                    throw new ApiException(ErrorCode.PASSPHRASE_REQUIRED, errorType);
                } else if (errorType.equals("UserPasswordRequired")) {
                    throw new ApiException(ErrorCode.USER_PASSWORD_REQUIRED, errorType);
                } else {
                    throw new ApiException(ErrorCode.FETCH_FOLDER_ERROR, errorType);
                }
            }

            // The shared field takes the listing's hasMore flag, which is false when absent.
            folderRsp.shared = optBoolean(o, "hasMore", false);

            JSONObject root = o.getJSONObject("root");
            String folderName = optString(root, "name", "");
            // The prefix is removed without its trailing slash, and then replaceFirst removes the
            // first remaining "/". For example, "/ServicesPortal/webdav/Team/Sub" becomes
            // "/Team/Sub" and then "Team/Sub". No URL decoding is done.
            String folderHREF = optString(root, "href", "").replace("/ServicesPortal/webdav", "").replaceFirst("/", "");

            folderRsp.name = folderName;
            folderRsp.path = folderHREF;

            // locked reflects the root's isDeleted flag. kind uses toAccessLevel, which falls back
            // to READ_ONLY.
            folderRsp.locked = optBoolean(root, "isDeleted", false);
            folderRsp.kind = toAccessLevel(optString(root, "permission", "ReadOnly"));
            // Unlike in parseItem, actionsAllowed is required here, and its absence makes the
            // whole listing malformed.
            JSONObject actionsAllowed = root.getJSONObject("actionsAllowed");

            // These flags mirror those set by parseItem, except undelete, which stays at the
            // ShareSettings default.
            folderRsp.permissions = new ShareSettings();
            folderRsp.permissions.delete = optBoolean(actionsAllowed, "_delete", false);
            folderRsp.permissions.allowShowDeleted = optBoolean(actionsAllowed, "allowShowDeleted", false);
            folderRsp.permissions.versioning = optBoolean(actionsAllowed, "versioning", false);
            folderRsp.permissions.copy = optBoolean(actionsAllowed, "copy", false);
            folderRsp.permissions.move = optBoolean(actionsAllowed, "move", false);
            folderRsp.permissions.createFile = optBoolean(actionsAllowed, "createFile", false);
            folderRsp.permissions.createFolder = optBoolean(actionsAllowed, "createFolder", false);
            folderRsp.permissions.createPublicLink = optBoolean(actionsAllowed, "createPublicLink", false);
            folderRsp.permissions.manageSharing = optBoolean(actionsAllowed, "manageSharing", false);
            folderRsp.permissions.download = optBoolean(actionsAllowed, "download", false);

            parseInvitePermissions(folderRsp.permissions, actionsAllowed);

            // Children are added in array order. parseItem tolerates missing keys, but an element
            // that is not an object makes getJSONObject throw and rejects the whole listing.
            JSONArray items = o.getJSONArray("items");
            Integer size = items.length();
            for (int i = 0; i < size; i++) {
                JSONObject elem = items.getJSONObject(i);
                SharedItem sharedItem = parseItem(elem);
                folderRsp.children.add(sharedItem);
            }
        } catch (JSONException e) {
            // An empty body cannot be parsed as JSON and is treated as a credential failure rather
            // than a malformed reply.
            if (json.length() == 0) {
                throw new ApiException(ErrorCode.INVALID_CREDENTIALS);
            }
            throw new ApiException(ErrorCode.MALFORMED_SERVER_RESPONSE);
        }
        // The modified time is only stamped after a fully parsed listing, since every failure path
        // above throws first.
        folderRsp.modified = System.currentTimeMillis();
        return folderRsp;
    }

    /**
     * On 2xx, the secret and device id are taken from the markup with a lazy capture that stops at
     * the first "</val>". A missing value becomes "" rather than an exception. On any other
     * status, the msg text chooses the error code, and this path always throws.
     */
    public Session.Pair parseRegistration(HttpResponse response, String responseBody) throws ApiException {
        Session.Pair rsp = new Session.Pair();
        if (response.getStatusCode() >= 200 && response.getStatusCode() < 300) {

            String sharedSecret = extractFirstMatch(responseBody, "sharedSecret\"><val>(.+?(?=<\\/val>))");
            rsp.sharedSecret = sharedSecret;

            String deviceUid = extractFirstMatch(responseBody, "deviceUID\"><val>(.+?(?=<\\/val>))");
            rsp.deviceUid = deviceUid;

        } else {
            String errMsg = extractFirstMatch(responseBody, "msg\"><val>(.+?(?=<\\/val>))");
            // The credential and lockout messages must match exactly, including case. The
            // device-type message is recognised by two substrings. An absent msg gives
            // MALFORMED_SERVER_RESPONSE, and any other text gives NETWORK_ERROR.
            if (errMsg.equals("Invalid username or password") || errMsg.equals("Invalid credentials"))
                throw new ApiException(ErrorCode.INVALID_USER_OR_PASSWORD);
            else if (errMsg.contains("Device of type") && errMsg.contains("is not allowed to connect"))
                throw new ApiException(ErrorCode.INTERNAL_ERROR);
            else if (errMsg.equals("Too many failed login attempts. Login temporarily disabled"))
                throw new ApiException(ErrorCode.TOO_MANY_TRIES);
            else if (errMsg.equals(""))
                throw new ApiException(ErrorCode.MALFORMED_SERVER_RESPONSE);
            else
                throw new ApiException(ErrorCode.NETWORK_ERROR);
        }
        return rsp;
    }

    /**
     * Error text is only examined for status 500 with a "<val>1</val>" return code. Deleting that
     * value makes the first remaining `<val>` the msg, as in the sample reply above. Three known
     * messages throw. Any other reply falls through to JSON parsing.
     */
    public String parsePublicLink(final String data, HttpResponse response) throws ApiException {
        //<att id="rc"><val>1</val></att><att id="msg"><val>You do not have permission to manage the public links</val></att>
        if (response.getStatusCode() == 500 && data.contains("<val>1</val>")) {
            String newData = data.replace("<val>1</val>", "");
            String errorMsg = extractFirstMatch(newData, "<val>(.*)<\\/val>");
            if (errorMsg.equals("Resource does not exist"))
                throw new ApiException(ErrorCode.FILE_NOT_FOUND);
            else if (errorMsg.equals("You do not have permission to manage the public links"))
                throw new ApiException(ErrorCode.PERMISSION_DENIED, errorMsg);
            else if (errorMsg.equals("Expiration date is longer than the allowed expiration period"))
                throw new ApiException(ErrorCode.EXPIRATION_DATE_INVALID, errorMsg);
        }

        String publicLink = null;
        try {
            JSONObject rsp = toJson(data);
            // A body without a publicLink string, or one that is not JSON, has its error printed,
            // and the method returns null. Callers must therefore handle a null link.
            publicLink = rsp.getString("publicLink");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return publicLink;
    }

    /**
     * Every element must be an object with all eight keys. The first missing key throws
     * JSONException to the caller, and no partial list is returned. Entries keep the array order.
     */
    public ArrayList<BrowseQuery.BrowseEntry> parseSnapshots(final JSONArray snapshots) throws JSONException {
        ArrayList<BrowseQuery.BrowseEntry> files = new ArrayList<>();

        for (int i = 0; i < snapshots.length(); i++) {
            BrowseQuery.BrowseEntry file = new BrowseQuery.BrowseEntry();
            JSONObject snapshot = snapshots.getJSONObject(i);
            file.isDirectory = snapshot.getBoolean("current");
            file.isHidden = snapshot.getBoolean("deleted");
            file.title = snapshot.getString("fullUrl");
            file.path = snapshot.getString("modifier");
            file.mimeType = snapshot.getString("timestamp");
            file.size = snapshot.getLong("fileRelativeTime");
            file.modified = snapshot.getLong("snapshotTime");
            file.created = snapshot.getLong("getcontentlength");
            files.add(file);
        }
        return files;
    }

    /**
     * Fills the given user in place. Names and email default to "". quota and foldersSize stay
     * null when their enclosing object or key is missing, so callers can tell "unknown" from zero.
     * A null userData leaves every field at its default.
     */
    public void fillUserProfile(DocumentInfo user, JSONObject userData) {
        String firstName = optString(userData, "firstName", "");
        String lastName = optString(userData, "lastName", "");
        String email = optString(userData, "email", "");
        JSONObject sla = optJsonObject(userData, "calculatedSla", null);
        Long quota = sla != null ? optLong(sla, "calculatedQuota", null) : null;
        JSONObject userStats = optJsonObject(userData, "userStats", null);
        Long foldersSize = userStats != null ? optLong(userStats, "foldersSize", null) : null;

        user.firstName = firstName;
        user.lastName = lastName;
        user.email = email;
        user.quota = quota;
        user.foldersSize = foldersSize;
    }

    /**
     * id is optional and defaults to 0, protectionLevel and expiration are optional, and every
     * other key read here is required. A JSONException or ParseException propagates to the caller,
     * and the caller gets no partial ShareDetail.
     */
    public ShareDetail parseInvitation(JSONObject item) throws ParseException, JSONException {
        //Get detail about a shared file
        ShareDetail invitation = new ShareDetail();

        invitation.setVersion(item.has("id") ? item.getInt("id") : 0);
        JSONObject shareInvitee = item.getJSONObject("invitee");

        ShareItem shareInviteePerson = parseContact(shareInvitee);
        invitation.setOwner(shareInviteePerson);
        invitation.setLink(item.getString("href"));
        invitation.setLocked(item.getBoolean("isDirectory"));

        invitation.setTitle(item.getString("resourceName"));
        LinkPermission permission = LinkPermission.fromLabel(item.getString("accessMode"));
        invitation.setPermission(permission);
        invitation.setPasswordProtected(item.getBoolean("canEdit"));

        JSONObject shareOwner = item.getJSONObject("createdBy");

        ShareItem shareOwnerPerson = parseContact(shareOwner);
        invitation.setParent(shareOwnerPerson);

        invitation.setDescription(item.getString("key"));
        if (item.has("protectionLevel"))
            invitation.setChannel(ShareChannel.fromLabel(item.getString("protectionLevel")));

        // expiration is date-only and goes through setCreatedAt. createDate includes a time and
        // goes through setExpiresAt. Both formats parse in the default time zone.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        if (item.has("expiration"))
            invitation.setCreatedAt(dateFormat.parse(item.getString("expiration")));

        DateFormat inviteFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        invitation.setExpiresAt(inviteFormat.parse(item.getString("createDate")));

        return invitation;
    }

    /**
     * Status 503 is checked before the general range, so it gives SERVER_TEMP_DOWN. Every other
     * non-2xx status gives UNKNOWN_HOST. On 2xx, only "name" is required. version defaults to
     * "0.0.0" and commonPath to "".
     */
    public Session.Credentials parseServerInfo(HttpResponse response, String responseBody) throws ApiException {
        Session.Credentials info = new Session.Credentials();
        if (response.getStatusCode() == 503)
            throw new ApiException(ErrorCode.SERVER_TEMP_DOWN);

        if (response.getStatusCode() < 200 || response.getStatusCode() >= 300) {
            throw new ApiException(ErrorCode.UNKNOWN_HOST);
        }

        try {
            JSONObject rootJson = toJson(responseBody);
            info.name = rootJson.getString("name");
            info.hasWebSSO = optBoolean(rootJson, "hasWebSSO", false);
            info.version = optString(rootJson, "version", "0.0.0");
            info.commonPath = optString(rootJson, "commonPath", "");
        } catch (JSONException e) {
            throw new ApiException(ErrorCode.MALFORMED_SERVER_RESPONSE);
        }
        return info;
    }

    /**
     * Success needs a 2xx status and a first `<val>` that equals "login succeed" in any letter
     * case, for example "Login Succeed". The value returned is response.getBody(), not data. Other
     * 2xx replies and non-403 failures return "", so callers treat "" as a failed login. Status
     * 403 throws INVALID_CREDENTIALS.
     */
    public String parseLoginResult(String data, HttpResponse response) throws ApiException {
        if (response.getStatusCode() >= 200 && response.getStatusCode() < 300) {
            String result = data;

            if (result == null)
                return "";

            String ret = extractFirstMatch(result, "<val>(.*)<\\/val>").toLowerCase();
            if (!ret.equals("login succeed")) {
                return "";
            }
            return response.getBody();
        } else if (403 == response.getStatusCode()) {
            throw new ApiException(ErrorCode.INVALID_CREDENTIALS);
        }
        return "";
    }

    /**
     * title joins url and path with no separator added. mimeType keeps the raw calculatedTimestamp
     * text, and size holds the same timestamp in epoch milliseconds through optDate. Every entry
     * is marked read.
     */
    public ArrayList<BrowseQuery.BrowseEntry> parseRevisionList(final JSONArray revisions) throws JSONException {
        ArrayList<BrowseQuery.BrowseEntry> files = new ArrayList<>();

        for (int i = 0; i < revisions.length(); i++) {
            BrowseQuery.BrowseEntry file = new BrowseQuery.BrowseEntry();
            JSONObject snapshot = revisions.getJSONObject(i);
            file.isDirectory = snapshot.getBoolean("current");

            file.title = snapshot.getString("url") + snapshot.getString("path");
            file.mimeType = snapshot.getString("calculatedTimestamp");
            Date revisionDate = optDate(snapshot, "calculatedTimestamp", null);
            file.size = revisionDate.getTime();

            file.isRead = true;
            files.add(file);
        }
        return files;
    }

    /**
     * Maps each reported relative path to its lastModified text when status is exactly "OK", with
     * case mattering, and to null otherwise. containsKey therefore tells "reported but failed"
     * apart from "not reported". A path listed twice keeps its last entry.
     */
    public HashMap<String, String> parseLastModifiedMap(String data) throws ApiException {

        HashMap<String, String> fileUploadStatus = new HashMap<>();
        JSONArray batchRsp = null;
        try {
            batchRsp = new JSONArray(data);
            for (int i = 0; i < batchRsp.length(); i++) {
                JSONObject elem = batchRsp.getJSONObject(i);
                // Keys are made with toRelativePath, so they are prefix-free and URL-decoded.
                String path = toRelativePath(elem.getString("path"));
                String status = elem.getString("status");
                String success = "OK";
                if (status.equals(success))
                    fileUploadStatus.put(path, elem.getString("lastModified"));
                else
                    fileUploadStatus.put(path, null);
            }
        } catch (JSONException e) {
            throw new ApiException(ErrorCode.MALFORMED_SERVER_RESPONSE, e.getMessage());
        }

        return fileUploadStatus;
    }

    /**
     * Returns the first `<val>` value, or "" when there is none. A value of "1" throws
     * INTERNAL_ERROR. The message is only captured when the msg attribute directly follows the rc
     * value, as in `<val>1</val></att><att id="msg"><val>Denied</val>`. Otherwise errorStr is "".
     */
    public String parseResponseValue(String data) throws ApiException {
        String res = extractFirstMatch(data, "<val>(.+?(?=<\\/val>))");
        if (res.toLowerCase().equals("1")) {
            String errorStr = extractFirstMatch(data, "<val>1<\\/val><\\/att><att id=\"msg\"><val>(.*)<\\/val>");
            throw new ApiException(ErrorCode.INTERNAL_ERROR, errorStr);
        }
        return res;
    }

    /**
     * Keeps the server's order. The first invitation that fails to parse stops the loop, and the
     * exception reaches the caller with no list.
     */
    public List<ShareDetail> parseInvitations(JSONArray invited) throws ParseException, JSONException {
        List<ShareDetail> shares = new LinkedList<>();
        for (int index = 0; index < invited.length(); index++) {
            JSONObject item = invited.getJSONObject(index);
            ShareDetail invitation = parseInvitation(item);
            shares.add(invitation);
        }
        return shares;
    }

    /**
     * Returns normally only for a 2xx status whose body contains the exact rc-0 attribute. A 2xx
     * reply with any other return code throws UPLOAD_ERROR carrying its msg text, and a non-2xx
     * status throws UPLOAD_ERROR with no message.
     */
    public void checkUploadResponse(HttpResponse response, String data) throws ApiException {
        if (response.getStatusCode() >= 200 && response.getStatusCode() < 300) {
            if (!data.contains("<att id=\"rc\"><val>0</val></att>")) {
                String errMsg = extractFirstMatch(data, "<att id=\"msg\"><val>(.*)</val></att>");
                throw new ApiException(ErrorCode.UPLOAD_ERROR, errMsg);
            }
        } else {
            throw new ApiException(ErrorCode.UPLOAD_ERROR);
        }
    }

    /**
     * The four opt flags default to false. owner, shares and the last three booleans are required.
     * A JSONException, which includes a body that is a markup error reply rather than JSON,
     * becomes INTERNAL_ERROR with the msg value from that markup.
     */
    public SharePermissions parseAccountSettings(String data) throws ApiException {
        SharePermissions sharePermissions = new SharePermissions();

        try {
            JSONObject data1 = toJson(data);
            sharePermissions.setCommentable(optBoolean(data1, "allowReshare", false));
            sharePermissions.setDeletable(optBoolean(data1, "canModifyShouldSync", false));
            sharePermissions.setExpirable(optBoolean(data1, "canModifySyncWinNtAcl", false));
            sharePermissions.setPreviewable(optBoolean(data1, "canModifyTeamProject", false));

            JSONObject owner = data1.getJSONObject("owner");
            ShareItem item = parseContact(owner);

            sharePermissions.setItem(item);
            sharePermissions.setItems(parseInvitations(data1.getJSONArray("shares")));
            sharePermissions.setEditable(optBoolean(data1, "enableSyncWinNtExtendedAttributes", false));
            sharePermissions.setDownloadable(data1.getBoolean("shouldSync"));
            sharePermissions.setShareable(data1.getBoolean("teamProject"));
            sharePermissions.setRestricted(data1.getBoolean("showAllowReshare"));
        } catch (ParseException e) {
            // A ParseException from a share date is only printed. The object is returned with the
            // flags and owner already set, while setItems and everything after it are skipped.
            e.printStackTrace();
        } catch (JSONException e) {
            String errMsg = extractFirstMatch(data, "msg\"><val>(.+?(?=<\\/val>))");
            throw new ApiException(ErrorCode.INTERNAL_ERROR, errMsg);
        }
        return sharePermissions;
    }

    /**
     * accessMode is required, and a missing one throws from getString. Every other key is
     * optional. expiration stays a raw string.
     */
    public ArrayList<SharedLink> parseSharedLinks(final JSONArray sharedLinks) throws JSONException {
        ArrayList<SharedLink> linkList = new ArrayList<>();
        for (int i = 0; i < sharedLinks.length(); i++) {
            SharedLink link = new SharedLink();
            JSONObject linkJson = sharedLinks.getJSONObject(i);
            link.accessMode = toAccessMode(linkJson.getString("accessMode"));
            // A missing or unparseable createDate defaults to the moment of parsing, not null.
            link.createDate = optDate(linkJson, "createDate", new Date(System.currentTimeMillis()));
            link.expiration = optString(linkJson, "expiration", "");
            link.href = optString(linkJson, "href", "");
            link.id = optString(linkJson, "id", "");
            link.isDirectory = optBoolean(linkJson, "isDirectory", false);
            link.key = optString(linkJson, "key", "");
            link.protectionLevel = optString(linkJson, "protectionLevel", "");
            link.publicLink = optString(linkJson, "publicLink", "");
            link.resourceName = optString(linkJson, "resourceName", "");

            linkList.add(link);
        }
        return linkList;
    }

    /**
     * Never throws. items is allocated before parsing, so it is never null. If hasMore or objects
     * is missing, the list stays empty. If a contact fails partway through, the contacts parsed
     * before it remain in the list.
     */
    public ItemList parsePagedObjects(String data) {
        ItemList itemList = new ItemList();
        itemList.items = new LinkedList<>();

        try {
            JSONObject response = toJson(data);
            itemList.hasMore = response.getBoolean("hasMore");
            JSONArray details = response.getJSONArray("objects");
            for (int id = 0; id < details.length(); id++) {
                JSONObject contactJson = details.getJSONObject(id);
                itemList.items.add(parseContact(contactJson));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return itemList;
    }

    /**
     * Returns true when the first `<val>` is "ok" in any case. The same-name value, again in any
     * case, throws FILE_WITH_THE_SAME_NAME_EXIST. Anything else, including a reply with no
     * `<val>`, returns false.
     */
    public Boolean parseOkResponse(String rsp) throws ApiException {
        boolean ret = false;
        String matched_result = extractFirstMatch(rsp, "<val>(.+?(?=<\\/val>))");
        if (matched_result.equalsIgnoreCase("ok")) {
            ret = true;
        } else if (matched_result.equalsIgnoreCase("filewiththesamenameexist")) {
            throw new ApiException(ErrorCode.FILE_WITH_THE_SAME_NAME_EXIST, "Another item with the same name already exists");
        }
        return ret;
    }

    /**
     * A missing maxPermission is read as "ReadOnly". When the resulting access is None, refs and
     * owner are left unset. Otherwise protectionLevels is required, and on a JSONException the
     * error is printed and the response is returned with whatever was already assigned.
     */
    public ShareInfoResponse parseSharingSettings(String data) {
        ShareInfoResponse response = new ShareInfoResponse();
        try {
            JSONObject json = toJson(data);
            response.metadata = SharedItem.Access.valueOf(optString(json, "maxPermission", "ReadOnly"));
            if (response.metadata != Access.None) {
                JSONArray ja = json.getJSONArray("protectionLevels");
                response.refs = new ShareType[ja.length()];
                for (int i = 0; i < ja.length(); i++) {
                    String el = ja.getString(i);
                    response.refs[i] = ShareType.fromValue(el);
                }
                // The same rule as in parseInvitePermissions: a missing key becomes "publicLink",
                // matching ignores case, and an unmatched value leaves owner unset.
                String defaultProtectionLevel = optString(json, "defaultProtectionLevels", "publicLink");
                if (defaultProtectionLevel.equalsIgnoreCase("publiclink")) {
                    response.owner = ShareType.PublicLink;
                }
                if (defaultProtectionLevel.equalsIgnoreCase("email")) {
                    response.owner = ShareType.Email;
                }
                if (defaultProtectionLevel.equalsIgnoreCase("textmessage")) {
                    response.owner = ShareType.TextMessage;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Walks the XML events once. Collecting starts after any element carries an attribute whose
     * value is "SupportedFilesTypesForFilePReview". From then on, the text of each `<val>` is
     * added in lowercase until a "list" tag event arrives after at least one value has been
     * collected. Returning a HashSet collapses duplicate types.
     */
    public HashSet<String> parseSupportedPreviewTypes(String data) {
        ArrayList<String> list = null;
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            InputStream stream = new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8));
            String TAG = "val";
            boolean found = false;
            // A null encoding lets the parser work out the encoding itself. The bytes given to it
            // are UTF-8.
            parser.setInput(stream, null);

            int eventType = parser.getEventType();
            list = new ArrayList<>();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (found) {
                    String name = parser.getName();
                    if (eventType == XmlPullParser.START_TAG && name != null && name.equals(TAG)) {
                        // Advancing here moves to the text inside `<val>`. The outer next() then
                        // steps past the closing tag. An empty `<val/>` yields a null text, and
                        // text containing a newline, such as indentation whitespace, is skipped.
                        parser.next();
                        String text = parser.getText();
                        if (text != null && !text.contains("\n")) {
                            list.add(text.toLowerCase());
                        }
                    } else if (name != null && list.size() > 0 && name.equals("list")) {
                        found = false;
                    }
                }
                // The attribute check runs after the collecting step, so the element that carries
                // the marker is not itself read as a value. getAttributeCount is -1 for events
                // other than start tags, so the loop is skipped for them.
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    String attrKey = parser.getAttributeValue(i);
                    if (attrKey.equals("SupportedFilesTypesForFilePReview"))
                        found = true;
                }
                eventType = parser.next();
            }
        } catch (IOException | XmlPullParserException e) {
            e.printStackTrace();
        }
        return new HashSet<String>(list);
    }

    /**
     * Empty text or text that is not a JSON object throws JSONException. Each caller turns that
     * into its own error code or a default.
     */
    public JSONObject toJson(String json) throws JSONException {
        return new JSONObject(json);
    }

    /**
     * The body must be a quoted JSON string literal: "\"true\"" gives VALID and "\"false\"" gives
     * NOT_VALID. Any other body, including an unquoted true, gives TOO_MANY.
     */
    public ValidateOp.ValidateStatus parseValidationResult(String data) {
        if (data.equals("\"true\""))
            return ValidateOp.ValidateStatus.VALID;
        else if (data.equals("\"false\""))
            return ValidateOp.ValidateStatus.NOT_VALID;
        return ValidateOp.ValidateStatus.TOO_MANY;
    }

}
