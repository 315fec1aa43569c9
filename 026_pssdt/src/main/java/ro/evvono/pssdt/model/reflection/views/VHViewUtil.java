/*
 * Expands a reflection type into a tree of its fields under a wrapper node. It recurses through
 * each instance field's base type and adds a recurrence marker when a type already on the current
 * path reappears. The recurrent set holds only the types on the path being expanded, so the same
 * type can still appear in separate branches. When hierarchySorting is set, the children at each
 * level are sorted with fields first, by name.
 */
package ro.evvono.pssdt.model.reflection.views;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.UpdateJob;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.pssdt.model.reflection.RfCollectionType;
import ro.evvono.pssdt.model.reflection.RfDummyElement;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfTypeAlias;

public class VHViewUtil {
	
	public static void getRecursiveInstances(RfTreeElementWrapper parent,
			RfNamedElement rfElement, Set<RfNamedElement> recurrent,
			boolean hierarchySorting, boolean displayPackage,
			UpdateJob updateJob) {
		// A collection type is expanded as its associated element type.
		if (rfElement instanceof RfCollectionType)
			rfElement = ((RfCollectionType) rfElement).getAssociatedType();
		// add current element to the recurrent elements to detect recurrent
		// levels and than remove it
		if (recurrent.contains(rfElement)) {
			parent.addChild(new RfTreeElementWrapper(new RfDummyElement(
					"[...recurrence detected]")));
			return;
		}
		recurrent.add(rfElement);
		if (ViewsUtils.isCanceled(updateJob))
			return;
		Collection<RfNamedElement> members = rfElement.getLocalMembers();
		if (members != null) {
			RfTreeElementWrapper fieldWrapper;
			for (RfNamedElement field : members) {
				if (!(field instanceof RfField))
					continue;
				if (ViewsUtils.isCanceled(updateJob))
					return;
				// Pool fields are leaves: they are listed, but their type is not expanded.
				if (((RfField) field).isPool()) {
					fieldWrapper = new RfTreeElementWrapper(field);
					parent.addChild(fieldWrapper);
					if(displayPackage)
						fieldWrapper.setAdditionalInfo(IDVTElementWrapper.Attribute.PREPEND_TEXT, "package");
				} else if (((RfField) field).isInstance()) {
					RfNamedElement t = ((RfField) field).getAssociatedBaseType();
					// Aliases are unwrapped fully, so the recursion and the recurrence check work
					// on the real base type.
					while (t instanceof RfTypeAlias)
						t = ((RfTypeAlias) t).getAssociatedBaseType();
					fieldWrapper = new RfTreeElementWrapper(field);
					parent.addChild(fieldWrapper);
					if(displayPackage)
						fieldWrapper.setAdditionalInfo(IDVTElementWrapper.Attribute.PREPEND_TEXT, "package");
					getRecursiveInstances(fieldWrapper, t, recurrent,
							hierarchySorting, displayPackage, updateJob);
				}
			}
		}
		if (hierarchySorting) {
			List<RfTreeElementWrapper> children = parent.getChildren();
			if (children != null) {
				Collections.sort(children, fLexicalSorter);
			}
		}
		recurrent.remove(rfElement);
	}
	/**
	 * Orders fields by name and puts them ahead of any non-field entry, such as the recurrence
	 * marker. Non-fields compare equal, and Collections.sort is stable, so they keep their
	 * insertion order: b, marker, a sorts to a, b, marker.
	 */
	private final static Comparator<RfTreeElementWrapper> fLexicalSorter = new Comparator<RfTreeElementWrapper>() {

		@Override
		public int compare(RfTreeElementWrapper w1, RfTreeElementWrapper w2) {
			Object o1 = w1.getRfElement();
			Object o2 = w2.getRfElement();
			boolean b1 = o1 instanceof RfField;
			boolean b2 = o2 instanceof RfField;
			if (b1 && b2)
				return ((RfField) o1).getName().compareTo(
						((RfField) o2).getName());
			if (b1)
				return -1;
			if (b2)
				return 1;
			return 0;
		}
	};
}
