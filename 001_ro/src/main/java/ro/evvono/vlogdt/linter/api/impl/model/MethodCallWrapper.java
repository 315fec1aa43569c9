/*
 * Base for API elements that stand for one method call in the source. It holds the MethodCall, the
 * parser path of the file the call is in, and the scope it appears in. Location queries throw
 * UnsupportedOperationException for predefined callees that are not RfFunction; otherwise they
 * take the line from the call's occurrence. getSourceCode rebuilds the call text from the call's
 * first hid access, writing each argument either positionally or as a named .name(value) binding.
 */
package ro.evvono.vlogdt.linter.api.impl.model;

import java.util.List;
import java.util.regex.Pattern;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.vlogdt.linter.api.impl.factory.APIFactory;
import ro.evvono.vlogdt.linter.api.model.IContainer;
import ro.evvono.vlogdt.linter.api.model.ISourceFile;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

public abstract class MethodCallWrapper extends AElement {

	private final MethodCall call;
	/**
	 * Parser path of the file holding the call; when it is null, getFile returns null.
	 */
	private final ParserPath path;
	/**
	 * Scope in which the call appears; only an RfNamedElement scope yields a container.
	 */
	private final IRfNamedElement scope;
	
	protected MethodCallWrapper(APIFactory factory, final MethodCall call, final ParserPath path, final IRfNamedElement scope) {
		super(factory);
		this.call = call;
		this.path = path;
		this.scope = scope;
	}
	
	public MethodCall getCall() {
		return call;
	}
	
	public IRfNamedElement getMethodElement() {
		return call.method;
	}
	
	/**
	 * Checks the called method's element, so it reports whether the callee is predefined, not the
	 * call site.
	 */
	public boolean isPredefined3() {
		return getMethodElement().isPredefined();
	}
	
	public ISourceFile getFile() {
		// This check runs before the null-path test. A predefined non-RfFunction callee therefore
		// throws whether or not a path is set.
		if(isPredefined3() && !(getMethodElement() instanceof RfFunction)) {
			throw new UnsupportedOperationException("'"+getName()+"' is predefined SystemVerilog element, file is not available!");
		}
		if(path==null) {
			return null;
		}
		return getFactory().getSourceFileFactory().create(path);
	}
	
	public int getStartLine() {
		if(isPredefined3() && !(getMethodElement() instanceof RfFunction)) {
			throw new UnsupportedOperationException("'"+getName()+"' is predefined SystemVerilog element, start line is not available!");
		}
		final HidOccurrence occurrence = call.getOccurrence();
		// The start and end line both use the occurrence's single line, and 0 when no occurrence
		// is recorded.
		return occurrence != null ?  occurrence.getLine() : 0;
	}
	
	public int getEndLine() {
		if(isPredefined3() && !(getMethodElement() instanceof RfFunction)) {
			throw new UnsupportedOperationException("'"+getName()+"' is predefined SystemVerilog element, end line is not available!");
		}
		final HidOccurrence occurrence = call.getOccurrence();		
		return occurrence != null ?  occurrence.getLine() : 0;
	}
	
	/**
	 * Matches a parenthesized integer such as "(3)" or "(-1)" anywhere in a string. It is used to
	 * tell positional arguments from named ones.
	 */
	private final static Pattern PARENTHESIZED_INT = Pattern.compile("\\(-?\\d+\\)");
	
	public String getSourceCode() {
		// Only the first access is inspected. The call text is built only when that access carries
		// arguments; otherwise an empty string is returned.
		final ListContainer<HidAccess> accesses = ((RfHid)call.methodHidObject).getAccesses();
		if (accesses != null && accesses.get(0) instanceof RfHidAccessArgs) {
			final StringBuilder sb = new StringBuilder();
			final RfHidAccessArgs methodArgs = (RfHidAccessArgs)accesses.get(0);
			final String mName = methodArgs.getMethodCall().getMethodName();
			sb.append(mName + "(");
			final List<IHidObject> args = methodArgs.getArgumentValues();
			
			boolean notFirst = false;
			// Arguments that are not RfHidOperator are skipped. The comma flag counts only the
			// arguments that are actually written, so no stray separators appear.
			for (final IHidObject e : args) {
				if(e instanceof RfHidOperator) {
					final RfHidOperator operator =(RfHidOperator)e;
					final IHidObject lw = operator.getLHValue();
					final IHidObject rw = operator.getFirstRHValue();
					final String lName = HidUtils.toNiceString(lw);
					String rValue = HidUtils.toNiceString(rw);
					boolean bindPositionally = false;
					// If the left side's text contains a parenthesized integer, the argument is
					// bound by position and only its value is written. Otherwise it is written as
					// a named binding.
					if(PARENTHESIZED_INT.matcher(lw.toString()).find()) {
						bindPositionally = true;
					}
					if(rValue.equals("(-3)")) {
						// empty string
						rValue= "";
					}
					if(notFirst) {
						sb.append(", ");
					}else {
						notFirst=true;
					}
					// Example: method "send" with a positional argument "x" followed by a named
					// argument "len" set to "8" gives "send(x, .len(8))".
					if(bindPositionally) {
						sb.append(rValue);
					}else {
						sb.append("." + lName + "("+ rValue + ")");
					}
				}
			}
			sb.append(")");
			return sb.toString();
		}
		return "";
	}

	public String getName() {
		return getMethodElement().getName();
	}
	
	public IContainer getContainer() {
		// Any other scope kind gives no container.
		if(scope instanceof RfNamedElement) {
			return getFactory().getContainerFactory().create((RfNamedElement)scope);
		}
		return null;
	}

}
