/*
 * Singleton for Vlog file helpers that resolves file definitions from a project by parser path and
 * forwards line writes to the shared DVT file utilities. Its own reportFileAt throws, so writes go
 * through writeFileLine.
 */
package ro.evvono.vlogdt.utils;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfProject;

public class VlogFileUtils extends VlogFileUtilsCommon {

	private static VlogFileUtils instance;

	private VlogFileUtils() {
	}

	private static final Object lock = new Object();

	/**
	 * Creates the instance under a lock when none exists yet and returns the cached one
	 * afterwards.
	 */
	public static VlogFileUtils getInstance() {
		if (instance == null) {
			synchronized (lock) {
				instance = new VlogFileUtils();
			}
		}
		return instance;
	}

	@Override
	public void reportFileAt(File file, int offset, String text) {
		throw new RuntimeException("Not implemented!");
	}

	/**
	 * Looks the file up by parser path alone; the editor and active-editors flag are not
	 * consulted.
	 */
	public RfFileDef getFileDef(RfProject project, ParserPath parserPath, ITextEditor editor, boolean isActiveEditorsContext) {
		return project.getFileDefUsingParserPath(parserPath);
	}

	public void onFileChanged(IProject project, String path, int line) {

	}

    /**
     * Delegates to DVTFileUtils rather than this class's reportFileAt, which throws.
     */
    public void writeFileLine(IProject owningProject, String filePath, int textOffset, String text) {
        DVTFileUtils.getInstance().reportFileAt(new File(filePath), textOffset, text);
    }

	public void onFileRead(File f, int value) {

	}

}
