/*
 * Builds the label and icon of one file entry in the refactoring change preview. The label is the
 * file's full workspace path, with a read-only marker added when the file cannot be written on
 * disk. ETextFileChange creates these nodes for itself, which keeps the casts below valid.
 */
package ro.evvono.edt.base.ui.refactor;

import java.io.File;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ltk.core.refactoring.TextEditBasedChange;
import org.eclipse.ltk.ui.refactoring.TextEditChangeNode;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.ui.DVTImages;

/**
 * TextEditChangeNode for the e language
 */
public class ETextEditChangeNode extends TextEditChangeNode {

	public ETextEditChangeNode(TextEditBasedChange change) {
		super(change);
	}

	@Override
	public String getText() {
		String readOnly = "";
		// The disk check runs only when the "showReadOnlyDecorators" preference is on. When it
		// runs and File.canWrite is false, a space plus the configured decorator string is
		// appended to the label.
		if (DVTPlugin.getInstance().getLsPreferenceStore().getBoolean("showReadOnlyDecorators")) {
			ETextFileChange fileChange = (ETextFileChange) getTextEditBasedChange();
			File f = fileChange.getFile().getLocation().toFile();
			if (!f.canWrite()) {
				readOnly = " "
						+ DVTPlugin.getInstance().getLsPreferenceStore().getString("readOnlyDecorator");
			}
		}
		// The cast needs the wrapped change to be an ETextFileChange, otherwise it throws
		// ClassCastException.
		return ((ETextFileChange) getTextEditBasedChange()).getFile().getFullPath().toOSString()
				+ readOnly;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return DVTImages.DESC_E_MODULE;
	}

}
