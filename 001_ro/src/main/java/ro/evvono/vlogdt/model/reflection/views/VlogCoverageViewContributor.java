/*
 * Builds the SystemVerilog part of the coverage view as a tree of wrappers. getInput first checks
 * that the source is an accessible project with the Verilog nature and an enabled feature. It then
 * walks the project's reflection model from the RfProject down through types, functions and
 * asserts, keeping cover groups with their coverpoints and fields, plus cover-kind asserts. The
 * result loses its library level, goes through ViewsUtils.matchesSegments, is counted and sorted,
 * and can be hung under one language root whose label shows the counts. The count fields and the
 * GUI-filter flag are instance state reset by every getInput call: toWrappersRecursive fills the
 * totals and countCoverGorupsAndItems later fills the not-filtered counts, so within one call they
 * must run in that order.
 */
package ro.evvono.vlogdt.model.reflection.views;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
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
import ro.evvono.vlogdt.model.reflection.RfAssertExpect;
import ro.evvono.vlogdt.model.reflection.RfCovergroup;
import ro.evvono.vlogdt.model.reflection.RfCoverpoint;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfLibrary;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.ui.editor.hyperlink.RfNamedElementActionHyperlink;

/**
 * Contributor to show SV cover groups and items.
 */
public class VlogCoverageViewContributor implements ICoverageViewContributor {
  /**
   * Cache the label provider.
   */
  private CoverageViewLabelProvider fLabelProvider = new CoverageViewLabelProvider();

  /**
   * fields used to store statistics
   */
  private int fNrTotalCoverGroups = 0;
  /**
   * Each Total counter is filled while the tree is built, before search matching; its NotFiltered
   * counterpart is filled afterwards on the matched tree.
   */
  private int fNrNotFilteredCoverGroups = 0;
  private int fNrTotalCoverItems = 0;
  private int fNrNotFilteredCoverItems = 0;
  private int fNrTotalCoverAsserts = 0;
  private int fNrNotFilteredCoverAsserts = 0;
  /**
   * Set when a cover group, cover item or cover assert is left out because a GUI filter rejected
   * it or one of its ancestors; passed to the view with the counts.
   */
  private boolean fHasGUIFilteredElements;

  @Override
  public LanguageKind getLanguageKind() {
    return LanguageKind.VLOG;
  }

  @Override
  public boolean adaptsTo(Object adapted) {
    // Claims every RfTreeElementWrapper, including the language root wrapper built in getInput.
    return adapted instanceof RfTreeElementWrapper;
  }

  @Override
  public String getComment(Object wrapper) {
    RfNamedElement namedElement = getNamedElement(wrapper);
    // Each newline match in the element's comment becomes a space so the text fits on one line; a
    // wrapper without a named element gives an empty string.
    return namedElement == null ? "" : //$NON-NLS-1$
        DVTStringUtil.replaceAll(DVTStringUtil.newlinePattern, namedElement.getComment(), " "); //$NON-NLS-1$
  }

  /**
   * Retrieve VLOG named element from the given wrapper.
   * Returns null if the wrapper is not VLOG or the element is not a named element.
   *
   * @param wrapper
   * @return <code>null</code> if wrapper is not an {@link RfNamedElement}
   */
  private RfNamedElement getNamedElement(Object wrapper) {
    if (!(wrapper instanceof RfTreeElementWrapper)) {
      return null;
    }
    if (!(((RfTreeElementWrapper) wrapper).getRfElement() instanceof RfNamedElement)) {
      return null;
    }
    return (RfNamedElement) ((RfTreeElementWrapper) wrapper).getRfElement();
  }

  @Override
  public void gotoElement(IProject project, Object wrapper) {
    // Any failure while resolving or opening the hyperlink is logged and not passed on to the
    // caller.
    try {
      if (!(wrapper instanceof RfTreeElementWrapper)) {
        return;
      }
      Object object = ((RfTreeElementWrapper) wrapper).getRfElement();
      if (object == null || !(object instanceof RfNamedElement)) {
        return;
      }

      RfNamedElement element = (RfNamedElement) object;
      RfNamedElementActionHyperlink actionHyperlink = RfUtils.createHyperlink(element, project, null);
      // When no hyperlink can be made for this element in this project, nothing is opened.
      if (actionHyperlink == null) {
        return;
      }

      actionHyperlink.open();
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }

  /**
   * Collect needed informations for the view.
   *
   * @param inputSourceConfigurator params used to determine the source of the data
   *
   * @return view input
   */
  @Override
  public CoverageViewInput getInput(CoverageViewInputConfigurator inputSourceConfigurator) {
    // These fields are shared with the tree-building helpers, so they are cleared before each
    // build; every early return below therefore reports zeros and an empty element list.
    fNrTotalCoverGroups = 0;
    fNrNotFilteredCoverGroups = 0;
    fNrTotalCoverItems = 0;
    fNrNotFilteredCoverItems = 0;
    fNrTotalCoverAsserts = 0;
    fNrNotFilteredCoverAsserts = 0;
    fHasGUIFilteredElements = false;

    List<IDVTElementWrapper> elements = new ArrayList<IDVTElementWrapper>();

    try {

      // only projects are allowed
      if (!(inputSourceConfigurator.getSource() instanceof IProject)) {
        return new CoverageViewInput(fNrTotalCoverGroups, fNrNotFilteredCoverGroups, fNrTotalCoverItems,
            fNrNotFilteredCoverItems, fNrTotalCoverAsserts, fNrNotFilteredCoverAsserts, elements,
            fHasGUIFilteredElements);
      }

      IProject project = (IProject) inputSourceConfigurator.getSource();
      // The short-circuit means hasNature is only called on accessible projects; inaccessible
      // projects and projects without the Verilog nature give an empty input.
      if (!project.isAccessible() || !(project.hasNature("ro.evvono.vlogdt.VlogNature"))) { //$NON-NLS-1$
        return new CoverageViewInput(fNrTotalCoverGroups, fNrNotFilteredCoverGroups, fNrTotalCoverItems,
            fNrNotFilteredCoverItems, fNrTotalCoverAsserts, fNrNotFilteredCoverAsserts, elements,
            fHasGUIFilteredElements);
      }

      // The view also stays empty when this feature is not enabled for the project.
      if (!DVTPlugin.getInstance().collect().isFeatureEnabled(project, "F7376")) //$NON-NLS-1$
        return new CoverageViewInput(fNrTotalCoverGroups, fNrNotFilteredCoverGroups, fNrTotalCoverItems,
            fNrNotFilteredCoverItems, fNrTotalCoverAsserts, fNrNotFilteredCoverAsserts, elements,
            fHasGUIFilteredElements);

      RfProject rfProject = RfManager.getInstance().getRfProject(project);
      if (rfProject == null) {
        return new CoverageViewInput(fNrTotalCoverGroups, fNrNotFilteredCoverGroups, fNrTotalCoverItems,
            fNrNotFilteredCoverItems, fNrTotalCoverAsserts, fNrNotFilteredCoverAsserts, elements,
            fHasGUIFilteredElements);
      }

      // The array is only checked for null; the tree itself is built from the RfProject by
      // toWrappers, not from this array.
      RfNamedElement[] allCoverGroupsArray = rfProject.getAllCovergroups();
      if (allCoverGroupsArray == null) {
        return new CoverageViewInput(fNrTotalCoverGroups, fNrNotFilteredCoverGroups, fNrTotalCoverItems,
            fNrNotFilteredCoverItems, fNrTotalCoverAsserts, fNrNotFilteredCoverAsserts, elements,
            fHasGUIFilteredElements);
      }

      // toWrappers fills the six counters and the filter flag as a side effect; null and an empty
      // list both mean there is nothing to show.
      List<IDVTElementWrapper> wrappers =
          toWrappers(rfProject, inputSourceConfigurator.getSearchSegments(),
              inputSourceConfigurator.getSearchStrictness(), inputSourceConfigurator.getUpdateJob());
      if (wrappers == null || wrappers.isEmpty()) {
        return new CoverageViewInput(fNrTotalCoverGroups, fNrNotFilteredCoverGroups, fNrTotalCoverItems,
            fNrNotFilteredCoverItems, fNrTotalCoverAsserts, fNrNotFilteredCoverAsserts, elements,
            fHasGUIFilteredElements);
      }

      // Sorting runs after counting, so it changes only the order, never the counts.
      internalSort(wrappers, inputSourceConfigurator.isSortByType());

      // Example: with 5 cover groups, of which 3 pass the search, and 10 items that all pass, the
      // label starts "[3/5", then formatCountLabel's text, then "][10", its text and "]". A third
      // bracket for cover assertions is added only when at least one cover assert exists.
      if (inputSourceConfigurator.isShowLanguageNameAsRootElement()) {
        StringBuilder infoText = new StringBuilder("["); //$NON-NLS-1$
        if (fNrTotalCoverGroups == fNrNotFilteredCoverGroups) {
          infoText.append(fNrTotalCoverGroups);
        } else {
          infoText.append(fNrNotFilteredCoverGroups).append("/").append(fNrTotalCoverGroups); //$NON-NLS-1$
        }
        infoText.append(ViewsUtils.formatCountLabel("cover group", fNrTotalCoverGroups, " ", "")) //$NON-NLS-1$ //$NON-NLS-2$
            .append("]["); //$NON-NLS-1$
        if (fNrTotalCoverItems == fNrNotFilteredCoverItems) {
          infoText.append(fNrTotalCoverItems);
        } else {
          infoText.append(fNrNotFilteredCoverItems).append("/").append(fNrTotalCoverItems); //$NON-NLS-1$
        }

        infoText.append(ViewsUtils.formatCountLabel("cover item", fNrTotalCoverItems, " ", "")).append("]"); //$NON-NLS-1$ //$NON-NLS-2$

        if (fNrTotalCoverAsserts != 0) {
          infoText.append("["); //$NON-NLS-1$
          if (fNrTotalCoverAsserts == fNrNotFilteredCoverAsserts) {
            infoText.append(fNrTotalCoverAsserts);
          } else {
            infoText.append(fNrNotFilteredCoverAsserts).append("/").append(fNrTotalCoverAsserts); //$NON-NLS-1$
          }

          infoText.append(ViewsUtils.formatCountLabel("cover assertion", fNrTotalCoverAsserts, " ", "")).append("]"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // The language root takes the whole sorted list as its children, so the view shows one
        // node above the top-level wrappers.
        RfTreeElementWrapper languageWrapper = new RfTreeElementWrapper(
            new VlogLanguageElement(LanguageKind.VLOG.VIEW_NAME + " " + infoText.toString())); //$NON-NLS-1$
        elements.add(languageWrapper);
        languageWrapper.addChildren(wrappers);
      } else {
        elements.addAll(wrappers);
      }

    } catch (Exception e) {
      // An exception anywhere above is logged, and the elements gathered so far are returned with
      // the counters as they stand.
      DVTLogger.INSTANCE.logError(e);
    }
    return new CoverageViewInput(fNrTotalCoverGroups, fNrNotFilteredCoverGroups, fNrTotalCoverItems,
        fNrNotFilteredCoverItems, fNrTotalCoverAsserts, fNrNotFilteredCoverAsserts, elements,
        fHasGUIFilteredElements);
  }


  /**
   * Builds the tree starting at the RfProject itself, with fresh empty filtered-parent and
   * ancestor sets, and follows the build-config setting that hides duplicate types. Library
   * wrappers directly under the project are replaced by their children, so library contents sit at
   * the top level beside the project's own elements. Returns null when the project yields no cover
   * content.
   */
  private List<IDVTElementWrapper> toWrappers(RfProject rfProject, StringMatcher[] searchSegments,
      boolean[] searchStrictness, UpdateJob updateJob) {
    IDVTElementWrapper root = toWrappersRecursive(rfProject, rfProject, searchSegments, searchStrictness, updateJob,
        new HashSet<RfNamedElement>(), new HashSet<RfNamedElement>(), BuildConfigManager.isHideDuplicateTypesView(rfProject.getProject()));
    if (root != null && root.hasChildren()) {
      // builds the tree without libraries
      IDVTElementWrapper noLibsRoot = new RfTreeElementWrapper(""); //$NON-NLS-1$
      for (IDVTElementWrapper wrapper : root.getChildren()) {
        if (wrapper.getRfElement() instanceof RfLibrary) {
          noLibsRoot.addChildren(wrapper.getChildren());
        } else {
          noLibsRoot.addChild(wrapper);
        }
      }

      // Search matching runs on the flattened tree before counting, so the NotFiltered counts
      // include its effect and the totals gathered during the build do not.
      ViewsUtils.matchesSegments(noLibsRoot, fLabelProvider, updateJob, searchSegments, searchStrictness);

      countCoverGorupsAndItems(noLibsRoot);

      // The unnamed noLibsRoot wrapper itself is dropped; only its children go back to getInput.
      return noLibsRoot.getChildren();
    }

    return null;

  }

  /**
   * Create wrappers for the given element and recursively for its children.
   */
  private IDVTElementWrapper toWrappersRecursive(RfProject rfProject, RfNamedElement root,
      StringMatcher[] searchSegments, boolean[] searchStrictness, UpdateJob updateJob, HashSet<RfNamedElement> filteredParents,
      HashSet<RfNamedElement> elementParents, boolean hideDuplicates) {
    // Encrypted elements and everything below them are left out without setting the GUI-filter
    // flag.
    if (root.isInsideEncrypted()) {
      return null;
    }

    // A cover group ends the walk: its own coverpoints and fields become its children, and nothing
    // below them is searched.
    if (root instanceof RfCovergroup) {
      // elementParents is the current ancestor path and filteredParents holds the containers a GUI
      // filter rejected. A cover group under any rejected ancestor is dropped before its own
      // filter is consulted.
      for (RfNamedElement myParent : elementParents) {
        if (filteredParents.contains(myParent)) {
          fHasGUIFilteredElements = true;
          return null;
        }
      }

      RfCovergroup cg = (RfCovergroup) root;
      RfTreeElementWrapper cgWrapper = new RfTreeElementWrapper(cg);
      // The label is passed as a supplier rather than computed here, so the text is produced only
      // through the filter call.
      if (DVTNamedElementGUIFilterMatcher.filterElement(ViewSet.ViewName.COVERAGE, root,
          () -> fLabelProvider.getText(cgWrapper)) != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
        fHasGUIFilteredElements = true;
        return null;
      }
      Collection<RfCoverpoint> coverpoints = cg.getLocalMembers(RfCoverpoint.class);
      if (coverpoints != null && !coverpoints.isEmpty()) {
        for (RfCoverpoint rfCoverpoint : coverpoints) {
          // Encrypted items are skipped without marking the view as GUI-filtered, unlike items a
          // filter rejects.
          if (rfCoverpoint.isInsideEncrypted()) {
            continue;
          }

          RfTreeElementWrapper tempWrapper = new RfTreeElementWrapper(rfCoverpoint);
          if (DVTNamedElementGUIFilterMatcher.filterElement(ViewSet.ViewName.COVERAGE, rfCoverpoint,
              () -> fLabelProvider.getText(tempWrapper)) != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
            fHasGUIFilteredElements = true;
            continue;
          }

          cgWrapper.addChild(tempWrapper);
        }
      }

      Collection<RfField> fields = cg.getFields();
      if (fields != null && !fields.isEmpty()) {
        for (RfField rfField : fields) {
          if (rfField.isInsideEncrypted()) {
            continue;
          }

          RfTreeElementWrapper tempWrapper = new RfTreeElementWrapper(rfField);
          if (DVTNamedElementGUIFilterMatcher.filterElement(ViewSet.ViewName.COVERAGE, rfField,
              () -> fLabelProvider.getText(tempWrapper)) != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
            fHasGUIFilteredElements = true;
            continue;
          }

          cgWrapper.addChild(tempWrapper);
        }
      }

      // A group is counted even when all its items were skipped. Its items add the number of
      // children left after GUI filtering: 3 coverpoints plus 1 field with one coverpoint filtered
      // adds 3.
      fNrTotalCoverGroups++;

      if (cgWrapper.hasChildren()) {
        fNrTotalCoverItems += cgWrapper.getChildren().size();
      }

      // The group wrapper is returned even with no children, so an empty cover group still
      // appears.
      return cgWrapper;
    }

    // Any other element is a container: its child types, functions and asserts are gathered and
    // walked in turn.
    List<RfNamedElement> children =
        getChildTypesAndCoverGroupContainersAndCoverGroup(rfProject, root, hideDuplicates);

    if (children.isEmpty()) {// the assert is the lowest level element, it has no more children
      // Only cover-kind asserts survive as leaves; any other element with no children returns null
      // and does not appear in the tree.
      if (root instanceof RfAssertExpect && ((RfAssertExpect)root).isCover()) {
        RfTreeElementWrapper assertWrapper = new RfTreeElementWrapper((RfAssertExpect) root);
        if (((RfAssertExpect) root).isAnonymous()) {// in case this assert expect is anonymous
          assertWrapper.setLabel(((RfAssertExpect) root).getExpressionText());
        } else {
          // A named assert reads as its name, " : " and its expression, for instance "p_req : req
          // |-> ack".
          assertWrapper.setLabel(((RfAssertExpect) root).getName() + " : " + ((RfAssertExpect) root).getExpressionText()); //$NON-NLS-1$
        }
        // The ancestor check comes after the wrapper is built but before counting, so a dropped
        // assert never adds to fNrTotalCoverAsserts.
        for (RfNamedElement myParent : elementParents) {
          if (filteredParents.contains(myParent)) {
            fHasGUIFilteredElements = true;
            return null;
          }
        }
        fNrTotalCoverAsserts++;
        return assertWrapper;
      }

      return null;
    }

    // A rejected container is not dropped here. It is remembered in filteredParents and its
    // subtree is still walked, but the ancestor checks then drop every cover group and cover
    // assert below it. It therefore ends with no surviving children and returns null.
    if (DVTNamedElementGUIFilterMatcher.filterElement(ViewSet.ViewName.COVERAGE, root,
        () -> fLabelProvider.getText(new RfTreeElementWrapper(root))) != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
      filteredParents.add(root);
    }

    ArrayList<IDVTElementWrapper> myChildren = new ArrayList<IDVTElementWrapper>();
    if (!children.isEmpty()) {
      // root stays on the ancestor path only while its own children are walked and is removed
      // afterwards, so later branches do not treat it as a parent.
      elementParents.add(root);
    }

    for (RfNamedElement child : children) {
      IDVTElementWrapper childWrapper = toWrappersRecursive(rfProject, child, searchSegments,
          searchStrictness, updateJob, filteredParents, elementParents, hideDuplicates);
      if (childWrapper != null) {
        myChildren.add(childWrapper);
      }
    }

    if (!children.isEmpty()) {
      elementParents.remove(root);
    }

    if (myChildren.isEmpty()) {
      // if the element is no cg and has no children then it can be safely removed
      return null;
    }

    // Only containers with at least one surviving descendant get a wrapper, which holds the
    // surviving child wrappers in walk order.
    RfTreeElementWrapper myWrapper = new RfTreeElementWrapper(root);
    myWrapper.addChildren(myChildren);

    return myWrapper;
  }

  /**
   * Collects a container's children in a fixed order: local types from the project model
   * (duplicates hidden when requested), then local functions, then the asserts and expects that
   * getAssertsExpectsWithPrefix returns for an empty prefix. An empty list makes the caller treat
   * the element as a leaf.
   */
  private List<RfNamedElement> getChildTypesAndCoverGroupContainersAndCoverGroup(
      RfProject rfProject, RfNamedElement root, boolean hideDuplicates) {
    List<RfNamedElement> result = new ArrayList<RfNamedElement>();

    // A project that is no longer available gives no children, which ends the walk at this
    // element.
    if (rfProject == null || rfProject.getProject() == null) {
      // the input is no longer valid
      return result;
    }

    List<RfNamedElement> localTypes = rfProject.getLocalTypes(root, false, false, hideDuplicates);
    if (localTypes != null) {
      result.addAll(localTypes);
    }

    List<RfFunction> assertContainers = root.getLocalMembers(RfFunction.class);
    if (assertContainers != null && !assertContainers.isEmpty()) {
      result.addAll(assertContainers);
    }

    List<RfAssertExpect> allAsserts = root.getAssertsExpectsWithPrefix("", 2, 1); //$NON-NLS-1$
    if (allAsserts != null && !allAsserts.isEmpty()) {
      result.addAll(allAsserts);
    }
    return result;
  }

  /**
   * Count: - cover groups that are not filtered - cover groups items that are not filtered
   */
  private void countCoverGorupsAndItems(IDVTElementWrapper root) {
    if (root == null) {
      return;

    }
    // Counting stops at a cover group and its direct children are its items: a group left with 2
    // coverpoints and 1 field after matching adds 1 group and 3 items.
    if (root.getRfElement() instanceof RfCovergroup) {
      fNrNotFilteredCoverGroups++;
      if (root.hasChildren()) {
        fNrNotFilteredCoverItems += root.getChildren().size();
      }
      return;

    }

    // A cover assert is counted and its children, if any, are still walked below.
    if (root.getRfElement() instanceof RfAssertExpect) {
      fNrNotFilteredCoverAsserts++;
    }

    if (!root.hasChildren()) {
      return;
    }

    List<IDVTElementWrapper> children = root.getChildren();
    for (IDVTElementWrapper child : children) {
      countCoverGorupsAndItems(child);
    }

  }

  /**
   * Sorts each level with the same comparator, by type or by name, built around the shared label
   * provider, then recurses into each wrapper's children; a null or empty list ends that branch.
   */
  private void internalSort(List<IDVTElementWrapper> wrappers, boolean sortByType) {
    if (wrappers == null || wrappers.isEmpty()) {
      return;
    }

    if (sortByType) {
      Collections.sort(wrappers, VlogQuickViewersUtil.getSortByTypeComparator(fLabelProvider));
    } else {
      Collections.sort(wrappers, VlogQuickViewersUtil.getSortByNameComparator(fLabelProvider));
    }

    for (IDVTElementWrapper wrapper : wrappers) {
      internalSort(wrapper.getChildren(), sortByType);
    }
  }

  @Override
  public boolean isSelectable(Object element, Object referenceData, StringMatcher matcher) {
    // Only cover groups, coverpoints and fields can be selected; any other element, cover asserts
    // included, is refused.
    if (!(element instanceof RfTreeElementWrapper)) {
      return false;
    }

    Object rfElement = ((IDVTElementWrapper) element).getRfElement();
    if (rfElement == null) {
      return false;
    }

    if (!(rfElement instanceof RfCovergroup) && !(rfElement instanceof RfCoverpoint)
        && !(rfElement instanceof RfField)) {
      return false;
    }

    // With a matcher, the element must match it by its label or by its column 1 text; with no
    // matcher, every element of those kinds passes.
    if (matcher != null && !ViewsUtils.matches(matcher, fLabelProvider.getText(element))
        && !ViewsUtils.matches(matcher, fLabelProvider.getColumnText(element, 1))) {
      return false;
    }

    return true;
  }

  @Override
  public DVTBaseLabelProvider getLabelProvider(Object wrapper) {
    // The same cached provider serves every element, whatever wrapper is passed.
    return fLabelProvider;
  }

}
