/*
 * Named element that marks a private or package access error and keeps the element whose access
 * failed. It has the fixed name "[private/package access error]" and returns null for image,
 * signature, context type and duplicate error code.
 */
package ro.evvono.pssdt.model.reflection.semantic;

import org.eclipse.swt.graphics.Image;

import ro.evvono.pssdt.model.reflection.RfNamedElement;

public class IllegalAccessError extends RfNamedElement
{
	private RfNamedElement element;
	
	public IllegalAccessError(RfNamedElement element)
	{
		super("[private/package access error]");
		this.element = element;
	}
	
	@Override
	public Image getImage()
	{
		return null;
	}
	
	@Override
	public String getSignature()
	{
		return null;
	}
	
	@Override
	public String getContextType()
	{
		return null;
	}
	
	@Override
	public String getSemanticErrorCodeForDuplicate()
	{
		return null;
	}
	
	/**
	 * Returns the element passed to the constructor, which the constructor does not check for
	 * null.
	 */
	public RfNamedElement getElement()
	{
		return element;
	}
	
}
