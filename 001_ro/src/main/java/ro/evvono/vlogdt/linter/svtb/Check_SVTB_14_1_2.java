/*
 * Flags concurrent asserts whose 'else' action neither calls a configured report method nor
 * expands a configured report macro. runCheck skips elements in waived files and non-concurrent
 * asserts, then asks isUnreported about each remaining one. The method test walks the HIDs of
 * every 'else' action block with LocalHidVisitor, resolving each method call to its full name. The
 * macro test walks the first block qualified as an assert-else with MacroCallVisitor, comparing
 * the root macro name of each reparse. Both visitors keep their result in a field that is read
 * after the visit.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.HashSet;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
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
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfAssertExpect;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;
import ro.evvono.vlogdt.parser.ReparseInfo;

/**
 * <p>
 * Reports concurrent assertions whose 'else' block does not use a report
 * macro or a report method.
 * </p>
 */
@CheckVersion("3.5.30")
@CheckID("SVTB.14.1.2")
@CheckName("SVTB.14.1.2")
@CheckLabel(labels = RuleLabel.ASSERTION)
@CheckTitle("Assert property must use an 'else' block to report errors")
@CheckDescription("All concurrent assertions must use 'else <errorReportingMacros>/<errorReportingMethods>'.\n"
        + "\n" + "Not allowed:\n"
        + "   assert property(...) else some actions;\n"
        + "\n" + "Allowed:\n"
        + "   assert(...) else $error(....);\n"
        + "\n" 
        + "Check supports pre-waiving.")
public class Check_SVTB_14_1_2 extends OVMComplianceCheck {


    /**
     * Entries are compared with a backtick prepended to the macro name, so they must be written
     * with the leading backtick. When empty or null, the macro test always fails.
     */
    @CheckParameter(name = "errorReportingMacros",
            type = CheckParameterType.CSL_STRING,
            required = CheckParameterRequired.OPTIONAL,
            defaultValue = "",
            description = "Comma separated list of macros names used for reporting.")
    protected HashSet<String> errorReportingMacros;
    
    /**
     * Entries are compared with the resolved full name of each called method. When the set is
     * empty or null, hasMethodElseReport returns true for every assert, so no hit is produced,
     * even for an assert with no 'else' at all.
     */
    @CheckParameter(name = "errorReportingMethods",
            type = CheckParameterType.CSL_STRING,
            required = CheckParameterRequired.OPTIONAL,
            defaultValue = "$error",
            description = "Comma separated list of method full names used for reporting.")
    protected HashSet<String> errorReportingMethods;

    /**
     * Create 14.1.2 Rule
     */
    public Check_SVTB_14_1_2(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }
    
    /**
     * Overridable text used for each hit in runCheck.
     */
    protected String getUnreportedMessage()
    {
    	return "Assertion reporting is not done through report macros, nor report functions";
    }
    
    /**
     * Overridable summary text describing the satisfied rule.
     */
    protected String reportTimeouts()
    {
    	return "All assert property constructs have an 'else $report_method/`report_macro' clause.";
    }
    
    @Override
    public void runCheck() {
        
        for (RfNamedElement element : project.getAllAssertsExpects()) {

        	// A null file is not treated as excluded, so elements without a file are still
        	// checked.
        	if (isFileExcluded(element.getFile())) {
                continue;
            }

            RfAssertExpect assertExpr = (RfAssertExpect) element;

            checkTimeout();
            // Overridable, so that other constructs can be selected with the same reporting test.
            if (isNotConcurrentAssert(assertExpr)) {
                continue;
            }

            if(isUnreported(assertExpr))
            {
                addHit(assertExpr, getUnreportedMessage()); 
            }
        }
    }

    protected boolean isNotConcurrentAssert(RfAssertExpect assertExpr){
		return !assertExpr.isConcurrentAssert();
    }
    
    /**
     * The method test runs first; because of short-circuit evaluation, the macro visitor only runs
     * when no report method was found.
     */
    protected boolean isUnreported(RfAssertExpect assertExpr)
    {
    	// reported when the else block uses neither a report method nor a report macro
        if (hasMethodElseReport(assertExpr) || hasMacroElseReport(assertExpr))
        {
        	return false;
        }
        
        return true;
    }
    
    protected boolean hasMacroElseReport(RfAssertExpect assertExpr)
    {
        // With no macros configured, macro reporting can never satisfy the rule.
        if (errorReportingMacros == null
                || errorReportingMacros.isEmpty()) {
            return false;
        }
        List<RfActionBlock> assertElseActionBlocks = assertExpr.getLocalMembers(RfActionBlock.class);
        
        if( assertElseActionBlocks == null ){
        	return false;
        }
        
        for (RfActionBlock actionBlock : assertElseActionBlocks) {

            // Only blocks qualified as assert-else are inspected, so pass actions are ignored.
            if (actionBlock.hasBlockQualifier(IRfActionBlockElement.BlockQualifier.ASSERT_ELSE) != true) {
                continue;
            }
            // A fresh visitor for each block keeps the flag from leaking between calls.
            MacroCallVisitor hidVisitor = new MacroCallVisitor();
			actionBlock.visitHidObject(null, hidVisitor);
			
			// Returns after the first assert-else block, whatever its result, so later blocks are
			// not examined.
			return hidVisitor.foundReportMacro;
        }
        return false;
    }
    
    /**
     * Carries its result in foundReportMacro, which is read only after visitHidObject returns.
     */
    private class MacroCallVisitor extends LintUtils.MacroCallHidVisitor {
        
        /**
         * Set if the else works with a report macro 
         */
        private boolean foundReportMacro;

        @Override
        protected void onStep() {
            // Calling checkTimeout on each traversal step lets a long visit of a large block be
            // interrupted.
            checkTimeout();
        }

        @Override
        protected boolean visitMacroCall(ReparseInfo reparseInfo, HidOccurrence identifier) {
            // Once a report macro has been seen, further macro calls return false without any
            // lookup.
            if (foundReportMacro) {
                return false;
            }
            
            // Get macro name
            ReparseInfo.ReparseElement[] reparseElements = reparseInfo.getReparseStack();
            // Only the first entry of the reparse stack is compared. For example, a root named
            // my_err becomes "`my_err", which must appear in errorReportingMacros.
            ReparseInfo.ReparseElement root = reparseElements[0];
            String macroName = "`" + root.getReparseMacroName();

            if (errorReportingMacros.contains(macroName)) {
                foundReportMacro = true;
                return false;
            }
            return true;          
        }

        @Override
        protected boolean isSkippedPath(ParserPath parserPath) {
            // No path is skipped, so macro calls anywhere in the block are visited.
            return false;
        }
    }
    
    protected boolean hasMethodElseReport(RfAssertExpect assertExpr) {
        if (errorReportingMethods == null) {
            return true;
        }
        if (errorReportingMethods.isEmpty()) {
            //empty list of error methods means all report methods are accepted
            return true;
        }
        // Unlike the macro test, this test inspects every block for which isElse() holds.
        List<RfActionBlock> assertActionBlocks = assertExpr.getLocalMembers(RfActionBlock.class);
        
        // An assert with no action blocks at all counts as unreported here, unless the configured
        // method set is empty or null.
        if( assertActionBlocks == null || assertActionBlocks.isEmpty() ) {
        	return false;
        }
        
        boolean foundReportMethod = false;
        for (RfActionBlock actionBlock : assertActionBlocks) {
            if (!actionBlock.isElse()) {
                continue;
            }
            // The visitor is seeded with the running flag, so a match in an earlier 'else' block
            // carries through later ones; the result is true if any 'else' block called a report
            // method.
            LocalHidVisitor hidVisitor = new LocalHidVisitor(foundReportMethod);
			actionBlock.visitHidObject(null, hidVisitor);
			
			foundReportMethod = hidVisitor.foundReportMethod;
        }

        return foundReportMethod;
    }
    
    private class LocalHidVisitor extends RfHidVisitor
    {
		/**
		 * Set once a resolved call's full name is in errorReportingMethods, and never reset by the
		 * visitor.
		 */
		boolean foundReportMethod = false;

		public LocalHidVisitor(boolean foundReportMethod)
		{
			this.foundReportMethod = foundReportMethod;
		}

		/**
		 * Every path returns true, so a match only sets the flag and the traversal carries on.
		 */
		public boolean checkHidForReport(RfHid hid) {

			if (hid == null) 
			{
				return true;
			}
			
			// Identifiers that are not method calls contribute nothing.
			if (hid.isMethodCall(false) == false) {
				return true;
			}
			
			List<MethodCall> methodCalls = MethodCallUtils.getMethodCalls(hid);
			if (methodCalls.isEmpty() || methodCalls == null) {
				return true;
			}
				
			for (MethodCall mc : methodCalls) {
				Hid methodHid = mc.getMethodHid();
				// Calls whose method identifier is missing are skipped so that incomplete code
				// does not stop the scan.
				if (methodHid == null) {
					// something is wrong, but most likely it's just an incomplete code
					continue;
				}
				IRfNamedElement reportMethod = methodHid.getElement();

				// A call whose target is not an RfNamedElement ends the scan of this HID without
				// setting the flag.
				if (!(reportMethod instanceof RfNamedElement)
						|| (RfNamedElement) reportMethod != (RfNamedElement) reportMethod) {
					return true;
				}
				String callFullName = ((RfNamedElement) reportMethod).getFullName();
				// For example, with the default set {"$error"}, a call resolving to an element
				// whose full name is "$error" sets the flag.
				if (errorReportingMethods.contains(callFullName)) {

					foundReportMethod = true;
					return true;
				}

			}	
			
			return true;
			
				
		}

	    @Override
	    public boolean visit(IHidObject hid) {
	    		// Casts each visited object to RfHid before testing it; the result is always true.
	    		return  checkHidForReport( (RfHid) hid );
	    }
    }
    
    /**
     * Returns false for a null file definition; otherwise the file's parser path is checked
     * against the project waivers for this check.
     */
    protected boolean isFileExcluded(RfFileDef def) {
    	if (def==null) {
    		return false; 
    	}
 
    	return project.getProjectWaivers().isPathWaived(def.getParserPath(), this);
    }

}
