/*
 * Supplies the data for a ports panel tied to a lazy design hierarchy view. The instance methods
 * read the tree path given through setTreePath, convert it to an ElementPath, and query the
 * elaboration manager of the hierarchy view's project for parameter tooltips and for the instance
 * a port maps to. The static helpers build wrappers without using view state. createElementWrapper
 * wraps the elaborated instance at a path and records that path on the wrapper. buildWrappers
 * reads the path back, then lists the selected instance's local parameters followed by its ports.
 * Both lists are sorted and filtered, and ports are annotated with power-format domain and rule
 * names.
 */
package ro.evvono.dvt.ui.views.lazy.views.designhierarchy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELInterfacePortInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.DummyPort;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.model.reflection.util.DesignUtils.DesignRequest;
import ro.evvono.dvt.power.format.DVTPFInfo;
import ro.evvono.dvt.power.format.DVTPFIsolationStrategyInfo;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.ui.editor.contentasisst.DVTPositionalTooltipsUtils;
import ro.evvono.dvt.ui.views.AbstractFilteredView;
import ro.evvono.dvt.ui.views.BasicElementWrapper;
import ro.evvono.dvt.ui.views.DVTElementWrapperOpt;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.IDVTElementWrapper.Attribute;
import ro.evvono.dvt.ui.views.IMembersLabelProvider;
import ro.evvono.dvt.ui.views.ViewKind;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.designhierarchy.DHViewUtils;
import ro.evvono.dvt.ui.views.designhierarchy.DHViewUtilsCommon;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.utils.TreePathUtils;
import ro.evvono.dvt.utils.StringMatcher;

public abstract class LazyDesignHierarchyPortsViewCommon extends AbstractFilteredView {

  public static final String VIEW_ID = "ro.evvono.dvt.ui.views.lazydesignhierarchy.LazyDesignHierarchyPortsView";

  /**
   * Shared static set that getViewKinds returns directly, so changing it would change the view
   * kinds of every instance.
   */
  public static final EnumSet<ViewKind> VIEW_KINDS = EnumSet.of(ViewKind.NO_INFORMATION);

  /**
   * Null until setTreePath is called; getElementPath converts it again on every call, so a new
   * path takes effect at once.
   */
  protected TreePath treePath;
  protected final LazyDesignHierarchyView hierarchyView;

  
  public LazyDesignHierarchyPortsViewCommon(LazyDesignHierarchyView hierarchyView) {
    // A null view is rejected because the tooltip and port-value lookups get their project from
    // hierarchyView.
    if (hierarchyView == null)
      throw new IllegalArgumentException(
          LazyDesignHierarchyPortsView.class.getName() + " requires non-null "
              + LazyDesignHierarchyView.class.getName());
    this.hierarchyView = hierarchyView;
  }

  

  @Override
  public String getViewId() {
    return VIEW_ID;
  }


  @Override
  public EnumSet<ViewKind> getViewKinds() {
    return VIEW_KINDS;
  }

  public void setTreePath(TreePath treePath) {
    this.treePath = treePath;
  }

  /**
   * Walks from the hierarchy view's project to its mixed-language project, then its elaboration
   * manager and memory, then the current instance path and the parameter values visible there, and
   * formats the model's value from these. Returns null as soon as any step is missing, including a
   * null model.
   */
  public String getTooltipText(IRfNamedElement model) {
    if (model == null)
      return null;
    final IProject iproject = hierarchyView.getProject();
    if (iproject == null)
      return null;
    final RfMixedLangProject project = RfMixedLangManager.getInstance().getRfMixedLangProject(iproject, false);
    if (project == null)
      return null;

    final ELManager manager = project.getELManager();
    if (manager == null)
      return null;
    
    final IELMemory memory = manager.getMemory();
    if (memory == null)
      return null;

    final ElementPath instPath = getElementPath();
    if (instPath == null)
      return null;

    final ELParamValues visibleParamsValues = memory.getParamValues(instPath);
    if (visibleParamsValues == null)
      return null;

    return DVTPositionalTooltipsUtils.formatParamValue(model, manager, instPath, visibleParamsValues, true);
  }

  /**
   * Resolves the elaborated port instance for this port at the current instance path and returns
   * the path of the instance behind it as text. Returns null if the project, manager, path or port
   * instance is missing.
   */
  public String getPortValueText(IRfPortElement model) {
    final IProject iproject = hierarchyView.getProject();
    if (iproject == null)
      return null;
    final RfMixedLangProject project = RfMixedLangManager.getInstance().getRfMixedLangProject(iproject, false);
    if (project == null)
      return null;

    final ELManager manager = project.getELManager();
    if (manager == null)
      return null;

    final ElementPath instPath = getElementPath();
    if (instPath == null)
      return null;

    ELInterfacePortInstance portInstance = manager.getPortInstance(instPath, model);
    return (portInstance == null) ? null : portInstance.getInstance().getPath().toString();
  }

  
  public ElementPath getElementPath() {
    return TreePathUtils.toElementPath(treePath);
  }

  
  /**
   * Static and independent of any view's tree path. The project is taken from the element, while
   * the instance is looked up by treePath2.
   */
  public static IDVTElementWrapper createElementWrapper(TreePath treePath2, IRfNamedElement element) {
    
    ElementPath instPath = TreePathUtils.toElementPath(treePath2);
    
    IRfSingleLangProject prj = element == null ? null : element.getRfProject();
    if (prj == null)
      return null;

    final RfMixedLangProject mlp = RfMixedLangManager.getInstance().getRfMixedLangProject(prj.getProject(), false);
    if (mlp == null)
      return null;

    final ELManager manager = mlp.getELManager();
    if (manager == null)
      return null;
    // An empty path is treated like a missing one, so no memory lookup is made for it.
    if (instPath == null || instPath.isEmpty())
      return null;

    ELInstance elInst = manager.getMemory().getInstance(instPath);
    if (elInst == null)
      return null;

    // The tree path is stored under TREE_PATH so that buildWrappers can later rebuild the instance
    // path from this wrapper.
    DVTElementWrapperOpt wr = new DVTElementWrapperOpt(elInst.getElement());
    wr.setInstanceType((IRfDesignElement) elInst.getNamedElement(false));
    wr.setAdditionalInfo(Attribute.TREE_PATH, treePath2);
    return wr;
  }

  /**
   * Builds the rows for the selected instance: its local parameters first, then its ports.
   * Parameters come from the instance type of selectedInstWrapper, and ports come from
   * namedElement together with that type. Encrypted elements are skipped, and a row is kept only
   * if its label text passes the filter.
   */
  public static List<IDVTElementWrapper> buildWrappers(StringMatcher filterMatcher, IDVTElementWrapper selectedInstWrapper,
      IMembersLabelProvider labelProvider, 
      IRfNamedElement namedElement, StringMatcher sortingMatcher, 
      Map<IRfInstanceElement, Set<DummyPort>> connectedPortsMap) {
    final List<IDVTElementWrapper> res = new ArrayList<IDVTElementWrapper>();

    final IRfNamedElement elem = DHViewUtils.instanceTypeOf(selectedInstWrapper);
    // When the instance type is not a design element, paras stays null and no parameter rows are
    // produced.
    final Collection<? extends IRfNamedElement> paras = (elem instanceof IRfDesignElement) ? 
        ((IRfDesignElement) elem).getLocalParameters() : null;
        
        if (paras != null && !paras.isEmpty()) {
          // Sorting a copy leaves the collection returned by getLocalParameters unchanged.
          List<IRfNamedElement> params = new ArrayList<IRfNamedElement>(paras);
          Collections.sort(params,
              new DHViewUtilsCommon.SignalViewComparator(sortingMatcher, true));
          for (IRfNamedElement param : params) {
            if (param.isInsideEncrypted())
              continue;
            BasicElementWrapper wr = new BasicElementWrapper(param);
            // A null filterMatcher keeps every non-encrypted parameter.
            if (filterMatcher != null && !ViewsUtils.matches(filterMatcher, labelProvider.getText(wr)))              
              continue;

            res.add(wr);
          }  
        }

        final List<IRfPortElement> ports = DesignUtils.getPorts(DesignRequest.of(namedElement, elem), false, connectedPortsMap);
        if (!ports.isEmpty()) {
          // Rebuilds the instance path from the TREE_PATH attribute that createElementWrapper set.
          // Without that attribute, instPath is null and is passed on as null.
          Object additionalInfo = selectedInstWrapper.getAdditionalInfo(Attribute.TREE_PATH);
          ElementPath instPath = (additionalInfo instanceof TreePath) ? 
              TreePathUtils.toElementPath((TreePath) additionalInfo) : null;

              // Looked up once per call for the instance, not once per port. A null result skips
              // all power-format annotations.
              DVTPFInfo dvdfInfo = getPowerFormatInfo(namedElement, instPath);

              Collections.sort(ports,
                  new DHViewUtilsCommon.SignalViewComparator(sortingMatcher, true));
              for (IRfPortElement port : ports) {
                if (port.isInsideEncrypted())
                  continue;
                BasicElementWrapper wr = new BasicElementWrapper(port);
                if (dvdfInfo != null) {
                  wr.setAdditionalInfo(Attribute.POWER_DOMAIN_NAME, dvdfInfo.getPowerDomainName());
                  String portName = port.getName();
                  // Each port is located by joining the instance path with the port name. This
                  // port path is the key for both the isolation and the level-shifter lookups.
                  ElementPath portPath = ElementPath.join(instPath, portName);
                  String isolationRuleName = dvdfInfo.getIsolationStrategyName(portPath);
                  if (isolationRuleName != null) {
                    wr.setAdditionalInfo(Attribute.PF_RULE_NAME, isolationRuleName);
                    DVTPFIsolationStrategyInfo isolationRuleInfo = dvdfInfo.getIsolationStrategy(isolationRuleName);
                    if (isolationRuleInfo != null) {
                      // The clamp value shown is the isolation strategy's control name in upper
                      // case.
                      wr.setAdditionalInfo(Attribute.CLAMP_VALUE, isolationRuleInfo.getControlName().toUpperCase());
                    }

                  }

                  String levelShifterName = dvdfInfo.getLevelShifterRuleName(portPath);
                  if (levelShifterName != null) {
                    // This is written after any isolation rule name, so when both rules apply, the
                    // level-shifter name is the last value written to PF_RULE_NAME.
                    wr.setAdditionalInfo(Attribute.PF_RULE_NAME, levelShifterName);
                  }
                }
                // Every port row is linked back to the selected instance wrapper, whether or not
                // power info exists.
                wr.setAdditionalInfo(Attribute.PORT_INSTANCE, selectedInstWrapper);

                if (ViewsUtils.matches(filterMatcher, labelProvider.getText(wr)))
                  res.add(wr);
              }
              return res;
        }
        return res;
    }

  /**
   * The second argument is the instance path computed in buildWrappers. The project's power-format
   * model is reached through the element's project, and null is returned if the project or model
   * is missing.
   */
  private static DVTPFInfo getPowerFormatInfo(IRfNamedElement wrapped, ElementPath portPath) {

      IRfSingleLangProject prj = wrapped == null ? null : wrapped.getRfProject();
      if (prj == null)
        return null;

      final RfMixedLangProject mlp = RfMixedLangManager.getInstance().getRfMixedLangProject(prj.getProject(), false);
      if (mlp == null)
        return null;

      DVTPFModel pfModel = mlp.getPFModel();
      if (pfModel == null)
        return null;

      return pfModel.getPFInfo(portPath);

    }

}
