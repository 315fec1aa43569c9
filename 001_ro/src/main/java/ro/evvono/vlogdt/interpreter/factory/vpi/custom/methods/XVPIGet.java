/*
 * Answers an integer property query for a VPI handle received over a pipe. evaluateCall reads the
 * property, object type and handle ids in that order and stops with UNDEFINED as soon as no data
 * is pending. It maps the handle id to an entity through systemFactory, and getProperty computes
 * the value from that entity's scope. The reply echoes slot, property, object type and handle
 * after a command string, then sends the int result in a second flush. getProperty turns every
 * failure into -1, so a failed lookup still produces a reply.
 */
package ro.evvono.vlogdt.interpreter.factory.vpi.custom.methods;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownMethodEvaluationException;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.dvt.utils.VlogRealNumber;
import ro.evvono.dvt.utils.XGlobalCache;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;
import ro.evvono.vlogdt.interpreter.factory.dpi.IXDPITypeConstants;
import ro.evvono.vlogdt.interpreter.factory.dpi.XAbstractCAPIType;
import ro.evvono.vlogdt.interpreter.factory.systemc.XCPipeProtocol;
import ro.evvono.vlogdt.interpreter.factory.systemc.vpi.XVPIEntity;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClockingBlock;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPort;
import ro.evvono.vlogdt.model.reflection.RfPrimitive;
import ro.evvono.vlogdt.model.reflection.RfProgram;
import ro.evvono.vlogdt.model.reflection.RfScalarType;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.predefined.RfBitVectorScalarType;

/**
 * Emulate vpi_get(int i_property, handle)
 * 
 */
public class XVPIGet extends XAbstractVPIUserMethod {
    /**
     * Function name constant.
     */
    public final static String functionName = "vpi_get";
    
    /**
     * @param factory value holder factory
     * @param element right side element
     * @param param parameter value
     * @param parentHolder parent instance
     * @param numParams number of parameters
     */
    public XVPIGet(final XVlogValueHolderFactory factory, final XNamedElement element, final IELParamValue param,
            final XInstValueHolder parentHolder, final int numParams) {
        super(factory, element, param, parentHolder, numParams);
    }
    
    /**
     * This name becomes the prefix of the inherited toString, giving vpi_get@ followed by the base
     * text.
     */
    @Override
    public String collectNumbers() {
        return functionName;
    }
    
    @Override
    public IELParamValue evaluateCall(XValueHolder elementClass, HidEvalCenter.MethodCallStatement statement) throws Exception {
        
        // The pipe context supplies both the unpacker for the request and the packer for the
        // reply. The three ints are consumed positionally, so the reads must stay in this order.
        XCPipeProtocol sslThreadContext = hasForkJoinAncestor();
        // unpack property
        if (!systemFactory.hasPendingData()) {
            // When data runs out, no reply is sent, and any ints already read stay consumed.
            return IELParamValue.UNDEFINED;
        }
        int property = sslThreadContext.unpacker.unpackInt();
        // unpack object type
        if (!systemFactory.hasPendingData()) {
            return IELParamValue.UNDEFINED;
        }
        int objectType = sslThreadContext.unpacker.unpackInt();
        // unpack object handle
        if (!systemFactory.hasPendingData()) {
            return IELParamValue.UNDEFINED;
        }
        int handle = sslThreadContext.unpacker.unpackInt();
        
        // The entity may be null. getProperty checks for a null handle before reading its scope
        // and passes a null scope on.
        XVPIEntity vpiHandle = systemFactory.getEntity(handle);
        
        // result
        int result = getProperty(elementClass, property, vpiHandle);
        
        // send result
        sslThreadContext.packer.packString("dvt_command_result_export_function").packInt(slot).packInt(property)
                .packInt(objectType).packInt(handle).flush();
        // The result follows the echoed header in a separate flush, so the receiver reads the
        // header fields before the int.
        sslThreadContext.packer.packInt(result).flush();
        
        // The receiving holder is returned as is, and the property value travels only through the
        // pipe.
        return elementClass;
    }
    
    /**
     * Get handle's property. Properties id values are presents in VCS's vpi_user.h header file.
     * 
     * @param elementClass Class instance
     * @param property the property to query
     * @param vpiHandle the handle which keeps the scope where its property is requested
     * @return property's int value.
     */
    private int getProperty(final XValueHolder elementClass, final int property, final XVPIEntity vpiHandle) {
        
        // The guardian is used only to log vpiType errors. Those return -1 directly and bypass the
        // report calls in the catch blocks.
        IHidEvaluationGuardian assist = factory2.getCoreFactory().getGuardian(false);
        try {
            // System analogue declaration info
            ELParamValueScope scope = vpiHandle == null ? null : vpiHandle.getScope();
            // Scope value, evaluator and name are read once for all cases. With a null handle the
            // helpers receive a null scope, and each case decides whether that is an error.
            IELParamValue value = XUtils.getScopeValue(scope);
            IHidEvaluator parent = XUtils.getScopeEvaluator(scope);
            String name = XUtils.getScopeName(scope);
            
            // switch if property
            switch (property) {
                // Instance holders are classified by their reflected element first. Anything else
                // is looked up by name among the members of the enclosing evaluator's element and
                // classified as parameter, net, port or reg, in that order of precedence.
                case 1: // vpiType
                    if (ELUtils.isEmptyScope(scope)) {
                        assist.logError("Fail to evaluate 'vpi_get' with property vpiType due to NULL value");
                        return -1;
                    }
                    if (value instanceof XInstValueHolder) {
                        XInstValueHolder holder = (XInstValueHolder) value;
                        IRfNamedElement namedElement = holder.getNamedElement();
                        if (namedElement instanceof RfModule) {
                            return 32; // vpiModule
                        }
                        if (namedElement instanceof RfInterface) {
                            return 601; // vpiInterface
                        }
                        if (namedElement instanceof RfProgram) {
                            return 602; // vpiProgram
                        }
                        if (namedElement instanceof RfPrimitive) {
                            return 103; // vpiPrimitive
                        }
                        if (namedElement instanceof RfClockingBlock) {
                            return 650; // clocking block
                        }
                    }
                    
                    IRfNamedElement parentVar = parent.getNamedElement();
                    if (parentVar == null) {
                        assist.logError(DVTStringUtil.concat("Fail to compute vpiType when executing 'vpi_get' '", value,
                                "' in NULL scope"));
                        return -1;
                    }
                    if (name == null) {
                        assist.logError(DVTStringUtil.concat("Fail to compute vpiType when executing 'vpi_get' '", value,
                                "' in scope '", parent, "'"));
                        return -1;
                    }
                    
                    // A member that is missing or not a field falls through to the not-found error
                    // below.
                    IRfNamedElement var = parentVar.xGetMember(name);
                    if (var instanceof RfField) {
                        RfField field = (RfField) var;
                        RfTypesResolver resolver = RfTypesResolver.fromEvaluator(
                                elementClass, null, null, 0, false);
                        // A field that is a parameter returns 41 even if it is also a net, because
                        // this test comes first.
                        if (field.isParameter()) {
                            return 41; // vpiParameter
                        }
                        
                        else if (field.isNet()) {
                            // A net whose resolved type is the predefined BIT scalar type gets 37
                            // instead of 36. The resolver is copied before being passed in.
                            if (field.getAssociatedType(RfTypesResolver.copyOf(resolver)) == RfBitVectorScalarType.BIT) {
                                return 37; // bit net
                            }
                            return 36; // vpiNet
                        }
                        
                        else if (field instanceof RfPort) {
                            return 44; // vpiPort
                        }
                        
                        else {
                            // Any other field is reported as a reg.
                            return 48; // vpiReg
                        }
                    }
                    assist.logError(DVTStringUtil.concat("Fail to compute vpiType when executing 'vpi_get' '", value,
                            "' in scope '", parent, "'. Member '", name, "' not found"));
                    return -1;
                
                // Property 2 returns the simulation time divided by the time unit of the handle's
                // instance. If the scope value is not a holder, the instance with the smallest
                // exponent difference is used, and ties keep the first found in map order.
                case 2: {
                    IELParamValue scopeValue = XUtils.getScopeValue(scope);
                    XGlobalCache.TimeScale timeScale;
                    if (!(scopeValue instanceof XValueHolder)) {
                        // use the instance with the lowest precision
                        int lowest = Integer.MAX_VALUE;
                        for (Map.Entry entry : factory2.getCoreFactory().getInstanceHolders().entrySet()) {
                            XInstValueHolder instance = (XInstValueHolder) entry.getValue();
                            XGlobalCache.TimeScale currentInstTimeScale = XUtils.getTimeScale(instance);
                            if (lowest > currentInstTimeScale.getExponentDifference()) {
                                lowest = currentInstTimeScale.getExponentDifference();
                                parent = instance;
                            }
                        }
                        // With no instance holders the loop does not run, and parent stays the
                        // scope's evaluator for the time-scale lookup.
                        timeScale = XUtils.getTimeScale((XValueHolder) parent);
                    } else {
                        timeScale = XUtils.getTimeScale((XValueHolder) ((XValueHolder) scopeValue).getInstanceHolder());
                    }
                    BigDecimal vlogTime = factory2.getCoreFactory().getSimTime();
                    // Example: a simulation time of 1500 with a unit of 1000 gives 1.5, returned
                    // as 1. BigDecimal.divide without a MathContext throws ArithmeticException
                    // when the quotient has no exact decimal form, and that is caught below and
                    // returns -1.
                    BigDecimal divider = vlogTime.divide(timeScale.unit);
                    // The current time, converted to the scope's time unit, is returned as an int
                    // and is truncated if it is too large.
                    return divider.intValue();
                }
                
                // vpiSize is the bit width of a number value or the element count of an array
                // holder. Any other value raises the exception that is reported and ends in -1.
                case 4: // vpiSize
                    if (value instanceof ELParamValues.ParamValueNumber) {
                        return ((ELParamValues.ParamValueNumber) value).getNumber().getWidth();
                    } else if (value instanceof XArrayValueHolder) {
                        XArrayValueHolder arr = (XArrayValueHolder) value;
                        return arr.getSize();
                    } else {
                        throw new UnknownMethodEvaluationException("Cannot size of value " + value);
                    }
                
                // Time unit and precision share the same time-scale lookup. A value that is not a
                // holder uses the instance with the smallest exponent difference, and a holder
                // uses its own instance.
                case 11: // vpiTimeUnit
                case 12: { // vpiTimePrecision
                    XGlobalCache.TimeScale timeScale = null;
                    if (!(value instanceof XValueHolder)) {
                        int lowest = Integer.MAX_VALUE;
                        for (Map.Entry entry : factory2.getCoreFactory().getInstanceHolders().entrySet()) {
                            XGlobalCache.TimeScale currentInstTimeScale = XUtils.getTimeScale((XInstValueHolder) entry.getValue());
                            if (lowest > currentInstTimeScale.getExponentDifference()) {
                                timeScale = currentInstTimeScale;
                                lowest = currentInstTimeScale.getExponentDifference();
                            }
                        }
                    } else {
                        timeScale = XUtils.getTimeScale(((XValueHolder) value).getInstanceHolder());
                    }
                    // timeScale stays null only when the value is not a holder and no instance
                    // holders exist.
                    if (timeScale == null) {
                        throw new UnknownMethodEvaluationException("Unable to compute timeScale for " + value);
                    }
                    // Results are exponents offset by 15. Example with unitExponent 6 and exponent
                    // difference 3: the unit with a handle gives 6 - 15 = -9, while the unit with
                    // no handle, and the precision, give 6 - 3 - 15 = -12.
                    if (property == 11) {
                        if (vpiHandle == null) {// compute the time unit for current time scale
                            return timeScale.unitExponent - timeScale.getExponentDifference() - 15;
                        } else {
                            return timeScale.unitExponent - 15;
                        }
                    } else if (property == 12) {
                        return timeScale.unitExponent - timeScale.getExponentDifference() - 15;
                    }
                    // One of the two branches above always returns, since property is 11 or 12
                    // here.
                    break;
                }
                
                // Property 40 returns a value-kind code. An untyped parameter gives 6 for a signed
                // bit vector, 3 for an unsigned one and 2 for a real. A field of a scalar type
                // listed in CAPI_TYPE_MAP gives that type's vpi kind. Anything else takes the kind
                // from the type mapper.
                case 40: // value type of the element
                    IRfNamedElement element = value.getElement();
                    // A value without an element is treated as an instance parameter and searched
                    // by name among the parent module's parameters. Anything other than exactly
                    // one match raises the exception.
                    if (element == null) {
                        // it is an instance parameter, try to find it
                        IRfNamedElement instance = ((XInstValueHolder) parent).getELInstance().getNamedElement(false);
                        List members = ((RfModule) instance).getParametersWithPrefix(name, 384, 1, 1);
                        if (members == null || members.size() != 1) {
                            throw new UnknownMethodEvaluationException(
                                    "Multiple parameters found with name " + name + " inside instance " + instance.getName());
                        }
                        element = (IRfNamedElement) members.get(0);
                    }
                    
                    // check member for parameter
                    boolean parameter = element instanceof RfField && ((RfField) element).isParameterNoDataType();
                    // An untyped parameter whose number is neither a bit vector nor a real falls
                    // through to the type mapper below.
                    if (parameter) {
                        DVTNumber number = value.getNumber();
                        if (number instanceof VlogBitVector) {
                            VlogBitVector bv = (VlogBitVector) number;
                            return bv.isSigned() ? 6 : 3;
                        } else if (number instanceof VlogRealNumber) {
                            return 2;
                        }
                    } else if (element instanceof RfField) {
                        RfNamedElement primitiveType = LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement) element);
                        if (primitiveType instanceof RfScalarType) {
                            XAbstractCAPIType capiType = IXDPITypeConstants.CAPI_TYPE_MAP.get(primitiveType);
                            if (capiType != null) {
                                return capiType.getVpiKind();
                            }
                        }
                    }
                    // member is not parameter
                    XAbstractCAPIType capiType = systemFactory.getTypeMapperManager().mapType((IRfAssociatedTypeElement) element);
                    // throw exception to avoid return random value.
                    if (capiType == null) {
                        throw new UnknownMethodEvaluationException(
                                "Unable to compute equivalent c type of element " + element.getName());
                    }
                    return capiType.getVpiKind();
                // vpiIndex is the handle's array index. An index of -1, like a null handle, raises
                // the exception.
                case 78: // vpiIndex
                    if (vpiHandle != null) {
                        int index = vpiHandle.getArrayIndex();
                        if (index != -1) {
                            return index;
                        }
                    }
                    throw new UnknownMethodEvaluationException("Unable to compute vpiIndex property for vpiHandle null");
                
                // Unknown properties, and cases that break out of the switch, reach the exception
                // after it.
                default:
                    break;
            } // end switch
            throw new UnknownMethodEvaluationException("Unknown property received " + property);
        } catch (UnknownMethodEvaluationException evEx) {
            // log error to screen
            factory2.getCoreFactory().report(
                    "Unknown evaluation of vpi_get(" + (vpiHandle != null ? vpiHandle.getRowIndex() : 0) + ", " + property + "). "
                            + evEx.getMessage());
        } catch (Exception e) {
            // Any other exception, such as a failed cast or a null dereference, is logged through
            // DVTLogger and reported without a message.
            DVTLogger.INSTANCE.logError(e);
            // log error to screen
            factory2.getCoreFactory().report("Unknown evaluation of vpi_get(" + (vpiHandle != null ? vpiHandle.getRowIndex() : 0) + ", " + property + ")");
        }
        // This is the failure result for every path that does not return inside the switch. Both
        // catch blocks lead here.
        return -1;
    }
    
}
