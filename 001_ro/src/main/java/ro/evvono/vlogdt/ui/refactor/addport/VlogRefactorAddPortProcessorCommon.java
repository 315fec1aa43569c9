/*
 * Turns the Add Port algorithm's inputs into one Eclipse refactoring change, grouping text edits
 * by file and leaving the kind of per-file change to subclasses through createFileChange. The
 * processor reports no elements, is always applicable and has a constant identifier and name.
 */
package ro.evvono.vlogdt.ui.refactor.addport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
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
 * Processor for Add Port refactoring
 * 
 * 
 */
public abstract class VlogRefactorAddPortProcessorCommon extends DVTRefactoringProcessor {

	/**
	 * Refactor algorithm
	 */
	protected VlogRefactorAddPortAlgorithm algorithm;

	/**
	 * Constructor
	 * 
	 * @param algorithm
	 *            Algorithm
	 */
	protected VlogRefactorAddPortProcessorCommon(VlogRefactorAddPortAlgorithm algorithm) {
		this.algorithm = algorithm;
	}

	@Override
	public Object[] getElements() {
		return new Object[0];
	}

	@Override
	public String getIdentifier() {
		return "VlogRefactorAddPortProcessor"; //$NON-NLS-1$
	}

	@Override
	public String getProcessorName() {
		return "System Verilog Refactor Add Port"; //$NON-NLS-1$
	}

	@Override
	public boolean isApplicable() throws CoreException {
		return true;
	}

	@Override
	public Change createChange(IProgressMonitor pm) throws CoreException, OperationCanceledException {
		// create a change
		try {
			CompositeChange change = new CompositeChange("All changes"); //$NON-NLS-1$
			// Inputs are recomputed on every call from the wizard input as it stands at that
			// moment; a null set ends the change with a null result.
			Set<RefactorInputWrapper> inputs = this.algorithm.getInputs();
			if (inputs == null) {
				return null;
			} else {
				Set<TextChange> textChanges = this.algorithm.createTextChanges(inputs, pm);
				// Grouping by IFile gives each file exactly one TextFileChange; HashMap order
				// means files appear in the composite in no fixed order.
				Map<IFile, List<TextChange>> perFileTextChanges = new HashMap<IFile, List<TextChange>>();
				for (final TextChange textChange : textChanges) {
					IFile file = textChange.file;
					List<TextChange> perFileChanges = perFileTextChanges.get(file);
					if (perFileChanges == null) {
						perFileChanges = new ArrayList<TextChange>();
						perFileTextChanges.put(file, perFileChanges);
					}
					perFileChanges.add(textChange);

				}

				for (Entry<IFile, List<TextChange>> perFile : perFileTextChanges.entrySet()) {
					TextFileChange fileChange = createFileChange(perFile.getKey());
					// One MultiTextEdit per file holds all its ReplaceEdits; overlapping edits
					// make addChild throw, which ends the whole change as null after logging.
					fileChange.setEdit(new MultiTextEdit());
					for (TextChange textChange : perFile.getValue()) {
						// offset and length select the range replaced by text, so a length of 0 is
						// a plain insertion.
						ReplaceEdit edit = new ReplaceEdit(textChange.offset, textChange.length, textChange.text);
						fileChange.getEdit().addChild(edit);
					}
					change.add(fileChange);
				}
			}

			return change;
		} catch (Exception e) {
			// Any exception, including a malformed edit tree, is logged and yields null rather
			// than a partly built composite.
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	/**
	 * Creates a {@link TextFileChange} for given file.
	 * @param file
	 *            file for which a text change is required
	 * @return created {@link TextFileChange}
	 */
	protected abstract TextFileChange createFileChange(IFile file);

}
