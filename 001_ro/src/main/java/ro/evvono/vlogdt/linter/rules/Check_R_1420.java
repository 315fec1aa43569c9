/*
 * Reports bind statements that target an instance rather than a module. A visitor walks every
 * named element of the project and gathers bind instances from design elements. Each bind is
 * reported unless it has no target scope and exactly one target, and that target is a one-part
 * name found among the design members of the bind's enclosing scope. Binds that are waived,
 * undeclared or without targets are skipped.
 */
package ro.evvono.vlogdt.linter.rules;

import java.text.MessageFormat;
import java.util.List;

import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.ParserPath;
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
import ro.evvono.vlogdt.model.reflection.IRfNamedElementVisitor;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;

/**
 * Always bind to module instead of instance
 */
@CheckVersion("26.1.6")
@CheckID("R.1420")
@CheckName("R.1420")
@CheckLabel(labels = {RuleLabel.BIND, RuleLabel.MODULE, RuleLabel.DESIGN_INSTANTIATION})
@CheckTitle("Always bind to module instead of instance")
@CheckDescription("Binding should always be done to module instead of instance, since it ensures scalability to higher levels of verification.\n\n"
       + "Examples:\n\n"
       + "bind my_mod my_intf bind_1;\t\t\t// allowed\n"
       + "bind top.my_inst my_intf bind_2;\t\t// not allowed\n\n"
       + "Check supports pre-waiving.")
public class Check_R_1420 extends OVMComplianceCheck {
    
    // The doubled quotes are MessageFormat escapes, so the bind instance name appears between
    // single quotes.
    private static final String BIND_INSTANCE_MESSAGE = "Binding to instances is not allowed for bind instance ''{0}''!";

    public Check_R_1420(OVMProject project, OVMComplianceCategory compliance) {
       super(project, compliance);
    }
    
    
    @Override
    public void runCheck() {
                
        RfProject rfProject = project.getRfProject();
        // Without a project model nothing is visited or reported.
        if (rfProject == null) {
            return;
        }
        
        // Visit all design elements
        rfProject.accept(new CollectBindsVisitor());
        
    }
    
    /***
     * Collects the bind instances from each design element
     */
    private class CollectBindsVisitor implements IRfNamedElementVisitor {

        @Override
        public boolean visit(RfNamedElement namedElem) {
            
            List<? extends IRfInstanceElement> list = null;
            
            if (namedElem instanceof IRfDesignElement) {
                // Only design elements are asked for bind instances; other elements keep a null
                // list and are passed over.
                list = namedElem.getBindInstances(-1L);
            } 
            
            if (list == null || list.isEmpty()) {
                // visit returns true on every path, so no element cuts the walk short.
                return true;
            } 
            
            for (IRfInstanceElement instance : list) {
                // Instances in the list that are not bind instances are ignored.
                if (!(instance instanceof RfInstance.RfBindInstance)) {
                    continue;
                }
                
                RfInstance.RfBindInstance bindInstance = (RfInstance.RfBindInstance)instance;

                checkTimeout();
                
                RfDefElement declaration = bindInstance.getDeclaration();
                
                if (declaration == null) {
                    continue;
                }
                                
                final ParserPath instancePath = declaration.getParserPath();
                if (isExcludedPath(instancePath)) {
                    continue;
                }
                
                // Get targets
                List<RfInstance.TargetInstance> targetInstances = bindInstance.getTargetInstances();
                if (targetInstances == null || targetInstances.isEmpty()) { 
                    continue;
                }

                checkTimeout();
                                                 
                // This is the one allowed shape. For "bind my_mod my_intf bind_1", the single
                // target has one part and resolves to a design element, so it is skipped. For
                // "bind top.my_inst my_intf bind_2", the target has two parts and falls through to
                // a hit.
                if (bindInstance.getTargetScope() == null && targetInstances.size() == 1) {
                    
                    ElementPath target = targetInstances.get(0).getTargetNoSelect();
                    if (target.length() == 1) {
                        // A non-null result from the design-member lookup in the enclosing scope
                        // means the target names a design element, so the bind is allowed.
                        if (bindInstance.getEnclosingScope().getMember(target.getName(), DVTRfUtils.MEMBERS_DESIGN, null, true, false, false, true, false) != null) { // OK if it is a design element
                            continue;
                        } 
                    }
                }

                // Every other case is reported on the bind instance itself, including a set target
                // scope, several targets, or an unresolved one-part name.
                addHit(bindInstance, MessageFormat.format(BIND_INSTANCE_MESSAGE, ((RfNamedElement)bindInstance).getName()));
            }

            return true;
        }                    
    }

    /**
     * @return true if check should not process this path
     */
    public boolean isExcludedPath(ParserPath path) {
        // A null path also counts as excluded, so binds whose declaration has no parser path are
        // never reported.
        return path == null || project.getProjectWaivers().isPathWaived(path, this);
    }
}
