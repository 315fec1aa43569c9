package ro.evvono.vlogdt.model.reflection;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.function.Predicate;
import ro.evvono.dvt.diagrams.bitfield.IBitFieldRegister;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.model.problems.LibraryPackageScope;
import ro.evvono.dvt.model.reflection.IRfClassElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataUtils;
import ro.evvono.dvt.optimized.collections.fast.IdentityHSet;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedField;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.SEvaluator;

public class RfClass extends RfOuterConstantsHolder implements IBitFieldRegister, IRfClassElement {

	/**
	 * Parent reference as written in source. Only the data type and arguments are serialized; the
	 * resolved class, parameter and constructor call are transient and are empty again after
	 * deserialization.
	 */
	private final static class ClassParent implements Serializable {
		private static final long serialVersionUID = 2L;

		/**
		 * {@link DataType} can be either a class name {@link RfClass} or an Type Parameter Value {@link RfField}
		 */
		DataType fDataType;
		List<IHidObject> fArguments;

		transient RfClass fClass;
		transient RfField fParameter;
		transient RfHidAccessArgs fConstructorCall;

		ClassParent(DataType dataType, List<IHidObject> arguments) {
			fDataType = dataType;
			fArguments = arguments;
		}

		/**
		 * Complete once the parent is bound either to a class or to a type parameter;
		 * fConstructorCall does not count.
		 */
		boolean isComplete() {
			return !(fClass == null && fParameter == null);
		}

	}

	private boolean fIsInterfaceClass;

	private ClassParent fExtendedType;

	private List<ClassParent> fImplementedTypes;

	/**
	 * Transient, so after deserialization it reads false and hasNonTypeExtendedValue skips its
	 * walk.
	 */
	private transient boolean hasParametricDependency;

	/**
	 * Check for mismatch in overriding the arguments of methods
	 */
	private void checkOverrideArguments(RfProject project, RfDefElement rfMethodDef, RfDefElement rfParentMethodDef,
			RfFunction rfMethod, RfFunction rfParentMethod, ParserPath parserPath, LibraryPackageScope libPkgScope,
			ConfigInfo configInfo) {
		if (rfMethod == null || rfParentMethod == null)
			return;

		List<ArgInfo> methodArgs = ((RfFunctionDef) rfMethodDef).getArgumentInfos();
		List<ArgInfo> parentMethodArgs = ((RfFunctionDef) rfParentMethodDef).getArgumentInfos();

		if (methodArgs == null && parentMethodArgs == null)
			return;

		String methodName = this.getName() + "." + rfParentMethod.getName();
		String parentMethodName = rfMethod.getEnclosingScopeName(RfModule.class, RfInterface.class, RfProgram.class,
				RfClass.class, RfSpecializedClass.class) + "." + rfMethod.getName();

		// quick fix information
		Map<String, Object> extraArgs = new HashMap<>(4);
		extraArgs.put("QUICKFIX_ELEMENT_NAME", rfParentMethod.getName());
		extraArgs.put("QUICKFIX_KIND", 40);
		extraArgs.put("QUICKFIX_SCOPE_ELEMENT_PATH", RfElementPath.path(rfMethod).toString());

		if (parentMethodArgs == null && methodArgs != null) {
			project.addSemanticError(1,
					"OVERRIDE_VIRTUAL_METHOD: Number of arguments ''{0}'' of method ''{1}'' does not match ''{2}'' of overridden ''{3}''",
					libPkgScope,
					rfParentMethodDef.getStartOffset(),
					rfParentMethodDef.getStartOffset() + rfParentMethod.getName().length(), extraArgs,
					rfParentMethodDef.getStartLine(), parserPath, 0, methodName, methodArgs.size(),
					parentMethodName);
			return;
		} else if (methodArgs == null && parentMethodArgs != null) {
			project.addSemanticError(1,
					"OVERRIDE_VIRTUAL_METHOD: Number of arguments ''{0}'' of method ''{1}'' does not match ''{2}'' of overridden ''{3}''",
					libPkgScope,
					rfParentMethodDef.getStartOffset(),
					rfParentMethodDef.getStartOffset() + rfParentMethod.getName().length(), extraArgs,
					rfParentMethodDef.getStartLine(), parserPath, parentMethodArgs.size(), methodName, 0,
					parentMethodName);
			return;
		} else {
			// Both lists are non-null by now, so this never returns; it only lets the size
			// comparison below dereference them.
			if (methodArgs == null || parentMethodArgs == null)
				return;
		}

		if (methodArgs.size() != parentMethodArgs.size()) {
			project.addSemanticError(1,
					"OVERRIDE_VIRTUAL_METHOD: Number of arguments ''{0}'' of method ''{1}'' does not match ''{2}'' of overridden ''{3}''",
					libPkgScope,
					rfParentMethodDef.getStartOffset(),
					rfParentMethodDef.getStartOffset() + rfParentMethod.getName().length(), extraArgs,
					rfParentMethodDef.getStartLine(), parserPath, parentMethodArgs.size(), methodName, methodArgs.size(),
					parentMethodName);
			return;
		}

		// Indexed by the same i as parentMethodArgs, which assumes both list the arguments in the
		// same order. It is only read to place the error when the type is implicit.
		List<RfField> rfMethodArgs = rfParentMethod.getArgumentsWithPrefix("", 2);

		for (int i = 0; i < methodArgs.size(); i++) {

			ArgInfo arg = methodArgs.get(i);
			ArgInfo parentArg = parentMethodArgs.get(i);

			if (arg == null || parentArg == null)
				continue;

			String argName = arg.getName();
			String parentArgName = parentArg.getName();

			DataType argDataType = arg.getDataType();
			DataType parentArgDataType = parentArg.getDataType();
			if (argDataType == null || parentArgDataType == null)
				continue;

			String argTypeName = argDataType.getTypeName("logic", null);
			String parentArgTypeName = parentArgDataType.getTypeName("logic", null);

			if (!isTypeCompatible(argDataType, parentArgDataType, rfMethod, rfParentMethod, true, configInfo)) {
				// With no written type there is no type text to underline, so the argument name is
				// marked instead.
				boolean isImplicitType = parentArgDataType.getType() == null;
				RfNamedElement rfArg = rfMethodArgs.get(i);
				int start = isImplicitType ? rfArg.getStartOffset() : parentArgDataType.getOffset();
				int end = start + (isImplicitType ? rfArg.getName().length() : parentArgTypeName.length());
				project.addSemanticError(1,
						"OVERRIDE_VIRTUAL_METHOD: Type ''{1}'' of argument ''{2}'' for method ''{0}'' does not match ''{4}'' of overridden ''{3}''",
						libPkgScope, start, end, extraArgs, rfParentMethodDef.getStartLine(),
						parserPath, methodName, parentArgTypeName, parentArgName, parentMethodName, argTypeName,
						argName);
			}

			// A name mismatch is reported with the non-standard severity rather than as a hard
			// error.
			if (!argName.equals(parentArgName)) {
				int start = parentArg.getStartInfo().realOffset;
				int end = start + parentArg.getName().length();
				project.addSemanticError(RfSemanticError.getNonStandardSeverity(),
						RfSemanticError.NON_STANDARD_VIRTUAL_METHOD_OVERRIDE_ARG_NAME,
						libPkgScope, start, end, extraArgs, rfParentMethodDef.getStartLine(), parserPath, methodName,
						parentArgTypeName, parentArgName, parentMethodName, argTypeName, argName);
			}

			byte argDirection = argDataType.getDirection();
			byte parentArgDirection = parentArgDataType.getDirection();
			if (argDirection != parentArgDirection) {
				int start = parentArg.getStartInfo().realOffset;
				int end = start + parentArg.getName().length();
				project.addSemanticError(1,
						"OVERRIDE_VIRTUAL_METHOD: Direction ''{1}'' of argument ''{3}'' for method ''{0}'' does not match ''{5}'' of overridden ''{4}''",
						libPkgScope, start,
						end, extraArgs, rfParentMethodDef.getStartLine(), parserPath, methodName,
						getArgumentDirectionString(parentArgDirection), parentArgTypeName, parentArgName,
						parentMethodName, getArgumentDirectionString(argDirection), argTypeName,
						argName);
			}

			String argInitVal = arg.getInitialValue();
			String parentArgInitVal = parentArg.getInitialValue();
			// Both default-value messages underline the argument name in the parent-side
			// declaration.
			int start = parentArg.getStartInfo().realOffset;
			int end = start + parentArg.getName().length();
			if (argInitVal != null && parentArgInitVal == null) {
				project.addSemanticError(2,
						"OVERRIDE_VIRTUAL_METHOD: Missing default value of argument ''{2}'' for method ''{0}'' (overridden ''{3}'' provides a default value)",
						libPkgScope,
						start, end, extraArgs, rfParentMethodDef.getStartLine(), parserPath,
						methodName, parentArgTypeName, parentArgName, parentMethodName,
						argTypeName, argName, argInitVal);

			} else if (argInitVal == null && parentArgInitVal != null) {
				project.addSemanticError(2,
						"OVERRIDE_VIRTUAL_METHOD: Unexpected default value of argument ''{2}'' for method ''{0}'' (overridden ''{4}'' does not provide a default value)",
						libPkgScope,
						start, end, extraArgs, rfParentMethodDef.getStartLine(), parserPath,
						methodName, parentArgTypeName, parentArgName, parentArgInitVal,
						parentMethodName, argTypeName, argName);
			}
		}
	}

	private boolean isTypeCompatible(DataType methodArgDT, DataType parentMethodArgDT, RfFunction method,
			RfFunction parentMethod, boolean checkDataTypeRef, ConfigInfo configInfo) {
		// The evaluator compares fields, so each type is wrapped in an unnamed throwaway field
		// whose enclosing scope is its own method.
		RfField fView1 = new RfPredefinedField("", methodArgDT, 1, 0, null, null);
		fView1.setEnclosingScope(method);
		RfField fView2 = new RfPredefinedField("", parentMethodArgDT, 1, 0, null, null);
		fView2.setEnclosingScope(parentMethod);
		return !SDataUtils.isIllegalDataType(
				SEvaluator.INSTANCE.checkTypeCompatibility(fView1, fView2, checkDataTypeRef, true, this, configInfo));
	}

	/**
	 * 1, 2 and 3 map to input, inout and output; any other code gives an empty string.
	 */
	public static String getArgumentDirectionString(byte argDirection) {
		switch (argDirection) {
		case 1:
			return "input";
		case 2:
			return "inout";
		case 3:
			return "output";
		}
		return "";
	}

	/**
	 * Check for <b>not implemented</b> pure methods
	 */
	protected void checkNotImplementedPureFunctions(RfProject project) {

		// Virtual classes and interface classes may leave pure methods unimplemented.
		if (isVirtual() || fIsInterfaceClass)
			return;

		// For a specialized class with a parameter port list, the error is anchored on its last
		// specialization occurrence instead of the generic declaration.
		RfNamedElement rfOriginalOccurrence = this instanceof RfSpecializedClass && hasPortListParameters()
				? ((RfSpecializedClass) this).getLastSpecializedClassOccurrence() : null;

		// An extends through a type parameter whose elaborated value is not a type gives no usable
		// parent, so no check is made.
		if (hasNonTypeExtendedValue())
			return;

		RfDefElement rfClassDef = rfOriginalOccurrence != null ? rfOriginalOccurrence.getDeclaration()
				: this.getDeclaration();

		String className = this.getName();
		if (rfClassDef == null)
			return;

		// Any implemented interface is enough here, but an extended class counts only if it is
		// virtual.
		if (!hasVirtualParents())
			return;

		Set<String> unimplementedFunctions = getUnimplementedPureFunctions();
		if (unimplementedFunctions == null || unimplementedFunctions.isEmpty())
			return;

		LibraryPackageScope libPkgScope = getLibPkgScope();

		ParserPath parserPath = rfClassDef.getParserPath();
		// When the occurrence carries a data type, the error sits on that type reference; the
		// range is always the class name's length from the chosen start.
		DataType dataType = rfOriginalOccurrence instanceof RfAssociatedType
				? ((RfAssociatedType) rfOriginalOccurrence).getDataType() : null;

		int errStartLine = dataType != null ? dataType.getLine() : rfClassDef.getStartLine();
		int errStartOffset = dataType != null ? dataType.getOffset() : rfClassDef.getStartOffset();
		int errEndOffset = errStartOffset + className.length();

		// quick fix information
		Map<String, Object> extraArgs = new HashMap<>(4);
		extraArgs.put("QUICKFIX_ELEMENT_NAME", className);
		extraArgs.put("QUICKFIX_KIND", 30);
		extraArgs.put("QUICKFIX_SCOPE_ELEMENT_PATH", RfElementPath.path(getGenericClass()).toString());

		project.addSemanticError(1,
				"NOT_IMPLEMENTED_PURE_VIRTUAL: Sub-class ''{0}'' does not implement pure virtual method(s) from super-classes: {1}",
				libPkgScope, errStartOffset, errEndOffset, extraArgs, errStartLine, parserPath, className,
				DVTStringUtil.joinIterable(unimplementedFunctions, ", "));
	}
	

	/**
	 * Only the nearest class up the parent chain that extends a parameter decides the result. Its
	 * value is looked up among this class's elaborated constants.
	 */
	private boolean hasNonTypeExtendedValue() {
		if(!hasParametricDependency)
			return false;
		
		RfClass rfClass = this;
		do {
			RfField extParam = rfClass.getExtendedParameter();
			if(extParam != null) {
				return !(getElabConstantValue(extParam.getName()) instanceof ELParamValues.ParamValueType);
			}
			rfClass = rfClass.getParent();
		} while (rfClass != null);
		return false;
	}

	private boolean hasVirtualParents() {
		if (fExtendedType != null && fExtendedType.fClass != null && fExtendedType.fClass.isVirtual()) {
			return true;
		}
		if (fImplementedTypes != null && !fImplementedTypes.isEmpty()) {
			return true;
		}
		return false;
	}

	private void checkPureVirtualInNonVirtual(RfProject project) {
		if (isVirtual() || fIsInterfaceClass)
			return;

		Set<String> pureFuncNames = getPureFuncNames();
		if (pureFuncNames == null || pureFuncNames.isEmpty())
			return;

		LibraryPackageScope libPkgScope = getLibPkgScope();

		for (String pureFuncName : pureFuncNames) {

			RfFunction rfPureVirtualFunc = getLocalMember(RfFunction.class, pureFuncName, true);
			if (rfPureVirtualFunc == null || !rfPureVirtualFunc.isPure())
				continue;

			RfDefElement rfFuncDef = rfPureVirtualFunc.getDeclaration();
			if (rfFuncDef == null)
				continue;

			// Pure prototypes inside encrypted regions are not reported.
			if (rfFuncDef.isInsideEncrypted())
				continue;

			ParserPath parserPath = rfFuncDef.getParserPath();
			int errStartLine = rfFuncDef.getStartLine();
			int errStartOffset = rfFuncDef.getStartOffset();
			int errEndOffset = errStartOffset + pureFuncName.length();

			// quick fix information
			Map<String, Object> extraArgs = new HashMap<>(4);
			extraArgs.put("QUICKFIX_ELEMENT_NAME", getName());
			extraArgs.put("QUICKFIX_KIND", 29);

			project.addSemanticError(1,
					"ILLEGAL_PURE_VIRTUAL: Pure virtual method prototype ''{0}'' cannot be declared in non-virtual class",
					libPkgScope, errStartOffset,
					errEndOffset, extraArgs, errStartLine, parserPath, pureFuncName);
		}
	}

	/**
	 * Collects pure names from every ancestor and interface. A name is then dropped as soon as any
	 * class from this one up the parent chain declares it non-pure or inside an encrypted region.
	 * Interfaces are not searched for implementations here.
	 */
	public final Set<String> getUnimplementedPureFunctions() {
		Set<String> unimplementedPureFuncNames = new HashSet<>();
		recusiveCollectPureFuncNames(unimplementedPureFuncNames);

		if (unimplementedPureFuncNames.isEmpty())
			return unimplementedPureFuncNames;

		Iterator<String> it = unimplementedPureFuncNames.iterator();
		while (it.hasNext()) {
			String virtualFuncName = it.next();

			RfClass currClass = this;
			do {
				RfFunction rfFunction = currClass.getLocalMember(RfFunction.class, virtualFuncName, true);
				if (rfFunction != null && (!rfFunction.isPure() || rfFunction.isInsideEncrypted())) {
					it.remove();
					break;
				}
			} while ((currClass = currClass.getParent()) != null);
		}

		return unimplementedPureFuncNames;
	}

	/**
	 * A limit of -1 means no limit.
	 */
	public final List<RfFunction> getQuickFixUnimplementedPureVirtualMethods() {
		return getQuickFixUnimplementedPureVirtualMethods(-1, null);
	}

	/**
	 * Returns null, not an empty list, when nothing qualifies.
	 */
	public final List<RfFunction> getQuickFixUnimplementedPureVirtualMethods(int limit,
			Predicate<? super String> funcNameFilter) {
		List<RfFunction> result = new ArrayList<>();

		// Insertion order keeps the limit taking names in collection order: parent chain first,
		// then interfaces.
		Set<String> unimplementedPureFuncNames = new LinkedHashSet<>();
		recusiveCollectPureFuncNames(unimplementedPureFuncNames);

		if (unimplementedPureFuncNames.isEmpty()) {
			return null;
		}

		Iterator<String> it = unimplementedPureFuncNames.iterator();
		while (it.hasNext() && (limit == -1 || result.size() < limit)) {
			String virtualFuncName = it.next();
			// Names rejected by the filter do not count toward the limit.
			if (funcNameFilter != null && !funcNameFilter.test(virtualFuncName)) {
				continue;
			}

			// Breadth-first over interfaces and parents with no visited set, so an ancestor
			// reachable by several paths is searched once per path.
			Queue<RfClass> superClassQueue = new LinkedList<>();
			superClassQueue.add(this);

			RfFunction bestFunction = null;
			boolean allConditionsMet = true;
			while (!superClassQueue.isEmpty()) {
				RfClass currClass = superClassQueue.poll();
				RfFunction rfFunction = currClass.getLocalMember(RfFunction.class, virtualFuncName, true);
				if (rfFunction != null) {
					// Keeps the last pure declaration met in breadth-first order. Any non-pure
					// declaration found anywhere excludes the name entirely.
					bestFunction = rfFunction;
					if (!bestFunction.isPure()) {
						allConditionsMet = false;
						break;
					}
				}
				if (currClass.getParentInterfaces() != null) {
					superClassQueue.addAll(currClass.getParentInterfaces());
				}
				if (currClass.getParent() != null) {
					superClassQueue.add(currClass.getParent());
				}
			}
			if (bestFunction != null && allConditionsMet) {
				result.add(bestFunction);
			}
		}
		if (result.isEmpty()) {
			return null;
		}
		return result;
	}

	/**
	 * Parent chain first, then this class's own interfaces. Whether duplicates collapse depends on
	 * the output collection.
	 */
	public final void recusiveCollectPureFuncNames(Collection<String> output) {
		collectParentPureFuncNames(output);
		collectInterfacePureFuncNames(output);
	}

	private void collectParentPureFuncNames(Collection<String> output) {
		RfClass parent = getParent();
		if (parent == null)
			return;

		Set<String> pureFuncNames = parent.getPureFuncNames();
		if (pureFuncNames != null && !pureFuncNames.isEmpty()) {
			output.addAll(pureFuncNames);
		}

		// Recurses up the parent chain; each ancestor also contributes its own interfaces.
		parent.collectParentPureFuncNames(output);
		parent.collectInterfacePureFuncNames(output);
	}

	private void collectInterfacePureFuncNames(Collection<String> output) {
		Collection<RfClass> superInterfaces = getParentInterfaces();
		if (superInterfaces == null || superInterfaces.isEmpty())
			return;

		for (RfClass superInterface : superInterfaces) {
			Set<String> ifPureFuncNames = superInterface.getPureFuncNames();
			if (ifPureFuncNames != null && !ifPureFuncNames.isEmpty()) {
				output.addAll(ifPureFuncNames);
			}
			// Follows interfaces of interfaces recursively without tracking visited ones.
			superInterface.collectInterfacePureFuncNames(output);
		}
	}

	private void resolveImplementedTypes(RfProject project, RfNamedElement resolutionParent,
			HashSet<String> projectBasicPackages, IdentityHSet<RfClass> visitedClasses,
			RfTypesResolver resolver, boolean isInsideBasicPackage) {

		if (fImplementedTypes == null || fImplementedTypes.isEmpty())
			return;

		// Each implemented type gets its own derived resolver, so state from binding one parent
		// does not carry into the next.
		for (ClassParent parent : fImplementedTypes) {
			bindClassParent(parent, project, resolutionParent, projectBasicPackages, visitedClasses,
					RfTypesResolver.derive(resolver), false, isInsideBasicPackage);
		}

	}
}
