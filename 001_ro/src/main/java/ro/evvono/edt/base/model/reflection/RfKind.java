/*
 * Lists the kinds of reflection element, each with the display name returned by getName, and maps
 * an element to its kind. The static method of tests the element's class in a fixed order and
 * returns the first match, so an RfEnum is reported as an enum element before the broader scalar
 * type test. Elements that match no test fall back to UNKNOWN. Fields are split further by
 * constraint class, port type name and direction, or the type of the instance they hold.
 */
package ro.evvono.edt.base.model.reflection;

import ro.evvono.dvt.model.reflection.IRfKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * Kinds of reflection elements.
 *
 */
public enum RfKind implements IRfKind {

	UNIT("unit"),
	STRUCT("struct"),
	SEQUENCE("sequence"),
	FIELD("field"),
	CONSTRAINT("constraint"),
	ENUM_ELEMENT("enum element"),

	PORT_SIMPLE_IN("in simple port"),
	PORT_SIMPLE_OUT("out simple port"),
	PORT_SIMPLE_INOUT("inout simple port"),

	PORT_EVENT_IN("in event port"),
	PORT_EVENT_OUT("out event port"),
	PORT_EVENT_INOUT("inout event port"),

	PORT_BUFFER_IN("in buffer port"),
	PORT_BUFFER_OUT("out buffer port"),

	PORT_METHOD_IN("in method port"),
	PORT_METHOD_OUT("out method port"),

	PORT_INTERFACE_IN("in interface port"),
	PORT_INTERFACE_OUT("out interface port"),

	UNIT_INSTANCE("unit instance"),
	EVENT("event"),
	METHOD("method"),
	/**
	 * Shares the display name "method" with METHOD; only the constant tells them apart.
	 */
	ON_EVENT_METHOD("method"),

	TCM("time consuming method"),
	ARGUMENT("argument"),
	VARIABLE("variable"),
	COVER_ITEM("cover item"),
	COVER_CROSS("cover cross"),
	COVER_TRANSITION("cover transition"),


	PACKAGE("package"),
	SCALAR_TYPE("scalar type"),
	METHOD_TYPE("method type"),
	MODULE("module"),

	EXPECT("expect"),
	ASSUME("assume"),
	ASSERT("assert"),
	CHECK_THAT("check that"),

	MACRO("macro"),

	SDL_AGENT("agent"),
	SDL_SCENARIO("scenario"),
	SDL_ROLE("role"),
	
	SLN_ACTION("action"),
	SLN_COMPONENT("component"),
	SLN_COMPONENT_INSTANCE("sln_component_instance"),
	SLN_EXECUTABLE_INSTANCE("sln_executable_instance"),
	SLN_PLACE_INSTANCE("sln_place_instance"),
	SLN_THREAD_INSTANCE("sln_thread_instance"),
	SLN_TOKEN("token"),

	/**
	 * Empty display name for elements that match no test in of.
	 */
	UNKNOWN("");

	/**
	 * Associated type names that mark a field as a port of the matching family.
	 */
	private static final String ANY_METHOD_PORT = "any_method_port";
	private static final String ANY_BUFFER_PORT = "any_buffer_port";
	private static final String ANY_EVENT_PORT = "any_event_port";
	private static final String ANY_SIMPLE_PORT = "any_simple_port";
	private String fName;

	private RfKind(String name) {
		this.fName = name;
	}

	@Override
	public String getName() {
		return fName;
	}

	public static RfKind of(IRfNamedElement element) {

		// Package elements are recognised before any class test.
		if (RfStruct.isPackageElement(element, false)) {
			return PACKAGE;
		}

		// Must stay ahead of the RfScalarType test, since RfEnum extends RfScalarType and would
		// otherwise be reported as a scalar type.
		if (element instanceof RfEnum) {
			return ENUM_ELEMENT;
		}
		
		if (element instanceof RfMacro) {
			return MACRO;
		}
		
		if (element instanceof RfScalarType) {
			return SCALAR_TYPE;
		}

		if (element instanceof RfStruct) {

			// Struct subkinds are tested in this order and the first true test wins; a struct
			// passing none of them is a plain STRUCT.
			if (((RfStruct) element).isUnit()) {
				return UNIT;
			} else if(((RfStruct)element).isSLNAction()){
				return SLN_ACTION;
			}else if(((RfStruct)element).isSLNComponent()){
				return SLN_COMPONENT;
			}else if(((RfStruct)element).isSLNToken()){
				return SLN_TOKEN;
			}else if (((RfStruct) element).isSDLAgent()) {
				return SDL_AGENT;
			} else if (((RfStruct) element).isSDLScenario()) {
				return SDL_SCENARIO;
			} else if (((RfStruct) element).isSDLRole()) {
				return SDL_ROLE;
			} else if (((RfStruct) element).isLike("any_sequence")) {
				return SEQUENCE;
			} else if (element instanceof RfMethodType) {
				return METHOD_TYPE;
			} else {
				return STRUCT;
			}
		}

		if (element instanceof RfField) {

			String assocTypeName = ((RfField) element).getAssociatedTypeName();
			int direction = ((RfField) element).getDirection();

			// Handle constraints
			if (element instanceof RfFieldPropConstraint) {
				return CONSTRAINT;
			} else if (element instanceof RfFieldTypeConstraint) {
				return CONSTRAINT;
			}

			// Handle special cases
			if (element instanceof RfSLNTokenField) {

				// Direction 1 maps to in and 2 to out; a token field with any other direction is
				// not a port and ends as a plain FIELD below.
				if (direction == 1) {
					return PORT_SIMPLE_IN;
				} else if (direction == 2) {
					return PORT_SIMPLE_OUT;
				}
			} else if (ANY_SIMPLE_PORT.equals(assocTypeName)) {

				if (direction == 1) {
					return PORT_SIMPLE_IN;
				} else if (direction == 2) {
					return PORT_SIMPLE_OUT;
				} else {
					// Simple and event ports map any direction other than 1 or 2 to inout.
					return PORT_SIMPLE_INOUT;
				}
			} else if (ANY_EVENT_PORT.equals(assocTypeName)) {

				if (direction == 1) {
					return PORT_EVENT_IN;
				} else if (direction == 2) {
					return PORT_EVENT_OUT;
				} else {
					return PORT_EVENT_INOUT;
				}
			} else if (ANY_BUFFER_PORT.equals(assocTypeName)) {

				if (direction == 1) {
					// Buffer, method and interface ports have no inout kind: every direction other
					// than 1 is out.
					return PORT_BUFFER_IN;
				} else {
					return PORT_BUFFER_OUT;
				}

			} else if (ANY_METHOD_PORT.equals(assocTypeName)) {

				if (direction == 1) {
					return PORT_METHOD_IN;
				} else {
					return PORT_METHOD_OUT;
				}
			} else if (RfSpecman.isTLMPort(assocTypeName)) {

				if (direction == 1) {
					return PORT_INTERFACE_IN;
				} else {
					return PORT_INTERFACE_OUT;
				}
			} else {
				
				if (((RfField) element).isInstance()) {

					RfType type = ((RfField) element).getAssociatedBaseType();
					if (type instanceof RfStruct) {
						RfStruct straddle = (RfStruct) type;
						// A template instance is checked through the template struct it comes
						// from.
						if(type instanceof RfTemplateStructInstance){
							straddle = ((RfTemplateStructInstance) type).getTemplateStruct();
						}
						
						if (straddle.isLike("sln_component")) {
							return SLN_COMPONENT_INSTANCE;
						} else if (straddle.isLike("sln_place")) {
							return SLN_PLACE_INSTANCE;
						} else if (straddle.isLike("sln_thread")) {
							return SLN_THREAD_INSTANCE;
						} else if (straddle.isLike("sln_executable")) {
							return SLN_EXECUTABLE_INSTANCE;
						}
					}
					
					// Instance fields whose type is not an sln component, place, thread or
					// executable, or is not a struct at all, count as unit instances.
					return UNIT_INSTANCE;
				} else {
					// Simple fields
					return FIELD;
				}
			}

			return FIELD;
		}

		if (element instanceof RfArg) {
			return ARGUMENT;
		}

		if (element instanceof RfVar) {
			
			if (((RfVar) element).getEnclosingScope() instanceof RfCoverLayer) {
				// Inside a cover layer, variable kind 1 is a cross, 2 a transition and any other
				// value a plain item.
				if (((RfVar) element).getKind() == 1) {
					return COVER_CROSS;
				} else if (((RfVar) element).getKind() == 2) {
					return COVER_TRANSITION;
				} else {
					return COVER_ITEM;
				}
			} else {
				return VARIABLE;
			}
			
		}

		if (element instanceof RfEvent) {
			return EVENT;
		}

		if (element instanceof RfMethod) {

			RfMethod method = (RfMethod) element;

			// A method that is both time consuming and by event counts as TCM because that test
			// comes first.
			if (method.isTCM()) {
				return TCM;
			} else if (method.isByEvent()) {
				return ON_EVENT_METHOD;

			} else {
				return METHOD;
			}
		}

		if (element instanceof RfModule) {
			return MODULE;
		}

		if (element instanceof RfExpect) {

			// Expect elements that are not expects are reported as assumes.
			if (((RfExpect) element).isExpect()) {
				return EXPECT;
			} else {
				return ASSUME;
			}
		}

		if (element instanceof RfCheckThat) {
			return CHECK_THAT;
		}

		if (element instanceof RfAssert) {
			return ASSERT;
		}

		return UNKNOWN;
	}
}
