package ro.evvono.dvt.ui.smartcopy.model;

/**
 * An object of the smart copy model, made from a copied model element; templates read its
 * properties.
 */
public interface ISCObject {
}
