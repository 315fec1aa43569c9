/*
 * Names every kind of Verilog reflection element, each with a display name, and classifies a given
 * element into one kind. `of` first converts its argument with
 * `DesignUtils.toGenericDesignElement`, then tests the runtime type and flags of the result in a
 * fixed order, and the first match decides the kind. Anything that matches no test maps to
 * `UNKNOWN`, so callers always get a non-null constant.
 */
package ro.evvono.vlogdt.model.reflection;

import ro.evvono.dvt.model.reflection.IRfKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.vlogdt.model.reflection.ams.RfConnectRules;
import ro.evvono.vlogdt.model.reflection.ams.RfDiscipline;
import ro.evvono.vlogdt.model.reflection.ams.RfNature;
import ro.evvono.vlogdt.model.reflection.ams.RfNatureAttr;
import ro.evvono.vlogdt.model.reflection.ams.RfParamset;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

/**
 * Enumeration of all Vlog elements kinds
 */
public enum RfKind implements IRfKind {
	CONFIGURATION("configuration"),
	INTERFACE("interface"), //"interface" data type - test whether RfField.isInterfacePort()
	MODULE("module"),
	PRIMITIVE("primitive"),
	PROGRAM("program"),
	CHECKER("checker"),
	PACKAGE("package"),
	CLASS("class"),
	STRUCT("struct"),
	ENUM("enum"),
	UNION("union"),
	TYPEDEF("typedef"),
	DISCIPLINE("discipline"),
	NATURE("nature"),
	NATUREATTR("nature attribute"),
	PARAMSET("paramset"),
	LIBRARY("library"),
	
	GENERATE_BLOCK("generate block"),
	INSTANCE("instance"),
	CONNECT_RULES("connect rules"),

	TYPE_PARAMETER("type parameter"),
	ALIAS_PARAMETER("aliasparam"),
	DYNAMIC_PARAMETER("dynamicparam"),
	SPEC_PARAMETER("specparam"),
	LOCAL_PARAMETER("localparam"),
	PARAMETER("parameter"),
	MODPORT("modport"),
	CLOCKING_BLOCK("clocking block"),
	
	// Port types
	INTERFACE_PORT("interface port"),
	MODPORT_PORT("modport port"),
	INPUT_PORT("input port"),
	OUTPUT_PORT("output port"),
	INOUT_PORT("inout port"),
	REF_PORT("ref port"),
	PORT("port"), //plain port (in case it has no input/output type set)
	
	GENVAR("genvar"),
	COVERGROUP("covergroup"),
	COVERPOINT("coverpoint"),
	COVERCROSS("covercross"),
	CONSTRAINT("constraint"),
	CONSTRUCTOR("constructor"),
	FUNCTION("function"),
	TASK("task"),
	ASSERT("assert"),
	ASSUME("assume"),
	EXPECT("expect"),
	COVER("cover"),
	RESTRICT("restrict"),
	PROPERTY("property"),
	SEQUENCE("sequence"),	
	NET("net"),
	EVENT("event"),
	FIELD("field"),
	VARIABLE("variable"),
	ARGUMENT("argument"),
	ENUM_ITEM("enum item"),
	MACRO("macro"),
	SCALAR_TYPE("scalar type"),
	FRAGMENT("fragment"),
	FUNCTION_CALL("function call"),
	ACTION_BLOCK("block"),
	UNKNOWN("");

	/**
	 * Display name set once by the constructor and returned by `getName`.
	 */
	private String fName;

	private RfKind(String name) {
		fName = name;
	}
	
	@Override
	public String getName() {
		return fName;
	}
	
	/**
	 * Returns the kind of the converted element, not of the argument itself. If the converted
	 * element is null, every `instanceof` test fails and `UNKNOWN` is returned. Reordering the
	 * tests changes the result for elements that satisfy more than one of them.
	 */
	public static RfKind of(IRfNamedElement namedOrGenericElement) {
		
		IRfNamedElement elem = DesignUtils.toGenericDesignElement(namedOrGenericElement);

		if (elem instanceof RfField) {
			RfField field = (RfField) elem;

			// Port direction is tested before the interface and modport flags, so a port that
			// reports both input and interface is classed as `INPUT_PORT`. A port with none of
			// these flags becomes the plain `PORT`.
			if (field instanceof RfPort) {
				RfPort port = (RfPort) elem;
				if (port.isInput())
					return INPUT_PORT;
				else if (port.isOutput())
					return OUTPUT_PORT;
				else if (port.isInout())
					return INOUT_PORT;
				else if (port.isRef())
					return REF_PORT;
				else if (port.isInterfacePort())
					return INTERFACE_PORT;
				else if (port.isModportPort())
					return MODPORT_PORT;
				else
					return PORT;
			}

			// Variable and net are tested before `RfInstance` and the parameter flags. A field
			// that is a variable and also an `RfInstance` is therefore reported as `VARIABLE`.
			if (field.isVariable())
				return VARIABLE;

			if (field.isNet())
				return NET;

			if (field instanceof RfInstance)
				return INSTANCE;

			// The local, spec, alias, dynamic and type parameter flags are tested before the
			// general `isParameter`, so the more specific kind wins when a field sets several of
			// these flags.
			if (field.isLocalParameter())
				return LOCAL_PARAMETER;

			if (field.isSpecParam())
				return SPEC_PARAMETER;

			if (field.isAliasParam())
				return ALIAS_PARAMETER;

			if (field.isDynamicParam())
				return DYNAMIC_PARAMETER;

			if (field.isTypeParameter())
				return TYPE_PARAMETER;

			if (field.isParameter())
				return PARAMETER;

			if (field.isArgument())
				return ARGUMENT;

			if (field.isGenvar())
				return GENVAR;

			if (field.isEvent())
				return EVENT;

			// Plain enum elements and enum range elements both map to the same `ENUM_ITEM` kind.
			if (field.isEnumElement() || field.isEnumRangeElement())
				return ENUM_ITEM;

			if (field instanceof RfCoverpoint) 
				return COVERPOINT;

			if (field instanceof RfCovercross) 
				return COVERCROSS;

			// Any field that matched none of the earlier tests, including a coverpoint or
			// covercross that also set a flag tested earlier, falls back to `FIELD`.
			return FIELD;
		}

		// Constructor is tested before task, and any other function is `FUNCTION`.
		if (elem instanceof RfFunction) {
			if (((RfFunction)elem).isConstructor())
				return CONSTRUCTOR;

			if (((RfFunction)elem).isTask())
				return TASK;

			return FUNCTION;
		}

		if (elem instanceof RfTypeAlias)
			return TYPEDEF;

		if (elem instanceof RfClass)
			return CLASS;

		// Union is tested before enum, and a struct with neither flag is `STRUCT`.
		if (elem instanceof RfStruct) {
			RfStruct struct = (RfStruct) elem;

			if (struct.isUnion())
				return UNION;

			if (struct.isEnum())
				return ENUM;

			return STRUCT;
		}

		if (elem instanceof RfModule)
			return MODULE;
		
		if (elem instanceof RfInterface)
			return INTERFACE;

		if (elem instanceof RfModport)
			return MODPORT;

		if (elem instanceof RfClockingBlock)
			return CLOCKING_BLOCK;

		if (elem instanceof RfCovergroup)
			return COVERGROUP;

		if (elem instanceof RfConstraint)
			return CONSTRAINT;

		// If none of the five flags is set, this block does not return. Control falls through to
		// the remaining type tests and ends at `UNKNOWN`.
		if (elem instanceof RfAssertExpect) {
			RfAssertExpect assertExpect = (RfAssertExpect) elem;

			if (assertExpect.isAssert())
				return ASSERT;

			if (assertExpect.isAssume())
				return ASSUME;

			if (assertExpect.isExpect())
				return EXPECT;

			if (assertExpect.isCover())
				return COVER;

			if (assertExpect.isRestrict())
				return RESTRICT;
		}

		if (elem instanceof RfPackage)
			return PACKAGE;

		if (elem instanceof RfGenerateBlock)
			return GENERATE_BLOCK;

		if (elem instanceof RfPrimitive)
			return PRIMITIVE;

		if (elem instanceof RfProgram)
			return PROGRAM;

		if (elem instanceof RfChecker)
			return CHECKER;

		if (elem instanceof RfConfiguration)
			return CONFIGURATION;

		if (elem instanceof RfConnectRules)
			return CONNECT_RULES;

		if (elem instanceof RfDiscipline)
			return DISCIPLINE;

		if (elem instanceof RfFragment)
			return FRAGMENT;

		if (elem instanceof RfFunctionCall)
			return FUNCTION_CALL;

		if (elem instanceof RfNature)
			return NATURE;

		if (elem instanceof RfNatureAttr)
			return NATUREATTR;

		if (elem instanceof RfParamset)
			return PARAMSET;

		if (elem instanceof RfScalarType)
			return SCALAR_TYPE;

		if (elem instanceof VlogMacroInfo)
			return MACRO;

		// A property/sequence element without the property flag is always reported as `SEQUENCE`.
		if (elem instanceof RfPropertySequence) {
			if (((RfPropertySequence)elem).isProperty())
				return PROPERTY;

			return SEQUENCE;
		}

		if (elem instanceof RfLibrary)
			return LIBRARY;

		if (elem instanceof RfActionBlock)
			return ACTION_BLOCK;

		return UNKNOWN;
	}
}
