/*
 * Holds a named table define with its predefined flag and comment block, and lets a caller pruning
 * a collection drop it when it is not predefined and has no layers.
 */
package ro.evvono.edt.base.model.reflection;

import java.util.Iterator;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.parser.CommentBlock;

/**
 * A table define element.
 */
public class RfTableDefine extends RfNamedElement {
  
  private boolean fIsPredefined;
  private CommentBlock fComment;
  
  /**
   * Initializes the name, predefined flag and comment of the table define.
   */
  public RfTableDefine(RfProject project, String name, boolean isPredefined, CommentBlock comment) {
    super(project, name);
    fComment = comment;
    fIsPredefined = isPredefined;
  }
  
  @Override
  public void deepClean() {
    try {
      // Drops the comment reference before the superclass cleanup; any error is logged, not
      // thrown.
      fComment = null;
      
      super.deepClean();
    } catch (Throwable e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }
  
  @Override
  public String getSignature() {
    return new StringBuilder().append("table define ").append(getName()).toString();
  }
  
  public CommentBlock getCommentBlock() {
    return fComment;
  }
  
  @Override
  public boolean isPredefined() {
    return fIsPredefined;
  }
  
  public void removeDirty(Iterator<RfTableDefine> iterator) {
    // Predefined defines are kept even when they have no layers.
    if (fIsPredefined) {
      return;
    }
    if (hasNoLayers()) {
      // Removes the element the caller's iterator last returned, so the caller must be iterating
      // over the collection that holds this define.
      iterator.remove();
    }
  }
  
}
