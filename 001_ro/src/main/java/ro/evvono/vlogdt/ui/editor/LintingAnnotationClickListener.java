/*
 * Handles clicks on items of an annotation expansion control: a right click on a marker-backed
 * annotation reads the check name, project name and hit from the marker and opens that check
 * through ShowCheckAction.
 */
package ro.evvono.vlogdt.ui.editor;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.texteditor.MarkerAnnotation;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.hover.AnnotationExpansionControl;
import ro.evvono.dvt.ui.editor.hover.ISingleClickListener;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.ui.ShowCheckAction;

public class LintingAnnotationClickListener implements ISingleClickListener {

	@Override
	public void singleClick(MouseEvent e) {
		
		// The clicked widget's data is expected to be an expansion-control item; any other data
		// would make this cast fail.
		AnnotationExpansionControl.Item item = (AnnotationExpansionControl.Item) ((Widget) e.getSource()).getData();
		
		// right mouse button
		if (e.button == 3 && item.fAnnotation instanceof MarkerAnnotation) {
			MarkerAnnotation mAn = (MarkerAnnotation) item.fAnnotation;
			IMarker marker = mAn.getMarker();
			String checkName = marker.getAttribute("ro.evvono.vlogdt.linter.ui.LintingProblemsManager.CheckNameAttribute", null); //$NON-NLS-1$
			String projectName = marker.getAttribute("ro.evvono.vlogdt.linter.ui.LintingProblemsManager.ProjectNameAttribute", null); //$NON-NLS-1$
			OVMComplianceCheckHit hit = null;
			
			// If reading the hit fails, the error is logged and hit stays null, but the check is
			// still shown by name and project.
			try {
				hit = (OVMComplianceCheckHit) marker.getAttribute("ro.evvono.vlogdt.linter.ui.LintingProblemsManager.HitAttribute"); //$NON-NLS-1$
			} catch (CoreException e2) {
				DVTLogger.INSTANCE.logError(e2);
			}
			
			ShowCheckAction.doShowCheck(checkName, projectName, hit);
		}
		
	}

}
