/*
 * Builds the Verilog part of the checks view: a tree of assert, assume and expect elements found
 * under the project's types and their functions, properties, covergroups and constraints. getInput
 * checks that the project qualifies, resets the counters and calls toWrappers. That method runs
 * the recursive walk, flattens library nodes, applies search matching and recounts the visible
 * checks. The result is then sorted and, if requested, placed under a language root whose label
 * shows the counts. The counters and the GUI-filter flag are instance fields updated during the
 * walk and read back by getInput. gotoElement, getComment and isSelectable act on wrappers from
 * that tree.
 */
package ro.evvono.vlogdt.model.reflection.views;

import java.util.ArrayList;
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
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.UpdateJob;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.checks.ChecksViewInput;
import ro.evvono.dvt.ui.views.checks.ChecksViewInputConfigurator;
import ro.evvono.dvt.ui.views.checks.IChecksViewContributor;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.vlogdt.model.reflection.RfAssertExpect;
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.model.reflection.RfCovergroup;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfLibrary;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfPropertySequence;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.ui.editor.hyperlink.RfNamedElementActionHyperlink;

public class VlogChecksViewContributor implements IChecksViewContributor {

  /**
   * One label provider is used for GUI filtering, search matching, sorting and isSelectable, and
   * getLabelProvider returns it for every wrapper.
   */
  private ChecksViewLabelProvider fLabelProvider = new ChecksViewLabelProvider();
  /**
   * Counts each non-cover check that passed the GUI filter, including checks later hidden by the
   * view preferences.
   */
  private int                     fNrTotalChecks = 0;
  /**
   * Incremented during the walk for checks that pass the preference filter, then overwritten in
   * toWrappers by the number of check leaves left after search matching.
   */
  private int                     fNrNotFilteredChecks = 0;
  /**
   * These five per-kind counters are tallied before preference hiding is applied, so hidden kinds
   * still count; getInput copies them onto the returned input.
   */
  private int                     fNrOfImmediateAssertions = 0;
  private int                     fNrOfConcurrentAssertions = 0;
  private int                     fNrOfImmediateAssumptions = 0;
  private int                     fNrOfConcurrentAssumptions = 0;
  private int                     fNrOfExpects = 0;
  /**
   * Set when a check is dropped by the GUI filter, either directly or because one of its ancestors
   * was filtered.
   */
  private boolean                 fHasGUIFilteredElements;

  @Override
  public LanguageKind getLanguageKind() {
    return LanguageKind.VLOG;
  }

  @Override
  public boolean adaptsTo(Object adapted) {
    return adapted instanceof RfTreeElementWrapper;
  }

  @Override
  public String getComment(Object wrapper) {
    RfNamedElement namedElement = getNamedElement(wrapper);
    // Newlines in the element's comment become spaces so it fits one line; wrappers that hold no
    // named element yield an empty string.
    return namedElement == null ? "" : DVTStringUtil.replaceAll(DVTStringUtil.newlinePattern, namedElement.getComment(), " ");
  }

  /**
   * Yields the wrapped element only when the wrapper is an RfTreeElementWrapper and its element is
   * an RfNamedElement, otherwise null.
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
    if (!(wrapper instanceof RfTreeElementWrapper)) {
      return;
    }

    Object element = ((RfTreeElementWrapper) wrapper).getRfElement();
    if (element == null) {
      return;
    }

    RfNamedElementActionHyperlink actionHyperlink = null;
    // RfAssertExpect is tested first because checks are also RfNamedElement; the order selects the
    // check-specific createHyperlink overload.
    if (element instanceof RfAssertExpect) {
      actionHyperlink = RfUtils.createHyperlink((RfAssertExpect) element, project, null);
    } else if (element instanceof RfNamedElement) {
      actionHyperlink = RfUtils.createHyperlink((RfNamedElement) element, project, null);
    }

    if (actionHyperlink == null) {
      return;
    }

    actionHyperlink.open();
  }

  @Override
  public ChecksViewInput getInput(ChecksViewInputConfigurator inputConfig) {

    // The counters are fields that the recursion adds to, so each call must zero them first or
    // counts would build up across refreshes.
    fNrTotalChecks = 0;
    fNrNotFilteredChecks = 0;
    fNrOfImmediateAssertions = 0;
    fNrOfConcurrentAssertions = 0;
    fNrOfImmediateAssumptions = 0;
    fNrOfConcurrentAssumptions = 0;
    fNrOfExpects = 0;
    fHasGUIFilteredElements = false;

    List<IDVTElementWrapper> elements = new ArrayList<>();
    try {
      // Each early return gives an empty input with zero totals, and the per-kind setters at the
      // end are skipped on these paths.
      if (!(inputConfig.getSource() instanceof IProject)) {
        return new ChecksViewInput(fNrTotalChecks, fNrNotFilteredChecks, elements, fHasGUIFilteredElements);
      }
      IProject project = (IProject) inputConfig.getSource();

      if (!project.isAccessible() || !project.hasNature("ro.evvono.vlogdt.VlogNature")) {
        return new ChecksViewInput(fNrTotalChecks, fNrNotFilteredChecks, elements, fHasGUIFilteredElements);
      }

      if (!DVTPlugin.getInstance().collect().isFeatureEnabled(project, "F7376")) {
        return new ChecksViewInput(fNrTotalChecks, fNrNotFilteredChecks, elements, fHasGUIFilteredElements);
      }

      RfProject rfProject = RfManager.getInstance().getRfProject(project);
      if (rfProject == null) {
        return new ChecksViewInput(fNrTotalChecks, fNrNotFilteredChecks, elements, fHasGUIFilteredElements);
      }

      // The build-config setting is passed down to getLocalTypes so that duplicate types can be
      // left out of the walk.
      boolean hideDuplicates = BuildConfigManager.isHideDuplicateTypesView(rfProject.getProject());
      List<IDVTElementWrapper> wrappers = toWrappers(rfProject, inputConfig.getSearchSegments(),
          inputConfig.getSearchStrictness(), true, true, true, true, hideDuplicates, inputConfig.getUpdateJob());
      if ((wrappers != null) && !wrappers.isEmpty()) {
        internalSort(wrappers, inputConfig.isSortByType());
        if (inputConfig.isShowLanguageNameAsRootElement()) {
          StringBuilder infoText = new StringBuilder("[");
          // With 12 total and 9 visible checks the text starts "[9/12"; when both are 12 it starts
          // "[12". The text from formatCountLabel and "]" follow.
          if (fNrTotalChecks == fNrNotFilteredChecks) {
            infoText.append(fNrTotalChecks);
          } else {
            infoText.append(fNrNotFilteredChecks).append("/").append(fNrTotalChecks);
          }
          infoText.append(ViewsUtils.formatCountLabel("check", fNrTotalChecks, " ", "")).append("]");

          // All top-level wrappers become children of a single language node labelled with the
          // view name and the count text.
          RfTreeElementWrapper languageWrapper = new RfTreeElementWrapper(
              new VlogLanguageElement(LanguageKind.VLOG.VIEW_NAME + " " + infoText.toString()));
          elements.add(languageWrapper);
          languageWrapper.addChildren(wrappers);
        } else {
          elements.addAll(wrappers);
        }
      }
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
    ChecksViewInput checksViewInput = new ChecksViewInput(fNrTotalChecks, fNrNotFilteredChecks, elements,
        fHasGUIFilteredElements);

    checksViewInput.setNrOfVlogConcurrentAssertions(fNrOfConcurrentAssertions);
    checksViewInput.setNrOfVlogImmediateAssertions(fNrOfImmediateAssertions);
    checksViewInput.setNrOfVlogConcurrentAssumptions(fNrOfConcurrentAssumptions);
    checksViewInput.setNrOfVlogImmediateAssumptions(fNrOfImmediateAssumptions);
    checksViewInput.setNrOfVlogExpects(fNrOfExpects);
    return checksViewInput;
  }

  private List<IDVTElementWrapper> toWrappers(RfProject rfProject, StringMatcher[] searchSegments,
      boolean[] searchStrictness, boolean collectExpect, boolean collectAssumptions, boolean collectChecks,
      boolean collectAssertions, boolean hideDuplicates, UpdateJob updateJob) {

    // filteredParents collects containers rejected by the GUI filter. elementParents holds the
    // containers on the current recursion path, added before descending and removed after, so a
    // leaf can test whether any ancestor was filtered.
    HashSet<RfNamedElement> filteredParents = new HashSet<>(), elementParents = new HashSet<>();
    IDVTElementWrapper root = toWrappersRecursive(rfProject, rfProject, searchSegments, searchStrictness, collectExpect,
        collectAssumptions, collectChecks, collectAssertions, hideDuplicates, updateJob, filteredParents, elementParents);

    // A null result means nothing survived the filters, which getInput treats as an empty view.
    if ((root == null) || !root.hasChildren()) {
      return null;
    }

    // library nodes are flattened: their children are attached directly to the root
    IDVTElementWrapper noLibsRoot = new RfTreeElementWrapper("");
    for (IDVTElementWrapper wrapper : root.getChildren()) {
      if (wrapper.getRfElement() instanceof RfLibrary) {
        noLibsRoot.addChildren(wrapper.getChildren());
      } else {
        noLibsRoot.addChild(wrapper);
      }
    }

    // Search matching uses the label text of the flattened tree. The visible count is then
    // recounted from the tree that remains, replacing the value gathered during recursion.
    ViewsUtils.matchesSegments(noLibsRoot, fLabelProvider, updateJob, searchSegments, searchStrictness);

    fNrNotFilteredChecks = countAssertions(noLibsRoot);

    return noLibsRoot.getChildren();
  }

  /**
   * Returns a wrapper for a check that passes every filter, or for a container with at least one
   * surviving descendant; otherwise it returns null.
   */
  private IDVTElementWrapper toWrappersRecursive(RfProject rfProject, RfNamedElement root, StringMatcher[] searchSegments,
      boolean[] searchStrictness, boolean collectExpect, boolean collectAssumptions, boolean collectChecks,
      boolean collectAssertions, boolean hideDuplicates, UpdateJob updateJob, HashSet<RfNamedElement> filteredParents,
      HashSet<RfNamedElement> elementParents) {

    // Encrypted elements are dropped together with their whole subtree.
    if (root.isInsideEncrypted()) {
      return null;
    }

    List<RfNamedElement> children = getChildTypesAndAssertionContainersAndAssertions(rfProject, root, hideDuplicates);
    // An element with no children is a leaf: only a check becomes a node, and empty containers are
    // dropped.
    if (children.isEmpty()) {
      if (!(root instanceof RfAssertExpect)) {
        return null;
      }

      // a check below a GUI-filtered parent is filtered too
      for (RfNamedElement myParent : elementParents) {
        if (filteredParents.contains(myParent)) {
          fHasGUIFilteredElements = true;
          return null;
        }
      }

      RfAssertExpect assertExpect = (RfAssertExpect) root;
      RfTreeElementWrapper myWrapper = new RfTreeElementWrapper(root);
      // An anonymous check is labelled with its expression text only; a named one reads "name :
      // expression".
      if (assertExpect.isAnonymous()) {
        myWrapper.setLabel(assertExpect.getExpressionText());
      } else {
        myWrapper.setLabel(assertExpect.getName() + " : " + assertExpect.getExpressionText());
      }

      // The label text is passed as a supplier, so it is computed only if the filter asks for it.
      if (DVTNamedElementGUIFilterMatcher.filterElement(ViewSet.ViewName.CHECKS, assertExpect,
          () -> fLabelProvider.getText(myWrapper)) != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
        fHasGUIFilteredElements = true;
        return null;
      }

      // Assume is tested before assert, so each check adds to at most one per-kind counter; a
      // check that is none of assume, assert or expect adds to none.
      if (assertExpect.isAssume() && assertExpect.isConcurrentAssertionStatement()) {
        fNrOfConcurrentAssumptions++;
      } else if (assertExpect.isAssume()) {
        fNrOfImmediateAssumptions++;
      } else if (assertExpect.isAssert() && assertExpect.isConcurrentAssertionStatement()) {
        fNrOfConcurrentAssertions++;
      } else if (assertExpect.isAssert()) {
        fNrOfImmediateAssertions++;
      } else if (assertExpect.isExpect()) {
        fNrOfExpects++;
      }
      // Covers are left out of the total, and shouldFilter always drops them, so they never appear
      // in the tree.
      if (!assertExpect.isCover()) {
        fNrTotalChecks++;
      }

      if (shouldFilter(assertExpect)) {
        return null;
      }

      fNrNotFilteredChecks++;
      return myWrapper;
    }

    // A GUI-filtered container is not dropped here. Its subtree is still walked, but every check
    // below it is dropped through filteredParents, so it ends up with no children and returns
    // null.
    if (DVTNamedElementGUIFilterMatcher.filterElement(ViewSet.ViewName.CHECKS, root,
        () -> fLabelProvider.getText(new RfTreeElementWrapper(root))) != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
      filteredParents.add(root);
    }

    ArrayList<IDVTElementWrapper> myChildren = new ArrayList<>();
    if (!children.isEmpty()) {
      // The container joins the ancestor path only while its own children are being walked.
      elementParents.add(root);
    }
    for (RfNamedElement child : children) {
      if (child.isInsideEncrypted()) {
        continue;
      }
      RfTreeElementWrapper wrapper = new RfTreeElementWrapper(child);
      if (child instanceof RfAssertExpect) {
        if (child.isAnonymous()) {
          wrapper.setLabel(((RfAssertExpect) child).getExpressionText());
        } else {
          wrapper.setLabel(child.getName() + " : " + ((RfAssertExpect) child).getExpressionText());
        }
      }
      IDVTElementWrapper childWrapper = toWrappersRecursive(rfProject, child, searchSegments, searchStrictness,
          collectExpect, collectAssumptions, collectChecks, collectAssertions, hideDuplicates, updateJob, filteredParents,
          elementParents);
      if (childWrapper != null) {
        myChildren.add(childWrapper);
      }
    }

    if (!children.isEmpty()) {
      // Removing the container after the loop keeps elementParents limited to the ancestors of the
      // element being visited.
      elementParents.remove(root);
    }

    if (myChildren.isEmpty()) {
      return null;
    }

    // The container gets a fresh wrapper that holds only the children that survived.
    RfTreeElementWrapper myWrapper = new RfTreeElementWrapper(root);
    myWrapper.addChildren(myChildren);
    return myWrapper;
  }

  /**
   * Retrieve types, checks and assertion containers.
   */
  private List<RfNamedElement> getChildTypesAndAssertionContainersAndAssertions(RfProject rfProject, RfNamedElement root,
      boolean hideDuplicates) {
    List<RfNamedElement> result = new ArrayList<>();

    // Without an Eclipse project behind the model, no children are returned, and the caller treats
    // the element as a leaf.
    if ((rfProject == null) || (rfProject.getProject() == null)) {
      return result;
    }

    // Results are ordered as local types first, then assertion containers, then the element's own
    // checks.
    List<RfNamedElement> localTypes = rfProject.getLocalTypes(root, false, false, hideDuplicates);
    if ((localTypes != null) && !localTypes.isEmpty()) {
      result.addAll(localTypes);
    }

    List<RfNamedElement> assertContainers = getAllAssertContainers(root);
    if ((assertContainers != null) && !assertContainers.isEmpty()) {
      result.addAll(assertContainers);
    }

    List<RfAssertExpect> allAsserts = root.getAssertsExpectsWithPrefix("", 2, 1);
    if ((allAsserts != null) && !allAsserts.isEmpty()) {
      result.addAll(allAsserts);
    }

    return result;
  }

  /**
   * Retrieve assertion containers. These may be functions, properties, covergroups, constraints.
   */
  private List<RfNamedElement> getAllAssertContainers(RfNamedElement parent) {
    List<RfNamedElement> result = new ArrayList<>();
    if (parent == null) {
      return result;
    }
    // Each lookup is null-guarded, and the results keep the order functions, properties,
    // covergroups, constraints.
    List<RfFunction> allFunctions = parent.<RfFunction>getLocalMembers(RfFunction.class);
    if (allFunctions != null) {
      result.addAll(allFunctions);
    }
    List<RfPropertySequence> properties = parent.<RfPropertySequence>getLocalMembers(RfPropertySequence.class);
    if (properties != null) {
      result.addAll(properties);
    }
    List<RfCovergroup> covergroups = parent.<RfCovergroup>getLocalMembers(RfCovergroup.class);
    if (covergroups != null) {
      result.addAll(covergroups);
    }
    List<RfConstraint> constraints = parent.<RfConstraint>getLocalMembers(RfConstraint.class);
    if (constraints != null) {
      result.addAll(constraints);
    }

    return result;
  }

  /**
   * Covers are always hidden; the other kinds are hidden according to the checks-view preferences
   * for their kind and for concurrent or immediate form.
   */
  private boolean shouldFilter(RfAssertExpect assertExpect) {
    if (assertExpect.isCover()) {
      return true;
    } else if (assertExpect.isExpect() && PrefConst.getChecksViewVlogdtHideExpects()) {
      return true;
    } else if (assertExpect.isAssume()) {
      // A shown assume does not return here but falls through to the assert test below, so a check
      // that is both could still be hidden by the assertion preferences.
      if (assertExpect.isConcurrentAssertionStatement()) {
        if (PrefConst.getChecksViewVlogdtHideConcurrentAssumptions()) {
          return true;
        }
      } else {
        if (PrefConst.getChecksViewVlogdtHideImmediateAssumptions()) {
          return true;
        }
      }
    }
    if (assertExpect.isAssert()) {
      if (assertExpect.isConcurrentAssertionStatement()) {
        if (PrefConst.getChecksViewVlogdtHideConcurrentAssertions()) {
          return true;
        }
      } else {
        if (PrefConst.getChecksViewVlogdtHideImmediateAssertions()) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Counts check wrappers as leaves without descending into them. A root with two modules of three
   * checks each gives 6.
   */
  private int countAssertions(IDVTElementWrapper root) {
    if (root == null) {
      return 0;
    }
    if (root.getRfElement() instanceof RfAssertExpect) {
      return 1;
    }
    int result = 0;
    if (!root.hasChildren()) {
      return result;
    }
    List<IDVTElementWrapper> children = root.getChildren();
    for (IDVTElementWrapper child : children) {
      result += countAssertions(child);
    }
    return result;
  }

  /**
   * Sorts every level of the tree in place with a type or name comparator based on label text;
   * null or empty child lists end the recursion.
   */
  private void internalSort(List<IDVTElementWrapper> wrappers, boolean sortByType) {
    if ((wrappers == null) || wrappers.isEmpty()) {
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

    // Only check wrappers can be selected; containers, language nodes and foreign objects return
    // false.
    if (!(element instanceof RfTreeElementWrapper)) {
      return false;
    }
    Object rfElement = ((IDVTElementWrapper) element).getRfElement();
    if (rfElement == null) {
      return false;
    }

    if (rfElement instanceof RfAssertExpect) {
      // With a matcher, a check is selectable if either its label or its second-column text
      // matches; a null matcher lets every check through.
      if ((matcher != null) && !ViewsUtils.matches(matcher, fLabelProvider.getText(element))
          && !ViewsUtils.matches(matcher, fLabelProvider.getColumnText(element, 1))) {
        return false;
      }
    } else {
      return false;
    }
    return true;
  }

  @Override
  public DVTBaseLabelProvider getLabelProvider(Object wrapper) {
    return fLabelProvider;
  }

}
