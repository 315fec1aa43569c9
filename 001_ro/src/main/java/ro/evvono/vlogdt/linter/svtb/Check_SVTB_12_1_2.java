/*
 * Reports functions and tasks declared outside classes that carry neither a static nor an
 * automatic storage qualifier. A first loop collects candidates from all functions and tasks,
 * skipping those in waived files and those whose closest type container is a class. A second loop
 * skips DPI and let methods and, when allowOnlyAutomaticMethods is set, counts static as missing.
 * When skipMethodsWithForceStatement is set, it also exempts methods that force-assign one of
 * their own arguments. Each remaining method gets one hit that carries the method for the autofix.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_SVTB_12_1_2;
import ro.evvono.vlogdt.linter.base.annotations.CheckAutofix;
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
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;

@CheckVersion("3.1")
@CheckID("SVTB.12.1.2")
@CheckName("SVTB.12.1.2")
@CheckLabel(labels = {RuleLabel.METHOD})
@CheckTitle("Methods defined outside of classes must be explicitly declared automatic or static")
@CheckDescription("Methods defined outside of a class are by default static.\n" + 
			"Most users do not expect static storage from methods. This rule makes sure that they are getting what they want.\n" + 
			"\n" + 
			"Examples:\n" + 
			"class a;\n" + 
			"  function f1(); endfunction // allowed\n" +
			"endclass\n" + 
			"\n" + 
			"module top;\n" + 
			"function f2(); endfunction // not allowed\n" + 
			"function automatic f3(); endfunction // allowed\n" + 
			"function static f4(); endfunction // allowed\n" + 
			"endmodule\n" + 
			"\n" + 
			"Check supports auto-correcting.\n" + 
			"Check supports pre-waiving.")
@CheckAutofix(Autofix_SVTB_12_1_2.class)
public class Check_SVTB_12_1_2 extends OVMComplianceCheck {
	@CheckParameter(name = "skipMethodsWithForceStatement", description = 
	    "When true, methods that use the force assignment on an argument can be declared without using 'automatic' or 'static'", 
	    defaultValue = "false", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN)
	public Boolean skipMethodsWithForceStatement;
	
	// Besides rejecting static methods, this flag also drops "static or " from the hit message.
	@CheckParameter(name = "allowOnlyAutomaticMethods", description = 
      "When true, only methods explicitly declared automatic are allowed outside classes", 
      defaultValue = "false", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN)
  public Boolean allowOnlyAutomaticMethods;
	

	
	public Check_SVTB_12_1_2(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		List<RfNamedElement> functions = new ArrayList<> ();
		functions.addAll(project.getAllFunctions());
    functions.addAll(project.getAllTasks());
		
    NullProtectedList<RfFunction> methods = new NullProtectedList<RfFunction> ();
    
    for (RfNamedElement element : functions) {
      // Waivers are tested per file here, before any storage test runs.
      if (isFileWaived(element.getFile())) {
        continue;
      }
      
      if ((element.getClosestTypeContainer() instanceof RfClass)) {
        continue;
      }
      checkTimeout();
      // The cast relies on each element from getAllFunctions and getAllTasks being an RfFunction.
      methods.add((RfFunction) element);
    }

		for (RfFunction method : methods) {
		  if (method.isDPI() || method.isLet()) {
		    continue;
		  }
			
			// Decide if the method has static or automatic storage
			boolean hasStaticStorage = method.hasStorageStaticQualifier();
      // With this flag set, "function static f4" is reported; without it, that declaration passes.
      if (hasStaticStorage && allowOnlyAutomaticMethods) {
        hasStaticStorage = false;
      }
			boolean hasAutomaticStorage = method.hasStorageAutomaticQualifier();
			if (hasStaticStorage || hasAutomaticStorage) {
				continue;
			}
			
			if (skipMethodsWithForceStatement) {
        
			  // A one-element array lets the anonymous visitor hand a result back to this method.
			  final boolean[] found = new boolean[1];
			  
        // Check if the method uses any force-statements on its arguments
			  List<?> arguments = method.getArguments();
			  method.visitHidObject(null, new HidOperatorVisitor(null, false) {
          
			    @Override
			    public boolean visit(HidOperator operator) {
			      
			      // Only procedural force assignments are examined; every other operator is passed
			      // over.
			      if (!operator.hasOccurrence(HidOperatorQualifier.IS_PROCEDURAL_FORCE_ASSIGN)) {
			        return true;
			      }
			      
			      IHidObject hid = operator.getLHValue();
			      // For an access on the left-hand side, its parent hid is taken instead.
			      if (hid instanceof RfHidAccess) {
			        hid = ((RfHidAccess) hid).getParentHid();
			      }
			      if (!(hid instanceof RfHid)) {
			        return true;
			      }
			      // Climbs to the outermost RfHid in the chain, so the element compared is the
			      // root of the reference.
			      while (((RfHid) hid).getParentHid() instanceof RfHid) {
			        hid = ((RfHid) hid).getParentHid();
			      }
			      IRfNamedElement element = ((RfHid) hid).getElement();
			     
            // The root element must be one of the method's own arguments for the method to be
            // exempt.
            if (!arguments.contains(element)) {
              return true;
            }
            found[0] = true;
			      // Records the find for the caller. False is returned here instead of true, since
			      // the answer is settled.
			      return false;
			    }
			    
			  });
			  if (found[0]) {
			    continue;
			  }
			}
		  
			
			// Builds messages such as "Function 'f2' is not declared static or automatic!". When
			// allowOnlyAutomaticMethods is set, the text becomes "... is not declared automatic!".
			addHit((RfNamedElement) method, (method.isTask() ? "Task '" : "Function '") + ((RfNamedElement) method).getName() 
			    +  "' is not declared " + (allowOnlyAutomaticMethods ? "" : "static or ") + "automatic!", 
			    new VerissimoAutofixAdditionalInfo(method));
		}
	}
	
	private boolean isFileWaived(RfFileDef file) {
	  // A method without a file is never treated as waived, so it is still checked.
	  if (file == null) {
	    return false;
	  }
	  return project.getProjectWaivers().isPathWaived(file.getParserPath(), this);
	}
}
