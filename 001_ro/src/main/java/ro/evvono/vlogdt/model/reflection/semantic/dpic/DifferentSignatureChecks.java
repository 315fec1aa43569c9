/*
 * Reports DPI-C redeclaration conflicts. For each C identifier mapped to several functions or
 * tasks, it compares every declaration with the first one the set yields. It checks kind, return
 * type, argument count, argument direction and resolved argument types. checkSignatures builds one
 * instance holding the project and monitor, then runs the comparison over each map in turn. Each
 * mismatch becomes a semantic error on the project, placed on the declaration, the return type or
 * the offending argument.
 */
package ro.evvono.vlogdt.model.reflection.semantic.dpic;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.interpreter.dpi.types.IXDPICUtils;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.vlogdt.interpreter.factory.dpi.IXDPITypeConstants;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfStruct;

class DifferentSignatureChecks {
					
	private static final String TASK_LOWER = "task";
	private static final String FUNCTION_LOWER = "function";
	
	private static final String TASK_TITLE = "Task";
	private static final String FUNCTION_TITLE = "Function";
	
	
	/**
	 * Every reported mismatch is added to this project as a semantic error.
	 */
	private final RfProject project;
	/**
	 * Polled once per map entry, so cancellation is noticed between identifiers.
	 */
	private IProgressMonitor monitor;
	
	public DifferentSignatureChecks(RfProject project, IProgressMonitor monitor) {
		this.project = project;
		this.monitor = monitor;
	}
	
	/**
	 * The two maps are checked independently, so an identifier in one map is never compared with
	 * declarations in the other.
	 */
	public static final void checkSignatures(RfProject project, Map<String, Set<RfFunction>> implFunctions,
			final Map<String, Set<RfFunction>> impFunctions, IProgressMonitor monitor) {
		// do the checks for each of the two maps
		DifferentSignatureChecks obj = new DifferentSignatureChecks(project, monitor);
		obj.checkRedeclarations(implFunctions);
		obj.checkRedeclarations(impFunctions);
	}
	

	private void checkRedeclarations(
			Map<String, Set<RfFunction>> functionMap) {
		// look for definitions that have the same external name but different signatures.
		for (Map.Entry<String, Set<RfFunction>> entry : functionMap.entrySet()) {
			DPICChecks.checkCanceled(monitor);
			final String extName = entry.getKey();
			final Set<RfFunction> functions = entry.getValue();
			// skip entries with only one function
			if (functions.size() == 1) {
				continue;
			}
			// compare each function with the first one in the set
			final RfFunction ownerFunction = functions.iterator().next();
			// A task is given INT_FIELD as its return type, so two tasks always agree on return
			// type. Functions use their resolved type after resolveTypeAlias.
			final boolean isOwnerTask = ownerFunction.isTask();
			IRfNamedElement ownerReturnType = isOwnerTask ? IXDPITypeConstants.INT_FIELD : IXDPICUtils.resolveTypeAlias(ownerFunction.getResolvedType(true));
			final List ownerArguments = ownerFunction.getArguments();
			for (Iterator it = functions.iterator(); it.hasNext();) {
				RfFunction checkedFunction = (RfFunction)it.next();
				// The owner is still in the iterated set, and this identity test keeps it from
				// being compared with itself.
				if (checkedFunction == ownerFunction) {
					continue;
				}
				final boolean isTask = checkedFunction.isTask();
				final IRfNamedElement returnType = isTask ? IXDPITypeConstants.INT_FIELD : IXDPICUtils.resolveTypeAlias(checkedFunction.getResolvedType(true));
				// Kind and return-type mismatches exclude each other: return types are compared
				// only when both declarations are tasks or both are functions. The error message
				// names the owner's kind as the earlier one. Neither mismatch skips the argument
				// checks below.
				if (isTask != ownerFunction.isTask()) {
					// check type of function
					reportAtDeclaration("DPIC_REDECLARATION_MISMATCH: {0} with C identifier ''{1}'' was declared previously as {2}", new Object[] { isTask ? TASK_TITLE : FUNCTION_TITLE, extName, isTask ? FUNCTION_LOWER : TASK_LOWER }, checkedFunction);
				}
				else if (!ownerReturnType.equals(returnType)) {
					// check return type
					reportAtReturnType("DPIC_REDECLARATION_MISMATCH: Return type ''{0}'' differs from ''{1}'' previouly declared for the same C identifier ''{2}''", new Object[] { returnType, ownerReturnType, extName }, checkedFunction);
				}
				// check arguments
				List checkedArgs = checkedFunction.getArguments();
				int ownerSize = ownerArguments.size();
				int checkedSize = checkedArgs.size();
				// A count mismatch is reported once and the per-argument loop is skipped. Example:
				// owner (a, b) and checked (a) gives "Number of arguments '1' differs from '2'".
				if (ownerSize != checkedSize) {
					reportAtDeclaration("DPIC_REDECLARATION_MISMATCH: Number of arguments ''{0}'' differs from ''{1}'' previously declared for the same C identifier ''{2}''", new Object[] { checkedSize, ownerSize, extName}, checkedFunction);
					continue;
				}
				for (int i = 0; i < ownerArguments.size(); i++) {
					IRfFieldElement ownerArg = (IRfFieldElement) ownerArguments.get(i);
					IRfFieldElement checkedArg = (IRfFieldElement) checkedArgs.get(i);
					IRfNamedElement ownerArgType = IXDPICUtils.resolveTypeAlias(ownerArg.getResolvedType(true));
					IRfNamedElement checkedArgType = IXDPICUtils.resolveTypeAlias(checkedArg.getResolvedType(true));
					String ownerDirType = (ownerArg instanceof RfField) ? ((RfField)ownerArg).getDirectionString() : null;
					String checkedDirType = (checkedArg instanceof RfField) ? ((RfField)checkedArg).getDirectionString() : null;
					// Direction is compared only when the checked argument is an RfField with a
					// direction string. A direction mismatch is reported instead of any type check
					// for that argument.
					if ((ownerArg != null) && (checkedDirType != null) && (!checkedDirType.equals(ownerDirType))) {
						reportAtArgument("DPIC_REDECLARATION_MISMATCH: ''{0}'' direction of argument ''{1}'' differs from ''{2}'' previously declared for the same C identifier ''{3}''", new Object[] {checkedDirType, checkedArg.getName(), ownerDirType, extName}, checkedFunction, checkedArg);
					}
					else {
						// An unresolved type throws and ends the whole check. DPICChecks still
						// runs postDPICCheck through its finally block.
						if (ownerArgType == null) {
							throw new IllegalStateException("Unable to compute resolved type of parameter " + ownerArg);
						}
						if (checkedArgType == null) {
							throw new IllegalStateException("Unable to compute resolved type of parameter " + checkedArg);
						}
						// Struct arguments that structsMatch accepts skip the equality test, and
						// continue moves on to the next argument.
						if ((ownerArgType instanceof RfStruct) && (checkedArgType instanceof RfStruct)) {
							if (structsMatch((RfStruct)ownerArgType, (RfStruct)checkedArgType)) {
								continue;
							}
						}
						// Any other pair of resolved types must be equal, or a type mismatch is
						// reported on the checked argument.
						if (!ownerArgType.equals(checkedArgType)) {
							reportAtArgument("DPIC_REDECLARATION_MISMATCH: Type ''{0}'' of argument ''{1}'' differs from ''{2}'' previously declared for the same C identifier ''{3}''", new Object[] {checkedArgType, checkedArg.getName(), ownerArgType, extName}, checkedFunction, checkedArg);								
						}
					}
				}
			}
		}
	}

	/**
	 * Marks the whole declaration range, using the function's own line.
	 */
	private void reportAtDeclaration(String message, Object[] params, RfFunction function) {
		RfDefElement decl = function.getDeclaration();
		project.addSemanticError(2, message, function.getLibPkgScope(), decl.getStartOffset(), decl.getEndOffset(), null, function.getLine(), decl.getParserPath(), params);
	}
	
	private void reportAtReturnType(String message, Object[] params, RfFunction function) {
		RfDefElement decl = function.getDeclaration();
		DataType dataType = function.getDataType();
		// A task's error covers its whole declaration. A function's error spans the type text: a
		// type "int" at offset 100 gives 100 to 103.
		int startOffset = function.isTask() ? decl.getStartOffset() : dataType.getOffset();
		int endOffset = function.isTask() ? decl.getEndOffset() :  startOffset + dataType.getType().length();
		project.addSemanticError(2, message, function.getLibPkgScope(), startOffset, endOffset, null, function.getLine(), decl.getParserPath(), params);
	}

	private void reportAtArgument(String message, Object[] params, RfFunction function, IRfFieldElement argument) {
		RfDefElement decl = function.getDeclaration();
		int startOffset = argument.getOffset();
		// When the argument's range is empty, the name length sets the end. Offset 40 with name
		// "data" gives 40 to 44.
		int endOffset = startOffset == argument.getEndOffset() ? startOffset + argument.getName().length() : argument.getEndOffset();
		project.addSemanticError(2, message, function.getLibPkgScope(), startOffset, endOffset, null, argument.getLine(), decl.getParserPath(), params);
	}
	
	/**
	 * Structs match if equal, if both are packed bit streams, or if they hold the same nonzero
	 * number of fields. Those fields' resolved types must be pairwise equal or, when both are
	 * structs, match recursively. Field names are never compared, and an empty field list fails
	 * unless one of the first two tests passes.
	 */
	private boolean structsMatch(RfStruct first, RfStruct second) {
		if (first == null || second == null) {
			return false;
		}
		if (first.equals(second)) {
			return true;
		}
		// packed structs are considered to be matched
		if (first.isPackedBitStream() && second.isPackedBitStream()) {
			return true;
		}
		List fields1 = first.getFields();
		List fields2 = second.getFields();
		if (fields1 == null || fields1.isEmpty() || fields2 == null || fields2.isEmpty() || fields1.size() != fields2.size()) { 
			return false;	
		}
		for (int i = 0, sz = fields1.size(); i < sz; i++) {
			RfField f1 = (RfField) fields1.get(i);
			RfField f2 = (RfField) fields2.get(i);
			IRfNamedElement f1Type = IXDPICUtils.resolveTypeAlias(f1.getResolvedType(true));
			IRfNamedElement f2Type = IXDPICUtils.resolveTypeAlias(f2.getResolvedType(true));
			if (!f1Type.equals(f2Type)) {
				if (f1Type instanceof RfStruct && f2Type instanceof RfStruct) {
					if (!structsMatch((RfStruct) f1Type, (RfStruct) f2Type)) {
						return false;
					}
				}
				else {
					return false;
				}
			}
		}
		return true;
	}
}
