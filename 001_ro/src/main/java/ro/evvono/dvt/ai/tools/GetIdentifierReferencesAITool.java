/*
 * Answers a reference lookup for one identifier marked with tags inside a copied line of source.
 * execute passes formatReferences to the inherited paginate. formatReferences calls
 * findReferenceSnippets, which resolves the file, rejects missing or protected files, turns the
 * tagged text into a document offset with findIdentifierOffset, resolves the named element there
 * and asks the snippet solver for usages with context lines. The resulting snippets are sorted by
 * location and turned into strings. getConfirmationPrompt and getInvocationSummary repeat the path
 * and tag checks and extract the tagged name with a regex; the only shared state is static
 * constants.
 */
package ro.evvono.dvt.ai.tools;

import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.ai.AIPathUtils;
import ro.evvono.dvt.ai.AIProtectManager;
import ro.evvono.dvt.ai.AISnippetSolver;
import ro.evvono.dvt.ai.AIUtils;
import ro.evvono.dvt.ai.model.CodeSnippet;
import ro.evvono.dvt.ai.model.EditorPosition;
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
import ro.evvono.dvt.ai.tools.pagination.PaginatedResult;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;

@ToolIncludeInVSCode(true)
@ToolName("dvt_get_identifier_references")
@ToolDisplayName("Get Identifier References (DVT)")
@ToolDescription("""
            Finds all usages of a specified identifier within the project and returns each usage with the file name, line range, and a 10-line context around the reference.
            
            **When to use**

            Use this tool for code comprehension, impact analysis before a refactor, or to trace data flow.
            **It is more precise than a simple text search because it uses a code indexer, so choose this tool over simple text search / grep tools.**

            Typical scenarios:

            * Find where a field of a class is used.
            * Find where a local variable of a function is used.
            * Find where a function argument is referenced.
            * Find where a struct member is used.

            **Tool input**

            * `file_path` - the absolute or relative (to project root directory) path of the file where the identifier is located. The file name (last segment in file path) can be used as well. **Prefer using absolute or relative paths, when possible.**
            * `identifier_surrounding_code` - the exact line (including leading / trailing whitespace) where the identifier appears, with the identifier wrapped in <IDENTIFIER> **and** </IDENTIFIER> tags. If that line occurs multiple times in the file, include additional surrounding lines to make the match unique. **Use entire lines only, leading / trailing whitespace included!**

            Example: suppose you have the following code, in file '/path/to/file.sv':

            ```
              function new(string name, uvm_component parent);
                ...
              endfunction : new
            ```

            To find all references for the `name` argument of the `new` function, call the tool with:

            * `file_path: "path/to/file.sv"`
            * `identifier_surrounding_code: "  function new(string <IDENTIFIER>name</IDENTIFIER>, uvm_component parent);"`

            **IMPORTANT: Use the <IDENTIFIER> and </IDENTIFIER> tags around the identifier you want to search references for in the string passed as identifier_surrounding_code argument. Otherwise, the identifier will not be recognized.**
            
            **Important**

            - Results are divided into pages for efficient navigation of large datasets, with pages being numbered starting from 1.
            - Each page includes metadata such as total elements, total pages, current page, and page size.
            - It is recommended to use subsequent tool calls to progress through a task, rather than asking the user to manually request the next page.
            
            **Output format**

            For each reference the tool returns a block similar to the following:

            * File `the/path/to/file/with/identifier/references/`, lines `100-110`:

            ```
            context line 1 before the reference
            ...
            context line 5 before the reference
            THE LINE CONTAINING THE REFERENCE TO xyz
            context line 1 after the reference
            ...
            context line 5 after the reference
            ```

            Each block lists the file location, the range of lines displayed, and up to ten lines of surrounding code (five before and five after the reference).
            """)
@ToolConfirmationMessage("""
            This tool will retrieve all usages of the specified identifier within the project.
            Do you want to continue?
            """)
@ToolNeedsConfirmation(false)
@ToolInputSchema("""
            {
              "type": "object",
              "properties": {
                "file_path": {
            	  "type": "string",
            	  "description": "The absolute or relative (to project root directory) path of the file where the identifier is located. The file name (last segment in file path) can be used as well. Prefer using absolute or relative paths, when possible."
                },
                "identifier_surrounding_code": {
            	  "type": "string",
            	  "description": "One or more lines that can be uniquely located in the file and contain the identifier to search references for, with the identifier marked by <IDENTIFIER> and </IDENTIFIER> tags."
                },
                "page": {
                  "type": "number",
                  "nullable": true,
                  "description": "The page number to request. Pages start at 1."
                }
              },
              "required": ["file_path", "identifier_surrounding_code"],
              "additionalProperties": true
            }
            """)
public class GetIdentifierReferencesAITool extends PaginatedAITool {

	// Read only by getTokenUsageKey, which returns it as this tool's key.
	private final static int pageSize = 150;
	// Number of context lines requested around each usage from getSnippetsForRanges; the tool
	// description promises five before and five after the reference.
	private final static int contextLineCount = 5;
	// Both tags must appear in identifier_surrounding_code; findIdentifierOffset strips them
	// before comparing lines with the document.
	private final static String identifierOpenTag = "<IDENTIFIER>";
	private final static String identifierCloseTag = "</IDENTIFIER>";

	// Resolves the identifier argument to an indexed element and returns one snippet per usage, or
	// an empty list. Any failure along the way ends the call with an exception rather than a
	// partial result.
	private List<CodeSnippet> findReferenceSnippets(BooleanSupplier isCancelled, JsonObject jsonArguments) {
		// Get the project from a parameter
		IProject project = AIToolUtils.INSTANCE.getToolCallProject(jsonArguments);
		//read arguments and find file path
		String filePath = AIPathUtils.INSTANCE.getAbsolutePathFromFileNameOrPath(jsonArguments.get("file_path").getAsString(),
				false, project, isCancelled);
		//check file path is valid
		File refFile = new File(filePath);
		// A missing file is checked before the protection query. Both cases raise an internal
		// error, so a protected file never reaches the document read below.
		if (!refFile.exists()) {
			throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND,
					String.format("File %s does not exist!", filePath), 0));
		} else if (AIProtectManager.INSTANCE.areFilesProtected(Collections.singletonList(filePath), project).get(0)) {
			throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND,
					String.format("""
						Failed to read file '%s'. Access to this file is restricted by the user. NEVER try to read or write this file!""", 
							filePath), 0));
		}

		// Two handles are needed: the document text is searched for the offset, and the workspace
		// file anchors the EditorPosition for scope resolution. Either being null aborts the call.
		IDocument doc = AIUtils.getInstance().getDocumentForPath(project, filePath);
		IFile docFile = DVTFileUtils.getInstance().resolveRelativeFile(project, filePath);
		if (doc == null || docFile == null) {
			throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND,
					String.format("Failed to read file %s!", filePath), 0));
		}

		String identifierLocationCode = jsonArguments.get("identifier_surrounding_code").getAsString();
		// Only the presence of each tag anywhere in the string is checked here. A missing tag is
		// reported as a tool-call error, unlike the internal errors used for file problems.
		if (!identifierLocationCode.contains(identifierOpenTag) || !identifierLocationCode.contains(identifierCloseTag)) {
			throw new AIToolErrorException(new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND,
					String.format("Argument identifier_surrounding_code does not contain %s and %s tags to mark the identifier!",identifierOpenTag, identifierCloseTag), 0));
		}
		// findIdentifierOffset returns -1 when no block of document lines matches the given code,
		// or when the line offset cannot be read.
		int offset = findIdentifierOffset(doc, identifierLocationCode);
		if (offset < 0) {
			throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND,
					"Identifier could not be located!", 0));
		}

		// The offset points at the first character of the identifier. A null scope and a scope
		// without a named element give the same message as an unmatched offset.
		IRfNamedElementAndScope elemAndScope = AIUtils.getInstance().resolveScopeAt(new EditorPosition(docFile, offset));
		if (elemAndScope == null || elemAndScope.getIRfNamedElement() == null) {
			throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND,
					"Identifier could not be located!", 0));
		}

		// The resolved element is wrapped in a one-element mutable list for findUsageRanges.
		// Ranges are only turned into snippets when the solver returns a non-empty result.
		List usageRanges = AISnippetSolver.getInstance().findUsageRanges(new ArrayList<>(Arrays.asList(elemAndScope.getIRfNamedElement())), isCancelled);
		if (usageRanges != null && !usageRanges.isEmpty()) {
			return AISnippetSolver.getInstance().getSnippetsForRanges(usageRanges, contextLineCount, Integer.MAX_VALUE, isCancelled);
		}

		// Reached when the indexer reports null or no usage ranges.
		return Collections.emptyList();
	}

	// Public so it can be passed as a method reference to paginate. Snippets are sorted with
	// CodeSnippet.ORDER_BY_LOCATION, and each string gets two line separators appended, so joined
	// entries are separated by a blank line.
	public List<String> formatReferences(BooleanSupplier isCancelled, JsonObject jsonArguments) {
		List<CodeSnippet> snippets = findReferenceSnippets(isCancelled, jsonArguments);
		if (snippets != null && !snippets.isEmpty()) {
			//order by location and convert to a string
			return snippets.stream().sorted(CodeSnippet.ORDER_BY_LOCATION)
					.map(e -> e.toString() + System.lineSeparator().repeat(2)).collect(Collectors.toList());
		} else {
			return Collections.emptyList();
		}
	}

	@Override
	public String execute(BooleanSupplier isCancelled, JsonObject jsonArguments) {
		// Formatting happens inside paginate through the method reference, so every error thrown
		// by findReferenceSnippets propagates out of execute.
		PaginatedResult result = paginate(isCancelled, jsonArguments,this::formatReferences);
		// An empty result gives a plain sentence instead of a markdown table of pages.
		if (result.getTotal() == 0) {
			return "No identifier reference found!";
		}
		return result.toMarkdown("Identifier References");
	}

	// Checks file existence and the tags but not file protection. The name is the text between the
	// first open tag and the next close tag. For "  function new(string
	// <IDENTIFIER>name</IDENTIFIER>, ..." the prompt shows "name". The tags contain no regex
	// metacharacters, so the pattern matches them literally. Because "." does not cross line
	// breaks, tags split over two lines leave the name empty.
	@Override
	public String getConfirmationPrompt(BooleanSupplier isCancelled, JsonObject jsonArguments) {
		// Get the project from a parameter
		IProject project = AIToolUtils.INSTANCE.getToolCallProject(jsonArguments);
		//read arguments and find file path
		String filePath = AIPathUtils.INSTANCE.getAbsolutePathFromFileNameOrPath(jsonArguments.get("file_path").getAsString(),
				false, project, isCancelled);
		//check file path is valid
		File refFile = new File(filePath);
		if (!refFile.exists()) {
			throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND,
					String.format("File %s does not exist!", filePath), 0));
		}
		String identifierLocationCode = jsonArguments.get("identifier_surrounding_code").getAsString();
		if (!identifierLocationCode.contains(identifierOpenTag) || !identifierLocationCode.contains(identifierCloseTag)) {
			throw new AIToolErrorException(new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND,
					String.format("Argument identifier_surrounding_code does not contain %s and %s tags to mark the identifier!",identifierOpenTag, identifierCloseTag), 0));
		}
		//extract identifier
		Pattern pattern = Pattern.compile("%s(.*?)%s".formatted(identifierOpenTag, identifierCloseTag));
		Matcher matcher = pattern.matcher(identifierLocationCode);
		String identifierName = "";
		if (matcher.find()) {
			identifierName=matcher.group(1);
		}
		// refFile.getPath() shows the resolved path, not the raw argument.
		return """
				This tool will retrieve all usages of the identifier given below within the project.
				Identifier: %s
				Identifier Location: %s
				Do you want to continue?
				""".formatted(identifierName, refFile.getPath());
	}

	/**
	 * find the offset of the identifier given the surrounding code (that may contain tags to mark the identifier location)
	 *
	 * @param doc
	 * @param identifierCode surrounding code that contains the identifier
	 * @return the offset for the first character of the identifier in the given document or -1 if the identifier could not be found
	 */
	private int findIdentifierOffset(IDocument doc, String identifierCode) {
		// The text is split on "\n" only. A trailing "\r" from CRLF files stays on each line, but
		// the trimmed comparison below ignores it.
		String docData = doc.get();
		String[] docLines = docData.split("\n");
		String[] idLines = identifierCode.split("\n");
		// startIndex becomes the index of the first argument line holding both tags. startIndent
		// is the tag's position in that trimmed line, that is, its column counted from the first
		// non-blank character.
		int startIndex = 0;
		int startIndent = 0;
		for (String idLine : idLines) {
			if (idLine.contains(identifierOpenTag) && idLine.contains(identifierCloseTag)) {
				//found identifier tags on this line: compute indent until identifier
				startIndent = idLine.trim().indexOf(identifierOpenTag);
				break;
			} else {
				startIndex++;
			}
		}
		//remove identifier tags
		idLines[startIndex] = idLines[startIndex].replace(identifierOpenTag, "").replace(identifierCloseTag, "");

		// check if the combination of lines exists in the page
		int searchedIndex = -1;
		// Tries every start line where the whole block still fits, and the first match wins.
		// Repeated identical blocks therefore resolve to the earliest one. When the argument has
		// more lines than the document, the loop never runs and -1 is returned.
		for (int i = 0; i <= docLines.length - idLines.length; i++) {
			// assume the combination of lines will be found at position i
			boolean isMatch = true;
			//Compare the entire contiguous block of document lines starting at 'i'
			//with the search block 'idLines'. Trim whitespace before comparison.
			for (int j = 0; j < idLines.length; j++) {
				// Trimming both sides makes indentation and trailing whitespace irrelevant. The
				// argument may be indented differently from the file.
				if (!docLines[i + j].trim().equals(idLines[j].trim())) {
					isMatch = false;
					break;
				}
			}

			if (isMatch) {
				// we found the combination of lines at this starting line 'i'
				searchedIndex = i;
				break;
			}
		}

		if (searchedIndex < 0) {
			return searchedIndex;
		} else {
			// get the offset
			try {
				// The tagged line is read from the document, not from the argument, so its own
				// indentation is counted. Example: for the document line "  function new(string
				// name, ...", leading whitespace is 2. The trimmed tagged line has its open tag at
				// index 20, so the offset is line start + 22, the "n" of name.
				String line = doc.get(doc.getLineOffset(searchedIndex + startIndex), doc.getLineLength(searchedIndex + startIndex));
				return doc.getLineOffset(searchedIndex + startIndex) + DVTStringUtil.leadingWhitespaceCount(line) + startIndent;
			} catch(BadLocationException e) {
				// The -1 makes the caller report that the identifier could not be located.
				return -1;
			}
		}
	}

	// Repeats the existence and tag checks without the protection check. It builds a short label
	// such as "Get Identifier References - 'file.sv:name'" from the file name and the first tagged
	// name, which is empty if the regex finds none.
	@Override
	public String getInvocationSummary(BooleanSupplier isCancelled, JsonObject jsonArguments) {
		IProject project = AIToolUtils.INSTANCE.getToolCallProject(jsonArguments);
		//read arguments
		String filePath = AIPathUtils.INSTANCE.getAbsolutePathFromFileNameOrPath(jsonArguments.get("file_path").getAsString(),
				false, project, isCancelled);
		//check file path is valid
		File refFile = new File(filePath);
		if (!refFile.exists()) {
			throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND,
					String.format("File %s does not exist!", filePath), 0));
		}
		String identifierLocationCode = jsonArguments.get("identifier_surrounding_code").getAsString();
		if (!identifierLocationCode.contains(identifierOpenTag) || !identifierLocationCode.contains(identifierCloseTag)) {
			throw new AIToolErrorException(new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND,
					String.format("Argument identifier_surrounding_code does not contain %s and %s tags to mark the identifier!",identifierOpenTag, identifierCloseTag), 0));
		}
		//extract identifier
		Pattern pattern = Pattern.compile("%s(.*?)%s".formatted(identifierOpenTag, identifierCloseTag));
		Matcher matcher = pattern.matcher(identifierLocationCode);
		String identifierName = "";
		if (matcher.find()) {
			identifierName=matcher.group(1);
		}
		return "Get Identifier References - '%s:%s'".formatted(refFile.getName(), identifierName);
	}

	@Override
	protected int getTokenUsageKey() {
		// Returns the constant 150 declared above.
		return pageSize;
	}
}
