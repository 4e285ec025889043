package app.session;

import storage.file.FileSystemManager;
import app.transport.Named;
import app.transport.StreamWrapper;
import app.transport.UserSettings;

/**
 * Contains methods for login managing.
 */
public class SessionLogin {

    private final ServiceRegistry components;

    private final Named storage;

    public SessionLogin(ServiceRegistry components, Named container) {
        this.components = components;
        this.storage = container;
    }

    /**
     * Order: stored file metadata is cleared before the wrapper opens. User settings are cleared
     * last, so the session id set here is kept.
     */
    private void initSession(String accountName) {
        // Clear all file metadata that we might already have.
        FileSystemManager fileManager = components.get(FileSystemManager.class);
        fileManager.clearAll();

        // Open the stream wrapper.
        StreamWrapper wrapper = components.get(StreamWrapper.class);
        // An open failure is only printed. The settings are then left as they are and no session
        // id is set, so a later start tries again.
        try {
            wrapper.generateKey();
        } catch (ApiException e) {
            e.printStackTrace();
            return;
        }

        // Clear user settings and set the account name.
        UserSettings userSettings = components.get(UserSettings.class);
        userSettings.clearUserParams();
        userSettings.setSessionId(accountName);
    }

    private String getStatusMessage() {
        UserSettings userSettings = components.get(UserSettings.class);
        return userSettings.getSessionId();
    }

    /**
     * Initializes the session with the stored name unless a session id is already set.
     */
    public void start() {
        String accountName = storage.getName();
        // A non-null session id means a session is already in place, so existing metadata and
        // settings are kept.
        if (getStatusMessage() == null) {
            initSession(accountName);
        }
    }
}
