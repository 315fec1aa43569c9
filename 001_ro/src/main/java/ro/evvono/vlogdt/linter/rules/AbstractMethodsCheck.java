/*
 * Goes through each class from getAllNonXVMClasses and skips null classes, classes without a file,
 * and classes whose file path is waived. From each remaining class, it sends every local,
 * non-predefined function whose name starts with prefix to the subclass's checkFunction, along
 * with the file's parser path. Because every string starts with the empty string, the empty
 * default prefix lets all such methods through.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Collection;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

public abstract class AbstractMethodsCheck extends OVMComplianceCheck {

	@CheckParameter(name = "prefix", description = "Check all methods with the specified prefix.", type = CheckParameterType.STRING, required = CheckParameterRequired.OPTIONAL, defaultValue = "")
	protected String prefix;

	protected AbstractMethodsCheck(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// The cast assumes every returned element is an RfClass.
		for (RfNamedElement clss : project.getAllNonXVMClasses()) {
			checkClass((RfClass) clss);
		}
	}

	private void checkClass(RfClass rclass) {

		if (rclass == null) {
			return;
		}

		// The timeout is checked once for each non-null class.
		checkTimeout();

		RfFileDef rfile = rclass.getFile();

		if (rfile == null) {
			return;
		}

		if (isPathExcluded(rfile.getParserPath())) {
			return;
		}

		// Only the class's local function members are collected.
		Collection<RfFunction> methods = rclass.getLocalMembers(RfFunction.class);

		checkFunctions(methods, rfile.getParserPath());
	}

	private void checkFunctions(Collection<RfFunction> methods, ParserPath parserPath) {
		if (methods == null || methods.isEmpty()) {
			return;
		}

		for (RfFunction method : methods) {

			if (method == null) {
				continue;
			}

			if (method.isPredefined()) {
				continue;
			}

			// The prefix test is case-sensitive, because String.startsWith is used.
			if (!method.getName().startsWith(prefix)) {
				continue;
			}

			checkFunction(method, parserPath);
		}
	}

	/**
	 * Called once for each qualifying method, with the parser path of the class's file rather than
	 * one for the method itself.
	 */
	protected abstract void checkFunction(RfFunction function, ParserPath parserPath);

	/**
	 * Waiver lookup for a path, keyed on this check instance.
	 */
	protected boolean isPathExcluded(ParserPath parserPath) {
		return project.getProjectWaivers().isPathWaived(parserPath, this);
	}
}
