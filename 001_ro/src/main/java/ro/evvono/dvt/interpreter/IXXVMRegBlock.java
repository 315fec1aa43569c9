package ro.evvono.dvt.interpreter;

import java.util.List;

import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * Register or register block; getRegisterKind tells which.
 */
public interface IXXVMRegBlock {

    /**
     * Null by default, meaning no override element.
     */
    default IRfNamedElement getOverrideElement() {
        return null;
    }

    public enum RegisterKind {
        REGISTER, BLOCK
    }

    RegisterKind getRegisterKind();

    IRfNamedElement getRegElement();

    String getBlockName();

    String getFullPath();

    String getRegTypeName();

    String getAddress();

    void clear();

    GoToInfo getRegGoToInfo();

    IRfNamedElement getParentElement();

    String getElementId();

    void setRegElement(IRfNamedElement axiElement);

    void setParentElement(IRfNamedElement eparent);

    void setElementId(String eelementId);

    /**
     * onlyReferencedObjectId restricts the XML written to that referenced object.
     */
    void appendRegXml(StringBuilder sb, String onlyReferencedObjectId);

    void setParent(IXXVMRegBlock xParent);

    List<IXXVMRegBlock> getChildRegBlocks();

    boolean isReferenced();

    String getDescription();

    String getAccess();
}
