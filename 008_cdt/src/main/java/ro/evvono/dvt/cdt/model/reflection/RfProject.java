/*
 * Models one C/C++ project: the Eclipse project, the set of compiled files, and a serializable
 * content object whose only data is an include tree. build turns gcc output into that tree.
 * Make-style 'target.o: deps' tokens on stdout decide which top files have includes, and the
 * dot-indented include trace on stderr gives their nesting. computeFilesIncludedByMatchingTop
 * walks the tree to fill per-matcher file sets. Saving, restoring and cancelling go through the
 * persistence object RfManager keeps for the Eclipse project, and an idle listener triggers
 * asynchronous full saves. The symbol, library and lint lookups of the interface return null or
 * false, or do nothing.
 */
package ro.evvono.dvt.cdt.model.reflection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BCFileInstance;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.cdt.model.persistence.Persistence;
import ro.evvono.dvt.model.problems.LibraryPackageScope;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IDVTRfManager;
import ro.evvono.dvt.model.reflection.IRfConfiguration;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfProjectContent;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfCompiledFiles;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.RfProjectState;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidBuilders;
import ro.evvono.dvt.model.reflection.util.IIdleListener;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.ui.guifilters.ElementType;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * Represents a single C/C++ project; the compiled files are organized in a
 * tree computed from the gcc output.
 */
public class RfProject implements Serializable, IRfSingleLangProject {

	private static final long serialVersionUID = 18125L;
	/** Parent mixed language project */
	private transient RfMixedLangProject fMixedLangProjectParent;

	/** List of files that will be parsed for restoring project information */
	private transient RfCompiledFiles fRfCompiledFiles = new RfCompiledFiles();

	/**
	 * Created lazily by getIdleListener and then reused. Like the other transient fields it is
	 * null after Java deserialization. For fRfCompiledFiles, init recreates the object.
	 */
	private transient IIdleListener fIdleListener;

	/** The persistent part of the project */
	private RfProjectContent fRfProjectContent = new RfProjectContent();

	/** The current state of the project */
	private transient RfProjectState fProjectState = RfProjectState.NEW;

	/** Eclipse Project */
	private transient IProject fProject;

	/**
	 * The only non-transient instance field of RfProject holds this object. Serializing a project
	 * therefore writes just this content and, through it, the compile tree. clean drops the tree
	 * by nulling compileRoot.
	 */
	private static class RfProjectContent implements Serializable, IRfProjectContent {
		private static final long serialVersionUID = 18125L;

		/** The unique root representing the compiled files (after build) */
		private CDTFileInstance compileRoot;

		/** Create a potential enclosing scope */
		@Override
		public void setEnclosingScope(IRfSingleLangProject rfSingleLangProject) {
			// Should not be used
		}

	}

	/**
	 * The compiled files and content keep their field defaults. init can later replace the Eclipse
	 * project and fill any of those fields that are null.
	 */
	public RfProject(IProject cProject, RfMixedLangProject rfMixedLangProject) {
		this.fProject = cProject;
		this.fMixedLangProjectParent = rfMixedLangProject;
	}

	@Override
	public String getName() {
		// Throws NullPointerException if neither the constructor nor init supplied an Eclipse
		// project.
		return fProject.getName();
	}

	@Override
	public void setMixedLangProjectParent(RfMixedLangProject rfMixedLangProject) {
		this.fMixedLangProjectParent = rfMixedLangProject;
	}

	/**
	 * Return the parent in the mixed-language project.
	 */
	public RfMixedLangProject getMixedLangProjectParent() {
		return fMixedLangProjectParent;
	}

	@Override
	public RfProjectState getProjectState() {
		return fProjectState;
	}

	@Override
	public void setProjectState(RfProjectState newState) {
		fProjectState = newState;
	}

	@Override
	public boolean preRestore() {
		// Uses the regular persistence mode, and the boolean from restoreCompiledFiles goes
		// straight back to the caller.
		return RfManager.getInstance().getPersistence(fProject).restoreCompiledFiles(this,
				BuildConfigManagerCommon.PersistenceModeWrapper.createRegular());
	}

	@Override
	public void restore(IProgressMonitor monitor) {
		// Passes this project and the monitor to the persistence object in regular mode, with null
		// as the third argument.
		RfManager.getInstance().getPersistence(fProject).restoreProject(this, monitor, null,
				BuildConfigManagerCommon.PersistenceModeWrapper.createRegular());
	}

	@Override
	public Set<ParserPath> getCompiledFilesSet() {
		// Unlike getRawCompiledFilesSet this does not check fRfCompiledFiles for null, so it
		// relies on the constructor or init having set it. The returned set itself may still be
		// null.
		return fRfCompiledFiles.fCompiledFiles;
	}

	public Set<IResource> getCompiledFileResourcesSet() {
		// Returns null, not an empty set, when no compiled files are known. Paths that
		// DVTFileUtils cannot map to a file of this project are skipped, and the LinkedHashSet
		// keeps the compiled-set order while dropping duplicates.
		Set<ParserPath> compiledFiles = fRfCompiledFiles.fCompiledFiles;
		if (compiledFiles == null) {
			return null;
		}

		Set<IResource> result = new LinkedHashSet<IResource>();
		for (ParserPath compiledFile : compiledFiles) {
			IFile fileResource = DVTFileUtils.getInstance().getFile(getProject(), compiledFile.path);
			if (fileResource == null) {
				continue;
			}
			result.add(fileResource);
		}

		return result;
	}

	@Override
	public boolean hasSomethingToCompile() {
		// A null set and an empty set both count as nothing to compile.
		if (fRfCompiledFiles.fCompiledFiles == null || fRfCompiledFiles.fCompiledFiles.isEmpty()) {
			return false;
		}
		return true;
	}

	public IRfProjectContent getRfProjectContent() {
		return fRfProjectContent;
	}

	public IIdleListener getIdleListener() {
		// The listener is built once and the same instance is returned on later calls.
		if (fIdleListener != null) {
			return fIdleListener;
		}

		fIdleListener = new IIdleListener() {

			@Override
			public void platformIsIdle() {
				// Each idle notification starts a full, non-incremental save that runs
				// asynchronously.
				RfProject.this.persist(false /* is incremental */, true /* is async */, false /* not monitor */);
			}

			@Override
			public boolean isWriteDone() {
				// Lets the idle machinery ask whether the last save has finished; see isWriteDone
				// below.
				return RfProject.this.isWriteDone();
			}

		};
		return fIdleListener;
	}

	public void setRfProjectContent(IRfProjectContent rfProjectContent) {
		// The cast throws ClassCastException for any other IRfProjectContent. Only objects from
		// getRfProjectContent of an RfProject can be passed, since RfProjectContent is private to
		// this class.
		fRfProjectContent = (RfProjectContent) rfProjectContent;
	}

	/* initialize the project with base values */
	@Override
	public void init(IProject iProj, IDVTRfManager dvtManager, boolean isUpdating) {
		// Java deserialization skips field initializers for transient fields, so a project read
		// back has a null fRfCompiledFiles. init recreates it and the content object only when
		// missing and keeps existing ones.
		this.fProject = iProj;

		if (this.fRfProjectContent == null) {
			this.fRfProjectContent = new RfProjectContent();
		}

		if (this.fRfCompiledFiles == null) {
			this.fRfCompiledFiles = new RfCompiledFiles();
		}
	}

	@Override
	public RfCompiledFiles getRfCompiledFiles() {
		return fRfCompiledFiles;
	}

	@Override
	public void setRfCompiledFiles(RfCompiledFiles rfCompiledFiles) {
		this.fRfCompiledFiles = rfCompiledFiles;
	}

	@Override
	public void syncCancelSave() {
		RfManager.getInstance().getPersistence(fProject).cancelAndWaitForSave();
	}

	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.CPP;
	}

	@Override
	public String getNature() {
		return "ro.evvono.dvt.cdt.cppnature";
	}

	@Override
	public void clean() {
		// Only the include tree is dropped; the compiled files set is kept.
		fRfProjectContent.compileRoot = null;
	}

	/**
	 * The save is synchronous and runs before clean, so the stored data still holds the compile
	 * tree. The project then returns to NEW.
	 */
	@Override
	public void removeMixedLangProject() {
		// save the serialized data
		persist(false /* is incremental */, false /* not async */, true /*
																		 * monitor
																		 */);
		// clear the compile tree
		clean();

		// reset the state
		fProjectState = RfProjectState.NEW;
	}

	@Override
	public IProject getProject() {
		return this.fProject;
	}

	public void persist(boolean incremental, boolean isAsync, boolean showProgress) {
		// Does nothing when RfManager has no persistence object for this project. Otherwise it
		// saves in regular mode with the given incremental and async flags.
		Persistence persistence = RfManager.getInstance().getPersistence(fProject);
		if (persistence == null) {
			return;
		}

		persistence.saveProject(this, incremental, isAsync, false,
				BuildConfigManagerCommon.PersistenceModeWrapper.createRegular());
	}

	private boolean isWriteDone() {
		// With no persistence object there is nothing to write, so the write counts as done.
		Persistence persistence = RfManager.getInstance().getPersistence(fProject);
		if (persistence == null) {
			return true;
		}

		return persistence.isNotSaving();
	}

	/**
	 * Return the root of the compiled file tree
	 */
	public CDTFileInstance getCompileRoot() {
		// Null before build, after clean, or when computeCompileTree returned null.
		return fRfProjectContent.compileRoot;
	}

	/** Build the compiled file tree from the gcc output */
	public void build(List<String> cTopFiles, String gccStdErr, String gccStdOut) {
		// Replaces any previous tree. A null result leaves the project with no tree.
		fRfProjectContent.compileRoot = computeCompileTree(cTopFiles, gccStdErr, gccStdOut);
	}

	/**
	 * computeCompileTree treats a stderr line containing this text as the end of one top file's
	 * include trace.
	 */
	private static final String GCC_STDERR_SEPARATOR = "Multiple include guards may be useful for:";

	/**
	 * Builds an unnamed root with one child per top file, in cTopFiles order, and nests includes
	 * under a top file by the dot depth of the stderr trace. Stdout only decides which top files
	 * are flagged as having includes, because stderr trace blocks are attached only to flagged top
	 * files. Unflagged top files stay leaves. Nodes get a running index from 1 in creation order.
	 * Returns null if any argument is null or the root has no child list.
	 */
	private CDTFileInstance computeCompileTree(List<String> cTopFiles, String gccStdErr, String gccStdOut) {
		if (cTopFiles == null) {
			return null;
		}

		/* both gccStdErr + gccStdOut have required info about dependecies */
		if (gccStdErr == null) {
			return null;
		}

		if (gccStdOut == null) {
			return null;
		}
		int index = 1;
		CDTFileInstance currentRoot = new CDTFileInstance();
		CDTFileInstance root = currentRoot; // we must have root

		/* parse the stdout and find out which part of gcc std err will be used */

		List<Boolean> topFileHasIncludes = new ArrayList<Boolean>(cTopFiles.size());
		// Running count of absolute dependency paths. It is not reset at a target, so each target
		// compares it with the value saved at the previous target.
		int numberOfLinesBetweenTwoTargets = 0;
		int lastNumberOfLinesBetweenTwoTargets = 0;

		int topFileIndex = 0;
		// Position of the first top file flagged as having includes, or -1 while there is none.
		int firstRootIndex = -1;

		String lastTarget = null;

		/* this is hopefully a pattern: target: <includes seperated by space> */
		for (String gccStdOutLine : gccStdOut.trim().split("\\s+")) {
			Path path = new Path(gccStdOutLine);

			/* filter the stdc-predef.h */
			if (!gccStdOutLine.contains("stdc-predef.h") && !gccStdOutLine.equals("\\") && path.isAbsolute()) {
				// Counts only absolute paths and skips the line-continuation backslash and
				// stdc-predef.h, so that header is not counted as an include.
				numberOfLinesBetweenTwoTargets++;
			}

			// A target closes the previous target's block. Example: the tokens 'a.o:', '/p/a.c',
			// '/p/a.h', 'b.o:', '/p/b.c' leave the count at 2 on 'b.o:'. actualIncludes 1 > 0
			// flags a.c true and saves 2. The minus one discounts the source file itself.
			if (gccStdOutLine.contains(":") && gccStdOutLine.contains(".o") && lastTarget != null) {
				int actualIncludes = numberOfLinesBetweenTwoTargets - 1;
				if (actualIncludes > lastNumberOfLinesBetweenTwoTargets) {
					topFileHasIncludes.add(topFileIndex, true);
					if (firstRootIndex == -1) {
						firstRootIndex = topFileIndex;
					}
				} else {
					topFileHasIncludes.add(topFileIndex, false);
				}
				topFileIndex++;
				lastTarget = gccStdOutLine;
				lastNumberOfLinesBetweenTwoTargets = numberOfLinesBetweenTwoTargets;
			} else if (gccStdOutLine.contains(":") && gccStdOutLine.contains(".o")) {
				// The first target only opens a block. The count is set to the saved value, which
				// is still 0 here, so paths seen before any target are dropped.
				lastTarget = gccStdOutLine;
				numberOfLinesBetweenTwoTargets = lastNumberOfLinesBetweenTwoTargets;
			}
		}

		// The last target has no follower, so its block is closed here. In the example, b.c gets 3
		// - 1 = 2, which is not above 2, so it is flagged false.
		int actualIncludes = numberOfLinesBetweenTwoTargets - 1;
		if (actualIncludes > lastNumberOfLinesBetweenTwoTargets) {
			topFileHasIncludes.add(topFileIndex, true);
			if (firstRootIndex == -1) {
				firstRootIndex = topFileIndex;
			}
		} else {
			topFileHasIncludes.add(topFileIndex, false);
		}

		// Top files are added in order up to and including the first flagged one. If no top file
		// is flagged, every one is added.
		topFileIndex = 0;
		/* add top files up to the first one that has includes */
		for (String topFile : cTopFiles) {
			CDTFileInstance child = new CDTFileInstance(topFile, index++);
			currentRoot.addChild(child);

			if (topFileIndex < topFileHasIncludes.size() && topFileHasIncludes.get(topFileIndex)) {
				break;
			}
			topFileIndex++;
		}

		/* the root holding the top files */
		final CDTFileInstance firstLevelTree = currentRoot;

		// With no top file flagged, the trace starts under the first top file.
		if (firstRootIndex == -1) {
			firstRootIndex = 0;
		}

		/* start with the first top file that has includes */
		if (currentRoot.getChildren() == null) {
			return null;
		}
		// The loop above added every top file up to the first flagged one, so this index lies
		// within the child list.
		currentRoot = currentRoot.getChildren().get(firstRootIndex);

		// Depth of the current and previous trace lines, taken as leading dots minus one, so a
		// one-dot line has depth 0 and hangs directly under the top file.
		int nofDots = 0;
		int lastNofDots = 0;
		// Index in cTopFiles of the top file whose trace is being read.
		int parentIndex = firstRootIndex;

		String[] gccStdErrList = gccStdErr.split("\\r?\\n");
		if (gccStdErrList.length > 0) {
			for (String gccStdErrLine : gccStdErrList) {
				nofDots = 0;
				/* add one root from cTopFiles */
				if (gccStdErrLine.contains(GCC_STDERR_SEPARATOR)) {
					// On a separator, later top files are appended to the root until a flagged
					// one, or one past the end of the flag list, has been added. Unflagged files
					// in between become leaves.
					while ((++parentIndex) < cTopFiles.size()) {
						String topFile = cTopFiles.get(parentIndex);
						CDTFileInstance topFileInstance = new CDTFileInstance(topFile, index++);
						firstLevelTree.addChild(topFileInstance);

						if (parentIndex >= topFileHasIncludes.size() || topFileHasIncludes.get(parentIndex)) {
							break;
						}
					}
					/* make sure the next top level tree is built bellow */
					if (parentIndex < topFileHasIncludes.size() && topFileHasIncludes.get(parentIndex)
							&& parentIndex < firstLevelTree.getChildren().size()) {
						// The following trace lines go under that newly added top file, starting
						// again from depth 0.
						currentRoot = firstLevelTree.getChildren().get(parentIndex);

						/* reset the dot counters */
						nofDots = 0;
						lastNofDots = 0;
					}

				}

				// Only lines starting with a dot are trace entries. The separator line and the
				// file names listed after it are skipped.
				if (gccStdErrLine.length() != 0 && gccStdErrLine.charAt(0) == '.') {
					for (; gccStdErrLine.charAt(nofDots) == '.'; nofDots++) {
					}
					// IMPORTANT: need to add +1 here for the space between dots and the actual filename
					String filename = gccStdErrLine.substring(nofDots + 1, gccStdErrLine.length());
					// For '.. /p/b.h' the loop stops after 2 dots, and the name starts after the
					// following space.
					CDTFileInstance child = new CDTFileInstance(filename, index++);
					// Trace under top file t: '. a.h' has depth 0, equal to last 0, so it joins t.
					// '.. b.h' has depth 1, one deeper, so the last child a.h becomes current and
					// takes b.h. '. c.h' has depth 0, so current climbs 1 - 0 = 1 level back to t
					// and takes c.h.
					if (--nofDots == lastNofDots) { // has same parent, add to it
						if (currentRoot != null) {
							currentRoot.addChild(child);
						}

					} else {
						// The line is not exactly one level deeper here. For a shallower line the
						// loop climbs lastNofDots - nofDots parents. For a jump of two or more
						// levels the count is negative, and the child goes to the current node.
						if (nofDots - 1 != lastNofDots) {
							// the parent is lastNofDots - nofDots levels up
							for (int t = 0; t < lastNofDots - nofDots; t++) {
								if (currentRoot != null) {
									currentRoot = currentRoot.getParent();
								}

							}
							if (currentRoot != null) {
								currentRoot.addChild(child);
							}

						} else {
							if (currentRoot != null) {
								// descend into the last child
								currentRoot = currentRoot.getChildren().get(currentRoot.getChildren().size() - 1);
								currentRoot.addChild(child);
							}

						}

					}
					// Saved so that the next line's depth is judged against this one.
					lastNofDots = nofDots;
				}
			}
			// root is the unnamed node holding all top files, not the top file being filled.
			return root;
		}
		return root;
	}

	/**
	 * Adds to the value sets of expandedWorkspaceFiles in place. With no compile tree or no top
	 * files, nothing is added.
	 */
	@Override
	public void computeFilesIncludedByMatchingTop(Map<StringMatcher, Set<String>> expandedWorkspaceFiles) {
		if (fRfProjectContent.compileRoot == null) {
			return;
		}
		List<CDTFileInstance> cTopFiles = fRfProjectContent.compileRoot.getChildren();
		if (cTopFiles == null || cTopFiles.isEmpty()) {
			return;
		}

		// Each top file is walked together with the files it includes.
		for (CDTFileInstance cTopFile : cTopFiles) {
			// A fresh collect set for each top file keeps a match in one top file's tree from
			// affecting another.
			computeImportedFilesOfTree(cTopFile, expandedWorkspaceFiles, new HashSet<StringMatcher>());
		}
	}

	/**
	 * Applies computeImportedFilesRecursive to the file and then to all files it includes; each
	 * included file gets a copy of the collect set, so a match pulls in the files below it only.
	 */
	private void computeImportedFilesOfTree(CDTFileInstance file, Map<StringMatcher, Set<String>> expandedWorkspaceFiles,
			Set<StringMatcher> collect) {
		computeImportedFilesRecursive(file.getFullPath(), expandedWorkspaceFiles, collect);
		List<CDTFileInstance> children = file.getChildren();
		if (children != null) {
			for (CDTFileInstance child : children) {
				computeImportedFilesOfTree(child, expandedWorkspaceFiles, new HashSet<StringMatcher>(collect));
			}
		}
	}

	private void computeImportedFilesRecursive(String included, Map<StringMatcher, Set<String>> expandedWorkspaceFiles,
			Set<StringMatcher> collect) {
		// Once a matcher is in collect, the file is added to that matcher's set without testing.
		// Otherwise the file is added only if its full path matches, and the matcher goes into
		// collect. Example: a matcher hitting a.h adds a.h and b.h below it, but not the sibling
		// c.h, whose copy of collect lacks the matcher.
		Iterator<Entry<StringMatcher, Set<String>>> iterator = expandedWorkspaceFiles.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<StringMatcher, Set<String>> next = iterator.next();
			StringMatcher matcher = next.getKey();
			Set<String> importedFiles = next.getValue();
			if (collect.contains(matcher)) {
				importedFiles.add(included);
			} else {
				if (matcher.match(included)) {
					importedFiles.add(included);
					collect.add(matcher);
				}
			}
		}
	}

	/**
	 * For C/C++ projects return 'null' here
	 */
	@Override
	public IRfScopeElement getEnclosingScope() {
		// A C/C++ project has no enclosing scope, and the other two enclosing-scope variants also
		// return null.
		return null;
	}

	@Override
	public <T extends IRfScopeElement> T getEnclosingScope(Class<T> clazz) {
		return null;
	}

	@Override
	public IRfScopeElement getEnclosingScope(Set<?> classes) {
		// nothing
		return null;
	}

	/**
	 * Not an actual library
	 */
	@Override
	public IRfLibraryElement getEnclosingLibrary() {
		return null;
	}

	/**
	 * This and the prefix lookups below return null rather than empty lists, so callers must
	 * handle null.
	 */
	@Override
	public List<? extends IRfNamedElement> getSignalsWithPrefix(String prefix, int matchType) {
		return null;
	}

	@Override
	public IRfNamedElement getSignalWithPrefix(String prefix, int matchType) {
		return null;
	}

	@Override
	public IRfInstanceElement getInstanceWithPrefix(String prefix, int matchType) {
		return null;
	}

	@Override
	public List<? extends IRfPackageElement> getPackagesWithPrefix(String prefix, int matchType) {
		return null;
	}

	@Override
	public IRfPackageElement getPackageWithPrefix(String prefix, int matchType) {
		return null;
	}

	@Override
	public List<? extends IRfDesignElement> getDesignsWithPrefix(String prefix, int matchType) {
		return null;
	}

	@Override
	public IRfDesignElement getDesignWithPrefix(String prefix, int matchType) {
		return null;
	}

	@Override
	public IRfConfiguration getConfigurationWithPrefix(String prefix, int matchType) {
		return null;
	}

	@Override
	public List<? extends IRfNamedElement> getTypesWithPrefix(String prefix, int matchType) {
		return null;
	}

	@Override
	public IRfNamedElement getTypeWithPrefix(String prefix, int matchType) {
		return null;
	}

	/**
	 * Leaves result unchanged, so a search in this project finds nothing.
	 */
	@Override
	public void getElementsWithPrefix(Collection<IRfNamedElement> result, String prefix, int matchType, int filter,
			boolean searchOnlyOnePerType, IRfNamedElement.AccessModifier accessModifier, IRfElementFilter searchFilter) {
	}

	/**
	 * C/C++ projects have no libraries
	 */
	@Override
	public Collection<? extends IRfLibraryElement> getLibraries() {
		// Null rather than an empty collection.
		return null;
	}

	@Override
	public List<? extends IRfLibraryElement> getLibrariesWithPrefix(String prefix, int matchType) {
		// nothing
		return null;
	}

	@Override
	public IRfLibraryElement getLibraryWithPrefix(String prefix, int matchType) {
		// nothing
		return null;
	}

	/**
	 * Neither getFile overload resolves a file here; both return null.
	 */
	@Override
	public IRfFileDef getFile(IResource iFile) {
		return null;
	}

	@Override
	public IRfFileDef getFile(ParserPath aFilePath) {
		return null;
	}

	@Override
	public void restoreMixedLangProjectPreElab(IProgressMonitor progressMonitor) {
		// nothing
	}

	@Override
	public void restoreMixedLangProjectPostElab(IProgressMonitor progressMonitor) {
		// nothing
	}

	/**
	 * No build configuration name is kept for this project.
	 */
	@Override
	public String getBuildConfig() {
		return null;
	}

	@Override
	public ElementType computeElementType(IRfNamedElement namedElement, ElementPath instancePath) {
		// nothing
		return null;
	}


	@Override
	public ElementType computeElementType(IRfDefElement defElement, IRfNamedElement resolvedElement,
			ElementPath instancePath) {
		// nothing
		return null;
	}

	@Override
	public void getSortCandidatesForContentAssist(IRfNamedElement[] declarations, String prefix) {
		// not needed.
	}
	
	/**
	 * Records nothing and reports false, whatever the arguments.
	 */
	@Override
	public boolean addSemanticError(int messageId, String markedText, LibraryPackageScope libraryPackage, int dOffset,
			int length, Map<String, Object> customAttributes, int line, ParserPath filePath, Object... param) {
		// not used
		return false;
	}
	
	/**
	 * Reports false; stopLintTracking and setPFModel below do nothing.
	 */
	@Override
	public boolean isLintingEnabled() {
		// not used
		return false;
	}

	@Override
	public void stopLintTracking() {
		// not used
	}

	@Override
	public void setPFModel(DVTPFModel pfModel) {
		// not used
	}

	@Override
	public Set<String> computeFilesInMacroReparseStack(IRfDefElement declaration) {
		return null;
	}

	@Override
	public DVTPFModel getPFModel() {
		return null;
	}

	/**
	 * Unlike getCompiledFilesSet, this tolerates a null fRfCompiledFiles and then returns null.
	 */
	@Override
	public Set<ParserPath> getRawCompiledFilesSet() {
		if (fRfCompiledFiles == null) {
			return null;
		}
		return fRfCompiledFiles.fCompiledFiles;
	}

	@Override
	public IProgressMonitor getBuildProgressMonitor() {
		return null;
	}

	/**
	 * Does nothing; the content, compiled files and file instances passed in are ignored.
	 */
	@Override
	public void restoreInvocationsInfo(IRfProjectContent rfProjectContent, RfCompiledFiles rfCompiledFiles,
			Map<String, BCFileInstance> fileInstances) {

	}

	@Override
	public void setBuildProgressMonitor(IProgressMonitor buildProgressMonitor) {
	}

	@Override
	public boolean isCompiled(ParserPath filePath) {
		// A null compiled set counts as nothing compiled, so every path then gives false.
		if(fRfCompiledFiles.fCompiledFiles != null) {
			return fRfCompiledFiles.fCompiledFiles.contains(filePath);
		}
		return false;
	}

	/* Not tracked for c/cpp */
	public long getLastFullBuildDuration() {
		// Reports 0, as does the memory getter, and the two setters below store nothing, so these
		// values always read 0.
		return 0;
	}

	/* Not tracked for c/cpp */
	public long getLastFullBuildMemoryAllocation() {
		return 0;
	}

	/* Not tracked for c/cpp */
	public void setLastFullBuildStartTime() {

	}

	/* Not tracked for c/cpp */
	public void setLastFullBuildStartMemory() {

	}
	
	@Override
	public IHidBuilders getHidBuilders() {
		// Every C/C++ project uses the default builders from HidUtils.
		return HidUtils.DEFAULT_BUILDERS;
	}

}
