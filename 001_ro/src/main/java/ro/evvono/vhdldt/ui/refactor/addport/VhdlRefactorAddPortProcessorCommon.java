/*
 * Builds the Eclipse change for the add-port refactoring. The algorithm's inputs become text
 * changes, which are grouped by file into one TextFileChange each and collected in a
 * CompositeChange. createFileChange, supplied by subclasses, picks the change type for each file.
 * Cancellation and other failures both end with a null result.
 */
package ro.evvono.vhdldt.ui.refactor.addport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.TextFileChange;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.refactor.DVTRefactoringProcessor;
import ro.evvono.dvt.ui.refactor.connect.RefactorInputWrapper;
import ro.evvono.dvt.ui.refactor.connect.TextChange;

public abstract class VhdlRefactorAddPortProcessorCommon extends
		DVTRefactoringProcessor {

	protected VhdlRefactorAddPortAlgorithm algorithm;


	protected VhdlRefactorAddPortProcessorCommon(
			VhdlRefactorAddPortAlgorithm algorithm) {
		this.algorithm = algorithm;
	}

	@Override
	public Object[] getElements() {
		return new Object[0];
	}

	@Override
	public String getIdentifier() {
		return "VhdlRefactorAddPortProcessor";
	}

	@Override
	public String getProcessorName() {
		return "VHDL Refactor Add Port";
	}

	@Override
	public boolean isApplicable() throws CoreException {
		return true;
	}	

	@Override
	public Change createChange(IProgressMonitor pm) throws CoreException,
			OperationCanceledException {
		try {
			CompositeChange compositeChange = new CompositeChange("All changes");

			// Inputs are rebuilt from the algorithm's wizard input each time the change is
			// requested.
			Set<RefactorInputWrapper> inputs = algorithm.getInputs();

			if (inputs == null) {
				return null;
			}

			// use the algorithm to get the set of changes
			Set<TextChange> changes = algorithm.createTextChanges(inputs, pm);

			// Create a map that contains, for each file,
			// a list of the edits that must made to that file.
			Map<IFile, List<TextChange>> changeMap = new HashMap<IFile, List<TextChange>>();
			// Changes for the same file share one list; for example, edits to a port declaration
			// and to a port map in one file end up in a single TextFileChange.
			for (TextChange change : changes) {
				IFile file = change.file;
				List<TextChange> fileChanges = changeMap.get(file);
				if (fileChanges == null) {
					fileChanges = new ArrayList<TextChange>();
					changeMap.put(file, fileChanges);
				}
				fileChanges.add(change);
			}

			for (Map.Entry<IFile, List<TextChange>> entry : changeMap.entrySet()) {
				TextFileChange fileChange = createFileChange(entry.getKey());
				// Offsets of all children refer to the original file text; overlapping edits make
				// addChild throw, and the throw ends up in the generic catch below.
				fileChange.setEdit(new MultiTextEdit());
				for (TextChange change : entry.getValue()) {
					fileChange.getEdit().addChild(
							new ReplaceEdit(change.offset, change.length, change.text));
				}
				compositeChange.add(fileChange);
			}
			
			return compositeChange;
		} catch (OperationCanceledException e) {
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		// This is reached after a cancellation, which is dropped without logging, or after any
		// other exception, which is logged above.
		return null;
	}

	protected abstract TextFileChange createFileChange(IFile file);

}
