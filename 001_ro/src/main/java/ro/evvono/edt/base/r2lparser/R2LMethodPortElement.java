/*
 * Shows a method under a port name. The signature is borrowed from the wrapped method, and
 * comments and the declaration come from the supplied declaration. With no declaration, both
 * comment getters return null and checkEquals returns false.
 */
package ro.evvono.edt.base.r2lparser;

import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfField;
import ro.evvono.edt.base.model.reflection.RfMethod;
import ro.evvono.edt.base.model.reflection.RfNamedElement;

public class R2LMethodPortElement extends RfNamedElement {
	private RfMethod method;
	private RfDefElement declaration;
	
	public R2LMethodPortElement(String portName, RfMethod method, RfDefElement declaration) {
		super(null, portName);
		this.method = method;
		this.declaration = declaration;
	}

	@Override
	public String getComment() {
		if(declaration==null) return null;
		return declaration.getNamedElement().getComment();
	}

	@Override
	public String getComment(boolean dontWrapChars) {
		if(declaration==null) return null;
		return declaration.getNamedElement().getComment(dontWrapChars);
	}

	@Override
	public String getSignature() {
		// Replaces the first match of the method name with the port name plus a literal dollar
		// sign, since \$ in a replacement string is an escaped dollar. Example: foo(x: int) with
		// port p becomes p$(x: int).
		String methodSignature = method.getSignature();
		if(methodSignature==null) return null;
		return methodSignature.replaceFirst(method.getName(),getName()+"\\$");
	}

	public RfMethod sortLayers() {
		return method;
	}

	@Override
	public RfDefElement getDeclaration(boolean getDerivedDeclIfPossible) {
		return declaration;
	}

	@Override
	public boolean checkEquals(Object obj) {
		// A field is compared through the declaration's named element; another port element
		// matches only when it holds the very same declaration object.
		if((declaration!=null) && (obj instanceof RfField)) {
			return declaration.getNamedElement().checkEquals(obj);
		}
		
		if((declaration!=null) && (obj instanceof R2LMethodPortElement)) {
			if(declaration==((R2LMethodPortElement) obj).declaration) return true;
			else return false;
		}
		return false;
	}


	public RfMethod getMethod() {
		return method;
	}

}
