package ro.evvono.vhdldt.model;

import java.util.List;

import ro.evvono.dvt.model.IDVTProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vhdldt.parser.VhdlAMS;

/**
 * VHDL view of a project, with its parser and the list of files it knows.
 */
public interface IVhdlProject extends IDVTProject {

	/**
	 * Provides access to the parser for this project
	 * 
	 * @return the project's parser
	 */
	public VhdlAMS getAms();

	/**
	 * Provides a backup plan parser
	 * 
	 * @return current backup parser
	 */
	public VhdlAMS getBackupAms();

	/**
	 * Marks a changed file in a project
	 * 
	 * @param path
	 *            path that describes the file that has changed
	 */
	public void markFileChanged(ParserPath path);

	/**
	 * List all the files of the project
	 * 
	 * @return the list of files
	 */
	public List<ParserPath> getParserPaths();

	/**
	 * Resets project data (bindings)
	 */
	public void reset();

}
