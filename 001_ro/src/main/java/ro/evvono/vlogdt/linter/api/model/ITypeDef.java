package ro.evvono.vlogdt.linter.api.model;

/**
 * getType returns the direct alias target, while getFinalType resolves chained aliases.
 */
public interface ITypeDef extends ISourceElement, IType {

	/**
	 * Return the type (as seen in source)
	 */
	public IType getType();

	/**
	 * Return the final type of this alias
	 */
	public IType getFinalType();
}
