/*
 * Reports assignments whose left side is a function's implicit result variable, such as "test =
 * 1'b1;" inside function test. runCheck walks every project function with one
 * CheckImplicitAssignment visitor. For each blocking-assignment operator, the visitor takes the
 * resolved left-hand identifier and climbs its scopes through findEnclosingFunction to find an
 * RfFunction whose isFunction() is true. It adds a hit at the operator's occurrence when the
 * target is an RfResultImplicitVariable. Each hit uses the parser path last handed to the visitor
 * through setParserPath.
 */
package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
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
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfResultImplicitVariable;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;

@CheckVersion("3.1")
@CheckID("SVTB.12.2.3")
@CheckName("SVTB.12.2.3")
@CheckLabel(labels = { RuleLabel.METHOD, RuleLabel.RETURN, RuleLabel.ASSIGNMENT })
@CheckTitle("Do not assign to the implicit function result variable")
@CheckDescription("Do not assign to the implicit function result variable in order to return a value."
            + "\n" + "Use the more intuitive return construct to return a value."
            + "\n"
            + "\n" + "Not Allowed:"
            + "\n" + "function bit test;"
            + "\n" + "  test = 1'b1;"
            + "\n" + "endfunction: test"
            + "\n"
            + "\n" + "Allowed:"
            + "\n" + "function bit test;"
            + "\n" + "  return(1'b1);"
            + "\n" + "endfunction: test")

public class Check_SVTB_12_2_3 extends OVMComplianceCheck {

	public Check_SVTB_12_2_3(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}
	
	@Override
	public void runCheck(){
		// One visitor instance serves every function in the loop, so its holder and parserPath
		// fields are state shared across all of them.
		CheckImplicitAssignment c=new CheckImplicitAssignment();
		for (RfNamedElement f:project.getAllFunctions()){
			f.visitHidObject(null,c);
		}
	}
	
	class CheckImplicitAssignment implements IHidVisitor<IHidObject>{
		protected IHidHolder holder;
		protected ParserPath parserPath;
		@Override
		public boolean visit(IHidObject object) {
			// Only OPERATOR objects are inspected; every other kind falls through to the final
			// return true.
			switch(object.getHidKind()){
				case OPERATOR:
					HidOperator o=(HidOperator)object;
					// Operators that carry none of the blocking-assignment qualifiers are passed
					// over without a timeout check.
					if(o.hasOccurrence(HidQualifierCache.ALL_BLOCKING_ASSIGN_QUALIFIERS)){
						checkTimeout();
							IHidObject obj=o.getLHValue();
							if(!(obj instanceof RfHid))
								// not an identifier (resolved IHid) qualifier
								return true;
							RfHid id=(RfHid)obj;
							// If the name did not resolve, the element is null;
							// findEnclosingFunction then returns null at once and the operator is
							// skipped.
							IRfNamedElement referredElem=id.getElement();
							RfFunction enclosingFunction=findEnclosingFunction((RfNamedElement)referredElem);
							if(enclosingFunction==null)
								// neither local variable/task argument, nor implicit result variable
								return true;

							// Example: in "function bit test; test = 1'b1;" the left side resolves
							// to the implicit result variable test, so one hit is reported naming
							// the enclosing function.
							if(referredElem instanceof RfResultImplicitVariable){
								String fName=((RfNamedElement)enclosingFunction).getName();
								addHit(
										parserPath,o.getOccurrence(),"Implicit result variable assignment in: '"+fName+"'!"
										);
							}
					}
			}
			return true;
		}
		@Override
		public void setHolder(IHidHolder holder) {
			this.holder=holder;
		}

		@Override
		public void setParserPath(ParserPath parserPath) {
			this.parserPath=parserPath;
		}

		@Override
		public Class<IHidObject> getType() {
			return IHidObject.class;
		}
		
	}

	// Walks getEnclosingScope upward from the given element until it meets an RfFunction or runs
	// out of scopes. A null argument, an element outside any RfFunction, and an RfFunction whose
	// isFunction() is false all yield null, so assignments inside tasks are never reported.
	private RfFunction findEnclosingFunction(RfNamedElement currentBlock) {
		while(currentBlock!=null && !(currentBlock instanceof RfFunction)){
			currentBlock=currentBlock.getEnclosingScope();
		}
		if(currentBlock==null || !(currentBlock instanceof RfFunction) ||!((RfFunction)currentBlock).isFunction())
			return null;
		else return (RfFunction)currentBlock;
	}
}
