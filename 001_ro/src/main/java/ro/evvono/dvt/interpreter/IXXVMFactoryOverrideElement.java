/*
 * Describes one factory override: the original and override type names and elements, the objects
 * it has been applied to, and the neighbouring overrides linked with it into a chain. It also
 * carries an integer id, notes and a source location, and writes itself as XML with a given
 * indent.
 */
package ro.evvono.dvt.interpreter;

import java.util.List;

import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

public interface IXXVMFactoryOverrideElement {

    String getFullPath(boolean forDisplay);

    String getOriginalTypeName();

    String getOverrideTypeName();

    IRfNamedElement getOriginalElement();

    IRfNamedElement getOverrideElement();

    void addAppliedTo(IXXVMObject obj);

    /**
     * True once the override is marked obsolete.
     */
    boolean isObsolete();

    boolean hasChain();

    List<IXXVMObject> getAppliedTo();

    GoToInfo getGoToInfo();

    List<IXXVMFactoryOverrideElement> getChain();

    void appendXml(StringBuilder formatted, String indent);

    List<String> getNotes();

    void setId(int id);

    int getId();

    void addChainNeighbour(IXXVMFactoryOverrideElement overrideElement);

    List<IXXVMFactoryOverrideElement> getChainNeighbours();

}
