/*
 * Builds the data for an MSDL types view: a tree of the project's types, a flat member list for a
 * selected type, and open-in-editor actions. getInput first checks the project, then calls
 * toWrappers. toWrappers walks each library's local types through toWrappersTopElements and
 * addAllChildElements, which build RfTreeElementWrapper subtrees. The result is then sorted, its
 * filter matches are counted by filterTree, and it may be nested under a single language root
 * node. During the walk, elements rejected by the GUI filters are dropped, and the shared
 * TypesViewInput records that filtering happened and whether the searched element was among the
 * dropped ones.
 */
package ro.evvono.msdldt.model.reflection.views;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.Region;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.views.IRfFilterableTreeAccessor;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.symbolcollector.ISymbolCollectorPrerequisite;
import ro.evvono.dvt.symbolcollector.SymbolCollectorConfigurator;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.DVTNamedElementGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.ViewSet;
import ro.evvono.dvt.ui.views.ComplexFilter;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.MembersViewInput;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.ViewsUtilsCommon;
import ro.evvono.dvt.ui.views.comparators.ClassComparator;
import ro.evvono.dvt.ui.views.comparators.LabelProviderWrapperComparator;
import ro.evvono.dvt.ui.views.lazy.views.types.BaseTypesViewContributor;
import ro.evvono.dvt.ui.views.lazy.views.types.TypesViewInput;
import ro.evvono.dvt.ui.views.lazy.views.types.TypesViewInputConfigurator;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.msdldt.model.reflection.IRfAssociatedType;
import ro.evvono.msdldt.model.reflection.RfBlock;
import ro.evvono.msdldt.model.reflection.RfCovergroup;
import ro.evvono.msdldt.model.reflection.RfEnumItem;
import ro.evvono.msdldt.model.reflection.RfEnumType;
import ro.evvono.msdldt.model.reflection.RfField;
import ro.evvono.msdldt.model.reflection.RfKind;
import ro.evvono.msdldt.model.reflection.RfLibrary;
import ro.evvono.msdldt.model.reflection.RfManager;
import ro.evvono.msdldt.model.reflection.RfMembersContainer;
import ro.evvono.msdldt.model.reflection.RfMethod;
import ro.evvono.msdldt.model.reflection.RfNamedElement;
import ro.evvono.msdldt.model.reflection.RfPackage;
import ro.evvono.msdldt.model.reflection.RfProject;
import ro.evvono.msdldt.model.reflection.RfStruct;
import ro.evvono.msdldt.model.reflection.RfTypeAlias;
import ro.evvono.msdldt.model.reflection.StructKind;
import ro.evvono.msdldt.model.reflection.util.RfUtils;
import ro.evvono.msdldt.ui.editor.hyperlink.RfNamedElementActionHyperlink;

public class MSDLTypesViewContributor extends BaseTypesViewContributor {

  /**
   * Orders wrappers first by a fixed category rank and then by element name; toWrappers uses it
   * when the configurator asks for category sort.
   */
  private static class TypeCategoryComparator implements Comparator<IDVTElementWrapper> {

    /**
     * Tests run top to bottom, so actor and scenario structs are ranked before the generic
     * RfStruct test catches every other struct: an actor gets 1, a scenario 2, any other struct 3.
     * Any element matching no branch, including null, gets 100 and sorts after all known kinds.
     */
    public int category(IRfNamedElement elem) {
      if (elem instanceof RfPackage) {
        return 0;
      } else if (elem instanceof RfStruct && ((RfStruct) elem).getStructKind() == StructKind.ACTOR) {
        return 1;
      } else if (elem instanceof RfStruct
          && ((RfStruct) elem).getStructKind() == StructKind.SCENARIO) {
        return 2;
      } else if (elem instanceof RfStruct) {
        return 3;
      } else if (elem instanceof RfTypeAlias) {
        return 4;
      } else if (elem instanceof RfEnumType) {
        return 5;
      } else if (elem instanceof RfCovergroup) {
        return 6;
      } else if (elem instanceof RfField) {
        return 7;
      } else if (elem instanceof RfEnumItem) {
        return 8;
      } else if (elem instanceof RfEnumItem) {
        return 9;
      } else if (elem instanceof RfMethod) {
        return 10;
      } else if (elem instanceof RfBlock) {
        return 11;
      }
      return 100;
    }

    @Override
    public int compare(IDVTElementWrapper o1, IDVTElementWrapper o2) {
      // Both casts require each wrapped element to be an IRfNamedElement; any other type throws
      // ClassCastException.
      int cat1 = category((IRfNamedElement) o1.getRfElement());
      int cat2 = category((IRfNamedElement) o2.getRfElement());
      if (cat1 != cat2) {
        // Ranks lie between 0 and 100, so the difference cannot overflow. For example, a package
        // (0) against a method (10) gives -10, which puts the package first.
        return cat1 - cat2;
      }
      // Inside one category, names are compared with String.compareTo. This is case-sensitive, so
      // "Zeta" sorts before "alpha", and a null name throws.
      return ((IRfNamedElement) o1.getRfElement()).getName()
          .compareTo(((IRfNamedElement) o2.getRfElement()).getName());
    }

    /**
     * Two comparators are equal only when they are the same instance, which agrees with the
     * identity hash code inherited from Object.
     */
    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      return false;
    }

    @Override
    public int hashCode() {
      return super.hashCode();
    }

  }

  /**
   * Hands the base class the two label providers: one for the types tree and one for the members
   * list.
   */
  public MSDLTypesViewContributor() {
    super(new TypesViewLabelProvider(), new TypesViewMembersLabelProvider());
  }

  /**
   * Returns the project's top-level wrappers, sorted. The list is empty when the project or its
   * libraries are missing. After a cancel it holds what was gathered so far, unsorted. Any
   * exception is logged, and the list built up to that point is returned.
   */
  private List<IDVTElementWrapper> toWrappers(TypesViewInputConfigurator configurator,
      TypesViewInput input) {
    List<IDVTElementWrapper> resultList = new ArrayList<>();
    try {
      RfProject project = RfManager.getInstance().getRfProject(configurator.getProject());
      if (project == null) {
        return resultList;
      }
      Collection<RfLibrary> libraries = project.getLibraries();
      if (libraries == null) {
        return resultList;
      }
      for (RfLibrary library : libraries) {
        // Cancellation is checked once per library; within one library it is checked per child in
        // addAllChildElements.
        if (configurator.isCanceled()) {
          return resultList;
        }
        Collection<? extends RfNamedElement> childElements =
            project.getLocalTypes(library, false, configurator.hideDuplicates());
        if (childElements != null && !childElements.isEmpty()) {
          toWrappersTopElements(project, resultList, childElements, library, configurator, input);
        }
      }
      // Category sort uses TypeCategoryComparator; otherwise wrappers are sorted by their tree
      // label text through LabelProviderWrapperComparator.
      if (configurator.isCategorySort()) {
        Collections.sort(resultList, new TypeCategoryComparator());
      } else {
        Collections.sort(resultList,
            new LabelProviderWrapperComparator(getLabelProvider(resultList), true));
      }
      return resultList;

    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }

    return resultList;
  }

  /**
   * Turns one level of a library's children into top-level wrappers, each filled with its full
   * subtree. A main package gets no node of its own: its children are passed back through this
   * method, so its types show up directly at top level.
   */
  private void toWrappersTopElements(RfProject project, List<IDVTElementWrapper> resultList,
      Collection<? extends RfNamedElement> childElements, RfLibrary library,
      TypesViewInputConfigurator configurator, TypesViewInput input) {
    for (RfNamedElement element : childElements) {
      // Anonymous elements are dropped, and so are predefined elements that have no child members.
      if (element.isAnonymous() || (element.isPredefined() && element.getChildMembers() == null)) {
        continue;
      }
      boolean access;
      // The wrapper's access flag is true only for fields.
      access = element instanceof RfField;
      RfTreeElementWrapper wrapper = new RfTreeElementWrapper(element, access);
      if (element instanceof RfPackage && ((RfPackage) element).isMainPackage()) {
        if ("non-top-files".equals(library.getName())) {
          continue; // we don't want elements from 'non-top-files'
        }
        // Children of a main package are always fetched with duplicates kept, whatever
        // hideDuplicates is set to in the configurator.
        Collection<? extends RfNamedElement> childElements2 =
            project.getLocalTypes(element, false, false);
        if (childElements2 != null && !childElements2.isEmpty()) {
          toWrappersTopElements(project, resultList, childElements2, library, configurator, input);
        }
        continue;
      }
      // The label is passed as a supplier, so it is only computed if the filter asks for it. Any
      // result other than NOT_FILTERED drops the element together with its whole subtree.
      if (DVTNamedElementGUIFilterMatcher.filterElement(ViewSet.ViewName.TYPES, element,
          () -> getLabelProvider(wrapper).getText(wrapper))
          != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
        // Once the searched-element flag is true this block is skipped, so the flag stays true for
        // the rest of the walk.
        if (!input.isSearchedElementFiltered()) {
          IRfFilterableTreeAccessor view = configurator.getView();
          // Three cases. With no port search, a wrapper that matches the view's accessor sets the
          // flag. With a port search active, the flag follows whether this element or a descendant
          // has matching member names. Otherwise, for an element with local members, the flag
          // follows whether any descendant matches the accessor.
          if ((view.getTreeSearchPort() == null || view.getTreeSearchPort().isEmpty())
              && ViewsUtilsCommon.matchesAccessor(wrapper, view)) {
            input.setSearchedElementFiltered(true);
          } else if (view.getTreeSearchPort() != null && !view.getTreeSearchPort().isEmpty()) {
            input.setSearchedElementFiltered(hasFilteredSearchedPorts(project, element, view));
          } else if (element.hasLocalMembers()) {
            input.setSearchedElementFiltered(hasFilteredSearchedLocalMember(project, element, view));
          }
        }
        input.setHasGUIFilteredElements(true);
        continue;
      }
      if (!(element instanceof RfPackage)) { // exclude packages from the type count
        input.incrementNrTypes();
      }
      // The subtree is built before the wrapper is added, so nested types are counted in nrTypes
      // as the recursion reaches them.
      addAllChildElements(wrapper, project, element, configurator, input);
      resultList.add(wrapper);
    }
  }


  /**
   * Depth-first: applies the same skip and GUI-filter rules as the top level, attaches each
   * surviving child under root, then recurses into that child. Unlike the top level, it checks
   * cancellation per child and does not flatten main packages.
   */
  protected void addAllChildElements(RfTreeElementWrapper root, RfProject project,
      RfNamedElement parent, TypesViewInputConfigurator configurator, TypesViewInput input) {

    Collection<? extends RfNamedElement> childElements =
        project.getLocalTypes(parent, false, configurator.hideDuplicates());

    for (RfNamedElement element : childElements) {
      if (configurator.isCanceled()) {
        return;
      }
      if (element.isAnonymous() || (element.isPredefined() && element.getChildMembers() == null)) {
        continue;
      }
      boolean access;

      access = element instanceof RfField;
      RfTreeElementWrapper wrapper = new RfTreeElementWrapper(element, access);
      if (DVTNamedElementGUIFilterMatcher.filterElement(ViewSet.ViewName.TYPES, element,
          () -> getLabelProvider(wrapper).getText(wrapper))
          != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
        if (!input.isSearchedElementFiltered()) {
          IRfFilterableTreeAccessor view = configurator.getView();
          if ((view.getTreeSearchPort() == null || view.getTreeSearchPort().isEmpty())
              && ViewsUtilsCommon.matchesAccessor(wrapper, view)) {
            input.setSearchedElementFiltered(true);
          } else if (view.getTreeSearchPort() != null && !view.getTreeSearchPort().isEmpty()) {
            input.setSearchedElementFiltered(hasFilteredSearchedPorts(project, element, view));
          } else if (element.hasLocalMembers()) {
            input.setSearchedElementFiltered(hasFilteredSearchedLocalMember(project, element, view));
          }
        }
        input.setHasGUIFilteredElements(true);
        continue;
      }
      if (!(element instanceof RfPackage)) { // exclude packages from the type count
        input.incrementNrTypes();
      }
      // The child is attached before its own subtree is built; either order gives the same tree.
      root.addChild(wrapper);
      addAllChildElements(wrapper, project, element, configurator, input);
    }
  }

  /**
   * Returns the empty input for a missing or closed project, or one without the MSDL nature. The
   * same applies when the feature check fails. When collection yields nothing, the input is still
   * returned with any counts and GUI-filter flags set during the walk. A cancel after collection
   * discards those and returns a fresh empty input.
   */
  @Override
  public TypesViewInput getInput(TypesViewInputConfigurator inputConfigurator) {
    try {
      TypesViewInput input = TypesViewInput.emptyInput();
      IProject project = inputConfigurator.getProject();
      if (project == null || !project.isAccessible()
          || !project.hasNature("ro.evvono.msdldt.msdlnature")) {
        return input;
      }
      // Types are collected only if the DVTPlugin feature check passes for this project.
      if (!DVTPlugin.getInstance().collect().isFeatureEnabled(project, "F73646C")) {
        return input;
      }
      List<IDVTElementWrapper> wrappers = toWrappers(inputConfigurator, input);
      if (wrappers == null || wrappers.isEmpty()) {
        return input;
      }
      if (inputConfigurator.isCanceled()) {
        return TypesViewInput.emptyInput();
      }

      // A root with no element lets filterTree walk all top-level wrappers in one pass; its
      // children become the view elements.
      RfTreeElementWrapper tmpRoot = new RfTreeElementWrapper();
      tmpRoot.addChildren(wrappers);
      int matchCount = filterTree(tmpRoot, inputConfigurator);
      // A count of -1 means the view is not filtered, and the not-filtered type count is then left
      // unchanged.
      if (matchCount >= 0) {
        input.setNrNotFilteredTypes(matchCount);
      }
      // The wrappers list is sorted again with ClassComparator after filtering, replacing the
      // order toWrappers chose.
      Collections.sort(wrappers, new ClassComparator());

      // wrap the top elements under a language root node showing the type counts
      if (inputConfigurator.isShowLanguageNameAsRootElement()) {
        int nrTypes = input.getNrTypes();
        // Shows matched/total when the view is filtered, otherwise only the total. For example, 12
        // matches out of 40 types gives the view name, " [12/40", the text from formatCountLabel
        // for 40, and "]".
        String langInfo =
            new StringBuilder(String.valueOf(LanguageKind.MSDL.VIEW_NAME)).append(" [")
                .append(matchCount != -1 ? new StringBuilder(String.valueOf(matchCount)).append("/")
                    .append(nrTypes).toString() : nrTypes)
                .append(ViewsUtils.formatCountLabel("type", nrTypes, " ", "")).append("]").toString();
        IDVTElementWrapper languageWrapper = new RfTreeElementWrapper(new MSDLLanguageElement(langInfo));
        languageWrapper.addChildren(tmpRoot.getChildren());
        input.setElements(Arrays.asList(languageWrapper));

      } else {
        input.setElements(new ArrayList<>(tmpRoot.getChildren()));
      }
      return input;
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
      return TypesViewInput.emptyInput();
    }
  }

  /**
   * Returns -1 for null arguments or an unfiltered view. Otherwise it runs a ComplexFilter over
   * the tree and returns its matchCount, which leaves out nodes rejected by shouldSkipCount.
   */
  private int filterTree(RfTreeElementWrapper root, TypesViewInputConfigurator viewConfigurator) {
    if (root == null || viewConfigurator == null) {
      return -1;
    }
    if (!viewConfigurator.getView().isFiltered()) {
      return -1;
    }

    ComplexFilter filter = new ComplexFilter(viewConfigurator.getView(), true) {
      @Override
      public boolean shouldSkipCount(IDVTElementWrapper node) {
        // Element-less nodes such as the temporary root, and elements that are not named, are not
        // counted.
        if (node.getRfElement() == null) {
          return true;
        }
        if (!(node.getRfElement() instanceof RfNamedElement)) {
          return true;
        }
        RfNamedElement namedElement = (RfNamedElement) node.getRfElement();
        if (namedElement instanceof RfLibrary || namedElement instanceof RfPackage) {
          return true; // exclude packages & libraries from nr of not filtered elements count
        }
        return false;
      }
    };
    ViewsUtils.matchesFilter(root, filter, viewConfigurator.getMonitor());
    return filter.matchCount;
  }

  /**
   * True when the parent, or any descendant reached depth-first through getLocalTypes with
   * duplicates hidden, has member names matching the view's unfiltered search. It returns at the
   * first hit.
   */
  private boolean hasFilteredSearchedPorts(RfProject project, RfNamedElement parentElement,
      IRfFilterableTreeAccessor view) {
    if (ViewsUtilsCommon.unfilteredMemberNamesMatch(new RfTreeElementWrapper(parentElement), view)) {
      return true;
    }
    if (!parentElement.hasLocalMembers()) {
      return false;
    }
    Collection<? extends RfNamedElement> childElements =
        project.getLocalTypes(parentElement, false, true);
    for (RfNamedElement element : childElements) {
      if (ViewsUtilsCommon.unfilteredMemberNamesMatch(new RfTreeElementWrapper(element), view)) {
        return true;
      }
      if (hasFilteredSearchedPorts(project, element, view)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Like hasFilteredSearchedPorts, but it tests descendants against the view accessor and never
   * tests the parent itself. An element without local members gives false right away.
   */
  private boolean hasFilteredSearchedLocalMember(RfProject project, RfNamedElement parentElement,
      IRfFilterableTreeAccessor view) {
    if (!parentElement.hasLocalMembers()) {
      return false;
    }
    Collection<? extends RfNamedElement> childElements =
        project.getLocalTypes(parentElement, false, true);
    for (RfNamedElement element : childElements) {
      if (ViewsUtilsCommon.matchesAccessor(new RfTreeElementWrapper(element), view)) {
        return true;
      }
      if (hasFilteredSearchedLocalMember(project, element, view)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public LanguageKind getLanguageKind() {
    return LanguageKind.MSDL;
  }

  /**
   * Opens the wrapped named element in an editor through the hyperlink action built by RfUtils.
   * Anything other than a wrapper holding a named element is ignored, and exceptions are logged
   * rather than thrown.
   */
  @Override
  public void gotoElement(IProject project, Object wrapper) {
    try {
      if (!(wrapper instanceof RfTreeElementWrapper)) {
        return;
      }
      Object object = ((RfTreeElementWrapper) wrapper).getRfElement();
      if (object == null || !(object instanceof RfNamedElement)) {
        return;
      }
      RfNamedElementActionHyperlink actionHyperlink =
          RfUtils.createOpenAction((RfNamedElement) object, project, new Region(0, 1));
      if (actionHyperlink == null) {
        return;
      }
      actionHyperlink.open();
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }

  /**
   * Only RfTreeElementWrapper instances are handled by this contributor.
   */
  @Override
  public boolean adaptsTo(Object adapted) {
    return adapted instanceof RfTreeElementWrapper;
  }

  /**
   * Checks that the specified element wraps a reflection element other than the language root
   * or a library, and that its label matches the pattern.
   *
   * @param element
   * @param referenceData
   * @param matcher
   * @return true if the given element should be shown in the types based types dialog
   */
  @Override
  public boolean isSelectable(Object element, Object referenceData, StringMatcher matcher) {
    if (!(element instanceof RfTreeElementWrapper)) {
      return false;
    }
    // The language root node and library nodes are never selectable, whatever the matcher says.
    Object rfElement = ((IDVTElementWrapper) element).getRfElement();
    if (rfElement == null) {
      return false;
    }
    if (rfElement instanceof MSDLLanguageElement) {
      return false;
    }
    if (rfElement instanceof RfLibrary) {
      return false;
    }
    // A null matcher accepts every remaining element; otherwise the tree label text must match.
    if (matcher != null
        && !ViewsUtils.matches(matcher, getLabelProvider(element).getText(element))) {
      return false;
    }
    return true;
  }

  /**
   * Accepts either a wrapper or a raw element. When the element has an associated type, that
   * type's members are listed instead; for example, a field whose associated type is a struct
   * shows the struct's members. Elements that are not RfMembersContainer give an empty list with
   * the flag false.
   */
  @Override
  public MembersViewInput getMembersInput(Object wrapper, StringMatcher stringMatcher) {
    MembersViewInput emptyResult = new MembersViewInput(Collections.emptyList(), false);
    if (wrapper == null) {
      return emptyResult;
    }
    Object rfElement;
    if (wrapper instanceof IDVTElementWrapper) {
      rfElement = ((IDVTElementWrapper) wrapper).getRfElement();
    } else {
      rfElement = wrapper;
    }
    if (!(rfElement instanceof RfNamedElement)) {
      return emptyResult;
    }
    RfNamedElement namedElemet = (RfNamedElement) rfElement;
    List<IDVTElementWrapper> elements = new ArrayList<>();
    if (namedElemet instanceof IRfAssociatedType
        && ((IRfAssociatedType) namedElemet).getAssociatedType() != null) {
      // The associated type must be an RfNamedElement, or this cast throws.
      namedElemet = (RfNamedElement) ((IRfAssociatedType) namedElemet).getAssociatedType();
    }
    // The AtomicBoolean acts as a mutable out-parameter, so collectMatchingMembers can report
    // GUI-filtered members.
    AtomicBoolean hasGUIFilteredMembers = new AtomicBoolean(false);
    if (namedElemet instanceof RfMembersContainer) {
      Collection<RfNamedElement> members = namedElemet.getChildMembers();
      collectMatchingMembers(elements, members, stringMatcher, hasGUIFilteredMembers);
    }
    return new MembersViewInput(elements, hasGUIFilteredMembers.get());
  }

  /**
   * Leaves out nested types (structs, packages, enum types), blocks, anonymous elements, and
   * predefined elements without children. It keeps members whose members-view label matches
   * stringMatcher and that pass the TYPES_MEMBERS GUI filter. Only members rejected by the GUI
   * filter set the flag.
   */
  private void collectMatchingMembers(Collection<IDVTElementWrapper> result,
      Iterable<? extends RfNamedElement> members, StringMatcher stringMatcher,
      AtomicBoolean hasGUIFilteredElements) {
    if (members == null) {
      return;
    }

    Iterator<? extends RfNamedElement> membersIterator = members.iterator();
    while (membersIterator.hasNext()) {
      RfNamedElement element = membersIterator.next();
      if (element.isAnonymous() || element instanceof RfBlock
          || (element.isPredefined() && element.getChildMembers() == null)
          || element instanceof RfStruct || element instanceof RfPackage
          || element instanceof RfEnumType) {
        continue;
      }
      boolean access;
      access = element instanceof RfField;
      IDVTElementWrapper elementWrapper = new RfTreeElementWrapper(element, access);
      // The text match runs first, so members that fail it never set the GUI-filtered flag. The
      // GUI filter's label supplier uses the tree label provider, not the members one.
      if (!ViewsUtils.matches(stringMatcher,
          getMembersViewLabelProvider().getText(elementWrapper))) {
        continue;
      }
      if (DVTNamedElementGUIFilterMatcher.filterElement(ViewSet.ViewName.TYPES_MEMBERS, element,
          () -> getLabelProvider(elementWrapper).getText(elementWrapper))
          != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
        hasGUIFilteredElements.set(true);
        continue;
      }
      result.add(elementWrapper);
    }
  }

  /**
   * Unlike gotoElement, no region is given and exceptions are not caught here.
   */
  @Override
  public void gotoSelectedMember(IProject project, IDVTElementWrapper element) {
    if (element == null) {
      return;
    }
    Object elem = element.getRfElement();
    if (!(elem instanceof RfNamedElement)) {
      return;
    }
    RfNamedElementActionHyperlink openAction =
        RfUtils.createOpenAction((IRfNamedElement) elem, project, null);
    if (openAction == null) {
      return;
    }
    openAction.open();
  }

  /**
   * Kind lookup for an element is delegated to RfKind.of.
   */
  @Override
  protected IRfKind getKind(IRfNamedElement e) {
    return RfKind.of(e);
  }

  /**
   * Returns null for every kind value string.
   */
  @Override
  public IRfKind getKind(String rfKindValue) {
    return null;
  }

  /**
   * Returns null rather than a list, so this contributor supplies no symbol-collector
   * prerequisites.
   */
  @Override
  public List<ISymbolCollectorPrerequisite> getSymbolsPrerequisites(
      SymbolCollectorConfigurator configurator) {
    return null;
  }

}
