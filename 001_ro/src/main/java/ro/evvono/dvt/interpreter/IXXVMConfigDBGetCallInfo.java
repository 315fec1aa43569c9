/*
 * A config DB get call that can be bound to its matching setter.
 */
package ro.evvono.dvt.interpreter;

public interface IXXVMConfigDBGetCallInfo extends IXXVMConfigDBSetGetCallInfo {

    void bindSetter(IXXVMConfigDBSetCallInfo setterCallInfo);

    IXXVMConfigDBSetCallInfo getMatchedSetter();

}
