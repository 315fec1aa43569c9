/*
 * Turns parsed design-model elements into pieces an AI query can carry: enclosing containers found
 * by walking up scopes, file paths, one-line signatures, editor positions and ranges, code
 * snippets with a cursor marker, dependency distances and linter check hits. Subclasses supply the
 * workbench parts through the abstract methods (projects, documents, consoles, cancellation,
 * builds), and several concrete helpers call back into them, e.g. getContainersInFile uses
 * getNatureForFilePath and getVerissimoCheckHitsForFile uses getOVMProject. Language-specific
 * choices go to the IAILangContributor that AILangContributorManager returns for a LanguageKind,
 * and most of those helpers return null when no contributor is found. The class keeps no mutable
 * fields of its own; only caller-owned objects such as a StringBuilder path, a dependency map or a
 * CodeSnippet are changed.
 */
package ro.evvono.dvt.ai;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ai.contributor.AILangContributorManager;
import ro.evvono.dvt.ai.contributor.IAILangContributor;
import ro.evvono.dvt.ai.model.CodeSnippet;
import ro.evvono.dvt.ai.model.EditorPosition;
import ro.evvono.dvt.ai.model.EditorRange;
import ro.evvono.dvt.ai.model.LogSeverity;
import ro.evvono.dvt.ai.model.LogTarget;
import ro.evvono.dvt.ai.model.Problem;
import ro.evvono.dvt.ai.model.SnippetSelectionType;
import ro.evvono.dvt.ai.model.TreeElement;
import ro.evvono.dvt.ai.model.VerissimoCheckInfo;
import ro.evvono.dvt.ai.model.VerissimoFailureAdditionalInformation;
import ro.evvono.dvt.ai.model.VerissimoParameterInfo;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionData;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionKind;
import ro.evvono.dvt.ai.model.exceptions.AIProtectException;
import ro.evvono.dvt.ai.model.exceptions.AIProtectExceptionData;
import ro.evvono.dvt.ai.model.exceptions.AIUnexpectedBinaryFileException;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IMacroInfo;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfCompositeTypeElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfEnumElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfKind;
import ro.evvono.dvt.model.reflection.IRfListType;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.model.reflection.IRfTypeElement;
import ro.evvono.dvt.model.reflection.IRfVhdlTypeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.symbolcollector.ISymbolCollectorPrerequisite;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

public abstract class AIUtilsCommon {

	private static final String RAND_MODIFIER = "rand "; //$NON-NLS-1$
	private static final String RANDC_MODIFIER = "randc "; //$NON-NLS-1$
	private static final String FIELD = "field "; //$NON-NLS-1$
	private static final String ENUM_KEYWORD = "enum"; //$NON-NLS-1$
	private static final String STRUCT_KEYWORD = "struct"; //$NON-NLS-1$
	private static final String UNION_KEYWORD = "union"; //$NON-NLS-1$
	private static final String PACKED_KEYWORD = "packed"; //$NON-NLS-1$
	private static final String TYPE_KEYWORD = "type"; //$NON-NLS-1$
	/**
	 * isFileBinary samples at most this many bytes from the start of a file, so content after them
	 * never affects the verdict.
	 */
	private static final int BINARY_FILE_CHECK_SAMPLING_SIZE_BYTES = 10_000;
	/**
	 * A percentage, not a fraction: a sample counts as binary only when strictly more than 1% of
	 * its characters are non-text, e.g. 101 of 10,000.
	 */
	private static final double BINARY_FILE_NON_TEXT_FILE_CHARACTERS_PERCENTAGE_THRESHOLD = 1.0;

	// Groups that contain between [ and ] any character (excepting digits) at least
	// once.
	private static final Pattern MODIFIERS_PATTERN = Pattern.compile("\\[\\D+\\]"); //$NON-NLS-1$

	/**
	 * Matches a trailing ':start-end' suffix such as 'top.sv:10-20'; the $ anchor limits the match
	 * to the very end of the query, so a colon earlier in the path is ignored.
	 */
	private static final Pattern FILE_LINE_RANGE_PATTERN = Pattern.compile(":\\d+-\\d+$"); //$NON-NLS-1$

	protected static final int DEFAULT_TAB_SIZE = 4;

	/**
	 * Placed after a language-specific line-comment marker by
	 * addCursorPositionIndicatorToCodeSnippet, so the marked snippet still reads as a comment in
	 * the source language.
	 */
	protected static final String CURSOR_POSITION_INDICATOR = "[[CURSOR IS HERE]]"; //$NON-NLS-1$

	// The location of the file used to protect certain files from being given to
	// the AI Tools service.
	public static final String AI_PROTECT_FILE_PATH = Paths.get(".dvt", "ai", "protect").toString(); //$NON-NLS-1$ //$NON-NLS-2$

	public static final String EDIT_PROTECT_FILE_BUTTON_TEXT = "Edit"; //$NON-NLS-1$

	/**
	 * Line window parsed from a file query; parsed ranges have a start of at least 1 and an end
	 * not below the start, while the shared default spans 0 to Integer.MAX_VALUE and so covers
	 * every line.
	 */
	protected static class LineRange {

		public static final LineRange DEFAULT_LINE_RANGE = new LineRange(0, Integer.MAX_VALUE);

		private final int startLine;
		private final int endLine;

		/**
		 * Private, so instances come only from the validated values in
		 * extractLineRangeFromFileQuery or from the shared default.
		 */
		private LineRange(int startLine, int endLine) {
			this.startLine = startLine;
			this.endLine = endLine;
		}

		protected int getStartLine() {
			return startLine;
		}

		protected int getEndLine() {
			return endLine;
		}

		private static LineRange getDefault() {
			return DEFAULT_LINE_RANGE;
		}

	};

	/**
	 * Its result is passed to LanguageKind.from in getContainersInFile to choose the language
	 * contributor for a file.
	 */
	protected abstract String getNatureForFilePath(String fullPath, IProject selectedProject);

	public abstract void showInvalidEnvironmentVariablesWarning(String warningMessage, int status);

	/**
	 * Checks whether the AI Tools snippet solving operation is cancelled
	 * 
	 * @param checkFunction The function that checks if the operation is cancelled
	 * @param checkId       A custom id
	 */
	public abstract void checkSnippetSolvingCancellation(BooleanSupplier checkFunction, String checkId);

	/**
	 * Checks whether the AI Tools symbol solving operation is cancelled
	 * 
	 * @param checkFunction The function that checks if the operation is cancelled
	 * @param checkId       A custom id
	 */
	public abstract void checkSymbolSolvingCancellation(BooleanSupplier checkFunction, String checkId);

	/**
	 * Returns all the problems (warnings and errors) in the file given by the file
	 * path
	 * 
	 * @param filePath The path of the file
	 * @return List of problems
	 */
	public abstract List<Problem> getProblemsForFile(String filePath, IProject project, boolean showErrors,
			boolean showWarnings);

	/**
	 * Returns the project selected in the workbench project explorer
	 * 
	 * @return The IProject object representing the selected project
	 */
	public abstract IProject getSelectedProject();

	/**
	 * Returns a project corresponding to a project name
	 * 
	 * @param projectName The name of the project
	 * @return The IProject object
	 */
	public abstract IProject getProjectByPath(String projectName);

	/** Returns the document of the file at the given path */
	public abstract IDocument getDocumentFromPath(IProject project, String filePath);

	/** Returns the document of the given file */
	public abstract IDocument getDocumentFromFile(IFile file);

	/** Get the {@link OVMProject} used in checking code */
	public abstract OVMProject getOVMProject(IProject project);

	/** Forces an incremental build. */
	public abstract IStatus forceIncremental(Set<String> projectNames);

	/** Cancel the incremental build. */
	public abstract void cancelProjectBuild(IProject project);

	/**
	 * Write a String message to the AI Tools console
	 * 
	 * @param message The message to be printed
	 */
	public abstract void writeDebugToAIToolsConsole(String message);

	/**
	 * Write a String message to the AI Tools console on an error level
	 * 
	 * @param message The message to be printed
	 */
	public abstract void writeErrorToAIToolsConsole(String message, Throwable e);

	/**
	 * Write a String message to the AI Tools console on an error level
	 * 
	 * @param message The message to be printed
	 */
	public abstract void writeErrorToAIToolsConsole(String message);

	public abstract void writeToAiConsole(LogTarget logTarget, String message, LogSeverity logSeverity,
			String extraInfo);

	/**
	 * Called through AIUtils.getInstance() by getDefElementHotspotFromEditorPosition, which turns
	 * any exception from it into a null hotspot.
	 */
	public abstract IRfNamedElementAndScope getNamedElementAndScopeAtEditorPosition(EditorPosition editorPosition);

	/**
	 * Returns the container of a named element (if any)
	 */
	public IRfDefElement getNamedElementContainer(IRfNamedElementAndScope namedElementAndScope,
			Set<Class<?>> acceptedContainers) {

		// Delegates with isUnderCursor false, so the element itself is considered only when enums
		// are the only accepted container type.
		IRfDefElement container = getNamedElementContainer(namedElementAndScope, acceptedContainers, false);

		if (container == null) {
			return null;
		}

		// When the container found declares a type alias, the declaration of the translated type
		// is returned instead; if that type or its declaration is missing, the alias container
		// itself is kept.
		IRfNamedElement namedElement = container.getNamedElement();

		// If the container is a type alias, get the referenced element
		if (!(namedElement instanceof IRfTypeAliasElement)) {
			return container;
		} else {
			namedElement = ((IRfTypeAliasElement) namedElement).getTranslatedType();

			if (namedElement == null || namedElement.getDeclaration() == null) {
				return container;
			}

			return namedElement.getDeclaration();
		}
	}

	/**
	 * @param isUnderCursor If the named element can be the container of itself
	 */
	public IRfDefElement getNamedElementContainer(IRfNamedElementAndScope namedElementAndScope,
			Set<Class<?>> acceptedContainers, boolean isUnderCursor) {

		// A null or empty accepted set can match nothing, so no search is done.
		if (namedElementAndScope == null || acceptedContainers == null || acceptedContainers.isEmpty()) {
			return null;
		}

		IRfDefElement potentialResult = null;
		IRfNamedElement namedElement = namedElementAndScope.getIRfNamedElement();

		// Aliases are resolved first so the type checks below run on the translated type; a null
		// translation makes every instanceof test fail and leaves only the scope walk.
		if (namedElement instanceof IRfTypeAliasElement) {
			namedElement = ((IRfTypeAliasElement) namedElement).getTranslatedType();
		}

		// With isUnderCursor the element may be its own container, and instance elements are
		// accepted in this check only; its implementation or declaration is also kept as the
		// fallback result even when its type is not accepted.
		if (isUnderCursor) {
			potentialResult = getImplementationOrDeclaration(namedElement);

			if (isAcceptedContainerType(namedElement, acceptedContainers, true)) {
				return potentialResult;
			}
		}

		// When only enums are accepted, an accepted element is its own container
		if (isAcceptedContainerType(namedElement, acceptedContainers, false)
				&& acceptedContainers.contains(IRfEnumElement.class) && acceptedContainers.size() == 1) {
			return getImplementationOrDeclaration(namedElement);
		}

		// Walk up the enclosing scopes looking for an accepted container
		IRfScopeElement scope = namedElementAndScope.getScope();

		// The walk goes from the innermost scope outward and the first match wins. Each scope is
		// tried as a named element, then as a def element, and for a def element both the scope
		// and the named element it declares are tested. Instance elements are never accepted here.
		while (scope != null) {

			if (scope instanceof IRfNamedElement && isAcceptedContainerType(scope, acceptedContainers, false)) {
				return getImplementationOrDeclaration((IRfNamedElement) scope);
			}

			if (scope instanceof IRfDefElement) {
				if (isAcceptedContainerType(scope, acceptedContainers, false)) {
					return (IRfDefElement) scope;
				} else if (isAcceptedContainerType(((IRfDefElement) scope).getNamedElement(), acceptedContainers,
						false)) {
					return getImplementationOrDeclaration(((IRfDefElement) scope).getNamedElement());
				}
			}

			scope = scope.getEnclosingScope();
		}

		// Null unless isUnderCursor set a fallback before the walk.
		return potentialResult;
	}

	/**
	 * Kind name comes from the contributor for the declaration's language; null when the
	 * declaration, the contributor or the kind is missing.
	 */
	public String getDefElementKind(IRfDefElement declaration) {
		if (declaration == null) {
			return null;
		}

		LanguageKind languageKind = declaration.getLanguageKind();

		IAILangContributor aiContributor = AILangContributorManager.INSTANCE.getContributor(languageKind);

		if (aiContributor == null) {
			return null;
		}

		IRfKind defElementKind = aiContributor.getDefElementKind(declaration);

		if (defElementKind == null) {
			return null;
		}

		return defElementKind.getName();
	}

	/**
	 * An implementation is preferred only when it is itself a def element; any other
	 * implementation object, or none, falls back to the declaration.
	 */
	public IRfDefElement getImplementationOrDeclaration(IRfNamedElement namedElement) {
		if (namedElement == null) {
			return null;
		}

		Object implementation = namedElement.getImplementation();

		if (implementation instanceof IRfDefElement) {
			return (IRfDefElement) implementation;
		} else {
			return namedElement.getDeclaration();
		}
	}

	/**
	 * True when the element is an instance of any accepted class, except that instance elements
	 * pass only when acceptRfInstances is true. A null element matches nothing, because
	 * Class.isInstance(null) is false.
	 */
	private boolean isAcceptedContainerType(Object element, Set<Class<?>> acceptedContainerTypes,
			boolean acceptRfInstances) {
		for (Class<?> clazz : acceptedContainerTypes) {
			if (clazz.isInstance(element)
					&& !(element instanceof IRfInstanceElement && acceptRfInstances == false)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Macros resolve through their macro parser path, which is returned unchanged even when
	 * makeRelativeToProject is true; every other element resolves through its declaration.
	 */
	public String getFilePathFromNamedElement(IRfNamedElement namedElement, boolean makeRelativeToProject) {
		if (namedElement == null) {
			return null;
		}

		if (namedElement instanceof VlogMacroInfo) {
			VlogMacroInfo macroInfo = ((VlogMacroInfo) namedElement);

			ParserPath macroParserPath = macroInfo.getMacroParserPath();
			if (macroParserPath == null) {
				return null;
			} else {
				return macroParserPath.path;
			}
		}

		return getFilePathFromDefElement(namedElement.getDeclaration(), makeRelativeToProject);

	}

	/**
	 * @param makeRelativeToProject If the path has to be relative to the project
	 *                              containing the def element
	 */
	public String getFilePathFromDefElement(IRfDefElement defElement, boolean makeRelativeToProject) {

		if (defElement == null) {
			return null;
		}

		ParserPath parserPath = defElement.getParserPath();

		if (parserPath == null) {
			return null;
		}

		// An element with no project yields null even when only the absolute path is wanted, so
		// both branches below need a project.
		IRfSingleLangProject rfProject = defElement.getRfProject();

		if (rfProject == null) {
			return null;
		}

		if (!makeRelativeToProject) {
			return parserPath.path;
		}

		// Make the path relative to the project containing the def elements
		return AIPathUtils.INSTANCE.makePathRelativeToProject(parserPath.path, rfProject.getProject());
	}

	/**
	 * Returns the signature of an element on a single line, without the lines
	 * holding only modifiers
	 */
	public String getDefElementSignature(IRfDefElement defElement) {

		if (defElement == null) {
			return null;
		}

		return getNamedElementSignature(defElement.getNamedElement());
	}

	/**
	 * Returns the signature of an element on a single line, without the lines
	 * holding only modifiers
	 */
	public String getNamedElementSignature(IRfNamedElement namedElement) {

		// Action blocks get null here, not a name fallback.
		if (namedElement == null || namedElement instanceof IRfActionBlockElement) {
			return null;
		}

		if (namedElement instanceof IRfTypeAliasElement) {
			namedElement = ((IRfTypeAliasElement) namedElement).getTranslatedType();
		}

		// Composite types get a built keyword-plus-name signature instead of the text from their
		// own getSignature.
		if (namedElement instanceof IRfCompositeTypeElement) {

			return getCompositeTypeElementSignature(namedElement);
		}

		if (namedElement != null) {
			String signature = namedElement.getSignature();

			// Field signatures that start with 'field ' get the rand or randc modifier inserted
			// after that prefix, e.g. 'field int x' becomes 'field rand int x'; rand is used when
			// both flags are set.
			if ((namedElement instanceof IRfFieldElement) && (signature != null) && signature.startsWith(FIELD)
					&& (namedElement.isRand() || namedElement.isRandc())) {
				String extraModifier = namedElement.isRand() ? RAND_MODIFIER : RANDC_MODIFIER;

				signature = FIELD + extraModifier + signature.substring(FIELD.length());
			}

			if (signature != null) {
				// Lines are joined with no separator. A line consisting only of a bracketed group
				// without digits, such as '[static]', is dropped, while '[3]' is kept because it
				// holds a digit.
				String[] parts = signature.split("\n"); //$NON-NLS-1$

				StringBuilder result = new StringBuilder();

				for (String part : parts) {
					if (!MODIFIERS_PATTERN.matcher(part).matches()) {
						result.append(part);
					}
				}

				return result.toString();
			}
		}

		// Reached when the signature is null or the alias translated to null; getElementName
		// returns null for a null element.
		return getElementName(namedElement);
	}

	/**
	 * Builds text such as 'struct packed pkt_t': one keyword chosen in the order struct, union,
	 * enum, type, then 'packed' when set, then the alias name if present or else the element name.
	 * A struct that is also a VHDL type skips the struct keyword and falls through to the later
	 * checks. The caller passes an element that is both composite and named, as both casts below
	 * need.
	 */
	private String getCompositeTypeElementSignature(Object element) {

		if (element == null) {
			return ""; //$NON-NLS-1$
		}

		StringBuilder result = new StringBuilder();

		IRfCompositeTypeElement compositeType = (IRfCompositeTypeElement) element;

		if (compositeType.isStruct() && !(compositeType instanceof IRfVhdlTypeElement)) {
			result.append(STRUCT_KEYWORD).append(' ');
		} else if (compositeType.isUnion()) {
			result.append(UNION_KEYWORD).append(' ');
		} else if (compositeType.isEnum()) {
			result.append(ENUM_KEYWORD).append(' ');
		} else if (element instanceof IRfTypeElement) {
			result.append(TYPE_KEYWORD).append(' ');
		}

		if (compositeType.isPacked()) {
			result.append(PACKED_KEYWORD).append(' ');
		}

		String elementName = ((IRfNamedElement) element).getName();

		String aliasName = ((IRfCompositeTypeElement) element).getAliasName();

		if (aliasName != null) {
			elementName = aliasName;
		}

		result.append(elementName);

		return result.toString();
	}

	/**
	 * Missing or empty segment arrays give null, not an empty list; the list returned is a
	 * fixed-size view backed by the array from getSegments.
	 */
	public List<String> getSegmentsFromElementPath(ElementPath elementPath) {

		if (elementPath == null) {
			return null;
		}

		String[] segments = elementPath.getSegments();

		if (segments == null || segments.length == 0) {
			return null;
		}

		return Arrays.asList(segments);
	}

	/**
	 * Example: ['A', 'B'] with message 'in setup' gives "Can not resolve environment variables
	 * 'A', 'B' in setup!". One variable switches to the singular "variable", and a null message
	 * leaves out the space and the message.
	 */
	public String computeInvalidEnvVarsWarningMessage(List<String> invalidEnvironmentVariables, String errorMessage) {
		StringBuilder warningBuilder = new StringBuilder();

		List<String> invalidEnvTemplate = invalidEnvironmentVariables.stream().map(envVar -> "'" + envVar + "'") //$NON-NLS-1$ //$NON-NLS-2$
				.collect(Collectors.toList());

		warningBuilder.append("Can not resolve environment "); //$NON-NLS-1$
		warningBuilder.append(invalidEnvironmentVariables.size() == 1 ? "variable " : "variables "); //$NON-NLS-1$ //$NON-NLS-2$

		StringJoiner envVarsJoiner = new StringJoiner(", "); //$NON-NLS-1$

		invalidEnvTemplate.forEach(envVar -> envVarsJoiner.add(envVar));

		warningBuilder.append(envVarsJoiner.toString());

		if (errorMessage != null) {
			warningBuilder.append(' ').append(errorMessage);
		}
		warningBuilder.append("!"); //$NON-NLS-1$

		return warningBuilder.toString();
	}

	protected LineRange extractLineRangeFromFileQuery(StringBuilder filePath) {
		try {
			Matcher m = FILE_LINE_RANGE_PATTERN.matcher(filePath);
			if (!m.find()) {
				return LineRange.getDefault();
			}

			// remove ':'
			String fileRangeString = m.group().substring(1);
			String[] lineNumbers = fileRangeString.split("-"); //$NON-NLS-1$

			if (lineNumbers == null || lineNumbers.length != 2) {
				return LineRange.getDefault();
			}

			int startLine = Integer.parseInt(lineNumbers[0]);
			if (startLine <= 0) {
				return LineRange.getDefault();
			}

			int endLine = Integer.parseInt(lineNumbers[1]);
			if (endLine < startLine) {
				return LineRange.getDefault();
			}

			// remove from ':' till the end
			filePath.replace(filePath.lastIndexOf(":"), filePath.length(), ""); //$NON-NLS-1$

			return new LineRange(startLine, endLine);

		} catch (Exception e) {
			// Parse failures such as an overflowing number are logged and end in the default range
			// rather than being thrown to the caller.
			DVTLogger.INSTANCE.logError(e);
		}

		return LineRange.getDefault();
	}

	/**
	 * Method that throws an <code>{@link AIProtectException}</code>
	 * 
	 * @param fullPath        The path of the file which triggered the
	 *                        <code>FileProtection</code> error
	 * @param protectFileLine The line in the protect file, which triggered the
	 *                        <code>FileProtection</code> error
	 * @throws AIProtectException Throws an <code>{@link AIProtectException}</code>
	 *                            containing the error information
	 */
	public void onDidAccessProtectedFile(String fullPath, int protectFileLine) {
		// Always throws; only the file name, without its directories, is put into the formatted
		// message, and protectFileLine travels with the exception data.
		String fileName = Paths.get(fullPath).getFileName().toString();
		String errorMessage = String.format(AIExceptionKind.PROTECTED_FILE_ACCESS.MESSAGE, fileName);

		throw new AIProtectException(new AIProtectExceptionData(AIExceptionKind.PROTECTED_FILE_ACCESS.KIND,
				errorMessage, 0, protectFileLine));
	}

	/**
	 * Method that throws an <code>{@link AIUnexpectedBinaryFileException}</code>
	 * 
	 * @param fullPath The path of the file which triggered the
	 *                 <code>Unexpected Binary File</code> error
	 * @throws AIUnexpectedBinaryFileException Throws an
	 *                                         <code>{@link AIUnexpectedBinaryFileException}</code>
	 *                                         containing the error information
	 */
	public void onDidExpandBinaryFile(String fullPath) {
		// Always throws; as in onDidAccessProtectedFile, only the file name appears in the
		// message.
		String fileName = Paths.get(fullPath).getFileName().toString();
		String errorMessage = String.format(AIExceptionKind.UNEXPECTED_BINARY_FILE.MESSAGE, fileName);
		throw new AIUnexpectedBinaryFileException(new AIExceptionData(AIExceptionKind.UNEXPECTED_BINARY_FILE.KIND,
				errorMessage, 0));
	}

	/**
	 * Distance is the absolute gap in character offsets between the cursor and the start of the
	 * declaration, e.g. cursor 120 and declaration 100 give 20. Integer.MAX_VALUE marks anything
	 * that cannot be placed in the cursor's file, so such elements count as farthest.
	 */
	public int getNamedElementDistanceToCursor(IRfNamedElement namedElement, EditorPosition cursorPosition) {

		if (namedElement == null || cursorPosition == null) {
			return Integer.MAX_VALUE;
		}

		IRfDefElement defElement = namedElement.getDeclaration();

		if (defElement == null) {
			return Integer.MAX_VALUE;
		}

		ParserPath parserPath = defElement.getParserPath();

		if (parserPath == null || parserPath.path == null) {
			return Integer.MAX_VALUE;
		}

		String cursorPositionPath = cursorPosition.getFullPath();

		if (!parserPath.path.equals(cursorPositionPath)) {
			return Integer.MAX_VALUE;
		}

		int cursorOffset = cursorPosition.getOffset();
		int elementOffset = defElement.getStartOffset();

		return Math.abs(cursorOffset - elementOffset);
	}

	/**
	 * Records the declaration of the associated type in dependencyToDistance, keeping the smaller
	 * distance when it is already there, e.g. an existing 3 and a new 5 stay 3. Aliases are
	 * resolved first, and nothing is added for the initial element itself, predefined types or
	 * types without a declaration.
	 */
	public void addAssociatedTypeAsDependency(IRfAssociatedTypeElement associatedTypeElement,
			IRfNamedElement initialElement, Map<IRfDefElement, Integer> dependencyToDistance, int distance) {

		IRfNamedElement associatedType = associatedTypeElement.getAssociatedType();

		if (associatedType instanceof IRfTypeAliasElement) {
			associatedType = ((IRfTypeAliasElement) associatedType).getTranslatedType();
		}

		if (associatedType == null || associatedType.checkEquals(initialElement) || associatedType.isPredefined()) {
			return;
		}

		// A list type is itself an associated-type element, so the method recurses on it and
		// records its element type instead of the list.
		if (associatedType instanceof IRfListType) {
			addAssociatedTypeAsDependency((IRfListType) associatedType, initialElement, dependencyToDistance, distance);
			return;
		}

		IRfDefElement associatedTypeDeclaration = associatedType.getDeclaration();

		if (associatedTypeDeclaration == null) {
			return;
		}

		int prevDistance = dependencyToDistance.getOrDefault(associatedTypeDeclaration, Integer.MAX_VALUE);
		int newDistance = Integer.min(distance, prevDistance);

		dependencyToDistance.put(associatedTypeDeclaration, newDistance);

	}

	/**
	 * Computes char count of a tree representation.
	 * 
	 * @param root the root of the tree
	 * @return the number of characters for the tree
	 */
	public int getCharCountOfTree(TreeElement root) {
		// Each node counts its label length plus its depth plus one, which matches one line per
		// node indented one character per level and ended by a newline; the last newline is
		// subtracted. Example: root 'a' with child 'bc' gives (1+0+1)+(2+1+1)-1 = 5, and Math.max
		// keeps an empty tree at 0.
		return Math.max(0, getCharCountOfTree(root, 0) - 1);
	}

	/**
	 * Recursively computes char count of a tree representation.
	 * 
	 * @param root  the root of the tree
	 * @param level the level in the tree (root has level 0)
	 * @return the number of characters for the tree
	 */
	private int getCharCountOfTree(TreeElement root, int level) {
		if (root == null) {
			return 0;
		}

		int charCount = 0;
		List<TreeElement> children = root.getChildren();

		if (children != null) {
			for (TreeElement child : children) {
				charCount += getCharCountOfTree(child, level + 1);
			}
		}

		String label = root.getElement();

		// A node with a null label adds nothing for itself, but its children are still counted.
		if (label != null) {
			charCount += label.length() + level + 1;
		}

		return charCount;
	}

	/*
	 * Decides if the file is certainly a binary file or if it's undecided If the
	 * number of characters that make **NO SENSE* in our code is greater than *1%*
	 * from the total number of characters, we call the file a binary file
	 */
	public boolean isFileBinary(File file) {
		// Only the bytes returned by a single read call are sampled, decoded with the platform
		// default charset, so multi-byte text can yield fewer chars than bytes. Any exception,
		// including a missing file, makes the file count as not binary.
		try (InputStream inputStream = new BufferedInputStream(new FileInputStream(file))) {
			byte[] buf = new byte[BINARY_FILE_CHECK_SAMPLING_SIZE_BYTES];
			// read the first bytes of the file
			int numBytesRead = inputStream.read(buf);

			// End of stream or zero bytes leaves nothing to judge and also avoids dividing by zero
			// below; a short read is trimmed so the unused zero bytes of the buffer are not
			// counted.
			if (numBytesRead <= 0) {
				return false;
			} else if (numBytesRead < buf.length) {
				// Resize buffer to fit the number of characters
				buf = Arrays.copyOf(buf, numBytesRead);
			}

			String s = new String(buf);
			int totalChars = s.length();

			// count the characters that make no sense in our code
			int nonTextFileChars = 0;
			for (char ch : s.toCharArray()) {
				if (DVTStringUtil.isNotTextFileCharacter(ch)) {
					nonTextFileChars++;
				}
			}

			// E.g. 150 non-text chars among 10,000 give 1.5, above the 1.0 threshold, so the file
			// is binary; exactly 1.0 is not.
			double nonTextFileCharactesPercentage = (nonTextFileChars * 1.0 / totalChars) * 100;

			return nonTextFileCharactesPercentage > BINARY_FILE_NON_TEXT_FILE_CHARACTERS_PERCENTAGE_THRESHOLD;

		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Returns the name of a symbol/file to be used in an AI query.
	 *
	 * @param element The RfNamedElement of the symbol/file.
	 *
	 * @return The name of the symbol/file.
	 */
	public String getElementName(Object element) {
		// Accepts a named element or a def element; anything else, including null, yields null.
		// For composite types a non-null alias name replaces the plain name.
		if (!(element instanceof IRfNamedElement) && !(element instanceof IRfDefElement)) {
			return null;
		}

		IRfNamedElement namedElement = null;

		if (element instanceof IRfNamedElement) {
			namedElement = (IRfNamedElement) element;
		}

		// An object that is both named and a def element is resolved through getNamedElement,
		// which overrides the direct cast above.
		if (element instanceof IRfDefElement) {
			namedElement = ((IRfDefElement) element).getNamedElement();
		}

		if (namedElement == null) {
			return null;
		}

		String elementName = namedElement.getName();

		if (namedElement instanceof IRfCompositeTypeElement) {
			String aliasName = ((IRfCompositeTypeElement) namedElement).getAliasName();

			if (aliasName != null) {
				elementName = aliasName;
			}
		}

		return elementName;
	}

	/**
	 * The language comes from the nature of the file path; the contributor's containers come back
	 * in a new list ordered by start offset, with equal offsets keeping their order.
	 */
	public List<IRfDefElement> getContainersInFile(String fullPath, IProject project, boolean areExternFunctions) {
		String fileNature = getNatureForFilePath(fullPath, project);

		IAILangContributor aiContributor = AILangContributorManager.INSTANCE.getContributor(LanguageKind.from(fileNature));

		if (aiContributor == null) {
			return null;
		}

		List<IRfDefElement> containers = aiContributor.getContainersInFile(fullPath, project, areExternFunctions);

		if (containers == null) {
			return null;
		}

		containers = containers.stream().sorted((ch1, ch2) -> ch1.getStartOffset() - ch2.getStartOffset())
				.collect(Collectors.toList());

		return containers;
	}

	/**
	 * Needs a parser path, a project and a workspace file for that path; any missing piece gives
	 * null. The position points at the element's start offset.
	 */
	public EditorPosition getEditorPositionFromDefElement(IRfDefElement defElement) {

		if (defElement == null) {
			return null;
		}

		ParserPath parserPath = defElement.getParserPath();

		if (parserPath == null || parserPath.path == null) {
			return null;
		}

		IRfSingleLangProject rfProject = defElement.getRfProject();

		if (rfProject == null) {
			return null;
		}

		IFile iFile = DVTFileUtils.getInstance().getFile(rfProject.getProject(), parserPath.path);

		if (iFile == null) {
			return null;
		}

		return new EditorPosition(iFile, defElement.getStartOffset());
	}

	/**
	 * Same lookups as getEditorPositionFromDefElement, but the range spans from the start offset
	 * to the end offset.
	 */
	public EditorRange getEditorRangeFromDefElement(IRfDefElement defElement) {
		if (defElement == null) {
			return null;
		}

		ParserPath parserPath = defElement.getParserPath();

		if (parserPath == null || parserPath.path == null) {
			return null;
		}

		IRfSingleLangProject rfProject = defElement.getRfProject();

		if (rfProject == null) {
			return null;
		}

		IFile iFile = DVTFileUtils.getInstance().getFile(rfProject.getProject(), parserPath.path);

		if (iFile == null) {
			return null;
		}

		return new EditorRange(iFile, defElement.getStartOffset(), defElement.getEndOffset());
	}

	/**
	 * Macros use their macro parser path, wrapped files use their own parser path, and wrapped
	 * named elements use the absolute path of their declaration. Anything else, including an
	 * object that is not a wrapper, gives null.
	 */
	protected String getFilePathForSymbol(ISymbolCollectorPrerequisite symbolPrerequisite) {

		if (symbolPrerequisite == null) {
			return null;
		}

		if (symbolPrerequisite instanceof IRfNamedElement && symbolPrerequisite instanceof IMacroInfo) {
			ParserPath parserPath = ((IRfNamedElement) symbolPrerequisite).getMacroParserPath();

			if (parserPath == null) {
				return null;
			}

			return parserPath.toString();
		}

		if (!(symbolPrerequisite instanceof IDVTElementWrapper)) {
			return null;
		}

		Object rfElement = ((IDVTElementWrapper) symbolPrerequisite).getRfElement();

		if (rfElement instanceof IDVTFileInstance || rfElement instanceof IRfFileDef) {
			ParserPath parserPath = rfElement instanceof IDVTFileInstance
					? ((IDVTFileInstance) rfElement).getParserPath()
					: ((IRfFileDef) rfElement).getParserPath();

			if (parserPath == null) {
				return null;
			}

			return parserPath.toString();
		}

		if (rfElement instanceof IRfNamedElement) {
			return getFilePathFromNamedElement((IRfNamedElement) rfElement, false);
		}

		return null;
	}

	/**
	 * Marker used before the cursor indicator; a null or unlisted language falls back to '//'.
	 */
	public String getSingleLineCommentForLanguageKind(LanguageKind languageKind) {
		if (languageKind == null) {
			return "//"; //$NON-NLS-1$
		}

		switch (languageKind) {
		case E:
		case PSS:
		case VLOG:
		case CPP:
		case CPP_EXT:
		case BC:
			return "//"; //$NON-NLS-1$
		case VHDL:
			return "--"; //$NON-NLS-1$
		case TCL:
		case PF:
			return "#"; //$NON-NLS-1$
		default:
			return "//"; //$NON-NLS-1$
		}
	}

	/**
	 * 
	 * @param codeSnippet    The code snippet
	 * @param editor         The editor for the file where cursor position is
	 *                       located
	 * @param cursorPosition The cursor position
	 */
	public void addCursorPositionIndicatorToCodeSnippet(CodeSnippet codeSnippet, DVTEditor editor,
			EditorPosition cursorPosition) {

		if (codeSnippet == null || editor == null || cursorPosition == null) {
			return;
		}

		String code = codeSnippet.getCode();

		if (code == null || code.isEmpty()) {
			return;
		}

		if (codeSnippet.getFilePath() == null) {
			return;
		}

		if (codeSnippet.getStartLine() < 0) {
			return;
		}

		IDocument document = editor.getDocument();

		if (document == null) {
			return;
		}

		int cursorLineInFile = -1;

		try {
			// getLineOfOffset is 0-based, so 1 is added to compare with the snippet's 1-based
			// start and end lines; an offset outside the document leaves the snippet unchanged.
			cursorLineInFile = document.getLineOfOffset(cursorPosition.getOffset()) + 1;
		} catch (BadLocationException e) {
			return;
		}

		if (cursorLineInFile < codeSnippet.getStartLine() || cursorLineInFile > codeSnippet.getEndLine()) {
			return;
		}

		int cursorLineInCodeSnippet = cursorLineInFile - codeSnippet.getStartLine();

		// split drops trailing empty lines and the loop below adds a newline after every kept
		// line, so the new code always ends with exactly one newline.
		String[] lines = code.split("\n"); //$NON-NLS-1$

		if (cursorLineInCodeSnippet >= lines.length) {
			return;
		}

		String comment = getSingleLineCommentForLanguageKind(editor.getLanguageKind()) + " " //$NON-NLS-1$
				+ CURSOR_POSITION_INDICATOR;

		StringBuilder result = new StringBuilder();

		for (int i = 0; i < lines.length; i++) {
			String line = i == cursorLineInCodeSnippet ? lines[i] + " " + comment : lines[i]; //$NON-NLS-1$

			line = line + '\n';

			result.append(line);
		}

		codeSnippet.setCodeNoCRRemoval(result.toString());
	}

	/**
	 * Returns the container around the position only when its file matches the position's file; a
	 * container whose path cannot be found skips that check and is still returned.
	 */
	public IRfDefElement getDefElementHotspotFromEditorPosition(EditorPosition editorPosition) {

		if (editorPosition == null) {
			return null;
		}

		IRfNamedElementAndScope rfNamedElementAndScope = null;

		// Lookup failures are treated as no hotspot instead of being thrown.
		try {
			rfNamedElementAndScope = AIUtils.getInstance().getNamedElementAndScopeAtEditorPosition(editorPosition);
		} catch (Exception e) {
			return null;
		}

		if (rfNamedElementAndScope == null) {
			return null;
		}

		LanguageKind languageKind = rfNamedElementAndScope.getLanguageKind();

		IAILangContributor aiContributor = AILangContributorManager.INSTANCE.getContributor(languageKind);

		if (aiContributor == null) {
			return null;
		}

		IRfDefElement elementContainer = AIUtils.getInstance().getNamedElementContainer(rfNamedElementAndScope,
				aiContributor.getAcceptedContainers(SnippetSelectionType.CONTAINER));

		if (elementContainer == null) {
			return null;
		}

		String containerPath = AIUtils.getInstance().getFilePathFromDefElement(elementContainer, false);

		IRfSingleLangProject containerRfProject = elementContainer.getRfProject();

		if (containerRfProject == null) {
			return null;
		}

		IFile file = editorPosition.getFile();

		if (file == null) {
			return null;
		}

		// Each path is compared together with its own project, so the container file and the
		// editor file may sit in different projects.
		if (containerPath != null && !AIPathUtils.INSTANCE.pathsAreEqual(containerPath, containerRfProject.getProject(),
				editorPosition.getFullPath(), file.getProject())) {
			return null;
		}

		return elementContainer;
	}

	/**
	 * Two passes. First duplicates go: with uniqueNamedElements false only equal def elements
	 * collapse, as map keys; when true, E-language elements are compared with the E contributor's
	 * areDefElementsEqual and others by their named element. Then any element nested in, or
	 * enclosing, an earlier kept element is dropped; in both passes the earlier element in input
	 * order wins.
	 */
	public List<IRfDefElement> removeDuplicateDefElements(List<IRfDefElement> defElements, boolean uniqueNamedElements) {

		if (defElements == null || defElements.isEmpty()) {
			return defElements;
		}

		// Insertion order is kept, which decides the survivor of each duplicate or nested pair.
		Map<IRfDefElement, IRfNamedElement> defElementToNamedElement = new LinkedHashMap<>();

		List<IRfDefElement> eLangElements = new ArrayList<>();

		for (IRfDefElement defElement : defElements) {
			IRfNamedElement namedElement = defElement.getNamedElement();

			if (!uniqueNamedElements) {
				defElementToNamedElement.put(defElement, namedElement);

				continue;
			}

			// Requires a contributor for LanguageKind.E whenever an E element is present, since it
			// is used without a null check.
			if (defElement.getLanguageKind() == LanguageKind.E) {
				boolean unique = true;

				IAILangContributor langContributor = AILangContributorManager.INSTANCE.getContributor(LanguageKind.E);

				for (IRfDefElement otherElement : eLangElements) {
					if (langContributor.areDefElementsEqual(defElement, otherElement)) {
						unique = false;

						break;
					}
				}

				if (unique) {
					defElementToNamedElement.put(defElement, namedElement);
					eLangElements.add(defElement);
				}

				continue;
			}

			// Elements without a named element are never treated as duplicates in this check.
			if (namedElement != null && defElementToNamedElement.containsValue(namedElement)) {
				continue;
			}

			defElementToNamedElement.put(defElement, namedElement);
		}

		defElements = new ArrayList<>(defElementToNamedElement.keySet());

		Set<Integer> skippedIndexes = new HashSet<>();

		List<IRfDefElement> result = new ArrayList<>();

		// Example: [class C, method C.m, class D] keeps C and D, because C appears among C.m's
		// enclosing scopes; whichever of a nested pair comes first is kept, even the inner one.
		for (int i = 0; i < defElements.size(); i++) {

			if (skippedIndexes.contains(i)) {
				continue;
			}

			IRfDefElement currentElement = defElements.get(i);

			for (int j = i + 1; j < defElements.size(); j++) {

				if (skippedIndexes.contains(j)) {
					continue;
				}

				if (areElementsInsideEachOther(currentElement, defElements.get(j))) {
					skippedIndexes.add(j);
				}
			}

			result.add(currentElement);
		}

		return result;
	}

	/**
	 * Walks each element's chain of enclosing scopes and compares every scope with the other named
	 * element, so nesting in either direction counts; a missing named element counts as unrelated.
	 */
	private boolean areElementsInsideEachOther(IRfDefElement defElement1, IRfDefElement defElement2) {
		IRfNamedElement namedElement1 = defElement1.getNamedElement();
		IRfNamedElement namedElement2 = defElement2.getNamedElement();

		if (namedElement1 == null || namedElement2 == null) {
			return false;
		}

		IRfScopeElement enclosingScope = namedElement1.getEnclosingScope();

		while (enclosingScope != null) {
			if (namedElement2.equals(enclosingScope)) {
				return true;
			}
			enclosingScope = enclosingScope.getEnclosingScope();
		}

		enclosingScope = namedElement2.getEnclosingScope();

		while (enclosingScope != null) {
			if (namedElement1.equals(enclosingScope)) {
				return true;
			}
			enclosingScope = enclosingScope.getEnclosingScope();
		}

		return false;
	}

	/**
	 * Copies title, full description and displayed parameters from the hit's check; each parameter
	 * value is userValue when set, else defaultValue. Example lists are left null.
	 */
	public VerissimoCheckInfo getVerissimoCheckInfoFromHit(OVMComplianceCheckHit hit) {

		OVMComplianceCheck hitCheck = hit.getCheck();

		VerissimoCheckInfo checkInfo = new VerissimoCheckInfo();

		checkInfo.setTitle(hitCheck.getTitle());
		checkInfo.setDescription(hitCheck.getFullDescription());

		List<VerissimoParameterInfo> parameterInfoList = new ArrayList<VerissimoParameterInfo>();

		for (Map<String, String> parameter : hitCheck.getParametersToDisplay()) {
			VerissimoParameterInfo parameterInfo = new VerissimoParameterInfo(parameter.get("name"), //$NON-NLS-1$
					parameter.get("description"), //$NON-NLS-1$
					parameter.get("userValue") != null ? parameter.get("userValue") : parameter.get("defaultValue")); //$NON-NLS-1$ //$NON-NLS-2$

			parameterInfoList.add(parameterInfo);
		}

		checkInfo.setParameters(parameterInfoList.toArray(new VerissimoParameterInfo[0]));

		checkInfo.setAllowedExamples(null);
		checkInfo.setNotAllowedExamples(null);

		return checkInfo;
	}

	/**
	 * Fills only the file content, read from the workspace file at the hit's canonical path; null
	 * when the hit, its check or the check's project is missing.
	 */
	public VerissimoFailureAdditionalInformation getVerissimoAdditionalInformationFromCheckHit(
			OVMComplianceCheckHit checkHit) {
		VerissimoFailureAdditionalInformation additionalInformation = new VerissimoFailureAdditionalInformation();

		if (checkHit == null) {
			return null;
		}

		OVMComplianceCheck ovmComplianceCheck = checkHit.getCheck();

		if (ovmComplianceCheck == null) {
			return null;
		}

		IProject iProject = ovmComplianceCheck.getIProject();

		if (iProject == null) {
			return null;
		}

		IFile iFile = DVTFileUtils.getInstance().getFile(iProject, checkHit.getParserPath().getCanonicalPath());
		additionalInformation.setFileContent(DVTFileUtils.getInstance().readFile(iFile));

		return additionalInformation;
	}

	/**
	 * All or nothing: if any listed path has no workspace file or parser path, null is returned
	 * instead of a partial list. Hits are matched by parser path and come out grouped in the order
	 * of the project's checks.
	 */
	public List<OVMComplianceCheckHit> getVerissimoCheckHitsForFile(Collection<String> filePathList, IProject project) {
		// collect the auto-correctable hits reported for the given files
		OVMProject ovmProject = getOVMProject(project);

		if (ovmProject == null) {
			return null;
		}

		Set<ParserPath> paths = new HashSet<ParserPath>();
		for (String filePath : filePathList) {
			IFile file = DVTFileUtils.getInstance().getFile(project, filePath);
			if (file == null) {
				return null;
			}

			ParserPath parserPath = DVTFileUtils.getInstance().toParserPath(file);
			if (parserPath == null) {
				return null;
			}

			paths.add(parserPath);
		}

		List<OVMComplianceCheckHit> result = new ArrayList<OVMComplianceCheckHit>();
		for (OVMComplianceCheck check : ovmProject.getChecks()) {
			for (OVMComplianceCheckHit hit : check.getAllAutoCorrectabledHits()) {
				if (paths.contains(hit.getParserPath())) {
					result.add(hit);
				}
			}
		}

		return result;
	}

	/**
	 * Produces one text block per hit with name, default description, details, file, line and
	 * severity on separate lines, each starting with a space and the block ending with a blank
	 * line; the list keeps the input order.
	 */
	public List<String> getDisplayInfoForCollectionOfHits(List<OVMComplianceCheckHit> hits) {
		List<String> result = new ArrayList<String>();

		for (OVMComplianceCheckHit hit : hits) {
			StringBuilder sbResult = new StringBuilder(""); //$NON-NLS-1$

			sbResult.append(new StringBuilder(" Check Name: ").append(hit.getCheck().getName()).append("\n") //$NON-NLS-1$ //$NON-NLS-2$
					.toString());

			sbResult.append(new StringBuilder(" Check Description: ").append(hit.getCheck().getDefaultDescription()) //$NON-NLS-1$
					.append("\n").toString()); //$NON-NLS-1$

			sbResult.append(new StringBuilder(" Failure Message: ").append(hit.getDetails()).append("\n") //$NON-NLS-1$ //$NON-NLS-2$
					.toString());

			sbResult.append(new StringBuilder(" Failure File: ").append(hit.getParserPath().getCanonicalPath()) //$NON-NLS-1$
					.append("\n").toString()); //$NON-NLS-1$

			sbResult.append(new StringBuilder(" Failure Line: ").append(hit.getLine()).append("\n") //$NON-NLS-1$ //$NON-NLS-2$
					.toString());

			sbResult.append(new StringBuilder(" Failure Severity: ").append(hit.getSeverity()).append("\n") //$NON-NLS-1$ //$NON-NLS-2$
					.toString());

			sbResult.append("\n"); //$NON-NLS-1$

			result.add(sbResult.toString());
		}

		return result;
	}
}
