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
 * Contains an {@link IXThreadImpl} and all the needed elements to create a {@link XThread}.
 * <p>
 * Class that defines a thread
 */
public class XThreadDefinition {

	/** The thread impl. */
	private IXThreadImpl impl;
	
	/** The guardian. */
	private IHidEvaluationGuardian guardian;
	
	/** The evaluator. */
	private IHidEvaluator evaluator;
	
	/** The operator. */
	private IHidObject operator;
	
	/** The path. */
	private ParserPath path;
	
	/** The last operator. */
	private IHidObject lastOperator;
	
	/** The name. */
	private String name;
	
	/** The factory. */
	private XValueHolderFactory factory;
	
	/** The element. */
	private IRfNamedElement element;

	/** The call. */
	private MethodCall call;

	/** The call object. */
	private IHidObject callObject;  
	
	/** The target. */
	private IRfNamedElement target;

	/** The kind. */
	private ThreadKind kind;
	
	/**
	 * Construct a new object.
	 * 
	 * @param impl
	 *            the impl.
	 * @param guardian
	 *            the guardian.
	 * @param evaluator
	 *            the evaluator.
	 * @param operator
	 *            the operator
	 * @param path
	 *            the path
	 * @param name
	 *            the name
	 * @param kind
	 * 					the process kind.
	 */
	public XThreadDefinition(IXThreadImpl impl, IHidEvaluationGuardian guardian, IHidEvaluator evaluator, IHidObject operator, ParserPath path, String name, ThreadKind kind) {
		this.impl = impl;
		this.guardian = guardian;
		this.path = path;
		this.name = name;
		this.kind = kind;
		// The guardian must not be null; its factory is read eagerly so elaborate can build values
		// later.
		factory = guardian.getFactory();
		this.operator = operator;
		this.evaluator = evaluator;
	}
	
	/**
	 * Construct a new object.
	 * 
	 * @param impl
	 *            the impl.
	 * @param guardian
	 *            the guardian.
	 * @param element
	 *            the element.
	 * @param call
	 *            the method call.
	 * @param callObject
	 *            the object to call the method upon.
	 * @param path
	 *            the path
	 * @param name
	 *            the name
	 * @param kind
	 * 					the process kind.
	 */
	public XThreadDefinition(IXThreadImpl impl, IHidEvaluationGuardian guardian, IRfNamedElement element, MethodCall call, IHidObject callObject, ParserPath path, String name, ThreadKind kind) {
		this.impl = impl;
		this.guardian = guardian;
		this.path = path;
		this.name = name;
		this.kind = kind;
		factory = guardian.getFactory();
		this.element = element;
		this.call = call;
		this.callObject = callObject;
	}
	
	/**
	 * Construct a new object.
	 * 
	 * @param impl
	 *            the impl.
	 * @param guardian
	 *            the guardian.
	 * @param element
	 *            the element.
	 * @param target
	 *            the target element.
	 * @param path
	 *            the path
	 * @param name
	 *            the name
	 * @param kind
	 * 					the process kind.
	 */
	public XThreadDefinition(IXThreadImpl impl, IHidEvaluationGuardian guardian, IRfNamedElement element, IRfNamedElement target, ParserPath path, String name, ThreadKind kind) {
		this.impl = impl;
		this.guardian = guardian;
		this.path = path;
		this.name = name;
		this.kind = kind;
		factory = guardian.getFactory();
		this.element = element;
		this.target = target;
		this.targetElement = target;
	}
	
	/**
	 * Instantiates the operator and evaluator.
	 * 
	 * @param holder
	 *            the holder
	 */
	public void elaborate(XInstValueHolder holder) {
		
		// A target takes precedence: the operator is converted from the target with a fresh
		// factory value as its evaluator, and any operator given to the constructor is replaced.
		if (target != null) {
			final IELParamValue factoryValue = factory.createValue(element, null, null);
			final IHidOperator op = HidEvalConverter.INSTANCE.convertElement(target, guardian, factoryValue, null);
			evaluator = factoryValue;
			operator = op;
			lastOperator = operator;
		} 
		else if (operator == null && factory != null && element != null) {
			final XValueHolder evaluator = (XValueHolder) factory.createValue(element, null, null);
			// Marked non-lazy so the value is elaborated now, before the method call is bound to
			// it.
			evaluator.setFlag(false);
			elaborateValue(evaluator, holder);
			this.evaluator = evaluator;
			// The call is bound to the fully elaborated value, so elaborateValue must run first.
			operator = HidEvalCenter.INSTANCE.createMethodCall(call, callObject, evaluator, false);
			lastOperator = operator;
		}
	}
	
	/**
	 * Elaborates the provided value and also all it's children.
	 * 
	 * @param initialValue
	 *            the initial value.
	 * @param holder
	 *            the holder
	 */
	private void elaborateValue(XValueHolder initialValue, XInstValueHolder holder) {
		// Recurses while elaboration yields another holder, so nested holders are elaborated
		// innermost first and each is cleared of pending status on the way back.
		final IELParamValue value = XUtils.getScopeValue(initialValue.getSuperScope(holder));
		if (value instanceof XValueHolder) {
			elaborateValue((XValueHolder) value, holder);
		}
		initialValue.setFlag(false);
	}
	
	public IHidEvaluator getEvaluator() {
		return evaluator;
	}
	
	public IHidEvaluationGuardian getGuardian() {
		return guardian;
	}
	
	public IHidObject getOperator() {
		return operator;
	}
	
	public String describe() {
		if (call == null) {
			if (operator instanceof HidOperator) {
				return DVTStringUtil.concat(name," ",((HidOperator)operator).getLine(),"@",Path.fromOSString(path.path).lastSegment());
			} else {
				return DVTStringUtil.concat(name," @",Path.fromOSString(path.path).lastSegment());
			}
		} 
		
		// When a method call exists it alone describes the thread; name and path are not used.
		return call.toString();
		
	}
	
	public ParserPath getPath() {
		return path;
	}
	
	public boolean isLastOperator(IHidObject op) {
		// Identity comparison: only the exact operator instance stored by elaborate matches, not
		// an equal one.
		return op == lastOperator ? true : false ;
	}

	public enum ThreadKind { 
		GLOBAL_INIT, 
		FINAL, 
		INITIAL, 
		PROCESS,
		ALWAYS, 
		ALWAYS_COMB, 
		FORKED, 
		NBA, 
		NONE, 
		ASSERTION,
		PREPONED,
		SAMPLING,
		DEFERRED}
	
	public String getName() {
		return name;
	}
	
	public IXThreadImpl getImpl() {
		return impl;
	}
	
	public void attachThread(XThread threadImplementation, boolean inSameScope) {
		// A definition without an implementation ignores attach, release and activate.
		if (impl == null) {
			return;
		}
		impl.onThreadStateChanged(threadImplementation, inSameScope); 
	}
	
	public void release() {
		if (impl == null) {
			return;
		}
		impl.onStop();
	}
	
	public void activate() {
		if (impl == null) {
			return;
		}
		impl.onStart();
	}

	@Override
	public int hashCode() {
		// Uses the same three fields as equals; since elaborate changes operator and evaluator,
		// the hash changes too, so do not elaborate an instance while it is a hash key.
		return Objects.hash(operator, path, evaluator);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		XThreadDefinition other = (XThreadDefinition) obj;
		if (Objects.equals(operator, other.operator) && Objects.equals(path, other.path) && Objects.equals(evaluator, other.evaluator)) {
			return true;
		}
		else {
			return false;
		}
	}

	public ThreadKind getKind() {
		return kind;
	}

	public boolean isAlways() {
		// PROCESS counts as an always-style thread alongside ALWAYS and ALWAYS_COMB.
		if (kind == ThreadKind.ALWAYS || kind == ThreadKind.ALWAYS_COMB || kind == ThreadKind.PROCESS) {
			return true;
		}
		return false;
	}
	
	public boolean isInitial() {
		if (kind == ThreadKind.INITIAL) {
			return true;
		}
		return false;
	}
	
	public boolean isFinal() {
		if (kind == ThreadKind.FINAL) {
			return true;
		}
		return false;
	}
	
	public boolean isForked() {
		if (kind == ThreadKind.FORKED) {
			return true;
		}
		return false;
	}

	public boolean isAssertion() {
		if (kind == ThreadKind.ASSERTION) {
			return true;
		}
		return false;
	}
	
	public boolean isSampling() {
		if (kind == ThreadKind.SAMPLING) {
			return true;
		}
		return false;
	}

	public boolean isPreponed() {
		if (kind == ThreadKind.PREPONED) {
			return true;
		}
		return false;
	}

	public boolean isDeferred() {
		if (kind == ThreadKind.DEFERRED) {
			return true;
		}
		return false;
	}

	private IXThreadImpl threadImpl;
	private ParserPath parserPath;
	/** Hid object that was used to create the thread **/
	private IHidObject hidObject;
	/** Hid object that best describes the thread and can be tracked **/
	private IHidObject trackedObject;
	private MethodCall methodCall;
	private IHidObject callReceiver;
	private IRfNamedElement targetElement;

	/**
	 * Fills in the evaluator and hid object for the two element-based constructors; with the
	 * hid-object constructor neither branch runs. A target element takes priority over a method
	 * call, and the hid object it yields also becomes the tracked object.
	 */
	public void initialize(XInstValueHolder interfaceHolder) {
		if (targetElement != null) {
			// The value holder made from the element becomes the evaluator, and the target element
			// is converted into a scope that is evaluated against it.
			IELParamValue value = factory.createValue(element, null, null);
			IHidOperator scope = HidEvalConverter.INSTANCE.convertElement(targetElement, guardian, value, null);
			this.evaluator = value;
			this.hidObject = scope;
			this.trackedObject = this.hidObject;
		} else if (hidObject == null && factory != null && element != null) {
			XValueHolder holder = (XValueHolder) factory.createValue(element, null, null);
			// The holder is marked uninitialized before its variables are set up against the
			// interface holder.
			holder.setFlag(false);
			unwrapHolder(holder, interfaceHolder);
			this.evaluator = holder;
			this.hidObject = HidEvalCenter.INSTANCE.createMethodCall(call, callObject, holder, false);
			this.trackedObject = this.hidObject;
		}
	}

	/**
	 * Walks down through nested holders, resolving each through select proxies, and calls initVars
	 * on the innermost first and on the outer holder last.
	 */
	private void unwrapHolder(XValueHolder holder, XInstValueHolder interfaceHolder) {
		IELParamValue value = XUtils.getScopeValue(holder.getSuperScope(interfaceHolder));
		value = XUtils.getSelectProxy(value);
		if (value instanceof XValueHolder) {
			unwrapHolder((XValueHolder) value, interfaceHolder);
		}
		holder.initVariables(false);
	}

	public IHidObject getHidObject() {
		return hidObject;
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

	public IXThreadImpl getThreadImpl() {
		return threadImpl;
	}

	/**
	 * With no thread implementation, binding, starting and stopping do nothing.
	 */
	public void bindThread(XThread thread, boolean fromConstructor) {
		if (this.threadImpl == null) return;
		this.threadImpl.onThreadStateChanged(thread, fromConstructor);
	}

	public void stopThread() {
		if (this.threadImpl == null) return;
		this.threadImpl.onStop();
	}

	public void startThread() {
		if (this.threadImpl == null) return;
		this.threadImpl.onStart();
	}

	/**
	 * PROCESS counts as an always kind along with ALWAYS and ALWAYS_COMB.
	 */
	public boolean isAlwaysKind() {
		return kind == ThreadKind.ALWAYS || kind == ThreadKind.ALWAYS_COMB || kind == ThreadKind.PROCESS;
	}
}
