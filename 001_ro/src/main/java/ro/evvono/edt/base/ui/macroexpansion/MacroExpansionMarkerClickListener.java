/*
 * Handles a single click on an item of an annotation expansion control in the given editor. A
 * right-click on a marker annotation whose marker type equals the editor's configured macro marker
 * ID collapses that inline macro expansion. It looks up the annotation's position in the editor's
 * annotation model and hands it to a MacroCollapseInlineExpansionAction.
 */
package ro.evvono.edt.base.ui.macroexpansion;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.texteditor.MarkerAnnotation;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.hover.AnnotationExpansionControl;
import ro.evvono.dvt.ui.editor.hover.ISingleClickListener;
import ro.evvono.edt.base.ui.actions.MacroCollapseInlineExpansionAction;
import ro.evvono.edt.base.ui.editor.AbstractEEditor;

public class MacroExpansionMarkerClickListener implements ISingleClickListener{
	private AbstractEEditor fEditor;
	
	public MacroExpansionMarkerClickListener(AbstractEEditor editor)
	{
		fEditor=editor;
	
	}
	@Override
	public void singleClick(MouseEvent e){
		 AnnotationExpansionControl.Item item=(AnnotationExpansionControl.Item)((Widget)e.getSource()).getData();
		 // Button 3 is the right mouse button in SWT; the cast above assumes the widget's data is
		 // an expansion control item.
		 if(e.button==3&&item.fAnnotation instanceof  MarkerAnnotation){
			try{
				MarkerAnnotation markerAnnotation=(MarkerAnnotation)item.fAnnotation;
				  IMarker marker = markerAnnotation.getMarker();	
				 if (marker != null) {
					 if(marker.getType().equals(fEditor.getEPluginConfig().getMacroMarkerID())){
						 IAnnotationModel annotationModel=fEditor.getAnnotationModel();
						 Position position=annotationModel.getPosition(item.fAnnotation);
						 MacroCollapseInlineExpansionAction macroCollapseInlineExpansionAction=new MacroCollapseInlineExpansionAction(null, null, fEditor);
						 macroCollapseInlineExpansionAction.doReplacement(fEditor,position.offset+1);
					 }
				 }
			  }
			catch(Exception e1){
				// Failures are logged and not rethrown, so the click handler never throws.
				DVTLogger.INSTANCE.logError(e1);
			}
		  }
		 
	}

}
