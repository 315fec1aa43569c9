package ro.evvono.vlogdt.linter.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.vlogdt.linter.CheckStatus;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceChecksUtil;
import ro.evvono.vlogdt.linter.standard.checks.OVMComplianceManualCheck;
import ro.evvono.vlogdt.linter.waivers.WaiverStatus;

/**
 * Images and texts that the checks view and the waivers editor show for categories, checks, hits
 * and waivers.
 */
public class OVMComplianceChecksUtilUI {

	/**
	 * The image of a category, check or hit with the given status. The checks tree's Summary item
	 * (a string) has the summary image.
	 */
	public static Image getImage(Object element, CheckStatus status) {
		// Any String is taken as the Summary item and gets the summary image whatever the status.
		if (element instanceof String) {
			return DVTImages.imageCache.getImage(DVTImages.OVM_SUMMARY);
		}
		return DVTImages.imageCache.getImage(getStatusImage(status));
	}

	/**
	 * The image of a waiver status: a waiver that disables its failures has the disabled image, the
	 * others the image of the status they give; NONE has no image.
	 */
	public static Image getImage(WaiverStatus status) {
		// Switching on a null status throws NullPointerException.
		switch (status) {
		case DISABLE:
			return DVTImages.imageCache.getImage(DVTImages.OVM_STATUS_DISABLED);
		case INFO:
			return DVTImages.imageCache.getImage(DVTImages.OVM_STATUS_INFO);
		case WARNING:
			return DVTImages.imageCache.getImage(DVTImages.OVM_STATUS_WARNING);
		case ERROR:
			return DVTImages.imageCache.getImage(DVTImages.OVM_STATUS_ERROR);
		// NONE, and any value not listed, gives no image, so callers must accept null.
		default:
			return null;
		}
	}

	/**
	 * The status of a check as the details pane shows it, e.g. "Warning (3 failures)"; a manual
	 * check has no failure count.
	 */
	public static String getDetailsText(OVMComplianceCheck check) {
		CheckStatus status = OVMComplianceChecksUtil.computeStatus(check);
		// The enum name is shown with only its first letter capitalized: WARNING becomes
		// "Warning".
		String text = status.name().charAt(0) + status.name().substring(1).toLowerCase();
		// Manual, passed and disabled checks show no count, e.g. "Passed"; the others read like
		// "Error (2 failures)".
		if (check instanceof OVMComplianceManualCheck || status == CheckStatus.PASSED || status == CheckStatus.DISABLED) {
			return text;
		}
		return text + " (" + check.getVisibleHitCount() + " failures)";
	}

	/**
	 * The text of a checks tree item: the Summary item itself, a category's name, a check's name.
	 */
	public static String getTreeText(Object element) {
		if (element instanceof OVMComplianceCategory) {
			return ((OVMComplianceCategory) element).getName();
		}
		if (element instanceof OVMComplianceCheck) {
			return ((OVMComplianceCheck) element).getName();
		}
		// A null element gives an empty text instead of throwing.
		return element == null ? "" : element.toString();
	}

	private static ImageDescriptor getStatusImage(CheckStatus status) {
		switch (status) {
		case ERROR:
			return DVTImages.OVM_STATUS_ERROR;
		case WARNING:
			return DVTImages.OVM_STATUS_WARNING;
		case INFO:
			return DVTImages.OVM_STATUS_INFO;
		case PASSED:
			return DVTImages.OVM_STATUS_PASSED;
		default:
			// DISABLED and any status not listed get the disabled image.
			return DVTImages.OVM_STATUS_DISABLED;
		}
	}
}
