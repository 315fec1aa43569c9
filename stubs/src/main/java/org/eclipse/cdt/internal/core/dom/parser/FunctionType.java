package org.eclipse.cdt.internal.core.dom.parser;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.eclipse.cdt.core.dom.ast.IFunctionType;
import org.eclipse.cdt.core.dom.ast.IType;

/**
 * Part of the stand-in for Eclipse CDT's C index (org.eclipse.cdt.core, not on Maven Central): the
 * type of a function, its return and parameter types.
 */
public final class FunctionType implements IFunctionType {

	private final IType fReturnType;
	private final IType[] fParameterTypes;

	public FunctionType(IType returnType, IType[] parameterTypes) {
		fReturnType = returnType;
		fParameterTypes = parameterTypes;
	}

	@Override
	public IType getReturnType() {
		return fReturnType;
	}

	@Override
	public IType[] getParameterTypes() {
		return fParameterTypes.clone();
	}

	/**
	 * @return the parameters written as in C, e.g. "(int, const char*)"
	 */
	public String parametersString() {
		return Arrays.stream(fParameterTypes).map(String::valueOf).collect(Collectors.joining(", ", "(", ")"));
	}

	@Override
	public String toString() {
		return fReturnType + " " + parametersString();
	}
}
