package ro.evvono.msdldt.model.reflection;

import ro.evvono.dvt.model.reflection.IRfScopeElement;

public interface IRfScope extends IRfScopeElement {

    /*
    * These constants are used to know what kind of solution is offered by the scope element.
    */
    int LOCAL_RFSCOPE = 1;
    int INHERITS_RFSCOPE = 2;
    int IMPORTS_RFSCOPE = 3;
    int GLOBAL_RFSCOPE = 4;
    int GLOBAL_UPWARD_RFSCOPE = 5;

    RfNamedElement getNamedElement_2();

    String getContextType();
}
