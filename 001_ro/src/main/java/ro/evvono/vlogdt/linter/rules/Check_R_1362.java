/*
 * Reports case items whose condition is equivalent to an earlier item's condition in the same case
 * statement. runCheck walks every action block, keeps non-randcase case blocks in unwaived files,
 * and pulls each case item's condition out with an anonymous visitor. findEquivalentCondition
 * compares it with the conditions already seen in that block. A match raises a hit on the later
 * item that links to the earlier one; otherwise the condition is remembered.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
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
import ro.evvono.vlogdt.linter.utils.IWhitespaceParserCheck;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("24.2.25")
@CheckID("R.1362")
@CheckName("R.1362")

@CheckLabel(labels = {RuleLabel.CONDITIONAL,RuleLabel.PROCEDURAL_STATEMENT,RuleLabel.CASE})

@CheckTitle("Case statements should not have the same condition")

@CheckDescription("Any two case items of a case statement should not have the same expression.\n"
		+ "\n"
		+ "Examples:\n"
		+ "case(var)\n"
		+ "  RED \t: ret = 1;\n"
		+ "  GREEN\t: ret = 2;\n"
		+ "  BLUE\t: ret = 3;\n"
		+ "  GREEN\t: ret = 4;  // NOT ALLOWED\n"
		+ "endcase\n"
		+ "\n"
		+ "Check supports pre-waiving.")

public class Check_R_1362 extends OVMComplianceCheck implements IWhitespaceParserCheck {

	public Check_R_1362(OVMProject project, OVMComplianceCategory uvmComponentCategory) {
		super(project, uvmComponentCategory);
	}

 

	@Override
	public void runCheck() {		
		
		List<RfActionBlock> allActionBlocks = project.getRfProject().getAllActionBlocks();
		if(allActionBlocks == null){ 
			return;
		}
		
		for(RfActionBlock actionBlock : allActionBlocks){
			// Only case blocks are examined; randcase blocks are skipped as well.
			if(!actionBlock.isCase()){
				continue;
			}
			if(actionBlock.isRandCase()){
				continue;
			}
			
			if(isExcludedFile(actionBlock.getFile())){
				continue;
			}
			
			
			// Timeout is checked once per case block, not once per item.
			checkTimeout();

			
			Collection<RfNamedElement> members = actionBlock.getMembers();
			if(members == null || members.isEmpty()){
				continue;
			}
			
			
			// A new map is made for each case block, so conditions in different case statements
			// never clash. Matching goes through LintUtils.isEquivalentObject rather than map
			// equality, which is why lookup is a linear scan.
			Map<IHidObject,RfActionBlock> previousConditions = new HashMap<>(); 
			
			for(Object elem : members){
				if(!(elem instanceof RfActionBlock)){
					continue;
				}
				RfActionBlock caseItem = (RfActionBlock) elem;  
				if(caseItem.isCaseItem()){
					
					// One-element array lets the anonymous visitor hand back the condition; it
					// stays null if no case-item condition operator is found.
					final  IHidObject[] condition = new IHidObject[1];
					
					((RfNamedElement)elem).visitHidObject(null, new IHidVisitor<IHidObject>() {

						@Override
						public boolean visit(IHidObject hidObject) {
							if(hidObject instanceof RfHidOperator){
								RfHidOperator operator = (RfHidOperator) hidObject;
								// Only the first right-hand value becomes the item's condition,
								// and returning false here ends the search at this operator.
								if(operator.isCaseItemCondition()){
									ListContainer<IHidObject> rhValues = operator.getRHValues();
									if(rhValues != null && !rhValues.isEmpty()){
										condition[0] = rhValues.get(0);
									} 
									return false;
								}
							} 
							return true;
						}


						@Override
						public Class<IHidObject> getType() {
							return IHidObject.class;
						}
					});
					
					// Example from the description: RED, GREEN and BLUE are stored in turn. The
					// fourth item's GREEN matches the second item's GREEN, so it is not stored,
					// and the hit points at the second item's line.
					IHidObject condObj = findEquivalentCondition(condition[0], previousConditions.keySet()) ;
					if(condObj == null){ //no equal conditions, add it to the map
						previousConditions.put(condition[0],caseItem);
						continue;
					}
					
					// The earlier case item supplies both the line shown in the link text and the
					// file the link opens.
					addHit(caseItem, new StringBuilder("Case item has same expression as '")
							.append(HidUtils.toNiceString(condObj)).append("' from line ")
							.append(createLink(String.valueOf(previousConditions.get(condObj).getLine()), 
									previousConditions.get(condObj).getDeclaration().getDefFile().getParserPath().path, 
									previousConditions.get(condObj).getLine()))
							.append("!").toString());
				 
				}
				
			}
		}

	}

	 
	// Returns the first stored condition that LintUtils deems equivalent, or null when none
	// matches or the collection is empty.
	private IHidObject findEquivalentCondition(IHidObject cond, Collection<IHidObject> previousConditions) {
		for(IHidObject condObj : previousConditions){
			if(LintUtils.isEquivalentObject(cond, condObj)){
				return condObj;
			} 
		}
		return null;
	}

 

	private boolean isExcludedFile(RfFileDef actionBlockFile) {
		// A block without a file is not treated as waived and is still checked.
		if(actionBlockFile == null){
			return false;
		}
		return project.getProjectWaivers().isPathWaived(actionBlockFile.getParserPath(), this); 
	}

	

}
