/*
 * Declares the steps of building an elaboration model from value holders: creating components,
 * computing connections, registers, factory overrides and config DB set calls, setting a diagram
 * path, and deep cleaning. Every method has a default body that does nothing, returns null or
 * returns false, so an implementation overrides only the steps it supports.
 */
package ro.evvono.dvt.interpreter;

import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;

public interface IXUVMElaborationBuilder {

    /**
     * By default no component is created and null is returned for any parent and child.
     */
    default IXXVMComponent createComponent(IXVHComponent parent, IXXVMComponent parent2, IXVHComponent child) {
        return null;
    };

    default void computeConnections(Map<XValueHolder, IXVHComponent> xvhComponents) {
    }

    default void deepCleanVerificationHierarchyElements() {
    }

    default void deepCleanRegistersElements() {
    }

    default void deepCleanXVMConfigDBElements() {
    }

    default void computeUVMRegisters(String path, IRfNamedElement rootComponent, XValueHolderFactory factory,
            Map<XValueHolder, GoToInfo> map) {
    }

    default void computeFactoryOverrides(List<IXXVMFactoryOverrideElement> factoryOverrides) {
    }

    default void setRootComponentCHDDiagramPath(String completeHandlePath, String diagramFilesDirPath,
            String rootComponentCHDTemplate) {
    }

    default void deepClean() {
    };

    default void computeXVMConfigDBSetCalls(Map<XValueHolder, List<IXXVMConfigDBSetGetCallInfo>> setCallsByVH,
            Map<XValueHolder, IXXVMConfigDBSetGetCallInfo> getCallsByVH,
            List<IXXVMConfigDBSetGetCallInfo> rootConfigDBCalls, XValueHolderFactory factory,
            IRfSingleLangProject dvtSingleLangProject) {

    };

    /**
     * Takes in one call the inputs that the separate compute methods take; the default ignores all
     * of them.
     */
    default void buildXModel(IXVHComponent uvmRootTest, XValueHolderFactory factory,
            List<IXXVMFactoryOverrideElement> xuvmFactoryOverrides, Map<XValueHolder, IXVHComponent> xvhComponents,
            Map<XValueHolder, IXVHObject> xObjectsByXVH, String path, IRfNamedElement rootComp,
            Map<XValueHolder, GoToInfo> cfgGetElements, Map<XValueHolder, List<IXXVMConfigDBSetGetCallInfo>> setCallsByVH,
            Map<XValueHolder, IXXVMConfigDBSetGetCallInfo> getCallsByVH,
            List<IXXVMConfigDBSetGetCallInfo> rootConfigDBCalls, IRfSingleLangProject dvtSingleLangProject) {
    };

    /**
     * With the defaults, the builder always reports not computed, and resetting has no effect.
     */
    default boolean isComputed() {
        return false;
    }

    default void resetIsComputed() {
    };

}
