/*
 * Callbacks for walking HID objects: visit receives each object of type K, getType names that
 * class, and the setters pass in the current holder, parser path and scope. By default the enter
 * hooks skip bind instances, encrypted holders and data types but enter method arguments.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;

public interface IHidVisitor<K extends IHidObject> {

    default void setHolder(IHidHolder holder) {}

    default void setParserPath(ParserPath path) {};
    
    default void setScope(IRfNamedElement scope) {};
    
    default boolean visitParserPath(ParserPath path){
       return true;
   }

    boolean visit(K hid);
    
    Class<K> getType();
    
    default void endScope(IRfNamedElement scope){};
    
    default boolean enterBindInstances(){
        return false;
    }
    
    default boolean enterEncryptedHolder(){
        return false;
    }
    
    default boolean enterDataTypes(){
        return false;
    }
    
    default boolean enterMethodArguments(){
        return true;
    }
}
