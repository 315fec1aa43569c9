/*
 * Reports $cast calls whose destination argument is the implicit result variable of the function
 * containing the call. runCheck loops over every project function, drops those isPrewaived
 * rejects, and walks each of the rest with an RfHidAccessVisitor. For each access with an argument
 * list, it checks that the called element is the predefined $cast. It then reads the raw argument
 * map of every method call on that identifier. A hit is added when the dest_var argument resolves
 * to an RfResultImplicitVariable scoped to the function being walked.
 */
package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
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
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfResultImplicitVariable;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessVisitor;

/**
 * Disallow "$cast()" to implicit function result variable (use returns explicitly).
 * @see Check_SVTB_12_2_3
 */
@CheckVersion("3.5.35")
@CheckID("SVTB.12.2.3.1")
@CheckName("SVTB.12.2.3.1")
@CheckLabel(labels = { RuleLabel.METHOD, RuleLabel.RETURN, RuleLabel.ASSIGNMENT, RuleLabel.PREDEFINED_METHOD, RuleLabel.CAST })
@CheckTitle("Do not $cast to the implicit function result variable")
@CheckDescription(
			  "It is more intuitive to use an explicit return statement in order to return a value."
		+ "\n" + "Assigning to the implicit result variable should be avoided."
		+ "\n"
		+ "\n" + "Check supports pre-waiving."
)
public class Check_SVTB_12_2_3_1 extends OVMComplianceCheck {

    public Check_SVTB_12_2_3_1(final OVMProject project, final OVMComplianceCategory category) {
        super(project, category);
    }

    @Override
    public void runCheck() {
        for (final RfNamedElement f : project.getAllFunctions()) {
            /*
             * Prewaive check
             */
            if (isPrewaived(f)) {
                continue;
            }
            checkTimeout();

            // A fresh anonymous visitor is built per function because checkAccess compares each
            // destination with this iteration's f.
            f.visitHidObject(null, new RfHidAccessVisitor() {
                @Override
                public boolean visit(final RfHidAccess object) {
                    return checkAccess(object);
                }
                
				public boolean checkAccess(final RfHidAccess id) {
                    // Only accesses that carry arguments can be a $cast call; plain references are
                    // passed over.
                    if (!(id instanceof RfHidAccessArgs)) {
                        // no argument values
                        return true;
                    }
                    Hid parentHid=id.getParentHid();
                    if(parentHid==null)
                    	return true;
                    IRfNamedElement targetElement=parentHid.getElement();
                    if(!(targetElement instanceof RfPredefinedFunction))
                    	return true;
                    if(!("$cast".equals(((RfFunction)targetElement).getName())))
                    	return true;
                    if(!(parentHid instanceof RfHid))
                    	return true;
                    final RfHid parentIdentifier = (RfHid)parentHid;
                    // A null or empty list both mean there are no call sites to inspect.
                    List<MethodCall> allCalls = MethodCallUtils.getMethodCalls(parentIdentifier);
                    if(allCalls == null || allCalls.isEmpty())
                    	return true;
                    for (final MethodCall call : allCalls) {
                    	if(call.argumentValuesMapRaw==null)
                    		continue;
                    	Set<Map.Entry<IRfFieldElement,IHidObject>> s=call.argumentValuesMapRaw.entrySet();
                    	for(Map.Entry<IRfFieldElement, IHidObject> e:s){
                    		// Only the argument whose formal is named dest_var is examined; any
                    		// other argument is ignored, so reading the result variable as a $cast
                    		// source is not reported.
                    		if(!("dest_var".equals(e.getKey().getName())))
                    			continue;
                    		IHidObject hid=e.getValue();
                    		// All four tests must hold: a resolved identifier, pointing at an
                    		// implicit result variable, whose scope is a function equal to f; a
                    		// result variable of some other function produces no hit from this
                    		// walk.
                    		if(hid instanceof RfHid
                    				&&(((RfHid)hid).getElement() instanceof RfResultImplicitVariable)
                    				&&(((RfHid)hid).getElement().getEnclosingScope() instanceof RfFunction)
                    				&&(((RfHid)hid).getElement().getEnclosingScope().equals(f))){
                				// The hit sits at the $cast identifier's occurrence rather than at
                				// the argument, and the message carries f's full name.
                				addHit(parserPath,
                						parentIdentifier.getOccurrence(),
                						"Not allowed $cast() to implicit result variable '"+f.getFullName()+"'!");
                			}
                    	}
                    }
                    return true;
                }
            });
        }
    }

    // Returns true when the element has no file or its file has no parser path, so such functions
    // are skipped rather than checked. Otherwise it returns true only when the project waivers
    // waive that path for this check. Example: a function in a file with a waived path returns
    // true at the inner test and is never visited.
    public boolean isPrewaived(final RfNamedElement node) {
        if (node.getFile() != null && node.getFile().getParserPath() != null) {
            if (project.getProjectWaivers().isPathWaived(node.getFile().getParserPath(), this)) {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }
}
