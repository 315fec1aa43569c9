/*
 * Static, process-wide helpers for scenario solving. Model elements and AST nodes get dense
 * integer keys by identity, with reverse lookup, and clear() resets those tables, the cached
 * deduplicated names and the unique id counter. A current Solver, set through setSolver, receives
 * every log, print, debug and foreign call, so setSolver must come first. generateScenario runs a
 * new Solver inside an Eclipse Job, while foreground shows a progress dialog that polls that
 * solver until it is done or canceled. Other helpers find the declaration behind a generated
 * variable and build name@N names for fields that repeat a name from parent structs.
 */
package ro.evvono.pssdt.model.reflection.elaboration.util;

import antlr.collections.AST;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.progress.ProgressManagerUtil;
import org.eclipse.ui.internal.progress.ProgressMonitorJobsDialog;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.pssdt.model.reflection.IRfClassType;
import ro.evvono.pssdt.model.reflection.RfDefElement;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfProject;
import ro.evvono.pssdt.model.reflection.RfStruct;
import ro.evvono.pssdt.model.reflection.RfTemplateInstance;
import ro.evvono.pssdt.model.reflection.elaboration.CoverageModel;
import ro.evvono.pssdt.model.reflection.elaboration.FieldInstance;
import ro.evvono.pssdt.model.reflection.elaboration.InstancesContainer;
import ro.evvono.pssdt.model.reflection.elaboration.Scenario;
import ro.evvono.pssdt.model.reflection.elaboration.Solver;
import ro.evvono.pssdt.model.reflection.elaboration.debug.SolverDebugger;
import ro.evvono.pssdt.model.reflection.semantic.SemanticUtils;

public final class ScenarioUtils {

  public static final String UNIQUE_ID_FIELD_NAME = "[unique_id]";

  private ScenarioUtils() {
  }

  // *** Map RF to key

  private static final List<RfNamedElement> mapKeyToRf = new ArrayList<RfNamedElement>();
  /**
   * The two tables are kept in step: a key is an index into the list. Identity lookup means
   * distinct objects always get separate keys, even when equals() says they match.
   */
  private static final Map<RfNamedElement, Integer> mapRfToKey = new IdentityHashMap<RfNamedElement, Integer>();

  /**
   * Null maps to -1. Otherwise a new key is the list size at first request, so keys run 0, 1, 2 in
   * order of first sight. For example, A gets 0, B gets 1, and asking for A again returns 0.
   */
  public static final int getKeyOfRf(RfNamedElement rfElement) {
    if (rfElement == null) {
      return -1;
    }

    Integer key = mapRfToKey.get(rfElement);
    if (key != null) {
      return key; // if this RF already has a key, return it
    }

    // Generate a new key for this RF and return it
    key = mapKeyToRf.size();
    mapKeyToRf.add(rfElement);
    mapRfToKey.put(rfElement, key);
    return key;
  };

  /**
   * Negative keys, including the -1 given for null, map back to null. A key not issued since the
   * last clear() makes ArrayList.get throw IndexOutOfBoundsException.
   */
  public static final RfNamedElement getRfOfKey(int key) {
    if (key < 0) {
      return null;
    }

    // Return the RF with this key
    return mapKeyToRf.get(key);
  }

  // *** Map AST to key

  private static final List<AST> mapKeyToAst = new ArrayList<AST>();
  private static final Map<AST, Integer> mapAstToKey = new IdentityHashMap<AST, Integer>();

  /**
   * Same scheme as getKeyOfRf, but numbered separately for AST nodes, so an AST key and an RF key
   * can share a value.
   */
  public static final int getKeyOfAst(AST ast) {
    if (ast == null) {
      return -1;
    }

    Integer key = mapAstToKey.get(ast);
    if (key != null) {
      return key; // if this AST already has a key, return it
    }

    // Generate a new key for this AST and return it
    key = mapKeyToAst.size();
    mapKeyToAst.add(ast);
    mapAstToKey.put(ast, key);
    return key;
  };

  /**
   * Reverse of getKeyOfAst, with the same handling of negative and unissued keys.
   */
  public static final AST getAstOfKey(int key) {
    if (key < 0) {
      return null;
    }

    // Return the AST with this key
    return mapKeyToAst.get(key);
  }

  // *** Utils

  private static int uniqueId = -1;

  /**
   * All keys issued before this call become unresolvable, and their numbers are reused from 0. The
   * current solver is left as it is.
   */
  public static final void clear() {
    mapKeyToRf.clear();
    mapRfToKey.clear();
    mapKeyToAst.clear();
    mapAstToKey.clear();
    mapUniqueNames.clear();
    uniqueId = -1;
  }

  public static final int getUniqueId() {
    // The counter starts at -1, so the first id after clear() is 0.
    return ++uniqueId;
  }

  // *** Solver & Scenario

  private static Solver solver;

  public static final void setSolver(Solver solver) {
    ScenarioUtils.solver = solver;
  }

  public static final Solver getSolver() {
    return solver;
  }

  public static final Scenario getScenario() {
    // Throws NullPointerException if no solver has been set.
    return solver.getScenario();
  }

  // *** Print to the log

  public static final void logError(String message, int line, ParserPath parserPath) {
    if (line >= 0 && parserPath != null) {
      solver.logError(Utils.append("*** Error: ", message, "\n", INDENT_CONT, "at line ", line, " in '", parserPath.path, "'"));
    } else {
      solver.logError(Utils.append("*** Error: ", message));
    }
  }

  public static final void logWarning(String message, int line, ParserPath parserPath) {
    if (line >= 0 && parserPath != null) {
      solver.logWarning(Utils.append("*** Warning: ", message, "\n", INDENT_CONT, "at line ", line, " in '", parserPath.path, "'"));
    } else {
      solver.logWarning(Utils.append("*** Warning: ", message));
    }
  }

  // *** Print to the console

  public static final void print(String str) {
    solver.print(str);
  }

  public static final void print(int severity, String message) {
    solver.print(severity, message);
  }

  public static final void print(String message, boolean checkDuplicates) {
    solver.print(message, checkDuplicates);
  }

  public static final void printWarning(String message, boolean checkDuplicates, RfDefElement rfDefElement) {
    if (rfDefElement == null) {
      // A null element becomes line -1, which fails the line check, so the warning prints without
      // a location.
      printWarning(message, checkDuplicates, -1, null);
    } else {
      printWarning(message, checkDuplicates, rfDefElement.getStartLine(), rfDefElement.getParserPath());
    }
  }

  public static final void printWarning(String message, boolean checkDuplicates, int line, ParserPath parserPath) {
    if (line >= 0 && parserPath != null) {
      solver.print(Utils.append("*** Warning: ", message, "\n", INDENT_CONT, "at line ", line, " in '", parserPath.path, "'\r"), checkDuplicates);
    } else {
      solver.print(Utils.append("*** Warning: ", message, "\r"), checkDuplicates);
    }
  }

  public static final void printError(String message, boolean checkDuplicates, RfDefElement rfDefElement) {
    if (rfDefElement == null) {
      printError(message, checkDuplicates, -1, null);
    } else {
      printError(message, checkDuplicates, rfDefElement.getStartLine(), rfDefElement.getParserPath());
    }
  }

  public static final void printError(String message, boolean checkDuplicates, int line, ParserPath parserPath) {
    if (line >= 0 && parserPath != null) {
      solver.print(Utils.append("*** Error: ", message, "\n", INDENT_CONT, "at line ", line, " in '", parserPath.path, "'\r"), checkDuplicates);
    } else {
      solver.print(Utils.append("*** Error: ", message), checkDuplicates);
    }
  }

  public static final void printNote(String message, boolean checkDuplicates, RfDefElement rfDefElement) {
    if (rfDefElement == null) {
      printNote(message, checkDuplicates, -1, null);
    } else {
      printNote(message, checkDuplicates, rfDefElement.getStartLine(), rfDefElement.getParserPath());
    }
  }

  public static final void printNote(String message, boolean checkDuplicates, int line, ParserPath parserPath) {
    if (line >= 0 && parserPath != null) {
      solver.print(Utils.append("*** Note: ", message, "\n", INDENT_CONT, "at line ", line, " in '", parserPath.path, "'\r"), checkDuplicates);
    } else {
      solver.print(Utils.append("*** Note: ", message), checkDuplicates);
    }
  }

  /**
   * Each null along project, workspace, root and location ends the method silently. Otherwise it
   * prints an error that points to .metadata/.log under the workspace location.
   */
  public static final void printInternalError(RfProject rfProject) {
    if (rfProject == null) {
      return;
    }

    IProject iProject = rfProject.getProject();
    if (iProject == null) {
      return;
    }

    IWorkspace iWorkspace = iProject.getWorkspace();
    if (iWorkspace == null) {
      return;
    }

    IWorkspaceRoot iWorkspaceRoot = iWorkspace.getRoot();
    if (iWorkspaceRoot == null) {
      return;
    }

    IPath iPath = iWorkspaceRoot.getLocation();
    if (iPath == null) {
      return;
    }

    solver.print(Utils.append("*** Error: See the error log for more details\n", INDENT_CONT, "at line ", 0, " in ", iPath.toOSString(), "/.metadata/.log"));
  }

  // *** Debug warnings

  public static final void printDebug1(String message) {
    solver.printDebug1(message);
  }

  public static final void printDebug2(String message) {
    solver.printDebug2(message);
  }

  // *** Foreign

  public static final Object invokeMethod(String name, Class<?>[] parameterTypes, Object[] parameterValues) {
    return solver.invokeMethod(name, parameterTypes, parameterValues);
  }

  // *** Evaluator

  public static final boolean hasForeignEvaluator() {
    return solver.hasForeignEvaluator();
  }

  // *** Solver Job

  public static class RootDescriptor {

    /**
     * These four values are passed to the solver's createModel and setRootAction inside the job.
     */
    public RfProject rfProject;
    public RfField rfInstance;
    public RfStruct rfComponent;
    public RfStruct rfAction;

    public RootDescriptor(RfProject rfProject, RfField rfInstance, RfStruct rfComponent, RfStruct rfAction) {
      this.rfProject = rfProject;
      this.rfInstance = rfInstance;
      this.rfComponent = rfComponent;
      this.rfAction = rfAction;
    }
  }

  /**
   * belongsTo matches only this exact object, so Job manager calls given this token select the
   * scenario jobs.
   */
  private final static Object FAMILY_SCENARIO = new Object();

  /**
   * Set at the start of run and reset in its finally block. shouldRun reads it to refuse a second
   * session.
   */
  private static boolean isSolverSessionRunning = false;

  /**
   * Returns the new solver at once, or only after the job ends when isBlocking is true. Any
   * exception while scheduling or joining is caught, and the solver is still returned.
   */
  public static Solver generateScenario(final RootDescriptor rootDescriptor, final Long keepSeedValue, final boolean isBlocking) {
    final Solver solver = new Solver();
    try {
      Job job = new Job("Solving scenario ... ") {

        @Override
        public boolean belongsTo(Object family) {
          if (family == FAMILY_SCENARIO) {
            return true;
          } else {
            return false;
          }
        }

        @Override
        public boolean shouldRun() {
          if (isSolverSessionRunning) {
            // The popup appears only when the current solver's debugger is suspended; either way
            // this job does not run.
            SolverDebugger solverDebugger = ScenarioUtils.getSolver().getDebugger();
            if (solverDebugger.isSuspended()) {
              ro.evvono.dvt.ls.LClient.INSTANCE.showPopupMessage(org.eclipse.lsp4j.MessageType.Error, "Solve Scenario Error: DVT cannot solve the scenario because there is another solver session running.");
            }
            return false;
          } else {
            return super.shouldRun();
          }
        }

        @Override
        public IStatus run(IProgressMonitor monitor) {
          try {
            isSolverSessionRunning = true;
            monitor.beginTask("Solving scenario ... ", IProgressMonitor.UNKNOWN);

            // Blocking calls run with debugging disabled.
            solver.setDisableDebug(isBlocking);

            // The done flag and the monitor must be set before the asynchronous dialog loop reads
            // them. A null monitor or a solver already marked done would end that loop at once.
            solver.setSolverDone(false);
            solver.setMonitor(monitor);

            foreground(solver);

            solver.createModel(rootDescriptor.rfProject);
            solver.setRootAction(rootDescriptor.rfInstance, rootDescriptor.rfComponent, rootDescriptor.rfAction, keepSeedValue);
          } catch (Solver.InterruptException ex) {
          } finally {
            // Marking the solver done and clearing its monitor lets the dialog loop exit.
            // Resetting the flag lets later sessions pass shouldRun.
            monitor.done();
            solver.setSolverDone(true);
            solver.setMonitor(null);

            isSolverSessionRunning = false;
          }

          return Status.OK_STATUS;
        }
      };
      job.setPriority(Job.INTERACTIVE);
      job.schedule();

      // If the method call is blocking, join on the job.
      if (isBlocking) {
        // Blocks the calling thread until run has finished, including its finally block.
        job.join();
      }
    } catch (Exception ex) {
    }

    return solver;
  }

  // *** Progress Dialog

  private static ProgressMonitorJobsDialog progressDialog;

  /**
   * Closes the progress dialog of the solver job, if one is open.
   * 
   * @param solver
   */
  public static void background(Solver solver) {
    // Runs later on the UI thread and does nothing if no dialog is open. Clearing the field
    // afterwards keeps a second call harmless.
    PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
      if (progressDialog == null) {
        return;
      }

      progressDialog.getProgressMonitor().done();
      progressDialog.close();
      progressDialog = null;
    });
  }

  /**
   * Shows a progress dialog for the solver job until it is done or canceled.
   * 
   * @param solver
   */
  public static void foreground(Solver solver) {
    // The dialog is created later on the UI thread, so the job continues without waiting for it.
    // run forks the polling loop and allows canceling. The loop checks every 200 ms and stops when
    // the dialog or the solver is canceled, the solver is done, or the workbench is closing.
    PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
      try {
        progressDialog = new ProgressMonitorJobsDialog2();
        progressDialog.run(true, true, monitor -> {
          try {
            monitor.beginTask("Solving scenario ... ", IProgressMonitor.UNKNOWN);

            // The monitor is read once. If it is still null at this point, the loop exits on its
            // first check.
            IProgressMonitor solverMonitor = solver.getMonitor();
            while (true) {
              // Exit if canceled, solved or the workbench is closing
              if (monitor.isCanceled()
                  || solverMonitor == null || solverMonitor.isCanceled()
                  || solver.isSolverDone()
                  || PlatformUI.getWorkbench().isClosing()) {
                // A cancel pressed in the dialog is forwarded to the solver's monitor.
                if (solverMonitor != null && monitor.isCanceled()) {
                  solverMonitor.setCanceled(true);
                }
                break;
              }

              Thread.sleep(200);
            }
          } finally {
            monitor.done();
          }
        });
      } catch (Exception e) {
        DVTLogger.INSTANCE.logError(e);
      }
    });
  }

  static class ProgressMonitorJobsDialog2 extends ProgressMonitorJobsDialog {

    public ProgressMonitorJobsDialog2() {
      super(ProgressManagerUtil.getDefaultParent());

      // Don't block other windows
      setShellStyle(getDefaultOrientation() | 0x800 | 0x20 | 0x10 | 0x400);
    }

    @Override
    public boolean close() {
      // The nesting depth is decremented before the normal close.
      decrementNestingDepth();

      return super.close();
    }
  }

  // *** Helper code for printDeclaration

  public static final RfDefElement getDeclaration(InstancesContainer.GeneratedVar generatedVar) {
    // Returns null when the variable, its instance or that instance's field is missing.
    if (generatedVar == null || generatedVar.getInstance() == null) {
      return null;
    }

    // Get the evaluated field of the GeneratedVar and the instance that contains it
    InstancesContainer parentInstance = generatedVar.getInstance();
    RfNamedElement rfElement = parentInstance.getRfField();
    if (rfElement == null) {
      return null;
    }

    // Walk up the instance hierarchy, keeping the outermost field whose type is a template instance
    while (parentInstance instanceof FieldInstance) {
      parentInstance = ((FieldInstance) parentInstance).getParentInstance();
      if (parentInstance == null) {
        break;
      }

      // Only the ancestors reached by climbing are tested, not the starting instance. For example,
      // a variable in field a, inside field b whose type is a template instance, inside a
      // non-template c, ends with b.
      if (parentInstance.getRfFieldType() instanceof RfTemplateInstance) {
        rfElement = parentInstance.getRfField();
      }
    }

    // Search for the declaration
    while (true) {
      // Climbs enclosing scopes from the chosen element and returns the first declaration found,
      // or null after the outermost scope.
      RfDefElement rfDeclaration = rfElement.getDeclaration();
      if (rfDeclaration != null) {
        return rfDeclaration;
      }

      rfElement = rfElement.getEnclosingScope();
      if (rfElement == null) {
        break;
      }
    }
    return null;
  }

  // *** Helper code for deduplicating same-named fields in child structs

  private static final Map<RfNamedElement, String> mapUniqueNames = new IdentityHashMap<RfNamedElement, String>();

  public static final String getDeduplicateName(RfNamedElement rfElement) {
    // rfElement must be non-null.
    String name = rfElement.getElabName();

    // If it is not an RfField return the element name
    if (rfElement.getClass() != RfField.class) {
      return name;
    }

    // If the parent of this field is not a Struct then return the name
    RfNamedElement rfEnclosingScope = rfElement.getEnclosingScope();
    if (!(rfEnclosingScope instanceof RfStruct)) {
      return name;
    }

    // Results are cached by identity until clear().
    String existingUniqueName = mapUniqueNames.get(rfElement);
    if (existingUniqueName != null) {
      return existingUniqueName;
    }

    // Calculate the number of elements with the same name between the base
    // struct and the struct that contains this element.
    int duplicateCount = 0;
    IRfClassType rfParentStruct = (RfStruct) rfEnclosingScope;
    // A parent that is an IRfClassType but not an RfStruct is still checked for a same-named
    // field, but its own parents are not visited.
    while (rfParentStruct instanceof RfStruct) {
      rfParentStruct = ((RfStruct) rfParentStruct).getParent();
      if (rfParentStruct == null) {
        break;
      }

      // Get the RF Field of the parent that has the same name as the SubField
      RfNamedElement rfFieldInParent = rfParentStruct.getLocalMember(null, SemanticUtils.MEMBER_FIELDS, name, false, null);
      if (rfFieldInParent == null) {
        continue;
      }

      // Increase the duplicate counter
      duplicateCount += 1;
    }

    // if there is no duplicate then use the element name, otherwise generate a unique name
    String uniqueName = (duplicateCount == 0) ? name : Utils.append(name, "@", duplicateCount);

    mapUniqueNames.put(rfElement, uniqueName);
    return uniqueName;
  }

  public static final String INDENT_STOP = "\u2007" + "   ";
  /**
   * Placed before the "at line" location in error, warning and note messages.
   */
  public static final String INDENT_CONT = "    ";
  public static final String NL_INDENT_CONT = "\n" + INDENT_CONT;

  public static final String INTERNAL_FIELD_PREFIX = "___internal";

  // *** Generate Coverage Model

  public static CoverageModel getCovergeModel() {
    // Unlike the other solver forwards, this one returns null when no solver is set.
    return solver == null ? null : solver.getCovergeModel();
  }
}
