/*
 * Builds the compile-order view input from a project's preprocessing table. getInput walks the
 * include tree under the top file instance through collectInfo and collectChildren, building
 * wrapper nodes and the counters in CompileOrderInfo. It can then narrow the tree to a flat,
 * index-sorted list of files with problems, count the visible entries and attach a legend. Files
 * whose short name starts with "__vlog__" and ends with ".libfile" are merged into one shared node
 * held in libDepsNode, which collectInfo resets before each walk. gotoInclude maps a selected file
 * back to the place that includes it, using a source-to-build-file table when the including file
 * has no project file; subclasses supply the opening and lookup steps.
 */
package ro.evvono.vlogdt.model.reflection.views;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.views.IRfFilterableTreeAccessor;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.guifilters.DVTCompileOrderGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.ViewSet;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.UpdateJob;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.ViewsUtilsCommon;
import ro.evvono.dvt.ui.views.compileorder.BaseCompileOrderViewContributor;
import ro.evvono.dvt.ui.views.compileorder.CompileOrderViewInput;
import ro.evvono.dvt.ui.views.compileorder.CompileOrderViewInputConfigurator;
import ro.evvono.dvt.ui.views.inspect.DVTInspectViewUtils;
import ro.evvono.dvt.ui.views.inspect.InspectViewInput;
import ro.evvono.dvt.utils.BuildFilePathLine;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.parser.VlogFileInstance;
import ro.evvono.vlogdt.parser.VlogIncludingScope;
import ro.evvono.vlogdt.utils.SourceFileToBuildFileMapping;

public abstract class VlogCompileOrderViewContributorCommon extends BaseCompileOrderViewContributor {
	/**
	 * Counters filled during one collectInfo walk; getInput sets visible afterwards and turns the
	 * whole set into the table legend.
	 */
	private static class CompileOrderInfo {
		/** Files counted in compile order, minus filtered and library files */
		private int total;
		/** Files skipped by optimization */
		private int optimized;
		/** Number of distinct parser paths */
		private int unique;
		/** Visible files shown in compile order */
		private int visible;
		
		/**
		 * Example: total 10, visible 4, unique 8, optimized 1 gives "[4/10 total, 8 unique, 1
		 * optimized]"; when visible equals total the visible part is dropped, giving "[10 total, 8
		 * unique, 1 optimized]".
		 */
		@Override
		public String toString() {
			String uniqueTxt = " unique";
			String optimizedTxt = " optimized";
			String visibleTxt;
			String totalTxt;
			if (total != visible) {
				visibleTxt = "[" + visible + "/";
				totalTxt = total + " total, ";
			} else {
				visibleTxt = "[";
				totalTxt = total + " total, ";
			}
			return visibleTxt + totalTxt + unique + uniqueTxt + ", " + optimized + optimizedTxt + "]";
		}
	}
	
	/**
	 * getLabelProvider returns this same instance for every element, so the text used for
	 * filtering, duplicate-label checks and search matching is the text the view shows.
	 */
	private CompileOrderLabelProvider labelProvider = new CompileOrderLabelProvider();
	
	/** Shared library dependency node of the current collectInfo walk */
	private RfTreeElementWrapper libDepsNode;
	
	/**
	 * Called by gotoInclude when the including instance maps to a project file, with the line on
	 * which the include appears.
	 */
	protected abstract void openInclude(IProject project, int includePathLine, VlogFileInstance includeInstance);
	/**
	 * @return the build file for the given path line, or null if there is none
	 */
	protected abstract IFile findBuildFile(IProject project, BuildFilePathLine filePath);
	/**
	 * Called by gotoInclude only after findBuildFile returned a non-null file for the same path
	 * line.
	 */
	protected abstract void openBuildFile(BuildFilePathLine includePath, IFile file);
	/**
	 * Called by getInput in files-with-errors mode when the flattened tree ends up with a null
	 * children list.
	 */
	protected abstract void populateChildren(IProject project, RfTreeElementWrapper rootElement);
	
	/**
	 * Works only on the tree and counters; visible is left at zero here for getInput to fill after
	 * search and filtering.
	 */
	private CompileOrderInfo collectInfo(RfTreeElementWrapper rootElement, List<VlogFileInstance> instances,
			CompileOrderViewInputConfigurator confInput, CompileOrderViewInput compileOrderInput) {
		Set<ParserPath> parserPaths = new HashSet<ParserPath>();
		CompileOrderInfo coi = new CompileOrderInfo();
		// Clearing the shared library node keeps a previous walk's node from absorbing this walk's
		// library files.
		libDepsNode = null;
		collectChildren(rootElement, instances,
				parserPaths, new HashSet<>(),
				confInput, coi, compileOrderInput);
		
		// Parser paths go into a set, so two instances of the same file count once; filtered files
		// were added too, so unique can exceed total.
		coi.unique = parserPaths.size();
		
		return coi;
	}
	
	/**
	 * Recursive walk over one level of includes. Every instance is first added to total and then
	 * subtracted again when it is a library file, a duplicate library label or filtered out.
	 * All library files in the whole tree share one node, libDepsNode, and includeLabels is passed
	 * down so they share one label set.
	 */
	private void collectChildren(RfTreeElementWrapper rootElement, List<VlogFileInstance> instances,
			Set<ParserPath> parserPaths, HashSet<String> includeLabels,
			CompileOrderViewInputConfigurator confInput, CompileOrderInfo coInfo,
			CompileOrderViewInput compileOrderInput) {
		try {
			// An empty include list is the normal end of recursion for a leaf file.
			if (rootElement == null || instances == null || instances.isEmpty()) {
				return;
			}
			
			if (compileOrderInput == null || confInput == null || confInput.isCanceled()) {
				return;
			}
			
			// The whole level is added up front and each skipped entry subtracts one; for example,
			// a level of 3 with one library file and one filtered file adds 3 and subtracts 2,
			// leaving 1.
			coInfo.total += instances.size();
			
			boolean includeSubViewAvailable = confInput.isIncludeSubViewAvailable();
			IRfFilterableTreeAccessor accessor = confInput.getTreeAccessor();
			
			for (VlogFileInstance child : instances) {
				if (child == null) {
					continue;
				}
				
				if (confInput.isCanceled()) {
					return;
				}
				
				if (confInput.isCanceled()) {
					break;
				}
				
				RfTreeElementWrapper childWrap = new RfTreeElementWrapper(child);
				childWrap.setProject(confInput.getProject());
				
				String labelString = getLabelProvider(childWrap).getText(childWrap);
				// The lambda hands the filter matcher the same label text the view displays.
				DVTGUIFilterMatcher.ITextProvider labelTextProvider = () -> labelString;
				String fileShortName = child.getShortFileName();
				
				// Optimized files are counted before filtering, so they count even when filtered
				// out below.
				if (child.isOptimizeSkip()) {
					coInfo.optimized++;
				}
				
				// The first library file becomes the shared node, and later ones reuse it, so the
				// recursive call below appends every library file's includes under that one node.
				if (fileShortName.startsWith("__vlog__") && fileShortName.endsWith(".libfile")) {
					// collect all library dependencies in one place - the virtual dependency file
					if (libDepsNode == null) {
						libDepsNode = childWrap;
						// the virtual dependency file is added to the root only when the list is not flat
						if (!confInput.isFlatList()) {
							rootElement.addChild(childWrap);
						}
					} else {
						childWrap = libDepsNode;
					}
					coInfo.total--;
				} else {
					// Recorded before filtering, so unique counts distinct paths whether or not
					// the file ends up shown.
					parserPaths.add(child.getParserPath());
					
					// add the child if it is not filtered out
					if (rootElement == libDepsNode) {
						// we're in library dependencies, search by text label
						if (!includeLabels.contains(labelString)) {
							// filter the library includes too
							if (includeSubViewAvailable
									|| DVTCompileOrderGUIFilterMatcher.getFilterResult(ViewSet.ViewName.COMPILE_ORDER,
											confInput.getProject(),
											child,
											labelTextProvider) == DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
								// The label is recorded only after acceptance, so a rejected entry
								// does not block a later one with the same label.
								if (isAccepted(childWrap, confInput)) {
									includeLabels.add(labelString);
									rootElement.addChild(childWrap);
								}
							} else {
								// Filtered branch: records that something was hidden, then checks
								// whether the searched element is among the hidden files; once
								// that flag is true the later checks are skipped.
								compileOrderInput.setHasFilteredElements(true);
								coInfo.total--;
								if (compileOrderInput.hasSearchedElementFiltered()) {
									continue;
								}
								// check whether the filtered file or one of its includes matches the accessor
								if (ViewsUtils.matchesAccessor(childWrap, accessor)) {
									compileOrderInput.setHasSearchedElementFiltered(true);
									continue;
								}
								if (!child.getIncludedInstances().isEmpty()) {
									// The flag is false at this point, so assigning the search
									// result can only raise it.
									compileOrderInput.setHasSearchedElementFiltered(hasAccessibleInclude(child, accessor));
								}
								// A filtered file's includes are not walked, so none of them reach
								// the tree or the counters.
								continue;
							}
						} else {
							// A repeated library label is dropped from the count and not added
							// again.
							coInfo.total--;
						}
					} else {
						if (includeSubViewAvailable
								|| DVTCompileOrderGUIFilterMatcher.getFilterResult(ViewSet.ViewName.COMPILE_ORDER,
										confInput.getProject(),
										child,
										labelTextProvider) == DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
							if (isAccepted(childWrap, confInput)) {
								rootElement.addChild(childWrap);
							}
						} else {
							compileOrderInput.setHasFilteredElements(true);
							coInfo.total--;
							if (compileOrderInput.hasSearchedElementFiltered()) {
								continue;
							}
							// check whether the filtered file or one of its includes matches the accessor
							if (ViewsUtils.matchesAccessor(childWrap, accessor)) {
								compileOrderInput.setHasSearchedElementFiltered(true);
								continue;
							}
							if (!child.getIncludedInstances().isEmpty()) {
								compileOrderInput.setHasSearchedElementFiltered(hasAccessibleInclude(child, accessor));
							}
							continue;
						}
					}
				}
				
				if (confInput.isCanceled()) {
					return;
				}
				
				if (confInput.isCanceled()) {
					break;
				}
				
				// In flat mode, includes go into the same root right after their includer, giving
				// one list in compile order; otherwise they nest under childWrap, which for
				// library files is the shared node.
				if (confInput.isFlatList()) {
					// will flatten the names as compile order
					collectChildren(rootElement, child.getIncludedInstances(),
							parserPaths, includeLabels,
							confInput, coInfo, compileOrderInput);
				} else {
					collectChildren(childWrap, child.getIncludedInstances(),
							parserPaths, includeLabels,
							confInput, coInfo, compileOrderInput);;
				}
			}
		} catch (Exception e) {
			// An exception ends the walk; the tree and counters keep whatever was collected so
			// far.
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	/**
	 * Depth-first search through the nested includes that returns true at the first wrapper
	 * matching the accessor.
	 */
	private boolean hasAccessibleInclude(VlogFileInstance file, IRfFilterableTreeAccessor accessor) {
		List<VlogFileInstance> includes = file.getIncludedInstances();
		if (includes.isEmpty()) {
			return false;
		}
		for (VlogFileInstance include : includes) {
			RfTreeElementWrapper fileElem = new RfTreeElementWrapper(include);
			if (ViewsUtilsCommon.matchesAccessor(fileElem, accessor)) {
				return true;
			}
			
			if (hasAccessibleInclude(include, accessor)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * This method is called to instantiate and populate the view input
	 */
	@Override
	public CompileOrderViewInput getInput(CompileOrderViewInputConfigurator confInput) {
		try {
			// Each early exit returns this empty input, so callers get an input object and not
			// null.
			CompileOrderViewInput coi = CompileOrderViewInput.createEmpty();
			
			// no input for invalid project
			IProject project = confInput.getProject();
			if (project == null || !project.isAccessible() || !project.hasNature("ro.evvono.vlogdt.VlogNature")) {
				return coi;
			}
			
			if (!DVTPlugin.getInstance().getFeatureManager().isFeatureEnabled(project, "F7376")) {
				return coi;
			}

			RfProject vlogProject = RfManager.getInstance().getRfProject(project);
			if (vlogProject == null) {
				return coi;
			}
			// Only the top instance's included files are walked, so the top file itself never
			// appears as a node.
			VlogFileInstance fis = vlogProject.getPreprocessingTable().getTopFileInstance();
			
			// root of the collected tree
			RfTreeElementWrapper rootTree = new RfTreeElementWrapper();
			if (fis != null) {
				// get the number of files to be shown
				CompileOrderInfo coInfo = collectInfo(rootTree, fis.getIncludedInstances(), confInput, coi);
				// With nothing counted, the input returns before any count or legend is set.
				if (coInfo.total == 0) {
					return coi;
				}
				coi.setTotalCount(coInfo.total);
				
				// Search matching runs over the collected tree before the problem-file flattening
				// below replaces it.
				ViewsUtils.matchesSegments(rootTree, labelProvider,
						confInput.getUpdateJob(), confInput.getSearchSegments(), confInput.getSearchStrictness());
				
				if (confInput.hasShowFilesWithErrors()) {
					// collect the VLOG files of the tree in a flat list
					RfTreeElementWrapper flattenTree = new RfTreeElementWrapper();
					// Moves each file with problems out of the nested tree into one flat list
					// under flattenTree.
					flattenChildren(rootTree, flattenTree, project, confInput.getUpdateJob());
					List<RfTreeElementWrapper> flattenChildren = flattenTree.getChildren();
					if (flattenChildren != null) {
						// mark all flattened files as matches
						flattenChildren.stream()
							.forEach(elem -> elem.setAdditionalInfo(IDVTElementWrapper.Attribute.MATCH, true));
						
						// Flattening adds children before their parents, so sorting by instance
						// index restores preprocessing order; for example, indexes 3 and 7 give
						// -4, which puts 3 first.
						Collections.sort(flattenChildren,
								(e1, e2) -> {
									VlogFileInstance i1 = (VlogFileInstance) e1.getRfElement();
									VlogFileInstance i2 = (VlogFileInstance) e2.getRfElement();
									return i1.getIndex() - i2.getIndex();
								});
					} else {
						populateChildren(project, flattenTree);
					}
					// prepare flatten tree for filtration of view contents
					rootTree = flattenTree;
				}
				
				// count the visible files
				if (!confInput.hasShowFilesWithErrors()
						&& (confInput.getSearchSegments() == null || confInput.getSearchSegments().length == 0)) {
					// filtration was not performed, just copy the collected info
					coi.setNotFilteredElementCount(coi.getTotal());
				} else {
					// After a search or problem flattening, visible entries are counted from match
					// marks instead of copying the total.
					fillInput(rootTree, coi, confInput.getUpdateJob());
				}
				
				// visible differs from total when filtering or search hid files, which makes the
				// legend show both numbers.
				coInfo.visible = coi.getCount();
				
				String legend = coInfo.toString();
				
				coi.setTableInfo(legend);
			}
			
			if (coi.getTotal() == 0) {
				return coi;
			}
			
			// A null children list skips this exit; only an empty list ends with no elements.
			if (rootTree.getChildren() != null && rootTree.getChildren().isEmpty()) {
				return coi;
			}
			
			if (confInput.isShowLanguageNameAsRootElement()) {
				// wrap all children under a language root
				RfTreeElementWrapper rootVlog = new RfTreeElementWrapper(
						new VlogLanguageElement(LanguageKind.VLOG.VIEW_NAME + " " + coi.getSummary()));
				// The language root's label carries the input summary, and the collected nodes
				// become its children.
				coi.getElements().add(rootVlog);
				
				if (rootTree.getChildren() != null) {
					rootVlog.addChildren(rootTree.getChildren());
				}
			} else {
				// no language root
				if (rootTree.getChildren() != null) {
					coi.getElements().addAll(rootTree.getChildren());
				}
			}
			
			return coi;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
		// Reached only after an exception was logged.
		return CompileOrderViewInput.createEmpty();
	}
	
	/**
	 * Counts, recursively, each file-instance wrapper whose match attribute has any non-null
	 * value, and stops early when the update job is canceled.
	 */
	private void fillInput(IDVTElementWrapper root, CompileOrderViewInput coi, UpdateJob job) {
		if (root == null) {
			return;
		}
		
		if (root.getRfElement() instanceof VlogFileInstance) {
			Object addInfo = root.getAdditionalInfo(IDVTElementWrapper.Attribute.MATCH);
			// object is visible when explicitly annotated so
			if (addInfo != null) {
				coi.incrementNotFilteredElementCount();
			}
		}
		
		if (!root.hasChildren()) {
			return;
		}
		
		for (IDVTElementWrapper child : root.getChildren()) {
			if (ViewsUtils.isCanceled(job)) {
				return;
			}
			
			fillInput(child, coi, job);
		}
	}
	
	/**
	 * Post-order walk: each child is flattened first and then unlinked from its parent, so a node
	 * moved into fTree carries no nested children; a node is added only when its file has
	 * problems.
	 */
	private void flattenChildren(RfTreeElementWrapper cTree, RfTreeElementWrapper fTree, IProject prj,
			UpdateJob job) {
		List<RfTreeElementWrapper> children = cTree.getChildren();
		boolean vlogFile = false;
		
		// The unnamed root wrapper has no element, so it is never added to the flat tree.
		VlogFileInstance cfi = (VlogFileInstance) cTree.getRfElement();
		if (cfi != null) {
			vlogFile = Utils.hasProblems(prj,
					DVTFileUtils.getInstance().getPathString(prj, cfi.getParserPath()), LanguageKind.VLOG);
		}
		
		if (children == null || children.isEmpty()) {
			if (vlogFile) {
				fTree.addChild(cTree); // parsed VLOG file
			}
		} else {
			Iterator<RfTreeElementWrapper> iter = children.iterator();
			while (iter.hasNext()) {
				if (ViewsUtils.isCanceled(job)) {
					return;
				}
				
				RfTreeElementWrapper child = iter.next();
				flattenChildren(child, fTree, prj, job);

				// Removal empties the collected tree as it goes; getInput replaces that tree with
				// the flat one afterwards.
				iter.remove();
			}

			if (vlogFile) { // parsed VLOG file
				fTree.addChild(cTree);
			}
		}
	}
	
	/**
	 * Opens the place that includes the selected file: the including file at the include line when
	 * it is a project file, or otherwise the build file found through the project's
	 * source-to-build-file mapping.
	 */
	@Override
	public void gotoInclude(IProject prj, IDVTElementWrapper element) {
		try {
			if (!(element instanceof RfTreeElementWrapper)) {
				return;
			}
			
			Object rfElement = element.getRfElement();
			if (rfElement == null || !(rfElement instanceof VlogFileInstance)) {
				return;
			}
			
			VlogFileInstance includedInstance = (VlogFileInstance) ((RfTreeElementWrapper) element).getRfElement();
			
			VlogIncludingScope includingScope = includedInstance.getIncludingScope();
			// An include inside an encrypted region has no source location to open.
			if (includingScope.isInsideEncrypted()) {
				// file is encrypted there
				return;
			}
			
			int includingLine = includingScope.getIncludingLine();
			VlogFileInstance includingInstance = includingScope.getIncludingInstance();
			
			// A mapped including file is opened directly, without the mapping table.
			if (!isUnmapped(includingInstance, prj)) {
				openInclude(prj, includingLine, includingInstance);
				return;
			}
			
			// including instance is not mapped to a project file, map using table
			RfProject stProject = RfManager.getInstance().getRfProject(prj);
			SourceFileToBuildFileMapping table = stProject.getSourceFileToBuildFileMapping();
			if (table == null) {
				return;
			}
			
			// find the top files included for the invocation number of the file
			Map<Integer, BuildFilePathLine> includesTable = table.getIncludedTopFilesMap().get(includedInstance.getInvocNumber());
			// The map from the invocation number is keyed by including line; a hit there names the
			// build file line that pulls in a top file.
			if (includesTable == null) {
				return;
			}
			
			// select the build file in which the top imported file is included
			BuildFilePathLine includePath = includesTable.get(includingScope.getIncludingLine());
			if (includePath != null) {
				IFile buildFile = findBuildFile(prj, includePath);
				if (buildFile == null) {
					return;
				}
				
				openBuildFile(includePath, buildFile);
				return;
			}
			
			// maybe is a library used by the built file
			Map<String, BuildFilePathLine> libsTable = table.getIncludedLibrariesMap().get(includedInstance.getInvocNumber());
			// No entry for the including line: the file may be a library, whose map is keyed by
			// the parser path string.
			if (libsTable == null) {
				return;
			}
			
			includePath = libsTable.get(includedInstance.getParserPath().path);
			if (includePath == null) {
				return;
			}
			
			IFile buildFile = findBuildFile(prj, includePath);
			if (buildFile != null) {
				openBuildFile(includePath, buildFile);
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	@Override
	public DVTBaseLabelProvider getLabelProvider(Object element) {
		return labelProvider;
	}
	
	@Override
	public void gotoImport(IProject prj, IDVTElementWrapper element) {
		// not used
	}
	
	@Override
	public boolean canShowGotoImportMenu(IDVTElementWrapper element) {
		return false;
	}
	
	/**
	 * Selectable only for wrappers holding a real element other than the language root whose
	 * label, when a matcher is given, matches it.
	 */
	@Override
	public boolean isSelectable(Object element, Object unusedView,
			StringMatcher matcher) {
		// only tree element wrappers are selectable
		if (!(element instanceof RfTreeElementWrapper)) {
			return false;
		}
		
		IDVTElementWrapper wrapper = (IDVTElementWrapper) element;
		
		Object rfElem = wrapper.getRfElement();
		if (rfElem == null) {
			return false;
		}
		
		if (rfElem instanceof VlogLanguageElement) {
			// not selectable language element
			return false;
		}
		
		if (matcher != null && !ViewsUtils.matches(matcher, labelProvider.getText(element))) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Returns null for non-file wrappers, library files and files with no project file, and also
	 * after a logged exception.
	 */
	public InspectViewInput getInspectInput(IDVTElementWrapper element) {
		try {
			if (!(element instanceof RfTreeElementWrapper)) {
				return null;
			}
			
			Object rfElement = element.getRfElement();
			if (rfElement == null || !(rfElement instanceof VlogFileInstance)) {
				return null;
			}
			
			VlogFileInstance fileInstance = (VlogFileInstance) rfElement;
			// library dependency files have no inspect input
			String shortPath = fileInstance.getShortFileName();
			if (shortPath != null && shortPath.startsWith("__vlog__")
					&& shortPath.endsWith(".libfile")) {
				return null;
			}
			
			IFile file = RfUtils.getFile(fileInstance, element.getProject());
			if (file == null) {
				return null;
			}
			
			return DVTInspectViewUtils.getInstance().fileInfoInput(file);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}
	
	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.VLOG;
	}
	
	@Override
	public boolean adaptsTo(Object element) {
		if (element instanceof RfTreeElementWrapper || element instanceof VlogFileInstance) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Elements that are not named reflection elements yield an empty comment instead of null.
	 */
	@Override
	public String getComment(Object element) {
		RfNamedElement rfElement = getNamedElement(element);
		return rfElement == null ? "" : rfElement.getComment();
	}
	
	private RfNamedElement getNamedElement(Object element) {
		if (!(element instanceof RfTreeElementWrapper)) {
			return null;
		}
		
		if (!(((RfTreeElementWrapper) element).getRfElement() instanceof RfNamedElement)) {
			return null;
		}
		
		return (RfNamedElement) ((RfTreeElementWrapper) element).getRfElement();
	}
	
	/**
	 * Never returns null; non-file elements and files without a short name both give "".
	 */
	@Override
	public String getShortFileName(IDVTElementWrapper element) {
		if (!(element instanceof RfTreeElementWrapper)) {
			return "";
		} else {
			Object rfElement = element.getRfElement();
			if (rfElement == null || !(rfElement instanceof VlogFileInstance)) {
				return "";
			} else {
				String shortFileName = ((VlogFileInstance) rfElement).getShortFileName();
				return shortFileName == null ? "" : shortFileName;
			}
		}
	}
	
	/**
	 * True for everything except the language root, including non-file wrappers, for which
	 * gotoInclude then does nothing.
	 */
	@Override
	public boolean canShowGotoIncludeMenu(IDVTElementWrapper element) {
		if (element.getRfElement() instanceof VlogLanguageElement) {
			return false;
		}
		return true;
	}
	
	/**
	 * @param file - top file
	 * @return true if the {@link VlogFileInstance} is not mapped to a project file
	 */
	protected boolean isUnmapped(VlogFileInstance file, IProject prj) {
		IFile projectFile = RfUtils.getFile(file, prj);

		if (projectFile == null) {
			return true;
		}
		
		return false;
	}

}
