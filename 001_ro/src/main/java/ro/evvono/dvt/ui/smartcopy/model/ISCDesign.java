package ro.evvono.dvt.ui.smartcopy.model;

/**
 * A copied design unit (module, interface, entity ...).
 */
public interface ISCDesign extends ISCNameAspect {
}
