package ro.evvono.msdldt.model;

import java.util.List;

import ro.evvono.dvt.model.IDVTProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.msdldt.parser.MSDLCompiler;

/**
 * Project model holding its own compiler and its list of parser paths.
 */
public interface IMSDLProject extends IDVTProject {
	public MSDLCompiler getCompiler();
	/**
	 * Replaces the compiler with a new one and returns it.
	 */
	public MSDLCompiler resetCompiler();
	public void addPath(ParserPath path);
	public List<ParserPath> getPaths();
	public void clearPaths();
}
