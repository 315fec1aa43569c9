package ro.evvono.dvt.ui.actions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.internal.resources.File;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.AnnotatedTextEdit;
import org.eclipse.lsp4j.CreateFile;
import org.eclipse.lsp4j.CreateFileOptions;
import org.eclipse.lsp4j.MessageType;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.RenameFile;
import org.eclipse.lsp4j.RenameFileOptions;
import org.eclipse.lsp4j.ResourceOperation;
import org.eclipse.lsp4j.TextDocumentEdit;
import org.eclipse.lsp4j.TextEdit;
import org.eclipse.lsp4j.VersionedTextDocumentIdentifier;
import org.eclipse.lsp4j.WorkspaceEdit;
import org.eclipse.lsp4j.jsonrpc.messages.Either;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;

import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSRefactorUtils;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.ui.refactor.DVTTextFileChange;
import ro.evvono.dvt.ui.refactor.rename.NameConflictStatus;
import ro.evvono.dvt.ui.search.DocumentManager;
import ro.evvono.vlogdt.ui.refactor.renamefile.VlogRenameFileInfo;

/**
 * This class contains utility methods needed by rename based refactoring actions.
 */
public enum RenameUtils implements RenameUtilsCommon {

	/**
	 * Single enum constant, so the utility exists once per JVM and is reached as
	 * RenameUtils.INSTANCE.
	 */
	INSTANCE;

	public static final String POTENTIAL_MATCHES_WARNING_MESSAGE = "Found potential matches.";

	public static final String ELABORATION_MATCHES_WARNING_MESSAGE = "Found post-config matches.";

	public static final String HITS_INSIDE_MACRO_CALLS_WARNING_MESSAGE = "Found matches inside macro calls.";

	public static final String RENAME_CONFLICTS_BEHAVIOUR_PREFERENCE_DEFAULT_VALUE = "Preview changes";

	/**
	 * Text written into the dummy preview file; it is the only edit annotated "annotationPreview",
	 * so only that entry asks the user for confirmation while all real edits stay preselected.
	 */
	private static final String PREVIEW_WORKAROUND_MESSAGE = "The purpose of this file is to only overcome a VS Code limitation (https://github.com/microsoft/vscode/issues/144893).\n"
			+ "Until this is fixed, please do NOT select this edit in the Refactor Preview panel.\n"
			+ "Issue Context:\n"
			+ "For each refactoring edit that DVT computes and sends to VS Code, we can "
			+ "associate a flag that indicates whether user confirmation is needed for the edit.\n"
			+ "Setting this flag for at least one edit will force the Refactor Preview panel to be displayed, "
			+ "even though the user might not have invoked the action with preview.\n"
			+ "Also, all the edits with this flag will appear unchecked in the Refactor Preview panel, "
			+ "meaning that the user must manually select them.\n"
			+ "However, VS Code does not currently support a mechanism that allows you to select/deselect all changes, "
			+ "so in some cases, the user experience may be affected as you'll have to manually search for all "
			+ "unchecked entries, review, and afterward select them.\n"
			+ "Because of this, we've decided to use this workaround: simulate creating a new file and set the flag "
			+ "only for this edit. As a consequence, only this one will appear as unchecked in the view, "
			+ "while all the other edits will be checked.\n";

	private static final String SEPARATOR = "_";

	// dummy file placed in the system temporary directory
	private static final String DUMMY_FILE_PATH =
			new Path(System.getProperty("java.io.tmpdir")).append(SEPARATOR).toOSString();


	/**
	 * Get a map containing all the edits of a perform refactoring action (rename, changesig, etc).
	 * The map has as key the path of the file where the edits occur and the set of edits respectively.
	 * @param docManager The document manager.
	 * @param changes The changes.
	 * @param textEdits The edits.
	 */
	public void getTextEditsFromChanges(DocumentManager docManager, Change[] changes,
			Map<String, Set<TextEdit>> textEdits) {

		// A null change array leaves the caller's map untouched rather than failing.
		if (changes == null) {
			return;
		}

		// Only DVTTextFileChange instances whose edit is a MultiTextEdit contribute; any other
		// change type is skipped silently.
		for (Change change : changes) {
			if ((change instanceof DVTTextFileChange) &&
					(((DVTTextFileChange) change).getEdit() instanceof MultiTextEdit)) {

				String path = ((DVTTextFileChange) change).getFile().getPath();
				if (path == null) {
					continue;
				}
				// Offsets can only be turned into line/column positions through the document, so a
				// file with no document contributes no edits.
				IDocument doc = docManager.getDocument(new ParserPath(path), LSManager.INSTANCE.getIProject());
				if (doc == null) {
					continue;
				}

				// LinkedHashSet keeps edits in the order they were collected and drops duplicates
				// that compare equal.
				textEdits.putIfAbsent(path, new LinkedHashSet<>());
				org.eclipse.text.edits.TextEdit[] edits =
						((MultiTextEdit) ((DVTTextFileChange) change).getEdit()).getChildren();

				if (edits != null) {
					for (org.eclipse.text.edits.TextEdit edit : edits) {
						if (edit instanceof ReplaceEdit) {
							Position startPos = LSUtils.INSTANCE.convertOffsetToPosition(doc, edit.getOffset());
							// The exclusive end maps to the LSP range end, which is also
							// exclusive; e.g. offset 10 and length 4 give an end at offset 14.
							Position endPos = LSUtils.INSTANCE.convertOffsetToPosition(doc, edit.getExclusiveEnd());

							textEdits.get(path).add(
									new AnnotatedTextEdit(
											new Range(startPos, endPos),
											((ReplaceEdit) edit).getText(),
											"annotationOk"));
						}

						// An insertion is an empty range, start equal to end, carrying the
						// inserted text.
						if (edit instanceof InsertEdit) {
							Position startPos = LSUtils.INSTANCE.convertOffsetToPosition(doc, edit.getOffset());

							textEdits.get(path).add(
									new AnnotatedTextEdit(
											new Range(startPos, startPos),
											((InsertEdit) edit).getText(),
											"annotationOk"));
						}
					}
				}
			}
		}

	}

	/**
	 * Put TextEdits and ResourceOperations in a WorkspaceEdit, in order to be sent to the client.
	 * @param textEdits A map from file path to a set of TextEdits.
	 * @param operation A ResourceOperation (e.g. file rename).
	 * @param insertWorkaround Whether to add the dummy file edit that forces the preview.
	 * @return Final WorkspaceEdit containing the text and resource operations of a rename refactoring.
	 */
	public WorkspaceEdit createWorkspaceEdit(Map<String, Set<TextEdit>> textEdits, ResourceOperation operation,
			boolean insertWorkaround) {
		WorkspaceEdit we = new WorkspaceEdit();
		// A null map yields an empty WorkspaceEdit with no document changes and no annotations
		// set.
		if (textEdits == null) {
			return we;
		}
		List<Either<TextDocumentEdit, ResourceOperation>> dChanges = new ArrayList<>();

		if (operation != null) {
			// The file operation is added before any text edit, so the client applies it first.
			dChanges.add(Either.forRight(operation));
		}

		if (insertWorkaround) {
			// The dummy file edits go ahead of the real text edits, after the rename operation.
			createAndInsertInDummyFile(dChanges);
		}

		for (Map.Entry<String, Set<TextEdit>> fileChanges : textEdits.entrySet()) {
			// depending on if a rename file operation exists or not, the editor file path has to be fetched accordingly
			String fPath = fileChanges.getKey();
			if (operation != null) {
				// The cast assumes any non-null operation is a RenameFile; another
				// ResourceOperation subtype would throw ClassCastException here.
				String oldURI = ((RenameFile) operation).getOldUri();
				// Edits collected under the old path must be addressed to the new URI, since the
				// rename runs before the text edits are applied.
				if (fPath.equals(LSUtils.INSTANCE.convertFileURIToFilePath(oldURI))) {
					String newURI = ((RenameFile) operation).getNewUri();
					fPath = LSUtils.INSTANCE.convertFileURIToFilePath(newURI);
				}
			}

			Set<TextEdit> fileTextEdits = fileChanges.getValue();
			if (fileTextEdits == null) {
				continue;
			}
			TextDocumentEdit docChanges = new TextDocumentEdit();
			VersionedTextDocumentIdentifier doc = new VersionedTextDocumentIdentifier();
			doc.setUri(LSUtils.INSTANCE.convertFilePathToFileURI(fPath));
			// The set is copied into a list because the LSP edit carries a List.
			docChanges.setEdits(new ArrayList<>(fileTextEdits));
			docChanges.setTextDocument(doc);

			dChanges.add(Either.forLeft(docChanges));
		}

		we.setDocumentChanges(dChanges);
		// Every annotation id used above must be present in this map for the client to honour it.
		we.setChangeAnnotations(LSRefactorUtils.ANNOTATIONS);
		return we;
	}

	/**
	 * Insert a FIXME comment for a RfNamedElement which can't be renamed due to a NAME CONFLICT.
	 * The comment points to the element with which it conflicts.
	 * @param element The element.
	 * @param status The name conflict status of the element.
	 * @param textEdits List where the comment is to be inserted.
	 * @param docManager Document manager.
	 */
	public void insertFixMeForNameConflict(IRfNamedElement element, IStatus status, Map<String, Set<TextEdit>> textEdits,
			DocumentManager docManager) {

		// Each missing piece along this chain makes the method return silently, leaving textEdits
		// unchanged.
		IRfDefElement el = element.getDeclaration();
		if (el == null) {
			return;
		}

		ParserPath path = el.getParserPath();
		if (path == null) {
			return;
		}

		String fPath = path.path;
		if (fPath == null) {
			return;
		}

		IDocument doc = docManager.getDocument(path, LSManager.INSTANCE.getIProject());
		if (doc == null) {
			return;
		}

		Position elDefPosition = LSUtils.INSTANCE.convertOffsetToPosition(doc, el.getStartOffset());
		if (elDefPosition == null) {
			return;
		}

		// The cast assumes the status is a NameConflictStatus; another IStatus type would throw
		// ClassCastException.
		List<IRfNamedElement> conflictingElements = ((NameConflictStatus) status).getConflicts();
		if (conflictingElements == null || conflictingElements.isEmpty()) {
			return;
		}

		// Only the first conflicting element is referenced in the comment; any others are ignored.
		IRfNamedElement conflictElement = conflictingElements.get(0);
		IRfDefElement conflictElementDef = conflictElement.getDeclaration();
		if (conflictElementDef == null) {
			return;
		}

		ParserPath conflictPath = conflictElementDef.getParserPath();
		if (conflictPath == null) {
			return;
		}

		String conflictFPath = conflictPath.path;
		if (conflictFPath == null) {
			return;
		}

		IDocument conflictDoc = docManager.getDocument(conflictPath, LSManager.INSTANCE.getIProject());
		if (conflictDoc == null) {
			return;
		}

		Position conflictElementDefPosition =
				LSUtils.INSTANCE.convertOffsetToPosition(conflictDoc, conflictElementDef.getStartOffset());
		if (conflictElementDefPosition == null) {
			return;
		}

		// point to conflicting element start line & col
		// (positions are 0-based, the link is 1-based)
		int conflictElementDefLine = conflictElementDefPosition.getLine() + 1;
		// Example: a position at line 4, character 2 is written as "#5,3".
		int conflictElementDefCol = conflictElementDefPosition.getCharacter() + 1;

		// the inserted comment line shifts a conflicting element
		// placed below it in the same file by one line
		if (conflictFPath.equals(fPath) && (conflictElementDefPosition.getLine() > elDefPosition.getLine())) {
			// Only a conflict strictly below moves; one on the same line or above keeps its line
			// number.
			conflictElementDefLine++;
		}

		String conflictElementURI = new StringBuilder()
				.append("file://").append(conflictFPath).append("#")
				.append(conflictElementDefLine).append(",").append(conflictElementDefCol)
				.toString();
		String conflictElementFullNameLabel = conflictElement.getFullNameLabel();
		if (conflictElementFullNameLabel == null) {
			return;
		}

		String commentText = "// FIXME: Name conflict with " + conflictElementFullNameLabel + " in " +
				conflictElementURI + System.getProperty("line.separator");
		textEdits.putIfAbsent(fPath, new LinkedHashSet<>());
		// Column 0 of the declaration line puts the comment on its own line just above the
		// declaration, because the text ends with the line separator.
		Position zeroPos = new Position(elDefPosition.getLine(), 0);
		textEdits.get(fPath)
			.add(new AnnotatedTextEdit(new Range(zeroPos, zeroPos), commentText, "annotationOk"));
	}

	/**
	 * Get the path of the file where a given element (parameter) is declared.
	 * @param element The element (signature, signature param, etc)
	 * @return The path as string.
	 */
	public String getDeclarationFilePath(IRfNamedElement element) {

		IRfDefElement el = element.getDeclaration();
		if (el == null) {
			return null;
		}

		IRfFileDef decFile = el.getDefFile();
		if (decFile == null) {
			return null;
		}

		ParserPath decPPath = decFile.getParserPath();
		if (decPPath == null) {
			return null;
		}

		return decPPath.path;
	}

	/**
	 * Create a ResourceOperation (rename file) for a given edit.
	 * @param declaringFile The path of the file where the element is declared.
	 * @param name The new name.
	 * @param file The ifile.
	 * @return The rename file operation, or null if the file has no location.
	 */
	public ResourceOperation createFileRenameResourceOperation(String declaringFile,String name, IFile file) {

		IPath filePath = file.getLocation();
		if (filePath == null) {
			return null;
		}

		// Example: for /p/foo_pkg.sv this yields "foo_pkg".
		String fileNameNoExt = filePath.removeFileExtension().lastSegment();

		// Only the last occurrence of the base name is replaced, so a directory sharing that name
		// stays unchanged; e.g. /a/foo/foo.sv renamed to bar gives /a/foo/bar.sv. If the name is
		// absent, lastIndex is -1 and substring throws.
		int lastIndex = declaringFile.lastIndexOf(fileNameNoExt);
		String newFilePath = declaringFile.substring(0, lastIndex) +
				declaringFile.substring(lastIndex).replace(fileNameNoExt, name);

		RenameFile rf = new RenameFile(
				LSUtils.INSTANCE.convertFilePathToFileURI(declaringFile),
				LSUtils.INSTANCE.convertFilePathToFileURI(newFilePath),
				new RenameFileOptions(false, true));
		rf.setAnnotationId("annotationOk");
		return rf;
	}

	/**
	 * Create and insert a TextEdit in a dummy file in order to force the display of the code comparison.
	 * @param dChanges The list of DocumentChanges to be processed at client-side.
	 */
	public void createAndInsertInDummyFile(
			List<Either<TextDocumentEdit, ResourceOperation>> dChanges) {
		String uri = LSUtils.INSTANCE.convertFilePathToFileURI(DUMMY_FILE_PATH);
		CreateFile create =
				new CreateFile(
					uri,
					new CreateFileOptions(Boolean.TRUE, Boolean.FALSE));
		create.setAnnotationId("annotationPreview");
		dChanges.add(Either.forRight(create));

		TextDocumentEdit docChanges = new TextDocumentEdit();
		VersionedTextDocumentIdentifier doc = new VersionedTextDocumentIdentifier();
		doc.setUri(LSUtils.INSTANCE.convertFilePathToFileURI(DUMMY_FILE_PATH));
		// A single insertion at 0,0 is enough, because the file only exists to carry the preview
		// annotation.
		docChanges.setEdits(Arrays.asList(
				new AnnotatedTextEdit(
					new Range(new Position(0, 0), new Position(0, 0)),
					PREVIEW_WORKAROUND_MESSAGE,
					"annotationPreview")));
		docChanges.setTextDocument(doc);

		dChanges.add(Either.forLeft(docChanges));
	}

	/**
	 * Compute a new rename change for a vlog file definition.
	 * @param newName The new file name.
	 * @param project The project which includes the file definition.
	 * @param declDefFile The path of the file where the element is declared.
	 * @return The edits per file, or null if no declaring file is given.
	 */
	public Map<String, List<TextEdit>> computeRenameChangesInIncludes(String newName, IProject project,
			String declDefFile) {

		// Null is returned here to tell "no declaring file" apart from an empty result map.
		if (declDefFile == null) {
			return null;
		}

		Map<String, List<TextEdit>> textEdits = new HashMap<>();
		VlogRenameFileInfo rfi = new VlogRenameFileInfo(new File(declDefFile, project));
		rfi.setNewName(newName);
		// The map is handed over before runValidation runs; the returned map holds the edits it
		// added.
		rfi.setEditsByUri(textEdits);
		rfi.runValidation();
		return textEdits;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void popUnsupportedElement(String message) {
		LClient.INSTANCE.showPopupMessage(MessageType.Error, message);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void popPredefinedElement(String message) {
		LClient.INSTANCE.showPopupMessage(MessageType.Error, message);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void popPrecompiledElement() {
		LClient.INSTANCE.showPopupMessage(MessageType.Error, PRECOMPILED_ELEMENT_MESSAGE);
	}

}
