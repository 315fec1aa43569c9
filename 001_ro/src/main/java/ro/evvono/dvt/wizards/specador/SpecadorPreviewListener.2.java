package ro.evvono.dvt.wizards.specador;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.ProcessingRequest;
import ro.evvono.dvt.ls.specador.SpecadorLSUtils;
import ro.evvono.dvt.main.BatchProgressMonitor;
import ro.evvono.dvt.main.specador.SpecadorMain;
import ro.evvono.dvt.model.DVTFileInfo;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.model.IDVTBuildListener;
import ro.evvono.dvt.model.IDVTFile;
import ro.evvono.dvt.model.IDVTProject;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.specador.LanguageContributor;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.views.BuildEventManager;
import ro.evvono.dvt.ui.views.IBuildEventManagerListener;

public enum SpecadorPreviewListener implements IDVTBuildListener, IBuildEventManagerListener {

    INSTANCE;

    private File location;
    private SpecadorModel model;
    private RfElementPath elementPath;
    private IRfNamedElement namedElement;
    private File preferenceFile;
    /**
     * Incremental build previews are coalesced so that at most one is generated per 1000 ms quiet
     * period.
     */
    final Debouncer debouncer = new Debouncer(1000);

    public void createLocation() {
        // The existing temporary directory is reused while it still exists on disk.
        if (location != null && location.exists()) {
            return;
        }
        try {
            location = Files.createTempDirectory("specador").toFile();
            // deleteOnExit only removes the directory if it is empty when the JVM exits.
            location.deleteOnExit();

        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    public boolean isRegistered() {
        return BuildEventManager.getInstance().hasListener(SpecadorPreviewListener.INSTANCE);
    }

    public File getLocation() {
        try {
            // Every call creates a new subdirectory under location, so repeated calls accumulate
            // directories until clearLocation runs. createLocation must have run first.
            return Files.createTempDirectory(location.toPath(), "specador_docs").toFile();
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
        return null;
    }

    public File getWhitelistedLocation() {
        return location;
    }

    public void clearLocation() {
        try {
            // Deleting the contents first is redundant, since deleteDirectory also removes
            // contents. Either call throws if location is missing.
            FileUtils.cleanDirectory(location);
            FileUtils.deleteDirectory(location);
        } catch (IOException e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    protected void setModel(SpecadorModel model) {
        this.model = model;
    }

    public SpecadorModel getModel() {
        // The model is created lazily and reset to defaults, so getModel never returns null.
        if (model == null) {
            model = new SpecadorModel();
            model.resetToDefaults();
        }
        return model;
    }

    void setElementPath(IRfNamedElement m_namedElement) {
        this.elementPath = RfElementPath.path(m_namedElement);
        this.namedElement = m_namedElement;
    }

    public IRfNamedElement getElement() {
        if (elementPath == null) {
            return null;
        }
        // Uses the model field directly, not getModel, so this needs setModel to have run first.
        // The path is resolved again so that a rebuilt element is picked up.
        IRfNamedElement element = elementPath.toNamedElement(model.getProject());
        if (element != null) {
            return element;
        }
        // Falls back to the stale element when the path no longer resolves in the project.
        return this.namedElement;
    }

    public void clearPreferenceFile() {
        preferenceFile = null;
        // This throws if no model has been set yet.
        model.resetToDefaults();
    }

    public void setPreferenceFile(File preferenceFile) {
        this.preferenceFile = preferenceFile;
    }

    public File getPreferenceFile() {
        return preferenceFile;
    }

    @Override
    public void clean(IDVTProject project) {
    }

    @Override
    public void fullBuild(DVTFileInfo dvtFileInfo) {
    }

    @Override
    public void postFullBuild(IDVTProject project, boolean isBuild) {
    }

    @Override
    public void clean(IDVTFile file) {
    }

    @Override
    public void remove(IDVTFile file) {
    }

    @Override
    public void incrementalBuild(DVTFileInfo dvtFileInfo) {
    }

    @Override
    public void postIncrementalBuild(DVTFileInfo dvtFileInfo) {
    }

    @Override
    public void notifyFullBuild(IProject project) {
        // Only builds of the project being previewed trigger a refresh.
        if (!project.equals(model.getProject())) {
            return;
        }
        // If there is no element the preview path is empty, and that empty path is still sent to
        // the client.
        String previewPath = generatePreview(getElement());
        LClient.INSTANCE.run(extension -> {
            extension.refreshLivePreview(previewPath);
        });
    }

    @Override
    public void notifyCleanBuild(IProject project) {
    }

    @Override
    public void notifyIncrementalBuild(IProject project, Map<LanguageKind, Set<FileCompileInfo>> fileChanges,
            Set<String> elementQualifiedNames) {
        if (!project.equals(model.getProject())) {
            return;
        }
        IRfNamedElement element = getElement();
        if (element == null) {
            return;
        }
        LClient.INSTANCE.run(extension -> {
            // The busy status is sent right away, while the matching done status is sent only by
            // the debounced task. Several builds in a burst therefore produce one done status.
            extension.sendProcessingRequestStatus(new ProcessingRequest(true, "Update Specador HTML Preview"));
        });
        debouncer.schedule(() -> {
            // The element captured here is the one from this build, not from whichever call runs
            // last. The debouncer still runs only the latest task.
            String preview = generatePreview(element);
            LClient.INSTANCE.run(extension -> {
                extension.refreshLivePreview(preview);
            });
            LClient.INSTANCE.run(extension -> {
                extension.sendProcessingRequestStatus(new ProcessingRequest(false, "Update Specador HTML Preview"));
            });
        });
    }

    private String generatePreview(IRfNamedElement element) {
        if(element == null){
            return "";
        }

        // A preference file must be set, otherwise this throws NullPointerException.
        List<String> parameters = SpecadorLSUtils.INSTANCE.createParameters(getPreferenceFile().getAbsolutePath());
        SpecadorMain main = new SpecadorMain(parameters.toArray(new String[parameters.size()]), new BatchProgressMonitor(), element);
        main.launchFromLanguageServer(SpecadorLSUtils.INSTANCE.isBuildCancelled());
        return LanguageContributor.get(element.getLanguageKind()).getPreviewPath(element, main.getModel());
    }

}
