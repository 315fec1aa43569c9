/*
 * Reports top-level definitions in a file whose name plus ".sv" or ".svh" does not equal the
 * file's name. Files are taken in project order and waived files are skipped. The direct children
 * of each file definition are then filtered: function calls, extern function and constraint
 * declarations, structs and children with no named element are never flagged. A file holding
 * several definitions gets one hit for each one whose name differs from the file name.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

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
import ro.evvono.vlogdt.model.reflection.RfConstraintDef;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunctionCallDef;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;
import ro.evvono.vlogdt.model.reflection.RfStructDef;

@CheckVersion("23.1.16")
@CheckID("R.1230")
@CheckName("R.1230")
@CheckLabel(labels = { RuleLabel.FILE, RuleLabel.NAME, RuleLabel.STYLING })
@CheckTitle("File must always take the name of the single top entity")
@CheckDescription(
		"Files must take the name of the defining entity\n"
		+ "\n"
		+ "A file that contains module \"clockgen\" must be named clockgen.sv\n"
		+ "A file that contains class \"packet\" must be named packet.sv\n"
		+ "A file named \"my_file\" that contains 2 classes \"my_cls1\" and \"my_cls2\" will flag both of them\n"
		+ "\n"
		+ "Check supports pre-waiving.")
public class Check_R_1230 extends OVMComplianceCheck {

	// Any suffix that matches settles the result, so the HashSet's iteration order has no effect
	// on the outcome.
	Set<String>extensions = new HashSet<String>(Arrays.asList(".sv",".svh"));

	public Check_R_1230(OVMProject prj, OVMComplianceCategory category) {
		super(prj, category);
	}

	@Override
	public void runCheck() {
		for (ParserPath file:project.getAllFilesInOrder()){
			RfFileDef fd = project.getRfProject().getFile(file);
			// The timeout check runs before the waiver test, so it also runs for waived files.
			checkTimeout();

			if (project.getProjectWaivers().isPathWaived(file, this)) {
				continue;
			}

			Collection<RfDefElement> children=fd.getChildren();
			// Only direct children of the file are examined, so definitions nested inside a module
			// or class are never compared with the file name.
			if (children!=null)for (RfDefElement model:children){
				if (model instanceof RfFunctionCallDef) {
					continue;
				}
				// Extern function and constraint declarations are skipped. The null test guards
				// the isExtern call on the named element.
				if (model instanceof RfFunctionDef && model.getNamedElement()!= null
						&& (((RfFunctionDef)model).getNamedElement().isExtern())){
					continue;
				}
				if (model instanceof RfConstraintDef && model.getNamedElement()!= null){
					if ((((RfConstraintDef)model).getNamedElement().isExtern())) {
						continue;
					}
				}
				if (model instanceof RfStructDef) {
					continue;
				}
				// A child with no named element has no name to compare against the file name.
				if (model.getNamedElement()==null) {
					continue;
				}
				// Class "packet" passes in "packet.sv" or "packet.svh", but fails in "Packet.sv"
				// or "packet.v", because String.equals is exact and case-sensitive.
				if (matchesFileName(fd.getName(), model.getNamedElement().toString())) {
					continue;
				}

				// The hit is placed at the child's start line in its own parser path, with the
				// child's reparse info attached.
				addHit(model.getParserPath(),model.getStartLine(),"Filename does not match the name of '"+
						model.getNamedElement().toString()+"'!",model.getReparseInfo());
			}
		}
	}

	// Returns false when either name is null. Otherwise it returns true only if the file name
	// equals the element name followed by one of the listed suffixes.
	private boolean matchesFileName(String file, String namedElement) {
		if (file == null || namedElement == null) {
			return false;
		}

		boolean result=false;
		for (String possibleSuffix:extensions) {
			if (possibleSuffix == null) {
				continue;
			}

			String possibleExtension = namedElement + possibleSuffix;

			if (file.equals(possibleExtension)) {
				result=true;
				break;
			}
		}
		return result;
	}
}
