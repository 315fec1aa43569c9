package ro.evvono.edt.base.r2lparser;

import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfField;
import ro.evvono.edt.base.model.reflection.RfMethod;
import ro.evvono.edt.base.model.reflection.RfNamedElement;

/**
 * Named element that encapsulates a method's port
 */
public class R2LMethodPortElement extends RfNamedElement {
	/**
	 * Element that shows a method port, written name$, in place of the attached method.
	 */
	private RfMethod method;
	private RfDefElement declaration;

	public R2LMethodPortElement(String portName, RfMethod method, RfDefElement declaration) {
		super(null, portName);
		this.method = method;
		this.declaration = declaration;
	}

	@Override
	public String getComment() {
		// Comments and the declaration come from the port's own declaration, not from the method.
		// Returns null when there is no declaration.
		if (declaration == null)
			return null;
		return declaration.getNamedElement().getComment();
	}

	@Override
	public String getComment(boolean forceRefresh) {
		if (declaration == null)
			return null;
		return declaration.getNamedElement().getComment(forceRefresh);
	}

	@Override
	public String getSignature() {
		String sign = method.getSignature();
		if (sign == null)
			return null;
		// Puts "name$" in place of the first match of the method name in its signature. The method
		// name is used as a regex pattern, and "\\$" yields a literal '$'.
		return sign.replaceFirst(method.getName(), getName() + "\\$");
	}

	public RfMethod getMethod() {
		return method;
	}

	@Override
	public RfDefElement getDeclaration(boolean resolveSameFile) {
		return declaration;
	}

	@Override
	public boolean checkEquals(Object obj) {
		// Matches the declared field itself, or another port element with the same declaration
		// instance. With no declaration it matches nothing, not even itself.
		if (declaration != null && obj instanceof RfField)
			return declaration.getNamedElement().checkEquals(obj);
		if (declaration != null && obj instanceof R2LMethodPortElement) {
			if (declaration == ((R2LMethodPortElement) obj).declaration) {
				return true;
			}
			return false;
		}
		return false;
	}

}
