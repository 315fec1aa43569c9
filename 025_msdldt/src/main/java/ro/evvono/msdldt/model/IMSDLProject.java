/*
 * Extends the project model with its MSDLCompiler, a list of top-file parser paths collected
 * during builds, and a clean operation.
 */
package ro.evvono.msdldt.model;

import java.util.List;

import ro.evvono.dvt.model.IDVTProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.msdldt.parser.MSDLCompiler;

public interface IMSDLProject extends IDVTProject {

	public MSDLCompiler getMSDLParser();

	public void addTopFile(ParserPath parserPath);

	public List<ParserPath> getTopFiles();

	public void clean();

	public MSDLCompiler createNewMSDLParser();
}
