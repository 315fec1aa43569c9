package ro.evvono.dvt.utils.expr;

/**
 * Provides the values for the terms or specifies how they are computed, based on the term's expression string.
 */
public interface IExprValueProvider
{
    /**
     * True if a value can be provided for the term signaled by termStr, given the status encapsulated in this object.
     * 
     * @param termStr
     * @return true if a value is available for the term
     */
    boolean hasValue(String termStr);


    /**
     * Returns the value to be used for a specific term
     * 
     * @param termStr
     *            the term to be replaced with the expression returned by this method
     * @return the value of the term
     */
    String getValue(String termStr);
}
