/*
 * Maps a reflection model element to a kind that carries a display name. The static of method
 * tests the element's class in a fixed order: a struct whose struct kind is actor or scenario
 * becomes ACTOR or SCENARIO, any other struct becomes STRUCT, and an element matching no listed
 * type, including null, becomes UNKNOWN.
 */
package ro.evvono.msdldt.model.reflection;

import ro.evvono.dvt.model.reflection.IRfKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * Kinds of elements. 
 */
public enum RfKind implements IRfKind {
	ACTOR("actor"), SCENARIO("scenario"), COMPONENT("component"), ACTION("action"), IMPORT_CLASS("import class"), BUFFER("buffer"), 
	RESOURCE("resource"), STATE("state"), STREAM("stream"), STRUCT("struct"), BLOCK("block"), PACKAGE("package"), TYPE_ALIAS("type alias"), 
	ENUM_TYPE("enum type"), ENUM_ITEM("enum item"), FIELD("field"), POOL("pool"), 
	/**
	 * UNKNOWN has an empty name and is what of returns when no type test matches.
	 */
	METHOD("method"), COVERSPEC("coverspec"), UNKNOWN("");
	
	/**
	 * Kind name.
	 */
	private String fName;
			
	private RfKind(String name) {
		fName = name;
	}
	
	/**
	 * @return kind name.
	 */
	public String getName() {
		return fName;
	}
	
	/**
	 * Object kind.
	 * 
	 * @param element named element.
	 * @return element kind.
	 */
	public static RfKind of(IRfNamedElement element) {
		// The actor and scenario struct kinds are checked first because the general struct test
		// below would otherwise claim them as STRUCT.
		if (element instanceof RfStruct) {
			if (((RfStruct)element).getStructKind() == StructKind.ACTOR) {
				return ACTOR;
			} else if (((RfStruct)element).getStructKind() == StructKind.SCENARIO) {
				return SCENARIO;
			}
		}
		if (element instanceof RfStruct) {
			return STRUCT;
		} else if (element instanceof RfTypeAlias) {
			return TYPE_ALIAS;
		} else if (element instanceof RfEnumType) {
			return ENUM_TYPE;
		} else if (element instanceof RfEnumItem) {
			return ENUM_ITEM;
		} else if (element instanceof RfPackage) {
			return PACKAGE;
		} else if (element instanceof RfBlock) {
			return BLOCK;
		} else if (element instanceof RfMethod) {
			return METHOD;
		} else if (element instanceof RfField) {
			return FIELD;
		} else if (element instanceof RfCovergroup) {
			return COVERSPEC;
		} 
		return UNKNOWN;
	}
	
}
