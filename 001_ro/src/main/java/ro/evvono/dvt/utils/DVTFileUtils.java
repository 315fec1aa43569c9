package ro.evvono.dvt.utils;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.lsp4j.ApplyWorkspaceEditParams;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.ShowDocumentParams;
import org.eclipse.lsp4j.WorkspaceEdit;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.LanguageSyntax;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSArgumentsParser;
import ro.evvono.dvt.ls.LSDocument;
import ro.evvono.dvt.ls.LSDocumentManager;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.build.WorkspaceMetadataManager;
import ro.evvono.dvt.ls.extendedDataTypes.SaveDirtyFilesParams;
import ro.evvono.dvt.ls.preferences.LSPreferencesManager;
import ro.evvono.dvt.ls.verissimo.VerissimoLSAutoFixManager;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.builders.DVTAutoLinkManager;
import ro.evvono.dvt.ui.buildconfig.editor.BCEditor;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.TextUtils;
import ro.evvono.dvt.ui.refactor.DVTTextFileChange;
import ro.evvono.dvt.ui.views.BuildEventManager;

/**
 * This class has a set of file handling utilities to be used from different places.
 */
public class DVTFileUtils extends DVTFileUtilsCommon {
	protected DVTFileUtils() {
	};

	private static 		DVTFileUtils 	instance = null;
	private static final Object 		lock 	 = new Object();		

	/** The directory last chosen in a file dialog. */
	private String lastDirectory;
	public static final String EMPTY		  = "";

	/**
	 * The null check is outside the lock and is not repeated inside it, so two threads that both
	 * see null can each create an instance.
	 */
	public static DVTFileUtils getInstance() {
		if (instance == null)
			synchronized (lock) {
				instance = new DVTFileUtils();
			}
		return instance;
	}

	@Override
	public String getBasePath() {
		return basePath;
	}
	
	@Override
	public void setBasePath(String basePath) {
		this.basePath = basePath;
	}
	
	@Override
	public void reportProblem(IFile file, int line, String text) {
		reportProblemWithFix(file, line, text, false, null);
	}
	
	public void reportFileAt (File file, int line, String word)
	{
		try {
			// Check corner cases for file:
			if(file==null) return;
			String location = file.getPath();	// this is absolute location of this file in filesystem.
			if(location==null) return;
			
			// Find the doc of the shown file:
			IDocument doc = LSDocumentManager.INSTANCE.getDocument(location);
			if(doc==null) return;
			
			// At this point file&doc are known - both valid.
			// Compute the offset&length of the region to be shown:
			int offset, length;
			int[] region = findWordRange (line, word, doc, -1);
			// findWordRange must return exactly {offset, length}. Any other result means nothing
			// is shown.
			if(region==null || region.length != 2) return;
			offset = region[0];
			// A zero length from findWordRange selects the rest of the line. The line is 1-based
			// and clamped to the first line. For example, line 3 of length 10 gives length 9,
			// which leaves out the line's last character.
			length = (region[1] == 0 ? doc.getLineLength(line<1?0:(line-1))-1 : region[1]);
			showRegion (location, doc, new Region(offset, length));
		} catch (BadPartitioningException | BadLocationException e){
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	/**
	 * Creates a map used to remember instantiated documents.
	 */
	public Map<IFile, IDocument> createDocumentMap() {
		return new HashMap<>();
	}

	/**
	 * Open the file and move cursor to the beginning of the word
	 */
	@Override
	public void reportProblemWithFix (IFile file, int line, String word, boolean optionalErrorFlag, String mode)
	{
		try {
			// Check corner cases for file:
			if(file==null) return;
			String location = file.getPath();	// this is absolute location of this file in filesystem.
			if(location==null) return;
			
			// Find the doc of the shown file:
			IDocument doc = LSDocumentManager.INSTANCE.getDocument(location);
			if(doc==null) return;
			
			// At this point file&doc are known - both valid.
			// Compute the offset&length of the region to be shown:
			IRegion region = toRegion (doc, line, word);
			
			// Show the region.
			reportRegion (file, region);

		} catch (BadPartitioningException | BadLocationException e){
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	private Region toRegion (IDocument doc, int line, String word)
			throws BadLocationException, BadPartitioningException 
	{
		int offset, length;
		int[] region = findWordRange (line, word, doc, -1);
		// Returns null when findWordRange gives no {offset, length} pair. reportRegion and
		// toLocation both handle a null region by doing nothing.
		if(region==null || region.length != 2) return null;
		offset = region[0];
		// Unlike reportFileAt, the whole line length is kept here, delimiter included. showRegion
		// and toLocation then pull an end that lands at the start of the next line back onto the
		// same line.
		length = (region[1] == 0 ? doc.getLineLength(line<1?0:(line-1)) : region[1]);
		return new Region(offset, length);
	}

	@Override
	public void reportFileProblem (File file, int line, String word, String code, boolean negative) {
		reportFileAt (file, line, word);
	}

	/**
	 * Asks the client to show the file with the cursor at the start of the given 1-based line.
	 */
	public void openFile(File file, int line) {
		String uri = file == null ? null : LSUtils.INSTANCE.convertFilePathToFileURI(file.getPath());
		if (uri == null) {
			return;
		}
		Position start = new Position(Math.max(line - 1, 0), 0);
		final ShowDocumentParams showDocumentParams = new ShowDocumentParams(uri);
		showDocumentParams.setSelection(new Range(start, start));
		showDocumentParams.setTakeFocus(true);
		LClient.INSTANCE.run(l -> l.showDocument(showDocumentParams));
	}

	/**
	 * The client chooses the editor from the file's type, so the editor id is not sent on.
	 */
	public void openFileWithEditor(File file, int line, String editorId) {
		openFile(file, line);
	}

	public void openIFile(IFile file, int line, String editorId) {
		if (file != null) {
			openFile(new File(file.getPath()), line);
		}
	}

	@Override
	public void reportFileLine (File file, int line) {
		// Always throws, so callers must not route line-only reports here.
		throw new RuntimeException ("Not implemented!");
	}

	@Override
	public void reportRegion (IFile file, IRegion region)
	{
		if (file == null || region == null) {
			return;
		}
		
		// Find the doc of the shown file:
		String location = file.getPath();
		if (location == null) {
			return;
		}
		IDocument doc = LSDocumentManager.INSTANCE.getDocument(location);
		if (doc == null) {
			return;
		}

		showRegion (location, doc, region);
	}

	@Override
	public void openAt (File file, int offset, int length, boolean isValid, String errMsg)
	{
		// Open the file and select the given region
		
		// Check corner cases for file:
		if(file==null) return;
		String location = file.getPath(); // this is absolute location of this file in filesystem.
		if(location==null) return;
		
		// Find the doc of the shown file:
		IDocument doc = LSDocumentManager.INSTANCE.getDocument(location);
		if(doc==null) return;
		
		showRegion (location, doc, new Region(offset, length));
	}
	
	private void showRegion (String location, IDocument doc, IRegion region)
	{
		// the file is addressed by its URI, no IFile is needed here
		String uri = LSUtils.INSTANCE.convertFilePathToFileURI (location);
		if (uri == null) {
			return;
		}
		Position start = LSUtils.INSTANCE.convertOffsetToPosition(doc, region.getOffset());
		// Offsets are converted to LSP line/character positions. If either conversion returns
		// null, nothing is shown.
		Position end = LSUtils.INSTANCE.convertOffsetToPosition(doc, region.getOffset() + region.getLength());
		if (start == null || end == null) {
			return;
		}

		// an end at the start of the next line is moved to the end of the start line
		if (end.getLine() == start.getLine() + 1 && end.getCharacter() == 0) {
			try {
				end = new Position(start.getLine(), doc.getLineLength(start.getLine()) - 1);
			} catch (BadLocationException e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
		final ShowDocumentParams showDocumentParams = new ShowDocumentParams(uri);
		showDocumentParams.setSelection(new Range(start, end));
		// This asks the client to give the opened editor focus.
		showDocumentParams.setTakeFocus(true);

		// open the file
		LClient.INSTANCE.run(l -> l.showDocument(showDocumentParams));
	}
	
	@Override
	public IFile resolveAbsoluteFile (IProject prj, String filePath) {
		return new org.eclipse.core.internal.resources.File(filePath, prj);
	}
	
	@Override
	public IFile resolveRelativeFile (IProject prj, String filePath) {
		return new org.eclipse.core.internal.resources.File(filePath, prj);
	}

	@Override
	public String getPathString (IProject prj, ParserPath path) {
		return path.path;
	}
	
	@Override
	public ParserPath toParserPath(IResource file){
		// file.getLocation() is dereferenced directly, so the resource must have a filesystem
		// location.
		return new ParserPath (file.getLocation().toOSString());
	}
	
	/**
	 * Returns a copy of the patterns registered for the given project name,
	 * with the first character of each pattern removed.
	 * 
	 * @param projectName the name of the project
	 * @param onlyFilesFlag not used
	 * @return the patterns, or null if none are registered for the project
	 */
	@Override
	public String[] expandPattern(String projectName, boolean onlyFilesFlag) {

		String[] patternArray = LSArgumentsParser.languageBuildConfigs.get(projectName);
		if (patternArray == null) {
			return null;
		}
		String[] newPatternsArray = new String[patternArray.length];
		// Patterns are copied into a new array so the stored build config entries are left
		// unchanged.
		System.arraycopy(patternArray, 0, newPatternsArray, 0,  patternArray.length);
		for (int i = 0; i < newPatternsArray.length; i++) {
			// Drops the first character of every pattern. Each pattern must be non-empty, or
			// substring(1) throws.
			newPatternsArray[i] = newPatternsArray[i].substring(1);
		}

		return newPatternsArray;
	}
	
	@Override
	public boolean validateResource(IResource res, IProgressMonitor monitor) throws CoreException {
		return true;
	}	
	
	/** Get the documents of the opened DVT editors, by parser path. */
	@Override
	public Map<ParserPath, IDocument> getDocuments() {
		Map<ParserPath, IDocument> experimentalMap = new HashMap<ParserPath, IDocument>();
		Collection<DVTEditor> openedEditors = LSEditorsManager.INSTANCE.getOpenedEditors();
		if (openedEditors == null) {
			return experimentalMap;
		}
		// sync block on openedEditors to protect on change of the list while we're searching
		synchronized (openedEditors) {
			for (DVTEditor dvtEditor : openedEditors) {
				// Build config editors are excluded, and null entries are skipped.
				if (dvtEditor != null && !(dvtEditor instanceof BCEditor)) {
					// Editors that share a parser path overwrite each other, so the last one
					// iterated wins.
					experimentalMap.put(dvtEditor.getParserPath(), dvtEditor.getDocument());
				}
			}
		}
		return experimentalMap;
	}

	/** Get the documents of the opened DVT editors, by file; searches read them before the files. */
	public Map<IFile, IDocument> evalNonFileBufferDocuments() {
		Map<IFile, IDocument> documents = createDocumentMap();
		Collection<DVTEditor> openedEditors = LSEditorsManager.INSTANCE.getOpenedEditors();
		if (openedEditors == null) {
			return documents;
		}
		synchronized (openedEditors) {
			for (DVTEditor dvtEditor : openedEditors) {
				IFile file = getEditorFile(dvtEditor);
				if (file != null && !(dvtEditor instanceof BCEditor)) {
					documents.put(file, dvtEditor.getDocument());
				}
			}
		}
		return documents;
	}

	/**
	 * Returns the document of a DVT editor, or null for any other editor.
	 */
	@Override
	public IDocument getDocument2 (ITextEditor part)
	{
		if (!(part instanceof DVTEditor))
			return null;
		
		return ((DVTEditor)part).getDocument();
	}

	/**
	 * @param displayUnusedBuffersEditor the editor
	 * @return the file path of the editor's document, or null if it is not an LSDocument
	 */
	@Override
	public String getEditorContent(DVTEditor displayUnusedBuffersEditor) {
		if (displayUnusedBuffersEditor == null) {
			return null;
		}
		IDocument doc = displayUnusedBuffersEditor.getDocument();
		if (!(doc instanceof LSDocument)) {
			return null;
		}
		return ((LSDocument)doc).getFilePath();
	}
	
	public DVTEditor getActiveEditor2() {
		return LSEditorsManager.INSTANCE.getActiveEditor();
	}
	
	/**
	 * @param store not used
	 * @param activeEditor the editor whose document is used
	 * @return the indentation string for the editor's document, or an empty string
	 */
	@Override
	public String getPreferenceText(IPreferenceStore store, DVTEditor activeEditor) {
		if (activeEditor == null) {
			return EMPTY;
		}
		
		IDocument doc = activeEditor.getDocument();
		if (!(doc instanceof LSDocument)) {
			return EMPTY;
		}
		return getTabString((LSDocument)doc);
	}
	
	public String getTabString(LSDocument doc) {
		DVTEditor activeEditor = LSEditorsManager.INSTANCE.getEditor(doc.getFilePath());
		// An open editor's own settings take precedence. Otherwise the language-server preferences
		// editor.tabSize and editor.insertSpaces are used.
		int tabSize = activeEditor != null ? activeEditor.getTabSize() : 
										LSPreferencesManager.INSTANCE.getCurrentPreferenceValueAsInt("editor.tabSize");
		
		boolean insertSpaces = activeEditor != null ? activeEditor.applyPreferences((IPreferenceStore) null) : 
										LSPreferencesManager.INSTANCE.getCurrentPreferenceValueAsBoolean("editor.insertSpaces");
		String spacesStr = TextUtils.makeIndent(insertSpaces, tabSize);
		if (spacesStr != null) {
			return spacesStr;
		}
		// If TextUtils returns null, the fallback is tabSize spaces. For example, a tabSize of 4
		// gives four spaces.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < tabSize; i++) {
			sb.append(" ");
		}
		return sb.toString();
	}
	
	@Override
	protected IPath getFileLocation(IFile file) {
		return file.getLocation();
	}
	
	@Override
	protected LocationKind getLocationKind(IFile file) {
		return LocationKind.NORMALIZE;
	}
	
	/**
	 * Converts from Eclipse IFile to LSDocument
	 */
	@Override
	public IDocument getFileDocument(IFile file) {
		if (file == null) {
			return null;
		}
		IPath path = file.getLocation();
		if (path == null) {
			return null;
		}
		String location = path.toOSString();
		// This checks the string produced from the location, in addition to the null check on the
		// location itself.
		if (location == null) {
			return null;
		}
		return LSDocumentManager.INSTANCE.getDocument(location);
	}
	
	/** If the requested file has an opened editor returns a singleton, otherwise empty map. */
	@Override
	public Map<IFile, IDocument> getDocumentsByFile(IFile file) {
		if (file == null) {
			return Collections.emptyMap();
		}
		DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(file.getPath());
		// The map holds at most one entry and is immutable in both cases.
		return editor == null ? Collections.emptyMap() : Collections.singletonMap(file, editor.getDocument());
	}
	
	/**
	 * Returns the content of the requested file from disk, read as US-ASCII.
	 * Returns an empty string if the file cannot be read.
	 */
	@Override
	public String getFileContent (IFile jf) {
		try {
			// Reads the file from disk, so unsaved editor changes are not included. Bytes outside
			// US-ASCII do not decode to their intended characters.
			byte[] dataBlob = Files.readAllBytes(Paths.get(jf.getPath()));
			return new String(dataBlob, StandardCharsets.US_ASCII);
		} catch (IOException ex) {
			DVTLogger.INSTANCE.logError(ex);
			return "";
		}
	}

	@Override
	public TextFileBufferInfo getBufferInfo(IFile file) {
		return new TextFileBufferInfo(file.getLocation(), LocationKind.NORMALIZE);
	}

	@Override
	public TextFileBufferInfo getBufferInfo(ParserPath errorFile, IProject prj) {
		return new TextFileBufferInfo(Path.fromOSString(errorFile.path), LocationKind.NORMALIZE);
	}

	@Override
	protected File getWorkDir() {
		// Each call creates a new temporary directory.
		return com.google.common.io.Files.createTempDir();
	}
	
	/**
	 * Returns file size in MB (1MB = 1024KB) of a URI that is assumed to be a local file.
	 * In case of error, 0 is returned.
	 */
	public static float getFileSizeMb(URI touchedFileURI) {
		try {
			if (touchedFileURI == null) {
				return 0;
			}
			long fileSize = Files.size(Paths.get(touchedFileURI.getPath()));
			// Bytes are divided by 1024 twice. For example, 3,145,728 bytes gives 3.0.
			return fileSize / 1024f / 1024f;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return 0;
	}

	public IProject getIProject() {
		return LSManager.INSTANCE.getIProject();
	}
	
	@Override
	public void applyChange(IDocument doc, String originalFileName, DVTTextFileChange tc, String errorMsg) {
		List textEdits = LSUtils.INSTANCE.convertChangeToEdits(tc);
		final WorkspaceEdit workspaceEdit = new WorkspaceEdit(textEdits);

		LClient.INSTANCE.run(l -> {
			ApplyWorkspaceEditParams workspaceEditParams = new ApplyWorkspaceEditParams(workspaceEdit);
			// Runs asynchronously after the client answers. If the client reports the edit as not
			// applied, nothing is saved.
			l.applyEdit(workspaceEditParams).thenAcceptAsync(response -> {
				if (!response.isApplied()) {
					return;
				}

				// save the touched file to disk
				List<String> touchedFileURI = new ArrayList<>();
				// The errorMsg parameter is passed as the single URI of the file to save.
				touchedFileURI.add(errorMsg);
				saveDirtyFiles(false, touchedFileURI);
			});
		});
	}
	
	/**
	 * See {@link ro.evvono.dvt.ls.extendedDataTypes.SaveDirtyFilesParams} for explanation about parameters.
	 * 
	 * Asks the client to save the dirty files and waits until a build state change has been seen.
	 * 
	 * @return a future completed with 0 on success and 1 on error
	 */
	public CompletableFuture<Integer> saveDirtyFiles(boolean onlySaveApplicationContextFiles, List<String> touchedFileURI) {
		// Completed with 0 once the build state changed, or with 1 if the wait was interrupted,
		// the save request failed or it timed out.
		CompletableFuture<Integer> futureBuildRunnerPid = new CompletableFuture<Integer>();
	
		// we need to wait until onBuildStateChange notification has arrived
		LClient.INSTANCE.run(l -> {
			final VerissimoLSAutoFixManager.IncrementalListener buildingListener = new VerissimoLSAutoFixManager.IncrementalListener();
			try {
				BuildEventManager.getInstance().addListener(buildingListener);
	
				SaveDirtyFilesParams params = new SaveDirtyFilesParams(onlySaveApplicationContextFiles, touchedFileURI);
				// Waits at most 60 seconds for the client to acknowledge the save. A
				// TimeoutException completes the future with 1 and skips the polling loop.
				l.saveDirtyFiles(params).get(60, TimeUnit.SECONDS);
			
				// poll until the listener has seen a build state change, for at most 60 seconds
				long pollDeadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(60);
				  while (!buildingListener.isBuildChanged()) {
					  if (System.nanoTime() - pollDeadline > 0) {
						  throw new TimeoutException("No build state change after the save");
					  }
					  Thread.sleep(200);
				  }
				  
				futureBuildRunnerPid.complete(0);
			} catch (InterruptedException | ExecutionException | TimeoutException e) {
				DVTLogger.INSTANCE.logError(e);
				futureBuildRunnerPid.complete(1);
			} finally {
				// The listener is always removed, on success and on error alike, so the build
				// event manager keeps no stale listeners.
				BuildEventManager.getInstance().removeListener(buildingListener);
			}
		});
		
		return futureBuildRunnerPid;
	}
	
	/**
	 * Converts from file, line, word to Location
	 */
	public Location toLocation(IFile file, int line, String word, String errMsg) {
		try {
			// Check corner cases for file:
			String file_name = file.getPath();	// this is absolute location of this file in filesystem.
			if(file_name==null) return null;
			// find the file URI:
			String fileUri = LSUtils.INSTANCE.convertFilePathToFileURI(file_name);
			if (fileUri == null) {
				return null;
			}
			// Find the doc of the shown file:
			IDocument doc = LSDocumentManager.INSTANCE.getDocument(file_name);
			if(doc==null) return null;

			// At this point file&doc are known - both valid.
			// Compute the offset&length of the region to be shown:
			IRegion reg = toRegion (doc, line, word);
	
			if (reg == null) {
				return null;
			}
			
			Position start = LSUtils.INSTANCE.convertOffsetToPosition(doc, reg.getOffset());
			Position end = LSUtils.INSTANCE.convertOffsetToPosition(doc, reg.getOffset() + reg.getLength());
			if (start == null || end == null) {
				return null;
			}
			
			// an end at the start of the next line is moved to the end of the start line
			if (end.getLine() == start.getLine() + 1 && end.getCharacter() == 0) {
				end = new Position (start.getLine(), doc.getLineLength(start.getLine()) - 1);
			}

			return new Location(fileUri, new Range(start, end));
			
		} catch (BadLocationException | BadPartitioningException e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	@Override
	public <T> T withFileDocument(IFile file, IWithDocument<T> handler) {
		// file must not be null.
		String path = file.getPath();
		return withDocument(path, handler);
	}

	/**
	 * @return the directory last chosen in a file dialog, where the next file dialog opens; null
	 *         before any was chosen
	 */
	public String getLastDirectory() {
		return lastDirectory;
	}

	public void setLastDirectory(String directory) {
		this.lastDirectory = directory;
	}

	@Override
	public IEditorPart getActiveEditor() {
		return getActiveEditor2();
	}

	/**
	 * Asks the modification validator (the callable, e.g. the workspace's validateEdit) to make
	 * the files writable before they are changed.
	 *
	 * The flag and the monitor are not used here.
	 *
	 * @return true when the user declined (the validator answered with a cancel status)
	 */
	public boolean fixFileModificationValidatorPermissions(IFile[] files, Callable<IStatus> validateEdit,
			boolean ignored, IProgressMonitor monitor) {
		if (files == null || files.length == 0) {
			return false;
		}
		try {
			IStatus status = validateEdit.call();
			return status != null && status.getSeverity() == IStatus.CANCEL;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return false;
		}
	}

	/**
	 * @return the workspace file the editor shows, or null when its input is no file
	 */
	public IFile getEditorFile(IEditorPart editor) {
		if (editor == null || !(editor.getEditorInput() instanceof IFileEditorInput)) {
			return null;
		}
		return ((IFileEditorInput) editor.getEditorInput()).getFile();
	}

	/**
	 * @return the canonical path of an existing file, else its absolute path
	 */
	public String resolvePath(String path) {
		return BaseUtils.toCanonicalPath(new File(path));
	}

	/**
	 * Returns the file extensions that the workspace maps to the language of the given source
	 * content type (for example "ro.evvono.vlogdt.VlogSource").
	 *
	 * @param contentTypeId the source content type of a language
	 * @param asFilePatterns true for file name patterns ("*.sv"), false for bare extensions ("sv")
	 */
	public String[] getExtensionsForContentType(String contentTypeId, boolean asFilePatterns) {
		List<String> extensions = new ArrayList<>();
		for (Map.Entry<String, String> mapping : WorkspaceMetadataManager.INSTANCE.getExtensionsMappingCache().entrySet()) {
			LanguageSyntax syntax = LanguageSyntax.from(mapping.getValue());
			if (syntax == null || syntax.languageKind == null || !contentTypeId.equals(syntax.languageKind.SOURCE_ID)) {
				continue;
			}
			// the mapping keys are extensions with their dot, e.g. ".sv"
			String extension = mapping.getKey().startsWith(".") ? mapping.getKey().substring(1) : mapping.getKey();
			extensions.add(asFilePatterns ? "*." + extension : extension);
		}
		return extensions.toArray(new String[extensions.size()]);
	}

	/**
	 * Deletes a file, or a directory with everything under it. A missing path is not an error.
	 * 
	 * @return true if nothing is left at the path
	 */
	public boolean deletePath(java.nio.file.Path path) {
		if (path == null || !java.nio.file.Files.exists(path, java.nio.file.LinkOption.NOFOLLOW_LINKS))
			return true;
		try (java.util.stream.Stream<java.nio.file.Path> walk = java.nio.file.Files.walk(path)) {
			walk.sorted(java.util.Comparator.reverseOrder()).forEach(p -> {
				try {
					java.nio.file.Files.deleteIfExists(p);
				} catch (java.io.IOException e) {
					// left in place; reported by the final check
				}
			});
		} catch (java.io.IOException e) {
			return false;
		}
		return !java.nio.file.Files.exists(path, java.nio.file.LinkOption.NOFOLLOW_LINKS);
	}

	/**
	 * Collects, by name, the files of the project whose names are given, and the project's links to
	 * directories with their targets, for findProjectFileAndRegister.
	 */
	public void cacheDirectories(IProject project, java.util.Set<String> fileNames, Map<String, List<IFile>> fileCandidates,
			Map<IPath, IPath> directorySymlinks) {
		IPath location = project.getLocation();
		if (location == null)
			return;
		try (java.util.stream.Stream<java.nio.file.Path> walk = Files.walk(location.toFile().toPath())) {
			walk.forEach(p -> {
				String name = p.getFileName().toString();
				try {
					if (Files.isSymbolicLink(p) && Files.isDirectory(p))
						directorySymlinks.put(toIPath(p.toFile()), toIPath(p.toRealPath().toFile()));
					else if (Files.isRegularFile(p) && fileNames.contains(name))
						fileCandidates.computeIfAbsent(name, n -> new ArrayList<>()).add(resolveAbsoluteFile(project, p.toString()));
				} catch (IOException e) {
					DVTLogger.INSTANCE.logError(e);
				}
			});
		} catch (IOException | java.io.UncheckedIOException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * The project's file at the path, directly or through one of the project's directory links, among
	 * the candidates cacheDirectories collected; null when the project holds none.
	 */
	public IFile findProjectFileAndRegister(IProject project, IPath path, Map<String, List<IFile>> fileCandidates,
			Map<IPath, IPath> directorySymlinks) {
		for (IFile candidate : fileCandidates.getOrDefault(path.lastSegment(), Collections.emptyList())) {
			IPath location = candidate.getLocation();
			if (path.equals(location))
				return candidate;
			for (Map.Entry<IPath, IPath> link : directorySymlinks.entrySet()) {
				if (link.getKey().isPrefixOf(location)
						&& path.equals(link.getValue().append(location.removeFirstSegments(link.getKey().segmentCount()))))
					return candidate;
			}
		}
		return null;
	}

	/**
	 * Checks, through the auto-link manager, each linked file the change added under the project's
	 * folder of that name (its first segment); other changes are left alone.
	 */
	public void manageLinkedResourceCreation(IResourceDelta delta, String linkFolderName) throws CoreException {
		if (delta == null) {
			return;
		}
		delta.accept(child -> {
			IResource resource = child.getResource();
			if (child.getKind() == IResourceDelta.ADDED && resource instanceof IFile && resource.isLinked()
					&& linkFolderName.equals(resource.getProjectRelativePath().segment(0))) {
				DVTAutoLinkManager.getInstance().validateAutoLink(resource.getProject(), (IFile) resource);
			}
			return true;
		});
	}
}
