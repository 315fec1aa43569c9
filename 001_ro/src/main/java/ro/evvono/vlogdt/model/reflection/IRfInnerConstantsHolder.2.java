package ro.evvono.vlogdt.model.reflection;

import ro.evvono.dvt.model.reflection.IRfInnerConstantsHolderElement;

/**
 * Only action blocks and functions are inner holders; they inherit values from enclosing constant
 * holders during elaboration.
 */
public sealed interface IRfInnerConstantsHolder extends IRfInnerConstantsHolderElement, IRfConstantsHolder
		permits RfActionBlock, RfFunction {

}
