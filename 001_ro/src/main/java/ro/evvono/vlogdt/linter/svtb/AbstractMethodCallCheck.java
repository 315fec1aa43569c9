/*
 * Base for lint checks that report at method calls; subclasses implement reportHiddenElement and
 * reportIssue, and checkElement drives both. For each element it first passes every context that
 * LintUtils.forEachHid yields to reportHiddenElement. Then, unless onElement returns false, it
 * walks the project's kind-128 issue lists per parser path and hands each entry with non-null info
 * to reportIssue. onProjectLoaded asks the project to track that same kind value.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.parser.SVTBIssues;

/**
 * Abstract check which reports issues found at method calls. 
 */
public abstract class AbstractMethodCallCheck extends OVMComplianceCheck {

	/**
	 * While this stays true, as it does by default, no file definition is looked up and
	 * reportIssue gets a null scope. A subclass that clears it gets the scope at each issue's
	 * offset.
	 */
	protected boolean resolveFileScope = true;
	
	protected AbstractMethodCallCheck(OVMProject project,
			OVMComplianceCategory complianceCategory) {
		super(project, complianceCategory);
	}
	
	@Override
	public void onProjectLoaded(RfProject project) {
		project.lintTrackP2LInfo(128);
	}
	
	protected void checkElement(final RfNamedElement element) {
		
		LintUtils.forEachHid(element, context -> {
			reportHiddenElement(context.getParserPath(), context.getHid(), context.getElement());
		}, this);
		
		// The loop below never reads element, so every call that passes this hook rescans the
		// issue lists of all parser paths in the project.
		if(onElement()) {		
			///////////////////////////////////////////////////
			// Method calls
			///////////////////////////////////////////////////

			// get and iterate over the set of method calls
			Map<ParserPath, List<SVTBIssues>> fileIssues = project.getSVTBIssuesWithKind(128, true);

			for(ParserPath parserPath : fileIssues.keySet()) {

				List<SVTBIssues> methodCallIssues = fileIssues.get(parserPath);
				
				if(methodCallIssues == null) {
					continue;
				}				
				
				RfFileDef currentFile = null;
				
				// the file scope is looked up only when the flag is cleared
				if(!resolveFileScope) {
					currentFile = project.getRfProject().getFileDefUsingParserPath(parserPath);
				}
				
				for(SVTBIssues methodCallData : methodCallIssues) {
					
					String info = methodCallData.getInfo();

					// An entry without info is skipped before the timeout check and is never
					// reported.
					if(info == null) {
						continue;
					}

					IRfScopeElement scope = null;
					if(currentFile != null) {
						scope = currentFile.getScope(methodCallData.getOffset());
					}
					
					checkTimeout();

					reportIssue(methodCallData, parserPath, info, scope);
				}
			}
		}
	}
	
	public abstract void reportHiddenElement(ParserPath parserPath, RfHid hid, RfNamedElement refElement);
	
	public abstract void reportIssue(SVTBIssues methodCallData, ParserPath parserPath, String info, IRfScopeElement scopeDef);
	
	protected boolean onElement() {
		return true;
	}

}
