package ro.evvono.dvt.buildconfig;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.utils.DVTPair;

/**
 * Holds a named directive as an ordered list of key to value-list entries; the same key may appear
 * in several entries.
 */
public class ResolvedDirective {

  // Name of the directive
  private String name;
  
  // The list of key:value entries that define the directive. 
  // Each value is a list of strings.
  private List<DVTPair<String, List<String>>> entries = new ArrayList<DVTPair<String, List<String>>>();
  
  private boolean exclusive;
  
  // Set once values were added as a list for a key
  private boolean multiValued;
  
  // Specify if this directive is enabled or disabled
  private boolean enabled;
  
  public ResolvedDirective(String name) {
    this.name = name;
    this.exclusive = false;
    this.enabled = false;
  }
    
  public ResolvedDirective(String name, boolean exclusive) {
    this.name = name;
    this.exclusive = exclusive;
    this.multiValued = false;
  }



  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public List<DVTPair<String, List<String>>> getEntries() {
    return entries;
  }

  /*
   * Adds an entry with a single value for the given key
   */
  public void addValue(String key, String value) {
    // A single value is wrapped in its own one-element list and does not set the multivalued flag.
    List<String> values = new ArrayList<String>();
    values.add(value);
    entries.add(new DVTPair<String, List<String>>(key, values));
  }
  
  public void addValues(String key, List<String> values) {
    multiValued = true; // any list of values marks this directive as multivalued
    List<String> newList = new ArrayList<String>();
    // An empty list is stored as a single null value, so the key still has one entry and a caller
    // can tell it was given as a list.
    if(values.isEmpty()) { newList.add(null);}
    else { newList.addAll(values); }
    entries.add(new DVTPair<String, List<String>>(key, newList));
  }

  public boolean isExclusive() {
    return exclusive;
  }

  public boolean isMultiValued() {
    return multiValued;
  }

  
  
  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  /**
   * Makes a directive under a new name with the same flags; the entry list is new, so adding
   * entries to one does not affect the other.
   */
  public ResolvedDirective copyAs(String name) {
    ResolvedDirective nr = new ResolvedDirective(name, this.exclusive);
    nr.multiValued = this.multiValued;
    nr.entries = new ArrayList<DVTPair<String, List<String>>>(this.entries);  // note that the pairs and their value lists are shared between the two instances (the one that is copied and this one)
    nr.enabled = this.enabled;
    return nr;
  }

  private List<DVTPair<String, List <String>>> pairs;
  private boolean single;
  private boolean terminal;
  
  public List<DVTPair<String, List <String>>> getPairs() {
    return pairs;
  }

  public boolean isSingle() {
    return single;
  }

  public boolean isTerminal() {
    return terminal;
  }

  public void setTerminal(boolean isTerminal) {
    this.terminal = isTerminal;
  }

  /**
   * The pair list is copied shallowly, so the copy shares each value list with the original.
   */
  public ResolvedDirective copyWithName(String newName) {
    final ResolvedDirective copy = new ResolvedDirective(newName, single);
    copy.multiValued = multiValued;
    copy.entries = new ArrayList<DVTPair<String, List<String>>>(entries);
    copy.enabled = enabled;
    copy.pairs = pairs == null ? null : new ArrayList<>(pairs);
    copy.terminal = terminal;
    return copy;
  }
  
}
