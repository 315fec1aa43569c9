/*
 * Pairs a Position with a category string and copies its offset and length into public fields when
 * built, so the starting values stay readable while the getters and setters read and change the
 * live Position.
 */
package ro.evvono.dvt.ui.editor.formatter.model;

import org.eclipse.jface.text.Position;

/**
 * Wraps a Position together with its category and a snapshot of its
 * initial offset and length.
 *
 */
public class CFPositionReference {

  private Position position;
  private String category;

  public int offset;
  public int length;
  public int kind;
  public int index;

  public CFPositionReference(Position position, String category) {
    this.position = position;
    this.category = category;

    // Copied once, so a later setOffset or setLength changes the Position but not these fields;
    // offset and getOffset() can then differ.
    offset = this.position.getOffset();
    length = this.position.getLength();
  }

  public int getOffset() {
    return position.getOffset();
  }

  public void setOffset(int offset) {
    position.setOffset(offset);
  }

  public int getLength() {
    return position.getLength();
  }

  public void setLength(int length) {
    position.setLength(length);
  }

  public String getCategory() {
    return category;
  }

  public Position getPosition() {
    return position;
  }
}
