package ro.evvono.dvt.ai;

import java.util.function.BooleanSupplier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;
import ro.evvono.dvt.ai.contributor.AILangContributorManager;
import ro.evvono.dvt.ai.contributor.IAILangContributor;
import ro.evvono.dvt.ai.model.CodeSnippet;
import ro.evvono.dvt.ai.model.EditorPosition;
import ro.evvono.dvt.ai.model.Problem;
import ro.evvono.dvt.ai.model.ProblemsFromSelectedType;
import ro.evvono.dvt.ai.model.SnippetSelectionType;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionData;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionKind;
import ro.evvono.dvt.ai.model.exceptions.AINoEditorException;
import ro.evvono.dvt.ai.model.exceptions.AINoSelectionException;
import ro.evvono.dvt.ai.model.exceptions.AISnippetExpansionFailureException;
import ro.evvono.dvt.ai.model.params.SSCodeBeforeAfterSelectionParams;
import ro.evvono.dvt.ai.model.params.SSProblemsFromSelectedParams;
import ro.evvono.dvt.ai.model.responses.SSCodeBeforeAfterSelectionResponse;
import ro.evvono.dvt.ai.model.responses.SSProblemsFromSelectedResponse;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.buildconfig.editor.BCEditor;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.linter.ui.LintingProblemsManager;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ls.LSDocument;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.documentSymbols.EDocumentSymbolsUtil;
import ro.evvono.dvt.ls.documentSymbols.VhdlDocumentSymbolsUtil;
import ro.evvono.dvt.ls.documentSymbols.VlogDocumentSymbolsUtil;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

/**
 * Used for AI snippets.
 *
 */
public class AISnippetSolver extends AISnippetSolverCommon {

	
	/**
	 * lock used for synchronization
	 */
	private static final Object lock = new Object();

	/**
	 * solver instance
	 */
	private static AISnippetSolver instance;
	
	/**
	 * @return AISnippetSolver instance
	 */
	public static AISnippetSolver getInstance() {
		// Checked again under the lock so that threads passing the first check at the same time
		// create only one solver.
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new AISnippetSolver();
				}
			}
		}
		return instance;
	}
	
	@Override
	protected IDVTElementWrapper getWrapperForPath(String path, IProject project) {
		// The stop supplier always answers false, so symbol computation for this path is never
		// cancelled.
		return findWrapperForPath(path, project, () -> false);
	}

	@Override
	public IDVTElementWrapper getElementWrapper(IRfDefElement dve) {
		// As with paths, the supplier never requests a stop, so the element's symbols are always
		// computed in full.
		return findWrapperForElement(dve, () -> false);
	}

	/**
	 * Builds the element wrapper with the document symbols of the source file
	 * at the given path.
	 * 
	 * @param filePath
	 *            the path of the selected source file
	 * @param currentProject
	 *            the current project
	 * @param stopOperation
	 *            the stop operation
	 * @return the element wrapper, or null if the file has no usable editor
	 *         or its language is not supported
	 */
	protected IDVTElementWrapper findWrapperForPath(String filePath, IProject currentProject, BooleanSupplier stopOperation) {
		// Get or initialize editor by path
		DVTEditor dvtEditor = LSEditorsManager.INSTANCE.getOrInitializeEditor(filePath, true);
		// Check to make sure an editor was found
		if (dvtEditor == null) {
			// No editor could be found or initialized for the path, so there are no symbols to
			// build.
			return null;
		}
		
		// Check to make sure editor has a valid document
		if (!(dvtEditor.getDocument() instanceof LSDocument)) {
			// Symbols are computed only for editors backed by an LSDocument. Any other document
			// type yields null.
			return null;
		}

		// Prepare ElementWrapper's
		IDVTElementWrapper wrapper = null;
		// Only VLOG, VHDL and e are handled. Any other language kind leaves the wrapper null.
		LanguageKind language_type = dvtEditor.getLanguageKind();

		// Process VLOG tree
		if (LanguageKind.VLOG.equals(language_type)) {
			wrapper = VlogDocumentSymbolsUtil.getInstance().buildEditorOutline(dvtEditor, true, stopOperation);
		}

		// Process VHDL tree
		else if (LanguageKind.VHDL.equals(language_type)) {
			wrapper = VhdlDocumentSymbolsUtil.getInstance().buildEditorOutline(dvtEditor, true, stopOperation);
		}

        // Process e tree 
        else if (LanguageKind.E.equals(language_type)) {
            wrapper = EDocumentSymbolsUtil.getInstance().buildEditorOutline(dvtEditor, true, stopOperation);
        }

		return wrapper;
	}

	/**
	 * @param de
	 *            the definition element
	 * @param stopOperation
	 *            the stop operation
	 * @return the element wrapper for de, or null if none can be built
	 */
	public IDVTElementWrapper findWrapperForElement(IRfDefElement de, BooleanSupplier stopOperation) {
		// Check de
		if (de == null) {
			return null;
		}

		// Get DVTEditor for de
		AIUtils aiUtils = AIUtils.getInstance();
		// The editor is looked up from the element itself, not from the active editor.
		DVTEditor dvtEditor = aiUtils.getEditorForElement(de);
		
		// Check dvtEditor
		if (dvtEditor == null) {
			return null;
		}
		
		// Get IDVTElementWrapper for de
		// VLOG
		if (LanguageKind.VLOG.equals(dvtEditor.getLanguageKind())) {
			return VlogDocumentSymbolsUtil.getInstance().buildElementOutline(de, dvtEditor, true, stopOperation);
		}
		// VHDL
		else if (LanguageKind.VHDL.equals(dvtEditor.getLanguageKind())) {
			return VhdlDocumentSymbolsUtil.getInstance().buildElementOutline(de, dvtEditor, true, stopOperation);
		}
		// e
		else if (LanguageKind.E.equals(dvtEditor.getLanguageKind())) {
            return EDocumentSymbolsUtil.getInstance().buildElementOutline(de, dvtEditor, true, stopOperation);
        }
		
		// The element's editor has a language kind other than VLOG, VHDL or e.
		return null;
	}

	@Override
	protected String getActiveEditorPath() {
		// The active editor path comes from the editors manager in its normalized form.
		return LSEditorsManager.INSTANCE.getActiveEditorNormalizedPath();
	}

	/**
	 * The number of lines around a problem that we include in the problem description.
	 */
	private final static int NUMBER_OF_SURROUNDING_LINES_FOR_PROBLEMS = 3;

	/**
	 * Comparator for sorting problem markers.
	 */
	private static final Comparator<IMarker> MARKERS_COMPARATOR = (m1, m2) -> {
		int severity1 = m1.getAttribute(IMarker.SEVERITY, -1);
		int severity2 = m2.getAttribute(IMarker.SEVERITY, -1);
		if (severity1 != severity2) {
			// Severity is sorted in descending order, so errors come before warnings before infos;
			// markers without a severity get -1 and sort last. Subtraction cannot overflow here
			// because both values are small marker constants.
			return severity2 - severity1;
		}
		int line1 = m1.getAttribute(IMarker.LINE_NUMBER, -1);
		int line2 = m2.getAttribute(IMarker.LINE_NUMBER, -1);
		// Within one severity, problems are sorted by ascending line number; markers without a
		// line get -1 and sort first.
		return line1 - line2;
	};

	/**
	 * Solves a {@link SnippetSelectionType#CODE} or {@link SnippetSelectionType#FILE} snippet from the given text
	 * editor. Returns a {@link CodeSnippet} object containing the compiled snippet.
	 *
	 * @param textEditor  The text editor.
	 * @param selectionType  Define whether we want the selected code or the entire file.
	 * @param indicateCursorPosition A flag indicating whether we should add a cursor position indicator to the
	 *                               snippet that tells the AI model the place where the user has positioned the
	 *                               caret.
	 *
	 * @return A {@link CodeSnippet} object having as code either the selected code or the entire file content,
	 * optionally with the cursor position marked.
	 */
	public CodeSnippet solveSnippetSelectedInsidePromptExpansionEditor(ITextEditor textEditor,
																	   SnippetSelectionType selectionType,
																	   boolean indicateCursorPosition) {
		if (selectionType == null) {
			return null;
		}
		// Only CODE and FILE are handled; any other selection type falls through to the expansion
		// failure thrown below.
		switch (selectionType) {
			case CODE: {
				ITextSelection textSelection =
						AIUtils.getInstance().getTextSelectionFromActiveEditor(textEditor);
				if (textSelection == null) {
					throw new AINoSelectionException(
							new AIExceptionData(AIExceptionKind.NO_ELEMENT_SELECTED.KIND,
									AIExceptionKind.NO_ELEMENT_SELECTED.MESSAGE, 0));
				}
				String selectedCode = textSelection.getText();
				if (indicateCursorPosition) {
					selectedCode = AIUtils.getInstance().addCursorIndicatorToSelection(
							selectedCode, textEditor);
				}
				// The selection is not tied to a file path or line range, so the snippet has no
				// path and zero lines.
				return new CodeSnippet(selectedCode, null, 0, 0);
			}
			case FILE: {
				IDocument document = DVTFileUtils.getInstance().getDocument2(textEditor);
				if (document == null) {
					throw new AINoEditorException(new AIExceptionData(
							AIExceptionKind.NO_EDITOR_FOUND.KIND, AIExceptionKind.NO_EDITOR_FOUND.MESSAGE,
							0));
				}
				String fileContent = document.get();
				if (indicateCursorPosition) {
					// The marked content is used only when the cursor could be marked; otherwise
					// the plain document text is kept.
					String fileContentWithCursorPositionMarked =
							AIUtils.getInstance().getEditorContentWithCursorPosition(
									textEditor, AIUtils.getInstance().getTextSelectionFromActiveEditor(
											textEditor));
					if (fileContentWithCursorPositionMarked != null) {
						fileContent = fileContentWithCursorPositionMarked;
					}
				}
				return new CodeSnippet(fileContent, null, 0, 0);
			}
		}
		throw new AISnippetExpansionFailureException(new AIExceptionData(
				AIExceptionKind.SNIPPET_EXPANSION_FAILURE.KIND,
				String.format(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.MESSAGE, "selected"), 1));
	}

	/**
	 * Solves a {@link SSProblemsFromSelectedParams} object that determines the list of problems to be retrieved
	 * from the selected code, the enclosing container or the whole file.
	 *
	 * @param params  The parameters object that defines the types of problems to be retrieved.
	 * @param textEditor         The text editor.
	 * @param textSelection      The text editor's selection.
	 * @param isCanceled         A BooleanSupplier that is used to determine whether the task has been canceled by the
	 *                           user.
	 *
	 * @return A {@link SSProblemsFromSelectedResponse} object containing the problems list and the problematic code,
	 * or {@code null} if no problems were found.
	 */
	public SSProblemsFromSelectedResponse solveSnippetProblemsFromSelected(SSProblemsFromSelectedParams params,
																		   ITextEditor textEditor,
																		   ITextSelection textSelection,
																		   BooleanSupplier isCanceled) {
		if (params.selectionType == null) {
			return null;
		}
		IFile editorFile = DVTFileUtils.getInstance().getEditorFile(textEditor);
		if (editorFile == null) {
			return null;
		}
		IPath location = editorFile.getLocation();
		if (location == null) {
			return null;
		}
		IDocument document = DVTFileUtils.getInstance().getDocument2(textEditor);
		if (document == null) {
			return null;
		}
		String filePath = location.toOSString();
		if (filePath == null) {
			return null;
		}
		IProject iProject = editorFile.getProject();
		if (iProject == null) {
			return null;
		}

		// A positive protect line means the file is protected, and the access is reported before
		// any of its content is read.
		int protectFileLine =
				AIProtectManager.INSTANCE.getProtectLineNumber(filePath, iProject);
		if (protectFileLine > 0) {
			AIUtils.getInstance().throwProtectedFileAccess(filePath, protectFileLine);
		}

		int startOffset = -1;
		int endOffset = -1;

		//compute the offset range in which to search for problems
		switch (params.selectionType) {
			case CODE: {
				startOffset = textSelection.getOffset();
				endOffset = textSelection.getOffset() + textSelection.getLength();
				break;
			}
			case CONTAINER: {
				//get the deepest named element scope that it is inside the given offset
				startOffset = 0;
				endOffset = document.getLength();
				IRfNamedElementAndScope namedElementAndScope =
						AIUtils.getInstance().resolveScopeAt(
								new EditorPosition(editorFile, textSelection.getOffset()));
				if (namedElementAndScope == null) {
					// Unlike the other fallbacks, an offset that lies in no named element ends the
					// request with no response.
					return null;
				}
				LanguageKind languageKind = namedElementAndScope.getLanguageKind();
				IAILangContributor aiContributor = AILangContributorManager.INSTANCE.getContributor(
						languageKind);
				if (aiContributor == null) {
					break;
				}
				IRfDefElement containerDefElement =
						AIUtils.getInstance().resolveDeclaration(namedElementAndScope,
								aiContributor.getClassesForSelection(SnippetSelectionType.CONTAINER));
				if (containerDefElement == null) {
					break;
				}
				ParserPath parserPath = containerDefElement.getParserPath();
				IRfSingleLangProject rfProject = containerDefElement.getRfProject();
				// The container's line numbers only apply if it is defined in the same file as the
				// editor; a container from another file keeps the whole-file range.
				if (rfProject == null || parserPath == null || parserPath.path == null ||
					!AIPathUtils.INSTANCE.pathsAreEqual(parserPath.path, rfProject.getProject(), filePath,
							iProject)) {
					break;
				}
				try {
					// Element lines are 1-based and document lines are 0-based, hence the -1. The
					// end offset includes the whole last line and its delimiter; for example, a
					// container on lines 10 to 12 covers document lines 9 to 11.
					startOffset = document.getLineOffset(containerDefElement.getStartLine() - 1);
					endOffset = document.getLineOffset(containerDefElement.getEndLine() - 1) +
								document.getLineLength(containerDefElement.getEndLine() - 1);
				} catch (BadLocationException e) {
					DVTLogger.INSTANCE.logError(e);
					startOffset = 0;
					endOffset = document.getLength();
				}
				break;
			}
			case FILE: {
				startOffset = 0;
				endOffset = document.getLength();
				break;
			}
		}

		//get the problems list
		AIUtils.getInstance().runWhen(isCanceled, "problems from selected");
		// Linting problems are always left out of this request.
		List<Problem> problems = getProblemsForFileRange(editorFile, filePath, startOffset, endOffset,
				params.includeErrors, params.includeWarnings, false, params.maxNumberOfProblems,
				document, isCanceled);
		if (problems == null || problems.isEmpty()) {
			return null;
		}
		CodeSnippet codeSnippet = new CodeSnippet();
		if (params.includeProblematicCode) {
			String code;
			try {
				code = document.get(startOffset, endOffset - startOffset);
				codeSnippet.setCode(code);
			} catch (BadLocationException e) {
				DVTLogger.INSTANCE.logError(e);
				// If the range cannot be read, the problems are still returned with an empty code
				// snippet and no path or lines.
				return new SSProblemsFromSelectedResponse(problems, codeSnippet);
			}
			String pathRelativeToProject = AIPathUtils.INSTANCE.makePathRelativeToProject(filePath,
					iProject);

			//set the line offset for the code
			int startLine = -1;
			int endLine = -1;
			// For a whole-file selection the lines stay -1, so the snippet has no line range.
			if (params.selectionType != ProblemsFromSelectedType.FILE) {
				try {
					// Lines are made 1-based. The end line uses endOffset - 1 so a range ending
					// just after a line delimiter is not counted as reaching the next line. For
					// example, offsets 0 to 20 with a line break at 19 give lines 1 to 1.
					startLine = document.getLineOfOffset(startOffset) + 1;
					endLine = document.getLineOfOffset(endOffset - 1) + 1;
				} catch (BadLocationException e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}
			codeSnippet.setFilePath(pathRelativeToProject);
			codeSnippet.setStartLine(startLine);
			codeSnippet.setEndLine(endLine);
		}
		return new SSProblemsFromSelectedResponse(problems, codeSnippet);
	}

	/**
	 * Returns a language string from the currently active editor.
	 */
	public String getLanguageFromActiveEditor() {
		// Assumes there is an active workbench page; this method has no null check for it, unlike
		// getActiveEditorNormalizedPath.
		IEditorPart activeEditor = DVTUiUtils.getActiveWorkbenchPage().getActiveEditor();
		if (activeEditor == null) {
			return null;
		}
		if (activeEditor instanceof DVTEditor) {
			LanguageKind languageKind;
			// Build configuration editors are mapped to BC explicitly instead of asking the editor
			// for its language kind.
			if (activeEditor instanceof BCEditor) {
				languageKind = LanguageKind.BC;
			} else {
				languageKind = ((DVTEditor)activeEditor).getLanguageKind();
			}
			if (languageKind != null && languageDisplayNames.containsKey(languageKind.getLongName())) {
				return languageDisplayNames.get(languageKind.getLongName());
			}
		}
		// When the editor gives no known language, the file's content type is tried next and then
		// its extension.
		IEditorInput editorInput = activeEditor.getEditorInput();
		if (!(editorInput instanceof FileEditorInput)) {
			return null;
		}
		IFile file = ((IFileEditorInput)editorInput).getFile();
		if (file == null) {
			return null;
		}
		String fileName = file.getName();
		if (fileName == null) {
			return null;
		}

		IContentType contentType = Platform.getContentTypeManager().findContentTypeFor(fileName);
		if (contentType != null) {
			String contentTypeId = contentType.getId();
			if (AIUtils.CONTENT_TYPE_ID_TO_LANGUAGE.containsKey(contentTypeId)) {
				return AIUtils.CONTENT_TYPE_ID_TO_LANGUAGE.get(contentTypeId);
			}
		}

		int index = fileName.lastIndexOf('.');
		if (index < 0) {
			return null;
		}
		// The extension keeps its leading dot, for example ".sv" for "top.sv", so the extension
		// map keys must include the dot.
		String fileExtension = fileName.substring(index);
		return AIUtils.EXTENSION_TO_LANGUAGE.get(fileExtension);
	}

	/**
	 * Solves a "code before selection" snippet and returns a {@link SSCodeBeforeAfterSelectionResponse} containing
	 * the resulting code snippet or {@code null} if the snippet could not be solved.
	 *
	 * @param params An {@link SSCodeBeforeAfterSelectionParams} wrapper object containing the parameters that define
	 *               the code snippet to be solved (e.g. number of lines to be retrieved).
	 *
	 * @return A {@link SSCodeBeforeAfterSelectionResponse} object containing the code snippet or {@code null} if the
	 * code snippet could not be solved.
	 */
	SSCodeBeforeAfterSelectionResponse solveSnippetCodeBeforeSelection(SSCodeBeforeAfterSelectionParams params,
																	   ITextEditor textEditor,
																	   ITextSelection textSelection) {
		IFile editorFile = DVTFileUtils.getInstance().getEditorFile(textEditor);
		if (editorFile == null) {
			throw new AINoEditorException(new AIExceptionData(AIExceptionKind.NO_EDITOR_FOUND.KIND,
					AIExceptionKind.NO_EDITOR_FOUND.MESSAGE, 0));
		}
		IPath iPath = editorFile.getLocation();
		if (iPath == null) {
			throw new AINoEditorException(new AIExceptionData(AIExceptionKind.NO_EDITOR_FOUND.KIND,
					AIExceptionKind.NO_EDITOR_FOUND.MESSAGE, 0));
		}
		int protectFileLine =
				AIProtectManager.INSTANCE.getProtectLineNumber(iPath.toOSString(),
						editorFile.getProject());
		if (protectFileLine > 0) {
			AIUtils.getInstance().throwProtectedFileAccess(iPath.toOSString(), protectFileLine);
		}

		try {
			IDocument document = DVTFileUtils.getInstance().getDocument2(textEditor);

			int resultEndLine = textSelection.getStartLine();
			int resultEndOffset = textSelection.getOffset();

			// The start line is clamped at the first document line. For example, a selection
			// starting on line 2 with a maximum of 5 lines starts at line 0.
			int resultStartLine = resultEndLine - params.getMaxNumberOfLines() > 0 ?
					resultEndLine - params.getMaxNumberOfLines() : 0;
			int resultStartOffset = document.getLineOffset(resultStartLine);

			// The code ends just before the selection starts, so part of the selection's first
			// line may be included but none of the selection itself.
			String codeBefore = document.get(resultStartOffset, resultEndOffset - resultStartOffset);
			return new SSCodeBeforeAfterSelectionResponse(new CodeSnippet(
					codeBefore, iPath.toOSString(), resultStartLine, resultEndLine));
		} catch (BadLocationException e) {
			return null;
		}
	}

	/**
	 * Solves a "code after selection" snippet and returns a {@link SSCodeBeforeAfterSelectionResponse} containing
	 * the resulting code snippet or {@code null} if the snippet could not be solved.
	 *
	 * @param params An {@link SSCodeBeforeAfterSelectionParams} wrapper object containing the parameters that define
	 *               the code snippet to be solved (e.g. number of lines to be retrieved).
	 *
	 * @return A {@link SSCodeBeforeAfterSelectionResponse} object containing the code snippet or {@code null} if the
	 * code snippet could not be solved.
	 */
	SSCodeBeforeAfterSelectionResponse solveSnippetCodeAfterSelection(SSCodeBeforeAfterSelectionParams params,
																	  ITextEditor textEditor,
																	  ITextSelection textSelection) {
		IFile editorFile = DVTFileUtils.getInstance().getEditorFile(textEditor);
		if (editorFile == null) {
			throw new AINoEditorException(new AIExceptionData(AIExceptionKind.NO_EDITOR_FOUND.KIND,
					AIExceptionKind.NO_EDITOR_FOUND.MESSAGE, 0));
		}
		IPath iPath = editorFile.getLocation();
		if (iPath == null) {
			throw new AINoEditorException(new AIExceptionData(AIExceptionKind.NO_EDITOR_FOUND.KIND,
					AIExceptionKind.NO_EDITOR_FOUND.MESSAGE, 0));
		}
		int protectFileLine =
				AIProtectManager.INSTANCE.getProtectLineNumber(iPath.toOSString(),
						editorFile.getProject());
		if (protectFileLine > 0) {
			AIUtils.getInstance().throwProtectedFileAccess(iPath.toOSString(), protectFileLine);
		}

		try {
			IDocument document = DVTFileUtils.getInstance().getDocument2(textEditor);

			int resultStartLine = textSelection.getEndLine();
			int resultStartOffset = textSelection.getOffset() + textSelection.getLength();

			// The end line is clamped to the last document line; otherwise it is the selection's
			// end line plus the maximum number of lines.
			int resultEndLine = resultStartLine + params.getMaxNumberOfLines() >= document.getNumberOfLines()
					? document.getNumberOfLines() - 1 : resultStartLine + params.getMaxNumberOfLines();
			// Adding the line length includes the whole end line and its delimiter.
			int resultEndOffset = document.getLineOffset(resultEndLine) + document.getLineLength(resultEndLine);

			String codeBefore = document.get(resultStartOffset, resultEndOffset - resultStartOffset);
			return new SSCodeBeforeAfterSelectionResponse(new CodeSnippet(
					codeBefore, iPath.toOSString(), resultStartLine, resultEndLine));
		} catch (BadLocationException e) {
			return null;
		}
	}

	/**
	 * Gets the list of problems that occur inside a given file range.
	 *
	 * @param file               The given file.
	 * @param filePath           The file's path.
	 * @param startOffset        The start offset of the file range.
	 * @param endOffset          The end offset of the file range.
	 * @param includeErrors         Whether to include error problems in the set or not.
	 * @param includeWarnings    Whether to include warning problems in the set or not.
	 * @param includeLintingProblems Whether to include linting problems in the set or not.
	 * @param maxNumberOfProblems   The maximum number of problems to be added to the result list.
	 * @param document           The IDocument object for the given file.
	 * @param isCanceled         A BooleanSupplier that is used to determine whether the task has been canceled by the
	 *                           user.
	 *
	 * @return The resulting problems list.
	 */
	public List<Problem> getProblemsForFileRange(
			IFile file, String filePath, int startOffset, int endOffset, boolean includeErrors,
			boolean includeWarnings, boolean includeLintingProblems, int maxNumberOfProblems,
			IDocument document, BooleanSupplier isCanceled) {
		// An invalid range or a non-positive limit yields null rather than an empty list.
		if (startOffset < 0 || endOffset < startOffset || maxNumberOfProblems <= 0) {
			return null;
		}

		//get the problems list
		IMarker[] markers;
		try {
			// Only PROBLEM markers (including subtypes) on this file are collected.
			markers = file.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ONE);
			if (markers == null || markers.length == 0) {
				return null;
			}
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}

		AIUtils.getInstance().runWhen(isCanceled, "problems from selected");
		List<IMarker> filteredMarkers =
				Arrays.stream(markers)
						.filter(marker -> markerIsInsideRange(marker, startOffset, endOffset, document))
						.filter(marker -> {
							if (includeLintingProblems) {
								return true;
							}
							try {
								return !LintingProblemsManager.LINTING_MARKERS.contains(marker.getType());
							} catch (CoreException e) {
								DVTLogger.INSTANCE.logError(e);
								// A marker whose type cannot be read is dropped when linting
								// problems are excluded.
								return false;
							}
						})
						.filter(marker ->
								(includeErrors && marker.getAttribute(IMarker.SEVERITY, -1) == IMarker.SEVERITY_ERROR) ||
								(includeWarnings && marker.getAttribute(IMarker.SEVERITY, -1) == IMarker.SEVERITY_WARNING))
						.sorted(MARKERS_COMPARATOR)
						.collect(Collectors.toList());
		List<Problem> result = new ArrayList<>();
		for (IMarker marker: filteredMarkers) {
			AIUtils.getInstance().runWhen(isCanceled, "problems from selected");
			int markerLine = marker.getAttribute(IMarker.LINE_NUMBER, -1);
			String message = marker.getAttribute(IMarker.MESSAGE, null);
			int severity = marker.getAttribute(IMarker.SEVERITY, -1);
			// Markers without a line or message are skipped and do not count toward the limit.
			if (markerLine <= 0 || message == null) {
				continue;
			}
			// Only errors and warnings pass the filter, so anything else is reported as a warning.
			String severityString = severity == IMarker.SEVERITY_ERROR ? "error" : "warning";
			// Up to three lines on each side of the problem are included, and the start is clamped
			// at line 1. For example, a problem on line 2 takes lines 1 to 5.
			String surroundingCode = DVTFileUtils.getInstance().getLinesText(file, Math.max(
					markerLine - NUMBER_OF_SURROUNDING_LINES_FOR_PROBLEMS, 1),
					markerLine + NUMBER_OF_SURROUNDING_LINES_FOR_PROBLEMS, null);
			// One trailing line break is removed so the snippet does not end with an empty line.
			if (surroundingCode.endsWith("\n")) {
				surroundingCode = surroundingCode.substring(0, surroundingCode.length() - 1);
			}
			result.add(new Problem(filePath, markerLine, message, severityString, surroundingCode));
			if (result.size() >= maxNumberOfProblems) {
				break;
			}
		}
		return result;
	}

	/**
	 * Determines whether a given marker belongs to a given file offset range or not.
	 * Returns {@code true} if the marker is either located inside the given range or if it overlaps
	 * with it.
	 * Returns {@code false} if no relation is found.
	 *
	 * @param marker - the marker to be checked.
	 * @param startOffset - the start offset of the file range.
	 * @param endOffset - the end offset of the file range.
	 * @param document - the document containing the current editor's content.
	 */
	private boolean markerIsInsideRange(
			IMarker marker, int startOffset, int endOffset, IDocument document) {
		int markerStart = marker.getAttribute(IMarker.CHAR_START, -1);
		int markerEnd = marker.getAttribute(IMarker.CHAR_END, -1);
		// When the marker has no character range, its line is compared to the lines of the range.
		// Both ends are inclusive and converted to 1-based lines.
		if (markerStart < 0 || markerEnd < 0) {
			try {
				int startLine = document.getLineOfOffset(startOffset) + 1;
				// The end offset is used as is here, so a range ending right after a line
				// delimiter also counts the next line.
				int endLine = document.getLineOfOffset(endOffset) + 1;
				int markerLine = marker.getAttribute(IMarker.LINE_NUMBER, -1);
				if (startLine <= markerLine && markerLine <= endLine) {
					return true;
				}
			} catch (BadLocationException e) {
				DVTLogger.INSTANCE.logError(e);
				return false;
			}
		} else if (markerEnd >= startOffset && markerStart <= endOffset) {
			return true;
		}
		return false;
	}
}
