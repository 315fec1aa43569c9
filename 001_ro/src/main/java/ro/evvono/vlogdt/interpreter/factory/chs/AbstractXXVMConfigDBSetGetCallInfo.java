/*
 * Holds the details of one recorded config-db set or get call: the called method, the call itself,
 * its location, and the parsed type, context, instance name, field name and value. It also carries
 * an optional go-to location and a flag for path types. All of these are fixed at construction
 * except the evaluation id, which is assigned later through setIdEvaluation. The accessors serve
 * the interface, and appendAttributes writes the same data as single-quoted XML attributes for
 * subclasses that build an element.
 */
package ro.evvono.vlogdt.interpreter.factory.chs;

import ro.evvono.dvt.interpreter.IXXVMConfigDBSetGetCallInfo;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.vlogdt.interpreter.utils.IXSerializedModelUtils;
import ro.evvono.vlogdt.interpreter.view.XXVMBuilder;

public abstract class AbstractXXVMConfigDBSetGetCallInfo extends XVHMethodCallInfo implements IXXVMConfigDBSetGetCallInfo{
	//the fields are defined as protected so that subclasses of this abstract class can still access the information
	protected final String parameterizedType;
	protected final String context;
	protected final String instName;
	protected final String fieldName;
	protected final String value;
	/**
	 * May be null; getFormattedGoToInfo turns that case into "N/A" rather than passing null to the
	 * formatter.
	 */
	private final GoToInfo goToInfo;
	
	/*
	 * 	id assigned to each stored call
	 */
	private int idEvaluation;
	
	/*
	 * if the type represents an XVM PATH
	 */
	private boolean xvmPath;

	AbstractXXVMConfigDBSetGetCallInfo(
			IRfMethodElement method,
			MethodCall call,
			ParserPath callLocation,
			String parameterizedType,
			String context,
			String instName,
			String fieldName,
			String value,
			GoToInfo goToInfo,
			boolean xvmPath) {
		super(method, call, callLocation, false);
		
		this.parameterizedType = parameterizedType;
		this.context = context;
		this.instName = instName;
		this.fieldName = fieldName;
		this.value = value;
		this.goToInfo = goToInfo;
		this.xvmPath = xvmPath;
	}

	@Override
	public String getParameterizedType() {
		return parameterizedType;
	}

	@Override
	public String getContext() {
		return context;
	}

	@Override
	public String getFieldName() {
		return fieldName;
	}

	@Override
	public String getInstName() {
		return instName;
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public GoToInfo getGoToInfo() {
		return goToInfo;
	}

	@Override
	public int getIdEvaluation() {
		return idEvaluation;
	}

	@Override
	public IRfNamedElement getMethodElement() {
		return calledMethod;
	}
	
	@Override
	public MethodCall getMethodCall() {
		return methodCall;
	}

	@Override
	public String toString() {
		// Prints only the id, context, instance name, field name and value, each followed by a
		// space; the parameterized type, go-to information and path flag are left out.
		return  idEvaluation + " " + context + " " + instName + " " + fieldName + " " + value + " ";
	}

	/**
	 * Formats the go to information of this call
	 * @return
	 * 		The formatted String, or "N/A" if there is no go to information
	 */
	public String getFormattedGoToInfo() {
		if (goToInfo == null) {
			return "N/A";
		}
		return IXSerializedModelUtils.formatGoToInfo(goToInfo);
	}

	@Override
	public boolean isXvmPath() {
		return xvmPath;
	}

	/**
	 * Appends nine attributes in a fixed order, each as a leading space, name, "=" and a
	 * single-quoted value. The method element's path is written as is, while the string fields go
	 * through escapeForXML so quotes or angle brackets in user values cannot break the attribute.
	 * The id and path flag come from String.valueOf, so an unnumbered call that is a path gives
	 * id-evaluation='0' and is-xvm-path='true'.
	 */
	protected void appendAttributes(StringBuilder sb) {
		XXVMBuilder.appendToSBUtils(sb, " ", "method-element", "=", "'", 
				RfElementPath.path(calledMethod).toString(), "'");
		
		XXVMBuilder.appendToSBUtils(sb, " ", "create-call", "=", "'", 
				XXVMBuilder.escapeForXML(getFormattedGoToInfo()), "'");
		
		XXVMBuilder.appendToSBUtils(sb, " ", "parameterized-type", "=", "'", 
				XXVMBuilder.escapeForXML(parameterizedType), "'");
		
		XXVMBuilder.appendToSBUtils(sb, " ", "context", "=", "'", 
				XXVMBuilder.escapeForXML(context), "'");
		
		XXVMBuilder.appendToSBUtils(sb, " ", "inst-name", "=", "'", 
				XXVMBuilder.escapeForXML(instName), "'");
		
		XXVMBuilder.appendToSBUtils(sb, " ", "field-name", "=", "'", 
				XXVMBuilder.escapeForXML(fieldName), "'");
		
		XXVMBuilder.appendToSBUtils(sb, " ", "value", "=", "'", 
				XXVMBuilder.escapeForXML(value), "'");
		
		XXVMBuilder.appendToSBUtils(sb, " ", "id-evaluation", "=", "'", 
				String.valueOf(idEvaluation), "'");
		
		XXVMBuilder.appendToSBUtils(sb, " ", "is-xvm-path", "=", "'", 
				String.valueOf(xvmPath), "'");
	}

	/**
	 * Overwrites any earlier id; nothing here keeps ids unique, so numbering is left to whoever
	 * stores the calls.
	 */
	@Override
	public void setIdEvaluation(int idEvaluation) {
		this.idEvaluation = idEvaluation;
		
	}
	
}
