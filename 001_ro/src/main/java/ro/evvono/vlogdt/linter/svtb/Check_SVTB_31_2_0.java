/*
 * Reports macros that are defined but never used, with autofix info attached to each hit. runCheck
 * hands an anonymous visitor to the project's macro walk; for each macro it drops used ones, undef
 * and defined config macros, ifndef guards, macros without a file instance or from __vlog__ files,
 * macros in waived files and unnamed ones. It then skips names that start with a configured prefix
 * or, when the option is on, names equal to one of the parameters of the macro's reparse element.
 * Any remaining macro with a non-empty path gets a hit at its definition line.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.HashSet;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_SVTB_31_2_0;
import ro.evvono.vlogdt.linter.base.annotations.CheckAutofix;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckReapplyDisable;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.IRfMacroVisitor;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.parser.ReparseInfo.ReparseElement;
import ro.evvono.vlogdt.parser.VlogFileInstance;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

@CheckVersion(value = "3.5.24")
@CheckID("SVTB.31.2.0")
@CheckName("SVTB.31.2.0")
@CheckLabel(labels = {RuleLabel.DEAD_CODE, RuleLabel.MACRO})
@CheckTitle("Unused macro")
@CheckDescription("Flags unused macros.\n\n"
		+ "Examples:\n"
		+ "`define MACRO1 1 // allowed\n"
		+ "`define MACRO2 2 // not allowed (not used)\n"
		+ "int x = `MACRO1;\n\n"
		+ "Check supports auto-correcting.\n"
		+ "Check supports pre-waiving.")
@CheckAutofix(Autofix_SVTB_31_2_0.class)
@CheckReapplyDisable
public class Check_SVTB_31_2_0 extends OVMComplianceCheck {
  //skips macros that start with it
  @CheckParameter(name = "skipMacrosWithPrefixes", type = CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL,
    defaultValue = "uvm,UVM, m_uvm, M_UVM, M_FIELD_QDA_ENUM", description = "Comma separated list of macro prefixes.")
  private HashSet<String> skipMacroPrefixes;
	@CheckParameter(	name = "skipMacrosDefinedByMacroArguments", type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL, 
			defaultValue = "false", description = "If true, the macros defined by another macro using its arguments are ignored.")
	private boolean skipMacrosDefinedByMacroArguments;  
  
  public Check_SVTB_31_2_0(OVMProject project, OVMComplianceCategory category) {
    super(project, category);
  }
  
  @Override
  public void runCheck() {
    RfProject rfProject = project.getRfProject();
    // Without the reflection project there are no macros to visit, so nothing is reported.
    if (rfProject == null) {
      return;
    }

    rfProject.visitMacros(new IRfMacroVisitor() {
      @Override
      public boolean visitMacro(VlogMacroInfo macroInfo) {
        // Every branch returns true, for skipped and reported macros alike.
        if (macroInfo == null) {
          return true;
        }
        if (macroInfo.isUsed()) {
          return true;
        }

        if (macroInfo.isUndefConfigMacro()) {
          return true;
        }

        if (macroInfo.isDefinedConfigMacro()) {
          return true;
        }
        
        if (macroInfo.isIfndefGuard()) {
          return true;
        }
        
        // The file instance supplies both the file name test and the path the hit is reported on.
        VlogFileInstance vfi = macroInfo.getFileInstance();
        if (vfi == null) {
        	return true;
        }
        
        // skip macros defined in __vlog__ files
        if (vfi.getShortFileName().startsWith("__vlog__")) {
        	return true;
        }

        // Called only after the cheap filters above, so it runs once for each macro that may still
        // be reported.
        checkTimeout();
        ParserPath path = vfi.getParserPath();
        if (isPathWaived(path)) {
          return true;
        }
        
        String macroName = macroInfo.getName();
        if (macroName == null) {
          return true;
        }
        
        boolean isPrefixSkipped = false;
        // A plain prefix test: with the default list, a macro named uvm_foo matches prefix uvm and
        // is not reported.
        for (String prefix : skipMacroPrefixes) {
        	if (macroName.startsWith(prefix)) {
        		isPrefixSkipped = true;
        		break;
        	}
        }
        
      	// Only runs when the prefix test has not already skipped the macro.
      	if (skipMacrosDefinedByMacroArguments && !isPrefixSkipped) {
      		ReparseElement last = macroInfo.getReparseElement();
      		// A missing reparse element or a null or empty parameter list leaves the macro to be
      		// reported.
      		if (last != null && last.getReparseMacroParams() != null && last.getReparseMacroParams().length != 0) {
      			for (String param : last.getReparseMacroParams()) {
      				// The whole name must equal a parameter string; a partial match does not
      				// count.
      				if (macroName.equals(param)) {
      					isPrefixSkipped = true;
      					break;
      				}
      			}
      		}
      	}

        if (!isPrefixSkipped) {
        	// A macro whose path is empty is skipped without a hit.
        	if (path != null && !path.isEmpty()) {
        	  // The macro info travels with the hit so the autofix can find the definition.
        	  addHit(path, macroInfo.getLine(), "Unused macro '" + macroName + "'!", null, new VerissimoAutofixAdditionalInfo(macroInfo));
        	}
        }

        return true;
      }

      @Override
      public boolean continueVisiting() {
        return false;
      }
    });
  }

  private boolean isPathWaived(ParserPath path) {
    // A null path counts as waived, so macros without a path never reach addHit.
    if (path == null) {
      return true;
    }
    return project.getProjectWaivers().isPathWaived(path, this);
  }

}
