package app.session;

import android.util.Log;

import app.transport.RequestSender;
import app.usecase.UseCase;
import app.usecase.api.AccessUseCase;
import app.usecase.api.AccessUseCaseImpl;
import app.usecase.api.FileDetailUseCase;
import app.usecase.api.FileDetailUseCaseImpl;
import app.usecase.api.FolderListUseCase;
import app.usecase.api.FolderListUseCaseImpl;
import app.usecase.api.ShareInfoUseCase;
import app.usecase.api.ShareInfoUseCaseImpl;
import app.usecase.api.ShareUseCase;
import app.usecase.api.ShareUseCaseImpl;
import app.usecase.files.FileSyncUseCase;
import app.usecase.files.FileSyncUseCaseImpl;
import app.usecase.files.RecentItemsUseCase;
import app.usecase.files.RecentItemsUseCaseImpl;
import app.usecase.items.ItemClearUseCase;
import app.usecase.items.ItemClearUseCaseImpl;
import app.usecase.items.ItemDeleteUseCase;
import app.usecase.items.ItemDeleteUseCaseImpl;
import app.usecase.items.ItemIdUseCase;
import app.usecase.items.ItemIdUseCaseImpl;
import app.usecase.items.ItemListUseCase;
import app.usecase.items.ItemListUseCaseImpl;
import app.usecase.items.ItemPinUseCase;
import app.usecase.items.ItemPinUseCaseImpl;
import app.usecase.items.ItemRenameUseCase;
import app.usecase.items.ItemRenameUseCaseImpl;
import app.usecase.items.ItemUploadUseCase;
import app.usecase.items.ItemUploadUseCaseImpl;
import app.usecase.preferences.PreferencesUseCase;
import app.usecase.preferences.PreferencesUseCaseImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Manages use cases.
 */
public class UseCaseRunner<ResponseType> implements RequestSender {

    /**
     * Keyed by the use case interface. execute looks up the enclosing class of the request's class,
     * so a request type must be nested inside its use case interface.
     */
    private final Map<Class<?>, UseCase> useCaseMap = new HashMap<Class<?>, UseCase>();

    private final Listener responseListener;

    /**
     * A callback interface for {@code UseCaseRunner} responses.
     */
    public interface Listener {
        /**
         * Invoked whenever a use case has finished successfully.
         * @param result the result returned by the use case.
         * @param responseHandler the handler that {@code UseCaseRunner} was given
         * to run the use case.
         */
        <T> void onSuccess(T result, ResponseHandler responseHandler);

        /**
         * Invoked whenever a use case has finished with an error.
         * @param error the error returned by the use case.
         * @param responseHandler the handler that {@code UseCaseRunner} was given
         * to run the use case.
         */
        void onError(Throwable error, ResponseHandler responseHandler);

        /**
         * Invoked whenever a use case must be executed in the background.
         * @param runnable the background use case.
         * @param type the use case type.
         */
        void onBackground(Runnable runnable, UseCase.UseCaseType type);
    }

    /**
     * One instance per use case. The same instance is reused for every request of that type,
     * whether it runs in the foreground or the background.
     */
    public UseCaseRunner(Listener responseListener) {
        this.responseListener = responseListener;

        // Register use cases.
        useCaseMap.put(ItemListUseCase.class, new ItemListUseCaseImpl());
        useCaseMap.put(ItemIdUseCase.class, new ItemIdUseCaseImpl());
        useCaseMap.put(ItemClearUseCase.class, new ItemClearUseCaseImpl());
        useCaseMap.put(ItemDeleteUseCase.class, new ItemDeleteUseCaseImpl());
        useCaseMap.put(ItemRenameUseCase.class, new ItemRenameUseCaseImpl());
        useCaseMap.put(FileSyncUseCase.class, new FileSyncUseCaseImpl());
        useCaseMap.put(RecentItemsUseCase.class, new RecentItemsUseCaseImpl());
        useCaseMap.put(PreferencesUseCase.class, new PreferencesUseCaseImpl());
        useCaseMap.put(ItemUploadUseCase.class, new ItemUploadUseCaseImpl());
        useCaseMap.put(AccessUseCase.class, new AccessUseCaseImpl());
        useCaseMap.put(FileDetailUseCase.class, new FileDetailUseCaseImpl());
        useCaseMap.put(ShareUseCase.class, new ShareUseCaseImpl());
        useCaseMap.put(ShareInfoUseCase.class, new ShareInfoUseCaseImpl());
        useCaseMap.put(FolderListUseCase.class, new FolderListUseCaseImpl());
        useCaseMap.put(ItemPinUseCase.class, new ItemPinUseCaseImpl());
    }

    /**
     * Executes the use case; foreground use cases run in the current thread,
     * all others are handed to the listener to run in the background.
     *
     * @param request the request to execute.
     *
     * @param session the service registry passed to the use case.
     *
     * @param handler used to notify the caller of successful or error result of the execution.
     *
     * @param <RequestType> param type
     *
     * @return the background task, or null for foreground or unregistered use cases.
     */
    @Override
    public <RequestType> RequestToken execute(RequestType request, ServiceRegistry session, ResponseHandler handler) {
        // Stays null unless the use case is handed to the background.
        OneShotRunnable requestToken = null;
        // A top-level request class has no enclosing class, and HashMap.get(null) returns null
        // here, so that request is treated as unregistered and only logged.
        UseCase useCase = useCaseMap.get(request.getClass().getEnclosingClass());
        // Check the case where use case is not registered
        if (useCase == null) {
            // Not registered.
            Logger.log(Log.INFO, "UseCaseRunner", "You forgot to add the use case to the use cases list");
        } else {
            // Run the use case
            UseCase.UseCaseType useCaseType = useCase.getType();
            // A foreground use case reports through the listener before execute returns, and the
            // caller gets null back.
            if (UseCase.UseCaseType.FOREGROUND_USE_CASE_TYPE == useCaseType) {
                // Run the use case synchronously in the current thread.
                executeUseCase(request, session, handler, useCase);
            } else {
                // Put the use case in a runnable and run it in the background
                DeferredInvocation deferred = new DeferredInvocation(this, request, session, handler, useCase);
                // The same token is what the listener runs and what the caller receives.
                requestToken = new OneShotRunnable(deferred);
                responseListener.onBackground(requestToken, useCaseType);
            }
        }
        
        return requestToken;
    }
    
    /**
     * Any Throwable from execute, including errors, goes to onError with the caller's handler. A
     * Throwable thrown by onSuccess itself is also caught and reported through onError.
     */
    public <RequestType> void executeUseCase(RequestType request, ServiceRegistry session, ResponseHandler handler,
    										UseCase<RequestType, ResponseType> useCase) {
        try {
            ResponseType response = useCase.execute(request, session);
            responseListener.onSuccess(response, handler);
        } catch (Throwable e) {
            responseListener.onError(e, handler);
        }
    }
}
