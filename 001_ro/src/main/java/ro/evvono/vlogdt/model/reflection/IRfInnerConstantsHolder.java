/*
 * Sealed to action blocks and functions, the holders that also read enclosing holders' constant
 * values.
 */
package ro.evvono.vlogdt.model.reflection;

import ro.evvono.dvt.model.reflection.IRfInnerConstantsHolderElement;

public sealed interface IRfInnerConstantsHolder
    extends
      IRfInnerConstantsHolderElement,
      IRfConstantsHolder
    permits
      RfActionBlock,
      RfFunction {

}
