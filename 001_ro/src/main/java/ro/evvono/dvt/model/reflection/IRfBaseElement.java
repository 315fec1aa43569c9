package ro.evvono.dvt.model.reflection;

/**
 * The root of the reflection elements; every element belongs to exactly one single-language
 * project.
 */
public interface IRfBaseElement {

  /**
   * The project containing this element.
   */
  public IRfSingleLangProject getRfProject();
}
