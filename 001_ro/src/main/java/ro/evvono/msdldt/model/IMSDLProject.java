/*
 * Per-project M-SDL model: hands out the current compiler or a fresh one, tracks the top-level
 * file paths and can be reset with clean.
 */
package ro.evvono.msdldt.model;

import java.util.List;

import ro.evvono.dvt.model.IDVTProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.msdldt.parser.MSDLCompiler;

public interface IMSDLProject extends IDVTProject {
	public MSDLCompiler getMSDLParser();
	public MSDLCompiler createNewMSDLParser();
	public void addTopFile(ParserPath path);
	public List<ParserPath> getTopFiles();
	public void clean();
}
