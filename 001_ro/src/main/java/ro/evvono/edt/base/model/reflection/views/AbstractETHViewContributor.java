/*
 * Supplies one language's type hierarchy view with content: either a flat, filtered member list of
 * a struct or a tree of struct and struct-layer wrappers, and turns selected rows back into editor
 * navigation actions and history items. getInput is the entry point. It validates the history item
 * and the project, then uses filterMembers → getMembersData → wrapElements for expand-all mode, or
 * getHierarchyData → getHierarchy → addChildStructs/addChildStructsMarked → removeUnmatched
 * otherwise. Subclasses supply the plugin config, document access and whether supertypes, subtypes
 * or both are shown. getInput resets the shared filteredOut flag, wrapElements may set it, and
 * THViewInput reports it; labelProvider serves both display and all name matching.
 */
package ro.evvono.edt.base.model.reflection.views;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.editor.IDVTEditor;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.DVTNamedElementGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.ViewSet;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.UpdateJob;
import ro.evvono.dvt.ui.views.UpdateViewEvent;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.typehierarchy.GotoDataContainer;
import ro.evvono.dvt.ui.views.typehierarchy.ITHViewContributor;
import ro.evvono.dvt.ui.views.typehierarchy.THViewInput;
import ro.evvono.dvt.ui.views.typehierarchy.THViewInputConfigurator;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.Determinant;
import ro.evvono.edt.base.model.reflection.FullName;
import ro.evvono.edt.base.model.reflection.IRfAssociatedType;
import ro.evvono.edt.base.model.reflection.IRfScope;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfField;
import ro.evvono.edt.base.model.reflection.RfListType;
import ro.evvono.edt.base.model.reflection.RfMethod;
import ro.evvono.edt.base.model.reflection.RfMethodLayer;
import ro.evvono.edt.base.model.reflection.RfModule;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfStructLayer;
import ro.evvono.edt.base.model.reflection.RfTemplateStructInstance;
import ro.evvono.edt.base.model.reflection.RfVar;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedStruct;
import ro.evvono.edt.base.model.reflection.util.NullProtectedList;
import ro.evvono.edt.base.model.reflection.util.RfUtils;
import ro.evvono.edt.base.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.edt.base.ui.editor.AbstractEEditor;
import ro.evvono.edt.base.ui.editor.hyperlink.RfNamedElementActionHyperlink;
import ro.evvono.edt.base.ui.editor.override.OverrideMethodsUtils;

public abstract class AbstractETHViewContributor
  implements ITHViewContributor
{
  /**
   * Orders elements by String.compareTo on getName, so the order is case-sensitive: "Zeta" sorts
   * before "alpha". As a raw Comparator it accepts any Object, and a non-RfNamedElement fails with
   * ClassCastException in compare.
   */
  private static class LexicalSorter
    implements Comparator
  {
    public int compareByName( RfNamedElement o1, RfNamedElement o2 )
    {
      return ( o1.getName() ).compareTo( o2.getName() );
    }

    @Override
    public int compare( Object o1, Object o2 )
    {
      return compareByName( (RfNamedElement) o1, (RfNamedElement) o2 );
    }
  }

  /**
   * getPluginConfig is called from this field initializer while the object is still being
   * constructed, so subclass implementations must not rely on their own instance fields being set.
   */
  private THViewLabelProvider labelProvider = new THViewLabelProvider( getPluginConfig() );

  public abstract IEPluginConfig getPluginConfig();

  @Override
  public String getComment( Object element )
  {
    RfNamedElement rfNamedElement = toNamedElement( element );
    // Non-wrapper or non-named input gives an empty string; otherwise every match of the newline
    // pattern becomes a single space, so a comment "a\nb" is shown as "a b".
    return rfNamedElement == null ? "" : DVTStringUtil.replaceAll( DVTStringUtil.newlinePattern, (CharSequence) rfNamedElement.getComment(), " " );
  }

  /**
   * Returns the wrapped element only when the object is an AbstractRfTreeElementWrapper whose
   * element is an RfNamedElement; any other input gives null.
   */
  private RfNamedElement toNamedElement( Object object )
  {
    if( !( object instanceof AbstractRfTreeElementWrapper ) )
      return null;
    if( ( (AbstractRfTreeElementWrapper) object ).getRfElement() instanceof RfNamedElement == false )
      return null;
    return (RfNamedElement) ( (AbstractRfTreeElementWrapper) object ).getRfElement();
  }

  /**
   * Accepts only a GotoDataContainer holding a tree wrapper with a non-null element, and returns
   * null for anything else.
   */
  @Override
  public RfNamedElementActionHyperlink getActionHiperlink( IProject project, Object elementObject )
  {
    if( !( elementObject instanceof GotoDataContainer ) )
    {
      return null;
    }
    GotoDataContainer data = (GotoDataContainer) elementObject;
    IDVTElementWrapper selElement = data.getElement();

    if( !( selElement instanceof AbstractRfTreeElementWrapper ) )
    {
      return null;
    }
    Object selRfElement = selElement.getRfElement();
    if( selRfElement == null )
    {
      return null;
    }

    HistoryItem item = data.getHistoryItem();
    // A view kind 4 event is a method trace, and its target FullName names the method; navigation
    // then prefers that method's layer over the struct itself.
    if( item instanceof UpdateViewEvent )
    {
      UpdateViewEvent evt = (UpdateViewEvent) item;
      int viewKind = evt.getViewKind();
      if( viewKind == 4 )
      {
        FullName membersFilter = (FullName) evt.getTarget();
        if( membersFilter != null )
        {
          RfStruct memberFilterStruct = null;
          Determinant memberFilterDeterminant = null;
          // The determinant used for matching comes from the selected struct itself, or from the
          // selected struct layer together with its owning struct; other element kinds skip the
          // layer search.
          if( selRfElement instanceof RfStruct )
          {
            memberFilterStruct = (RfStruct) selRfElement;
            memberFilterDeterminant = ( (RfStruct) selRfElement ).getDeterminant();
          }
          else if( selRfElement instanceof RfStructLayer )
          {
            memberFilterStruct = ( (RfStructLayer) selRfElement ).getStruct();
            memberFilterDeterminant = ( (RfStructLayer) selRfElement ).getDeterminant();
          }

          if( memberFilterStruct != null )
          {
            // open the method layer matching the selected determinant
            List<RfDefElement> methodLayers = memberFilterStruct.getLocalMethodLayers( membersFilter.getName() );
            // Each local layer is cast to RfMethodLayer. The first one whose determinant equals
            // the selection's determinant and that yields a non-null action is returned.
            for( RfDefElement def : methodLayers )
            {
              RfMethodLayer rfLayer = (RfMethodLayer) def;
              if( rfLayer.getDeterminant().equals( memberFilterDeterminant ) )
              {
                RfNamedElementActionHyperlink actionhl = RfUtils.createOpenAction( getPluginConfig(), def, project, null, false );
                if( actionhl != null )
                {
                  return actionhl;
                }
              }
            }
          }
        }
      }

    }

    // Reached when the event is not a method trace, when no layer matched, or when every matching
    // layer produced a null action.
    RfNamedElementActionHyperlink actionHyperlink = null;
    // Struct layers are tested first and use the overload with the extra false argument; other
    // named elements use the four-argument overload, and elements of neither kind give null.
    if( selRfElement instanceof RfStructLayer )
    {
      RfStructLayer layer = (RfStructLayer) selRfElement;

      actionHyperlink = RfUtils.createOpenAction( getPluginConfig(), layer, project, null, false );
    }
    else
    {
      if( selRfElement instanceof RfNamedElement )
      {
        RfNamedElement elem = (RfNamedElement) selRfElement;
        actionHyperlink = RfUtils.createOpenAction( getPluginConfig(), elem, project, null );
      }
    }

    return actionHyperlink;
  }

  @Override
  public void gotoElement( IProject project, Object obj )
  {

    // Resolves the action through getActionHiperlink; when no action can be built, nothing opens.
    RfNamedElementActionHyperlink actionhl = getActionHiperlink( project, obj );
    if( actionhl != null )
    {
      actionhl.open();
    }

  }

  @Override
  public THViewInput getInput( THViewInputConfigurator configurator )
  {
    // Every early return below builds an input with a null root and empty lists. Only one of
    // hierarchyTrace and members is ever filled, depending on the expand-all setting.
    Object rootElement = null;
    List<IDVTElementWrapper> hierarchyTrace = new ArrayList<IDVTElementWrapper>();
    List<IDVTElementWrapper> members = new ArrayList<IDVTElementWrapper>();
    try
    {
      // Reset first so the flag reports only what wrapElements hides during this call; every early
      // exit then reports false.
      filteredOut = false;
      HistoryItem item = configurator.getHistory();

      if( item != null )
      {
        // A null item passes this language check but is rejected by the instanceof test just
        // below.
        if( !item.getLanguage().equals( getLanguageKind() ) )
        {
          return new THViewInput( rootElement, hierarchyTrace, members, filteredOut );
        }
      }
      if( !( item instanceof UpdateViewEvent ) )
      {
        return new THViewInput( rootElement, hierarchyTrace, members, filteredOut );
      }
      UpdateViewEvent evt = (UpdateViewEvent) item;

      // The project must be accessible, carry this plugin's nature and have the feature enabled,
      // and a reflection project must exist. Any failure gives an empty input.
      IProject project = Utils.getBatchProjectFor( evt.getProjectName() );
      if( project.isAccessible() == false )
      {
        return new THViewInput( rootElement, hierarchyTrace, members, filteredOut );
      }

      if( project.hasNature( getPluginConfig().getNatureId() ) == false )
      {
        return new THViewInput( rootElement, hierarchyTrace, members, filteredOut );
      }

      if( DVTPlugin.getInstance().getSplash().isFeatureEnabled( project, getPluginConfig().getConfigName() ) == false )
      {
        return new THViewInput( rootElement, hierarchyTrace, members, filteredOut );
      }

      RfProject rfProject = getPluginConfig().getRfManager().getRfProject( project );
      if( rfProject == null )
      {
        return new THViewInput( rootElement, hierarchyTrace, members, filteredOut );
      }

      // Expand-all shows the flat member list matched by the primary matcher. Otherwise the
      // hierarchy tree is built and pruned by the secondary matcher.
      if( configurator.isExpandAll() == true )
      {
        members = filterMembers( rfProject, configurator.getPrimaryMatcher(), (FullName) evt.getTarget(), evt.getViewKind(), (FullName) evt.getScope(), evt.getSourcePath(), configurator.isCaseSensitive(), configurator.getUpdateJob() );
      }
      else
      {
        hierarchyTrace = getHierarchyData( rfProject, configurator.getSecondaryMatcher(), configurator.isFilterDeclarations(), (FullName) evt.getTarget(), evt.getViewKind(), (FullName) evt.getScope(), evt.getSourcePath(), configurator.getUpdateJob() );
      }
    }
    catch( Exception ex )
    {
      // Any exception is logged, and the input is still built from whatever the lists held when
      // the exception was thrown.
      DVTLogger.INSTANCE.logError( ex );
    }
    return new THViewInput( rootElement, hierarchyTrace, members, filteredOut );
  }

  /**
   * Repeats getInput's project checks except the language and feature checks, and resolves the
   * struct named by name. Every failure, including an exception, gives null.
   */
  private RfStruct findStructForHistoryItem( HistoryItem item, FullName name )
  {
    try
    {
      if( !( item instanceof UpdateViewEvent ) )
      {
        return null;
      }
      UpdateViewEvent evt = (UpdateViewEvent) item;

      IProject project = Utils.getBatchProjectFor( evt.getProjectName() );
      if( project.isAccessible() == false )
      {
        return null;
      }

      if( project.hasNature( getPluginConfig().getNatureId() ) == false )
      {
        return null;
      }

      RfProject rfProject = getPluginConfig().getRfManager().getRfProject( project );
      if( rfProject == null )
      {
        return null;
      }
      return getStructByType( rfProject, name, evt.getSourcePath() );
    }
    catch( Exception ex )
    {
      DVTLogger.INSTANCE.logError( ex );
      return null;
    }
  }

  private RfStruct getStructByType( RfProject rfProject, FullName clsFullName, String sourcePath )
  {
    // Only the name part of the FullName is used in the lookup; its determinant is ignored here.
    // The result is cast to RfStruct, so a non-struct type fails with ClassCastException.
    return (RfStruct) rfProject.getType( sourcePath, false, 1, clsFullName.getName(), -1 );
  }

  /**
   * The struct comes from the scope name, while the determinant comes from the target FullName and
   * falls back to the struct's own determinant when that is null.
   */
  private List<IDVTElementWrapper> filterMembers( RfProject rfProject, StringMatcher matcher, FullName sourceClassFullName, int viewType, FullName sourceStructFullName, String sourcePath, boolean showPredefined, UpdateJob job )
  {
    List<IDVTElementWrapper> elements = new ArrayList<IDVTElementWrapper>();

    RfStruct struct = getStructByType( rfProject, sourceStructFullName, sourcePath );
    if( struct == null )
    {
      return elements;
    }
    Determinant determinant = sourceClassFullName.getDeterminant();
    if( determinant == null )
    {
      determinant = struct.getDeterminant();
    }

    List<IDVTElementWrapper> data = getMembersData( struct, determinant, sourcePath, showPredefined, job );
    List<IDVTElementWrapper> newElements = new LinkedList<IDVTElementWrapper>();
    // Without a matcher the full member list is returned unchanged. With one, a new list keeps
    // only the elements whose name matches, in their original order.
    if( matcher != null )
    {
      for( IDVTElementWrapper element : data )
      {
        if( ViewsUtils.isCanceled( job ) )
        {
          // On cancellation an empty list is returned rather than the partial result.
          return new ArrayList<IDVTElementWrapper>();
        }

        // Elements that are not named are tested under an empty name, so whether they survive
        // depends on how the matcher treats "". Null names are dropped.
        String elementName = "";
        if( element.getRfElement() instanceof RfNamedElement )
        {
          elementName = ( (RfNamedElement) element.getRfElement() ).getName();
        }
        if( elementName != null && ViewsUtils.matches( matcher, elementName ) )
        {
          newElements.add( element );

        }
      }
      return newElements;
    }
    else
    {
      return data;
    }
  }

  /**
   * Gathers fields, then filtered methods, then events of the struct for the given determinant.
   * With sort-by-category each group is sorted separately and appended in that group order.
   * Otherwise all are appended unsorted and sorted once at the end. Example: fields b,a and
   * methods c,a give a,b,a,c by category, or a,a,b,c otherwise; the stable sort keeps field a
   * ahead of method a. Returns null only for a null struct.
   */
  public List<IDVTElementWrapper> getMembersData( RfStruct aStruct, Determinant determinant, String sourcePath, boolean bShowPredefined, UpdateJob job )
  {
    List<IDVTElementWrapper> wrappers = null;

    if( aStruct == null )
    {
      return null;
    }

    // A fresh Determinant is built from the array of the given one, so determinant must be
    // non-null here.
    Determinant targetDeterminant = new Determinant( determinant.toArray() );

    // The inherited-members preference is read once, so all three categories use the same setting.
    boolean bShowInherited = PrefConst.isTypeHierarchyShowAllInherited();

    // 1) fields
    List<RfNamedElement> collFields = new NullProtectedList<RfNamedElement>();

    LexicalSorter lexicalSorter = new LexicalSorter();
    List fieldsList = aStruct.getFields( null, targetDeterminant, bShowInherited, 31 );
    if( PrefConst.isTypeHierarchySortByCategory() )
    {
      // The array cast requires every returned field to be an RfNamedElement; the sorted array is
      // then appended as one block.
      RfNamedElement[] elements = (RfNamedElement[]) fieldsList.toArray( new RfNamedElement[fieldsList.size()] );
      Arrays.sort( elements, lexicalSorter );
      collFields.addAll( Arrays.asList( elements ) );
    }
    else
    {
      collFields.addAll( fieldsList );
    }

    // 2) methods
    List newMethodList = aStruct.getMethods( null, targetDeterminant, bShowInherited, 31 );
    // Only the methods that survive filterElementsDeclaredInLikeParent are shown; newMethodList
    // itself is not added.
    List oldMethodList = THViewUtil.INSTANCE.filterElementsDeclaredInLikeParent( newMethodList, aStruct );
    if( PrefConst.isTypeHierarchySortByCategory() )
    {
      RfNamedElement[] elements = (RfNamedElement[]) oldMethodList.toArray( new RfNamedElement[oldMethodList.size()] );
      Arrays.sort( elements, lexicalSorter );
      collFields.addAll( Arrays.asList( elements ) );
    }
    else
    {
      collFields.addAll( oldMethodList );
    }

    // 3) events
    List eventsList = aStruct.getEvents( null, targetDeterminant, bShowInherited, 31 );
    if( PrefConst.isTypeHierarchySortByCategory() )
    {
      RfNamedElement[] elements = (RfNamedElement[]) eventsList.toArray( new RfNamedElement[eventsList.size()] );
      Arrays.sort( elements, lexicalSorter );
      collFields.addAll( Arrays.asList( elements ) );
    }
    else
    {
      collFields.addAll( eventsList );
    }

    // Runs only when category sorting is off, so fields, methods and events end up interleaved by
    // name.
    if( !PrefConst.isTypeHierarchySortByCategory() )
    {
      Collections.sort( collFields, lexicalSorter );
    }

    // now add the actuall data from collFields
    wrappers = wrapElements( collFields, bShowPredefined, job );
    return wrappers;
  }

  /**
   * Wraps the elements of the given list that pass the view filters.
   */
  private List<IDVTElementWrapper> wrapElements( List<RfNamedElement> collectedElements, boolean bShowPredefined, UpdateJob job )
  {
    List<IDVTElementWrapper> wrappers = new ArrayList<IDVTElementWrapper>();
    try
    {
      if( collectedElements != null )
      {
        for( RfNamedElement element : collectedElements )
        {
          if( ViewsUtils.isCanceled( job ) )
          {
            return new ArrayList<IDVTElementWrapper>();
          }

          // The label is passed as a lambda, so a throwaway wrapper and its text are computed only
          // if the filter invokes it.
          DVTGUIFilterMatcher.GUIFilterResult filterResult = DVTNamedElementGUIFilterMatcher.filterElement( ViewSet.ViewName.TYPE_HIERARCHY_MEMBERS, element, () -> labelProvider.getText( getPluginConfig().createRfTreeElementWrapper( element ) ) );

          // Any result other than NOT_FILTERED hides the element. Only non-PREFERENCE results mark
          // filteredOut, so elements hidden by a preference are not reported as filtered.
          if( filterResult != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED )
          {
            if( filterResult != DVTGUIFilterMatcher.GUIFilterResult.PREFERENCE )
            {
              filteredOut = true;
            }
            continue;
          }
          // With the show-only-public preference, non-public members are skipped after the GUI
          // filter check.
          if( PrefConst.isTypeHierarchyShowOnlyPublic() && !element.isPublic() )
          {
            continue;
          }

          // Predefined elements without layers appear only if the preference or the caller's flag
          // allows them, and they get a gray icon.
          if( element.isPredefined() && element.hasNoLayers() )
          {
            if( !PrefConst.isTypeHierarchyShowPredefined() && !bShowPredefined )
            {
              continue;
            }

            AbstractRfTreeElementWrapper wrapper = getPluginConfig().createRfTreeElementWrapper( element, true );
            wrapper.setGrayIcon( true );
            wrappers.add( wrapper );
          }
          else
          {
            wrappers.add( getPluginConfig().createRfTreeElementWrapper( element, true ) );
          }
        }
      }
    }
    catch( Exception ex )
    {
      // An exception ends the loop, and the wrappers built so far are still returned.
      DVTLogger.INSTANCE.logError( ex );
    }
    return wrappers;
  }

  /**
   * For view kind 4 the tree is rooted at the source scope struct and viewInput becomes the traced
   * method name. For other kinds viewInput names the struct itself and no trace is done.
   */
  public List<IDVTElementWrapper> getHierarchyData( RfProject rfProject, StringMatcher matcher, boolean bFilterDeclarationsOnly, FullName viewInput, int viewType, FullName sourceStructFullName, String sourcePath, UpdateJob job )
  {
    List<IDVTElementWrapper> hierarchyTrace = null;
    RfStruct struct = null;

    // view kind 4 traces a method through the hierarchy of the source struct
    if( viewType == 4 )
    {
      struct = getStructByType( rfProject, sourceStructFullName, sourcePath );
    }
    else
    {
      struct = getStructByType( rfProject, viewInput, sourcePath );
    }

    if( struct == null )
    {
      // An unknown struct gives an empty immutable list, and matching is skipped.
      return Collections.emptyList();
    }

    hierarchyTrace = getHierarchy( struct, sourceStructFullName, viewType == 4 ? viewInput : null, job );

    // removeUnmatched edits the list and the trees in place, removing non-matching leaves
    // bottom-up.
    if( matcher != null )
    {
      removeUnmatched( hierarchyTrace, matcher, job );
    }
    return hierarchyTrace;
  }

  /**
   * When neither mode method returns true, getHierarchy shows both directions. Supertype mode is
   * checked first, so it wins if both return true.
   */
  protected abstract boolean isSupertypeMode();

  protected abstract boolean isSubtypeMode();

  /**
   * Returns a one-element list holding the tree root, or an empty list on null input, cancellation
   * or an exception. With a trace target, icons are grayed where the method has no layer. Example
   * with C extends B extends A and B selected: supertype mode gives B with child A; both mode
   * gives A over B over B's subtree.
   */
  public List<IDVTElementWrapper> getHierarchy( RfStruct selectedStruct, FullName sourceStructFullName, FullName traceTarget, UpdateJob job )
  {
    try
    {
      if( selectedStruct == null )
      {
        return Collections.emptyList();
      }

      AbstractRfTreeElementWrapper rootElem = getPluginConfig().createRfTreeElementWrapper( selectedStruct );
      AbstractRfTreeElementWrapper currentElem;
      boolean bSubtypesMode = isSubtypeMode();
      boolean bSupertypesMode = isSupertypeMode();

      if( traceTarget != null ) // trace layers mode
      {
        // 1) get the layers
        List<RfDefElement> methodLayers = selectedStruct.getLocalMethodLayers( traceTarget.getName() );
        rootElem = getPluginConfig().createRfTreeElementWrapper( selectedStruct );
        // The root starts gray and turns normal only if one of its local method layers lies inside
        // a struct layer and has the struct's own determinant.
        rootElem.setGrayIcon( true );

        if( methodLayers != null )
        {
          if( !methodLayers.isEmpty() )
          {
            Determinant structDeterminant = selectedStruct.getDeterminant();
            for( RfDefElement layer : methodLayers )
            {
              if( ViewsUtils.isCanceled( job ) )
              {
                return new ArrayList<IDVTElementWrapper>();
              }

              if( ( (RfMethodLayer) layer ).getEnclosingScope() instanceof RfStructLayer )
              {
                Determinant layerDeterminant = ( (RfMethodLayer) layer ).getDeterminant();
                if( rootElem.isGrayIcon() && structDeterminant.equals( layerDeterminant ) )
                {
                  rootElem.setGrayIcon( false );
                  break;
                }
              }
            }
          }
        }
        // 2) fill in the hierarchy
        if( bSupertypesMode ) // from here up (without traces of subtypes)
        {
          // In supertype mode the chain grows downward from the selected struct, so each ancestor
          // becomes the child of the previous node and the topmost ancestor is the deepest leaf.
          currentElem = rootElem;
          // iterate the parents
          RfStruct parent;
          while( ( parent = selectedStruct.getParentStruct() ) != null )
          {
            if( ViewsUtils.isCanceled( job ) )
            {
              return Collections.emptyList();
            }

            AbstractRfTreeElementWrapper parentElem = getPluginConfig().createRfTreeElementWrapper( parent );
            currentElem.addChild( parentElem );
            currentElem = parentElem;

            // gray the supertype layers without traces
            List<RfDefElement> traces = parent.getLocalMethodLayers( traceTarget.getName() );
            // An ancestor with no local layer of the traced method is grayed; a null list counts
            // as empty.
            if( traces == null || traces.isEmpty() )
            {
              currentElem.setGrayIcon( true );
            }
            // Advancing selectedStruct is what moves the loop up one level; without it the same
            // parent would be added forever.
            selectedStruct = parent;
          }
        }
        else
        {
          // this will fill the whole [sub]tree
          // plus the child structs-layers filled
          addChildStructsMarked( rootElem, traceTarget, selectedStruct, methodLayers, job );

          if( bSubtypesMode )
          {
            // Subtype mode stops before ancestors are added, leaving the selected struct as root.
            return new ArrayList<IDVTElementWrapper>( Arrays.asList( rootElem ) );
          }

          // mode supertypes & subtypes
          // iterate the parents
          while( ( selectedStruct = selectedStruct.getParentStruct() ) != null )
          {
            if( ViewsUtils.isCanceled( job ) )
            {
              return Collections.emptyList();
            }
            // create new parent element
            AbstractRfTreeElementWrapper tempElem = rootElem;
            rootElem = getPluginConfig().createRfTreeElementWrapper( selectedStruct );
            rootElem.addChild( tempElem );

            // gray the supertype layers without traces
            List<RfDefElement> layers = selectedStruct.getLocalMethodLayers( traceTarget.getName() );
            if( layers == null || layers.isEmpty() )
            {
              rootElem.setGrayIcon( true );
            }
          }
        }
      }
      else
      // super/sub type mode
      {
        if( bSupertypesMode ) // straight
        {
          AbstractRfTreeElementWrapper current = rootElem;
          // iterate the parents up to the hierarchy root
          while( ( selectedStruct = selectedStruct.getParentStruct() ) != null )
          {
            if( ViewsUtils.isCanceled( job ) )
            {
              return Collections.emptyList();
            }
            // create new parent element
            AbstractRfTreeElementWrapper tempElem = getPluginConfig().createRfTreeElementWrapper( selectedStruct );
            current.addChild( tempElem );
            current = tempElem;
          }
        }
        else
        // subtypes or supers & sub types
        {
          // The return value is not used here; the call only fills rootElem's subtree.
          addChildStructs( rootElem, selectedStruct, sourceStructFullName, job );

          if( bSubtypesMode )
          {
            return new ArrayList<IDVTElementWrapper>( Arrays.asList( rootElem ) );
          }

          while( ( selectedStruct = selectedStruct.getParentStruct() ) != null )
          {
            if( ViewsUtils.isCanceled( job ) )
            {
              return Collections.emptyList();
            }
            // create new parent element
            AbstractRfTreeElementWrapper tempElem = getPluginConfig().createRfTreeElementWrapper( selectedStruct );
            // As in trace mode, each parent becomes the new root above the previous one.
            tempElem.addChild( rootElem );
            rootElem = tempElem;
          }
        }
      }
      List<IDVTElementWrapper> list = new ArrayList<IDVTElementWrapper>();
      list.add( rootElem );
      return list;
    }
    catch( Exception ex )
    {
      // A failure while building discards any partial tree and yields an empty list.
      DVTLogger.INSTANCE.logError( ex );
    }
    return Collections.emptyList();
  }

  /**
   * Recursive method.
   * 
   * @param entry
   *          the root of the sub-hierarchy
   * @param actualStruct
   * @param structFullName
   * @return
   */
  private AbstractRfTreeElementWrapper addChildStructs( AbstractRfTreeElementWrapper entry, RfStruct actualStruct, FullName structFullName, UpdateJob job )
  {
    AbstractRfTreeElementWrapper entryOK = null;
    List<RfStruct> childStructs = actualStruct.getChildStructs();
    if( childStructs != null && !childStructs.isEmpty() )
    {
      for( int i = 0; i < childStructs.size(); ++i )
      {
        if( ViewsUtils.isCanceled( job ) )
        {
          return null;
        }

        RfStruct childStruct = childStructs.get( i );
        if( childStruct != null )
        {
          if( childStruct instanceof RfListType || childStruct instanceof RfTemplateStructInstance )
          {
            continue;
          }
          AbstractRfTreeElementWrapper childStructEntry = getPluginConfig().createRfTreeElementWrapper( childStruct );
          // The child's subtree is filled before the child is attached, so the tree is built
          // depth-first.
          entryOK = addChildStructs( childStructEntry, childStruct, structFullName, job );

          entry.addChild( childStructEntry );
        }
      }
    }
    else
    // struct doeasn't have children structs
    {
      List<RfStructLayer> subTypeLayers = actualStruct.getSubTypeLayers();
      for( RfStructLayer layer : subTypeLayers )
      {
        AbstractRfTreeElementWrapper layerEntry = getPluginConfig().createRfTreeElementWrapper( layer );
        // A layer counts as the match when its determinant equals the determinant carried by
        // structFullName; the layer is attached whether or not it matches.
        if( layer.getDeterminant().equals( structFullName.getDeterminant() ) )
        {
          entryOK = layerEntry;
        }
        entry.addChild( layerEntry );
      }
    }

    return entryOK;

  }

  /**
   * Unlike addChildStructs, only list types are skipped here, so template instances appear. Each
   * child starts gray, turns normal when it has a local layer of the traced method with its own
   * determinant, and is kept only if it is normal or still has kept children, which prunes
   * branches with no trace.
   */
  private void addChildStructsMarked( AbstractRfTreeElementWrapper entry, FullName classFullName, RfStruct actualStruct, List<RfDefElement> localMethodLayers, UpdateJob job )
  {
    AbstractRfTreeElementWrapper masqEntry = null;
    AbstractRfTreeElementWrapper childStructEntry = null;
    List<RfStruct> childStructs = actualStruct.getChildStructs();
    if( childStructs != null && !childStructs.isEmpty() )
    {
      for( RfStruct childStruct : childStructs )
      {
        if( ViewsUtils.isCanceled( job ) )
        {
          return;
        }

        if( childStruct != null )
        {
          if( childStruct instanceof RfListType )
          {
            continue;
          }
          childStructEntry = getPluginConfig().createRfTreeElementWrapper( childStruct );
          masqEntry = childStructEntry;
          masqEntry.setGrayIcon( true );

          // get the layers of the child struct
          String methodName = classFullName.getName();
          // The child's own layers are passed down, so a leaf's subtype layers are matched against
          // their direct parent struct's layers.
          List<RfDefElement> layers = childStruct.getLocalMethodLayers( methodName );

          // finalize the gray
          // if the child struct contains the determinant of the trace, masqEntry
          // should be with black icon
          boolean isChildDeterminantMatchingTrace;
          Determinant childDeterminant = childStruct.getDeterminant();
          // A null layer list is treated as empty, which leaves the entry gray.
          for( RfDefElement layer : layers == null ? Collections.<RfDefElement> emptyList() : layers )
          {
            isChildDeterminantMatchingTrace = ( (RfMethodLayer) layer ).getDeterminant().equals( childDeterminant );
            if( isChildDeterminantMatchingTrace )
            {
              masqEntry.setGrayIcon( false );
              break;
            }
          }
          // recursive
          addChildStructsMarked( masqEntry, classFullName, childStruct, layers, job );

          // The recursion runs before this test, so a gray child survives whenever any descendant
          // is kept.
          if( masqEntry.hasChildren() || masqEntry.isGrayIcon() == false )
          {
            entry.addChild( masqEntry );
          }

        }
      }
    }
    else
    {
      // A struct with no child structs contributes only those subtype layers whose determinant
      // equals the determinant of some method layer of that struct.
      List<RfStructLayer> childSubTypeLayerList = actualStruct.getSubTypeLayers();
      for( RfStructLayer childSubLayer : childSubTypeLayerList )
      {
        if( ViewsUtils.isCanceled( job ) )
        {
          return;
        }

        if( childSubLayer != null )
        {
          if( childSubLayer.getStruct() instanceof RfListType )
          {
            continue;
          }
          AbstractRfTreeElementWrapper structLayerEntry = getPluginConfig().createRfTreeElementWrapper( childSubLayer );
          boolean isChildDeterminantMatchingTrace;
          for( RfDefElement layer : localMethodLayers == null ? Collections.<RfDefElement> emptyList() : localMethodLayers )
          {
            RfMethodLayer methodLayer = (RfMethodLayer) layer;
            isChildDeterminantMatchingTrace = methodLayer.getDeterminant().equals( childSubLayer.getDeterminant() );
            if( isChildDeterminantMatchingTrace )
            {
              entry.addChild( structLayerEntry );
              // The break stops the scan, so each subtype layer is attached at most once even if
              // several method layers match.
              break;
            }
          }
        }
      }
    }
  }

  /**
   * Prunes the tree post-order. Children are filtered first, then a node stays if it still has
   * children or its label matches. For A→B→C where only C matches, all three remain; if none
   * match, A is removed. Removals are collected first and applied after the loop, because removing
   * inside the for-each would break the iteration. A cancellation returns before removing anything
   * at that level.
   */
  private void removeUnmatched( List<IDVTElementWrapper> list, StringMatcher matcher, UpdateJob job )
  {
    List<IDVTElementWrapper> toBeRemoved = new ArrayList<IDVTElementWrapper>();
    for( IDVTElementWrapper wrapper : list )
    {
      if( ViewsUtils.isCanceled( job ) )
      {
        return;
      }

      if( wrapper.getChildren() != null && !wrapper.getChildren().isEmpty() )
      {
        removeUnmatched( wrapper.getChildren(), matcher, job );
      }
      if( ( wrapper.getChildren() != null && !wrapper.getChildren().isEmpty() ) ||
          ViewsUtils.matches( matcher, labelProvider.getText( wrapper ) ) )
      {
        continue;
      }
      toBeRemoved.add( wrapper );
    }
    list.removeAll( toBeRemoved );
  }

  /**
   * Only struct and struct-layer wrappers can be selected. All comparisons use label text, so
   * distinct elements with identical labels are treated alike.
   */
  @Override
  public boolean isSelectable( Object element, Object expanded, StringMatcher matcher )
  {
    if( !( element instanceof AbstractRfTreeElementWrapper ) )
    {
      return false;
    }
    Object rfElement = ( (IDVTElementWrapper) element ).getRfElement();
    if( !( rfElement instanceof RfStruct ) && !( rfElement instanceof RfStructLayer ) )
    {
      return false;
    }
    // for the filters case
    if( matcher != null )
    {
      return ViewsUtils.matches( matcher, labelProvider.getText( element ) );
    }

    if( expanded instanceof UpdateViewEvent )
    {
      UpdateViewEvent activatedEvent = (UpdateViewEvent) expanded;

      // The event's target is resolved back to its struct, and the row is selected when its label
      // equals that struct's label.
      RfStruct struct = findStructForHistoryItem( activatedEvent, (FullName) activatedEvent.getTarget() );
      if( struct == null )
      {
        return false;
      }

      String name = labelProvider.getText( element );
      AbstractRfTreeElementWrapper wrapper = getPluginConfig().createRfTreeElementWrapper( struct );
      String item = labelProvider.getText( wrapper );

      if( name.equals( item ) )
      {
        return true;
      }
      else
      {
        return false;
      }
    }
    else if( expanded instanceof AbstractRfTreeElementWrapper )
    {
      return labelProvider.getText( element ).equals( labelProvider.getText( expanded ) );
    }
    else
    {
      // With no matcher and an unrecognised expanded object, every struct or layer row is
      // selectable.
      return true;
    }
  }

  /**
   * Needs an AbstractEEditor backed by a file in a project with a reflection project and a
   * document; otherwise it returns null. An offset outside the document makes getChar throw, which
   * the catch logs and turns into null.
   */
  @Override
  public HistoryItem createHistoryItemForElementAtCursor( IDVTEditor dvtEditor, int offset, boolean withMethod )
  {
    try
    {
      if( !( dvtEditor instanceof AbstractEEditor ) )
      {
        return null;
      }

      AbstractEEditor editor = (AbstractEEditor) dvtEditor;
      IEditorInput editorPart = editor.getEditorInput();
      if( editorPart == null )
      {
        return null;
      }

      IFile eFile = editorPart.getAdapter( IFile.class );
      if( eFile == null )
      {
        return null;
      }

      IProject project = eFile.getProject();
      if( project == null )
      {
        return null;
      }

      RfProject rfProject = getPluginConfig().getRfManager().getRfProject( project );
      if( rfProject == null )
      {
        return null;
      }

      IDocument document = getDocument( editor, editorPart );
      if( document == null )
      {
        return null;
      }

      IRfNamedElement namedElement = null;
      IRfScope scope = null;
      // 1)
      RfWNamedElementAndScope wrapper = EQuickViewersUtil.getInstance().getNamedElementAndScope( getPluginConfig(), editor, offset, true, true );
      // null protection
      if( wrapper != null && wrapper.getNamedElement() != null )
      {
        namedElement = wrapper.getNamedElement();
        scope = wrapper.getScope();
      }
      else
      {
        // 2)
        RfModule rfModule = rfProject.getModule( eFile );
        char currentChar = document.getChar( offset );
        // At offset 0 the preceding character is taken as a space, so a cursor at the very start
        // always counts as touching whitespace.
        char precedingChar = offset > 0 ? document.getChar( offset - 1 ) : ' ';
        // The fallback applies only when the cursor touches whitespace; it then uses the method or
        // struct enclosing the scope found on the zero-based line plus one.
        if( rfModule != null && ( Character.isWhitespace( precedingChar ) || Character.isWhitespace( currentChar ) ) )
        {
          int curentLine = document.getLineOfOffset( offset );
          namedElement = EQuickViewersUtilCommon.getEnclosingMethodOrStruct( rfModule.getScope( curentLine + 1, offset ), true );
          if( namedElement != null )
          {
            scope = (IRfScope) namedElement.getEnclosingScope();
          }
        }
      }

      if( namedElement == null )
      {
        return null;
      }
      // Fields and variables are replaced by their associated base type. If that is null, the next
      // check rejects it and null is returned.
      if( namedElement instanceof RfField || namedElement instanceof RfVar )
      {
        namedElement = ( (IRfAssociatedType) namedElement ).getAssociatedBaseType(); // may be null ???
      }
      if( !( namedElement instanceof RfStruct ) && !( namedElement instanceof RfMethod ) )
      {
        return null;
      }
      // Methods are accepted only when withMethod is false; structs pass in both cases.
      if( ( namedElement instanceof RfMethod ) && withMethod )
      {
        return null;
      }

      return EQuickViewersUtil.getInstance().createViewUpdateEvent( getPluginConfig(), namedElement, project, scope, true, 2 );
    }
    catch( Exception e )
    {
      DVTLogger.INSTANCE.logError( e );
      return null;
    }

  }

  @Override
  public HistoryItem createHistoryItemForWrapper( IDVTElementWrapper object, IProject project, int viewsKind )
  {
    try
    {
      if( !( object instanceof AbstractRfTreeElementWrapper ) )
      {
        return null;
      }
      AbstractRfTreeElementWrapper wrapper = (AbstractRfTreeElementWrapper) object;
      Object rfElement = wrapper.getRfElement();
      if( rfElement == null )
      {
        return null;
      }

      if( rfElement instanceof RfStruct )
      {
        RfStruct struct = (RfStruct) rfElement;
        // The label has the form "[project] scope :: name", for example "[P] pkg :: S", or "[P] S"
        // when there is no enclosing scope.
        String label = "[" + project.getName() + "] " + ( struct.getEnclosingScope() == null ? "" : ( struct.getEnclosingScope().getName() + " :: " ) ) + struct.getName();
        return EQuickViewersUtil.getInstance().createViewUpdateEvent( getPluginConfig(), label, struct, project, struct.getEnclosingScope(), false, viewsKind );
      }
      else if( rfElement instanceof RfStructLayer )
      {
        RfStructLayer layer = (RfStructLayer) rfElement;
        String label = "[" + project.getName() + "] " + ( layer.getEnclosingScope() == null ? "" : ( layer.getEnclosingScope().getName() + " :: " ) ) + layer.getName();
        return EQuickViewersUtil.getInstance().createViewUpdateEvent( getPluginConfig(), label, layer, project, layer.getEnclosingScope(), false, viewsKind );
      }
      else
      {
        // Only struct and struct-layer wrappers produce an event; a null project throws here and
        // the catch turns it into null.
        return null;
      }
    }
    catch( Exception e )
    {
      DVTLogger.INSTANCE.logError( e );
      return null;
    }
  }

  protected abstract IDocument getDocument( AbstractEEditor editor, IEditorInput editorPart );

  /** Set to true if a GUI filter hid something from the last populated list */
  private boolean filteredOut;

  @Override
  public void overrideMethod( IDVTElementWrapper selectedElement, IDVTElementWrapper selectedWrapper )
  {
    // Delegates entirely to OverrideMethodsUtils, with both wrappers passed in the same order.
    OverrideMethodsUtils.INSTANCE.overrideMethodFromView( selectedElement, selectedWrapper );
  }

  @Override
  public boolean canShowOverrideMethodMenuEntry( IDVTElementWrapper selectedElement, IDVTElementWrapper selectedWrapper )
  {
    // The menu entry's visibility is decided by OverrideMethodsUtils from the same pair of
    // wrappers.
    return OverrideMethodsUtils.INSTANCE.canShowOverrideInView( selectedElement, selectedWrapper );
  }

  @Override
  public boolean shouldOverrideShowPredefined( IDVTElementWrapper currentElement )
  {
    // Returns true only for a non-null wrapper around an RfPredefinedStruct, so predefined members
    // are shown when browsing a predefined type.
    if( currentElement == null )
    {
      return false;
    }
    if( currentElement.getRfElement() instanceof RfPredefinedStruct )
    {
      return true;
    }

    return false;
  }

  @Override
  public DVTBaseLabelProvider getLabelProvider( Object context )
  {
    // The context is ignored; this is the same instance used for filtering and selection matching,
    // so any change to its labels also changes which rows match.
    return labelProvider;
  }
}
