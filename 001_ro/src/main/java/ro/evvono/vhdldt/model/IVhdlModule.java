package ro.evvono.vhdldt.model;

import java.util.List;

import ro.evvono.dvt.model.IDVTFile;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;
import ro.evvono.vhdldt.parser.VhdlAMS;
import ro.evvono.vhdldt.parser.VhdlProblem;

/**
 * VHDL view of a workspace file: parse state, dirty flag and the problems reported by the parser.
 */
public interface IVhdlModule extends IDVTFile {

	/**
	 * Specifies if a syntax parse has failed
	 * 
	 * @return true if the parsing was cancelled
	 */
	public boolean isParseIncomplete();

	/**
	 * For files that changed and need to be reparsed
	 * 
	 * @return true if file should be reparsed
	 */
	public boolean isDirty();

	/**
	 * Fires an incremental build
	 * 
	 * @param resourceFile
	 *            File with changes
	 * @param ams
	 *            the parser
	 */
	public void notifyParsed(IDVTFileInstance resourceFile, VhdlAMS ams);

	/**
	 * Mark the current file as dirty
	 * 
	 * @param dirty
	 */
	public void setDirty(boolean dirty);

	/**
	 * Sets the compile errors of this module
	 * 
	 * @param allProblems
	 *            the list of problems
	 * @param add
	 *            if true set file in problems
	 */
	public void addProblems(List<VhdlProblem> allProblems, boolean add, String fileName);

	/**
	 * Replaces the compile warnings of this module
	 * 
	 * @param allWarnings
	 *            the list of warnings
	 */
	public void replaceProblems(List<VhdlProblem> allWarnings, boolean add, String fileName);

	/**
	 * Cancels the pending background reparse of this module, if any
	 */
	public void cancelReparse();

}
