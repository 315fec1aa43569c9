package ro.evvono.dvt.ls;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;
import org.eclipse.lsp4j.InitializeParams;
import org.eclipse.lsp4j.TextDocumentPositionParams;
import org.eclipse.lsp4j.jsonrpc.ResponseErrorException;
import org.eclipse.lsp4j.jsonrpc.messages.ResponseError;
import org.eclipse.lsp4j.jsonrpc.messages.ResponseErrorCode;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigXml;
import ro.evvono.dvt.ls.build.DiagnosticsManager;
import ro.evvono.dvt.ls.build.LSIncrementalBuildManager;
import ro.evvono.dvt.ls.extendedDataTypes.InitializationOptions;
import ro.evvono.dvt.ls.extendedDataTypes.WorkspaceStateChangeParams;
import ro.evvono.dvt.ls.logger.LSLogger;
import ro.evvono.dvt.ls.preferences.LSPreferencesManager;
import ro.evvono.dvt.ls.verissimo.VerissimoManager;
import ro.evvono.dvt.ls.views.ViewsManager;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.nature.NatureContributors;
import ro.evvono.dvt.ui.views.inspect.InspectViewManager;

/**
 * DVT language server manager. Holds backend-related data and the services that use or modify
 * these data.
 *
 */
public enum LSManager {
  INSTANCE;

  /**
   * Initialization defaults: null means the corresponding step is skipped.
   */
  private static final String DEFAULT_VALUE = "default";

  // defaults used when the client sends no initialization options
  private static final JsonObject defaultPreferences = null;

  private static final List<String> defaultViews = null;

  private static final List<TextDocumentPositionParams> defaultOpenedFiles = null;

  private static final LSClientInfo defaultClientInfo = null;

  private static final boolean defaultRemoteSSH = false;

  private static final boolean defaultClientVisible = true;

  private static final WorkspaceStateChangeParams defaultWorkspaceState = null;

  /**
   * The root path of this language server instance.
   */
  private String rootPath;

  private int nofWorkspaceFolders;

  private String workspaceFileUri;

  private String globalStoragePath;

  /**
   * Initialize the current language server instance with a given root path, build name and
   * language natures.
   *
   */
  public void defaultInit(String dvtPath, String branch, Set<LanguageKind> languages) {
    // The root path is set before anything else, because the project setup and services that
    // follow use it.
    rootPath = LSUtils.INSTANCE.normalizePath(dvtPath);
    setupNatures(languages);
    // The natures are set up before the build configuration is loaded and saved for the project,
    // and the services are started last.
    BuildConfigXml.load(INSTANCE.getIProject()).setBuildName(branch).save();
    startServices();
  }

  /**
   * Initialize the current language server instance with the given parameters
   * 
   */
  public void laterInit(InitializeParams params) {
    // A null workspaceFolders is rejected as an InvalidRequest error sent back to the client,
    // before any state is changed.
    if (params.getWorkspaceFolders() == null) {
      throw new ResponseErrorException(new ResponseError(ResponseErrorCode.InvalidRequest,
          "InitializeParams.workspaceFolders is null!", null));
    }

    // Missing initialization options give null here, and every step below then falls back to its
    // default.
    InitializationOptions initOptions = JSONConverter.INSTANCE.toModel(params.getInitializationOptions(),
        InitializationOptions.class);

    applyPreferences((initOptions == null) ? defaultPreferences : initOptions.getPreferences());
    initializeViews((initOptions == null) ? defaultViews : initOptions.getVisibleViews());

    List<TextDocumentPositionParams> openedFiles = (initOptions == null) ? defaultOpenedFiles
        : initOptions.getOpenedFiles();

    LSEditorsManager.INSTANCE.initOpenedFiles(openedFiles);

    LSClientInfo clientInfo = (initOptions == null) ? defaultClientInfo : initOptions.getClientInfo();
    LSConnectionManager.INSTANCE.setClientInfo(clientInfo);

    // Boxed Boolean: if the options are present but isRemoteSSH returns null, unboxing in set
    // throws a NullPointerException.
    Boolean remoteSSH = (initOptions == null) ? defaultRemoteSSH : initOptions.isRemoteSSH();
    LSConnectionManager.INSTANCE.isRemoteSSHRef.set(remoteSSH);

    WorkspaceStateChangeParams workspaceState = (initOptions == null) ? defaultWorkspaceState : initOptions.getWorkspaceStateChangeParams();
    updateWorkspaceState(workspaceState);

    // If the options are absent, the client is treated as local to the server.
    AtomicBoolean isClientLocalToServerRef =
        new AtomicBoolean((initOptions == null) ? defaultClientVisible : initOptions.isClientLocalToServer());
    LSLogger.INSTANCE.clientVisibility(isClientLocalToServerRef);

    // An empty string, not null, when the options are absent; if the options are present, the
    // value is taken as given.
    this.globalStoragePath = (initOptions == null) ? "" : initOptions.getGlobalStoragePath();
  }

  /**
   * Apply preferences received at initialize step.
   */
  private void applyPreferences(JsonObject preferences) {
    if (preferences == null) {
      return;
    }

    LSPreferencesManager.INSTANCE.updatePreferences(preferences);
  }

  /**
   * Initializes the given views.
   */
  private void initializeViews(List<String> views) {
    if (views == null) {
      return;
    }

    for (String viewPath : views) {
      ViewsManager.INSTANCE.initializeView(viewPath);
    }
  }

  /**
   * Sets up the project nature.
   */
  private void setupNatures(Set<LanguageKind> languages) {
    // A null set leaves the natures untouched.
    if (languages == null) {
      return;
    }

    getIProject().setNatures(languages);

    // then configure natures
    for (LanguageKind language : languages) {
      // Each language's contributor prepares the project after all natures are set on it at once.
      NatureContributors.findContributor(language).configureProject(getIProject());
    }
  }

  /**
   * Returns the project for this DVT LS instance.
   */
  public IProject getIProject() {
    // Every instance uses the single batch project, so all the project getters refer to the same
    // project.
    return RfMixedLangManager.BATCH_PROJECT;
  }

  /**
   * Returns the mixed language project for the current project.
   */
  public RfMixedLangProject getRfMixedLangProject() {
    return RfMixedLangManager.getInstance().getRfMixedLangProject(getIProject(), false);
  }

  /**
   * Returns the single language project for the given language kind, or null if none is given.
   */
  public IRfSingleLangProject getIRfProject(LanguageKind languageKind) {
    if (languageKind == null) {
      return null;
    }

    // Passes false as the last argument, the same flag getRfMixedLangProject passes.
    return RfMixedLangManager.getInstance().getRfSingleLangProject(getIProject(), languageKind.NATURE_ID, false);
  }

  /**
   * Returns the root path for this instance of the language server.
   */
  public String getRootPath() {
    return rootPath;
  }

  /**
   * Starts the services used globally.
   */
  private void startServices() {
    DiagnosticsManager.INSTANCE.start();
    LSIncrementalBuildManager.INSTANCE.start();
    InspectViewManager.INSTANCE.start();
  }

  /**
   * Stops the Verissimo manager.
   */
  public void stop() {
    // Only the Verissimo manager is stopped; the services started in startServices are not.
    VerissimoManager.INSTANCE.stop();
  }

  /**
   * Update state related to the workspace; null params are ignored.
   */
  protected void updateWorkspaceState(WorkspaceStateChangeParams params) {
    if (params == null) {
      return;
    }

    this.workspaceFileUri = params.getWorkspaceFileUri();
    this.nofWorkspaceFolders = params.getNofWorkspaceFolders();
  }

  /**
   * Return the environment variables used for building this project. If the client
   * cancellationTokenMonitor returns true no response needs to be sent.
   */
  public Map<String, String> getProjectEnv(BooleanSupplier cancellationTokenMonitor) {
    // A cancelled request returns null rather than an empty map; a null monitor means the request
    // is never cancelled.
    if (cancellationTokenMonitor != null && cancellationTokenMonitor.getAsBoolean()) {
      return null;
    }

    return BuildConfigManager.getMergedEnvVars(getIProject());
  }

  /**
   * @return number of workspace folders
   */
  public int getNofWorkspaceFolders() {
    return nofWorkspaceFolders;
  }

  /**
   * @return workspace file uri
   */
  public String getWorkspaceFileUri() {
    return workspaceFileUri;
  }

  public String getGlobalStoragePath() {
    return globalStoragePath;
  } 
}
