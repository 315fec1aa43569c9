package ro.evvono.vlogdt.model.reflection.views;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmBase;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmFactory;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmObject;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmObjectInstance;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmFactory.XVMPath;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmFactory.XVMPath.XVMPathIterator;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmFactory.XVMPath.XVMPathPoint;

/**
 * Various tools and utilities needed for the xVM hierarchy views. Methods from
 * this class are generic and therefore shared between the view, label provider
 * and status text updater.
 */
public class RfVHUtils {

	/**
	 * Returns null when the project is null or has no Verilog reflection project, so callers must
	 * check the result.
	 */
	public static final RfXvmFactory getXvmFactory(IProject file) {
		if (file == null) {
			return null;
		}
		RfProject project = RfManager.getInstance().getVlogProject(file);
		if (project == null) {
			return null;
		}
		return project.getXvmFactory();
	}

	/**
	 * Same lookups as getXvmFactory, but returns the project's raw xVM factory instead of the
	 * processed one.
	 */
	public static final RfXvmFactory getRawXvmFactory(IProject file) {
		if (file == null) {
			return null;
		}
		RfProject project = RfManager.getInstance().getVlogProject(file);
		if (project == null) {
			return null;
		}
		return project.getRawXvmFactory();
	}

	public static final RfXvmObject findXvmObject(IProject file, RfElementPath path) {
		if (file == null || path == null) {
			return null;
		}
		// Only a path that resolves to a class can yield an xVM object; any other element gives
		// null.
		RfNamedElement elem = (RfNamedElement) path.toNamedElement(file);
		if (elem instanceof RfClass) {
			return findXvmObjectForClass(file, (RfClass) elem);
		}
		return null;
	}

	public static final RfXvmObject findXvmObjectForClass(IProject file, RfClass rfClass) {
		if (file == null || rfClass == null) {
			return null;
		}
		RfXvmFactory xvmFactory = getXvmFactory(file);
		if (xvmFactory == null) {
			return null;
		}
		// An empty factory returns null without looking up the class.
		if (xvmFactory.isEmpty()) {
			return null;
		}
		return xvmFactory.getRegisteredObject(rfClass);
	}

	/**
	 * @param elements
	 *            List containing the keys of the path points
	 * @param displayTexts
	 *            List containing, for each item in the elements list, the value
	 *            of its path point; missing values default to an empty string.
	 * @return an XVMPath representing the xvm path
	 */
	public static final RfXvmFactory.XVMPath buildXvmPath(List<String> elements, List<String> displayTexts) {
		// Returns null if either list is null or empty. A shorter displayTexts list is padded, so
		// elements [a, b, c] with texts [x] give points (a,x), (b,""), (c,""). Extra display texts
		// are ignored.
		if (elements == null || elements.isEmpty() || displayTexts == null || displayTexts.isEmpty()) {
			return null;
		}
		RfXvmFactory.XVMPath result = new RfXvmFactory.XVMPath();
		for (int i = 0; i < elements.size(); i++) {
			result.addPoint(elements.get(i), i < displayTexts.size() ? displayTexts.get(i) : "");
		}
		return result;
	}

	/**
	 * Converts an RfXVMPath used to navigate a xVM structure to an XVMPath.
	 */
	public static final RfXvmFactory.XVMPath toXvmPath(RfXvmFactory.RfXVMPath xvmPath) {
		if (xvmPath.getObject2() == null) {
			return null;
		}
		List<String> elements = new ArrayList<String>();
		List<String> displayTexts = new ArrayList<String>();

		// The root point uses the object name as both key and value. Each later point pairs an
		// instance name (key) with the name of that instance's object (value).
		elements.add(xvmPath.getObject2().getName());
		displayTexts.add(xvmPath.getObject2().getName());
		if (xvmPath.getInstances() == null || xvmPath.getInstances().isEmpty()) {
			return buildXvmPath(elements, displayTexts);
		}
		for (RfXvmObjectInstance instance : xvmPath.getInstances()) {
			elements.add(instance.getName());
			displayTexts.add(instance.getObject().getName());
		}
		return buildXvmPath(elements, displayTexts);
	}

	/**
	 * Resolves an xVM path to the registered object or object instance it points
	 * to. Each point of the path is tried in turn as the starting object; the
	 * points after it are matched against the child instances, first by instance
	 * name and then by class name.
	 */
	public static final RfXvmBase resolveXvmBase(RfXvmFactory.XVMPath xvmPath, IProject file) {
		if (xvmPath == null || file == null) {

			return null;
		}
		RfXvmFactory.XVMPath.XVMPathIterator iterator = xvmPath.iterator2();
		if (!iterator.hasNext()) {
			return null;
		}
		RfXvmFactory.XVMPath.XVMPathPoint point = iterator.nextPoint();
		RfXvmFactory xvmFactory = getXvmFactory(file);
		if (xvmFactory == null) {
			return null;
		}
		// if just one point
		if (xvmPath.size() == 1) {
			// A single-point path resolves to the registered object itself. Longer paths only ever
			// return an instance.
			return xvmFactory.getRegisteredObject(point.value);
		}
		// Each point is tried in turn as the root object, and the first root whose remaining
		// points match wins.
		do {

			RfXvmObject xvmObject = xvmFactory.getRegisteredObject(point.value);
			if (xvmObject != null) {
				// A copy is passed so the outer iterator keeps its place for the next root
				// attempt.
				RfXvmObjectInstance resolved = findMatchingInstance(iterator.copy(),
						RfXvmFactory.getChildInstances(xvmObject), new HashSet<RfClass>());
				if (resolved != null) {
					return resolved;
				}
			}
		} while (iterator.hasNext() && (point = iterator.nextPoint()) != null);
		return null;
	}

	/**
	 * Helper method for {@link #resolveXvmBase(RfXvmFactory.XVMPath, IProject)} method. Recursively checks if either
	 * the ObjectInstance's name (inline variable) or the ObjectInstance's type class is the item the path is pointing
	 * to.
	 */
	private static final RfXvmObjectInstance findMatchingInstance(RfXvmFactory.XVMPath.XVMPathIterator i,
			List<RfXvmObjectInstance> childInstances, Set<RfClass> instanceBlackList) {
		if (i == null || !i.hasNext() || childInstances == null || childInstances.isEmpty()) {
			return null;
		}
		RfXvmFactory.XVMPath.XVMPathPoint point = i.nextPoint();
		RfXvmObjectInstance selected = null;
		// find by name
		for (RfXvmObjectInstance it : childInstances) {
			String itemName = it.getName();
			if (itemName != null && point.key.equals(itemName)) {
				selected = it;
				break;
			}
		}
		if (selected != null) {
			if (!i.hasNext()) {
				return selected;
			}
			// found by name
			return findMatchingInstance(i, RfXvmFactory.getChildInstances(selected.getObject()), instanceBlackList);
		}
		// find by class name
		int min = Integer.MAX_VALUE;
		// Among instances of the wanted class, an unnamed one is always taken when it is reached.
		// A named one is taken only if its distance is below half the key length (integer
		// division) and below the best so far. For key "agent" (length 5) only distances 0 and 1
		// qualify; for a 3-letter key only an exact match does.
		for (RfXvmObjectInstance it : childInstances) {
			String className = it.getObject().getRfClass().getName();
			if (className == null || !point.value.equals(className)) {
				continue;
			}
			String inlineName = it.getName();
			if (inlineName == null) {
				selected = it;
				continue;
			}
			int dist = levenshteinDistance(inlineName, point.key);
			// XXX Check the levenshtein distance threshold
			if (dist < point.key.length() / 2 && min > dist) { // if its under 50% of the
				// length
				min = dist;
				selected = it; // found an object instance more similar
				// with the name searched
			}
		}
		if (selected != null) {
			if (!i.hasNext()) {
				return selected;
			}
			return findMatchingInstance(i, RfXvmFactory.getChildInstances(selected.getObject()), instanceBlackList);
		}
		return null;
	}

	/**
	 * Edit distance between two strings, computed with two rolling rows.
	 */
	private static final int levenshteinDistance(String source, String target) {
		// Precondition: neither string is null. Example: "kitten" to "sitting" is 3.
		if (source.equals(target)) {
			return 0;
		}
		if (source.length() == 0) {
			return target.length();
		}
		if (target.length() == 0) {
			return source.length();
		}
		// previous holds the distances for the source prefix of length i and current those for
		// length i+1. Each row is indexed by target prefix length.
		int[] previous = new int[target.length() + 1];
		int[] current = new int[target.length() + 1];
		for (int i = 0; i < previous.length; i++) {
			previous[i] = i;
		}
		for (int i = 0; i < source.length(); i++) {
			current[0] = i + 1;
			for (int j = 0; j < target.length(); j++) {
				int cost = source.charAt(i) == target.charAt(j) ? 0 : 1;
				current[j + 1] = Math.min(current[j] + 1, Math.min(previous[j + 1] + 1, previous[j] + cost));
			}
			for (int j = 0; j < previous.length; j++) {
				previous[j] = current[j];
			}
		}
		// Valid because source is non-empty here, so current has been filled at least once.
		return current[target.length()];
	}

}
