/*
 * IDE-side singleton that resolves a parser path to a file inside a given project and formats
 * labels against the fixed title.
 */
package ro.evvono.vlogdt.linter.autofixes.utils;

import org.eclipse.core.internal.resources.File;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.ParserPath;

/**
 * It is used in IDE for resolve a file.
 * 
 *
 */
@SuppressWarnings("restriction")
public class VerissimoAutofixUtils extends VerissimoAutofixUtilsCommon {
	
	private static VerissimoAutofixUtils instance;

	private static final Object lock = new Object();

    /**
     * The instance is created lazily on the first call, with creation done inside the lock.
     */
    public static VerissimoAutofixUtils getInstance() {
    	if (instance == null) {
    		synchronized(lock) {
    			instance = new VerissimoAutofixUtils();
			}
    	}
    	return instance;
    }

	@Override
	public IFile resolveFile(IProject project, ParserPath reparsePath) {

		// A missing project or path yields null instead of a file.
		if (project == null || reparsePath == null)
			return null;

		File iFile = new File(reparsePath.path, project);
		return iFile;
	}
	
	public final String title = "Verissimo Auto-correct";

	public String decorateLabel(String label) {
		// A label equal to the title gives an empty string, while "Rename" gives " (Rename)".
		return title.equals(label) ? "" : " (" + label + ")";
	}


}
