/*
 * Contract for two diff passes over a PreprocDiffWrapper: the incremental one yields DiffRegion
 * entries and the full one PreprocMacro entries, both under a progress monitor.
 */
package ro.evvono.dvt.model.preproc;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.BadLocationException;

import ro.evvono.dvt.model.preproc.PreprocDiffManager.PreprocMacro;

public interface IDiffAlgorithm {

	List<DiffRegion> computeIncrementalDiff(PreprocDiffWrapper diffModel,
			IProgressMonitor monitor) throws BadLocationException;

	List<PreprocMacro> computeFullDiff(PreprocDiffWrapper diffModel,
			IProgressMonitor monitor) throws BadLocationException;

}
