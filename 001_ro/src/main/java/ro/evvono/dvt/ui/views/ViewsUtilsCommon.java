package ro.evvono.dvt.ui.views;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.PatternSyntaxException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.ILabelProvider;

import ro.evvono.dvt.diagrams.wave.IDVTWaveView;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.views.IRfFilterableTreeAccessor;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.search.text.ILineElement;
import ro.evvono.dvt.ui.views.config.db.IDVTXConfigDBLabelProviderCommon;
import ro.evvono.dvt.ui.views.interpreter.DVTXInterpreterViewsLabelProvider;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.utils.DVTStringBuilder;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.SpecialStringMatcher;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * Common helpers shared by views.
 */
public abstract class ViewsUtilsCommon
{
  public static final String lazyPortsViewName = "ro.evvono.dvt.ui.views.lazydesignhierarchy.LazyDesignHierarchyPortsView";
  public static final String scenarioCoverageViewName = "ro.evvono.pssdt.coverage.ScenarioCoverageView";

  public static final StringMatcher[] emptyMatchers = new StringMatcher[0];
  public static final boolean[] emptyStrictness = new boolean[0];

  public static final Set<String> allViewClassNames = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
      "ro.evvono.dvt.ui.views.RefactoringConnectView",
      "ro.evvono.dvt.ui.views.LazyDesignHierarchyView",
      "ro.evvono.dvt.ui.views.TraceConnectionsView",
      ViewsUtilsCommon.lazyPortsViewName,
      ViewsUtilsCommon.scenarioCoverageViewName,
      "ro.evvono.dvt.ui.views.TraceConnectionsPortsView",
      "ro.evvono.dvt.ui.views.TypesView",
      "ro.evvono.dvt.ui.views.TypesMembersView",
      "ro.evvono.dvt.ui.views.UVMSequenceTreeView",
      "ro.evvono.dvt.ui.views.UVMComponentsHierarchyView",
      "ro.evvono.dvt.ui.views.VerificationHierarchyView",
      "ro.evvono.dvt.ui.views.VerificationHierarchyPortsView",
      "ro.evvono.dvt.ui.views.TypeHierarchyView",
      "ro.evvono.dvt.ui.views.MacrosView",
      "ro.evvono.dvt.ui.views.ChecksView",
      "ro.evvono.dvt.ui.views.CoverageView",
      "ro.evvono.dvt.ui.views.LayersView",
      "ro.evvono.dvt.ui.views.CallHierarchyView",
      "ro.evvono.dvt.tests.ui.views.HidHolderView",
      "ro.evvono.dvt.ui.views.CompileOrderView",
      "ro.evvono.dvt.ui.views.templates.CodeTemplatesView",
      "ro.evvono.dvt.ui.views.IntrpProfilerView",
      "ro.evvono.dvt.ui.views.RegistersView",
      "ro.evvono.dvt.ui.views.FactoryOverridesView",
      "ro.evvono.dvt.ui.views.ConfigDBView",
      "ro.evvono.dvt.ui.views.WaveViewerSignalTableView",
      "ro.evvono.dvt.ui.views.PowerDomainView",
      "ro.evvono.dvt.ui.views.WaveViewerLeftSignalsPanelView",
      "ro.evvono.dvt.ui.views.WaveViewerLeftSignalsInstancesPanelView",
      "ro.evvono.dvt.ui.views.InspectView")));

  public static final Set<String> treeViewClassNames = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
      ViewsUtilsCommon.lazyPortsViewName,
      "ro.evvono.dvt.ui.views.TraceConnectionsPortsView",
      "ro.evvono.dvt.ui.views.TypesView",
      "ro.evvono.dvt.ui.views.TypesMembersView",
      "ro.evvono.dvt.ui.views.UVMSequenceTreeView",
      "ro.evvono.dvt.ui.views.UVMComponentsHierarchyView",
      "ro.evvono.dvt.ui.views.VerificationHierarchyView",
      "ro.evvono.dvt.ui.views.VerificationHierarchyPortsView",
      "ro.evvono.dvt.ui.views.TypeHierarchyView",
      "ro.evvono.dvt.ui.views.MacrosView",
      "ro.evvono.dvt.ui.views.ChecksView",
      "ro.evvono.dvt.ui.views.CoverageView",
      "ro.evvono.dvt.ui.views.LayersView",
      "ro.evvono.dvt.ui.views.CallHierarchyView",
      "ro.evvono.dvt.tests.ui.views.HidHolderView",
      "ro.evvono.dvt.ui.views.CompileOrderView",
      "ro.evvono.dvt.ui.views.templates.CodeTemplatesView",
      "ro.evvono.dvt.ui.views.WaveViewerSignalTableView",
      "ro.evvono.dvt.ui.views.RegistersView",
      "ro.evvono.dvt.ui.views.PowerDomainView")));

  /**
   * Orders elements by name; null names come first.
   */
  public static final Comparator<IRfNamedElement> elementNameComparator = new Comparator()
  {
    // Null elements and elements with null names are treated the same and sort before all named
    // elements.
    public int compareNames(IRfNamedElement e1, IRfNamedElement e2)
    {
      if ((nameOf(e1) == null) && (nameOf(e2) == null))
        return 0;
      if (nameOf(e1) == null)
        return -1;
      if (nameOf(e2) == null)
        return 1;
      return nameOf(e1).compareTo(nameOf(e2));
    }

    private String nameOf(final IRfNamedElement element)
    {
      return (element == null) ? null : element.getName();
    }

    @Override
    public int compare(Object o1, Object o2)
    {
      // The raw Comparator casts its arguments, so non-IRfNamedElement objects throw
      // ClassCastException.
      return compareNames((IRfNamedElement) o1, (IRfNamedElement) o2);
    }
  };

  /**
   * Returns a new {@link StringMatcher} if the given filter is neither null nor blank, otherwise null.
   */
  public static StringMatcher createMatcher(String filter, boolean caseSensitive, boolean wholeWord)
  {
    if ((filter == null) || filter.trim().isEmpty())
      return null;

    // Plain identifiers without a trailing "$" use the word-based StringMatcher. Anything else,
    // such as wildcards or regex characters, goes to SpecialStringMatcher.
    if (DVTStringUtil.isJavaIdentifier(filter) && !filter.endsWith("$"))
      return new StringMatcher(filter, caseSensitive, wholeWord);

    return SpecialStringMatcher.make(filter, caseSensitive, wholeWord);
  }

  /**
   * Returns true if the text matches the matcher; a null matcher or a null text always matches.
   */
  public static boolean matches(StringMatcher matcher, String text)
  {
    boolean matches = false;
    try
    {
      if ((matcher == null) || (text == null))
        matches = true;
      else
      {
        String lpPath = matcher.getPattern();

        // Special matchers test the whole text. Plain matchers are tried against each identifier
        // word, so the pattern "addr" matches the text "a.addr[3]".
        if (matcher instanceof SpecialStringMatcher)
        {
          matches = matcher.match(text);
        }
        else
        {
          // true if any identifier word of the text matches the pattern
          matches = matchesAnyWord(lpPath, text);
        }
      }
    }
    catch (PatternSyntaxException e)
    {
      // invalid pattern: no match
    }
    catch (Exception e)
    {
      DVTLogger.INSTANCE.logError(e);
    }
    return matches;
  }

  private static boolean matchesAnyWord(String filter, String text)
  {
    boolean matches = false;
    StringBuilder word = new StringBuilder();
    // A word is a maximal run of Java identifier characters. Other characters split words, and the
    // first matching word ends the scan.
    for (int i = 0; i < text.length(); i++)
    {
      if (Character.isJavaIdentifierPart(text.charAt(i)))
      {
        word.append(text.charAt(i));
      }
      else
      {
        if (word.length() > 0)
        {
          matches = DVTStringUtil.matchesWithFlags(word.toString(), filter, 14);
          if (matches)
          {
            return matches;
          }
          word.delete(0, word.length());
        }
      }
    }
    // The last word has no separator after it, so it is tested after the loop.
    if (word.length() > 0)
    {
      matches = DVTStringUtil.matchesWithFlags(word.toString(), filter, 14);
    }
    return matches;
  }

  /**
   * Returns prefix + name + suffix, where name gets a trailing "s" when count is not 1.
   * A null or empty prefix or suffix is left out.
   */
  public static String formatCountLabel(String name, int count, String prefix, String suffix)
  {
    StringBuilder builder;

    if ((prefix != null) && !prefix.isEmpty())
      builder = new StringBuilder(prefix);
    else
      builder = new StringBuilder();

    // The plural is formed only by appending "s": count 0 gives "items", 1 gives "item", 2 gives
    // "items".
    builder.append((count != 1) ? (name + "s") : name);

    if ((suffix != null) && !suffix.isEmpty())
      builder.append(suffix);

    return builder.toString();
  }

  /**
   * Checks if an element is filtered by a filter.
   *
   * @param wrapper the wrapper to check
   * @param filter the filter that will be applied
   * @return true if this wrapper is filtered out
   */
  public static boolean matchesFilter(final IDVTElementWrapper wrapper, final ComplexFilter filter)
  {
    return matchesFilterRecursive(wrapper, filter, false, new NullProgressMonitor());
  }

  public static boolean matchesFilter(
                                      IDVTElementWrapper wrapper,
                                      ComplexFilter filter,
                                      IProgressMonitor monitor)
  {
    return matchesFilterRecursive(wrapper, filter, false, monitor);
  }

  /**
   * Checks if a wrapper matches the given search filter and recursively filters its children.
   *
   * @param wrapper the top level wrapper to be matched with the filter
   * @param filter the filter that will be applied to all descendants
   * @param foundInTest if true, filtered-out children are marked as filtered instead of being removed
   * @param monitor the progress monitor used for cancellation
   * @return true if this wrapper is filtered out
   */
  public static boolean matchesFilterRecursive(final IDVTElementWrapper wrapper, final ComplexFilter filter, boolean foundInTest,
      final IProgressMonitor monitor)
  {
    // Without search segments or a port pattern nothing is filtered, so the result is "filtered
    // out" for every wrapper. This relies on the inverted meaning of the return value.
    if (!hasActiveSearch(filter))
      return true;

    // Cancellation returns "not filtered", so a half-finished pass never hides elements.
    if (ViewsUtils.isUpdateCancelled(filter))
      return false;

    if (monitor.isCanceled())
      return false;

    if (wrapper == null)
      return false;

    // direct wrapper element filtering: based on wrapper label
    boolean hasMatchingParentOrSelf = matchesAccessor(wrapper, filter.accessor);
    // With checkMembers the element itself counts only if both its label and one of its member
    // names match.
    if (filter.checkMembers)
      hasMatchingParentOrSelf = hasMatchingParentOrSelf && memberNamesMatch(wrapper, filter.accessor);

    boolean hasMatchingChildren = false;
    boolean stopATestMatchedByLabelChildren = false;
    // With stopAtMatch, the children of a label-matched element are neither searched nor pruned.
    if(filter.stopAtMatch && hasMatchingParentOrSelf)
    {
      stopATestMatchedByLabelChildren = true;
    }

    List<IDVTElementWrapper> children = wrapper.getAllChildren();

    // children search
    if (!stopATestMatchedByLabelChildren && (children != null))
    {
      Iterator<IDVTElementWrapper> it = children.iterator();
      while (it.hasNext())
      {
        if (ViewsUtils.isUpdateCancelled(filter))
          return false;

        if (monitor.isCanceled())
          return false;

        IDVTElementWrapper child = it.next();
        if (child == null)
          continue;

        // The flag is reset before recursing, so a child left over from an earlier filtered pass
        // becomes visible again unless it is filtered this time.
        child.setAdditionalInfo(IDVTElementWrapper.Attribute.IS_FILTERED, false);

        // filtered-out children are either marked as filtered or removed from the children list
        boolean matchesFilter = matchesFilterRecursive(child, filter, foundInTest, monitor);
        if (matchesFilter)
        {
          // In foundInTest mode the tree keeps its structure and only the flag changes. Otherwise
          // the child is removed from the list returned by getAllChildren through the iterator,
          // which avoids a ConcurrentModificationException.
          if (foundInTest)
            child.setAdditionalInfo(IDVTElementWrapper.Attribute.IS_FILTERED, true);
          else
            it.remove();
        }
        else
        {
          wrapper.setAdditionalInfo(IDVTElementWrapper.Attribute.HAS_CHILDREN, true);
        }

        hasMatchingChildren = hasMatchingChildren || !matchesFilter;
      }
    }

    if (ViewsUtils.isUpdateCancelled(filter))
      return false;

    if (monitor.isCanceled())
      return false;

    if (hasMatchingParentOrSelf)
    {
      wrapper.setAdditionalInfo(IDVTElementWrapper.Attribute.MATCH, "*");
      // isCounted keeps a wrapper from being counted twice in matchCount when it is filtered more
      // than once.
      if (!filter.isCounted(wrapper))
        filter.matchCount++;
    }

    boolean shouldDisplay = hasMatchingChildren || hasMatchingParentOrSelf;

    boolean searchBasedFilterCheckVisibility = shouldDisplay;

    {
      // "Updating..." placeholder elements are never displayed while a filter is applied
      if (wrapper.getRfElement() instanceof IRfNamedElement)
      {
        IRfNamedElement wrappedElement = (IRfNamedElement) wrapper.getRfElement();
        // Placeholder nodes are hidden even when they match. A null name is not a placeholder.
        String wrappedName = wrappedElement.getName();
        searchBasedFilterCheckVisibility = searchBasedFilterCheckVisibility && !((wrappedName != null) && wrappedName.contains("Updating..."));
      }
    }

    // The result is inverted: true means the wrapper is filtered out.
    return !searchBasedFilterCheckVisibility;
  }

  /**
   * Checks if the filter has search segments or a not-empty port pattern.
   *
   * @param filter the filter
   * @return true if the filter has an active search
   */
  private static boolean hasActiveSearch(final ComplexFilter filter)
  {
    if ((filter == null) || (filter.accessor == null))
      return false;

    if (filter.accessor.getTreeSearchSegments() == null)
      return false;

    if ((filter.accessor.getTreeSearchSegments().length == 0)
        && ((filter.accessor.getTreeSearchPort() == null) || (filter.accessor.getTreeSearchPort().isEmpty())))
      return false;

    return true;
  }

  public static boolean matchesAccessor(Object e, IRfFilterableTreeAccessor treeAccessor)
  {
    final StringMatcher[] segments = treeAccessor.getTreeSearchSegments();
    final boolean[] strictness = treeAccessor.getTreeSearchStrictness();
    final ILabelProvider labelProvider = treeAccessor.getTreeLabelProvider();
    UpdateJob updateJob = treeAccessor.getUpdateJob();

    return matchesLabels(e, labelProvider, segments, strictness, updateJob, 1);
  }

  public static boolean matchesLabels(Object e, ILabelProvider labelProvider, StringMatcher[] segments, boolean[] strictness, UpdateJob updateJob,
      int columnsCount)
  {
    final int nSegments = segments.length;

    // Segments are matched from the last one backwards while walking up the parent chain, so the
    // last segment must match the element itself or one of its ancestors, and earlier segments
    // must match ancestors above that.
    boolean foundSegment = false;
    Object lastMatchedElement = null;
    int lastMatchedSegment = nSegments;
    int currentSegment = nSegments - 1;

    while (true)
    {
      // Checked on every iteration so a long climb up the tree stops as soon as the update job
      // check succeeds. In that case the result is "no match".
      if (ViewsUtils.isCanceled(updateJob))
        return false;

      // All segments were consumed. This is the only path that reports a match.
      if (currentSegment < 0)
        return true;

      if (e == null)
        return false;

      StringMatcher segment = segments[currentSegment];
      if (segment == null)
        return false;

      /*
       * Look for a column that matches the current segment.
       * This implementation matches a segment in any of the columns.
       */
      String label = "";
      foundSegment = false;

      // A segment counts as found if any column label matches it. With columnsCount 1 only column
      // 0 is tried.
      for (int column = 0; column < columnsCount; ++column)
      {
        if (labelProvider instanceof DVTXInterpreterViewsLabelProvider)
        {
          label = ((DVTXInterpreterViewsLabelProvider) labelProvider).getColumnLabel(e, column);
        }
        else
        {
          if (labelProvider instanceof DVTBaseLabelProvider)
            label = ((DVTBaseLabelProvider) labelProvider).getColumnText(e, column);
          else
            label = labelProvider.getText(e);
        }

        // null labels of config DB label providers are skipped
        {
          if (labelProvider instanceof IDVTXConfigDBLabelProviderCommon)
          {
            if (label == null)
              continue;
          }
        }

        // The assignment is intended: foundSegment keeps the result of the last column tried,
        // which is the matching column when the loop breaks.
        if (foundSegment = matches(segment, label))
          break;
      }

      if (foundSegment)
      {
        // A non-strict match records a restart point: if a later strict segment fails, matching
        // resumes from this segment one level further up the tree.
        if (strictness[currentSegment] == false)
        {
          lastMatchedElement = e;
          lastMatchedSegment = currentSegment;
        }
        currentSegment--;
      }
      else if (strictness[currentSegment] == true)
      {
        // A strict segment must match at the current level. If it does not, matching backtracks to
        // the last non-strict match, or fails when there is none.
        if ((lastMatchedSegment < nSegments) && (lastMatchedElement != null))
        {
          currentSegment = lastMatchedSegment;
          e = lastMatchedElement;
        }
        else
        {
          return false;
        }
      }
      // Every outcome except a failed strict segment moves one level up. After a backtrack the
      // move starts from the restart element, so the search continues above it.
      e = parentOf(e);
    }
  }

  private static Object parentOf(Object treeElement)
  {
    Object parent = null;
    if (treeElement instanceof IDVTElementWrapper)
    {
      IDVTElementWrapper wrapper = (IDVTElementWrapper) treeElement;
      parent = wrapper.getParent();
    }
    else
    {
      if (treeElement instanceof ILineElement)
      {
        ILineElement linedElement = (ILineElement) treeElement;
        parent = linedElement.getValue();
      }
      else if (treeElement instanceof org.eclipse.core.resources.IResource)
      {
        IResource res = (IResource) treeElement;
        parent = res.getParent();
      }
      else if (treeElement instanceof TreePath)
      {
        TreePath p = (TreePath) treeElement;
        parent = p.getParentPath();
      }
    }

    return parent;
  }

  private static boolean memberNamesMatch(IDVTElementWrapper wrapper, IRfFilterableTreeAccessor treeAccessor)
  {
    if ((wrapper == null) || (treeAccessor == null))
      return false;

    if (ViewsUtils.isCanceled(treeAccessor.getUpdateJob()))
      return false;

    String expr = treeAccessor.getTreeSearchPort();
    List<String> portNames = treeAccessor.getMemberNames(wrapper);

    // An empty port pattern accepts every wrapper. It is checked after fetching the names, unlike
    // in unfilteredMemberNamesMatch.
    if ((expr == null) || expr.isEmpty())
      return true;

    if ((portNames == null) || portNames.isEmpty())
      return false;

    // Port patterns are always case sensitive and never whole-word.
    StringMatcher matcher = createMatcher(expr, true, false);

    for (String element : portNames)
    {
      if (ViewsUtils.isCanceled(treeAccessor.getUpdateJob()))
        return false;

      if (matches(matcher, element))
        return true;
    }

    return false;
  }

  public static boolean unfilteredMemberNamesMatch(IDVTElementWrapper wrapper, IRfFilterableTreeAccessor treeAccessor)
  {
    if ((wrapper == null) || (treeAccessor == null))
      return false;

    if (ViewsUtils.isCanceled(treeAccessor.getUpdateJob()))
      return false;

    String expr = treeAccessor.getTreeSearchPort();

    if ((expr == null) || expr.isEmpty())
      return true;

    List<String> portNames = treeAccessor.getUnfilteredMemberNames(wrapper);

    if ((portNames == null) || portNames.isEmpty())
      return false;

    StringMatcher matcher = createMatcher(expr, true, false);

    for (String element : portNames)
    {
      if (ViewsUtils.isCanceled(treeAccessor.getUpdateJob()))
        return false;

      if (matches(matcher, element))
        return true;
    }

    return false;
  }

  public static boolean portNamesMatch(TreePath treePath, IRfFilterableTreeAccessor treeAccessor)
  {
    if ((treePath == null) || (treeAccessor == null))
      return false;

    if (ViewsUtils.isCanceled(treeAccessor.getUpdateJob()))
      return false;

    String expr = treeAccessor.getTreeSearchPort();
    List<? extends IRfNamedElement> ports = null;

    /*
     * Wave views supply variable names instead of ports.
     */
    {
      if (treeAccessor instanceof IDVTWaveView)
      {
        List<String> portNames = null;
        IDVTWaveView waveView = (IDVTWaveView) treeAccessor;
        portNames = waveView.getScopeVariableNames(treePath);

        // The variable names are fetched before the empty pattern check, so getScopeVariableNames
        // runs even when every path is accepted.
        if ((expr == null) || expr.isEmpty())
          return true;

        if ((portNames == null) || portNames.isEmpty())
          return false;

        StringMatcher matcher = createMatcher(expr, true, false);
        for (String element : portNames)
        {
          if (ViewsUtils.isCanceled(treeAccessor.getUpdateJob()))
            return false;

          if (matches(matcher, element))
            return true;
        }

        return false;
      }
      else
      {
        ports = treeAccessor.getPorts(treePath);
      }
    }

    if ((expr == null) || expr.isEmpty())
      return true;

    if ((ports == null) || ports.isEmpty())
      return false;

    StringMatcher matcher = createMatcher(expr, true, false);

    for (IRfNamedElement element : ports)
    {
      if (ViewsUtils.isCanceled(treeAccessor.getUpdateJob()))
        return false;

      String name = element.getName();
      // The pattern is tested against the decorated name, so "[iS] " and "[S] " prefixes can be
      // matched. The incremental shallow state takes precedence.
      if (element.isIncrementalShallowCompiled())
        name = "[iS] " + name;
      else if (element.isShallowCompiled())
        name = "[S] " + name;

      if (matches(matcher, name))
        return true;
    }

    return false;
  }

  /**
   * Checks if an element is filtered by a search filter.
   *
   * @param elementWrapper the element to check
   * @param labelProvider the wrapper's label provider
   * @param updateJob not used by the filtering
   * @param segments the filter segments
   * @param filterStrictness selected filter strictness
   * @return true if the element is filtered out
   */
  public static boolean matchesSegments(IDVTElementWrapper elementWrapper, DVTBaseLabelProvider labelProvider, UpdateJob updateJob,
      StringMatcher[] segments, boolean[] filterStrictness)
  {
    return matchesSegments(elementWrapper, labelProvider, updateJob, segments, filterStrictness, false);
  }

  public static boolean matchesSegments(IDVTElementWrapper elementWrapper, final DVTBaseLabelProvider labelProvider, final UpdateJob updateJob,
      final StringMatcher[] segments,
      final boolean[] filterStrictness, boolean matchesName)
  {
    // Without segments the element is reported as filtered out, the same convention as
    // hasActiveSearch.
    if ((segments == null) || (segments.length == 0))
      return true;

    // adapt element to filter
    final IRfFilterableTreeAccessor treeAccessor;
    {
      // The adapter has no port pattern and no update job, so neither the member check nor job
      // cancellation applies.
      treeAccessor = new IRfFilterableTreeAccessor()
      {

        @Override
        public boolean[] getTreeSearchStrictness()
        {
          return filterStrictness;
        }

        @Override
        public StringMatcher[] getTreeSearchSegments()
        {
          return segments;
        }

        @Override
        public String getTreeSearchPort()
        {
          return null;
        }

        @Override
        public ILabelProvider getTreeLabelProvider()
        {
          return labelProvider;
        }

        @Override
        public List<String> getMemberNames(IDVTElementWrapper wrapper)
        {
          return null;
        }

        @Override
        public boolean isFiltered()
        {
          return false;
        }

        @Override
        public UpdateJob getUpdateJob()
        {
          return null;
        }
      };
    }

    // foundInTest is false here, so children that do not match are removed from the wrapper's
    // child list.
    return matchesFilter(elementWrapper, new ComplexFilter(treeAccessor, false, matchesName));
  }

  /**
   * Checks the update job of the filter's tree accessor.
   *
   * @param filter the filter
   * @return the job check result for the accessor's update job
   */
  public static boolean isUpdateCancelled(final ComplexFilter filter)
  {
    return ViewsUtils.isCanceled(filter.accessor.getUpdateJob());
  }

  public static boolean hasMultipleNatures(IProject selectedProject)
  {
    try
    {
      if ((selectedProject == null) || !selectedProject.isAccessible())
        return false;

      String[] okNatures = { "ro.evvono.vlogdt.VlogNature",
          "ro.evvono.edt.enature",
          "ro.evvono.vhdldt.VhdlNature",
          "ro.evvono.slndt.slnnature",
          "ro.evvono.msdldt.msdlnature",
          "ro.evvono.pssdt.pssnature",
          "ro.evvono.dvt.cdt.cppextnature" };

      int naturesFound = 0;

      for (String nature : okNatures)
      {
        if (selectedProject.hasNature(nature))
          naturesFound++;

        // The method returns as soon as a second listed nature is found. Natures not in this list
        // are ignored.
        if (naturesFound == 2)
          return true;
      }
    }
    catch (Exception e)
    {
      DVTLogger.INSTANCE.logError(e);
    }
    return false;
  }

  /**
   * Filters and may refresh the view.
   *
   * @param filterable the view
   * @param events build events
   * @param force if true the events are delivered to the view even when it is filtered
   */
  public static void refreshView(IDVTView filterable, BuildEvents events, boolean force)
  {
    boolean resume = ViewsUtils.isViewUsable(filterable);
    // The filtered flag is set before delivery. With force, events reach the view even when it is
    // marked filtered.
    filterable.setFiltered(!resume);

    if (resume || force)
    {
      filterable.onBuildEvent(events);
    }
  }

  /**
   * Returns the last size characters of the input, prepending
   * ellipsis when the input is longer
   *
   * @param input any string
   * @param size the size of the elipsed result
   * @return a potential elipsed string
   */
  public static String tailOf(String input, int size)
  {
    String string = input;
    if ((string == null) || string.isEmpty())
      return string;
    // Any negative size gives an empty result. Size 0 on a non-empty input gives just "...".
    if (size <= -1)
      return "";
    if (string.length() > size)
    {
      // With input "abcdef" and size 3 the result is "...def", which is 6 characters long: the
      // ellipsis is added on top of size.
      int start = string.length() - size;
      String stringElided = string.substring(start, string.length());
      string = "..." + stringElided;
    }
    return string;
  }

  /**
   * Returns an abbreviated string from input. If the input is already
   * short enough returns all of it. It can remove newlines if flattenLF is true.
   *
   * @param input any string
   * @param size the size of the elipsed result
   * @param flattenLF if true new lines are removed from the input
   * @return a potential elipsed string
   */
  public static String abbreviateText(String input, int size, boolean flattenLF)
  {
    String result = "";
    if ((input == null) || input.isEmpty())
      return result;
    if (flattenLF)
      result = DVTStringUtil.replaceAll2(DVTStringUtil.newlinePattern, input, " ");
    else
      result = input;
    // The length is checked after newlines are flattened. With size 3, "abcdef" becomes "abc...".
    // A negative size makes substring throw.
    if (result.length() > size)
    {
      result = result.substring(0, size) + "...";
    }
    return result;
  }

  /**
   * Returns a chain of node labels by traversing the parents. No color or decorations.
   */
  public static String joinPathNames(Object path, String delim, final ViewsUtils.ITreePathAccessor<Object> keyPathAccessor)
  {
    DVTStringBuilder sb = new DVTStringBuilder();
    appendPathNames(path, sb, delim, keyPathAccessor);
    if (sb.getCharCount() == 0)
    {
      return "";
    }
    return sb.toString();
  }

  private static void appendPathNames(Object path, DVTStringBuilder sb, String delim, final ViewsUtils.ITreePathAccessor<Object> keyPathAccessor)
  {
    if ((path == null) || (keyPathAccessor == null))
      return;
    String name = keyPathAccessor.getNameForPath(path);
    // The walk stops at the first ancestor whose name is null or empty, even if ancestors above it
    // have names.
    if ((name == null) || name.isEmpty())
      return;
    Object parentPath;

    // Names are appended child first, so with delim "/" the result for a leaf under "top" reads
    // "leaf/top".
    if (sb.getCharCount() != 0)
      sb.append(delim);
    sb.append(name);

    // Only TreePath and IDVTElementWrapper have their parents followed. Any other object
    // contributes just its own name.
    if (path instanceof TreePath)
    {
      parentPath = ((TreePath) path).getParentPath();
      appendPathNames(parentPath, sb, delim, keyPathAccessor);
    }
    else
    {
      if (path instanceof IDVTElementWrapper)
      {
        parentPath = ((IDVTElementWrapper) path).getParent();
        appendPathNames(parentPath, sb, delim, keyPathAccessor);
      }
    }
  }
}
