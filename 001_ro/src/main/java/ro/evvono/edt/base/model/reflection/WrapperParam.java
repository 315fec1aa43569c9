package ro.evvono.edt.base.model.reflection;

import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.utils.parser.CommentBlock;

/**
 * An EParser wrapper for a template parameter.
 *
 */
public class WrapperParam {
	/** Parameter that has a type for value */
	public static final int TEMPLATE_PARAM_TYPE = 0;
	/** Parameter that has an expression for value */
	public static final int TEMPLATE_PARAM_EXPR = 1;
	
	/** The name of the template parameter. */
	public String name;
	
	/** The line of the template parameter. */
	public LineInfo line;
	
	/** The kind of the template parameter: type or expression. */
	public int kind;
	
	/** The type of the value. */
	public WrapperType typeValue;
	
	/**
	 * Set by the parser after construction; the constructors leave it null.
	 */
	public CommentBlock comment;
	
	/**
	 * Instantiates a new EParser template parameter with a given name.
	 *
	 * @param aName the name
	 */
	public WrapperParam(String aName) {
		// A named parameter starts as TEMPLATE_PARAM_TYPE; the no-argument constructor leaves kind
		// at 0, which has the same value.
		name = aName;
		kind = TEMPLATE_PARAM_TYPE;
	}

	/**
	 * Instantiates a new EParser template parameter with no name defined.
	 */
	public WrapperParam() {
	}
	
	@Override
	public String toString() {
		// Returns null for a parameter created without a name.
		return name;
	}
}
