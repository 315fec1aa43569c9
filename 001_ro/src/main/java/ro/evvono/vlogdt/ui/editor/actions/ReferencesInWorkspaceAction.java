/*
 * Finds the Verilog element under the editor cursor and starts a background search for its
 * references. run checks the editor, its document provider and document, reads the cursor offset
 * from a DVTEditor and passes it to searchReferences. searchReferences waits for reparse jobs,
 * resolves the element (falling back to a macro), unwraps instance lists to their type, picks a
 * scope and design path, and wraps everything in a ReferenceSearchPageInput.
 * searchReferencesHelper turns that input into a query and runs it. Subclasses narrow the file
 * scope through getSearchScope and replace the failure message through informationDialog.
 */
package ro.evvono.vlogdt.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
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
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.actions.IReferencesAction;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManager;
import ro.evvono.dvt.ui.search.BaseReferencesInWorkspaceAction;
import ro.evvono.dvt.ui.search.RWSearchTypeEnum;
import ro.evvono.dvt.utils.DVTBuildUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.util.RfBatchUtils;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.model.reflection.util.VlogRfReferencesUtils;
import ro.evvono.vlogdt.ui.search.ReferenceSearchPageInput;
import ro.evvono.vlogdt.ui.search.SearchQueryProvider;

/**
 * The Class ReferencesInWorkspaceAction.
 */
public class ReferencesInWorkspaceAction extends
		BaseReferencesInWorkspaceAction implements IReferencesAction {

	/**
	 * Instantiates a new references in workspace action.
	 * 
	 * @param bundle
	 *            the bundle
	 * @param prefix
	 *            the prefix
	 * @param editor
	 *            the editor
	 */
	public ReferencesInWorkspaceAction(ResourceBundle bundle, String prefix,
			ITextEditor editor) {
		super(bundle, prefix, editor);
	}

	protected void informationDialog() {

		// In test mode no dialog is opened, so automated runs never wait on a modal window.
		if (TestHelper.isTestMode()) {
			return;
		}

		// asyncExec queues the dialog on the display thread and returns at once, so the caller is
		// not held until the user closes it; SWT widgets must be created on that thread.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {

			@Override
			public void run() {
				MessageDialog dialog = new MessageDialog(
						PlatformUI.getWorkbench().getActiveWorkbenchWindow()
								.getShell(),
						"Limited Operation",
						null,
						"The operation is unavailable on the current selection (the scope could not be determined). Please select another Verilog Language element name or the same element from another location.",
						MessageDialog.INFORMATION, new String[] { "OK" }, 0);
				dialog.open();
			}

		});

	}

	@Override
    public void run() {

		ITextEditor textEditor = getTextEditor();
		if (textEditor == null) {
			return;
		}

		IDocumentProvider documentProvider = textEditor.getDocumentProvider();
		if (documentProvider == null) {
			return;
		}

		IDocument document = documentProvider.getDocument(textEditor
				.getEditorInput());
		if (document == null) {
			return;
		}

		// Only a DVTEditor has getCursor, and searchReferences later casts the editor to DVTEditor
		// as well.
		if (!(textEditor instanceof DVTEditor)) {
			return;
		}

		int offset = ((DVTEditor) textEditor).getCursor();

		searchReferences(textEditor, document, offset, false);
	}

	/**
	 * Returns the query that was started, or null when any lookup fails, no element is found, or
	 * an exception occurs; exceptions are logged, not rethrown. includeDeclarations is passed
	 * unchanged to the query.
	 */
	public ISearchQuery searchReferences(ITextEditor textEditor,
			IDocument document, int offset, boolean includeDeclarations) {

		try {

			IResource resouce = textEditor.getAdapter(IResource.class);
			if (resouce == null) {
				return null;
			}

			IProject project = resouce.getProject();
			if (project == null) {
				return null;
			}

			// Waiting for Verilog reparse jobs first makes the element lookup below use a model
			// built from the current text.
			DVTBuildUtils.waitForAllBuildJobsDone(IDVTConstants.VLOG_FAMILY_REPARSE);

			RfProject rfProject = RfManager.getInstance().getRfProject(project);
            if (rfProject == null) {
                return null;
            }

            IRfNamedElement namedElement = null;

			
			IRfNamedElementAndScope namedElementAndScope = RfUtils.getNamedElementAndScope(rfProject, textEditor, document, offset);
			if (namedElementAndScope != null)
                namedElement = namedElementAndScope.getIRfNamedElement();

			// Fall back to a macro at the cursor position
			if (namedElement == null) {
				// The parser path serves only as a guard: the macro lookup runs only for a
				// resource that maps to one, and the cast below expects that resource to be an
				// IFile.
				ParserPath parserFile = DVTFileUtils.getInstance()
						.toParserPath(resouce);
				if (parserFile == null) {
					return null;
				}
				namedElement = RfUtils.findMacroInFile(rfProject, (IFile) resouce,
						document, offset);

			}

			// In Xpl mode the dialog is skipped but the search still ends with null.
			if (namedElement == null) {
			    if (!TestHelper.isXplMode())
		            informationDialog();
				return null;
			}

			// An instance list is replaced by its associated type, repeatedly while the result is
			// still an instance list; a null type ends the search with the dialog.
			while (namedElement instanceof RfInstance.RfInstanceList) {
				namedElement = ((RfInstance.RfInstanceList) namedElement)
						.getAssociatedType();

				if (namedElement == null) {
				    if (!TestHelper.isXplMode())
			            informationDialog();
					return null;
				}
			}

			// The scope is workspace-wide here, only the current file in ReferencesInFileAction,
			// and null in ReferencesInProjectAction.
			FileTextSearchScope searchScope = getSearchScope(getSourceFiles(rfProject), textEditor);

			
			// The associated scope wins over the plain scope; for an element found through the
			// macro fallback both are absent and scopeElement stays null.
			IRfScopeElement scopeElement = null;
            if (namedElementAndScope != null)
                if (namedElementAndScope.getAssocScope() != null)
                    scopeElement = namedElementAndScope.getAssocScope();
                else 
                    scopeElement = namedElementAndScope.getScope();
            
            // The cast assumes a DVTEditor; with any other editor the ClassCastException lands in
            // the catch below and the method returns null.
            ElementPath exactDesignContext = DesignPathManager.getInstance().findElementPathAt((DVTEditor)textEditor, offset, 
                    namedElement, scopeElement, false, false, true);
            
			ReferenceSearchPageInput input = new ReferenceSearchPageInput(namedElement, scopeElement,
			        exactDesignContext,
					true,
					false,
					true,
					searchScope,
					VlogRfReferencesUtils.getSearchedStringFromOffset(document,
							offset));
			
			// Usages search; includeDeclarations decides whether declarations are added to the
			// results.
			return searchReferencesHelper(input, includeDeclarations, project, RWSearchTypeEnum.USAGES);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return null;
	}

    /**
     * Static so other actions can run a prepared input. The project is set on the input before the
     * query is built. A null query is returned without running anything, cancellation returns
     * null, and other exceptions pass to the caller.
     */
    public static ISearchQuery searchReferencesHelper(ReferenceSearchPageInput input, boolean includeDeclarations, IProject project, RWSearchTypeEnum searchRWType) {
        try {
        	input.setProject(project);
            ISearchQuery query = new SearchQueryProvider(1, 6, includeDeclarations,
                    true, false, false, searchRWType).createQuery(input);
            if (query != null)
                NewSearchUI.runQueryInBackground(query);
            return query;
        } catch (OperationCanceledException e) {
            return null;
        }
    }

	/**
	 * Gets the search scope.
	 * 
	 * @param textEditor
	 *            the text editor
	 * @return the search scope
	 */
	protected FileTextSearchScope getSearchScope(String[] fileExtensions,
			ITextEditor textEditor) {
		// The boolean is FileTextSearchScope's includeDerived flag, so derived resources are left
		// out.
		return FileTextSearchScope.newWorkspaceScope(fileExtensions, false);
	}

	/**
	 * Gets the project.
	 * 
	 * @param textEditor
	 *            the text editor
	 * @return the project
	 */
	protected IProject getProject(ITextEditor textEditor) {
		// Null when the editor input is not backed by a workspace file.
		IFile file = getFile(textEditor);
		if (file == null) {
			return null;
		}

		return file.getProject();
	}

	/**
	 * Gets the file.
	 * 
	 * @param textEditor
	 *            the text editor
	 * @return the file
	 */
	protected IFile getFile(ITextEditor textEditor) {
		// A null editor, a null input, or an input that does not adapt to IFile each give null.
		if (textEditor == null) {
			return null;
		}

		IEditorInput editorInput = textEditor.getEditorInput();
		if (editorInput == null) {
			return null;
		}

		return editorInput.getAdapter(IFile.class);
	}
}
