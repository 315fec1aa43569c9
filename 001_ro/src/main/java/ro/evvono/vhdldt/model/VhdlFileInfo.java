/*
 * Holds the project, parser path and workspace file for one VHDL source; the project and parser
 * path can be replaced later, but the file cannot.
 */
package ro.evvono.vhdldt.model;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.DVTFileInfo;
import ro.evvono.dvt.model.reflection.ParserPath;

public class VhdlFileInfo extends DVTFileInfo {

	private IProject project;

	private ParserPath parserPath;

	private IFile file;

	/**
	 * Arguments are stored as given without checks, so getters may return null.
	 */
	public VhdlFileInfo(IProject project, ParserPath path, IFile eclFile) {
		this.project = project;
		this.parserPath = path;
		this.file = eclFile;
	}

	@Override
	public IProject getProject() {
		return project;
	}

	public IFile getFile() {
		return file;
	}

	public void setProject(IProject project) {
		this.project = project;
	}

	public ParserPath getParserPath() {
		return parserPath;
	}

	public void setParserPath(ParserPath parserPath) {
		this.parserPath = parserPath;
	}

}
