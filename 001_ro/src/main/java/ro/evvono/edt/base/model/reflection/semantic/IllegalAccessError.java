/*
 * Models an access violation as a named element in the reflection model. It wraps the element that
 * could not be reached and, with the three-argument constructor, the method layer where that
 * happened. The getters build message text from these two: the modifier, the element kind, the
 * owning struct and the method layer's location.
 */
package ro.evvono.edt.base.model.reflection.semantic;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.edt.base.model.reflection.RfEvent;
import ro.evvono.edt.base.model.reflection.RfMethod;
import ro.evvono.edt.base.model.reflection.RfMethodLayer;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfStructMember;

public class IllegalAccessError extends RfNamedElement
{
	/**
	 * The element that could not be accessed.
	 */
	private RfNamedElement element;
	/** the method (method layer) where this error occurs */
	private RfMethodLayer methodLayer;
	
	/** for private and package errors */
	public IllegalAccessError(RfProject project, RfNamedElement element)
	{
		super(project, "[private/package access error]");
		this.element = element;
	}

	/** for errors to methods/fields solved in method layers */
	public IllegalAccessError(RfProject project, RfNamedElement element, RfMethodLayer methodLayer)
	{
		// Only this constructor sets methodLayer; otherwise it stays null, and the method-layer
		// getters return null or 0.
		super(project, "[sln label not visible due to is only method layer]");
		this.element = element;
		this.methodLayer = methodLayer;
	}


	@Override
	public String getSignature()
	{
		// The error has no signature, so callers get null here.
		return null;
	}

	public RfNamedElement getElement()
	{
		return element;
	}

	public String getAccessModifierText()
	{
		// Private is checked before protected; any other element is reported as "package".
		return element.isPrivate() ? "private" : element.isProtected() ? "protected" : "package";		
	}

	public String getElementKindText()
	{
		// Events are checked before methods; anything else is reported as "field".
		return element instanceof RfEvent ? "event" : element instanceof RfMethod ? "method" : "field";
	}

	public String getParentName()
	{
		// The element must be an RfStructMember, or this cast throws ClassCastException.
		RfStruct parentStruct = ((RfStructMember)element).getParentStruct();

		return parentStruct.getName();
	}

	public String getMethodName()
	{
		if(methodLayer == null) return null;
		
		RfMethod method = methodLayer.getMethod();
		if(method == null) return null;
		
		RfStruct struct = method.getParentStruct();
		if(struct == null) return null;
		
		// For struct "Foo" and method "bar" this gives "Foo.bar".
		return struct.getName() + '.' + method.getName();
	}

	/** returns method layer's line or 0 if not available */
	public int getMethodLayerLine()
	{
		if(methodLayer == null) return 0;
		return methodLayer.getStartLine();
	}

	/** returns method layer's file or null if not available */
	public String getMethodLayerFile()
	{
		if(methodLayer == null) return null;
		
		ParserPath path = methodLayer.getParserPath();
		if(path == null) return null;
		
		return path.toString();
	}
}
