package app.transport;

public interface AccountInfo {
    /**
     * The account type is an int code; no values are defined here.
     */
    int getAccountType();

    String getLocale();

    String getAccountId();

    String getEmail();

    String getDisplayName();
}
