/*
 * Describes one method call site for the linter API and holds the MethodCall, the parser path of
 * its file and the reflection element that encloses it. The name and predefined status come from
 * the called method element; the file and container come from the stored path and enclosing
 * element; the line comes from the call's occurrence. File and line queries throw
 * UnsupportedOperationException for a predefined method that is not an RfFunction. getSourceCode
 * rebuilds the call text from the call's hierarchical-identifier accesses instead of reading the
 * file.
 */
package ro.evvono.vlogdt.linter.api.impl.model;

import java.util.regex.Pattern;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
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

/**
 * Wrapper class for {@link MethodCall}
 * <p> Its subclasses include {@link MethodInvocation}.
 * <p> Has attached references to a {@link MethodCall}, its file and the enclosing reflection element
 */
public abstract class MethodCallWrapper extends AElement {

	private final MethodCall call;
	/**
	 * Used only by getFile; when null, no file is reported.
	 */
	private final ParserPath path;
	/**
	 * Only an enclosing element that is an RfNamedElement yields a container.
	 */
	private final IRfNamedElement enclosing;

	protected MethodCallWrapper(APIFactory factory, MethodCall call, ParserPath path, IRfNamedElement enclosing) {
		super(factory);
		this.call = call;
		this.path = path;
		this.enclosing = enclosing;
	}
	
	public MethodCall getCall() {
		return call;
	}

	public IRfNamedElement getMethodElement() {
		return call.method;
	}
	
	public boolean isMethodPredefined() {
		return getMethodElement().isPredefined();
	}

	public ISourceFile getFile() {
		// The predefined check runs before the path is used, and its message names the method
		// through getName; predefined RfFunction methods pass on to the path.
		if (isMethodPredefined() && !(getMethodElement() instanceof RfFunction))
			throw new UnsupportedOperationException(new StringBuilder("'").append(getName()).append("' is predefined SystemVerilog element, file is not available!").toString());
		if (path != null)
			return getFactory().getSourceFileFactory().wrap(path);
			return null;
	}

	public int getStartLine() {
		if (isMethodPredefined() && !(getMethodElement() instanceof RfFunction))
			throw new UnsupportedOperationException(new StringBuilder("'").append(getName()).append("' is predefined SystemVerilog element, start line is not available!").toString());
		// The occurrence line is the line of the call site; 0 means the call records no
		// occurrence.
		HidOccurrence occ = call.getOccurrence();
		if (occ != null)
			return occ.getLine();
		else return 0;
	}

	public int getEndLine() {
		if (isMethodPredefined() && !(getMethodElement() instanceof RfFunction))
			throw new UnsupportedOperationException(new StringBuilder("'").append(getName()).append("' is predefined SystemVerilog element, end line is not available!").toString());
		// Reads the same occurrence line as getStartLine, so a call is always reported as spanning
		// a single line.
		HidOccurrence occ = call.getOccurrence();
		if (occ != null)
			return occ.getLine();
		else return 0;
	}
	
	// matches positional (unnamed) arguments such as "(0)" or "(-1)"
	private final static Pattern numberPattern = Pattern.compile("\\(-?\\d+\\)"); 
	/**
	 * Only the first access of the call's identifier is examined; when it carries arguments the
	 * text is rebuilt as name(args), otherwise empty text is returned. Each operator argument
	 * prints just its right side when its left side matches numberPattern, and as .lhs(rhs)
	 * otherwise. For example, a positional 5 and a named b bound to x give m(5, .b(x)). Arguments
	 * that are not operators are left out.
	 */
	public String getSourceCode() {
		
		// The cast assumes that methodHidObject is an RfHid.
		ListContainer <IHidObject> l = ((RfHid) call.methodHidObject).getAccesses();
		if (l != null && l.get(0) instanceof RfHidAccessArgs) {
			StringBuilder sb = new StringBuilder();
			RfHidAccessArgs h = (RfHidAccessArgs) l.get(0);
			String methodName = h.getMethodCall().getMethodName();
			sb.append(methodName + "(");
			boolean started = false;
			for ( IHidObject arg: h.getArgumentValues()) {
				if (arg instanceof RfHidOperator) {
					RfHidOperator op = (RfHidOperator) arg;
					IHidObject lhValue = op.getLHValue();
					IHidObject firstRHValue = op.getFirstRHValue();
					String lhs = HidUtils.toNiceString(lhValue);
					String rhs = HidUtils.toNiceString(firstRHValue);
					// The pattern is tested against the raw toString of the left side, not its
					// nice string, and find accepts a match anywhere within it.
					boolean named = !numberPattern.matcher(lhValue.toString()).find();
					// A right side whose nice string is exactly (-3) is emptied, so a named
					// argument prints as .name() and a positional one adds nothing after its
					// separator.
					if(rhs.equals("(-3)")) {
						rhs = "";
					}
					// started delays the comma until after the first printed argument; arguments
					// that are not operators never set it.
					if(started) {
						sb.append(", ");
					}
					if(named) {
						sb.append("." + lhs + "(" + rhs + ")");
					} else {
						sb.append(rhs);
					}

					started = true;
				}
			}
			sb.append(")");

			return sb.toString();
		} else {
			return "";
		}
	}

	public String getName() {
		return getMethodElement().getName();
	}

	public IContainer getContainer() {
		if (enclosing instanceof RfNamedElement)
			return getFactory().getContainerFactory().wrap((RfNamedElement) enclosing);
		else
			return null;
	}

}
