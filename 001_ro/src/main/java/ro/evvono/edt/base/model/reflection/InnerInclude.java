package ro.evvono.edt.base.model.reflection;

import antlr.collections.AST;

import ro.evvono.dvt.model.reflection.LineInfo;

/**
 * Entity that describes a E file inclusion made in the source code.
 *
 */
public abstract class InnerInclude {

	/**
	 * Defines how an included module AST is merged and where it starts.
	 */
	public abstract void include(AST innerModule);

	public abstract LineInfo getStartLine(AST includeAST);
}
