/*
 * Defines the kinds a reflection element can have, each with a display name, and classifies a
 * given element into one of them. Classification goes through a fixed chain of type and sub-kind
 * tests, so the first test that matches decides the kind. Structs are split further by their
 * struct kind, and fields by whether they are pools.
 */
package ro.evvono.pssdt.model.reflection;

import ro.evvono.dvt.model.reflection.IRfKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * Kinds of reflection elements.
 * 
 */
public enum RfKind implements IRfKind {
	COMPONENT("component"),
	ACTION("action"),
	IMPORT_CLASS("import class"),
	BUFFER("buffer"),
	RESOURCE("resource"),
	STATE("state"),
	STREAM("stream"),
	STRUCT("struct"),
	BLOCK("block"),
	PACKAGE("package"),
	TYPE_ALIAS("type alias"),
	ENUM_TYPE("enum type"),
	ENUM_ITEM("enum item"),
	FIELD("field"),
	POOL("pool"),
	METHOD("method"),
	COVERSPEC("coverspec"),
	/**
	 * Has an empty display name. It is returned for any element that matches none of the tests in
	 * of, including null, because instanceof is false for null.
	 */
	UNKNOWN("");
	
	private String fName;
	RfKind(String name){
		fName = name;
	}
	
	public String getName(){
		return fName;
	}
	
	/**
	 * The struct checks with a specific StructKind must come before the plain RfStruct test, or
	 * every struct would be reported as STRUCT. Both ACTION and ACTION_ABSTRACT map to ACTION.
	 */
	public static RfKind of(IRfNamedElement element) {
		if (element instanceof RfStruct && ((RfStruct) element).getStructKind() == StructKind.COMPONENT) {
			return COMPONENT;
		}
		if (element instanceof RfStruct && ((RfStruct) element).getStructKind() == StructKind.ACTION) {
			return ACTION;
		}
		if (element instanceof RfStruct && ((RfStruct) element).getStructKind() == StructKind.ACTION_ABSTRACT) {
			return ACTION;
		}
		if (element instanceof RfStruct && ((RfStruct) element).getStructKind() == StructKind.IMPORT_CLASS) {
			return IMPORT_CLASS;
		}
		if (element instanceof RfStruct && ((RfStruct) element).getStructKind() == StructKind.BUFFER) {
			return BUFFER;
		}
		if (element instanceof RfStruct && ((RfStruct) element).getStructKind() == StructKind.RESOURCE) {
			return RESOURCE;
		}
		if (element instanceof RfStruct && ((RfStruct) element).getStructKind() == StructKind.STATE) {
			return STATE;
		}
		if (element instanceof RfStruct && ((RfStruct) element).getStructKind() == StructKind.STREAM) {
			return STREAM;
		}
		
		// Catches structs whose kind is not tested above.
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
		    // A pool field is reported as POOL rather than FIELD.
		    if (((RfField) element).isPool()) {
		        return POOL;
		    }
			return FIELD;
		}
		if (element instanceof RfCovergroup) {
			return COVERSPEC;
		}
		return UNKNOWN;
	}
}
