package ro.evvono.dvt.ui.waveviewer;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import ro.evvono.dvt.model.reflection.ElementPath;

/**
 * In-memory model of a VCD file: signals keyed by their VCD identifier, plus scope info keyed by
 * path.
 */
public class DVTVCDModel {

  /** Signals found in VCD file. Each signal is indexed using its original identifier present in the VCD file**/
  private LinkedHashMap<String, DVTVCDSignalWrapper> signals;

  private HashMap<ElementPath, DVTWaveHierarchicalScopeInfo> scopeInfos;
  
  /** the same as scopeInfos, but stored as a TreeMap so that the keys are sorted by level **/
  private TreeMap<ElementPath, DVTWaveHierarchicalScopeInfo> sortedScopeInfos;

  /**
   * Constructor for VCD internal model
   */
  public DVTVCDModel() {
    this.signals = new LinkedHashMap<>();

    this.scopeInfos = new HashMap<>();
    
    // Orders keys by the level stored in scopeInfos. Each key must already be in scopeInfos when
    // it is compared, or get returns null and the comparison throws.
    this.sortedScopeInfos = new TreeMap<>((p1, p2) -> {

      DVTWaveHierarchicalScopeInfo i1 = this.scopeInfos.get(p1);
      DVTWaveHierarchicalScopeInfo i2 = this.scopeInfos.get(p2);
      return i1.getLevel() - i2.getLevel();
    });
  }

  /**
   * Add a new signal to model
   * @param identifier signal identifier
   * @param signal signal
   */
  public void addSignal(String identifier, DVTVCDSignalWrapper signal) {
    this.signals.put(identifier, signal);
  }
  
  /**
   * Update a signal in the model
   * @param time {@link TimeChangeWrapper}
   * @param identifier text
   * @param value text
   * @param b boolean 
   */
  public void updateSignal(TimeChangeWrapper time, String identifier, String value, boolean b) {
    DVTVCDSignalWrapper signal = this.signals.get(identifier);
    
    // Changes for identifiers with no registered signal are ignored.
    if (signal == null) {
      return;
    }

    signal.addModificationAt(time, value, b);
  }

  /**
   * Find scope with the specified path
   * @param path path
   * @return path or <code>null</code>
   */
  public ElementPath findScopePath(ElementPath path) {
    // Returns the key instance stored in the map that equals path, rather than the argument
    // itself.
    if (!this.scopeInfos.containsKey(path))
      return null;

    for (ElementPath it : this.scopeInfos.keySet()) {
      if (path.equals(it)) {
        return it;
      }
    }
    return null;
  }
  
  /**
   * Returns the type of the scope at the specified hierarchy path 
   * @param scopePath path of the scope
   * @return one of {@link DVTWaveHierarchicalScopeInfo.DVTWaveHierarchicalScopeType}
   */
  public DVTWaveHierarchicalScopeInfo.DVTWaveHierarchicalScopeType getScopeType(ElementPath scopePath) {
    DVTWaveHierarchicalScopeInfo scopeInfo = this.scopeInfos.get(scopePath);
    if(scopeInfo == null)
      return DVTWaveHierarchicalScopeInfo.DVTWaveHierarchicalScopeType.NONE;
    return scopeInfo.getType();
  }
  
  
  public LinkedHashMap<String, DVTVCDSignalWrapper> getSignals() {
    return signals;
  }
  
  public int getSignalCount() {
    return this.signals.size();
  }
  
  public int getScopeCount() {
    return this.scopeInfos.size();
  }
  
  /**
   * Add a new scope
   * @param path scope path
   * @param type scope type
   */
  public void addScope(ElementPath path, String type) {
    // The level is the number of scopes added before this one. For example, the third scope added
    // gets level 2. Re-adding an existing path replaces its info and keeps its level.
    DVTWaveHierarchicalScopeInfo existing = this.scopeInfos.get(path);
    int level = existing != null ? existing.getLevel() : this.scopeInfos.size();
    this.scopeInfos.put(path, new DVTWaveHierarchicalScopeInfo(level, type));
  }
  
  public DVTWaveHierarchicalScopeInfo getScopeInfo(ElementPath path) {
    return this.scopeInfos.get(path);
  }

  /**
   * Obtain the list of scopes
   * @return list
   */
  public HashMap<ElementPath, DVTWaveHierarchicalScopeInfo> getScopeInfos() {
    return scopeInfos;
  }
  
  /**
   * Call after all scopes are added. Entries are copied into the sorted map, and scopes added
   * later are missing from it until this is called again.
   */
  public void sortScopes() {
    this.sortedScopeInfos.putAll(this.scopeInfos);
  }
  
  public TreeMap<ElementPath, DVTWaveHierarchicalScopeInfo> getSortedScopeInfos() {
    return this.sortedScopeInfos;
  }

  /**
   * Dispose resources of model
   */
  public void dispose() {
    // clear runs first, while the maps are still non-null. After dispose, clear and the other
    // methods throw a NullPointerException.
    clear();
    this.signals = null;

    if (this.scopeInfos != null) {
      this.scopeInfos.clear();
    }
    this.scopeInfos = null;
    
    if (this.sortedScopeInfos != null) {
      this.sortedScopeInfos.clear();
    }
    this.sortedScopeInfos = null;
  }

  /**
   * Clear all resources of model
   */
  public void clear() {
    // Each signal is disposed before the map is emptied.
    for (Map.Entry<String, DVTVCDSignalWrapper> it : this.signals.entrySet()) {
      if (it == null) {
        continue;
      }
      DVTVCDSignalWrapper waveformSignalWrapper = it.getValue();
      if (waveformSignalWrapper == null) {
        continue;
      }
      waveformSignalWrapper.dispose();
      waveformSignalWrapper = null;
    }

    this.signals.clear();
    this.scopeInfos.clear();
    this.sortedScopeInfos.clear();
  }
}
