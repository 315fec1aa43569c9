package ro.evvono.pssdt.ui.editor.actions;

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
import ro.evvono.pssdt.model.reflection.RfManager;
import ro.evvono.pssdt.model.reflection.RfProject;
import ro.evvono.pssdt.model.reflection.util.RfUtils;
import ro.evvono.pssdt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.pssdt.ui.search.ReferenceSearchPageInput;
import ro.evvono.pssdt.ui.search.SearchQueryProvider;

/**
 * This action searches for references of the element at the cursor position.
 * 
 * <p>
 * The action searches for references in the current workspace.
 * </p>
 */
public class ReferencesInWorkspaceAction extends BaseReferencesInWorkspaceAction implements IReferencesAction {

	/**
	 * Constructor
	 * 
	 * @param bundle
	 * @param prefix
	 * @param editor
	 */
	public ReferencesInWorkspaceAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
	}

	protected void informationDialog() {
		// Test runs skip the dialog so they never block on a modal window.
		if (TestHelper.isTestMode()) {
			return;
		}
		// The dialog is opened asynchronously on the UI thread because searchReferences may run
		// off it.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			@Override
      public void run() {
				final MessageDialog dialog = new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
						.getShell(), "Limited Operation", null,
						"The operation is unavailable on the current selection (the scope could not be determined). "
								+ "Please select another PSS Language element name or the same element from another location.",
						MessageDialog.INFORMATION, new String[] { "OK" }, 0);
				dialog.open();
			}
		});
	}

	/**
	 * Run the action.
	 */
	@Override
	public void run() {
		final ITextEditor textEditor = getTextEditor();
		if (textEditor == null) {
			return;
		}

		final IDocumentProvider documentProvider = textEditor.getDocumentProvider();
		if (documentProvider == null) {
			return;
		}

		final IDocument document = documentProvider.getDocument(textEditor.getEditorInput());
		if (document == null) {
			return;
		}

		// Only DVTEditor exposes the cursor offset needed to resolve the element.
		if (!(textEditor instanceof DVTEditor)) {
			return;
		}
		final int offset = ((DVTEditor) textEditor).getCursor();

		// do the searching
		searchReferences(textEditor, document, offset, false);
	}
	
	/**
	 * Do searching for references of the element at the cursor position.
	 * @param includeDeclarations 
	 * 
	 * @return the search query or <code>null</code> if it was not created
	 */
	public ISearchQuery searchReferences(ITextEditor textEditor, IDocument document, int offset, boolean includeDeclarations) {

		try {
			final IProject project = getProject(textEditor);
			if (project == null) {
				return null;
			}

			// Waits for pending PSS reparse jobs so the model reflects the current text before the
			// element is resolved.
			DVTBuildUtils.waitForAllBuildJobsDone(IDVTConstants.PSS_FAMILY_REPARSE);

			final RfProject rfProject = RfManager.getInstance().getRfProject(project);
			if (rfProject == null) {
				return null;
			}

			IRfNamedElement element = null;
			final RfWNamedElementAndScope elementAndScope = RfUtils.getRfElement(textEditor, document, offset);

			// Both a missing element-and-scope and a missing named element show the same "scope
			// could not be determined" dialog.
			if (elementAndScope == null || ((element = elementAndScope.getIRfNamedElement()) == null)) {
				informationDialog();
				return null;
			}

			// getSearchScope is overridden by subclasses to narrow the search to a project or a
			// single file.
			final FileTextSearchScope searchScope = getSearchScope(getSourceFiles(rfProject), textEditor);
			final ReferenceSearchPageInput input = new ReferenceSearchPageInput(element, false, false, true, searchScope);

			return searchReferencesHelper(input, includeDeclarations);
		} catch (final Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}
	
	/**
	 * Applies query using the current query provider
	 * @param input the search input
	 * @param includeDeclarations flag denoting whether the element declarations should be searched too 
	 *        (if the selected element is not already a declaration)
	 * @return the search query, or <code>null</code> if it was not created
	 */
	public static ISearchQuery searchReferencesHelper(ReferenceSearchPageInput input, boolean includeDeclarations) {
		try {
			// The query runs in the background, so this method returns before any results exist.
			final ISearchQuery query = new SearchQueryProvider(1,
				4, includeDeclarations, true).createQuery(input);
			if (query != null) {
				NewSearchUI.runQueryInBackground(query);
			}
			return query;
		} catch (final OperationCanceledException e) {
			return null;
		}
	}

	/**
	 * Get the scope where the references should be searched for
	 * @param fileExtensions
	 * @return the search scope
	 */
	protected FileTextSearchScope getSearchScope(String[] fileExtensions, ITextEditor textEditor) {
		return FileTextSearchScope.newWorkspaceScope(fileExtensions, false);
	}


	protected IProject getProject(ITextEditor textEditor) {
		final IFile file = getFile(textEditor);
		if (file == null) {
			return null;
		}
		return file.getProject();
	}

	protected IFile getFile(ITextEditor textEditor) {
		if (textEditor == null) {
			return null;
		}
		final IEditorInput editorInput = textEditor.getEditorInput();
		if (editorInput == null) {
			return null;
		}
		// Null when the editor input does not adapt to a workspace file, such as an external file.
		final IFile file = editorInput.getAdapter(IFile.class);

		return file;
	}

}
