/*
 * Connects a PSS solver run to the Eclipse debug framework, so its evaluation can be paused,
 * stepped and inspected like a program. The constructor registers this object as a breakpoint
 * listener and builds a launch, a debug target and one thread that shares the stackFrames deque
 * with this class. The solver calls debugBeginEvaluate and debugFinishEvaluate in pairs around
 * each expression: exec block calls and method calls push and pop frames, and nested blocks push
 * and pop scopes inside the top frame. When a stop is due, the solver thread waits in a polling
 * loop until the user resumes, terminates or cancels. The debug views call back into getVariables,
 * hasVariables, the watch expression methods and the source lookup methods, which turn instance
 * containers into debug variables and values. terminate undoes the launch and listener
 * registrations.
 */
package ro.evvono.pssdt.model.reflection.elaboration.debug;

import antlr.collections.AST;
import antlr.collections.impl.BitSet;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointListener;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.IBreakpointManagerListener;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.ISourceLocator;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.core.model.IWatchExpressionResult;
import org.eclipse.debug.ui.ISourcePresentation;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.debug.core.launching.DebugLaunchUtils;
import ro.evvono.dvt.debug.core.model.breakpoints.LineBreakpoint;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.pssdt.model.debug.core.EvalDebugTarget;
import ro.evvono.pssdt.model.debug.core.EvalDebugThread;
import ro.evvono.pssdt.model.debug.core.EvalDebugValue;
import ro.evvono.pssdt.model.debug.core.EvalDebugVariable;
import ro.evvono.pssdt.model.debug.core.EvalStackFrame;
import ro.evvono.pssdt.model.debug.core.IEvalDebugManager;
import ro.evvono.pssdt.model.debug.core.IRfDebugElement;
import ro.evvono.pssdt.model.reflection.DataType;
import ro.evvono.pssdt.model.reflection.RfDefElement;
import ro.evvono.pssdt.model.reflection.RfExecBlock;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfFileDef;
import ro.evvono.pssdt.model.reflection.RfMethod;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfPredefinedField;
import ro.evvono.pssdt.model.reflection.RfProject;
import ro.evvono.pssdt.model.reflection.RfStruct;
import ro.evvono.pssdt.model.reflection.elaboration.ActionInstance;
import ro.evvono.pssdt.model.reflection.elaboration.ComponentInstance;
import ro.evvono.pssdt.model.reflection.elaboration.Expression;
import ro.evvono.pssdt.model.reflection.elaboration.FieldInstance;
import ro.evvono.pssdt.model.reflection.elaboration.InstancesContainer;
import ro.evvono.pssdt.model.reflection.elaboration.MethodCallContext;
import ro.evvono.pssdt.model.reflection.elaboration.NestedBlockContext;
import ro.evvono.pssdt.model.reflection.elaboration.PortInstance;
import ro.evvono.pssdt.model.reflection.elaboration.Solver;
import ro.evvono.pssdt.model.reflection.elaboration.util.InstancePath;
import ro.evvono.pssdt.model.reflection.elaboration.util.ScenarioUtils;
import ro.evvono.pssdt.model.reflection.elaboration.util.Utils;
import ro.evvono.pssdt.model.reflection.semantic.SemanticUtils;
import ro.evvono.pssdt.parser.ModelWalker;
import ro.evvono.pssdt.parser.PSSCompiler;
import ro.evvono.pssdt.parser.PSSFileInstance;
import ro.evvono.pssdt.parser.SemanticWalker;
import ro.evvono.pssdt.parser.utils.BitVectorInt;
import ro.evvono.pssdt.ui.editor.PSSFileEditorInput;

/**
 * This class provides debugging facilities for the PSS Solver. 
 * It allows the behavior control of the activity of the solver, 
 * including pause/resume, step into/over/return and setting of breakpoints.
 */
public class SolverDebugger implements IBreakpointManagerListener, IBreakpointListener, ISourceLocator,
		ISourcePresentation, IEvalDebugManager {
	/**
	 * Launch configuration type looked up in createLaunch; if the platform cannot resolve it,
	 * getLaunchConfigurationType returns null, the following call throws, and createLaunch falls
	 * back to a launch with no configuration.
	 */
	private static final String PSS_DEBUG_LAUNCH_CONFIGURATION_ID = "ro.evvono.pssdt.model.reflection.elaboration.debug.SolverDebugLaunchConfiguration";

	/**
	 * Stored in currVariablesMap in place of a null value text, so a variable whose value was null
	 * still gets an entry for the next comparison.
	 */
	private static final String NULL_VARIABLE_VALUE = "[null]";

	/**
	 * Arrays with more items than this are shown as groups; for example 250 items give the groups
	 * [0..99], [100..199] and [200..249], with bucket indexes 0, 1 and 2.
	 */
	private static final int BUCKET_SIZE = 100;

	/**
	 * Result handed to the watch expressions view; getWatchExpressionResult builds it either with
	 * a value and no message, or with a null value and a message.
	 */
	private static class WatchExpressionResult implements IWatchExpressionResult {

		private String expression;
		private IValue value;
		private String errorMessage;

		public WatchExpressionResult(String expression, IValue value, String errorMessage) {
			this.expression = expression;
			this.value = value;
			this.errorMessage = errorMessage;
		}

		@Override
		public IValue getValue() {
			return value;
		}

		@Override
		public boolean hasErrors() {
			// Errors are reported exactly when an error message was given.
			if (errorMessage != null) {
				return true;
			}
			return false;
		}

		@Override
		public String[] getErrorMessages() {
			// Null when there is no error; otherwise a one-element array holding the message.
			return errorMessage == null ? null : new String[] { errorMessage };
		}

		@Override
		public String getExpressionText() {
			return expression;
		}

		@Override
		public DebugException getException() {
			// No exception object is carried; failures are reported only through the message.
			return null;
		}

	}

	/**
	 * Adapts an instance container to the debug model element used by frames, variables and
	 * values; rfExecBlock is set only for frames opened by exec block calls and changes both the
	 * label and the icon.
	 */
	private static class InstanceScopeWrapper implements IRfDebugElement {

		private String name;
		private InstancesContainer instanceScope;
		private RfExecBlock rfExecBlock;

		public InstanceScopeWrapper(InstancesContainer instanceScope, RfExecBlock rfExecBlock) {
			// The name is taken once from toString at construction, while getDebugName builds its
			// label again on every call.
			this.name = instanceScope.toString();
			this.instanceScope = instanceScope;
			this.rfExecBlock = rfExecBlock;
		}

		public InstancesContainer getInstance() {
			return instanceScope;
		}

		/**
		 * The label follows a fixed order: exec block name, then method name with its argument
		 * list, then the container's own name; any exception is logged and yields "[unknown]".
		 */
		public String getDebugName() {
			try {
				if (rfExecBlock != null) {
					return Utils.append("exec ", rfExecBlock.getElabName(), "()");
				} else if (instanceScope instanceof MethodCallContext) {
					RfMethod rfMethod = ((MethodCallContext) instanceScope).getRfMethod();
					return Utils.append(rfMethod.getElabName(), "(", rfMethod.getArgs(true, false, false), ")");
				} else {
					return instanceScope.getName();
				}
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
				return "[unknown]";
			}
		}

		@Override
		public Image getImage() {
			// The icon follows the same order as getDebugName; it is null when the method or the
			// field is missing.
			if (rfExecBlock != null) {
				return rfExecBlock.getImage();
			} else if (instanceScope instanceof MethodCallContext) {
				RfMethod rfMethod = ((MethodCallContext) instanceScope).getRfMethod();
				return rfMethod == null ? null : rfMethod.getImage();
			} else {
				RfField rfField = instanceScope.getRfField();
				return rfField == null ? null : rfField.getImage();
			}
		}

		@Override
		public String getName() {
			return name;
		}

	}

	/**
	 * For each source file, the set of lines holding enabled line breakpoints. collectBreakpoints
	 * rebuilds it, and getLineBreakpoint and hasLineBreakpoint use it as a quick filter before
	 * searching the breakpoint manager.
	 */
	private Map<ParserPath, BitSet> breakpointsMap = new HashMap<ParserPath, BitSet>();
	/**
	 * Copy of the breakpoint manager's global enablement. While it is false, debugBeginEvaluate
	 * still tracks frames and scopes but never suspends.
	 */
	private boolean isEnabled;

	// system debugging structures
	private Solver solver;
	/**
	 * Created by createLaunch; the target and thread below are attached to it.
	 */
	private Launch debugLaunch;
	private EvalDebugTarget debugTarget;
	private EvalDebugThread debugThread;
	/**
	 * Shared with debugThread as its frame stack; the head is the innermost frame.
	 * debugBeginEvaluate pushes and debugFinishEvaluate pops.
	 */
	private ArrayDeque<EvalStackFrame> stackFrames;
	/**
	 * Stack depth recorded at the last suspension, or -1 before any. The STEP_OVER and STEP_RETURN
	 * cases compare the current depth against it.
	 */
	private final int[] prevStackFrameSize = { -1 };

	/**
	 * Scope of the expression most recently passed to debugBeginEvaluate; watch expressions are
	 * evaluated against it and looked up from it.
	 */
	private InstancesContainer currentInstanceScope;

	/**
	 * Value texts recorded at earlier suspensions, keyed by instance identity rather than equals;
	 * hasValueChanged compares against them.
	 */
	private Map<InstancesContainer, String> prevVariablesMap = new IdentityHashMap<InstancesContainer, String>();
	/**
	 * Value texts recorded while the views are filled during the current suspension; resume copies
	 * them into prevVariablesMap so the next stop can mark changes.
	 */
	private Map<InstancesContainer, String> currVariablesMap = new IdentityHashMap<InstancesContainer, String>();

	/**
	 * Debugger constructor.
	 */
	public SolverDebugger(Solver solver, String diagramName) {
		// Only this solver's project is read for breakpoints and source lookup; its monitor is
		// used for cancellation.
		this.solver = solver;

		// enablement
		isEnabled = DebugPlugin.getDefault().getBreakpointManager().isEnabled();
		// Both listeners keep breakpointsMap and isEnabled in step with the workbench while the
		// solver runs; terminate removes them again.
		DebugPlugin.getDefault().getBreakpointManager().addBreakpointListener(this);
		DebugPlugin.getDefault().getBreakpointManager().addBreakpointManagerListener(this);

		// breakpoints
		collectBreakpoints(solver.getRfProject());

		// debug target
		debugLaunch = createLaunch(solver);
		// This debugger is passed to the target as its manager, so the target's fireTerminateEvent
		// reaches this class.
		debugTarget = new EvalDebugTarget(debugLaunch, diagramName, null, this);
		debugLaunch.addDebugTarget(debugTarget);

		// thread
		debugThread = new EvalDebugThread(debugTarget, "Thread [main]", null);
		debugTarget.setThread(debugThread);

		// The thread is given the same deque this class pushes to, so the frames view reflects the
		// live call depth without copying.
		stackFrames = new ArrayDeque<EvalStackFrame>();
		debugThread.setStackFrames(stackFrames);

		// Adding the launch makes the session visible in the Debug view; terminate removes it.
		DebugPlugin.getDefault().getLaunchManager().addLaunch(debugLaunch);
	}

	/**
	 * Creates a debug launch.
	 */
	private final Launch createLaunch(Solver solver) {
		try {
			ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
			ILaunchConfigurationType type = launchManager.getLaunchConfigurationType(PSS_DEBUG_LAUNCH_CONFIGURATION_ID);
			ILaunchConfiguration launchConfig = null;
			// A working copy named after the Eclipse project; it is not saved here.
			launchConfig = type.newInstance(null, solver.getRfProject().getProject().getName());

			// This debugger is the launch's source locator, so getSourceElement resolves each
			// frame to its parser path.
			return new Launch(launchConfig, ILaunchManager.DEBUG_MODE, this);

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		// Fallback used after any failure above: a launch with no configuration whose source
		// locator is still this debugger.
		return new Launch(null, ILaunchManager.DEBUG_MODE, null) {
			@Override
			public ISourceLocator getSourceLocator() {
				return SolverDebugger.this;
			}
		};
	}

	/**
	 * Terminates the debugger session.
	 */
	public final void terminate() {
		try {
			// The target is terminated before the registrations are undone; if any call throws,
			// the error is logged and the remaining removals are skipped.
			debugTarget.terminate();
			DebugPlugin.getDefault().getLaunchManager().removeLaunch(debugLaunch);
			DebugPlugin.getDefault().getBreakpointManager().removeBreakpointListener(this);
			DebugPlugin.getDefault().getBreakpointManager().removeBreakpointManagerListener(this);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	public final void fireTerminateEvent() {
		// Terminating from the debug UI cancels the solver's progress monitor; that cancellation
		// also ends the wait loop in debugBeginEvaluate.
		try {
			IProgressMonitor monitor = solver.getMonitor();
			if (monitor != null) {
				monitor.setCanceled(true);
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Collects all declared breakpoints.
	 */
	private final void collectBreakpoints(RfProject rfProject) {
		try {

			List<IBreakpoint> unsupportedBreakpoints = new ArrayList<IBreakpoint>();

			// The map is cleared and rebuilt on every call. Lines whose breakpoint is now
			// disabled are removed explicitly. Entries with no line number are added as line -1,
			// which getLineBreakpoint never looks up.
			breakpointsMap.clear();
			// Only LineBreakpoint entries are mapped; other kinds are put into a local list.
			for (IBreakpoint breakpoint : DebugPlugin.getDefault().getBreakpointManager().getBreakpoints()) {
				if (breakpoint instanceof LineBreakpoint) {
					IMarker marker = breakpoint.getMarker();
					int line = marker.getAttribute(IMarker.LINE_NUMBER, -1);
					// The marker's resource is turned into the same parser path that expressions
					// carry, so lookups in getLineBreakpoint use a matching key.
					ParserPath parserPath = rfProject.resource2parser(marker.getResource());
					BitSet lineSet = breakpointsMap.get(parserPath);
					if (lineSet == null) {
						lineSet = new BitSet();
						breakpointsMap.put(parserPath, lineSet);
					}
					if (breakpoint.isEnabled()) {
						lineSet.add(line);
					} else if (lineSet.member(line)) {
						lineSet.remove(line);
					}
				} else {
					unsupportedBreakpoints.add(breakpoint);
				}
			}

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	public final void breakpointManagerEnablementChanged(boolean enabled) {
		// Only the flag changes here; breakpointsMap is kept, and getLineBreakpoint also checks
		// the manager's enablement directly.
		isEnabled = enabled;
	}

	@Override
	public final void breakpointAdded(IBreakpoint breakpoint) {
		// Adding, removing or changing any breakpoint rebuilds the whole map rather than patching
		// one entry.
		collectBreakpoints(solver.getRfProject());
	}

	@Override
	public final void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta) {
		collectBreakpoints(solver.getRfProject());
	}

	@Override
	public final void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta) {
		collectBreakpoints(solver.getRfProject());
	}

	/**
	 * Informs the debugger that a given expression is about to be evaluated. Will
	 * suspend the execution, if conditions are met. Will add an element on the
	 * stack trace for certain expressions, e.g., method call.
	 */
	public final void debugBeginEvaluate(Expression expression, InstancesContainer currentInstanceScope) {
		try {

			// Stored before any early return, so watch expressions use the latest scope even when
			// evaluation does not stop here.
			this.currentInstanceScope = currentInstanceScope;

			ParserPath parserPath = expression.getParserPath();
			int lineNumber = expression.getLine();

			// An exec block call opens a new frame whose index is the current depth, then returns
			// without checking breakpoints or step mode, so the call itself never causes a stop.
			if (expression instanceof Expression.ExecBlockCall) {

				RfExecBlock rfExecBlock = ((Expression.ExecBlockCall) expression).getRfExecBlock();

				EvalStackFrame stackFrame = new EvalStackFrame(debugTarget, debugThread, stackFrames.size(), lineNumber, parserPath,
						new InstanceScopeWrapper(currentInstanceScope, rfExecBlock), this);

				stackFrames.push(stackFrame);

				return;
			}

			// A method call opens a frame only when the scope passed in is a method call context;
			// debugFinishEvaluate pops under the same test, which keeps pushes and pops paired.
			if (expression instanceof Expression.MethodCall && currentInstanceScope instanceof MethodCallContext) {
				EvalStackFrame stackFrame = new EvalStackFrame(debugTarget, debugThread, stackFrames.size(), lineNumber,
						parserPath, new InstanceScopeWrapper(currentInstanceScope, null), this);
				stackFrames.push(stackFrame);
				return;
			}

			// Expressions evaluated outside any exec block or method frame are never stopped at.
			if (stackFrames.isEmpty()) {
				return;
			}

			EvalStackFrame stackFrame = stackFrames.peek();

			// Nested blocks get no frame of their own; their scope is stacked inside the top frame
			// and popped again in debugFinishEvaluate.
			if (currentInstanceScope instanceof NestedBlockContext) {
				stackFrame.pushInstanceScope(new InstanceScopeWrapper(currentInstanceScope, null));
			}

			// precondition to do something
			if (!isEnabled) {
				return;
			}

			// The top frame moves to the current location before the stop decision, so whenever a
			// stop happens the frame shows the right file and line.
			stackFrame.setLineNumber(lineNumber);
			stackFrame.setParserPath(parserPath);

			RfProject rfProject = solver.getRfProject();

			// make sure we have real breakpoint
			int stepKind = debugThread.getStepKind();

			// STEP_INTO stops at the next expression at any depth; the other cases need a line
			// breakpoint unless the depth test allows a stop.
			switch (stepKind) {
			case DebugEvent.STEP_INTO:
				break;

			case DebugEvent.STEP_OVER:
				// STEP_OVER stops freely at or above the depth of the last stop; deeper, inside a
				// called method or exec block, only a breakpoint stops. For example, stopped at
				// depth 2, a call pushes depth 3, and its expressions run on unless a breakpoint
				// matches; the next expression back at depth 2 stops.
				if (stackFrames.size() > prevStackFrameSize[0]) {
					// gets the right breakpoint

					LineBreakpoint lineBreakpoint = getLineBreakpoint(rfProject, lineNumber, parserPath);
					// The thread is given the lookup result even when it is null, before the null
					// test decides whether to stop.
					setBreakpoint(lineBreakpoint);
					if (lineBreakpoint == null) {
						return;
					}
				}
				break;

			case DebugEvent.STEP_RETURN:
				// STEP_RETURN stops freely only once the depth drops below that of the last stop.
				// For example, stopped at depth 3, the rest of that frame runs on at depth 3, and
				// the first expression at depth 2 stops.
				if (stackFrames.size() >= prevStackFrameSize[0]) {
					// gets the right breakpoint
					LineBreakpoint lineBreakpoint = getLineBreakpoint(rfProject, lineNumber, parserPath);
					setBreakpoint(lineBreakpoint);
					if (lineBreakpoint == null) {
						return;
					}
				}
				break;
			default:

				// Resume and any other step kind stop only on an enabled line breakpoint at this
				// exact file and line.
				LineBreakpoint lineBreakpoint = getLineBreakpoint(rfProject, lineNumber, parserPath);
				setBreakpoint(lineBreakpoint);
				// make sure we have real breakpoint
				if (lineBreakpoint == null) {
					return;
				}
			}
			// The depth at this stop becomes the reference for the next step comparison.
			prevStackFrameSize[0] = stackFrames.size();

			ScenarioUtils.background(solver);

			// syncExec waits until the perspective switch has run on the display thread before the
			// target is suspended.
			PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {

				@Override
				public void run() {
					DebugLaunchUtils.switchToDebugPerspective();
				}
			});

			// After suspending, this thread polls every 200 ms until the target is resumed or
			// terminated or the monitor is cancelled; with a null monitor the loop ends at once.
			debugTarget.suspend();
			try {
				IProgressMonitor monitor = solver.getMonitor();
				while (!debugTarget.isTerminated() && debugTarget.isSuspended() && monitor != null && !monitor.isCanceled()) {
					Thread.sleep(200);
				}
			} catch (Throwable e) {
				DVTLogger.INSTANCE.logError(e);
			}
			// Reached after every wait, whatever ended it; resume first stores the shown values as
			// previous ones and then resumes the target.
			resume();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	public final boolean isSuspended() {
		// False before a debug target has been set.
		if (debugTarget == null) {
			return false;
		}
		return debugTarget.isSuspended();
	}

	private final void setBreakpoint(LineBreakpoint lineBreakpoint) {
		debugThread.setBreakpoint(lineBreakpoint);
	}

	/**
	 * Informs the debugger that a given expression has been evaluated and return a value.
	 */
	public final void debugFinishEvaluate(Expression expression, InstancesContainer currentInstanceScope) {
		try {
			// With no frame open there is nothing to unwind.
			if (stackFrames.isEmpty()) {
				return;
			}

			// Pops the frame pushed for the same exec block call in debugBeginEvaluate.
			if (expression instanceof Expression.ExecBlockCall) {
				stackFrames.pop();
				return;
			}

			if (expression instanceof Expression.MethodCall && currentInstanceScope instanceof MethodCallContext) {
				stackFrames.pop();
				return;
			}

			if (stackFrames.isEmpty()) {
				return;
			}

			EvalStackFrame stackFrame = stackFrames.peek();
			// Pops the scope that debugBeginEvaluate pushed for this nested block, mirroring its
			// condition.
			if (currentInstanceScope instanceof NestedBlockContext) {
				stackFrame.popInstanceScope();
			}

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Returns a line breakpoint that is defined for the specified location, if any.
	 */
	private final LineBreakpoint getLineBreakpoint(RfProject rfProject, int lineNumber, ParserPath parserPath) {

		if (parserPath == null || lineNumber < 0) {
			return null;
		}

		// The map is a fast filter; the breakpoint manager is searched only when the line set
		// holds this line.
		BitSet lines = breakpointsMap.get(parserPath);
		if (lines == null) {
			return null;
		}

		if (!lines.member(lineNumber)) {
			return null;
		}

		try {
			IBreakpointManager breakpointManager = DebugPlugin.getDefault().getBreakpointManager();

			// With breakpoints globally disabled no breakpoint is returned, even if the map still
			// holds lines.
			if (!breakpointManager.isEnabled()) {
				return null;
			}

			// Returns the first enabled line breakpoint with the same line whose resource maps to
			// the same parser path, or null when none matches.
			for (final IBreakpoint breakpoint : breakpointManager.getBreakpoints()) {
				if (breakpoint instanceof LineBreakpoint && breakpoint.isEnabled()) {
					final LineBreakpoint lineBreakpoint = (LineBreakpoint) breakpoint;
					if (lineBreakpoint.getLineNumber() == lineNumber) {
						IResource resource = lineBreakpoint.getMarker().getResource();
						if (parserPath.equals(rfProject.resource2parser(resource))) {
							return lineBreakpoint;
						}
					}
				}
			}

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	public final boolean hasLineBreakpoint(RfNamedElement rfElement) {
		// Tells whether an enabled breakpoint line lies in the element's declaration; false when
		// breakpoints are globally disabled or the declaration has no location.
		if (!isEnabled || rfElement == null) {
			return false;
		}

		RfDefElement declaration = rfElement.getDeclaration();

		if (declaration == null) {
			return false;
		}

		ParserPath parserPath = declaration.getParserPath();

		int startLine = declaration.getStartLine();
		int endLine = declaration.getEndLine();

		if (parserPath == null || startLine < 0 || endLine < 0) {
			return false;
		}

		BitSet lines = breakpointsMap.get(parserPath);
		if (lines == null) {
			return false;
		}

		for (int line = startLine; line < endLine; line++) {
			if (lines.member(line)) {
				return true;
			}
		}

		return false;
	}

	@Override
	public final IEditorInput getEditorInput(Object element) {

		// Only parser paths are resolved: an already open editor is reused, otherwise the file is
		// opened in the workbench, and if that fails a plain file input is built.
		if (element instanceof ParserPath) {
			// A one-element array lets the runnable below hand the opened editor back to this
			// method.
			final IEditorPart[] editor = new IEditorPart[] { null };

			RfProject rfProject = solver.getRfProject();

			editor[0] = rfProject.getEditor((ParserPath) element);

			if (editor[0] != null) {
				return editor[0].getEditorInput();
			}

			// The path is resolved to a workspace file of the project; IDE.openEditor then opens
			// and activates it on the display thread.
			final IFile file = DVTFileUtils.getInstance().getFile(rfProject.getProject(), ((ParserPath) element).path);
			PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {

				@Override
				public void run() {
					try {
						IWorkbench workbench = PlatformUI.getWorkbench();
						IWorkbenchPage page = workbench.getActiveWorkbenchWindow().getActivePage();
						editor[0] = IDE.openEditor(page, file, true);
					} catch (Exception e) {
						DVTLogger.INSTANCE.logError(e);
					}
				}
			});

			if (editor[0] != null) {
				return editor[0].getEditorInput();
			}

			// Used when no editor could be opened; the input points straight at the file system
			// path.
			return new PSSFileEditorInput(new File(((ParserPath) element).path));
		}
		return null;
	}

	@Override
	public final String getEditorId(IEditorInput input, Object element) {
		// Every source element opens in the same editor id, whatever the input.
		return "ro.evvono.pssdt.ui.editor.PSSEditor";
	}

	@Override
	public final Object getSourceElement(IStackFrame stackFrame) {
		// The frame's parser path is the source element that getEditorInput later turns into
		// editor input.
		return ((EvalStackFrame) stackFrame).getParserPath();
	}

	@Override
	public final boolean hasVariables(IRfDebugElement rfElement) {
		// Answers the same question as getVariables without building anything, returning at the
		// first container that has a shown member; any exception, including a wrapper of another
		// type, gives false.
		try {
			if (rfElement == null) {
				return false;
			}

			InstancesContainer currentInstance = ((InstanceScopeWrapper) rfElement).getInstance();

			if (currentInstance instanceof NestedBlockContext) {

				List<InstancesContainer> instancesContainers = new ArrayList<InstancesContainer>();

				// collect upper levels of nested blocks
				do {
					instancesContainers.add(currentInstance);
					if (currentInstance instanceof MethodCallContext) {
						break;
					}
					currentInstance = ((NestedBlockContext) currentInstance).getParentInstance();

				} while (currentInstance instanceof NestedBlockContext);

				// skip method call context from implementation
				while (currentInstance instanceof NestedBlockContext) {
					currentInstance = ((NestedBlockContext) currentInstance).getParentInstance();
				}

				// The enclosing container counts only when it differs from the wrapped scope
				// itself.
				if (((InstanceScopeWrapper) rfElement).instanceScope != currentInstance) {
					if (hasVariables(currentInstance)) {
						return true;
					}
				}

				// collect from the rest of nested blocks
				Collections.reverse(instancesContainers);

				for (InstancesContainer instancesContainer : instancesContainers) {
					if (hasVariables(instancesContainer)) {
						return true;
					}
				}

				return false;

			}

			// Any other container has variables when it has a member other than its unique id
			// field.
			if (!hasVariables(currentInstance)) {
				return false;
			}

			return true;

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return false;
		}
	}

	@Override
	public final IVariable[] getVariables(IRfDebugElement rfElement, int bucketIndex) {
		// bucketIndex selects one group of array items; -1 lists the top level. The nested-block
		// path always passes -1, so grouping applies only to other scopes.
		List<IVariable> variables = new ArrayList<IVariable>();

		try {
			if (rfElement == null) {
				return variables.toArray(new IVariable[variables.size()]);
			}

			InstancesContainer currentInstance = ((InstanceScopeWrapper) rfElement).getInstance();

			if (currentInstance instanceof NestedBlockContext) {

				List<InstancesContainer> instancesContainers = new ArrayList<InstancesContainer>();

				do {
					instancesContainers.add(currentInstance);
					if (currentInstance instanceof MethodCallContext) {
						break;
					}
					currentInstance = ((NestedBlockContext) currentInstance).getParentInstance();

				} while (currentInstance instanceof NestedBlockContext);

				// skip method call context from implementation
				while (currentInstance instanceof NestedBlockContext) {
					currentInstance = ((NestedBlockContext) currentInstance).getParentInstance();
				}

				// add any variables from the parent
				if (((InstanceScopeWrapper) rfElement).instanceScope != currentInstance) {
					// The enclosing container appears as one "this" entry that can be expanded,
					// rather than having its members listed inline.
					createThisVariable(currentInstance, variables);
				}

				Collections.reverse(instancesContainers);

				for (InstancesContainer instancesContainer : instancesContainers) {
					// Each block's own variables are listed in turn, outermost block first.
					collectVariables(variables, instancesContainer, -1);
				}

			} else {
				collectVariables(variables, currentInstance, bucketIndex);
			}

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return variables.toArray(new IVariable[variables.size()]);
	}

	/**
	 * Creates an EvalDebugVariable instances with the this variable for a given instance scope.
	 */
	private final void createThisVariable(InstancesContainer thisInstance, List<IVariable> variables) throws DebugException {
		// A null container adds nothing.
		if (thisInstance == null) {
			return;
		}

		InstanceScopeWrapper instancesContainerWrapper = new InstanceScopeWrapper(thisInstance, null);

		// Bucket index -1 makes the value expand to the whole container, and the label pairs type
		// name and unique id.
		EvalDebugVariable variable = new EvalDebugVariable(debugTarget, "this", getFieldDeclaredTypeName(thisInstance),
				instancesContainerWrapper, this);

		EvalDebugValue value = new EvalDebugValue(debugTarget, getClassReferenceName(thisInstance), instancesContainerWrapper,
				-1, this);

		variable.setValue(value);

		variables.add(variable);
	}

	/**
	 * Returns the class reference name of a given class element (i.e., the name of the class and its unique id).
	 */
	private final String getClassReferenceName(InstancesContainer thisContainer) {
		try {
			// The label is the parent's type name, "@" and the unique id value; for example type A
			// with id 7 gives "A@7". Any failure, such as a missing unique id field, gives an
			// empty string without logging.
			FieldInstance fieldInstance = thisContainer.getFieldInstance("[unique_id]");
			return Utils.append(fieldInstance.getParentInstance().getRfFieldType().getElabName(), "@",
					fieldInstance.getVariableValue(true).toString());
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * Collects the variables of a given instance scope.
	 */
	private final void collectVariables(List<IVariable> variables, InstancesContainer instancesContainer, int bucketIndex) {
		try {
			// References are unwrapped first, so the members of the referenced instance are
			// listed.
			instancesContainer = Utils.unwrapReferenceInstance(instancesContainer);

			Collection<? extends InstancesContainer> childrenInstances = instancesContainer.debuggerGetMembers();
			if (childrenInstances == null || childrenInstances.isEmpty()) {
				return;
			}

			// Starts at -1 so the first array item counts as index 0.
			int itemCount = -1;

			if (bucketIndex == -1) {

				// Actions get an extra "comp" entry for their parent component, listed before
				// their own members.
				if (instancesContainer instanceof ActionInstance) {

					ComponentInstance parentComponentInstance = instancesContainer.getParentComponentInstance();

					// add the parent instance
					InstanceScopeWrapper instancesContainerWrapper = new InstanceScopeWrapper(parentComponentInstance, null);

					EvalDebugVariable variable = new EvalDebugVariable(debugTarget, "comp",
							getCompFieldTypeName(instancesContainer), instancesContainerWrapper, this);
					EvalDebugValue value = new EvalDebugValue(debugTarget, getClassReferenceName(parentComponentInstance),
							instancesContainerWrapper, -1, this);
					variable.setValue(value);
					variables.add(variable);

				}

				int arraySize = instancesContainer.getArraySize();

				InstanceScopeWrapper instancesContainerWrapper = new InstanceScopeWrapper(instancesContainer, null);
				for (InstancesContainer childInstance : childrenInstances) {
					// The unique id field is never listed; it only feeds the "this" and "comp"
					// labels.
					if (childInstance.isUniqueIdField()) {
						continue;
					}

					InstancesContainer parentInstance = childInstance instanceof FieldInstance ? ((FieldInstance) childInstance)
							.getParentInstance() : null;
					// Skips the "prev" member of input state ports and any StatePrevPortInstance
					// child.
					if (parentInstance instanceof PortInstance && ((PortInstance) parentInstance).isInput()
							&& ((PortInstance) parentInstance).isState() && "prev".equals(childInstance.getName()) || childInstance instanceof PortInstance.StatePrevPortInstance) {
						continue;
					}

					if (childInstance.isArrayItem()) {
						itemCount++;
					}

					// For arrays over BUCKET_SIZE items, one group entry is emitted at each 100th
					// item and every item is skipped; for 250 items the entries come at counts 0,
					// 100 and 200. Members that are not array items are still listed one by one.
					if (arraySize > BUCKET_SIZE && childInstance.isArrayItem()) {

						if (itemCount % BUCKET_SIZE == 0) {
							String name = Utils.append("[", itemCount, "..", Math.min(itemCount + BUCKET_SIZE, arraySize) - 1, "]");
							EvalDebugVariable variable = new EvalDebugVariable(debugTarget, name, null, instancesContainerWrapper,
									this);
							EvalDebugValue value = new EvalDebugValue(debugTarget, "", instancesContainerWrapper,
									itemCount / BUCKET_SIZE, this);
							variable.setValue(value);
							variables.add(variable);
						}
						continue;
					}

					createVariable(variables, childInstance);
				}

			} else {

				// A bucket lists only array items within its index range; bucket 2 shows items 200
				// to 299. Non-item members are skipped because the top level already showed them.
				for (InstancesContainer childInstance : childrenInstances) {
					if (childInstance.isUniqueIdField() || !childInstance.isArrayItem()) {
						continue;
					}

					itemCount++;

					if (itemCount >= bucketIndex * BUCKET_SIZE && itemCount < (bucketIndex + 1) * BUCKET_SIZE) {
						createVariable(variables, childInstance);
					}
				}

			}

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Returns the type name of the comp field of an action.
	 */
	private final String getCompFieldTypeName(InstancesContainer instancesContainer) {
		try {
			if (instancesContainer == null) {
				return null;
			}

			// Callers pass only action instances; any other type throws, is logged, and gives
			// null.
			RfStruct rfAction = ((ActionInstance) instancesContainer).getRfAction();

			// Looks up the predefined "comp" field declared on the action's own type; its
			// associated type name becomes the label.
			RfNamedElement rfCompField = rfAction.getLocalMember(null, Collections.singleton(RfPredefinedField.class), "comp", false,
					null);

			return ((RfField) rfCompField).getAssociatedTypeName();

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return null;
	}

	/**
	 * Returns the actual type name of a field.
	 */
	private final String getFieldActualTypeName(InstancesContainer instancesContainer) {
		try {
			if (instancesContainer == null) {
				return null;
			}

			// Works like getFieldDeclaredTypeName but on the instance a reference points at.
			instancesContainer = Utils.unwrapReferenceInstance(instancesContainer);

			if (instancesContainer == null) {
				return null;
			}

			return getFieldDeclaredTypeName(instancesContainer);

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return null;
	}

	private final String getFieldDeclaredTypeName(InstancesContainer instancesContainer) {
		try {
			if (instancesContainer == null) {
				return null;
			}

			RfField rfField = instancesContainer.getRfField();

			if (rfField == null) {
				return null;
			}

			DataType dataType = rfField.getDataType();

			boolean isSetType = instancesContainer.isSetType();
			boolean isArrayItem = instancesContainer.isArrayItem();

			// Set items report the set's key type, items of other collections report the value
			// type, and everything else reports the field's associated type name.
			if (isSetType && isArrayItem && dataType != null && dataType.getKeyDataType() != null) {
				return dataType.getKeyDataType().getTypeName();
			} else if (!isSetType && isArrayItem && dataType != null && dataType.getValueDataType() != null) {
				return dataType.getValueDataType().getTypeName();
			} else {
				return rfField.getAssociatedTypeName();
			}

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return null;
	}

	/**
	 * Creates a variable along with its associate data structures.
	 */
	private final void createVariable(List<IVariable> variables, InstancesContainer instance) {
		try {
			InstanceScopeWrapper fieldInstanceWrapper = new InstanceScopeWrapper(instance, null);

			// Name, type and change tracking use the instance as given, while the value text below
			// is read from the unwrapped instance.
			EvalDebugVariable variable = new EvalDebugVariable(debugTarget, instance.getName(), getFieldDeclaredTypeName(instance),
					fieldInstanceWrapper, this);
			EvalDebugValue value = new EvalDebugValue(debugTarget, null, fieldInstanceWrapper, -1, this);
			variable.setValue(value);
			variables.add(variable);

			// register data
			InstancesContainer unwrappedInstance = Utils.unwrapReferenceInstance(instance);

			Expression.Value variableValueExpr = unwrappedInstance.getVariableDebuggerValue();
			String valueText = null;
			if (variableValueExpr != null) {
				// Integer and enum values use the container's own formatting; other values use
				// their own toString.
				if (Expression.Value.isInteger(variableValueExpr)) {
					valueText = unwrappedInstance.toStringVariableValue();
				} else if (Expression.Value.isEnumItem(variableValueExpr)) {
					valueText = unwrappedInstance.toStringVariableValue();

				} else {
					valueText = variableValueExpr.toString();
				}
			}

			value.setValue(valueText);

			// The changed flag compares against the text recorded at earlier stops; a variable
			// seen for the first time is never marked changed.
			variable.setValueChanged(hasValueChanged(instance, valueText));

			// Recorded so the next resume carries it into prevVariablesMap.
			currVariablesMap.put(instance, valueText == null ? NULL_VARIABLE_VALUE : valueText);

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	private final void resume() throws DebugException {
		// putAll overwrites older texts but keeps those of variables not shown this time;
		// currVariablesMap itself is not cleared.
		prevVariablesMap.putAll(currVariablesMap);
		debugTarget.resume();
	}

	private final boolean hasValueChanged(InstancesContainer instancesContainer, String valueText) {
		try {
			String existingValueText = prevVariablesMap.get(instancesContainer);
			// No earlier record means the variable counts as unchanged; for example "5" before and
			// "6" now gives true.
			if (existingValueText == null) {
				return false;
			}

			if (existingValueText.equals(valueText)) {
				return false;
			}

			return true;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return false;
	}

	private final boolean hasVariables(InstancesContainer instancesContainer) {
		try {
			instancesContainer = Utils.unwrapReferenceInstance(instancesContainer);

			Collection<? extends InstancesContainer> childrenInstances = instancesContainer.debuggerGetMembers();
			if (childrenInstances == null || childrenInstances.isEmpty()) {
				return false;
			}

			// True at the first member that is not the unique id field, so a container holding
			// only that field has no variables.
			for (InstancesContainer childInstance : childrenInstances) {
				if (childInstance.isUniqueIdField()) {
					continue;
				}
				return true;
			}

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return false;
	}

	@Override
	public final String getText(IRfDebugElement rfElement) {
		try {
			// Rendering errors, including a wrapper of another type, give "[unknown]".
			return Utils.append(((InstanceScopeWrapper) rfElement).getDebugName());
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return "[unknown]";
	}

	@Override
	public final void setVariableValue(IRfDebugElement rfElement, String expression) {
		try {
			// The text is parsed as a number by SemanticUtils; when that fails, an error popup is
			// shown and the variable keeps its value.
			BitVectorInt number = SemanticUtils.asBitVector(null, null, expression, true, 1024, 0, null);
			if (number == null) {
				ro.evvono.dvt.ls.LClient.INSTANCE.showPopupMessage(org.eclipse.lsp4j.MessageType.Error, "Set Variable Value Error: DVT was unable to set the variable value.");
				return;
			}

			InstancesContainer currentInstance = ((InstanceScopeWrapper) rfElement).getInstance();

			// The parsed number is stored with its own bit width.
			currentInstance.setVariableValue(Expression.Value.from(number.bigIntegerValue(), number.nofBits(), true));

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	public final IWatchExpressionResult getWatchExpressionResult(String expression, IRfScopeElement cursorScope,
			IStackFrame[] stackFrames) {
		try {

			// By default the first given frame is used.
			EvalStackFrame evalStackFrame = (EvalStackFrame) stackFrames[0];
			// When the cursor is inside a method, the first given frame running that same method
			// is used instead, matched by identity.
			if (cursorScope instanceof IRfDefElement) {

				IRfNamedElement rfElementScope = ((IRfDefElement) cursorScope).getNamedElement();
				RfMethod rfMethodScope = rfElementScope instanceof RfMethod ? ((RfMethod) rfElementScope) : rfElementScope
						.getEnclosingScope(RfMethod.class);
				for (IStackFrame stackFrame : stackFrames) {
					IRfDebugElement element = ((EvalStackFrame) stackFrame).getRfElement();

					if (element instanceof InstanceScopeWrapper) {
						InstancesContainer instance = ((InstanceScopeWrapper) element).getInstance();
						if (instance instanceof MethodCallContext) {
							RfMethod rfMethodCandidate = ((MethodCallContext) instance).getRfMethod();
							if (rfMethodScope == rfMethodCandidate) {
								evalStackFrame = (EvalStackFrame) stackFrame;
								break;
							}
						}
					}
				}
			}

			// Printing is turned off while evaluating and turned back on in the finally block on
			// every path, including the early null return.
			solver.setDisablePrint(true);

			if (expression == null) {
				return null;
			}

			expression = expression.trim();

			// The full parse and evaluation comes first; when it yields nothing, the name is
			// looked up as a field, walking outward from the current scope.
			IWatchExpressionResult result = evaluateExpression(expression, evalStackFrame);

			if (result != null) {
				return result;
			}

			InstancesContainer instancesContainer = currentInstanceScope;

			while (instancesContainer != null) {

				InstancesContainer fieldInstance = Utils.unwrapReferenceInstance(instancesContainer.getFieldInstance(expression));
				if (fieldInstance != null) {
					Expression.Value value = fieldInstance.getVariableDebuggerValue();
					String valueText = value == null ? null : value.toString();

					InstanceScopeWrapper fieldInstanceWrapper = new InstanceScopeWrapper(fieldInstance, null);
					EvalDebugValue debugValue = new EvalDebugValue(debugTarget, valueText, fieldInstanceWrapper, -1, this);
					return new WatchExpressionResult(expression, debugValue, null);
				}

				// Nested blocks lead to their parent, actions and components to their parent
				// component.
				if (instancesContainer instanceof NestedBlockContext) {
					instancesContainer = ((NestedBlockContext) instancesContainer).getParentInstance();
				} else if (instancesContainer instanceof ActionInstance) {
					instancesContainer = ((ActionInstance) instancesContainer).getParentComponentInstance();
				} else if (instancesContainer instanceof ComponentInstance) {
					instancesContainer = ((ComponentInstance) instancesContainer).getParentComponentInstance();
				} else {
					// Any other container kind ends the search.
					break;
				}

			}

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			solver.setDisablePrint(false);
		}

		// Reached when no field matched or an exception was logged.
		return new WatchExpressionResult(expression, null, "evaluation failed");
	}

	private final IWatchExpressionResult evaluateExpression(String expression, EvalStackFrame stackFrame) {
		// Parses the text under a synthetic "<expression>" path, resolves its names in the
		// definition scope at the frame's line, converts it to a solver expression and evaluates
		// it against the current scope. Any failure returns null without logging, so the caller
		// falls back to the name lookup.
		try {

			RfProject rfProject = solver.getRfProject();

			PSSCompiler exprEvalParser = new PSSCompiler();

			ParserPath parserPath = new ParserPath("<expression>");
			PSSFileInstance fileInstance = new PSSFileInstance(rfProject, parserPath, -1, -1, null);
			AST exprAST = exprEvalParser.parseExpression(IBuildConfigParserConstants.LanguageSyntax.PSS, rfProject, fileInstance,
					parserPath, expression);
			if (exprAST == null) {
				return null;
			}

			ParserPath currParserPath = stackFrame.getParserPath();
			int currLineNumber = stackFrame.getLineNumber();

			RfFileDef currFileDef = rfProject.getFile(currParserPath);
			if (currFileDef == null) {
				return null;
			}

			// The frame's file must be open in an editor, because its document turns the line into
			// the offset that selects the scope.
			DVTEditor currEditor = rfProject.getEditor(currParserPath);
			if (currEditor == null) {
				return null;
			}

			IDocument document = currEditor.getDocument();
			if (document == null) {
				return null;
			}

			int offset = document.getLineOffset(currLineNumber);

			RfDefElement currScope = currFileDef.getScope(offset);

			if (currScope == null) {
				return null;
			}

			RfFileDef fileDef = new RfFileDef("<expression>", -1, parserPath, rfProject.getLocalLibrary("work"),
					IBuildConfigParserConstants.LanguageSyntax.PSS);

			SemanticWalker semanticWalker = new SemanticWalker(rfProject, fileInstance, fileDef);
			// The semantic pass is given the scope at the frame's line before it walks the
			// expression tree.
			semanticWalker.setTemplateReparse(null, currScope);
			semanticWalker.expression(exprAST);

			ModelWalker modelWalker = new ModelWalker(solver, parserPath);
			Expression expr = modelWalker.getExpression(exprAST);

			if (expr == null) {
				return null;
			}

			List<Expression.ExprAndDep<Expression.Value>> value = expr.evaluate(solver.getScenario(), currentInstanceScope);
			if (value == null || value.isEmpty()) {
				return null;
			}

			InstancesContainer fieldInstance = null;
			// For a hierarchical identifier with ids, the first resolved variable path supplies an
			// instance so the watch value can be expanded; other expressions get a value with no
			// children.
			if (expr instanceof Expression.Hid) {
				if (!((Expression.Hid) expr).getIds().isEmpty()) {
					List<InstancePath> variablesPaths = ((Expression.Hid) expr).getVariablesPaths(solver.getScenario(), false, currentInstanceScope,
							true, Integer.MAX_VALUE);

					fieldInstance = variablesPaths == null || variablesPaths.isEmpty() ? null : variablesPaths.get(0).getInstance();
				}
			}

			// Only the first evaluated result is shown.
			Expression.Value variableValue = value.get(0).value();

			String valueText = variableValue == null ? null : variableValue.toString();

			InstanceScopeWrapper fieldInstanceWrapper = fieldInstance == null ? null : new InstanceScopeWrapper(fieldInstance, null);
			EvalDebugValue debugValue = new EvalDebugValue(debugTarget, valueText, fieldInstanceWrapper, -1, this);
			return new WatchExpressionResult(expression, debugValue, null);
		} catch (Exception e) {
		}

		return null;
	}

	@Override
	public final String getValueTypeName(IRfDebugElement rfElement) {
		try {

			// The field is read directly, and the type name is taken from the instance a reference
			// points at.
			InstancesContainer instancesContainer = ((InstanceScopeWrapper) rfElement).instanceScope;

			return getFieldActualTypeName(instancesContainer);

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

}
