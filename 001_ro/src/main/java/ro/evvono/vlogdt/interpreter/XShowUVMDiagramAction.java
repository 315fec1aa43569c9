/*
 * Runs a UVM elaboration for one XVM component in its mixed-language project, as an editor action.
 * The second constructor takes everything run needs: the component, the project, a build-phase
 * handler, custom arguments, batch mode and a progress monitor. run() finds the project's
 * elaboration manager and builds an XSimVlogCHS simulator from it. It applies the custom arguments
 * and starts the simulator's thread. Any failure along the way is logged rather than thrown.
 */
package ro.evvono.vlogdt.interpreter;

import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.interpreter.IXRunBuildPhaseHandler;
import ro.evvono.dvt.interpreter.XThreadDefinition;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmComponent;
import ro.evvono.vlogdt.ui.editor.VlogEditorMessages;

public class XShowUVMDiagramAction extends TextEditorAction {

  protected RfProject rfProject;

  protected RfXvmComponent rfXvmComponent;

  protected IXRunBuildPhaseHandler runBuildPhaseHandler;

  protected List<String> customArgs;

  /**
   * Defaults to a no-op monitor, so an action made with the resource-bundle constructor still has
   * a non-null monitor.
   */
  protected IProgressMonitor monitor = new NullProgressMonitor();

  protected boolean isRunInBatch;

  /**
   * Creates a new action and configures it.
   * 
   * @param prefix
   * 
   *          a prefix to be prepended to the various resource keys (described in
   *          <code>ResourceAction</code> constructor), or <code>null</code> if none
   * @see ResourceAction#ResourceAction(ResourceBundle, String)
   */
  public XShowUVMDiagramAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
    super(bundle, prefix, editor);
  }

  public XShowUVMDiagramAction(RfXvmComponent rfXvmComponent,
      IXRunBuildPhaseHandler runBuildPhaseHandler, RfProject project, List<String> customArgs,boolean isRunInBatch,
      IProgressMonitor monitor) {
    // No editor is attached; the prefix selects this action's resource keys in the message bundle.
    super(VlogEditorMessages.getResourceBundle(), "UVMElaboration", null);
    this.rfXvmComponent = rfXvmComponent;
    this.rfProject = project;
    this.runBuildPhaseHandler = runBuildPhaseHandler;
    this.customArgs = customArgs;
    // A null monitor becomes a no-op monitor, so the simulator never receives null.
    this.monitor = monitor == null ? new NullProgressMonitor(): monitor;
    this.isRunInBatch = isRunInBatch;

  }

  @Override
  public void run() {
    try {
      RfClass candidate = rfXvmComponent.getRfClass();

      IProject project = rfProject.getProject();

      RfMixedLangProject mixedLangProjectParent = rfProject.getMixedLangProjectParent();

      ELManager manager = mixedLangProjectParent.getELManager();
      // This exception is caught by the handler below and only logged, so run just returns.
      if (manager == null)
        throw new IllegalStateException(
            "Unable to compute elaboration manager of project " + mixedLangProjectParent);

      // If either the class or the project is null, nothing starts and nothing is logged.
      if (candidate != null && project != null) {
        
        XSimVlog xVlog = new XSimVlogCHS(mixedLangProjectParent, this.runBuildPhaseHandler, manager, this.isRunInBatch,
            this.monitor);
        
		
		  // The custom arguments are applied before the thread starts.
		  xVlog.applyOptions(this.customArgs);
		  
		  

        xVlog.startThread(null, null, XThreadDefinition.ThreadKind.NONE);
        
      }
    } catch (final Exception e) {
      // Every exception ends here, logged and not rethrown, so callers of run get no failure
      // signal.
      DVTLogger.INSTANCE.logError(e);
    }
  }
  
  public IXRunBuildPhaseHandler getXRunBuildPhaseHandler()
  {
    return runBuildPhaseHandler;
  }

}
