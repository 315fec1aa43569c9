/*
 * A no-op visitor base: visit accepts every element, the start and end callbacks do nothing, and
 * shouldVisitChildren returns false, so subclasses override only the hooks they need.
 */
package ro.evvono.vlogdt.model.reflection;

public class RfNamedElementVisitor2Adapter implements IRfNamedElementVisitor2 {
	
	
	public RfNamedElementVisitor2Adapter()	{		
	}
	
	@Override
	public boolean visit(RfNamedElement element)  	{		
		return true;
	}

	@Override
	public void endElement(RfNamedElement element) throws Exception 	{		
	}

	@Override
	public void startElement(RfNamedElement element) throws Exception 	{		
	}
	
	@Override
	public boolean shouldVisitChildren()	{		
		return false;
	}
}
