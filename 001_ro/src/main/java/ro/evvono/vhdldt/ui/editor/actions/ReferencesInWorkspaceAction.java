/*
 * Runs a references search for the VHDL element under the editor cursor, across the whole
 * workspace by default. run collects the editor, its document and the cursor offset.
 * searchReferences then waits for reparse build jobs, resolves the element and its scope through
 * RfUtils, and builds the scope through the overridable getSearchScope hook. It wraps all of this
 * in a ReferenceSearchPageInput for searchReferencesHelper, which starts the query in the
 * background. Subclasses narrow the search by overriding getSearchScope, while getProject and
 * getFile derive the project and file from the editor input; failures yield null.
 */
package ro.evvono.vhdldt.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.IDocument;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.search.ui.text.FileTextSearchScope;
import org.eclipse.swt.widgets.Display;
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
import ro.evvono.dvt.ui.search.RWSearchTypeEnum;
import ro.evvono.dvt.utils.DVTBuildUtils;
import ro.evvono.vhdldt.model.reflection.RfManager;
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vhdldt.model.reflection.util.RfUtils;
import ro.evvono.vhdldt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.vhdldt.ui.search.ReferenceSearchPageInput;
import ro.evvono.vhdldt.ui.search.SearchQueryProvider;

public class ReferencesInWorkspaceAction extends
		BaseReferencesInWorkspaceAction implements IReferencesAction {
	public ReferencesInWorkspaceAction(ResourceBundle bundle, String prefix,
			ITextEditor editor) {
		super(bundle, prefix, editor);
	}

	/**
	 * Tells the user the element could not be resolved, and is skipped in test mode. asyncExec
	 * queues the dialog on the display's UI thread, so this can be called from any thread. The
	 * dialog type 2 is MessageDialog.INFORMATION, and its single "OK" button is the default.
	 */
	protected void informationDialog() {
		if (TestHelper.isTestMode()) {
			return;
		}

		Display disp = PlatformUI.getWorkbench().getDisplay();
		disp.asyncExec(new Runnable() {
			public void run() {
				MessageDialog dialog = new MessageDialog(
						PlatformUI.getWorkbench()
								.getActiveWorkbenchWindow().getShell(),
						"Limited Operation",
						null,
						"The operation is unavailable on the current selection (the scope could not be determined). Please select another VHDL Language element name or the same element from another location.", 2,
						new String[] { "OK"}, 0);
				dialog.open();
			}
		});
	}

	/**
	 * Does nothing when any of editor, provider or document is missing. Only a DVTEditor supplies
	 * the cursor offset, and declarations are left out of this search.
	 */
	public void run() {
		ITextEditor textEditor = getTextEditor();
		if (textEditor == null)
			return;

		IDocumentProvider documentProvider = textEditor.getDocumentProvider();
		if (documentProvider == null)
			return;

		IDocument document = documentProvider.getDocument(textEditor
				.getEditorInput());
		if (document == null)
			return;
		if (!(textEditor instanceof DVTEditor))
			return;

		int offset = ((DVTEditor) textEditor).getCursor();

		searchReferences(textEditor, document, offset, false);
	}

	/**
	 * Returns the started query, or null when there is no project, no reflection project, no
	 * resolvable element, or any exception.
	 */
	public ISearchQuery searchReferences(ITextEditor textEditor,
			IDocument document, int offset, boolean includeDeclarations) {

		try {
			IProject project = getProject(textEditor);
			if (project == null)
				return null;

			// Runs before the element lookup, so the lookup happens only after the reparse job
			// family has been waited on.
			DVTBuildUtils
					.waitForAllBuildJobsDone(IDVTConstants.VHDL_FAMILY_REPARSE);

			RfProject rfProject = RfManager.getInstance().getRfProject(project);
			if (rfProject == null) {
				return null;
			}

			IRfNamedElement element = null;
			RfWNamedElementAndScope elementAndScope = RfUtils.getRfElement(
					textEditor, document, offset);
			// element is set inside the condition; both a missing wrapper and a wrapper without a
			// named element count as unresolved. The dialog is suppressed in Xpl mode, but null is
			// returned either way.
			if (elementAndScope == null
					|| (element = elementAndScope.getIRfNamedElement()) == null) {
				if (!TestHelper.isXplMode()) {
					informationDialog();
				}
				return null;
			}

			// Subclasses decide the scope here, and getSourceFiles supplies the file-name patterns
			// it is filtered by.
			FileTextSearchScope searchScope = getSearchScope(
					getSourceFiles(rfProject), textEditor);

			// A plain text editor passes null here. The scope found together with the element
			// travels with it to the query.
			ReferenceSearchPageInput input = new ReferenceSearchPageInput(
					element, false, false, true, searchScope,
					textEditor instanceof DVTEditor ? (DVTEditor) textEditor
							: null, offset, elementAndScope.getScope());

			ISearchQuery result = searchReferencesHelper(input,
					includeDeclarations);
			return result;

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	/**
	 * Static, so it can be called without an action instance. The query is scheduled only when the
	 * provider creates one, and a cancellation during creation gives null.
	 */
	public static ISearchQuery searchReferencesHelper(
			ReferenceSearchPageInput input, boolean includeDeclarations) {
		try {
			ISearchQuery query = new SearchQueryProvider(1, 8, includeDeclarations,
					true, RWSearchTypeEnum.USAGES).createQuery(input);

			if (query != null) {
				NewSearchUI.runQueryInBackground(query);
			}
			return query;
		} catch (OperationCanceledException e) {
			return null;
		}
	}

	protected FileTextSearchScope getSearchScope(String[] fileExtensions,
			ITextEditor textEditor) {
		return FileTextSearchScope.newWorkspaceScope(fileExtensions, false);
	}

	/**
	 * Null when the editor input does not adapt to a workspace IFile.
	 */
	protected IProject getProject(ITextEditor textEditor) {
		IFile file = getFile(textEditor);
		if (file == null)
			return null;

		return file.getProject();
	}

	protected IFile getFile(ITextEditor textEditor) {
		if (textEditor == null)
			return null;

		IEditorInput editorInput = textEditor.getEditorInput();
		if (editorInput == null)
			return null;

		IFile file = editorInput.getAdapter(IFile.class);
		return file;
	}

}
