/*
 * Checks that testbench classes create their register-block fields and call build on them. It
 * fills the hooks of AbstractBuildPhaseCreationCheck: onElement looks up the uvm_reg_block class
 * and returns the testbench classes matched by testbenchClassNamePattern. findCreationFields and
 * isInstantiableClass pick classes derived from uvm_reg_block. onFunctionCall removes a field from
 * the inherited pushedFields set when build() is called on it, and onClassChecked reports whatever
 * is left as not built.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckParametersOverrides;
import ro.evvono.vlogdt.linter.base.annotations.CheckReapplyDisable;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.standard.checks.AbstractBuildPhaseCreationCheck;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;

/**
 * The overrides hide allowIndirectCallInstantiation with a default of true and keep
 * testbenchClassNamePattern visible for this check.
 */
@CheckVersion("22.1.38")
@CheckID("R.1187")
@CheckName("R.1187")
@CheckTitle("The testbench must instantiate and build the register block in the build_phase method")
@CheckDescription("The UVM testbench should instantiate all of the fields of type register block declared inside of it using the factory and should call the build method of the register model.\n" +
		"The factory method call type_id::create and the call to build should be made from the build_phase method of the class.\n\n" +
		"Examples:\n"+
		"my_reg_block_class reg_block;\n" +
		"function void build_phase(uvm_phase phase);\n" +
		"  reg_block = my_reg_block_class::type_id::create(\"reg_block\");\n" +
		"  reg_block.build();\n" +
		"endfunction\n" +
		"\n"+
		"Check supports pre-waiving.")
@CheckLabel(labels={RuleLabel.ARCHITECTURE, RuleLabel.BUILD_PHASE, RuleLabel.REGISTER_BLOCK, RuleLabel.VERIFICATION, RuleLabel.RAL} )
@CheckParametersOverrides(value={	
		@CheckParameterOverride(name="allowIndirectCallInstantiation", defaultValue="true", isVisible=false)
		,@CheckParameterOverride(name="testbenchClassNamePattern", isVisible=true)
})
@CheckReapplyDisable
public class Check_R_1187 extends AbstractBuildPhaseCreationCheck {
    // Set by onElement and read by findCreationFields and isInstantiableClass, so those two see
    // null until onElement has run.
    private RfClass uvmRegBlockClass = null;

    public Check_R_1187(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
        skipPushMethods = true;
    }

    @Override
    protected Set<RfField> findCreationFields(RfClass testBenchClass) {
        Set<RfField> creationFields = new HashSet<RfField>();

        // Fields of the testbench class, requested with SHOW_PRIVATE; a null or empty result
        // yields an empty set.
        List allFields = testBenchClass.getFieldsWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
        if (allFields == null || allFields.isEmpty()) return creationFields;

        for (RfField fieldAux : (List<RfField>) allFields) {
            // Fields whose type resolves to no class are skipped; the rest are kept only when
            // uvm_reg_block is among their ancestors.
            RfClass classRegBlock = LintUtils.getClassOfField(fieldAux);
            if (classRegBlock != null && LintUtils.hasAncestor(classRegBlock, uvmRegBlockClass)) {
                creationFields.add(fieldAux);
            }
        }

        return creationFields;
    }

    @Override
    protected Collection<RfClass> onElement() {
        uvmRegBlockClass = project.getRfProject().getClass("uvm_reg_block",false);
        return getClassesByParam("testbenchClassNamePattern").values();
    }

    @Override
    protected boolean isInstantiableClass(RfClass classAux) {
        return LintUtils.hasAncestor(classAux, uvmRegBlockClass);
    }

    // Testbenches without register-block fields raise no hit.
    @Override
    public void onNoFields(RfClass testBenchClass) {

    }

    @Override
    public void checkField(RfClass testBenchClass, RfField fieldAux) {
        addHit(fieldAux, "Register block '" + 
                ((RfNamedElement) fieldAux).getName() + "' is not properly instantiated in testbench '" +
                ((RfNamedElement) testBenchClass).getName() + "'!");
    }

    @Override
    public void reportFieldCreation(ParserPath parserPath, IRfNamedElement fHid, RfHid rfHid) {
        // A creation found outside any function is reported through addHits at the given hid.
        addHits(parserPath, rfHid, "Register block '" + fHid.getName() + "' is instantiated outside a function!");
    }

    // Other creations raise no hit.
    @Override
    public void reportOtherCreation(ParserPath parserPath, IRfNamedElement fHid, RfHid rfHid) {
    }

    @Override
    public void onClassChecked(RfClass testBenchClass) {
        // Each field still pending after the class is scanned gets a "not built" hit.
        for (RfField element : pushedFields) {                 
            addHit(element, "Register block '" +
                    ((RfNamedElement) element).getName() + "' is not built in testbench '" +
                    ((RfNamedElement) testBenchClass).getName() + "'!");
        }
    }

    @Override
    public void onFunctionCall(RfHid hid, RfFunction function) {
        // With nothing pending, no build() call can change the result, so the lookups below are
        // skipped.
        if(pushedFields.isEmpty()) return;

        // Only a method named exactly build counts.
        if(!"build".equals(function.getName())) {
            return;
        }
        
        // For reg_block.build() the parent hid is reg_block. Its element must be a field still in
        // pushedFields, and removing it keeps onClassChecked from reporting it.
        Hid parentHid = hid.getParentHid();
        if(parentHid == null || !(parentHid instanceof RfHid)) {
            return;
        }

        // get element from parent hid
        IRfNamedElement parentElement = ((RfHid)parentHid).getElement();
        if(parentElement == null || !(parentElement instanceof RfField)) return;

        // field built remove it from pushedFields
        if(!pushedFields.contains(parentElement)) return;

        pushedFields.remove(parentElement);
    }
}
