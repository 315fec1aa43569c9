/*
 * Reports calls to the methodology's factory create function that sit inside loop blocks. runCheck
 * first builds the full function name from the project's library kind, then walks all hierarchical
 * references with an anonymous visitor. setHolder records the enclosing scope and visit passes
 * each reference to checkLoopCall. That method drops library files, waived files, references that
 * do not resolve to a function, and functions with another full name. It then climbs the enclosing
 * action blocks from the recorded scope and reports at the first loop.
 */
package ro.evvono.vlogdt.linter.rules;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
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
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

@CheckVersion("22.1.31")
@CheckID("R.1175")
@CheckName("R.1175")
@CheckLabel(labels = { RuleLabel.FACTORY_CREATE, RuleLabel.LOOP, RuleLabel.OBJECT, RuleLabel.VERIFICATION })
@CheckTitle("Do not call XVM object create() in loops")
@CheckDescription("This check flags object_type::type_id::create calls found in loops."
		+ "\nExamples:"
		+ "\nfor(int i = 0; i < 10; i++) begin\n" 
		+ "  object_type obj = object_type::type_id::create() // not allowed\n" 
		+ "end\n" 
		+ "object_type obj = object_type::type_id::create() // allowed"
		+ "\n\nCheck supports pre-waiving.")
public class Check_R_1175 extends OVMComplianceCheck {

	// Built at the start of each run, because both prefixed parts depend on the project's library
	// kind.
	private String factoryCreateName;

	public Check_R_1175(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		factoryCreateName = new StringBuilder()
				.append(OVMUtils.withMethodologyPrefix(project.getLibraryKind(), "_pkg::"))
				.append(OVMUtils.withMethodologyPrefix(project.getLibraryKind(), "_object_registry.create"))
				.toString();

		RfHidVisitor visitor = new RfHidVisitor() {
			// Only updated when the holder is a HidHolder; for other holders the previous scope is
			// kept.
			private IRfNamedElement scope;
			
			@Override
			public void setHolder(IHidHolder holder) {
				if(holder instanceof HidHolder) {
					scope = ((HidHolder)holder).getScope();
				}
			}
			
			public boolean checkLoopCall(RfHid hid) {
				String path = LintUtils.normalizePath(parserPath.path);
				// References inside the methodology library's own files are never reported.
				if (project.isOVMFile(path)) {
					return true;
				}

				if (Check_R_1175.this.isWaived(parserPath)) {
					return true;
				}

				IRfNamedElement resolved = hid.getElement();

				// Unresolved references and those resolving to anything other than a function are
				// ignored.
				if (resolved == null || !(resolved instanceof RfFunction)) {
					return true;
				}

				// The timeout check happens only after a reference resolves to a function, so
				// cheap rejections above skip it.
				checkTimeout();
				
				// The resolved function's full name must equal factoryCreateName exactly; other
				// create functions are not flagged.
				if(!((RfFunction) resolved).getFullName().equals(factoryCreateName)) {
					return true;
				}
				
				if(!(scope instanceof RfNamedElement)) {
					return true;
				}
				RfNamedElement setter = (RfNamedElement) scope;
				
				// Walk up the enclosing action blocks looking for a loop
				while(setter instanceof RfActionBlock) {
					// The first loop block found produces the hit and returns, so a call inside
					// nested loops is reported once.
					if(setter instanceof RfActionBlock && ((RfActionBlock) setter).isLoop()) {
						addHits(parserPath, hid, "Calling '" + ((RfNamedElement) resolved).getName() + "' in a loop is not allowed!");
						return true;
					}
					// The climb ends at the first enclosing scope that is not an action block, so
					// loops beyond that scope are not considered.
					setter = setter.getEnclosingScope();
				}

				return true;
			}

			@Override
			public boolean visit(IHidObject obj) {
				return checkLoopCall((RfHid) obj);
			}
		};

		project.getRfProject().visitHidObject(null, visitor);

	}

	// checkLoopCall calls this through Check_R_1175.this to look up the current visitor path.
	public boolean isWaived(ParserPath path) {
		return project.getProjectWaivers().isPathWaived(path, this);
	}
}
