/*
 * A config DB set call that keeps the get calls linked to it and a read-only flag.
 */
package ro.evvono.dvt.interpreter;

import java.util.List;

public interface IXXVMConfigDBSetCallInfo extends IXXVMConfigDBSetGetCallInfo {

    void addGetter(IXXVMConfigDBGetCallInfo getter);

    List<IXXVMConfigDBGetCallInfo> getGetters();

    boolean isReadOnly();
}
