/*
 * Checks of DPI-C declarations against C types use this reporter to turn each mismatch into a
 * semantic problem on the project. A reporter is created for a function's return type with
 * method() or for one argument with argument(). insideStruct derives child reporters that add a
 * field name to a path, so nested members are named like "outer->inner". The mismatch methods pick
 * a message by whether that path is empty and by the check mode, then mark either the argument's
 * source range or the return type's range.
 */
package ro.evvono.vlogdt.model.reflection.semantic.dpic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfProject;

class CProblemReporter {

	private final RfProject fRfProject;
	private final RfFunction fRfFunction;
	/**
	 * Null for reporters made by method(); only reportArgument reads it, so argument-style reports
	 * need a reporter that came from argument().
	 */
	private final IRfAssociatedTypeElement associatedTypeElement;
	/**
	 * Field names from the outermost struct inward; empty for reporters built directly by method()
	 * or argument().
	 */
	private final List<String> structPath;
	/**
	 * The Vlog type name checked at this level; each insideStruct step replaces it with the nested
	 * field's type.
	 */
	private final String currentVlogType;

	private CProblemReporter(RfProject fVlogRfProject,
	                         RfFunction rfFunction,
	                         IRfAssociatedTypeElement associatedTypeElement,
	                         String currentVlogType) {
		this.fRfProject = fVlogRfProject;
		this.fRfFunction = rfFunction;
		this.associatedTypeElement = associatedTypeElement;
		this.currentVlogType = currentVlogType;
		this.structPath = List.of();
	}

	private CProblemReporter(CProblemReporter reporter, String structField, String currentVlogType) {
		this.fRfProject = reporter.fRfProject;
		this.fRfFunction = reporter.fRfFunction;
		this.associatedTypeElement = reporter.associatedTypeElement;
		// Copying before appending leaves the parent's path untouched, so sibling fields get
		// separate paths: parent [s] yields [s, x] and [s, y].
		List<String> newStructPath = new ArrayList<>(reporter.structPath);
		newStructPath.add(structField);
		this.structPath = Collections.unmodifiableList(newStructPath);
		this.currentVlogType = currentVlogType;
	}

	public static CProblemReporter method(RfProject fVlogRfProject, RfFunction rfFunction) {
		// The method reporter starts from the function's own associated type name, which fills the
		// first message slot of return-type reports.
		return new CProblemReporter(fVlogRfProject, rfFunction, null, rfFunction.getAssociatedTypeName());
	}

	public static CProblemReporter argument(RfProject fVlogRfProject, RfFunction rffunction, IRfAssociatedTypeElement associatedTypeElement) {
		return new CProblemReporter(fVlogRfProject, rffunction, associatedTypeElement, associatedTypeElement.getAssociatedTypeName());
	}

	public static CProblemReporter insideStruct(CProblemReporter reporter, String fieldname, String currentVlogType) {
		return new CProblemReporter(reporter, fieldname, currentVlogType);
	}

	public void basicMismatch(String name,
	                          String corespondingType,
	                          String cType,
	                          CTypeMatcher.CDTCTypeVisitor.Mode mode,
	                          boolean isError) {

		// A non-empty member path takes priority over the mode, so a nested mismatch uses the
		// member message and the argument range even in RETURN_TYPE mode.
		if (!structPath.isEmpty()) {
			String structHierarchy = String.join("->", structPath);
			String pattern = "DPIC_ARGUMENT_MISMATCH: Type ''{0}'' of member ''{1}'' has corresponding ''{2}'' C type, found ''{3}''";
			Object[] arguments = {currentVlogType, structHierarchy, corespondingType, cType};
			reportArgument(pattern, arguments, isError);
		} else if (mode == CTypeMatcher.CDTCTypeVisitor.Mode.RETURN_TYPE) {
			String pattern = "DPIC_RETURN_MISMATCH: Return type ''{0}'' of DPI-C method ''{1}'' has corresponding ''{2}'' C type, found ''{3}''";
			Object[] arguments = {currentVlogType, fRfFunction.getName(), corespondingType, cType};
			reportReturnValue(pattern, arguments, isError);
		} else {
			String pattern = "DPIC_ARGUMENT_MISMATCH: Type ''{0}'' of argument ''{1}'' has corresponding ''{2}'' C type, found ''{3}''";
			Object[] arguments = {currentVlogType, name, corespondingType, cType};
			reportArgument(pattern, arguments, isError);
		}
	}

	public void structFieldsLengthMismatch(String name,
	                                       Integer vlogSize,
	                                       String cStructName,
	                                       Integer cSize,
	                                       CTypeMatcher.CDTCTypeVisitor.Mode mode,
	                                       boolean isError) {

		// Member-count mismatches found while checking a return type produce no report at all.
		if (mode == CTypeMatcher.CDTCTypeVisitor.Mode.RETURN_TYPE) return;

		if (!structPath.isEmpty()) {
			String structHierarchy = String.join("->", structPath);
			String pattern = "DPIC_ARGUMENT_MISMATCH: Struct type ''{0}'' of member ''{1}'' has {2} members, found {3} members in ''{4}'' C struct";
			Object[] arguments = {currentVlogType, structHierarchy, vlogSize.toString(), cSize.toString(), cStructName};
			reportArgument(pattern, arguments, isError);
		} else {
			String pattern = "DPIC_ARGUMENT_MISMATCH: Struct type ''{0}'' of argument ''{1}'' has {2} members, found {3} members in ''{4}'' C struct";
			Object[] arguments = {currentVlogType, name, vlogSize.toString(), cSize.toString(), cStructName};
			reportArgument(pattern, arguments, isError);
		}
	}

	/**
	 * Reported with problem type 1 over the whole function declaration, with no isError choice.
	 */
	public void numberArgumentsLengthMismatch(int cArgsLength, int vlogArgsLength) {
		Object[] arguments = {vlogArgsLength, fRfFunction.getName(), cArgsLength};
		fRfProject.addSemanticError(1, "DPIC_NOF_ARGS_MISMATCH: Number of arguments ''{0}'' of DPI-C method ''{1}'' does not match ''{2}'' of C method",
			fRfFunction.getLibPkgScope(),
			fRfFunction.getDeclaration().getStartOffset(),
			fRfFunction.getDeclaration().getEndOffset(),
			null,
			fRfFunction.getLine(),
			fRfFunction.getDeclaration().getParserPath(),
			arguments);
	}

	private void reportReturnValue(String pattern, Object[] arguments, boolean isError) {
		DataType dataType = fRfFunction.getDataType();
		// For tasks the marker spans the whole declaration; otherwise it covers the return type
		// text, e.g. offset 40 with type "int" gives 40 to 43.
		int startOffset = fRfFunction.isTask() ? fRfFunction.getDeclaration().getStartOffset() : dataType.getOffset();
		int endOffset = fRfFunction.isTask() ? fRfFunction.getDeclaration().getEndOffset() : startOffset + dataType.getType().length();
		fRfProject.addSemanticError(problemType(isError), pattern, fRfFunction.getLibPkgScope(),
			startOffset, endOffset, null, fRfFunction.getLine(), fRfFunction.getDeclaration().getParserPath(), arguments);
	}

	private void reportArgument(String pattern, Object[] arguments, boolean isError) {
		int startOffset = associatedTypeElement.getOffset();
		int endOffset = associatedTypeElement.getEndOffset();
		// A zero-width range is widened by the element's name length, e.g. offset 100 with name
		// "arg" gives 100 to 103, so the marker is never empty.
		endOffset = startOffset == endOffset ? startOffset + associatedTypeElement.getName().length() : endOffset;
		fRfProject.addSemanticError(problemType(isError), pattern, fRfFunction.getLibPkgScope(),
			startOffset, endOffset, null, associatedTypeElement.getLine(), fRfFunction.getDeclaration().getParserPath(), arguments);
	}

	// 1 marks an error, 2 a warning
	private static int problemType(boolean isError) {
		// Any other value is never produced, so callers only choose between these two severities.
		return isError ? 1 : 2;
	}
	
}
