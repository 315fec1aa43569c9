/*
 * Supplies the UVM sequence tree view for a class chosen in a VLOG project. getInput runs the same
 * project, nature and feature checks as the types view, initialises filters for the project,
 * builds a tree rooted at the chosen class and returns it with the hasFilterMatch flag and the
 * class name. The other view callbacks are stubs: no object is adapted, selectable or navigable,
 * no comment is given, and every object gets the shared labelProvider.
 */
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
 * Used by SV UVM SEQUENCER to get information from the model.
 */
public class VlogUVMSequenceTreeViewContributor extends VlogUVMSequenceTreeViewContributorCommon implements IUVMSequenceTreeViewContributor {

    public VlogUVMSequenceTreeViewContributor() {
    }

    @Override
    public LanguageKind getLanguageKind() {
        return null;
    }

    @Override
    public boolean adaptsTo(Object object) {
        return false;
    }

    @Override
    public DVTBaseLabelProvider getLabelProvider(Object object) {
        return labelProvider;
    }

    @Override
    public String getComment(Object object) {
        // not implemented
        return null;
    }

    @Override
    public void gotoElement(IProject project, Object object) {
        // not implemented
    }

    @Override
    public boolean isSelectable(Object object, Object root, StringMatcher filterMatcher) {
        // nothing is selectable
        return false;
    }

    /**
     * Each early exit returns the initial input with an empty list and an empty file name; an
     * exception is logged and falls through to the final return with whatever was collected before
     * it.
     */
    @Override
    public UVMSequenceTreeViewInput getInput(UVMSequenceTreeViewInputConfigurator configurator, IRfNamedElementAndScope scopedElement) {
        String fileWithError = "";
        UVMSequenceTreeViewInput viewInput = new UVMSequenceTreeViewInput(false, Collections.<IDVTElementWrapper>emptyList(), fileWithError);

        IDVTElementWrapper sequencerRoot = null;
        List<IDVTElementWrapper> uvmTreeInput = new ArrayList<>();

        try {
            if (!(configurator.getTarget() instanceof IProject)) {
                return viewInput;
            }

            IProject project = (IProject) configurator.getTarget();

            // check if the Vlog project is accessible and can be opened
            if (!project.isAccessible() || !project.hasNature("ro.evvono.vlogdt.VlogNature")) {
                return viewInput;
            }

            // check if current project is enabled
            if (!DVTPlugin.getInstance().getSplash().isFeatureEnabled(project, "F7376")) {
                return viewInput;
            }

            // get project from RF model
            RfProject rfProject = RfManager.getInstance().getVlogProject(project);
            if (rfProject == null) {
                return viewInput;
            }

            initFilters(project);

            // Only a class can root the tree; for any other element sequencerRoot stays null and
            // the empty input is returned.
            if (scopedElement.getIRfNamedElement() instanceof RfClass) {
                sequencerRoot = createSequenceTreeRoot(rfProject, scopedElement.getIRfNamedElement().getName(), (RfClass) scopedElement.getIRfNamedElement());
            }

            if (sequencerRoot == null) {
                return viewInput;
            }
            isPrunable(sequencerRoot);
            uvmTreeInput.add(sequencerRoot);
            // The class name is recorded only once a root exists, so the final input carries it
            // while early exits carry the empty string.
            fileWithError = scopedElement.getIRfNamedElement().getName();

        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }

        // hasFilterMatch is not declared in this class and is read after the tree has been built.
        return new UVMSequenceTreeViewInput(hasFilterMatch, uvmTreeInput, fileWithError);
    }

}
