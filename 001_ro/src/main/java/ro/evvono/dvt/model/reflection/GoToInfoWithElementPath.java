package ro.evvono.dvt.model.reflection;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.Region;

import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * A GoToInfo that opens a file and highlights a region of it
 */
public class GoToInfoWithElementPath extends GoToInfo {
	/**
	 * The length of the highlighted region in the file
	 */
	public int highlightLength;
	
	public enum WriteType {
		DEFAULT_VAL,
		INSTANCE_VAL,
		DEFPARAM_VAL,
		CONFIG_VAL
	}
	
	/**
	 * The element path of the result
	 */
	public ElementPath elementPathOverride;

	public WriteType writeType;
	
	/**
	 * Constructor
	 * @param offset The offset from where to start the highlight
	 * @param length The length of the highlight
	 * @param path The path to the file where the result has been found
	 * @param elementPath The Element Path of the result
	 * @param writeType Write type of the result
	 */
	public GoToInfoWithElementPath(int offset, int length, String path, ElementPath elementPath, WriteType writeType) {
		// Only path and offset matter here; line, text and language stay unset because open
		// highlights by offset.
		super(path, offset, -1, -1, -1, null, null);
		this.highlightLength = length;
		this.elementPathOverride = elementPath;
		this.writeType = writeType;
	}
	
	@Override
	/**
	 * Opens the file specified by the filePath and highlights the region of the given length
	 */
	public void open(IProject dvtProject, boolean setFocus) {
		// No null-path or null-project guard, unlike the parent; filePath must be set before
		// calling.
		IFile file = DVTFileUtils.getInstance().resolveAbsoluteFile(dvtProject, filePath);
		if (file != null) {
			DVTFileUtils.getInstance().reportRegion(file, new Region(offset, highlightLength));
		} else {
			// Files outside the workspace open in the plain text editor, not a language-specific
			// one.
			DVTFileUtils.getInstance().openAt(new File(filePath), offset, highlightLength, setFocus, "org.eclipse.ui.DefaultTextEditor");
		}
		
	}

}
