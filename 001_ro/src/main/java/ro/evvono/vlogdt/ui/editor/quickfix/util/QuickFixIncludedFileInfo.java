package ro.evvono.vlogdt.ui.editor.quickfix.util;

import java.io.File;
import java.nio.file.Path;

import org.eclipse.core.runtime.IPath;

/**
 * Holds a candidate file together with its priority, its distance and the suffix of its include
 * directory, for use by quick fixes that work on included files.
 */
public class QuickFixIncludedFileInfo {
	private File file;
	private int priority;
	private int distance;
	private Path incdirSuffix;
	
	public QuickFixIncludedFileInfo(File file, int priority,int distance, Path incdirSuffix){
		this.file = file;
		this.priority = priority;
		this.distance = distance;
		this.incdirSuffix = incdirSuffix;
	}

	public Path getIncdirSuffix() {
		return incdirSuffix;
	}

	public int getPriority() {
		return priority;
	}

	public int getDistance() {
		return distance;
	}

	public File getFile() {
		return file;
	}
	
	public String getAbsolutePath(){
		return getFilePath().makeAbsolute().toOSString();
	}
	
	/**
	 * A null file gives the empty Eclipse path instead of failing, so getAbsolutePath still
	 * returns a string in that case.
	 */
	public IPath getFilePath(){
		if (file == null)
			return org.eclipse.core.runtime.Path.EMPTY;
		return org.eclipse.core.runtime.Path.fromOSString(file.getAbsolutePath());
	}
}
