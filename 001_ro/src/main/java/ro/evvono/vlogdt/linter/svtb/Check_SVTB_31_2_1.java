/*
 * Reports macro parameters that never appear in their macro's expansion. runCheck walks the
 * project's macros, skipping those without a file instance, from __vlog__ files, in waived files
 * or without parameters. For each zone layer of a remaining macro it expands the macro text with a
 * random marker per parameter and reports every parameter whose marker is absent from the result.
 * Each hit carries the parameter and layer as autofix info, which getFixFailureDetail reads back
 * to name the parameter.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.List;

import org.apache.commons.lang.RandomStringUtils;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.IRfMacroVisitor;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.parser.VlogException;
import ro.evvono.vlogdt.parser.VlogFileInstance;
import ro.evvono.vlogdt.parser.VlogMacroInfo;
import ro.evvono.vlogdt.parser.VlogMacroParameter;
import ro.evvono.vlogdt.parser.VlogMacroText;

@CheckVersion(value = "17.1.45")
@CheckID("SVTB.31.2.1")
@CheckName("SVTB.31.2.1")
@CheckLabel(labels = {RuleLabel.DEAD_CODE, RuleLabel.MACRO, RuleLabel.ARGUMENT})
@CheckTitle("Unused macro parameter")
@CheckDescription("Flags unused macro parameters.\n\n"
		+ "Check supports pre-waiving.")
public class Check_SVTB_31_2_1 extends OVMComplianceCheck {

  public Check_SVTB_31_2_1(OVMProject project, OVMComplianceCategory category) {
    super(project, category);
  }

  @Override
  public void runCheck() {
    RfProject rfProject = project.getRfProject();
    // No reflection project means no macros, so the check ends with no hits.
    if (rfProject == null) {
      return;
    }

    rfProject.visitMacros(new IRfMacroVisitor() {
      @Override
      public boolean visitMacro(VlogMacroInfo mi) {
        if (mi == null) {
          return true;
        }
        
        VlogFileInstance vfi = mi.getFileInstance();
        if (vfi == null) {
        	return true;
        }
        
        // skip macros defined in __vlog__ files
        if (vfi.getShortFileName().startsWith("__vlog__")) {
        	return true;
        }

        if (isPathWaived(vfi.getParserPath())) {
          return true;
        }
        
        // Parameterless macros cannot have an unused parameter, so they skip the timeout check and
        // the expansion work.
        if (!mi.hasParams()) {
          return true;
        }

        checkTimeout();
        
        // Each layer returned here is checked on its own and reported with its own line and name.
        List<VlogMacroInfo> zoneLayers = mi.getMacroZoneLayers();
        
        // A VlogException from any layer stops the remaining layers of this macro only; it is
        // reported and logged, and the walk goes on with the next macro.
        try {
          for (VlogMacroInfo layer : zoneLayers) {
            VlogMacroText macroText = layer.getMacroText();
            if (macroText == null) {
              continue;
            }
            @SuppressWarnings("unchecked")
            List<VlogMacroParameter> parameters = macroText.getMacroParameters();
            if (parameters == null || parameters.isEmpty()) {
            	continue;
            }
            
            // expand the macro with random markers; a marker missing from the output means an unused parameter
            String[] paramSubstitutions = new String[parameters.size()];
            for (int i = 0; i < parameters.size(); ++i) {
              // Sixteen random letters per parameter, one marker for each position in the
              // parameter list.
              paramSubstitutions[i] = RandomStringUtils.randomAlphabetic(16);
            }
            
            // Example: for a layer with parameters A and B whose body uses only A, the output
            // contains A's marker but not B's, so only B is reported.
            String out = macroText.getReplacement(vfi, paramSubstitutions);
            
            // Indices line up between parameters and paramSubstitutions, so the marker at i stands
            // for parameter i.
            for (int i = 0; i < parameters.size(); ++i) {
            	if (!out.contains(paramSubstitutions[i])) {
            		// The hit goes to the visited macro's file path but to the layer's own line.
            		addHit(vfi.getParserPath(), layer.getLine(), 
            				"Unused macro parameter '" + parameters.get(i).getName() + "' in macro '" + layer.getName() + "'!", null, new VerissimoAutofixAdditionalInfo(parameters.get(i), layer));
            	}
            }
          }
        } catch (VlogException ex) {
          project.notifyCheckException(Check_SVTB_31_2_1.this, ex);
          DVTLogger.INSTANCE.logError(ex);
        }

        return true;
      }

      @Override
      public boolean continueVisiting() {
        return false;
      }
    });

  }

  @Override
  public String getFixFailureDetail(OVMComplianceCheckHit cch) {
    VerissimoAutofixAdditionalInfo vaai = cch.getAutofixInfo();
    if (vaai == null) {
      return null;
    }
    
    Object param = vaai.getElement();
    if (param instanceof VlogMacroParameter == false) {
    	return null;
    }
    
    return ((VlogMacroParameter)param).getName();
  }
  
  private boolean isPathWaived(ParserPath path) {
    return project.getProjectWaivers().isPathWaived(path, this);
  }

}
