package ro.evvono.vhdldt.ui.refactor.rename;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.ui.refactor.rename.RenameAcrossHierarchyInfo;
import ro.evvono.dvt.ui.search.PortSignalEnum;

/**
 * Refactor info for "rename across hierarchy".
 */
public class VhdlRenameADHRefactorInfo extends VhdlRenameRefactorInfo {

	private boolean shouldGrayOutRenameInParentInstancesButton;
	private RenameAcrossHierarchyInfo renameADHinfo;

	/**
	 * @param project
	 *            project
	 * @param namedElementAndScope
	 *            element and scope
	 * @param editor
	 *            text editor
	 */
	public VhdlRenameADHRefactorInfo(IProject project, IRfNamedElementAndScope namedElementAndScope, ITextEditor editor) {
		super(project, namedElementAndScope, editor);
		// Computed once at construction, so later changes to the element do not update it; only a
		// signal match grays out the parent-instances option.
		shouldGrayOutRenameInParentInstancesButton = RfSearchUtils
				.getPortOrSignalEnum(namedElementAndScope.getIRfNamedElement(),
						project) == PortSignalEnum.SIGNAL_MATCH ? true : false;
	}

	/**
	 * Should gray out checkbox shown in progress dialog?
	 * 
	 * @return should gray out checkbox. In case of signals, the text "rename in
	 *         parent instances" should not be appeared, the option should be
	 *         forced to grey unchecked.
	 */
	public boolean shouldGrayOutRenameInParentInstancesButton() {
		return shouldGrayOutRenameInParentInstancesButton;
	}

	@Override
	public RenameAcrossHierarchyInfo getRenameADHInfo() {
		return renameADHinfo;
	}

	@Override
	public void setRenameADHInfo(RenameAcrossHierarchyInfo renameADHinfo) {
		this.renameADHinfo = renameADHinfo;
	}

	/**
	 * Set user input params, coming from progress dialog.
	 * 
	 * @param renameDepth
	 *            rename depth
	 * @param matchingNames
	 *            search by matching names
	 * @param shouldRenameInParents
	 *            search in parent instances
	 * @param shouldRenameInSubInstances
	 *            search in sub-instances
	 */
	public void setUserInput(int renameDepth, boolean matchingNames, boolean shouldRenameInParents,
			boolean shouldRenameInSubInstances) {
		// Without hierarchy info there is nothing to configure, so user input given before
		// setRenameADHInfo is silently dropped.
		if (renameADHinfo == null) {
			return;
		}
		renameADHinfo.setOptions(renameDepth, matchingNames, shouldRenameInParents, shouldRenameInSubInstances);
	}
	
	/**
	 * Checks that the starting element has a named declaration and that every
	 * design instance has only non-null, named declarations.
	 * 
	 * @return true if the conditions are ok. False otherwise.
	 */
	public boolean validate() {
		// Assumes setRenameADHInfo was already called; unlike setUserInput there is no null check
		// here.
		IRfNamedElement startingElement = renameADHinfo.getElement();
		if (startingElement != null) {
			IRfDefElement declaration = startingElement.getDeclaration();
			if (declaration != null && declaration.getName() != null) {
				List<IRfNamedElement> designInstances = renameADHinfo.getItems();
				// An empty or absent instance list fails validation, since there is no hierarchy
				// to rename across.
				if (designInstances == null || designInstances.isEmpty()) {
					return false;
				}
				for (IRfNamedElement designInstance : designInstances) {
					if (designInstance == null) {
						return false;
					}
					Collection<? extends IRfDefElement> declarations = designInstance.getDeclarations();
					if (declarations == null || declarations.isEmpty()) {
						return false;
					}
					// A single unnamed or null declaration on any instance rejects the whole
					// rename.
					for (IRfDefElement declr : declarations) {
						if (declr == null || declr.getName() == null) {
							return false;
						}
					}
				}
				return true;
			}
		}
		return false;
	}
}
