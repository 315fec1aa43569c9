/*
 * Builds the C body of an export stub function by filling a template map and rendering it. The map
 * holds the C name, the return type declaration, the joined argument declarations and the raw
 * argument list for per-argument code. It also holds a task flag and, for non-void functions, a
 * return argument named dvt_ret_value.
 */
package ro.evvono.vlogdt.interpreter.factory.dpi.models.methods;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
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
 * Generates function for DPIC Export Stub Method
 */
public class XDPICExportStubMethod extends XDPICStubMethod {

	/**
	 * Fixed name of the local that carries the return value in the generated C code.
	 */
	private static final String RET_VALUE_NAME = "dvt_ret_value";

	private static final long serialVersionUID = -277132376546033152L;

	private static final String TEMPLATE = "dpic_export_body_function_stub.ftl";

	public XDPICExportStubMethod(RfFunction function, XAbstractCAPIType returnType, LinkedList<XDPIStubArgument> args,
			IProject project, int systemCId) {
		super(function, returnType, args, project, systemCId);
	}

	@Override
	public String generateImplementation() throws Exception {
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("function_name", methodName);
		values.put("return_type", returnType.toDeclaration(rfFunction, false));

		List<String> mappedArgs = args.stream()
																	.map(XAbstractDPIAssociatedType::generateFieldDeclaration)
																	.collect(Collectors.toList());
		// Declarations are joined with a comma and space, so two declarations A and B become "A,
		// B".
		values.put("arguments", DVTStringUtil.joinIterable(mappedArgs, ", "));
		// The stub arguments themselves are also passed, so the template can emit code per
		// argument.
		values.put("args", args);

		String returnTypeDecl = returnType.toDeclaration(rfFunction, false);
		values.put("is_task", rfFunction.isTask());
		// A void return type stores null, so the template can skip return handling; otherwise a
		// stub argument named dvt_ret_value describes the value.
		values.put("return_statement",
				"void".equals(returnTypeDecl) ? null : new XDPIStubArgument(returnType, RET_VALUE_NAME, rfFunction));
		// Passes the return type's read function to the template alongside the return argument.
		values.put("cmp_function", returnType.getReadFunction());
		return XSystemCGenUtils.render(TEMPLATE, values);
	}
}
