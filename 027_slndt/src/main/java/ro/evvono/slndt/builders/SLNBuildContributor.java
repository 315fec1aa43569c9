/*
 * Supplies the SLN-specific values that the AbstractEContributor base asks for: a display name, a
 * progress-monitor label prefix, a caller name, the language kind, and the singleton plugin
 * configuration and notification provider. Each getter returns a constant or a current singleton,
 * so no state is kept here.
 */
package ro.evvono.slndt.builders;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.floatingwidgets.DVTFNotificationProvider;
import ro.evvono.dvt.model.problems.EProblemCategories;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.edt.base.builders.AbstractEContributor;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.slndt.core.SLNPluginConfig;
import ro.evvono.slndt.model.floatingwidgets.SLNFNotificationProvider;
import ro.evvono.slndt.model.reflection.RfManager;

/**
 * Defines and implements the SLN build integration
 */
public class SLNBuildContributor extends AbstractEContributor {

    /**
     * Label for the build
     */
    private static final String MONITOR_LABEL_PREFIX = "[SLN build] ";
    /**
     * The name of the builder caller
     */
    private static final String SLNDT_BUILDER_CALLER_NAME = "SLN Builder";

    @Override
    public String getDisplayName() {
        return "SLN";
    }

    @Override
    public String getMonitorLabelPrefix() {
        return MONITOR_LABEL_PREFIX;
    }

    @Override
    public String getBuilderCallerName() {
        return SLNDT_BUILDER_CALLER_NAME;
    }

    @Override
    public void deleteMarkersAndProperties(IProject project) {
        // Passes the SLN syntax and name-checking problem categories plus the persistent task
        // marker type to the base class's static overload; SLNNature.deconfigure passes the same
        // three values, so the two lists must change together.
        deleteMarkersAndProperties(project, EProblemCategories.slnSyntaxCategory, EProblemCategories.slnNameCheckingCategory, "ro.evvono.slndt.PersistentTaskMarker"); //TODO consider clearing Specador error markers also
    }

    @Override
    public LanguageKind getLanguageKind() {
        return LanguageKind.SLN;
    }

    @Override
    public IEPluginConfig getPluginConfig() {
        return SLNPluginConfig.getInstance();
    }

    @Override
    public DVTFNotificationProvider getFNotificationProvider() {
        return SLNFNotificationProvider.getInstance();
    }

    @Override
    public IRfSingleLangProject getIRfProject() {
        // Looks up the reflection project for the project this contributor is currently building,
        // using RfManager's WithoutRestore lookup.
        return RfManager.getInstance().getRfProjectWithoutRestore(getProject());
    }
}
