/*
 * Models one node of a tree whose payload is either a path string or a VlogSearchHit, linked to
 * its parent and an ordered child list. toString builds the node's label and, for hit payloads,
 * also resolves and stores the hit's file. getResource and getAdapter read that stored file from
 * the first child, so they return null until that child's label has been computed.
 */
package ro.evvono.vlogdt.hyperlink.tlmtreeviewer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;

import ro.evvono.dvt.ui.editor.hyperlink.IJumpToTLMPathNode;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.ui.search.text.VlogSearchHit;

public class JumpToTLMPathNode implements IAdaptable, IJumpToTLMPathNode {

  private List<JumpToTLMPathNode> children;
  private JumpToTLMPathNode parent;
  private Object data;
  /**
   * Set only by toString on VlogSearchHit nodes; stays null for string payloads.
   */
  private IFile file;

  public JumpToTLMPathNode(JumpToTLMPathNode parent, Object data) {
    this.parent = parent;
    this.data = data;

    children = new ArrayList<JumpToTLMPathNode>();
  }

  public List<JumpToTLMPathNode> getChildren() {
    return children;
  }

  public JumpToTLMPathNode getParent() {
    return parent;
  }

  public Object getData() {
    return data;
  }

  public void addChild(JumpToTLMPathNode node) {
    this.children.add(node);
  }

  @Override
  public String toString() {
    if (data == null) {
      return "";
    }
    if (data instanceof String) {
      String entry = (String) data;
      if (entry.isEmpty()) {
        return "";
      }
      if (parent == null) {
        return entry;
      } else {
        StringBuilder sb = new StringBuilder();
        // Child string labels show the last path segment, then the full entry: "a/b/c.sv" gives
        // "c.sv  (a/b/c.sv)". With no slash, lastIndexOf returns -1, so the whole entry is used.
        sb.append(entry.substring(entry.lastIndexOf("/") + 1));

        sb.append("  (").append(entry).append(")");
        return sb.toString();
      }
    }
    if (data instanceof VlogSearchHit) {
      VlogSearchHit vlogSearchHit = (VlogSearchHit) data;
      // Resolves the hit's file; it is also what getResource() and getAdapter() hand out
      file = DVTFileUtils.getInstance().getFile(vlogSearchHit.getProject(),
          vlogSearchHit.getPath().toString());
      if (file == null) {
        return "";
      }
      // Root hits omit the description. Offset 120 with text "  foo " gives "120: foo".
      if (parent == null) {
        return vlogSearchHit.getStartOffset() + ": " + vlogSearchHit.getSearchText().trim();
      } else {
        StringBuilder sb = new StringBuilder();
        sb.append(vlogSearchHit.getStartOffset() + ": ");
        sb.append(vlogSearchHit.getSearchText().trim());
        sb.append(" ");
        sb.append(vlogSearchHit.getDescription());
        return sb.toString();
      }
    }
    return "";
  }

  @Override
  public IResource getResource() {
    // Only the first child's file is used, even when other children point at different files.
    return children != null && !children.isEmpty() ? children.get(0).file : null;
  }

  @SuppressWarnings({"rawtypes"})
  @Override
  public Object getAdapter(Class adapter) {
    // Any adapter class other than IResource yields null.
    if ((adapter == IResource.class) && (children != null && !children.isEmpty())) {
      return children.get(0).file;
    }
    return null;
  }

}
