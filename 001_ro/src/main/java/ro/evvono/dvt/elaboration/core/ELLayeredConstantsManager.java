package ro.evvono.dvt.elaboration.core;

import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 *         Constants manager capable of inheriting state
 * 
 */
public class ELLayeredConstantsManager extends ELConstantsManager {
    /**
     * The fallback constants manager
     */
    private final ELConstantsManager fallback;

    /**
     * Creates a new constants manager with the specified fallback
     * 
     * @param fallback the fallback constants manager
     */
    public ELLayeredConstantsManager(ELConstantsManager fallback) {
        // The fallback must not be null; getValues and reset call it unconditionally.
        this.fallback = fallback;
    }

    @Override
    public ELParamValues getValues(IRfNamedElement element) {
        // Local values take priority; the fallback is consulted only when this layer returns null.
        ELParamValues result = super.getValues(element);
        if (result != null) {
            return result;
        }
        return fallback.getValues(element);
    }

    @Override
    public void reset() {
        // Reset clears this layer and the fallback together, so the parent state is lost as well.
        super.reset();
        fallback.reset();
    }
}
