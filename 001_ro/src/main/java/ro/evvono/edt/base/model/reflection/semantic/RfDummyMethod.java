package ro.evvono.edt.base.model.reflection.semantic;

import ro.evvono.edt.base.model.reflection.FullName;
import ro.evvono.edt.base.model.reflection.RfMethod;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfStruct;

/** The name and type of this element should not have any meaning */
public class RfDummyMethod extends RfMethod
{

	public RfDummyMethod(RfProject rfProject, RfStruct parentStruct)
	{
		super(rfProject, parentStruct, new FullName("[dummy method]", null));
	}

	@Override
	public boolean isDisabledArgsCheck()
	{
		// A placeholder has no real signature, so its argument check is always turned off.
		return true;
	}

}
