/*
 * Models a user-defined system function whose name, data type and start offset are given by the
 * caller, while every other RfFunction constructor argument is fixed.
 */
package ro.evvono.vlogdt.model.reflection.predefined;

import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfFunction;

/**
 * Represents user defined system functions.
 */
public class RfUserDefinedSystemFunction extends RfFunction{
	
	private static final long serialVersionUID = 1L;
	
	public RfUserDefinedSystemFunction(final String name,
					 	   			   final DataType dataType,
					 	   			   final int startOffset) {
		// Only the first and third arguments vary per instance. The false flag, zero and both
		// nulls are the same for every user-defined system function.
		super(name, false, dataType, startOffset, 0, null, null);
	}

	@Override
	public boolean isUserDefinedSystemFunction() {
		return true;
	}
}
