package ro.evvono.dvt.interpreter;

import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.util.MethodCall;

/**
 * Common data of a config DB set or get call; isSetCall tells the two apart.
 */
public interface IXXVMConfigDBSetGetCallInfo {

    String getInstName();

    String getFieldName();

    String getValue();

    String getValueTypeName();

    String getCallerPath();

    GoToInfo getCallGoToInfo();

    /**
     * Paired with setCallRWCount, so the count can be assigned after the call is built.
     */
    int getCallRWCount();

    void registerIn(Map<String, List<IXXVMConfigDBSetGetCallInfo>> xuvmConfigDbCalls);

    IRfNamedElement getContextElement();

    MethodCall getMethodCall();

    boolean isSetCall();

    void appendCallInfo(StringBuilder sb, String componentFullRegPathPrefix);

    void setCallRWCount(int elRWCount);

}
