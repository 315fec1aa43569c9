package ro.evvono.vlogdt.utils;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfProject;

/**
 * Lazily created singleton; writeToFile always throws, so writes go through writeFileContent
 * instead.
 */
public class VlogFileUtils extends VlogFileUtilsCommon {
	private static VlogFileUtils instance;

	private VlogFileUtils() { }
	
	private final static Object instanceLock = new Object();
	/**
	 * Double-checked locking on instanceLock; the field is not volatile, so the check outside the
	 * lock relies on the constructor having no state to publish.
	 */
	public static VlogFileUtils getInstance() {
		if (instance == null)
			synchronized (instanceLock) {
				if (instance == null)
					instance = new VlogFileUtils();
			}
		return instance;
	}

	@Override
	public void writeToFile(File file, int offset, String text) {
		throw new RuntimeException("Not implemented!");
	}

	
	/**
	 * The editor and load flag are ignored; lookup uses only the parser path.
	 */
	public RfFileDef getFileDef (RfProject p, ParserPath path, ITextEditor code, boolean loadIfNotNativeEditor) {
		return p.getFileDefUsingParserPath(path);
	}
	
	public void notifyFileChanged (IProject project, String filePath, int fileKind) {
		
	}

	public void writeFileContent (IProject project, String filePath, int offset, String text){
		DVTFileUtils.getDefault().writeToFile(new File(filePath), offset, text);
	}

	public void touchFile(File file, int fileKind) {
	}

}
