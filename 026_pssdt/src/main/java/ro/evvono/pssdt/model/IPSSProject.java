package ro.evvono.pssdt.model;

import java.util.Collection;

import org.eclipse.core.runtime.IPath;

import ro.evvono.dvt.model.IDVTProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.pssdt.parser.PSSCompiler;

public interface IPSSProject extends IDVTProject {

	/**
	 * Returns the parser of this project.
	 */
	public PSSCompiler getPSSParser();

	/**
	 * Create a new parser for this project.
	 */
	public PSSCompiler createNewPSSParser();

	/**
	 * The model manager records a top file on every build callback. After a full build, the top
	 * files drive problem reporting.
	 */
	public void addTopFile(ParserPath file);

	public Collection<ParserPath> getTopFiles();

	/**
	 * cleans required objects
	 */
	void clean();

	IPath getExtensionsPath(String classesDir);
}
