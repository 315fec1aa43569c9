/*
 * Turns a list of file edits into a replace refactoring. The constructor groups the edits by file
 * path once so the single-file queries have data. Each createDVTReplaceRefactoring call regroups
 * the edits into fresh change objects tied to the project active at that moment. Files keep the
 * order of their first edit, and edits within a file keep their input order.
 */
package ro.evvono.dvt.ai.ui.refactoring;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ai.AIUtils;
import ro.evvono.dvt.ai.model.FileEdit;
import ro.evvono.dvt.ai.model.params.ApplyFileEditsParams;
import ro.evvono.dvt.ui.refactor.replace.DVTReplaceRefactoring;
import ro.evvono.dvt.ui.refactor.replace.IDVTReplaceRefactoringFactory;
import ro.evvono.dvt.ui.refactor.replace.params.ProjectChangesRaw;
import ro.evvono.dvt.ui.refactor.replace.params.ReplaceChangeRaw;
import ro.evvono.dvt.ui.refactor.replace.params.SingleFileChangesRaw;

public class ProblemAutocorrectRefactoringFactory implements IDVTReplaceRefactoringFactory {
	
	private static final String PROBLEM_AUTOCORRECT_REFACTORING_NAME = "Problem Autocorrect";
	private static final String PROBLEM_AUTOCORRECT_ROOT_CHANGE_NAME = "Problem Autocorrect Changes";
	
	private final List<FileEdit> edits;
	/**
	 * Reassigned by every grouping pass, and the single-file methods read the latest value.
	 */
	private List<SingleFileChangesRaw> changesInFiles;
	
	public ProblemAutocorrectRefactoringFactory(ApplyFileEditsParams params) {
		this.edits = params.edits;
		// Called here only to fill changesInFiles, and the returned project changes are discarded.
		// A null edits list throws at this point.
		createProjectChanges();
	}

	@Override
	public DVTReplaceRefactoring createDVTReplaceRefactoring() {
		return new DVTReplaceRefactoring(createProjectChanges(), PROBLEM_AUTOCORRECT_REFACTORING_NAME,
				PROBLEM_AUTOCORRECT_ROOT_CHANGE_NAME);
	}

	private ProjectChangesRaw createProjectChanges() {
		// The LinkedHashMap keeps files in first-seen order. For example, edits for A, B, A give
		// file A then file B, with A holding both of its edits.
		final Map<String, SingleFileChangesRaw> filepathToFileChanges = new LinkedHashMap<>();
		
		for (final FileEdit edit : this.edits) {
			final String filepath = edit.getFilePath();
			SingleFileChangesRaw fileChanges = filepathToFileChanges.get(filepath);
			if (fileChanges == null) {
				final List<ReplaceChangeRaw> fileChangesList = new ArrayList<>();
				fileChangesList.add(new ReplaceChangeRaw(edit.getStartLine(), edit.getEndLine(), edit.getCode()));
				filepathToFileChanges.put(filepath, new SingleFileChangesRaw(filepath, fileChangesList));
			} else {
				fileChanges.getFileChanges().add(new ReplaceChangeRaw(edit.getStartLine(), edit.getEndLine(), edit.getCode()));
			}
		}
		this.changesInFiles = new ArrayList<>(filepathToFileChanges.values());
		// Looked up on every call, so the project is the one active when the refactoring is
		// created, not when the factory was built.
		IProject project = AIUtils.getInstance().getActiveProject();
		
		return new ProjectChangesRaw(project, changesInFiles);
	}

	public SingleFileChangesRaw getSingleFileChanges() {
		// Returns null for zero files or for more than one, for example when edits touch both A
		// and B.
		if(changesInFiles.size() != 1) {
			return null;
		} 
		return changesInFiles.get(0);
	}

	public boolean refactoringPerformsSingleFileEdits() {
		if(changesInFiles.size() == 1) {
			return true;
		}
		return false;
	}
	

}
