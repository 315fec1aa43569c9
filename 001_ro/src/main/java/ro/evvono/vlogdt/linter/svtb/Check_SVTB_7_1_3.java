/*
 * Reports extern members whose definition lies in a different file from their declaration. For
 * each class from getAllNonXVMClasses whose file is not waived, runCheck gathers functions, tasks
 * and constructors into one list and constraints into another. checkDeclarationFiles drops
 * predefined functions and elements without declarations. checkSameFile then compares the path of
 * every later declaration with that of the first and adds a hit for each mismatch.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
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
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;

/**
 * See check documentation at {@link CheckDescription}
 */
@CheckVersion(value = "3.1")
@CheckID(value = "SVTB.7.1.3")
@CheckName(value = "SVTB.7.1.3")
@CheckLabel(labels = {RuleLabel.CLASS, RuleLabel.EXTERN, RuleLabel.FILE, RuleLabel.VERIFICATION})
@CheckTitle(value = "Class declaration and implementation in a single file")
@CheckDescription(value = "Declare the class and its implementation in a single file.\n"
		+ "Having the implementation in a separate file from the declaration "
		+ "makes both reading and editing the class cumbersome.\n"
		+ "\n"
		+ "Implementation Notes:\n"
		+ "This check verifies that extern constructors, functions, tasks and constraints are"
		+ " defined in the same file with their declaration.\n"
		+ "\n"
		+ "Check supports pre-waiving.")
public class Check_SVTB_7_1_3 extends OVMComplianceCheck {

	public Check_SVTB_7_1_3(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		for (RfNamedElement namedElement : project.getAllNonXVMClasses()) {

			final RfFileDef classFile = namedElement.getFile();
			if (isFileExcluded(classFile)) {
				continue;
			}

			// The cast relies on getAllNonXVMClasses yielding RfClass instances.
			final RfClass rfClass = (RfClass) namedElement;
			checkTimeout();

			List<RfNamedElement> rfList = new ArrayList<>();
			// Private members are included, and the three member kinds share one list because they
			// are checked the same way.
			rfList.addAll(rfClass.getFunctionsWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE));
			rfList.addAll(rfClass.getTasksWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE));
			rfList.addAll(rfClass.getConstructorsWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE));
			checkDeclarationFiles(rfList);

			// Constraints are queried without an access modifier and checked in their own pass.
			List<RfNamedElement> rfConstraintList = new ArrayList<>();
			rfConstraintList.addAll(rfClass.getConstraintsWithPrefix("", 2, 1));
			checkDeclarationFiles(rfConstraintList);
		}
	}

	/**
	 * Skips predefined functions and elements without declarations, then checks that
	 * the declarations of each remaining element are in the same file
	 *
	 * @param rfList
	 */
	private void checkDeclarationFiles(List<RfNamedElement> rfList) {
		for (RfNamedElement rfNamedElement : rfList) {
			// Predefined functions are skipped before their declarations are read.
			if (rfNamedElement instanceof RfPredefinedFunction)
				continue;

			// The declarations are copied into a list so the first one can be taken by index.
			final List<RfDefElement> declarationList = new ArrayList<>(rfNamedElement.getDeclarations());
			if (declarationList.isEmpty()) {
				continue;
			}

			checkSameFile(declarationList);
		}
	}

	/**
	 * Reports every declaration that is not in the file of the first one
	 *
	 * @param declarationList
	 */
	private void checkSameFile(List<RfDefElement> declarationList) {
		// The first declaration's file is the reference. If its path is null, nothing is reported
		// for this element.
		ParserPath parserPath = declarationList.get(0).getParserPath();
		if (parserPath == null) {
			return;
		}

		// The loop starts at 1, so an element with one declaration never reports. For example,
		// declarations in a.sv, b.sv and a.sv give a single hit, at the start line of the one in
		// b.sv.
		for (int i = 1; i < declarationList.size(); i++) {
			RfDefElement element = declarationList.get(i);
			if (element != null) {
				ParserPath otherParserPath = element.getParserPath();
				// A later declaration whose path is null also counts as being in a different file.
				if (!parserPath.equals(otherParserPath)) {
					addHit(otherParserPath, element.getStartLine(),
							"Implementation not in the same file as the declaration!",
							element.getReparseInfo());
				}
			}
		}
	}

	private boolean isFileExcluded(final RfFileDef rfFileDef) {
		if (rfFileDef == null) {
			return false;
		}
		return project.getProjectWaivers().isPathWaived(rfFileDef.getParserPath(), this);
	}
}
