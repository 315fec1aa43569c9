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

/**
 * Common base for design hierarchy views
 */
public abstract class LazyDesignHierarchyViewCommon extends DVTLazyView {

	/**
	 * The ID of the view
	 */
	public static final String VIEWID = "ro.evvono.dvt.ui.views.LazyDesignHierarchyView"; //$NON-NLS-1$
	
	/**
	 * Current EL Model
	 */
	protected IELModel elModel;
	
	/**
	 * Label provider specific for the design hierarchy view
	 */
	protected DVTDHLabelProvider labelProvider = new DVTDHLabelProvider();
	
	/**
	 * View Data container
	 */
	protected ViewDataContainer dataContainer;
	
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
		this.dataContainer = dc;
		// Computed once per data container; false when the view has no project, so later callers
		// need not check the project again.
		this.designHierarchy = getProject() != null && DVTViewManagerCommon.isViewEnabled(getProject(), ViewSet.ViewName.DESIGN_HIERARCHY);
	}

	@Override
	public ViewDataContainer getDataContainer() {
		return dataContainer;
	}

	@Override
	public void setEnabled(boolean en) {
		this.enabled = en;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public String getViewId() {
		return VIEWID;
	}

	@Override
	public EnumSet<ViewKind> getViewKinds() {
		return viewKinds;
	}		
	
	@Override
	public List<? extends IRfNamedElement> getPorts(final TreePath treePath) {
		// Returns null, not an empty list, for a missing path, a non-named element, no
		// mixed-language project, no elaboration manager or no matching instance.
		if (treePath == null) 
			return null;
		Object element = treePath.getElement();
		if (!(element instanceof IRfNamedElement))
			return null;
		
		IDVTElementWrapper wrapper = null;
		ElementPath path = TreePathUtils.toElementPath(treePath);
		List<IRfNamedElement> portsAndParams = new ArrayList<IRfNamedElement>();

		
		// Passing true asks the manager for the mixed-language project, which may still be null,
		// so the null check below stays.
		RfMixedLangProject mlProject = RfMixedLangManager.getInstance().getRfMixedLangProject(getProject(), true);
		if (mlProject == null)
			return null;
		ELManager elManager = mlProject.getELManager();
		if (elManager == null)
			return null;
		
		// Only a non-empty element path can be looked up as an elaborated instance.
		if(path == null || path.isEmpty()) {
			return null;
		}
		ELInstance instance = elManager.getInstanceManager().findInstance(path);
		if(instance == null) {
			return null;
		}

		// add wrapper for instantiated instance
		wrapper = new DVTElementWrapperOpt(instance.getElement());
		IRfDesignElement instanceType = (IRfDesignElement) instance.getInstanceType(false);
		wrapper.setInstanceType(instanceType);
		
		// generics:
		final Collection<? extends IRfNamedElement> localParameters = (instanceType != null) ? instanceType.getLocalParameters() : null;
		if ((localParameters != null) && (!localParameters.isEmpty())) {
			portsAndParams.addAll(localParameters);
		}			
		
		// A fresh identity map is passed on each call, so nothing is shared between calls.
		List<IRfNamedElement> portList = DesignUtils.getPorts(DesignUtils
				.DesignRequest.of(
						(IRfNamedElement)element,  
						DHViewUtils.toDesignContext(wrapper)
						), false, new IdentityHashMap<IRfNamedElement, List<IRfNamedElement>>());
		
		if (portList != null && !portList.isEmpty()) {
			portsAndParams.addAll(portList);
		}
		return portsAndParams;
	}
	
	@Override
	public List<String> getMemberNames(final IDVTElementWrapper element) {
		return Collections.emptyList();
	}
	
	@Override
	public IDVTModel getModel(Class<? extends IDVTModel> clazz) {
		if (clazz == null) return null;
		if (clazz == IELModel.class) return elModel;
		return null;
	}
	
	@Override
	public void configureIterator(AbstractTreeIterator iterator) {
	}
	
	@Override
	public boolean usesIteratorFilter() {
		return false;
	}
	
	@Override
	public String getTreeSearchPort() {
		TextFilterObject filterObject = getTextFilter("default-filter"); //$NON-NLS-1$
		
		if (filterObject == null) {
			return ""; //$NON-NLS-1$
		}
		return filterObject.getPattern();
	}

	/**
	 * Label of the path
	 * @param treePath
	 * @return String label
	 */
	public String getPathLabel(TreePath treePath) {
		// Never returns null; a null label from any branch falls back to the empty string at the
		// end.
		String label = ""; //$NON-NLS-1$
		
    	// With no path, a label is shown only when exactly one top exists; zero or several tops
    	// leave it empty.
    	if (treePath == null) {
    		final GetTopsResult getTops = LazyDHUtils.getInstance().getTops(getProject());
    		if (getTops != null) {
    			final List<IRfNamedElement> tops = getTops.getTops();
    			if (tops.size() == 1 && tops.get(0) != null) {
    				final IRfNamedElement elem = tops.get(0);
    				// A VHDL architecture is labelled "arch of entity", for example "rtl of cpu";
    				// without an entity it keeps the previous label.
    				if ((elem instanceof IRfBlockElement)
    					&& (((IRfBlockElement)elem).getKind() == IRfNamedElement.ElementKind.VHDL_ARCHITECTURE)) {
						final IRfDesignElement entity = ((IRfBlockElement)elem).getEntity();
						if (entity != null) { 
							label = ((IRfBlockElement)elem).getName() + " of " + entity.getName(); //$NON-NLS-1$
						}
    				} else if ((elem instanceof IRfDesignElement)
    					&& (((IRfDesignElement)elem).getKind() == IRfNamedElement.ElementKind.VHDL_ENTITY)) {
						final IRfDesignElement arch = ((IRfDesignElement)elem).getArchitecture();
						if (arch != null) {
							label = arch.getName() + " of " + ((IRfDesignElement)elem).getName(); //$NON-NLS-1$
						}
    				} else {
            			label = elem.getName(); 
    				}
    			}
    		}
    	} else {
    		// The tail name is the default, replaced only for VHDL architectures, entities with an
    		// architecture, and instances.
    		label = treePath.getTailName();
    		final Object element = treePath.getElement();
			if ((element instanceof IRfBlockElement)
				&& (((IRfBlockElement)element).getKind() == IRfNamedElement.ElementKind.VHDL_ARCHITECTURE)) {
				final IRfDesignElement entity = ((IRfBlockElement)element).getEntity();
				if (entity != null) { 
					label = ((IRfBlockElement)element).getName() + " of " + entity.getName(); //$NON-NLS-1$
				}
			} else if ((element instanceof IRfDesignElement)
				&& (((IRfDesignElement)element).getKind() == IRfNamedElement.ElementKind.VHDL_ENTITY)) {
				final IRfDesignElement arch = ((IRfDesignElement)element).getArchitecture();
				if (arch != null) {
					label = arch.getName() + " of " + ((IRfDesignElement)element).getName(); //$NON-NLS-1$
				}
			} else if (element instanceof IRfInstanceElement) {
    			label = ((DVTDHLabelProvider)getLabelProvider()).getInstanceLabel(treePath);
			}
    	}
    	if (label == null)
    		label = ""; //$NON-NLS-1$
    	return label;
	}
	
	public String getInstanceCountLabel() {
		// A missing model counts as zero instances, which gives an empty label.
		final long instancecount = (elModel == null) ? 0 : elModel.getInstanceCount();
		
		String instCntLabel = ""; //$NON-NLS-1$
		if (instancecount > 0) {
			// Singular form for exactly one, for example "[1 instance]", and plural otherwise, for
			// example "[3 instances]".
			instCntLabel = "[" + instancecount + ((instancecount == 1) ? " instance]" : " instances]"); //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$
		}
		return instCntLabel;
	}
}
