/*
 * Implements an editor action that opens a UML struct diagram for the struct or struct layer under
 * the cursor. run follows the editor input to its file, project, document and cursor offset, then
 * looks up the reflection project and the file's module and resolves the named element at that
 * offset. A subtype element is replaced by the matching subtype layer of its struct. Only a target
 * that EUMLModel accepts as a struct or layer gets a diagram built and opened. A missing step
 * makes the action return quietly, and exceptions are logged rather than thrown.
 */
package ro.evvono.edt.base.ui.editor.actions;

import java.util.Collections;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.diagrams.uml.UMLDiagram;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.diagrams.uml.EUMLHelper;
import ro.evvono.edt.base.diagrams.uml.model.EUMLModel;
import ro.evvono.edt.base.model.reflection.Determinant;
import ro.evvono.edt.base.model.reflection.RfModule;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfStructLayer;
import ro.evvono.edt.base.model.reflection.semantic.RfSubtypeElement;
import ro.evvono.edt.base.model.reflection.util.RfUtils;
import ro.evvono.edt.base.model.reflection.util.RfWNamedElementAndScope;

public class ShowDiagramAction extends BaseRfAction 
{
	public ShowDiagramAction(ResourceBundle bundle, String prefix, ITextEditor editor,IEPluginConfig pluginConfig)
	{
		super(bundle, prefix, editor,pluginConfig);
		setImageDescriptor(DVTImages.DIAGRAMS);
	}
	
	@Override
	public void run()
	{
		try
		{
			IEditorInput iei = getTextEditor().getEditorInput();
			if(iei == null)
				return;
			
			IFile file = iei.getAdapter(IFile.class);
			if(file == null)
				return;
		
			IProject project = file.getProject();
			if(project == null)
				return;
			
			IDocument document = getDocument(getTextEditor());
			if(document == null)
				return;
			
			int offset = ((DVTEditor)getTextEditor()).getCursor();
			
			RfProject rfProject = fPluginConfig.getRfManager().getRfProject(project);
			if(rfProject == null)
				return;
			
			// The module only has to exist: a file the reflection project holds no module for gets
			// no diagram.
			RfModule rfModule = rfProject.getModule(file);
			if(rfModule == null)
				return;
			
			RfWNamedElementAndScope nep = RfUtils.getRfElement(rfProject,file,document,offset,false);
			if(nep == null)
				return;
			
			RfNamedElement target = nep.getNamedElement();
			// handle when you click a full declared subtype element 
			// For example if you have a base class A with 2 subtypes B and C
			// and you click the B class you will want to show the diagram 
			// for B structure instead of diagram for A struct 
			Object diagramTarget = null;
			if(target instanceof RfSubtypeElement){
				Determinant subtypeDeterminant = ((RfSubtypeElement) target).getSubtypeDeterminant();
				RfStruct struct = ((RfSubtypeElement) target).getStruct();
				// Need to get the right layer so search among subtypes
				for (RfStructLayer subtypeLayer : struct.getSubTypeLayers())
				{
					// Null layers are skipped and the loop does not stop at a match, so if several
					// layers have an equal determinant the last one wins; if none matches,
					// diagramTarget stays null.
					if(subtypeLayer != null) 
					{
						if(subtypeLayer.getDeterminant().equals(subtypeDeterminant)) 
						{
							diagramTarget = subtypeLayer;
						}
					}
				}
			}
			else
			{
				diagramTarget = target;
			}
			
			// This is the one filter on the chosen target; an element that is neither a struct nor
			// a layer ends the action here.
			if (!EUMLModel.isStructOrLayer(diagramTarget))
				return;
			
			// The diagram is built from a one-element set that holds the chosen target; a null
			// result opens no editor.
			UMLDiagram umlDiagram = EUMLHelper.INSTANCE.makeStructDiagramFor(Collections.singleton(diagramTarget),
					project, fPluginConfig);
			
			if(umlDiagram != null)
			{
				EUMLHelper.INSTANCE.openUMLDiagramEditor(umlDiagram);
			}
		}
		catch (Exception e) 
		{
			// Every exception inside the action is logged here, so no failure reaches the caller
			// of run.
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Returns null at the first missing link, in order: editor, document provider, editor input.
	 */
	private IDocument getDocument(ITextEditor _editor)
	{
		if(_editor == null)
    		return null;
    	
    	IDocumentProvider documentProvider = _editor.getDocumentProvider();
    	if(documentProvider == null)
    		return null;
    	
      	IEditorInput iei = _editor.getEditorInput();
      	if(iei == null)
      		return null;
      	return documentProvider.getDocument(iei);
	}
	
}
