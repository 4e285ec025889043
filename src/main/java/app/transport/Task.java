/*
 * A task set up through init with a registry, file, index and item handler, then run through
 * execute.
 */
package app.transport;

import app.session.FileMetadata;
import app.session.ServiceRegistry;

public interface Task {
  void init(ServiceRegistry registry, FileMetadata file, int index, ItemHandler handler);
  void execute();
}
