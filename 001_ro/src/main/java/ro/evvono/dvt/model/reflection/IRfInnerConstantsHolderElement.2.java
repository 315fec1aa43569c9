package ro.evvono.dvt.model.reflection;

/**
 * Marker subtype with no extra members, kept separate so inner holders can be told apart.
 */
public interface IRfInnerConstantsHolderElement extends IRfConstantsHolderElement {
    // nothing but individual to tune params
}
