/*
 * Builds the tree shown in the PSS coverage view: getInput resolves the selected project to its
 * RfProject, toWrappersRecursive walks its types down to covergroups and their
 * coverpoint/covercross fields, toWrappers lifts library contents to the top and applies the
 * search segments, and internalSort orders every level. The five counter fields are shared state
 * that getInput resets, the counting pass fills and the returned CoverageViewInput reports. The
 * remaining methods answer the view's per-element questions (comment text, navigation,
 * selectability, labels) for RfTreeElementWrapper nodes. The single label provider is used both
 * for GUI-filter and search matching and for display.
 */
package ro.evvono.pssdt.model.reflection.views;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.DVTNamedElementGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.ViewSet;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.UpdateJob;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.pssdt.model.reflection.elaboration.coverage.CoverageViewInput;
import ro.evvono.pssdt.model.reflection.elaboration.coverage.CoverageViewInputConfigurator;
import ro.evvono.pssdt.model.reflection.elaboration.coverage.ICoverageViewContributor;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.pssdt.model.reflection.FieldModifier;
import ro.evvono.pssdt.model.reflection.RfBlock;
import ro.evvono.pssdt.model.reflection.RfCovergroup;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfLibrary;
import ro.evvono.pssdt.model.reflection.RfManager;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfPackage;
import ro.evvono.pssdt.model.reflection.RfProject;
import ro.evvono.pssdt.model.reflection.util.RfUtils;
import ro.evvono.pssdt.ui.editor.hyperlink.RfNamedElementActionHyperlink;

/**
 * Coverage view contributor for PSS.
 * 
 */
public class PSSCoverageViewContributor implements ICoverageViewContributor {
	/**
	 * One label provider serves display, GUI-filter text, search matching and sorting, so all of
	 * them see the same text for a node.
	 */
	private CoverageViewLabelProvider fLabelProvider = new CoverageViewLabelProvider();
	/**
	 * Covergroups counted before the search segments are applied; set by the first counting pass
	 * in toWrappers.
	 */
	private int fNrTotalCoverGroups;
	/**
	 * Covergroups still present after the search segments are applied; set by the second counting
	 * pass.
	 */
	private int fNrNotFilteredCoverGroups;
	/**
	 * Sum of the child counts of every covergroup node, counted before search matching.
	 */
	private int fNrTotalCoverItems;
	private int fNrNotFilteredCoverItems;
	/**
	 * Set whenever a GUI filter hides any element while the tree is built, so the view can tell
	 * that something was left out.
	 */
	private boolean fHasGUIFilteredElements;
	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.PSS;
	}

	@Override
	public boolean adaptsTo(Object potentiallyAdaptedToMyself) {
		// Only wrappers built by this contributor are claimed, so other languages' contributors
		// handle the rest.
		if (!(potentiallyAdaptedToMyself instanceof RfTreeElementWrapper)) {
			return false;
		}
		return true;
	}

	@Override
	public String getComment(Object selectedElement) {
		RfNamedElement el = getNamedElement(selectedElement);
		// Newlines in the element's comment become spaces so it fits on one line; any selection
		// that is not a named element gives "".
		return el == null ? "" : DVTStringUtil.replaceAll(DVTStringUtil.newlinePattern, el.getComment(), " ");
	}

	private RfNamedElement getNamedElement(Object selectedElement) {
		if (!(selectedElement instanceof RfTreeElementWrapper)) {
			return null;
		}
		Object element = ((RfTreeElementWrapper) selectedElement).getRfElement();
		if (!(element instanceof RfNamedElement)) {
			return null;
		}
		return ((RfNamedElement) element);
	}

	@Override
	public void gotoElement(IProject project, Object selectedElement) {
		try {
			if (!(selectedElement instanceof RfTreeElementWrapper)) {
				return;
			}
			// Non-wrapper selections and wrappers holding no named element are silently ignored.
			Object object = ((RfTreeElementWrapper) selectedElement).getRfElement();
			if (object == null || !(object instanceof RfNamedElement)) {
				return;
			}
			RfNamedElement element = (RfNamedElement) object;
			// A null hyperlink means no open action could be built for the element, so nothing is
			// opened; any exception is logged, not thrown.
			RfNamedElementActionHyperlink actionHyperlink = RfUtils.createOpenAction(element, project, null, null);
			if (actionHyperlink == null) {
				return;
			}
			actionHyperlink.open();
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
	}

	@Override
	public CoverageViewInput getInput(CoverageViewInputConfigurator inputSourceConfigurator) {
		// Counters and the GUI-filter flag are reset on every call, so an earlier call's numbers
		// never leak into this result.
		fNrTotalCoverGroups = 0;
		fNrNotFilteredCoverGroups = 0;
		fNrTotalCoverItems = 0;
		fNrNotFilteredCoverItems = 0;
		fHasGUIFilteredElements = false;
		List<IDVTElementWrapper> elements = new ArrayList<>();
		try {
			// Each early return below yields an empty element list with all counts at zero,
			// because the counters were just reset.
			if (!(inputSourceConfigurator.getSource() instanceof IProject)) {
				return new CoverageViewInput(fNrTotalCoverGroups, fNrNotFilteredCoverGroups, fNrTotalCoverItems,
						fNrNotFilteredCoverItems, elements, fHasGUIFilteredElements);
			}
			IProject project = (IProject) inputSourceConfigurator.getSource();
			// The PSS nature check keeps non-PSS projects out; hasNature may throw, which lands in
			// the catch and still returns the empty input.
			if (!project.isAccessible() || !project.hasNature("ro.evvono.pssdt.pssnature")) {
				return new CoverageViewInput(fNrTotalCoverGroups, fNrNotFilteredCoverGroups, fNrTotalCoverItems,
						fNrNotFilteredCoverItems, elements, fHasGUIFilteredElements);
			}
			// Check if available
			if (!DVTPlugin.getInstance().collect().isFeatureEnabled(project, "F707373")) {
				return new CoverageViewInput(fNrTotalCoverGroups, fNrNotFilteredCoverGroups, fNrTotalCoverItems,
						fNrNotFilteredCoverItems, elements, fHasGUIFilteredElements);
			}
			RfProject rfProject = RfManager.getInstance().getRfProject(project);

			if (rfProject == null) {
				return new CoverageViewInput(fNrTotalCoverGroups, fNrNotFilteredCoverGroups, fNrTotalCoverItems,
						fNrNotFilteredCoverItems, elements, fHasGUIFilteredElements);
			}
			// toWrappers also fills the counters, so the root label built below must come after
			// this call.
			List<IDVTElementWrapper> wrappers = toWrappers(rfProject, inputSourceConfigurator.getSearchSegments(),
					inputSourceConfigurator.getSearchStrictness(), inputSourceConfigurator.getUpdateJob());

			if (wrappers == null || wrappers.isEmpty()) {
				return new CoverageViewInput(fNrTotalCoverGroups, fNrNotFilteredCoverGroups, fNrTotalCoverItems,
						fNrNotFilteredCoverItems, elements, fHasGUIFilteredElements);
			}
			// Sorting happens once on the finished tree and recurses into every level.
			internalSort(wrappers, inputSourceConfigurator.isSortByType());

			if (inputSourceConfigurator.isShowLanguageNameAsRootElement()) {
				StringBuilder infoText = new StringBuilder("[");
				// The total alone is shown when search removed nothing; otherwise "shown/total" is
				// shown, e.g. 1 of 2 covergroups and 1 of 5 items give "[1/2" plus the group
				// label, then "][1/5" plus the item label and "]".
				if (fNrTotalCoverGroups == fNrNotFilteredCoverGroups) {
					infoText.append(fNrTotalCoverGroups);
				} else {
					infoText.append(fNrNotFilteredCoverGroups).append("/").append(fNrTotalCoverGroups);
				}
				infoText.append(ViewsUtils.formatCountLabel("cover group", fNrTotalCoverGroups, " ", ""));
				infoText.append("][");

				if (fNrTotalCoverItems == fNrNotFilteredCoverItems) {
					infoText.append(fNrTotalCoverItems);
				} else {
					infoText.append(fNrNotFilteredCoverItems).append("/").append(fNrTotalCoverItems);
				}
				infoText.append(ViewsUtils.formatCountLabel("cover item", fNrTotalCoverItems, " ", ""));
				infoText.append("]");

				// The synthetic language node becomes the single root and takes the sorted
				// wrappers as its children.
				RfTreeElementWrapper languageWrapper = new RfTreeElementWrapper(
						new PSSLanguageElement(LanguageKind.PSS.VIEW_NAME + " " + infoText.toString()));

				elements.add(languageWrapper);
				languageWrapper.addChildren(wrappers);
			} else {
				elements.addAll(wrappers);
			}
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
		return new CoverageViewInput(fNrTotalCoverGroups, fNrNotFilteredCoverGroups, fNrTotalCoverItems,
				fNrNotFilteredCoverItems, elements, fHasGUIFilteredElements);
	}

	/**
	 * Converts the project's elements into wrappers
	 * 
	 * @param rfProject
	 *            the PSS project to create wrappers for
	 * @param searchSegments
	 *            steps on native filter search filter
	 * @param searchStrictness
	 *            strictness on native filter search filter
	 * 
	 * @return the list of root elements wrappers
	 */
	private List<IDVTElementWrapper> toWrappers(RfProject rfProject, StringMatcher[] searchSegments,
			boolean[] searchStrictness, UpdateJob updateJob) {
		// The project itself is the starting element, so the result is a wrapper for the project
		// whose children are its top-level types or libraries.
		IDVTElementWrapper root = toWrappersRecursive(rfProject, rfProject, searchSegments, searchStrictness, updateJob);

		if (root != null && root.hasChildren()) {
			// remove the library levels so their contents are displayed
			// directly
			IDVTElementWrapper noLibsRoot = new RfTreeElementWrapper("");
			// Each RfLibrary node is replaced by its own children; e.g. a project with library L
			// holding covergroups A and B, plus a package P, yields top-level nodes A, B and P.
			for (IDVTElementWrapper wrapper : root.getChildren()) {
				if (wrapper.getRfElement() instanceof RfLibrary) {
					noLibsRoot.addChildren(wrapper.getChildren());
				} else {
					noLibsRoot.addChild(wrapper);
				}
			}
			// The first pass counts totals before matchesSegments applies the search, and the
			// second counts what remains, giving the "shown/total" figures used by getInput.
			countCoverGorupsAndItems(noLibsRoot, true);
			ViewsUtils.matchesSegments(noLibsRoot, fLabelProvider, updateJob, searchSegments, searchStrictness);
			countCoverGorupsAndItems(noLibsRoot, false);
			return noLibsRoot.getChildren();
		} else {
			// Null, rather than an empty list, tells getInput there is nothing to show.
			return null;
		}
	}

	/**
	 * Gets a PSS element and constructs it's wrappers hierarchy
	 * 
	 * @param rfProject
	 *            the PSS project
	 * @param element
	 *            the PSS element to build wrapper for
	 * @param searchSegments
	 *            steps on native filter search filter
	 * @param searchStrictness
	 *            strictness on native filter search filter
	 * 
	 * @return the created wrappers for <code>element</code>, <code>null</code>
	 *         for empty subtree.
	 */
	private IDVTElementWrapper toWrappersRecursive(RfProject rfProject, RfNamedElement element,
			StringMatcher[] searchSegments, boolean[] searchStrictness, UpdateJob updateJob) {

		// A named covergroup becomes a node whose children are fields taken from its blocks; a
		// covergroup hidden by the GUI filter yields null and sets the flag.
		if (element instanceof RfCovergroup && !element.isAnonymous()) {
			// local named covergroup
			RfCovergroup covergroup = (RfCovergroup) element;

			RfTreeElementWrapper cgWrapper = new RfTreeElementWrapper(covergroup);
			if (DVTNamedElementGUIFilterMatcher.filterElement(ViewSet.ViewName.COVERAGE, covergroup,
					() -> fLabelProvider.getText(cgWrapper)) != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
				fHasGUIFilteredElements = true;
				return null;
			}
			Collection<? extends RfNamedElement> blocks = covergroup.getLocalMembers(RfPackage.ANY_DETERMINANT, Collections.singleton(RfBlock.class));
			// A covergroup with no blocks is still shown, as a leaf.
			if (blocks == null || blocks.isEmpty()) {
				return cgWrapper;
			}
			for (RfNamedElement block : blocks) {
				if (block == null) {
					continue;
				}
				// A block hidden by the GUI filter drops all of its fields; the block itself never
				// becomes a node, its fields are attached straight to the covergroup.
				if (DVTNamedElementGUIFilterMatcher.filterElement(ViewSet.ViewName.COVERAGE, block,
						() -> fLabelProvider.getText(new RfTreeElementWrapper(block))) != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
					fHasGUIFilteredElements = true;
					continue;
				}
				Collection<? extends RfNamedElement> fields = block.getLocalMembers(RfPackage.ANY_DETERMINANT, Collections.singleton(RfField.class));
				if (fields == null || fields.isEmpty()) {
					continue;
				}
				for (RfNamedElement field : fields) {
					// A field is skipped here only when it is a coverpoint or covercross that the
					// GUI filter hides; every other field reaches addChild.
					if (field instanceof RfField && (((RfField) field).isCovercross() || ((RfField) field).isCoverpoint())
							&& DVTNamedElementGUIFilterMatcher.filterElement(ViewSet.ViewName.COVERAGE, field,
									() -> fLabelProvider.getText(new RfTreeElementWrapper(field))) != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
						fHasGUIFilteredElements = true;
						continue;
					}
					cgWrapper.addChild(new RfTreeElementWrapper(field));
				}

			}

			return cgWrapper;
		} else if (element instanceof RfCovergroup && element.isAnonymous()) {
			// look up the enclosing scope and return the cgfield
			RfCovergroup covergroup = (RfCovergroup) element;
			RfNamedElement scope = covergroup.getEnclosingScope();
			if (scope == null) {
				// do nothing
			} else {

				Collection<? extends RfNamedElement> members = scope.getLocalMembers(null, Collections.singleton(RfField.class));
				if (members == null || members.isEmpty()) {
					// do nothing
				} else {
					for (RfNamedElement member : members) {
						// Only a COVERGROUP_INLINE field pointing at this very covergroup
						// qualifies; the filter is checked against the covergroup while the node
						// wraps the field.
						if (member instanceof RfField && ((RfField) member).getFieldModifier() == FieldModifier.COVERGROUP_INLINE
								&& ((RfField) member).getAssociatedType() == covergroup) {
							// member is the one cgfield associated
							RfTreeElementWrapper cgWrapper = new RfTreeElementWrapper(member);
							if (DVTNamedElementGUIFilterMatcher.filterElement(ViewSet.ViewName.COVERAGE, covergroup,
									() -> fLabelProvider.getText(cgWrapper)) != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
								fHasGUIFilteredElements = true;
								// When the filter hides the covergroup the search moves on to the
								// next member; if none qualifies, control falls through to the
								// generic type walk below.
								continue;
							}
							Collection<? extends RfNamedElement> blocks = covergroup.getLocalMembers(RfPackage.ANY_DETERMINANT,
									Collections.singleton(RfBlock.class));
							if (blocks == null || blocks.isEmpty()) {
								return cgWrapper;
							}
							for (RfNamedElement block : blocks) {
								if (block == null) {
									continue;
								}
								if (DVTNamedElementGUIFilterMatcher.filterElement(ViewSet.ViewName.COVERAGE, block,
										() -> fLabelProvider.getText(new RfTreeElementWrapper(block))) != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
									fHasGUIFilteredElements = true;
									continue;
								}
								Collection<? extends RfNamedElement> fields = block.getLocalMembers(RfPackage.ANY_DETERMINANT,
										Collections.singleton(RfField.class));
								if (fields == null || fields.isEmpty()) {
									continue;
								}
								for (RfNamedElement field : fields) {
									// Here only coverpoint and covercross fields are added; other
									// fields in the block are left out.
									if (field instanceof RfField && (((RfField) field).isCovercross() || ((RfField) field).isCoverpoint())) {
										if (DVTNamedElementGUIFilterMatcher.filterElement(ViewSet.ViewName.COVERAGE, field,
												() -> fLabelProvider.getText(new RfTreeElementWrapper(field))) != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
											fHasGUIFilteredElements = true;
											continue;
										}
										cgWrapper.addChild(new RfTreeElementWrapper(field));
									}
								}
							}

							return cgWrapper;
						}
					}
				}
			}
		}
		// Every other element, or an anonymous covergroup with no matching field, is treated as a
		// container whose children are its local types.
		List<RfNamedElement> children = getChildTypesAndCoverGroupContainersAndCoverGroup(rfProject, element);
		if (children.isEmpty()) {
			return null;
		}

		RfTreeElementWrapper myWrapper = new RfTreeElementWrapper(element);
		List<IDVTElementWrapper> myChildren = new ArrayList<>();
		for (RfNamedElement child : children) {
			IDVTElementWrapper childWrapper = toWrappersRecursive(rfProject, child, searchSegments, searchStrictness, updateJob);
			if (childWrapper != null) {
				myChildren.add(childWrapper);
			}
		}
		// Containers with no surviving descendants are pruned, so only paths leading to some
		// covergroup remain.
		if (myChildren.isEmpty()) {
			return null;
		}
		// The container's own GUI-filter check comes after its children are built, so a hidden
		// container drops its whole subtree and sets the flag.
		if (DVTNamedElementGUIFilterMatcher.filterElement(ViewSet.ViewName.COVERAGE, element,
				() -> fLabelProvider.getText(new RfTreeElementWrapper(element))) != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
			fHasGUIFilteredElements = true;
			return null;
		}
		myWrapper.addChildren(myChildren);
		return myWrapper;
	}

	/**
	 * Gets the children for a PSS element which are:
	 * <ul>
	 * <li>all types from <code>element</code> scope</li>
	 * </ul>
	 * 
	 * @param rfProject
	 *            the PSS project
	 * @param element
	 *            the the PSS element to get children for
	 * 
	 * @return all types from <code>element</code> scope
	 */
	private List<RfNamedElement> getChildTypesAndCoverGroupContainersAndCoverGroup(RfProject rfProject, RfNamedElement element) {
		List<RfNamedElement> result = new ArrayList<>();
		// With no project or Eclipse project there are no types, and an empty list makes the
		// caller prune this element.
		if (rfProject == null || rfProject.getProject() == null) {
			return result;
		}

		// The per-project build setting decides whether duplicate type definitions are hidden from
		// the list of local types.
		boolean hideDuplicates = BuildConfigManager.isHideDuplicateTypesView(rfProject.getProject());
		Collection<? extends RfNamedElement> types = rfProject.getLocalTypes(element, false, hideDuplicates);
		if (types != null) {
			result.addAll(types);
		}

		return result;
	}

	/**
	 * Count CoverGroups and CoverItems in <code>root</code>
	 * 
	 * @param root
	 *            the root to get cover groups and cover items in.
	 * @param total
	 *            whether to update the total or the not filtered counters
	 */
	private void countCoverGorupsAndItems(IDVTElementWrapper root, boolean total) {
		// A covergroup node, whether a RfCovergroup or an inline covergroup field, counts as one
		// group and its direct children as items, and recursion stops there; e.g. groups with 3
		// and 2 children add 2 groups and 5 items.
		if (root == null) {
			return;
		}
		if (isCovergroup(root.getRfElement())) {
			if (total) {
				fNrTotalCoverGroups++;
			} else {
				fNrNotFilteredCoverGroups++;
			}
			if (root.hasChildren()) {
				if (total) {
					fNrTotalCoverItems += root.getChildren().size();
				} else {
					fNrNotFilteredCoverItems += root.getChildren().size();
				}
			}
			return;
		} else if (!root.hasChildren()) {
			return;
		}
		List<IDVTElementWrapper> children = root.getChildren();
		for (IDVTElementWrapper child : children) {
			countCoverGorupsAndItems(child, total);
		}
	}
	
	/**
	 * Covers both representations built by toWrappersRecursive: named covergroups and the inline
	 * fields standing for anonymous ones.
	 */
	private boolean isCovergroup(Object el) {
		if(el instanceof RfCovergroup) {			
			return true;
		}
		if(el instanceof RfField && ((RfField)el).getFieldModifier() == FieldModifier.COVERGROUP_INLINE) {
			return true;
		}
		return false;
	}

	/**
	 * Sorts wrappers
	 * 
	 * @param wrappers
	 *            the wrappers to sort
	 */
	private void internalSort(List<IDVTElementWrapper> wrappers, boolean sortByType) {
		// Also stops the recursion at leaves, whose children list is empty or null.
		if (wrappers == null || wrappers.isEmpty()) {
			return;
		}

		if (sortByType) {
			// Siblings are sorted by type or by name using label text from the shared provider,
			// then each child's own list is sorted the same way.
			Collections.sort(wrappers, PSSQuickViewersUtil.getSortByTypeComparator(fLabelProvider));
		} else {
			Collections.sort(wrappers, PSSQuickViewersUtil.getSortByNameComparator(fLabelProvider));
		}
		for (IDVTElementWrapper wrapper : wrappers) {
			internalSort(wrapper.getChildren(), sortByType);
		}

	}

	@Override
	public boolean isSelectable(Object element, Object searchInputData, StringMatcher matcher) {
		if (!(element instanceof RfTreeElementWrapper)) {
			return false;
		}
		Object object = ((IDVTElementWrapper) element).getRfElement();
		if (object == null) {
			return false;
		}

		// Only covergroup and field nodes can be selected; containers and the language root never
		// can.
		if ((object instanceof RfCovergroup) || (object instanceof RfField)) {
			// With no matcher every such node matches; otherwise either the label text or column 1
			// text must match.
			if (matcher != null && !ViewsUtils.matches(matcher, fLabelProvider.getText(element))
					&& !ViewsUtils.matches(matcher, fLabelProvider.getColumnText(element, 1))) {
				return false;
			}
			return true;
		}
		return false;
	}

	@Override
	public DVTBaseLabelProvider getLabelProvider(Object element) {
		return fLabelProvider;
	}
}
