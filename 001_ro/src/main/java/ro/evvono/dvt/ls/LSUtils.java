/*
 * Translates between the Eclipse document and reflection model and Language Server Protocol
 * (lsp4j) data. It converts file URIs to OS paths and back, and document offsets to zero-based LSP
 * positions and ranges and back. It turns Eclipse text edits and refactoring changes into LSP
 * document edits, and classifies special files by path. It also finds the model element or scope
 * at an offset by dispatching on the file's language kind, and partly escapes HTML in hover text.
 * Documents are looked up in LSDocumentManager by OS path, so a URI goes through
 * convertFileURIToFilePath before any offset work, as getOffsetFromLocation does.
 */
package ro.evvono.dvt.ls;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.lsp4j.AnnotatedTextEdit;
import org.eclipse.lsp4j.CreateFile;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.ResourceOperation;
import org.eclipse.lsp4j.TextDocumentEdit;
import org.eclipse.lsp4j.VersionedTextDocumentIdentifier;
import org.eclipse.lsp4j.jsonrpc.messages.Either;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.TextFileChange;
import org.eclipse.text.edits.DeleteEdit;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;
import org.eclipse.text.edits.TextEdit;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ai.AIUtils;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.diagrams.wavedrom.WaveDromManager;
import ro.evvono.dvt.ls.build.WorkspaceMetadataManager;
import ro.evvono.dvt.ls.preferences.LSPreferenceStore;
import ro.evvono.dvt.model.compilewaivers.CompileWaiversManager;
import ro.evvono.dvt.model.compilewaivers.CompileWaiversUtil;
import ro.evvono.dvt.model.reflection.DummyInstance;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.quickfix.quickfixes.DVTDummyCreateFileChange;
import ro.evvono.dvt.ui.refactor.DVTTextFileChange;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.util.RfUtils;
import ro.evvono.edt.core.EPluginConfig;
import ro.evvono.vlogdt.model.reflection.RfGenerateBlock;
import ro.evvono.vlogdt.model.reflection.util.RfBatchUtils;

/**
 * Enum singleton holding only immutable compiled patterns; methods call each other through
 * INSTANCE, which is this same object.
 */
public enum LSUtils {
	INSTANCE;
	
	/**
	 * Matches any full path that ends in a .dvt directory followed by content_filters.xml, built
	 * with the platform separator escaped so it also works when the separator is a backslash.
	 */
	private final String contentFiltersRegex = ".*\\" + File.separator + "\\.dvt\\" + File.separator + "content_filters\\.xml";
	private final Pattern contentFiltersPattern = Pattern.compile(contentFiltersRegex);

	/**
	 * Matches a '>' unless it closes one of the tags b, i or br or their end tags, so those few
	 * formatting tags survive escaping.
	 */
	private static final Pattern unmatchedClosingBracketPattern = Pattern.compile("(?<!<b|</b|<i|</i|<br|</br)>");
	/**
	 * Matches a '<' unless it opens one of the tags b, i or br or their end tags.
	 */
	private static final Pattern unmatchedOpeningBracketPattern = Pattern.compile("<(?!b>|/b>|i>|/i>|br>|/br>)");
	/**
	 * Multiline: a whitespace-only line (possibly several, since \s also matches newlines) whose
	 * newline is followed by a tab.
	 */
	private static final Pattern blankLineIndentPattern = Pattern.compile("(?m)(^[\\s]*\\n[\\t])");
	
	/**
	 * Returns null for null input, unlike normalizePath which returns an empty string; strings
	 * without a file: scheme are treated as plain paths and only normalized.
	 */
	public String convertFileURIToFilePath(String fileURI) {
		if (fileURI == null)
			return null;
		if (!fileURI.startsWith("file:"))
			return normalizePath(fileURI);
		
		URI uri = null;
		
		try {
			// The string is parsed as is, so any non-ASCII character reaches the URI parser as the
			// original character.
			uri = new URI(fileURI);
		} catch (URISyntaxException e) {
			DVTLogger.INSTANCE.logError(e);
			// On a malformed URI the raw string is still normalized and returned as a path, so
			// callers get a value rather than null.
			return normalizePath(fileURI);
		}
		String path = uri.getPath();
		if (uri.getHost() != null && !uri.getHost().isEmpty())
			path = "//" + uri.getHost() + uri.getPath();
		return normalizePath(path);
	}

	/**
	 * Path.toUri yields an absolute file URI, so a relative path is resolved against the process
	 * working directory.
	 */
	public String convertFilePathToFileURI(String filePath) {
		return Paths.get(normalizePath(filePath)).toUri().toString();
	}

	/**
	 * Upper-cases only the device part, e.g. c:\work\a.sv becomes C:\work\a.sv, so paths differing
	 * just in drive-letter case compare equal; null gives an empty string.
	 */
	public String normalizePath(String filePath) {
		if (filePath == null)
			return "";

		IPath path = Path.fromOSString(filePath);
		String device = path.getDevice();
		if (device != null && !device.isEmpty()) {
			path = path.setDevice(device.toUpperCase());
		}
		return path.toOSString();
	}
	
	/**
	 * Returns false whenever the workspace has no known build config files, even if the extension
	 * would match.
	 */
	public boolean isBuildConfigFile(String filePath) {
		if (filePath == null)
			return false;
	
		Set<String> configs = WorkspaceMetadataManager.INSTANCE.getBuildConfigFiles();
		if (configs == null || configs.isEmpty())
			return false;

		// True on an exact set member or when the extension with a dot prefixed (x.abc gives .abc,
		// a name with no extension gives ".") is a known argument-file extension.
		if (configs.contains(filePath) || IBuildConfigParserConstants.argumentFileExtensions.contains("." + FilenameUtils.getExtension(filePath)))
			return true;
		return false;
	}
	
	public boolean isContentFiltersFile(String filePath) {
		return contentFiltersPattern.matcher(filePath).matches();
	}
	
	public boolean isWaiversFile(String filePath) {
		// First compares exactly against the waivers path held by CompileWaiversUtil, then asks
		// the manager.
		String path = CompileWaiversUtil.getInstance().getPath();
		if (path != null && path.equals(filePath))
			return true;
		
		return CompileWaiversManager.INSTANCE.isCompileWaiversFile(filePath);
	}

	/**
	 * Plain string equality against the root joined with the protect directory, so the argument
	 * must be in the same form as that joined path.
	 */
	public boolean isAIProtectFile(String filePath) {
		String rootPath = LSManager.INSTANCE.getRootPath();
		if (rootPath == null)
			return false;
		
		return Paths.get(rootPath, AIUtils.PROTECT_DIR).toString().equals(filePath);
	}
	
	/**
	 * True when the argument equals the protect path or is one of its ancestor directories,
	 * because Path.startsWith compares whole name elements.
	 */
	public boolean isAIProtectFileOrParentDirectory(String filePath) {
		java.nio.file.Path path = Paths.get(filePath);
		if (path == null)
			return false;
		
		String rootPath = LSManager.INSTANCE.getRootPath();
		if (rootPath == null)
			return false;
	
		return Paths.get(rootPath, AIUtils.PROTECT_DIR).startsWith(path);
	}
	
	public boolean fileExists(String filePath) {
		if (filePath == null || filePath.isEmpty())
			return false;
		
		String normalizedPath = normalizePath(filePath);
		File f = new File(normalizedPath);

		return f.exists();
	}

	/**
	 * Returns the last name element of the path, or an empty string for null.
	 */
	public String getFileShortName(String filePath) {
		if (filePath == null) {
			return "";
		}
		File file = new File(filePath);
		String shortName = file.getName();
		return shortName == null ? "" : shortName;
	}
	
	/**
	 * Takes the text after the last separator, so a path ending in a separator gives an empty
	 * name.
	 */
	public String getProjectName(String projectPath) {
		if (projectPath == null || projectPath.isEmpty()) {
			return "";
		}
		return FilenameUtils.getName(projectPath);
	}
	
	public Position convertOffsetToPosition(IDocument document, int offset) {
		try {
			int lineNumber = document.getLineOfOffset(offset);
			int lineOffset = document.getLineOffset(lineNumber);
			int char0 = offset - lineOffset;
			
			return new Position(lineNumber, char0);			
		} catch (BadLocationException e) {
			// An offset past the end is logged with the document length and mapped to (0, 0)
			// instead of failing the request.
			DVTLogger.INSTANCE.logError("Error while trying to convert offset to position: offset is " + offset + ", but length of document is " + document.getLength());
			DVTLogger.INSTANCE.logError(e);
			return new Position(0, 0);
		}		
	}

	/**
	 * Inverse of convertOffsetToPosition: (1, 1) in "ab\ncd" gives 3 + 1 = 4; the character is
	 * added without checking line length, and a bad line yields 0.
	 */
	public int convertPositionToOffset(IDocument document, Position position) {
		try {
			return document.getLineOffset(position.getLine()) + position.getCharacter();
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
			return 0;
		}
	}

	/**
	 * Locates the declared name on the declaration's line and turns it into an LSP range; null
	 * when the path is null or the word is not found.
	 */
	public Range convertIActionToRange(IAction declaration, String filePath) throws BadPartitioningException {
		if (filePath == null)
			return null;
		
		IDocument document = LSDocumentManager.INSTANCE.getDocument(filePath);
		int[] word = DVTFileUtils.getInstance().findWordRange(declaration.getLine(), declaration.getElementName(), document, -1);
		// The word array holds the start offset and the length, so the end is start plus length.
		if (word != null && word.length >= 2) {
			int offsetStart = word[0];
			int offsetEnd = offsetStart + word[1];
			Position positionStart = LSUtils.INSTANCE.convertOffsetToPosition(document, offsetStart);
			Position positionEnd = LSUtils.INSTANCE.convertOffsetToPosition(document, offsetEnd);
			return new Range(positionStart, positionEnd);
		}
		return null;
	}
	
	/**
	 * Gives the whole line containing the offset; the helper's line number is one-based, hence the
	 * minus one for IDocument calls.
	 */
	public Range convertOffsetToLineRange(IDocument document, int offset) throws Exception {
		int line = DVTDocumentUtils.getOneBasedLineNumber(document, offset);
		int lineOffset = DVTDocumentUtils.getLineOffsetOf((Object) document, line - 1);
		// IDocument line length includes the delimiter, so in "ab\ncd" offset 1 gives end offset
		// 3, the position (1, 0) at the start of the next line.
		int lineEndOffset = lineOffset + document.getLineLength(line - 1);
		Position start = LSUtils.INSTANCE.convertOffsetToPosition(document, lineOffset);
		Position end = LSUtils.INSTANCE.convertOffsetToPosition(document, lineEndOffset);
		return new Range(start, end);
	}
	
	/**
	 * Scans backwards from the character just before offset; null for offset 0 or below, an
	 * all-whitespace prefix, or a bad location.
	 */
	public Character getLastNonWhitespaceCharacterAtOffset(IDocument document, int offset) {
		if (document == null || offset <= 0)
			return null;
		
		for (int moveOffset = offset - 1; moveOffset >= 0; moveOffset--) {
			char currentCharacter;
			try {
				currentCharacter = document.getChar(moveOffset);
			} catch (BadLocationException e) {
				DVTLogger.INSTANCE.logError(e);;
				return null;
			}
			if (!Character.isWhitespace(currentCharacter))
				return currentCharacter;
		}
		return null;
	}
	
	/**
	 * Uses the range start; each missing piece along the way (range, start, path, open document)
	 * returns -1.
	 */
	public int getOffsetFromLocation(Location location) {
		Range range = location.getRange();
		if (range == null)
			return -1;

		Position position = range.getStart();
		if (position == null)
			return -1;

		String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(location.getUri());
		if (filePath == null)
			return -1;

		IDocument document = LSDocumentManager.INSTANCE.getDocument(filePath);
		if (document == null)
			return -1;

		return LSUtils.INSTANCE.convertPositionToOffset(document, position);
	}

	/**
	 * Recognizes exactly the nine listed single-line and multi-line comment partition types across
	 * four language families.
	 */
	public boolean isCommentPartition(String partitionType) {
		if ("__vlog_sl_comment".equals(partitionType) || "__vlog_ml_comment".equals(partitionType))
			return true;
		if ("__vhdl_sl_comment".equals(partitionType) || "__vhdl_ml_comment".equals(partitionType))
			return true;
		if ("__e_sl_comment".equals(partitionType) || "__e_ml_comment".equals(partitionType) || "__e_sv_ml_comment".equals(partitionType))
			return true;
		if ("__pss_sl_comment".equals(partitionType) || "__pss_ml_comment".equals(partitionType))
			return true;
		return false;
	}

	/**
	 * In "foo  bar", offset 3 stays 3 because the previous char is 'o' (cursor just after a word),
	 * while offset 4 advances to 5 at 'b'.
	 */
	public int getOffsetAfterWhitespaces(IDocument document, int offset) {
		try {
			if (!Character.isWhitespace(document.getChar(offset)))
				return offset;

			int line = document.getLineOfOffset(offset);
			int lineStartOffset = document.getLineOffset(line);
			// The previous-character test is skipped at a line start, so leading indentation is
			// always skipped.
			if (offset > lineStartOffset && !Character.isWhitespace(document.getChar(offset - 1)))
				return offset;
			// Recurses once per whitespace character; running past the document end throws
			// BadLocationException, giving -1.
			return getOffsetAfterWhitespaces(document, offset + 1);
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
			return -1;
		}
	}
		
	/**
	 * Looks the document up by path and resolves without skipping whitespace; null when no
	 * document is open for the path.
	 */
	public IRfNamedElementAndScope getNamedElementAndScopeAtOffset(String filePath, int offset) {
		IDocument document = LSDocumentManager.INSTANCE.getDocument(filePath);
		if (document == null)
			return null;

		return getNamedElementAndScopeAtOffset(document, offset);
	}
	
	/**
	 * Requires an LSDocument for its path, which selects the language kind; a -1 from whitespace
	 * skipping falls back to the original offset.
	 */
	public IRfNamedElementAndScope getNamedElementAndScopeAtOffset(IDocument document, int offset, boolean shouldSearchForwardSkippingWhitespaces) {
		if (!(document instanceof LSDocument))
			return null;
		
		String filePath = ((LSDocument) document).getFilePath();
		
		int offsetAfterWhitespaces = offset;
		if (shouldSearchForwardSkippingWhitespaces) {
			offsetAfterWhitespaces = getOffsetAfterWhitespaces(document, offset);
		}
		return getNamedElementAndScopeAtOffset(document, offsetAfterWhitespaces != -1? offsetAfterWhitespaces : offset,
				LanguageKindDispatcher.INSTANCE.getLanguageKindForFile(filePath));
	}
	
	/**
	 * Only the E language uses the search-specific lookup against a workspace file handle; any
	 * other kind falls through to the normal lookup, which takes the language from the file rather
	 * than from lk.
	 */
	public IRfNamedElementAndScope getNamedElementAndScopeAtOffsetForSearch(IDocument document, int offset, LanguageKind lk) {
		if (LanguageKind.E.equals(lk)) {
			IProject project = LSManager.INSTANCE.getIProject();
			if (project == null)
				return null;
			IRfSingleLangProject rfProject = LSManager.INSTANCE.getIRfProject(lk);
			if (rfProject == null)
				return null;
			if (!(document instanceof LSDocument))
				return null;
			String filePath = ((LSDocument) document).getFilePath();
			IFile iFile = project.getFile(filePath);

			return RfUtils.getRfElementForSearch((RfProject) rfProject, iFile, document,
					offset, null);
		}
		
		return getNamedElementAndScopeAtOffset(document, offset);
	}
	
	public IRfNamedElementAndScope getNamedElementAndScopeAtOffset(IDocument document, int offset) {
		return getNamedElementAndScopeAtOffset(document, offset, false);
	}
	
	/**
	 * Unwraps the element from the element-and-scope pair, or null when nothing is resolved.
	 */
	public IRfNamedElement getNamedElementAtOffset(IDocument document, int offset, boolean shouldSearchForwardSkippingWhitespaces) {
		IRfNamedElementAndScope namedElementAndScope = getNamedElementAndScopeAtOffset(document, offset, shouldSearchForwardSkippingWhitespaces);
		if (namedElementAndScope == null)
			return null;
		
		return namedElementAndScope.getIRfNamedElement();
	}
	
	/**
	 * Dispatches on lk: VHDL and E build a workspace file handle for the path in the current
	 * project, VLOG resolves by ParserPath in the Verilog project; other kinds give null.
	 */
	public IRfNamedElementAndScope getNamedElementAndScopeAtOffset(IDocument document, int offset, LanguageKind lk) {
		if (!(document instanceof LSDocument))
			return null;
		
		String filePath = ((LSDocument) document).getFilePath();	

		IProject project = LSManager.INSTANCE.getIProject();
		IRfSingleLangProject rfProject = LSManager.INSTANCE.getIRfProject(lk);
		IFile iFile;
		switch(lk) {
		case VHDL:
			iFile = new org.eclipse.core.internal.resources.File(filePath, project);
			return ro.evvono.vhdldt.model.reflection.util.RfUtils.getRfElement(iFile, document, offset);
		case VLOG:
			ParserPath parserPath = new ParserPath(filePath);
			return RfBatchUtils.resolveElementAtPath((ro.evvono.vlogdt.model.reflection.RfProject) rfProject, parserPath, document, offset, null, false, false, null);
		case E:
			iFile = new org.eclipse.core.internal.resources.File(filePath, project);
			return RfUtils.getRfElement((RfProject) rfProject, iFile, document, offset, false);
		default:
			return null;
		}
	}
	
	public IRfNamedElement getNamedElementAtOffset(IDocument document, int offset) {
		return getNamedElementAtOffset(document, offset, false);
	}
	
	/**
	 * Needs an LSDocument and an open editor for its path; without an editor it returns null for
	 * every language, even though only the E branch passes the editor on.
	 */
	public IRfScopeElement getScopeAtOffset(IDocument document, int offset) {
		if (!(document instanceof LSDocument))
			return null;
		
		String filePath = ((LSDocument) document).getFilePath();	
		LanguageKind lk = LanguageKindDispatcher.INSTANCE.getLanguageKindForFile(filePath);

		IRfSingleLangProject rfProject = LSManager.INSTANCE.getIRfProject(lk);
		ParserPath parserPath = new ParserPath(filePath);

		DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(filePath);
		if (editor == null)
			return null;
		
		try {
			switch(lk) {
			case VHDL:
				return ro.evvono.vhdldt.model.reflection.util.RfUtils.getRfScope(null, document, offset);
			case VLOG:
				return RfBatchUtils.getFileScope((ro.evvono.vlogdt.model.reflection.RfProject) rfProject, parserPath, offset);
			case E:
				// The E scope lookup needs the zero-based line as well as the offset; an offset
				// outside the document throws here and is logged, giving null.
				int line = document.getLineOfOffset(offset);
				return RfUtils.getRfScope(EPluginConfig.getInstance().getRfManager(), editor, document, offset, line);
			default:
				return null;
			}
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	/**
	 * An invalid position maps to offset 0, so the scope at the document start is returned.
	 */
	public IRfScopeElement getScopeFromCursor(IDocument document, Position cursor) {
		int offset = LSUtils.INSTANCE.convertPositionToOffset(document, cursor);
		return getScopeAtOffset(document, offset);
	}
	
	/**
	 * Reads the colorTheme preference, or an empty string when the LS preference store is not
	 * available.
	 */
	public String getColorThemeName() {
		LSPreferenceStore preference = DVTPlugin.getInstance().getLsPreferenceStore();

		if (preference == null)
			return "";
		
		return preference.getString("colorTheme");
	}

	/**
	 * Reads the isDarkTheme preference, defaulting to false when the store is not available.
	 */
	public boolean isDarkTheme() {
		LSPreferenceStore preference = DVTPlugin.getInstance().getLsPreferenceStore();

		if (preference == null)
			return false;
		
		return preference.getBoolean("isDarkTheme");
	}

	/**
	 * Converts one Eclipse edit into LSP edits; a non-null title produces annotated edits carrying
	 * it, and any edit type not handled below yields an empty list.
	 */
	public List<org.eclipse.lsp4j.TextEdit> convertEdit(TextEdit edit, IDocument document, String title) {
		if (edit == null)
			return Collections.emptyList();
		
		if (edit instanceof DeleteEdit) {
			IRegion region = edit.getRegion();
			Position start = convertOffsetToPosition(document, region.getOffset());
			Position end = convertOffsetToPosition(document, region.getOffset() + region.getLength());
			if (title == null) {
				return Collections.singletonList(new org.eclipse.lsp4j.TextEdit(new Range(start, end), ""));
			}
			else {
				return Collections.singletonList(new AnnotatedTextEdit(new Range(start, end), "", title));				
			}
		}
			
		if (edit instanceof InsertEdit) {
			Position position;
			int offset = edit.getRegion().getOffset();
			// Only the insert case tolerates a null document, placing the text at (0, 0).
			if (document != null) {
				position = convertOffsetToPosition(document, offset);
			} else {
				position = new Position(0, 0);
			}
			if (title == null) {
				return Collections.singletonList(new org.eclipse.lsp4j.TextEdit(new Range(position, position), ((InsertEdit) edit).getText()));
			}
			else {
				return Collections.singletonList(new AnnotatedTextEdit(new Range(position, position), ((InsertEdit) edit).getText(), title));				
			}
		}
		
		if (edit instanceof ReplaceEdit) {
			IRegion region = edit.getRegion();
			Position start = convertOffsetToPosition(document, region.getOffset());
			Position end = convertOffsetToPosition(document, region.getOffset() + region.getLength());
			if (title == null) {
				return Collections.singletonList(new org.eclipse.lsp4j.TextEdit(new Range(start, end), ((ReplaceEdit) edit).getText()));				
			}
			else {
				return Collections.singletonList(new AnnotatedTextEdit(new Range(start, end), ((ReplaceEdit) edit).getText(), title));				
			}
		}
		
		List<org.eclipse.lsp4j.TextEdit> lsp4jEdits = new ArrayList<>();
		// Multi edits are flattened by recursing into children in order, so nested trees become
		// one flat list of LSP edits.
		if (edit instanceof MultiTextEdit) {
			TextEdit[] children = edit.getChildren();
			if (children == null || children.length == 0)
				return Collections.emptyList();
			for (TextEdit regularTextEdit : children) {
				List<org.eclipse.lsp4j.TextEdit> partialLsp4jEdits = convertEdit(regularTextEdit, document, title);
				if (partialLsp4jEdits != null && !partialLsp4jEdits.isEmpty()) {
					lsp4jEdits.addAll(partialLsp4jEdits);					
				}
			}
			return lsp4jEdits;
		}
				
		return lsp4jEdits;
	}

	@SuppressWarnings("unchecked")
	public List<Either<TextDocumentEdit, ResourceOperation>> convertChangeToEdits(Change change) {
		if (change == null)
			return null;
		
		List<Either<TextDocumentEdit, ResourceOperation>> documentChanges = new ArrayList<>();

		// A dummy create-file change maps to a single CreateFile operation and nothing else.
		if (change instanceof DVTDummyCreateFileChange) {
			Path fileToBeCreated = ((DVTDummyCreateFileChange) change).getFilePath();
			if (fileToBeCreated == null)
				return null;
			String createdFileURI = LSUtils.INSTANCE.convertFilePathToFileURI(fileToBeCreated.toOSString());
			documentChanges.add(Either.<TextDocumentEdit, ResourceOperation> forRight(new CreateFile(createdFileURI)));
			return documentChanges;
		}
		
		List<TextFileChange> fileChanges = new ArrayList<>();
		if (change instanceof CompositeChange) {
			List<Change> cChanges = Arrays.asList(((CompositeChange) change).getChildren());
			if (cChanges == null)
				return null;
			// Children of a composite are treated as text file changes through an unchecked cast
			// of the list.
			fileChanges.addAll((List<TextFileChange>) (List<?>) cChanges);
		} else if (change instanceof DVTTextFileChange)
			fileChanges.add((DVTTextFileChange) change);

		for (TextFileChange fChange : fileChanges) {
			IFile iFile = fChange.getFile();
			if (iFile == null)
				return null;
			// The file location is read before the create-file check, so even a create change must
			// have a file.
			String filePath = iFile.getLocation().toOSString();
			
			if (fChange instanceof DVTDummyCreateFileChange) {
				Path fileToBeCreated = ((DVTDummyCreateFileChange) fChange).getFilePath();
				if (fileToBeCreated == null)
					return null;
				String createdFileURI = LSUtils.INSTANCE.convertFilePathToFileURI(fileToBeCreated.toOSString());
				documentChanges.add(Either.<TextDocumentEdit, ResourceOperation> forRight(new CreateFile(createdFileURI)));
				continue;
			}
			
			// The document is looked up so offsets convert to positions; edits carry no title and
			// the identifier gets no version.
			IDocument document = LSDocumentManager.INSTANCE.getDocument(filePath);
			List<org.eclipse.lsp4j.TextEdit> fileEdits = LSUtils.INSTANCE.convertEdit(fChange.getEdit(), document, null);
			TextDocumentEdit lsp4jTextDocEdit = new TextDocumentEdit();
			VersionedTextDocumentIdentifier document2 = new VersionedTextDocumentIdentifier();
			document2.setUri(LSUtils.INSTANCE.convertFilePathToFileURI(filePath));
			lsp4jTextDocEdit.setTextDocument(document2);
			lsp4jTextDocEdit.setEdits(fileEdits);
			documentChanges.add(Either.<TextDocumentEdit, ResourceOperation> forLeft(lsp4jTextDocEdit));
		}
		
		return documentChanges;
	}

	/**
	 * The line advances by the number of split pieces and the character is the first piece's
	 * length; "ab\ncd" at (3, 5) gives (5, 2).
	 */
	public Position getEndOfEditPosition(org.eclipse.lsp4j.TextEdit edit, Position origin) {
		String[] lines = edit.getNewText().split("\n");
		// Splitting text made only of newlines, such as "\n", gives no pieces because trailing
		// empty strings are dropped, so the origin is returned.
		if (lines.length == 0)
			return new Position(origin.getLine(), origin.getCharacter());

		int line = origin.getLine() + lines.length;
		int character = lines[0].length();
		return new Position(line, character);
	}
	
	/**
	 * "x<y <b>z</b>" becomes "x&lt;y <b>z</b>"; opening brackets go first, and neither replacement
	 * adds a bracket the other would match.
	 */
	public String partiallyEscapeHTML(String string) {
		if (string == null)
			return "";

		CharSequence temporaryString = DVTStringUtil.replaceAll2(unmatchedOpeningBracketPattern, (CharSequence) string, "&lt;");
		temporaryString = DVTStringUtil.replaceAll2(unmatchedClosingBracketPattern, temporaryString, "&gt;");
		// Each newline gets two trailing spaces, a Markdown hard line break, so the blank-line
		// step below also sees those spaces.
		temporaryString = DVTStringUtil.replaceAll2(DVTStringUtil.newlinePattern, temporaryString, "  \n");
		// "a  \n  \n\tb" becomes "a  \n\tb": a blank line before a tab-indented line is dropped,
		// keeping one tab.
		temporaryString = DVTStringUtil.replaceAll2(blankLineIndentPattern, temporaryString, "\t");
		return temporaryString.toString();
	}
	
	/**
	 * Returns the declaration's name span as an LSP location, or null when the declaration, its
	 * file, parser path or name is missing, or its file is not an open LSDocument.
	 */
	public Location getLocationFromNamedElement(IRfNamedElement namedElement) {
		if (namedElement == null)
			return null;
		
		// A DummyInstance has no declaration of its own here, so its design's declaration is used.
		IRfDefElement declaration = namedElement instanceof DummyInstance ? 
				((DummyInstance) namedElement).design.getDeclaration() : namedElement.getDeclaration();
		
		if (declaration == null)
			return null;
			
		IRfFileDef fileDefinition = declaration.getDefFile();
		if (fileDefinition == null)
			return null;

		ParserPath parserPath = fileDefinition.getParserPath();
		if (parserPath == null)
			return null;
		
		String elementName = namedElement.getName();
		if (elementName == null)
			return null;
		
		if (!(LSDocumentManager.INSTANCE.getDocument(parserPath.path) instanceof LSDocument document))
			return null;

		int labelStartOffset = declaration.getLabelStartOffset();
		int labelEndOffset;
		// A generate block's label runs to the end of its line: starting at 45 on a line whose
		// next line starts at 60, the end is 59.
		if (namedElement instanceof RfGenerateBlock) {
			int line = LSUtils.INSTANCE.convertOffsetToPosition(document, labelStartOffset).getLine();
			
			// the label ends right before the start of the next line
			labelEndOffset= convertPositionToOffset(document, new Position(line + 1, 0)) -1;
			
			// the end must not precede the start
			if (labelEndOffset < labelStartOffset)
				labelEndOffset = labelStartOffset;
		} else {
			// Other elements span exactly their name, e.g. "top" starting at 100 ends at 103.
			labelEndOffset = labelStartOffset + elementName.length();
		}

		Position start2 = LSUtils.INSTANCE.convertOffsetToPosition(document, labelStartOffset);
		Position end2 = LSUtils.INSTANCE.convertOffsetToPosition(document, labelEndOffset);
		return new Location(LSUtils.INSTANCE.convertFilePathToFileURI(parserPath.path), new Range(start2, end2));
	}

	/**
	 * Asks the WaveDrom manager whether the extension is valid for the current project; null paths
	 * give false.
	 */
	public boolean isWaveDromFile(String filePath) {
		if (filePath == null)
			return false;
		WaveDromManager wd = WaveDromManager.getInstance();
		IProject project = LSManager.INSTANCE.getIProject();
		return wd.hasValidExtension(project, filePath);
	}
}
