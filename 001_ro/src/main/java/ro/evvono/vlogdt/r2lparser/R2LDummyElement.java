/*
 * Abstract named reflection element that passes its name, with false, to the RfNamedElement
 * constructor; subclasses supply everything else.
 */
package ro.evvono.vlogdt.r2lparser;

import ro.evvono.dvt.model.reflection.IR2LDummyElement;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

public abstract class R2LDummyElement extends RfNamedElement implements IR2LDummyElement 
{
	private static final long serialVersionUID = 1L;
	
	public R2LDummyElement(String name)
	{
		super(name, false);
	}
}
