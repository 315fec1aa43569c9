package ro.evvono.dvt.tcl.model;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.settings.DVTSFiles;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.benchmark.StopWatch;

import tcl.lang.Interp;
import tcl.lang.Namespace;
import tcl.lang.Resolver;
import tcl.lang.TclException;
import tcl.lang.TclObject;
import tcl.lang.Var;
import tcl.lang.WrappedCommand;
import tcl.lang.cmd.PutsCmd;

/**
 * Base Tcl interpreter that checks for cancellation at each eval and times nested evalFile calls.
 */
public abstract class DVTTclInterp extends Interp implements IGnuCommandErrorHandler {

  public static final String PRE_INTERPRET_FILE_NAME = "dvt_pre_interpret.tcl";
  public static final String POST_INTERPRET_FILE_NAME = "dvt_post_interpret.tcl";

  private boolean evaluatingResolver = false;
  protected IProgressMonitor monitor;

  // provides stop watches per level of eval (each evalFile requires a stop
  // watch)
  Deque<StopWatch> stopWatches = new ArrayDeque<>();

  /**
   * Creates a new DVT Interpreter with a progress monitor to signal
   * cancellation.
   *
   * @param monitor
   *          the progress monitor to be used (if null, cancel check is ignored)
   */
  protected DVTTclInterp(IProgressMonitor monitor) {
    this.monitor = monitor;
  }

  public void run(String mainFilePath, String workingDir, IProject selectedProject) {
    try {
      // Without a working directory nothing is evaluated and only an error is logged.
      if (workingDir == null) {
        DVTLogger.INSTANCE.logError("DVTTclInterp: Compilation root is null!");
        return;
      }
      setWorkingDir(workingDir);

      if (!isReady()) {
        return;
      }

      // Build config vars go into the global env array before any script runs, so every script can
      // read them.
      defineBuildConfigVars(selectedProject);

      registerPutsCommand();

      onStart();

      // Registered before scripts run so that unknown commands resolve to dummy commands and do
      // not fail.
      addDummyResolver();

      evalPreInterpretFiles();

      // onFinish runs before the post-interpret files; any TclException skips both.
      evalFile(mainFilePath);

      onFinish();
      
      evalPostInterpretFiles();

    } catch (tcl.lang.TclException e) {
      StackTraceElement[] stackTrace = e.stackTrace;
      if (stackTrace != null && stackTrace.length > 0) {

        // The outermost frame names the file that is reported.
        String fileName = stackTrace[stackTrace.length - 1].getFileName();
        int lineNumber = stackTrace[stackTrace.length - 1].getLineNumber();

        // fix line number for this file
        for (int i = stackTrace.length - 1; i >= 0; i--) {
          StackTraceElement src = stackTrace[i];
          if (fileName != null && fileName.equals(src.getFileName())) {
            // Line numbers of all frames in that file are added up to get a line in the file.
            lineNumber += src.getLineNumber();
          }
        }

        onError(getResult().toString(), lineNumber, fileName);
        return;
      }

      // Without stack info the error only goes to the console, and onError is not called.
      DVTTclUtils.printMessage("DVTTclInterp: " + getResult().toString(), getProject(),
                               getLogLevel(), DVTDebugKind.TCL_ERROR, false);
    }
  }
  
  private void registerPutsCommand() {
    createCommand("puts", new PutsCmd() {
      
      @Override
      public void cmdProc(Interp interp_, TclObject[] objv) throws TclException {
        // Cancellation stops output before anything is printed.
        if (monitor != null && monitor.isCanceled()) {
          DVTTclInterp.this.setInterrupted();
          return;
        }
        
        // call the basic puts implementation
        super.cmdProc(interp_, objv);

        int line = interp_.getLine(objv[0]);
        String filePath = interp_.scriptFile;
        // Assumes the argument to print is objv[1], i.e. puts was called without options.
        DVTTclUtils.printMessage("    TCL puts " + filePath + " @ " + line + " : "
                                      + objv[1],
                                      DVTTclInterp.this.getProject(), DVTTclInterp.this
                                                                                  .getLogLevel(),
                                      DVTDebugKind.TCL_DEBUG_INFO,
                                      DVTTclInterp.this.isTraceEnabled());
      }
    });
  }

  private void defineBuildConfigVars(IProject project) throws TclException{
    Map<String, String> buildVars = BuildConfigManager.getBuildConfigVars(project);
    if(buildVars == null || buildVars.isEmpty()) {
      return;
    }
    for(Map.Entry<String, String> entry : buildVars.entrySet()) {
      String varName = entry.getKey();
      String varValue = entry.getValue();
      // Flag 1 is the global scope flag in Jacl, so the vars are set in the global env array.
      setVar("env", varName, varValue, 1);
      DVTTclUtils.printMessage("[DVTTclInterp] Defined build config var '" + varName + "=" + varValue + "'", getProject(),
                               getLogLevel(), DVTDebugKind.TCL_DEBUG_INFO, isTraceEnabled());
    }
  }

  @Override
  public void eval(String string, int flags) throws TclException {
    if (monitor != null && monitor.isCanceled()) {
      setInterrupted();
      return;
    }
    
    super.eval(string, flags);
  }
  
  /*
   * Keeps the eval token of the evaluated object pushed for the duration of
   * the evaluation.
   */
  @Override
  public void eval(TclObject list, int flags) throws TclException {
    if (monitor != null && monitor.isCanceled()) {
      setInterrupted();
      return;
    }
    
    // The token is popped in finally so the stack stays balanced when evaluation throws.
    pushEvalToken(list.token);
    try {
      super.eval(list, flags);
    } catch (TclException e) {
      throw e;
    } finally {
      popEvalToken();
    }
  }
  
  @Override
  public void evalFile(String fileName) throws TclException {
    
    if (monitor != null && monitor.isCanceled()) {
      setInterrupted();
      return;
    }
    
    // stop prev watch;
    if (!stopWatches.isEmpty()) {
      
      // Pauses the parent's watch so its time does not include the nested file.
      stopWatches.peek().stop();
    }
    stopWatches.push(new StopWatch("").start());
    
    super.evalFile(fileName);
    
    // finish current stop watch
    StopWatch finishedStopWatch = stopWatches.pop();
    // If super.evalFile throws, the watch is not popped or stopped and the parent is not
    // restarted.
    finishedStopWatch.stop();
    
    // continue timing from previous stop watch if any
    if (!stopWatches.isEmpty()) {
      stopWatches.peek().start();
    }
    DVTTclUtils.printMessage("    TCL done " + fileName + " [" + finishedStopWatch.getElapsedString()
                                  + "]", getProject(), getLogLevel(), DVTDebugKind.TCL_DEBUG_INFO,
                                  isTraceEnabled());
  }

  protected void registerCommand(DVTTclCommand cmd) {
    createCommand(cmd.getName(), cmd);
  }

  private void evalPreInterpretFiles() throws TclException {
    // add also file specified as preference if it exists
    List<File> dvtPreTclFiles = DVTSFiles.DVT_PRE_TCL_INTERPRET_FILE.getAllFiles(true);

    if (dvtPreTclFiles == null) {
      return;
    }
    evalFiles(dvtPreTclFiles);
  }
  
  private void evalPostInterpretFiles() throws TclException {
    // add also file specified as preference if it exists
    List<File> dvtPostTclFiles = DVTSFiles.DVT_POST_TCL_INTERPRET_FILE.getAllFiles(true);

    if (dvtPostTclFiles == null) {
      return;
    }
    evalFiles(dvtPostTclFiles);
  }
  
  private void evalFiles(List<File> dvtPostTclFiles) throws TclException {
    for (File file : dvtPostTclFiles) {
      // Missing files and files without a path are skipped without notice.
      if(!file.exists()) {
        continue;
      }
      String absolute = file.getAbsolutePath();
      if(absolute == null || absolute.isEmpty()) {
        continue;
      }
      evalFile(absolute);
    }
  }
  
  private void addDummyResolver() throws TclException {
    addInterpResolver("dummy_resolver", new Resolver() {

      @Override
      public WrappedCommand resolveCmd(Interp interp, String name, Namespace namespace, int flags)
                                                                                                   throws TclException {

        // guards against re-entering the resolver while a command is being
        // looked up or registered
        if (evaluatingResolver) {
          return null;
        }
        evaluatingResolver = true;

        WrappedCommand resolvedCommand = interp.getWrappedCommand(name);
        if (resolvedCommand == null) {
          // A new dummy is created for each unresolved name, and afterwards that name resolves
          // normally.
          DVTTclDummyCommand dummyCmd = new DVTTclDummyCommand(name, getProject());
          registerCommand(dummyCmd);
          resolvedCommand = interp.getWrappedCommand(name);
        }

        // Not reset in a finally, so an exception from the lookup leaves the resolver off from
        // then on.
        evaluatingResolver = false;
        return resolvedCommand;
      }

      @Override
      public Var resolveVar(Interp interp, String name, Namespace namespace, int flags)
                                                                                        throws TclException {

        // Only commands are resolved here.
        return null;
      }
    });
  }

  protected abstract boolean isReady();

  protected abstract void onStart();

  protected abstract void onFinish();

  protected abstract void onError(String errorMsg, int line, String fileName);

  public abstract IProject getProject();

  public abstract int getLogLevel();

  public abstract boolean isTraceEnabled();

  public void logCommand(DVTTclInterp interp_, String cmdName, TclObject[] objv, DVTDebugKind kind) {
    // Built lazily so the message, which joins all arguments, is made only if it is printed.
    DVTTclUtils.printProvidedMessage(() -> "    TCL " + cmdName + " " + interp_.scriptFile + " @ "
                                                      + interp_.getLine(objv[0]) + " : "
                                                      + DVTStringUtil.join(objv, ", "),
                                     DVTTclInterp.this.getProject(),
                                     DVTTclInterp.this.getLogLevel(), kind,
                                     DVTTclInterp.this.isTraceEnabled());
  }
}
