/*
 * Contract for a holder that is itself an IHidObject, taking identifiers and operators from
 * request objects or from a previous holder, and removing identifiers by name.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

import ro.evvono.dvt.utils.parser.IDVTFileInstance;

public interface IHidHolder extends IHidHolderConstants, IHidObject {
    
    boolean isRegisterHid(boolean eEvalFirstValue, int eBp, IDVTFileInstance dvtFileNameInstance);

    void addIdentifiers(IHidHolder prevHolder);

    void updateHolder(IHidHolder prevHolder);

    /**
     * Yields a holder rather than the boolean that removeIdentifier gives back.
     */
    IHidHolder addIdentifier(HidRequest rnr, HidAccess eTarget);

    boolean isHidObjectsEmpty();
    
    boolean removeIdentifier(String eName);
    
    void addOperators(IHidHolder prevHolder);

    HidOperator addOperator(OperatorRequest conRcomma);
    
}
