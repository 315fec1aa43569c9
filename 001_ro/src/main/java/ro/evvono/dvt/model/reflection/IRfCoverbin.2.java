package ro.evvono.dvt.model.reflection;

import java.util.List;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;

/**
 * Defines the available methods for an coverbin.
 */
public interface IRfCoverbin extends IRfNamedElement {

    /**
     * Possible values of getKind; plain bins.
     */
    static final int BINS_KIND = 0;
    /**
     * Bins whose hits are reported as illegal.
     */
    static final int ILLEGAL_BINS_KIND = 1;
    /**
     * Bins excluded from coverage.
     */
    static final int IGNORE_BINS_KIND = 2;

    /**
     * @return true if it is a wildcard bin.
     */
    boolean isWildcard();

    /**
     * @return true if it is an array bin.
     */
    boolean isArray();

    /**
     * True if the bin is created automatically rather than declared.
     */
    boolean isAutomatic();

    /**
     * @return true if it is any open range bin.
     */
    boolean isOpen();

    /**
     * @return one of <code>BINS_KIND</code>, <code>ILLEGAL_BINS_KIND</code>, or <code>IGNORE_BINS_KIND</code>.
     */
    int getKind();

    /**
     * @return the size expression of the array bins if present.
     */
    IHidObject getArraySizeExpression();

    /**
     * @return the bin expressions or <code>null</code> for default bin.
     */
    List<IHidObject> getBinExpressions();

    /**
     * @return the with expression if it is present.
     */
    IHidObject getWithExpression();

    /**
     * @return the iff expression if it is present or <code>null</code> otherwise.
     */
    IHidObject getIffExpression();

    /**
     * Infers array size that could be <code>-1</code> if it is impossible
     */
    int getArraySize(IHidEvaluator hidEvaluator, ElementPath ownerPath);

}
