/*
 * A variable-like model element that also records one of three attribute kinds, read back through
 * isRange, isType and isValue.
 */
package ro.evvono.vhdldt.model.reflection;

import ro.evvono.dvt.model.reflection.IRfNamedElement;

public class RfAttribute extends RfVariable {

	private static final long serialVersionUID = 1L;


	public enum AttributeKind {RANGE, TYPE, VALUE}

	protected AttributeKind kind;

	/**
	 * Both constructors and init pass the same fixed pair of numbers to the superclass, so a
	 * change to one call should be made in all three.
	 */
	public RfAttribute(String name, DataType type, AttributeKind kind) {
		super(name, 1, 1048576, null, type, null);
		this.kind = kind;
	}

	public RfAttribute(IRfNamedElement target, String name, AttributeKind kind) {
		super(name, 1, 1048576, target);
		this.kind = kind;
	}

	public void init(DataType type, String name, AttributeKind kind) {
		super.init(name, 1, 1048576, null, type, null);
		this.kind = kind;
	}

	/**
	 * If kind is null, which the constructors allow, all three predicates return false.
	 */
	public boolean isRange() {
		return kind == AttributeKind.RANGE;
	}

	public boolean isType() {
		return kind == AttributeKind.TYPE;
	}

	public boolean isValue() {
		return kind == AttributeKind.VALUE;
	}

}
