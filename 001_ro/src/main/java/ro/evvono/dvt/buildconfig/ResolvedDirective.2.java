package ro.evvono.dvt.buildconfig;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.utils.DVTPair;

public class ResolvedDirective {

  private String name;
  private List<DVTPair<String, List <String>>> pairs;
  private boolean single;
  private boolean multiValued;
  private boolean terminal;
    
  public ResolvedDirective(String name) {
    pairs = new ArrayList<DVTPair<String, List <String>>>();
    this.name = name;
    this.single = false;
    this.terminal = false;
  }

  /**
   * terminal keeps its default of false here.
   */
  public ResolvedDirective(String name,
      boolean single) {
    pairs = new ArrayList<DVTPair<String, List <String>>>();
    this.name = name;
    
    this.single = single;
    this.multiValued = false;
  }

  public String getName() {
    return name;
  }
  
  public void setName(String name) {
    this.name = name;
  }
  
  public List<DVTPair<String, List <String>>> getPairs() {
    return pairs;
  }
  
  public void addValue(String fName, String value) {
    List<String> valueList = new ArrayList<String>();
    valueList.add(value);
    pairs.add(new DVTPair<String, List<String>>(fName, valueList));
  }
  
  /**
   * An empty list is stored as a single null element, which keeps a pair for the name.
   */
  public void addValues(String fName, List<String> values) {
    multiValued = true;
    List<String> valueList = new ArrayList<String>();
    if (values.isEmpty()) {
      valueList.add(null);
    } else {
      valueList.addAll(values);
    }
    pairs.add(new DVTPair<String, List<String>>(fName, valueList));
  }

  public boolean isSingle() {
    return single;
  }

  public boolean isMultiValued() {
    return multiValued;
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
    copy.pairs = new ArrayList<>(pairs);
    copy.terminal = terminal;
    return copy;
  }
  
}
