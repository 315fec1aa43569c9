/*
 * Collects, during a visit walk over definition layers, the scope owners whose kind matches the
 * search code given to the constructor. visit never stops the walk and skips layers without an
 * owner, so every layer of the tree is checked and matches build up in visit order in the list
 * that getResult returns.
 */
package ro.evvono.msdldt.model.reflection;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;

public class RfElementVisitor extends RfDefElementVisitorAdapter {
    private List<RfNamedElement> result = new ArrayList();
    private int search;

    public RfElementVisitor(int search) {
        this.search = search;
    }

    // 0: structs and enum types, 1: fields, 2: methods
    public boolean isSearchedElement(IRfNamedElement element) {
        // Any code other than 0, 1 or 2 matches nothing, so the result stays empty.
        switch (search) {
            case 0:
                if (element instanceof RfStruct ||
                    element instanceof RfEnumType) {
                    return true;
                }
                return false;
            case 1:
                if (element instanceof RfField) {
                    return true;
                }
                return false;
            case 2:
                if (element instanceof RfMethod) {
                    return true;
                }
                return false;
        }

        return false;
    }

    @Override
    public boolean visit(RfDefElement def) {
        RfNamedElement ne = def.getScopeOwner();
        if (ne == null) {
            return true;
        }

        if (isSearchedElement(ne)) {
            result.add(ne);
        }

        return true;
    }

    public List<RfNamedElement> getResult() {
        return result;
    }
}
