/*
 * Collects the files reached through a project's include tree into a list of File objects for
 * Verilog. getCompiledFiles looks up the project's reflection model, takes the top file instance
 * from its preprocessing table, and walks that instance's includes depth first. Each file is added
 * as an absolute path, except the two top library files named after the project. An empty list
 * comes back when the project, its model or the top instance is missing.
 */
package ro.evvono.vlogdt.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.utils.ICompiledFilesContributor;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.parser.VlogFileInstance;

public abstract class VlogCompiledFilesContributorCommon implements ICompiledFilesContributor {

	@Override
	public List<File> getCompiledFiles(IProject project) {
		return getCompiledFiles(project, true);
	}
	
	public List<File> getCompiledFiles(IProject project, boolean removeRuntimeLibraryFiles) {
		if (project == null)
			return Collections.emptyList();
		
		RfProject rfProject = RfManager.getInstance().getRfProject(project);
		if (rfProject == null)
			return Collections.emptyList();
		
		Collection<String> includedFilesList = new LinkedList<>();
		
		VlogFileInstance topFileInstance = rfProject.getPreprocessingTable().getTopFileInstance();
		if (topFileInstance == null)
			return Collections.emptyList(); 
		
		// The top instance itself is never added; only files it includes, directly or
		// transitively, are added.
		collectIncludedFiles(includedFilesList, topFileInstance.getIncludedInstances(), project.getName(), removeRuntimeLibraryFiles);
		
		ArrayList<File> finalList = new ArrayList<File>();
		includedFilesList.stream().forEach((String fileName) -> finalList.add(new File(fileName)));
		
		return finalList;
	}
	
	/**
	 * Each instance's file is added before its own includes are visited, so a parent path always
	 * comes before its children. A file included twice appears twice, since the collection is a
	 * list.
	 */
	private void collectIncludedFiles(Collection<String> includedFilesList, List<VlogFileInstance> includedInstances, String projectName, boolean removeRuntimeLibraryFiles) {
		if (includedInstances == null || includedInstances.isEmpty())
			return;
		
		for (int i=0; i<includedInstances.size(); i++) {
			File file = new File(includedInstances.get(i).getParserPath().path);
			
			if (isTopLibraryFile(file, projectName)) {
				// do not add the library files added in to the __vlog__<project_name>__top.sv(.libdirs/.libfile)
			} else {
				includedFilesList.add(file.getAbsolutePath());
			}
			
			collectIncludedFiles(includedFilesList, includedInstances.get(i).getIncludedInstances(), projectName, removeRuntimeLibraryFiles);
		}
	}
	
	/**
	 * Matches on the file name only: for project foo it returns true for
	 * __vlog__foo__top.sv.libdirs and __vlog__foo__top.sv.libfile, whatever the directory.
	 */
	protected boolean isTopLibraryFile(File file, String projectName) {
		if (file.getName().equals("__vlog__" + projectName + "__top.sv.libdirs"))
			return true;
		if (file.getName().equals("__vlog__" + projectName + "__top.sv.libfile"))
			return true;
		
		return false;
	}

	public LanguageKind getLanguageKind2() {
		return LanguageKind.VLOG;
	}

}
