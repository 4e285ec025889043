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
    public AccountResult run(AccountParams params, ServiceRegistry registry) throws ApiException {
        AccountResult result = new AccountResult();

        // get remote service
        RemoteService remoteService = (RemoteService)registry.get(RemoteService.class);

        // The registry is read again after openSession, so the service is available only if
        // opening the session registered it.
        if (remoteService == null) {
            SessionFactory.openSession(registry);
            remoteService = (RemoteService)registry.get(RemoteService.class);
        }

        UserSettings settings = (UserSettings)registry.get(UserSettings.class);

        Session session = (Session)registry.get(Session.class);
        Session.Credentials creds = session.getCredentials();

        // ensure login and secret are configured as settings
        settings.setLogin(creds.login);
        // Credentials are copied into settings before the fetch, so they are set even when no
        // metadata comes back.
        settings.setSecret(creds.secret);

        // fetch account metadata
        RemoteService.DocumentInfo docInfo = remoteService.fetchAccountInfo(registry);

        // With no metadata, the result returns with nulls and zero counts, and the account fields
        // in settings keep their earlier values.
        if (docInfo != null) {
            // cache some settings
            result.sessionId = docInfo.sessionId;
            result.userName = docInfo.userName;
            result.email = docInfo.email;
            result.avatar = docInfo.avatar;
            result.quota = docInfo.quota;
            result.usedSpace = docInfo.usedSpace;
            result.retryCount = docInfo.retryCount;
            result.pageLimit = docInfo.pageLimit;

            settings.setSessionId(result.sessionId);
            settings.setUserName(docInfo.userName);
            settings.setLocale(docInfo.locale);
            settings.setRegion(docInfo.region);
            settings.setEmail(docInfo.email);
            settings.setMode(docInfo.mode.toString());
            settings.setAvatar(result.avatar);
            settings.setQuota(result.quota);
            settings.setUsedSpace(result.usedSpace);
            settings.setRetryCount(result.retryCount);
            settings.setPageLimit(result.pageLimit);

            // Later matching children overwrite earlier ones, so the last public container of each
            // type is the one kept.
            for (SharedItem item: docInfo.folder.children) {
                if (item.isPublic && item.containerType.equals("SharedContainer")) {
                    settings.setSharedContainer(item.containerName);
                }
                if (item.isPublic && item.containerType.equals("UsersContainer")) {
                    settings.setUsersContainer(item.containerName);
                }
            }

            Date createdAt = docInfo.createdAt;
            Date lastSeen = docInfo.lastSeen;
            // Whole hours between creation and last sighting, truncated by long division:
            // 5,400,000 ms gives 90 minutes, then 1 hour. The value is negative if lastSeen is
            // before createdAt.
            int age = (int) ((lastSeen.getTime() - createdAt.getTime()) / 1000L / 60L / 60L);
            settings.setAccountAgeHours(Integer.valueOf(age));
        }

        return result;
    }

}
