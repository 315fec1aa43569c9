package ro.evvono.pssdt.r2lparser;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.pssdt.model.reflection.IRfScope;
import ro.evvono.pssdt.model.reflection.RfNamedElement;

/**
 * Defines a container holding the data associated to a scope in which
 * the user writes R2L code.
 */
public class R2LScopeContainer {

	/**
	 * The reference of the scope element of this scope container.
	 */
	public IRfScopeElement scope;

	/**
	 * The path to the `scope' element.
	 */
	public List<String> path;
	
	/**
	 * Set when the scope being completed is a numeric value.
	 */
	public boolean isNumber;
	
	public boolean isWhen;
	
	/**
	 * Describes the way the `scope' is accessed (1 for static access).
	 */
	public int accessKind;

	/**
	 * Whether overriding the field type is disabled.
	 */
	public boolean disableTypeOverride;
	
	/**
	 * The element reached just before this scope on the access path; it is used to block invalid
	 * previous-state chains.
	 */
	public RfNamedElement prevElement;

	/**
	 * Creates a new R2L scope container from another R2L scope.
	 * @param container
	 */
	public R2LScopeContainer(R2LScopeContainer container) {
		// A null source leaves every field at its default.
		if (container == null) {
			return;
		}
		scope = container.scope;
		isNumber = container.isNumber;
		disableTypeOverride = container.disableTypeOverride; 
		// The path list is copied so the two containers never share it. The remaining fields are
		// not copied: isWhen, accessKind and prevElement start at their defaults.
		if (container.path != null) {
			path = new ArrayList<>(container.path);
		}
	}
	
	/**
	 * Creates a new R2L scope container for the given initial scope.
	 * @param initialScope
	 */
	public R2LScopeContainer(IRfScope initialScope) {
		scope = initialScope;
	}
}
