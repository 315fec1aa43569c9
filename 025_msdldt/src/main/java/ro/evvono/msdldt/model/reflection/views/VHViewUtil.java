/*
 * Builds the verification hierarchy instance tree by walking in-actor field members depth-first,
 * adding one wrapper node per field under its parent. typesSet holds the types on the current
 * path, so a type seen again adds a recurrence dummy node instead of recursing. The type is
 * removed on the way back up, so it can still appear on sibling branches. Cancellation is checked
 * before each expansion and before each member, and an early return leaves the tree partly built.
 */
package ro.evvono.msdldt.model.reflection.views;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.UpdateJob;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.msdldt.model.reflection.RfArrayType;
import ro.evvono.msdldt.model.reflection.RfDummyElement;
import ro.evvono.msdldt.model.reflection.RfField;
import ro.evvono.msdldt.model.reflection.RfNamedElement;
import ro.evvono.msdldt.model.reflection.RfTypeAlias;

public class VHViewUtil {
	/**
	 * Get all the instances recursively
	 * @param rootWrapper
	 * @param parentType
	 * @param typesSet
	 * @param sorting
	 * @param prependPackage
	 * @param uJob
	 */
	public static void getRecursiveInstances(
			RfTreeElementWrapper rootWrapper,
			RfNamedElement  parentType,
			Set<RfNamedElement> typesSet,
			boolean sorting,
			boolean prependPackage,
			UpdateJob uJob) {
		// Array types are replaced by their element type, so an array of T is expanded as T.
		if (parentType instanceof RfArrayType) {
			parentType = (RfNamedElement) ((RfArrayType) parentType).getAssociatedType();
		}

		// Example: if A has field b of type B, and B has field a of type A, the path is A then B,
		// and meeting A again puts a dummy under a and stops there.
		if (typesSet.contains(parentType)) {
			rootWrapper.addChild(new RfTreeElementWrapper(new RfDummyElement("[...recurrence detected]")));
			return;
		}
		typesSet.add(parentType);
		
		// let's check if the thread is requested to be canceled
		if (ViewsUtils.isCanceled(uJob)) {
			return;
		}
		
		@SuppressWarnings("unchecked")
		Collection<RfNamedElement> members = parentType.getChildMembers();
		if (members != null) {
			for (RfNamedElement member : members) {
				// Only fields become nodes; other members are skipped.
				if (!(member instanceof RfField)) {
					continue;
				}
				
				// let's check if the thread is requested to be canceled
				if (ViewsUtils.isCanceled(uJob)) {
					return;
				}
				
				if (((RfField)member).isInActor()) {
					RfNamedElement associatedType = ((RfField) member).getAssociatedBaseType();
					// Chains of type aliases are followed down to the first type that is not an
					// alias, and the walk expands that type.
					while(associatedType instanceof RfTypeAlias) {
						associatedType = ((RfTypeAlias)associatedType).getAssociatedBaseType();
					}
					RfTreeElementWrapper fieldWrapper = new RfTreeElementWrapper(member);
					rootWrapper.addChild(fieldWrapper);
					if (prependPackage) {
						fieldWrapper.setAdditionalInfo(IDVTElementWrapper.Attribute.PREPEND_TEXT, "package"); 
					}
					getRecursiveInstances(fieldWrapper, associatedType, typesSet, sorting, prependPackage, uJob);
				}
			}
		}

		// Sorting runs after the children are built and their subtrees expanded, so each level is
		// sorted once its own recursion returns.
		if (sorting) {
			List<RfTreeElementWrapper> children = rootWrapper.getChildren();
			if (children != null) {
				Collections.sort(children, fLexicalSorter);
			}
		}
		
		// Taking the type off the path lets repeated but acyclic uses of a type expand normally.
		typesSet.remove(parentType);
	}
	
	
	/**
	 * Orders fields first, compared by name.
	 */
	private static final Comparator<RfTreeElementWrapper> fLexicalSorter= new Comparator<RfTreeElementWrapper>() {
		// Fields come before everything else and are ordered by name, while other nodes compare
		// equal. Because Collections.sort is stable, fields "b" and "a" plus a dummy end up as a,
		// b, dummy.
		public int compare(RfTreeElementWrapper w1, RfTreeElementWrapper w2) {
			Object o1 = w1.getRfElement();
			Object o2 = w2.getRfElement();
			
			boolean firstIsField = o1 instanceof RfField;
			boolean secondIsField = o2 instanceof RfField;
			if (firstIsField && secondIsField) {
				return ((RfField) o1).getName().compareTo(((RfField) o2).getName());
			} else 
			if (firstIsField) {
				return -1;
			} else 
			if (secondIsField) {
				return 1;
			}
			
			return 0;
		}
	};
}
