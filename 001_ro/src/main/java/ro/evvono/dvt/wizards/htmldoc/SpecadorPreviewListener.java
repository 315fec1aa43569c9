package ro.evvono.dvt.wizards.htmldoc;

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
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.views.IBuildEventManagerListener;
import ro.evvono.dvt.wizards.specador.SpecadorModel;

/**
 * Singleton that holds the state of the live documentation preview (temp output directory, model,
 * selected element, preference file) and refreshes the preview after builds of the previewed
 * project.
 */
public enum SpecadorPreviewListener implements IDVTBuildListener, IBuildEventManagerListener {
	INSTANCE;

	private File location;
	
	private SpecadorModel model;
	private RfElementPath elementPath;
	private File preferenceFile;
	
	public void createLocation() {
		// The temp directory is reused while it still exists, so repeated previews write to the
		// same place.
		if(location != null && location.exists()) {
			return; //No need to create a new one
		}
		try {
			location = Files.createTempDirectory("specador_docs").toFile(); //$NON-NLS-1$
			// make this temporary file deleting itself on exit
			location.deleteOnExit();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	public File getLocation() {
		return location;
	}
	
	/**
	 * getLocation() must be non-null here.
	 */
	public void clearLocation() {
		try {
			FileUtils.cleanDirectory(getLocation());
			FileUtils.deleteDirectory(getLocation());
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	protected void setModel(SpecadorModel newModel) {
		model = newModel;
	}
	
	public SpecadorModel getModel() {
		if(model == null) {//It is created and inited now
			model = new SpecadorModel();
			model.resetToDefaults();
		}
		return model;
	}
	
	/**
	 * Only a path is kept, not the element, so getElement() can resolve it again against the
	 * current project model after rebuilds.
	 */
	void setElementPath(IRfNamedElement namedElement) {
		elementPath = RfElementPath.path(namedElement);
	}
	
	public IRfNamedElement getElement() {
		if(elementPath == null) {
			return null;
		}
		// model must be set whenever elementPath is, as generateDocumentation does; otherwise this
		// throws.
		return elementPath.toNamedElement(model.getProject());
	}
	
	/**
	 * model must already be set; this does not create one.
	 */
	public void clearPreferenceFile() {
		preferenceFile = null;
		model.resetToDefaults();
	}
	
	public void setPreferenceFile(File preferenceFile) {
		this.preferenceFile = preferenceFile;
	}
	
	public File getPreferenceFile() {
		return preferenceFile;
	}
	
	/* IDVTBuildListener implementation */
	
	@Override
	public void clean(IDVTProject obj) {
		//Nothing to do at project level
	}
	
	@Override
	public void fullBuild(DVTFileInfo info) {
		//Nothing to do at project level
	}
	
	@Override
	public void postFullBuild(IDVTProject obj, boolean buildErrors) {
		//Nothing to do at project level
	}
	
	@Override
	public void clean(IDVTFile obj) {
		//Nothing to do at file level
	}
	
	@Override
	public void remove(IDVTFile obj) {
		//Nothing to do at file level
	}
	
	@Override
	public void incrementalBuild(DVTFileInfo info) {
		//Nothing to do at project level
	}
	
	@Override
	public void postIncrementalBuild(DVTFileInfo info) {
		//Nothing to do at project level
	}
	
	/*IBuildEventManagerListener implementation */
	@Override
	public void notifyFullBuild(IProject project) {
		// model must be non-null here. Builds of any other project are ignored.
		if(!project.equals(model.getProject())) {
			return; //No need to refresh anything if the project is not the correct one
		}
		// The preview path is computed before the lambda so the generation runs on the calling
		// thread.
		String previewPath = buildPreviewPath(getElement());
		LClient.INSTANCE.run( ext -> {
			ext.refreshLivePreview(previewPath);
		});
	}
	
	@Override
	public void notifyIncrementalBuild(IProject project, Map<LanguageKind, Set<FileCompileInfo>> modifiedFiles, Set<String> deletedFiles) {
		if(!project.equals(model.getProject())) {
			return; //No need to refresh anything if the project is not the correct one
		}
		String previewPath = buildPreviewPath(getElement());
		LClient.INSTANCE.run( ext -> {
			ext.refreshLivePreview(previewPath);
		});
	}
	
	@Override
	public void notifyCleanBuild(IProject project) {
		
	}
	
	/**
	 * Regenerates documentation for the element from the preference file and returns the preview
	 * path, or an empty string when there is no element or tests are running. Without a preference
	 * file (cleared or never set) the build runs without the -preferences option.
	 */
	private String buildPreviewPath(IRfNamedElement element) {
		if(element == null) {
			return ""; //$NON-NLS-1$
		}
		File prefFile = getPreferenceFile();
		List<String> parameters = SpecadorLSUtils.INSTANCE.createParameters(prefFile != null ? prefFile.getAbsolutePath() : ""); //$NON-NLS-1$
		SpecadorMain main = new SpecadorMain(parameters.toArray(new String[parameters.size()]), new BatchProgressMonitor(), element);
		main.launchFromLanguageServer(SpecadorLSUtils.INSTANCE.isBuildCancelled());
		// The generation above still runs in test mode; only the path is left out.
		if(TestHelper.isTestMode()) {//No preview path when running tests
			return ""; //$NON-NLS-1$
		}
		return LanguageContributor.get(element.getLanguageKind()).getPreviewPath(element, main.getModel());
	}
}
