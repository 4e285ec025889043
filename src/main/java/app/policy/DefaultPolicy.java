/*
 * Permissive policy: every name is permitted, none is restricted, and removal does nothing.
 */
package app.policy;

public class DefaultPolicy {

    public boolean isPermitted(String name) {
        return true;
    }

    public boolean isRestricted(String name) {
        return false;
    }

    public void removePendingMessage(String name) {
    }
}
