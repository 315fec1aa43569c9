/*
 * Builds the C body of an import stub function. It walks the stub arguments to build the call's
 * argument expressions and the list of C type declarations, then fills a template map with those
 * joined lists, the return declaration and a return stub argument, and renders it. Output
 * arguments whose type is not owned and not a fixed-size unpacked array are passed by address with
 * an initializer prefix. All others are passed by name.
 */
package ro.evvono.vlogdt.interpreter.factory.dpi.models.methods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.interpreter.factory.dpi.XAbstractCAPIType;
import ro.evvono.vlogdt.interpreter.factory.dpi.models.struct.XDPIStubArgument;
import ro.evvono.vlogdt.interpreter.factory.systemc.XSystemCGenUtils;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfFunction;

/**
 * Generates function for DPIC Import Stub Method
 */
public class XDPICImportStubMethod extends XDPICStubMethod {
	private static final String RET_VALUE_NAME = "dvt_ret_value";

	private static final long serialVersionUID = -6884567948326445183L;

	private static final String TEMPLATE = "dpic_import_body_function_stub.ftl";

	public XDPICImportStubMethod(RfFunction function, XAbstractCAPIType returnType, LinkedList<XDPIStubArgument> args,
			IProject project, int systemCId) {
		super(function, returnType, args, project, systemCId);
	}

	@Override
	public String generateImplementation() throws Exception {

		Map<String, Object> values = new HashMap<String, Object>();

		values.put("function_name", methodName);
		List<String> args = new ArrayList<String>();
		List<String> typeParams = new ArrayList<String>();

		for (XDPIStubArgument argument : this.args) {
			XAbstractCAPIType type = argument.getType();
			String argName = argument.getName();
			IRfAssociatedTypeElement toDeclar = argument.getField();
			// Flags a fixed-size unpacked array, which is passed by name below even when it is an
			// output.
			boolean isFixedArray = toDeclar.getDataType() != null
					&& ((DataType) toDeclar.getDataType()).isFixedSizeUnpackedArray() ? true : false;

			if (argument.isOutput()) {
				if (type.isOwned() || isFixedArray) {
					args.add(argName);
				} else {
					// Prefixes the type's initializer text to the address of the argument; if the
					// initializer were T and the name x, the entry becomes "T&x".
					String initValue = type.getInitializer(toDeclar, argument.isOutput()) + "&" + argName;
					args.add(initValue);
				}

			} else {
				// Input arguments always go in by plain name.
				args.add(argName);
			}
			// A type declaration is collected for every argument, in the same order as the
			// argument expressions.
			typeParams.add(type.toDeclaration(argument.getField(), false));
		}

		values.put("is_task", rfFunction.isTask());
		values.put("args", this.args);

		String returnValue = "";
		String returnTypeDecl = returnType.toDeclaration(rfFunction, false);
		// For a non-void return type such as int, the declaration becomes "int dvt_ret_value";
		// void keeps it empty.
		if (!"void".equals(returnTypeDecl)) {
			returnValue = returnTypeDecl + " " + RET_VALUE_NAME;
		}
		values.put("return_value", returnValue);
		values.put("type_params_sequence", DVTStringUtil.joinIterable(typeParams, ", "));
		// Both lists are joined with a comma and space, so their entries line up by position.
		values.put("arguments_sequence", DVTStringUtil.joinIterable(args, ", "));
		values.put("return_type", returnTypeDecl);
		// Null for void, so the template sends no return value; otherwise a stub argument named
		// dvt_ret_value describes it.
		values.put("send_return", "void".equals(returnTypeDecl) ? null :
							new XDPIStubArgument(returnType, RET_VALUE_NAME, rfFunction));

		return XSystemCGenUtils.render(TEMPLATE, values);
	}
}
