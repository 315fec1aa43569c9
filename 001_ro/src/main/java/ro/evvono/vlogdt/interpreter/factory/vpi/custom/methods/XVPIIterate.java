/*
 * Serves a vpi_iterate request received over a pipe protocol. evaluateCall reads the iterator
 * type, a handle and a scope id, and passes the type and scope to collectScopes. collectScopes
 * resolves the starting scope: scope 0 is the factory's root instance, and any other id is an
 * entity already held by systemFactory. It gathers child scopes of the requested kind, registers
 * them with systemFactory.registerIterator, and returns the resulting id. On success the id is
 * written back to the peer. On failure the error is reported and -1 is returned, so no reply is
 * sent.
 */
package ro.evvono.vlogdt.interpreter.factory.vpi.custom.methods;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicitConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownEvaluationException;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownMethodEvaluationException;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;
import ro.evvono.vlogdt.interpreter.factory.systemc.XCPipeProtocol;
import ro.evvono.vlogdt.model.reflection.RfComputedListType;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPort;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.predefined.RfBitVectorScalarType;
import ro.evvono.vlogdt.model.reflection.predefined.RfRealScalarType;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.STransformer;

public class XVPIIterate extends XAbstractVPIUserMethod {
    
    public XVPIIterate(XVlogValueHolderFactory factory, XNamedElement elem, IELParamValue paramValue, XInstValueHolder context, int ownerProcessID) {
        super(factory, elem, paramValue, context, ownerProcessID);
    }

    public final static String VPI_ITERATE_NAME = "vpi_iterate";
    
    @Override
    public String collectNumbers() {
        return VPI_ITERATE_NAME;
    }
    
    @Override
    public IELParamValue evaluateCall(XValueHolder thisObject, HidEvalCenter.MethodCallStatement call) throws Exception {
        // The same channel p is used both to read the request arguments and to write the reply, so
        // the reads must happen before anything is packed.
        XCPipeProtocol p = hasForkJoinAncestor();
        // The server state is checked before each read; returning VOID at any of these points
        // sends no reply.
        if (!systemFactory.isServerRunning()) {
            return IELParamValue.VOID;
        }
        // the requested object type comes first, the scope handle last
        int iteratorType = p.unpacker.unpackInt();
        if (!systemFactory.isServerRunning()) {
            return IELParamValue.VOID;
        }
        // The handle is not used to compute the result; it is only echoed back in the reply.
        int handle = p.unpacker.unpackInt();
        if (!systemFactory.isServerRunning()) {
            return IELParamValue.VOID;
        }
        int iteratorScope = p.unpacker.unpackInt();
        int ans = collectScopes(thisObject, iteratorScope, iteratorType, call);
        // -1 is the failure value from collectScopes, which has already reported the error, so
        // nothing is written to the peer.
        if (ans == -1) {
            return IELParamValue.VOID;
        }
        // The reply echoes slot and all three request values, then sends a second message of the
        // constant 27 followed by the registered iterator id.
        p.packer.packString("dvt_command_result_export_function").packInt(slot).packInt(iteratorType).packInt(handle).packInt(iteratorScope).flush();
        p.packer.packInt(27).packInt(ans).flush();
        // On success, thisObject is returned rather than VOID.
        return thisObject;
    }
    
    /**
     * Returns the id from registerIterator for the collected scopes. Every exception is caught
     * below, reported through the factory, and turned into -1.
     */
    private int collectScopes(XValueHolder thisObject, int iteratorScope, int iteratorType, HidEvalCenter.MethodCallStatement call) {
        try {
            List<ELParamValueScope> values = new ArrayList<ELParamValueScope>();
            if (iteratorScope == 0) {
                // scope is this -> this library module
                
                if (!(XUtils.findHolderOfClass(thisObject, XVlogValueHolderFactory.OWNER_HOLDER_CLASS) instanceof XValueHolder)) {
                    throw new UnknownMethodEvaluationException("Cannot compute the enclosing library scope of " + thisObject);
                }
                ElementPath path = getFactory().getRootHolder().getElementPath();
                
                XInstValueHolder lib = getFactory().getInstanceHolder(path);
                ELParamValueScope scope = ELParamValueScope.create(lib, lib.getOuterValue(), XUtils.getElementName(lib.getELInstance().getNamedElement(false)), null);
                values.add(scope);
                // With scope 0, type 32 returns at once with the single root scope and type 600
                // registers a null list; neither reaches the per-kind loop. Any other type
                // continues with the root scope as the only input.
                if (iteratorType == 32) {
                    return systemFactory.registerIterator(32, values);
                }
                if (iteratorType == 600) {
                    return systemFactory.registerIterator(600, null);
                }
            } else {
                // A non-zero scope must already be registered as an entity; its stored scope
                // becomes the only input.
                ELParamValueScope scope = systemFactory.getEntity(iteratorScope).getScope();
                values.add(scope);
            }
            if (values.isEmpty()) {
                throw new IllegalStateException("Unknown computed reffered scope element! Server will be forced killed!");
            }
            // Results from every input scope are gathered into this one list, and that list is
            // what gets registered.
            List<ELParamValueScope> newScopes = new ArrayList<ELParamValueScope>();
            for (ELParamValueScope latestComputedValues : values) {
                IELParamValue scopeValue = XUtils.getScopeValue(latestComputedValues);
                // For an array-valued scope only type 30 is handled; any other type throws and is
                // reported as an unknown evaluation.
                if (scopeValue instanceof XArrayValueHolder) {
                    XArrayValueHolder arrayScopeValue = (XArrayValueHolder) scopeValue;
                    List<IELParamValue> valuesInArray = arrayScopeValue.getItems();
                    switch (iteratorType) {
                    case 30:
                        String originalName = XUtils.getScopeName(latestComputedValues);
                        IHidObject originalScope = XUtils.getScopeObject(latestComputedValues);
                        Hid referencedScope;
                        List<IHidObject> selects = new ArrayList<IHidObject>();
                        // Picks the base name for the element references. An access keeps its
                        // parent Hid and its existing selects, and a plain Hid is used as it is.
                        // Anything else gets a dummy Hid built from the scope name.
                        if (originalScope instanceof HidAccess) {
                            HidAccess accessScope = (HidAccess) originalScope;
                            referencedScope = accessScope.getParentHid();
                            selects.addAll(accessScope.getSelects());
                        } else if (originalScope instanceof Hid) {
                            referencedScope = (Hid) originalScope;
                        } else {
                            referencedScope = STransformer.BUILDERS.buildHid(originalName, null, HidOccurrence.DUMMY_OCCURRENCE, -1L);
                        }
                        int index = 0;
                        for (IELParamValue val : valuesInArray) {
                            int selectIndex;
                            // The selects list is copied for each element, so one element's index
                            // select is not carried over to the next element.
                            List<IHidObject> referencedSelects = new ArrayList<IHidObject>(selects);
                            // The index follows the array's direction. For an ascending range with
                            // left bound 2, three elements get indices 2, 3 and 4. For a
                            // descending range with left bound 7, they get 7, 6 and 5.
                            if (arrayScopeValue.isAscendingRange()) {
                                selectIndex = index + arrayScopeValue.getLeftBound();
                            } else {
                                selectIndex = arrayScopeValue.getLeftBound() - index;
                            }
                            referencedSelects.add(STransformer.BUILDERS.buildImplicit(String.valueOf(selectIndex), IHidImplicitConstants.ImplicitType.QUA_NUMBER.id));
                            // Each element's scope carries an access of the base Hid with its
                            // index appended. This gives the element its own indexed reference
                            // while its evaluator stays the whole array.
                            HidAccess indexHid = STransformer.BUILDERS.buildAccess(referencedScope, null, referencedSelects, Integer.MIN_VALUE);
                            newScopes.add(ELParamValueScope.create(val, scopeValue, originalName, indexHid));
                            index++;
                        }
                        break;
                    default: {
                        throw new UnknownMethodEvaluationException("Unknown evaluation for type  " + iteratorType + " in scope " + scopeValue);
                    }
                    }
                } else if (scopeValue instanceof XVPIHandle) {
                    if (iteratorType == 89) {
                        Map<?, ?> args = call.getSpecifiedArgumentValues();
                        if (args != null && !args.isEmpty()) {
                            for (Map.Entry<?, ?> arg : args.entrySet()) {
                                HidEvalCenter.MethodCallStatement.ArgumentInfo argInfo = (HidEvalCenter.MethodCallStatement.ArgumentInfo) arg.getValue();
                                String argName = argInfo.formalArgName;
                                // Formal names starting with dummy_arg are replaced by the name of
                                // the actual argument's Hid when it resolves to one. If that name
                                // comes back null, the formal name is restored.
                                if (argName.startsWith("dummy_arg")) {
                                    Hid argHid = XUtils.asHid(argInfo.argHidObject);
                                    if (argHid != null) {
                                        argName = XUtils.getHidName((IHid) argHid);
                                    }
                                }
                                if (argName == null) {
                                    argName = argInfo.formalArgName;
                                }
                                newScopes.add(ELParamValueScope.create(XUtils.getScopeValue(argInfo.argValueScope), XUtils.getScopeEvaluator(argInfo.argValueScope), argName, argInfo.argHidObject));
                            }
                        }
                    }
                    continue;
                } else if (scopeValue instanceof XValueHolder) {
                    // The instance holding this value is the source of fields, parameters and
                    // child entries for every case below. Types not listed in this switch add
                    // nothing.
                    XInstValueHolder libInstance = ((XValueHolder) scopeValue).getInstanceHolder();
                    switch (iteratorType) {
                    case 29: {
                        XValueHolder scopeHolder = (XValueHolder) scopeValue;
                        // Case 29 keeps only array-valued entries whose element is a field
                        // declared with data type reg. The enclosing value holder is recorded as
                        // the evaluator of each one.
                        for (IELParamValue fieldValue : scopeHolder.getLastValueContainer().getValueMap().values()) {
                            IRfNamedElement fieldElement = fieldValue.getElement() != null ? fieldValue.getElement() : fieldValue.getNamedElement();
                            if (fieldElement instanceof RfField && fieldValue instanceof XArrayValueHolder
                                    && ((RfField) fieldElement).getDataType().getType().equals("reg")) {
                                ELParamValueScope scope = ELParamValueScope.create(fieldValue, scopeHolder, XUtils.getElementName(fieldElement), null);
                                newScopes.add(scope);
                            }
                        }

                        break;
                    }
                    case 36:
                    case 37:
                    case 44:
                    case 47:
                    case 48:
                    case 49:
                    case 100: {
                        // These types share one pass over the instance element's local fields, and
                        // differ only in the filter below.
                        IRfNamedElement instanceElement = libInstance.getNamedElement();

                        // The resolver is built from the owner holder of thisObject and is used to
                        // resolve each field's type.
                        RfTypesResolver resolver = RfTypesResolver.fromEvaluator(XUtils.findHolderOfClass(thisObject, XVlogValueHolderFactory.OWNER_HOLDER_CLASS), null, null, 0, false);
                        List<RfField> fields = ((RfNamedElement) instanceElement).getLocalFields();
                        if (fields != null && !fields.isEmpty()) {
                            for (RfField field : fields) {
                                IRfNamedElement fieldVlogType = field.getAssociatedType(RfTypesResolver.copyOf(resolver));
                                // Computed list types are unwrapped down to their base type, so an
                                // array of logic is matched as LOGIC by the filter.
                                while (fieldVlogType instanceof RfComputedListType) {
                                    fieldVlogType = ((RfComputedListType) fieldVlogType).getAssociatedBaseType(RfTypesResolver.copyOf(resolver));
                                }

                                // keep only the fields whose kind matches the requested object type
                                if (iteratorType == 36 && field.isNet() && fieldVlogType == RfBitVectorScalarType.LOGIC ||
                                    iteratorType == 37 && field.isNet() && fieldVlogType == RfBitVectorScalarType.BIT ||
                                    iteratorType == 48 && (!field.isNet() && (fieldVlogType == RfBitVectorScalarType.LOGIC || fieldVlogType == RfBitVectorScalarType.REG || fieldVlogType == RfBitVectorScalarType.REG_SIGNED)) ||
                                    iteratorType == 49 && (!field.isNet() && fieldVlogType == RfBitVectorScalarType.BIT) ||
                                    iteratorType == 44 && field instanceof RfPort ||
                                    iteratorType == 100 && !field.isNet() ||
                                    iteratorType == 47 && !field.isNet() && !(field instanceof RfPort) && (fieldVlogType == RfRealScalarType.REAL || fieldVlogType == RfRealScalarType.SHORTREAL)) {

                                    String name = field.getName();
                                    // The value is read from the instance by field name, so the
                                    // instance is recorded as its evaluator.
                                    IELParamValue fieldValue = libInstance.getValueDirectly(name);
                                    ELParamValueScope scope = ELParamValueScope.create(fieldValue, libInstance, name, null);
                                    newScopes.add(scope);
                                }
                            }
                        }

                        break;
                    }

                    case 41:

                    {
                        IRfNamedElement instanceElement = libInstance.getNamedElement();
                        // Case 41 keeps only those entries of the instance's value map that the
                        // instance element declares as local parameters.
                        Map<String, IELParamValue> parameterValues = libInstance.getLastValueContainer().getValueMap();

                        for (Map.Entry<String, IELParamValue> parameterValue : parameterValues.entrySet()) {
                            if (instanceElement.xGetLocalParameter(parameterValue.getKey()) != null) {
                                ELParamValueScope scope = ELParamValueScope.create(parameterValue.getValue(), libInstance, parameterValue.getKey(), null);
                                newScopes.add(scope);
                            }
                        }

                        break;
                    }

                    case 32: {

                        // Case 32 keeps only entries whose value is itself an instance holder.
                        // Case 92, below, registers every entry of the same map.
                        for (Map.Entry<String, ? extends IELParamValue> field : libInstance.collectNumbers().entrySet()) {
                            String instName = field.getKey();
                            XValueHolder instArray = (XValueHolder) field.getValue();

                            if (instArray instanceof XInstValueHolder) {

                                ELParamValueScope scope = ELParamValueScope.create(instArray, libInstance, instName, null);
                                newScopes.add(scope);

                            }
                        }

                        break;
                    }
                    case 92: {

                        for (Map.Entry<String, ? extends IELParamValue> field : libInstance.collectNumbers().entrySet()) {
                            String instName = field.getKey();
                            IELParamValue instArray = field.getValue();

                            ELParamValueScope scope = ELParamValueScope.create(instArray, libInstance, instName, null);
                            newScopes.add(scope);
                        }

                        break;
                    }
                    }
                }
            }

            // The type is registered as given. An empty list is still registered when nothing
            // matched or the type was not handled.
            return systemFactory.registerIterator(iteratorType, newScopes);
        } catch (UnknownEvaluationException ex) {
            // Unknown evaluations are reported with their message. Any other exception is also
            // logged before the generic report.
            getFactory().report("Unknown evaluation of vpi_iterate(" + iteratorScope + ", " + iteratorType + "). " + ex.getMessage());
        } catch (Exception ex) {
            DVTLogger.INSTANCE.logError(ex);
            getFactory().report("Unknown evaluation of vpi_iterate(" + iteratorScope + ", " + iteratorType + ")");
        }
        return -1;
    }
    
}
