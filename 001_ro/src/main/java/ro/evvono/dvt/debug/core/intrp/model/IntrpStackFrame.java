package ro.evvono.dvt.debug.core.intrp.model;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IDropToFrame;
import org.eclipse.debug.core.model.IRegisterGroup;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.DVTXVariableInfo;
import ro.evvono.dvt.interpreter.DVTXVariableType;
import ro.evvono.dvt.interpreter.XEvalScope;
import ro.evvono.dvt.interpreter.XFrameBlockEvalScope;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Debug-model stack frame built from one interpreter evaluation scope. Step and resume requests go
 * to the owning thread, and variables are gathered from the frame's evaluator plus any evaluators
 * pushed on evaluatorStack.
 */
public class IntrpStackFrame
	extends IntrpDebugElement
	implements IDropToFrame, IStackFrame, IIntrpLabelProvider
{

  private IThread            thread;
  // this is the evaluation scope corresponding to this frame
  private XEvalScope         scope;

  public int                 lineNumber;

  /**
   * The 'depth' property represents the stack depth from which this stack frame is built.
   */
  public int                 depth;

  private ParserPath         path;
  /**
   * The default path of this stack frame, used by {@link IntrpStackFrame#setPath(ParserPath)} when no path is given.
   */
  private ParserPath         defaultPath;

  // the evaluator object used to compute the variable collection
  private IIntrpEvaluator    intrpEvaluator;
  // the evaluator used to evaluate this frame, taken from the XEvalScope
  private IHidEvaluator      hidEvaluator;

  private IVariable[]        variables;

  private String             label;
  private boolean            inBlock;

  /**
   * Stack that contains all the evaluators found in this stack frame.
   */
  public ArrayDeque<IHidEvaluator> evaluatorStack;

  public IHidObject          hidObject;

  /**
   * Flag that specifies if the variables view should contain the hidden members.
   */
  private boolean            includeHidden;

  /**
   * Used to tell if this is the current frame in the debugger.
   */
  public boolean             active;

  private TreePath           treePath;

  /**
   * Static factory for creating a stack frame.
   */
  public static IntrpStackFrame create(IDebugTarget target, IThread thread, XEvalScope scope, ParserPath path,
      IIntrpEvaluator intrpEvaluator, boolean includeHidden)
  {
    // create() passes this line number into the constructor's depth parameter, so depth and
    // lineNumber both end up holding the scope's line number.
    int lineNumber = scope.getLineNumber();
    IHidEvaluator hidEvaluator = scope.getEvaluator();
    String label = scope.getLabel();
    // Only XFrameBlockEvalScope carries block information; every other scope yields a frame with
    // inBlock false.
    boolean inBlock = scope instanceof XFrameBlockEvalScope ? ((XFrameBlockEvalScope) scope).isFlagged() : false;

    return new IntrpStackFrame(target, thread, scope, lineNumber, path, hidEvaluator, label, inBlock, intrpEvaluator,
        includeHidden);
  }

  /**
   * Private constructor. A stack frame should be created only using the {@link #create(IDebugTarget, IThread, XEvalScope, ParserPath, IIntrpEvaluator, boolean)} static factory method,
   * to always create the stack frame based on the scope information.
   * 
   * @param target the debug target element
   * @param thread the debug thread element
   * @param scope the scope from which the stack frame is built
   * @param depth the stack frame index in the call stack
   * @param path the stack frame path
   * @param hidEvaluator the evaluator corresponding to the stack frame
   * @param label the label used to display the stack frame
   * @param inBlock set to true if the frame represents a block
   * @param intrpEvaluator the evaluator object used to compute the variable collection
   * @param includeHidden whether the hidden members are included in the variables
   */
  private IntrpStackFrame(IDebugTarget target, IThread thread, XEvalScope scope, int depth, ParserPath path,
      IHidEvaluator hidEvaluator, String label, boolean inBlock, IIntrpEvaluator intrpEvaluator,
      boolean includeHidden)
  {
    super(target);
    this.thread = thread;
    this.scope = scope;
    this.depth = depth;
    // This is the same value as depth, because create() supplies the scope's line number in that
    // position.
    this.lineNumber = depth;
    this.path = path;
    this.defaultPath = path;
    this.hidEvaluator = hidEvaluator;
    this.label = label;
    this.inBlock = inBlock;
    this.intrpEvaluator = intrpEvaluator;
    this.includeHidden = includeHidden;
    evaluatorStack = new ArrayDeque<>();
  }
  
  /**
   * Sets the specified path.
   * The default path added in the constructor will be used if the given path is null.
   * 
   * @param path the path to set
   */
  public void setPath(ParserPath path) {
    // A null argument restores defaultPath. That path may itself be null if the frame was created
    // with a null path.
    if (path == null) {
      this.path = defaultPath;
    } else {
      this.path = path;
    }    
  }
  
  /**
   * Sets the default path used for this stack frame.
   * 
   * @param path the default path
   */
  public void setDefaultPath(ParserPath path) {
    this.defaultPath = path;
  }

  @Override
  public String getModelIdentifier() {
    return getDebugTarget().getModelIdentifier();
  }

  @Override
  public boolean canResume() {
    return thread.canResume();
  }

  @Override
  public boolean canSuspend() {
    return thread.canSuspend();
  }

  @Override
  public boolean isSuspended() {
    return thread.isSuspended();
  }

  @Override
  public void resume() throws DebugException {
    thread.resume();
  }

  @Override
  public void suspend() throws DebugException {
    thread.suspend();
  }

  @Override
  public boolean canStepInto() {
    return thread.canStepInto();
  }

  @Override
  public boolean canStepOver() {
    return thread.canStepOver();
  }

  @Override
  public boolean canStepReturn() {
    return thread.canStepReturn();
  }

  @Override
  public boolean canDropToFrame() {
    // Drop-to-frame is offered only by IntrpDebugThread. Any other thread type reports false, and
    // dropToFrame() then does nothing.
    if (!(thread instanceof IntrpDebugThread))
      return false;
    return ((IntrpDebugThread) thread).supportsDropToFrame();
  }

  @Override
  public boolean isStepping() {
    return thread.isStepping();
  }

  @Override
  public void stepInto() throws DebugException {
    thread.stepInto();
  }

  @Override
  public void stepOver() throws DebugException {
    thread.stepOver();
  }

  @Override
  public void stepReturn() throws DebugException {
    thread.stepReturn();
  }

  @Override
  public void dropToFrame() throws DebugException {
    if (!(thread instanceof IntrpDebugThread))
      return;
    ((IntrpDebugThread) thread).dropToFrame(this);
  }

  @Override
  public boolean canTerminate() {
    return thread.canTerminate();
  }

  @Override
  public boolean isTerminated() {
    return thread.isTerminated();
  }

  @Override
  public void terminate() throws DebugException {
    thread.terminate();
  }

  // Fires a terminate event for this frame
  public void notifyTerminated() {
    fireTerminateEvent();
  }

  @Override
  public String getName() {
    // Requires a non-null hidEvaluator; the frame name is the name of the evaluator's element.
    return hidEvaluator.getNamedElement().getName();
  }

  @Override
  public IThread getThread() {
    return thread;
  }

  public XEvalScope getScope() {
    return scope;
  }

  @Override
  public IVariable[] getVariables() {
    // Variables are ordered by type, then by name.
    TreeMap<DVTXVariableInfo, IELParamValue> variablesMap = new TreeMap<>((v1, v2) -> {
      // A null key compares equal to any key.
      if (v1 == null || v2 == null)
        return 0;
      DVTXVariableType type1 = v1.getType();
      DVTXVariableType type2 = v2.getType();
      // Keys of the same type and name compare as equal, so TreeMap keeps one entry, and a later
      // putAll replaces its value.
      if (type1 == type2)
        return v1.getName().compareTo(v2.getName());
      else
        return type1.compareTo(type2);
    });

    Map<DVTXVariableInfo, IELParamValue> entry = hidEvaluator.debuggerGetVariables(includeHidden);
    if (entry != null)
      variablesMap.putAll(entry);

    // descendingIterator walks from the deque's tail to its head. Each putAll replaces equal keys,
    // so values from evaluators visited later override those from hidEvaluator and from earlier
    // ones.
    if (!evaluatorStack.isEmpty()) {
      Iterator<IHidEvaluator> iterator = evaluatorStack.descendingIterator();
      while (iterator.hasNext()) {
        IHidEvaluator evaluator = iterator.next();
        // the hidEvaluator was already processed
        if (evaluator == null || evaluator == hidEvaluator)
          continue;
        entry = evaluator.debuggerGetVariables(includeHidden);
        if (entry != null)
          variablesMap.putAll(entry);
      }
    }
    // The result is also kept in variables, so the next call can reuse these instances.
    variables = preserveChangedVariables(intrpEvaluator.createVariables(hidEvaluator, variablesMap));
    return variables;
  }

  // Reuse the previous variable instances that equal the new ones, taking over the new "changed value" flag.
  private IVariable[] preserveChangedVariables(IVariable[] var) {
    // With no earlier snapshot, or no new variables, the fresh array is returned unchanged.
    if (variables == null || variables.length == 0 || var.length == 0)
      return var;

    IVariable[] newVariables = new IVariable[var.length];
    // The variables are ordered by type and name, so it suffices to search linearly at
    // the next position for an equal variable
    int index = 0;
    for (int i = 0; i < var.length; i++) {
      IVariable v1 = var[i];

      // Example: old [a, b, c] and new [a, b, d] give reused a and b plus the fresh d. Equality
      // ignores the changed flag, so the new instance's flag is copied onto the reused one.
      if (index < variables.length && variables[index].equals(v1)) {
        newVariables[i] = variables[index];
        if (variables[index] instanceof IntrpVariable && v1 instanceof IntrpVariable)
          ((IntrpVariable) newVariables[i]).setValueChanged(((IntrpVariable) v1).hasValueChanged());
        index++;
      } else
        newVariables[i] = v1;
    }

    return newVariables;
  }

  private int compareNames(String name1, String name2) {
    if (name1.startsWith("[repeat index @") && name2.startsWith("[repeat index @")) {
      int value1 = Integer.parseInt(name1.substring("[repeat index @".length(), name1.length() - 1));
      int value2 = Integer.parseInt(name2.substring("[repeat index @".length(), name2.length() - 1));
      return value1 - value2;
    } else if (name2.startsWith("[repeat index @"))
      return 1;
    else if (name1.startsWith("[repeat index @"))
      return -1;

    return name1.compareTo(name2);
  }

  @Override
  public boolean hasVariables() {
    // Unlike getVariables(), this checks for any non-empty map and stops at the first one. It does
    // not skip hidEvaluator if that evaluator is also on the stack.
    Map<DVTXVariableInfo, IELParamValue> entry = hidEvaluator.debuggerGetVariables(includeHidden);
    if (entry != null && !entry.isEmpty())
      return true;

    if (!evaluatorStack.isEmpty()) {
      Iterator<IHidEvaluator> iterator = evaluatorStack.descendingIterator();
      while (iterator.hasNext()) {
        IHidEvaluator evaluator = iterator.next();
        if (evaluator == null) {
          continue;
        }
        entry = evaluator.debuggerGetVariables(includeHidden);
        if (entry != null && !entry.isEmpty())
          return true;
      }
    }
    return false;
  }

  @Override
  public int getLineNumber() throws DebugException {
    return lineNumber;
  }

  @Override
  public int getCharStart() throws DebugException {
    // -1 tells the debug platform that no character range is available, so only the line number is
    // used.
    return -1;
  }

  @Override
  public int getCharEnd() throws DebugException {
    return -1;
  }

  @Override
  public IRegisterGroup[] getRegisterGroups() throws DebugException {
    return null;
  }

  @Override
  public boolean hasRegisterGroups() throws DebugException {
    return false;
  }

  @Override
  public Image getImage() {
    return intrpEvaluator.getImage(hidEvaluator);
  }

  @Override
  public String getLabel() {
    return intrpEvaluator.resolveTypeName(hidEvaluator, label);
  }

  public IRfNamedElement getNamedElement() {
    return hidEvaluator.getNamedElement();
  }

  public IVariable resolveVariable(String variableName, IRfNamedElementAndScope elementAndScope,
      Map<String, IRfNamedElementAndScope> parameterMap) {
    if (elementAndScope == null)
      return null;
    
    IRfNamedElement node = elementAndScope.getIRfNamedElement();
    IELParamValue elementValue = null;
    
    // When evaluators are stacked, hidEvaluator is consulted only if it is itself on the stack.
    // The first evaluator, from tail to head, that yields a value wins.
    if (!evaluatorStack.isEmpty()) {
      Iterator<IHidEvaluator> iterator = evaluatorStack.descendingIterator();
      while (iterator.hasNext()) {
        IHidEvaluator evaluator = iterator.next();
        if (evaluator == null) {
          continue;
        }
        if (DVTDebugTooltipUtil.isMemberOfScope(elementAndScope)) {
          elementValue = DVTDebugTooltipUtil.resolveTooltipValue(variableName, elementAndScope, evaluator,
              intrpEvaluator, parameterMap);
        } else {
          elementValue = DVTDebugTooltipUtil.evaluateTooltipPath(evaluator, variableName, node, intrpEvaluator,
              parameterMap);
        }
        if (elementValue != null)
          break;
      }
    } else {
      if (DVTDebugTooltipUtil.isMemberOfScope(elementAndScope)) {
        elementValue = DVTDebugTooltipUtil.resolveTooltipValue(variableName, elementAndScope, hidEvaluator,
            intrpEvaluator, parameterMap);
      } else {
        elementValue = DVTDebugTooltipUtil.evaluateTooltipPath(hidEvaluator, variableName, node, intrpEvaluator,
            parameterMap);
      }
    }
    if (elementValue == null) {
      return null;
    } else {
      // A bare number with no element or enum wrapper is rebuilt from its bit vector, bound to the
      // resolved node, before it is wrapped as a variable.
      if (node != null && elementValue instanceof ELParamValues.ParamValueNumber) {
        if (elementValue.getElement() == null && elementValue.getEnumTypeWrapper() == null) {
          elementValue = ELParamValues.ParamValueNumber.create(elementValue.getNumber(), node, null);
        }
      }
      return intrpEvaluator.createVariable(hidEvaluator, variableName, elementValue, DVTXVariableType.NO_TYPE);
    }
  }

  public ParserPath getPath() {
    return path;
  }

  /**
   * The file of the frame; null when the frame has no path.
   */
  public String getFilePath() {
    return path == null ? null : path.toString();
  }

  public boolean isInBlock() {
    return inBlock;
  }

  public String describe() {
    String name = getLabel();
    // "[N/A]" stands in for a frame that has no path.
    String initialPath = path == null ? "[N/A]" : path.toString();
    return DVTStringUtil.concat(name, " at line ", lineNumber, " in ", initialPath);
  }

  public TreePath getTreePath() {
    return treePath;
  }

  public void setTreePath(TreePath treePath) {
    this.treePath = treePath;
  }
  
  @Override
  public int hashCode() {
    // path must be non-null here and in equals(), which compares path.path directly.
    return super.hashCode() * path.hashCode();
  }
  
  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof IntrpStackFrame))
      return false;
    if (super.equals(obj) && path.path.equals(((IntrpStackFrame) obj).path.path)) 
      return true;
    return false;
  }

}
