/*
 * Answers an AI request for information about one named identifier. invoke reads the required
 * identifier name, an optional detail level and an optional file hint, resolves the project, and
 * runs a fuzzy symbol search. A found element goes to getOverviewForElement, which builds Markdown
 * sections from the private helpers: declaration and signature first, then comments, references,
 * parent and child classes, then a type outline, returning early according to the detail level. A
 * failed search returns a "did you mean" message when proposals exist, and otherwise throws a
 * tool-call error. The class annotations carry the tool's name, description and JSON input schema;
 * only identifier_name is required, and the detail_level enum in the schema uses the same strings
 * as InfoDetailLevel.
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
import ro.evvono.dvt.ai.model.EditorRange;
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
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfClassElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfEntityComplement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

@ToolIncludeInVSCode(true)
@ToolName("dvt_get_identifier_info")
@ToolDisplayName("Get Identifier Info (DVT)")
@ToolDescription("Retrieves an overview of a specific identifier (module, class, field, function, struct, signal, etc). Overview includes declaration, signature, references, parent/child classes, documentation comments.\n" + "**Think of this tool as an all-in-one solution for rapidly extracting comprehensive information about any identifier.**\n\n" + "**When to use**\n\n" + "- Understand where a certain signal / port / class field is used.\n" + "- Find out the width of a specific signal.\n" + "- Quickly locate places where an identifier is referenced for code-understanding or impact analysis before a refactor.\n" + "- Understand the purpose of an identifier by getting its associated type or reading its associated comment.\n" + "- Follow data or control flow by seeing where classes, modules, macros, signals, functions, etc., are instantiated, typed, included, or otherwise used.\n" + "- **Prefer this over raw text-search tools; the underlying code indexer provides exact, type-aware results, avoiding false positives from comments or similar strings.**\n\n" + "**Tool input**\n\n" + "If you want to refer to identifiers that are top-level elements (e.g., classes, modules, structs, etc.), simply pass the identifier name as `identifier_name` argument.\n\n" + "**IMPORTANT**\n" + "If you want to refer to VHDL architectures, *ALWAYS* use the `<entity_name>.<architecture_name>` syntax, where <entity_name> is the name of the associated entity.\n" + "If you want to refer to identifiers that are *NOT* top-level elements (e.g., class fields, class methods, ports, signals, local variables) you should *ALWAYS* use hierarchical names, that start with a top-level element.\n" + "Segments in the hierarchical name are separated by either '.' or '::'. Do *NOT* use any other separator.\n\n" + "Examples:\n" + "- To get the overview of module 'xyz', simply use `identifier_name = xyz`\n" + "- To get the overview of port 'abc' from module 'xyz', use `identifier_name = xyz.abc`\n" + "- To get the overview of function 'func' of class 'cls', use `identifier_name = cls.func`\n" + "- To get the overview of field 'fld' of class 'cls' inside package 'pkg', use `identifier_name = pkg::cls.fld`\n\n" + "The `file_path` argument works as a hint for where the identifier is located. Use it *ONLY* when you know for sure the file where the identifier resides.\n\n" + "**Output format**\n\n" + "The tool will return information about the identifier, grouped into multiple sections.\n" + "If the identifier cannot be located, a list of valid identifiers with similar names is provided and you may call the tool again with the desired identifier name.\n")
@ToolConfirmationMessage("This tool will retrieve information about a specific identifier.\nDo you want to continue?\n")
@ToolInputSchema("{\n" + "  \"type\": \"object\",\n" + "  \"properties\": {\n" + "    \"identifier_name\": {\n" + "      \"type\": \"string\",\n" + "\t  \"description\": \"The name of the identifier to get the overview for. Supports hierarchical names, with '.' or '::' as separator.\"\n" + "    },\n" + "    \"detail_level\": {\n" + "\t  \"type\": \"string\",\n" + "\t  \"nullable\": true,\n" + "\t  \"enum\": [\"basic\", \"standard\", \"full\"],\n" + "\t  \"description\": \"Controls how much information about the identifier is provided. Supported values: 'basic' (declaration, signature), 'standard' (everything in 'basic' + references, documentation comments, parent classes, child classes) and 'full' (everything in 'standard' + type outline). Defaults to 'standard'.\"\n" + "    },\n" + "    \"file_path\": {\n" + "\t  \"type\": \"string\",\n" + "\t  \"nullable\": true,\n" + "\t  \"description\": \"The absolute or relative (to project root directory) path of the file where the identifier is located. The file name (last segment in file path) can be used as well. Prefer using absolute or relative paths, when possible.\"\n" + "    }\n" + "  },\n" + "  \"required\": [\"identifier_name\"],\n" + "  \"additionalProperties\": true\n" + "}\n")
@ToolNeedsConfirmation(false)
public class GetIdentifierInfoAITool extends AITool {

    // Cap on listed reference locations. Counting continues past it so the header can report the
    // true total, as in "Showing 100/250 results."
    private static final int MAX_NUMBER_OF_REFERENCES = 100;
    // Cap on outline lines. A longer outline keeps only its first 200 lines and ends with "...".
    private static final int MAX_NUMBER_OF_OUTLINE_LINES = 200;
    
    // Maps the detail_level strings to levels. Each level includes every section of the one before
    // it, because getOverviewForElement returns early for BASIC and STANDARD. It compares levels
    // for equality, not by ordinal.
    private enum InfoDetailLevel {
    	BASIC("basic"), STANDARD("standard"), FULL("full");

    	private String detailLevel;
    	private InfoDetailLevel(String detailLevel) {
    		this.detailLevel = detailLevel;
    	}
    	
    	public String toString() {
    		return detailLevel;
    	}
    	
    	/**
    	 * The match ignores case, so "FULL" also selects FULL. Unknown text, or null, matches
    	 * nothing and returns null, which invoke turns into a tool error listing the three valid
    	 * values.
    	 */
    	public static InfoDetailLevel getFromString(String levelString) {
    		for (var level : InfoDetailLevel.values()) {
    			if (level.detailLevel.equalsIgnoreCase(levelString)) {
    				return level;
    			}
    		}
    		return null;
    	}
    }
    
    
    // overridden methods
    
	@Override
	protected String invoke(BooleanSupplier isCanceled, JsonObject input) {
		// A missing project is reported as an internal error, not a tool-call error, because the
		// caller's arguments did not cause it.
		final IProject project = AIToolUtils.INSTANCE.getToolCallProject(input);
		if (project == null) {
			throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND, "Failed to determine the current working project!", 0));
		}
		
		// get input
		String identifierName = input.get("identifier_name").getAsString();
		// The "standard" string is passed as the fallback value, so leaving out detail_level gives
		// the STANDARD sections.
		final String detailLevelString = SchemaUtils.INSTANCE.getOptionalStringMember(input, "detail_level", InfoDetailLevel.STANDARD.toString());
		final InfoDetailLevel detailLevel = InfoDetailLevel.getFromString(detailLevelString);
		if (detailLevel == null) {
			throw new AIToolErrorException(new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND, String.format("Invalid value '%s' for argument 'detail_level'. Supported values are: '%s', '%s', '%s'.", detailLevelString, InfoDetailLevel.BASIC.toString(), InfoDetailLevel.STANDARD.toString(), InfoDetailLevel.FULL.toString()), 0));
		}
		String fileNameOrPath = SchemaUtils.INSTANCE.getOptionalStringMember(input, "file_path", null);
		// A blank file_path is treated as absent, so no path resolution runs for it.
		if (fileNameOrPath != null && fileNameOrPath.isBlank()) {
			fileNameOrPath = null;
		}
		// A file name or relative path is turned into an absolute path against the project. The
		// result only serves as a location hint for the search.
		final String fullPath = (fileNameOrPath == null)? null : AIPathUtils.INSTANCE.getAbsolutePathFromFileNameOrPath(fileNameOrPath, false, project, isCanceled);
		
		// try to find the identifier by doing a search
		final AIFuzzySymbolSolver.FuzzySearchResult searchResult = AIFuzzySymbolSolver.INSTANCE.fuzzySearchIdentifier(identifierName, fullPath, project, isCanceled);
		// On cancellation after the search, null is returned instead of a partial overview.
		if (isCanceled != null && isCanceled.getAsBoolean()) {
			return null;
		}
		
		// found identifier; gather all info
		if (searchResult.foundNamedElement != null) {
			// The hierarchical flag only decides which follow-up tool the truncated-references
			// message names.
			return getOverviewForElement(searchResult.foundNamedElement, detailLevel, isIdentifierHierarchical(identifierName), project, isCanceled);
		}
		// identifier not found; return 'did you mean' message
		else if (searchResult.failedSearchQuery != null && searchResult.failedSearchDidYouMeanProposals != null && !searchResult.failedSearchDidYouMeanProposals.isEmpty()) {
			// Proposals are used only when both the failed query and a non-empty proposal list are
			// present. Otherwise the error below is thrown.
			return AIToolUtils.INSTANCE.getDidYouMeanMessage(searchResult.failedSearchQuery, searchResult.failedSearchDidYouMeanProposals);
		}
		// identifier not found and no proposals available
		else {
			throw new AIToolErrorException(new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND, 
					String.format("Identifier '%s' was not found! Make sure you use the exact name of the identifier and that you use a hierarchical name (e.g., class.field) if necessary.", 
							identifierName), 0));
		}
	}
	
	
	@Override
	public String getPreInvokeConfirmationMessage(BooleanSupplier isCanceled, JsonObject input) {
		// Puts the actual identifier name into the prompt, unlike the fixed text on the class
		// annotation.
		return "This tool will retrieve information about identifier '%s'.\nDo you want to continue?\n".formatted(input.get("identifier_name").getAsString());
	}

	
	@Override
	public String getPreInvokeDisplayName(BooleanSupplier isCanceled, JsonObject input) {
		return "Get Identifier Info - '%s'".formatted(input.get("identifier_name").getAsString());
	}
	
	
	// internal methods
    
    private String getOverviewForElement(IRfNamedElement element, InfoDetailLevel detailLevel, boolean hierarchical, IProject project, BooleanSupplier isCanceled) {
    	// Headings and bodies are added as separate entries, so every heading and every section is
    	// separated by a blank line.
    	StringJoiner result = new StringJoiner(System.lineSeparator().repeat(2));
    	
    	// get the declaration of the element
    	String declaration = getDeclaration(element); 
    	// A null declaration means no file path could be determined, and the section is left out.
    	if (declaration != null) {
    		result.add("## Declaration")
    			.add(declaration);
    	}
    	
    	// get the signature of the element
    	String signature = getSignature(element, project);
    	// A blank signature is skipped, as well as a null one.
    	if (signature != null && !signature.isBlank()) {
    		result.add("## Signature")
    			.add(signature);
    	}
    	
    	// if the requested details are basic, return the current content
    	if (detailLevel == InfoDetailLevel.BASIC) {
    		// BASIC stops here, with at most the declaration and signature sections.
    		return result.toString();
    	}
    	
    	// get the comment of the element
    	String comment = getComment(element);
    	if (comment != null) {
    		result.add("## Documentation Comments")
    			.add(comment);
    	}
    	
    	// get the usages of the element
    	String usages = getReferences(element, hierarchical, isCanceled);
    	if (usages != null) {
    		result.add("## References")
    			.add(usages);
    	}
    	
    	// get the parent classes of the element (if the element is a class and has parents)
    	String parentClasses = getParentClasses(element);
    	if (parentClasses != null) {
    		result.add("## Parent Classes")
    			.add(parentClasses);
    	}
    	
    	// get the children classes of the element (if the element is a class and has children)
    	String childClasses = getChildClasses(element);
    	if (childClasses != null) {
    		result.add("## Child Classes")
    			.add(childClasses);
    	}
    	
    	// if the requested details are standard, return the current content
    	if (detailLevel == InfoDetailLevel.STANDARD) {
    		// STANDARD stops here. FULL continues on to the type outline.
    		return result.toString();
    	}
    	
    	// get type outline
    	String typeOutline = getTypeOutline(element);
    	if (typeOutline != null) {
    		result.add("## Type Outline")
    			.add(typeOutline);
    	}
    	
    	// return results
    	return result.toString();
    }
    
    
    // Builds a location string from the element's file path and its declaration lines. For
    // example, start 10 and end 10 give "File `p`, line `10`", while 10 and 25 give "File `p`,
    // lines `10-25`".
    private String getDeclaration(IRfNamedElement element) {
    	// determine the file the element is declared in and the lines of the declaration
    	String filePath = AIUtils.getInstance().getFilePathFromNamedElement(element, true);
    	if (filePath == null) {
    		return null;
    	}
    	
    	StringBuilder result = new StringBuilder("File `").append(filePath).append("`");
    	int startLine = 0;
    	int endLine = 0;
    	
    	// handle macro case
    	VlogMacroInfo macroInfo = null;
    	// The cast reference is compared with itself, so the condition reduces to the instanceof
    	// test while also assigning macroInfo. Macros take their lines from the macro info instead
    	// of a declaration element.
    	if (element instanceof VlogMacroInfo && (macroInfo = (VlogMacroInfo) element) == element) {
    		startLine = macroInfo.getLine();
    		endLine = macroInfo.getEndLine();
    	}
    	// normal element
    	else {
    		IRfDefElement defElement = element.getDeclaration();
    		if (defElement == null) {
    			// Without a declaration element, only the file is reported.
    			return result.toString();
    		}
    		
    		startLine = defElement.getStartLine();
    		endLine = defElement.getEndLine();
    	}
    	
    	// append lines to file path
    	if (startLine > 0 && endLine > 0) {
    		if (endLine == startLine) {
    			result.append(", line `").append(startLine).append("`");
    		} else {
    			result.append(", lines `").append(startLine).append("-").append(endLine).append("`");
    		}
    	}
    	
    	return result.toString();
    }
    
    
    // Macros are expanded through the Verilog contributor, and the expanded code becomes the
    // signature. Any other element gets the source text at the first line of its last declaration.
    // Both results are wrapped in a fenced code block.
    private String getSignature(IRfNamedElement element, IProject project) {
    	// handle macro case
    	VlogMacroInfo macroInfo = null;
    	if (element instanceof VlogMacroInfo && (macroInfo = (VlogMacroInfo) element) == element) {
    		IAILangContributor vlogContributor = AILangContributorManager.INSTANCE.getContributor(LanguageKind.VLOG);
    		// With no Verilog contributor or no expansion result, the signature section is
    		// dropped.
    		if (vlogContributor == null) {
    			return null;
    		}
    		
    		CodeSnippet codeSnippet = vlogContributor.expandMacro(macroInfo);
    		if (codeSnippet == null) {
    			return null;
    		}
    		
    		return new StringBuilder("```\n").append(codeSnippet.getCode().trim()).append("\n```").toString();
    	}
    	// normal element
    	else {
    		IRfDefElement declaration = element.getLastDeclaration();
    		if (declaration == null) {
    			return null;
    		}
    		
    		String filePath = AIUtils.getInstance().getFilePathFromDefElement(declaration, false);
    		if (filePath == null) {
    			return null;
    		}
    		
    		String signature = Utils.readFileContentBetweenLines(filePath, project, declaration.getStartLine() - 1, declaration.getStartLine() - 1);
    		return new StringBuilder("```\n").append(signature.trim()).append("\n```").toString();
    	}		
    }
    
    
    // Re-renders the element's documentation comment as a fenced block, with each line prefixed by
    // the language's single-line comment marker. For example, "a\nb" in a language whose marker is
    // "//" becomes "// a" and "// b".
    private String getComment(IRfNamedElement element) {
    	String comment = element.getComment();
    	// The assignment trims the comment before the blank test, so a comment of only whitespace
    	// counts as absent.
    	if (comment == null || (comment = comment.trim()).isBlank()) {
    		return null;
    	}
    	
		String singleLineCommentStart = AIUtils.getInstance().getSingleLineCommentForLanguageKind(element.getLanguageKind());
		
		StringBuilder result = new StringBuilder("```\n");
		for (String commentLine : comment.split("\n")) {
			result.append(singleLineCommentStart).append(' ').append(commentLine).append('\n');
		}
		result.append("```");
    	
    	return result.toString();
    }
    
    
    // Collects the element's usages as editor ranges, turns them into code snippets, and lists
    // each snippet's location string. Above MAX_NUMBER_OF_REFERENCES, it prepends a header with
    // the total count and the name of a tool that lists everything.
    private String getReferences(IRfNamedElement element, boolean hierarchical, BooleanSupplier isCanceled) {
        // get the usages of the element
    	List<EditorRange> usagesRanges = AISnippetSolver.getInstance().getUsagesForNamedElements(Arrays.asList(element), isCanceled);
		if (usagesRanges == null || usagesRanges.isEmpty()) {
			return null;
		}
		// The 0 and Integer.MAX_VALUE arguments are passed through to the snippet solver
		// unchanged.
		List<CodeSnippet> usagesCodeSnippets =  AISnippetSolver.getInstance().getUsagesWithSurroundingLinesFromRanges(usagesRanges, 0, Integer.MAX_VALUE, isCanceled);
		if (usagesCodeSnippets == null || usagesCodeSnippets.isEmpty()) {
			return null;
		}
		// Sorting happens before truncation, so the kept references are the first ones in
		// comparator order.
		usagesCodeSnippets.sort(CodeSnippet.DEFAULT_CODE_SNIPPETS_COMPARATOR);
		
		// construct string with the reference locations
		StringJoiner joiner = new StringJoiner(System.lineSeparator());
		int numberOfResults = 0;
		for (CodeSnippet usage : usagesCodeSnippets) {
			String locationString = usage.getLocationString();
			// Snippets without a location string are neither counted nor listed.
			if (locationString == null) {
				continue;
			}
			
			// The count is increased before the cap check, so references beyond the cap still add
			// to the total. With 250 valid locations, 100 are joined and numberOfResults ends at
			// 250.
			numberOfResults++;
			if (numberOfResults > MAX_NUMBER_OF_REFERENCES) {
				continue;
			}
			
			joiner.add(locationString);
		}
		
		// check if some results had a valid location string
		if (numberOfResults == 0) {
			return null;
		}
		
		// returned nr of results is less or equal to max nr of references allowed
		else if (numberOfResults <= MAX_NUMBER_OF_REFERENCES) {
			return joiner.toString();
		}
		
		// otherwise, construct the result saying that refs are more than the max nr allowed
		else {
			// A hierarchical query such as cls.fld points to dvt_get_identifier_references. A
			// plain name points to dvt_get_symbol_references.
			return new StringBuilder("Showing ").append(MAX_NUMBER_OF_REFERENCES).append("/").append(numberOfResults).append(" results. ")
					.append("Use ").append(hierarchical? "dvt_get_identifier_references" : "dvt_get_symbol_references").append(" to see all references.")
					.append(System.lineSeparator().repeat(2))
					.append(joiner.toString())
					.toString();
		}
    }
    
    
    // Walks getParent upward from the element and prepends each name, so the list reads top-down
    // and ends with the element itself. For example, C whose parent is B, whose parent is A, gives
    // A, B, C joined by connector lines.
    private String getParentClasses(IRfNamedElement element) {
    	// only class elements have parent classes
    	if (!(element instanceof IRfClassElement)) {
    		return null;
    	}
    	
    	LinkedList<String> parentClassNames = new LinkedList<>();
    	IRfClassElement classElement = (IRfClassElement) element;
    	
    	// get parent classes
    	while (true) {
    		// reached top of parent hierarchy; stop search
    		if (classElement == null) {
    			break;
    		}
    		
    		parentClassNames.addFirst(classElement.getName());
    		classElement = classElement.getParent();
    	}
    	// A single entry means the class has no parent, so the section is omitted.
    	if (parentClassNames.size() == 1) {
    		return null;
    	}
    	
    	// construct result
    	StringJoiner joiner = new StringJoiner(new StringBuilder(System.lineSeparator()).append("   |").append(System.lineSeparator()).toString());
    	parentClassNames.forEach(className -> joiner.add(className));
    	
   
    	return new StringBuilder("Parent classes, represented from the top class down:")
    			.append(System.lineSeparator().repeat(2))
    			.append(joiner.toString())
    			.toString();
    }
    
    
    // Lists the direct children as "* name" bullets. It requires the concrete RfClass type, while
    // the parent lookup accepts any IRfClassElement.
    private String getChildClasses(IRfNamedElement element) {
    	// only classes have child classes
    	if (!(element instanceof RfClass)) {
    		return null;
    	}
    	
    	Set<RfClass> childClasses = ((RfClass) element).getChildren();
    	if (childClasses == null || childClasses.isEmpty()) {
    		return null;
    	}
    	
    	StringJoiner joiner = new StringJoiner(System.lineSeparator());
    	for (RfClass childClass : childClasses) {
    		joiner.add(new StringBuilder("* ").append(childClass.getName()).toString());
    	}
    	
    	return joiner.toString();
	}
    
    
    // Renders the outline of the element's type as a tree and truncates it past
    // MAX_NUMBER_OF_OUTLINE_LINES. When truncated, it adds a header with the line counts and, if
    // known, the file to read.
    private String getTypeOutline(IRfNamedElement element) {
    	// handle type element case
    	IRfAssociatedTypeElement associatedTypeElement = null;
    	// The same self-comparison pattern as above. The condition is just the instanceof test,
    	// and it assigns associatedTypeElement.
    	if (element instanceof IRfAssociatedTypeElement && (associatedTypeElement = (IRfAssociatedTypeElement) element) == element) {
    		// use the associated base type, except for entity complements which keep their own outline
    		if (!(element instanceof IRfEntityComplement)) {
    			// For a typed element such as a field, the outline is taken from its base type.
    			// The element is replaced here, so the later file-path lookup also refers to the
    			// base type.
    			element = associatedTypeElement.getAssociatedBaseType();
    			// With no base type, there is nothing to outline.
    			if (element == null) {
    				return null;
    			}
    		}
    	}
    	
    	// get the outline
    	IDVTElementWrapper outlineWrapper = AISnippetSolver.getInstance().getOutlineDataForDefElement(element.getDeclaration());
    	if (outlineWrapper == null) {
    		return null;
    	}
    	
    	// The outline data is converted into a tree element, and a single-root MultiRootTree
    	// renders it as text.
    	TreeElement root = AISnippetSolver.getInstance().convertToOutlineTreeElement(outlineWrapper);
    	if (root == null) {
    		return null;
    	}
    	
    	String outlineTree = new MultiRootTree(Arrays.asList(root)).toString();
    	// Lines are counted by splitting on "\n". This count drives both the cap check and the
    	// "Showing 200/N" header.
    	String[] outlineLines = outlineTree.split("\n");
    	
    	// if the nr of outline lines is under the max, return the entire outline
    	if (outlineLines.length <= MAX_NUMBER_OF_OUTLINE_LINES) {
    		return outlineTree;
    	}
    	
    	// set result for max number of lines attained
    	StringBuilder result = new StringBuilder("Showing ").append(MAX_NUMBER_OF_OUTLINE_LINES).append("/").append(outlineLines.length).append(" lines from the outline.");
    	// The file path is looked up with false as its second argument, unlike the call in
    	// getDeclaration, which passes true.
    	String filePath = AIUtils.getInstance().getFilePathFromNamedElement(element, false);
    	if (filePath != null) {
    		result.append(System.lineSeparator())
    			.append("Read file '").append(filePath).append("' to retrieve the entire type definition.");
    	}
    	result.append(System.lineSeparator().repeat(2));
    	
    	// construct the outline
    	for (int i = 0; i < MAX_NUMBER_OF_OUTLINE_LINES; i++) {
    		result.append(outlineLines[i]).append(System.lineSeparator());
    	}
    	result.append("...");
    	
    	return result.toString();
	}
    
    
    // A name counts as hierarchical when it contains "." or "::". For example, "pkg::cls" and
    // "xyz.abc" are true, while "xyz" and null are false.
    private boolean isIdentifierHierarchical(String identifierName) {
    	if (identifierName == null) {
    		return false;
    	}
    	
    	if (!identifierName.contains(".") && !identifierName.contains("::")) {
    		return false;
    	}
    	
    	return true;
    }
}
