/*
 * Holds one node of a table of contents: a label, an href and an ordered list of child entries
 * that scanners append to while building the tree.
 */
package ro.evvono.dvt.help;

import java.util.ArrayList;

public class TocEntry {

  private String fHref, fLabel;

  private ArrayList<TocEntry> topics = new ArrayList<TocEntry>();

  public TocEntry(String label, String href) {
    this.fLabel = label;
    this.fHref = href;

  }

  public String getLabel() {
    return fLabel;
  }

  public String getHref() {
    return fHref;
  }

  public void setHref(String href) {
    fHref = href;
  }

  public void setLabel(String label) {
    fLabel = label;
  }

  public void addTopic(TocEntry topic) {
    this.topics.add(topic);
  }

  /**
   * Returns the live list, so changes made by a caller change the tree itself.
   */
  public ArrayList<TocEntry> getTopics() {
    return topics;
  }

  public boolean hasTopics() {
    return (topics.size() != 0);
  }

}
