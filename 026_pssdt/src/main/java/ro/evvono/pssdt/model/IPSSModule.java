/*
 * Per-file PSS model entry: problems and tasks from the parser are pushed into it, along with
 * encryption state and per-instance parse notices.
 */
package ro.evvono.pssdt.model;

import java.util.List;

import ro.evvono.dvt.model.IDVTFile;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;
import ro.evvono.pssdt.parser.PSSCompiler;
import ro.evvono.pssdt.parser.PSSProblem;

public interface IPSSModule extends IDVTFile {

	public boolean isAutoBuildStop();

	boolean isEncrypted();

	void notifyInstanceParsing(IDVTFileInstance instance, PSSCompiler parser);

	void setEncrypted(boolean encPSSrypted);

	/**
	 * The flag tells whether the parser's path differs from the file string passed with it.
	 */
	void setErrors(List<PSSProblem> list, boolean updatePath, String file);

	void setWarnings(List<PSSProblem> list, boolean updatePath, String file);
}
