/*
 * Plugs the E language into the shared VH view. It reports the language kind and plugin config,
 * and decides which inputs belong to this language. adaptsTo runs checks from wrappers through
 * tree paths, history items and breadcrumb elements, stopping at the first one that decides.
 * setVHBreadcrumbData resolves the selection to a definition element and builds the list of
 * elements from the selection up to the root. It stores that list as a session property on the
 * resource of the element's file.
 */
package ro.evvono.edt.model.reflection.views;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfVHBreadcrumbElement;
import ro.evvono.dvt.model.reflection.semantic.extension2.DummyElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.views.DVTTreeElementWrapper;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.utils.TreePathUtils;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfField;
import ro.evvono.edt.base.model.reflection.RfStructLayer;
import ro.evvono.edt.base.model.reflection.views.AbstractEVHViewContributor;
import ro.evvono.edt.base.model.reflection.views.RfTreeElementWrapper;
import ro.evvono.edt.base.model.reflection.views.VHHistoryItem;
import ro.evvono.edt.core.EPluginConfig;
import ro.evvono.edt.ui.editor.EVHBreadcrumbUtils;

public class EVHViewContributor extends AbstractEVHViewContributor
{

  @Override
  public LanguageKind getLanguageKind()
  {
    return LanguageKind.E;
  }

  @Override
  public IEPluginConfig getPluginConfig()
  {
    return EPluginConfig.getInstance();
  }

  @Override
  public boolean adaptsTo(Object input)
  {
    // Wrappers of this plugin's tree are always accepted; other DVT wrappers are unwrapped before
    // the remaining tests.
    if (input instanceof RfTreeElementWrapper)
      return true;

    if (input instanceof DVTTreeElementWrapper)
      input = ((DVTTreeElementWrapper) input).getRfElement();

    // A non-null answer from the shared language check is final; null means undecided, and the E
    // specific checks follow.
    Boolean matches = matchesLanguageKind(input);
    if (matches != null)
      return matches;

    // Only the last segment of a tree path is tested.
    if (input instanceof TreePath)
      input = ((TreePath) input).getLastSegment();

    // EDT specific checks

    if (DummyElement.RECURRENCE_NODE.equals(input))
      return true;

    // History items and breadcrumb elements are accepted only when their language kind is E; a
    // breadcrumb element without a named element is rejected.
    if (input instanceof VHHistoryItem)
    {
      if ( ((VHHistoryItem) input).getLanguage() == getLanguageKind())
        return true;
      else
        return false;
    }

    if (input instanceof IRfVHBreadcrumbElement)
    {
      IRfNamedElement namedElement = ((IRfVHBreadcrumbElement) input).getNamedElement();

      if (namedElement == null)
        return false;

      if (namedElement.getLanguageKind() == getLanguageKind())
        return true;

      return false;
    }

    return false;

  }

  @Override
  public void setVHBreadcrumbData(Object element, IProject eProject)
  {
    try
    {

      // recordedElem decides which file gets the data, and recElemsExcludeRoot is passed to
      // whichever path builder runs below.
      Object recordedElem = null, recording = null, recordElemParent = null;
      List recElemsToRoot = null;
      boolean recElemsExcludeRoot = false;

      if (element instanceof IDVTElementWrapper)
        recordedElem = ((IDVTElementWrapper) element).getRfElement();
      else if (element instanceof TreePath)
        recordedElem = ((TreePath) element).getLastSegment();
      else
        recordedElem = element;

      if (recordedElem instanceof RfField)
      {
        // a field is recorded through its declaration
        recording = ((RfField) recordedElem).getDeclaration();
        recordedElem = recording;
        // The parent comes from the wrapper's MEMBER_PARENT_WRAPPER info, cast to TreePath; a
        // selection that is not a wrapper has none.
        recordElemParent = (element instanceof IDVTElementWrapper) ? ((TreePath) ((IDVTElementWrapper) element)
            .getAdditionalInfo(IDVTElementWrapper.Attribute.MEMBER_PARENT_WRAPPER))
            : null;

        if (recordElemParent != null)
        {
          // the path to the root is taken from the field's parent
          recElemsExcludeRoot = true;
          // From here element is a TreePath, so the path below is built by TreePathUtils and not
          // by the wrapper.
          element = recordElemParent;
        }
      }

      // struct layers exclude the root as well
      if (recordedElem instanceof RfStructLayer)
        recElemsExcludeRoot = true;

      RfDefElement recordElem = null;
      // Selections that do not resolve to a definition element store nothing.
      if (recordedElem instanceof RfDefElement)
        recordElem = (RfDefElement) recordedElem;
      else
        return;

      IRfFileDef recordFile = recordElem.getDefFile();
      if (recordFile == null)
        return;
      IResource recordFileResource = (IResource) recordFile.getAdapter(IResource.class);

      if (element instanceof IDVTElementWrapper)
        recElemsToRoot = ((IDVTElementWrapper) element).getAllElementsToRoot(recElemsExcludeRoot, true);
      else
        recElemsToRoot = TreePathUtils.createBreadcrumbSegments(((TreePath) element), recElemsExcludeRoot, true);

      // Without a workspace resource for the file there is nowhere to store the data, so the
      // computed path is dropped.
      if (recordFileResource == null)
        return;

      BreadcrumbInput bcDataList = new BreadcrumbInput(eProject, recElemsToRoot, EVHBreadcrumbUtils.getInstance().getSerializer());

      // Setting the session property replaces any breadcrumb data stored earlier under the same
      // name on this file.
      recordFileResource.setSessionProperty(IDVTConstants.VhBreadcrumbWrapperName, bcDataList);
    }
    catch (CoreException e)
    {
      // Only CoreException, which setSessionProperty can throw, is caught here, and just its
      // message is logged.
      DVTLogger.INSTANCE.logError(e.getMessage());
    }
  }

  @Override
  public boolean hasChildrenFor(IProject project)
  {

    // The result depends only on whether the splash reports this feature ID as enabled for the
    // given project.
    String featureID = "F65";
    if (DVTPlugin.getInstance().getSplash().isFeatureEnabled(project, featureID))
      return true;
    else
      return false;
  }

}
