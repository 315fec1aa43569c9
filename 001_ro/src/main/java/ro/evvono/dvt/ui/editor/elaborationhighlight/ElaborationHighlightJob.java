package ro.evvono.dvt.ui.editor.elaborationhighlight;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * One run of the elaboration highlighter: the designs instantiated in the elaborated design are
 * collected once, on the first question, and every element of the run is answered from them.
 */
public class ElaborationHighlightJob {

	/**
	 * Stays null until the first isElaborated call, then holds the set for the rest of the job; a
	 * later call with another memory still answers from this set.
	 */
	private Set<IRfNamedElement> elaborated;

	/**
	 * @return true when the memory holds at least one instance of the design
	 */
	public boolean isElaborated(IRfNamedElement design, IELMemory memory) {
		// The memory is walked only once per job, however many elements are asked about.
		if (elaborated == null) {
			elaborated = collectElaborated(memory);
		}
		return elaborated.contains(design);
	}

	private static Set<IRfNamedElement> collectElaborated(IELMemory memory) {
		// elements are matched by reference, as the memory keeps the model elements themselves
		Set<IRfNamedElement> result = Collections.newSetFromMap(new IdentityHashMap<>());
		// Every callback returns true, so the visit always goes over the whole memory.
		memory.visitAll(new IELMemory.IELMemoryVisitor() {

			@Override
			public boolean visitInstance(ElementPath path, ELInstance instance) {
				// encrypted instances tell nothing about the designs they instantiate
				if (instance == null || instance.isEncrypted()) {
					return true;
				}
				// the design itself (a VHDL architecture) and the design it complements (its entity)
				IRfNamedElement design = instance.getNamedElement(false);
				// An instance with no design element adds nothing, not even its complement.
				if (design != null) {
					result.add(design);
					result.add(instance.getNamedElement(true));
				}
				return true;
			}
		});
		return result;
	}
}
