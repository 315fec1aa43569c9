/*
 * Finds the virtual interface fields of a class, or of a component's declared class, and wraps
 * each one as an RfXvmVifPort for the ports list. Each port is linked to the config DB calls that
 * set or get it. A field's full name is the component's dotted hierarchical path plus the field
 * name. That name and the interface type name are matched against every config DB call recorded by
 * XXVMBuilder.INSTANCE. Before the StringMatcher patterns are compared, the actual test's name is
 * rewritten to uvm_test_top and each call's instance path is resolved against its context.
 */
package ro.evvono.vlogdt.model.reflection.views;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.interpreter.IXXVMComponent;
import ro.evvono.dvt.interpreter.IXXVMConfigDBGetCallInfo;
import ro.evvono.dvt.interpreter.IXXVMConfigDBSetGetCallInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.ViewsUtilsCommon;
import ro.evvono.dvt.ui.views.designhierarchy.DHPortsLabelProvider;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.vlogdt.interpreter.factory.chs.XXVMConfigDBGetValueHolderCallInfo;
import ro.evvono.vlogdt.interpreter.factory.chs.XXVMConfigDBSetValueHolderCallInfo;
import ro.evvono.vlogdt.interpreter.view.XXVMBuilder;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmVifPort;

public final class VHViewVirtualInterfaceProcessor {

    /**
     * Root name that the actual test name is rewritten to, so call paths and component paths share
     * one prefix.
     */
    private static final String TOP_TEST_NAME = "uvm_test_top";
    /**
     * Text treated like a blank instance name when choosing between a call's instance name and its
     * context.
     */
    private static final String NULL_TEXT = "null";

    /**
     * No component path is passed here, so string concatenation makes the full name built in
     * addFieldPort begin with the text null.
     */
    static void addClassPorts(
            RfClass clazz,
            DHPortsLabelProvider ld,
            StringMatcher strMatcher,
            List<IDVTElementWrapper> portsList,
            IProject project) {
        addFieldPorts(clazz, ld, strMatcher, portsList, project, null);
    }

    static void addComponentPorts(
            IXXVMComponent comp,
            DHPortsLabelProvider ld,
            StringMatcher strMatcher,
            List<IDVTElementWrapper> portsList,
            IProject project) {
        IRfNamedElement decl;
        RfClass clazz;
        decl = comp.getDeclaration();
        // Only components declared by an RfClass contribute ports; their path comes from walking
        // up the parents.
        if (decl instanceof RfClass
                && ((clazz = (RfClass) decl) == decl)) {
            addFieldPorts(clazz, ld, strMatcher, portsList, project, getHierarchicalPath(comp));
        }
    }

    private static void addFieldPorts(
            RfClass clazz,
            DHPortsLabelProvider ld,
            StringMatcher strMatcher,
            List<IDVTElementWrapper> portsList,
            IProject project,
            String comPath) {
        List<RfField> fields;

        fields = clazz.getFieldsWithPrefix("", //$NON-NLS-1$
                2,
                2,
                IRfNamedElement.AccessModifier.SHOW_PROTECTED);
        if (fields == null) {
            return;
        }
        for (RfField field : fields) {
            // Fields inside encrypted code are left out of the ports list.
            if (field.isInsideEncrypted()) {
                continue;
            }
            addFieldPort(field, ld, strMatcher, portsList, project, comPath);
        }
    }

    private static void addFieldPort(
            RfField field,
            DHPortsLabelProvider ld,
            StringMatcher strMatcher,
            List<IDVTElementWrapper> portsList,
            IProject project,
            String comPath) {
        RfTreeElementWrapper elemWr;
        IRfNamedElement typedef = field.getAssociatedType();
        String typeName;
        String fieldName;

        if (!isVirtualInterfaceField(field, typedef)) {
            return;
        }

        RfXvmVifPort rfXvmVifPort = new RfXvmVifPort(field);

        typeName = typedef.getName();
        fieldName = field.getName();
        // The config DB link is made before the label filter, so it is set even on ports that
        // strMatcher then leaves out.
        linkConfigDbTargets(rfXvmVifPort, comPath + "." + fieldName, typeName); //$NON-NLS-1$

        elemWr = new RfTreeElementWrapper(rfXvmVifPort);
        elemWr.setProject(project);
        // Only ports whose label text passes strMatcher reach portsList.
        if (ViewsUtilsCommon.matches(strMatcher, ld.getText(elemWr))) {
            portsList.add(elemWr);
        }
    }

    /**
     * A field counts as a virtual interface when its data type says so, or when its associated
     * type is a type alias whose translated type is a Verilog interface design element.
     */
    private static boolean isVirtualInterfaceField(RfField field, IRfNamedElement typedef) {
        IRfNamedElement fieldType = typedef;

        if ((field.getDataType() != null && field.getDataType().isVirtualInterface())) {
            return true;
        }

        if (!(fieldType instanceof IRfTypeAliasElement)) {
            return false;
        }
        IRfTypeAliasElement typedefElem;
        if (!((typedefElem = (IRfTypeAliasElement) fieldType) == fieldType))
            return false;

        if (DesignUtils.getDesignKind(typedefElem.getTranslatedType()) == IRfNamedElement.ElementKind.VLOG_INTERFACE) {
            return true;
        }
        return false;
    }

    /**
     * Each matching call passes its go-to info to the port, in the order the call map yields them,
     * so one port can receive several. Set calls go through linkSetValueTargets; get calls are
     * linked when they match themselves.
     */
    private static void linkConfigDbTargets(RfXvmVifPort port, String fullName, String typeName) {
        Map<?, List<IXXVMConfigDBSetGetCallInfo>> calls = XXVMBuilder.INSTANCE.getConfigDBCalls();
        if (calls == null) {
            return;
        }

        for (List<IXXVMConfigDBSetGetCallInfo> callList : calls.values()) {
            for (IXXVMConfigDBSetGetCallInfo call : callList) {
                if (call instanceof XXVMConfigDBSetValueHolderCallInfo) {
                    XXVMConfigDBSetValueHolderCallInfo setCall = (XXVMConfigDBSetValueHolderCallInfo) call;
                    linkSetValueTargets(port, fullName, typeName, setCall);
                } else if (call instanceof XXVMConfigDBGetValueHolderCallInfo) {
                    XXVMConfigDBGetValueHolderCallInfo getCall = (XXVMConfigDBGetValueHolderCallInfo) call;
                    if (!matchesConfigDbCall(fullName, typeName, getCall)) {
                        continue;
                    }
                    port.setGoToInfo(getCall.getGoToInfo());
                }
            }
        }
    }

    /**
     * A set call that has getters links through those getters that match, and its own location is
     * not used. A set call with no getters links to itself when it matches.
     */
    private static void linkSetValueTargets(
            RfXvmVifPort port,
            String fullName,
            String typeName,
            XXVMConfigDBSetValueHolderCallInfo setCall) {
        List<IXXVMConfigDBGetCallInfo> getters = setCall.getGetters();
        if (getters == null || getters.isEmpty()) {
            if (!matchesConfigDbCall(fullName, typeName, setCall)) {
                return;
            }
            port.setGoToInfo(setCall.getGoToInfo());
            return;
        }

        for (IXXVMConfigDBGetCallInfo getCall : getters) {
            if (!matchesConfigDbCall(fullName, typeName, getCall)) {
                continue;
            }
            port.setGoToInfo(getCall.getGoToInfo());
        }
    }

    /**
     * Walks from comp up to the root, putting each non-empty name in front. For env whose parent
     * is uvm_test_top under an unnamed root, the result is uvm_test_top.env.
     */
    private static String getHierarchicalPath(IXXVMComponent comp) {
        List<String> comPath = new ArrayList<>();

        for (IXXVMComponent curComp = comp; curComp != null; curComp = curComp.getParent()) {
            String name = curComp.getName();
            if (name == null || name.isEmpty()) {
                continue;
            }

            comPath.add(0, name);
        }

        return String.join(".", comPath); //$NON-NLS-1$
    }

    /**
     * Only the call's parameterized type is compared, exactly, with the interface type name;
     * typeName must not be null.
     */
    public static boolean matchesConfigDbName(String typeName, IXXVMConfigDBSetGetCallInfo call) {
        String dbName;
        dbName = call.getParameterizedType();
        if (dbName == null || !typeName.equals(dbName)) {
            return false;
        }

        return true;
    }

    /**
     * Splits fullName at its last dot into the owner path and the field name. For
     * uvm_test_top.env.vif, the call's field name pattern must match vif and its resolved path
     * pattern must match uvm_test_top.env. With no dot, the field part is empty and the whole name
     * is the path. A call with a blank resolved path matches any owner.
     */
    public static boolean matchesConfigDbCall(
            String fullName,
            String typeName,
            IXXVMConfigDBSetGetCallInfo call) {
        String fieldName;
        String relPath;
        String callPath;
        int fullNameLastDotIdx;
        String fullPath;
        String fullPathSuffix;

        if (!matchesConfigDbName(typeName, call)) {
            return false;
        }

        fullNameLastDotIdx = fullName.lastIndexOf(".");
        fullPathSuffix = fullNameLastDotIdx >= 0 ? fullName.substring(fullNameLastDotIdx + 1) : "";

        fieldName = call.getFieldName();
        if (fieldName == null || !matchesPattern(fieldName, fullPathSuffix)) {
            return false;
        }

        relPath = resolveTestRelativePath(call);
        fullPath = fullNameLastDotIdx >= 0 ? fullName.substring(0, fullNameLastDotIdx) : fullName;
        if (relPath == null || relPath.isBlank()) {
            return true;
        }
        callPath = relPath;

        return matchesPattern(callPath, fullPath);
    }

    /**
     * Prefers the call's instance name, and falls back to its context when that name is null,
     * blank or the text null. Otherwise the context is put in front unless the name already starts
     * with uvm_test_top: context uvm_test_top.env with instance name agent gives
     * uvm_test_top.env.agent.
     */
    private static String resolveTestRelativePath(IXXVMConfigDBSetGetCallInfo call) {
        String actualTestName = XXVMBuilder.INSTANCE.getActualTestName(null);
        String pathExpr = normalizeTopPath(call.getInstName(), actualTestName);
        String instPathExpr = normalizeTopPath(call.getContext(), actualTestName);

        String callPath = pathExpr;
        if (pathExpr == null || pathExpr.isBlank() || pathExpr.equals(NULL_TEXT)) {
            callPath = instPathExpr;
        } else if (instPathExpr != null && !instPathExpr.isBlank() && !instPathExpr.equals(NULL_TEXT)
                && !pathExpr.startsWith(TOP_TEST_NAME)) {
            callPath = instPathExpr + "." + pathExpr;
        }
        return callPath;
    }

    /**
     * When the path starts with the actual test name, its first dotted segment becomes
     * uvm_test_top, so my_test.env turns into uvm_test_top.env. Any other path is returned
     * unchanged.
     */
    private static String normalizeTopPath(String pathExpr, String testName) {
        if (testName == null || pathExpr == null || !pathExpr.startsWith(testName)) {
            return pathExpr;
        }

        String[] parts = DVTStringUtil.splitLiteral(".", pathExpr);

        if (parts == null || parts.length <= 0) {
            return pathExpr;
        }

        parts[0] = TOP_TEST_NAME;

        return DVTStringUtil.joinArray(parts, ".");
    }

    /**
     * Treats the call's text as a StringMatcher pattern against the concrete name; a null on
     * either side is a mismatch.
     */
    private static boolean matchesPattern(String pattern, String value) {
        if (pattern == null || value == null) {
            return false;
        }

        return new StringMatcher(pattern, true, false).match(value);
    }
}
