/*
 * Adds no state of its own; the hid object goes straight to the superclass.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

public class DisabledMethodEvaluationException extends UnknownHidObjectEvaluationException {

  private static final long serialVersionUID = 1L;

  public DisabledMethodEvaluationException(IHidObject hidObject) {
    super(hidObject);
  }
}
