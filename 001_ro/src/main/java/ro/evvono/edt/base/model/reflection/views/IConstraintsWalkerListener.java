package ro.evvono.edt.base.model.reflection.views;

import antlr.collections.AST;

/**
 * An interface to receive notification of an identifier found in a constraint body
 * 
 *
 */
public interface IConstraintsWalkerListener
{
	/**
	 * An identifier was detected
	 * @param walker  the source 
	 * @param identifier the identifier node
	 * @param kind the constraint kind
	 */
	public void idInConstraint(ConstraintsWalker walker, AST identifier,
	                           RfConstraintKind kind);
}
