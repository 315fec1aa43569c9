/*
 * Reports at most one TLM2 port field in the project, and only when the UVM generic payload class
 * has no children. runCheck first resolves the payload class and nine TLM2 port, export and imp
 * classes by qualified name, and stops if any of them is missing or if the payload's children
 * collection is non-empty. It then walks every hid in the project with an anonymous visitor. For
 * each non-waived field, the visitor resolves the field's class and climbs its superclass chain
 * until it finds a class, or a generic class, that is one of the nine. The first such field gets a
 * hit, and the visitor's reported flag then makes every later visit return false.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

@CheckVersion("24.1.12")
@CheckID("R.1326")
@CheckName("R.1326")
@CheckTitle("Extend the generic payload to create variant of GP sequencer item")
@CheckDescription("If a TLM2 port (uvm_tlm_b_transport_port, uvm_tlm_nb_transport_bw_port, uvm_tlm_nb_transport_fw_port, "
        + "uvm_tlm_b_transport_export, uvm_tlm_nb_transport_bw_export, uvm_tlm_nb_transport_fw_export, "
        + "uvm_tlm_b_transport_imp, uvm_tlm_nb_transport_bw_imp, uvm_tlm_nb_transport_fw_imp) "
        + "is used, then there must be at least one class that extends the uvm_tlm_generic_payload class "
        + "because the UVM factory can override the sequence item at run-time to generate a special type of generic payload.\n"
        + "\nExamples:\n"
        + "\nclass payload extends uvm_tlm_generic_payload;"
        + "\nendclass\n"
        + "\nfunction foo();\n"
        + "  tlm2_port.connect(port); // allowed\n"
        + "endfunction\n"
        + "\nCheck supports pre-waiving.")
@CheckLabel(labels = {
    RuleLabel.SEQUENCE_ITEM,
    RuleLabel.TLM_PORT,
    RuleLabel.VERIFICATION,
    RuleLabel.EXTEND
})
public class Check_R_1326 extends OVMComplianceCheck {

    // Fully qualified uvm_pkg names passed to getClass(name, true); the payload name is resolved
    // first and the nine port, export and imp names feed the lookup set.
    private static final String GENERIC_PAYLOAD_NAME = "uvm_pkg::uvm_tlm_generic_payload";
    private static final String B_TRANSPORT_PORT_NAME = "uvm_pkg::uvm_tlm_b_transport_port";
    private static final String NB_TRANSPORT_BW_PORT_NAME = "uvm_pkg::uvm_tlm_nb_transport_bw_port";
    private static final String NB_TRANSPORT_FW_PORT_NAME = "uvm_pkg::uvm_tlm_nb_transport_fw_port";
    private static final String B_TRANSPORT_EXPORT_NAME = "uvm_pkg::uvm_tlm_b_transport_export";
    private static final String NB_TRANSPORT_BW_EXPORT_NAME = "uvm_pkg::uvm_tlm_nb_transport_bw_export";
    private static final String NB_TRANSPORT_FW_EXPORT_NAME = "uvm_pkg::uvm_tlm_nb_transport_fw_export";
    private static final String B_TRANSPORT_IMP_NAME = "uvm_pkg::uvm_tlm_b_transport_imp";
    private static final String NB_TRANSPORT_BW_IMP_NAME = "uvm_pkg::uvm_tlm_nb_transport_bw_imp";
    private static final String NB_TRANSPORT_FW_IMP_NAME = "uvm_pkg::uvm_tlm_nb_transport_fw_imp";

    public Check_R_1326(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    @Override
    public void runCheck() {
        // Each of the ten lookups returns early on null, so the check stays silent unless all ten
        // classes resolve; a project lacking only uvm_tlm_nb_transport_fw_imp gets no hits even
        // for b_transport port fields.
        final RfClass uvmGenericPayloadClass = project.getRfProject().getClass(GENERIC_PAYLOAD_NAME, true);
        if (uvmGenericPayloadClass == null) {
            return;
        }
        final RfClass uvmTlmBTransportPortClass = project.getRfProject().getClass(B_TRANSPORT_PORT_NAME, true);
        if (uvmTlmBTransportPortClass == null) {
            return;
        }
        final RfClass uvmTlmNbTransportBwPortClass = project.getRfProject().getClass(NB_TRANSPORT_BW_PORT_NAME, true);
        if (uvmTlmNbTransportBwPortClass == null) {
            return;
        }
        final RfClass uvmTlmNbTransportFwPortClass = project.getRfProject().getClass(NB_TRANSPORT_FW_PORT_NAME, true);
        if (uvmTlmNbTransportFwPortClass == null) {
            return;
        }
        final RfClass uvmTlmBTransportExportClass = project.getRfProject().getClass(B_TRANSPORT_EXPORT_NAME, true);
        if (uvmTlmBTransportExportClass == null) {
            return;
        }
        final RfClass uvmTlmNbTransportBwEportClass = project.getRfProject().getClass(NB_TRANSPORT_BW_EXPORT_NAME, true);
        if (uvmTlmNbTransportBwEportClass == null) {
            return;
        }
        final RfClass uvmTlmNbTransportFwEportClass = project.getRfProject().getClass(NB_TRANSPORT_FW_EXPORT_NAME, true);
        if (uvmTlmNbTransportFwEportClass == null) {
            return;
        }
        final RfClass uvmTlmBTransportImpClass = project.getRfProject().getClass(B_TRANSPORT_IMP_NAME, true);
        if (uvmTlmBTransportImpClass == null) {
            return;
        }
        final RfClass uvmTlmNbTransportBwImpClass = project.getRfProject().getClass(NB_TRANSPORT_BW_IMP_NAME, true);
        if (uvmTlmNbTransportBwImpClass == null) {
            return;
        }
        final RfClass uvmTlmNbTransportFwImpClass = project.getRfProject().getClass(NB_TRANSPORT_FW_IMP_NAME, true);
        if (uvmTlmNbTransportFwImpClass == null) {
            return;
        }

        // Lookup set for the superclass walk. A field's type counts when it or one of its ancestors
        // is any of these nine classes.
        final Set<RfClass> tlmPortClasses = new HashSet<>(Arrays.<RfClass>asList(uvmTlmBTransportPortClass,
                uvmTlmNbTransportBwPortClass, uvmTlmNbTransportFwPortClass, uvmTlmBTransportExportClass,
                uvmTlmNbTransportBwEportClass, uvmTlmNbTransportFwEportClass, uvmTlmBTransportImpClass,
                uvmTlmNbTransportBwImpClass, uvmTlmNbTransportFwImpClass));

        final Collection<?> uvmGenericPayloadChildren = uvmGenericPayloadClass.getChildren();

        // A children collection with at least one entry ends the check before any traversal, so a
        // hit is possible only when the collection is null or empty; its contents are never read.
        if (uvmGenericPayloadChildren != null && !uvmGenericPayloadChildren.isEmpty()) {
            return;
        }

        // The visitor is created anew on each run, so its reported flag starts false every time
        // runCheck is called.
        project.getRfProject().visitHidObject(project.getRfProject(), new RfHidVisitor() {

            // Becomes true right after the single hit, which caps the result at one field per run:
            // the first matching field in visit order.
            boolean reported;

            public boolean checkTlmPortUse(final RfHid hidObject) {
                // Once a hit exists, every later visit returns false at once and skips the waiver,
                // timeout and type work.
                if (reported) {
                    return false;
                }

                final IRfNamedElement hidElement = hidObject.getElement();
                // Only hids whose element is a field are inspected; a missing element or any other
                // element kind returns true, so the walk goes on.
                if (hidElement == null || !(hidElement instanceof RfField)) {
                    return true;
                }

                // parserPath is the visitor's current path, used both for the waiver lookup and
                // for the hit location; waived fields return before checkTimeout is reached.
                if (isWaived(parserPath)) {
                    return true;
                }
                checkTimeout();

                final LintUtils.FullTypeData tlmPortType = LintUtils.fullTypeData((RfField) hidElement);
                // A null type result leaves tlmPortTypeElem null, which the instanceof test below
                // rejects like any non-class element.
                final IRfNamedElement tlmPortTypeElem = tlmPortType == null ? null : tlmPortType.getElement();

                if (!(tlmPortTypeElem instanceof RfClass)) {
                    return true;
                }

                // Walk up the superclasses of the field's type looking for a TLM2 port class
                RfClass tlmPortClass = (RfClass) tlmPortTypeElem;
                // The field's own class is checked first, then each of its superclasses. A
                // specialization such as uvm_tlm_b_transport_port #(T) matches through its generic class.
                while (tlmPortClass != null) {
                    // Example: a field of class my_port whose parent is a specialization of
                    // uvm_tlm_b_transport_port misses on the first pass; getParent moves to the
                    // specialization, and the second pass matches through getGenericClass. A null
                    // generic class simply misses, since the set holds only resolved classes.
                    if (tlmPortClasses.contains(tlmPortClass) || tlmPortClasses.contains(tlmPortClass.getGenericClass())) {
                        addHits(parserPath, hidObject,
                                "The TLM2 port '" + LintUtils.getHidPath(hidObject)
                                + "' was used without any class extending "
                                + "the 'uvm_tlm_generic_payload' class!");

                        reported = true;
                        // Returns false after the hit, the same value every later call returns
                        // through the reported test above.
                        return false;
                    }
                    // The climb ends when getParent yields null; the field then counts as a
                    // non-port and the walk continues with true.
                    tlmPortClass = tlmPortClass.getParent();
                }

                return true;
            }

            @Override
            public boolean visit(IHidObject hidObject) {
                // Every visited object is cast to RfHid, so the traversal must hand this visitor
                // only RfHid instances.
                return checkTlmPortUse((RfHid) hidObject);
            }

        });
    }

    // Asks the project waivers whether the given path is waived for this check.
    private boolean isWaived(ParserPath parserPath) {
        return project.getProjectWaivers().isPathWaived(parserPath, this);
    }
}
