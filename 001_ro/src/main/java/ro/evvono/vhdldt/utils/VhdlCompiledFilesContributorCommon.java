/*
 * Collects the files of a project's VHDL reflection model as java.io.File objects, finding the
 * model through the RfManager singleton, and reports VHDL as its language kind.
 */
package ro.evvono.vhdldt.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.utils.ICompiledFilesContributor;
import ro.evvono.vhdldt.model.reflection.RfManager;
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vhdldt.parser.VhdlFileInstance;

public abstract class VhdlCompiledFilesContributorCommon implements ICompiledFilesContributor {


	@Override
	public List<File> getCompiledFiles(IProject project) {
		// A null project, a missing reflection project or a null file list each yield an immutable
		// empty list rather than null.
		if (project == null) {
			return Collections.emptyList();
		}
		RfProject rfProject = RfManager.getInstance().getRfProject(project);
		if (rfProject == null) {
			return Collections.emptyList();
		}

		List<VhdlFileInstance> files = rfProject.getFiles();
		if (files == null) {
			return Collections.emptyList();
		}

		ArrayList<File> finalFiles = new ArrayList<File>();
		// One File per file instance, built from its canonical parser path, in the model's order;
		// duplicates are kept.
		files.stream().map(fileDef -> fileDef.getParserPath().getCanonicalPath()).forEach(path -> finalFiles.add(new File(path)));
		return finalFiles;
	}
	
	public LanguageKind getKind() {
		return LanguageKind.VHDL;
	}

}
