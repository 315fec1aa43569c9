/*
 * Answers a string property query for a VPI handle over the same pipe exchange as the integer
 * query. evaluateCall reads the property, object type and handle ids in order, discarding the
 * object type, then resolves the handle entity. getStringProperty derives the full name, short
 * name or type name from the entity's scope. The reply echoes slot, property, the entity's column
 * index and handle after a command string, followed by the result string, all in one flush.
 * Failures are reported and give an empty string.
 */
package ro.evvono.vlogdt.interpreter.factory.vpi.custom.methods;

import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownMethodEvaluationException;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;
import ro.evvono.vlogdt.interpreter.factory.dpi.IXDPITypeConstants;
import ro.evvono.vlogdt.interpreter.factory.dpi.XAbstractCAPIType;
import ro.evvono.vlogdt.interpreter.factory.dpi.XCAPIOpenHandlerType;
import ro.evvono.vlogdt.interpreter.factory.systemc.XCPipeProtocol;
import ro.evvono.vlogdt.interpreter.factory.systemc.vpi.XVPIEntity;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * Emulate vpi_get_str(int i_property, handle)
 * 
 */
public class XVPIGetStr extends XAbstractVPIUserMethod {
    /**
     * Function name
     */
    public final static String functionName = "vpi_get_str";
    
    /**
     * @param factory value holder factory
     * @param element right side element
     * @param param parameter value
     * @param parentHolder parent instance
     * @param numParams number of parameters
     */
    public XVPIGetStr(final XVlogValueHolderFactory factory, final XNamedElement element, final IELParamValue param,
            final XInstValueHolder parentHolder, final int numParams) {
        super(factory, element, param, parentHolder, numParams);
    }
    
    @Override
    public String collectNumbers() {
        return functionName;
    }
    
    @Override
    public IELParamValue evaluateCall(XValueHolder elementClass, HidEvalCenter.MethodCallStatement statement) throws Exception {
        // The three ints are consumed positionally, so the object type must still be read even
        // though its value is dropped.
        XCPipeProtocol sslThreadContext = hasForkJoinAncestor();
        // unpack property
        if (!systemFactory.hasPendingData()) {
            // When data runs out, no reply is sent, and any ints already read stay consumed.
            return IELParamValue.UNDEFINED;
        }
        int property = sslThreadContext.unpacker.unpackInt();
        // unpack object type (not used)
        if (!systemFactory.hasPendingData()) {
            return IELParamValue.UNDEFINED;
        }
        sslThreadContext.unpacker.unpackInt();
        // unpack object handle
        if (!systemFactory.hasPendingData()) {
            return IELParamValue.UNDEFINED;
        }
        int handle = sslThreadContext.unpacker.unpackInt();
        
        // The entity may be null, and getStringProperty checks for that before reading its scope.
        XVPIEntity vpiHandle = systemFactory.getEntity(handle);
        
        // result
        String result = getStringProperty(property, vpiHandle);
        // Failures already come back as the empty string, and null is also mapped to empty, so the
        // reply always carries a string.
        if (result == null) { // the result cannot be null
            result = "";
        }
        // send result
        sslThreadContext.packer.packString("dvt_command_result_export_function").packInt(slot).packInt(property)
                .packInt(vpiHandle.getColumnIndex()).packInt(handle).packString(result).flush();
        
        // The receiving holder is returned as is, and the string travels only through the pipe.
        return elementClass;
    }
    
    /**
     * Get handle's string property. Properties ids values are presents in VCS's vpi_user.h header
     * file.
     * 
     * @param property the property to query
     * @param vpiHandle the handle which keeps the scope where its property is requested
     * @return property's string value
     */
    private String getStringProperty(int property, XVPIEntity vpiHandle) {
        try {
            // System analogue declaration and value info
            ELParamValueScope scope = vpiHandle != null ? vpiHandle.getScope() : null;
            IHidEvaluator parent = XUtils.getScopeEvaluator(scope);
            IELParamValue value = XUtils.getScopeValue(scope);
            String name = XUtils.getScopeName(scope);
            // A missing name aborts every property, including vpiType, which does not use it. The
            // report then leads to an empty string.
            if (name == null) {
                throw new UnknownMethodEvaluationException("Unable to compute name for vpiHandle " + vpiHandle);
            }
            switch (property) {
                // vpiFullName returns an instance's own dotted path. For a member of an instance
                // it returns the parent's dotted path plus the name, so clk under a parent
                // rendered as top.dut gives top.dut.clk. In any other case it returns the bare
                // name.
                case 3: // vpiFullName
                    if (value instanceof XInstValueHolder) {
                        XInstValueHolder holder = (XInstValueHolder) value;
                        return holder.getElementPath().toString(".");
                    } else if (parent instanceof XInstValueHolder) {
                        XInstValueHolder parentHolder = (XInstValueHolder) parent;
                        String pathName = parentHolder.getElementPath().toString(".");
                        return DVTStringUtil.concat(pathName, ".", name);
                    } else {
                        return name;
                    }
                // vpiName keeps the text after the last dot, so a.b.c gives c. A name without dots
                // comes back unchanged either way.
                case 2: // vpiName
                    String[] split = DVTStringUtil.splitLiteral(".", name);
                    if (split == null || split.length == 0) {
                        return name;
                    } else {
                        return split[split.length - 1];
                    }
                // The element is mapped to a C API type, and its vpi name is returned. The open
                // handler type instead reports the name of the element's resolved type from
                // CAPI_TYPE_MAP, but only for a handle with an array index.
                case 1: // vpiType
                    IRfNamedElement element = vpiHandle != null ? vpiHandle.resolveNamedElement() : null;
                    
                    if (element instanceof IRfAssociatedTypeElement) {
                        XAbstractCAPIType capiType = systemFactory.getTypeMapperManager()
                                .mapType((IRfAssociatedTypeElement) element);
                        if (capiType == null) {
                            throw new UnknownMethodEvaluationException(
                                    "Unable to compute equivalent C type " + element);
                        }
                        // Check the open handler
                        if (capiType != XCAPIOpenHandlerType.OPEN_HANDLER_TYPE) {
                            return capiType.getVpiName();
                            
                        }
                        // For open handler the associated type must be returned 
                        if (vpiHandle == null || vpiHandle.getArrayIndex() == -1) {
                            // Without an array index the open handler case ends as an
                            // unknown-property report.
                            break;
                        }
                        RfNamedElement type = LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement) element);
                        if (type == null) {
                            throw new UnknownMethodEvaluationException(
                                    "Unable to compute associated type of " + element.getNameAndEnclosing());
                        }

                        capiType = IXDPITypeConstants.CAPI_TYPE_MAP.get(type);
                        if (capiType != null) {
                            return capiType.getVpiName();
                        } 
                    
                    }
                    
                    // This is also reached when the element has no associated type or its resolved
                    // type is not in CAPI_TYPE_MAP.
                    break;
                default:
                    break;
            } // switch
            throw new UnknownMethodEvaluationException("Unknown property received " + property);
        } catch (UnknownMethodEvaluationException evEx) {
            // log error to screen
            factory2.getCoreFactory().report("Unknown evaluation of vpi_get_str(" + (vpiHandle != null ? vpiHandle.getRowIndex() : null) + ", " + property
                    + "). " + evEx.getMessage());
        } catch (Exception e) {
            // Any other exception, such as a null dereference, is logged through DVTLogger and
            // reported without a message.
            DVTLogger.INSTANCE.logError(e);
            // log error to screen
            factory2.getCoreFactory().report(
                    "Unknown evaluation of vpi_get_str(" + (vpiHandle != null ? vpiHandle.getRowIndex() : null) + ", " + property + ")");
        }
        // This is the failure result for both catch blocks and for every case that breaks out of
        // the switch.
        return "";
    }
    
}
