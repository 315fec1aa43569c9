/*
 * Models a VHDL process as a named action block and, during hid resolution, checks its sensitivity
 * list against the signals its body reads. The inferred sensitivity drivers are cached in a
 * transient map that resolveHids fills on first use and removeDef clears, so the next resolution
 * fetches them again. collectProcessDrivers walks the process's hid tree, gathers clock-edge
 * operators, assignment operators and method-call arguments into a TCLogic, and maps the result by
 * name. resolveHids compares the two maps and reports each name read but not listed as missing,
 * and each listed name not read as unused, through the VHDL project.
 */
package ro.evvono.vhdldt.model.reflection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.problems.LibraryPackageScope;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.trace.connections.model.TCLogic;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHidUtils;

/**
 * Represents a VHDL process.
 */
public class RfProcess extends RfNamedElement implements IRfActionBlockElement {

    private static final long serialVersionUID = 2L;

    public static final String PROCESS = "process";

    /**
     * When set, resolveHids returns before any sensitivity check is made.
     */
    private boolean fIsAllSensitivityList;

    /**
     * Keyed by driver name; null means not fetched yet, and being transient it is also null after
     * deserialization, so the next resolveHids fetches it again.
     */
    private transient Map<String, IHid> sensitivityDrivers;

    public RfProcess(String name, boolean isAllSensitivityList) {
        super(name);
        // Goes through the public init, so a new process and a re-initialised one set the flag and
        // the name the same way.
        init(isAllSensitivityList, name);
    }

    public void init(boolean isAllSensitivityList, String name) {
        fIsAllSensitivityList = isAllSensitivityList;
        init(name);
    }

    @Override
    public String getSignature() {
        return new StringBuilder(PROCESS).append(" ").append(this.getName()).toString();
    }

    @Override
    public String getContextType() {
        return "ro.evvono.vhdldt.templates.contextType.action";
    }

    public String getViewName() {
        // Anonymous processes show a placeholder instead of their name.
        if (isAnonymous())
            return "[anonymous]";

        return this.getName();
    }

    @Override
    public Image getImage() {
        return DVTImages.imageCache.get(DVTImages.OUTLINE_PROCESS);
    }

    @Override
    public String getSemanticErrorCodeForDuplicate() {
        // In MessageFormat syntax the doubled quotes print a single quote around the name, and {1}
        // prints the line as a plain integer with no grouping separators.
        return "DUPLICATE_PROCESS: Duplicate process ''{0}'' already declared\n    at line {1,number,#######} in {2}";
    }

    @Override
    public boolean hasBlockQualifier(BlockQualifier qualifier) {
        if (BlockQualifier.PROCESS == qualifier)
            return true;
        return false;
    }

    @Override
    public boolean hasBlockQualifier(long qualifier) {
        // Bitmask test: any mask that includes the PROCESS bit matches, even if other qualifier
        // bits are set too.
        if ((BlockQualifier.PROCESS.value() & qualifier) != 0)
            return true;
        return false;
    }

    @Override
    public void removeDef(RfDefElement element) {
        super.removeDef(element);
        // Dropping the cache makes the next resolveHids fetch the drivers again instead of
        // comparing against ones computed before the removal.
        sensitivityDrivers = null;
    }

    /**
     * @return the variables specified in the sensitivity list
     */
    public List<IRfNamedElement> getSensitivityListSignals() {
        // we'll just return inferred sensitivity variables for the moment
        // because the parsed sensitivity array is not available

        List<IRfNamedElement> drivers = new ArrayList<>();
        // Before resolveHids has filled the cache, or after removeDef has cleared it, the result
        // is an empty list rather than null.
        if (sensitivityDrivers == null || sensitivityDrivers.isEmpty())
            return drivers;

        for (Map.Entry<String, IHid> entry : sensitivityDrivers.entrySet()) {
            drivers.add(entry.getValue().getElement());
        }

        return drivers;
    }

    @Override
    protected void resolveHids(ConfigInfo config, boolean checkDefaults, boolean checkDeclared,
            Set<Class<? extends IRfScopeElement>> ignoreFromScopeType) throws BuildCancelException {
        // Base resolution always runs, even when the checks below are skipped.
        super.resolveHids(config, checkDefaults, checkDeclared, ignoreFromScopeType);

        if (fIsAllSensitivityList || config.disableRTLChecks)
            return;

        RfDefElement dirDef = getDeclaration();
        
        // Without a declaration, or a file for it, there is no parser path to report problems
        // against, so the checks stop here.
        if (dirDef == null)
        	return;
        
        RfFileDef dirDefFile = dirDef.getDefFile();
        if (dirDefFile == null)
        	return;
        
        // Fetched once and reused by later resolutions until removeDef clears it.
        if (this.sensitivityDrivers == null)
            // then fetch the drivers used in the process
            this.sensitivityDrivers = DesignUtils.getVHDLSensitivityListDrivers(this, true);

        // A fresh map is built on each call, so the in-place key removal below does not touch any
        // shared state.
        Map<String, IHid> usedDrivers = collectProcessDrivers();

        // The copy keeps the cached map intact. For example, a list of {a, b} and a body reading
        // {b, c} gives unused {a} here and missing {c} below.
        Map<String, IHid> unusedDrivers = new LinkedHashMap<String, IHid>(sensitivityDrivers);
        unusedDrivers.keySet().removeAll(usedDrivers.keySet());

        // This aliases usedDrivers and removes keys from it, so it must come after the line above,
        // which still needs the full set of used names.
        Map<String, IHid> missingDrivers = usedDrivers;
        missingDrivers.keySet().removeAll(sensitivityDrivers.keySet());

        LibraryPackageScope scope = getLibPkgScope();

        RfProject project;
        if (!missingDrivers.isEmpty()) {
            for (IHid hid : missingDrivers.values()) {
                HidOccurrence ho = hid.getOccurrence();
                // A hid with no occurrence has no source position, so nothing is reported for it.
                if (ho == null)
                    continue;

                int offset = ho.getOffset();
                String var = hid.getName();
                // The marked range covers only the name; offset 120 with the name "clk" gives an
                // end offset of 123.
                int endOffset = offset + var.length();
                int line = ho.getLine();

                Map<String, Object> contextData = new HashMap<String, Object>(4);
                contextData.put("QUICKFIX_ELEMENT_NAME", var);
                // Kind 2 here and kind 3 for unused entries tell the two problems apart in the
                // context data.
                contextData.put("QUICKFIX_KIND", 2);

                // Looked up by the VHDL nature id and cast to RfProject for each reported name.
                project = (RfProject) config.getRfProject("ro.evvono.vhdldt.VhdlNature");

                // The driver name fills {0} in the message.
                project.addSemanticError(2,
                        "SENSITIVITY_MISSING: Missing ''{0}'' from sensitivity list", scope, offset,
                        endOffset, contextData, line, dirDef.getParserPath(), var);
            }
        }

        if (!unusedDrivers.isEmpty()) {
            for (IHid hid : unusedDrivers.values()) {

                HidOccurrence ho = hid.getOccurrence();
                if (ho == null)
                    continue;

                int offset = ho.getOffset();
                String var = hid.getName();
                int endOffset = offset + var.length();
                int line = ho.getLine();

                Map<String, Object> contextData = new HashMap<String, Object>(4);
                contextData.put("QUICKFIX_ELEMENT_NAME", var);
                contextData.put("QUICKFIX_KIND", 3);

                project = (RfProject) config.getRfProject("ro.evvono.vhdldt.VhdlNature");

                project.addSemanticError(2,
                        "SENSITIVITY_UNUSED: The process is not sensitive to ''{0}''", scope, offset,
                        endOffset, contextData, line, dirDef.getParserPath(), var);
            }
        }
    }

    /**
     * Built once from DesignUtils.VHDL_PROCESS_LOGIC as a qualifier mask that the visitor below
     * uses to pick out process-logic operators.
     */
    private static final long processLogicQualifiers = HidUtils
            .toQualifiersSet(DesignUtils.VHDL_PROCESS_LOGIC);

    /** @return the process drivers, mapped by name */
    private Map<String, IHid> collectProcessDrivers() {
        TCLogic logic = new TCLogic();

        final Collection<IHid> drivers = logic.getDrivers();

        // operators containing clock-edge events
        final List<IHidOperator> clockEventHids = new ArrayList<>();

        // sequential assignments and regular signal assignments (desired drivers)
        final List<IHidOperator> assignOperators = new ArrayList<>();

        // Takes method-call arguments: only arguments bound to field elements that are not
        // outputs, with a non-empty hid collection, are added to the drivers.
        BiConsumer<IRfNamedElement, Collection<IHid>> argumentConsumer = (scopeElement, argumentHids) -> {

            // not a field decl?
            if (!(scopeElement instanceof IRfFieldElement) || argumentHids == null || argumentHids.isEmpty())
                return;

            // don't add out variables to method-driven load candidates
            if (((IRfFieldElement) scopeElement).isOutput())
                return;

            drivers.addAll(argumentHids);
        };

        // collect driver and load candidates
        visitHidObject(null, new IHidVisitor<IHidObject>() {

            // Set on entering the first function scope and cleared only when that same scope ends,
            // so a nested function's end does not clear it early.
            RfFunction currentFunction;

            @Override
            public boolean visit(IHidObject hido) {

                // ignore function calls
                if (currentFunction != null)
                    return true;

                // Only operators carrying one of the process-logic qualifiers are examined.
                if (HidUtils.isOperator(hido)
                        && ((HidOperator) hido)
                                .hasOccurrence(processLogicQualifiers)) {
                    HidOperator hidop = (HidOperator) hido;

                    Set<IHid> clockHids = new LinkedHashSet<>();
                    // here we'll collect the clock-related hids
                    DesignUtils.collectVHDLClockEventHids(hidop, clockHids, true);

                    // An operator with a clock-edge event is kept whole and its children are
                    // skipped, so its signals are not also collected as assignments.
                    if (!clockHids.isEmpty()) {
                        // hidop contains clock-edge events
                        clockEventHids.add(hidop);
                        // no need to visit the operator's children
                        return false;
                    }

                    // the remaining operators are handled as assignments by DesignUtils
                    assignOperators.add(hidop);
                }
                else if (HidUtils.isHid(hido) && ((Hid) hido).isMethodCall(false)) {
                    // Arguments of a method call go to argumentConsumer, which filters them before
                    // adding them to the drivers.
                    RfHidUtils.consumeMethodCallArguments((Hid) hido, argumentConsumer, true);
                }

                // pass through the full hid-tree
                return true;
            }

            @Override
            public Class<IHidObject> getType() {
                return IHidObject.class;
            }

            @Override
            public void setScope(IRfNamedElement scope) {
                // Only the outermost function scope is recorded while another is active.
                if (this.currentFunction == null && scope instanceof RfFunction) {
                    this.currentFunction = (RfFunction) scope;
                }
            }

            @Override
            public void endScope(IRfNamedElement scope) {
                if (this.currentFunction != null && this.currentFunction == scope) {
                    this.currentFunction = null;
                }
            }
        });

        // extract clock signals
        drivers.addAll(DesignUtils.getVHDLClockEventHids(clockEventHids, false));

        // extract non-clock driver candidates
        for (IHidOperator hidop : assignOperators) {
            // Each assignment operator adds its drivers and loads into logic, which
            // mapProcessDriversVHDL then turns into the name-keyed map.
            DesignUtils.collectConcurrentDriversAndLoads(hidop, logic, DesignUtils.ASSIGN_HID_FLATTENING);
        }

        // build sensitivity map
        return DesignUtils.mapProcessDriversVHDL(this, logic, true);
    }
}
