/*
 * Groups a flat list of line-range edits by file path into one change set per file. It then wraps
 * those sets, together with the workspace's active project, in a replace refactoring. The
 * constructor builds the grouping once, so the single-file queries can answer before any
 * refactoring exists. Each later createDVTReplaceRefactoring call regroups the same edits and
 * overwrites the cached list.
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

public class DVTReplaceRefactoringFactory implements IDVTReplaceRefactoringFactory {

	/**
	 * Source of every grouping; it is never modified, so repeated groupings give the same files in
	 * the same order.
	 */
	private final List<FileEdit> edits;
	private String name;
	private String rootChangeName;
	/**
	 * Set only by createProjectChanges; the constructor's call keeps it non-null for the two
	 * single-file queries.
	 */
	private List<SingleFileChangesRaw> changesInFiles;

	public DVTReplaceRefactoringFactory(ApplyFileEditsParams params, String name,
			final String rootChangeName) {
		this.edits = params.edits;
		this.name = name;
		this.rootChangeName = rootChangeName;

		// Called for its side effect of filling changesInFiles; the returned changes are discarded
		// here.
		createProjectChanges();
	}

	@Override
	public DVTReplaceRefactoring createDVTReplaceRefactoring() {
		return new DVTReplaceRefactoring(createProjectChanges(), name, rootChangeName);
	}

	private ProjectChangesRaw createProjectChanges() {
		// Insertion order keeps files in the order of their first edit, e.g. edits to a, b, a give
		// [a with 2 changes, b with 1].
		Map<String /* filepath */, SingleFileChangesRaw> filepathToFileChanges = new LinkedHashMap<>();

		for (FileEdit edit : edits) {
			String filepath = edit.getFilePath();

			SingleFileChangesRaw fileChanges = filepathToFileChanges.get(filepath);
			if (fileChanges == null) {
				List<ReplaceChangeRaw> fileChangesList = new ArrayList<>();
				fileChangesList.add(new ReplaceChangeRaw(edit.getStartLine(), edit.getEndLine(), edit.getCode()));
				filepathToFileChanges.put(filepath, new SingleFileChangesRaw(filepath, fileChangesList));
			} else {
				// A later edit to a known file is appended after earlier ones, so per-file changes
				// keep input order.
				fileChanges.getFileChanges().add(new ReplaceChangeRaw(edit.getStartLine(), edit.getEndLine(), edit.getCode()));
			}
		}

		changesInFiles = new ArrayList<>(filepathToFileChanges.values());

		// The project is read at call time, so each refactoring targets whichever project is
		// active when it is created.
		IProject project = AIUtils.getInstance().getActiveProject();

		
		return new ProjectChangesRaw(project, changesInFiles);
	}
	
	/**
	 * Returns null for zero files as well as for several, e.g. an empty edit list.
	 */
	public SingleFileChangesRaw getSingleFileChanges() {
		if (changesInFiles.size() != 1)
			return null;
		
		return changesInFiles.get(0);
	}
	
	public boolean refactoringPerformsSingleFileEdits() {
		if (changesInFiles.size() == 1)
			return true;
		
		return false;
	}

}
