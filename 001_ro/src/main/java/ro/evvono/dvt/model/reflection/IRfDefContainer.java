package ro.evvono.dvt.model.reflection;

import java.util.Collection;

/**
 * Interface that marks elements that are containers for other definitions, so their children might need to be resolved by themselves
 */
public interface IRfDefContainer {

    /**
     * INTERNAL
     *
     * @return the list of direct children IRfDef, IRfLibrary, IRfFileDef object (because it is possible that library contains another library), might be null!
     */
    default Collection<?> getChildren() {
        // Null by default rather than empty; callers must check before iterating.
        return null;
    }
}
