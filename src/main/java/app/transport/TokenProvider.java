/*
 * Produces token strings, either without input or from a device id and long timestamp.
 */
package app.transport;

public interface TokenProvider {
    String getToken();
    String getToken(String deviceId, long timestamp);
}
