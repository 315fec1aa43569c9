/*
 * Builds RefactorInputWrapper objects for adding ports, forwarding port connections and adding
 * generics, each by filling the wrapper constructor's fixed argument list with the caller's values
 * and with EMPTY_VALUE or false where the method takes no value. findWrapper then locates the
 * wrapper made for a given element in a list.
 */
package ro.evvono.dvt.ui.refactor.designelement;

import static ro.evvono.dvt.ui.refactor.designelement.DVTRefactorDesignElementUtils.EMPTY_VALUE;

import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.refactor.connect.RefactorInputWrapper;

public class DVTRefactorInputWrapperFactory {
    
    /**
     * Builds an ADD_PORT wrapper with an empty id, passing portType, portDir and portName in that
     * order followed by the default value and the list-end flag.
     */
    public RefactorInputWrapper createAddPortWrapper(
            String[] targetPath,
            boolean insideAllowChange,
            boolean outsideAllowChange,
            IRfNamedElement modify,
            String prefix,
            String portName,
            String portType,
            String portDir,
            String defaultValue,
            boolean lastInList
        )
    {
        String id = EMPTY_VALUE;
        return new RefactorInputWrapper(
                RefactorDesignElementOperation.ADD_PORT,
                modify,
                targetPath,
                insideAllowChange,
                prefix,
                portType,
                portDir,
                portName,
                defaultValue,
                id,
                lastInList,
                outsideAllowChange
                );
    }
    
    /**
     * Shorter ADD_PORT variant with no default value or id; both are passed as EMPTY_VALUE and the
     * list-end flag is always false.
     */
    public RefactorInputWrapper createAddPortWrapperSimple(
            String[] targetPath,
            boolean insideAllowChange,
            boolean outsideAllowChange,
            IRfNamedElement modify,
            String prefix,
            String portName,
            String portType,
            String portDir
        )
    {
        return new RefactorInputWrapper(
                RefactorDesignElementOperation.ADD_PORT,
                modify,
                targetPath,
                insideAllowChange,
                prefix,
                portName,
                portType,
                EMPTY_VALUE,
                portDir,
                EMPTY_VALUE,
                false,
                outsideAllowChange
                );
    }
    
    /**
     * Same arguments as createAddPortWrapper, only tagged as FORWARD_PORT_CONNECTIONS.
     */
    public RefactorInputWrapper createForwardPortWrapper(
            String[] targetPath,
            boolean insideAllowChange,
            boolean outsideAllowChange,
            IRfNamedElement modify,
            String prefix,
            String portName,
            String portType,
            String portDir,
            String defaultValue,
            boolean lastInList
        )
    {
        String id = EMPTY_VALUE;
        return new RefactorInputWrapper(
                RefactorDesignElementOperation.FORWARD_PORT_CONNECTIONS,
                modify,
                targetPath,
                insideAllowChange,
                prefix,
                portType,
                portDir,
                portName,
                defaultValue,
                id,
                lastInList,
                outsideAllowChange
                );
    }
    
    /**
     * ADD_GENERIC with no outside change and no list-end flag; both flags are passed as false.
     */
    public RefactorInputWrapper createAddGenericWrapper(
            String[] targetPath,
            boolean insideAllowChange,
            IRfNamedElement modify,
            String prefix,
            String genName,
            String genType,
            String defaultValue
        )
    {
        return new RefactorInputWrapper(
                RefactorDesignElementOperation.ADD_GENERIC,
                modify,
                targetPath,
                insideAllowChange,
                prefix,
                EMPTY_VALUE,
                genName,
                EMPTY_VALUE,
                genType,
                defaultValue,
                false,
                false
                );
    }
    
        /**
         * ADD_GENERIC variant that also takes both change flags and the list-end flag, passing
         * portName, portDir and portType in that order.
         */
        public RefactorInputWrapper createAddGenericWrapperAlt(
            String[] targetPath,
            boolean insideAllowChange,
            boolean outsideAllowChange,
            IRfNamedElement modify,
            String prefix,
            String portName,
            String portType,
            String portDir,
            String defaultValue,
            boolean lastInList
        )
    {
        return new RefactorInputWrapper(
                RefactorDesignElementOperation.ADD_GENERIC,
                modify,
                targetPath,
                insideAllowChange,
                prefix,
                EMPTY_VALUE,
                portName,
                portDir,
                portType,
                defaultValue,
                lastInList,
                outsideAllowChange
                );
    }
    
    /**
     * Matches by reference, not equals, and returns the first wrapper whose element is that exact
     * object, or null when none is; the list must not be null.
     */
    public RefactorInputWrapper findWrapper(List<RefactorInputWrapper> list, 
                                                    IRfNamedElement element) {
        for (RefactorInputWrapper elem : list) {
                if(elem.getElement() == element) {
                    return elem;
                }
        }
        
        return null;
}
}
