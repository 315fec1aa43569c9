/*
 * Groups parsed file instances by their parser path in an insertion-ordered map, so all instances
 * sharing one path sit in one list in the order they were added. addFileInstance fills the map,
 * the getFileInstances methods read it back, and clear, cleanAllComments and deepClean empty it or
 * walk every stored instance. The map travels with the object through default Java serialization,
 * while the project given to the constructor is never kept.
 */
package ro.evvono.msdldt.parser;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.msdldt.model.reflection.RfProject;

/**
 * Map that stores file instances grouped by their parser path.
 */
public class MSDLFileInstancesMap implements Serializable{

  private static final long serialVersionUID = 7L;

  private Map<ParserPath, List<MSDLFileInstance>> fFileInstancesMap = new LinkedHashMap<ParserPath, List<MSDLFileInstance>>();

  /** No-op constructor */
  public MSDLFileInstancesMap(RfProject project) {
  }

  /**
   * Looks up the list for the file's path and creates and stores an empty list the first time that
   * path appears, so a later file with an equal path is appended to the same list; adding the same
   * instance twice stores it twice.
   */
  public void addFileInstance(final MSDLFileInstance file) {
    ParserPath itspp = file.getParserPath();
    List<MSDLFileInstance> instances = fFileInstancesMap.get(itspp);

    if (instances == null) {
      instances = new ArrayList<MSDLFileInstance>();
      fFileInstancesMap.put(itspp, instances);
    }

    instances.add(file);
  }

  /**
   * Hands out the live map rather than a copy, so a caller that changes it changes this object's
   * contents.
   */
  protected Map<ParserPath, List<MSDLFileInstance>> getFileInstances() {
    return fFileInstancesMap;
  }

  public List<MSDLFileInstance> getFileInstances(final ParserPath pp) {
    if (fFileInstancesMap == null) {
      return Collections.<MSDLFileInstance> emptyList();
    }

    // For a path that was never added, Map.get yields null rather than an empty list, so callers
    // must check for null.
    return fFileInstancesMap.get(pp);
  }

  public final void clear() {
    if (fFileInstancesMap != null)
      fFileInstancesMap.clear();
  }

  public final void cleanAllComments(boolean b) {
    if (fFileInstancesMap == null || fFileInstancesMap.isEmpty())
      return;

    // Visits each path's list in insertion order and asks each stored instance to drop its
    // comments; the map itself is left unchanged.
    for (List<MSDLFileInstance> mdsFiles : fFileInstancesMap.values()) {
      for (MSDLFileInstance msdlFile : mdsFiles) {
        msdlFile.cleanAllComments();
      }
    }
   }
  
  /**
   * Default serialization writes the map with its lists and instances, so every MSDLFileInstance
   * must itself be serializable.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    out.defaultWriteObject();
  }

  private void readObject(ObjectInputStream in) throws IOException, 
                                                       ClassNotFoundException {
    in.defaultReadObject();
  }

  /**
   * Like cleanAllComments, this forwards deepClean to every stored instance but keeps them all in
   * the map; clear is what removes them.
   */
  public void deepClean() {
    if (fFileInstancesMap == null || fFileInstancesMap.isEmpty())
      return;

    for (List<MSDLFileInstance> mdsFiles : fFileInstancesMap.values()) {
      for (MSDLFileInstance msdlFile : mdsFiles) {
        msdlFile.deepClean();
      }
    }       
  }
  
}
