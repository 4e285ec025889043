/*
 * now returns a long clock value; format turns epoch milliseconds into a string.
 */
package app.transport;

public interface TimeFormatter {
    long now();
    String format(long epochMillis);
}
