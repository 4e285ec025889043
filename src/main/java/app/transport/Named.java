/*
 * A single accessor that returns a name as a string.
 */
package app.transport;

public interface Named {
  String getName();
}
