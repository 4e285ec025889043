/*
 * Replacement for the portal server, written for this project's tests (not the real server).
 * The operations: requests are routed by path and, for the XML envelope, by operation name; every
 * answer is computed from the Store, in the form the client's parser reads.
 */
package portal;

import java.nio.charset.StandardCharsets;
import java.util.*;

import portal.PortalServer.Req;
import portal.PortalServer.Resp;
import portal.Store.*;

import static portal.Wire.*;

final class Handlers {
    private static final String DAV = "/ServicesPortal/webdav/";
    private final Store st;

    Handlers(Store st) {
        this.st = st;
    }

    private static Resp xml(int status, String body) {
        return Resp.of(status, "text/xml; charset=utf-8", body);
    }

    private static Resp ok(String xmlVal) {
        return xml(200, "<obj><att id=\"rc\"><val>" + esc(xmlVal) + "</val></att></obj>");
    }

    private static Resp fail(int status, String msg) {
        return xml(status, xmlError(msg));
    }

    private static Resp js(Object o) {
        return Resp.of(200, "application/json; charset=utf-8", o instanceof String ? (String) o : json(o));
    }

    private static Resp html(String body) {
        return Resp.of(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>Test Portal</title></head><body>" + body + "</body></html>");
    }

    private static Resp notFound() {
        return fail(404, "Resource does not exist");
    }

    // ===================== routing =====================

    Resp handle(Req q) {
        String p = q.path;
        if (p.equals("/ServicesPortal/public/publicInfo"))
            return js(obj("name", "Test Portal", "hasWebSSO", st.webSso, "version", "7.0.0", "commonPath", ""));
        if (p.equals("/ServicesPortal/public/forgotPassword")) return forgotPassword(q);
        if (p.startsWith("/ServicesPortal/public") && q.method.equals("POST")) return register(q);
        if (p.equals("/ServicesPortal/api/login")) return login(q);
        if (p.equals("/ServicesPortal/activate")) return activate(q);
        if (p.equals("/ServicesPortal/login.html")) return loginPage();
        if (p.equals("/ServicesPortal/") || p.equals("/ServicesPortal")) return previewPage();
        // Answers with a one-line script that only sets window.viewerReady; a real portal serves
        // the document viewer's script at this path.
        if (p.equals("/ServicesPortal/pcc/License/ClientViewer")) return Resp.of(200, "application/javascript", "window.viewerReady = true;");
        if (p.endsWith("/schema/schema.xml")) // one <val> a line: the client's reader needs it
            return xml(200, "<obj><att id=\"SupportedFilesTypesForFilePReview\"><list>\n<val>pdf</val>\n<val>docx</val>\n<val>txt</val>\n"
                    + "<val>jpg</val>\n<val>png</val>\n</list></att></obj>");

        Session s = st.sessions.get(String.valueOf(cookie(q, "JSESSIONID")));
        if (s == null) // no or expired session: off to the login page (the client logs in again and retries)
            return fail(302, "Session expired").header("Location", q.base + "/ServicesPortal/login.html");
        String user = s.user;
        if (p.startsWith(DAV)) return q.method.equals("PUT") ? createEmpty(user, p) : download(s, p, "true".equals(q.param("showDeleted")));
        if (p.equals("/ServicesPortal/upload")) return upload(s, q);
        if (p.startsWith("/ServicesPortal/avatar/getUserAtar/")) return avatar(p.substring(p.lastIndexOf('/') + 1));
        if (p.startsWith("/ServicesPortal/link/")) return resolveLink(user, q, p.substring(p.lastIndexOf('/') + 1));
        if (p.equals("/ServicesPortal/pcc/ViewingSession")) return viewingSession(s, q.param("document"));
        if (!p.startsWith("/ServicesPortal/api")) return notFound();
        if (q.method.equals("GET")) return p.equals("/ServicesPortal/api/users/" + user) ? userDetails(st.users.get(user)) : notFound();

        Map<String, Object> env = map(parseXml(q.text()));
        Object param = env.get("param");
        Map<String, Object> m = map(param);
        String op = String.valueOf(str(env.get("name")));
        switch (op) {
            case "get-multi": return sessionInfo(st.users.get(user));
            case "fetchResources": return js(fetch(s, m));
            case "getTaskStatus": return taskStatus(user, str(param));
            case "deleteResources": case "moveResources": case "copyResources": case "restoreResources": return startTask(s, op, m);
            case "makeCollection": return makeCollection(s, str(m.get("parentPath")), str(m.get("name")));
            case "getLastModifiedOfFiles": return lastModified(user, list(param));
            case "validatePassword": return validatePassword(s, p, str(param));
            case "updateMobileInfo": return updateMobileInfo(user, p, m);
            case "listPublicShares": return listLinks(user, q, str(param));
            case "createShare": return createLink(user, q, m);
            case "updateShare": case "deleteShare": return updateLink(user, q, m, op.equals("deleteShare"));
            case "listShares": return shareList(user, str(param), null);
            case "shareResource": return shareList(user, str(m.get("url")), m);
            case "preVerifySingleShare": return preVerify(user, m);
            case "resend": return resend(user, m);
            case "searchCollaborationMembers": return searchMembers(user, m);
            case "leaveShare": return leaveShare(user, list(param));
            case "listVersions": return listVersions(user, str(param));
            case "listSnapshots": return listSnapshots(user, str(param));
            default: return fail(400, "Unknown operation " + op);
        }
    }

    private static String cookie(Req q, String name) {
        for (String part : String.valueOf(q.header("Cookie")).split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv[0].equals(name) && kv.length == 2) return kv[1];
        }
        return null;
    }

    private static int num(String s, int d) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return d;
        }
    }

    // ===================== registration, login, session =====================

    private Resp register(Req q) {
        Map<String, Object> p = map(map(parseXml(q.text())).get("param"));
        String path = q.path.replaceAll("/+$", "");
        User u;
        if (path.contains("/users/") || path.contains("/adUsers/")) { // DOMAIN\\user: the domain is not checked
            u = st.users.get(path.substring(path.lastIndexOf('/') + 1));
            if (u != null && u.failed >= st.maxFailedLogins) return fail(403, "Too many failed login attempts. Login temporarily disabled");
            if (u == null || !u.password.equals(str(p.get("password")))) {
                if (u != null) u.failed++;
                return fail(403, "Invalid username or password");
            }
        } else { // SSO: the code the activation page handed out
            u = st.users.get(String.valueOf(st.activationCodes.remove(String.valueOf(str(p.get("ssoActivationCode"))))));
            if (u == null) return fail(403, "Invalid credentials");
        }
        String type = String.valueOf(str(p.get("deviceType")));
        if (st.disallowedDeviceTypes.contains(type)) return fail(403, "Device of type " + type + " is not allowed to connect");
        u.failed = 0;
        Device d = st.addDevice(u.name, String.valueOf(1000 + st.nextId++), st.token(24), type);
        return xml(200, "<obj><att id=\"sharedSecret\"><val>" + d.secret + "</val></att><att id=\"deviceUID\"><val>" + d.uid + "</val></att></obj>");
    }

    /** Device login: the device secret with its uid or its user's name, in either order; a user's own password also passes. */
    private Resp login(Req q) {
        Map<String, String> f = form(q.text());
        String a = f.getOrDefault("j_username", "").replaceFirst("(?i)^device\\\\", ""), b = f.getOrDefault("j_password", "");
        String user = null;
        for (Device d : st.devices.values())
            if ((d.secret.equals(b) && (a.equals(d.uid) || a.equals(d.user))) || (d.secret.equals(a) && (b.equals(d.uid) || b.equals(d.user)))) user = d.user;
        User u = st.users.get(a);
        if (user == null && u != null && u.password.equals(b)) user = a;
        if (user == null) return fail(403, "Invalid credentials");
        Session s = new Session();
        s.user = user;
        String id = st.token(32).toUpperCase();
        st.sessions.put(id, s);
        // the client wants exactly "Set-Cookie", a ';' after the id, and "Login succeed" as the first <val> line
        return xml(200, "<obj>\n<att id=\"rc\">\n<val>Login succeed</val>\n</att>\n</obj>").header("Set-Cookie", "JSESSIONID=" + id + "; Path=/");
    }

    /** The device reports itself on its own object (api/objs/<device uid>); the device keeps what it sent. */
    private Resp updateMobileInfo(String user, String path, Map<String, Object> info) {
        Device d = st.devices.get(path.substring(path.lastIndexOf('/') + 1));
        if (d == null || !d.user.equals(user)) return notFound();
        d.info.putAll(info);
        return js("{}");
    }

    private Resp sessionInfo(User u) {
        long now = System.currentTimeMillis();
        return js(obj("currentSession", obj("userRef", "users/" + u.name, "username", u.name, "role", u.role),
                "currentTime", obj("LocalTime", time(now), "GMTTime", gmt(now)),
                "general", obj("invitationSettings", obj("inviteLifetime", 30, "invitationMaxValidityDuration", 90))));
    }

    private Resp userDetails(User u) {
        Map<String, Object> o = obj("firstName", u.firstName, "lastName", u.lastName, "email", u.email,
                "calculatedSla", obj("calculatedQuota", u.quota), "userStats", obj("foldersSize", st.used(u.name)));
        if (u.avatar != null) o.put("userAvatarName", "avatar-" + u.name);
        return js(o);
    }

    private Resp avatar(String name) {
        User u = st.users.get(name.replaceFirst("^avatar-", ""));
        return u == null || u.avatar == null ? notFound() : Resp.bytes(200, "image/png", u.avatar);
    }

    // ===================== items =====================

    private String friendly(String user) {
        User u = st.users.get(user);
        return u == null ? user : u.firstName + " " + u.lastName;
    }

    /** The owner's id is its name, the second segment of its userRef, as the app compares them. */
    private Map<String, Object> folderInfo(int uid, String type, String name, String owner, boolean shared, boolean pass) {
        return obj("uid", uid, "type", type, "name", name, "ownerUid", owner, "ownerFriendlyName", friendly(owner),
                "groupUid", "1", "isShared", String.valueOf(shared), "passphraseProtected", String.valueOf(pass));
    }

    private Map<String, Object> actions(String access, boolean owner, boolean top) {
        boolean rw = access.equals("ReadWrite"), read = rw || access.equals("ReadOnly");
        Map<String, Object> a = obj("_delete", rw && !top, "copy", read && !top, "move", rw && !top, "createFile", rw, "createFolder", rw,
                "createPublicLink", rw && owner, "manageSharing", owner, "download", read, "versioning", read, "allowShowDeleted", rw,
                "undelete", rw, "previewStatus", obj("preview", true));
        if (owner) a.put("invitePermissions", obj("allowedAccess", "ReadWrite", "invitationSettings", obj("allowCollaboratorsToReshareContent", true,
                "inviteLifetime", 30, "allowedFrequentContactsTime", 30, "shareMaxValidityDuration", -1,
                "protectionLevels", List.of("publicLink", "email"), "defaultProtectionLevels", "publicLink")));
        return a;
    }

    private boolean hasShares(String key) {
        for (Share s : st.shares) if (s.nodeKey.equals(key)) return true;
        return false;
    }

    private boolean hasLinks(String key) {
        for (Link l : st.links) if (l.nodeKey.equals(key)) return true;
        return false;
    }

    /** A read-only container folder (shared with me, users, a user's home) at the visible path. */
    private Map<String, Object> container(String visible, String name, Map<String, Object> cloudFolder) {
        return obj("name", name, "isFolder", true, "href", DAV + visible, "size", 0, "lastmodified", time(System.currentTimeMillis()),
                "permission", "ReadOnly", "actionsAllowed", actions("ReadOnly", false, true), "cloudFolderInfo", cloudFolder);
    }

    /** One listing entry; v is the version to show for a file (null: the current one). */
    private Map<String, Object> item(String user, Node n, String visible, String access, Version v) {
        boolean own = n.owner().equals(user), top = n.key.indexOf('/') == n.key.lastIndexOf('/');
        String name = n.name();
        CloudFolder cf = n.cf;
        Map<String, Object> o = obj("name", name, "isFolder", n.folder, "href", DAV + visible, "size", v == null ? n.size() : v.data.length,
                "lastmodified", time(v == null ? n.modified : v.time));
        if (!n.folder && name.contains(".")) o.put("extension", name.substring(name.lastIndexOf('.') + 1));
        // an item's cloud folder is named by its owner's home, which the app compares with its userRef
        o.putAll(obj("permission", access, "actionsAllowed", actions(access, mayShare(user, n), top), "cloudFolderInfo",
                folderInfo(cf.uid, cf.type, cf.owner, cf.owner, hasShares(n.key) || !own, cf.passphrase != null), "isDeleted", n.deleted,
                "isShared", hasShares(n.key) || !own, "hasLinks", hasLinks(n.key), "isInEdit", false, "scope", own ? "Personal" : "Shared",
                "lastActionBy", obj("action", n.lastAction, "user", friendly(n.modifier))));
        return o;
    }

    /** The owner, or a collaborator the owner lets reshare, manages the sharing. */
    private boolean mayShare(String user, Node n) {
        Map<String, Object> f = st.shareFlags.get(n.key);
        return n.owner().equals(user) || (f == null || Boolean.TRUE.equals(f.get("allowReshare")))
                && st.shares.stream().anyMatch(x -> x.nodeKey.equals(n.key) && x.invitee.equals(user));
    }

    private Map<String, Object> itemOf(String user, Node n) {
        String vis = n == null ? null : st.visibleOf(user, n.key);
        return vis == null ? null : item(user, n, vis, st.resolve(user, vis).access, null);
    }

    // ===================== fetchResources =====================

    private Object fetch(Session s, Map<String, Object> m) {
        String user = s.user, search = str(m.get("searchCriteria"));
        Ref r = st.resolve(user, str(m.get("root")));
        boolean deleted = "true".equals(str(m.get("includeDeleted"))), shared = "true".equals(str(m.get("sharedItems")));
        boolean deep = shared || search != null || "Infinity".equalsIgnoreCase(str(m.get("depth")));
        List<Map<String, Object>> items = new ArrayList<>();
        Map<String, Object> root = obj("name", "", "href", DAV, "permission", "ReadOnly", "actionsAllowed", actions("ReadOnly", false, true));
        List<Node> scan = new ArrayList<>();
        if (r.home != null && !s.unlocked.contains(r.home.uid)) { // a home opens with its user's password
            if (!r.home.password.equals(str(m.get("userPassword")))) return obj("errorType", "UserPasswordRequired");
            s.unlocked.add(r.home.uid);
        }
        if ("root".equals(r.virtual) && deep) { // search everywhere, or shared-by-me (sharedItems)
            scan.addAll(st.descendants(user));
            if (!shared) for (Share sh : st.receivedShares(user)) {
                scan.add(st.nodes.get(sh.nodeKey));
                scan.addAll(st.descendants(sh.nodeKey));
            }
        } else if ("root".equals(r.virtual)) { // cloud folders (Backup ones when asked for) and the shared container
            boolean backup = list(m.get("cloudFolderType")).contains("Backup");
            for (Node n : st.children(user)) if (!n.deleted && backup == n.cf.type.equals("Backup")) items.add(item(user, n, n.name(), "ReadWrite", null));
            if (!backup) items.add(container(Store.SHARED, Store.SHARED, folderInfo(0, "SharedContainer", Store.SHARED, user, true, false)));
            if (!backup && st.admin(user)) items.add(container(Store.USERS, Store.USERS, folderInfo(0, "UsersContainer", Store.USERS, user, false, false)));
        } else if ("users".equals(r.virtual)) { // each user's home
            root.putAll(obj("name", Store.USERS, "href", DAV + Store.USERS));
            for (User u : st.users.values())
                items.add(container(Store.USERS + "/" + u.name, u.name, folderInfo(u.uid, "UsersFoldersContainer", u.name, u.name, false, false)));
        } else if ("home".equals(r.virtual)) { // the user's cloud folders
            root.putAll(obj("name", r.home.name, "href", DAV + r.visible));
            for (Node n : st.children(r.home.name)) if (!n.deleted) items.add(item(user, n, r.visible + "/" + n.name(), r.access, null));
        } else if ("shared".equals(r.virtual)) {
            root.putAll(obj("name", Store.SHARED, "href", DAV + Store.SHARED));
            for (Share sh : st.receivedShares(user))
                if (search == null || sh.alias().toLowerCase().contains(search.toLowerCase()))
                    items.add(item(user, st.nodes.get(sh.nodeKey), Store.SHARED + "/" + sh.alias(), sh.access, null));
        } else {
            if (r.node == null || !r.node.folder || (!deleted && st.deletedPath(r.key))) return obj("errorType", "DestinationNotExists");
            String pass = str(m.get("passphrase"));
            if (st.locked(s, r, pass))
                return obj("errorType", pass != null && ++r.cf.passFailures > st.maxFailedLogins ? "TooManyFailedAuthenticationAttemps" : "PassphraseRequire");
            if (r.cf.userPasswordRequired && !st.users.get(user).password.equals(str(m.get("userPassword"))))
                return obj("errorType", "UserPasswordRequired");
            root = item(user, r.node, r.visible, r.access, null);
            for (Node n : deep ? st.descendants(r.key) : st.children(r.key)) {
                String vis = r.visible + n.key.substring(r.key.length());
                Version v = n.folder ? null : Store.versionAt(n, r.snap);
                if (r.snap >= 0 && n.created <= r.snap && (n.folder || v != null)) items.add(item(user, n, vis, "ReadOnly", v));
                else if (r.snap < 0 && !deep && (deleted || !n.deleted)) items.add(item(user, n, vis, r.access, null));
                else if (r.snap < 0 && deep) scan.add(n);
            }
        }
        for (Node n : scan) {
            if ((!deleted && st.deletedPath(n.key)) || (search != null && !n.name().toLowerCase().contains(search.toLowerCase()))) continue;
            if (shared && !hasShares(n.key) && !hasLinks(n.key)) continue;
            Map<String, Object> it = itemOf(user, n);
            if (it != null) items.add(it);
        }
        Map<String, Object> sort = map(list(m.get("sort")).isEmpty() ? null : list(m.get("sort")).get(0));
        String field = String.valueOf(str(sort.get("field")));
        Comparator<Map<String, Object>> c = field.equals("size") ? Comparator.comparing(o -> ((Number) o.get("size")).longValue())
                : field.equals("lastmodified") ? Comparator.comparing(o -> String.valueOf(o.get("lastmodified")))
                : Comparator.comparing(o -> String.valueOf(o.get("name")).toLowerCase());
        if ("false".equals(str(sort.get("ascending")))) c = c.reversed();
        items.sort(Comparator.<Map<String, Object>, Boolean>comparing(o -> !(Boolean) o.get("isFolder")).thenComparing(c)); // folders first
        int from = Math.min(num(str(m.get("start")), 0), items.size());
        int to = (int) Math.min((long) from + num(str(m.get("limit")), Integer.MAX_VALUE), items.size());
        return obj("hasMore", to < items.size(), "root", root, "items", new ArrayList<>(items.subList(from, to)));
    }

    // ===================== files =====================

    private Resp download(Session s, String path, boolean showDeleted) {
        Ref r = st.resolve(s.user, path);
        Version v = r.node == null || r.node.folder || (!showDeleted && st.deletedPath(r.key)) ? null : Store.versionAt(r.node, r.snap);
        if (v == null) return notFound();
        if (st.locked(s, r, null) || r.access.equals("PreviewOnly")) return fail(403, "PermissionDenied");
        return Resp.bytes(200, "application/octet-stream", v.data).header("Content-Disposition", "attachment; filename=\"" + r.node.name() + "\"");
    }

    private Resp createEmpty(String user, String path) {
        Ref r = st.resolve(user, path);
        String err = writable(r);
        if (err != null) return fail(403, err);
        st.writeFile(r.key, r.cf, new byte[0], user);
        return xml(201, "<obj/>");
    }

    /** Null when a new item may be written at r: its parent is a live folder the user can write. */
    private String writable(Ref r) {
        if (r.key == null || r.key.indexOf('/') == r.key.lastIndexOf('/') || r.snap >= 0) return "PermissionDenied";
        Node parent = st.nodes.get(r.key.substring(0, r.key.lastIndexOf('/')));
        if (parent == null || !parent.folder || st.deletedPath(parent.key)) return "DestinationNotExists";
        return r.access.equals("ReadWrite") ? null : "PermissionDenied";
    }

    private String quota(String key, long add) {
        String owner = key.substring(0, key.indexOf('/'));
        return st.used(owner) + add > st.users.get(owner).quota ? "QuotaViolation" : null;
    }

    private Resp upload(Session s, Req q) {
        String fullpath = null;
        byte[] data = null;
        for (Part p : multipart(q.body, String.valueOf(q.header("Content-Type")))) {
            if ("fullpath".equals(p.name)) fullpath = new String(p.data, StandardCharsets.UTF_8);
            if (p.filename != null) data = p.data;
        }
        if (fullpath == null || data == null) return fail(200, "Bad upload request");
        Ref r = st.resolve(s.user, pctDecode(fullpath));
        String err = writable(r);
        if (err == null && r.live() != null && r.node.folder) err = "FileWithTheSameNameExist";
        if (err == null && st.locked(s, r, null)) err = "PassphraseRequire";
        if (err == null) err = quota(r.key, data.length - (r.live() == null ? 0 : r.node.size()));
        if (err != null) return fail(200, err);
        st.writeFile(r.key, r.cf, data, s.user);
        return ok("0");
    }

    private Resp makeCollection(Session s, String parentPath, String name) {
        if (name == null || name.isEmpty() || name.contains("/")) return fail(200, "Invalid name");
        Ref r = st.resolve(s.user, parentPath + "/" + name);
        if (r.live() != null) return ok("FileWithTheSameNameExist");
        String err = writable(r);
        if (err == null && st.locked(s, r, null)) err = "PassphraseRequire";
        if (err != null) return fail(200, err);
        if (r.node != null) st.removeTree(r.key);
        st.createNode(r.key, true, r.cf, s.user);
        return ok("ok");
    }

    private Resp lastModified(String user, List<Object> files) {
        List<Object> out = new ArrayList<>();
        for (Object f : files) {
            String path = str(map(f).get("path"));
            Ref r = st.resolve(user, pctDecode(path));
            boolean live = r.live() != null && !st.deletedPath(r.key);
            out.add(live ? obj("path", path, "status", "OK", "lastModified", time(r.node.modified)) : obj("path", path, "status", "NotFound"));
        }
        return js(out);
    }

    /** Answers the JSON strings "true" / "false", or "locked" after too many failures. */
    private Resp validatePassword(Session s, String path, String passphrase) {
        int uid = num(path.substring(path.lastIndexOf('/') + 1), -1);
        for (CloudFolder cf : st.cloudFolders) {
            if (cf.uid != uid || cf.passphrase == null) continue;
            if (cf.passFailures >= st.maxFailedLogins) return js("\"locked\"");
            if (!cf.passphrase.equals(passphrase)) {
                cf.passFailures++;
                return js("\"false\"");
            }
            cf.passFailures = 0;
            s.unlocked.add(cf.uid);
            return js("\"true\"");
        }
        return fail(404, "Resource does not exist");
    }

    // ===================== background tasks =====================

    /** Runs the whole task now; polls report it (running for st.runningPolls polls first). */
    private Resp startTask(Session s, String op, Map<String, Object> p) {
        Task t = new Task();
        t.id = st.nextId++;
        t.user = s.user;
        t.name = op.equals("deleteResources") ? "delete" : op.equals("restoreResources") ? "restore" : op.equals("copyResources") ? "copy" : "move";
        t.pollsLeft = st.runningPolls;
        st.tasks.put(t.id, t);
        List<Object> urls = list(p.get("urls"));
        Map<String, Object> from = map(p.get("startFrom"));
        int first = 0;
        String handler = str(from.get("skipHandler"));
        boolean all = handler == null || handler.isEmpty(); // the other form: a conflict-resolution list, for every conflict
        if (all) handler = str(map(list(from.get("fileMoveConflictResolutaion")).stream().findFirst().orElse(null)).get("handler"));
        String resume = str(map(from.get("srcResource")).get("href"));
        for (int i = 0; i < urls.size(); i++) if (resume != null && same(str(map(urls.get(i)).get("src")), resume)) first = i;
        // sent again after a conflict: the items before it were the earlier task's, and so is what it moved
        if (resume != null) for (Task o : st.tasks.values())
            if (o.user.equals(s.user) && o.progstring.equals("Conflict") && same(resume, String.valueOf(str(map(o.cursor.get("srcResource")).get("href"))))) t.moved = o.moved;
        for (int i = first; i < urls.size() && t.status.equals("completed"); i++) {
            Map<String, Object> u = map(urls.get(i));
            t.fileInProgress = pctDecode(str(u.get("src")));
            String err = step(t, s, t.fileInProgress, pctDecode(str(u.get("dest"))), str(p.get("passphrase")), i == first || all ? handler : null, i, urls.size());
            if (err == null) {
                t.filesProcessed++;
            } else {
                t.status = "failed";
                t.progstring = err;
            }
        }
        return ok("servers/main/bgTasks/" + t.id);
    }

    private static boolean same(String a, String b) {
        return pctDecode(a).replaceFirst("^/?(ServicesPortal/webdav/)?", "").equals(pctDecode(b).replaceFirst("^/?(ServicesPortal/webdav/)?", ""));
    }

    /** One src/dest pair of a task: null, or why it failed. */
    private String step(Task t, Session s, String src, String dest, String pass, String handler, int index, int total) {
        String user = s.user;
        Ref a = st.resolve(user, src);
        if (a.node == null) return "DestinationNotExists";
        boolean top = a.key.indexOf('/') == a.key.lastIndexOf('/');
        // a previous version is reported under its own (PreviousVersions) path, which a retry sends again
        Map<String, Object> srcItem = a.snap >= 0 ? item(user, a.node, a.visible, a.access, Store.versionAt(a.node, a.snap)) : itemOf(user, a.node);
        t.cursor = cursor(srcItem, null, "", index, total); // the item a passphrase prompt names
        if (st.locked(s, a, pass)) return "PassphraseRequire";
        if (t.name.equals("delete")) {
            if (!a.access.equals("ReadWrite") || top || a.snap >= 0) return "PermissionDenied";
            a.node.deleted = true;
            a.node.lastAction = "Delete";
            a.node.modifier = user;
            t.cursor = cursor(srcItem, null, "", index + 1, total);
            return null;
        }
        if (t.name.equals("restore")) {
            if (!a.access.equals("ReadWrite") && a.snap < 0) return "PermissionDenied";
            if (a.snap >= 0) { // a previous version becomes the current content again
                st.writeFile(a.key, a.cf, Store.versionAt(a.node, a.snap).data, user).lastAction = "Restore";
            } else {
                for (String k = a.key; k.indexOf('/') > 0; k = k.substring(0, k.lastIndexOf('/'))) {
                    Node n = st.nodes.get(k);
                    if (n != null && n.deleted) {
                        n.deleted = false;
                        n.lastAction = "Restore";
                    }
                }
            }
            t.cursor = cursor(srcItem, itemOf(user, st.nodes.get(a.key)), "", index + 1, total);
            return null;
        }
        boolean move = t.name.equals("move"); // copy or move; a rename is a move
        if (a.snap < 0 && st.deletedPath(a.key)) return "DestinationNotExists";
        if (move ? !a.access.equals("ReadWrite") || top || a.snap >= 0 : a.access.equals("PreviewOnly")) return "PermissionDenied";
        Ref b = st.resolve(user, dest);
        String err = writable(b);
        if (err != null) return err;
        if (st.locked(s, b, pass)) return "PassphraseRequire";
        if (b.key.startsWith(a.key + "/")) return "PermissionDenied";
        if (b.live() != null) {
            String parent = b.key.substring(0, b.key.lastIndexOf('/')), suggested = suggest(parent, b.node.name());
            if (handler == null || handler.isEmpty()) {
                t.cursor = cursor(srcItem, itemOf(user, b.node), suggested, index, total);
                t.cursor.put("upperLevelUrl", DAV + st.visibleOf(user, parent));
                return "Conflict";
            }
            // Skip, or an item moved onto itself or replaced by itself (not by a version of it): the store stays as it is
            boolean itself = b.key.equals(a.key) && a.snap < 0;
            if (handler.equalsIgnoreCase("Skip") || (itself && (move || handler.equalsIgnoreCase("Override")))) {
                // a skipped item is not named: the cursor keeps the last item copied or moved, if any
                t.cursor = t.moved == null ? cursor(null, null, "", index + 1, total)
                        : cursor(map(t.moved.get("srcResource")), map(t.moved.get("destResource")), "", index + 1, total);
                return null;
            }
            if (handler.equalsIgnoreCase("Rename")) b = st.resolve(user, st.visibleOf(user, parent) + "/" + suggested);
            else if (!handler.equalsIgnoreCase("Override")) return "Conflict";
        }
        long size = a.snap >= 0 && !a.node.folder ? Store.versionAt(a.node, a.snap).data.length : a.node.size();
        if (a.snap < 0) for (Node n : st.descendants(a.key)) size += st.deletedPath(n.key) ? 0 : n.size();
        if (!move || !b.key.split("/")[0].equals(a.node.owner())) err = quota(b.key, size);
        if (err != null) return err;
        Map<String, byte[]> snapFiles = new LinkedHashMap<>(); // a folder snapshot: its files as they were then
        if (a.snap >= 0 && a.node.folder) for (Node n : st.descendants(a.key)) { // folders as null, in key order
            Version v = n.folder ? null : Store.versionAt(n, a.snap);
            if (n.folder ? n.created <= a.snap : v != null) snapFiles.put(n.key.substring(a.key.length()), v == null ? null : v.data);
        }
        // a live file or folder replaced by its snapshot keeps its files' earlier versions, as saving over a file does
        boolean keep = a.snap >= 0 && b.live() != null && b.node.folder == a.node.folder;
        if (keep) for (Node n : st.descendants(b.key)) {
            String rel = n.key.substring(b.key.length());
            if (!snapFiles.containsKey(rel) || n.folder != (snapFiles.get(rel) == null)) st.removeTree(n.key);
        }
        if (b.node != null && !keep) st.removeTree(b.key);
        if (a.snap >= 0 && a.node.folder) {
            if (!keep) st.createNode(b.key, true, b.cf, user);
            for (Map.Entry<String, byte[]> f : snapFiles.entrySet()) {
                Node n = st.nodes.get(b.key + f.getKey()); // a deleted item comes back with its earlier versions
                if (n != null) n.deleted = false;
                if (f.getValue() != null) st.writeFile(b.key + f.getKey(), b.cf, f.getValue(), user);
                else if (n == null) st.createNode(b.key + f.getKey(), true, b.cf, user);
            }
        } else if (a.snap >= 0) st.writeFile(b.key, b.cf, Store.versionAt(a.node, a.snap).data, user);
        else st.copyTree(a.key, b.key, b.cf, user, move);
        t.cursor = t.moved = cursor(srcItem, itemOf(user, st.nodes.get(b.key)), "", index + 1, total);
        return null;
    }

    /** "a (1).txt", "a (2).txt" ...: the first name free in the folder. */
    private String suggest(String parentKey, String name) {
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name, ext = dot > 0 ? name.substring(dot) : "";
        for (int i = 1; ; i++) {
            Node n = st.nodes.get(parentKey + "/" + base + " (" + i + ")" + ext);
            if (n == null || n.deleted) return base + " (" + i + ")" + ext;
        }
    }

    private Map<String, Object> cursor(Map<String, Object> src, Map<String, Object> dst, String suggested, int done, int total) {
        String bytes = String.valueOf(src == null ? 0 : src.get("size"));
        Map<String, Object> c = obj("srcResource", src, "destResource", dst, "bytesCount", bytes, "filesCount", String.valueOf(done), "totalBytes", bytes,
                "totalFiles", String.valueOf(total), "newSuggestedName", suggested, "newSuggestedNameDate", suggested.isEmpty() ? "" : time(System.currentTimeMillis()),
                "upperLevelUrl", "");
        c.values().removeIf(Objects::isNull);
        return c;
    }

    private Resp taskStatus(String user, String ref) {
        Task t = st.tasks.get(num(String.valueOf(ref).substring(String.valueOf(ref).lastIndexOf('/') + 1), -1));
        if (t == null || !t.user.equals(user)) return fail(404, "Task not found");
        boolean running = t.pollsLeft-- > 0;
        return js(obj("id", t.id, "name", t.name, "status", running ? "running" : t.status, "percentage", running ? 50 : 100,
                "progstring", running ? "" : t.progstring, "filesProcessed", t.filesProcessed, "fileInProgress", t.fileInProgress, "cursor", t.cursor));
    }

    // ===================== public links =====================

    private Map<String, Object> linkJson(Req q, Link l) {
        Node n = st.nodes.get(l.nodeKey);
        return obj("accessMode", l.access, "createDate", time(l.created), "expiration", l.expiration, "href", DAV + st.visibleOf(l.owner, l.nodeKey),
                "id", String.valueOf(l.id), "isDirectory", n != null && n.folder, "key", l.key, "protectionLevel", "publicLink",
                "publicLink", q.base + "/ServicesPortal/link/" + l.key + (n != null && !n.folder ? "?dl=true" : ""), "resourceName", l.nodeKey.substring(l.nodeKey.lastIndexOf('/') + 1));
    }

    private Resp listLinks(String user, Req q, String path) {
        Ref r = st.resolve(user, pctDecode(path));
        List<Object> out = new ArrayList<>();
        for (Link l : st.links) if (l.nodeKey.equals(r.key)) out.add(linkJson(q, l));
        return js(out);
    }

    /** Link errors: HTTP 500 with the rc 1 / msg pair on one line. */
    private boolean tooLate(String exp) {
        return exp != null && exp.length() >= 10 && java.time.LocalDate.parse(exp.substring(0, 10)).isAfter(java.time.LocalDate.now().plusDays(st.maxLinkDays));
    }

    private Resp createLink(String user, Req q, Map<String, Object> m) {
        Ref r = st.resolve(user, pctDecode(str(m.get("url"))));
        Map<String, Object> share = map(m.get("share"));
        if (r.live() == null || st.deletedPath(r.key)) return fail(500, "Resource does not exist");
        if (!r.access.equals("ReadWrite") || !r.node.owner().equals(user)) return fail(500, "You do not have permission to manage the public links");
        if (tooLate(str(share.get("expiration")))) return fail(500, "Expiration date is longer than the allowed expiration period");
        Link l = st.addPublicLink(user, r.key.substring(user.length() + 1), Objects.requireNonNullElse(str(share.get("accessMode")), "ReadOnly"));
        l.expiration = Objects.requireNonNullElse(str(share.get("expiration")), "");
        return js(obj("publicLink", linkJson(q, l).get("publicLink")));
    }

    private Resp updateLink(String user, Req q, Map<String, Object> m, boolean remove) {
        for (Link l : st.links) {
            if (!String.valueOf(l.id).equals(str(m.get("id"))) || !l.owner.equals(user)) continue;
            if (remove) {
                st.links.remove(l);
                return js("{}");
            }
            if (tooLate(str(m.get("expiration")))) return fail(500, "Expiration date is longer than the allowed expiration period");
            l.access = Objects.requireNonNullElse(str(m.get("accessMode")), l.access);
            l.expiration = Objects.requireNonNullElse(str(m.get("expiration")), "");
            return js(obj("publicLink", linkJson(q, l).get("publicLink")));
        }
        return fail(500, "Resource does not exist");
    }

    /** 303 to base/ServicesPortal/<path> (files: ?dl=true); the client keeps the segments after ServicesPortal. */
    private Resp resolveLink(String user, Req q, String key) {
        for (Link l : st.links) {
            String vis = st.visibleOf(user, l.nodeKey);
            if (!l.key.equals(key) || vis == null || st.deletedPath(l.nodeKey)) continue;
            return xml(303, "<obj/>").header("Location", q.base + "/ServicesPortal/" + vis + (st.nodes.get(l.nodeKey).folder ? "" : "?dl=true"));
        }
        return notFound();
    }

    // ===================== collaboration =====================

    /** Contact types: user, group, external. */
    private Map<String, Object> contact(String who, String type) {
        User u = st.users.get(who);
        if (u != null && type.equals("user"))
            return obj("type", "user", "frequentlyUsed", false, "uid", u.uid, "name", u.name, "email", u.email, "firstName", u.firstName, "lastName", u.lastName);
        return type.equals("group") ? obj("type", "group", "frequentlyUsed", false, "name", who)
                : obj("type", "external", "frequentlyUsed", false, "name", who, "email", who);
    }

    /** {name, type} of a Collaborator object: a user by name, address or uid; else a group or an address. */
    private String[] invitee(Map<String, Object> c) {
        String type = String.valueOf(str(c.get("type"))), name = str(c.get("name")), email = str(c.get("email")), uid = str(c.get("uid"));
        if (type.contains("group")) return new String[]{name, "group"};
        for (int pass = 0; pass < 3; pass++)
            for (User u : st.users.values())
                if (pass == 0 ? u.name.equals(name) : pass == 1 ? u.email.equalsIgnoreCase(String.valueOf(email)) : !type.equals("external") && String.valueOf(u.uid).equals(uid))
                    return new String[]{u.name, "user"};
        return new String[]{email != null && !email.isEmpty() ? email : name, "external"};
    }

    /** listShares, or shareResource when set holds the new share list. */
    private Resp shareList(String user, String path, Map<String, Object> set) {
        Ref r = st.resolve(user, pctDecode(path));
        if (r.live() == null) return fail(200, "Resource does not exist");
        if (!mayShare(user, r.node)) return fail(200, "You do not have permission to manage sharing");
        String owner = r.node.owner();
        Map<String, Object> flags = st.shareFlags.computeIfAbsent(r.key, k -> obj("shouldSync", false, "teamProject", false, "allowReshare", true,
                "enableSyncWinNtExtendedAttributes", false));
        if (set != null) {
            for (String f : flags.keySet()) flags.put(f, "true".equals(str(set.get(f))));
            List<Share> old = new ArrayList<>();
            for (Share s : st.shares) if (s.nodeKey.equals(r.key)) old.add(s);
            st.shares.removeAll(old);
            for (Object o : list(set.get("shares"))) {
                Map<String, Object> c = map(o);
                String[] who = invitee(map(c.get("invitee")));
                if (who[0] == null || who[0].isEmpty() || who[0].equals(user)) continue;
                Share s = old.stream().filter(x -> x.invitee.equals(who[0])).findFirst().orElse(null);
                if (s == null) s = st.share(owner, r.key.substring(owner.length() + 1), who[0], "ReadOnly");
                else st.shares.add(s);
                s.inviteeType = who[1];
                s.access = Objects.requireNonNullElse(str(c.get("accessMode")), s.access);
                s.protectionLevel = Objects.requireNonNullElse(str(c.get("protectionLevel")), s.protectionLevel);
                s.expiration = str(c.get("expiration"));
            }
        }
        List<Object> list = new ArrayList<>();
        for (Share s : st.shares) {
            if (!s.nodeKey.equals(r.key)) continue;
            Map<String, Object> o = obj("id", s.id, "invitee", contact(s.invitee, s.inviteeType), "href", DAV + r.visible, "isDirectory", r.node.folder,
                    "resourceName", r.node.name(), "accessMode", s.access, "canEdit", s.access.equals("ReadWrite"), "createdBy", contact(s.owner, "user"),
                    "key", s.key, "createDate", time(s.created), "protectionLevel", s.protectionLevel);
            if (s.expiration != null && s.expiration.length() >= 10) o.put("expiration", s.expiration.substring(0, 10));
            list.add(o);
        }
        Map<String, Object> o = obj("owner", contact(owner, "user"), "shares", list, "showAllowReshare", true, "canModifyShouldSync", true,
                "canModifySyncWinNtAcl", false, "canModifyTeamProject", true);
        o.putAll(flags);
        return js(o);
    }

    private Resp preVerify(String user, Map<String, Object> m) {
        String[] who = invitee(map(m.get("invitee")));
        boolean ext = who[1].equals("external");
        String max = st.resolve(user, pctDecode(str(m.get("url")))).live() == null || user.equals(who[0]) ? "None" : ext ? "ReadOnly" : "ReadWrite";
        return js(obj("maxPermission", max, "protectionLevels", ext ? List.of("publicLink", "email") : List.of("publicLink"), "defaultProtectionLevels", "publicLink"));
    }

    private Resp resend(String user, Map<String, Object> m) {
        for (Share s : st.shares)
            if (String.valueOf(s.id).equals(str(m.get("id"))) && s.owner.equals(user)) {
                s.resent++;
                return js("{}");
            }
        return fail(500, "Resource does not exist");
    }

    private Resp searchMembers(String user, Map<String, Object> m) {
        String term = String.valueOf(str(m.get("searchTerm"))).toLowerCase();
        int limit = num(str(m.get("countLimit")), 20);
        List<Object> found = new ArrayList<>();
        if (String.valueOf(str(m.get("searchType"))).toLowerCase().contains("group")) {
            for (String g : st.groups) if (g.toLowerCase().contains(term)) found.add(contact(g, "group"));
        } else {
            for (User u : st.users.values())
                if (!u.name.equals(user) && (u.name + " " + u.email + " " + u.firstName + " " + u.lastName).toLowerCase().contains(term))
                    found.add(contact(u.name, "user"));
        }
        return js(obj("hasMore", found.size() > limit, "objects", found.subList(0, Math.min(limit, found.size()))));
    }

    private Resp leaveShare(String user, List<Object> paths) {
        for (Object p : paths) {
            String key = st.resolve(user, pctDecode(str(p))).key;
            // a path inside a folder shared with the user ends the innermost share that holds it
            Share inner = null;
            for (Share s : st.shares)
                if (s.invitee.equals(user) && key != null && (key.equals(s.nodeKey) || key.startsWith(s.nodeKey + "/"))
                        && (inner == null || s.nodeKey.length() > inner.nodeKey.length())) inner = s;
            st.shares.remove(inner);
        }
        return js("{}");
    }

    // ===================== versions =====================

    /** Previous versions live at <cloudFolder>/PreviousVersions/<seq>/<rest>. */
    private Resp listVersions(String user, String path) {
        Ref r = st.resolve(user, pctDecode(path));
        List<Object> out = new ArrayList<>();
        String[] segs = r.visible.split("/", 2);
        for (int i = r.node == null || r.node.folder ? -1 : r.node.versions.size() - 1; i >= 0; i--) {
            Version v = r.node.versions.get(i);
            boolean current = i == r.node.versions.size() - 1;
            out.add(obj("current", current, "deleted", r.node.deleted, "fullUrl", DAV + (current ? r.visible : segs[0] + "/PreviousVersions/" + v.seq + "/" + segs[1]),
                    "modifier", friendly(v.modifier), "timestamp", time(v.time), "fileRelativeTime", v.time, "snapshotTime", v.time,
                    "getcontentlength", v.data.length));
        }
        return js(out);
    }

    private Resp listSnapshots(String user, String path) {
        Ref r = st.resolve(user, pctDecode(path));
        List<Object> out = new ArrayList<>();
        if (r.node == null || !r.node.folder || r.snap >= 0 || !r.key.startsWith(user + "/")) return js(out);
        String[] segs = r.visible.split("/", 2);
        String sub = segs.length > 1 ? "/" + segs[1] : "";
        out.add(obj("current", true, "url", DAV + segs[0], "path", sub, "calculatedTimestamp", time(System.currentTimeMillis())));
        TreeMap<Integer, Version> prev = new TreeMap<>(Comparator.reverseOrder());
        for (Node n : st.descendants(r.key)) for (int i = 0; i < n.versions.size() - 1; i++) prev.put(n.versions.get(i).seq, n.versions.get(i));
        for (Version v : prev.values())
            out.add(obj("current", false, "url", DAV + segs[0] + "/PreviousVersions/" + v.seq, "path", sub, "calculatedTimestamp", time(v.time)));
        return js(out);
    }

    // ===================== pages the WebViews load =====================

    /** SSO: a sign-in form; a right password ends on <scheme>://activate?ActivationCode=<code>. */
    private Resp activate(Req q) {
        Map<String, String> f = form(q.text());
        String scheme = q.method.equals("POST") ? f.getOrDefault("scheme", "") : String.valueOf(q.param("scheme"));
        User u = st.users.get(f.getOrDefault("username", ""));
        if (u != null && u.password.equals(f.get("password")) && scheme.matches("[a-z]+"))
            return xml(302, "<obj/>").header("Location", scheme + "://activate?ActivationCode=" + st.createActivationCode(u.name));
        return html("<h1>Sign in to Test Portal</h1>" + (q.method.equals("POST") ? "<p id=\"error\">Invalid username or password</p>" : "")
                + "<form method=\"post\" action=\"/ServicesPortal/activate\"><input type=\"hidden\" name=\"scheme\" value=\"" + esc(scheme) + "\">"
                + "<input name=\"username\"><input name=\"password\" type=\"password\"><button type=\"submit\">Sign in</button></form>");
    }

    private Resp loginPage() {
        return html("<div id=\"login\"><h1>Test Portal</h1><p>Sign in from the app.</p></div><div id=\"forgot\"><h1>Forgot password</h1>"
                + "<form method=\"post\" action=\"/ServicesPortal/public/forgotPassword\"><input name=\"email\"><button type=\"submit\">Send reset link</button>"
                + "</form></div><script>document.getElementById(location.hash.indexOf('forgot-password')>=0?'login':'forgot').style.display='none';</script>");
    }

    private Resp forgotPassword(Req q) {
        String who = form(q.text()).getOrDefault("email", "").trim();
        // Only records the account's address in passwordResets, matching by name or by address in
        // any letter case; unlike a real portal, no mail is sent, though the page says a reset
        // link was.
        for (User u : st.users.values()) if (u.name.equals(who) || u.email.equalsIgnoreCase(who)) st.passwordResets.add(u.email);
        return html("<h1>Forgot password</h1><p id=\"done\">If the address belongs to an account, a reset link has been sent.</p>");
    }

    /** Web preview: the page loads pcc/License/ClientViewer and pcc/ViewingSession, which the app watches for. */
    private Resp previewPage() {
        return html("<div id=\"viewer\">Loading...</div><div class=\"pcc-close-button\">x</div><script src=\"/ServicesPortal/pcc/License/ClientViewer\"></script>"
                + "<script>var h=decodeURIComponent(location.hash.replace(/^#\\/cloudDrive\\//,'').split('?')[0]),v=document.getElementById('viewer');"
                + "fetch('/ServicesPortal/pcc/ViewingSession?document='+encodeURIComponent(h),{credentials:'include'}).then(function(r){return r.json();})"
                + ".then(function(d){v.textContent=d.name+' ('+d.size+' bytes)';var f=document.createElement('iframe');"
                + "f.src='/ServicesPortal/webdav/'+h+'?dl=true';f.style.width='100%';f.style.height='80vh';v.appendChild(f);})"
                + ".catch(function(){v.textContent='Preview unavailable';});</script>");
    }

    private Resp viewingSession(Session s, String document) {
        Ref r = st.resolve(s.user, document);
        if (r.live() == null || r.node.folder || st.locked(s, r, null)) return notFound();
        return js(obj("viewingSessionId", st.token(16), "name", r.node.name(), "size", r.node.size()));
    }
}
