package ro.evvono.edt.base.r2lparser;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.edt.base.model.reflection.Determinant;
import ro.evvono.edt.base.model.reflection.IRfScope;
import ro.evvono.edt.base.model.reflection.RfNamedElement;

/**
 * Carries the scope and type path reached while parsing; copies are made so that changes to one
 * path do not affect another.
 */
public class R2LScopeContainer {

	public IRfScope scope;
	public List<String> path;
	/**
	 * true if the next proposal is a number
	 */
	public boolean isNumber;

	public RfNamedElement element;

	/**
	 * Holds information about the current determinant for this r2l scope
	 */
	public Determinant scopeDeterminant;

	/**
	 * A null container leaves every field at its default; scopeDeterminant is not copied.
	 */
	public R2LScopeContainer(R2LScopeContainer container) {
		if (container == null)
			return;
		this.scope = container.scope;
		this.isNumber = container.isNumber;
		this.element = container.element;
		// The path list is copied so later edits do not change the original container.
		if (container.path != null)
			this.path = new ArrayList<String>(container.path);
	}

	public R2LScopeContainer(IRfScope scope) {
		this.scope = scope;
	}

}
