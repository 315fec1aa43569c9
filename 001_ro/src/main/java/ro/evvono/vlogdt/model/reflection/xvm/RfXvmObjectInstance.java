/*
 * One named occurrence of an `RfXvmObject`, usually reached through a left-hand field, optionally
 * marked as an array, and carrying the create calls recorded for it. The named element is the
 * field when present, else the object's class. Equality uses the name, the array flag and the
 * object but not the field, which lets `RfXvmObject` find a stored instance from an equal probe.
 */
package ro.evvono.vlogdt.model.reflection.xvm;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfVHBreadcrumbElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.vlogdt.model.reflection.RfField;

public class RfXvmObjectInstance extends RfXvmBase implements IRfVHBreadcrumbElement {
	private static final long serialVersionUID = 2L;

	/**
	 * `getCreateCalls` hands out this list itself, not a copy, so changes made through it show
	 * here.
	 */
	private List<RfXvmFactory.XVMCreateCall> methodCalls = new ArrayList<RfXvmFactory.XVMCreateCall>();
	private RfField lhField;
	@NotNull
	private RfXvmObject object;
	private String name;
	private boolean isArray;

	public RfXvmObjectInstance(String instName, RfField lhField, RfXvmObject object) {
		name = instName;
		this.lhField = lhField;
		this.object = object;
	}

	public List<RfXvmFactory.XVMCreateCall> getCreateCalls() {
		return methodCalls;
	}

	public RfXvmObject getObject() {
		return object;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public IRfScopeElement getEnclosingScope() {
		return getNamedElement().getEnclosingScope();
	}

	/**
	 * The name takes part in `hashCode`, so renaming an instance already held as a key in an
	 * `RfXvmObject` leaves it under its old hash.
	 */
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		if (name == null || object == null)
			return "";

		// For example, name `m` with the array flag set and an object whose class is named `C`
		// gives `"m[] : C"`.
		return name + (isArray ? "[]" : "") + " : " + object.getName();
	}

	void setArray() {
		isArray = true;
	}

	public boolean isArray() {
		return isArray;
	}

	@Override
	public IRfNamedElement getNamedElement() {
		// After `deepClean` both references are null, so this returns null and `getEnclosingScope`
		// then throws `NullPointerException`.
		return (lhField != null) ? lhField : (object != null) ? object.getNamedElement() : null;
	}

	public RfField getLHField() {
		return lhField;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// 1231 and 1237 are the values `Boolean.hashCode` uses for true and false.
		result = prime * result + (isArray ? 1231 : 1237);
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((object == null) ? 0 : object.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		RfXvmObjectInstance other = (RfXvmObjectInstance) obj;
		if (isArray != other.isArray)
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (object == null) {
			if (other.object != null)
				return false;
		} else if (!object.equals(other.object))
			return false;
		return true;
	}

	@Override
	public void deepClean() {
		// The list is cleared rather than nulled, so `getCreateCalls` still returns a list; the
		// array flag is left as it was.
		methodCalls.clear();
		lhField = null;
		object = null;
		name = null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<? extends IRfVHBreadcrumbElement> getAllVHChildren() {
		// Lists the child instances of the object's type, so every instance of the same object
		// shares the same children.
		return RfXvmFactory.getChildInstances(object);
	}
}
