package app.account;

import app.session.ApiException;
import app.session.ServiceRegistry;
import app.session.SessionFactory;
import app.session.SharedItem;
import app.transport.RemoteService;
import app.transport.Session;
import app.transport.UserSettings;

import java.util.Date;

/**
 * Operation implementation.
 * Fetches account metadata from the server.
 */
public class AccountOpImpl implements AccountOp {

    @Override
    public AccountResult execute(AccountParams params, ServiceRegistry registry) throws ApiException {
        AccountResult result = new AccountResult();

        // get remote service
        RemoteService remoteService = registry.get(RemoteService.class);

        // The registry is read again after openSession, so the service is available only if
        // opening the session registered it.
        if (remoteService == null) {
            SessionFactory.openSession(registry);
            remoteService = registry.get(RemoteService.class);
        }

        UserSettings settings = registry.get(UserSettings.class);

        Session session = registry.get(Session.class);
        Session.Credentials creds = session.getPublicInfo();

        // ensure the server's public info (version, web SSO) is configured as settings
        settings.setServerVersion(creds.version);
        // The public info is copied into settings before the fetch, so it is set even when no
        // metadata comes back.
        settings.setHasSso(creds.hasWebSSO);

        // fetch account metadata
        RemoteService.DocumentInfo docInfo = remoteService.getSessionInfo(registry);

        // With no metadata, the result returns with nulls and zero counts, and the account fields
        // in settings keep their earlier values.
        if (docInfo != null) {
            // cache some settings
            result.sessionId = docInfo.userRef;
            result.userName = docInfo.username;
            result.email = docInfo.email;
            result.avatar = docInfo.avatar;
            result.quota = docInfo.quota;
            result.usedSpace = docInfo.foldersSize;
            result.retryCount = docInfo.inviteLifetime;
            result.pageLimit = docInfo.invitationMaxValidity;

            settings.setUserRef(result.sessionId);
            settings.setUsername(docInfo.username);
            settings.setUserFirstName(docInfo.firstName);
            settings.setUserLastName(docInfo.lastName);
            settings.setUserEmail(docInfo.email);
            settings.setUserRole(docInfo.accessLevel.toString());
            settings.storeAvatar(result.avatar);
            settings.setStorageQuota(result.quota);
            settings.setFolderSize(result.usedSpace);
            settings.setInviteLifetime(result.retryCount);
            settings.setInvitationMaxValidityDuration(result.pageLimit);

            // Later matching children overwrite earlier ones, so the last public container of each
            // type is the one kept.
            for (SharedItem item: docInfo.rootFolder.children) {
                if (item.isPublic && item.recipient.type.equals("SharedContainer")) {
                    settings.setSharedFolder(item.recipient.name);
                }
                if (item.isPublic && item.recipient.type.equals("UsersContainer")) {
                    settings.setUsersFolderHref(item.recipient.name);
                }
            }

            Date createdAt = docInfo.gmtTime;
            Date lastSeen = docInfo.localTime;
            // The server's time zone offset: whole hours between its GMT and local times, truncated
            // by long division: 5,400,000 ms gives 90 minutes, then 1 hour. The value is negative
            // west of GMT.
            int age = (int) ((lastSeen.getTime() - createdAt.getTime()) / 1000L / 60L / 60L);
            settings.setServerTimeZoneOffset(Integer.valueOf(age));
        }

        return result;
    }

}
