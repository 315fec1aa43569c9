package ro.evvono.dvt.model.reflection;

/**
 * Post processing filter to filter resolved reference elements by additional criteria or allow decisions based on additional criteria.
 *
 */
public interface IRfElementFilter {

    /**
     * Checks a named element based on additional criteria not read from the referenceInfo object.
     *
     * @param element NamedElement to filter.
     * @return <b>true</b> if the NamedElement originated from a browsed resource can be added to the returned results; <b>false</b> otherwise.
     */
    boolean validElement(IRfNamedElement element);

    /**
     * @return if enum elements should be allowed in the search results in addition to usual contents.
     */
    boolean allowEnumElement();

    /**
     * @return the maximum number of elements to return
     */
    int resultMaxSize();

    /**
     * If true import clauses which do not refer explicitly the element but define visibility of the element are allowed
     */
    default boolean validImport(IRfNamedElement importEl) {
        // True by default, so every import is accepted unless a filter overrides this.
        return true;
    }

    /**
     * Used as optimization to start search for contained elements from if not invoked by caller directly
     */
    default void setImportLayer(IRfNamedElement pe) {
        // nothing
    }
 }
