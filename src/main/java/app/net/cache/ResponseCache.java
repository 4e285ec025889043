package app.net.cache;

import app.session.FolderInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// A folder response cache backed by a hash map
@SuppressWarnings("unchecked")
public class ResponseCache implements Serializable {
  /**
   * A ConcurrentHashMap lets pool threads and callers read and write entries at the same time.
   */
  private ConcurrentHashMap<String, FolderInfo> entries = new ConcurrentHashMap<>();

  // Create an empty response cache
  public ResponseCache() {}

  // Return the cached value associated with the given key
  public FolderInfo get(String key) {
    return entries.get(key);
  }

  // Load the serialized entries into memory
  public void load(InputStream in) {
    if (in == null) {
      return;
    }
    try {
      ObjectInputStream objectIn = new ObjectInputStream(in);
      Object mapObject = objectIn.readObject();
      // Any other object leaves the current entries unchanged. Read or class errors are printed
      // and also leave them unchanged.
      if (mapObject instanceof ConcurrentHashMap) {
        entries = (ConcurrentHashMap<String, FolderInfo>) mapObject;
      }
    } catch (IOException e) {
      e.printStackTrace();
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    } finally {
      try {
        in.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  // Save the serialized entries onto the stream
  public void save(OutputStream out) {
    if (out == null) {
      return;
    }
    try {
      ObjectOutputStream objectOut = new ObjectOutputStream(out);
      ConcurrentHashMap<String, FolderInfo> filtered = 
          new ConcurrentHashMap<>();
      Iterator<Map.Entry<String, FolderInfo>> iterator = 
          entries.entrySet().iterator();
      while (iterator.hasNext()) {
        Map.Entry<String, FolderInfo> entry = iterator.next();
        // Example: "/docs#sortMethod=0,sortOrder=true" splits into 2 parts and is saved;
        // "/docs/a#sortMethod=0,sortOrder=true" splits into 3 and is skipped.
        String[] split = entry.getKey().split("/");
        if (split.length < 3) { // Only keep keys with fewer than three path segments
          FolderInfo response = entry.getValue();
          // A copy is cut, so the in-memory entry keeps all its children.
          if (response.children != null && response.children.size() > 50) {
            // Restrict the number of children to be saved
            response = response.copy();
            response.children = new ArrayList<>(
                response.children.subList(0, 50));
          }
          filtered.put(entry.getKey(), response);
        }
      }
      // The stream is closed after writing, so callers must not reuse out.
      objectOut.writeObject(filtered);
      out.flush();
      out.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  // Add an entry with the given response
  public void put(String key, FolderInfo response) {
    entries.put(key, response);
  }

  // Remove a cache entry with the associated key
  public void remove(String key) {
    entries.remove(key);
  }
}
