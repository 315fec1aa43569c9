/*
 * Extends the generic file model with MSDL state: an encryption flag, error and warning lists, an
 * auto-build stop query and a hook for instance parsing.
 */
package ro.evvono.msdldt.model;

import java.util.List;

import ro.evvono.dvt.model.IDVTFile;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;
import ro.evvono.msdldt.parser.MSDLCompiler;
import ro.evvono.msdldt.parser.MSDLProblem;

public interface IMSDLModule extends IDVTFile {

	public boolean isEncrypted();

	public void setEncrypted(boolean isEncrypted);

	/**
	 * MSDLModelManager passes changed as true when the file's OS location differs from the
	 * parser's recorded path, with resPath being that location.
	 */
	void setWarnings(List<MSDLProblem> warnings, boolean changed, String resPath);

	void setErrors(List<MSDLProblem> errors, boolean changed, String resPath);

	public boolean isAutoBuildStop();

	void notifyInstanceParsing(IDVTFileInstance parent, MSDLCompiler parser); 

}
