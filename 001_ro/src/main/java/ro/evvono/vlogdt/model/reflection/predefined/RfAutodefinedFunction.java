/*
 * Marks a predefined function as automatically defined; only isAutoDefined differs from
 * RfPredefinedFunction, which receives all constructor arguments as given.
 */
package ro.evvono.vlogdt.model.reflection.predefined;

import java.util.List;

import ro.evvono.vlogdt.model.reflection.ArgInfo;
import ro.evvono.vlogdt.model.reflection.DataType;

/**
 * Predefined function that is reported as automatically defined.
 */
public class RfAutodefinedFunction extends RfPredefinedFunction {

	private static final long serialVersionUID = 1L;

	/**
	 * Unlike the field variant, predefinedComment comes before qualifiers in this parameter list,
	 * so callers must keep that order.
	 */
	public RfAutodefinedFunction(String name, DataType type, List<ArgInfo> arguments, int kind,
			String predefinedComment, int qualifiers) {
		super(name, type, arguments, kind, predefinedComment, qualifiers);
	}

	@Override
	public boolean isAutoDefined() {
		return true;
	}

}
