/*
 * Caches the project's built-in types, looking each one up lazily through RfProject.getType by
 * package and name on the first accessor call and returning the stored reference afterwards.
 * Callers reach every type through its accessor method. clean() nulls every type field, so the
 * next accessor call repeats the lookup. A lookup that yields null leaves the field null, so that
 * accessor keeps retrying on each call until a type is found. getParamExpr keeps a separate
 * name-keyed cache of template parameters, which clean() does not reset.
 */
package ro.evvono.edt.base.model.reflection;

import java.util.HashMap;
import java.util.Map;

public class RfTypesUtil {
	
	/**
	 * Each type field starts null and is filled only by its own accessor; null means either not
	 * looked up yet or not found by the last lookup.
	 */
	private RfType          globalType;
	private RfType          ntvStructType;
	private RfTemplateStruct simplePortType;
	private RfTemplateStruct methodPortType;
	private RfTemplateStruct bufferPortType;
	private RfTemplateStruct interfacePortType;
	private RfTemplateStruct tlmSocketPortType;
	private RfTemplateStruct eventPortType;
	private RfTemplateStruct anyUnitType;
	private RfTemplateStruct anyStructType;
	private RfTemplateStruct baseStructType;
	private RfStruct 		slnComponentType;
	private RfStruct 		sdlAgentType;
	private RfStruct 		slnActionType;
	private RfStruct 		sdlScenarioType;
	private RfStruct 		slnUserStructType;
	private RfStruct 		slnTokenType;
	private RfType 			realType;
	private RfType 			uintType;
	private RfType 			intType;
	private RfType 			boolType;
	private RfType 			bitType;
	private RfType 			byteType;
	private RfType 			timeType;
	private RfType 			setType;
	private RfType 			stringType;
	private RfType			primitiveDescType;
	private RfType			structDescType;
	private RfType			enumDescType;
    private RfType			lintRuleIdType;
	private RfStruct        absTokenType;

	/**
	 * The single source for every lookup; it is fixed in the constructor and never replaced.
	 */
	private RfProject project;
	/**
	 * Keyed by parameter name alone; entries live as long as this object and survive clean().
	 */
	private Map<String, RfTemplateParam> paramExprs = new HashMap<String, RfTemplateParam>();
	
	public RfTypesUtil(RfProject project) {
		super();
		this.project = project;
	}
	
	/**
	 * Clears all cached types so that they are looked up again in the project.
	 */
	public void clean() {
		// Every cached type field must be nulled here; a field added above but missing from this
		// list would keep its old type after clean().
		globalType = null;
		ntvStructType = null;
		
		simplePortType = null;
		methodPortType = null;
		bufferPortType = null;
		interfacePortType = null;
		tlmSocketPortType = null;
		eventPortType = null;
		anyUnitType = null;
		anyStructType = null;
		baseStructType = null;
		slnComponentType = null;
		sdlAgentType = null;
		slnActionType = null;
		sdlScenarioType = null;
		slnUserStructType = null;
		slnTokenType = null;
		realType = null;
		uintType = null;
		intType = null;
		boolType = null;
		bitType = null;
		byteType = null;
		timeType = null;
		setType = null;
		stringType = null;
		primitiveDescType = null;
		structDescType=null;
		enumDescType=null;
		lintRuleIdType=null;
		absTokenType=null;
	}
	
	/**
	 * @return the e global struct
	 */
	public RfType GLOBAL_TYPE() {
		// Unlike the other accessors, this one resolves through the project's Specman object
		// rather than getType, so getSpecman() must return non-null on the first call.
		if(globalType==null)
			globalType = project.getSpecman().getGlobalStruct();
		return globalType;
	}
	
	/**
	 * @return the ntv base struct
	 */
	public RfType NTV_STRUCT_TYPE() {
		// Every getType call in this class passes "main" or "sdl", true, a number and -1. The
		// number is 2 for real, uint, int, bool, bit, byte, time, string and lint_rule_id, and 1
		// for every other lookup.
		if(ntvStructType==null)
			ntvStructType = project.getType("main", true, 1, "ntv", -1);
		return ntvStructType;
	}
	
	/**
	 * @return the simple port base type
	 */
	public RfTemplateStruct SIMPLE_PORT_TYPE() {
		// The cast throws ClassCastException if the project resolves this name to another kind of
		// type. A null result passes the cast and is simply looked up again on the next call.
		if(simplePortType==null)
			simplePortType = (RfTemplateStruct)project.getType("main", true, 1, "any_simple_port", -1); 
		return simplePortType;
	}
	
	/**
	 * @return the method port base type
	 */
	public RfTemplateStruct METHOD_PORT_TYPE() {
		if(methodPortType==null)
			methodPortType = (RfTemplateStruct)project.getType("main", true, 1, "any_method_port", -1); 
		return methodPortType;
	}
	
	/**
	 * @return the buffer port base type
	 */
	public RfTemplateStruct BUFFER_PORT_TYPE() {
		if(bufferPortType==null)
			bufferPortType = (RfTemplateStruct)project.getType("main", true, 1, "any_buffer_port", -1); 
		return bufferPortType;
	}
	
	/**
	 * @return the interface port base type
	 */
	public RfTemplateStruct INTERFACE_PORT_TYPE() {
		if(interfacePortType==null)
			interfacePortType = (RfTemplateStruct)project.getType("main", true, 1, "any_interface_port", -1); 
		return interfacePortType;
	}
	
	/**
	 * @return the TLM socket port base type
	 */
	public RfTemplateStruct TLM_SOCKET_PORT_TYPE() {
		if(tlmSocketPortType==null)
			tlmSocketPortType = (RfTemplateStruct)project.getType("main", true, 1, "any_tlm_socket", -1); 
		return tlmSocketPortType;
	}
	
	/**
	 * @return the event port base type
	 */
	public RfTemplateStruct EVENT_PORT_TYPE() {
		if(eventPortType==null)
			eventPortType = (RfTemplateStruct)project.getType("main", true, 1, "any_event_port", -1); 
		return eventPortType;
	}
	
	/**
	 * @return the any-unit template type
	 */
	public RfTemplateStruct ANY_UNIT_TYPE() {
		if(anyUnitType==null)
			anyUnitType = (RfTemplateStruct)project.getType("main", true, 1, "any_unit", -1); 
		return anyUnitType;
	}
	
	/**
	 * @return the any-struct template type
	 */
	public RfTemplateStruct ANY_STRUCT_TYPE() {
		if(anyStructType==null)
			anyStructType = (RfTemplateStruct)project.getType("main", true, 1, "any_struct", -1); 
		return anyStructType;
	}
	
	/**
	 * @return the base struct template type
	 */
	public RfTemplateStruct BASE_STRUCT_TYPE() {
		if(baseStructType==null)
			baseStructType = (RfTemplateStruct)project.getType("main", true, 1, "base_struct", -1); 
		return baseStructType;
	}
	
	/**
	 * @return the sln_component struct type
	 */
	public RfStruct SLN_COMPONENT_TYPE() {
		// Same lazy pattern with a cast to RfStruct, so a resolved type of another kind fails here
		// rather than at the caller.
		if(slnComponentType==null)
			slnComponentType = (RfStruct)project.getType("main", true, 1, "sln_component", -1); 
		return slnComponentType;
	}

	
	/**
	 * @return the any_agent type (sdl package)
	 */
	public RfStruct SDL_AGENT_TYPE() {
		// Resolved in the sdl package instead of main, as is the scenario type below.
		if(sdlAgentType==null)
			sdlAgentType = (RfStruct)project.getType("sdl", true, 1, "any_agent", -1); 
		return sdlAgentType;
	}
	
	/**
	 * @return the sln_action struct type
	 */
	public RfStruct SLN_ACTION_TYPE() {
		if(slnActionType==null)
			slnActionType = (RfStruct)project.getType("main", true, 1, "sln_action", -1); 
		return slnActionType;
	}
	
    /**
     * @return the any_normal_scenario struct type (sdl package)
     */
    public RfStruct SDL_SCENARIO_TYPE() {
        if(sdlScenarioType==null)
            sdlScenarioType = (RfStruct)project.getType("sdl", true, 1, "any_normal_scenario", -1); 
        return sdlScenarioType;
    }
	
	/**
	 * @return the sln_user_struct struct type
	 */
	public RfStruct SLN_USER_STRUCT_TYPE() {
		if(slnUserStructType==null)
			slnUserStructType = (RfStruct)project.getType("main", true, 1, "sln_user_struct", -1); 
		return slnUserStructType;
	}
	
	/**
	 * @return the sln_token struct type
	 */
	public RfStruct SLN_TOKEN_TYPE() {
		if(slnTokenType==null)
			slnTokenType = (RfStruct)project.getType("main", true, 1, "sln_token", -1); 
		return slnTokenType;
	}
	
	/**
	 * @return "real" type
	 */
	public RfType REAL_TYPE() {
		if(realType==null)
			realType = project.getType("main", true, 2, "real", -1);
		return realType;
	}
	
	/**
	 * @return "uint" type
	 */
	public RfType UINT_TYPE() {
		if(uintType==null)
			uintType = project.getType("main", true, 2, "uint", -1);
		return uintType;
	}
	
	/**
	 * @return "int" type
	 */
	public RfType INT_TYPE() {
		if(intType==null)
			intType = project.getType("main", true, 2, "int", -1);
		return intType;
	}
	
	/**
	 * @return "bool" type
	 */
	public RfType BOOL_TYPE() {
		if(boolType==null)
			boolType = project.getType("main", true, 2, "bool", -1);
		return boolType;
	}
	
	/**
	 * @return "bit" type
	 */
	public RfType BIT_TYPE() {
		if(bitType==null)
			bitType = project.getType("main", true, 2, "bit", -1);
		return bitType;
	}
	
	/**
	 * @return "byte" type
	 */
	public RfType BYTE_TYPE() {
		if(byteType==null)
			byteType = project.getType("main", true, 2, "byte", -1);
		return byteType;
	}
	
	/**
	 * @return "time" type
	 */
	public RfType TIME_TYPE() {
		if(timeType==null)
			timeType = project.getType("main", true, 2, "time", -1);
		return timeType;
	}
	
	/**
	 * @return "set" type
	 */
	public RfType SET_TYPE() {
		// set is looked up with 1, like the struct types, and not with 2 like the scalar names
		// around it.
		if(setType==null)
			setType = project.getType("main", true, 1, "set", -1);
		return setType;
	}
	
	/**
	 * @return "string" type
	 */
	public RfType STRING_TYPE() {
		if(stringType==null)
			stringType = project.getType("main", true, 2, "string", -1);
		return stringType;
	}
	
	/**
	 * @return "primitive_descriptor" type
	 */
	public RfType PRIMITIVE_DESC() {
		if(primitiveDescType==null)
			primitiveDescType = project.getType("main", true, 1, "primitive_descriptor", -1);
		return primitiveDescType;
	}	
	
	/**
	 * @return struct_descriptor
	 */
	public RfType STRUCT_DESC() {
		if(structDescType==null)
			structDescType = project.getType("main", true, 1, "struct_descriptor", -1);
		return structDescType;
	}
	
    /**
     * @return enum_descriptor
     */
    public RfType ENUM_DESC() {
        if(enumDescType==null)
            enumDescType = project.getType("main", true, 1, "enum_descriptor", -1);
        return enumDescType;
    }
	
	/**
	 * @return lint_rule_id
	 */
	public RfType LINT_RULE_ID() {
		if(lintRuleIdType==null)
			lintRuleIdType = project.getType("main", true, 2, "lint_rule_id", -1);
		return lintRuleIdType;
	}
	
    /**
     * Returns the abs_token struct from main, cast to RfStruct, cached like the other types and
     * reset by clean().
     */
    public RfStruct ABS_TOKEN() {
        if(absTokenType==null)
            absTokenType = (RfStruct) project.getType("main", true, 1, "abs_token", -1);
        return absTokenType;
    }
	
	/**
	 * Returns one shared RfTemplateParam per name, building it on first request from the project,
	 * the given module and the name, with null for the last two arguments. The module is not part
	 * of the key. For example, getParamExpr(m1, "T") followed by getParamExpr(m2, "T") returns the
	 * object built with m1 both times.
	 */
	public RfTemplateParam getParamExpr(RfModule module, String paramName) {
		RfTemplateParam templateParam = paramExprs.get(paramName);
		if(templateParam==null) {
			templateParam = new RfTemplateParam(project, module, paramName, null, null);
			paramExprs.put(paramName, templateParam);
		}
		return templateParam;
	}

}
