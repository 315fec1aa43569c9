/*
 * Stores semantic problems by category, then by resource path in a file table, then by element
 * path, each in a TreeSet under the errors or the warnings map of an ErrorsAndWarnings entry. The
 * inner ErrorsAndWarnings class writes to the outer errorSetsByCategory, so every add or remove
 * through an entry also updates the per-category set used to reject duplicates. Callers get an
 * entry with getOrCreateErrors before adding problems. The remove methods map a ParserPath or an
 * element to its resource path through RfProject.parser2resource, then drop one element entry, one
 * file entry or the whole category. markObsolete only flags problems and changes no map or
 * counter.
 */
package ro.evvono.vhdldt.model.reflection;

import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import ro.evvono.dvt.buildconfig.FullChecksKind;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject.SemanticErrorsCategory;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.vhdldt.model.reflection.semantic.RfSemanticError;
import ro.evvono.vhdldt.parser.VhdlProblem;
import ro.evvono.vhdldt.test.TestHelper;

/**
 * Keeps semantic problems per category, then per resource path, then per element path, split
 * into errors and warnings. errorSetsByCategory mirrors every stored problem per category so
 * duplicates can be rejected across files; each add and remove must update both views and the
 * counters together.
 */
class SemanticErrorsTable
{
	/**
	 * Problems of one resource path. Being an inner class, it reads and writes the enclosing
	 * table's errorSetsByCategory, so the category bookkeeping stays consistent only for entries
	 * obtained from the same table through getOrCreateErrors.
	 */
	public class ErrorsAndWarnings
	{
		/**
		 * Keyed by element path; the LinkedHashMap keeps paths in the order they first got a
		 * problem, which is the order removeLastErrorOrWarningAfterLine scans them in.
		 */
		public Map<RfElementPath, TreeSet<RfSemanticError>> errorsMap = new LinkedHashMap<>();
		public Map<RfElementPath, TreeSet<RfSemanticError>> warningsMap = new LinkedHashMap<>();
		/**
		 * Counts of problems, not of element paths: two errors under one path give nofErrors 2.
		 * They are kept by addErrorOrWarning and by every removal in this class.
		 */
		public int nofWarnings;
		public int nofErrors;

		/**
		 * Only the key sets are checked, so an entry whose paths are still present but whose sets
		 * were emptied by a single-problem removal does not count as empty here.
		 */
		public boolean isEmpty()
		{
			if (errorsMap.isEmpty() && warningsMap.isEmpty())
			{
				return true;
			}
			return false;
		}

		public void remove(SemanticErrorsCategory category, RfElementPath path)
		{
			// Severity 1 selects the errors map and any other value the warnings map, so both
			// passes are needed to drop everything for the element path.
			removeOfSeverity(category, path, 1);
			removeOfSeverity(category, path, 2);
		}

		/**
		 * Takes the whole set for the path out of the chosen map, removes the same problems from
		 * the category set and lowers the counter by the set size; for example three warnings
		 * under the path lower nofWarnings by 3.
		 */
		private void removeOfSeverity(SemanticErrorsCategory category, RfElementPath path, int severity)
		{
			Map<RfElementPath, TreeSet<RfSemanticError>> map = severity == 1 ? errorsMap : warningsMap;
			// The whole entry for the path is removed before the category set is updated, so
			// an empty or missing entry leaves the counters untouched.
			TreeSet<RfSemanticError> errors = map.remove(path);
			if (errors == null || errors.isEmpty())
			{
				return;
			}
			Set<RfSemanticError> categoryErrs = errorSetsByCategory.get(category);
			if (categoryErrs != null)
			{
				categoryErrs.removeAll(errors);
			}
			if(severity == 1)
			{
				nofErrors -= errors.size();
			}
			else
			{
				nofWarnings -= errors.size();
			}
		}

		/**
		 * Any severity other than VhdlProblem.ERROR goes to the warnings map. The per-path TreeSet
		 * decides duplicates by the RfSemanticError ordering, while the category HashSet decides
		 * them by equals and hashCode.
		 */
		public void addErrorOrWarning(SemanticErrorsCategory category, RfElementPath path, RfSemanticError e)
		{
			Set<RfSemanticError> categoryErrs = errorSetsByCategory.get(category);
			// A problem already recorded anywhere in this category is ignored, even if it was
			// stored under a different path or file.
			if (categoryErrs != null && categoryErrs.contains(e))
			{
				return;
			}

			Map<RfElementPath, TreeSet<RfSemanticError>> map = e.getSeverity() == VhdlProblem.ERROR ? errorsMap : warningsMap;

			TreeSet<RfSemanticError> errors = map.get(path);
			if (errors == null)
			{
				errors = new TreeSet<>();
				map.put(path, errors);
			}
			int wasSize = errors.size();
			errors.add(e);
			// Counters and the category set change only when the TreeSet really grew, so
			// adding an error that compares equal to an existing one has no effect.
			if(wasSize < errors.size())
			{
				// The category set is created lazily here, which is why every reader of
				// errorSetsByCategory checks it for null.
				errorSetsByCategory.computeIfAbsent(category, cat -> new HashSet<>()).add(e);
				if(e.getSeverity() == VhdlProblem.ERROR)
					nofErrors += 1;
				else
					nofWarnings += 1;
			}
		}

		/** 
		 * <p>Remove the last error/warning entry that is located after a given line.</p>
		 * @param severity filter retrieved problem entries by severity
		 * @param startLine the last error/warning would be retrieved after this line 
		 * @return retrieved problem entry (if any)
		 */
		@SuppressWarnings("boxing")
		public LastProblemEntry removeLastErrorOrWarningAfterLine(SemanticErrorsCategory category, int severity, int startLine)
		{
			RfSemanticError lastError = null;
			TreeSet<RfSemanticError> elementErrors = null;
			RfElementPath elementPath = null;
			// Only the last element of each per-path TreeSet is examined, which is the
			// greatest by the error ordering. The winner has the highest line above startLine,
			// and on equal lines the error that compares greater.
			for(Map.Entry<RfElementPath, TreeSet<RfSemanticError>> entry : (severity == 1 ? errorsMap : warningsMap).entrySet()) {
				// Empty sets must be skipped because TreeSet.last throws NoSuchElementException on
				// them, and earlier removals through this method can leave such sets in the map.
				if(entry == null || entry.getValue().isEmpty()) continue;
				RfSemanticError e = entry.getValue().last();
				if(e.getLine() > startLine) 
				{
					if(lastError == null || e.getLine() > lastError.getLine())
					{
						lastError = e;
						elementErrors = entry.getValue();
						elementPath = entry.getKey();
					}
					else if(e.getLine() == lastError.getLine() && lastError.compareTo(e) < 0) {
						lastError = e;
						elementErrors = entry.getValue();
						elementPath = entry.getKey();
					}
				}
			}
			// Removes the chosen problem from its per-path set and the category set and
			// decrements the matching counter; the emptied per-path entry, if any, stays in
			// the map.
			if(elementErrors != null && lastError != null)
			{
				elementErrors.remove(lastError);
				Set<RfSemanticError> categoryErrs = errorSetsByCategory.get(category);
				if (categoryErrs != null)
				{
					categoryErrs.remove(lastError);
				}
				if(severity == 1)
				{
					nofErrors--;
				}
				else
				{
					nofWarnings--;
				}
				return new LastProblemEntry(elementPath, lastError);
			}
			return null;
		}
	}

	/**
	 * Result of removeLastErrorOrWarningAfterLine: the element path the problem was stored under
	 * together with the problem itself.
	 */
	static class LastProblemEntry
	{
		RfElementPath elementPath;
		RfSemanticError error;

		public LastProblemEntry(RfElementPath path, RfSemanticError error)
		{
			super();
			this.elementPath = path;
			this.error = error;
		}
	}

	/** resource path -> errors and warnings */
	private Map<SemanticErrorsCategory, Map<String, ErrorsAndWarnings>> errorsByCategory = new EnumMap<SemanticErrorsCategory, Map<String, ErrorsAndWarnings>>(
			SemanticErrorsCategory.class);

	/**
	 * Every problem stored in any file of a category, used by addErrorOrWarning to drop duplicates
	 * across files. It must hold the same problems as the file tables, so every removal path in
	 * this class updates it too.
	 */
	private Map<SemanticErrorsCategory, Set<RfSemanticError>> errorSetsByCategory = new EnumMap<SemanticErrorsCategory, Set<RfSemanticError>>(
			SemanticErrorsCategory.class);

	/**
	 * Starts with both maps empty; file tables are created on demand by getFileTable.
	 */
	public SemanticErrorsTable()
	{
		clear();
	}

	/**
	 * RfSemanticError.inLibraryOrPackage decides from fullChecksKind and allRelatedLibs which
	 * problems match. Both the errors and the warnings of every file of the category are filtered.
	 */
	public void removeLibraryErrors(SemanticErrorsCategory category, FullChecksKind fullChecksKind,
			Map<String, Set<String>> allRelatedLibs)
	{
		// A null map of related libraries means every problem in this category is dropped and
		// the file table is cleared.
		if (allRelatedLibs == null)
		{
			clearCategory(category);
			return;
		}
		// dispose only library and package errors
		for (ErrorsAndWarnings errsAndWarnings : getFileTable(category).values())
		{
			removeMatchingErrors(category, fullChecksKind, allRelatedLibs, errsAndWarnings, errsAndWarnings.errorsMap);
			removeMatchingErrors(category, fullChecksKind, allRelatedLibs, errsAndWarnings, errsAndWarnings.warningsMap);
		}
	}
	
	/**
	 * Removes through the set iterators so that matching problems can be dropped while scanning.
	 * The counters lowered belong to errsAndWarnings, so it must be the entry that owns errorsMap.
	 */
	private void removeMatchingErrors(SemanticErrorsCategory category, FullChecksKind fullChecksKind,
			Map<String, Set<String>> allRelatedLibs, ErrorsAndWarnings errsAndWarnings,
			Map<RfElementPath, TreeSet<RfSemanticError>> errorsMap) {
		if (errorsMap == null || errorsMap.isEmpty())
		{
			return;
		}
		Set<RfSemanticError> categoryErrs = errorSetsByCategory.get(category);
		for (Iterator<TreeSet<RfSemanticError>> iterator2 = errorsMap.values().iterator(); iterator2.hasNext();)
		{
			Set<RfSemanticError> errors2 = iterator2.next();
			if (errors2 == null || errors2.isEmpty())
			{
				continue;
			}
			for (Iterator<RfSemanticError> iterator3 = errors2.iterator(); iterator3.hasNext();)
			{
				RfSemanticError rfSemanticError = iterator3.next();
				// Only problems that report being in a library or package for these libraries
				// are removed; counters on the owning ErrorsAndWarnings are decremented to
				// match.
				if (rfSemanticError.inLibraryOrPackage(fullChecksKind, allRelatedLibs))
				{
					iterator3.remove();
					if (categoryErrs != null)
					{
						categoryErrs.remove(rfSemanticError);
					}
					if (rfSemanticError.getSeverity() == VhdlProblem.ERROR)
					{
						errsAndWarnings.nofErrors--;
					}
					else
					{
						errsAndWarnings.nofWarnings--;
					}
				}
			}
		}
	}

	/**
	 * Drops every category at once; the next getFileTable call recreates an empty table.
	 * ErrorsAndWarnings objects that callers still hold are no longer reachable from the table.
	 */
	public void clear()
	{
		errorSetsByCategory.clear();
		errorsByCategory.clear();
	}

	/**
	 * Creates and registers the table on the first request, so it never returns null, and even
	 * callers that only read or remove leave an empty table behind for the category.
	 */
	public Map<String, ErrorsAndWarnings> getFileTable(SemanticErrorsCategory category)
	{
		Map<String, ErrorsAndWarnings> errors = errorsByCategory.get(category);
		if (errors == null)
		{
			// A TreeMap gives sorted, repeatable file order when the test plugin path is set;
			// otherwise insertion order is kept.
			if (TestHelper.isPluginPathSet())
			{
				errors = new TreeMap<String, SemanticErrorsTable.ErrorsAndWarnings>();
			}
			else
			{
				errors = new LinkedHashMap<String, SemanticErrorsTable.ErrorsAndWarnings>();
			}
			errorsByCategory.put(category, errors);
		}
		return errors;
	}

	/**
	 * Only the values of elements are used; the ParserPath keys are ignored, and each element's
	 * file is found again from its own declaration.
	 */
	public void removeForElements(SemanticErrorsCategory category, RfProject rfProject, Map<ParserPath, Set<IRfNamedElement>> elements)
	{
		if (elements == null || elements.isEmpty())
		{
			return;
		}

		Map<String, ErrorsAndWarnings> fileTable = getFileTable(category);

		for (Iterator<Set<IRfNamedElement>> iterator = elements.values().iterator(); iterator.hasNext();)
		{
			Set<IRfNamedElement> set = iterator.next();
			if (set == null || set.isEmpty())
			{
				continue;
			}
			for (Iterator<IRfNamedElement> iterator2 = set.iterator(); iterator2.hasNext();)
			{
				IRfNamedElement element = iterator2.next();

				// Removing a library under RESOLVE_USES also drops that library's library and
				// package errors, even if the element itself is skipped later.
				if(element instanceof RfLibrary && category == SemanticErrorsCategory.RESOLVE_USES)
				{
					Map<String, Set<String>> allRelatedLibs = new HashMap<>();
					allRelatedLibs.put(element.getName(), null);
					removeLibraryErrors(category, FullChecksKind.LIBS, allRelatedLibs);
				}
				
				if (element == null || element.hasNoDefs(false))
				{
					continue;
				}
				// Problems are stored under the closest type container, so the element is
				// replaced by that scope before its path is computed.
				element = (IRfNamedElement) element.getEnclosingScope(IncrementalDeltaContainer.CLOSEST_TYPE_CONTAINER);
				if(element == null || element.hasNoDefs(false)) continue;

				IRfDefElement defElement = element.getDeclaration();
				if (defElement == null)
				{
					continue; // no file anyway
				}
				ParserPath parserPath = defElement.getParserPath();
				if (parserPath == null)
				{
					continue; // no file anyway
				}
				String path = rfProject.parser2resource(parserPath);
				if (path == null)
				{
					continue; // no file anyway
				}
				ErrorsAndWarnings errorsAndWarnings = fileTable.get(path);
				if (errorsAndWarnings == null || errorsAndWarnings.isEmpty())
				{
					continue;
				}
				// This is the path of the enclosing scope, not of the original element, so the
				// call clears every problem stored under that scope.
				RfElementPath rfElementPath = RfElementPath.path(element);
				if(rfElementPath == null)
					continue;
				errorsAndWarnings.remove(category, rfElementPath); // remove them both
			}
		}
	}

	/**
	 * Performs the same lookup as removeForElements for one element, but it neither moves to the
	 * closest type container nor handles libraries, so only problems stored under this element's
	 * own path are removed.
	 */
	void removeForElement(SemanticErrorsCategory category, RfNamedElement element, RfProject rfProject)
	{
		if (rfProject == null || element == null)
		{
			return;
		}
		IRfDefElement defElement = element.getDeclaration();
		if (defElement == null)
		{
			return;
		}
		ParserPath parserPath = defElement.getParserPath();
		if (parserPath == null)
		{
			return;
		}
		String path = rfProject.parser2resource(parserPath);
		if (path == null)
		{
			return;
		}
		ErrorsAndWarnings errorsAndWarnings = getFileTable(category).get(path);
		if (errorsAndWarnings == null)
		{
			return;
		}

		RfElementPath rfElementPath = RfElementPath.path(element);
		if(rfElementPath == null)
			return;
		errorsAndWarnings.remove(category, rfElementPath); // remove them both
	}

	/**
	 * The whole ErrorsAndWarnings entry of each resolved file is removed, so its element maps and
	 * counters go with it. Paths that parser2resource cannot resolve are skipped.
	 */
	public void removeForPaths(SemanticErrorsCategory category, RfProject semanticVhdlProject, Collection<ParserPath> paths)
	{
		// A null path collection clears the whole category; a non-null, empty one removes
		// nothing.
		if (paths == null)
		{
			// we were asked to clean everything
			clearCategory(category);
			return;
		}
		Map<String, ErrorsAndWarnings> fileTable = getFileTable(category);
		Set<RfSemanticError> categoryErrs = errorSetsByCategory.get(category);
		for (ParserPath parserPath : paths)
		{
			if (parserPath == null)
			{
				continue;
			}
			String path = semanticVhdlProject.parser2resource(parserPath);
			if (path == null)
			{
				continue;
			}
			// The file entry is taken out of the table first, then its problems are
			// dropped from the category set.
			removeFromCategorySet(categoryErrs, fileTable.remove(path));
		}
	}

	/** Drops every problem of the category: from the category set, then the whole file table. */
	private void clearCategory(SemanticErrorsCategory category)
	{
		Map<String, ErrorsAndWarnings> fileTable = getFileTable(category);
		Set<RfSemanticError> categoryErrs = errorSetsByCategory.get(category);
		for (ErrorsAndWarnings errsAndWarnings : fileTable.values())
		{
			removeFromCategorySet(categoryErrs, errsAndWarnings);
		}
		// The table is cleared only after the category set is updated, because
		// removeFromCategorySet reads the entries being dropped.
		fileTable.clear();
	}

	/** Drops the errors and warnings of one file entry from the category set of problems. */
	private static void removeFromCategorySet(Set<RfSemanticError> categoryErrs, ErrorsAndWarnings errsAndWarnings)
	{
		// categoryErrs is null when nothing was ever added to the category; errsAndWarnings is
		// null when fileTable.remove found no entry for the path.
		if (categoryErrs == null || errsAndWarnings == null)
		{
			return;
		}
		if (errsAndWarnings.errorsMap != null)
		{
			for (Set<RfSemanticError> errors : errsAndWarnings.errorsMap.values())
			{
				categoryErrs.removeAll(errors);
			}
		}
		if (errsAndWarnings.warningsMap != null)
		{
			for (Set<RfSemanticError> warnings : errsAndWarnings.warningsMap.values())
			{
				categoryErrs.removeAll(warnings);
			}
		}
	}

	/**
	 * Obsolete problems stay in errorSetsByCategory, so they still take part in the duplicate
	 * check of addErrorOrWarning.
	 */
	public void markObsolete(SemanticErrorsCategory category)
	{
		Collection<ErrorsAndWarnings> errorsAndWarningsSet = getFileTable(category).values();
		for (ErrorsAndWarnings errsAndWarnings : errorsAndWarningsSet)
		{
			if (errsAndWarnings == null || errsAndWarnings.isEmpty())
			{
				continue;
			}
			markMapObsolete(errsAndWarnings.errorsMap);
			markMapObsolete(errsAndWarnings.warningsMap);

		}
	}

	private void markMapObsolete(Map<RfElementPath, TreeSet<RfSemanticError>> map)
	{
		if (map == null || map.isEmpty())
		{
			return;
		}
		for (Iterator<TreeSet<RfSemanticError>> iterator = map.values().iterator(); iterator.hasNext();)
		{
			Set<RfSemanticError> set = iterator.next();
			if (set == null || set.isEmpty())
			{
				continue;
			}
			for (Iterator<RfSemanticError> iterator2 = set.iterator(); iterator2.hasNext();)
			{
				RfSemanticError error = iterator2.next();
				// Problems are only flagged, not removed; they stay in all maps and counters.
				error.setObsolete(true);
			}
		}
	}

	/**
	 * The entry returned is the one stored in the table, so problems added to it show up through
	 * getFileTable at once.
	 */
	public ErrorsAndWarnings getOrCreateErrors(SemanticErrorsCategory category, String resourcePath)
	{
		Map<String, ErrorsAndWarnings> fileTable = getFileTable(category);
		ErrorsAndWarnings errorsAndWarnings = fileTable.get(resourcePath);
		if (errorsAndWarnings == null)
		{
			errorsAndWarnings = new ErrorsAndWarnings();
			fileTable.put(resourcePath, errorsAndWarnings);
		}
		return errorsAndWarnings;
	}

}
