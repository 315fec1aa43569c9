package ro.evvono.dvt.model.reflection.semantic.extension;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;

/**
  * Visitor interface for HID tree objects
  */
public interface IHidVisitor<K extends IHidObject> {
	/**
	 * Hooks with empty defaults, so a visitor overrides only the callbacks it needs.
	 */
	default void setHolder(IHidHolder holder) {
	}

	default void setParserPath(ParserPath path) {
	}

	// for HidConstraintScope
	default void setScope(IRfNamedElement scope) {
	}
	default void endScope(IRfNamedElement scope) {
	}

	/**
	  * Received all HID objects that exist in the tree.
	  *
	  * Tells the visitor's parser to enter the HID object.
	  */
	public boolean visit(K hidObject);

	/**
	  * The type of HID objects received by this visitor.
	  */
	public Class<K> getType();

	/** controled from caller.
	 * if enter <code>false</code> : will not visit parse path relative (while referencing) elements.
	 */
	default boolean visitParserPath(ParserPath path) {
		return true;
	}

	/** controled from visitor.
	 * - if <code>true</code>     : will visit also instances elements in bound cases;
	 * - if <code>false</code>     : will NOT visit declaration elements in bound cases.
	 */
	default boolean enterBindInstances() {
		// Defaults keep traversal narrow: bound instances, encrypted holders and data types are
		// skipped unless the visitor opts in.
		return false;
	}

	/** controled from visitor.
	* - if <code>true</code>     : will visit also encrypted holders code;
	* - if <code>false</code>     : will NOT visit elements found within encrypted blocks.
	*/
	default boolean enterEncryptedHolder() {
		return false;
	}

	/** controlled from visitor.
	 * - if <code>true</code>     : will visit also data types;
	 * - if <code>false</code>     : will NOT visit elements found within data types.
	 */
	default boolean enterDataTypes() {
		return false;
	}
	/** controlled from visitor.
	 * - if <code>true</code>     : will visit also method arguments;
	 * - if <code>false</code>     : will NOT visit method arguments.
	 */
	default boolean enterMethodArguments() {
		// Unlike the other opt-in flags, method arguments are visited by default.
		return true;
	}
}
