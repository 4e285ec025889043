/*
 * Replacement for the portal server, written for this project's tests (not the real server).
 * The store every answer is computed from: users, devices, sessions, cloud folders, folders and
 * files with their bytes and versions, deleted items, shares, public links and background tasks.
 * Tests seed it through the public methods; the server locks on it around each request.
 */
package portal;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.*;

public final class Store {
    /** Name of the shared-with-me container (type SharedContainer) in every user's root. */
    public static final String SHARED = "SharedWithMe";
    /** Name of the users container (type UsersContainer) in an admin's root: each user's home, Users/<user name>. */
    public static final String USERS = "Users";

    public static final class User {
        public String name, password, firstName, lastName, email, role = "EndUser";
        public int uid;
        public long quota = 10L << 30;
        public byte[] avatar;
        int failed;
    }

    public static final class Device {
        public String uid, secret, user, type;
        /** What the device last reported of itself (updateMobileInfo): app version, host name, system, id, platform. */
        public final Map<String, Object> info = new LinkedHashMap<>();
    }

    public static final class CloudFolder {
        public int uid;
        public String owner, name, type;
        /** Non-null: passphrase protected. */
        public String passphrase;
        /** The listing asks for the user's password (UserPasswordRequired). */
        public boolean userPasswordRequired;
        int passFailures;
    }

    static final class Version {
        int seq;
        byte[] data;
        long time;
        String modifier;
    }

    /** A folder or file, keyed "owner/cloudFolder/path". */
    static final class Node {
        String key, modifier, lastAction = "Create";
        boolean folder, deleted;
        CloudFolder cf;
        int created;
        long modified;
        final List<Version> versions = new ArrayList<>();

        String name() {
            return key.substring(key.lastIndexOf('/') + 1);
        }

        String owner() {
            return key.substring(0, key.indexOf('/'));
        }

        long size() {
            return folder || versions.isEmpty() ? 0 : versions.get(versions.size() - 1).data.length;
        }
    }

    /** A collaboration share of the resource at nodeKey with a user, group or external address. */
    public static final class Share {
        public int id, resent;
        public String owner, nodeKey, invitee, inviteeType, access, key, protectionLevel = "publicLink", expiration;
        public long created;

        String alias() {
            return nodeKey.substring(nodeKey.lastIndexOf('/') + 1);
        }
    }

    public static final class Link {
        public int id;
        public String owner, nodeKey, key, access, expiration = "";
        public long created;
    }

    static final class Task {
        int id, filesProcessed, pollsLeft;
        String user, name, status = "completed", progstring = "", fileInProgress = "";
        Map<String, Object> cursor = new LinkedHashMap<>();
        /** The cursor of the last item copied or moved, which the finished task names; null: none yet. */
        Map<String, Object> moved;
    }

    static final class Session {
        String user;
        final Set<Integer> unlocked = new HashSet<>();
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Device> devices = new LinkedHashMap<>();
    final Map<String, Session> sessions = new LinkedHashMap<>();
    public final List<CloudFolder> cloudFolders = new ArrayList<>();
    final TreeMap<String, Node> nodes = new TreeMap<>();
    public final List<Share> shares = new ArrayList<>();
    public final List<Link> links = new ArrayList<>();
    final Map<Integer, Task> tasks = new HashMap<>();
    /** Collaboration flags per shared resource (shouldSync, teamProject ...). */
    final Map<String, Map<String, Object>> shareFlags = new HashMap<>();
    final Map<String, String> activationCodes = new HashMap<>();
    public final List<String> groups = new ArrayList<>();
    /** Registering a device of one of these types answers "Device of type ... is not allowed to connect". */
    public final Set<String> disallowedDeviceTypes = new HashSet<>();
    /** Addresses that asked for a reset through the forgot-password page. */
    public final List<String> passwordResets = new ArrayList<>();
    /** publicInfo hasWebSSO (the app then offers the SSO activation page). */
    public boolean webSso;
    /** Non-null: an upload is answered only once it opens (holds an upload in flight); one whose gate was taken away
     *  (set to null or another gate) before it opened is dropped unanswered, as a lost connection drops it. */
    public volatile java.util.concurrent.CountDownLatch uploadGate;
    /** Set by a test: the next request to arrive, whatever it is, waits for this latch to open. */
    public final java.util.concurrent.atomic.AtomicReference<java.util.concurrent.CountDownLatch> holdNext = new java.util.concurrent.atomic.AtomicReference<>();
    /** Polls that report "running" before a task reports its outcome. */
    public int runningPolls;
    /** Failed attempts before "Too many failed login attempts" (registration, passphrases). */
    public int maxFailedLogins = 5;
    /** Longest public-link lifetime in days. */
    public int maxLinkDays = 365;
    int seq = 1, nextId = 1;
    private final SecureRandom random = new SecureRandom();

    // ===================== seeding API =====================

    /** A user with a Personal cloud folder named "Personal". */
    public synchronized User addUser(String name, String password) {
        User u = new User();
        u.name = name;
        u.password = password;
        u.uid = nextId++;
        u.firstName = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        u.lastName = "Test";
        u.email = name + "@portal.test";
        users.put(name, u);
        addCloudFolder(name, "Personal", "Personal");
        return u;
    }

    /** A cloud folder (type Personal, Backup ...) at the owner's root. */
    public synchronized CloudFolder addCloudFolder(String owner, String name, String type) {
        CloudFolder cf = new CloudFolder();
        cf.uid = nextId++;
        cf.owner = owner;
        cf.name = name;
        cf.type = type;
        cloudFolders.add(cf);
        createNode(owner + "/" + name, true, cf, owner);
        return cf;
    }

    public synchronized CloudFolder cloudFolder(String owner, String name) {
        for (CloudFolder cf : cloudFolders) if (cf.owner.equals(owner) && cf.name.equals(name)) return cf;
        return null;
    }

    public synchronized void setPassphrase(String owner, String cloudFolder, String passphrase) {
        cloudFolder(owner, cloudFolder).passphrase = passphrase;
    }

    /** Creates the folder "CloudFolder/a/b" of the owner and its missing parents. */
    public synchronized void mkdirs(String owner, String path) {
        String[] segs = path.split("/");
        String key = owner + "/" + segs[0];
        for (int i = 1; i < segs.length; i++) {
            key += "/" + segs[i];
            Node n = nodes.get(key);
            if (n == null || n.deleted) createNode(key, true, cloudFolder(owner, segs[0]), owner);
        }
    }

    /** Writes a file (a new version when it exists) and its missing parent folders. */
    public synchronized void putFile(String owner, String path, byte[] data) {
        if (path.lastIndexOf('/') > path.indexOf('/')) mkdirs(owner, path.substring(0, path.lastIndexOf('/')));
        writeFile(owner + "/" + path, cloudFolder(owner, path.split("/")[0]), data, owner);
    }

    public synchronized void putFile(String owner, String path, String text) {
        putFile(owner, path, text.getBytes(StandardCharsets.UTF_8));
    }

    /** Current bytes of a live file, else null. */
    public synchronized byte[] readFile(String owner, String path) {
        Node n = nodes.get(owner + "/" + path);
        return n == null || n.deleted || n.folder ? null : n.versions.get(n.versions.size() - 1).data;
    }

    public synchronized boolean exists(String owner, String path) {
        Node n = nodes.get(owner + "/" + path);
        return n != null && !n.deleted;
    }

    public synchronized boolean isDeleted(String owner, String path) {
        Node n = nodes.get(owner + "/" + path);
        return n != null && n.deleted;
    }

    /** Stored versions of a file, the current one included. */
    public synchronized int versionCount(String owner, String path) {
        Node n = nodes.get(owner + "/" + path);
        return n == null ? 0 : n.versions.size();
    }

    /** Marks an item deleted: listed with includeDeleted, restorable. */
    public synchronized void delete(String owner, String path) {
        nodes.get(owner + "/" + path).deleted = true;
    }

    /** Shares a resource with a user (or an external address); access ReadWrite, ReadOnly or PreviewOnly. */
    public synchronized Share share(String owner, String path, String invitee, String access) {
        Share s = new Share();
        s.id = nextId++;
        s.owner = owner;
        s.nodeKey = owner + "/" + path;
        s.invitee = invitee;
        s.inviteeType = users.containsKey(invitee) ? "user" : "external";
        s.access = access;
        s.created = System.currentTimeMillis();
        s.key = token(8);
        shares.add(s);
        return s;
    }

    public synchronized Link addPublicLink(String owner, String path, String access) {
        Link l = new Link();
        l.id = nextId++;
        l.owner = owner;
        l.nodeKey = owner + "/" + path;
        l.key = token(10);
        l.access = access;
        l.created = System.currentTimeMillis();
        links.add(l);
        return l;
    }

    public synchronized void setQuota(String user, long bytes) {
        users.get(user).quota = bytes;
    }

    /** A registered device, as attachMobileDevice makes; login takes its uid and secret. */
    public synchronized Device addDevice(String user, String uid, String secret, String type) {
        Device d = new Device();
        d.uid = uid;
        d.secret = secret;
        d.user = user;
        d.type = type;
        devices.put(uid, d);
        return d;
    }

    /** An SSO activation code for the user, as the activation page hands out. */
    public synchronized String createActivationCode(String user) {
        String code = token(12);
        activationCodes.put(code, user);
        return code;
    }

    /** Ends the user's sessions: their next request gets a 302 to the login page. */
    public synchronized void expireSessions(String user) {
        sessions.values().removeIf(s -> s.user.equals(user));
    }

    public synchronized void expireAllSessions() {
        sessions.clear();
    }

    public synchronized int sessionCount() {
        return sessions.size();
    }

    // ===================== internals =====================

    String token(int len) {
        String abc = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < len; i++) b.append(abc.charAt(random.nextInt(abc.length())));
        return b.toString();
    }

    Node createNode(String key, boolean folder, CloudFolder cf, String user) {
        Node n = new Node();
        n.key = key;
        n.folder = folder;
        n.cf = cf;
        n.created = seq++;
        n.modified = System.currentTimeMillis();
        n.modifier = user;
        nodes.put(key, n);
        return n;
    }

    /** Writes bytes at key; a live file keeps its old contents as previous versions. */
    Node writeFile(String key, CloudFolder cf, byte[] data, String user) {
        Node n = nodes.get(key);
        if (n == null || n.deleted || n.folder) {
            if (n != null) removeTree(key);
            n = createNode(key, false, cf, user);
        } else {
            n.lastAction = "Modify";
        }
        Version v = new Version();
        v.seq = seq++;
        v.data = data;
        v.time = n.modified = System.currentTimeMillis();
        v.modifier = n.modifier = user;
        n.versions.add(v);
        return n;
    }

    /** Direct children of key, deleted ones included. */
    List<Node> children(String key) {
        List<Node> l = new ArrayList<>();
        for (Node n : descendants(key)) if (n.key.indexOf('/', key.length() + 1) < 0) l.add(n);
        return l;
    }

    List<Node> descendants(String key) {
        return new ArrayList<>(nodes.subMap(key + "/", key + "/\uffff").values());
    }

    void removeTree(String key) {
        nodes.subMap(key + "/", key + "/\uffff").clear();
        nodes.remove(key);
    }

    /** Copies or moves the tree at from to the free key to; shares and links follow a move. */
    void copyTree(String from, String to, CloudFolder cf, String user, boolean move) {
        List<Node> all = descendants(from);
        all.add(0, nodes.get(from));
        for (Node n : all) {
            if (!move && deletedPath(n.key)) continue; // a copy leaves deleted items behind
            Node c = createNode(to + n.key.substring(from.length()), n.folder, cf, user);
            if (move) {
                c.deleted = n.deleted;
                c.created = n.created;
                c.modified = n.modified;
                c.modifier = n.modifier;
                c.lastAction = "Move";
                c.versions.addAll(n.versions);
            } else if (!n.folder) {
                writeFile(c.key, cf, n.versions.get(n.versions.size() - 1).data, user).lastAction = "Create";
            }
        }
        if (!move) return;
        removeTree(from);
        for (Share s : shares) s.nodeKey = moved(s.nodeKey, from, to);
        for (Link l : links) l.nodeKey = moved(l.nodeKey, from, to);
    }

    private static String moved(String key, String from, String to) {
        return key.equals(from) || key.startsWith(from + "/") ? to + key.substring(from.length()) : key;
    }

    /** Bytes of the user's own live files. */
    long used(String user) {
        long sum = 0;
        for (Node n : descendants(user)) if (!n.deleted) sum += n.size();
        return sum;
    }

    /** The node or one of its ancestors is deleted. */
    boolean deletedPath(String key) {
        for (String k = key; k.indexOf('/') > 0; k = k.substring(0, k.lastIndexOf('/'))) {
            Node n = nodes.get(k);
            if (n != null && n.deleted) return true;
        }
        return false;
    }

    // ===================== what a path means for a user =====================

    /** A user-visible path resolved against the store. */
    static final class Ref {
        String visible;             // as the user sees it, no leading slash
        String key;                 // node key; null for the virtual folders
        String virtual;             // "root", "shared", "users" or "home"
        User home;                  // Users/<name>/...: the user whose home an admin opens (with that user's password)
        String access = "ReadWrite";
        CloudFolder cf;
        Node node;
        int snap = -1;              // <cf>/PreviousVersions/<snap>/...: the state at that sequence number

        Node live() {
            return node == null || node.deleted ? null : node;
        }
    }

    /** Own paths are "CloudFolder/...", received shares "SharedWithMe/<name>/...", an admin's view of a home "Users/<name>/...". */
    Ref resolve(String user, String path) {
        Ref r = new Ref();
        String p = path == null ? "" : path.replaceFirst("^/?(ServicesPortal/webdav)?/*", "").replaceAll("/+$", "");
        r.visible = p;
        String[] segs = p.split("/");
        if (p.isEmpty()) {
            r.virtual = "root";
        } else if (segs[0].equals(SHARED) && segs.length == 1) {
            r.virtual = "shared";
            r.access = "ReadOnly";
        } else if (segs[0].equals(SHARED)) {
            for (Share s : receivedShares(user))
                if (s.alias().equals(segs[1])) {
                    r.key = s.nodeKey + rest(segs, 2);
                    r.access = s.access;
                }
        } else if (segs[0].equals(USERS) && admin(user)) { // read only
            r.access = "ReadOnly";
            r.home = segs.length > 1 ? users.get(segs[1]) : null;
            if (segs.length == 1) r.virtual = "users";
            else if (r.home != null && segs.length == 2) r.virtual = "home";
            else if (r.home != null) r.key = r.home.name + rest(segs, 2);
        } else if (segs.length > 2 && segs[1].equals("PreviousVersions") && segs[2].matches("\\d+")) {
            r.snap = Integer.parseInt(segs[2]);
            r.key = user + "/" + segs[0] + rest(segs, 3);
            r.access = "ReadOnly";
        } else {
            r.key = user + "/" + p;
        }
        if (r.key == null) return r;
        r.node = nodes.get(r.key);
        Node top = nodes.get(r.key.split("/")[0] + "/" + r.key.split("/")[1]);
        r.cf = top == null ? null : top.cf;
        return r;
    }

    private static String rest(String[] segs, int from) {
        StringBuilder b = new StringBuilder();
        for (int i = from; i < segs.length; i++) b.append('/').append(segs[i]);
        return b.toString();
    }

    /** The roles that see the users container. */
    boolean admin(String user) {
        return users.get(user).role.matches("ReadOnlyAdmin|ReadWriteAdmin|Support");
    }

    List<Share> receivedShares(String user) {
        List<Share> l = new ArrayList<>();
        for (Share s : shares) if (s.invitee.equals(user) && nodes.containsKey(s.nodeKey) && !deletedPath(s.nodeKey)) l.add(s);
        return l;
    }

    /** The path the user sees for a node key (own items or received shares), or null. */
    String visibleOf(String user, String key) {
        if (key.startsWith(user + "/")) return key.substring(user.length() + 1);
        for (Share s : receivedShares(user))
            if (key.equals(s.nodeKey) || key.startsWith(s.nodeKey + "/")) return SHARED + "/" + s.alias() + key.substring(s.nodeKey.length());
        return null;
    }

    /** The file version current at sequence number snap (snap < 0: the current one). */
    static Version versionAt(Node n, int snap) {
        Version best = null;
        for (Version v : n.versions) if (snap < 0 || v.seq <= snap) best = v;
        return best;
    }

    /** The ref lies in a passphrase folder the session has not unlocked (a right passphrase unlocks it). */
    boolean locked(Session s, Ref r, String passphrase) {
        if (r.cf == null || r.cf.passphrase == null) return false;
        if (r.cf.passphrase.equals(passphrase)) s.unlocked.add(r.cf.uid);
        return !s.unlocked.contains(r.cf.uid);
    }
}
