package ro.evvono.dvt.interpreter;

import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.util.MethodCall;

/**
 * Common data of a config DB set or get call.
 */
public interface IXXVMConfigDBSetGetCallInfo {

    String getInstName();

    String getFieldName();

    String getValue();

    String getParameterizedType();

    String getContext();

    GoToInfo getGoToInfo();

    /**
     * Paired with setIdEvaluation, so the id can be assigned after the call is built.
     */
    int getIdEvaluation();

    void addToFilterGroups(Map<String, List<IXXVMConfigDBSetGetCallInfo>> target);

    IRfNamedElement getMethodElement();

    MethodCall getMethodCall();

    boolean isXvmPath();

    void appendXML(StringBuilder target, String prefix);

    void setIdEvaluation(int idEvaluation);

    /**
     * No call is hidden by the content filters unless an implementation says so.
     */
    default boolean isFilteredByContent() {
        return false;
    }

}
