/*
 * Turns the parser's kind-129 events into empty-statement hits per file for the concrete checks,
 * which supply their accepted kinds in qualifiers and their own messages. For each file that has a
 * definition and is not waived, it drops known false positives, then filters by kind and by the
 * allow options, scanning tokens backward from a hit to see what precedes it. A hit is also
 * dropped when its scope declares fields other than for-loop parameters or has non-empty hid
 * holder entries for another file. Every file that passes the early checks gets an entry, even an
 * empty list.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.stream.Collectors;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.utils.IWhitespaceParserCheck;
import ro.evvono.vlogdt.linter.utils.LiteralToken;
import ro.evvono.vlogdt.linter.utils.SVTBWhitespaceParser;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.parser.SVTBIssues;

public abstract class Check_SVTB_31_3_base extends AbstractSVTBSimpleIssues implements IWhitespaceParserCheck {

	/**
	 * BlockQualifier names compared with each hit's info; an empty set accepts every kind.
	 */
	protected Set<String> qualifiers = new HashSet<String>();

	@CheckParameter (defaultValue = "false", description = "Do not flag empty begin - end blocks.",
			name = "allowEmptyBeginEnd",
			required = CheckParameterRequired.OPTIONAL,
			type = CheckParameterType.BOOLEAN
			)
	private boolean allowEmptyBeginEnd;
	
	@CheckParameter (defaultValue = "false", description = "Do not flag begin - end blocks that contain only comments.",
			name = "allowEmptyBeginEndWithComments",
			required = CheckParameterRequired.OPTIONAL,
			type = CheckParameterType.BOOLEAN
			)
	private boolean allowEmptyBeginEndWithComments;
	
	@CheckParameter (defaultValue = "false", description = "Do not flag begin - end blocks that contain inactive code.",
			name = "allowBeginEndWithInactiveCode",
			required = CheckParameterRequired.OPTIONAL,
			type = CheckParameterType.BOOLEAN
			)
	private boolean allowBeginEndWithInactiveCode;
	
	@CheckParameter (defaultValue = "false", description = "Do not flag empty statements inside macros.",
			name = "allowEmptyStatementInsideMacros",
			required = CheckParameterRequired.OPTIONAL,
			type = CheckParameterType.BOOLEAN
			)
	private boolean allowEmptyStatementInsideMacros;
	
	protected Check_SVTB_31_3_base(OVMProject project, OVMComplianceCategory complianceCategory) {
		super(project, complianceCategory);
	}
	
	@Override
	public void onProjectLoaded(RfProject rfProject) {
		// Tracking 129 events
		rfProject.lintTrackP2LInfo(129);
	}
	
	@Override
	protected Map<ParserPath, List<SVTBIssues>> onElement() {
		Map<ParserPath, List<SVTBIssues>> ret = new HashMap<>();
		
		// use only 129 events list
		Map<ParserPath, List<SVTBIssues>> issuesByPath = project.getSVTBIssuesWithKind(129);
		
		if (issuesByPath == null || issuesByPath.isEmpty()) {
			return ret;
		}
		
		for (ParserPath path : issuesByPath.keySet()) {
			if (project.getRfProject().getFileDefUsingParserPath(path) == null) {
				continue;
			}
			
			if (project.getProjectWaivers().isPathWaived(path, this)) {
				continue;
			}

			List<SVTBIssues> list = issuesByPath.get(path);
			
			if (list == null || list.isEmpty()) {
				continue;
			}
			
			// filter false positives
			list.removeIf((SVTBIssues issue) -> {
				// Three rules remove hits: a wait whose carry is not 1, a hit marked as having
				// procedural timing control, and an event-control hit unless its kind is ALWAYS.
				if ("wait".equals(issue.getInfo()) && issue.getCarry() != 1) {
					return true;
				}
				
				if (issue.getAdditionalInfo() != null && "hasProceduralTimingControl".equals(issue.getAdditionalInfo())) {
					return true;
				}
				
				if ("isEventControl".equals(issue.getAdditionalInfo()) && !"ALWAYS".equals(issue.getInfo())) {
					return true;
				}
				
				return false;
			});
			
			checkTimeout();
			List<SVTBIssues> pathIssues = new ArrayList<>();

			for (SVTBIssues issue : list) {
				if (issue == null) {
					continue;
				}
				
				if (!qualifiers.isEmpty() && !qualifiers.contains(issue.getInfo())) {
					continue;
				}
				
				// check if we allow empty statements inside macros
				if (allowEmptyStatementInsideMacros && issue.getReparseInfo() != null) {
					continue;
				}
				
				// The token scan runs only when an allow option is on and only for hits with carry
				// 1; such a hit that comes from a macro expansion is skipped outright.
				if (allowEmptyBeginEnd || allowEmptyBeginEndWithComments || allowBeginEndWithInactiveCode) {
					if (issue.getCarry() == 1 && issue.getReparseInfo() != null) {
						continue;
					}
					
					if (issue.getCarry() == 1) {
						LiteralToken startToken = getWhitespaceParser().getTokenAt(issue.getOffset(), path);
						
						if (startToken == null) {
							continue;
						}
						
						boolean found = false;
						LiteralToken token = startToken;
						
						boolean endifFound = false;
						int ignoredNestedIfs = 0;
						
						// walk back to the first comment or "begin" outside of inactive `ifdef regions
						do {
							token = getWhitespaceParser().getPreviousToken(token, path);
							
							// Reaching the file start leaves token null, so afterwards only the
							// inactive-code rule can suppress the hit.
							if (token == null) {
								break;
							}
							
							// An `endif met while walking back opens a region that a matching
							// `ifdef or `ifndef closes, with depth never below zero; tests use
							// contains, so any code token with begin in its text stops the walk.
							// Example: for begin `ifdef X a; `endif end the walk meets `endif
							// (depth 1, endifFound), then a, then `ifdef (depth 0), then stops on
							// begin.
							if (token.getZone() == SVTBWhitespaceParser.ZoneType.CODE) {
								if (token.getText().contains("endif")) {
									endifFound = true;
									ignoredNestedIfs++;
								} else if (token.getText().contains("ifdef") || token.getText().contains("ifndef")) {
									ignoredNestedIfs--;
									if (ignoredNestedIfs < 0) {
										ignoredNestedIfs = 0;
									}
								}
							}
							
							if (ignoredNestedIfs == 0) {
								if (token.getZone() == SVTBWhitespaceParser.ZoneType.SINGLE_COMMENT || 
										token.getZone() == SVTBWhitespaceParser.ZoneType.MULTILINE_COMMENT) {
									found = true;
								}

								if (token.getZone() == SVTBWhitespaceParser.ZoneType.CODE && token.getText().contains("begin")) {
									found = true;
								}
							}
							
						} while (!found);
						
						// The hit is skipped if inactive code is allowed and an `endif was
						// crossed, if comments are allowed and the walk stopped on a comment, or
						// if empty blocks are allowed and it stopped on begin; begin // note end
						// with only allowEmptyBeginEnd stops on the comment and is still reported.
						if ((allowBeginEndWithInactiveCode && endifFound) || (allowEmptyBeginEndWithComments && token != null && 
								(token.getZone() == SVTBWhitespaceParser.ZoneType.SINGLE_COMMENT || token.getZone() == SVTBWhitespaceParser.ZoneType.MULTILINE_COMMENT)) ||
								(allowEmptyBeginEnd && token != null && token.getZone() == SVTBWhitespaceParser.ZoneType.CODE && token.getText().contains("begin"))) {
							continue;
						} 
					}
				}
				
				// The file definition is non-null thanks to the check at the top of the loop; a
				// hit with no info or no named element at its offset skips both tests and is
				// reported.
				RfNamedElement namedElement = project.getRfProject().getFileDefUsingParserPath(path).getScope(issue.getOffset(), true).getNamedElement();
				boolean hasChildrenWithSideEffects = false;
				if (issue.getInfo() != null && !issue.getInfo().isEmpty() && namedElement != null) {
					// A scope declaring any field that is not a for-loop parameter drops the hit;
					// otherwise hid holder entries keyed by a file other than this one, if
					// non-empty, drop it.
					if (!Check_SVTB_31_3_base.isEmptyForLoop(namedElement)) {
						hasChildrenWithSideEffects = true;
					} else {
						RfHidHolder holder = namedElement.getHidHolder();
						if (holder != null && !holder.isHidObjectsEmpty()) {
							for (Entry<ParserPath, ? extends ListContainer> pair : holder.getHidObjectsMap().entrySet()) {
								if (path.equals(pair.getKey()) || pair.getValue().isEmpty()) {
									continue;
								}
								
								hasChildrenWithSideEffects = true;
								break;
							}
						}
					}
				}

				if (hasChildrenWithSideEffects) {
					continue;
				} else {
					pathIssues.add(issue);
				}
			}
			
			ret.put(path, pathIssues);
		}
		
		return ret;
	}
	
	/**
	 * True when the scope has no local field list or every field is a for-loop parameter, so a
	 * loop whose only field is its loop variable counts as empty.
	 */
	private static boolean isEmptyForLoop(RfNamedElement namedElement) {
		List<RfField> localMembers = namedElement.getLocalMembers(RfField.class);
		if (localMembers == null) {
			return true;
		}

		return localMembers.stream().filter(field -> !field.isForLoopParameter()).collect(Collectors.toList()).isEmpty();
	}
}
