/*
 * Supplies the text edits for the forward-ports refactoring: computeChanges passes the chosen
 * inputs, together with the module and name prefix given to the constructor, to
 * ForwardPortsChanges and returns the changes as a set. The input, title and name queries all
 * return null.
 */
package ro.evvono.vlogdt.ui.refactor.forwardports;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.ui.refactor.add.IRefactorAddAlgorithm;
import ro.evvono.dvt.ui.refactor.connect.RefactorInputWrapper;
import ro.evvono.dvt.ui.refactor.connect.TextChange;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.ui.refactor.designelement.VlogRefactorDesignElementAlgorithm;

public class VlogRefactorForwardPortsAlgorithm extends VlogRefactorDesignElementAlgorithm implements IRefactorAddAlgorithm {

	private RfModule module;

	private String prefix;

	public VlogRefactorForwardPortsAlgorithm(RfModule _module, String _prefix) {
		module = _module;
		prefix = _prefix;
	}
	
	@Override
	public Set<RefactorInputWrapper> getInputs() {
		return null;
	}
	
	@Override
	public String buildTitle(Set<RefactorInputWrapper> inputs2) {
		return null;
	}
	
	@Override
	public String[] getNames(IProject project) {
		return null;
	}

	@Override
	public Set<TextChange> computeChanges(Set<RefactorInputWrapper> addMapUpDown, IProgressMonitor monitor) {

		Set<TextChange> changes = new HashSet<TextChange>();

		// A null result becomes an immutable empty set; otherwise the list is copied into a
		// HashSet, so changes that are equal under TextChange.equals collapse into one.
		List<TextChange> fChanges = ForwardPortsChanges.createChanges(addMapUpDown, module, prefix);

		if (fChanges == null)
			return Collections.emptySet();

		changes.addAll(fChanges);

		return changes;

	}	

}
