/*
 * Fetches one page of a folder listing, either directly from the remote service or through the
 * session's ContentSubmitter. The FolderState title is read at the start and again at the end, and
 * a response is rejected if the title changed while it was being fetched. Between the two reads
 * the cursor sets the paging: REDIRECT resolves the token and becomes START, CONTINUE pages from
 * the loaded size, ALL lifts the size limit, and REFRESH sets reset.
 */
package app.transfer;

import app.session.ApiException;
import app.session.FolderInfo;
import app.session.FolderState;
import app.session.ServiceRegistry;
import app.session.SessionFactory;
import app.session.StringUtils;
import app.transport.ContentSubmitter;
import app.transport.Lifecycle;
import app.transport.RemoteService;
import app.transport.Session;
import app.transport.UserSettings;

/**
 * Operation implementation.
 * Fetches a folder step by step.
 */
public class TransferOpImpl implements TransferOp {

    @Override
    public TransferResult execute(TransferParams params, ServiceRegistry registry) throws ApiException {
        // search result
        TransferResult result = new TransferResult();

        FolderState folderState = registry.get(FolderState.class);
        String state = folderState.getTitle();

        // continuing only makes sense for the currently loaded token
        if (TransferStep.CONTINUE == params.cursor) {
            // CONTINUE returns an empty result with a null handle when nothing is loaded or when
            // the loaded title differs from the token, for example title "a" and token "b".
            if (state == null || !folderState.isLoaded() || !state.equals(params.token)) {
                // drop
                return result;
            }
        }

        // check connectivity
        Lifecycle connection = registry.get(Lifecycle.class);

        RemoteService remote = registry.get(RemoteService.class);

        // connected but no service yet?
        if (remote == null && connection.isConnected()) {
            // The service is taken from openSession's return value and stored in the registry. A
            // null token becomes empty only on this path.
            remote = SessionFactory.openSession(registry);
            registry.put(RemoteService.class, remote);

            if (params.token == null) {
                params.token = "";
            }
        }

        // resolve redirection
        if (TransferStep.REDIRECT == params.cursor && remote != null) {
            // The path of the resolved URL, without its query, becomes the token. The step is
            // rewritten to START, so the paging below treats it as a fresh fetch.
            String redirect = remote.resolveUrl(params.token);
            String code = StringUtils.getPathWithoutQuery(redirect);
            params.token = code;
            params.cursor = TransferStep.START;
        }

        // initial search conditions
        Integer gap = 0;
        Integer size = 200;
        boolean reset = false;

        // continuation of search results
        if (TransferStep.CONTINUE == params.cursor) {
            // CONTINUE starts at the count already loaded, for example 200 after a first page, and
            // asks for 400 more.
            gap = folderState.getSize();
            size = 400;
        }
        else if (TransferStep.ALL == params.cursor) {
            // The null size is passed on unchanged as the filter.
            size = null;
        }
        else if (TransferStep.REFRESH == params.cursor) {
            reset = true;
        }

        // set change observer
        Session session = registry.get(Session.class);
        session.addObserver(params.options);
        FolderInfo handle;

        if (params.forceNew && remote != null) {
            // fetch folder directly from remote service
            handle = remote.getFolder(params.token, params.useCache);
        }
        else {
            // search conversion
            UserSettings settings = registry.get(UserSettings.class);
            ContentSubmitter submitter = session.getCallbacks();
            RemoteService.UserProfile profile = new RemoteService.UserProfile();
            // loadFolder is told the connection is lost, and it is still called when no remote
            // service exists.
            boolean lost = !connection.isConnected();

            profile.text = params.token;
            profile.page = gap;
            profile.filter = size;
            profile.includeAll = reset;
            profile.sortOrder = settings.getSortMethod();
            profile.ascending = settings.getSortOrder();
            profile.scope = (params.kind == null) ? TransferKind.PERSONAL.toString() : params.kind.toString();
            profile.sortBy = params.folder == null ? "" : params.folder;
            profile.includeHidden = params.title;
            profile.registry = registry;
            profile.pageSize = params.useCache;
            profile.cursor = params.region;
            profile.offset = params.restart;

            // Without a remote service, an empty signature is sent.
            String signature = (remote != null) ? remote.getSessionId() : "";

            handle = submitter.loadFolder(profile.text,
                profile.page,
                profile.filter,
                signature,
                profile.includeAll,
                profile.scope,
                profile.sortBy,
                profile.sortOrder,
                profile.ascending,
                profile.includeHidden,
                lost,
                profile.registry,
                profile.pageSize,
                profile.cursor,
                profile.offset);
        }

        // handle staleness
        String current = folderState.getTitle();
        // Only a title that was non-null at the start can expire. If it was null, any later title
        // is accepted.
        boolean isExpired = (state != null && !state.equals(current));

        if (isExpired) {
            throw new ApiException(ApiException.ErrorCode.RESPONSE_TOO_LATE_PLEASE_IGNORE);
        }

        // search result
        result.handle = handle;

        return result;
    }

}
