/*
 * Reports empty statements by reusing the base class filtering and then refining its result in two
 * ways. onElement first relabels any hit that shares an offset with a kind-112 event as a
 * semicolon after a macro call. collapseEmptyCaseBlocks then replaces the hits of a case block
 * whose items are all flagged with a block-level hit. beforeExecute turns checkedStatements into
 * base qualifiers, so it must run before onElement. elementByIssue is filled while collapsing and
 * read by createAutofixInfo, so autofix data exists only for hits from the latest onElement until
 * unregisterCache clears it.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfActionBlockElement.BlockQualifier;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_SVTB_31_3_0;
import ro.evvono.vlogdt.linter.base.annotations.CheckAutofix;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.parser.ReparseInfo;
import ro.evvono.vlogdt.parser.ReparseInfo.ReparseElement;
import ro.evvono.vlogdt.parser.SVTBIssues;

@CheckVersion("20.1.14")
@CheckID("SVTB.31.3.0")
@CheckName("SVTB.31.3.0")
@CheckLabel(labels = {RuleLabel.DEAD_CODE} )
@CheckTitle("Empty statement")
@CheckDescription("Flags empty statements.\n\n" +
        "Example:\n" +
        " ;; // flagged\n\n" +
        "Check supports pre-waiving.\n" +
        "Check supports auto-correcting.")
@CheckParameterOverride(name = "maxHitsPerFile", isVisible = false)
@CheckAutofix( Autofix_SVTB_31_3_0.class )
public class Check_SVTB_31_3_0 extends Check_SVTB_31_3_base {
	
	private static final String EMPTY_STATEMENT_MESSAGE = "Empty statement found!";
	private static final String MACRO_EMPTY_STATEMENT_MESSAGE = "Empty statement found in macro ''`{0}''!";
	// The doubled quotes are MessageFormat escapes for one quote, so macro name foo gives: Macro
	// '`foo' is followed by a semicolon!
	private static final String MACRO_SEMICOLON_MESSAGE = "Macro ''`{0}'' is followed by a semicolon!";
	private static final String EMPTY_CASE_BLOCK_MESSAGE = "Case block contains only empty case items!";
	private static final String ALWAYS_QUALIFIER = "always";
	private static final String CASE_ITEM_QUALIFIER = "case_item";
	private static final String ELSE_QUALIFIER = "else";
	private static final String IF_QUALIFIER = "if";
	
	// Each allowed word is matched in beforeExecute to the BlockQualifier constant of the same
	// name and other words are ignored; an empty value adds no qualifier, which leaves the base
	// filter open to every kind.
	@CheckParameter(
			defaultValue = "", name = "checkedStatements", type = CheckParameterType.CSL_STRING,
			description = "Comma separated list of statements that will be checked. When no value is specified, all empty statements" +
	" will be reported. Allowed values: always, case_item, do, else, for, foreach, forever, if, repeat, while",
			required = CheckParameterRequired.OPTIONAL
	)
	private Set<String> checkedStatements;
	
	// Links each reported hit to the definition element around it for the autofix; hits built for
	// fully empty case blocks point to the case block's declaration instead.
	private final Map<SVTBIssues, RfDefElement> elementByIssue = new HashMap<>();

	public Check_SVTB_31_3_0(OVMProject project, OVMComplianceCategory complianceCategory) {
		super(project, complianceCategory);
	}
	
	@Override
	public void beforeExecute() {
		super.beforeExecute();
		// Each matched word adds the enum name, the form the base class compares with a hit's
		// info, so checkedStatements set to if,else keeps only IF and ELSE hits.
		if (checkedStatements.contains(ALWAYS_QUALIFIER)) {
			qualifiers.add(BlockQualifier.ALWAYS.name());
		}
		if (checkedStatements.contains(CASE_ITEM_QUALIFIER)) {
			qualifiers.add(BlockQualifier.CASE_ITEM.name());
		}
		if (checkedStatements.contains("do")) {
			qualifiers.add(BlockQualifier.DO.name());
		}
		if (checkedStatements.contains(ELSE_QUALIFIER)) {
			qualifiers.add(BlockQualifier.ELSE.name());
		}
		if (checkedStatements.contains("for")) {
			qualifiers.add(BlockQualifier.FOR.name());
		}
		if (checkedStatements.contains("forever")) {
			qualifiers.add(BlockQualifier.FOREVER.name());
		}
		if (checkedStatements.contains("foreach")) {
			qualifiers.add(BlockQualifier.FOREACH.name());
		}
		if (checkedStatements.contains(IF_QUALIFIER)) {
			qualifiers.add(BlockQualifier.IF.name());
		}
		if (checkedStatements.contains("repeat")) {
			qualifiers.add(BlockQualifier.REPEAT.name());
		}
		if (checkedStatements.contains("while")) {
			qualifiers.add(BlockQualifier.WHILE.name());
		}
	}
	
	// Replaces the base version without calling it, so kind 129 is tracked here too; kind 112 is
	// needed because onElement looks those events up to spot macro calls followed by a semicolon.
	@Override
	public void onProjectLoaded(RfProject rfProject) {
		// Tracking 112 and 129 events
		rfProject.lintTrackP2LInfo(129);
		rfProject.lintTrackP2LInfo(112);
	}
	
	@Override
	protected String messageFor(SVTBIssues issue) {
		// Precedence: a message already stored on the hit (macro semicolon or empty case block)
		// wins, then the macro name from the hit's last reparse element, and otherwise the generic
		// text.
		String messageFromHit = issue.getMessageForHit();
		
		if (messageFromHit != null) {
			return messageFromHit;
		}
		
		if (issue.getReparseInfo() != null) {
			ReparseInfo reparseInfo = issue.getReparseInfo();
			if (reparseInfo == null) {
				return EMPTY_STATEMENT_MESSAGE;
			}
			
			ReparseElement lastReparseElement = reparseInfo.getLastReparseElement();
			if (lastReparseElement == null) {
				return EMPTY_STATEMENT_MESSAGE;
			}
			
			String reparseMacroName = lastReparseElement.getReparseMacroName();
			if (reparseMacroName == null) {
				return EMPTY_STATEMENT_MESSAGE;
			}
			
			return MessageFormat.format(MACRO_EMPTY_STATEMENT_MESSAGE, reparseMacroName);
		}
		
		return EMPTY_STATEMENT_MESSAGE;
	}
	
	// Works in two passes per file: the first climbs enclosing action blocks from each hit to its
	// nearest case item and collects the distinct flagged items of each case block, the second
	// keeps hits outside case items and replaces hits whose case block has every member flagged.
	// Example: two of three items flagged gives 2 against 3 members, so both hits stay; all three
	// flagged gives block-level hits instead.
	private Map<ParserPath, List<SVTBIssues>> collapseEmptyCaseBlocks(Map<ParserPath, List<SVTBIssues>> issuesByPath) {
		Map<ParserPath, List<SVTBIssues>> ret = new HashMap<>();
		
		for (Entry<ParserPath, List<SVTBIssues>> pathIssuesPair : issuesByPath.entrySet()) {
			ParserPath path = pathIssuesPair.getKey();
			
			Map<SVTBIssues, RfActionBlock> blockByIssue = new HashMap<>();
			Map<RfActionBlock, Set<RfActionBlock>> caseItemsByBlock = new HashMap<>();
			
			for (SVTBIssues issue : pathIssuesPair.getValue()) {
				RfDefElement scope = project.getRfProject().getFileDefUsingParserPath(path).getScope(issue.getOffset(), true);
				
				elementByIssue.put(issue, scope);
				
				RfNamedElement namedElement = scope.getNamedElement();
				// Blocks that are not case items are skipped upward; the walk stops at the first
				// case item or at the first scope that is not an action block, so a hit outside
				// any case never enters blockByIssue.
				while (namedElement instanceof RfActionBlock) {
					if (!((RfActionBlock)namedElement).isCaseItem()) {
						namedElement = namedElement.getEnclosingScope();
						continue;
					}
					
					RfActionBlock caseItem = (RfActionBlock)namedElement;
					namedElement = caseItem.getEnclosingScope();
					
					if (!(namedElement instanceof RfActionBlock)) {
						break;
					}
					
					RfActionBlock caseBlock = (RfActionBlock)namedElement;
					
					caseItemsByBlock.putIfAbsent(caseBlock, new HashSet<>());
					caseItemsByBlock.get(caseBlock).add(caseItem);
					
					blockByIssue.put(issue, caseItem);
					
					break;
				}
			}
			
			// Hits are gathered in a set, so list order is not kept, and whether block-level hits
			// built for the same block merge depends on how SVTBIssues defines equality.
			Set<SVTBIssues> issueSet = new HashSet<>();
			for (SVTBIssues issue : pathIssuesPair.getValue()) {
				if (!blockByIssue.containsKey(issue)) {
					issueSet.add(issue);
					continue;
				}
				
				RfActionBlock caseItem = blockByIssue.get(issue);
				if (!(caseItem.getEnclosingScope() instanceof RfActionBlock)) {
					continue;
				}

				RfActionBlock caseBlock = (RfActionBlock)caseItem.getEnclosingScope();
				
				// all items of the case block are empty: report the whole block once
				if (caseItemsByBlock.get(caseBlock).size() == caseBlock.getMembers().size()) {
					// The new hit starts and ends at the block's start offset and keeps the
					// original kind and carry; its stored message makes messageFor return the
					// case-block text.
					SVTBIssues newIssue = new SVTBIssues(issue.getKind(), caseBlock.getLine(), 
							caseBlock.getStartOffset(), caseBlock.getStartOffset(), issue.getCarry(), null, null, null, null, null);
					newIssue.setMessageForHit(EMPTY_CASE_BLOCK_MESSAGE);
					
					issueSet.add(newIssue);
					
					elementByIssue.put(newIssue, caseBlock.getDeclaration());
				} else {
					issueSet.add(issue);
				}
			}
			
			List<SVTBIssues> issues = new ArrayList<>(issueSet);
			ret.put(path, issues);
		}
		
		return ret;
	}
	
	@Override
	protected Map<ParserPath, List<SVTBIssues>> onElement() {
		// The base filtering runs twice: ret is only walked while tempRet is returned, so paths
		// skipped below keep tempRet's own lists and the relabelled lists from ret replace the
		// rest.
		Map<ParserPath, List<SVTBIssues>> issuesMap112 = project.getSVTBIssuesWithKind(112);
		Map<ParserPath, List<SVTBIssues>> ret = super.onElement();
		
		Map<ParserPath, List<SVTBIssues>> tempRet = super.onElement();
		for (Entry<ParserPath, List<SVTBIssues>> pair : ret.entrySet()) {
			ParserPath path = pair.getKey();
			if (project.getProjectWaivers().isPathWaived(path, this)) {
				continue;
			}
			
			if (!issuesMap112.containsKey(path)) {
				continue;
			}
			
			List<SVTBIssues> issuesList = pair.getValue();
			List<SVTBIssues> list112 = issuesMap112.get(path);
			
			// hits at the same offset as a 112 event follow a macro call
			for (SVTBIssues issue : issuesList) {
				for (SVTBIssues issue112 : list112) {
					// Every hit is compared with every kind-112 event of the file; if several
					// share its offset, the last one's info names the macro.
					if (issue.getOffset() == issue112.getOffset()) {
						String info = issue112.getInfo();
						issue.setMessageForHit(MessageFormat.format(MACRO_SEMICOLON_MESSAGE, info));
					}
				}
			}
			
			tempRet.put(path, issuesList);
		}
		
		ret = tempRet;
		
		return collapseEmptyCaseBlocks(ret);
	}
	
	/**
	 * Create a VerissimoAutofixAdditionalInfo that contains information about the RfDefElement that contains the given SVTBIssues.
	 *  
	 *  @param issue
	 *  	An issue corresponding to an empty statement.
	 *  @return
	 *  	A VerissimoAutofixAdditionalInfo that contains information about the RfDefElement that contains the given SVTBIssues.
	 */
	@Override
	protected VerissimoAutofixAdditionalInfo createAutofixInfo(SVTBIssues issue) {
		RfDefElement defElement = elementByIssue.get(issue);
		return new VerissimoAutofixAdditionalInfo(issue, defElement);
	}
	
	@Override
	public void unregisterCache() {
		super.unregisterCache();
		
		elementByIssue.clear();
	}
}
