package ro.evvono.dvt.interpreter;

import java.util.Objects;

import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalConverter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Class that defines a thread
 */
public class XThreadDefinition {
	public static enum ThreadKind {
		GLOBAL_INIT, FINAL, INITIAL, PROCESS, ALWAYS, ALWAYS_COMB, FORKED, NBA, NONE, ASSERTION, PREPONED, SAMPLING, DEFERRED;
	};

	private IXThreadImpl threadImpl;
	private IHidEvaluationGuardian guardian;
	private ParserPath parserPath;
	/** Hid object that was used to create the thread **/
	private IHidObject hidObject;
	/** Hid object that best describes the thread and can be tracked **/
	private IHidObject trackedObject;
	private IHidEvaluator evaluator;
	private String name;
	private XValueHolderFactory factory;
	private ThreadKind kind;

	private IRfNamedElement element;
	private MethodCall methodCall;
	private IHidObject callReceiver;
	private IRfNamedElement targetElement;

	public XThreadDefinition(IXThreadImpl threadImpl, IHidEvaluationGuardian guardian, IHidEvaluator evaluator,
			IHidObject hidObject, ParserPath path, String name, ThreadKind kind) {
		this.threadImpl = threadImpl;
		this.guardian = guardian;
		this.parserPath = path;
		this.name = name;
		this.kind = kind;
		this.factory = guardian.getFactory();
		this.hidObject = hidObject;
		this.evaluator = evaluator;
	}

	public XThreadDefinition(IXThreadImpl threadImpl, IHidEvaluationGuardian guardian, IRfNamedElement element,
			MethodCall methodCall, IHidObject callReceiver, ParserPath path, String name, ThreadKind kind) {
		this.threadImpl = threadImpl;
		this.guardian = guardian;
		this.parserPath = path;
		this.name = name;
		this.kind = kind;
		this.factory = guardian.getFactory();
		this.element = element;
		this.methodCall = methodCall;
		this.callReceiver = callReceiver;
	}

	public XThreadDefinition(IXThreadImpl threadImpl, IHidEvaluationGuardian guardian, IRfNamedElement element,
			IRfNamedElement targetElement, ParserPath path, String name, ThreadKind kind) {
		this.threadImpl = threadImpl;
		this.guardian = guardian;
		this.parserPath = path;
		this.name = name;
		this.kind = kind;
		this.factory = guardian.getFactory();
		this.element = element;
		this.targetElement = targetElement;
	}

	/**
	 * Fills in the evaluator and hid object for the two element-based constructors; with the
	 * hid-object constructor neither branch runs. A target element takes priority over a method
	 * call, and the hid object it yields also becomes the tracked object.
	 */
	public void initialize(XInstValueHolder interfaceHolder) {
		if (targetElement != null) {
			// The value holder made from the element becomes the evaluator, and the target element
			// is converted into a scope that is evaluated against it.
			IELParamValue value = factory.createValueHolder(element, null, null);
			IHidOperator scope = HidEvalConverter.INSTANCE.convertElement(targetElement, guardian, value, null);
			this.evaluator = value;
			this.hidObject = scope;
			this.trackedObject = this.hidObject;
		} else if (hidObject == null && factory != null && element != null) {
			XValueHolder holder = (XValueHolder) factory.createValueHolder(element, null, null);
			// The holder is marked uninitialized before its variables are set up against the
			// interface holder.
			holder.setInitialized(false);
			unwrapHolder(holder, interfaceHolder);
			this.evaluator = holder;
			this.hidObject = HidEvalCenter.INSTANCE.createMethodCall(methodCall, callReceiver, holder, false);
			this.trackedObject = this.hidObject;
		}
	}

	/**
	 * Walks down through nested holders, resolving each through select proxies, and calls initVars
	 * on the innermost first and on the outer holder last.
	 */
	private void unwrapHolder(XValueHolder holder, XInstValueHolder interfaceHolder) {
		IELParamValue value = holder.getValueIn(interfaceHolder);
		value = XUtils.getSelectProxy(value);
		if (value instanceof XValueHolder) {
			unwrapHolder((XValueHolder) value, interfaceHolder);
		}
		holder.initVars(false);
	}

	public IHidEvaluator getEvaluator() {
		return evaluator;
	}

	public IHidEvaluationGuardian getGuardian() {
		return guardian;
	}

	public IHidObject getHidObject() {
		return hidObject;
	}

	public String describe() {
		if (methodCall != null) {
			return methodCall.toString();
		} else if (hidObject instanceof HidOperator) {
			return DVTStringUtil.concat(name, " ", ((HidOperator) hidObject).getLine(), "@",
					Path.fromOSString(parserPath.path).lastSegment());
		} else {
			return DVTStringUtil.concat(new Object[] { name, " @", Path.fromOSString(parserPath.path).lastSegment() });
		}
	}

	public ParserPath getParserPath() {
		return parserPath;
	}

	/**
	 * Compares by identity, not equals, so only the exact object set by initialize matches.
	 */
	public boolean isTracked(IHidObject object) {
		if (object == trackedObject) {
			return true;
		}
		return false;
	}

	public String getName() {
		return name;
	}

	public IXThreadImpl getThreadImpl() {
		return threadImpl;
	}

	/**
	 * With no thread implementation, binding, starting and stopping do nothing.
	 */
	public void bindThread(XThread thread, boolean fromConstructor) {
		if (this.threadImpl == null) return;
		this.threadImpl.bindThread(thread, fromConstructor);
	}

	public void stopThread() {
		if (this.threadImpl == null) return;
		this.threadImpl.stopThread();
	}

	public void startThread() {
		if (this.threadImpl == null) return;
		this.threadImpl.startThread();
	}

	/**
	 * Uses the same three fields as equals; initialize changes hidObject and evaluator, so the
	 * hash changes after it runs.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(this.hidObject, this.parserPath, this.evaluator);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		XThreadDefinition other = (XThreadDefinition) obj;
		return Objects.equals(this.hidObject, other.hidObject) && Objects.equals(this.parserPath, other.parserPath)
				&& Objects.equals(this.evaluator, other.evaluator);
	}

	public ThreadKind getKind() {
		return kind;
	}

	/**
	 * PROCESS counts as an always kind along with ALWAYS and ALWAYS_COMB.
	 */
	public boolean isAlwaysKind() {
		return kind == ThreadKind.ALWAYS || kind == ThreadKind.ALWAYS_COMB || kind == ThreadKind.PROCESS;
	}

	public boolean isInitial() {
		return kind == ThreadKind.INITIAL;
	}

	public boolean isFinal() {
		return kind == ThreadKind.FINAL;
	}

	public boolean isForked() {
		return kind == ThreadKind.FORKED;
	}

	public boolean isAssertion() {
		return kind == ThreadKind.ASSERTION;
	}

	public boolean isSampling() {
		return kind == ThreadKind.SAMPLING;
	}

	public boolean isPreponed() {
		return kind == ThreadKind.PREPONED;
	}

	public boolean isDeferred() {
		return kind == ThreadKind.DEFERRED;
	}
}
