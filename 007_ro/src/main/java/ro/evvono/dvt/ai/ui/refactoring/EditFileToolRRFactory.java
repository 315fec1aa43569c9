/*
 * Builds a replace refactoring only for edits that all target one file inside a given project. The
 * constructor folds the edits into a single file's change set, or null when the list is null,
 * empty or spans several files. createDVTReplaceRefactoring returns null unless that set exists
 * and isProjectEdit places the file in the project, so callers must check for null.
 */
package ro.evvono.dvt.ai.ui.refactoring;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.ai.model.FileEdit;
import ro.evvono.dvt.ui.refactor.replace.DVTReplaceRefactoring;
import ro.evvono.dvt.ui.refactor.replace.IDVTReplaceRefactoringFactory;
import ro.evvono.dvt.ui.refactor.replace.params.ProjectChangesRaw;
import ro.evvono.dvt.ui.refactor.replace.params.ReplaceChangeRaw;
import ro.evvono.dvt.ui.refactor.replace.params.SingleFileChangesRaw;

public class EditFileToolRRFactory implements IDVTReplaceRefactoringFactory {
	
	private static final String REFACTORING_NAME = "Edit File tool";
	private static final String ROOT_CHANGE_NAME = "Edit File tool Changes";
	private final SingleFileChangesRaw fileEdits;
	private final IProject project;
	
	public EditFileToolRRFactory(List<FileEdit> edits, IProject project) {
		// computeFileChanges does not read project, so assigning it afterwards is harmless.
		fileEdits = computeFileChanges(edits);
		this.project = project;
	}

	@Override
	public DVTReplaceRefactoring createDVTReplaceRefactoring() {
		if (fileEdits != null && (project != null && isProjectEdit())) 
			return new DVTReplaceRefactoring(new ProjectChangesRaw(project, List.of(fileEdits)),
					REFACTORING_NAME, ROOT_CHANGE_NAME);
		
		return null;
	}
	
	/**
	 * Answers false whenever the file set or project is null, or when no workspace file can be
	 * matched.
	 */
	private boolean isProjectEdit() {
		if (fileEdits != null && project != null) {
			IPath editedFilePath = new Path(fileEdits.getFilePath());
			// For a path that is not absolute, the answer is whether the project's filesystem
			// location prefixes it; a project with no location gives false.
			if (!editedFilePath.isAbsolute()) {
				IPath projectPath = project.getLocation();
				if (projectPath != null) {
					return projectPath.isPrefixOf(editedFilePath);
				}
				
				return false;
			}
			
			// An absolute path is mapped to workspace files through its location URI, which can
			// match several resources.
			IFile[] fileForLocation = ResourcesPlugin.getWorkspace().getRoot()
					.findFilesForLocationURI(editedFilePath.toFile().toURI());
			if (fileForLocation == null || fileForLocation.length == 0) {
				return false;
			}
			
			// When several workspace files share the location, only the first one's project is
			// compared.
			return fileForLocation[0].getProject().equals(project);
		}
		
		return false;
	}

	private SingleFileChangesRaw computeFileChanges(List<FileEdit> edits) {
		if (edits != null && !edits.isEmpty()) {
			String filePath = edits.get(0).getFilePath();
			List<ReplaceChangeRaw> replaceChanges = new ArrayList<>();
			for (FileEdit edit : edits) {
				// One mismatching path discards the whole batch, e.g. edits to a, a, b give null
				// rather than the two edits to a.
				if (filePath.equals(edit.getFilePath()))
					replaceChanges.add(new ReplaceChangeRaw(edit.getStartLine(), 
							edit.getEndLine(), edit.getCode()));
				else
					return null;
			}
			
			return new SingleFileChangesRaw(filePath, replaceChanges);
		}
		
		return null;
	}
	
	public SingleFileChangesRaw getFileEdits() {
		return fileEdits;
	}
	
	public IProject getProject() {
		return project;
	}

}
