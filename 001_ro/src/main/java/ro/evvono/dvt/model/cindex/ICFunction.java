package ro.evvono.dvt.model.cindex;

import java.util.List;

/**
 * The signature of a C function found in the C index.
 */
public interface ICFunction {

	/**
	 * The name findFunctions matches exactly.
	 */
	String getName();

	ICType getReturnType();

	/**
	 * @return the parameter types in declaration order, empty for a function without parameters
	 */
	List<ICType> getParameterTypes();
}
