package ro.evvono.dvt.interpreter;

import java.util.List;

import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * Register or register block; getKind tells which.
 */
public interface IXXVMRegBlock {

    /**
     * Null by default, meaning no register type.
     */
    default IRfNamedElement getRegisterType() {
        return null;
    }

    public enum RegisterKind {
        REGISTER, BLOCK
    }

    RegisterKind getKind();

    IRfNamedElement getNamedElement();

    String getName();

    String getFullName();

    String getSequencer();

    String getDecimalAddress();

    void dispose();

    GoToInfo getGoToInfo();

    IRfNamedElement getNamedElementClass();

    String getComment();

    void setNamedElement(IRfNamedElement namedElement);

    void setNamedElementClass(IRfNamedElement namedElementClass);

    void setComment(String comment);

    /**
     * Writes the XML element; tab is the indentation put before it.
     */
    void serialize(StringBuilder sb, String tab);

    void addChild(IXXVMRegBlock child);

    List<IXXVMRegBlock> getChildren();

    boolean isBlock();

    String getHexAddress();

    String getRights();
}
