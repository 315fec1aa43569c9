package ro.evvono.edt.base.model.reflection;

import ro.evvono.dvt.model.reflection.IRfKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * Kinds are grouped as types, struct members, method-like members, then others; several kinds
 * share a display name, so getName() does not identify a kind uniquely.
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
	 * Shares the name "method" with METHOD, so only the constant tells an on-event method from a
	 * plain one.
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
	 * Fallback returned by of() when no other branch matches the element.
	 */
	UNKNOWN(""),
	;

	private String fName;
	private static final String ANY_METHOD_PORT = "any_method_port";
	private static final String ANY_BUFFER_PORT = "any_buffer_port";
	private static final String ANY_EVENT_PORT = "any_event_port";
	private static final String ANY_SIMPLE_PORT = "any_simple_port";

	private RfKind(String aName) {
		fName = aName;
	}

	@Override
	public String getName() {
		return fName;
	}
	
	/**
	 * Branch order matters: the package check runs before any instanceof test, and RfStruct
	 * subclasses must be tested before the general RfStruct branch to keep their own kind.
	 */
	public static RfKind of(IRfNamedElement e) {
		if (RfStruct.isPackageElement(e, false)) {
			return RfKind.PACKAGE;
		}
		else if (e instanceof RfEnum) {
			return RfKind.ENUM_ELEMENT;
		}
		else if (e instanceof RfMacro) {
			return MACRO;
		}
		else if (e instanceof RfScalarType) {
			return SCALAR_TYPE;
		}
		else if (e instanceof RfStruct) {
			// The struct predicates are checked in a fixed order; a struct that satisfies several
			// gets the first matching kind, e.g. a unit that is also like any_sequence is reported
			// as UNIT.
			if (((RfStruct)e).isUnit()) {
				return UNIT;
			}
			else if (((RfStruct)e).isSLNAction()) {
				return SLN_ACTION;
			}
			else if (((RfStruct)e).isSLNComponent()) {
				return SLN_COMPONENT;
			}
			else if (((RfStruct)e).isSLNToken()) {
				return SLN_TOKEN;
			}
			else if (((RfStruct)e).isSDLAgent()) {
				return SDL_AGENT;
			}
			else if (((RfStruct)e).isSDLScenario()) {
				return SDL_SCENARIO;
			}
			else if (((RfStruct)e).isSDLRole()) {
				return SDL_ROLE;
			}
			else if (((RfStruct)e).isLike("any_sequence")) {
				return SEQUENCE;
			}
			// Reached only for structs matching none of the predicates above, so a method type
			// that is also a unit is still reported as UNIT.
			if (e instanceof RfMethodType) {
				return RfKind.METHOD_TYPE;
			}
			return RfKind.STRUCT;
		}
		else if (e instanceof RfField) {
			String fieldTypeName = ((RfField)e).getAssociatedTypeName();
			int direction = ((RfField)e).getDirection();
			
			// Constraint subclasses are tested before any type-name check, so a constraint never
			// becomes a port kind.
			if (e instanceof RfFieldPropConstraint) {
				return CONSTRAINT;
			}
			else if (e instanceof RfFieldTypeConstraint) {
				return CONSTRAINT;
			}
			else if (e instanceof RfSLNTokenField) {
				// A token field with direction other than 1 or 2 falls out of this branch and ends
				// as FIELD, not as an inout port.
				if (direction == 1)
					return PORT_SIMPLE_IN;
				else if (direction == 2) {
					return PORT_SIMPLE_OUT;
				}
			}
			else if (ANY_SIMPLE_PORT.equals(fieldTypeName)) {
				if (direction == 1)
					return PORT_SIMPLE_IN;
				else if (direction == 2) {
					return PORT_SIMPLE_OUT;
				}
				return PORT_SIMPLE_INOUT;
			}
			else if (ANY_EVENT_PORT.equals(fieldTypeName)) {
				if (direction == 1) {
					return PORT_EVENT_IN;
				}
				else if (direction == 2) {
					return PORT_EVENT_OUT;
				}
				return PORT_EVENT_INOUT;
			}
			else if (ANY_BUFFER_PORT.equals(fieldTypeName)) {
				// Buffer, method and interface ports have no inout kind: any direction other than
				// 1 yields the OUT kind.
				if (direction == 1) {
					return PORT_BUFFER_IN;
				}
				return PORT_BUFFER_OUT;
			}
			else if (ANY_METHOD_PORT.equals(fieldTypeName)) {
				if (direction == 1) {
					return PORT_METHOD_IN;
				}
				return PORT_METHOD_OUT;
			}
			else if (RfSpecman.isTLMPort(fieldTypeName)) {
				if (direction == 1) {
					return PORT_INTERFACE_IN;
				}
				return PORT_INTERFACE_OUT;
			}
			else if (((RfField)e).isInstance()) {
				RfType baseType = ((RfField)e).getAssociatedBaseType();
				if (baseType instanceof RfStruct) {
					RfStruct st = (RfStruct) baseType;
					// For a template instance the template struct is tested instead of the
					// instance.
					if (baseType instanceof RfTemplateStructInstance) {
						st = ((RfTemplateStructInstance) baseType).getTemplateStruct();
					}
					if (st.isLike("sln_component")) 
						return SLN_COMPONENT_INSTANCE;
					if (st.isLike("sln_place"))
						return SLN_PLACE_INSTANCE;
					if (st.isLike("sln_thread")) 
						return SLN_THREAD_INSTANCE;
					if (st.isLike("sln_executable")) 
						return SLN_EXECUTABLE_INSTANCE;
				}
				// Any instance field whose base type matches none of the sln_ types, or is not a
				// struct, is reported as UNIT_INSTANCE.
				return UNIT_INSTANCE;
			}
			return FIELD;
		}
		else if (e instanceof RfArg) {
			return ARGUMENT;
		}
		else if (e instanceof RfVar) {
			// Variables count as cover entries only inside a cover layer; there kind 1 is a cross,
			// 2 a transition and anything else an item.
			if (e.getEnclosingScope() instanceof RfCoverLayer) {
				if (((RfVar) e).getKind() == 1) {
					return COVER_CROSS;
				}
				else if (((RfVar) e).getKind() == 2) {
					return COVER_TRANSITION;
				}
				return COVER_ITEM;
			}
			return VARIABLE;
		}
		else if (e instanceof RfEvent) {
			return EVENT;
		}
		else if (e instanceof RfMethod) {
			RfMethod m = (RfMethod) e;
			// TCM is tested first, so a method that is both time-consuming and by-event is
			// reported as TCM.
			if (m.isTCM()) return TCM;
			if (m.isByEvent()) return ON_EVENT_METHOD;
			return METHOD;
		}
		else if (e instanceof RfModule) {
			return MODULE;
		}
		else if (e instanceof RfExpect) {
			if (((RfExpect) e).isExpect()) {
				return EXPECT;
			}
			return ASSUME;
		}
		else if (e instanceof RfCheckThat) {
			return CHECK_THAT;
		}
		else if (e instanceof RfAssert) {
			return ASSERT;
		}
		return UNKNOWN;
	}
	
}
