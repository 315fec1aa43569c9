package ro.evvono.dvt.ai.tools;

import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IDocumentPartitioner;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ai.AIPathUtils;
import ro.evvono.dvt.ai.AIProtectManager;
import ro.evvono.dvt.ai.AIUtils;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionData;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionKind;
import ro.evvono.dvt.ai.model.exceptions.AIInternalErrorException;
import ro.evvono.dvt.ai.tools.annotations.ToolConfirmationMessage;
import ro.evvono.dvt.ai.tools.annotations.ToolDescription;
import ro.evvono.dvt.ai.tools.annotations.ToolDisplayName;
import ro.evvono.dvt.ai.tools.annotations.ToolIncludeInVSCode;
import ro.evvono.dvt.ai.tools.annotations.ToolInputSchema;
import ro.evvono.dvt.ai.tools.annotations.ToolName;
import ro.evvono.dvt.ai.tools.annotations.ToolNeedsConfirmation;
import ro.evvono.dvt.ai.tools.pagination.PaginatedResult;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfEntityComplement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfListType;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.edt.base.model.reflection.IRfScope;
import ro.evvono.edt.base.model.reflection.RfModule;
import ro.evvono.edt.base.model.reflection.util.RfUtils;
import ro.evvono.edt.base.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.vhdldt.model.reflection.RfVariable;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDuplicate;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.ui.macroexpansion.MacroScanner;

/**
 * List all identifiers from a file.
 * <p>
 * 
 * The {@link #invoke(BooleanSupplier, JsonObject)} method will list all identifiers found in the given file.
 * It will return a list of all identifiers found in the file, grouped by line number.
 * The identifiers include variable names, type names, and other relevant identifiers.
 * </p>
 * <p>
 * Usage example:
 * </p>
 * <pre>
 * {
 *   "file_path": "path/to/file.sv"
 * }
 * </pre>
 * <p>
 * Important notes:
 * </p>
 * <ul>
 * <li>Results are paginated for efficient handling of large codebases</li>
 * <li>Each page contains metadata including total elements, total pages, current page, and page size</li>
 * </ul>
 */
@ToolIncludeInVSCode(true)
@ToolName("dvt_get_file_identifiers")
@ToolDisplayName("Get File Identifiers (DVT)")
@ToolDescription("""
		Gets all identifiers that appear in a given source file, grouped by the line on which each identifier is found.
		Identifiers include variable names, type names, macros and any other symbols defined by the user; built-in types and language keywords are omitted.

		**Usage**

		Pass the file name, absolute path or relative (to project root directory) path of the file as the `file_path` argument. Example: `dvt_get_file_identifiers(file_path="path/to/file.sv")`
		**Prefer using absolute or relative paths, when possible.**

		**When to use**

		- To separate language keywords from the actual identifiers used in a file.
		- For static analysis, refactoring impact checks, or documentation generation that requires a line-by-line view of user symbols.

		**Important**

		- Results are divided into pages for efficient navigation of large datasets, with pages being numbered starting from 1.
		- Each page includes metadata such as total elements, total pages, current page, and page size.
		- It is recommended to use subsequent tool calls to progress through a task, rather than asking the user to manually request the next page.

		**Output format**

		The tool returns a list where each line shows the line number followed by a colon and a comma-separated list of identifiers found on that line, e.g.:

		* Line 1: clk, reset_n, enable
		* Line 2: data_in, data_out
		* Line 5: CONFIG_VALUE, THRESHOLD
		* ...
		""")
@ToolConfirmationMessage("""
		This tool will retrieve all identifiers that appear in a given source file.
		Do you want to continue?
		""")
@ToolNeedsConfirmation(false)
@ToolInputSchema("""
		{
		  "type": "object",
		  "properties": {
		    "file_path": {
		      "type": "string",
		      "description": "The absolute or relative (to project root directory) path of the file to get identifiers from. The file name (last segment in file path) can be used as well. Prefer using absolute or relative paths, when possible."
		    },
		    "page": {
		      "type": "number",
		      "nullable": true,
		      "description": "The page number to request. Pages start at 1."
		    }
		  },
		  "required": ["file_path"],
		  "additionalProperties": true
		}
		""")
public class GetFileIdentifiersAITool extends PaginatedAITool {

	/**
	 * Estimated number of tokens for one entry in the result.
	 */
	private static final int ESTIMATED_RESULT_TOKENS_ON_SINGLE_ENTRY = 15;

	/**
	 * Prefix for include statements which are excluded.
	 */
	private static final String INCLUDE_STATEMENT_START = "`include";

	/**
	 * Ignored identifiers.
	 */
	private static final Set<String> IGNORED_IDENTIFIERS = new HashSet<String>(
			Arrays.asList("this", "super", "true", "false", "ps", "ns", "us", "ms", "std_logic_vector", "byte_array")
	);

	/**
	 * Computes the list of all identifiers from the given file.
	 * @param isCanceled Checks whether the tool call was canceled; must be called regularly and the execution must be
	 *        interrupted when the value returned by this supplier is {@code true}
	 * @param input The input {@link JsonObject} for the tool call
	 * @return The list of all identifiers from the given file
	 */
	public List<String> computeFileIdentifiers(BooleanSupplier isCanceled, JsonObject input) {
		final IProject iProject = AIToolUtils.INSTANCE.getToolCallProject(input);
		if (iProject == null) {
			throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND,
					"Failed to determine the current working project!", 0));
		}

		final String fullPath = AIPathUtils.INSTANCE
				.getAbsolutePathFromFileNameOrPath(input.get("file_path").getAsString(), false, iProject, isCanceled);
		if (!new File(fullPath).exists()) {
			throw new AIInternalErrorException(
					new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND, 
							String.format("File %s does not exist!", fullPath), 0));
		}

		// Protection is checked for a one-element list, so get(0) is the answer for this file.
		// Reading is refused before any model or document access.
		if (AIProtectManager.INSTANCE.areFilesProtected(Collections.singletonList(fullPath), iProject).get(0)) {
			// file is restricted
			throw new AIInternalErrorException(
					new AIExceptionData(
							AIExceptionKind.INTERNAL_ERROR.KIND,
							String.format(
									"Failed to read file '%s'. "
											+ "Access to this file is restricted by the user. "
											+ "NEVER try to read or write this file!", 
									fullPath
							),
							0
					)
			);
		}

		final Map<Integer, Set<String>> lineNumberToIdentifiers = new HashMap<>();

		// The E-language model, when present, takes precedence: the HDL container walk and the
		// macro scan run only when the project has no E-language model.
		final IRfSingleLangProject iRfLangProject = RfMixedLangManager.getInstance().getRfSingleLangProject(
				iProject, LanguageKind.E.NATURE_ID, false);
		if (iRfLangProject == null) {
			final List<IRfDefElement> fileContainers = 
					AIUtils.getInstance().getContainersInFile(fullPath, iProject, true);
			if (fileContainers == null || fileContainers.isEmpty()) {
				// An empty result here is turned by invoke into the "no identifiers" message
				// rather than an error.
				return Collections.emptyList(); // File either is empty or contains invalid content
			}
			for (IRfDefElement container : fileContainers) {
				final IRfNamedElement namedElement = container.getNamedElement();
				if (namedElement == null) {
					continue;
				}
				
				collectIdentifiersFromNamedElement(namedElement, lineNumberToIdentifiers);
			}
			
			// collect macro names from file
			collectMacroNames(fullPath, lineNumberToIdentifiers, iProject);
		} else {
			collectIdentifiersELang(fullPath, lineNumberToIdentifiers, iProject);
		}

		// Case-insensitive matching is chosen whenever the project has a VHDL model at all, not
		// per file, so in a mixed project Verilog files are matched case-insensitively too.
		final List<String> response = formatIdentifiers(lineNumberToIdentifiers, fullPath, RfMixedLangManager
				.getInstance().getRfSingleLangProject(iProject, LanguageKind.VHDL.NATURE_ID, false) != null, iProject);

		// formatIdentifiers returns null when nothing was collected or the document text is
		// unavailable; it is mapped to an empty list so pagination always receives a list.
		if (response == null) {
			return Collections.emptyList(); // No identifiers or no document content available
		}

		return response;
	}

	@Override
	protected String invoke(BooleanSupplier isCanceled, JsonObject input) {
		// Each entry is one formatted line; pagination uses the per-entry token estimate below to
		// size pages.
		final PaginatedResult<String> result = computePaginatedResult(
				isCanceled,
				input,
				this::computeFileIdentifiers
		);
		// No matching lines produce a fixed message instead of an empty page listing.
		if (result.getTotalElements() == 0) {
			return "Did not find any identifiers in the given file!";
		}
		return result.toString("File Identifiers");
	}

	/**
	 * Collects all identifiers from the given named element.
	 * 
	 * @param namedElement The named element to collect identifiers from
	 * @param lineNumberToIdentifiers The map to store identifiers by line number
	 */
	private void collectIdentifiersFromNamedElement(IRfNamedElement namedElement, 
			Map<Integer, Set<String>> lineNumberToIdentifiers) {
		// visit structural Hid objects of the element and look for all Hid objects to find all identifiers
		namedElement.visitHidObject(namedElement.getRfProject(), new IHidVisitor<IHidObject>() {
			@Override
			public boolean visit(IHidObject hidObject) {
				if (hidObject instanceof IHidOperator hidOperator) {
					IHidObject lhValue = hidOperator.getLHValue();
					if (lhValue instanceof Hid) {
						Hid hid = (Hid) lhValue;
						addIdentifierToLineMapping(hid.getName(), hid.getLine(), lineNumberToIdentifiers);
						// Returning true lets the visitor continue into child objects, so nested
						// operators and Hids inside expressions are also reached.
						return true;
					} else if (lhValue instanceof IHidImplicit hidImplicit) {
						// Implicit operands that are not identifiers, such as literals, are
						// skipped. An implicit identifier has no line of its own, so the enclosing
						// operator's line is used.
						if (!hidImplicit.isID()) {
							return true; // Skip non-identifier implicit values
						}
						addIdentifierToLineMapping(hidImplicit.getName(), hidOperator.getLine(), 
								lineNumberToIdentifiers);
						return true;
					} else {
						return true; // Skip non-identifier hid operators
					}
				} else if (hidObject instanceof Hid) {
					Hid hid = (Hid) hidObject;
					addIdentifierToLineMapping(hid.getName(), hid.getLine(), lineNumberToIdentifiers);
					return true;
				} else {
					return true; // Skip unnecessary Hid objects
				}
			}
			
			@Override
			public Class<IHidObject> getType() {
				return IHidObject.class;
			}
		});
		
		// in case hid visiting is not enough, also visit local members of named element (function/class arguments,
		// class members etc.) to catch all possible identifiers
		visitLocalMembers(namedElement, lineNumberToIdentifiers);
	}

	/**
	 * Collects macro names from the given file.
	 * 
	 * @param filePath The path of the file to scan for macros
	 * @param lineNumberToIdentifiers The map to store identifiers by line number
	 */
	private void collectMacroNames(String filePath, Map<Integer, Set<String>> lineNumberToIdentifiers, 
			IProject iProject) {
		final IDocument document = AIUtils.getInstance().getDocumentFromPath(iProject, filePath);
		if (document == null) {
			return;
		}
		if (iProject == null) {
			return;
		}
		final IRfSingleLangProject iRfSingleLangProject = 
				RfMixedLangManager.getInstance().getRfSingleLangProject(iProject, LanguageKind.VLOG.NATURE_ID, false);
		if (!(iRfSingleLangProject instanceof RfProject)) {
			return;
		}
		final MacroScanner scanner = new MacroScanner();
		String contentType = null;
		if (document instanceof IDocumentExtension3) {
			final IDocumentPartitioner documentPartitioner =
					((IDocumentExtension3) document).getDocumentPartitioner("__vlog_partitioning");
			if (documentPartitioner != null) {
				// The partition type at offset 0 is used as the initial scanner state; if the
				// document has no such partitioner, the scanner starts with a null content type.
				contentType = documentPartitioner.getContentType(0);
			}
		}
		scanner.init(contentType);
		final List<MacroScanner.Match> macroMatches = scanner.getMacroMatches(
				document.get(), (RfProject) iRfSingleLangProject, document.getNumberOfLines(), 
				new ParserPath(filePath), null, false);
		if (macroMatches == null) {
			return;
		}
		for (MacroScanner.Match macroMatch : macroMatches) {
			// Macro matches carry a zero-based line, while the map uses one-based lines like the
			// rest of the collectors, hence the + 1.
			addIdentifierToLineMapping(macroMatch.getName(), macroMatch.getRelativeLine() + 1, 
					lineNumberToIdentifiers);
		}
	}

	/**
	 * Recursively visits all local members of the given element and adds their identifiers and associated types to the
	 * specified map.
	 * 
	 * @param namedElement The element whose local members are to be visited
	 * @param lineNumberToIdentifiers The map to store identifiers by line number
	 */
	private void visitLocalMembers(IRfNamedElement namedElement, Map<Integer, Set<String>> lineNumberToIdentifiers) {
		final Collection<? extends IRfDefElement> declarations = namedElement.getDeclarations();
		if (declarations != null) {
			for (IRfDefElement declaration : declarations) {
				// The element's own name is recorded once per declaration, at that declaration's
				// start line, so an element declared in several places is listed on each of those
				// lines.
				addIdentifierToLineMapping(AIUtils.getInstance().getElementName(namedElement),
						declaration.getStartLine(), lineNumberToIdentifiers);
				if (namedElement instanceof IRfAssociatedTypeElement associatedTypeElement) {
					addAssociatedTypeIdentifier(associatedTypeElement, declaration.getStartLine(),
							lineNumberToIdentifiers);
				}
			}
		}
		if (namedElement instanceof RfNamedElement rfNamedElement) {
			// Duplicates are skipped only after their declarations are recorded above, so their
			// own names still appear but their members are not walked again.
			if (rfNamedElement instanceof RfDuplicate) {
				return; // Skip RfDuplicate elements, as they are not relevant for identifier collection
			}
			if (rfNamedElement instanceof RfClass rfClass) {
				final RfClass parent = rfClass.getParent();
				if (parent != null) {
					// The parent class name is placed on the class's own line; it survives
					// formatting only if that line actually contains the parent name, as in an
					// extends clause.
					addIdentifierToLineMapping(AIUtils.getInstance().getElementName(parent), namedElement.getLine(),
							lineNumberToIdentifiers);
				}
			}
			if (rfNamedElement instanceof RfFunction rfFunction) {
				final List<? extends IRfFieldElement> arguments = rfFunction.getArguments();
				if (arguments != null) {
					for (IRfFieldElement arg : arguments) {
						visitLocalMembers(arg, lineNumberToIdentifiers);
					}
				}
			}
			// The Verilog walk asks for local members with false and the VHDL walk with true, so
			// the two languages are collected with different flag values.
			final List<IRfNamedElement> localMembers = rfNamedElement.getLocalMembers(
					false, IRfNamedElement.class);
			if (localMembers != null) {
				for (IRfNamedElement localMember : localMembers) {
					visitLocalMembers(localMember, lineNumberToIdentifiers);
				}
			}
		}
		if (namedElement instanceof ro.evvono.vhdldt.model.reflection.RfNamedElement rfNamedElement) {
			if (rfNamedElement instanceof IRfEntityComplement) {
				addIdentifierToLineMapping(((IRfEntityComplement) rfNamedElement).getEntityName(),
						namedElement.getLine(), lineNumberToIdentifiers);
			}
			if (rfNamedElement instanceof ro.evvono.vhdldt.model.reflection.RfFunction) {
				final List<RfVariable> arguments = rfNamedElement.getArguments();
				for (IRfFieldElement arg : arguments) {
					visitLocalMembers(arg, lineNumberToIdentifiers);
				}
			}
			final List<IRfNamedElement> localMembers = rfNamedElement.getLocalMembers(
					true, IRfNamedElement.class);
			if (localMembers != null) {
				for (IRfNamedElement localMember : localMembers) {
					visitLocalMembers(localMember, lineNumberToIdentifiers);
				}
			}
		}
	}

	/**
	 * Adds the associated type identifier to the map if it is not a predefined type. If the associated type is a list
	 * type, it recursively adds its inner associated type as well.
	 * 
	 * @param associatedTypeElement The associated type element to process
	 * @param line The line number where the associated type is declared
	 * @param lineNumberToIdentifiers The map to store identifiers by line number
	 */
	private void addAssociatedTypeIdentifier(IRfAssociatedTypeElement associatedTypeElement, int line,
			Map<Integer, Set<String>> lineNumberToIdentifiers) {
		IRfNamedElement associatedType = associatedTypeElement.getAssociatedType();
		if (associatedType instanceof IRfTypeAliasElement) {
			// A type alias is resolved to the type it stands for, so the reported name is the
			// target type's name, not the alias's.
			associatedType = ((IRfTypeAliasElement) associatedType).getTranslatedType();
		}

		// Predefined types, and aliases that resolve to null, add nothing, which keeps built-in
		// type names out of the result.
		if (associatedType == null || associatedType.isPredefined()) {
			return; // Skip predefined types
		}
		if (associatedType instanceof IRfListType) {
			// For a list type the method recurses on the list itself, so its inner type is what
			// gets reported.
			addAssociatedTypeIdentifier((IRfListType)associatedType, line, lineNumberToIdentifiers);
			return;
		}
		addIdentifierToLineMapping(AIUtils.getInstance().getElementName(associatedType), line, 
				lineNumberToIdentifiers);
	}

	/**
	 * Collects identifiers from the {@link RfModule} scope of the given file and adds them to the provided
	 * {@code lineNumberToIdentifiers} map.
	 * 
	 * @param filePath The path of the file to process
	 * @param lineNumberToIdentifiers The map to store identifiers by line number
	 * @param iProject The current project
	 */
	private void collectIdentifiersELang(String filePath, Map<Integer, Set<String>> lineNumberToIdentifiers,
			IProject iProject) {
		final IDocument document = AIUtils.getInstance().getDocumentFromPath(iProject, filePath);
		if (document == null) {
			return;
		}

		if (iProject == null) {
			return;
		}

		final IFile iFile = DVTFileUtils.getInstance().getFile(iProject, filePath);
		if (iFile == null) {
			return;
		}

		final IRfSingleLangProject iRfProject = RfMixedLangManager.getInstance().getRfSingleLangProject(
				iProject, LanguageKind.E.NATURE_ID, false);
		if (!(iRfProject instanceof ro.evvono.edt.base.model.reflection.RfProject)) {
			return;
		}
		final RfWNamedElementAndScope elementAndScope = RfUtils.getNamedElementAndScope(
				(ro.evvono.edt.base.model.reflection.RfProject)iRfProject, iFile, document, 0);
		if (elementAndScope == null) {
			return;
		}
		final IRfScope scope = elementAndScope.getScope();
		if (!(scope instanceof RfModule)) {
			return;
		}
		// All identifiers are taken from the module scope found at offset 0, meaning the file's
		// top-level scope.
		final List<RfModule.IdentifierPosition> allIdentifiers = ((RfModule)scope).getAllIdentifiers();
		for (RfModule.IdentifierPosition identifier : allIdentifiers) {
			// Identifier positions marked as deleted are skipped so they are not reported.
			if (identifier.isDeleted()) {
				continue;
			}
			addIdentifierToLineMapping(identifier.getText(), identifier.getIdAst().getLine(), 
					lineNumberToIdentifiers);
		}
	}

	/**
	 * Adds the given {@code identifierName} to the appropriate line mapping in the provided
	 * {@code lineNumberToIdentifiers} map. If the identifier is {@code null} or line is less than 1, it is not added.
	 * 
	 * @param identifierName The name of the identifier to add
	 * @param line The line number where the identifier is found
	 * @param lineNumberToIdentifiers The map to store identifiers by line number
	 */
	private void addIdentifierToLineMapping(String identifierName, int line,
			Map<Integer, Set<String>> lineNumberToIdentifiers) {
		// The ignore list is checked in lower case, so "True", "NS" or "This" are skipped as well;
		// names that differ from these only by case can therefore never be reported. Lines below 1
		// are rejected because formatting reads the source line at index line - 1.
		if (identifierName == null || line <= 0 || IGNORED_IDENTIFIERS.contains(identifierName.toLowerCase())) {
			return; // Do not add null identifiers or invalid ones
		}
		final Set<String> identifiersForLine = lineNumberToIdentifiers.get(line);
		if (identifiersForLine == null) {
			// A LinkedHashSet keeps the first-seen order per line and silently drops duplicates,
			// so the same name reported by the Hid visit and by the member walk appears once. For
			// example, adding "clk" twice and then "rst" on line 4 yields "clk, rst".
			lineNumberToIdentifiers.put(line, new LinkedHashSet<String>(Arrays.asList(identifierName)));
		} else {
			identifiersForLine.add(identifierName);
		}
	}

	/**
	 * Formats the collected identifiers as a list of strings where each string represents an entry for a line
	 * containing at least one significant identifier.
	 * 
	 * @param lineNumberToIdentifiers The map containing identifiers by line number
	 * @param filePath The path of the file to process
	 * @param isVHDL A boolean flag indicating whether the language is VHDL or not
	 * @param iProject The current project
	 * @return The formatted line entries, or {@code null} if there is nothing to format
	 */
	private List<String> formatIdentifiers(Map<Integer, Set<String>> lineNumberToIdentifiers, String filePath,
			boolean isVHDL, IProject iProject) {
		if (lineNumberToIdentifiers.isEmpty()) {
			return null; // No identifiers found
		}
		final IDocument document = AIUtils.getInstance().getDocumentFromPath(iProject, filePath);
		if (document == null) {
			return null; // Document is null, cannot format identifiers
		}
		final String fileContent = document.get();
		if (fileContent == null) {
			return null; // File content is null, cannot format identifiers
		}
		// Lines are split on "\n" only, so a CRLF file keeps a trailing '\r' on each line; the
		// contains() checks below still match because identifiers never include it. Line N of the
		// map is read from index N - 1, since every stored line is at least 1.
		final String[] fileLines = fileContent.split("\n");
		final List<String> result = new ArrayList<String>();
		final List<Integer> lineNumbersSorted = new ArrayList<>(lineNumberToIdentifiers.keySet()).stream().sorted()
				.toList();
		for (Integer lineNumber : lineNumbersSorted) {
			// Keys are visited in ascending order, so once one key is past the last text line
			// every later key is too and the loop can stop. A trailing newline adds no empty
			// element to the split array, so a line number for it also ends the loop here.
			if (lineNumber > fileLines.length) {
				break;
			}
			final StringBuilder sb = new StringBuilder();
			final String fileLine = fileLines[lineNumber - 1];
			// Any line containing the include directive is dropped entirely, even if it also holds
			// other identifiers, and even when the directive text appears inside a comment on that
			// line.
			if (fileLine.contains(INCLUDE_STATEMENT_START)) {
				continue;
			}
			// Only names that literally occur in the text of their line are kept, which drops
			// identifiers the model attributes to a line where they are not written, such as an
			// inherited parent name. For VHDL the match ignores case on both sides, so "CLK" in
			// the model matches "clk" in the source.
			final List<String> identifiersOnLine = lineNumberToIdentifiers.get(lineNumber).stream()
					.filter(identifier -> (!isVHDL && fileLine.contains(identifier))
							|| (isVHDL && fileLine.toLowerCase().contains(identifier.toLowerCase())))
					.toList();
			if (identifiersOnLine.isEmpty()) {
				continue; // Skip lines with no identifiers
			}
			sb.append("* Line ").append(lineNumber).append(": ");
			final StringJoiner joiner = new StringJoiner(", ");
			identifiersOnLine.stream().forEach(joiner::add);
			sb.append(joiner.toString()).append(System.lineSeparator());
			result.add(sb.toString());
		}
		return result;
	}

	@Override
	public String getPreInvokeConfirmationMessage(BooleanSupplier isCanceled, JsonObject input) {
		return """
				This tool will retrieve all identifiers that appear in '%s'.
				Do you want to continue?
				""".formatted(input.get("file_path").getAsString());
	}

	@Override
	public String getPreInvokeDisplayName(BooleanSupplier isCanceled, JsonObject input) {
		// The path is resolved the same way as in computeFileIdentifiers, so a missing file is
		// reported before the tool runs.
		final IProject iProject = AIToolUtils.INSTANCE.getToolCallProject(input);
		final String fullPath = AIPathUtils.INSTANCE
				.getAbsolutePathFromFileNameOrPath(input.get("file_path").getAsString(), false, iProject, isCanceled);
		final File file = new File(fullPath);
		if (!file.exists()) {
			throw new AIInternalErrorException(
					new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND, 
							String.format("File %s does not exist!", fullPath), 0));
		}

		// Only the last path segment is shown in the display name.
		return "Get File Identifiers - '%s'".formatted(file.getName());
	}

	@Override
	protected int getEstimatedResultTokensOnSingleEntry() {
		return ESTIMATED_RESULT_TOKENS_ON_SINGLE_ENTRY;
	}
}
