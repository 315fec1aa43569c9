package ro.evvono.dvt.interpreter;

import java.util.List;

import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * A factory type or instance override, together with the objects it affected and any nested
 * overrides.
 */
public interface IXXVMFactoryOverrideElement {

    String getDescription(boolean shortInfo);

    String getOriginalTypeName();

    String getOverrideTypeName();

    IRfNamedElement getOriginalType();

    IRfNamedElement getOverrideType();

    void addAffectedObject(IXXVMObject xvmObject);

    /**
     * True for an instance override, false for a type override.
     */
    boolean isInstanceOverride();

    boolean isApplied();

    List<IXXVMObject> getAffectedObjects();

    GoToInfo getOverrideGoToInfo();

    List<IXXVMFactoryOverrideElement> getRelatedOverrides();

    void appendOverrideInfo(StringBuilder sb, String suffix1);

    List<String> getInstancePaths();

    void setObjRWCount(int objReadAndWriteCount);

    int getObjRWCount();

    void addChildOverride(IXXVMFactoryOverrideElement childFactoryOverrideElement);

    List<IXXVMFactoryOverrideElement> getChildOverrides();

}
