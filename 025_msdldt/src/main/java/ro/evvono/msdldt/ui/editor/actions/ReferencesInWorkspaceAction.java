package ro.evvono.msdldt.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.IDocument;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.search.ui.text.FileTextSearchScope;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.actions.IReferencesAction;
import ro.evvono.dvt.ui.search.BaseReferencesInWorkspaceAction;
import ro.evvono.dvt.utils.DVTBuildUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.msdldt.core.MSDLPlugin;
import ro.evvono.msdldt.model.reflection.RfManager;
import ro.evvono.msdldt.model.reflection.RfProject;
import ro.evvono.msdldt.model.reflection.util.RfUtils;
import ro.evvono.msdldt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.msdldt.ui.search.ReferenceSearchPageInput;
import ro.evvono.msdldt.ui.search.SearchQueryProvider;

/**
 * Action triggered in the editor. It performs the references search in a scope
 * defined by workspace. The operation opens the standard search dialog, with
 * the Reference search page active and searches for references of the element
 * under the cursor.
 * 
 * 
 */
public class ReferencesInWorkspaceAction extends
		BaseReferencesInWorkspaceAction implements IReferencesAction {

	/**
	 * Creates a new action.
	 * 
	 */
	public ReferencesInWorkspaceAction(ResourceBundle bundle, String prefix,
			final ITextEditor editor) {
		super(bundle, prefix, editor);
	}

	/** Displays an information dialog that the operation is not available. */
	protected void informationDialog() {
		// The dialog is skipped in test mode so automated runs do not block on it.
		if (TestHelper.isTestMode())
			return;

		
		// Run asynchronously on the UI thread, so callers on other threads can show the dialog
		// too.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {

			public void run() {
				MessageDialog dialog = new MessageDialog(PlatformUI
						.getWorkbench().getActiveWorkbenchWindow().getShell(),
						"Limited Operation", null, "The operation is "
								+ "unavailable on the current selection (the scope could not be "
								+ "determined). Please select another MSDL Language element name "
								+ "or the same element from another location.",
						MessageDialog.INFORMATION, new String[] { "OK" }, 0);

				dialog.open();
			}
		});
		
	}

	/** Runs reference search with a page in default /references scope */
	public void run() {

		final ITextEditor textEditor = getTextEditor();

		if (textEditor == null)

			return;

		final IDocumentProvider documentProvider = textEditor
				.getDocumentProvider();

		if (documentProvider == null)

			return;

		final IDocument document = documentProvider.getDocument(textEditor
				.getEditorInput());

		if (document == null)

			return;

		if (!(textEditor instanceof DVTEditor))

			return;

		// Searches from the caret offset; only DVTEditor instances report one.
		int offset = ((DVTEditor) textEditor).getCursor();

		searchReferences(textEditor, document, offset, false);
	}

	/** Search for references of the element defined at 'offset' in a document */
	public ISearchQuery searchReferences(ITextEditor textEditor,
			IDocument document, int offset, boolean includeDeclarations) {

		try {
			IProject project = getProject(textEditor);

			if (project == null)
				return null;

			// wait for build
			DVTBuildUtils
					.waitForAllBuildJobsDone(IDVTConstants.MSDL_FAMILY_REPARSE);

			final RfProject rfProject = RfManager.getInstance().getRfProject(
					project);

			if (rfProject == null)

				return null;

			// --- get scope and element
			IRfNamedElement element = null;

			final RfWNamedElementAndScope rfElementAndScope = RfUtils
					.getRfElement(textEditor, document, offset);

			// check if an element was found at the offset

			if ((rfElementAndScope != null)
					&& ((element = rfElementAndScope.getIRfNamedElement()) != null)) {
			}

			// else
			// --- element or scope not found
			// show dialog and exit
			else {
				informationDialog();
				return null;
			}

			// scope
			final String projectFileExtension[] = getFileExtensions(rfProject);
			// Subclasses override getSearchScope to narrow the search to a file or a project; this
			// class searches the whole workspace.
			final FileTextSearchScope textSearchScope = getSearchScope(
					projectFileExtension, textEditor);

			// search pane
			final ReferenceSearchPageInput input = new ReferenceSearchPageInput(
					element, false, false, true, textSearchScope);

			return searchReferencesHelper(input,
					includeDeclarations);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return null;
	}

	/**
	 * The query runs in the background and is also returned to the caller; null is returned when
	 * no query is created or the user cancels.
	 */
	public static ISearchQuery searchReferencesHelper(
			ReferenceSearchPageInput input, boolean includeDeclarations) {
		try {	
			// The constant arguments are passed unchanged to the query provider.
			final SearchQueryProvider searchQueryProvider = new SearchQueryProvider(
					1,
					4,
					includeDeclarations, true);

			// get query using current selection in editor and run it in
			// background
			final ISearchQuery query = searchQueryProvider.createQuery(input);

			if (query != null)
				NewSearchUI.runQueryInBackground(query);
			
			return query;			
		}
		catch (OperationCanceledException e) {
			return null;
		}
	}

	/** Returns a workspace search scope for the given file extensions */
	protected FileTextSearchScope getSearchScope(String[] fileExtensions,
			ITextEditor textEditor) {
		return FileTextSearchScope.newWorkspaceScope(fileExtensions, false);
	}

	/**
	 * Returns the project associated with the resource opened in the editor
	 * 
	 * @return
	 */
	protected IProject getProject(ITextEditor textEditor) {
		final IFile file = getFile(textEditor);

		if (file == null)
			return null;

		return file.getProject();
	}

	/**
	 * Returns the resource defined by the input of the given editor
	 * 
	 * @param textEditor
	 * @return
	 */
	protected IFile getFile(ITextEditor textEditor) {
		if (textEditor == null)
			return null;

		final IEditorInput editorInput = textEditor.getEditorInput();

		if (editorInput == null)
			return null;

		// Null when the editor input does not adapt to a workspace file, for example an external
		// file.
		final IFile file = editorInput.getAdapter(IFile.class);

		return file;
	}

	/**
	 * File name patterns of the M-SDL source content type: the text search looks at those files
	 * only.
	 */
	protected String[] getFileExtensions(RfProject rfProject) {
		return DVTFileUtils.getInstance().getExtensionsForContentType(MSDLPlugin.sourceId, true);
	}
}
