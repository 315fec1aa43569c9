/*
 * Collects the method, parameter and label strings for inspecting uvm_config_db calls, along with
 * two helpers. valueToString renders a parameter value for display, and classifyCall tells whether
 * a method is uvm_config_db's set, get or neither.
 */
package ro.evvono.dvt.interpreter;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.IRfClassElement;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;

public interface IXConfigDBConstants {

	// Method names of uvm_config_db
	String GET_METHOD_NAME = "get";
	String SET_METHOD_NAME = "set";

	String ACTION_OPEN_TYPE = "Open Type Declaration";
	String ACTION_INSPECT_VALUE = "Inspect Value";
	String ACTION_INSPECT_CONTEXT = "Inspect Context";

	String WRITE_METHOD_NAME = "write";
	String IS_TRACING_FIELD = "is_tracing";
	
	String CONFIG_DB_CLASS_NAME = "uvm_config_db";
	String RESOURCE_CLASS_NAME = "uvm_resource";
	
	String CONTEXT_PARAM = "cntxt";
	String INST_NAME_PARAM = "inst_name";
	String FIELD_NAME_PARAM = "field_name";
	String VALUE_PARAM = "value";
	
	String R_PARAM = "r";
	String T_PARAM = "t";
	String IS_READ_ONLY_PARAM = "is_read_only";
	String VAL_PARAM = "val";	
	
	String UNKNOWN_LABEL = "<unknown>";
	String T_TYPE_LABEL = "T";
	String NULL_LABEL = "null";
	String COPY_INST_NAME_LABEL = "Copy instance name";
	String COPY_FIELD_NAME_LABEL = "Copy field name";
	String FILTERED_ELEMENTS_LABEL = "Elements filtered By Content Filters";
	
	String VAL_ALIAS = "val";
	
	enum ConfigDBCallType {
		SET, GET, NONE
	};

	/**
	 * Checks run in order: null gives an empty string, an XValueHolder uses its own toString
	 * before the NULL test, the NULL constant shows as 'null', and everything else goes through
	 * ELUtils.toDisplayString.
	 */
	public static String valueToString(IELParamValue v) {
		if (v == null) {
			return "";
		}
		if (v instanceof XValueHolder) {
			return ((XValueHolder) v).toString();
		}
		if (IELParamValue.NULL.equals(v)) {
			return NULL_LABEL;
		}
		return ELUtils.toDisplayString(v);
	}

	/**
	 * A method counts only when it is named exactly set or get and its enclosing scope is a class
	 * named exactly uvm_config_db; a get in any other class, or in a non-class scope, returns
	 * NONE.
	 */
	public static ConfigDBCallType classifyCall(IRfMethodElement me) {
		String mName = me.getName();
		if (!SET_METHOD_NAME.equals(mName) && !GET_METHOD_NAME.equals(mName)) {
			return ConfigDBCallType.NONE;
		}
		IRfScopeElement npe = me.getEnclosingScope();
		if (!(npe instanceof IRfClassElement)) {
			return ConfigDBCallType.NONE;
		}
		if (!CONFIG_DB_CLASS_NAME.equals(npe.getName())) {
			return ConfigDBCallType.NONE;
		}
		return SET_METHOD_NAME.equals(mName) ? ConfigDBCallType.SET : ConfigDBCallType.GET;
	}
}
