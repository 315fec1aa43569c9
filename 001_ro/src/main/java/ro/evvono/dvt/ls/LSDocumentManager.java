/*
 * Handles the language server's text-document notifications (open, change, save, close,
 * watched-file events and visible-editor updates) and routes each one to editors, Eclipse file
 * buffers, the project model, incremental builds, diagnostics, diagram rendering and the client's
 * read-only marks. Protected AI files are caught first in most handlers and either re-parse the
 * protect configuration or are ignored. didOpen connects a file buffer and editor that didClose
 * later disconnects and discards. didClose records the closed document and URI in two fields, and
 * a later didOpen reads them to carry a file's identity across a rename. didChange marks files
 * dirty, and didSave reads that mark to decide whether an out-of-sync check is needed.
 */
package ro.evvono.dvt.ls;

import com.google.gson.JsonPrimitive;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.lsp4j.ConfigurationItem;
import org.eclipse.lsp4j.ConfigurationParams;
import org.eclipse.lsp4j.DidChangeTextDocumentParams;
import org.eclipse.lsp4j.DidChangeWatchedFilesParams;
import org.eclipse.lsp4j.DidCloseTextDocumentParams;
import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.DidSaveTextDocumentParams;
import org.eclipse.lsp4j.FileChangeType;
import org.eclipse.lsp4j.FileEvent;
import org.eclipse.lsp4j.MessageType;
import org.eclipse.lsp4j.TextDocumentContentChangeEvent;
import org.eclipse.lsp4j.TextDocumentIdentifier;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ai.AIProtectManager;
import ro.evvono.dvt.ai.AIUtils;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.diagrams.javascript.JavascriptDiagramCommentParser;
import ro.evvono.dvt.diagrams.mermaid.MermaidPayload;
import ro.evvono.dvt.diagrams.wavedrom.WaveDromManager;
import ro.evvono.dvt.diagrams.wavedrom.WavedromPayload;
import ro.evvono.dvt.ls.breadcrumb.BreadcrumbManager;
import ro.evvono.dvt.ls.build.DiagnosticsManager;
import ro.evvono.dvt.ls.build.LSIncrementalBuildManager;
import ro.evvono.dvt.ls.build.WorkspaceMetadataManager;
import ro.evvono.dvt.ls.extendedDataTypes.DidSaveMultipleFilesTextDocumentParams;
import ro.evvono.dvt.ls.extendedDataTypes.SetReadonlyFileParams;
import ro.evvono.dvt.ls.extendedDataTypes.SetReadonlyFileParams.FileType;
import ro.evvono.dvt.ls.extendedDataTypes.SetReadonlyFileParams.OperationType;
import ro.evvono.dvt.ls.extendedDataTypes.WorkspaceMetadataParams;
import ro.evvono.dvt.ls.highlight.ElaborationHighlightManager;
import ro.evvono.dvt.ls.highlight.SemanticHighlightManager;
import ro.evvono.dvt.ls.preferences.LSPreferencesManager;
import ro.evvono.dvt.ls.rename.RenameManager;
import ro.evvono.dvt.ls.verissimo.VerissimoLSAutoFixManager;
import ro.evvono.dvt.ls.verissimo.VerissimoLSUtils;
import ro.evvono.dvt.ls.verissimo.VerissimoState;
import ro.evvono.dvt.ls.verissimo.VerissimoStateMachine;
import ro.evvono.dvt.model.floatingwidgets.FIncrementalNotificationTracker;
import ro.evvono.dvt.model.preproc.PreprocDiffManager;
import ro.evvono.dvt.model.preproc.PreprocUtils;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.precompiled.PrecompiledDBUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.search.DocumentManager;
import ro.evvono.dvt.ui.views.inspect.InspectViewManager;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixManager;

/**
 * Singleton enum, so the two rename-tracking fields below are shared by every notification handled
 * through INSTANCE.
 */
public enum LSDocumentManager {
	INSTANCE;
	
	/**
	 * Document of the most recently closed editor, paired with lastDocUri; each didClose
	 * overwrites both, so only the last close can be matched by didOpen's rename check.
	 */
	private IDocument lastClosedDoc;
	private String lastDocUri;
	/**
	 * True when the lowercased os.name contains "win"; didChangeWatchedFiles uses it to normalize
	 * paths and rebuild URIs before using them as metadata or rename keys.
	 */
	private static final boolean isWindows = System.getProperty("os.name").toLowerCase().indexOf("win") >= 0;
	
	/**
	 * A saved protect file only re-parses the protect configuration and skips the build. For other
	 * files the out-of-sync check runs only if the editor was marked dirty, then a build is
	 * forced, the Verissimo client is told the file status when a session exists, and
	 * preprocessing runs with the editor, which may be null if the file is not open.
	 */
	public void didSave(DidSaveTextDocumentParams params) {
		String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(params.getTextDocument().getUri());
		if (LSUtils.INSTANCE.isAIProtectFile(filePath)) {
			AIProtectManager.INSTANCE.parseProtectFile(true, AIUtils.getInstance().getActiveProject());
			return;
		}
		DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(filePath);
		if (LSEditorsManager.INSTANCE.isFileDirty(filePath)) {
			FIncrementalNotificationTracker.INSTANCE.checkForDBOutOfSyncCasesAfterChangingFile(filePath);
		}
		LSIncrementalBuildManager.INSTANCE.forceIncremental(filePath);
		if (VerissimoStateMachine.INSTANCE.get() != VerissimoState.NO_SESSION) {
			VerissimoLSUtils.INSTANCE.notifyClientFileStatus(true);
		}
		PreprocUtils.getInstance().runOnSave(editor);
	}
	
	/**
	 * Batch save: paths go into a set, so the same file sent twice is built once, and a single
	 * forceIncremental call covers them all. Each protect file in the batch triggers its own
	 * re-parse. Unlike the single-file variant, the out-of-sync check runs for every path whether
	 * dirty or not, and there is no Verissimo notification or preprocessing step.
	 */
	public void didSave(DidSaveMultipleFilesTextDocumentParams params) {
		Set<String> paths = new HashSet<String>();
		params.getDocuments().forEach(param -> {
			String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(param.getTextDocument().getUri());
			if (LSUtils.INSTANCE.isAIProtectFile(filePath)) {
				AIProtectManager.INSTANCE.parseProtectFile(true, AIUtils.getInstance().getActiveProject());
			} else {
				paths.add(filePath);
			}
		});
		paths.forEach(e -> FIncrementalNotificationTracker.INSTANCE.checkForDBOutOfSyncCasesAfterChangingFile(e));
		LSIncrementalBuildManager.INSTANCE.forceIncremental(paths);
	}
	
	/**
	 * Early returns inside the try still run the finally test hook, but they skip the diagnostics
	 * and highlighting steps at the end, so those run only for a fully handled open.
	 */
	public void didOpen(DidOpenTextDocumentParams params) {
		IDocument document = null;
		String filePath;
		DVTEditor editor;
		try {
			String uri = params.getTextDocument().getUri();
			filePath = LSUtils.INSTANCE.convertFileURIToFilePath(uri);
			if (LSUtils.INSTANCE.isAIProtectFile(filePath)) {
				return;
			}
			String text = params.getTextDocument().getText();
			if (LSUtils.INSTANCE.isWaveDromFile(filePath)) {
				LSDocument lsDocument = new LSDocument(text, filePath);
				WaveDromManager.getInstance().putDocument(filePath, lsDocument);
				return;
			}
			ITextFileBufferManager manager = FileBuffers.getTextFileBufferManager();
			boolean isOpen = LSEditorsManager.INSTANCE.isEditorOpened(filePath);
			// Taken before any buffer or document change, so it reflects the hash the project
			// model last recorded for this file; it is compared near the end to decide whether a
			// rebuild is needed.
			byte[] oldMd5 = getFileMd5(filePath);
			ParserPath parserPath = new ParserPath(filePath);
			// Rename detection. If the last closed file no longer exists on disk and its text
			// equals the text now being opened, the new URI is treated as the same file moved, and
			// its instance data is transferred. lastClosedDoc is not cleared afterward.
			if (lastClosedDoc != null) {
				if (!new File(LSUtils.INSTANCE.convertFileURIToFilePath(lastDocUri)).exists()) {
					if (text.equals(lastClosedDoc.get())) {
						RenameManager.INSTANCE.updateFileInstance(lastDocUri, uri);
					}
				}
			}
			// File not yet tracked as open: its current content comes from getDocument, which
			// falls back to loading the file when no editor exists. A file buffer is then created
			// only if none is already connected for the path.
			if (!isOpen) {
				IDocument currentDocument = INSTANCE.getDocument(filePath);
				if (currentDocument == null) return;
				String docContent = currentDocument.get();
				if (docContent == null) return;
				warnMixedLineEndings(filePath, docContent);
				IPath path = Path.fromOSString(filePath);
				ITextFileBuffer iFileBuffer = null;
				iFileBuffer = manager.getTextFileBuffer(path, LocationKind.NORMALIZE);
				if (iFileBuffer == null) {
					// When the two texts differ only in line endings, the buffer keeps the
					// existing content, e.g. existing "a\r\nb" against client "a\nb" keeps
					// "a\r\nb". Otherwise the client text wins, and preprocessing is told about
					// the new content.
					if (equalsIgnoringLineEndings(docContent, text)) {
						// keep the existing content when it only differs in line endings
						manager.connect(path, LocationKind.NORMALIZE, null, docContent);
					}
					else {
						PreprocUtils.getInstance().notifyPChange(LSManager.INSTANCE.getIProject(), parserPath, text);
						manager.connect(path, LocationKind.NORMALIZE, null, text);
					}
					// Re-fetched after connect because the buffer only exists once connected; a
					// still-missing buffer aborts the open.
					iFileBuffer = manager.getTextFileBuffer(path, LocationKind.NORMALIZE);
					if (iFileBuffer == null) return;
				}			
				document = iFileBuffer.getDocument();
				editor = LSEditorsManager.INSTANCE.getOrInitializeEditorWithContent(filePath, document);
				
			} else {
				// isEditorOpened returned true, so the editor is expected to exist here. Its
				// document is overwritten only when the content differs beyond line endings, which
				// avoids a spurious change for CRLF/LF-only differences.
				editor = LSEditorsManager.INSTANCE.getEditor(filePath);
				document = editor.getDocument();
				if (document == null) return;
				String docContent = document.get();					
				if (docContent == null) return;
				warnMixedLineEndings(filePath, docContent);
				if (!equalsIgnoringLineEndings(docContent, text)) {
					document.set(text);
					PreprocUtils.getInstance().notifyPChange(LSManager.INSTANCE.getIProject(), parserPath, text);
				}
				manager.connect(document, editor.getLanguageKind());
				// A reopened editor is made visible again; handleChangeVisibleEditors later keeps
				// this flag in step with the client.
				if (!editor.isVisible()) {
					editor.setVisible(true);  //mark the editor as visible
				}
			}
			//abort if no editor is available
			if (editor == null) return;
			// While an autofix edit is being applied, the open stops here. Reconciler, read-only,
			// settings, build and diagnostics steps are all skipped.
			if (isAutofixActive()) return;
			
			// Presentation positions are rebuilt over the whole document, offset 0 to its current
			// length.
			LSEditorsManager.INSTANCE.updatePresentationReconcilerPositions(editor, new Region(0, document.getLength()));
			LSEditorsManager.INSTANCE.addOpenedFile(editor);
			BuildConfigManagerCommon.PrecompileGlobalMode globalMode = BuildConfigManager.getPrecompileGlobalMode(LSManager.INSTANCE.getIProject());
			// Precompiled files are marked read-only unless the project's global precompile mode
			// is AUTO_LOAD; refreshReadonlyFiles applies the same rule to all open editors.
			if (PrecompiledDBUtils.isPrecompiled(LSManager.INSTANCE.getIProject(), editor.getParserPath()) &&
					globalMode != BuildConfigManagerCommon.PrecompileGlobalMode.AUTO_LOAD) {
				LClient.INSTANCE.run(languageClient -> languageClient.setReadonly(new SetReadonlyFileParams(OperationType.ADD, 
																				  Collections.singletonList(new TextDocumentIdentifier(uri)), 
																				  FileType.PRECOMPILED)));
			}
			// Generated files are marked under a separate file type, so refreshReadonlyFiles can
			// overwrite the precompiled list and the generated list independently.
			if (isPreprocessedEditor(editor)) {
					LClient.INSTANCE.run(languageClient -> languageClient.setReadonly(new SetReadonlyFileParams(OperationType.ADD, 
																					  Collections.singletonList(new TextDocumentIdentifier(uri)), 
																					  FileType.PVLOG_GENERATED)));
			}
			// === client editor settings
			applyEditorSettings(editor, uri);
			String docString = document.get(); 
			// For P-file-only paths, the hash is taken over the compilation content from the diff
			// manager rather than the editor text.
			if (PreprocUtils.getInstance().isPFileOnly(LSManager.INSTANCE.getIProject(), parserPath)) {
				docString = PreprocDiffManager.INSTANCE.getCompilationContent(parserPath);
			}
			byte[] newMd5 = DVTStringUtil.md5(docString);
			// A build is forced only when the model already had a hash and it differs. A file the
			// model does not know (oldMd5 null) triggers no build here.
			if (oldMd5 != null) {
				if (!Arrays.equals(newMd5, oldMd5)) {
					LSIncrementalBuildManager.INSTANCE.forceIncremental(filePath);					
				}
			}
		} finally {
			if (TestHelper.isPluginPathSet()) {
				//Track when the editor is opened during tests
				LClient.INSTANCE.run(languageClient -> languageClient.testDidOpenCompleted());
			}
		}
		
		//Update diagnostics and highlighting for the opened file
		DiagnosticsManager.INSTANCE.updateDiagnosticsForFile(filePath, document);
		// Uses the editor chosen by whichever branch ran; the early returns above guarantee it is
		// non-null when this line is reached.
		ElaborationHighlightManager.INSTANCE.highlightCodeInEditor(editor, true);
	}
	
	/**
	 * Both sides are passed through normalizePath, so the same file written in two forms still
	 * matches. Every tracked editor has its visibility set to true when listed and false
	 * otherwise; listed paths with no tracked editor are ignored.
	 */
	public void handleChangeVisibleEditors(List<String> openedEditors) {
		List<String> openedNormalizedPaths = new ArrayList<>();
		// compare normalized paths
		openedEditors.forEach(path -> {
			openedNormalizedPaths.add(LSUtils.INSTANCE.normalizePath(path));
		});
		LSEditorsManager.INSTANCE.getOpenedEditors().stream().forEach(e -> {
			if (openedNormalizedPaths.contains(LSUtils.INSTANCE.normalizePath(e.getFilePath()))) {
				e.setVisible(true);
			} else {
				e.setVisible(false);
			}
		});
	}
	
	/**
	 * The popup message embeds a markdown-style link, "[short name](file URI)", so the client can
	 * open the file from the warning.
	 */
	private void warnMixedLineEndings(String filePath, String text) {
		if (!hasMixedLineEndings(text)) {
			return;
		}
		String fileLink = LSUtils.INSTANCE.convertFilePathToFileURI(filePath);
		LClient.INSTANCE.showPopupMessage(MessageType.Warning, 
				"[" + LSUtils.INSTANCE.getFileShortName(filePath) + "]"
				+ "(" + fileLink + ")" + " contains"
				+ " mixed end of line sequences (both LF and CRLF)"
				+ " which may lead to unexpected behaviour!");
	}
	
	/**
	 * Counts only '\n' characters, classed by whether a '\r' precedes them; a lone '\r' is never
	 * counted. Returns as soon as both kinds are seen, e.g. "a\nb\r\nc" finds LF at index 1 and
	 * CRLF at index 4 and returns true.
	 */
	private boolean hasMixedLineEndings(String text) {
		if (text == null) {
			return false;
		}
		boolean hasLF = false;
		boolean hasCRLF = false;
		int len = text.length();
		for (int ix = 0; ix < len; ix += 1) {
			if (text.charAt(ix) == '\n') {
				if (ix > 0 && text.charAt(ix - 1) == '\r') {
					hasCRLF = true;
				} else {
					hasLF = true;
				}
				if (hasLF && hasCRLF) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Treats "\r\n", a lone "\r" and "\n" as the same newline. Any run of newline characters left
	 * at the end of either string is ignored. Trace "x\r\ny\r\n" against "x\ny": x=x; '\r'
	 * swallows its '\n' and becomes '\n', matching '\n'; y=y. b is then exhausted, the trailing
	 * "\r\n" of a is skipped, both indexes reach their ends, and the result is true. Likewise
	 * "x\n\n\n" equals "x".
	 */
	private boolean equalsIgnoringLineEndings(String a, String b) {
		char ca, cb;
		int len_a, len_b;
		len_a = a.length();
		len_b = b.length();
		int ix_a = 0;
		int ix_b = 0;
		while (ix_a < len_a && ix_b < len_b) {
			ca = a.charAt(ix_a ++);
			cb = b.charAt(ix_b ++);
			// A '\r' followed by '\n' consumes both characters, so a CRLF advances two positions
			// while the other string's LF advances one.
			if (ca == '\r') {
				if (ix_a < len_a && a.charAt(ix_a) == '\n') {
					ix_a ++;
				}
				ca = '\n';
			}
			if (cb == '\r') {
				if (ix_b < len_b && b.charAt(ix_b) == '\n') {
					ix_b ++;
				}
				cb = '\n';
			}
			if (ca != cb) {
				return false;
			}
		}
		while (ix_a < len_a && (a.charAt(ix_a) == '\r' || a.charAt(ix_a) == '\n')) {
			ix_a ++;
		}
		while (ix_b < len_b && (b.charAt(ix_b) == '\r' || b.charAt(ix_b) == '\n')) {
			ix_b ++;
		}
		if (ix_a == len_a && ix_b == len_b) {
			return true;
		} else {
			return false;
		}
	}	
	
	/**
	 * Asks the client for tab size, insert-spaces and end-of-line settings scoped to this
	 * document's URI, and blocks on the reply inside the client callback. Fewer than two results
	 * leaves the editor unchanged. Any missing or non-primitive value falls back to the server
	 * preference. For example, results [4, true, "auto"] give tab size 4, spaces, and this
	 * process's line separator.
	 */
	private void applyEditorSettings(DVTEditor editor, String uri) {
		ConfigurationItem userTabSize = new ConfigurationItem();
		userTabSize.setScopeUri(uri);
		userTabSize.setSection("editor.tabSize");
		ConfigurationItem userInsertSpacesFlag = new ConfigurationItem();
		userInsertSpacesFlag.setScopeUri(uri);
		userInsertSpacesFlag.setSection("editor.insertSpaces");
		ConfigurationItem userEol = new ConfigurationItem();
		userEol.setScopeUri(uri);
		userEol.setSection("files.eol");
		ConfigurationParams configurationParams = new ConfigurationParams(Arrays.asList(userTabSize, userInsertSpacesFlag, userEol));
		LClient.INSTANCE.run(languageClient -> {
			
			CompletableFuture<List<Object>> settingsFuture = languageClient.configuration(configurationParams);
			try {
				List<Object> settings = settingsFuture.get();
				if (settings == null || settings.size() < 2) {
					return;
				}
				Object userTab = settings.get(0);
				Object insertSpacesFlag = settings.get(1);
				Object eol = settings.size() > 2 ? settings.get(2) : null;
				
				int tabSize = LSPreferencesManager.INSTANCE.getCurrentPreferenceValueAsInt("editor.tabSize");
				boolean insertSpaces = LSPreferencesManager.INSTANCE.getCurrentPreferenceValueAsBoolean("editor.insertSpaces");
				String defaultEol = LSPreferencesManager.INSTANCE.getCurrentPreferenceValueAsString("files.eol");
				
				if (userTab instanceof JsonPrimitive) {
					tabSize = ((JsonPrimitive)userTab).getAsInt();
				}
				if (insertSpacesFlag instanceof JsonPrimitive) {
					insertSpaces = ((JsonPrimitive)insertSpacesFlag).getAsBoolean();
				}
				if (eol instanceof JsonPrimitive) {
					defaultEol = ((JsonPrimitive) eol).getAsString();
				}
				// "auto" is resolved to the server JVM's line separator, not the client's.
				if ("auto".equals(defaultEol)) {
					defaultEol = System.lineSeparator();
				}
				editor.setTabSize(tabSize);
				editor.setInsertSpaces(insertSpaces);
				editor.setLineDelimiter(defaultEol);
				
			} catch (InterruptedException | ExecutionException e) {
				DVTLogger.INSTANCE.logError(e);
			} 
		});
	}
	
	/**
	 * Returns the hash the project model stored for this file under its language's project.
	 * Returns null when the project, the file definition or its parser path is missing, which
	 * didOpen reads as "nothing to compare".
	 */
	private byte[] getFileMd5(String filePath) {
		ParserPath parserPath = new ParserPath(filePath);
		LanguageKind languageKind = LanguageKindDispatcher.INSTANCE.getLanguageKindForFile(parserPath);
		IRfSingleLangProject project = LSManager.INSTANCE.getIRfProject(languageKind);
		if (project == null) return null;
		IRfFileDef fileDef = project.getFileDefUsingParserPath(parserPath);
		if (fileDef == null) return null;
		ParserPath pPath = fileDef.getParserPath();
		if (pPath == null) return null;
		return pPath.getMd5();
	}

	/**
	 * Teardown runs in a fixed order: close the editor, remember its document and URI for rename
	 * detection, detach the model, remove the projection, dispose the matcher, disconnect the file
	 * buffer, then drop the open-file, breadcrumb and cached-highlight entries. A CoreException
	 * from the buffer disconnect is logged, and the later cleanup steps are skipped.
	 */
	public void didClose(DidCloseTextDocumentParams params) {
		try {
			String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(params.getTextDocument().getUri());
			if (LSUtils.INSTANCE.isAIProtectFile(filePath)) {
				return;
			}
			if (LSUtils.INSTANCE.isWaveDromFile(filePath)) {
				WaveDromManager.getInstance().removeDocument(filePath);
				return;
			}
			DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(filePath);
			if (editor == null) {
				return;
			}
			editor.close(false);
			lastClosedDoc = editor.getDocument();
			lastDocUri = params.getTextDocument().getUri();			
			IRfSingleLangProject project = LSManager.INSTANCE.getIRfProject(editor.getLanguageKind());
			if (project != null) {
				// Language kind E is detached at module level through RfProject; every other
				// language detaches by file.
				if(editor.getLanguageKind() == LanguageKind.E) {
                    ((RfProject) project).disconnectModuleFromDocument(editor.getParserPath());
                } else {
                    project.disconnectFileFromDocument(editor.getParserPath());
                }
			}	
			cleanupDocument(editor.getDocument());
			
			SourceViewerConfiguration conf = editor.getSourceViewerConfiguration();
			if(conf instanceof DVTSourceViewerConfiguration) {
				((DVTSourceViewerConfiguration) conf).disposeCharacterPairMatcher();
			}
			
			// Balances the buffer connect made in didOpen's not-yet-open branch, using the same
			// path and LocationKind.NORMALIZE.
			FileBuffers.getTextFileBufferManager().disconnect(Path.fromOSString(filePath), LocationKind.NORMALIZE, null);
			LSEditorsManager.INSTANCE.removeOpenedFile(filePath);
			BreadcrumbManager.INSTANCE.removeBreadcrumbForFile(filePath);
			SemanticHighlightManager.CACHED_ALL_HIGHLIGHT_POSITIONS.remove(filePath);
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Only editor-backed documents or WaveDrom files are handled, and only when the document is an
	 * LSDocument. A WaveDrom file without an editor uses the document stored in didOpen, so editor
	 * can be null from here on.
	 */
	public void didChange(DidChangeTextDocumentParams param) {
		List<TextDocumentContentChangeEvent> changes = param.getContentChanges();
		if (changes == null || changes.isEmpty()) {
			return;
		}
		//get editor if possible or file path if it's a wavedrom file
		String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(param.getTextDocument().getUri());
		if (LSUtils.INSTANCE.isAIProtectFile(filePath)) {
			return;
		}
		DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(filePath);
		boolean isWaveDrom = LSUtils.INSTANCE.isWaveDromFile(filePath);
		if (editor == null && !isWaveDrom) {
			return;
		}
		
		IDocument document;
		if (editor == null) {
			document = WaveDromManager.getInstance().getDocument(filePath);
		} else {
			document = editor.getDocument();
		}
		if (!(document instanceof LSDocument)) return;

		// Parsed before the changes are applied, so the diagram parser sees the changes alongside
		// the pre-change document.
		JavascriptDiagramCommentParser.ParserResult parseResult = WaveDromManager.getInstance().parseChangedComment(changes, filePath, document);
		LSDocument lsDocument = (LSDocument)document;
		// Changes are applied in order; under LSP each change is relative to the state left by the
		// previous one.
		for (TextDocumentContentChangeEvent change : changes) {
			lsDocument.applyChange(change, editor);
		}
		LSEditorsManager.INSTANCE.updatePresentationReconcilerPositions(editor, new Region(0, document.getLength()));
		// The payload's content is forwarded for WaveDrom or Mermaid payloads; any other payload
		// type sends an empty string.
		if (parseResult.isSuccess()) {
			String json = "";
			if (parseResult.getPayload() instanceof WavedromPayload) {
				WavedromPayload waveDromPayload = (WavedromPayload) parseResult.getPayload();
				json = waveDromPayload.getContent();
			} else if (parseResult.getPayload() instanceof MermaidPayload) {
				MermaidPayload mermaidPayload = (MermaidPayload) parseResult.getPayload();
				json = mermaidPayload.getContent();
			}
			WaveDromManager.getInstance().updateDiagram(json, changes, filePath, document);
		}

		// The inspect view is refreshed only when the changed WaveDrom file is the active editor.
		if (isWaveDrom && LSUtils.INSTANCE.normalizePath(filePath).equals(LSEditorsManager.INSTANCE.getActiveEditorNormalizedPath())) {
			InspectViewManager.INSTANCE.scheduleUpdateFromWaveDromFile(null, filePath);
		}
		// The dirty mark is what didSave later checks. The build is only scheduled here, whereas
		// save forces one.
		LSEditorsManager.INSTANCE.addDirtyFile(filePath);
		LSIncrementalBuildManager.INSTANCE.scheduleIncremental(filePath);
	}

	/**
	 * Exactly two events, one Deleted and one Created, are read as a rename, e.g. [Deleted old.sv,
	 * Created new.sv] sets the indexes to 0 and 1. Any other count is never treated as a rename.
	 */
	public void didChangeWatchedFiles(DidChangeWatchedFilesParams param) {
		List<FileEvent> changes = param.getChanges();
		if (changes == null) return;
		boolean isRenaming = false;
		int renameDeletedFileIndex = -1;
		int reanmeCreatedFileIndex = -1;
		if(changes.size() == 2) {
			for(int i=0; i<2; i++) {
				if(changes.get(i).getType() == FileChangeType.Deleted) {
					renameDeletedFileIndex = i;
				}
				if(changes.get(i).getType() == FileChangeType.Created) {
					reanmeCreatedFileIndex = i;
				}
			}
			if(renameDeletedFileIndex != -1 && reanmeCreatedFileIndex != -1) {
				isRenaming = true;
			}
		}
		List<String> deletedFiles = new ArrayList<>();
		for (FileEvent change : changes) {			
			FileChangeType type = change.getType();
			String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(change.getUri());
			// A deleted protect file, or its parent directory, re-parses the protect
			// configuration. Other deletions leave metadata alone during a rename, but always drop
			// the open-file entry. Deleting a waivers file re-applies waivers and refreshes all
			// diagnostics; deleting any other file clears its diagnostics and forces a build.
			if (type == FileChangeType.Deleted) {	
				if (LSUtils.INSTANCE.isAIProtectFileOrParentDirectory(filePath)) {
					AIProtectManager.INSTANCE.parseProtectFile(false, AIUtils.getInstance().getActiveProject());
				} else {
					if(!isRenaming) {
						String uri = change.getUri();
						deletedFiles.add(uri);
						WorkspaceMetadataManager.INSTANCE.deleteFile(uri);
					}
					LSEditorsManager.INSTANCE.removeOpenedFile(filePath);					
					if (LSUtils.INSTANCE.isWaiversFile(filePath)) {
						DiagnosticsManager.INSTANCE.applyWaivers();
						DiagnosticsManager.INSTANCE.updateAllDiagnostics(true);
					} else {
						DiagnosticsManager.INSTANCE.removeDiagnosticsForFile(filePath);
						LSIncrementalBuildManager.INSTANCE.forceIncremental(filePath);
					}
				}	
			} else if (type == FileChangeType.Changed) {
				// Build log updates are skipped. Among other changed files, only G files and
				// waivers files trigger a build here.
				if (filePath.endsWith("dvt_build.log")){
					continue;
				}
				IFile iFile = LSManager.INSTANCE.getIProject().getFile(filePath);
				if(PreprocUtils.getInstance().isGFile(iFile) || LSUtils.INSTANCE.isWaiversFile(filePath)) {
					LSIncrementalBuildManager.INSTANCE.forceIncremental(filePath);
				}				
			} else if (type == FileChangeType.Created) {
				String uri = change.getUri();
				String path = LSUtils.INSTANCE.convertFileURIToFilePath(uri);
				// On Windows the path is normalized and the URI rebuilt, so it matches the keys
				// used by the metadata map and the rename manager; the deleted URI below is
				// normalized the same way.
				if(isWindows) {
					path = LSUtils.INSTANCE.normalizePath(filePath);
					uri = LSUtils.INSTANCE.convertFilePathToFileURI(path);
				}
				
				// A created file already in the metadata and precompiled is removed from the
				// metadata. Because of the else-if, such a file is never handled as a rename
				// target.
				if(WorkspaceMetadataManager.INSTANCE.getCurrentMetadata().containsKey(uri) && 
						WorkspaceMetadataManager.INSTANCE.isPrecompiledFile(path)) {
					WorkspaceMetadataManager.INSTANCE.deleteFile(uri);
				} else if(isRenaming) {
					String deletedUri = changes.get(renameDeletedFileIndex).getUri();
					if(isWindows) {
						String deletedPath = LSUtils.INSTANCE.convertFileURIToFilePath(deletedUri);						
						deletedUri = LSUtils.INSTANCE.convertFilePathToFileURI(LSUtils.INSTANCE.normalizePath(deletedPath));
					}
					RenameManager.INSTANCE.updateFileInstance(deletedUri, uri);
				}
			}
		}
		
		// All non-rename deletions are reported to the client in a single metadata notification.
		if(deletedFiles != null && !deletedFiles.isEmpty()) {
			LClient.INSTANCE.run(languageClient -> languageClient.workspaceMetadata(new WorkspaceMetadataParams(null, deletedFiles, null, null)));
		}
	}
	
	/**
	 * Prefers the open editor's live document. Otherwise a temporary DocumentManager is activated
	 * for one lookup, and the finally ensures it is deactivated even if the lookup throws.
	 */
	public IDocument getDocument(String filePath) {
		if (filePath == null) {
			return null;
		}
		DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(filePath);
		if (editor != null) {
			return editor.getDocument();
		}
		DocumentManager docManager = new DocumentManager();
		try {
			docManager.activate();
			return docManager.getDocument(new ParserPath(filePath), LSManager.INSTANCE.getIProject());
		} finally {
			docManager.deactivate();
		}
	}
	
	/**
	 * Reads the applying-edit flag only when the autofix manager is the LS variant; any other
	 * manager counts as inactive.
	 */
	private boolean isAutofixActive() {
		VerissimoAutofixManager manager = VerissimoAutofixManager.getInstance();
		if (manager instanceof VerissimoLSAutoFixManager) {
			return ((VerissimoLSAutoFixManager) manager).applyingEdit.get();
		}
		return false;
	}
	
	/**
	 * Only LSDocument instances carry a projection to remove; other document types are left
	 * untouched.
	 */
	private void cleanupDocument(IDocument document) {
		if (!(document instanceof LSDocument)) return;
		LSDocument lsDocument = (LSDocument) document;
		lsDocument.removeProjection();
	}
	
	/**
	 * Recomputes both read-only lists from every open editor and sends them with OVERWRITE,
	 * replacing the client's lists. In AUTO_LOAD mode the precompiled list is sent empty, which
	 * clears those marks. If there are no opened editors, null lists are sent.
	 */
	public void refreshReadonlyFiles() {
		Collection<DVTEditor> openedEditors = LSEditorsManager.INSTANCE.getOpenedEditors();
		List<TextDocumentIdentifier> precompiledFiles;
		List<TextDocumentIdentifier> vPLogGeneratedFiles;
		if(openedEditors != null) {
			if (BuildConfigManager.getPrecompileGlobalMode(LSManager.INSTANCE.getIProject()) == BuildConfigManagerCommon.PrecompileGlobalMode.AUTO_LOAD) {		
				// ignore precompiled files and don't mark as read only
				precompiledFiles = new ArrayList<TextDocumentIdentifier>();
			} else {
				precompiledFiles = openedEditors.stream()
	  					.filter(p -> PrecompiledDBUtils.isPrecompiled(LSManager.INSTANCE.getIProject(), p.getParserPath()))
	  					.map(p -> new TextDocumentIdentifier(LSUtils.INSTANCE.convertFilePathToFileURI(p.getFilePath())))
	  					.collect(Collectors.toList());
			}
			vPLogGeneratedFiles = openedEditors.stream()
					.filter(p -> isPreprocessedEditor(p))
					.map(p -> new TextDocumentIdentifier(LSUtils.INSTANCE.convertFilePathToFileURI(p.getFilePath())))
					.collect(Collectors.toList());
		} else {
			precompiledFiles = null;
			vPLogGeneratedFiles = null;
		}
		LClient.INSTANCE.run(languageClient -> languageClient.setReadonly(new SetReadonlyFileParams(OperationType.OVERWRITE, precompiledFiles, FileType.PRECOMPILED)));
		LClient.INSTANCE.run(languageClient -> languageClient.setReadonly(new SetReadonlyFileParams(OperationType.OVERWRITE, vPLogGeneratedFiles, FileType.PVLOG_GENERATED)));
	}
	
	/**
	 * A null editor counts as not preprocessed; otherwise the result is whether the project treats
	 * the editor's parser path as a G file.
	 */
	private boolean isPreprocessedEditor(DVTEditor editor) {
		if (editor == null) {
			return false;
		}
		return PreprocUtils.getInstance().isGFile(LSManager.INSTANCE.getIProject(), editor.getParserPath());
	}
}
