/*
 * Filters the begin-placement issues the project collects under kind 12 and formats their hit
 * messages. onProjectLoaded asks the RfProject to track that kind, and onElement reads the same
 * kind per file, skipping waived paths. onElement drops issues with reparse info when skipMacros
 * is on, and drops issues flagged by bit 4 of the carry unless checkForks is on. With checkForks
 * on, a fork-flagged issue is kept only when its block is the earliest action-block branch of its
 * fork. That branch is found by findFirstForkBranch and cached per fork statement for the duration
 * of one onElement call.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_SVTB_1_4_4;
import ro.evvono.vlogdt.linter.base.annotations.CheckAutofix;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckParametersOverrides;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfActionBlockDef;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.parser.SVTBIssues;

/**
 * Implementation of the SVTB-1-4-4 check
 */
@CheckVersion("3.1")
@CheckID("SVTB.1.4.4")
@CheckName("SVTB.1.4.4")
@CheckLabel(labels = { RuleLabel.STYLING, RuleLabel.BEGIN_END })
@CheckTitle("'begin' should be on the same line with what caused the begin")
@CheckDescription("Placing 'begin' on a new line generates unnecessary and confusing whitespace.\n"
							 +"Additionally, modern editors have code folding that folds the code on the begin. Properly implemented code will be folded on the statement that begins the block.\n\n"
							 +"Examples:\n"
							 +"   if(a) begin // allowed\n"
							 +"      ...\n"
							 +"   if(a)\n"
							 +"      begin // NOT ALLOWED\n\n"
							 +"Check supports pre-waiving.\n"
							 +"Check supports auto-correcting.")
@CheckParametersOverrides({
	@CheckParameterOverride(name="maxHitsPerFile",isVisible=false),
	@CheckParameterOverride(name="skipSectionsWithFormatterDisabled", isVisible=true)})
@CheckAutofix(Autofix_SVTB_1_4_4.class)
public class Check_SVTB_1_4_4 extends AbstractSVTBSimpleIssues{
	
	// When true, any issue with reparse info is dropped in onElement.
	@CheckParameter(type=CheckParameterType.BOOLEAN,required=CheckParameterRequired.OPTIONAL, defaultValue="true",
	            name="skipMacros", description = "Don't check inside macros.")
	private boolean skipInMacros;
	
	// When false, every issue with bit 4 set in its carry is dropped; when true, only the one in
	// the first branch of a fork survives.
	@CheckParameter(type=CheckParameterType.BOOLEAN,required=CheckParameterRequired.OPTIONAL, defaultValue="false",
            name="checkForks", description = "Check begin-end blocks in fork blocks")
	private boolean checkForkBlocks;
	
	// Length of the keyword "begin"; isWithinFork adds it to an issue offset that has no reparse
	// info.
	private final static int  BEGIN_KEYWORD_LENGTH = 5;

	/**
	 * Creates a new instance.
	 * 
	 * @param project reference to the {@link OVMProject}
	 * @param complianceCategory reference to the compliance {@link OVMComplianceCategory} 
	 */
	public Check_SVTB_1_4_4(OVMProject project, OVMComplianceCategory complianceCategory) {
		super(project, complianceCategory);
	}
	
	@Override
	public void onProjectLoaded(RfProject rfProject){
		// Must stay the same kind number that onElement passes to getSVTBIssuesWithKind.
		rfProject.lintTrackP2LInfo(12);
	}
	
	@Override
	protected String messageFor(SVTBIssues issue) {
		// Bit 4 of the carry selects "FORK"; otherwise the issue info is used, e.g. info "if"
		// gives "...caused the begin: 'if'!", and null info gives the bare sentence.
		String extra = ((4 & issue.getCarry()) != 0) ? "FORK" : issue.getInfo();
		return "Begin statement not on the same line with what caused the begin" + (extra == null ? "" : ": '" + extra + "'" + "!");
	}
	
	
	@Override
	protected Map<ParserPath,List<SVTBIssues>> onElement(){
		// A null map yields an empty result rather than null.
		Map<ParserPath, List<SVTBIssues>> beginIssues = project.getSVTBIssuesWithKind(12);
		Map<ParserPath, List<SVTBIssues>> result = new HashMap<>();
		
		if (beginIssues == null)
			return result;
		
		// caches the first branch found for each fork statement
		Map<IRfScopeElement, RfNamedElement> checkedForkStatementsCache = new HashMap<>();
	
		for(Map.Entry<ParserPath, List<SVTBIssues>> pair : beginIssues.entrySet()){
			ParserPath parserPath = pair.getKey();
			
			if (parserPath == null || project.getProjectWaivers().isPathWaived(parserPath, this))
				continue;

			List<SVTBIssues> hits = pair.getValue();
			
			if (hits == null)
				continue;
			
			checkTimeout();
			
			// Every path that passes the filters gets an entry in the result, even when its list
			// ends up empty.
			List<SVTBIssues> filtered = new ArrayList<>();
			
			for (SVTBIssues hit : hits) {
				
				if (hit == null)
					continue;
				
				boolean isForkBlock   = (hit.getCarry()&4) != 0;
				// issues inside macros carry reparse info
				boolean hasReparse = hit.getReparseInfo() != null;
				// && binds tighter than ||, so this reads (skipInMacros && hasReparse) ||
				// (!checkForkBlocks && isForkBlock).
				if(skipInMacros && hasReparse || !checkForkBlocks && isForkBlock)
					continue;
				
				// Reached only when checkForkBlocks is on; this issue is kept only if isWithinFork
				// confirms the first branch.
				if(isForkBlock && checkForkBlocks && !isWithinFork(checkedForkStatementsCache, parserPath, hit, hasReparse))
					continue;
				
				filtered.add(hit);
			}
			
			result.put(parserPath, filtered);
		}
		
		return result;
	}
	
	// True only when the scope found at the issue offset is an action block def whose enclosing
	// scope is a fork-join action block and whose named element equals that fork's first branch.
	private boolean isWithinFork(Map<IRfScopeElement, RfNamedElement> checkedForkStatementsCache ,
								ParserPath parserPath, SVTBIssues hit, boolean hasReparseInfo){
		
		// Without reparse info the raw offset is shifted past the keyword, e.g. 100 becomes 105;
		// with reparse info it is used unchanged.
		int offset = (hasReparseInfo == true) ? hit.getOffset() : hit.getOffset() + BEGIN_KEYWORD_LENGTH;
		
		RfFileDef fileDef = project.getRfProject().getFileDefUsingParserPath(parserPath);
		IRfScopeElement scopeElement = fileDef.getScope(offset);
		
		if(scopeElement == null)
			return false;
		
		// Any scope that is not an action block def cannot be a fork branch, so the issue is
		// dropped.
		if(!(scopeElement instanceof RfActionBlockDef)) 
			return false;
		
		RfNamedElement block = ((RfActionBlockDef)scopeElement).getNamedElement();
		RfNamedElement parentStatement = block.getEnclosingScope();
		
		// The parent check makes the cast inside findFirstForkBranch valid.
		if(parentStatement instanceof RfActionBlock && ((RfActionBlock)parentStatement).hasForkJoin()){
			if(!block.equals(findFirstForkBranch(checkedForkStatementsCache, parentStatement)))
				return false;
		}else
			return false;
		return true;
	}
	
	// Picks the action-block member with the smallest offset, keeping the first one seen on a tie.
	// Only non-null results are cached, so a fork with no such member is searched again on every
	// call.
	private RfNamedElement findFirstForkBranch(Map<IRfScopeElement, RfNamedElement> checkedForkStatementsCache , IRfScopeElement forkStatement){
		
		RfNamedElement startBlockStatement = null;
		int startOffset = Integer.MAX_VALUE;
		
		// The cache lives for one onElement call and is shared across all files in it.
		if(checkedForkStatementsCache.containsKey(forkStatement))
			return checkedForkStatementsCache.get(forkStatement);
		
		Collection<RfNamedElement> childStatements = ((RfActionBlock)forkStatement).getMembers();
		
		if(childStatements == null || childStatements.isEmpty())
			return null;
		
		for(RfNamedElement namedElement : childStatements) {
			if(!(namedElement instanceof RfActionBlock))
				continue;
			
			int offset = namedElement.getOffset();
			if(offset < startOffset){
				startOffset = offset;
				startBlockStatement = namedElement;
			}
		}
		
		if(startBlockStatement == null)
			return null;

		// Cached per fork statement, so every other issue in the same fork reuses the answer
		// without rescanning the members.
		checkedForkStatementsCache.put(forkStatement, startBlockStatement);
		
		return startBlockStatement;
	}	
}
