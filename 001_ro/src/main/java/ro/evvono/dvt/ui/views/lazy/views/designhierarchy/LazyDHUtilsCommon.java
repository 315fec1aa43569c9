package ro.evvono.dvt.ui.views.lazy.views.designhierarchy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfEntityComplement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement.ElementKind;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.model.reflection.util.DesignUtils.DesignRequest;
import ro.evvono.dvt.ui.views.designhierarchy.DHViewUtilsCommon;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.utils.TreePathUtils;

/**
 * Computes design hierarchy roots for a project and builds the initial tree path pointing at one
 * of them.
 */
public abstract class LazyDHUtilsCommon {

  public static final String ROOT_NODE_NAME = "$root";

  public abstract List<IRfDesignElement> listTops(RfMixedLangProject prj);

  public abstract GetTopsResult getTops(IProject project);

  public TreePath getTreePath(IProject project) {
    return buildTreePath(project, false, false);
  }

  public TreePath getTreePath(IProject project, boolean random, boolean desiredToUseTestTree) {   
    return buildTreePath(project, random, desiredToUseTestTree);
  }

  /**
   * Any missing piece (no tops, empty list, null element, element inside an encrypted region, no
   * project or elaboration manager) yields null rather than a partial path.
   */
  private TreePath buildTreePath(IProject project, boolean random, boolean desiredToUseTestTree) {

    GetTopsResult tops = getTops(project);
    if (tops == null)
      return null;
   
    List<IRfNamedElement> topsList = tops.getElements();
    
    if ((null == topsList) || topsList.isEmpty())
      return null;

    // With random set, the last top is used rather than the first; with one top both choices pick
    // index 0.
    int index = (random) ? topsList.size() - 1 : 0; 
    IRfNamedElement elem = topsList.get(index);
    
    if (elem == null)
      return null;

    // Encrypted tops never get a path, so nothing of their contents is exposed through the tree.
    if (elem.isInsideEncrypted())
      return null;
   
    IRfNamedElement rootElem = null;
    if (desiredToUseTestTree) {     
      if (DesignUtils.getDesignKind(elem) == ElementKind.VHDL_ARCHITECTURE
          || DesignUtils.getDesignKind(elem) == ElementKind.VHDL_CONFIGURATION) {
        // A VHDL architecture or configuration is replaced by its entity before the lookup, so the
        // cast to IRfEntityComplement holds only for those two kinds.
        elem = ((IRfEntityComplement) elem).getEntity();
      }    
      return TreePathUtils.findTreePathForElement(project, elem);
    } else {

      RfMixedLangProject mlp = RfMixedLangManager.getInstance().getRfMixedLangProject(project, false);

      if (mlp == null)
        return null;

      final ELManager elManager = mlp.getELManager();
      if (elManager == null)
        return null;

      // The root name comes from the entity, but the path still carries the original element
      // (architecture or configuration) through setElement.
      rootElem = elem;
      if (DesignUtils.getDesignKind(rootElem) == ElementKind.VHDL_ARCHITECTURE
          || DesignUtils.getDesignKind(rootElem) == ElementKind.VHDL_CONFIGURATION) {
        rootElem = ((IRfEntityComplement) rootElem).getEntity();
      }    

      // The root path is created with no elaborated instance; only the name and the element
      // identify it.
      final ELInstance rootInstance = null;
      TreePath routePath = TreePath.appendSegment(null, rootElem.getName(), 0);
      routePath.setElement(elem);

      return routePath;

    }     
  }

  protected GetTopsResult computeTopsResult(IProject iProject) {

    List<IRfDesignElement> topDesignElements = getTopDesignElements(iProject);
    if (topDesignElements == null)
      return null;

    // Copies into a new list so the result holds IRfNamedElement without changing the list
    // returned by listTops.
    List<IRfNamedElement> topList = new ArrayList<IRfNamedElement>(topDesignElements);
    return new GetTopsResult(GetTopsResultType.COMPUTED_FROM_BUILD_CONFIG, topList);
  }

  public List<IRfDesignElement> getTopDesignElements(IProject iProject) {
    RfMixedLangProject mlp = RfMixedLangManager.getInstance().getRfMixedLangProject(iProject, true);
    if (mlp == null)
      return null;

    List<IRfDesignElement> newTopList = listTops(mlp);
    // An empty top list is reported as null, so callers only need one check.
    if ((null == newTopList) || newTopList.isEmpty())
      return null;

    return newTopList;
  }

  protected GetTopsResult getTopsFromConfigXml(NamedElementAndConfigInfo namedElementAndConfigInfo) {
    if (null == namedElementAndConfigInfo)
      return null;
    IRfNamedElement element = namedElementAndConfigInfo.getElement();
    if (null == element)
      return null;
    if (element.isInsideEncrypted()) {
      return null;
    }
    String configurationName = namedElementAndConfigInfo.getConfigName();
    if (null == configurationName) {
      // A missing configuration name falls back to "DEFAULT_CONFIG", so the result always carries
      // a name.
      configurationName = "DEFAULT_CONFIG";
    }

    // single top design
    List<IRfNamedElement> res = Collections.singletonList(element);
    GetTopsResult topsResult = new GetTopsResult(GetTopsResultType.RECOVERD_FROM_BUILD_CONFIG_XML, res);
    topsResult.setConfigName(configurationName);
    return topsResult;

  }

  /**
   * Returns local parameters first, then ports, each group sorted separately; an element that is
   * not a design element contributes only ports.
   */
  public static List<IRfNamedElement> getParametersAndPorts(IRfNamedElement parent, IRfNamedElement elem) {
    final List<IRfNamedElement> res = new ArrayList<IRfNamedElement>();
    final Collection<? extends IRfNamedElement> localParameters = 
        (elem instanceof IRfDesignElement) ? 
            ((IRfDesignElement) elem).getLocalParameters() : null;

        if (localParameters != null && !localParameters.isEmpty()) {
          List<IRfNamedElement> params = new ArrayList<IRfNamedElement>(localParameters);
          Collections.sort(params,
              new DHViewUtilsCommon.SignalViewComparator(null, true));
          res.addAll(params);
        }

        final List<IRfPortElement> ports = DesignUtils.getPorts(DesignRequest.of(parent, elem), false, null);
        if (!ports.isEmpty()) {
          Collections.sort(ports,
              new DHViewUtilsCommon.SignalViewComparator(null, true));
          res.addAll(ports);
        }
        return res;
  }

}
