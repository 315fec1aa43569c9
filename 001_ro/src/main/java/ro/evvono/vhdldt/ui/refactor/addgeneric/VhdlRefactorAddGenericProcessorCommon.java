/*
 * Turns the add-generic algorithm's output into an Eclipse refactoring change. createChange asks
 * the algorithm for its inputs and converts them to text changes. It then groups those changes by
 * file and builds one TextFileChange per file under a single CompositeChange. Subclasses choose
 * which TextFileChange type wraps each file through createFileChange. The algorithm passed to the
 * constructor is the only state, and it is reused on every createChange call.
 */
package ro.evvono.vhdldt.ui.refactor.addgeneric;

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

/**
 * Abstract processor for add generic operation. It is subclassed by the real processor
 * that will be called
 *
 */
public abstract class VhdlRefactorAddGenericProcessorCommon extends
		DVTRefactoringProcessor {

	protected VhdlRefactorAddGenericAlgorithm algorithm;

	protected VhdlRefactorAddGenericProcessorCommon(
			VhdlRefactorAddGenericAlgorithm algorithm) {
		this.algorithm = algorithm;
	}

	@Override
	public Object[] getElements() {
		return new Object[0];
	}

	@Override
	public String getIdentifier() {
		return "VhdlRefactorAddGenericProcessor";
	}

	@Override
	public String getProcessorName() {
		return "VHDL Refactor Add Generic";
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

			// Inputs are rebuilt on every call from the algorithm's wizard input; a null set ends
			// the call with no change.
			Set<RefactorInputWrapper> inputs = algorithm.getInputs();
			if (inputs == null) {
				return null;
			}
			// use the algorithm to get the set of changes
			Set<TextChange> changes = algorithm.createTextChanges(inputs, pm);

			// Create a map that contains, for each file,
			// a list of the edits that must made to that file.
			Map<IFile, List<TextChange>> changeMap = new HashMap<IFile, List<TextChange>>();
			// Grouping lets each file get a single TextFileChange holding all of its edits; for
			// example, three changes in a.vhd and one in b.vhd give two file changes, with three
			// edits and one edit.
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
				// MultiTextEdit keeps its children sorted by offset, so the unordered set is
				// acceptable here. Overlapping ranges make addChild throw, and the catch below
				// logs that before returning null.
				fileChange.setEdit(new MultiTextEdit());
				for (TextChange change : entry.getValue()) {
					fileChange.getEdit().addChild(
							new ReplaceEdit(change.offset, change.length, change.text));
				}
				compositeChange.add(fileChange);
			}
			return compositeChange;
		} catch (Exception e) {
			// Any exception is logged and turned into a null change instead of reaching the
			// caller.
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	/**
	 * Implementations return the TextFileChange subtype used for the given file; it receives a
	 * fresh MultiTextEdit root right after creation.
	 */
	protected abstract TextFileChange createFileChange(IFile file);

}
