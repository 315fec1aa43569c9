/*
 * Finds where the e Language element under the editor cursor is read, and runs that search across
 * the workspace. run gathers the editor, document and cursor offset, then searchReaders resolves
 * the project and its reflection model, waits for reparsing, maps the offset to a named element
 * and hands it to the static searchReadersHelper. The helper builds a query through
 * SearchQueryProvider and starts it in the background. When no element can be resolved, an
 * informational dialog is posted instead, and the query or null is returned to the caller.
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
import ro.evvono.dvt.ui.search.BaseReferencesInWorkspaceAction;
import ro.evvono.dvt.ui.search.RWSearchTypeEnum;
import ro.evvono.dvt.utils.DVTBuildUtils;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.RfArg;
import ro.evvono.edt.base.model.reflection.RfEnum;
import ro.evvono.edt.base.model.reflection.RfEvent;
import ro.evvono.edt.base.model.reflection.RfField;
import ro.evvono.edt.base.model.reflection.RfMacro;
import ro.evvono.edt.base.model.reflection.RfMethod;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfType;
import ro.evvono.edt.base.model.reflection.RfVar;
import ro.evvono.edt.base.model.reflection.semantic.RfStructQualifier;
import ro.evvono.edt.base.model.reflection.util.RfUtils;
import ro.evvono.edt.base.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.edt.base.ui.search.ReferenceSearchPageInput;
import ro.evvono.edt.base.ui.search.SearchQueryProvider;

public class ShowReadersUsagesAction extends BaseReferencesInWorkspaceAction implements IReferencesAction {
	
	/**
	 * Supplies the reflection manager used to find the project model, and is passed on to each
	 * SearchQueryProvider.
	 */
	protected IEPluginConfig fPluginConfig;

	public ShowReadersUsagesAction(ResourceBundle bundle, String prefix, ITextEditor editor, IEPluginConfig pluginConfig) {
		super(bundle, prefix, editor);
		fPluginConfig = pluginConfig;
	}

	/**
	 * Posts the notice with asyncExec so it opens on the UI thread without blocking the caller; in
	 * test mode nothing is shown, so automated runs do not stop on a modal dialog.
	 */
	protected void informationDialog() {
		if (TestHelper.isTestMode()) {
			return;
		}
		
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
			MessageDialog dialog = new MessageDialog(
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
					"Limited Operation", null,
					"The operation is unavailable on the current selection (the scope could not be determined). Please select another e Language element name or the same element from another location.",
					MessageDialog.INFORMATION, new String[] { "OK" }, 0);
			dialog.open();
		});
	}

	/**
	 * Each guard returns silently, so a missing editor, document provider or document, or an
	 * editor that is not a DVTEditor, makes the action do nothing; only a DVTEditor supplies the
	 * cursor offset.
	 */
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
		IDocument document = documentProvider.getDocument(textEditor.getEditorInput());
		if (document == null) {
			return;
		}
		if (!(textEditor instanceof DVTEditor)) {
			return;
		}
		int offset = ((DVTEditor) textEditor).getCursor();

		searchReaders(textEditor, document, offset);
	}

	public ISearchQuery searchReaders(ITextEditor textEditor, IDocument document, int offset) {
		try {

			IProject project = getProject(textEditor);
			if (project == null) {
				return null;
			}

			// Blocks until the reparse job family finishes, so the model lookup below sees the
			// current state of the sources.
			DVTBuildUtils.waitForAllBuildJobsDone(IDVTConstants.E_FAMILY_REPARSE);

			RfProject rfProject = fPluginConfig.getRfManager().getRfProject(project);
			if (rfProject == null) {
				return null;
			}
			
			// A null wrapper and a wrapper with no element both lead to the dialog; only a
			// resolved element reaches the search.
			RfWNamedElementAndScope wRfElementAndScope = RfUtils.getRfElementForSearch(rfProject, getFile(textEditor), document, offset, null);
			if ( wRfElementAndScope != null) {
				RfNamedElement rfNamedElement = wRfElementAndScope.getNamedElement();
				if(rfNamedElement != null){
					// The scope spans the whole workspace but only files matching the project's
					// source file patterns.
					FileTextSearchScope searchScope = this.getSearchScope(getSourceFiles(rfProject));
					return searchReadersHelper(fPluginConfig, rfNamedElement, searchScope, RWSearchTypeEnum.READERS);
				}else{
					informationDialog();
					return null;
				}
			}else{
				informationDialog();
				return null;
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return null;
	}
	
	/**
	 * Static so other callers can reuse it with their own scope and search type. A struct
	 * qualifier is not searched itself: its enum is substituted, and the type code comes from that
	 * enum. A created query is started with runQueryInBackground, which runs it as a job and shows
	 * results in the search view; cancellation during creation returns null and starts nothing.
	 */
	public static ISearchQuery searchReadersHelper(IEPluginConfig pluginConfig, RfNamedElement rfNamedElement, FileTextSearchScope searchScope, RWSearchTypeEnum searchTypeEnum) {

		try {
			ISearchQuery searchQuery = null;
			if (rfNamedElement instanceof RfStructQualifier) {
				RfStructQualifier rfStructQualifier = (RfStructQualifier) rfNamedElement;
				RfEnum rfEnum = rfStructQualifier.getEnum();
				ReferenceSearchPageInput input = new ReferenceSearchPageInput(rfEnum, true, false, true, searchScope);
	
				searchQuery = new SearchQueryProvider(pluginConfig, 1, getSearchTypeConstant(rfEnum), false, true, searchTypeEnum).createQuery(input);
			} else {
	
				ReferenceSearchPageInput input = new ReferenceSearchPageInput(rfNamedElement, true, false, true, searchScope);
				searchQuery = new SearchQueryProvider(pluginConfig, 1, getSearchTypeConstant(rfNamedElement), false, true, searchTypeEnum).createQuery(input);
			}
	
			if (searchQuery != null) {
				NewSearchUI.runQueryInBackground(searchQuery);
			}
			return searchQuery;
		} catch (OperationCanceledException e) {
			// nothing to do
		}
		return null;
	}

	/**
	 * newWorkspaceScope treats the array as file name patterns; false leaves derived resources
	 * out.
	 */
	protected FileTextSearchScope getSearchScope(String[] fileExtensions) {
		return FileTextSearchScope.newWorkspaceScope(fileExtensions, false);
	}

	/**
	 * Checks run top to bottom and the first match wins, so an element that is an instance of
	 * several listed types gets the code of the earliest; anything unmatched gets 9.
	 */
	public static int getSearchTypeConstant(RfNamedElement relement) {
		int searchType;

		if (relement instanceof RfType) {
			searchType = 0;
		} else if (relement instanceof RfEvent) {
			searchType = 3;
		} else if (relement instanceof RfMacro) {
			searchType = 5;
		} else if (relement instanceof RfField) {
			searchType = 2;
		} else if (relement instanceof RfMethod) {
			searchType = 1;
		} else if (relement instanceof RfArg) {
			searchType = 11;
		} else if (relement instanceof RfVar) {
			searchType = 10;
		} else if (relement instanceof RfEnum) {
			searchType = 12;
		} else if (relement instanceof RfStruct) {
			searchType = 13;
		} else {
			searchType = 9;
		}
		return searchType;
	}
	
	/**
	 * Null when the editor input does not adapt to a workspace file.
	 */
	protected IProject getProject(ITextEditor textEditor) {

		IFile file = getFile(textEditor);
		if (file == null) {
			return null;
		}
		return file.getProject();
	}
	
	protected IFile getFile(ITextEditor textEditor) {

		if (textEditor == null) {
			return null;
		}
		IEditorInput input = textEditor.getEditorInput();
		if (input == null) {
			return null;
		}

		// Inputs not backed by an IFile adapt to null, which makes getProject return null and ends
		// the search early.
		IFile file = input.getAdapter(IFile.class);
		return file;
	}

	/**
	 * The IReferencesAction entry point, which runs the readers search for the given document and
	 * offset.
	 */
	public ISearchQuery searchReferences(ITextEditor textEditor, IDocument document, int offset, boolean includeDeclarations) {
		return searchReaders(textEditor, document, offset);
	}
	
}
