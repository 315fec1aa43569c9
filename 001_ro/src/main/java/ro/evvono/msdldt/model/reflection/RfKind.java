/*
 * Names the kinds of reflection elements, each with a display name, and maps a model element to
 * its kind by its runtime class.
 */
package ro.evvono.msdldt.model.reflection;

import ro.evvono.dvt.model.reflection.IRfKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

public enum RfKind implements IRfKind {
	ACTOR("actor"), //$NON-NLS-1$
	SCENARIO("scenario"), //$NON-NLS-1$
	COMPONENT("component"), //$NON-NLS-1$
	ACTION("action"), //$NON-NLS-1$
	IMPORT_CLASS("import class"), //$NON-NLS-1$
	BUFFER("buffer"), //$NON-NLS-1$
	RESOURCE("resource"), //$NON-NLS-1$
	STATE("state"), //$NON-NLS-1$
	STREAM("stream"), //$NON-NLS-1$
	STRUCT("struct"), //$NON-NLS-1$
	BLOCK("block"), //$NON-NLS-1$
	PACKAGE("package"), //$NON-NLS-1$
	TYPE_ALIAS("type alias"), //$NON-NLS-1$
	ENUM_TYPE("enum type"), //$NON-NLS-1$
	ENUM_ITEM("enum item"), //$NON-NLS-1$
	FIELD("field"), //$NON-NLS-1$
	POOL("pool"), //$NON-NLS-1$
	METHOD("method"), //$NON-NLS-1$
	COVERSPEC("coverspec"),

	/**
	 * UNKNOWN has an empty name and is what of returns for null or for any element it does not
	 * match.
	 */
	UNKNOWN("");

	private String fName;

	private RfKind(String name) {
		this.fName = name;
	}

	@Override
	public String getName() {
		return fName;
	}

	/**
	 * Checks run in a fixed order and the first match wins; of never yields COMPONENT, ACTION,
	 * IMPORT_CLASS, BUFFER, RESOURCE, STATE, STREAM or POOL.
	 */
	public static RfKind of(IRfNamedElement element) {
		if (element instanceof RfStruct) {
			// An RfStruct whose struct kind is ACTOR or SCENARIO gets that kind; any other struct
			// falls through to STRUCT below.
			if (((RfStruct) element).getStructKind() == StructKind.ACTOR)
				return ACTOR;
			else
				if (((RfStruct) element).getStructKind() == StructKind.SCENARIO) {
					return SCENARIO;
				}
		}
		if (element instanceof RfStruct) {
			return STRUCT;
		}

		if (element instanceof RfTypeAlias) {
			return TYPE_ALIAS;
		}

		if (element instanceof RfEnumType) {
			return ENUM_TYPE;
		}

		if (element instanceof RfEnumItem) {
			return ENUM_ITEM;
		}

		if (element instanceof RfPackage) {
			return PACKAGE;
		}

		if (element instanceof RfBlock) {
			return BLOCK;
		}

		if (element instanceof RfMethod) {
			return METHOD;
		}

		if (element instanceof RfField) {
			return FIELD;
		}

		if (element instanceof RfCovergroup) {
			return COVERSPEC;
		}
		return UNKNOWN;
	}

}
