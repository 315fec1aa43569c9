/*
 * Reports void casts applied to calls of functions whose return type is not void. A project-wide
 * visitor receives each hid object together with the parser path of the current file. getType
 * names RfHidOperator, and visit casts every object it gets to that type. For each void cast, the
 * operand is resolved to its named element and reported unless it is a task, a listed allowed
 * function, or a function whose data type is null or void.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.HashSet;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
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
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("18.1.39")
@CheckID("SVTB.12.2.10")
@CheckName("SVTB.12.2.10")
@CheckLabel(labels = {RuleLabel.METHOD, RuleLabel.RETURN, RuleLabel.CAST})
@CheckTitle("Do not cast to void function calls that return a value")
@CheckDescription("Do not cast to void function calls that return a value.\n" +
                  "\nExamples:\n" +
                  "\nfunction int f1();\n\treturn 1;\nendfunction" +
                  "\nfunction void f2(); endfunction\n" +
                  "\nfunction void test();" +
                  "\n\tvoid\'(f1); // not allowed" +
                  "\n\tvoid\'(f2); // allowed\nendfunction\n" +
                  "\nCheck supports pre-waiving.")
public class Check_SVTB_12_2_10 extends OVMComplianceCheck {
  // Entries are compared with the function's full name. The empty default allows no function.
  @CheckParameter(name = "allowedFunctions", description = 
        "Comma separated list of functions full names which are allowed to be casted to void.", 
        defaultValue = "", 
        required = CheckParameterRequired.OPTIONAL,
        type = CheckParameterType.CSL_STRING)
  private HashSet<String> allowedFunctions;
  public Check_SVTB_12_2_10(OVMProject project, OVMComplianceCategory category) {
    super(project, category);
  }

 

  @Override
  public void runCheck() {
    // The path field is refreshed through setParserPath, so the waiver test and each hit use the
    // file being walked.
    project.getRfProject().visitHidObject(null, new IHidVisitor() {
      ParserPath path;
      @Override
      public boolean visit(IHidObject object) {
        return checkVoidCast((RfHidOperator) object);
      }
      
      public boolean checkVoidCast(RfHidOperator operator) {
        
        if (!operator.isVoidCast()) {
          return true;
        }
        
        checkTimeout();
        // Waivers are tested per file, but only for operators that are void casts.
        if (isWaived(path)) {
          return true;
        }
        

        IHidObject hidObject = operator.getLHValue();
        // When the operand is an RfHidAccessArgs, its parent hid is the one that names the
        // element.
        if (hidObject instanceof RfHidAccessArgs) {
          hidObject = ((RfHidAccessArgs)hidObject).getParentHid();
        }
        if (!(hidObject instanceof RfHid)) {
          return true;
        }
        
        IRfNamedElement element = ((RfHid) hidObject).getElement();
        if (!(element instanceof RfFunction)) {
          return true;
        }
        
        // Tasks return nothing, so a void cast of a task call is not reported.
        if (((RfFunction) element).isTask()) {
          return true;
        }
        
        if (allowedFunctions.contains(((RfFunction) element).getFullName())) {
          return true;
        }
        
        DataType functionDataType = ((RfFunction) element).getDataType();
        // A missing data type is treated like void, so such calls are never reported.
        if (functionDataType == null || "void".equals(functionDataType.getType())) {
          return true;
        }
        
        
        // Example message: "Non-void function call 'f1()' is casted to void!", placed at the
        // operator's occurrence.
        addHit(path, operator.getOccurrence(), "Non-void function call '" 
            + ((RfNamedElement) (RfFunction) element).getName() + "()' is casted to void!");
        return true;
      }

      @Override
      public Class<RfHidOperator> getType() {
        return RfHidOperator.class;
      }

      @Override
      public void setParserPath(ParserPath path) {
        this.path = path;
      }
      
    });
  }
  
  private boolean isWaived(ParserPath path) {
    return project.getProjectWaivers().isPathWaived(path, this);
  }
}
