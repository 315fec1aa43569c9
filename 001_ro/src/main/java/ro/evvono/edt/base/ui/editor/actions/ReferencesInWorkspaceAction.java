/*
 * Starts a background reference search for the language element under the editor cursor. run
 * checks the editor and document and reads the cursor offset. searchReferences then waits for
 * reparse jobs, resolves the element at that offset through the project's reflection model, and
 * asks the overridable getSearchScope for a scope. searchReferencesHelper builds the search input
 * and query and runs it. Subclasses narrow the search only by overriding getSearchScope;
 * everything else is shared. When no element can be resolved, the user sees an informational
 * dialog instead of results.
 */
package ro.evvono.edt.base.ui.editor.actions;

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
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.actions.IReferencesAction;
import ro.evvono.dvt.ui.search.RWSearchTypeEnum;
import ro.evvono.dvt.ui.search.TextSearchPageInput;
import ro.evvono.dvt.utils.DVTBuildUtils;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.RfEnum;
import ro.evvono.edt.base.model.reflection.RfMacro;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.semantic.RfStructQualifier;
import ro.evvono.edt.base.model.reflection.util.RfUtils;
import ro.evvono.edt.base.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.edt.base.ui.search.ReferenceSearchPageInput;
import ro.evvono.edt.base.ui.search.SearchQueryProvider;

/**
 * The action used to find the references in the workspace of currently selected/hovered element.
 */
public class ReferencesInWorkspaceAction extends ReferencesInWorkspaceActionCommon
		implements IReferencesAction {

	/**
	 * Supplies the reflection manager used to find the project model and is passed on to the query
	 * provider.
	 */
	protected IEPluginConfig fPluginConfig;

	public ReferencesInWorkspaceAction(ResourceBundle bundle, String prefix,
			ITextEditor editor, IEPluginConfig pluginConfig) {
		super(bundle, prefix, editor);
		fPluginConfig = pluginConfig;
	}

	/**
	 * Posted with asyncExec so the dialog is opened on the UI thread whatever thread calls this;
	 * it is skipped entirely in test mode so automated runs are not blocked by a modal dialog.
	 */
	protected void informationDialog() {
		if (TestHelper.isTestMode()) {
			return;
		}

		PlatformUI.getWorkbench().getDisplay()
				.asyncExec(new Runnable() {

					@Override
					public void run() {
						MessageDialog dialog = new MessageDialog(PlatformUI
								.getWorkbench().getActiveWorkbenchWindow()
								.getShell(), "Limited Operation", null,
								"The operation is unavailable on the current selection (the scope could not be determined). Please select another e Language element name or the same element from another location.",
								MessageDialog.INFORMATION,
								new String[] { "OK" }, 0);
						dialog.open();
					}
				});
	}

	@Override
	public void run() {
		ITextEditor editor = getTextEditor();
		// Each guard returns silently, with no dialog, because nothing can be searched without an
		// editor, a document and a cursor.
		if (editor == null) {
			return;
		}

		IDocumentProvider doc = editor.getDocumentProvider();
		if (doc == null) {
			return;
		}

		IDocument document = doc.getDocument(editor.getEditorInput());
		if (document == null) {
			return;
		}

		if (!(editor instanceof DVTEditor)) {
			return;
		}

		// Only DVTEditor exposes the cursor offset, which is why other editors were rejected just
		// above.
		int ix = ((DVTEditor) editor).getCursor();
		searchReferences(editor, document, ix);
	}

	/**
	 * Any exception is logged and turned into a null result, so callers get either the started
	 * query or null and never an exception.
	 */
	public ISearchQuery searchReferences(ITextEditor editor,
			IDocument document, int ix) {
		try {
			IProject project = getProject(editor);
			// A file outside the workspace has no project, so the search stops here without
			// showing the dialog.
			if (project == null) {
				return null;
			}

			// Waiting for reparse jobs first lets the element lookup below use an up-to-date model
			// rather than one from before recent edits.
			DVTBuildUtils.waitForAllBuildJobsDone(IDVTConstants.E_FAMILY_REPARSE);
			RfProject rfProject = fPluginConfig.getRfManager()
		      .getRfProject(project);
			if (rfProject == null) {
				return null;
			}
			
			// Both a missing match and a match with no named element lead to the same information
			// dialog.
			RfWNamedElementAndScope namedElementAndScope = RfUtils
					.getRfElementForSearch(rfProject, getFile(editor), document, ix, null);
			if (namedElementAndScope != null) {
				RfNamedElement elem = namedElementAndScope.getNamedElement();
				if (elem != null) {
						// getSourceFiles supplies the file-name patterns, and the scope is built
						// from those patterns; only this call differs between the workspace,
						// project and file variants.
						FileTextSearchScope scope = getSearchScope(
								getSourceFiles(rfProject), editor);
						return searchReferencesHelper(
								fPluginConfig, project, elem, scope, RWSearchTypeEnum.USAGES);
				} else {
					informationDialog();
					return null;
				}
			} else {
				informationDialog();
				return null;
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	/**
	 * Chooses what to search for: a macro that is not a preprocessing one is searched by the text
	 * of its string literal, a struct qualifier by the enum it refers to, and any other element by
	 * the element itself.
	 */
	public static ISearchQuery searchReferencesHelper(
			IEPluginConfig fPluginConfig, IProject project,
			RfNamedElement elem,
			FileTextSearchScope scope,
			RWSearchTypeEnum type) {
		try {
			TextSearchPageInput input;
			ISearchQuery query;
			if (elem instanceof RfMacro
					&& !((RfMacro) elem).isPreprocessing()) {
				input = new TextSearchPageInput(((RfMacro) elem)
						.getStringLiteral(), true, false, true, scope);
				query = new SearchQueryProvider(fPluginConfig,
						1,
						getSearchTypeConstant(elem), false, true, type
				).createQuery(input);
			} else if (elem instanceof RfStructQualifier) {
				// search for the enum of the qualifier
				RfEnum e = ((RfStructQualifier) elem).getEnum();
				input = new ReferenceSearchPageInput(e, true, false, true, scope);
				query = new SearchQueryProvider(fPluginConfig,
						1,
						getSearchTypeConstant(e), false, true, type
				).createQuery(input);
			} else {
				input = new ReferenceSearchPageInput(elem, true, false, true,
						scope);
				query = new SearchQueryProvider(fPluginConfig,
						1,
						getSearchTypeConstant(elem), false, true, type
				).createQuery(input);
			}

			// A null query is returned as is without being scheduled.
			if (query != null) {
				NewSearchUI.runQueryInBackground(query);
			}
	    return query;
		} catch (OperationCanceledException e) {
			// do nothing
		}
		// Reached only after cancellation, which is reported to the caller as null; other
		// exceptions propagate.
		return null;
	}

	/**
	 * Default scope covers the whole workspace, filtered by the given file patterns.
	 */
	protected FileTextSearchScope getSearchScope(String[] extensions,
			ITextEditor editor) {
		return FileTextSearchScope.newWorkspaceScope(extensions, false);
	}

	protected IProject getProject(ITextEditor editor) {
		IFile file = getFile(editor);
		if (file == null) {
			return null;
		}
		return file.getProject();
	}

	/**
	 * Returns null when there is no editor, no input, or the input cannot be adapted to a
	 * workspace file, for example a file opened from outside the workspace.
	 */
	protected IFile getFile(ITextEditor editor) {
		if (editor == null) {
			return null;
		}

		IEditorInput editorInput = editor.getEditorInput();
		if (editorInput == null) {
			return null;
		}

		return editorInput.getAdapter(IFile.class);
	}

	public ISearchQuery searchReferences(ITextEditor editor,
			IDocument document, int ix, boolean useDialog) {
		return searchReferences(editor, document, ix);
	}
}
