/*
 * Flags wait statements whose watched variable can change value twice in a loop with no scheduling
 * point between the changes. runCheck works in two passes. The first pass walks the whole model
 * and maps each field used in a kind-0 wait to that wait, filtered by checkedTypes. The second
 * pass takes each looping action block, collects assignment offsets for the mapped fields with
 * LocalHidVisitor, and collects the offsets of scheduling points. findConsecutivePair then looks
 * for two assignments with no scheduling point between them, including the pair that wraps from
 * the end of the loop back to its start. waitsByField is shared by both passes and cleared by
 * unregisterCache, and documentManager lives only for the duration of one runCheck.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.search.DocumentManager;
import ro.evvono.dvt.utils.DVTLinkedHashMap;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfAssertExpect;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfWait;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("25.1.10")
@CheckID("R.1034")
@CheckName("R.1034")
@CheckLabel(labels = { RuleLabel.PROCEDURAL_STATEMENT, RuleLabel.ASSIGNMENT, RuleLabel.WAIT })
@CheckTitle("Do not wait for variable that is assigned in parallel thread")
@CheckDescription("Waiting for a variable to change its value might lead to a deadlock if the assignment is not made properly on another thread.\n"
		+ "If not done properly, the wait statement might remain blocked and the code will run indefinitely.\n"
		+ "\n"
		+ "The rule checks the following:\n"
		+ "- searches for all the wait statements in the project in order to find all the variables used in a wait expression;\n"
		+ "- for all the variables used in a wait expression, it searches for the assignments done inside a loop on that variable;\n"
		+ "- if between any two successive assigments there's no time consuming statement, the rule reports a failure on the wait statement.\n"
		+ "\n"
		+ "Example:\n"
		+ "  Thread 1:\n"
		+ "    wait (flag_variable == 1);\n"
		+ "\n"
		+ "  Thread 2 - not allowed, the wait will remain blocked because there's no time consuming statement between the 2nd assignment and the 1st one in the loop:\n"
		+ "    forever begin\n"
		+ "      flag_variable = 0;\n"
		+ "      #20;\n"
		+ "      flag_variable = 1;\n"
		+ "    end\n"
		+ "\n"
		+ "  Thread 2 - allowed:\n"
		+ "    forever begin\n"
		+ "      flag_variable = 0;\n"
		+ "      #20;\n"
		+ "      flag_variable = 1;\n"
		+ "      #20;\n"
		+ "    end\n"
		+ "\n"
		+ "Check supports pre-waiving.")
public class Check_R_1034 extends OVMComplianceCheck
{
	// Holds one wait per field, so when several waits use the same field the last one visited
	// replaces the others and is the only one that receives hits.
	private Map<RfField, RfWait> waitsByField = new HashMap<>();
	// Created at the start of runCheck and deactivated at its end; it is used only to turn offsets
	// into line numbers.
	private DocumentManager documentManager;
	
	@CheckParameter(type = CheckParameterType.CSL_STRING, name = "checkedTypes", required = CheckParameterRequired.OPTIONAL, defaultValue = "bit", description = "Comma separated list of variables types to check. If empty, all variable types will be checked.")
	private Set<String> checkedTypes;
	
	public Check_R_1034(OVMProject project, OVMComplianceCategory defaultRuleCategory)
	{
		super(project, defaultRuleCategory);
	}

	@Override
	public void runCheck()
	{
		documentManager = new DocumentManager(true);
		
		// find all wait statements
		project.getRfProject().accept(element -> {
			if(!(element instanceof RfWait)) {
				return true;
			}
			
			RfWait waitStatement = (RfWait) element;
			
			if(waitStatement.getKind() != (short) 0) {
				return true;
			}
			
			// A wait with no file counts as not excluded, because isExcludedFile returns false for
			// null.
			if(isExcludedFile(element.getFile())) {
				return true;
			}
			
			checkTimeout();
			
			// get elements used within the wait expression
			Set<IHid> elements = HidUtils.flattenToHids(waitStatement.getExpression(), HidFlatteningOption.IMPLICITS_EXCLUDED);
			
			// for each element
			for (IHid element2: elements) {
				// walk through the access chain up to the base hid
				IHid lastQRExpression = element2;
				
				// Climbs parent hids while the hid is an access, so a selected or indexed
				// reference is attributed to the field at the root of its chain.
				while (true) {
					if(!(lastQRExpression instanceof RfHidAccess)) {
						break;
					}
					lastQRExpression = ((RfHidAccess) lastQRExpression).getParentHid();
				}
				
				// get the referenced field
				if(lastQRExpression instanceof RfHid && ((RfHid) lastQRExpression).getElement() instanceof RfField) {
					
					RfField field = (RfField) ((RfHid) lastQRExpression).getElement();
					
					// The name compared against checkedTypes comes from the element that
					// LintUtils.resolveAssociatedElement returns for the field, and an empty set
					// accepts every field.
					if(checkedTypes.isEmpty() || checkedTypes.contains(LintUtils.resolveAssociatedElement(field).getName())) {
						waitsByField.put(field, waitStatement);
					}
				}
			}
			
			return true;
		});
		
		// find all action blocks & find assignments in them
		List<RfActionBlock> actionBlocks = project.getRfProject().getAllActionBlocks();
		
		for (RfActionBlock rfActionBlock: actionBlocks) {
			// Only loops are examined, because a block that runs once cannot repeat an assignment.
			if(!rfActionBlock.isLoop()) {
				continue;
			}
			
			if(isExcludedFile(rfActionBlock.getFile())) {
				continue;
			}
			
			checkTimeout();

			// A new visitor for each block keeps assignment offsets from one loop out of the next.
			LocalHidVisitor fieldVisitor = new LocalHidVisitor();
			
			// collect all assignment offsets
			rfActionBlock.visitHidObject(null, fieldVisitor);
			
			Map<RfField, TreeSet<Integer>> assignmentOffsets = fieldVisitor.getAssignmentOffsets();
			
			// Blocks that assign no watched field are skipped before the cost of collecting
			// scheduling offsets is paid.
			if(assignmentOffsets == null || assignmentOffsets.isEmpty()) {
				continue;
			}
			
			// search scheduling offsets in the loop, skip fork join none blocks
			TreeSet<Integer> schedulingOffsets = new TreeSet<>();
			
			// Fork-join and join_any blocks, expect assertions and waits that are local members
			// count as scheduling points at the start offset of their declaration; join_none
			// blocks are left out because they do not block the parent thread.
			DVTLinkedHashMap localMembers = rfActionBlock.getLocalMembers(true);
			if(localMembers != null) {
				for (RfNamedElement localMember: (Collection<RfNamedElement>) localMembers.values()) {
					boolean isRelevant = false;
					
					if(localMember instanceof RfActionBlock) {
						isRelevant = ((RfActionBlock) localMember).isForkJoin() || ((RfActionBlock) localMember).isForkJoinAny();
					} else if(localMember instanceof RfAssertExpect) {
						isRelevant = ((RfAssertExpect) localMember).isExpect(); 
					} else if(localMember instanceof RfWait) {
						isRelevant = true;
					}
					
					if(!isRelevant) {
						continue;
					}
					
					schedulingOffsets.add(localMember.getDeclaration().getStartOffset());
				}
			}
			
			rfActionBlock.visitHidObject(null, new IHidVisitor<IHidObject>()
			{

				// Counts the fork-join_none scopes that are currently open, starting from 0.
				int forkJoinNoneDepth;

				@Override
				public void setScope(IRfNamedElement element) {
					forkJoinNoneDepth += element instanceof RfActionBlock && ((RfActionBlock) element).isForkJoinNone() ? 1 : 0;
				}

				@Override
				public void endScope(IRfNamedElement element) {
					// The decrement is guarded so that the depth never goes below zero.
					forkJoinNoneDepth -= (forkJoinNoneDepth > 0) && element instanceof RfActionBlock && ((RfActionBlock) element).isForkJoinNone() ? 1 : 0;
				}

				@Override
				public boolean visit(IHidObject object) {
					// don't visit the contents of fork-join_none blocks
					if(forkJoinNoneDepth > 0) {
						return false;
					}
						
					
					if(object instanceof RfHidOperator) {
						RfHidOperator rfHidOperator = (RfHidOperator) object;
						
						// Delay (#), cycle delay (##) and event-control operators are recorded at
						// their occurrence offset, and an operator without an occurrence is
						// skipped.
						if ((rfHidOperator.isPound() || rfHidOperator.isPoundPound() || rfHidOperator.isVlogEventControl()) 
								// do not search for non-blocking assignments that are also controlled by the scheduler
								&& !rfHidOperator.hasQualifier(HidQualifierCache.IS_CONTROLLED_NON_BLOCKING_ASSIGN_QUALIFIER)) {
							
							HidOccurrence occurrence = rfHidOperator.getOccurrence();
							
							if(occurrence != null) {
								schedulingOffsets.add(occurrence.getOffset());
							}
						}
					} else if(object instanceof RfHidAccessArgs) {
						RfHidAccessArgs callHid = (RfHidAccessArgs) object;
						IRfNamedElement element2 = callHid.getParentHid().getElement();
						
						// Calls to user tasks count as scheduling points; predefined tasks and
						// names starting with "$" (system tasks) do not.
						if(element2 instanceof RfFunction && ((RfFunction) element2).isTask() && !((RfFunction) element2).isPredefined() && !element2.getName().startsWith("$")) {
							HidOccurrence occurrence = callHid.getOccurrence();
							
							if(occurrence != null) {
								schedulingOffsets.add(occurrence.getOffset());
							}
						}
					}
					
					return true;
				}

				@Override
				public Class<IHidObject> getType() {
					return IHidObject.class;
				}
				
			});

			IDocument document = documentManager.getDocument(rfActionBlock.getDeclaration().getParserPath(), project.getProject());
			
			// for each assigned field
			for (Entry<RfField, TreeSet<Integer>> entry: assignmentOffsets.entrySet()) {
				RfField variable = entry.getKey();
				TreeSet<Integer> offsets = entry.getValue();
				
				RfWait waitStatement = waitsByField.get(variable);
				
				// A field needs at least two assignment offsets in this loop before a pair can
				// exist.
				if(offsets.size() < 2 || waitStatement == null) {
					continue;
				}
				
				DVTPair<Integer, Integer> offsetPair = findConsecutivePair(offsets, schedulingOffsets);
				
				if(offsetPair == null) {
					continue;
				}
				
				try {
					// IDocument line numbers are zero-based, so 1 is added for display.
					int line1 = document.getLineOfOffset(offsetPair.getKey()) + 1;
					int line2 = document.getLineOfOffset(offsetPair.getValue()) + 1;
					
					ParserPath path = rfActionBlock.getDeclaration().getParserPath();
					
					String messageStart = "Wait statement on the '" + ((RfNamedElement) variable).getName() + "' field might not be triggered by ";
					
					// line1 is greater than line2 only for the wrap-around pair, which
					// findConsecutivePair returns as (last, first); the swap keeps the two links
					// in ascending order.
					if(line1 > line2) {
						messageStart += "the following looping assignments:";
						
						int temp = line2;
						line2 = line1;
						line1 = temp;
					} else {
						messageStart += "the following consecutive assignments:"; 
					}
					
					messageStart += "\n    " 
							+ createLink("at line " + line1 + " of " + LintUtils.getFileName(path.path), path.path, line1) + "\n" 
							+ "    " + createLink("at line " + line2 + " of " + LintUtils.getFileName(path.path), path.path, line2);
					
					// The hit is placed on the wait statement, and the assignments appear only as
					// links in the message.
					reportHit(waitStatement, messageStart);
					
				} catch (BadLocationException e) {
					// A bad offset logs the error and skips only this field's report.
					DVTLogger.INSTANCE.logError(e);
				}
			}
		}
		
		// release documents
		documentManager.deactivate();
	}
	
	/*
	 * Find two successive assignment offsets with no scheduling offset between them.
	 */
	private DVTPair<Integer, Integer> findConsecutivePair(TreeSet<Integer> offsets, TreeSet<Integer> schedulingOffsets) 
	{
		// The caller guarantees at least two offsets, so next() cannot fail here; despite their
		// names, line1 and line2 hold character offsets.
		Iterator<Integer> offsetIter = offsets.iterator();
	    
	    int line1 = offsetIter.next();
	        
	    while (offsetIter.hasNext()) {
	    	int line2 = offsetIter.next();
	        
	        // subSet(line1 + 1, line2) holds the scheduling offsets strictly between the two
	        // assignments. Example: offsets {10, 40} and scheduling {25} give {25}, so the search
	        // moves on.
	        if(schedulingOffsets.subSet(line1 + 1, line2).isEmpty()) {
	        	return new DVTPair<Integer, Integer>(line1, line2);
	        }
	        
	        line1 = line2;
	    }
	    
	    // check for consecutive assignments where the first is in the loop end and the second in the beginning -> the wait will wait indefinetely
	    // check that there is no scheduling offset before the first or after the last assignment offset
	    if(schedulingOffsets.first() > offsets.first() && schedulingOffsets.last() < offsets.last()) {
	    	return new DVTPair<Integer, Integer>(offsets.last(), offsets.first());
	    }
	    
	    
	    return null;
	}
	
	// For each field that has a wait, gathers the sorted offsets of assignments whose left-hand
	// side has that field at the root of its access chain.
	private final class LocalHidVisitor implements IHidVisitor<IHidObject>
	{
		private Map<RfField, TreeSet<Integer>> assignmentOffsets = new HashMap<>();
		
		private ParserPath path;

		@Override
		public void setParserPath(ParserPath path)
		{
			this.path = path;
		}

		@Override
		public boolean visit(IHidObject hidObject)
		{
			// Objects on waived paths are skipped, but the walk continues.
			if(isExcludedPath(path)) {
				return true;
			}
			
			checkTimeout();
			
			if(!(hidObject instanceof HidOperator)) {
				return true;
			}
			
			HidOperator rfHidOperator = (HidOperator) hidObject;
			
			if(!rfHidOperator.isAssignment()) {
				return true;
			}
			
			IHidObject hidLValue = rfHidOperator.getLHValue();
			
			// walk through the access chain up to the base hid
			while (true) {
				if(!(hidLValue instanceof RfHidAccess)) {
					break;
				}
				hidLValue = ((RfHidAccess) hidLValue).getParentHid();
			}
			
			if(!(hidLValue instanceof RfHid)) {
				return true;
			}
			
			if(!(((RfHid)hidLValue).getElement() instanceof RfField)) {
				return true;
			}
			
			RfField field = (RfField) ((RfHid)hidLValue).getElement();
			
			// Depends on the first pass in runCheck having already filled waitsByField.
			if(!waitsByField.containsKey(field)) {
				return true;
			}
			
			TreeSet<Integer> offets = assignmentOffsets.get(field);
			if(offets == null) {
				offets = new TreeSet<>();
				assignmentOffsets.put(field, offets);
			}

			// A TreeSet keeps the offsets sorted and without duplicates, which findConsecutivePair
			// relies on.
			offets.add(rfHidOperator.getOccurrence().getOffset());
			
			return true;
		}

		@Override
		public Class<IHidObject> getType()
		{
			return IHidObject.class;
		}
		
		public Map<RfField, TreeSet<Integer>> getAssignmentOffsets()
		{
			return assignmentOffsets;
		}
	}
	
	private boolean isExcludedFile(RfFileDef fileDefinition)
	{
		// A missing file definition is treated as not waived.
		if(fileDefinition == null) {
			return false;
		}
		
		return isExcludedPath(fileDefinition.getParserPath());
	}
	
	private boolean isExcludedPath(ParserPath parserPath)
	{
		return project.getProjectWaivers().isPathWaived(parserPath, this);
	}

	@Override
	public void unregisterCache()
	{
		super.unregisterCache();
		
		// Clearing the map keeps waits from an earlier run out of the next one.
		waitsByField.clear();
	}
}
