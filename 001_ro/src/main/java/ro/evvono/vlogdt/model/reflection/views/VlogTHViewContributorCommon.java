package ro.evvono.vlogdt.model.reflection.views;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.DVTRfNameTypeScopeHelper;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.editor.IDVTEditor;
import ro.evvono.dvt.ui.editor.hyperlink.IActionHyperlink;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.UpdateJob;
import ro.evvono.dvt.ui.views.UpdateViewEvent;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.typehierarchy.GotoDataContainer;
import ro.evvono.dvt.ui.views.typehierarchy.ITHViewContributor;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.vlogdt.model.reflection.IRfScope;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfScopeUtil;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.util.RfNameTypeScopeHelper;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.vlogdt.ui.editor.VlogEditor;
import ro.evvono.vlogdt.ui.editor.hyperlink.RfNamedElementActionHyperlink;

/**
 * Common implementation of the Type Hierarchy views contributor for Vlog.
 * The views reside in the {@link ro.evvono.dvt.ui.views.typehierarchy} package.
 * 
 * The contributor handles the Parents and Specializations views which are very similar.
 * Most logic is implemented in this class.
 */
public abstract class VlogTHViewContributorCommon implements ITHViewContributor {

	/**
	 * Shared sentinel that replaces wrappers already merged into an earlier one with the same
	 * label; it is compared by identity, never by content.
	 */
	protected static final RfTreeElementWrapper duplicateMarker = new RfTreeElementWrapper();

	/**
	 * Orders non-interface classes before interface classes, and by name inside each group, so the
	 * interfaces under a Parents view node are listed in a stable order.
	 */
	protected static final Comparator<RfClass> classComparator = (rc0, rc1) -> {
		if (rc0.isInterfaceClass() && !rc1.isInterfaceClass()) {
			return 1;
		} else if (!rc0.isInterfaceClass() && rc1.isInterfaceClass()) {
			return -1;
		} else {
			return rc0.getName().compareTo(rc1.getName());
		}
	};

	protected THViewLabelProvider labelProvider = new THViewLabelProvider(false);

	/** @return true iff the contributor is for a Parents view */
	protected abstract boolean isParentMode();

	/** @return true iff the contributor is for a Specializations view */
	protected abstract boolean isSpecializationMode();

	/** Builds the wrappers of the type hierarchy for the class resolved from the specified scope. */
	public List<IDVTElementWrapper> getTypeHierarchy(RfProject project, StringMatcher matcher, boolean matchByName, String name,
			int viewKind, List<RfNameTypeScopeHelper> helperList, UpdateJob monitor) {

		String matchedName = null;
		// 8 = task, 4 = function, 32768 = constraint
		boolean isTask = viewKind == 8;
		boolean isFunction = viewKind == 4 || isTask;
		boolean isConstraint = viewKind == 32768;
		// set the look up name
		if (matchByName && (viewKind == 8 || viewKind == 4 || viewKind == 32768)) {
			matchedName = name;
		}

		RfClass clazz = resolveClass(project, name, helperList);
		if (clazz == null) {
			return new ArrayList<IDVTElementWrapper>();
		}

		List<IDVTElementWrapper> list = getHierarchyWrappers(clazz, matchedName, isFunction, isTask, isConstraint, monitor);
		if (list == null) {
			return new ArrayList<IDVTElementWrapper>();
		} else {
			if (matcher != null) {
				filterWrappers(list, matcher, monitor);
			}
			return list;
		}
	}

	/** Resolves a class, given its fully resolved scope. */
	protected RfClass resolveClass(RfProject project, String name, List<RfNameTypeScopeHelper> helperList) {
		try {
			// find the element denoted by the scope helpers
			IRfScopeElement element = RfScopeUtil.resolveScope(project, helperList);
			if (element == null || !(element instanceof IRfScope)) {
				return null;
			}

			// check if the element resolves to a class
			RfClass clazz = ((IRfScope) element).getClassWithPrefix(name, 1, 1);
			if (element instanceof RfClass && clazz == null) {
				clazz = (RfClass) element;
			}
			return clazz;
		} catch (Exception ex) {
			return null;
		}
	}

	/** Removes recursively the wrappers which do not match the specified filter text */
	@SuppressWarnings("unchecked")
	private void filterWrappers(List<IDVTElementWrapper> wrappers, StringMatcher matcher, UpdateJob monitor) {
		List<IDVTElementWrapper> toRemove = new ArrayList<>();
		for (IDVTElementWrapper wrapper : wrappers) {
			// Filtering stops as soon as the job is cancelled, leaving the
			// remaining wrappers unfiltered.
			if (ViewsUtils.isCanceled(monitor)) {
				return;
			}

			// call the method recursively for the children
			if (wrapper.getChildren() != null && !wrapper.getChildren().isEmpty()) {
				// Children are filtered first, so a parent is kept whenever any descendant matches
				// even if its own label does not.
				filterWrappers(wrapper.getChildren(), matcher, monitor);
			}

			// if the wrapper has no matching children then check the name
			boolean keep = wrapper.getChildren() != null && !wrapper.getChildren().isEmpty();
			if (!keep) {
				keep = ViewsUtils.matches(matcher, labelProvider.getText(wrapper));
			}

			// remove the wrapper if it does not match the specified text
			if (!keep) {
				toRemove.add(wrapper);
			}
		}
		// Removal is deferred until after the loop to avoid modifying the list during iteration.
		wrappers.removeAll(toRemove);
	}

	/** Creates the list of first level wrappers for the Type Hierarchy views. */
	public List<IDVTElementWrapper> getHierarchyWrappers(RfClass clazz, String matchedName, boolean isFunction, boolean isTask,
			boolean isConstraint, UpdateJob monitor) {
		// Encrypted classes produce no hierarchy; the caller maps null to an empty list.
		if (clazz == null || clazz.isInsideEncrypted()) {
			return null;
		}

		List<IDVTElementWrapper> list = new ArrayList<>();
		try {
			boolean isSpecializationView = isSpecializationMode();
			boolean isParentView = isParentMode();

			// consider that case of specialization classes
			Set<? extends RfNamedElement> speclaizations = clazz.getSpecializations();
			// With at most one specialization the default specialization stands for the class;
			// with several, the class itself is the root that the leaf specializations are
			// collected from.
			RfClass baseClass = (speclaizations == null || speclaizations.size() <= 1) ? clazz.getDefaultSpecialization(null)
					// multiple specializations
					: clazz;
			Collection<RfClass> specializeds = collectSpecializations(baseClass, monitor, matchedName);
			if (!specializeds.isEmpty()) {
				for (RfClass specialized : specializeds) {
					if (isParentView) {
						RfTreeElementWrapper wrapper = null;
						if (baseClass.isInterfaceClass()) {
							// for an interface class, add this element as match
							wrapper = new RfTreeElementWrapper(baseClass);
							wrapper.setAdditionalInfo(IDVTElementWrapper.Attribute.MATCH, true);
							// start adding the parents or interfaces
							addInterfaceWrappers(wrapper, monitor, isFunction, isTask, matchedName, baseClass);
						} else {
							// for normal classes the base class is matched
							RfClass rc0 = specialized;
							// Walks up from the leaf specialization until it meets the base class;
							// if the chain ends first, rc0 is null and the wrapper is created
							// around null.
							while (!isSameClass(rc0, baseClass)) {
								if ((rc0 = rc0.getParent()) == null) {
									break;
								}
							}
							wrapper = new RfTreeElementWrapper(rc0);
							wrapper.setAdditionalInfo(IDVTElementWrapper.Attribute.MATCH, true);
							// start adding the parents or interfaces
							addParentWrappers(wrapper, monitor, isFunction, isTask, matchedName, baseClass);
						}
						list.add(wrapper);
					} else {
						// for each specialization a chain wrappers is created
						RfTreeElementWrapper wrapper = createWrapperChain(specialized, monitor, isFunction, isTask, isConstraint,
								matchedName, isSpecializationView, baseClass);
						list.add(wrapper);
					}
				}
			}

			List<IDVTElementWrapper> filteredList = new ArrayList<>();
			// merge wrappers with the same name
			if (list.size() > 1) {
				for (int i = 0; i < list.size(); i++) {
					IDVTElementWrapper wrapper0 = list.get(i);
					// Entries already folded into an earlier wrapper are overwritten with this
					// shared marker rather than removed, so the indexes of the outer loop stay
					// valid while the list is scanned.
					if (duplicateMarker == wrapper0) {
						continue;
					}
					filteredList.add(wrapper0);

					String name0 = labelProvider.getText(wrapper0);
					for (int j = i + 1; j < list.size(); j++) {
						IDVTElementWrapper wrapper1 = list.get(j);
						String name1 = labelProvider.getText(wrapper1);
						if (name0.equals(name1)) {
							// Later wrappers with the same label are replaced by the marker and
							// their children merged into the first one; for labels A, B, A the
							// result is A (with both children sets) and B, in first-seen order.
							list.set(j, duplicateMarker);
							mergeChildren(wrapper0, wrapper1);
						}
					}
				}
				// Only a list of two or more entries is merged; with zero or one entry the
				// original list is returned as built.
				return filteredList;
			}

		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}

		return list;
	}

	/** Iterates recursively through parents and adds parent elements as children */
	protected void addParentWrappers(RfTreeElementWrapper wrapper, UpdateJob monitor, boolean isFunction, boolean isTask,
			String searchedName, RfClass matchedClass) {
		RfClass clazz = (RfClass) wrapper.getRfElement();

		// check if the operation was canceled
		if (ViewsUtils.isCanceled(monitor)) {
			return;
		}

		// do not process the element if it's inside encrypted file
		if (clazz.isInsideEncrypted()) {
			return;
		}

		// go with the recursion to parents
		RfClass parent = clazz.getParent();
		if (parent != null) {
			addParentWrapper(wrapper, monitor, isFunction, isTask, searchedName, matchedClass, parent);
		}

		Collection<RfClass> parentInterfaces = clazz.getParentInterfaces();
		if (parentInterfaces != null) {
			// go through implemented interfaces
			addInterfaceWrappers(wrapper, monitor, isFunction, isTask, searchedName, matchedClass);
		}
	}

	/** Adds the specified parent to the wrappers and calls the recursion */
	private void addParentWrapper(RfTreeElementWrapper wrapper, UpdateJob monitor, boolean isFunction, boolean isTask,
			String searchedName, RfClass matchedClass, RfClass parent) {
		// do not process the element if it's inside encrypted file
		if (parent.isInsideEncrypted()) {
			return;
		}

		// add the parent to the hierarchy
		RfTreeElementWrapper parentWrapper = new RfTreeElementWrapper(parent);
		if (isFunction) {
			RfFunction function = isTask ? parent.getLocalTask(searchedName)
					: parent.getLocalFunction(searchedName);
			// A member inside an encrypted file is treated as absent, which grays the parent.
			function = function == null || function.isInsideEncrypted() ? null : function;
			if (function instanceof RfPredefinedFunction) {
				RfPredefinedFunction rfPreFunction = (RfPredefinedFunction) function;
				// if the predefined function is overridden than show it as any other function
				if (!rfPreFunction.isPredefinedOverridden()) {
					parentWrapper.setGrayIcon(true);
				}
			} else if (function == null) {
				// it's a grayed item since it's not overrides the base class
				parentWrapper.setGrayIcon(true);
			}
		}

		if (isSameClass((RfClass) parentWrapper.getRfElement(), matchedClass)) {
			parentWrapper.setAdditionalInfo(IDVTElementWrapper.Attribute.MATCH, true);
		}
		// start the recursion
		addParentWrappers(parentWrapper, monitor, isFunction, isTask, searchedName, matchedClass);
		// add the parent
		wrapper.addChild(parentWrapper);
	}

	/** Adds implemented interfaces as wrappers of a Parents view */
	protected void addInterfaceWrappers(RfTreeElementWrapper wrapper, UpdateJob monitor, boolean isFunction, boolean isTask,
			String searchedName, RfClass matchedClass) {
		RfClass clazz = (RfClass) wrapper.getRfElement();

		Collection<RfClass> parentInterfaces = clazz.getParentInterfaces();
		if (parentInterfaces == null) {
			return;
		}

		// Copied before sorting so the collection returned by the class is not reordered.
		ArrayList<RfClass> parents = new ArrayList<>(parentInterfaces);
		Collections.sort(parents, classComparator);

		// go through all implement interfaces
		RfTreeElementWrapper parentWrapper;
		for (RfClass parentInterface : parents) {
			// check if the operation was canceled
			if (ViewsUtils.isCanceled(monitor)) {
				return;
			}

			// do not process the element if it's inside encrypted file
			if (parentInterface.isInsideEncrypted()) {
				continue;
			}

			// add the parent interface to the hierarchy
			parentWrapper = new RfTreeElementWrapper(parentInterface);
			if (isFunction) {
				RfFunction function = isTask ? parentInterface.getLocalTask(searchedName)
						: parentInterface.getLocalFunction(searchedName);
				// skip interfaces whose member is inside an encrypted file
				if (function != null && function.isInsideEncrypted()) {
					continue;
				}
				if (function instanceof RfPredefinedFunction) {
					RfPredefinedFunction rfPreFunction = (RfPredefinedFunction) function;
					// if the predefined function is overridden then show it as any other function
					if (!rfPreFunction.isPredefinedOverridden()) {
						parentWrapper.setGrayIcon(true);
					}
				} else if (function == null) {
					// it's a grayed item since it's not overrides the base class
					parentWrapper.setGrayIcon(true);
				}
			}

			if (isSameClass((RfClass) parentWrapper.getRfElement(), matchedClass)) {
				parentWrapper.setAdditionalInfo(IDVTElementWrapper.Attribute.MATCH, true);
			}
			// start the recursion
			addInterfaceWrappers(parentWrapper, monitor, isFunction, isTask, searchedName, matchedClass);
			// and add the parent
			wrapper.addChild(parentWrapper);
		}
	}

	/**
	 * Collects the last modified classes in the specialization hierarchy.<br>
	 * Collection is performed in depth from the specified element
	 */
	protected Collection<RfClass> collectSpecializations(RfClass baseClass, UpdateJob monitor, String searchedName) {
		Collection<RfClass> lastSpecializeds = new LinkedHashSet<>();

		HashSet<RfClass> processedSpecialized = new HashSet<>();
		collectLeafClasses(lastSpecializeds, processedSpecialized, baseClass, monitor, searchedName);
		// go through the specializations and remove the specializations which are not derived from the
		// specified base class
		nextSpecialized: for (Iterator<RfClass> it = lastSpecializeds.iterator(); it.hasNext();) {
			RfClass specialized = it.next();

			// Climbs from the leaf toward the root; the leaf is kept as soon as the base class is
			// found among its direct parent interfaces or on its super chain, and dropped when the
			// chain runs out.
			while (true) {
				// check if the specialized class doesn't implement the specified one
				Collection<RfClass> parentInterfaces = specialized.getParentInterfaces();
				if (parentInterfaces != null && !parentInterfaces.isEmpty()) {
					for (RfClass parentInterface : parentInterfaces) {
						if (parentInterface.isInsideEncrypted()) {
							continue;
						}
						// the class implements the base interface
						if (isSameClass(baseClass, parentInterface)) {
							continue nextSpecialized;
						}
					}
				}

				// start going up in the type hierarchy and check against the base class
				if (isSameClass(baseClass, specialized)) {
					continue nextSpecialized;
				} else {
					specialized = getNextSuperClass(baseClass, specialized);
					if (specialized == null) {
						break;
					}
				}
			}

			// not specialization
			it.remove();
		}

		return lastSpecializeds;
	}

	/** Collects all leaf specializations of a class into the specified collection. */
	protected void collectLeafClasses(Collection<RfClass> lastSpecializeds, Set<RfClass> processedSpecializeds, RfClass base,
			UpdateJob monitor, String searchedName) {
		if (base.isInsideEncrypted()) {
			return;
		}

		Collection<? extends RfNamedElement> specializedSpecializations = base.getSpecializations();
		if (specializedSpecializations != null && !specializedSpecializations.isEmpty()) {
			// if the specialized class was already analysed then store it to the result list,
			// otherwise iterate to its sub-classes
			if (processedSpecializeds.contains(base)) {
				lastSpecializeds.add(base);
				return;
			}

			processedSpecializeds.add(base);
			for (Iterator<? extends RfNamedElement> it = specializedSpecializations.iterator(); it.hasNext();) {
				// check if the operation was canceled
				if (ViewsUtils.isCanceled(monitor)) {
					return;
				}

				RfClass rfclazz = (RfClass) it.next();
				// Each branch gets its own copy of the visited set, so a class reached through two
				// separate branches is explored in both, while a class met again on the same path
				// is recorded as a leaf and the descent stops, which ends cycles.
				collectLeafClasses(lastSpecializeds, new HashSet<>(processedSpecializeds), rfclazz, monitor, searchedName);
			}

			return;
		}

		Collection<? extends RfNamedElement> children = base.getChildren();
		if (children != null && !children.isEmpty()) {
			// A class seen again on the current path is taken as a leaf instead of being descended
			// into again.
			if (processedSpecializeds.contains(base)) {
				lastSpecializeds.add(base);
				return;
			}

			processedSpecializeds.add(base);
			boolean usedAsLast = true;
			for (Iterator<? extends RfNamedElement> it = children.iterator(); it.hasNext();) {
				// check if the operation was canceled
				if (ViewsUtils.isCanceled(monitor)) {
					return;
				}

				RfClass rfClazz = (RfClass) it.next();
				if (rfClazz.isInsideEncrypted()) {
					continue;
				}

				usedAsLast = false;
				collectLeafClasses(lastSpecializeds, new HashSet<>(processedSpecializeds), rfClazz, monitor, searchedName);
				continue;
			}

			// A class whose children all sit inside encrypted files is kept as a leaf itself, so
			// the branch is not lost.
			if (usedAsLast) {
				lastSpecializeds.add(base);
			}

			return;
		}

		// A class with neither specializations nor children is a leaf.
		lastSpecializeds.add(base);
	}

	/**
	 * Creates wrappers for the elements belonging to the hierarchy chain of the specialized class.<br>
	 * The structure of the chain is shown in the Specialization view while in the Parent views it is reversed.
	 * 
	 * @param rc Specialized class
	 * @param monitor Create job
	 * @param matchByName Attribute
	 * @param matchedName Attribute
	 * @param rc0 Root base class of the resulting wrapper
	 */
	protected RfTreeElementWrapper createWrapperChain(RfClass rc, UpdateJob monitor, boolean matchByName, boolean isTask,
			boolean isConstraint, String matchedName, boolean showUntilBase, RfClass rc0) {

		RfClass rc1 = rc;
		RfTreeElementWrapper newWrapper = null;
		do {
			if (rc1.isInsideEncrypted()) {
				break;
			}

			// create the new wrapper
			RfTreeElementWrapper oldWrapper = newWrapper;
			newWrapper = new RfTreeElementWrapper(rc1);

			// check if the operation was canceled
			if (ViewsUtils.isCanceled(monitor)) {
				// On cancellation the wrapper just created is dropped and the chain built so far
				// is returned.
				newWrapper = oldWrapper;
				break;
			}

			if (isConstraint) {
				// Constraint lookup takes precedence over function lookup; a missing or encrypted
				// constraint grays the wrapper.
				RfConstraint rfConstraint = rc1.getLocalMember(RfConstraint.class, matchedName, true);
				rfConstraint = rfConstraint == null || rfConstraint.isInsideEncrypted() ? null : rfConstraint;
				if (rfConstraint == null) {
					// the element does not overrides the base class
					newWrapper.setGrayIcon(true);
				}
			} else if (matchByName) {
				RfFunction function = isTask ? rc1.getLocalTask(matchedName)
						: rc1.getLocalFunction(matchedName);
				function = function == null || function.isInsideEncrypted() ? null : function;
				if (function instanceof RfPredefinedFunction) {
					RfPredefinedFunction rfPreFunction = (RfPredefinedFunction) function;
					// if the predefined function is overridden then show it as any other function
					if (!rfPreFunction.isPredefinedOverridden()) {
						newWrapper.setGrayIcon(true);
					}
				} else if (function == null) {
					// it's a grayed item
					newWrapper.setGrayIcon(true);
				}
			} else {
				if (isSameClass((RfClass) newWrapper.getRfElement(), rc0)) {
					newWrapper.setAdditionalInfo(IDVTElementWrapper.Attribute.MATCH, true);
				}
				// A class that reaches an interface base only through its parents, and not by
				// implementing it itself, is grayed.
				if (rc0.isInterfaceClass() && !rc1.isChildOfClassOrInterface(rc0)) {
					// not a direct interfaces implementation
					newWrapper.setGrayIcon(true);
				}
			}

			// Each new wrapper is the super class of the previous one, so the chain is built
			// bottom-up with the leaf ending up as the deepest child.
			if (oldWrapper != null) {
				// In plain class mode every link is kept; when searching for a member, a grayed
				// link with no children is left out, so only classes that declare the member or
				// lead to one stay visible.
				if (!matchByName && !isConstraint && !isTask) {
					newWrapper.addChild(oldWrapper);
				} else {
					// do not add grayed items
					if (oldWrapper.hasChildren() || !oldWrapper.isGrayIcon()) {
						newWrapper.addChild(oldWrapper);
					}
				}
			}

			// In the Specializations view the chain stops at the base class, so classes above it
			// are not shown.
			if (showUntilBase && rc0 != null && reachesClass(newWrapper, rc0)) {
				break;
			}

		} while ((rc1 = getNextSuperClass(rc0, rc1)) != null);

		return newWrapper;
	}

	/** Tests if the two classes denote the same class */
	protected boolean isSameClass(RfClass rc0, RfClass rc1) {
		// Classes sharing a generic class are the same; otherwise equal names only count when the
		// enclosing scopes are the same object or are themselves the same class, checked
		// recursively. Both arguments must be non-null.
		if (rc0.getGenericClass() == rc1.getGenericClass()) {
			return true;
		} else if (rc0.getName().equals(rc1.getName())) {
			// test if both classes reside in the same scopes
			RfNamedElement rc0Scope = rc0.getEnclosingScope();
			RfNamedElement rc1Scope = rc1.getEnclosingScope();
			if (rc0Scope == rc1Scope) {
				return true;
			} else if (rc0Scope instanceof RfClass && rc1Scope instanceof RfClass) {
				return isSameClass((RfClass) rc0Scope, (RfClass) rc1Scope);
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/** Merges the children of two wrappers which are considered the same */
	protected void mergeChildren(IDVTElementWrapper parentWrapper0, IDVTElementWrapper parentWrapper1) {
		List<IDVTElementWrapper> children0 = parentWrapper0.getChildren();
		List<IDVTElementWrapper> children1 = parentWrapper1.getChildren();

		if (children1 == null || children1.isEmpty()) {
			return;
		}

		// Children of the second wrapper are appended unless a child with the same label already
		// exists, in which case their subtrees are merged recursively; labels are compared only
		// against the original first list.
		if (children0 != null && !children0.isEmpty()) {
			List<IDVTElementWrapper> children = new ArrayList<>(children0.size() + children1.size());
			children.addAll(children0);

			// add the children from the second list that do not exist in the first list
			for (int i = 0; i < children1.size(); i++) {
				IDVTElementWrapper wrapper0 = children1.get(i);

				boolean isEqual = false;
				String name0 = labelProvider.getText(wrapper0);
				for (int j = 0; j < children0.size(); j++) {
					IDVTElementWrapper wrapper1 = children0.get(j);

					String name1 = labelProvider.getText(wrapper1);
					if (name0.equals(name1)) {
						isEqual = true;
						mergeChildren(wrapper1, wrapper0);
						break;
					}
				}

				if (!isEqual) {
					children.add(wrapper0);
				}
			}

			parentWrapper0.setChildren(children);
		} else {
			// With no children of its own, the first wrapper simply takes the second wrapper's
			// list.
			parentWrapper0.setChildren(children1);
		}
	}

	/**
	 * Analyses the super class of {@code rc1} and for interfaces then super class is the base class / interface which
	 * <code>rc1</code> specializes or implements.
	 */
	protected RfClass getNextSuperClass(RfClass rc0, RfClass rc1) {
		// For an interface base the walk prefers the parent interface that leads to the base,
		// searching each interface's own parents recursively; when none leads there it falls back
		// to the normal parent.
		if (rc0 != null && rc0.isInterfaceClass()) {
			// go through the specialized interfaces and check if some of them match the base interface
			Collection<RfClass> parentInterfaces = rc1.getParentInterfaces();
			if (parentInterfaces != null && !parentInterfaces.isEmpty()) {
				for (Iterator<RfClass> it = parentInterfaces.iterator(); it.hasNext();) {
					RfClass parentInterface = it.next();
					// Generic classes are compared by identity, so two specializations of the same
					// generic interface count as a match.
					if (parentInterface.getGenericClass() == rc0.getGenericClass()) {
						return parentInterface;
					} else if (getNextSuperClass(rc0, parentInterface) != null) {
						return parentInterface;
					}
				}
			}

			return rc1.getParent();
		} else {
			return rc1.getParent();
		}
	}

	/** @return true iff the start class or any of the specialized classes reaches the specified reached class */
	protected boolean reachesClass(RfTreeElementWrapper wrapper, RfClass reached) {
		RfClass start = (RfClass) wrapper.getRfElement();

		// The wrapper reaches the class only when no further step up the chain meets the same
		// class again, so with a chain C, B, C the first C does not count and the walk goes on to
		// the outer one.
		if (isSameClass(start, reached)) {
			// check that no other class between the class reached match the start class
			RfClass rc = start;
			while ((rc = getNextSuperClass(reached, rc)) != null) {
				if (isSameClass(rc, reached)) {
					return false;
				}
			}
			// match these 2 classes
			return true;
		} else {
			return false;
		}
	}

	/** @see ITHViewContributor#createHistoryItemForWrapper(IDVTElementWrapper, IProject, int) */
	@Override
	public HistoryItem createHistoryItemForWrapper(IDVTElementWrapper wrapper, IProject project, int offset) {
		try {
			if (!(wrapper instanceof RfTreeElementWrapper)) {
				return null;
			}

			Object obj = ((RfTreeElementWrapper) wrapper).getRfElement();
			if (obj == null || !(obj instanceof RfClass)) {
				return null;
			}

			RfClass clazz = (RfClass) obj;
			List<? extends DVTRfNameTypeScopeHelper> creationList = RfScopeUtil.buildScopeHelpers(clazz);
			return VlogQuickViewersUtilCommon.createUpdateEvent(
					"[" + project.getName() + "] "
							+ (clazz.getEnclosingScope() == null ? "" : clazz.getEnclosingScope().getName() + " :: ")
							+ clazz.getName(),
					project.getName(), clazz.getName(), creationList, 1, offset);
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
			return null;
		}
	}

	/** @see ITHViewContributor#createHistoryItemForElementAtCursor(IDVTEditor, int, boolean) */
	@Override
	public HistoryItem createHistoryItemForElementAtCursor(IDVTEditor editor, int offset, boolean skipFunctions) {
		try {
			if (!(editor instanceof VlogEditor)) {
				return null;
			}

			final VlogEditor vlogEditor = (VlogEditor) editor;
			IEditorInput editorInput = vlogEditor.getEditorInput();
			if (editorInput == null) {
				return null;
			}

			final IFile file = editorInput.getAdapter(IFile.class);
			if (file == null) {
				return null;
			}

			IProject project = file.getProject();
			if (project == null) {
				return null;
			}

			final RfProject vlogProject = RfManager.getInstance().getVlogProject(project);
			if (vlogProject == null) {
				return null;
			}

			IDocument document = createDocument(vlogEditor, editorInput);
			if (document == null) {
				return null;
			}

			IRfNamedElement rfNamedElement = null;

			// try to find the element in this editor
			RfWNamedElementAndScope elementAndScope = RfUtils.findElementAndScope(vlogProject, vlogEditor, document,
					offset);
			if (elementAndScope != null && elementAndScope.getRfNamedElement() != null) {
				rfNamedElement = elementAndScope.getRfNamedElement();
			} else {
				// find the element declared in the file to be edited
				RfFileDef rfFile = vlogProject.getFile(file);
				char chr = document.getChar(offset);
				// At offset zero a space stands in for the previous character, so the whitespace
				// test still works at the start of the document.
				char prevChr = (offset > 0 ? document.getChar(offset - 1) : ' ');

				// The fallback to the enclosing declaration is used only when the cursor touches
				// whitespace, so an unresolved word does not open an unrelated element.
				if (rfFile != null && (Character.isWhitespace(prevChr) || Character.isWhitespace(chr))) {
					IRfScope scope = rfFile.getScope(offset, false);
					rfNamedElement = VlogQuickViewersUtilCommon.findEnclosingScopeElement(scope, true);
				}
			}

			if (rfNamedElement == null) {
				return null;
			}

			// search for var declaration
			RfTypesResolver resolver = RfTypesResolver.forProject(null == elementAndScope ? null : elementAndScope.getScope(),
					vlogProject, 8);

			// A field is replaced by its declared type, so the hierarchy is shown for the type
			// rather than for the variable.
			if (rfNamedElement instanceof RfField) {
				// try to get the element type
				RfField rfField = (RfField) rfNamedElement;
				rfNamedElement = rfField.getAssociatedType(resolver);
			}

			if (rfNamedElement instanceof RfClass || rfNamedElement instanceof RfFunction
					|| rfNamedElement instanceof RfConstraint) {
				// Functions are rejected when skipFunctions is set, while classes and constraints
				// still produce an item.
				if (rfNamedElement instanceof RfFunction && skipFunctions) {
					return null;
				}

				return VlogQuickViewersUtilCommon.createElementEvent(rfNamedElement, project, 2);
			}
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
		return null;
	}

	/** Creates a new document which will be used to resolve references. */
	protected abstract IDocument createDocument(VlogEditor vlogEditor, IEditorInput editorInput);

	/** Resolves a hyperlink for the specified wrapper */
	public RfNamedElementActionHyperlink resolveHyperlink(IProject project, Object obj) {
		if (!(obj instanceof GotoDataContainer)) {
			return null;
		}

		GotoDataContainer container = (GotoDataContainer) obj;
		IDVTElementWrapper wrapper = container.getElement();
		if (!(wrapper instanceof RfTreeElementWrapper)) {
			return null;
		}

		RfTreeElementWrapper rfTreeWrapper = (RfTreeElementWrapper) wrapper;
		Object rfElement = rfTreeWrapper.getRfElement();
		if (rfElement == null) {
			return null;
		}

		// if a function exists in the hierarchy then open that one instead of the element from the hierarchy
		if (container.getHistoryItem() instanceof UpdateViewEvent) {
			UpdateViewEvent lookUpEvent = (UpdateViewEvent) container.getHistoryItem();
			int viewKind = lookUpEvent.getViewKind();
			// 4 = function, 8 = task, 32768 = constraint
			if ((viewKind == 4 || viewKind == 8 || viewKind == 32768) && rfElement instanceof RfClass) {
				RfClass clazz = (RfClass) rfElement;
				// resolve the function / task from the parent class
				String elementName = lookUpEvent.getElementName();
				RfNamedElement locaNamedElement = null;
				if (viewKind == 4 || viewKind == 8) {
					locaNamedElement = clazz.getLocalMember(RfFunction.class, elementName, false);
				} else if (viewKind == 32768) {
					locaNamedElement = clazz.getLocalMember(RfConstraint.class, elementName, false);
				}
				// show the parent's member
				if (locaNamedElement != null) {
					RfNamedElementActionHyperlink hyperlink = null;
					// a predefined member is shown only if it is overridden, otherwise its class is shown
					if (locaNamedElement instanceof RfPredefinedFunction
							&& !((RfPredefinedFunction) locaNamedElement).isPredefinedOverridden()) {
						hyperlink = RfUtils.createHyperlink(clazz, project, null);
					} else {
						hyperlink = RfUtils.createHyperlink(locaNamedElement, project, null);
					}

					if (hyperlink != null) {
						return hyperlink;
					} else {
						return null;
					}
				}
			}
		}

		// return to element's declaration
		RfNamedElementActionHyperlink hyperlink = null;
		if (rfElement instanceof RfNamedElement) {
			RfNamedElement rfNamedElement = (RfNamedElement) rfElement;
			hyperlink = RfUtils.createHyperlink(rfNamedElement, project, null);
		}

		if (hyperlink == null) {
			return null;
		} else {
			return hyperlink;
		}
	}

	/** @see ITHViewContributor#getActionHiperlink(IProject, Object) */
	@Override
	public IActionHyperlink getActionHiperlink(IProject project, Object container) {
		return resolveHyperlink(project, container);
	}
}
