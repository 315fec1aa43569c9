/*
 * Turns the Add Parameter algorithm's output into one Eclipse refactoring change. createChange
 * first asks the algorithm for its inputs, then for the text changes those inputs imply, groups
 * the changes by file and wraps each file's group in a TextFileChange supplied by the subclass
 * through createFileChange. The algorithm given to the constructor is the only state, and it is
 * queried again on every createChange call.
 */
package ro.evvono.vlogdt.ui.refactor.addparameter;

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
 * Processor for Add Parameter refactoring
 * 
 * 
 */
public abstract class VlogRefactorAddParameterProcessorCommon extends DVTRefactoringProcessor {

	/**
	 * Refactor algorithm
	 */
	protected VlogRefactorAddParameterAlgorithm algorithm;

	/**
	 * Constructor
	 * 
	 * @param algorithm
	 *            Algorithm
	 */
	protected VlogRefactorAddParameterProcessorCommon(VlogRefactorAddParameterAlgorithm algorithm) {
		this.algorithm = algorithm;
	}

	@Override
	public Object[] getElements() {
		return new Object[0];
	}

	@Override
	public String getIdentifier() {
		return "DVTRefactorAddParameterProcessor"; //$NON-NLS-1$
	}

	@Override
	public String getProcessorName() {
		return "System Verilog Add Parameter"; //$NON-NLS-1$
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
			// A null input set ends the change with a null result; an empty set is still passed on
			// to the algorithm.
			Set<RefactorInputWrapper> inputs = algorithm.getInputs();
			if (inputs == null) {
				return null;
			} else {
				Set<TextChange> textChanges = algorithm.createTextChanges(inputs, pm);
				Map<IFile, List<TextChange>> perFileTextChanges = groupByFile(textChanges);
				for (Entry<IFile, List<TextChange>> perFile : perFileTextChanges.entrySet()) {
					TextFileChange fileChange = createFileChange(perFile.getKey());
					// All edits of one file hang under a single MultiTextEdit root whose children
					// must not overlap, so two changes touching the same range make addChild
					// throw, and the catch below turns that into a logged error and a null change.
					fileChange.setEdit(new MultiTextEdit());
					for (TextChange textChange : perFile.getValue()) {
						// The edit replaces length characters at offset with text, so a length of
						// 0 makes it a plain insertion at offset.
						ReplaceEdit edit = new ReplaceEdit(textChange.offset, textChange.length, textChange.text);
						fileChange.getEdit().addChild(edit);
					}
					change.add(fileChange);
				}
			}

			return change;
		} catch (Exception e) {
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

	/**
	 * Split & group text changes (already calculated & filtered) per file.
	 * @return text changes grouped per file
	 */
	private Map<IFile, List<TextChange>> groupByFile(Set<TextChange> textChanges) {
		// Files come out in HashMap order, so the order of file changes inside the composite is
		// not fixed, while each file's list keeps the set's iteration order; changes in a.sv, a.sv
		// and b.sv give two entries, one holding two changes.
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
		return perFileTextChanges;
	}
}
