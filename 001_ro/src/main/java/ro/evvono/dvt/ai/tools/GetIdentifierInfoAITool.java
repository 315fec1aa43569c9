/*
 * Resolves an identifier name, optionally hierarchical and optionally hinted by a file path, to an
 * indexed code element and reports on it as text sections for an AI tool call. The execute method
 * reads and checks the JSON arguments, asks AIFuzzySymbolSolver for a match, and then does one of
 * three things: it describes the matched element, returns a list of similar names, or throws a
 * tool error. describeElement builds the report from private helpers, and each helper returns null
 * when it has nothing to show, so that section is left out. The detail level decides how many
 * helpers run, and fixed caps bound the size of the reference list and the type outline.
 */
package ro.evvono.dvt.ai.tools;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ai.AIFuzzySymbolSolver;
import ro.evvono.dvt.ai.AIPathUtils;
import ro.evvono.dvt.ai.AISnippetSolver;
import ro.evvono.dvt.ai.AIUtils;
import ro.evvono.dvt.ai.contributor.AILangContributorManager;
import ro.evvono.dvt.ai.contributor.IAILangContributor;
import ro.evvono.dvt.ai.model.CodeSnippet;
import ro.evvono.dvt.ai.model.MultiRootTree;
import ro.evvono.dvt.ai.model.TreeElement;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionData;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionKind;
import ro.evvono.dvt.ai.model.exceptions.AIInternalErrorException;
import ro.evvono.dvt.ai.model.exceptions.AIToolErrorException;
import ro.evvono.dvt.ai.tools.annotations.ToolConfirmationMessage;
import ro.evvono.dvt.ai.tools.annotations.ToolDescription;
import ro.evvono.dvt.ai.tools.annotations.ToolDisplayName;
import ro.evvono.dvt.ai.tools.annotations.ToolIncludeInVSCode;
import ro.evvono.dvt.ai.tools.annotations.ToolInputSchema;
import ro.evvono.dvt.ai.tools.annotations.ToolName;
import ro.evvono.dvt.ai.tools.annotations.ToolNeedsConfirmation;
import ro.evvono.dvt.model.reflection.IMacroInfo;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfClassElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfEntityComplement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

//@formatter:off
@ToolIncludeInVSCode(true)
@ToolName("dvt_get_identifier_info")
@ToolDisplayName("Get Identifier Info (DVT)")
@ToolDescription("""
		Retrieves an overview of a specific identifier (module, class, field, function, struct, signal, etc). Overview includes declaration, signature, references, parent/child classes, documentation comments.
		**Think of this tool as an all-in-one solution for rapidly extracting comprehensive information about any identifier.**
		
		**When to use**
		
		- Understand where a certain signal / port / class field is used.
		- Find out the width of a specific signal.
		- Quickly locate places where an identifier is referenced for code-understanding or impact analysis before a refactor.
		- Understand the purpose of an identifier by getting its associated type or reading its associated comment.
		- Follow data or control flow by seeing where classes, modules, macros, signals, functions, etc., are instantiated, typed, included, or otherwise used.
		- **Prefer this over raw text-search tools; the underlying code indexer provides exact, type-aware results, avoiding false positives from comments or similar strings.**
		
		**Tool input**
		
		If you want to refer to identifiers that are top-level elements (e.g., classes, modules, structs, etc.), simply pass the identifier name as `identifier_name` argument.
		
		**IMPORTANT**
		If you want to refer to VHDL architectures, *ALWAYS* use the `<entity_name>.<architecture_name>` syntax, where <entity_name> is the name of the associated entity.
		If you want to refer to identifiers that are *NOT* top-level elements (e.g., class fields, class methods, ports, signals, local variables) you should *ALWAYS* use hierarchical names, that start with a top-level element.
		Segments in the hierarchical name are separated by either '.' or '::'. Do *NOT* use any other separator.
			
		Examples:
		- To get the overview of module 'xyz', simply use `identifier_name = xyz`
		- To get the overview of port 'abc' from module 'xyz', use `identifier_name = xyz.abc`
		- To get the overview of function 'func' of class 'cls', use `identifier_name = cls.func`
		- To get the overview of field 'fld' of class 'cls' inside package 'pkg', use `identifier_name = pkg::cls.fld`
		
		The `file_path` argument works as a hint for where the identifier is located. Use it *ONLY* when you know for sure the file where the identifier resides.
		
		**Output format**
		
		The tool will return information about the identifier, grouped into multiple sections.
		If the identifier cannot be located, a list of valid identifiers with similar names is provided and you may call the tool again with the desired identifier name.
		""")
@ToolConfirmationMessage("""
		This tool will retrieve information about a specific identifier.
		Do you want to continue?
		""")
@ToolNeedsConfirmation(false)
@ToolInputSchema("""
		{
		  "type": "object",
		  "properties": {
		    "identifier_name": {
		      "type": "string",
			  "description": "The name of the identifier to get the overview for. Supports hierarchical names, with '.' or '::' as separator."
		    },
		    "detail_level": {
			  "type": "string",
			  "nullable": true,
			  "enum": ["basic", "standard", "full"],
			  "description": "Controls how much information about the identifier is provided. Supported values: 'basic' (declaration, signature), 'standard' (everything in 'basic' + references, documentation comments, parent classes, child classes) and 'full' (everything in 'standard' + type outline). Defaults to 'standard'."
		    },
		    "file_path": {
			  "type": "string",
			  "nullable": true,
			  "description": "The absolute or relative (to project root directory) path of the file where the identifier is located. The file name (last segment in file path) can be used as well. Prefer using absolute or relative paths, when possible."
		    }
		  },
		  "required": ["identifier_name"],
		  "additionalProperties": true
		}
		""")
//@formatter:on
public class GetIdentifierInfoAITool extends AITool {
	
	// Cap on how many reference headers are listed; getReferences keeps counting beyond it so the
	// truncation note can report the true total.
	private static final int maxReferenceResults = 100;
	// Cap on how many outline lines getTypeOutline returns before it truncates and adds a pointer
	// to the file.
	private static final int maxOutlineLines = 200;
	
	// Maps the schema's detail_level strings to levels; describeElement compares levels with == at
	// its early returns, so no ordering is implied.
	private static enum InfoDetailLevel {
		BASIC("basic"), STANDARD("standard"), FULL("full");
		
		private String detailLevel;
		
		private InfoDetailLevel(String detailLevel) {
			this.detailLevel = detailLevel;
		}
		
		@Override
		public String toString() {
			return detailLevel;
		}
		
		/**
		 * Matching ignores case, so "FULL" or "Full" selects FULL; an unknown string or null
		 * matches nothing and yields null, which execute turns into a tool-call error.
		 */
		public static InfoDetailLevel getFromString(String str) {
			for (InfoDetailLevel level : values()) {
				if (level.detailLevel.equalsIgnoreCase(str)) {
					return level;
				}
			}
			
			return null;
		}
	}
	
	@Override
	protected String execute(BooleanSupplier cancelFlag, JsonObject arguments) {
		// A missing project is reported as an internal error rather than a tool-call error,
		// because no argument the caller passed can correct it.
		IProject project = AIToolUtils.INSTANCE.getToolCallProject(arguments);
		if (project == null) {
			throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND, "Failed to determine the current working project!", 0));
		}
		
		String identifier = arguments.get("identifier_name").getAsString();
		
		// An absent detail_level falls back to "standard", so only an explicitly supplied bad
		// value reaches the error below.
		String strDetailLevel = SchemaUtils.INSTANCE.getOptionalStringMember(arguments, "detail_level", InfoDetailLevel.STANDARD.toString());
		InfoDetailLevel detailLevel = InfoDetailLevel.getFromString(strDetailLevel);
		if (detailLevel == null) {
			throw new AIToolErrorException(new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND,
					String.format("Invalid value '%s' for argument 'detail_level'. Supported values are: '%s', '%s', '%s'.",
							strDetailLevel, InfoDetailLevel.BASIC.toString(), InfoDetailLevel.STANDARD.toString(), InfoDetailLevel.FULL.toString()), 0));
		}
		
		String fileNameOrPath = SchemaUtils.INSTANCE.getOptionalStringMember(arguments, "file_path", null);
		// A blank file_path is treated like an absent one, so no path lookup is attempted and the
		// search runs over the whole project.
		if (fileNameOrPath != null && fileNameOrPath.isBlank()) {
			fileNameOrPath = null;
		}
		
		// The hint may be a bare file name or a relative path, so it is resolved to an absolute
		// path before the search; filePath stays null when no hint was given.
		String filePath = fileNameOrPath != null ? AIPathUtils.INSTANCE.getAbsolutePathFromFileNameOrPath(fileNameOrPath, false, project, cancelFlag) : null;
		
		AIFuzzySymbolSolver.FuzzySearchResult result = AIFuzzySymbolSolver.INSTANCE.fuzzySearchIdentifier(identifier, filePath, project, cancelFlag);
		if (cancelFlag != null && cancelFlag.getAsBoolean()) {
			// Don't generate a response if the operation was cancelled.
			return null;
		}
		
		// An unresolved name with near matches is not an error: the candidate list is returned as
		// a normal result so the caller can retry with one of those names. An error is thrown only
		// when there is neither an element nor any candidates.
		if (result.element != null) {
			// Whether the caller used a hierarchical name is passed along only so a truncated
			// reference list can suggest the matching follow-up tool.
			return describeElement(result.element, detailLevel, isHierarchicalName(identifier), project, cancelFlag);
		} else if (result.matchedName != null && result.candidates != null && !result.candidates.isEmpty()) {
			return AIToolUtils.INSTANCE.buildNotFoundMessage(result.matchedName, result.candidates);
		} else {
			throw new AIToolErrorException(new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND,
					String.format("Identifier '%s' was not found! Make sure you use the exact name of the identifier and that you use a hierarchical name (e.g., class.field) if necessary.",
							identifier), 0));
		}
	}
	
	// Headings and bodies are added as separate joiner entries, so every heading, body and section
	// is separated by a blank line. BASIC stops after declaration and signature, STANDARD adds
	// comments, references, parent classes and child classes, and FULL adds the type outline. The
	// early returns depend on this order of steps.
	private String describeElement(IRfNamedElement identifier, InfoDetailLevel detailLevel, boolean isHierarchicalIdentifier, IProject project, BooleanSupplier cancelFlag) {
		StringJoiner joiner = new StringJoiner(System.lineSeparator().repeat(2));
		
		String declaration = getDeclarationLocation(identifier);
		if (declaration != null) {
			joiner.add("## Declaration").add(declaration);
		}
		
		String signature = getSignature(identifier, project);
		if (signature != null && !signature.isBlank()) {
			joiner.add("## Signature").add(signature);
		}
		
		if (detailLevel == InfoDetailLevel.BASIC) {
			return joiner.toString();
		}
		
		String docComment = getDocumentationComments(identifier);
		if (docComment != null) {
			joiner.add("## Documentation Comments").add(docComment);
		}
		
		String references = getReferences(identifier, isHierarchicalIdentifier, cancelFlag);
		if (references != null) {
			joiner.add("## References").add(references);
		}
		
		String parentClasses = getParentClasses(identifier);
		if (parentClasses != null) {
			joiner.add("## Parent Classes").add(parentClasses);
		}
		
		String childClasses = getChildClasses(identifier);
		if (childClasses != null) {
			joiner.add("## Child Classes").add(childClasses);
		}
		
		if (detailLevel == InfoDetailLevel.STANDARD) {
			return joiner.toString();
		}
		
		String typeOutline = getTypeOutline(identifier);
		if (typeOutline != null) {
			joiner.add("## Type Outline").add(typeOutline);
		}
		
		return joiner.toString();
	}
	
	// Returns null only when the element's file is unknown; otherwise it returns "File `path`",
	// with a line suffix when both line numbers are positive. Start and end 10 give ", line `10`";
	// start 10 and end 14 give ", lines `10-14`".
	private String getDeclarationLocation(IRfNamedElement identifier) {
		String filePath = AIUtils.getInstance().getElementFilePath(identifier, true);
		if (filePath == null) {
			return null;
		}
		
		// Zero stands for an unknown line and fails the positive check below, so no line suffix is
		// added.
		int startLine = 0, endLine = 0;
		
		String location = new StringBuilder("File `").append(filePath).append("`").toString();
		
		// Macro infos take their line range from the macro itself rather than from a declaration
		// block.
		if (identifier instanceof VlogMacroInfo macro) {
			startLine = macro.getLine();
			endLine = macro.getEndLine();
		} else {
			IRfDefElement declBlock = identifier.getDeclaration();
			if (declBlock == null) {
				// Without a declaration block the file is still reported, just without line
				// numbers.
				return location;
			}
			
			startLine = declBlock.getStartLine();
			endLine = declBlock.getEndLine();
		}
		
		if (startLine > 0 && endLine > 0) {
			if (endLine == startLine) {
				location = new StringBuilder(location).append(", line `").append(startLine).append("`").toString();
			} else {
				location = new StringBuilder(location).append(", lines `").append(startLine).append("-").append(endLine).append("`").toString();
			}
		}
		
		return location;
	}
	
	// Macros are shown as their expansion from the Verilog language contributor; any other element
	// is shown as the single source line where its last declaration starts, fenced as a code
	// block.
	private String getSignature(IRfNamedElement identifier, IProject project) {
		if (identifier instanceof VlogMacroInfo macro) {
			// Macros are handled by the language contributor.
			IAILangContributor contributor = AILangContributorManager.INSTANCE.getContributor(LanguageKind.VLOG);
			if (contributor == null) {
				return null;
			}
			
			CodeSnippet expansion = contributor.expandMacro((IMacroInfo) macro);
			if (expansion == null) {
				return null;
			}
			
			return new StringBuilder("```\n").append(expansion.getCode().trim()).append("\n```").toString();
		}
		
		// getLastDeclaration is used here, while getDeclarationLocation and getTypeOutline use
		// getDeclaration.
		IRfDefElement declBlock = identifier.getLastDeclaration();
		if (declBlock == null) {
			return null;
		}
		
		String declPath = AIUtils.getInstance().getDefinitionFilePath(declBlock, false);
		if (declPath == null) {
			return null;
		}
		
		// Passing the start line minus one as both bounds reads only the declaration's first line,
		// so a declaration spread over several lines shows only its opening line.
		String decl = Utils.readLines(declPath, project, declBlock.getStartLine() - 1, declBlock.getStartLine() - 1);
		return new StringBuilder("```\n").append(decl.trim()).append("\n```").toString();
	}
	
	// Each line of the trimmed comment is prefixed with the language's comment prefix and a space
	// inside a code fence. With prefix P, the comment "a\nb" becomes the lines "P a" and "P b".
	private String getDocumentationComments(IRfNamedElement identifier) {
		String docComment = identifier.getComment();
		if (docComment == null) {
			return null;
		}
		
		docComment = docComment.trim();
		if (docComment.isBlank()) {
			return null;
		}
		
		String linePattern = AIUtils.getInstance().getCommentPrefix(identifier.getLanguageKind());
		StringBuilder builder = new StringBuilder();
		
		builder.append("```").append('\n');
		
		// Splitting is on "\n" only.
		for (String line : docComment.split("\n")) {
			builder.append(linePattern).append(' ').append(line).append('\n');
		}
		
		builder.append("```");
		
		return builder.toString();
	}
	
	private String getReferences(IRfNamedElement identifier, boolean isHierarchicalIdentifier, BooleanSupplier cancelFlag) {
		// The usage search runs for this one element alone; a null or empty result means the
		// References section is omitted.
		List references = AISnippetSolver.getInstance().findUsageRanges(Arrays.asList(identifier), cancelFlag);
		if (references == null || references.isEmpty()) {
			return null;
		}
		
		List<CodeSnippet> snippets = AISnippetSolver.getInstance().getSnippetsForRanges(references, 0, Integer.MAX_VALUE, cancelFlag);
		if (snippets == null || snippets.isEmpty()) {
			return null;
		}
		
		// Sorting by location comes before the cap, so the first entries in location order are the
		// ones kept.
		snippets.sort(CodeSnippet.ORDER_BY_LOCATION);
		
		StringJoiner joiner = new StringJoiner(System.lineSeparator());
		int nreferences = 0;
		
		for (CodeSnippet snippet : snippets) {
			String snippetHeader = snippet.formatHeader();
			// Snippets without a header are skipped and do not count toward the total.
			if (snippetHeader == null) {
				continue;
			}
			
			nreferences++;
			
			// Counting goes on past the cap, so with 250 headed snippets the first 100 are listed
			// and the note reads "Showing 100/250 results".
			if (nreferences <= maxReferenceResults) {
				joiner.add(snippetHeader);
			}
		}
		
		if (nreferences == 0) {
			return null;
		} else if (nreferences <= maxReferenceResults) {
			return joiner.toString();
		} else {
			return new StringBuilder("Showing ").append(maxReferenceResults)
					.append("/")
					.append(nreferences)
					.append(" results. Use ")
					.append(isHierarchicalIdentifier ? "dvt_get_identifier_references" : "dvt_get_symbol_references")
					.append(" to see all references.")
					.append(System.lineSeparator().repeat(2))
					.append(joiner.toString())
					.toString();
		}
	}
	
	// Walks the getParent chain upward and prepends each name, so the list runs from the topmost
	// class down to the element itself. A list of size one means there is no parent, and null is
	// returned.
	private String getParentClasses(IRfNamedElement identifier) {
		if (!(identifier instanceof IRfClassElement)) {
			return null;
		}
		
		LinkedList<String> parents = new LinkedList<>();
		IRfClassElement parent = (IRfClassElement) identifier;
		
		while (parent != null) {
			parents.addFirst(parent.getName());
			parent = parent.getParent();
		}
		
		if (parents.size() == 1) {
			return null;
		}
		
		// A separator line holding "   |" between names draws a vertical chain; for C extends B
		// extends A the output is A, |, B, |, C.
		StringJoiner joiner = new StringJoiner(System.lineSeparator() + "   |" + System.lineSeparator());
		parents.forEach(p -> joiner.add(p));
		
		return new StringBuilder("Parent classes, represented from the top class down:").append(System.lineSeparator().repeat(2)).append(joiner.toString()).toString();
	}
	
	// Lists direct children as "* name" lines in the set's iteration order; a null or empty set
	// omits the section.
	private String getChildClasses(IRfNamedElement identifier) {
		// Child classes are only listed for SystemVerilog classes.
		if (!(identifier instanceof RfClass)) {
			return null;
		}
		
		Set<RfClass> children = ((RfClass) identifier).getChildren();
		if (children == null || children.isEmpty()) {
			return null;
		}
		
		StringJoiner joiner = new StringJoiner(System.lineSeparator());
		
		for (RfClass child : children) {
			joiner.add(new StringBuilder("* ").append(child.getName()).toString());
		}
		
		return joiner.toString();
	}
	
	// Entity complements are outlined as themselves; other elements with an associated type are
	// swapped for that base type, and a missing base type means no outline.
	private String getTypeOutline(IRfNamedElement identifier) {
		// Outline the type associated with the identifier rather than the identifier itself.
		if (identifier instanceof IRfAssociatedTypeElement && !(identifier instanceof IRfEntityComplement)) {
			identifier = ((IRfAssociatedTypeElement) identifier).getAssociatedBaseType();
			if (identifier == null) {
				return null;
			}
		}
		
		// The outline comes from the declaration's element wrapper turned into a tree element; if
		// either step yields null, the section is left out.
		IDVTElementWrapper wrapper = AISnippetSolver.getInstance().getElementWrapper(identifier.getDeclaration());
		if (wrapper == null) {
			return null;
		}
		
		TreeElement te = AISnippetSolver.getInstance().buildTreeElement(wrapper);
		if (te == null) {
			return null;
		}
		
		MultiRootTree tree = new MultiRootTree(Arrays.asList(te));
		String treeStr = tree.toString();
		
		String[] lines = treeStr.split("\n");
		// Lines are counted by splitting on "\n", and an outline of exactly 200 lines is still
		// returned whole.
		if (lines.length <= maxOutlineLines) {
			return treeStr;
		}
		
		/*
		 * Show only part of the outline and, if the declaration's file is known,
		 * point to it for the entire type definition.
		 */
		StringBuilder builder = new StringBuilder();
		builder.append("Showing ").append(maxOutlineLines).append("/").append(lines.length).append(" lines from the outline.");
		
		// The file pointer is added only when the element's file path is known; otherwise only the
		// count header precedes the truncated lines.
		String filePath = AIUtils.getInstance().getElementFilePath(identifier, false);
		if (filePath != null) {
			builder.append(System.lineSeparator()).append("Read file '").append(filePath).append("' to retrieve the entire type definition.");
		}
		
		builder.append(System.lineSeparator().repeat(2));
		
		for (int i = 0; i < maxOutlineLines; i++) {
			builder.append(lines[i]).append(System.lineSeparator());
		}
		
		builder.append("...");
		
		return builder.toString();
	}
	
	// A name counts as hierarchical if it contains "." or "::"; "pkg::cls" and "xyz.abc" qualify,
	// while "xyz" and null do not.
	private boolean isHierarchicalName(String identifier) {
		if (identifier == null) {
			return false;
		}
		
		if (!(identifier.contains(".") || identifier.contains("::"))) {
			return false;
		}
		
		return true;
	}
	
	// Fills the requested identifier into the prompt, unlike the fixed text in the annotation; it
	// reads identifier_name directly, just as execute does.
	@Override
	public String getConfirmationPrompt(BooleanSupplier cancelFlag, JsonObject arguments) {
		return """
				This tool will retrieve information about identifier '%s'.
				Do you want to continue?
				""".formatted(arguments.get("identifier_name").getAsString());
	}
	
	// Gives a one-line label for the call, built from the identifier name alone.
	@Override
	public String getInvocationSummary(BooleanSupplier cancelFlag, JsonObject arguments) {
		return "Get Identifier Info - '%s'".formatted(arguments.get("identifier_name").getAsString());
	}
	
}
