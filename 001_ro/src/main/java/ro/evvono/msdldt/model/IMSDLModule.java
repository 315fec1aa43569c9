package ro.evvono.msdldt.model;

import java.util.List;

import ro.evvono.dvt.model.IDVTFile;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;
import ro.evvono.msdldt.parser.MSDLCompiler;
import ro.evvono.msdldt.parser.MSDLProblem;

/**
 * One M-SDL source file in the model, with parse state, a dirty flag and problem reporting.
 */
public interface IMSDLModule extends IDVTFile {
	public boolean isParsed();
	public boolean isDirty();
	public void parse(final IDVTFileInstance documentProvider, final MSDLCompiler compiler);
	public void setDirty(final boolean dirty);
	/**
	 * When the flag is set, each problem's file name is set to the given path first.
	 */
	public void reportProblems(final List<MSDLProblem> problems, final boolean clear, final String sourceId);
	public void reportMarkers(final List<MSDLProblem> problems, final boolean clear, final String sourceId);
}
