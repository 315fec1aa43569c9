/*
 * Reports configuration-object fields declared in sequence classes that are never assigned and
 * never passed as the value argument of a uvm_config_db get call anywhere in the project. runCheck
 * first fills unsetConfigFields with candidate fields from every sequence subclass. It then walks
 * the project's hierarchical-identifier objects with LocalVisitor, which removes each field it
 * sees written. Whatever is left gets a hit. The set is shared by both passes, so the collect,
 * visit and report steps must run in that order, and unregisterCache empties it between runs.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;

@CheckVersion("23.2.26")
@CheckID("R.1293")
@CheckName("R.1293")
@CheckLabel(labels = {RuleLabel.UVM_SEQUENCE, RuleLabel.CONFIG_DB, RuleLabel.CONFIG_OBJECT, RuleLabel.VERIFICATION})
@CheckTitle("The code that starts a sequence should get any configuration object from the configuration database")
@CheckDescription(
        "If there is a configuration object in a sequence there must be a 'uvm_config_db::get' or an assignment for that configuration object. " +
                "It can be even outside of the sequence.\n\nExamples:\n\n" +
                "Allowed:\n\n"
                + "class my_sequence extends uvm_sequence;\n"
                + "  my_config m_config;\n\n"
                + "  task body();\n"
                + "    if (!uvm_config_db#(my_config)::get(this, \"*\", \"my_config\", m_config))\n"
                + "      `uvm_fatal(\"CONFIG\", \"Failed to fetch config object\");\n"
                + "  endtask\n"
                + "endclass\n\n"
                + "Not allowed:\n\n"
                + "class my_sequence extends uvm_sequence;\n"
                + "  my_config m_config;\n\n"
                + "endclass\n\n"
                + "Check supports pre-waiving.")
public class Check_R_1293 extends AbstractConfigClassCheck {
    // Compared for exact equality with the called function's full name in LocalVisitor, so only
    // calls that resolve to this library method count as a fetch.
    String configDbGetName = "uvm_pkg::uvm_config_db.get";

    public Check_R_1293(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    // Insertion order is kept, so hits come out in class order and then field order. LocalVisitor
    // removes entries from this set while runCheck is running, and unregisterCache clears it.
    Set<RfField> unsetConfigFields = new LinkedHashSet<RfField>();

    @Override
    public void runCheck() {
        super.runCheck();
        RfProject project = this.project.getRfProject();
        // Without a resolved project model or a known sequence base class there is nothing to
        // collect, and the check ends with no hits.
        if (project == null || this.project.sequenceClass == null) {
            return;
        }
        /*
         * Collect the configuration fields of all sequence classes. The visitor
         * below drops every field that gets assigned or fetched through
         * uvm_config_db::get; the remaining ones are reported.
         */
        for (RfClass rc : this.project.getAllXVMSubClasses(this.project.sequenceClass)) {
            RfFileDef file = rc.getFile();
            // A class with no file cannot be placed in a path, so it is skipped along with classes
            // under ignored paths.
            if (file == null || isIgnoredPath(file.getParserPath())) {
                continue;
            }
            checkTimeout();
            // Only fields declared in this class itself are taken. An inherited field is collected
            // only when its declaring class is itself a sequence subclass reached by this loop.
            Collection localFields = rc.getLocalFields();
            if (localFields == null) {
                continue;
            }
            for (RfField field : (Collection<RfField>) localFields) {
                if (field == null) {
                    continue;
                }
                RfClass fieldClass = LintUtils.getClassOfField(field);
                // Fields whose type is a library class are never candidates, so a library handle
                // in a sequence is never reported.
                if (fieldClass == null || this.project.isOVMElement(fieldClass.getNamedElement())) {
                    continue;
                }
                // The decision about what counts as a configuration class is delegated to the base
                // check.
                if (!isValidConfigClass(fieldClass)) {
                    continue;
                }
                unsetConfigFields.add(field);
            }
        }
        // The whole project is visited, not just the sequences, because the description allows the
        // assignment or get call to appear outside the sequence.
        project.visitHidObject(project, new LocalVisitor());
        // Any field still here had neither an assignment nor a config_db get seen anywhere in the
        // visited code.
        for (RfField field : unsetConfigFields) {
            addHit(field.getNamedElement(), "The configuration object '" + field.getNamedElement().getName()
                    + "' should be set from the configuration database!");
        }
    }

    // visit reads parserPath and holder, which are set through the two setters. While holder is
    // still null, every object is passed over.
    private final class LocalVisitor implements IHidVisitor<IHidObject> {
        private ParserPath parserPath;

        @Override
        public boolean visit(IHidObject object) {
            if (isIgnoredPath(parserPath)) {
                return true;
            }
            checkTimeout();
            if (holder == null) {
                return true;
            }
            RfFileDef file = holder.getFile();
            // Code in library files is skipped, so an assignment inside library sources never
            // clears a field.
            if (file == null || project.isOVMFile(file.getName())) {
                return true;
            }
            if (object instanceof HidOperator) {
                HidOperator operator = (HidOperator) object;
                // Only assignment operators matter. Comparisons and other operators leave the set
                // unchanged.
                if (!operator.isAssignment()) {
                    return true;
                }
                IHidObject lhValue = operator.getLHValue();
                IRfNamedElement element = null;
                // The left side may be a member access, resolved through its associated type, or a
                // plain identifier, resolved through its element. Any other form yields null and
                // is ignored.
                if (lhValue instanceof RfHidAccess) {
                    element = ((RfHidAccess) lhValue).getAssociatedType();
                } else if (lhValue instanceof RfHid) {
                    element = ((RfHid) lhValue).getElement();
                }
                if (!(element instanceof RfField)) {
                    return true;
                }
                RfField field = (RfField) element;
                RfClass rc = LintUtils.getClassOfField(field);
                if (rc == null) {
                    return true;
                }
                // A field whose type is a library class can never be in the set, so the removal is
                // skipped for it.
                if (project.isOVMElement(rc.getNamedElement())) {
                    return true;
                }

                // Removal is by field identity. Any assignment to the field, in any class or
                // method outside library files, counts as setting it.
                unsetConfigFields.remove(field);
            } else if (object instanceof RfHid) {
                RfHid hid = (RfHid) object;
                // Only references that resolve to a function can be a config_db get call.
                if (!(hid.getElement() instanceof RfFunction)) {
                    return true;
                }
                RfFunction currentCall = (RfFunction) hid.getElement();
                if (!currentCall.getFullName().equals(configDbGetName)) {
                    return true;
                }
                // Each MethodCall maps the formal arguments of the call to the actual argument
                // expressions.
                Collection<MethodCall> methodCalls = MethodCallUtils.getMethodCalls(hid);
                for (MethodCall call : methodCalls) {
                    if ((call.argumentValuesMapRaw == null) || call.argumentValuesMapRaw.isEmpty()) {
                        continue;
                    }
                    Set<? extends Map.Entry> entrySet = call.argumentValuesMapRaw.entrySet();
                    for (Map.Entry entry : entrySet) {
                        IRfNamedElement key = (IRfNamedElement) entry.getKey();
                        // The formal argument named value is the output handle of get. For
                        // get(this, "*", "my_config", m_config), value maps to the identifier
                        // m_config, so that field is removed.
                        if (key instanceof RfField && ((RfField) key).getName().equals("value")) {
                            IHidObject dst = (IHidObject) entry.getValue();
                            if (!(dst instanceof RfHid)) {
                                // When the value argument is not a plain identifier, scanning of
                                // this call's arguments stops and nothing is removed for it.
                                break;
                            }
                            RfHid arg = (RfHid) dst;
                            IRfNamedElement element = arg.getElement();
                            if (!(element instanceof RfField)) {
                                break;
                            }
                            unsetConfigFields.remove(element);
                        }
                    }
                }
            }
            return true;
        }

        /**
         * The scope of the current holder. Its file decides whether the visited code lies in a
         * library file.
         */
        RfNamedElement holder;

        @Override
        public void setParserPath(ParserPath parserPath) {
            this.parserPath = parserPath;
        }

        @Override
        public void setHolder(IHidHolder holder) {
            // The cast requires the holder to be an RfHidHolder whose scope is an RfNamedElement;
            // any other holder type throws ClassCastException.
            this.holder = (RfNamedElement) ((RfHidHolder) holder).getScope();
        }

        @Override
        public Class<IHidObject> getType() {
            // Requesting the IHidObject type lets both operators and identifier references reach
            // visit.
            return IHidObject.class;
        }
    }

    @Override
    public void unregisterCache() {
        super.unregisterCache();
        // Emptied so that fields left over from an earlier run are not reported again.
        unsetConfigFields.clear();
    }
}
