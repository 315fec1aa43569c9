/*
 * Models the Refactoring Connect diagram. Its generator runs three phases: collect a KNode graph
 * from this object, lay out that graph, and convert it to a DDesignScene. collectWrappers expands
 * each input wrapper into copies whose paths start with "root", marks copies whose path equals the
 * source or target path as resolved, and orders them. resolveCommonWrapper then folds that ordered
 * set into one wrapper carrying the shared leading path, and stores it with its segment count.
 * collectWrappers has to run first, because wrappers is assigned only there and is null until
 * then.
 */
package ro.evvono.dvt.diagrams.design;

import de.cau.cs.kieler.core.kgraph.KNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.DVTRefactorConnectWizardInput;
import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.DGenerator;
import ro.evvono.dvt.diagrams.DPhase;
import ro.evvono.dvt.diagrams.DPhases;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfig;
import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.draw.obj.design.DDesignScene;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.ui.refactor.connect.RefactorInputWrapper;
import ro.evvono.dvt.ui.refactor.designelement.RefactorDesignElementOperation;

public class DRefactoringConnectDiagram implements DDiagram {
	private static final String ROOT_NAME = "root";
	private static final String TITLE = "Refactoring Connect";
	
	private IProject project;
	private NLConfig config;
	/**
	 * Raw wrappers from the caller; collectWrappers reads them and never changes them, and writes
	 * its derived copies to wrappers.
	 */
	private Set<RefactorInputWrapper> inputs;
	private RefactorInputWrapper selectedWrapper;
	/**
	 * A LinkedHashSet so that iteration follows the sorted order collectWrappers builds, which
	 * resolveCommonWrapper relies on when it takes the first element as its seed.
	 */
	private LinkedHashSet<RefactorInputWrapper> wrappers;
	
	
	/**
	 * Paths are compared without the leading "root" segment, so they must be in the form that
	 * wrapper values and instance segments have before prependSegment runs.
	 */
	private String[] sourcePath;
	private String[] targetPath;
	private String[] extraPaths;
	
	private IRfNamedElement startElement;
	private IRfNamedElement endElement;
	
	private DVTRefactorConnectWizardInput wizardInput;
	
	/**
	 * Stays 0 until resolveCommonWrapper finds a selected wrapper with non-null values.
	 */
	private int segmentCount;
	
	/**
	 * When set, resolved copies that come from elaborated instances are dropped; copies of
	 * non-instance wrappers are kept whether or not they are resolved.
	 */
	private boolean hideInstances;

	/**
	 * Shared by every instance; the casts fix the input and output types of each phase so the
	 * builder can chain them, and build binds the chain to one diagram.
	 */
	private static final DGenerator.Builder<DRefactoringConnectDiagram, DDesignScene> GENERATOR_BUILDER = DGenerator.Builder
			.create(DRefactoringConnectDiagram.class)
			.addPhase((DPhase<DRefactoringConnectDiagram, KNode>) DDesignPhases::collectRefactoringConnectDiagram)
			.addPhase((DPhase<KNode, KNode>) DPhases::layoutGraph).addPhase(DDesignPhases::convertToScene);
	
	/**
	 * Arrays, the set and the wizard input are stored as given references, so later changes the
	 * caller makes to them are visible here.
	 */
	public DRefactoringConnectDiagram(IProject project, NLConfig config, Set<RefactorInputWrapper> inputs, DVTRefactorConnectWizardInput wizardInput, String[] sourcePath, String[] targetPath, IRfNamedElement startElement, IRfNamedElement endElement, String[] extraPaths, boolean hideInstances) {
		this.project = project;
		this.config = config;
		this.inputs = inputs;
		this.wizardInput = wizardInput;
		this.sourcePath = sourcePath;
		this.targetPath = targetPath;
		this.startElement = startElement;
		this.endElement = endElement;
		this.extraPaths = extraPaths;
		this.hideInstances = hideInstances;
	}

	@SuppressWarnings({ "unchecked" })
	@Override
	public DGenerator<? extends DDiagram, ? extends DObject> getGenerator() {
		return GENERATOR_BUILDER.build(this);
	}

	public NLConfig getConfig() {
		return config;
	}

	@Override
	public IProject getProject2() {
		return project;
	}

	@Override
	public String getName() {
		return TITLE;
	}

	@Override
	public String getLabel() {
		return TITLE;
	}

	/**
	 * Returns null if collectWrappers has not run yet.
	 */
	public Set<RefactorInputWrapper> getWrappers() {
		return wrappers;
	}
	
	/**
	 * Folds the sorted wrappers into one: each wrapper in turn is merged into the current best,
	 * which is narrowed to the common leading path when the two differ. If wrappers is empty, a
	 * root-only ADD_WIRE wrapper is used.
	 */
	public void resolveCommonWrapper() {
		RefactorInputWrapper largestResolved = null;

		// The first wrapper in sorted order becomes the seed; because unresolved and shorter paths
		// sort first, the seed is the shortest unresolved path whenever one exists.
		for (RefactorInputWrapper wrapper : wrappers) {
		    if (largestResolved == null) {
		    	largestResolved = wrapper;
		        continue;
		    }

		    // Get the hierarchical values of the two wrappers
		    String[] values1 = wrapper.getValues();
		    String[] values2 = largestResolved.getValues();
		    

		    List<String> commonPrefix = new ArrayList<>();

		    // Compare values until there is no match; null segments are skipped
		    if (values1 != null && values2 != null) {
		        // Example: best [root,a,b] and wrapper [root,a,c] match at 0 and 1, then differ at
		        // 2, so best becomes a new wrapper with values [root,a]. Comparing [root,x] with
		        // [root,a] gives prefix [root] and best becomes [root].
		        for (int i = 0; i < Integer.min(values1.length, values2.length); i++) {
		            String v1 = values1[i];
		            String v2 = values2[i];

		            // A null on either side neither extends nor ends the prefix. The prefix then
		            // falls short of the wrapper's length, so that wrapper can only be adopted
		            // through a mismatch.
		            if (v1 == null || v2 == null) {
		                continue;
		            }

		            if (v1.equals(v2)) {
		                commonPrefix.add(v1);
		            } else {
		            	// If the very first compared segment differs, the prefix is empty and best
		            	// is left as it was. Otherwise the new wrapper takes the current wrapper's
		            	// attributes but has a null element.
		            	if (!commonPrefix.isEmpty()) {
			    		largestResolved = new RefactorInputWrapper(
								wrapper.getOperation(),
								null,
								commonPrefix.toArray(new String[0]),
								wrapper.isMultiple(),
								wrapper.getSourceName(),
								wrapper.getTargetName(),
								wrapper.getDescription(),
								wrapper.getPortName(),
								wrapper.getPortType(),
								wrapper.getLabel(),
								wrapper.isEnabled(),
								wrapper.isRequired()
						);
		            	}
		                break;
		            }
		        }
			    // If every segment of the wrapper matched, for example wrapper [root,a] against
			    // best [root,a,b], the wrapper itself replaces best: it is the shorter shared path
			    // and keeps its own element.
			    if (commonPrefix.size() == wrapper.getValues().length) {
			    	largestResolved = wrapper;
			    }
		    }
		}
		// Reached only when wrappers is empty, since the loop always seeds best from the first
		// element; the fallback gives segmentCount 1.
		if (largestResolved == null) {
			largestResolved = new RefactorInputWrapper(
					RefactorDesignElementOperation.ADD_WIRE,
					null,
					new String[] {ROOT_NAME},
					false,
					"",
					"",
					"",
					"",
					"",
					"",
					false,
					false
			);
		}
		this.selectedWrapper = largestResolved;
		// If the chosen wrapper has null values, segmentCount keeps whatever value it had before.
		if (largestResolved != null && largestResolved.getValues() != null) {
			this.segmentCount = largestResolved.getValues().length;
		}
	}
	
	

	public RefactorInputWrapper getSelectedWrapper() {
		return selectedWrapper;
	}

	public int getSegmentCount() {
		return segmentCount;
	}

	public DVTRefactorConnectWizardInput getWizardInput() {
		return wizardInput;
	}

	/**
	 * Rebuilds wrappers from inputs. Non-instance wrappers give one copy each, and instance
	 * wrappers give one copy per elaborated instance found in the project's elaboration memory.
	 */
	public void collectWrappers() {
		// The set is reset before the early returns, so with no elaboration memory or no inputs it
		// ends up empty rather than stale.
		wrappers = new LinkedHashSet<RefactorInputWrapper>();

		IELMemory em = RfMixedLangManager.getInstance().getELMemory(project);
		if (em == null) {
			return;
		}
		if (inputs == null || inputs.isEmpty()) {
			return;
		}
		for (RefactorInputWrapper wrapper : inputs) {
			IRfNamedElement wrapperElement = wrapper.getElement();
			// Elements that are not instances keep their own values; only "root" is prepended to
			// them.
			if(!(wrapperElement instanceof IRfInstanceElement)) {
				// Resolution is tested before the prepend so the values match the unprefixed
				// source and target paths.
				boolean resolved = Arrays.equals(sourcePath, wrapper.getValues()) || Arrays.equals(targetPath, wrapper.getValues());
				String[] values = wrapper.getValues();
				values = prependSegment(values, ROOT_NAME);
				RefactorInputWrapper copy = new RefactorInputWrapper(
						wrapper.getOperation(), 
						wrapper.getElement(), 
						values, 
						wrapper.isMultiple(),
						wrapper.getSourceName(),
						wrapper.getTargetName(),
						wrapper.getDescription(),
						wrapper.getPortName(),
						wrapper.getPortType(),
						wrapper.getLabel(),
						wrapper.isEnabled(),
						resolved
				);
				wrappers.add(copy);
				continue;
			}
			// A wrapper whose element has no instances, or a null result, adds nothing.
			List<ELInstance> instances = em.findInstancesFor((IRfInstanceElement) wrapperElement, Integer.MAX_VALUE);
			if (instances == null || instances.isEmpty()) {
				continue;
			}
			for (ELInstance instance : instances) {
				String[] values = instance.getPath().getSegments();
				
				boolean resolved = Arrays.equals(sourcePath, values) || Arrays.equals(targetPath, values);
				values = prependSegment(values, ROOT_NAME);
				RefactorInputWrapper copy = new RefactorInputWrapper(
						wrapper.getOperation(), 
						wrapper.getElement(), 
						values, 
						wrapper.isMultiple(),
						wrapper.getSourceName(),
						wrapper.getTargetName(),
						wrapper.getDescription(),
						wrapper.getPortName(),
						wrapper.getPortType(),
						wrapper.getLabel(),
						wrapper.isEnabled(),
						resolved
				);
				// Only instance copies are filtered here; resolved non-instance copies always stay
				// in the set.
				if(hideInstances && copy.isResolved()) {
					continue;
				}
				wrappers.add(copy);
			}
		}
        List<RefactorInputWrapper> sortedList = new ArrayList<>(wrappers);
        // Orders unresolved before resolved. Between two copies with the same status and non-null
        // values, the shorter path comes first. Example: unresolved [root,a,b], unresolved
        // [root,a] and resolved [root,x] sort to [root,a], [root,a,b], [root,x]. The result is
        // copied back into a new LinkedHashSet so the order is kept.
        Collections.sort(sortedList, (wrapper1, wrapper2) -> {
        	
        	if(wrapper1.isResolved() != wrapper2.isResolved() || wrapper1.getValues() == null || wrapper2.getValues() == null) {
        		if(wrapper1.isResolved()) return 1;
        		if(wrapper2.isResolved()) return -1;
        		return 0;
        	}
        	
            int countWrapper1 = wrapper1.getValues().length;
            int countWrapper2 = wrapper2.getValues().length;
            
            // Sort from fewest to most positions
            return countWrapper1 - countWrapper2;
        });
        // Update the set with the sorted list
        wrappers = new LinkedHashSet<>(sortedList);
	}

	/**
	 * Returns a new array one longer with newLabel first; for example ["top","u1"] becomes
	 * ["root","top","u1"]. The input must not be null, and it is left unchanged.
	 */
	private static String[] prependSegment(String[] array, String newLabel) {
		String[] result = new String[array.length + 1];
	    result[0] = newLabel;
	    System.arraycopy(array, 0, result, 1, array.length);
	    return result;
	}
	public String[] getTargetPath() {
		return targetPath;
	}
	
	public String[] getSourcePath() {
		return sourcePath;
	}

	public IRfNamedElement getStartElement() {
		return startElement;
	}

	public IRfNamedElement getEndElement() {
		return endElement;
	}

	public String[] getExtraPaths() {
		return extraPaths;
	}
}
