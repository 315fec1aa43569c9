package ro.evvono.vhdldt.ui.refactor.connect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

import ro.evvono.dvt.DVTRefactorConnectWizardInput;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.ui.refactor.connect.DVTNode;
import ro.evvono.dvt.ui.refactor.connect.IRefactorConnectAlgorithm;
import ro.evvono.dvt.ui.refactor.connect.RefactorInputWrapper;
import ro.evvono.dvt.ui.refactor.connect.TextChange;
import ro.evvono.dvt.ui.refactor.designelement.DVTRefactorDesignElementUtils;
import ro.evvono.vhdldt.model.reflection.RfInstance;
import ro.evvono.vhdldt.ui.refactor.designelement.VhdlRefactorDesignElementAlgorithm;
import ro.evvono.vhdldt.ui.refactor.designelement.VhdlRefactorDesignElementUtils;

/**
 * Connect refactoring algorithm for VHDL designs: computes the changes needed to connect two ports.
 * 
 * 
 */
public class VhdlRefactorConnectAlgorithm extends VhdlRefactorDesignElementAlgorithm implements IRefactorConnectAlgorithm {
	/**
	 * Wizard choices for signal name, type and width; setRefactorInput must be called before any
	 * compute method, or they dereference null.
	 */
	private DVTRefactorConnectWizardInput user;
	
	/**
	 *  List of predefined VHDL signal types offered as signal type content assist suggestions
	 */
	public static final List<String> predefined = Arrays.asList(new String[] {
	    "bit", "bit_vector", "boolean", "boolean_vector", "character",
	    "integer", "integer_vector", "natural", "positive",
	    "real", "real_vector", "signed",
	    "std_logic", "std_logic_vector", "std_ulogic", "std_ulogic_vector",
	    "string", "small_int", "time", "time_vector", "unsigned"
	});
	
	/* (non-Javadoc)
	 * @see ro.evvono.dvt.ui.refactor.connect.IRefactorConnectAlgorithm#setRefactorInput(ro.evvono.dvt.DVTRefactorConnectWizardInput)
	 */
	@Override
	public void setRefactorInput(DVTRefactorConnectWizardInput user) {
		this.user = user;
	}
	
	/* (non-Javadoc)
	 * @see ro.evvono.dvt.ui.refactor.connect.IRefactorConnectAlgorithm#computeChangeWrappers(ro.evvono.dvt.ui.refactor.connect.DVTNode, ro.evvono.dvt.model.reflection.IRfPortElement, ro.evvono.dvt.ui.refactor.connect.DVTNode, ro.evvono.dvt.model.reflection.IRfPortElement)
	 */
	@Override
	public Set<RefactorInputWrapper> computeChangeWrappers(DVTNode srcNode, IRfPortElement srcPort, DVTNode dstNode, IRfPortElement dstPort) {
		// Changes are collected in a set, so a wrapper produced by more than one step is kept only
		// once.
		Set<RefactorInputWrapper> allTreeChanges = new HashSet<RefactorInputWrapper>(); // final changes that will be executed
		// find the scope to operate on
		DVTNode rootNode = DVTRefactorDesignElementUtils.unwrapBlockNode(DVTRefactorDesignElementUtils.findCommonNode(srcNode, dstNode));
		
		// main change that needs to be done in the scope
		RefactorInputWrapper signalChg = inputWrapperFactory.createWireWrapper(rootNode, user.getVhdlParentSignal(), user.getVhdlSignalType(), user.getVhdlSignalWidth());
		// No signal wrapper may be produced, for example when nothing needs declaring; the rest of
		// the changes are still computed.
		if (signalChg != null) {
			allTreeChanges.add(signalChg);
		}

		// change inside design unit synthesized from selected modules that need to be operated upon
		List<RefactorInputWrapper> instanceChgs = inputWrapperFactory.createConnectWrappers(rootNode, srcNode, dstNode, user);
		allTreeChanges.addAll(instanceChgs);
		
		// Component declarations follow from the instance changes, so they must be computed after
		// them.
		List<RefactorInputWrapper> componentsChg = inputWrapperFactory.createComponentWrappers(instanceChgs, null, false);
		allTreeChanges.addAll(componentsChg);
		
		
		// change design units
		List<RefactorInputWrapper> entitiesChg = inputWrapperFactory.createEntityConnectWrappers(rootNode, srcNode, dstNode, user, instanceChgs);
		allTreeChanges.addAll(entitiesChg);
		
		
		// changes inside other modules (not-selected) that are indirectly involved in the new port connection
		// indirect propagation needed
		List<IRfInstanceElement> allDirectInstanceChgs = DVTRefactorDesignElementUtils.collectInstancesBetween(rootNode, srcNode, dstNode);
		
		// identifies the design element that are directly changed through connect action
		List<RefactorInputWrapper> allDirectModuleOrEntityDesigns = inputWrapperFactory.createSignalConnectWrappers(rootNode, srcNode, dstNode, user);
		
		// Instances that were not selected but share a design unit with a directly changed one
		// must pick up the new port as well.
		List<RefactorInputWrapper> otherInstancesChg = inputWrapperFactory.createWrappersForInstances(project,allDirectInstanceChgs,allDirectModuleOrEntityDesigns);
		allTreeChanges.addAll(otherInstancesChg);
		
		
		// Passing componentsChg together with true lets the factory take account of component
		// changes already produced for the directly changed instances.
		List<RefactorInputWrapper> otherComponentsChg = inputWrapperFactory.createComponentWrappers(otherInstancesChg, componentsChg, true);
		allTreeChanges.addAll(otherComponentsChg);
		return allTreeChanges;
	}
	
	/* (non-Javadoc)
	 * @see ro.evvono.dvt.ui.refactor.connect.IRefactorConnectAlgorithm#validateWrappers(ro.evvono.dvt.ui.refactor.connect.DVTNode, ro.evvono.dvt.model.reflection.IRfPortElement, ro.evvono.dvt.ui.refactor.connect.DVTNode, ro.evvono.dvt.model.reflection.IRfPortElement, ro.evvono.dvt.DVTRefactorConnectWizardInput)
	 */
	@Override
	public String validateWrappers(DVTNode srcNode, IRfPortElement srcPort, DVTNode dstNode, IRfPortElement dstPort, DVTRefactorConnectWizardInput input) {
		// Internal loops are checked first because the change computation that follows assumes a
		// path without loops.
		String fail1 = VhdlRefactorDesignElementUtils.findSelfReferenceError(srcNode, dstNode);
		if (fail1 != null) {
			return fail1;
		}
		
		// The full change set is computed here, so validation costs as much as the refactoring
		// itself; the first failure message found is returned, and null means valid.
		Set<RefactorInputWrapper> changes = computeChangeWrappers(srcNode, srcPort, dstNode, dstPort); // compute change wrappers
		String fail2 = inputWrapperFactory.validateRefactorOperations(changes);
		if (fail2 != null) {
			return fail2;
		}
		String fail3 = VhdlRefactorDesignElementUtils.findComponentConflicts(changes);
		if (fail3 != null) {
			return fail3;
		}
		
		return null;
	}
	
	/* (non-Javadoc)
	 * @see ro.evvono.dvt.ui.refactor.connect.IRefactorConnectAlgorithm#computeChangesFromWrappers(java.util.Set, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public Set<TextChange> createTextChanges(Set<RefactorInputWrapper> treeChanges, IProgressMonitor pm) {
		// Instance wrappers are put aside and converted in a single call after the loop, while
		// other wrappers are converted one at a time.
		Set<TextChange> allTextChanges = new HashSet<TextChange>();
		List<RefactorInputWrapper> instances = new ArrayList<RefactorInputWrapper>();
		for (RefactorInputWrapper treeCh : treeChanges) {
			// Cancellation is checked once per wrapper; instance text changes depend on the
			// monitor passed to the factory.
			if (pm.isCanceled()) {
				throw new OperationCanceledException();
			}
			
			if (treeCh.getElement() instanceof RfInstance) {
				instances.add(treeCh); //instance changes are computed all together after the loop
				continue;
			}
			
			TextChange textCh = textChangeFactory.createChange(treeCh);
			
			// A wrapper may produce no text change, and nulls are not added to the result.
			if (textCh != null) {
				allTextChanges.add(textCh);
			}
		}
		List<TextChange> textInstances = textChangeFactory.createChanges(instances, pm);
		for (TextChange textInst : textInstances) {
			if (textInst != null) {
				allTextChanges.add(textInst);
			}
		}
		return allTextChanges;
	}

	/* (non-Javadoc)
	 * @see ro.evvono.dvt.ui.refactor.connect.IRefactorConnectAlgorithm#getSignalTypeContentAssistSuggestions(org.eclipse.core.resources.IProject)
	 */
	@Override
	public String[] getTypeNames(IProject project) {
		// The same fixed list is returned whatever the project is.
		return predefined.toArray(new String[predefined.size()]);
	}

	/* (non-Javadoc)
	 * @see ro.evvono.dvt.ui.refactor.connect.IRefactorConnectAlgorithm#validateWrappers(java.lang.String[], ro.evvono.dvt.model.reflection.IRfPortElement, java.lang.String[], ro.evvono.dvt.model.reflection.IRfPortElement, org.eclipse.core.resources.IProject, ro.evvono.dvt.DVTRefactorConnectWizardInput, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public String validateWrappers(String[] fSrcPath, IRfPortElement fSrcPort, String[] fDstPath, IRfPortElement fDstPort,
			IProject project, DVTRefactorConnectWizardInput input, IProgressMonitor monitor) {
		// This is the path-based counterpart of the node-based check above, with the same checks
		// in the same order.
		String fail1 = VhdlRefactorDesignElementUtils.findSelfReferenceErrorByPath(fSrcPath, fDstPath, project);
		if (fail1 != null) {
			return fail1;
		}
		
		Set<RefactorInputWrapper> changes = computeChangeWrappers(fSrcPath, fSrcPort, fDstPath, fDstPort, project, monitor); // compute change wrappers
		String fail2 = inputWrapperFactory.validateRefactorOperations(changes);
		if (fail2 != null) {
			return fail2;
		}
		String fail3 = VhdlRefactorDesignElementUtils.findComponentConflicts(changes);
		if (fail3 != null) {
			return fail3;
		}
		
		return null;
	}

	/* (non-Javadoc)
	 * @see ro.evvono.dvt.ui.refactor.connect.IRefactorConnectAlgorithm#computeChangeWrappers(java.lang.String[], ro.evvono.dvt.model.reflection.IRfPortElement, java.lang.String[], ro.evvono.dvt.model.reflection.IRfPortElement, org.eclipse.core.resources.IProject, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public Set<RefactorInputWrapper> computeChangeWrappers(String[] srcNode, IRfPortElement srcPort, String[] dstNode,
			IRfPortElement dstPort, IProject project, IProgressMonitor monitor) {
		// Same steps as the node-based overload, with nodes given as hierarchy paths resolved in
		// the project.
		Set<RefactorInputWrapper> allTreeChanges = new HashSet<RefactorInputWrapper>(); // final changes that will be executed
		// find the scope to operate on
		String[] rootNode = DVTRefactorDesignElementUtils.unwrapBlockPath(DVTRefactorDesignElementUtils.findCommonPath(srcNode,dstNode),project);
		
		// main change that needs to be done in the scope
		RefactorInputWrapper signalChg = inputWrapperFactory.createWireWrapperFromNames(rootNode, srcNode,dstNode,user.getVhdlParentSignal(), user.getVhdlSignalType(), user.getVhdlSignalWidth(),project);
		if (signalChg != null) {
			allTreeChanges.add(signalChg);
		}

		// change inside design unit synthesized from selected modules that need to be operated upon
		List<RefactorInputWrapper> instanceChgs = inputWrapperFactory.createConnectWrappersByName(rootNode, srcNode, dstNode, user,project);
		allTreeChanges.addAll(instanceChgs);
		
		List<RefactorInputWrapper> componentsChg = inputWrapperFactory.createComponentWrappers(instanceChgs, null, false);
		allTreeChanges.addAll(componentsChg);
		
		
		// change design units
		List<RefactorInputWrapper> entitiesChg = inputWrapperFactory.createEntityConnectWrappersByName(rootNode, srcNode, dstNode, user, instanceChgs,project);
		allTreeChanges.addAll(entitiesChg);
		
		
		// changes inside other modules (not-selected) that are indirectly involved in the new port connection
		// indirect propagation needed
		List<IRfInstanceElement> allDirectInstanceChgs = DVTRefactorDesignElementUtils.collectInstancesOnPaths(rootNode, srcNode, dstNode, project, monitor);
		
		// identifies the design element that are directly changed through connect action
		List<RefactorInputWrapper> allDirectModuleOrEntityDesigns = inputWrapperFactory.createSignalConnectWrappersByName(rootNode, srcNode, dstNode, user, project);
		
		List<RefactorInputWrapper> otherInstancesChg = inputWrapperFactory.createWrappersForInstances(this.project,allDirectInstanceChgs,allDirectModuleOrEntityDesigns);
		allTreeChanges.addAll(otherInstancesChg);
		
		
		List<RefactorInputWrapper> otherComponentsChg = inputWrapperFactory.createComponentWrappers(otherInstancesChg, componentsChg, true);
		allTreeChanges.addAll(otherComponentsChg);
		return allTreeChanges;
	}

	/* (non-Javadoc)
	 * @see ro.evvono.dvt.ui.refactor.connect.IRefactorConnectAlgorithm#computeDirectChangeWrappers(java.lang.String[], ro.evvono.dvt.model.reflection.IRfPortElement, java.lang.String[], ro.evvono.dvt.model.reflection.IRfPortElement, org.eclipse.core.resources.IProject, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public Set<RefactorInputWrapper> computeDirectChangeWrappers(String[] srcNode, IRfPortElement srcPort,
			String[] dstNode, IRfPortElement dstPort, IProject project, IProgressMonitor monitor) {
		// This is only the part of computeChangeWrappers made in the common scope: the signal plus
		// the selected instances.
		Set<RefactorInputWrapper> allTreeChanges = new HashSet<RefactorInputWrapper>(); // final changes that will be executed
		// find the scope to operate on
		String[] rootNode = DVTRefactorDesignElementUtils.unwrapBlockPath(DVTRefactorDesignElementUtils.findCommonPath(srcNode,dstNode),project);
		
		// main change that needs to be done in the scope
		RefactorInputWrapper signalChg = inputWrapperFactory.createWireWrapperFromNames(rootNode, srcNode,dstNode,user.getVhdlParentSignal(), user.getVhdlSignalType(), user.getVhdlSignalWidth(),project);
		if (signalChg != null) {
			allTreeChanges.add(signalChg);
		}

		// change inside design unit synthesized from selected modules that need to be operated upon
		List<RefactorInputWrapper> instanceChgs = inputWrapperFactory.createConnectWrappersByName(rootNode, srcNode, dstNode, user,project);
		allTreeChanges.addAll(instanceChgs);
		return allTreeChanges;
	}

	/* (non-Javadoc)
	 * @see ro.evvono.dvt.ui.refactor.connect.IRefactorConnectAlgorithm#computeIndirectChangeWrappers(java.lang.String[], ro.evvono.dvt.model.reflection.IRfPortElement, java.lang.String[], ro.evvono.dvt.model.reflection.IRfPortElement, org.eclipse.core.resources.IProject, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public Set<RefactorInputWrapper> computeIndirectChangeWrappers(String[] srcNode, IRfPortElement srcPort,
			String[] dstNode, IRfPortElement dstPort, IProject project, IProgressMonitor monitor) {
		// This is the rest of computeChangeWrappers, so together with computeDirectChangeWrappers
		// it covers the same steps.
		Set<RefactorInputWrapper> allTreeChanges = new HashSet<>(); // final changes that will be executed
		// find the scope to operate on
		String[] rootNode = DVTRefactorDesignElementUtils.unwrapBlockPath(DVTRefactorDesignElementUtils.findCommonPath(srcNode,dstNode),project);
		// Instance changes are recomputed only because components and entities are derived from
		// them; they are not added to the result, since computeDirectChangeWrappers already
		// returns them.
		List<RefactorInputWrapper> instanceChgs = inputWrapperFactory.createConnectWrappersByName(rootNode, srcNode, dstNode, user,project);
		List<RefactorInputWrapper> componentsChg = inputWrapperFactory.createComponentWrappers(instanceChgs, null, false);
		allTreeChanges.addAll(componentsChg);
		
		// change design units
		List<RefactorInputWrapper> entitiesChg = inputWrapperFactory.createEntityConnectWrappersByName(rootNode, srcNode, dstNode, user, instanceChgs,project);
		allTreeChanges.addAll(entitiesChg);
		
		
		// changes inside other modules (not-selected) that are indirectly involved in the new port connection
		// indirect propagation needed
		List<IRfInstanceElement> allDirectInstanceChgs = DVTRefactorDesignElementUtils.collectInstancesOnPaths(rootNode, srcNode, dstNode, project, monitor);
		
		// identifies the design element that are directly changed through connect action
		List<RefactorInputWrapper> allDirectModuleOrEntityDesigns = inputWrapperFactory.createSignalConnectWrappersByName(rootNode, srcNode, dstNode, user, project);
		
		List<RefactorInputWrapper> otherInstancesChg = inputWrapperFactory.createWrappersForInstances(this.project,allDirectInstanceChgs,allDirectModuleOrEntityDesigns);
		allTreeChanges.addAll(otherInstancesChg);
		
		
		List<RefactorInputWrapper> otherComponentsChg = inputWrapperFactory.createComponentWrappers(otherInstancesChg, componentsChg, true);
		allTreeChanges.addAll(otherComponentsChg);
		return allTreeChanges;
	}

	
	
}
