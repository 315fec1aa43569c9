package ro.evvono.vlogdt.linter.rules;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.parser.ReparseInfo;

/**
 * Abstract compliance check for analysis ports. It handles the
 * identification of the analysis ports in the current project.
 */
public abstract class AbstractAnalysisPortCheck extends OVMComplianceCheck {

	protected RfClass			portClass;

	protected String			analysisImpDeclMacro;

	protected AbstractAnalysisPortCheck(OVMProject project,
			OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {

		// The port base class name is built from the methodology prefix, so the lookup follows the
		// project's methodology version.
		String methPkgPrefix = OVMUtils.prefixWithMethodology(project.getLibraryKind(),
				"_pkg::");
		String portName = methPkgPrefix
				+ OVMUtils.prefixWithMethodology(project.getLibraryKind(),
						"_port_base");

		portClass = project.getRfProject().getClass(portName, true);

		analysisImpDeclMacro = OVMUtils.prefixWithMethodology(project.getLibraryKind(),
				"_analysis_imp_decl");

		// Without a scoreboard class or a resolved port base class there is nothing to check
		// against, so the check stops before asking subclasses for elements.
		if (project.scoreboardClass == null || portClass == null) {
			return;
		}
		Set<RfClass> elements = onElement();
		if (elements == null || elements.isEmpty()) {
			return;
		}

		for (RfClass c : elements) {

			// Classes with no declaration cannot be matched against waivers, so they are always
			// checked.
			if (c.getDeclaration() != null
					&& isIgnored(c.getDeclaration().getParserPath())) {
				continue;
			}

			checkTimeout();
			checkClass(c);
		}
	}

	/**
	 * True when any macro on the declaration's reparse stack is the analysis imp declaration
	 * macro. analysisImpDeclMacro is set in runCheck, so this must only be called after runCheck
	 * has started.
	 */
	protected boolean isDeclaredByMacro(RfClass c) {
		RfDefElement declaration = c.getDeclaration();

		if (declaration == null) {
			return false;
		}

		ReparseInfo info = declaration.getReparseInfo();
		if (info == null) {
			return false;
		}

		ReparseInfo.ReparseElement[] reparseStack = info.getReparseStack();
		if (reparseStack == null || reparseStack.length == 0) {
			return false;
		}

		for (ReparseInfo.ReparseElement reparseElement : reparseStack) {
			if (analysisImpDeclMacro.equals(reparseElement
					.getReparseMacroName())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Resolves the given class and returns the pairs of ports and their types.
	 * 
	 * @param c
	 *            The class declaration
	 * @return Map where the key is the port field, and the value is the port
	 *         class instance
	 */
	protected Map<RfField, RfClass> findPortFields(RfClass c) {
		Map<RfField, RfClass> portFields = new HashMap<>();

		List<RfField> fields = c.getLocalFields();

		if (fields == null) {
			return portFields;
		}

		for (RfField field : fields) {

			RfClass fieldClass = LintUtils.getClassOfField(field);

			// Fields whose class cannot be resolved are skipped instead of reported.
			if (fieldClass != null
					&& LintUtils.hasAncestor(fieldClass, portClass)) {
				portFields.put(field, fieldClass);
			}
		}

		return portFields;
	}

	/**
	 * Checks whether the given file is waived for this check.
	 */
	protected boolean isIgnored(ParserPath file) {
		return project.getProjectWaivers().isPathWaived(file, this);
	}

	protected abstract Set<RfClass> onElement();

	protected abstract void checkClass(RfClass c);
}
