package ro.evvono.vlogdt.ui.editor.quickfix.util;

import java.io.File;
import java.nio.file.Path;

import org.eclipse.core.runtime.IPath;

/**
 * Holds a file together with an offset, a length and a java.nio path, for use by quick fixes that
 * work on included files.
 */
public class QuickFixIncludedFileInfo {
	private File file;
	private int offset;
	private int length;
	private Path path;
	
	public QuickFixIncludedFileInfo(File file, int offset,int length, Path path){
		this.file = file;
		this.offset = offset;
		this.length = length;
		this.path = path;
	}

	public Path getPath() {
		return path;
	}

	public int getOffset() {
		return offset;
	}

	public int getLength() {
		return length;
	}

	public File getFile() {
		return file;
	}
	
	public String getAbsolutePath(){
		return getIPath().makeAbsolute().toOSString();
	}
	
	/**
	 * A null file gives the empty Eclipse path instead of failing, so getAbsolutePath still
	 * returns a string in that case.
	 */
	public IPath getIPath(){
		if (file == null)
			return org.eclipse.core.runtime.Path.EMPTY;
		return org.eclipse.core.runtime.Path.fromOSString(file.getAbsolutePath());
	}
}
