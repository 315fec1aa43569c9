/*
 * Answers a tool call that finds every reference to one identifier in a project. The caller names
 * a file and passes one or more code lines with the identifier wrapped in tags. The tool resolves
 * the path, rejects missing or protected files, and finds the tagged text in the document to get a
 * character offset. It then asks the indexer for the named element at that offset and turns the
 * element's usage ranges into code snippets with surrounding context. Those snippets are sorted,
 * rendered as strings and paged by the inherited computePaginatedResult. The two pre-invoke
 * methods repeat the path and tag checks and extract the tagged identifier with a regex, to build
 * a confirmation message and a display name.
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
import ro.evvono.dvt.ai.model.EditorRange;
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

/**
 * Only file_path and identifier_surrounding_code are required. The page number is optional and
 * nullable, and additionalProperties is true, so extra keys in the input are not rejected by the
 * schema.
 */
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
@ToolNeedsConfirmation(false)
@ToolName("dvt_get_identifier_references")
@ToolDisplayName("Get Identifier References (DVT)")
@ToolConfirmationMessage("This tool will retrieve all usages of the specified identifier within the project.\nDo you want to continue?\n")
@ToolIncludeInVSCode(true)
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
public class GetIdentifierReferencesAITool extends PaginatedAITool {
	// Per-entry size estimate handed to the paging base class through
	// getEstimatedResultTokensOnSingleEntry.
	private static final int ESTIMATED_RESULT_TOKENS_ON_SINGLE_ENTRY = 150;

	// Context lines requested on each side of a usage, matching the five-before and five-after
	// layout promised in the tool description.
	private static final int NUMBER_OF_SURROUNDING_LINES_FOR_REFERENCES = 5;

	// Both tags must occur in identifier_surrounding_code, or every entry point rejects the call
	// with a tool-call error. They contain no regex metacharacters, so they can be formatted
	// directly into a pattern.
	private static final String IDENTIFIER_START_TAG = "<IDENTIFIER>";
	private static final String IDENTIFIER_END_TAG = "</IDENTIFIER>";

	// Runs the full lookup in a fixed order: resolve path, check existence, check protection, load
	// the document, find the identifier offset, resolve the named element, then collect its
	// usages. Each failure throws, except the case with no usages, which yields an empty list.
	private List<CodeSnippet> computeIdentifierReferencesCodeSnippets(BooleanSupplier isCanceled, JsonObject input) {
		// Get file path
		IProject iProject = AIToolUtils.INSTANCE.getToolCallProject(input);
		String fullPath = AIPathUtils.INSTANCE.getAbsolutePathFromFileNameOrPath(
				input.get("file_path").getAsString(), false, iProject, isCanceled);
		// Resolving a bare file name or relative path can still produce a path that does not
		// exist, so it is checked before anything is read.
		if (!(new File(fullPath).exists())) {
			throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND, String.format("File %s does not exist!", fullPath), 0));
		}

		// Check if the file path is protected
		if (AIProtectManager.INSTANCE
				.areFilesProtected(Collections.singletonList(fullPath), iProject)
				.get(0)) {
			// Only one path is checked, so its answer is read at index 0. A protected file stops
			// the call before any of its content is loaded.
			throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND, String.format(
					"Failed to read file '%s'. Access to this file is restricted by the user. NEVER try to read or write this file!", fullPath), 0));
		}

		// Load the document and IFile
		IDocument document = AIUtils.getInstance().getDocumentFromPath(iProject, fullPath);
		IFile iFile = DVTFileUtils.getInstance().getFile(iProject, fullPath);
		// Both handles are needed: the document text locates the offset, and the IFile anchors the
		// EditorPosition given to the indexer.
		if (document == null || iFile == null) {
			throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND, String.format("Failed to read file %s!", fullPath), 0));
		}

		// Get offset of identifier
		String identifierSurroundingCode = input.get("identifier_surrounding_code").getAsString();
		// A missing tag is reported as TOOL_CALL_ERROR, because it is a mistake in the caller's
		// input. The later failures are reported as internal errors instead.
		if (!identifierSurroundingCode.contains(IDENTIFIER_START_TAG)
				|| !identifierSurroundingCode.contains(IDENTIFIER_END_TAG)) {
			throw new AIToolErrorException(new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND, String.format(
					"Argument identifier_surrounding_code does not contain %s and %s tags to mark the identifier!", IDENTIFIER_START_TAG, IDENTIFIER_END_TAG), 0));
		}
		// The offset points at the first character of the identifier, since the start tag's
		// position in the line is where the identifier begins once the tags are removed.
		int identifierOffset = getTaggedElemOffsetInDocument(document, identifierSurroundingCode);
		if (identifierOffset < 0) {
			throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND, "Identifier could not be located!", 0));
		}

		// Get Named Element/s
		IRfNamedElementAndScope namedElementAndScope = AIUtils.getInstance()
				.getNamedElementAndScopeAtEditorPosition(new EditorPosition(iFile, identifierOffset));
		// A null element means the offset did not land on anything the indexer recognizes as a
		// named element, for example whitespace or a keyword.
		if (namedElementAndScope == null || namedElementAndScope.getIRfNamedElement() == null) {
			throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND, "Identifier could not be located!", 0));
		}

		// Get usage ranges and find surrounding lines
		List<EditorRange> usagesRanges = AISnippetSolver.getInstance()
				.getUsagesForNamedElements(
						new ArrayList<>(Arrays.asList(namedElementAndScope.getIRfNamedElement())),
						isCanceled);
		// With no usages, no snippets are built and an empty list is returned instead of null.
		if (usagesRanges == null || usagesRanges.isEmpty()) {
			return Collections.emptyList();
		}

		// Build CodeSnippets containing the usage ranges and their context
		return AISnippetSolver.getInstance()
				.getUsagesWithSurroundingLinesFromRanges(usagesRanges,
						NUMBER_OF_SURROUNDING_LINES_FOR_REFERENCES,
						Integer.MAX_VALUE, isCanceled);
	}

	// Passed to the pagination as the producer of all entries. Sorting with the default comparator
	// gives every call the same order, so page N means the same slice each time. Two line
	// separators are appended to each snippet to leave a blank line between blocks.
	public List<String> computeIdentifierReferences(BooleanSupplier isCanceled, JsonObject input) {
		List<CodeSnippet> identifierReferencesCS = computeIdentifierReferencesCodeSnippets(
				isCanceled, input);

		// A null or empty snippet list becomes an empty result rather than an error.
		if (identifierReferencesCS == null || identifierReferencesCS.isEmpty()) {
			return Collections.emptyList();
		}

		return identifierReferencesCS.stream().sorted(CodeSnippet.DEFAULT_CODE_SNIPPETS_COMPARATOR)
				.map(ir -> ir.toString() + System.lineSeparator().repeat(2))
				.collect(Collectors.toList());
	}

	// Computes every reference and lets the base class cut out the requested page. An empty total
	// gives a fixed message instead of an empty page listing.
	@Override
	public String invoke(BooleanSupplier isCanceled, JsonObject input) {
		PaginatedResult<String> result = this.computePaginatedResult(isCanceled, input,
				this::computeIdentifierReferences);
		if(result.getTotalElements() == 0) {
			return "No identifier reference found!";
		}
		return result.toString("Identifier References");
	}

	// Repeats the existence and tag checks, so an invalid call fails before the user is asked to
	// confirm.
	@Override
	public String getPreInvokeConfirmationMessage(BooleanSupplier isCanceled, JsonObject input) {
		// Get file path
		IProject iProject = AIToolUtils.INSTANCE.getToolCallProject(input);
		String fullPath = AIPathUtils.INSTANCE.getAbsolutePathFromFileNameOrPath(
				input.get("file_path").getAsString(), false, iProject, isCanceled);
		File file = new File(fullPath);
		if (!file.exists()) {
			throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND, String.format("File %s does not exist!", fullPath), 0));
		}

		String identifierSurroundingCode = input.get("identifier_surrounding_code").getAsString();
		if (!identifierSurroundingCode.contains(IDENTIFIER_START_TAG)
				|| !identifierSurroundingCode.contains(IDENTIFIER_END_TAG)) {
			throw new AIToolErrorException(new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND, String.format(
					"Argument identifier_surrounding_code does not contain %s and %s tags to mark the identifier!", IDENTIFIER_START_TAG, IDENTIFIER_END_TAG), 0));
		}

		// Extract identifier part between tags from identifier_surrounding_code
		String regex = "%s(.*?)%s".formatted(IDENTIFIER_START_TAG, IDENTIFIER_END_TAG);
		// The lazy group with no DOTALL flag stops at the first closing tag on the same line. For
		// "  function new(string <IDENTIFIER>name</IDENTIFIER>, uvm_component parent);" group 1 is
		// "name". A tag pair split across lines does not match.
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(identifierSurroundingCode);
		String identifier = "";
		// If no tag pair matches on one line, the identifier stays empty and the message is still
		// built.
		if (matcher.find()) {
			identifier = matcher.group(1);
		}

		return "This tool will retrieve all usages of the identifier given below within the project.\n"
				+ "Identifier: %s\n".formatted(identifier)
				+ "Identifier Location: %s\n".formatted(file.getPath())
				+ "Do you want to continue?\n";
	}

	// Takes the first snippet line holding both tags and notes where the start tag sits in that
	// trimmed line. It strips the tags and slides the snippet over the file lines, comparing
	// trimmed text so indentation differences do not matter. It then adds the real line's start
	// offset and leading whitespace. Example: the snippet line "  function new(string
	// <IDENTIFIER>name</IDENTIFIER>, ..." trims so the tag is at index 20. If the matching file
	// line starts at offset 200 with four spaces, the result is 200 + 4 + 20 = 224, the 'n' of
	// name.
	private int getTaggedElemOffsetInDocument(IDocument document, String surroundingCode) {
		String fileContent = document.get();
		// Splitting on "\n" leaves a trailing "\r" on CRLF lines, but the trimmed comparison below
		// discards it.
		String[] fileLines = fileContent.split("\n");
		String[] surroundingCodeLines = surroundingCode.split("\n");

		int taggedElemOffsetInLine = 0;
		int taggedElemLineInSurroundingCode = 0;
		// Stays -1 when the snippet is not found, and that value is returned to signal failure.
		int surroundingCodeStartLineInFile = -1;
		// Find the line in which the tagged identifier is located
		for (String surroundingCodeLine : surroundingCodeLines) {
			if (surroundingCodeLine.contains(IDENTIFIER_START_TAG)
					&& surroundingCodeLine.contains(IDENTIFIER_END_TAG)) {
				// Calculate the offset of the identifiers which is the offset of its start tag
				taggedElemOffsetInLine = surroundingCodeLine.trim().indexOf(IDENTIFIER_START_TAG);
				break;
			}
			taggedElemLineInSurroundingCode++;
		}
		// Remove the tags from the line from which the text was taken
		// so it can be searched within the document
		surroundingCodeLines[taggedElemLineInSurroundingCode] = surroundingCodeLines[taggedElemLineInSurroundingCode]
				.replace(IDENTIFIER_START_TAG, "").replace(IDENTIFIER_END_TAG, "");

		// Search for provided code snippet in document content
		for (int i = 0; i <= fileLines.length - surroundingCodeLines.length; i++) {
			// The loop bound keeps i + j inside fileLines. A snippet with more lines than the file
			// never enters the loop and yields -1.
			boolean foundMatch = true;
			for (int j = 0; j < surroundingCodeLines.length; j++) {
				if (!fileLines[i + j].trim().equals(surroundingCodeLines[j].trim())) {
					foundMatch = false;
					break;
				}
			}
			if (foundMatch) {
				// Remember the line in the file at which the provided code snippet starts
				surroundingCodeStartLineInFile = i;
				// The first window that matches wins, so a snippet repeated in the file resolves
				// to its earliest occurrence. This is why the description asks for uniquely
				// locatable lines.
				break;
			}
		}

		if (surroundingCodeStartLineInFile < 0) {
			return surroundingCodeStartLineInFile;
		}

		// Finally, calculate the offset of the identifier which is the offset from the start
		// of the snippet up to the tag and the taged element offset in the tagged line
		int taggedElemLineInFile = surroundingCodeStartLineInFile + taggedElemLineInSurroundingCode;
		// The file line's own leading whitespace has to be counted, because the in-line offset was
		// measured on the trimmed snippet line, whose indentation may differ.
		try {
			String lineContent = document.get(document.getLineOffset(taggedElemLineInFile),
					document.getLineLength(taggedElemLineInFile));
			return document.getLineOffset(taggedElemLineInFile) + DVTStringUtil.countLeadingWhitespaces(lineContent)
					+ taggedElemOffsetInLine;
		} catch (BadLocationException e) {
			// An out-of-range line is reported as -1, which the caller treats as an identifier
			// that could not be located.
			return -1;
		}
	}

	// Performs the same validation and extraction as the confirmation message, but shows only the
	// file name, for example "Get Identifier References - 'file.sv:name'".
	@Override
	public String getPreInvokeDisplayName(BooleanSupplier isCanceled, JsonObject input) {
		IProject iProject = AIToolUtils.INSTANCE.getToolCallProject(input);
		String fullPath = AIPathUtils.INSTANCE.getAbsolutePathFromFileNameOrPath(
				input.get("file_path").getAsString(), false, iProject, isCanceled);
		File file = new File(fullPath);
		if (!file.exists()) {
			throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND, String.format("File %s does not exist!", fullPath), 0));
		}

		String identifierSurroundingCode = input.get("identifier_surrounding_code").getAsString();
		if (!identifierSurroundingCode.contains(IDENTIFIER_START_TAG)
				|| !identifierSurroundingCode.contains(IDENTIFIER_END_TAG)) {
			throw new AIToolErrorException(new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND, String.format(
					"Argument identifier_surrounding_code does not contain %s and %s tags to mark the identifier!", IDENTIFIER_START_TAG, IDENTIFIER_END_TAG), 0));
		}

		// Extract identifier part between tags from identifier_surrounding_code
		String regex = "%s(.*?)%s".formatted(IDENTIFIER_START_TAG, IDENTIFIER_END_TAG);
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(identifierSurroundingCode);
		String identifier = "";
		if (matcher.find()) {
			identifier = matcher.group(1);
		}

		return "Get Identifier References - '%s:%s'".formatted(file.getName(), identifier);
	}

	// Tells the paging base class roughly how large one reference block is.
	@Override
	protected int getEstimatedResultTokensOnSingleEntry() {
		return ESTIMATED_RESULT_TOKENS_ON_SINGLE_ENTRY;
	}
}
