/*
 * Holds the settings for saving helper data as XML: the helper list given at construction, plus a
 * title, file name and tree path set afterwards. Fields that are never set stay null.
 */
package ro.evvono.dvt.ui.views;

import java.util.List;

import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.DVTRfNameTypeScopeHelper;

public class DVTXmlSaveConfig {

  private String title;

  private String fileName;

  /**
   * Set only by the constructor; no setter replaces it.
   */
  private List<? extends DVTRfNameTypeScopeHelper> helpers;

  private TreePath treePath;

  public DVTXmlSaveConfig(List<? extends DVTRfNameTypeScopeHelper> extractData) {
    this.helpers = extractData;
  }

  public void setFileName(String s) {
    this.fileName = s;
  }

  public void setTitle(String s) {
    this.title = s;
  }

  public String getTitle() {
    return title;
  }

  public String getFileName() {
    return fileName;
  }

  public List<? extends DVTRfNameTypeScopeHelper> getHelpers() {
    return helpers;
  }

  public void setTreePath(TreePath treePath) {
    this.treePath = treePath;
  }

  public TreePath getTreePath() {
    return treePath;
  }

}
