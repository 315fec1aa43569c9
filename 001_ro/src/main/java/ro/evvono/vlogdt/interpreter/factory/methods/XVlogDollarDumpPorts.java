package ro.evvono.vlogdt.interpreter.factory.methods;

import java.util.LinkedHashMap;
import java.util.Map;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;

/**
 * <p>Specify one or more module instances whose port variables shall be dumped.</p>
 * <p>The default filename shall be dump.evcd.</p>
 *
 */
public class XVlogDollarDumpPorts extends XVlogDollarDumpFile {
    /**
     * Constructor
     *
     * @param factory        The factory used to create this value holder
     * @param e              The element (called method) defined by this value holder.
     * @param key            The key for this value holder.
     * @param parentValue    The parent XValueHolder
     * @param externallyPool If this value holder is externally poolable.
     */
    public XVlogDollarDumpPorts(XVlogValueHolderFactory factory, XNamedElement e, IELParamValue key, XInstValueHolder parentValue, boolean externallyPool) {
        super(factory, e, key, parentValue, externallyPool);
    }

    @Override
    protected String getDefaultFileName() {
        // This name is used whenever no filename argument is given or it is null or undefined.
        return "dump.evcd";
    }

    @Override
    protected boolean hasForkJoinAncestor() {
        return true;
    }

    @Override
    public IELParamValue invokeOn(IHidOperator hidOperator, IHidEvaluator staticContext, Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> argsData) {
        // read params
        IELParamValue filema = getValueDirectly("filename");
        // The filename is removed from argsData first, so the loop below treats every remaining
        // argument as an instance to dump.
        argsData.remove("filename");
        // An empty or undefined filename falls back to the default name; otherwise its display
        // string is used.
        String fileName = (ELUtils.isEmptyParamValue(filema) || DVTNumber.isNullOrUndefined(filema.getNumber())) ? getDefaultFileName() : ELUtils.toDisplayString(filema);
        // get values
        Map<Hid, IELParamValue> lookupValues = new LinkedHashMap<>();
        for (HidEvalCenter.MethodCallStatement.ArgumentInfo data : argsData.values()) {
            Hid id = XUtils.asHid(data.argHidObject);
            if (id == null) {
                // One argument that cannot be resolved to a Hid stops the whole call, and nothing
                // is registered or opened.
                getFactory().printError("Specified instance '" + hidOperator + "' does not exist");
                return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_BIT);
            } else {
                lookupValues.put(id, XUtils.getScopeValue(data.argValueScope));
            }
        }
        // get scope: walk up to the enclosing instance value holder
        IHidEvaluator temp_scope = staticContext;
        // The walk stops at the first instance holder, or at null if there is none; every step
        // before that assumes an XValueHolder.
        while (!(temp_scope instanceof XInstValueHolder) && (temp_scope != null)) {
            temp_scope = ((XValueHolder) temp_scope).getOuterValue();
        }
        // The file name must be set before scopes are added and the output file is read, since
        // getOutputFile comes afterwards.
        factory2.setFileName(fileName);
        factory2.addDumpScopes(temp_scope, 1, lookupValues);
        String outputFile = factory2.getFilePath();
        // The writer is opened and the monitor is scheduled only after every scope has been
        // registered.
        scheduleMonitor(staticContext, factory2.createWriter(outputFile));
        return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_BIT);
    }
}
