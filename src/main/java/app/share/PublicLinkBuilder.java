/*
 * Builds ACTION_SEND intents for sharing a public link, always with a subject naming the current
 * user and, depending on the action code, an HTML e-mail body or plain link text. Text comes from
 * string resources formatted with the link, the extra text and user names read from UserSettings
 * through the service registry. Subclasses choose the action and how to start the intent.
 */
package app.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;

import app.session.ServiceRegistry;
import app.transport.UserSettings;

import pt.ptempresas.android.dvirtual360.R;

public abstract class PublicLinkBuilder {
    protected Activity activity;
    protected ServiceRegistry serviceLocator;
    protected String link;
    protected String extraText;

    public PublicLinkBuilder(Activity owner, ServiceRegistry serviceLocator, String publicLink, String textMessage) {
        activity = owner;
        this.serviceLocator = serviceLocator;
        link = publicLink;
        extraText = textMessage;
    }

    // 1 adds the HTML e-mail body, 2 adds the plain link text, any other value only the subject.
    public Intent createShareIntent(int action) {
        Intent textIntent = new Intent(Intent.ACTION_SEND);
        textIntent.setAction(Intent.ACTION_SEND);
        textIntent.setType("text/plain");
        textIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject());
        switch (action) {
            case 1:
                String message = emailBody(serviceLocator, activity, link, extraText);
                // The HTML is parsed into styled text for apps reading EXTRA_TEXT, while the raw
                // markup goes into EXTRA_HTML_TEXT.
                textIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(message));
                textIntent.putExtra(Intent.EXTRA_HTML_TEXT, message);
                break;
            case 2:
                textIntent.putExtra(Intent.EXTRA_TEXT, linkBody());
                break;
        }
        return textIntent;
    }

    public String emailSubject() {
        UserSettings userSettings = serviceLocator.get(UserSettings.class);
        // First and last name joined by one space fill the subject's format placeholder.
        String recipientName = userSettings.getUserFirstName() + " " + userSettings.getUserLastName();
        return String.format(activity.getString(R.string.publicLinkEmailSubject), recipientName);
    }

    public String emailBody(ServiceRegistry serviceLocator, Context context, String link, String extraText) {
        UserSettings userSettings = serviceLocator.get(UserSettings.class);
        String userName = userSettings.getUserFirstName();
        // Format arguments are, in order, the link, the extra text and the user's first name.
        return String.format(context.getString(R.string.publicLinkEmailBody), link, extraText, userName);
    }

    public String linkBody() {
        return String.format(activity.getString(R.string.publicLinkBody), link);
    }
}
