/*
 * Forward-ports algorithm that holds a module and a port prefix and builds its text changes
 * through the inherited textChangeFactory; the project names, label and inputs it reports are
 * null.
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

public class VlogRefactorForwardPortsAlgorithm extends VlogRefactorDesignElementAlgorithm {
	private RfModule module;
	private String portPrefix;

	public VlogRefactorForwardPortsAlgorithm(final RfModule module, final String portPrefix) {
		super();
		this.module = module;
		this.portPrefix = portPrefix;
	}

	public String[] getRequiredProjectNames(IProject p) {
		return null;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Set<TextChange> computeChanges(Set<RefactorInputWrapper> inputs, IProgressMonitor monitor) {
		Set<TextChange> textChanges = new HashSet<TextChange>();

		// The factory returns a raw list; null yields an immutable empty set, otherwise its
		// elements are copied into a new HashSet, so equal TextChange objects collapse into one.
		List changes = textChangeFactory.createModulePortChanges(inputs, module, portPrefix);
		if (changes == null)
			return Collections.emptySet();

		textChanges.addAll(changes);

		return textChanges;
	}

	public String getLabel(Set<RefactorInputWrapper> inputs) {
		return null;
	}

	public Set<RefactorInputWrapper> getInputs() {
		return null;
	}
}
