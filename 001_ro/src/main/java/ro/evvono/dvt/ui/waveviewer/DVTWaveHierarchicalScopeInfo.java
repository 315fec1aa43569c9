/*
 * Describes one scope in a waveform hierarchy: its nesting level, a scope kind parsed from a
 * keyword, and the signals stored under it. Signals are kept by name in a case-insensitive map.
 * findSignal tries the exact key first, then falls back to a loose bracketed-suffix match.
 */
package ro.evvono.dvt.ui.waveviewer;

import java.util.Map;
import java.util.TreeMap;

public class DVTWaveHierarchicalScopeInfo
{

  public enum DVTWaveHierarchicalScopeType
  {
    MODULE,
    TASK,
    FUNCTION,
    BEGIN,
    FORK,
    INTERFACE,
    CLOCKING,
    NONE;
  }

  private int level;
  private TreeMap<String, DVTVCDSignalWrapper> signals;
  DVTWaveHierarchicalScopeType type;

  /**
   * Keywords match case-sensitively, so "Module" or any unknown word yields NONE. A null scopeType
   * throws NullPointerException from the string switch.
   */
  public DVTWaveHierarchicalScopeInfo(int level, String scopeType)
  {
    this.level = level;
    switch(scopeType)
    {
    case "module":
      type = DVTWaveHierarchicalScopeType.MODULE;
      break;
    case "task":
      type = DVTWaveHierarchicalScopeType.TASK;
      break;
    case "function":
      type = DVTWaveHierarchicalScopeType.FUNCTION;
      break;
    case "begin":
      type = DVTWaveHierarchicalScopeType.BEGIN;
      break;
    case "fork":
      type = DVTWaveHierarchicalScopeType.FORK;
      break;
    case "interface":
      type = DVTWaveHierarchicalScopeType.INTERFACE;
      break;
    case "clocking":
      type = DVTWaveHierarchicalScopeType.CLOCKING;
      break;
    default:
      type = DVTWaveHierarchicalScopeType.NONE;
      break;

    }

    // Case-insensitive ordering makes "clk" and "CLK" the same key, so addSignal with either one
    // replaces the earlier entry.
    signals = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

  }

  public int getLevel()
  {
    return level;
  }

  public DVTWaveHierarchicalScopeType getType()
  {
    return type;
  }

  public void addSignal(String key, DVTVCDSignalWrapper sw)
  {
    signals.put(key, sw);
  }

  public TreeMap<String, DVTVCDSignalWrapper> getSignals()
  {
    return signals;
  }

  public DVTVCDSignalWrapper findSignal(String key)
  {
    DVTVCDSignalWrapper sig = signals.get(key);
    if (sig != null)
      return sig;
    else
    {
      // fall back to a signal whose name differs from the key only by a bracketed suffix
      for (Map.Entry<String, DVTVCDSignalWrapper> entry : signals.entrySet())
      {
        String name = entry.getKey();

        if (name != null && !name.isEmpty())
        {
          // For key "data" and stored name "data [7:0]", the removal leaves " [7:0]", which strips
          // to a bracketed form and matches. Entries are scanned in the map's sorted order, so the
          // first such name wins; if nothing matches, the method returns null.
          name = name.replace(key, "");
          if (name != null)
          {
            name = name.strip();
            if (name.startsWith("[") && name.endsWith("]"))
            {
              return entry.getValue();
            }
          }
        }
      }
    }

    return null;
  }

}
