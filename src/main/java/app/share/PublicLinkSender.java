/*
 * Starts sharing of a public link from the owning activity, choosing the intent by whether
 * BaseApplication reports the app as wrapped.
 */
package app.share;

import android.app.Activity;
import android.content.Intent;

import app.session.ServiceRegistry;

import com.melterio.core.application.BaseApplication;

import pt.ptempresas.android.dvirtual360.R;

public class PublicLinkSender extends PublicLinkBuilder {
    
    public PublicLinkSender(Activity owner, ServiceRegistry serviceLocator, String publicLink, String filename) {
        super(owner, serviceLocator, publicLink, filename);
    }

    public  void shareLink() {
        if (BaseApplication.isMobileIronWrapped()) {
            // Wrapped: the plain link text is sent directly, with no picker.
            Intent emailIntent = createShareIntent(2);
            activity.startActivity(emailIntent);
        } else {
            // Otherwise a picker titled from resources wraps a subject-only intent, started with
            // request code 2 for the result.
            Intent messageIntent = new Intent(Intent.ACTION_PICK_ACTIVITY);
            Intent emailIntent = createShareIntent(0);
            messageIntent.putExtra(Intent.EXTRA_INTENT, emailIntent);
            messageIntent.putExtra(Intent.EXTRA_TITLE, activity.getString(R.string.publicLinkSendLink));
            activity.startActivityForResult(messageIntent, 2);
        }
    }
}
