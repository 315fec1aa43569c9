/*
 * Implements an editor action that resolves the element under the cursor to an event and starts a
 * workspace search for that event's emitters. run gathers the document, cursor offset, resource
 * and project from the active DVTEditor, waits for reparse jobs, and gets the reflection project
 * through fPluginConfig. showEmittersTest does the same from a caller-supplied editor, document
 * and offset. Both reach findNamedElementAndShowEmitters, which accepts events or event methods,
 * narrows them to an event and passes it with the plugin config to the static showEmitters.
 * Rejected selections get an information dialog outside test mode and a null result.
 */
package ro.evvono.edt.base.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.IDocument;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.search.ui.IBaseShowEmittersAction;
import ro.evvono.dvt.utils.DVTBuildUtils;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.util.RfUtils;
import ro.evvono.edt.base.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.edt.base.ui.search.EmittersSearchQuery;
import ro.evvono.edt.base.utils.Utils;

public class ShowEmittersAction extends ReferencesInWorkspaceAction implements IBaseShowEmittersAction
{
	public ShowEmittersAction(ResourceBundle bundle, String prefix, ITextEditor editor,IEPluginConfig config)
	{
		super(bundle, prefix, editor,config);
		setImageDescriptor(DVTImages.OUTLINE_EVENT);
	}
	
	
	/**
	 * The event argument is not used; this behaves like calling run directly.
	 */
	public void runWithEvent(Event event)
	{
		run();
	}
	
	
	/**
	 * Displays information dialog only in GUI mode
	 */
	protected void informationDialog()
	{
		// Under test mode the method returns before queuing anything, so tests see only the null
		// result.
		if(TestHelper.isTestMode() == true)
			return;
		// The dialog is opened asynchronously on the UI thread
		PlatformUI.getWorkbench().getDisplay().asyncExec(()->
		{	
				// The lambda is queued with asyncExec, so the caller has already returned null
				// before this dialog opens; OK at index 0 is the default button.
				MessageDialog dialog = new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
            		"Operation not Available", 
            		null,
            		"The operation is not available on the current selection.\nPlease select an event to use Show Emitters.", 
            		MessageDialog.INFORMATION, 
            		new String[] { "OK" }, 
            		0);
				dialog.open();	
		});	
	}
	
	/**
	 * Each missing piece (editor, provider, document, resource, project, reflection project) ends
	 * the action silently, with no dialog.
	 */
	public void run()
	{
		ITextEditor textEditor = getTextEditor();
		if(textEditor == null)
			return;
		
		IDocumentProvider documentProvider = textEditor.getDocumentProvider();
		if(documentProvider == null)
			return;
		
		IDocument document = documentProvider.getDocument(textEditor.getEditorInput());
		if(document == null)
			return;
		
		// Must precede the cast on the next line, since the cursor offset is only available from a
		// DVTEditor.
		if((textEditor instanceof DVTEditor) == false)
			return;
		
		int offset = ((DVTEditor)textEditor).getCursor();
		
		IResource resouce = textEditor.getAdapter(IResource.class);
		if(resouce == null)
			return;
		
		IProject project = resouce.getProject();
		if(project == null)
			return;
		
		// Blocks until jobs of the reparse family finish, so the lookup below runs against the
		// model they produce.
		DVTBuildUtils.waitForAllBuildJobsDone(IDVTConstants.E_FAMILY_REPARSE);
		
		RfProject rfProject = fPluginConfig.getRfManager().getRfProject(project);
		if(rfProject == null)
			return;
		
		findNamedElementAndShowEmitters(rfProject,textEditor,document,offset,resouce);
	}
	
	/**
	 * Returns the started query for inspection; any exception is swallowed and returned as null,
	 * the same as an unsupported selection.
	 */
	public ISearchQuery showEmittersTest(ITextEditor textEditor, IDocument document, int offset)
	{
		try
		{
			IResource resouce = textEditor.getAdapter(IResource.class);
			if(resouce == null)
				return null;
			
			IProject project = resouce.getProject();
			if(project == null)
				return null;
			
			DVTBuildUtils.waitForAllBuildJobsDone(IDVTConstants.E_FAMILY_REPARSE);
			RfProject rfProject = fPluginConfig.getRfManager().getRfProject(project);
			if(rfProject == null)
				return null;
			
			return findNamedElementAndShowEmitters(rfProject,textEditor,document,offset,resouce);
		}
		catch(Exception ex)
		{
			return null;
		}
	}
	
	private ISearchQuery findNamedElementAndShowEmitters(RfProject rfProject, ITextEditor textEditor, IDocument document, int offset,IResource resource)
	{
		IRfNamedElement namedElement = null;
		
		RfWNamedElementAndScope nep = RfUtils.getRfElement(rfProject,textEditor,document,offset,false);
		if(nep != null)
			namedElement = nep.getIRfNamedElement();
		
		if(namedElement == null)
		{
			informationDialog();
			return null;
		}
		
		// Only events and event methods pass this gate; anything else shows the dialog and returns
		// null.
		if(Utils.isEventOrEventMethod(namedElement) == false)
		{
			informationDialog();
			return null;
		}
		
		// The element is narrowed to its event; a null result is rejected the same way, so
		// showEmitters always receives a non-null element.
		namedElement = Utils.findEventOfMethod((RfNamedElement)namedElement);
		if(namedElement == null)
		{
			informationDialog();
			return null;
		}
		
		return showEmitters((RfNamedElement)namedElement,fPluginConfig);
	}
	
	
	/**
	 * Public static entry point that runs the emitters search in the background
	 */
	public	static ISearchQuery showEmitters(RfNamedElement event, IEPluginConfig pluginConfig)
	{
		// The query is built with the plugin config as well as the event, runs as a background
		// job, and this same instance is returned.
		EmittersSearchQuery query = new EmittersSearchQuery(pluginConfig,event);
		NewSearchUI.runQueryInBackground(query);
		return query;
	}
}
