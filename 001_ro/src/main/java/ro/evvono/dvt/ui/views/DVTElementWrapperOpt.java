/*
 * A tree wrapper that hides filtered children without removing them. Each child carries an
 * IS_FILTERED flag, and getChildren and getFirstChild skip children whose flag is true, while
 * getAllChildren returns the full list. hasChildren reads a HAS_CHILDREN flag that addChild sets,
 * so it stays true even when every child is filtered out.
 */
package ro.evvono.dvt.ui.views;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;

public class DVTElementWrapperOpt extends DVTTreeElementWrapper {

  protected List<DVTTreeElementWrapper> filteredChildren;

  @Override
  public void unfilter() {
    // Clears only this wrapper's own filter state; HAS_CHILDREN is left set.
    filteredChildren = null;
    setAdditionalInfo(Attribute.IS_FILTERED, false);
    setAdditionalInfo(Attribute.MATCH, null);
  }

  public DVTElementWrapperOpt(IRfNamedElement element) {
    super(element);
  }

  @Override
  public void addChild(IDVTElementWrapper element) {
    setAdditionalInfo(Attribute.HAS_CHILDREN, true);
    super.addChild(element);
  }

  @Override
  public List<DVTTreeElementWrapper> getChildren() {
    if (children == null)
      return super.getChildren();
    
    List<DVTTreeElementWrapper> l = new ArrayList<DVTTreeElementWrapper>();
    for (DVTTreeElementWrapper ch : children) {
      Object tmp = ch.getAdditionalInfo(Attribute.IS_FILTERED);
      // Only an actual Boolean true hides a child, and a missing or null flag keeps it visible.
      // Example: children A(true), B(null), C(false) give [B, C].
      if (tmp instanceof Boolean && (Boolean) tmp == true)
        continue;

      l.add(ch);
    }

    return l;
  }

  @Override
  public IDVTElementWrapper getFirstChild() {
    if (children == null)
      return super.getFirstChild();
    
    for (DVTTreeElementWrapper ch : children) {
      Object tmp = ch.getAdditionalInfo(Attribute.IS_FILTERED);
      if (tmp instanceof Boolean && (Boolean) tmp == true)
        continue;

      return ch;
    }

    return null;
  }

  @Override
  public List<DVTTreeElementWrapper> getAllChildren() {
    // Raw list, filtered children included; it may be null before any child is added.
    return children;
  }

  @Override
  public boolean hasChildren() {
    Object tmp = getAdditionalInfo(Attribute.HAS_CHILDREN);
    if (tmp instanceof Boolean && (boolean) (Boolean) tmp == true)
      return true;

    return false;
  }

}
