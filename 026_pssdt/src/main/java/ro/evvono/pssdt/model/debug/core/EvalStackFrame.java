/*
 * Models one frame of the evaluation debug model, bound to a reflection element, a line number and
 * a parser path that setters can update while the frame lives. Resume, suspend and terminate go to
 * the debug target and steps go to the owning thread, while variables come from the
 * IEvalDebugManager for the current scope. The current scope is the frame's element unless
 * instance scopes have been pushed, in which case it is the most recent one; pops beyond the
 * pushes are ignored.
 */
package ro.evvono.pssdt.model.debug.core;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.DebugElement;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IRegisterGroup;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.debug.ui.model.IDebugLabelProvider;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.pssdt.model.reflection.elaboration.util.Stack;

/**
 * The fake Stack frame implementation of the fake debug model 
 */
public class EvalStackFrame extends DebugElement implements IStackFrame, IDebugLabelProvider {
	private IThread thread;
	private int stackIndex;
	private IRfDebugElement rfElement;
	private IEvalDebugManager evaluator;
	/**
	 * Nested instance scopes over the frame's own element; empty means the element itself is the
	 * scope.
	 */
	private Stack<IRfDebugElement> currentScopeStack;
	/**
	 * Set only by internalTerminate, which the thread calls on each of its frames.
	 */
	private boolean isTerminated;
	private int lineNumber;
	private ParserPath parserPath;

	public EvalStackFrame(IDebugTarget target, IThread thread, int stackIndex, int lineNumber, ParserPath parserPath,
			IRfDebugElement rfElement, IEvalDebugManager evaluator) {
		super(target);
		this.thread = thread;
		this.stackIndex = stackIndex;
		this.lineNumber = lineNumber;
		this.rfElement = rfElement;
		this.evaluator = evaluator;
		this.parserPath = parserPath;
		currentScopeStack = new Stack<IRfDebugElement>();
	}

	@Override
	public String getModelIdentifier() {
		return getDebugTarget().getModelIdentifier();
	}

	@Override
	public boolean canResume() {
		return getDebugTarget().canResume();
	}

	@Override
	public boolean canSuspend() {
		return getDebugTarget().canSuspend();
	}

	@Override
	public boolean isSuspended() {
		return getDebugTarget().isSuspended();
	}

	@Override
	public void resume() throws DebugException {
		getDebugTarget().resume();
	}

	@Override
	public void suspend() throws DebugException {
		getDebugTarget().suspend();
	}

	@Override
	public boolean canStepInto() {
		return !getDebugTarget().isTerminated();
	}

	@Override
	public boolean canStepOver() {
		return !getDebugTarget().isTerminated();
	}

	@Override
	public boolean canStepReturn() {
		return !getDebugTarget().isTerminated();
	}

	@Override
	public boolean isStepping() {
		// Stepping state and step requests belong to the thread, which in turn resumes through the
		// target.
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
	public boolean canTerminate() {
		return !isTerminated;
	}

	@Override
	public boolean isTerminated() {
		return isTerminated;
	}

	@Override
	public void terminate() throws DebugException {
		// Terminating one frame terminates the whole target, including every frame of the thread.
		getDebugTarget().terminate();
	}

	public void internalTerminate() {
		isTerminated = true;
		fireTerminateEvent();
	}

	@Override
	public String getName() {
		// The name, like the image and getText, uses the frame's own element, not the current
		// scope.
		return rfElement.getName();
	}

	@Override
	public IThread getThread() {
		return thread;
	}

	@Override
	public IVariable[] getVariables() throws DebugException {
		// Variables follow the current scope, so after pushInstanceScope(x) this lists x's
		// variables; -1 is passed as the bucket index.
		return evaluator.getVariables(getCurrentScope(), -1);
	}

	@Override
	public boolean hasVariables() throws DebugException {
		return evaluator.hasVariables(getCurrentScope());
	}

	public void setLineNumber(int lineNumber) {
		this.lineNumber = lineNumber;
	}

	@Override
	public int getLineNumber() throws DebugException {
		return lineNumber;
	}

	public void setParserPath(ParserPath parserPath) {
		this.parserPath = parserPath;
	}

	public ParserPath getParserPath() {
		return parserPath;
	}

	@Override
	public int getCharStart() throws DebugException {
		// not used
		return -1;
	}

	@Override
	public int getCharEnd() throws DebugException {
		// not used
		return -1;
	}

	@Override
	public IRegisterGroup[] getRegisterGroups() throws DebugException {
		// not used
		return null;
	}

	@Override
	public boolean hasRegisterGroups() throws DebugException {
		// not used
		return false;
	}

	@Override
	public Image getImage() {
		return rfElement.getImage();
	}

	@Override
	public String getText() {
		return evaluator.getText(rfElement);
	}

	public IRfDebugElement getRfElement() {
		return rfElement;
	}

	public void setRfElement(IRfDebugElement rfElement) {
		// Changes name, image, text and the default scope; pushed scopes stay on top of the new
		// element.
		this.rfElement = rfElement;
	}

	public int getStackIndex() {
		return stackIndex;
	}

	/**
	 * Pushes an instance scope, which becomes the current scope
	 * 
	 * @param currentScope
	 */
	public void pushInstanceScope(IRfDebugElement currentScope) {
		// The pushed scope is what getVariables and hasVariables use until it is popped.
		currentScopeStack.push(currentScope);
	}

	/**
	 * Pops the last pushed instance scope, if any
	 */
	public void popInstanceScope() {
		if (currentScopeStack.isEmpty()) {
			// Popping with nothing pushed does nothing, so the frame's own element is never
			// removed.
			return;
		}
		currentScopeStack.pop();
	}

	/**
	 * @return the current scope
	 */
	public IRfDebugElement getCurrentScope() {
		if (currentScopeStack.isEmpty()) {
			return rfElement;
		} else {
			// After pushes of a then b, b is current; one pop makes a current, a second pop
			// returns to rfElement.
			return currentScopeStack.peek();
		}
	}
}
