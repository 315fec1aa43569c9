/*
 * Models a VHDL attribute as an RfVariable tagged with one of three kinds: range, type or value.
 * The kind is set by either constructor or by init, and each of the three passes the same two
 * numeric arguments on to RfVariable.
 */
package ro.evvono.vhdldt.model.reflection;

import ro.evvono.dvt.model.reflection.IRfNamedElement;

public class RfAttribute extends RfVariable {

	private static final long serialVersionUID = 1L;


	/** Attribute kind */
	public enum AttributeKind {
		RANGE, TYPE, VALUE
	}


	// hold the kind of this attribute defining the type
	protected AttributeKind kind;

	public RfAttribute(String name, DataType dataType, AttributeKind kind) {
		super(name, 1, 1048576, null, dataType, null);
		this.kind = kind;
	}

	public RfAttribute(IRfNamedElement elementType, String name, AttributeKind kind) {
		super(name, 1, 1048576, elementType);
		this.kind = kind;
	}

	/**
	 * Re-runs RfVariable.init on an existing instance and replaces its kind, mirroring the first
	 * constructor.
	 */
	public void init(DataType dataType, String name, AttributeKind kind) {
		super.init(name, 1, 1048576, null, dataType, null);
		this.kind = kind;
	}

	/**
	 * Each of these predicates matches exactly one kind, so a null kind makes all three return
	 * false.
	 */
	public boolean isRange() {
		if(kind == AttributeKind.RANGE) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isType() {
		if(kind == AttributeKind.TYPE) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isValue() {
		if(kind == AttributeKind.VALUE) {
			return true;
		} else {
			return false;
		}
	}
}
