/*
 * Flags extern, non-DPI class methods whose implementation is in another file than their
 * declaration, or whose implementations are out of declaration order. runCheck walks every non-XVM
 * class and turns each such method into a FunctionData pair via toFunctionData. It reports and
 * removes the cross-file pairs that filterSameFileEntries finds. It then sorts the remaining pairs
 * by declaration offset and compares neighbouring implementations. Ordering hits carry the sorted
 * list, so the attached autofix can reorder the implementations.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_SVTB_7_1_4_4;
import ro.evvono.vlogdt.linter.autofixes.utils.ExternFunctionsOrdering;
import ro.evvono.vlogdt.linter.base.annotations.CheckAutofix;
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
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

@CheckVersion("20.1.9")
@CheckID("SVTB.7.1.4.4")
@CheckName("SVTB.7.1.4.4")
@CheckLabel(labels = { RuleLabel.CLASS, RuleLabel.METHOD,
		RuleLabel.EXTERN, RuleLabel.VERIFICATION })
@CheckTitle("Implementation method order must match declaration order")
@CheckDescription("The extern method implementation order must match the order of the declared methods.\n"
		+ "\n"
		+ "Examples:\n"
		+ "\n"
		+ "class myclass1;\n"
		+ "  extern function void f1();\n"
		+ "  extern function void f2();\n"
		+ "endclass\n"
		+ "\n"
		+ "function void myclass1::f1(); endfunction // allowed\n"
		+ "function void myclass1::f2(); endfunction\n"
		+ "\n"
		+ "class myclass2;\n"
		+ "  extern function void f1();\n"
		+ "  extern function void f2();\n"
		+ "endclass\n"
		+ "\n"
		+ "function void myclass2::f2(); endfunction // not allowed\n"
		+ "function void myclass2::f1(); endfunction\n"
		+ "\n"
		+ "Check supports pre-waiving.\n"
		+ "Check supports auto-correcting.")
@CheckAutofix(Autofix_SVTB_7_1_4_4.class)
public class Check_SVTB_7_1_4_4 extends OVMComplianceCheck {

	public Check_SVTB_7_1_4_4(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {

		// A class with no file, a waived path or no local functions is skipped before checkTimeout
		// runs.
		for(RfNamedElement element : project.getAllNonXVMClasses()) {
			RfClass rc = (RfClass) element;
			RfFileDef file = element.getFile();
			if(file == null) {
				continue;
			}
			ParserPath parserPath = file.getParserPath();

			if(project.getProjectWaivers().isPathWaived(parserPath, this)) {
				continue;
			}

			Collection<RfFunction> localMembers = rc.getLocalMembers(RfFunction.class);
			if(localMembers == null) {
				continue;
			}

			checkTimeout();

			//select only the extern methods that are not DPI
			List<RfFunction> list = (List) localMembers.stream().filter(function -> !function.isDPI() && function.isExtern()).collect(Collectors.toList());

			if(list == null || list.isEmpty()) {
				continue;
			}

			// toFunctionData returns null for a method with fewer than two declarations or whose
			// first two are not both RfFunctionDef, and the filter drops those, so an extern with
			// no implementation is never reported.
			List<ExternFunctionsOrdering.FunctionData> list2 = (List) list.stream().map(function -> toFunctionData(function)).filter(data -> data != null).collect(Collectors.toList());
			// Gets the entries whose declaration path is null or differs from the definition path;
			// each one with a known declaration path gets its own hit that links back to the
			// declaration.
			List list3 = filterSameFileEntries(list2);
			if(list3 != null) {
				for(ExternFunctionsOrdering.FunctionData data : (List<ExternFunctionsOrdering.FunctionData>) list3) {
					if(data.getDeclarationPath() == null) {
						continue;
					}
					String s = createLink("declaration", data.getDeclarationPath().path, data.getDeclarationLine());
					addHit(data.getDefinitionPath(), data.getDefinitionLine(),
							"The implementation of '" + data.getFunctionName() + "' is not in the same file as the " + s + " at line " + data.getDeclarationLine() + " in file "
									+ getFileName(data.getDeclarationPath().path) + "!", null);
				}
			}

			if(list3 != null) {
				// Dropping the reported entries leaves only methods declared and implemented in
				// the same file, so no method is flagged twice for its location.
				list2.removeAll(list3);
			}

			if(list2.isEmpty()) {
				continue;
			}

			// Orders entries by declaration offset when both share a declaration path. Example: f1
			// declared at offset 10 and f2 at offset 50 sort as [f1, f2], whatever order they are
			// implemented in.
			list2.sort((data8, data9) -> {
				if(data8.getDeclarationPath() != null && data8.getDeclarationPath().equals(data9.getDeclarationPath())) {
					if(data8.getDeclarationOffset() < data9.getDeclarationOffset()) {
						return -1;
					} else {
						if(data8.getDeclarationOffset() > data9.getDeclarationOffset()) {
							return 1;
						}
					}
					return 0;
				}
				return -2;
			});

			Object o = null;
			ExternFunctionsOrdering.FunctionData data = list2.get(0);
			// Compares each entry with its predecessor in declaration order. Example: with [f1,
			// f2] implemented at offsets 200 and 100, 200 > 100, so f2 is flagged as belonging
			// after f1. Only neighbours are compared, so each adjacent inversion gives one hit.
			for(int i = 1; i < list2.size(); ++i) {
				ExternFunctionsOrdering.FunctionData data1 = data;
				data = list2.get(i);
				// data has already advanced, so after a skip the next comparison still uses this
				// entry as the predecessor.
				if(data1.getDefinitionPath() == null || data.getDefinitionPath() == null) {
					continue;
				}
				String s = createLink(data.getFunctionName(), data.getDefinitionPath().path, data.getDefinitionLine());
				String s1 = createLink(data1.getFunctionName(), data1.getDefinitionPath().path, data1.getDefinitionLine());

				if(!data1.getDefinitionPath().equals(data.getDefinitionPath())) {
					addHit(data.getDefinitionPath(), data.getDefinitionLine(),
							"The implementation of '" + s + "' is not in the same file as the implementation of '" + s1 + "'!",
							null);
				} else {
					if(data1.getDefinitionOffset() > data.getDefinitionOffset()) {

						// Only ordering hits carry the class's whole sorted list as autofix data;
						// the file-mismatch hits pass null.
						addHit(data.getDefinitionPath(), data.getDefinitionLine(), "The implementation of '" + s + "' should be after the implementation of '" + s1 + "'!",
								null, new VerissimoAutofixAdditionalInfo(list2));
					}
				}
			}
		}
	}

	// Returns the text after the last '/', e.g. 'src/tb/env.sv' gives 'env.sv'; a path without '/'
	// is returned whole.
	private String getFileName(String path) {
		int lastSlash = path.lastIndexOf('/');
		if(lastSlash < 0) {
			return path;
		} else {
			return path.substring(lastSlash + 1);
		}
	}

	// Keeps, in input order, the entries whose declaration path is null or not equal to the
	// definition path; the result is never null and is empty when every pair shares one file.
	private List<ExternFunctionsOrdering.FunctionData> filterSameFileEntries(List<ExternFunctionsOrdering.FunctionData> list) {
		List list3 = new ArrayList();
		for(ExternFunctionsOrdering.FunctionData data : list) {
			if(data.getDeclarationPath() != null && data.getDeclarationPath().equals(data.getDefinitionPath())) {
				continue;
			}
			list3.add(data);
		}
		return list3;
	}

	// Copies the function's declarations and passes the first two, in that order, to FunctionData
	// with the function; any later declarations are ignored.
	private ExternFunctionsOrdering.FunctionData toFunctionData(RfFunction function) {
		ArrayList list = new ArrayList(function.getDeclarations());
		if(list.size() < 2) {
			return null;
		}
		RfDefElement element = (RfDefElement) list.get(0);
		RfDefElement element2 = (RfDefElement) list.get(1);

		if(element instanceof RfFunctionDef && element2 instanceof RfFunctionDef) {
			return new ExternFunctionsOrdering.FunctionData((RfFunctionDef) list.get(0), (RfFunctionDef) list.get(1), function);
		}
		return null;
	}
}
