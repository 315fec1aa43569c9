/*
 * Builds the Verification Hierarchy tree under a parent wrapper by walking either interpreter
 * components or reflection object instances depth first, adding one RfTreeElementWrapper per child
 * and recursing into it. Both walks carry a set of RfClass values already seen on the current
 * path; meeting one again adds a "[...recurrence detected]" dummy node instead of descending,
 * which the label provider shows with a loop icon. The UpdateJob is checked before each node, so a
 * canceled job stops the walk. After a level is filled, its children can be sorted with
 * instanceFirstComparator.
 */
package ro.evvono.vlogdt.model.reflection.views;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.interpreter.IXXVMComponent;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.DVTNamedElementGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.ViewSet;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.UpdateJob;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.IVHViewContributor;
import ro.evvono.vlogdt.interpreter.views.verification.hierarchy.XXVMComponent;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDummyElement;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmBase;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmFactory;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmObject;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmObjectInstance;

/**
 * Helper class for Verification Hierarchy view.
 */
public class VHViewUtil {

	/**
	 * Each child is wrapped and attached to parentEw before its own subtree is built, so
	 * grandchildren nest under it. The recursive call casts every child to XXVMComponent.
	 */
	public static void addComponentNodes(
			Set<RfClass> map,
			RfTreeElementWrapper parentEw,
			XXVMComponent comp,
			boolean sort,
			boolean addLibraryName,
			UpdateJob job,
			IVHViewContributor contributor) {
		if (comp == null) {
			return;
		}

		// A canceled job returns at once and leaves the levels built so far unsorted.
		if(ViewsUtils.isCanceled(job)) {
			return;
		}

		RfClass rfClass = null;

		if (comp.getDeclaration() instanceof RfClass) {
			rfClass = (RfClass) comp.getDeclaration();
		}

		// The class repeats an ancestor on this path, so a marker leaf replaces the subtree and
		// the recursion cannot loop forever.
		if(map.contains(rfClass)) {
			parentEw.addChild(new RfTreeElementWrapper(new RfDummyElement("[...recurrence detected]")));
			return;
		}

		map.add(rfClass);

		Iterator<IXXVMComponent> iterComp = comp.getAllChildren().iterator();
		while(iterComp.hasNext()) {
			IXXVMComponent child = iterComp.next();

			if(ViewsUtils.isCanceled(job)) {
				return;
			}

			RfTreeElementWrapper childEw = new RfTreeElementWrapper(child);
			parentEw.addChild(childEw);

			//The set is modified and we use a different copy for each branch so we can detect recurrence. This is not very efficient
			//in case of diamond instantiation as it can be the case below
			//Probably better to use parent cache when doing that. TODO
			addComponentNodes(new HashSet<>(map), childEw, (XXVMComponent) child, sort, addLibraryName, job, contributor);

			// The "package" prepend text is set on each child only after its subtree is built, and
			// only when addLibraryName is true.
			if(addLibraryName) {
				childEw.setAdditionalInfo(IDVTElementWrapper.Attribute.PREPEND_TEXT, "package");
			}
		}

		if(sort) {
			List<RfTreeElementWrapper> children = parentEw.getChildren();
			if(children != null) {
				Collections.sort(children, instanceFirstComparator);
			}
		}
	}

	/**
	 * Same walk as addComponentNodes, but over the RfXvmObjectInstance children of an object, with
	 * two extra drop rules: children rejected by the GUI filter, and, when excludeNonCopmInstances
	 * is set, children whose object type is not COMPONENT_INSTANCE. A dropped child is neither
	 * added nor descended into.
	 */
	public static void addObjectNodes(
			Set<RfClass> map,
			RfTreeElementWrapper parentEw,
			RfXvmObject obj,
			boolean sort,
			boolean addLibraryName,
			boolean excludeNonCopmInstances,
			UpdateJob job,
			IVHViewContributor contributor) {

		if (obj == null) {
			return;
		}

		if(ViewsUtils.isCanceled(job)) {
			return;
		}

		if(map.contains(obj.getRfClass())) {
			parentEw.addChild(new RfTreeElementWrapper(new RfDummyElement("[...recurrence detected]")));
			return;
		}

		// One label provider serves every child of this level, and the filter calls the supplier
		// only when it needs the text.
		VHLabelProvider labelProvider = new VHLabelProvider();

		map.add(obj.getRfClass());

		Iterator<RfXvmObjectInstance> iterComp = RfXvmFactory.getChildInstances(obj).iterator();

		while (iterComp.hasNext()) {
			RfXvmObjectInstance child = iterComp.next();

			if(ViewsUtils.isCanceled(job)) {
				return;
			}

			RfTreeElementWrapper childEw = new RfTreeElementWrapper(child);
			if (DVTNamedElementGUIFilterMatcher.filterElement(
					ViewSet.ViewName.VERIFICATION_HIERARCHY,
					child.getNamedElement(),
					() -> labelProvider.getText(childEw)) != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
				// The flag tells the contributor that part of its tree is hidden by a filter; with
				// a null contributor the flag is skipped.
				if (contributor != null) {
					contributor.setHasGUIFilteredTree(true);
				}
				continue;
			}

			if (excludeNonCopmInstances && !RfXvmBase.Type.COMPONENT_INSTANCE
					.equals(RfXvmFactory.getObjectType(child))) {
				continue;
			}

			parentEw.addChild(childEw);

			//The set is modified and we use a different copy for each branch so we can detect recurrence. This is not very efficient
			//in case of diamond instantiation as it can be the case below
			//Probably better to use parent cache when doing that. TODO
			addObjectNodes(new HashSet<>(map), childEw, child.getObject(), sort, addLibraryName,
					excludeNonCopmInstances, job, contributor);

			if(addLibraryName) {
				childEw.setAdditionalInfo(IDVTElementWrapper.Attribute.PREPEND_TEXT, "package");
			}
		}

		if(sort) {
			List<RfTreeElementWrapper> children = parentEw.getChildren();
			if(children != null) {
				Collections.sort(children, instanceFirstComparator);
			}
		}
	}

	/**
	 * Puts RfXvmObjectInstance nodes first, ordered by name, then everything else. Two
	 * non-instances compare equal, and since Collections.sort is stable they keep their insertion
	 * order. For example, instances b and a plus a component c sort as a, b, c.
	 */
	private static final Comparator<RfTreeElementWrapper> instanceFirstComparator = new Comparator() {

		public int compareInstancesByName(RfTreeElementWrapper o1, RfTreeElementWrapper o2 ){

			Object rf1 = o1.getRfElement();
			Object rf2 = o2.getRfElement();

			boolean isInst1 = rf1 instanceof RfXvmObjectInstance;
			boolean isInst2 = rf2 instanceof RfXvmObjectInstance;

			if(isInst1 && isInst2) {
				return ((RfXvmObjectInstance)rf1).getName().compareTo(((RfXvmObjectInstance)rf2).getName());
			} else
				if(isInst1) {
					return -1;
				}else
					if(isInst2) {
						return 1;
					} else {
						return 0;
					}

		}

		@Override
		public int compare(Object o1, Object o2) {
			return compareInstancesByName((RfTreeElementWrapper)o1,(RfTreeElementWrapper)o2);
		}

	};
}
