/*
 * Builds the MSDL tree shown in the coverage view and answers the view's per-element questions:
 * comment text, navigation, selectability and label provider. getInput checks the source project,
 * then toWrappersRecursive walks local types from the project root. It keeps only branches that
 * lead to covergroups and drops any node the coverage GUI filter rejects. toWrappers lifts library
 * contents up one level and counts covergroups and items before and after search-segment matching.
 * getInput then sorts the result and may place it under a language root whose label shows those
 * counts. The four counters and the filtered flag are instance fields reset by each getInput call,
 * so overlapping calls would share them.
 */
package ro.evvono.msdldt.model.reflection.views;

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
import ro.evvono.msdldt.model.reflection.FieldModifier;
import ro.evvono.msdldt.model.reflection.RfBlock;
import ro.evvono.msdldt.model.reflection.RfCovergroup;
import ro.evvono.msdldt.model.reflection.RfField;
import ro.evvono.msdldt.model.reflection.RfLibrary;
import ro.evvono.msdldt.model.reflection.RfManager;
import ro.evvono.msdldt.model.reflection.RfNamedElement;
import ro.evvono.msdldt.model.reflection.RfPackage;
import ro.evvono.msdldt.model.reflection.RfProject;
import ro.evvono.msdldt.model.reflection.util.RfUtils;
import ro.evvono.msdldt.ui.editor.hyperlink.RfNamedElementActionHyperlink;

/**
 * MSDL Contributor for Coverage View
 */
public class MSDLCoverageViewContributor implements ICoverageViewContributor {

	/**
	 * One label provider serves the GUI filter lambdas, search matching, sorting and
	 * selectability, so all of them see the same text for an element.
	 */
	private CoverageViewLabelProvider fLabelProvider = new CoverageViewLabelProvider();
	
	/**
	 * Counted on the whole tree before search-segment matching; the not-filtered figure is counted
	 * on the same tree after it.
	 */
	private int fNrTotalCoverGroups;
	private int fNrNotFilteredCoverGroups;
	
	/**
	 * Items are the direct children of covergroup nodes, that is the coverpoint and covercross
	 * fields collected under them.
	 */
	private int fNrTotalCoverItems;
	private int fNrNotFilteredCoverItems;
	
	/**
	 * Set whenever the coverage GUI filter rejects a covergroup, block, field or container during
	 * one getInput pass.
	 */
	private boolean fHasGUIFilteredElements;
	
	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.MSDL;
	}

	@Override
	public boolean adaptsTo(Object adapted) {
		return adapted instanceof RfTreeElementWrapper;
	}

	@Override
	public String getComment(Object wrapper) {
		RfNamedElement namedElement = getNamedElement(wrapper);
		// Newlines in the element comment become spaces so the text fits on one line; wrappers
		// without a named element give an empty string.
		return namedElement == null ? "" : DVTStringUtil.replaceAll(DVTStringUtil.newlinePattern, namedElement.getComment(), " ");
	}

	/**
	 * Returns null unless the wrapper holds an RfNamedElement, which callers treat as nothing to
	 * show.
	 */
	private RfNamedElement getNamedElement(Object wrapper) {
		if (!(wrapper instanceof RfTreeElementWrapper))
			return null;
		if (!(((RfTreeElementWrapper) wrapper).getRfElement() instanceof RfNamedElement))
			return null;
		return (RfNamedElement) ((RfTreeElementWrapper) wrapper).getRfElement();
	}

	@Override
	public void gotoElement(IProject project, Object wrapper) {
		// Failures while building or opening the hyperlink are logged rather than propagated, so
		// one bad element does not break the view.
		try {
			if (!(wrapper instanceof RfTreeElementWrapper)) return;
			Object object = ((RfTreeElementWrapper) wrapper).getRfElement();
			if (object == null) return;
			if (!(object instanceof RfNamedElement)) return;
			RfNamedElement element = (RfNamedElement)object;
			RfNamedElementActionHyperlink actionHyperlink = RfUtils.createOpenAction(element, project, null);
			if (actionHyperlink == null) return;
			actionHyperlink.open();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public CoverageViewInput getInput(CoverageViewInputConfigurator inputSourceConfigurator) {
		// Reset first, so every early return below reports zero counts with an empty element list.
		fNrTotalCoverGroups = 0;
		fNrNotFilteredCoverGroups = 0;
		
		fNrTotalCoverItems = 0;
		fNrNotFilteredCoverItems = 0;
		
		fHasGUIFilteredElements = false;
		
		List<IDVTElementWrapper> elements = new ArrayList<IDVTElementWrapper>();
		try {			
			// Only project sources produce content; any other source yields an empty input.
			if (!(inputSourceConfigurator.getSource() instanceof IProject))
				return new CoverageViewInput(fNrTotalCoverGroups,
											fNrNotFilteredCoverGroups,
											fNrTotalCoverItems,
											fNrNotFilteredCoverItems,
											elements,
											fHasGUIFilteredElements);

			IProject project = (IProject)inputSourceConfigurator.getSource();

			// isAccessible is checked first because Eclipse's hasNature throws for projects that
			// are closed or do not exist.
			if (!project.isAccessible() || !project.hasNature("ro.evvono.msdldt.msdlnature"))
				return new CoverageViewInput(fNrTotalCoverGroups,
											fNrNotFilteredCoverGroups,
											fNrTotalCoverItems,
											fNrNotFilteredCoverItems,
											elements,
											fHasGUIFilteredElements);

			// Content is built only when the feature under this key is enabled for the project.
			if (!DVTPlugin.getInstance().collect().isFeatureEnabled(project, "F73646C")) {
				return new CoverageViewInput(fNrTotalCoverGroups,
											fNrNotFilteredCoverGroups,
											fNrTotalCoverItems,
											fNrNotFilteredCoverItems,
											elements,
											fHasGUIFilteredElements);
			}

			RfProject rfProject = RfManager.getInstance().getRfProject(project);
			if (rfProject == null)
				return new CoverageViewInput(fNrTotalCoverGroups,
											fNrNotFilteredCoverGroups,
											fNrTotalCoverItems,
											fNrNotFilteredCoverItems,
											elements,
											fHasGUIFilteredElements);
			
			// toWrappers also fills the counters as a side effect, so the label built below must
			// come after this call.
			List<IDVTElementWrapper> wrappers = toWrappers(rfProject,
					inputSourceConfigurator.getSearchSegments(),
					inputSourceConfigurator.getSearchStrictness(),
					inputSourceConfigurator.getUpdateJob());
			
			// A null or empty result means no covergroup survived filtering, so the zero or
			// partial counts go out with no elements.
			if (wrappers == null || wrappers.isEmpty()) {
				return new CoverageViewInput(fNrTotalCoverGroups,
											fNrNotFilteredCoverGroups,
											fNrTotalCoverItems,
											fNrNotFilteredCoverItems,
											elements,
											fHasGUIFilteredElements);
			}

			// sort the elements (if needed)
			internalSort(wrappers, inputSourceConfigurator.isSortByType());
			
			// Example: 5 covergroups in total with 3 left after matching gives "3/5" followed by
			// the formatCountLabel text for 5. When both counts are equal, only the single number
			// is written.
			if (inputSourceConfigurator.isShowLanguageNameAsRootElement()) {
				StringBuilder infoText = new StringBuilder("[");
				if (fNrTotalCoverGroups == fNrNotFilteredCoverGroups) {
					infoText.append(fNrTotalCoverGroups);
				} else {
					infoText.append(fNrNotFilteredCoverGroups).append("/").append(fNrTotalCoverGroups);
				}
				infoText.append(ViewsUtils.formatCountLabel("cover group", fNrTotalCoverGroups, " ", "")).append("][");
				if (fNrTotalCoverItems == fNrNotFilteredCoverItems) {
					infoText.append(fNrTotalCoverItems);
				} else {
					infoText.append(fNrNotFilteredCoverItems).append("/").append(fNrTotalCoverItems);
				}
				infoText.append(ViewsUtils.formatCountLabel("cover item", fNrTotalCoverItems, " ", "")).append("]");
				
				// The root label is the MSDL view name followed by both bracketed counts.
				RfTreeElementWrapper languageWrapper = new RfTreeElementWrapper(new MSDLLanguageElement(LanguageKind.MSDL.VIEW_NAME + " " + infoText.toString()));
				elements.add(languageWrapper); // add the language as root element
				
				languageWrapper.addChildren(wrappers); // add the wrappers as children
			} else {
				elements.addAll(wrappers);
			}
		} catch (Exception e) {
			// Counters and elements set before the failure are still returned below.
			DVTLogger.INSTANCE.logError(e);
		}

		return new CoverageViewInput(fNrTotalCoverGroups,
									fNrNotFilteredCoverGroups,
									fNrTotalCoverItems,
									fNrNotFilteredCoverItems,
									elements,
									fHasGUIFilteredElements);
	}

	/**
	 * Turns the project tree into top-level wrappers, or returns null when nothing below the
	 * project leads to a covergroup.
	 */
	private List<IDVTElementWrapper> toWrappers(RfProject rfProject,
			StringMatcher[] searchSegments,
			boolean[] searchStrictness,
			UpdateJob updateJob) {
		// The project serves both as the source of local types and as the starting node of the
		// recursion.
		IDVTElementWrapper root = toWrappersRecursive(rfProject, rfProject, searchSegments, searchStrictness, updateJob);
		if (root != null && root.hasChildren()) {
			// library elements are replaced by their children
			IDVTElementWrapper noLibsRoot = new RfTreeElementWrapper("");
			for (IDVTElementWrapper wrapper : root.getChildren()) {
				if (wrapper.getRfElement() instanceof RfLibrary) {
					noLibsRoot.addChildren(wrapper.getChildren());
				} else {
					noLibsRoot.addChild(wrapper);
				}
			}
			
			// The same tree is counted before and after ViewsUtils.matchesSegments, giving the
			// total and the not-filtered figures that getInput compares.
			countCoverGorupsAndItems(noLibsRoot, true);
			ViewsUtils.matchesSegments(noLibsRoot, fLabelProvider, updateJob, searchSegments, searchStrictness);
			countCoverGorupsAndItems(noLibsRoot, false);
			
			// The empty-label helper root is dropped; only its children go back to getInput.
			return noLibsRoot.getChildren();
		}
		return null;
	}
	
	@SuppressWarnings({
		"unused"
	})
	private IDVTElementWrapper toWrappersRecursive(RfProject rfProject, RfNamedElement root, StringMatcher[] searchSegments, boolean[] searchStrictness, UpdateJob updateJob) {
		// A named covergroup becomes one node whose children are the cover fields of all its
		// unfiltered blocks; blocks themselves get no node.
		if (root instanceof RfCovergroup && !root.isAnonymous()) {
			RfCovergroup covergroup = (RfCovergroup)root;
			
			// find if covergroup is filtered msdlView->Coverage->Filter
			RfTreeElementWrapper cgWrapper = new RfTreeElementWrapper(covergroup);
			// The label is computed lazily through the lambda. A filtered covergroup removes the
			// whole node and its fields.
			if (DVTNamedElementGUIFilterMatcher.filterElement(ViewSet.ViewName.COVERAGE, covergroup, () -> fLabelProvider.getText(cgWrapper)) != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
				fHasGUIFilteredElements = true;
				return null;
			}
			
			// find if any sub-block is filtered
			Collection<? extends RfNamedElement> blocks = covergroup.getChildMembers(RfPackage.TOP_DETERMINANT, Collections.singleton(RfBlock.class));
			// A covergroup without blocks is still shown, as a leaf.
			if (blocks == null || blocks.isEmpty()) {
				return cgWrapper;
			}
			
			for (RfNamedElement block : blocks) {
				if (block == null)
					continue;

				// find if current block is filtered msdlView->Coverage->Filter
				if (DVTNamedElementGUIFilterMatcher.filterElement(ViewSet.ViewName.COVERAGE, block, () -> fLabelProvider.getText(new RfTreeElementWrapper(block))) != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
					fHasGUIFilteredElements = true;
					continue;
				}

				Collection<? extends RfNamedElement> fields = block.getChildMembers(RfPackage.TOP_DETERMINANT, Collections.singleton(RfField.class));
				if (fields == null || fields.isEmpty())
					continue;

				// Only coverpoint or covercross fields go through the filter; any other field of
				// the block is added without a filter check.
				for (RfNamedElement field : fields) {
					// find if current cover field is filtered msdlView->Coverage->Filter
					if (field instanceof RfField &&
							(((RfField)field).isCovercross() || ((RfField)field).isCoverpoint()) &&
							DVTNamedElementGUIFilterMatcher.filterElement(ViewSet.ViewName.COVERAGE, field, () -> fLabelProvider.getText(new RfTreeElementWrapper(field))) != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
						fHasGUIFilteredElements = true;
						continue;
					}

					cgWrapper.addChild(new RfTreeElementWrapper(field));
				}
			}
			
			return cgWrapper;
		} else if (root instanceof RfCovergroup && root.isAnonymous()) {
			// search for an inline (anonymous) covergroup
			RfCovergroup covergroup = (RfCovergroup)root;
			// An anonymous covergroup is shown through the inline covergroup field in its
			// enclosing scope whose associated type is this covergroup, so the node carries the
			// field.
			Collection<? extends RfNamedElement> members = covergroup.getEnclosingScope().getChildMembers(null, Collections.singleton(RfField.class));
			if (members != null && !members.isEmpty()) {
				for (RfNamedElement member : members) {
					if (member instanceof RfField &&
						((RfField)member).getModifier() == FieldModifier.COVERGROUP_INLINE &&
						((RfField)member).getAssociatedType() == covergroup) {
						RfTreeElementWrapper cgWrapper = new RfTreeElementWrapper(member);
						
						// find if covergroup is filtered msdlView->Coverage->Filter
						if (DVTNamedElementGUIFilterMatcher.filterElement(ViewSet.ViewName.COVERAGE, covergroup, () -> fLabelProvider.getText(cgWrapper)) != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
							fHasGUIFilteredElements = true;
							continue;
						}

						// find if any sub-block is filtered
						Collection<? extends RfNamedElement> blocks = covergroup.getChildMembers(RfPackage.TOP_DETERMINANT, Collections.singleton(RfBlock.class));
						if (blocks == null || blocks.isEmpty()) {
							// As in the named case, a covergroup without blocks is returned as a
							// leaf.
							return cgWrapper;
						}
						
						for (RfNamedElement block : blocks) {
							if (block == null)
								continue;

							// find if current block is filtered msdlView->Coverage->Filter
							if (DVTNamedElementGUIFilterMatcher.filterElement(ViewSet.ViewName.COVERAGE, block, () -> fLabelProvider.getText(new RfTreeElementWrapper(block))) != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
								fHasGUIFilteredElements = true;
								continue;
							}

							Collection<? extends RfNamedElement> fields = block.getChildMembers(RfPackage.TOP_DETERMINANT, Collections.singleton(RfField.class));
							if (fields == null || fields.isEmpty())
								continue;

							for (RfNamedElement field : fields) {
								// Unlike the named case, fields that are neither covercross nor
								// coverpoint are not added here.
								if (field instanceof RfField &&
										(((RfField)field).isCovercross() || ((RfField)field).isCoverpoint())) {

									// find if current field is filtered msdlView->Coverage->Filter
									if (DVTNamedElementGUIFilterMatcher.filterElement(ViewSet.ViewName.COVERAGE, field, () -> fLabelProvider.getText(new RfTreeElementWrapper(field))) != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
										fHasGUIFilteredElements = true;
										continue;
									}

									cgWrapper.addChild(new RfTreeElementWrapper(field));
								}
							}
						}

						// The first matching field returns. If none matches, or each match is
						// filtered, control falls through to the container handling below.
						return cgWrapper;
					}
				}
			}
		}
		
		// Any other element is treated as a container of local types, which are recursed into.
		// Returning null when nothing below yields a node prunes empty branches.
		List<RfNamedElement> children = getChildTypesAndCoverGroupContainersAndCoverGroup(rfProject, root);
		if (children.isEmpty()) {
			return null;
		}
		
		RfTreeElementWrapper myWrapper = new RfTreeElementWrapper(root);
		List<IDVTElementWrapper> myChildren = new ArrayList<IDVTElementWrapper>();
		
		for (RfNamedElement child : children) {
			IDVTElementWrapper childWrapper = toWrappersRecursive(rfProject, child, searchSegments, searchStrictness, updateJob);
			if (childWrapper != null) {
				myChildren.add(childWrapper);
			}
		}
		
		if (myChildren.isEmpty()) {
			return null;
		}
		
		// find if the root element is filtered msdlView->Coverage->Filter
		if (DVTNamedElementGUIFilterMatcher.filterElement(ViewSet.ViewName.COVERAGE, root, () -> fLabelProvider.getText(new RfTreeElementWrapper(root))) != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
			fHasGUIFilteredElements = true;
			return null;
		}
		
		myWrapper.addChildren(myChildren);
		return myWrapper;
	}
	
	/**
	 * Returns the project's local types under root, with duplicates hidden when the build
	 * configuration asks for it; returns an empty list when no project is available.
	 */
	private List<RfNamedElement> getChildTypesAndCoverGroupContainersAndCoverGroup(RfProject rfProject, RfNamedElement root) {
		List<RfNamedElement> result = new ArrayList<RfNamedElement>();
		if (rfProject == null || rfProject.getProject() == null) {
			return result;
		}
		boolean hideDuplicates = BuildConfigManager.isHideDuplicateTypesView(rfProject.getProject());
		Collection<? extends RfNamedElement> localTypes = rfProject.getLocalTypes(root, false, hideDuplicates);
		if (localTypes != null) {
			result.addAll(localTypes);
		}
		
		return result;
	}
	
	/**
	 * A covergroup node counts as one group, and its direct children count as items; recursion
	 * stops there. For example, a covergroup with 3 fields adds 1 and 3.
	 */
	private void countCoverGorupsAndItems(IDVTElementWrapper root, boolean total) {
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
		}
		
		if (!root.hasChildren())
			return;
		
		List<IDVTElementWrapper> children = root.getChildren();
		for (IDVTElementWrapper child : children) {
			countCoverGorupsAndItems(child, total);
		}
	}
	
	/**
	 * Inline covergroup fields count as covergroups because the anonymous branch wraps the field,
	 * not the RfCovergroup.
	 */
	private boolean isCovergroup(Object element) {
		if (element instanceof RfCovergroup) {
			return true;
		} else if (element instanceof RfField &&
			((RfField)element).getModifier() == FieldModifier.COVERGROUP_INLINE) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Sorts in place, level by level. Leaves end the recursion because a null or empty child list
	 * returns at once.
	 */
	private void internalSort(List<IDVTElementWrapper> wrappers, boolean sortByType) {
		if (null == wrappers || wrappers.isEmpty())
			return;

		if (sortByType) {
			Collections.sort(wrappers, MSDLQuickViewersUtil.getSortByTypeComparator(fLabelProvider));
		} else {
			Collections.sort(wrappers, MSDLQuickViewersUtil.getSortByNameComparator(fLabelProvider));
		}
		
		for (IDVTElementWrapper wrapper : wrappers) {
			// sort children
			internalSort(wrapper.getChildren(), sortByType);
		}
	}

	@Override
	public boolean isSelectable(Object element, Object referenceData, StringMatcher matcher) {
		if (!(element instanceof RfTreeElementWrapper)) {
			return false;
		}
		
		Object rfElement = ((IDVTElementWrapper)element).getRfElement();
		if (rfElement == null) {
			return false;
		}
		
		// navigate only to covergroup or coverpoint
		if (!(rfElement instanceof RfCovergroup) && !(rfElement instanceof RfField)) {
			return false;
		}
		
		// With a matcher, the element must match either its label or its column 1 text; a null
		// matcher accepts every remaining element.
		if (matcher != null) {
			// compare filter criteria with whatever we have around the source
			if (!ViewsUtils.matches(matcher, fLabelProvider.getText(element)) &&
				!ViewsUtils.matches(matcher, fLabelProvider.getColumnText(element, 1))) {
				return false;
			}
		}
		
		return true;
	}

	@Override
	public DVTBaseLabelProvider getLabelProvider(Object wrapper) {
		// The same provider is returned for every wrapper.
		return fLabelProvider;
	}
}
