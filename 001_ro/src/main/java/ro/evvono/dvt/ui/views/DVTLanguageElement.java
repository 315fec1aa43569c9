package ro.evvono.dvt.ui.views;

import ro.evvono.dvt.LanguageKind;

/**
 * 
 * Holds information about a GUI element together with the language kind it belongs to.
 */
public class DVTLanguageElement<T> {

  /**
   * Wrapped payload; the only field that can change after construction.
   */
  private T info;
  private LanguageKind kind;

  public DVTLanguageElement(T info, LanguageKind kind) {
    this.kind = kind;
    this.info = info;
  }

  public T getInfo() {
    return info;
  }

  public LanguageKind getKind() {
    return kind;
  }

  public void setInfo(T t) {
    this.info = t;

  }
}
