package ro.evvono.vlogdt.linter.api.impl.factory;

/**
 * Predicate used to filter elements. It accepts any Object, so implementations must handle
 * unrelated types.
 */
public interface IElementValidator {

    /**
     * Returns <i>true</i> if the object is accepted.
     */
    public boolean accept(Object obj);

}
