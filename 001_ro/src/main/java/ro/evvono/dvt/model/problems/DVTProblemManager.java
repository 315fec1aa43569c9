/*
 * Keeps, per project, every reported problem, waiving each through CompileWaiversManager as it
 * arrives and dropping duplicates. Storage is a concurrent map from project to insertion-ordered
 * maps of category id, then path, then a LinkedHashSet of problems. The inner maps are read and
 * changed through the synchronized methods of the single instance. Category queries and clears
 * also cover subcategories, found by looking each stored id up with DVTProblemCategory.find and
 * testing isIn. Problems can be serialized to a .problems file under the project's .dvt folder and
 * read back. Reading back replaces the stored problems and waives them again.
 */
package ro.evvono.dvt.model.problems;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.model.compilewaivers.CompileWaiversManager;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Holds the problems of each project, grouped by category id and then by file path. Problems are
 * waived as they are added; equal problems (same line, path and message) are kept once.
 */
public class DVTProblemManager {

	/**
	 * Parent of the top categories of every language. Assigned before anything else, because the
	 * category holders read it while being initialized.
	 */
	public static final DVTProblemCategory rootCategory = new DVTProblemCategory("DVT", "All Problems", null, null, LanguageKind.UNKNOWN);

	private static final DVTProblemManager INSTANCE = new DVTProblemManager();

	/**
	 * File, under the project's .dvt folder, that save writes and loadProblems reads.
	 */
	public static final String PROBLEMS_FILE_NAME = ".problems";

	/**
	 * project -> category id -> path -> problems
	 */
	private final Map<IProject, Map<String, Map<String, Collection<DVTProblem>>>> fProblems = new ConcurrentHashMap<IProject, Map<String, Map<String, Collection<DVTProblem>>>>();

	private DVTProblemManager() {
	}

	public static DVTProblemManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Returns the same single instance as getInstance.
	 */
	public static DVTProblemManager getDefault() {
		return INSTANCE;
	}

	/**
	 * Finds a category by id. The holders of all categories are loaded first, so every known
	 * category can be found even before a problem of it was created.
	 */
	public DVTProblemCategory getCategory(String categoryId) {
		loadCategoryHolders();
		return DVTProblemCategory.find(categoryId);
	}

	private static void loadCategoryHolders() {
		Class<?>[] holders = { DVTProblemKinds.class, VlogProblemKinds.class, VhdlProblemKinds.class, EProblemKinds.class,
				MSDLProblemKinds.class, PSSProblemKinds.class, PFProblemKinds.class, TclProblemKinds.class };
		for (Class<?> holder : holders) {
			try {
				// Class.forName with initialize set to true runs each holder's static initializer
				// if it has not run yet; an already initialized class is left alone.
				Class.forName(holder.getName(), true, holder.getClassLoader());
			} catch (ClassNotFoundException e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
	}

	private Map<String, Map<String, Collection<DVTProblem>>> projectMap(IProject project) {
		// The per-project map is created on first use, and ConcurrentHashMap makes that creation
		// atomic.
		return fProblems.computeIfAbsent(project, p -> new LinkedHashMap<String, Map<String, Collection<DVTProblem>>>());
	}

	private static String pathKey(String path) {
		// Problems without a path are filed under the empty key, so queries and clears with a null
		// path reach them.
		return path == null ? "" : path;
	}

	// ---------------------------------------------------------------- adding

	public void addProblem(DVTProblem problem) {
		addProblem(problem, true);
	}

	/**
	 * Waives the problem, stores it and prints it to the build console if it asks to be.
	 * 
	 * @param fullBuild in a full build waiver hits are reported to the build console; otherwise the
	 *            severity a previous pass gave the problem is reused
	 */
	public void addProblem(DVTProblem problem, boolean fullBuild) {
		// Problems without a project or kind are dropped without being waived or stored.
		if (problem == null || problem.getProject() == null || problem.getKind() == null)
			return;
		// Waiving runs before store, so a duplicate still goes through the waiver manager, but
		// only a newly stored problem is printed.
		CompileWaiversManager.INSTANCE.waive(problem, fullBuild, !fullBuild);
		if (store(problem) && problem.isPrintToConsole())
			DVTBuildConsoleRegistry.getConsole(problem.getProject()).logProblem(problem);
	}

	/**
	 * @return false if an equal problem was stored already
	 */
	private synchronized boolean store(DVTProblem problem) {
		Map<String, Map<String, Collection<DVTProblem>>> byCategory = projectMap(problem.getProject());
		// problem.getCategory() is dereferenced here, so a problem that reaches store must have a
		// category.
		Map<String, Collection<DVTProblem>> byPath = byCategory.computeIfAbsent(problem.getCategory().getId(),
				c -> new LinkedHashMap<String, Collection<DVTProblem>>());
		// LinkedHashSet.add returns false for a problem equal to one already in the file's set,
		// which is how duplicates are detected and kept off the console.
		return byPath.computeIfAbsent(pathKey(problem.getPath()), p -> new LinkedHashSet<DVTProblem>()).add(problem);
	}

	public void reportProblem(DVTProblem problem) {
		addProblem(problem, true);
	}

	public void reportProblem(DVTProblem problem, boolean fullBuild) {
		addProblem(problem, fullBuild);
	}

	// ---------------------------------------------------------------- querying

	/**
	 * @return the problems of the project by category id and then by path; the inner maps are the
	 *         stored ones
	 */
	public synchronized Map<String, Map<String, Collection<DVTProblem>>> getProblems(IProject project) {
		Map<String, Map<String, Collection<DVTProblem>>> result = new LinkedHashMap<String, Map<String, Collection<DVTProblem>>>();
		Map<String, Map<String, Collection<DVTProblem>>> byCategory = fProblems.get(project);
		// Only the top level is copied. Adding or removing categories in the result leaves the
		// store as it is, but later adds and path clears show in the returned path maps.
		if (byCategory != null)
			result.putAll(byCategory);
		return result;
	}

	/**
	 * @return a new map from path to the problems of the category, or of the categories below it
	 */
	public synchronized Map<String, Collection<DVTProblem>> getProblems(IProject project, DVTProblemCategory category) {
		Map<String, Collection<DVTProblem>> result = new LinkedHashMap<String, Collection<DVTProblem>>();
		Map<String, Map<String, Collection<DVTProblem>>> byCategory = fProblems.get(project);
		if (byCategory == null || category == null)
			return result;
		for (Map.Entry<String, Map<String, Collection<DVTProblem>>> entry : byCategory.entrySet()) {
			// Stored ids that do not resolve to a category are skipped.
			DVTProblemCategory c = DVTProblemCategory.find(entry.getKey());
			if (c == null || !c.isIn(category))
				continue;
			for (Map.Entry<String, Collection<DVTProblem>> pathEntry : entry.getValue().entrySet())
				result.computeIfAbsent(pathEntry.getKey(), p -> new ArrayList<DVTProblem>()).addAll(pathEntry.getValue());
		}
		return result;
	}

	/**
	 * @return a new collection with the problems of the category (or below it) in the file
	 */
	public synchronized Collection<DVTProblem> getProblems(IProject project, DVTProblemCategory category, String path) {
		Collection<DVTProblem> problems = getProblems(project, category).get(pathKey(path));
		// A file with no problems in the category gives a new empty list, never null.
		return problems == null ? new ArrayList<DVTProblem>() : problems;
	}

	/**
	 * @param matcher selects the problems, null selects all
	 * @param comparator sorts the result, null keeps the order problems were stored in
	 * @return a new list
	 */
	public synchronized List<DVTProblem> getProblems(IProject project, DVTProblemMatcher matcher, Comparator<? super DVTProblem> comparator) {
		List<DVTProblem> result = new ArrayList<DVTProblem>();
		Map<String, Map<String, Collection<DVTProblem>>> byCategory = fProblems.get(project);
		if (byCategory != null) {
			for (Map<String, Collection<DVTProblem>> byPath : byCategory.values()) {
				for (Collection<DVTProblem> problems : byPath.values()) {
					for (DVTProblem problem : problems) {
						// The order is category insertion, then path insertion, then problem
						// insertion, unless the comparator re-sorts it.
						if (matcher == null || matcher.matches(problem))
							result.add(problem);
					}
				}
			}
		}
		if (comparator != null)
			result.sort(comparator);
		return result;
	}

	public List<DVTProblem> getAllProblems(IProject project, DVTProblemMatcher matcher, Comparator<? super DVTProblem> comparator) {
		return getProblems(project, matcher, comparator);
	}

	public List<DVTProblem> findProblems(IProject project, DVTProblemMatcher matcher, Comparator<? super DVTProblem> comparator) {
		return getProblems(project, matcher, comparator);
	}

	// ---------------------------------------------------------------- clearing

	public synchronized void clearProblems(IProject project) {
		fProblems.remove(project);
	}

	public void clearProblemMaps(IProject project) {
		clearProblems(project);
	}

	/**
	 * Removes the problems of the category and of the categories below it.
	 */
	public synchronized void clearProblems(IProject project, DVTProblemCategory category) {
		Map<String, Map<String, Collection<DVTProblem>>> byCategory = fProblems.get(project);
		if (byCategory == null || category == null)
			return;
		// Entries are removed through the key-set iterator, which keeps the LinkedHashMap from
		// throwing ConcurrentModificationException during the loop.
		for (Iterator<String> it = byCategory.keySet().iterator(); it.hasNext();) {
			DVTProblemCategory c = DVTProblemCategory.find(it.next());
			if (c != null && c.isIn(category))
				it.remove();
		}
	}

	/**
	 * Removes the problems of the category (and below it) reported in the file.
	 */
	public synchronized void clearProblems(IProject project, DVTProblemCategory category, String path) {
		Map<String, Map<String, Collection<DVTProblem>>> byCategory = fProblems.get(project);
		if (byCategory == null || category == null)
			return;
		for (Map.Entry<String, Map<String, Collection<DVTProblem>>> entry : byCategory.entrySet()) {
			DVTProblemCategory c = DVTProblemCategory.find(entry.getKey());
			// Only the path entry is removed, so a category left with no paths stays as an empty
			// map.
			if (c != null && c.isIn(category))
				entry.getValue().remove(pathKey(path));
		}
	}

	public void removeProblems(IProject project, DVTProblemCategory category) {
		clearProblems(project, category);
	}

	public void removeProblemsWithCategory(IProject project, DVTProblemCategory category) {
		clearProblems(project, category);
	}

	public void removeProblemsWithCategoryAndPath(IProject project, DVTProblemCategory category, String path) {
		clearProblems(project, category, path);
	}

	// ---------------------------------------------------------------- waivers

	/**
	 * Waives every problem of the project again with the waivers loaded now.
	 */
	public void applyWaivers(IProject project) {
		// The loop runs over a snapshot list, and each stored problem is waived in place. The
		// third argument, false, means a severity from an earlier pass is not reused, unlike
		// refreshProblems.
		for (DVTProblem problem : getProblems(project, (DVTProblemMatcher) null, null))
			CompileWaiversManager.INSTANCE.waive(problem, false, false);
	}

	/**
	 * Gives every problem its original severity back and forgets the loaded waivers, so the
	 * waivers can be loaded and applied anew.
	 */
	public void resetWaivers(IProject project) {
		for (DVTProblem problem : getProblems(project, (DVTProblemMatcher) null, null)) {
			// Each stored problem gets its original severity back and loses the severity waiving
			// gave it, before the loaded waivers are cleared.
			problem.setSeverity(problem.getOriginalSeverity());
			problem.setSeverityAfterWaive(null);
		}
		clearWaivers(project);
	}

	/**
	 * Forgets the waivers loaded for the project and their hit counts.
	 */
	public void clearWaivers(IProject project) {
		CompileWaiversManager.INSTANCE.getWaivers(project).clear();
		CompileWaiversManager.INSTANCE.cleanUpWaiversHitCount(project);
	}

	/**
	 * Waives the problems of the project again; a problem already waived keeps the severity it got.
	 */
	public void refreshProblems(IProject project) {
		for (DVTProblem problem : getProblems(project, (DVTProblemMatcher) null, null))
			CompileWaiversManager.INSTANCE.waive(problem, false, true);
	}

	public void updateProblems(IProject project) {
		refreshProblems(project);
	}

	public void flushProblems(IProject project) {
		refreshProblems(project);
	}

	public void commitProblems(IProject project) {
		refreshProblems(project);
	}

	// ---------------------------------------------------------------- persistence

	private static File getProblemsFile(IProject project) {
		if (project == null || project.getLocation() == null)
			return null;
		// The path is <project location>/.dvt/.problems. A project without a local location has no
		// file, and save and loadProblems then do nothing.
		return new File(new File(project.getLocation().toFile(), ".dvt"), PROBLEMS_FILE_NAME);
	}

	/**
	 * Writes the problems of the project to its .dvt folder (which is not created here).
	 */
	public void save(IProject project) {
		File file = getProblemsFile(project);
		// Returns without writing when the .dvt folder is missing.
		if (file == null || !file.getParentFile().isDirectory())
			return;
		List<DVTProblem> problems = getProblems(project, (DVTProblemMatcher) null, null);
		try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
			// The count comes first so loadProblems knows how many objects to read. Every problem
			// and what it refers to must be serializable; otherwise writeObject throws, and the
			// failure is only logged, leaving a partial file.
			out.writeInt(problems.size());
			for (DVTProblem problem : problems)
				out.writeObject(problem);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Replaces the problems of the project by the ones save wrote, waived by the waivers loaded now;
	 * without a saved file nothing changes.
	 */
	public void loadProblems(IProject project) {
		File file = getProblemsFile(project);
		if (file == null || !file.isFile())
			return;
		// Holders are loaded first, as getCategory does, so category lookups on the loaded
		// problems can find every category.
		loadCategoryHolders();
		List<DVTProblem> problems = new ArrayList<DVTProblem>();
		try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)))) {
			// The filter accepts classes in ro.evvono.dvt and its subpackages and classes directly
			// in java.lang and java.util. Every other class is rejected, which makes readObject
			// throw.
			in.setObjectInputFilter(ObjectInputFilter.Config.createFilter("ro.evvono.dvt.**;java.lang.*;java.util.*;!*"));
			int count = in.readInt();
			for (int i = 0; i < count; i++)
				problems.add((DVTProblem) in.readObject());
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return;
		}
		// The old problems are dropped only once the whole file has been read.
		clearProblems(project);
		for (DVTProblem problem : problems) {
			// the saved problems belong to the project that loads them
			problem.setProject(project);
			CompileWaiversManager.INSTANCE.waive(problem, false, false);
			// store is called directly, so loaded problems are not printed to the console, and
			// duplicates in the file are kept once.
			store(problem);
		}
	}
}
