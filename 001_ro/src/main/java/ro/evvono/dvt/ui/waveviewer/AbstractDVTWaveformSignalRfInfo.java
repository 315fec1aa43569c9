/*
 * Stores the index, visibility, name and type of a waveform signal, with setters that return
 * self() so calls chain on the concrete subclass type, e.g. info.setIndex(2).setVisible(true).
 */
package ro.evvono.dvt.ui.waveviewer;

public abstract class AbstractDVTWaveformSignalRfInfo<T extends AbstractDVTWaveformSignalRfInfo<T>> {
  private int index;
  private boolean visible;
  private String name;
  private String type;

  public int getIndex() {
    return index;
  }

  public String getName() {
    return name;
  }

  public String getType() {
    return type;
  }

  public boolean isVisible() {
    return visible;
  }

  public T setIndex(int index) {
    this.index = index;
    return self();
  }

  public T setName(String name) {
    this.name = name;
    return self();
  }

  public T setVisible(boolean visible) {
    this.visible = visible;
    return self();
  }

  public T setType(String type) {
    this.type = type;
    return self();
  }

  /**
   * Subclasses return this, which gives every setter the concrete subclass as its return type.
   */
  protected abstract T self();

}
