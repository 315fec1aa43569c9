package ro.evvono.dvt.model.reflection;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.Region;

import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * Target that highlights a region of highlightLength characters from offset instead of jumping to
 * a line.
 */
public class GoToInfoWithElementPath extends GoToInfo {
	public static enum WriteType { DEFAULT_VAL, INSTANCE_VAL, DEFPARAM_VAL, CONFIG_VAL };
	
	public int highlightLength;
	public ElementPath elementPathOverride;
	public WriteType writeType;

	public GoToInfoWithElementPath(int offset, int highlightLength, String filePath, ElementPath elementPathOverride, WriteType writeType) {
		// Line, endLine, text and language are unused here and set to -1 or null.
		super(filePath, offset, -1, -1, -1, null, null);
		this.highlightLength = highlightLength;
		this.elementPathOverride = elementPathOverride;
		this.writeType = writeType;
	}

	public void open(IProject project, boolean activate) {
		// Opens even when project is null, unlike the base class; a missing workspace file falls
		// back to an external default text editor.
		IFile file = DVTFileUtils.getInstance().findFile(project, filePath);
		if (file != null) {
			DVTFileUtils.getInstance().openFileAtRegion(file, new Region(offset, highlightLength));
		} else {
			DVTFileUtils.getInstance().openExternalFileAtRegion(new File(filePath), offset, highlightLength, activate, "org.eclipse.ui.DefaultTextEditor");
		}
	}
}
