/*
 * Reports super calls inside class methods whose called name differs from the enclosing method's
 * name. runCheck passes every class to checkSuperCalls, which gathers the class's constructors,
 * functions and tasks. It walks the hids of each method that is not predefined, has a declaration
 * and is not in a waived file, using one shared visitor. The visitor tracks the current method,
 * ignores hids up to the end of its declaration assignments, and for a super hid compares the
 * single name accessed after it with the method name, adding a hit at the super occurrence on a
 * mismatch.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.optimized.collections.ListContainer;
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
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion(value = "23.1.13")

@CheckID (value = "R.1223")
@CheckName (value = "R.1223")

@CheckLabel (labels = { RuleLabel.METHOD, RuleLabel.NAME, RuleLabel.SUPER, RuleLabel.OVERRIDE })

@CheckTitle (value = "Super call of the parent method implementation should match the current method name")

@CheckDescription (value =	"When overwriting a method, the super call should match the method name.\n" + 
		"This is useful in case there is a typo in the method declaration or the super call.\n\n" + 
		"Example:\n" + 
		"function foo();\n" + 
		"	super.boo() // not allowed\n" + 
		"endfunction\n\n" + 
		"Check supports pre-waiving.")
public class Check_R_1223 extends OVMComplianceCheck {
	
	public Check_R_1223 (OVMProject project, OVMComplianceCategory category) { super (project, category); }
	
	@Override
	public void runCheck() {
		// get all classes
		for (RfClass scope : project.getRfProject().getAllClasses()) {
			checkSuperCalls (scope);
		}
	}
	
	private void checkSuperCalls (RfClass scope) {
		// get all methods
		List<RfFunction> functions = new ArrayList<RfFunction>();
		// Constructors, functions and tasks are merged into one list so that each is walked by the
		// same visitor.
		functions.addAll(scope.getConstructorsWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE));
		functions.addAll(scope.getFunctionsWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE));
		functions.addAll(scope.getTasksWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE));
		
		// walk all hids and check all super call names
		IHidVisitor visitor = new IHidVisitor<IHidObject>() {
			// setHolder and setParserPath fill these fields and must be called before visit runs,
			// since visit reads the holder's scope and addHit reports against parserPath.
			protected IHidHolder holder;
			protected ParserPath parserPath;
			
			// Offset of the last declaration assignment seen; hids at or before it are ignored. It
			// is reset whenever the visitor moves on to a different method.
			private int declarationEnd;
			// Compared by identity with the holder's scope to detect that the hids now come from
			// another method.
			private RfFunction declarationFunc;
			
			@Override
			public void setHolder(IHidHolder holder) {
				this.holder = holder;
			}

			@Override
			public void setParserPath(ParserPath parserPath) {
				this.parserPath = parserPath;
			}

			public boolean visit(IHidObject hidObject) {
				// check for RfHidHolder
				if (!(holder instanceof RfHidHolder)) { return false; }
				
				// check for RfFunction (method)
				if (!(((RfHidHolder) holder).getScope() instanceof RfFunction)) { return false; }
				RfFunction func = (RfFunction) ((RfHidHolder) holder).getScope();
				if (func != declarationFunc) {
					declarationFunc = func;
					declarationEnd = 0;
				}
				
				if (hidObject instanceof RfHidOperator) {
					// check for end of declaration section
					RfHidOperator operator = (RfHidOperator) hidObject;
					// The close boundary of each declaration assignment becomes the new limit; for
					// example, if int x = 5 ends at offset 40, hids at offsets up to 40 are
					// ignored.
					if (operator.hasOccurrence(HidOperatorQualifier.IS_DECLARATION_ASSIGN)) {
						declarationEnd = operator.getCloseBoundary(); 
					}
					
					// Operators themselves are never reported; true is returned for every
					// operator.
					return true;
				} else if (hidObject instanceof RfHid) {
					RfHid hid = (RfHid) hidObject; 

					if (hid.getOffset() <= declarationEnd) {
						// we only process boundaries after the declaration section of the method
						return true;
					}
					
					if(!"super".equals(hid.getName()) ) {
						// we only process the "super" keyword
						return false;
					}
					
					if (! hid.hasAccesses()) {
						// the super has an access after it (e.g. super.call())
						return false;
					}
					
					ListContainer hids = hid.getFirstAccess().getHids();
					
					if (hids == null || hids.size() != 1) {
						// the following access needs to be a HID (but not HID array)
						return false;
					}
					
					// compare the names
				    Hid superAccess = (Hid) hids.iterator().next();
				    // Example: inside function foo, super.boo() gives the accessed name boo, which
				    // differs from foo and is reported, while super.foo() passes; the comparison
				    // uses equals, so it is case-sensitive.
				    if (! superAccess.getName().equals( func.getName())) {
				    	// The hit uses the parser path set on the visitor and the occurrence of
				    	// the super hid itself, not of the accessed name.
				    	addHit(parserPath, hid.getOccurrence(), "Super call:'" + HidUtils.toNiceString(superAccess) + "' should match the current method name:'" + func.getName() + "'!");
				    }
					
					return false;
				}
				
				return true;
			}

			@Override
			public Class<IHidObject> getType () {
				return IHidObject.class;
			}
			
		};
		
		for (RfFunction function : functions) { 
			checkTimeout(); 
			// Predefined methods and methods without a declaration have no parser path to test
			// against waivers, so they are skipped.
			if (function.isPredefined() || function.getDeclaration() == null) { continue; }
			ParserPath parserFile = function.getDeclaration().getParserPath();
			if (project.getProjectWaivers().isPathWaived(parserFile, this)) { continue; }
			// The same visitor instance serves every method of this class, which is why it tracks
			// declarationFunc itself.
			function.visitHidObject(null, visitor);
		}  
	}
}
