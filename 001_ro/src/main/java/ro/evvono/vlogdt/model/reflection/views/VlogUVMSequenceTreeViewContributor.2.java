package ro.evvono.vlogdt.model.reflection.views;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.uvmsequencetree.IUVMSequenceTreeViewContributor;
import ro.evvono.dvt.ui.views.uvmsequencetree.UVMSequenceTreeViewInput;
import ro.evvono.dvt.ui.views.uvmsequencetree.UVMSequenceTreeViewInputConfigurator;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfProject;

/**
 * Sequence tree contributor: its tree elements are never adapted, selectable or navigable, and it
 * has no language kind.
 */
public class VlogUVMSequenceTreeViewContributor extends VlogUVMSequenceTreeViewContributorCommon implements IUVMSequenceTreeViewContributor {

	@Override
	public LanguageKind getLanguageKind() {
		return null;
	}

	@Override
	public boolean adaptsTo(Object adaptable) {
		return false;
	}

	@Override
	public DVTBaseLabelProvider getLabelProvider(Object element) {
		return labelProvider;
	}

	@Override
	public String getComment(Object element) {
		return null;
	}

	@Override
	public void gotoElement(IProject project, Object element) {
	}

	@Override
	public boolean isSelectable(Object adaptable, Object project, StringMatcher matcher) {
		return false;
	}

	/**
	 * Every early exit returns the empty input with a blank title; later exits and exceptions
	 * yield the list and title built so far along with the limit flag.
	 */
	@Override
	public UVMSequenceTreeViewInput getInput(UVMSequenceTreeViewInputConfigurator configurator,
			IRfNamedElementAndScope currentElementAndScope) {
		
		String title = "";
		
		UVMSequenceTreeViewInput result = new UVMSequenceTreeViewInput(false, 
				Collections.emptyList(), title);
		
		IDVTElementWrapper rootWrapper = null;
		List<IDVTElementWrapper> wrapperList = new ArrayList<IDVTElementWrapper>();

		try {
			// Besides the type check this also rules out null, since instanceof is false for null.
			if (!(configurator.getProject() instanceof IProject)) {
				return result;
			}
			
			IProject project = (IProject) configurator.getProject();
			
			if (!project.isAccessible()) {
				return result;
			}
			if (!project.hasNature("ro.evvono.vlogdt.VlogNature")) {
				return result;
			}
			if (!DVTPlugin.getDefault().getFeatureManager().isFeatureEnabled(project, "F7376")) {
				return result;
			}
			
			RfProject rfProject = RfManager.getInstance().getRfProject(project);
			if (rfProject == null) {
				return result;
			}
			
			// Set before building so that the tree helpers resolve against this project.
			setProject(project);
						
			// Only a class can root the tree; any other element leaves rootWrapper null and yields
			// the empty result.
			if (currentElementAndScope.getIRfNamedElement() instanceof RfClass) {
				rootWrapper = buildTree(rfProject,
						currentElementAndScope.getIRfNamedElement().getName(),
						(RfClass)currentElementAndScope.getIRfNamedElement());	
			}
			
			if (rootWrapper == null) {
				return result;
			}
			
			expandTree(rootWrapper);
			
			wrapperList.add(rootWrapper);
			title = currentElementAndScope.getIRfNamedElement().getName();
		
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		} 
	
		// If an exception occurred after the root was added, the list still holds it while the
		// title may stay empty.
		return new UVMSequenceTreeViewInput(limitReached, wrapperList, title);
	}

	
}
