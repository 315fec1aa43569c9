package ro.evvono.vlogdt.interpreter.factory.dpi.models.methods;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.interpreter.factory.dpi.XAbstractCAPIType;
import ro.evvono.vlogdt.interpreter.factory.dpi.models.struct.XAbstractDPIAssociatedType;
import ro.evvono.vlogdt.interpreter.factory.dpi.models.struct.XDPIStubArgument;
import ro.evvono.vlogdt.interpreter.factory.systemc.XSystemCGenUtils;
import ro.evvono.vlogdt.model.reflection.RfFunction;

/**
 * XDPICStubMethod.java Purpose: Abstract class that encapsulates a function of
 * C pipe stub methods.
 * <p>
 *
 * @see Serializable
 */
public abstract class XDPICStubMethod implements Serializable {

	private static final String ARGUMENTS_KEY = "arguments";
	private static final String FUNCTION_NAME_KEY = "function_name";
	private static final String RETURN_TYPE_KEY = "return_type";

	private static final String HEADER_TEMPLATE = "dpic_header_function.ftl";
	private static final String CASE_BRANCH_TEMPLATE = "dpic_case_branch.ftl";
	private static final long serialVersionUID = 8134863823837888949L;

	/**
	 * The %s is filled with the wrapper name, so the declared stub is the "_dvt_mw" function, not
	 * the plain C name.
	 */
	public static final String CMP_STUB_FUNCTION_HEADER = "extern void %s()";

	private static final String WRAPPER_SUFFIX = "_dvt_mw";

	protected final XAbstractCAPIType returnType;
	protected final String methodName;
	protected final LinkedList<XDPIStubArgument> args;
	protected final RfFunction rfFunction;
	private final int systemCId;
	protected IProject project;

	protected XDPICStubMethod(RfFunction function, XAbstractCAPIType returnType, LinkedList<XDPIStubArgument> args,
			IProject project, int systemCId) {
		this.rfFunction = function;
		this.returnType = returnType;
		this.methodName = function.getCMethodName();
		this.args = args;
		this.project = project;
		// The post-increment only changes the parameter, so the stored id equals the value passed
		// in; callers must supply unique ids.
		this.systemCId = systemCId++;
	}

	/**
	 * Generates the implementation of this method.
	 *
	 * @throws Exception
	 */
	public abstract String generateImplementation() throws Exception;

	/**
	 * Generates function's header
	 */
	public String generateHeader() {
		Map<String, Object> values = new HashMap<String, Object>();

		values.put(RETURN_TYPE_KEY, returnType.toDeclaration(rfFunction, false));
		values.put(FUNCTION_NAME_KEY, methodName);
		// Argument declarations are joined in list order, which fixes the C parameter order.
		values.put(ARGUMENTS_KEY, DVTStringUtil.joinIterable(
				args.stream().map(XAbstractDPIAssociatedType::generateFieldDeclaration).collect(Collectors.toList()),
				", "));

		return XSystemCGenUtils.render(HEADER_TEMPLATE, values);
	}

	/**
	 * Gets the methodName of this function in C pipe stubs.
	 */
	public String getMethodName() {
		return methodName;
	}

	/**
	 * Gets the methodName of this function in wrapper file
	 */
	public String getMethodNameWrapper() {
		// The wrapper name adds a fixed suffix; for example, "foo" becomes "foo_dvt_mw".
		return methodName + WRAPPER_SUFFIX;
	}

	public int getSystemCId() {
		return systemCId;
	}

	/**
	 * Function that returns the header of the stub function.
	 */
	public String generateMethodStubHeader() {

		String methodHeader = String.format(CMP_STUB_FUNCTION_HEADER, getMethodNameWrapper());
		return methodHeader + ";";
	}

	/**
	 * Generates the switch case.
	 */
	public String generateCaseBranch() {
		  Map<String, Object> values = new HashMap<String, Object>();

			// The id becomes the switch case label, so duplicate ids would give duplicate case
			// branches.
			values.put("function_id", systemCId);//$NON-NLS-1$
			values.put("function_name", getMethodNameWrapper());//$NON-NLS-1$

		return XSystemCGenUtils.render(CASE_BRANCH_TEMPLATE, values);
	}

	public XAbstractCAPIType getReturnType() {
		return returnType;
	}

	public String getVlogEqType() {
		return returnType.toDeclaration(rfFunction,false);
	}

	/**
	 * @return the function.
	 */
	public RfFunction getRfFunction() {
		return rfFunction;
	}

	/**
	 * Returns the arguments used in the C pipe function.
	 */
	public LinkedList<XDPIStubArgument> getArgs() {
		// The live list is returned, so changes made by callers also change the generated header
		// and body.
		return args;
	}
}
