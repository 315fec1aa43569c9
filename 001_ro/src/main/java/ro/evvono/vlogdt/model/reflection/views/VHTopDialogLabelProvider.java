/*
 * Labels history items in the dialog that picks a top element for the Verification Hierarchy View,
 * either as one label or as two columns. The name prefers the class factory register id and falls
 * back to the path's element name. In column 0 it is followed by the element's full name when the
 * item is marked already registered. The second column describes the runtime elaboration snapshot
 * and its timestamp. Placeholder items show their name in column 0 only, and other elements get
 * empty text.
 */
package ro.evvono.vlogdt.model.reflection.views;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.DummyTopSelectionHistoryItem;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmBase;

public class VHTopDialogLabelProvider extends VlogLabelProvider {

	@Override
	public Image getImage(Object element) {
		if (!(element instanceof VHHistoryItem)) {
			return DVTImages.imageCache.get(DVTImages.NONE);
		}

		String projectName = ((VHHistoryItem) element).getProjectName();
		// The project and path go straight to the lookup here; imageFor turns a null result into
		// the NONE image.
		final IProject project = Utils.getBatchProjectFor(projectName);

		RfElementPath objectQName = ((VHHistoryItem) element).getObjectQName();
		final RfXvmBase obj = RfVHUtils.findXvmObject(project, objectQName);
		return VHLabelImageCommon.imageFor(obj);
	}
	
	@Override
	public String getText(Object element) {

		if (element == null || !(element instanceof VHHistoryItem)) {
			return "";
		}
		
		RfElementPath objectQName = ((VHHistoryItem)element).getObjectQName();
		if (!RfElementPath.isValid(objectQName)) {
			return "";
		}

		String result = null;
		
		IRfNamedElement ne = objectQName.toNamedElement(((VHHistoryItem)element).getProject());
		// Classes show their factory register id when one can be computed; otherwise the path's
		// element name is used.
		if (ne instanceof RfClass) {
			result = ((RfClass)ne).computeXVMFactoryRegisterId(); 
		}
		
		if (result == null) {
			result = objectQName.getElementName();
		}
		
		// Items carrying an elaboration model get a "[>]" prefix; for example, "my_test" becomes
		// "[>]my_test".
		if (((VHHistoryItem)element).hasUVMElabModel()) {
			result = "[>]" + result;
		}
		
		return result;
	}
	
	/**
	 * Builds a string of n spaces; n of zero or less gives an empty string.
	 */
	private String indent(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(" ");
		}
		
		return sb.toString();
	}
	
	@Override
	public String getColumnText(Object element, int columnIndex) {
		// Placeholder rows fill only the name column.
		if (element instanceof DummyTopSelectionHistoryItem) {
			return columnIndex == 0 ? ((DummyTopSelectionHistoryItem)element).getElementName() : "";
		}
		
		if (element == null || !(element instanceof VHHistoryItem)) {
			return "";
		}
		
		VHHistoryItem vhHistoryItem = (VHHistoryItem) element;
		
		RfElementPath objectQName = vhHistoryItem.getObjectQName();
		if (!RfElementPath.isValid(objectQName)) {
			return "";
		}
		
		IProject project = ((VHHistoryItem)element).getProject();
		
		if (columnIndex == 0) {
			IRfNamedElement ne = objectQName.toNamedElement(project);
			
			String result = null;

			if (ne instanceof RfClass) {
				result = ((RfClass)ne).computeXVMFactoryRegisterId(); 
			}
			
			if (result == null) {
				result = objectQName.getElementName();
			}
			
			// Appends " [! ", the element's full name label and " ]", but only when the element
			// resolved; an unresolved element leaves the name as it is.
			if (vhHistoryItem.isXvmAlreadyRegistered() && ne != null) {
				result += " [! " + ne.getFullNameLabel() + " ]";
			}

			return result;
		}

		if (columnIndex == 1) {
			if (vhHistoryItem.hasUVMElabModel()) {

				// An item with an elaboration model but no status shows a fixed note in place of a
				// timestamp.
				if (vhHistoryItem.getUvmElabStatus() == null) {
					return "unknown elab status";
				}

				// Only SUCCESS counts as a good snapshot; any other status uses the failed text.
				// The success text ends in "@" with no trailing space, and the failed text ends in
				// "@ ".
				return ((vhHistoryItem.getUvmElabStatus() == VHHistoryItemUVMElabStatus.SUCCESS) ? "runtime elab snapshot @" : "runtime elab failed snapshot @ ") 
					+ vhHistoryItem.getTimestamp();
 			}
			
			return "";
		}
		
		return "";
	}

}
