/*
 * Abstract Tcl command base that holds an autoconfig model; execute does nothing here, so
 * subclasses supply the behaviour.
 */
package ro.evvono.dvt.altera.autoconfig;

import ro.evvono.dvt.tcl.model.DVTTclCommand;
import ro.evvono.dvt.tcl.model.DVTTclInterp;
import ro.evvono.dvt.tcl.model.IDVTCommandType;

import tcl.lang.TclException;
import tcl.lang.TclObject;

public abstract class AlteraAutoconfigCommand extends DVTTclCommand {

	private AlteraAutoconfigModel model;

	protected AlteraAutoconfigCommand(IDVTCommandType commandType) {
		super(commandType);
	}

	@Override
	public void execute(DVTTclInterp interp, final TclObject[] argv) throws TclException {

	}

	/**
	 * Package-private, so only this package can attach the model; getModel returns null until this
	 * is called.
	 */
	void setModel(AlteraAutoconfigModel model) {
		this.model = model;
	}

	public AlteraAutoconfigModel getModel() {
		return model;
	}

}
