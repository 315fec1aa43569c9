/*
 * Supplies the project-specific hooks of the preprocessed-source formatting helper as one shared
 * instance. The project comes from LSManager, and loadFile points the parser path at a file's
 * local location.
 */
package ro.evvono.dvt.ui.editor.formatter;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.model.preproc.PreprocUtils;
import ro.evvono.dvt.model.reflection.ParserPath;

public class DVTPreprocFormattingUtils extends DVTPreprocFormattingUtilsCommon {
    private final static Object LOCK = new Object();
    private static DVTPreprocFormattingUtils _instance;

    /**
     * Every caller gets the same object, so the macro and document state kept by the base class is
     * shared between them.
     */
    public static DVTPreprocFormattingUtils getInstance() {

        if (_instance == null) {
            synchronized (LOCK) {
                _instance = new DVTPreprocFormattingUtils();
            }
        }

        return _instance;
    }

    private DVTPreprocFormattingUtils() {

    }

    @Override protected IProject getProject() {
        return LSManager.INSTANCE.getIProject();
    }

    @Override protected void loadFile(IFile file) {
        // The parser path is left as it was when the file is null, fails isPFile, or has no local
        // file-system location.
        if (file == null || !PreprocUtils.getInstance().isPFile(file)) {
            return;
        }

        IPath location = file.getLocation();
        if (location == null) {
            return;
        }

        setParserPath(new ParserPath(location.toOSString()));
    }
}
