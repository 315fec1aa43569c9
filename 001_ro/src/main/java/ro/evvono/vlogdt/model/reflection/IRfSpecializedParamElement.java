/*
 * Extends the specialized-design contract with parameter handling: parameters are added with their
 * values, then read back one at a time or as a map with string keys.
 */
package ro.evvono.vlogdt.model.reflection;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSpecializedDesign;

public interface IRfSpecializedParamElement extends IRfSpecializedDesign {
    
    /**
     * Narrows the inherited return type to RfParamElement.
     */
    @Override
    RfParamElement getGenericParamElement();
    
    List<RfField> getLocalParameters(int auxiliaryInformation);
    
    void addParameter(RfField parameter, IParameterValue fParameterValue);
    
    IParameterValue getParameterValue(HashSet<IRfNamedElement> illegalTypeElements, RfField parameter, boolean fromTypeParamDeclarationScope, RfNamedElement context);
    
    Map<String, IParameterValue> getParameterValues();
}
