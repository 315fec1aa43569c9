/*
 * Builds a tree of struct layout data for a VCD wave. pushStruct descends into a nested struct,
 * addMember adds a leaf under the current struct, and popStruct climbs back, so pushes and pops
 * must balance. After setOffset, commitOffsets walks the tree once, adding each parent's width to
 * its children and deriving each child's end offset. getChildren exposes the top-level nodes as
 * separate tree views that share the same nodes.
 */
package ro.evvono.dvt.ui.waveviewer;

import java.util.ArrayList;
import java.util.List;

/**
 * Data structure to store information about a VCD struct
 */
public class DVTVCDStructMetadataTree {

  private static class StructInfoData {
    public StructInfoData(String name2, int i) {
      name = name2;
      width = i;
    }

    String name;
    int width;
    /**
     * Stays zero until commitOffsets fills it in through computeLayout.
     */
    int endOffset;

  }

  private static class Node {

    StructInfoData data;
    Node parent;
    List<Node> children = new ArrayList<>();

    public Node() {
    }

    public Node(StructInfoData data2) {
      data = data2;
    }

    public void addChild(Node child) {
      children.add(child);
    }

    /**
     * Example with parent width 0 and end offset 10, and children a (width 4) and b (width 6): a
     * keeps width 4 and gets end offset 6, while b keeps width 6 and gets end offset 10. Each next
     * sibling's width is read before that sibling is shifted in the following iteration, so the
     * order of the steps matters.
     */
    public void computeLayout() {

      if (children.isEmpty()) {
        return;
      }

      for (int i = 0; i < children.size() - 1; i++) {
        Node child = children.get(i);
        Node nextChild = children.get(i + 1);

        /*
         * Shift the child by this node's width and derive its end offset
         * from the next sibling, then recurse into the child.
         */
        child.data.width += data.width;
        child.data.endOffset = data.width + nextChild.data.width;
        child.computeLayout();

      }

      Node lastChild = children.get(children.size() - 1);
      lastChild.data.width += data.width;
      lastChild.data.endOffset = data.endOffset;
      lastChild.computeLayout();

    }

  }

  public DVTVCDStructMetadataTree(String structName) {
    name = structName;
    root.data = new StructInfoData(structName, 0);
  }

  /**
   * Wraps an existing node without copying it; the name, width and offset fields are snapshots of
   * the node's data taken at this call.
   */
  private DVTVCDStructMetadataTree(Node root) {
    this.root = root;
    this.current = root;
    this.name = root.data.name;
    this.width = root.data.width;
    this.offset = root.data.endOffset;
  }

  private String name;
  private Node root = new Node();
  private Node current = root;

  private int width;
  private int offset;

  public void pushStruct(String structName, int width) {

    StructInfoData structInfoData = new StructInfoData(structName, width);
    Node newNode = new Node(structInfoData);

    newNode.parent = current;
    current.addChild(newNode);

    current = newNode;
  }

  public void popStruct() {
    current = current.parent;
  }

  public void addMember(String name, int width) {

    StructInfoData structInfoData = new StructInfoData(name, width);
    Node newNode = new Node(structInfoData);

    current.addChild(newNode);

  }

  public List<DVTVCDStructMetadataTree> getChildren() {

    List<DVTVCDStructMetadataTree> ret = new ArrayList<>();
    for (Node child : root.children) {
      ret.add(new DVTVCDStructMetadataTree(child));
    }
    return ret;

  }



  public boolean isLeaf() {
    return root.children.isEmpty();
  }

  public int getWidth() {
    return width;
  }

  public int getOffset() {
    return offset;
  }

  public void setOffset(int i) {
    offset = i;
  }

  public void commitOffsets() {

    root.data.endOffset = offset;
    root.computeLayout();
  }

  public String getName() {
    return name;
  }
}
