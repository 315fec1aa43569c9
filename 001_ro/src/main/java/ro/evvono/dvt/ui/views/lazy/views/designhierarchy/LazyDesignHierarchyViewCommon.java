/*
 * Serves as the shared base of the lazy design hierarchy view: it reports a fixed view id and view
 * kinds, holds the elaboration model and data container, and builds the texts the view shows.
 * getPorts maps a tree path to an element path, finds the elaborated instance in the ELManager
 * memory and lists that instance's local parameters followed by its ports. getPathLabel names a
 * path or, when there is no path, the single top, writing VHDL architecture and entity pairs as
 * "architecture of entity". Both data container setters store one shared container and recompute
 * whether the project has GUI filters for the design hierarchy view.
 */
package ro.evvono.dvt.ui.views.lazy.views.designhierarchy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.IdentityHashMap;
import java.util.List;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.ui.guifilters.ViewSet;
import ro.evvono.dvt.ui.views.DVTElementWrapperOpt;
import ro.evvono.dvt.ui.views.DVTViewManagerCommon;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.TextFilterObject;
import ro.evvono.dvt.ui.views.ViewDataContainer;
import ro.evvono.dvt.ui.views.ViewKind;
import ro.evvono.dvt.ui.views.designhierarchy.DHViewUtils;
import ro.evvono.dvt.ui.views.lazy.tree.AbstractTreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.IDVTModel;
import ro.evvono.dvt.ui.views.lazy.tree.IELModel;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.utils.TreePathUtils;
import ro.evvono.dvt.ui.views.lazy.views.DVTLazyView;

public abstract class LazyDesignHierarchyViewCommon extends DVTLazyView {

    public static final String VIEW_ID = "ro.evvono.dvt.ui.views.LazyDesignHierarchyView";

    /**
     * Elaboration model that getModel hands out only for IELModel requests; while it is null,
     * getInstanceCountLabel counts zero instances.
     */
    protected IELModel model;

    /**
     * One static EnumSet shared by every instance and returned as is by getViewKinds, so changing
     * the returned set changes it for all views.
     */
    protected static final EnumSet<ViewKind> viewKinds = EnumSet.of(ViewKind.PROJECT_INFORMATION,
            ViewKind.CAN_HANDLE_ALL_BUILD_EVENTS, ViewKind.CAN_HANDLE_GUI_FILTERS);


    protected DVTDHLabelProvider labelProvider = new DVTDHLabelProvider();

    protected ViewDataContainer dataContainer;
    protected boolean active;

    /**
     * True only when the project is non-null and has GUI filters for the design hierarchy view;
     * each setViewDataContainer call recomputes it from the project current at that time.
     */
    private boolean designHierarchyView;

    public void setViewDataContainer(ViewDataContainer dataContainer) {
        this.dataContainer = dataContainer;
        this.designHierarchyView = this.getProject() != null
                && DVTViewManagerCommon.hasFilterForView(getProject(), ViewSet.ViewName.DESIGN_HIERARCHY);
    }

    public ViewDataContainer getViewDataContainer() {
        return dataContainer;
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public String getViewId() {
        return VIEW_ID;
    }

    @Override
    public EnumSet<ViewKind> getViewKinds() {
        return viewKinds;
    }

    /**
     * Returns null when the input is null, its element is not an IRfNamedElement, there is no
     * mixed-language project or ELManager, the element path is empty, or no elaborated instance
     * exists at that path. Otherwise the list holds the instance type's local parameters first,
     * then the ports; for example, 2 parameters and 3 ports give 5 entries, with the parameters at
     * indexes 0 and 1.
     */
    @Override
    public List<? extends IRfNamedElement> getPorts(TreePath input) {
        if (input == null) {
            return null;
        }
        Object value = input.getElement();
        if (!(value instanceof IRfNamedElement)) {
            return null;
        }

        ELInstance currentInstance = null;
        ElementPath currentInstancePath = TreePathUtils.toElementPath(input);

        List<IRfNamedElement> params = new ArrayList<IRfNamedElement>();
        RfMixedLangProject rfMixedLangProject = RfMixedLangManager.getInstance().getRfMixedLangProject(this.getProject(), true);
        if (rfMixedLangProject == null) {
            return null;
        }
        ELManager elManager = rfMixedLangProject.getELManager();
        if (elManager == null) {
            return null;
        }

        IDVTElementWrapper topWrapper = null;
        IRfDesignElement topInstanceType = null;
        Collection<? extends IRfNamedElement> params2 = null;
        List<? extends IRfNamedElement> ports = null;

        if ((currentInstancePath != null) && !currentInstancePath.isEmpty()) {

            currentInstance = elManager.getMemory().getInstance(currentInstancePath);

            if (currentInstance == null) {
                return null;
            }

            // The wrapper carries the instance's element together with its resolved type, which
            // DHViewUtils.instanceTypeOf reads back to form the port request.
            topWrapper = new DVTElementWrapperOpt(currentInstance.getElement());
            topInstanceType = (IRfDesignElement) currentInstance.getNamedElement(false);
            topWrapper.setInstanceType(topInstanceType);

            // With no instance type there are no parameters, but ports are still requested.
            params2 = topInstanceType != null ? topInstanceType.getLocalParameters() : null;

            if ((params2 != null) && !params2.isEmpty())
                params.addAll(params2);

            DesignUtils.DesignRequest request = DesignUtils.DesignRequest.of((IRfNamedElement) value,
                    DHViewUtils.instanceTypeOf(topWrapper));
            ports = DesignUtils.getPorts(request, false, new IdentityHashMap<>());

            if ((ports != null) && !ports.isEmpty()) {
                params.addAll(ports);
            }

            // A found instance always yields a non-null list, which is empty when it has neither
            // parameters nor ports; null is kept for the failure cases.
            return params;
        }

        return null;
    }

    @Override
    public List<String> getMemberNames(IDVTElementWrapper input) {
        return Collections.emptyList();
    }

    @Override
    public IDVTModel getModel(Class<? extends IDVTModel> type) {
        if (type == null) {
            return null;
        }

        // Compared by identity of the Class object, so a request for a subtype or supertype of
        // IELModel gets null.
        if (type == IELModel.class) {
            return model;
        }

        return null;
    }

    /**
     * Default hook: the iterator is not kept, and isCustomized below reports the view as not
     * customized; subclasses may override both.
     */
    public void setTreeIterator(AbstractTreeIterator iterator) {
    }

    public boolean isCustomized() {
        return false;
    }

    @Override
    public String getTreeSearchPort() {
        TextFilterObject filter = getTextFilter();
        return filter == null ? "" : filter.getMemberName();
    }

    /**
     * With a null path, the label names the project's top, but only when there is exactly one
     * non-null top; zero or several tops give an empty string. With a path, the tail name is the
     * default, replaced for VHDL architectures, entities and instances.
     */
    public String getPathLabel(TreePath parentPath) {
        String result = "";
        if (parentPath==null){
            GetTopsResult topsResult=LazyDHUtils.getInstance().getTops(getProject());
            if (topsResult!=null){
                List<?> listTops=topsResult.getElements();
                if ((listTops.size()==1) && (listTops.get(0)!=null)){
                    IRfNamedElement element=(IRfNamedElement)listTops.get(0);
                    // For example, an architecture rtl of entity cpu gives "rtl of cpu"; if the
                    // architecture has no entity, the top label stays empty.
                    if(element instanceof IRfBlockElement && ((IRfBlockElement)element).getKind()==IRfNamedElement.ElementKind.VHDL_ARCHITECTURE){
                        IRfDesignElement entity=((IRfBlockElement) element).getEntity();
                        if (entity!=null){
                            result=((IRfBlockElement) element).getName()+" of "+entity.getName();
                        }
                    }
                    else if(element instanceof IRfDesignElement && ((IRfDesignElement)element).getKind()==IRfNamedElement.ElementKind.VHDL_ENTITY){
                        // An entity is labelled through its architecture, so entity cpu with
                        // architecture rtl also gives "rtl of cpu".
                        IRfDesignElement architecture=((IRfDesignElement)element).getArchitecture();
                        if (architecture!=null){
                            result=architecture.getName()+" of "+((IRfDesignElement)element).getName();
                        }
                    }
                    else{
                        result=element.getName();
                    }
                }
            }
        }
        else{
            // The tail name stays the result when an architecture lacks an entity or an entity
            // lacks an architecture.
            result=parentPath.getTailName();
            Object value=parentPath.getElement();
            if(value instanceof IRfBlockElement && ((IRfBlockElement) value).getKind()==IRfNamedElement.ElementKind.VHDL_ARCHITECTURE){
                IRfDesignElement entity=((IRfBlockElement) value).getEntity();
                if (entity!=null){
                    result=((IRfBlockElement) value).getName()+" of "+entity.getName();
                }
            }
            else if(value instanceof IRfDesignElement && ((IRfDesignElement)value).getKind()==IRfNamedElement.ElementKind.VHDL_ENTITY){
                IRfDesignElement architecture=((IRfDesignElement)value).getArchitecture();
                if (architecture!=null){
                    result=architecture.getName()+" of "+((IRfDesignElement)value).getName();
                }
            }
            else if(value instanceof IRfInstanceElement){
                // The cast requires getLabelProvider to return a DVTDHLabelProvider; any other
                // provider throws ClassCastException.
                result= (( DVTDHLabelProvider)getLabelProvider()).getInstanceLabel(parentPath);
            }

        }


        if (result==null) return  "";
        return result;
    }


    /**
     * Returns a label with the number of instances in the hierarchy.
     *
     * @return the instance count label, or an empty string when there are no instances
     */
    public String getInstanceCountLabel() {
        // For example, a count of 1 gives "[1 instance]" and 7 gives "[7 instances]"; a null model
        // or a count of 0 gives an empty string.
        long count = model == null ? 0 : model.getInstanceCount();
        if (count > 0) {
            return "[" + count + (count == 1 ? " instance]" : " instances]");
        } else {
            return "";
        }
    }

	/**
	 * Flag for enabling the view
	 */
	protected boolean enabled;

	/**
	 *  Do we use design hierarchy.
	 */
	private boolean designHierarchy;

	@Override
	public void setDataContainer(ViewDataContainer dc) {
		// Writes the same dataContainer field as setViewDataContainer, so getDataContainer and
		// getViewDataContainer return the same container; designHierarchy is computed the same way
		// as designHierarchyView.
		this.dataContainer = dc;
		this.designHierarchy = getProject() != null && DVTViewManagerCommon.hasFilterForView(getProject(), ViewSet.ViewName.DESIGN_HIERARCHY);
	}

	@Override
	public ViewDataContainer getDataContainer() {
		return dataContainer;
	}

	public void setEnabled(boolean en) {
		this.enabled = en;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Like setTreeIterator and isCustomized, these hooks do nothing and report no iterator filter
	 * unless a subclass overrides them.
	 */
	public void configureIterator(AbstractTreeIterator iterator) {
	}

	public boolean usesIteratorFilter() {
		return false;
	}
}
