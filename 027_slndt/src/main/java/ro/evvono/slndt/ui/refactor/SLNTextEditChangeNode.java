package ro.evvono.slndt.ui.refactor;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ltk.core.refactoring.TextEditBasedChange;
import org.eclipse.ltk.ui.refactoring.TextEditChangeNode;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.ui.DVTImages;

/**
 * The implementation of {@link TextEditChangeNode} class used in this plugin<br>
 * It adds the read-only text decorator for the changes made to read-only files
 * 
 */
public class SLNTextEditChangeNode extends TextEditChangeNode {

	public SLNTextEditChangeNode(TextEditBasedChange change) {
		super(change);
	}

	/**
	 * Returns the text decorated. This is the file path and if it is a read-only file the read-only decorator value from
	 * the preferences is attached to the path
	 */
	@Override
	public String getText() {
		String readOnlyDecorator = "";
		// The decorator is appended only when the DVT preference is on and the file on disk is not
		// writable. The text then reads as path + " " + decorator.
		if (DVTPlugin.getInstance().getPreferenceStore().getBoolean("showReadOnlyDecorators")) {
			// This cast assumes the node was built for a SLNTextFileChange, which is what
			// SLNTextFileChange.getAdapter does.
			IFile file = ((SLNTextFileChange) getTextEditBasedChange()).getFile();
			File readFile = file.getLocation().toFile();
			if (readFile.canWrite() != true)
				readOnlyDecorator = " "
						+ DVTPlugin.getInstance().getPreferenceStore().getString("readOnlyDecorator");
		}
		// The path is workspace-relative (getFullPath), while the writability check above uses the
		// file-system location.
		return ((SLNTextFileChange) getTextEditBasedChange()).getFile().getFullPath().toOSString()
				+ readOnlyDecorator;
	}

	/**
	 * @return the icon that should be used for this node.<br>
	 *          It is set to {@link DVTImages#DESC_SLN_MODULE DESC_SLN_MODULE} value
	 */
	@Override
	public ImageDescriptor getImageDescriptor() {
		return DVTImages.DESC_SLN_MODULE;
	}
}
