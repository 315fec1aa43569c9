/*
 * Reports parser syntax problems to the interface through the shared reparse logic of its base
 * class. This subclass only supplies a single lazily created instance and the file-path key. Its
 * two notification hooks do nothing.
 */
package ro.evvono.vhdldt.ui.syntaxerrors;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

import ro.evvono.vhdldt.parser.VhdlProblem;

/**
 * This class identifies and reports to GUI syntax errors found by the parser.
 */
public class SyntaxErrorsManager extends SyntaxErrorsManagerCommon {
	
	private static SyntaxErrorsManager instance;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static SyntaxErrorsManager getInstance() {
		if (instance == null) {
			instance = new SyntaxErrorsManager();
		}
		return instance;
	}

	@Override
	protected void onProblemsUpdated(IResource res, int buildKind) {
		
	}
	
	@Override
	public void reportProblems(IProject project, List<VhdlProblem> problems) {
		
	}
	
	@Override
	protected String getFilePath(IFile file) {
		// The path returned here is the key under which this file's syntax problems are cleared
		// and re-added. A null file maps to the empty string.
		return file == null ? "" : file.getPath(); //NOSONAR	
	}
}
