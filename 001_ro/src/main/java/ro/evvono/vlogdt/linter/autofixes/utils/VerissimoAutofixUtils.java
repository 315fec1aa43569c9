/*
 * Supplies one shared helper that resolves a parser path to a workspace file within a project and
 * builds a label suffix, which is empty when the module prefix equals the auto-correct label.
 */
package ro.evvono.vlogdt.linter.autofixes.utils;

import org.eclipse.core.internal.resources.File;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.ParserPath;

public class VerissimoAutofixUtils extends VerissimoAutofixUtilsCommon {

	private static VerissimoAutofixUtils instance;
	private static final Object LOCK = new Object();
	
	public static VerissimoAutofixUtils getInstance() {
		if (instance == null) {
			synchronized (LOCK) {
				instance = new VerissimoAutofixUtils();
			}
		}
		return instance;
	}
	
	@Override
	public IFile toFile(IProject project, ParserPath path) {
		// A null project or path gives null instead of a file.
		if (project == null || path == null)
			return null;
		else
			return new File(path.path, project);
	}
	
	public final String label = "Verissimo Auto-correct";
	
	/**
	 * For example, "Lint" yields " (Lint)", and "Verissimo Auto-correct" yields "".
	 */
	public String formatLabelSuffix(String modulePrefixString) {
		return
				label.equals(modulePrefixString)
				? ""
				: " (" + modulePrefixString + ")"
				;
	}
	
}
