package ro.evvono.vlogdt.linter.guidelines;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.parser.RfMacroRefInfo;

/**
 * Factory register macro base class. Extend this in order to reuse the same logic.
 */
public abstract class AbstractFactoryMacroCheck extends OVMComplianceCheck {

	public AbstractFactoryMacroCheck(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	/**
	 * Checks if a factory macro with the given name has been used at least once in a rfClass declaration.
	 *
	 * @param rfClass the class being verified
	 * @param possibleMacroName the macro name to look for, eg. "uvm_object_utils"
	 * @param firstArgCheck if we should check for class name in first argument
	 * @param firstArgMustEqualClassName this can also be switched off - if you require only a macro with the given name to exist in class
	 * @return if the macro has been found
	 */
	boolean checkFactoryMacro(RfClass rfClass, String possibleMacroName, boolean firstArgCheck, boolean firstArgMustEqualClassName) {
		// A null class or name counts as the macro not being found.
		if (rfClass == null || possibleMacroName == null) {
			return false;
		}
		
		// Macro references are looked up by the file of the class declaration; a file with none
		// yields null.
		List<RfMacroRefInfo> list = project.getRfProject().getPreprocessingTable().getMacroRefsMapByFile().get(rfClass.getDeclaration().getParserPath());
		
		if (list == null) {
			return false;
		}
		
		List<RfMacroRefInfo> macros = new ArrayList<>();
		
		for (RfMacroRefInfo macroRefInfo : list) {
			// Strict bounds: a macro starting exactly at the class start or end offset is not
			// counted.
			if (macroRefInfo.getStartOffset() > rfClass.getStartOffset() && macroRefInfo.getStartOffset() < rfClass.getEndOffset()) {
				macros.add(macroRefInfo);
			}
		}
		
		
		// Only the first matching macro is checked and reported; later uses are ignored.
		for (RfMacroRefInfo macro : macros) {
			
			if (!possibleMacroName.equals(macro.getFullMacroName())) {
				continue;
			}
			
			if (firstArgCheck) {
				boolean isParametrizedClass = rfClass.hasPortListParameters();
				String errMsg = project.checkFirstMacroArgument(macro, rfClass, firstArgMustEqualClassName, isParametrizedClass);
				// A wrong first argument still counts as found, so the caller's missing-macro hit
				// is not raised as well.
				if (errMsg != null) {
					addHit(macro.getParserPath(), macro.getLine(), "Incorrect first argument of macro '" + possibleMacroName + "'! " + errMsg, null);
				}				
			}
			
			return true;
		}
		
		return false;
	}
}
