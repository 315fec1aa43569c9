/*
 * Lists the user identifiers found in one source file, grouped by line, as a paged tool result. A
 * call first resolves the project and file path and rejects files that are missing or protected.
 * It then fills one shared line-to-identifiers map from one of two sources. When the project has
 * no E-language model, it walks the file's definitions and scans its macros. Otherwise it reads
 * the identifier positions of the E module. Finally it keeps only the names whose text really
 * occurs on their recorded line and formats the surviving lines in ascending order.
 */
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
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDuplicate;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.ui.macroexpansion.MacroScanner;

@ToolIncludeInVSCode(value = true)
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
@ToolInputSchema(value = """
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
	// Returned by getTokenUsageKey; nothing else in this class reads it.
	private static final int PAGE_SIZE = 15;
	// Any source line containing this text is dropped from the output, whatever identifiers were
	// recorded for it.
	private static final String INCLUDE_DIRECTIVE = "`include";

	// getFileIdentifiers is passed to the inherited paginate as the supplier of the full line
	// list. An empty total gives a plain message instead of an empty markdown table.
	@Override
	protected String execute(BooleanSupplier cancelledSupplier, JsonObject inputObj) {
		PaginatedResult paginatedResult = super.paginate(cancelledSupplier, inputObj, this::getFileIdentifiers);
		if (paginatedResult.getTotal() == 0) {
			return "Did not find any identifiers in the given file!";
		} else {
			return paginatedResult.toMarkdown("File Identifiers");
		}
	}

	// Validates the input, fills a map from one-based line number to identifiers, then formats it.
	// An empty list comes back when no definitions are found or nothing survives formatting.
	// Missing project, missing file and protected file all throw AIInternalErrorException.
	public List<String> getFileIdentifiers(BooleanSupplier cancelledSupplier, JsonObject inputObj) {
		final IProject project = AIToolUtils.INSTANCE.getToolCallProject(inputObj);
		if (project == null) {
			throw new AIInternalErrorException(
					new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND,
							"Failed to determine the current working project!",
							0));
		}
		String arg = inputObj.get("file_path").getAsString();
		// The argument may be a bare file name, a relative path or an absolute path. It is
		// resolved against the tool-call project before any file check.
		final var path = AIPathUtils.INSTANCE.getAbsolutePathFromFileNameOrPath(arg, false, project, cancelledSupplier);
		final File file = new File(path);
		if (!file.exists()) {
			throw new AIInternalErrorException(
					new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND,
							"File %s does not exist!".formatted(path),
							0));
		}

		// The protection check takes a list of paths, so the single path is wrapped and only the
		// first result is read.
		final var areProtected = AIProtectManager.INSTANCE.areFilesProtected(
				Collections.singletonList(path),
				project);
		final boolean isFileProtected = areProtected.get(0);
		if (isFileProtected) {
			throw new AIInternalErrorException(
					new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND,
							"Failed to read file '%s'. Access to this file is restricted by the user. NEVER try to read or write this file!"
									.formatted(path),
							0));
		}

		// One map is shared by every collector below. Each value is an insertion-ordered set, so a
		// name seen twice on a line is kept once.
		Map<Integer, Set<String>> lineToIdentifiers = new HashMap<>();
		IRfSingleLangProject rfEProject = RfMixedLangManager.getInstance()
				.getRfSingleLangProject(project, LanguageKind.E.NATURE_ID, false);
		// VHDL/SystemVerilog
		if (rfEProject == null) {
			// Non-E branch: every definition in the file contributes its hierarchical identifiers
			// and declarations. Macro usages are added after the loop.
			List<IRfDefElement> sortedDefs = AIUtils.getInstance().findSortedDefinitions(path, project, true);
			if (sortedDefs == null || sortedDefs.isEmpty()) {
				return Collections.emptyList();
			}
			for (var sortedDef : sortedDefs) {
				IRfNamedElement nel = sortedDef.getNamedElement();
				if (nel == null) {
					continue;
				}
				collectElementIdentifiers(nel, lineToIdentifiers);
			}
			collectMacroIdentifiers(path, lineToIdentifiers, project);
		}
		// E
		else {
			collectModuleIdentifiers(path, lineToIdentifiers, project);
		}

		// Decide if case insensitive should be used or not
		boolean caseInsensitive = RfMixedLangManager.getInstance()
				.getRfSingleLangProject(project, LanguageKind.VHDL.NATURE_ID, false) != null;

		List<String> lines = formatIdentifierLines(lineToIdentifiers, path, caseInsensitive, project);
		if (lines == null) {
			return Collections.emptyList();
		}
		return lines;
	}

	// Records the names the element's hid walk reaches, then adds the names taken from its
	// declarations.
	private void collectElementIdentifiers(IRfNamedElement nel, Map<Integer, Set<String>> lineToIdentifiers) {
		nel.visitHidObject(nel.getRfProject(), new IHidVisitor<IHidObject>() {
			@Override
			public boolean visit(IHidObject hid) {
				// For an operator, only the left-hand value is recorded. A plain Hid uses its own
				// line. An implicit value counts only when it is an ID, and then takes the
				// operator's line.
				if (hid instanceof IHidOperator) {
					IHidOperator op = (IHidOperator) hid;
					IHidObject lhHid = op.getLHValue();
					if (lhHid instanceof Hid) {
						Hid h = (Hid) lhHid;
						addIdentifier(h.getName(), h.getLine(), lineToIdentifiers);
						return true;
					} else if (lhHid instanceof IHidImplicit) {
						IHidImplicit ih = (IHidImplicit) lhHid;
						if (!ih.isID()) {
							return true;
						}

						addIdentifier(ih.getName(), op.getLine(), lineToIdentifiers);
						return true;
					}

				} else if (hid instanceof Hid) {
					Hid h = (Hid) hid;
					addIdentifier(h.getName(), h.getLine(), lineToIdentifiers);
					return true;
				}
				// The visitor returns true on every path, including nodes it ignores.
				return true;
			}

			@Override
			public Class<IHidObject> getType() {
				return IHidObject.class;
			}
		});
		collectDeclarationIdentifiers(nel, lineToIdentifiers);
	}

	// Adds the names of macros used in the file. It needs a Verilog model of type RfProject and an
	// open document, and silently adds nothing otherwise.
	private void collectMacroIdentifiers(String path, Map<Integer, Set<String>> lineToIdentifiers, IProject project) {
		IDocument document = AIUtils.getInstance().getDocumentForPath(project, path);
		if (document == null) {
			return;
		}
		if (project == null) {
			return;
		}
		IRfSingleLangProject rfVlogProject = RfMixedLangManager.getInstance()
				.getRfSingleLangProject(project, LanguageKind.VLOG.NATURE_ID, false);
		if (!(rfVlogProject instanceof RfProject)) {
			return;
		}
		MacroScanner macroScanner = new MacroScanner();
		// The scanner is seeded with the partition content type at offset 0. The scan then starts
		// in the same lexical state the editor's partitioner reports for the start of the file. If
		// no partitioner is set it stays null.
		String initialState = null;
		if (document instanceof IDocumentExtension3) {
			IDocumentExtension3 doc = (IDocumentExtension3) document;
			IDocumentPartitioner partitioner = doc.getDocumentPartitioner("__vlog_partitioning");
			if (partitioner != null) {
				initialState = partitioner.getContentType(0);
			}
		}
		macroScanner.setStateForToken(initialState);
		List<MacroScanner.Match> matches = macroScanner.scanMacros(document.get(), (RfProject) rfVlogProject,
				document.getNumberOfLines(), new ParserPath(path), null, false);
		if (matches == null) {
			return;
		}
		for (var match : matches) {
			addIdentifier(match.getName(), match.getLineIndex() + 1, lineToIdentifiers);
		}
	}

	// Recursively records declared names. For each declaration, the element's name and its
	// non-predefined type go on the declaration's start line. The walk then descends into
	// arguments and local members.
	private void collectDeclarationIdentifiers(IRfNamedElement nel, Map<Integer, Set<String>> lineToIdentifiers) {
		Collection<? extends IRfDefElement> definitions = nel.getDeclarations();
		if (definitions != null) {
			for (IRfDefElement def : definitions) {
				addIdentifier(AIUtils.getInstance().getElementName((Object) nel), def.getStartLine(), lineToIdentifiers);
				if (nel instanceof IRfAssociatedTypeElement) {
					collectAssociatedTypeIdentifiers((IRfAssociatedTypeElement) nel, def.getStartLine(),
							lineToIdentifiers);
				}
			}
		}
		if (nel instanceof RfNamedElement) {
			RfNamedElement n = (RfNamedElement) nel;
			// Duplicates record only their declaration names. Their parent class, arguments and
			// members are not walked, so those are not recorded again.
			if (n instanceof RfDuplicate) {
				return;
			}
			if (n instanceof RfClass) {
				RfClass nc = (RfClass) n;
				// The base class name is placed on the class's own line, for example the line of a
				// class declaration that extends a parent.
				RfClass parent = nc.getParent();
				if (parent != null) {
					addIdentifier(AIUtils.getInstance().getElementName((Object) parent), nel.getLine(), lineToIdentifiers);
				}
			}
			if (n instanceof RfFunction) {
				RfFunction f = (RfFunction) n;
				List<? extends IRfFieldElement> arguments = f.getArguments();
				if (arguments != null) {
					for (IRfFieldElement e : arguments) {
						collectDeclarationIdentifiers(e, lineToIdentifiers);
					}
				}
			}

			// Verilog members are fetched with false as the first argument. The VHDL branch below
			// passes true.
			List<IRfNamedElement> localMembers = n.getLocalMembers(false, IRfNamedElement.class);
			if (localMembers != null) {
				for (IRfNamedElement e : localMembers) {
					collectDeclarationIdentifiers(e, lineToIdentifiers);
				}
			}
		}
		if (nel instanceof ro.evvono.vhdldt.model.reflection.RfNamedElement) {
			ro.evvono.vhdldt.model.reflection.RfNamedElement n = (ro.evvono.vhdldt.model.reflection.RfNamedElement) nel;
			if (n instanceof IRfEntityComplement) {
				IRfEntityComplement comp = (IRfEntityComplement) n;
				addIdentifier(comp.getEntityName(), nel.getLine(), lineToIdentifiers);
			}
			if (n instanceof ro.evvono.vhdldt.model.reflection.RfFunction) {
				ro.evvono.vhdldt.model.reflection.RfFunction f = (ro.evvono.vhdldt.model.reflection.RfFunction) n;
				// Unlike the Verilog branch, the VHDL argument list is iterated without a null
				// check.
				for (var ss : f.getArguments()) {
					collectDeclarationIdentifiers(ss, lineToIdentifiers);
				}
			}
			// The return inside this block ends the method after the members are walked. It has
			// the same effect as falling through.
			List<IRfNamedElement> localMembers = n.getLocalMembers(true, IRfNamedElement.class);
			if (localMembers != null) {
				for (IRfNamedElement e : localMembers) {
					collectDeclarationIdentifiers(e, lineToIdentifiers);
				}
				return;
			}
		}
	}

	// Records the user-defined type of a declaration on the given line. An alias is first replaced
	// by its translated type, and predefined types are skipped. A list type is passed back into
	// this method, so the name recorded is its own associated type rather than the list's.
	private void collectAssociatedTypeIdentifiers(IRfAssociatedTypeElement assocTypeElem, int line,
			Map<Integer, Set<String>> lineToIdentifiers) {
		IRfNamedElement associatedType = assocTypeElem.getAssociatedType();
		if (associatedType instanceof IRfTypeAliasElement) {
			associatedType = ((IRfTypeAliasElement) associatedType).getTranslatedType();
		}
		if (associatedType != null && !associatedType.isPredefined()) {
			if (associatedType instanceof IRfListType) {
				collectAssociatedTypeIdentifiers((IRfListType) associatedType, line, lineToIdentifiers);
				return;
			}
			addIdentifier(AIUtils.getInstance().getElementName((Object) associatedType), line, lineToIdentifiers);
		}
	}

	// E branch: locates the scope at offset 0 of the file. Identifiers are recorded only when that
	// scope is an RfModule, and missing document, file or model leave the map unchanged.
	private void collectModuleIdentifiers(String path, Map<Integer, Set<String>> lineToIdentifiers, IProject project) {
		IDocument document = AIUtils.getInstance().getDocumentForPath(project, path);
		if (document == null) {
			return;
		}
		if (project == null) {
			return;
		}
		IFile file = DVTFileUtils.getInstance().getFile(project, path);
		if (file == null) {
			return;
		}
		IRfSingleLangProject rfEProject = RfMixedLangManager.getInstance()
				.getRfSingleLangProject(project, LanguageKind.E.NATURE_ID, false);
		if (!(rfEProject instanceof ro.evvono.edt.base.model.reflection.RfProject)) {
			return;
		}
		RfWNamedElementAndScope rfETypeScope = RfUtils
				.getNamedElementAndScope((ro.evvono.edt.base.model.reflection.RfProject) rfEProject, file, document, 0);
		if (rfETypeScope == null) {
			return;
		}
		IRfScope scope = rfETypeScope.getScope();
		if (!(scope instanceof RfModule)) {
			return;
		}
		Collection<RfModule.IdentifierPosition> identifiers = ((RfModule) scope).getAllIdentifiers();
		for (var identifier : identifiers) {
			// Positions marked deleted are skipped; all others are recorded at the line of their
			// AST node.
			if (identifier.isDeleted()) {
				continue;
			}
			addIdentifier(identifier.getText(), identifier.getIdAst().getLine(), lineToIdentifiers);
		}
		return;
	}

	// Drops null names, non-positive lines and names listed in KEYWORDS. The keyword test
	// lowercases the name first, so "True" is filtered like "true". The first name on a line
	// creates that line's set.
	private void addIdentifier(String identifier, int lineNumber, Map<Integer, Set<String>> lineToIdentifiers) {
		if (identifier == null || lineNumber <= 0 || KEYWORDS.contains(identifier.toLowerCase())) {
			return;
		}
		Set<String> ids = lineToIdentifiers.get(lineNumber);
		if (ids == null) {
			ids = new LinkedHashSet<>(Arrays.asList(identifier));
			lineToIdentifiers.put(lineNumber, ids);
			return;
		}
		ids.add(identifier);
	}

	// Returns null when there is nothing to format or the document text cannot be read. The caller
	// turns null into an empty list.
	private List<String> formatIdentifierLines(Map<Integer, Set<String>> lineToIdentifiers, String filePath,
			boolean caseInsensitive, IProject project) {
		if (lineToIdentifiers.isEmpty()) {
			return null;
		}
		IDocument doc = AIUtils.getInstance().getDocumentForPath(project, filePath);
		if (doc == null) {
			return null;
		}
		String content = doc.get();
		if (content == null) {
			return null;
		}
		// Map keys are one-based, so key 3 reads lines[2]. Splitting on "\n" leaves any "\r" at
		// line ends, which does not affect the substring tests below.
		String lines[] = content.split("\n");
		List<String> result = new ArrayList<>();
		// sort lines
		List<Integer> keys = new ArrayList<Integer>(lineToIdentifiers.keySet());
		for (Integer line : keys.stream().sorted().toList()) {
			// Keys are visited in ascending order. Once one key is past the last line, all later
			// keys are too, so the loop stops.
			if (line > lines.length) {
				break;
			}
			StringBuilder sb = new StringBuilder();
			final String lineStr = lines[line - 1];

			if (lineStr.contains(INCLUDE_DIRECTIVE)) {
				continue;
			}

			// check what identifiers are also on the line
			List<String> ids = lineToIdentifiers.get(line).stream()
					.filter(id -> (!caseInsensitive && lineStr.contains(id))
							|| (caseInsensitive && lineStr.toLowerCase().contains(id.toLowerCase())))
					.toList();
			// Lines left with no matching names produce no output entry.
			if (ids.isEmpty()) {
				continue;
			}
			sb.append("* Line ").append(line).append(": ");
			StringJoiner sj = new StringJoiner(", ");
			ids.stream().forEach(id -> sj.add(id));
			sb.append(sj.toString());
			sb.append(System.lineSeparator());
			result.add(sb.toString());
		}
		return result;
	}

	@Override
	public String getConfirmationPrompt(BooleanSupplier cancelledSupplier, JsonObject inputObj) {
		return """
				This tool will retrieve all identifiers that appear in '%s'.
				Do you want to continue?
				""".formatted(inputObj.get("file_path").getAsString());
	}

	// Resolves the path the same way as getFileIdentifiers and throws if the file is missing. The
	// summary shows only the last path segment.
	@Override
	public String getInvocationSummary(BooleanSupplier cancelledSupplier, JsonObject inputObj) {
		final IProject project = AIToolUtils.INSTANCE.getToolCallProject(inputObj);
		String arg = inputObj.get("file_path").getAsString();
		final var absoluteFilePath = AIPathUtils.INSTANCE.getAbsolutePathFromFileNameOrPath(arg, false, project,
				cancelledSupplier);
		File file = new File(absoluteFilePath);

		if (!file.exists()) {
			throw new AIInternalErrorException(
					new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND,
							"File %s does not exist!".formatted(absoluteFilePath),
							0));
		}
		return "Get File Identifiers - '%s'".formatted(file.getName());
	}

	@Override
	protected int getTokenUsageKey() {
		return PAGE_SIZE;
	}

	// Entries are lowercase because addIdentifier lowercases each name before the lookup.
	private static final Set<String> KEYWORDS = new HashSet<>(
			Arrays.asList("this", "super", "true", "false", "ps", "ns", "us", "ms", "std_logic_vector", "byte_array"));
}
