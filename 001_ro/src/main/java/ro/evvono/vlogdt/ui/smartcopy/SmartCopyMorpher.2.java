/*
 * Converts Vlog reflection elements into the smart-copy model and answers that model's questions
 * about ports and parameters. morph wraps a module, interface, checker or program definition in
 * its SC counterpart. The static helpers take a plain Object, check its type and throw
 * IllegalMorphException through fail() when it is wrong or lacks needed data. The port and
 * parameter list builders catch that exception for each item, so an element that cannot be
 * converted is left out instead of aborting the whole list. Strings read from the model, except
 * the sign word, pass through sanitize before they are returned.
 */
package ro.evvono.vlogdt.ui.smartcopy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.smartcopy.ISmartCopyMorpher;
import ro.evvono.dvt.ui.smartcopy.IllegalMorphException;
import ro.evvono.dvt.ui.smartcopy.SmartCopyUtilsCommon;
import ro.evvono.dvt.ui.smartcopy.model.ISCModuleElement;
import ro.evvono.dvt.ui.smartcopy.model.ISCObject;
import ro.evvono.dvt.ui.smartcopy.model.ISCParameter;
import ro.evvono.dvt.ui.smartcopy.model.ISCPortData;
import ro.evvono.dvt.ui.smartcopy.model.ISCPortDirection;
import ro.evvono.dvt.ui.smartcopy.model.ISCVlogPort;
import ro.evvono.vlogdt.model.reflection.RfChecker;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfModport;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPort;
import ro.evvono.vlogdt.model.reflection.RfPrimitive;
import ro.evvono.vlogdt.model.reflection.RfProgram;
import ro.evvono.vlogdt.model.reflection.predefined.RfBitVectorScalarType;
import ro.evvono.vlogdt.ui.smartcopy.model.SCChecker;
import ro.evvono.vlogdt.ui.smartcopy.model.SCInterface;
import ro.evvono.vlogdt.ui.smartcopy.model.SCInterfacePort;
import ro.evvono.vlogdt.ui.smartcopy.model.SCModule;
import ro.evvono.vlogdt.ui.smartcopy.model.SCParameter;
import ro.evvono.vlogdt.ui.smartcopy.model.SCPort;
import ro.evvono.vlogdt.ui.smartcopy.model.SCPortData;
import ro.evvono.vlogdt.ui.smartcopy.model.SCProgram;

public class SmartCopyMorpher implements ISmartCopyMorpher, ISCPortDirection {

    @Override
    public LanguageKind getLanguageKind() {
        return LanguageKind.VLOG;
    }

    @Override
    public ISCObject morph(IRfScopeElement getParamsFrom,
            LanguageKind languageKind) {

        try {

            // Argument checks come first; a language other than Vlog, or a scope that is not an
            // RfDefElement, throws through fail() and lands in the catch below.
            checkArgs(getParamsFrom, languageKind);

            if (languageKind != getLanguageKind()) {
                fail();
            }
            if (!(getParamsFrom instanceof RfDefElement)) {
                fail();
            }

            // design stays null for any other named element type, so morph returns null for it
            // without logging anything.
            ISCObject design = null;
            RfNamedElement _namedElement = ((RfDefElement) getParamsFrom)
                    .getNamedElement();
            if (_namedElement instanceof RfModule) {
                design = new SCModule(_namedElement);
            } else if (_namedElement instanceof RfInterface) {
                design = new SCInterface(_namedElement);
            } else if (_namedElement instanceof RfChecker) {
                design = new SCChecker(_namedElement);
            } else if (_namedElement instanceof RfProgram) {
                design = new SCProgram(_namedElement);
            }

            return design;
        } catch (IllegalMorphException e) {
            DVTLogger.INSTANCE.logError(e);
        }

        return null;
    }

    /**
     * Always throws, so each check that calls it ends the helper right there, and code after such
     * a check only sees the accepted type or value.
     */
    private static void fail() {
        throw new IllegalMorphException();
    }

    private static void checkArgs(Object... args) {
        SmartCopyUtilsCommon.validateNoNullArgs(args);
    }

    /**
     * Sanitizes a value before it is printed out.
     */
    protected static String sanitize(String param) {
        // Delegates to SmartCopyUtilsCommon.escapeReplacement; every string helper except
        // getSignString passes its result through here.
        return SmartCopyUtilsCommon.escapeReplacement(param);
    }

    /**
     * Get the name of any object, no matter which actual type
     */
    public static String getName5(Object o) {

        checkArgs(o);

        // get the name of the object, if object is of type
        // IRfNamedElement
        if (!(o instanceof IRfNamedElement)) {
            fail();
        }

        // Because fail() always throws, this cast only runs on an IRfNamedElement; a null name
        // fails as well.
        String ret = ((IRfNamedElement) o).getName();
        if (ret == null) {
            fail();
        }

        return sanitize(ret);
    }
    
    public static String getDirection(Object o) {

        checkArgs(o);

        if (!(o instanceof RfPort)) {
            fail();
        }

        String s = ((RfPort) o).getDirectionString();

        // check if s is a known string
        boolean found = false;
        // The string is accepted only if it equals the nice name of some VLOG_DIRECTION value; the
        // loop stops at the first equal name.
        for (VLOG_DIRECTION dir : VLOG_DIRECTION.values()) {
            found = dir.getNiceName().equals(s);
            if (found) {
                break;
            }
        }
        if (!found) {
            fail();
        }
        return sanitize(s);
    }

    public static ISCPortData getPortData(Object object) {

        checkArgs(object);

        if (!(object instanceof RfPort)) {
            fail();
        }

        // A port without a data type is rejected before an SCPortData is built.
        if (((RfPort) object).getDataType() == null) {
            fail();
        }

        return new SCPortData(object);

    }

    public static ISCModuleElement getInterfaceElement(Object object) {

        checkArgs(object);

        // Only interface ports are accepted; a plain port fails.
        if (!(object instanceof RfPort) || !((RfPort) object).isInterfacePort()) {
            fail();
        }

        // When the resolved type of the interface port is a modport, its enclosing scope is used
        // instead, so a port typed by a modport yields the scope that declares that modport.
        IRfNamedElement realType = ((RfPort) object).getResolvedType(true);
        if (realType instanceof RfModport) {
            realType = ((RfModport) realType).getEnclosingScope();
        }

        ISCModuleElement ret = null;
        if (realType instanceof IRfDesignElement) {
            ret = new SCInterface(realType);
        }

        // Null when the resolved type, after the modport step, is not an IRfDesignElement.
        return ret;

    }

    public static String getDataTypeName(Object _object) {

        checkArgs(_object);

        if (!(_object instanceof RfPort)) {
            fail();
        }

        RfPort port = (RfPort) _object;

        String implSpecTypeName = port.implicitSpecificTypeName();
        // When there is no implicit specific type name, the REG type's name is the fallback handed
        // to getScopeAndTypeName.
        if (implSpecTypeName == null) {
            implSpecTypeName = RfBitVectorScalarType.REG.getName();
        }

        // Surrounding whitespace is trimmed before sanitizing.
        String s = port.getDataType().getScopeAndTypeName(implSpecTypeName)
                .trim();

        return sanitize(s);
    }

    public static String getNetType2(Object _object) {
        checkArgs(_object);

        if (!(_object instanceof RfPort)) {
            fail();
        }

        RfPort port = (RfPort) _object;

        // The data type's own net type wins; the implicit net type is used only when that is null
        // and the port is a net, and otherwise the null itself goes to sanitize.
        String s = port.getDataType().getNetType();

        if (s == null && port.isNet()) {
            s = port.implicitSpecificNetType();
        }

        return sanitize(s);
    }

    public static String getPackedDimension2(Object _object) {
        checkArgs(_object);

        if (!(_object instanceof RfPort)) {
            fail();
        }

        RfPort port = (RfPort) _object;

        // The packed and unpacked dimension strings are returned as the port stores them, only
        // sanitized.
        String s = port.getPackedDimension();
        return sanitize(s);
    }

    public static String getUnpackedDimension2(Object _object) {
        checkArgs(_object);

        if (!(_object instanceof RfPort)) {
            fail();
        }

        RfPort port = (RfPort) _object;

        String s = port.getUnpackedDimension();
        return sanitize(s);
    }

    public static String getSignString(Object _object) {
        checkArgs(_object);

        if (!(_object instanceof RfPort)) {
            fail();
        }

        RfPort port = (RfPort) _object;

        byte sign = port.getDataType().getSign();
        // Only 0, 1 and 2 are accepted: 0 gives an empty string, 1 gives signed and 2 gives
        // unsigned, so a sign byte of 2 returns unsigned; any other value fails.
        if (sign != (byte) 0 && sign != (byte) 1 && sign != (byte) 2) {
            fail();
        }

        return sign == (byte) 0 ? ""
                : (sign == (byte) 1 ? "signed" : "unsigned");
    }

    public static List<ISCVlogPort> getPorts(Object _object) {
        checkArgs(_object);

        if (!(_object instanceof IRfDesignElement)) {
            fail();
        }

        List<ISCVlogPort> r = new ArrayList<ISCVlogPort>();
        ISCVlogPort p = null;

        // A null list from getPortsWithPrefix gives an empty result rather than a failure.
        List<?> list = ((IRfDesignElement) _object)
                .getPortsWithPrefix("", 2);
        if (list != null) {
            for (IRfPortElement rfport : (List<IRfPortElement>) list) {
                try {
                    // Interface ports become SCInterfacePort and all others SCPort; a port whose
                    // wrapper throws IllegalMorphException is skipped.
                    if (rfport.isInterfacePort()) {
                        p = new SCInterfacePort(rfport);
                        r.add(p);
                    } else {
                        p = new SCPort(rfport);
                        r.add(p);
                    }

                } catch (IllegalMorphException e) {
                    continue;
                }
            }
        }

        // Callers get a read-only view, and add or remove calls on it throw
        // UnsupportedOperationException.
        return Collections.unmodifiableList(r);
    }

    public static List<ISCParameter> getParameters(Object _object) {
        checkArgs(_object);

        if (!(_object instanceof IRfDesignElement)) {
            fail();
        }

        List<ISCParameter> r = new ArrayList<ISCParameter>();
        ISCParameter p = null;

        Collection<?> list = ((IRfDesignElement) _object)
                .getLocalParameters();
        if (list != null) {
            for (IRfNamedElement rfparam : (Collection<IRfNamedElement>) list) {

                // Only RfField entries with parameter kind 1 are kept; all others are passed over
                // before any wrapper is built.
                if (!(rfparam instanceof RfField)) {
                    continue;
                }

                if (1 != ((RfField) rfparam)
                        .getParameterKind()) {
                    continue;
                }

                try {
                    p = new SCParameter(rfparam);
                    r.add(p);

                } catch (IllegalMorphException e) {
                    continue;
                }
            }
        }

        return Collections.unmodifiableList(r);
    }

    public static String getInitialValue2(Object _object) {
        checkArgs(_object);

        if (!(_object instanceof RfField)) {
            fail();
        }

        String s = ((RfField) _object).getInitialValue(false);
        return sanitize(s);
    }

    public static boolean isLocalParameter2(Object _object) {
        checkArgs(_object);

        if (!(_object instanceof RfField)) {
            fail();
        }

        return ((RfField) _object).isLocalParameter();
    }
    
    // ///////////////////////////////////////////////////////////////////////////////////////////////
    // Primitive
    // ///////////////////////////////////////////////////////////////////////////////////////////////
    
    public static List<ISCVlogPort> getPrimitivePorts(Object _object) {
        checkArgs(_object);

        if (!(_object instanceof RfPrimitive)) {
            fail();
        }

        List<ISCVlogPort> r = new ArrayList<ISCVlogPort>();
        ISCVlogPort p = null;

        List<?> list = ((RfPrimitive) _object)
                .getPortsWithPrefix("", 2);
        if (list != null) {
            // Unlike getPorts, every primitive port becomes an SCPort; there is no interface-port
            // branch.
            for (RfPort rfport : (List<RfPort>) list) {
                try {
                    p = new SCPort(rfport);
                    r.add(p);

                } catch (IllegalMorphException e) {
                    continue;
                }
            }
        }

        return Collections.unmodifiableList(r);
    }
    /**
     * Retrieve all the parameters for a given primitive.
     */
    public static List<ISCParameter> getPrimitiveParameters(Object _object) {
        checkArgs(_object);

        if (!(_object instanceof RfPrimitive)) {
            fail();
        }

        List<ISCParameter> r = new ArrayList<ISCParameter>();
        ISCParameter p = null;

        // Every entry from getLocalParameters(128) is wrapped, with no parameter-kind filter like
        // the one in getParameters; entries whose wrapper throws are skipped.
        List<?> list = ((RfPrimitive) _object)
                .getLocalParameters(128);
        
        if (list != null) {
            for (RfField rfparam : (List<RfField>) list) {
                try {
                    p = new SCParameter(rfparam);
                    r.add(p);

                } catch (IllegalMorphException e) {
                    continue;
                }
            }
        }

        return Collections.unmodifiableList(r);
    }

}
