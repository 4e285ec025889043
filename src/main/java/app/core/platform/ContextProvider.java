package app.core.platform;

import android.content.Context;

import app.transport.Named;

/**
 * Names the installation after the application context's package. SessionLogin takes this name as
 * the session id of a fresh session.
 */
public class ContextProvider implements Named {

    private final Context context;

    public ContextProvider(Context context) {
        this.context = context;
    }

    @Override
    public String getName() {
        return context.getPackageName();
    }
}
