package ro.evvono.dvt.model.reflection;

import java.util.List;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;

public interface IRfCoverbin extends IRfNamedElement {
	/**
	 * Values returned by getKind(); they are stored as plain ints, so keep them fixed.
	 */
	public static final int BINS_KIND = 0;
	public static final int ILLEGAL_BINS_KIND = 1;
	public static final int IGNORE_BINS_KIND = 2;

	/**
	 * The flags below describe the declaration form of the bin.
	 */
	public boolean isWildcard();

	public boolean isArray();

	public boolean isAutomatic();

	public boolean isOpen();

	public int getKind();

	/**
	 * Ex: 2 from: bins x[2] = {0,1}, bins y[] = {1,2,3} or null
	 */
	public IHidObject getArraySizeExpression();

	/**
	 * The expression from each bin declaration<br>
	 * Ex: range [1:10] from: bins ten[] = {[1:10]} or values 1,2,4...etc from bins ten[] = {1,2,4} */
	public List<IHidObject> getBinExpressions();

	/**
	 * Tailed 'with clause' expression or null - Returns 'null' if there is no 'with' sub-element */
	public IHidObject getWithExpression();

	/**
	 * Tailed 'iff clause' expression or null - Returns 'null' if there is no 'iff' sub-element */
	public IHidObject getIffExpression();

	/**
	 * Hid aware - If this bin is an array (dynamic or not) returns NO_DEFINED_SIZE if the size could not be obtained or the actual bin size (1 or more)
	 * otherise in case this is not an array bin kind or the evaluation failed returns zero */
	public int getArraySize(IHidEvaluator evaluator, ElementPath instancePath);
}
