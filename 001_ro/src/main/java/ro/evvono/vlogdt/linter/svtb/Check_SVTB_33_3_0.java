/*
 * Reports duplicated code only when the duplicated run of tokens forms a whole function or task.
 * Tokens first pass through the inherited removeExternPrototypes. filterMatches then keeps only
 * matches whose first mark begins with a function or task keyword. The matching token must also be
 * found in the tokenEntriesByFile list for that mark's file, and the token that far along the
 * match must be endfunction or endtask. The annotations hide two display parameters and set the
 * default minimum token count to 30.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.sourceforge.pmd.cpd.Mark;
import net.sourceforge.pmd.cpd.Match;
import net.sourceforge.pmd.cpd.TokenEntry;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckParametersOverrides;
import ro.evvono.vlogdt.linter.base.annotations.CheckReapplyDisable;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LiteralToken;

@CheckVersion("15.1.12")
@CheckID("SVTB.33.3.0")
@CheckName("SVTB.33.3.0")
@CheckLabel(labels = {RuleLabel.DUPLICATE_CODE, RuleLabel.METHOD})
@CheckTitle("Duplicate functions")
@CheckDescription("This rule looks for duplicate functions.\n"
		+ "Inappropriate code duplication may increase maintenance costs. Fixing a multiplicated mistake throughout the code or enhancing multiplicated code are problematic and error prone.\n"
		+ "Duplicate code may also indicate a sloppy design.\n\n"
		+ "Check supports pre-waiving."
)
@CheckParametersOverrides({
		@CheckParameterOverride(
				name = "showBoundaryDuplicateTokens",
				isVisible = false
		),
		@CheckParameterOverride(
				name = "showDuplicateTokens",
				isVisible = false
		),
		@CheckParameterOverride(
				name = "minNofTokens",
				defaultValue="30"
		)
})
@CheckReapplyDisable
public class Check_SVTB_33_3_0 extends AbstractCPDCheck {
	
	public Check_SVTB_33_3_0(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	protected List<LiteralToken> transformTokens(List<LiteralToken> tokens) {
		return removeExternPrototypes(tokens);
	}
	
	/**
	 * Keeps only the matches that span a whole function or task.
	 */
	@Override
	protected List<Match> filterMatches(List<Match> matches) {
		List<Match> duplicatedMatches = new LinkedList<Match>();
		
		for(Match m: matches) {
			if(m == null)
				continue;
			
			int matchLength = m.getTokenCount();
			
			// Only the first mark is inspected; the whole match is kept or dropped based on it.
			Iterator<Mark> iterator = m.iterator();
			if(iterator == null || !iterator.hasNext())
				continue;
			Mark firstMark = iterator.next();
			if(firstMark == null)
				continue;
			
			TokenEntry firstToken = firstMark.getToken();
			// Keywords are compared by the token's text through toString.
			if(firstToken == null || (!"function".equals(firstToken.toString()) && !"task".equals(firstToken.toString())))
				continue;//verify that first token was "function" or "task"

			String fileName= firstMark.getFilename();
			if(fileName == null)
				continue;
			List<TokenEntry> currentFileTokens = tokenEntriesByFile.get(fileName);

			//find idx of the first token, so we know the index to the last token; necessary for the lines comparison
			int firstIdx = -1;
			// A linear scan for the first token that equals firstToken and lies on the same begin
			// line, calling checkTimeout for each token.
			for(int i = 0; i < currentFileTokens.size(); i++) {
				checkTimeout();
				TokenEntry token = currentFileTokens.get(i);
				//use .equals
				if(token != null && token.equals(firstToken) && token.getBeginLine() == firstToken.getBeginLine()) {//find first token; use .equals()
					firstIdx = i;
					break;
				}
			}
			
			// Example: a 30-token match whose first token sits at index 100 ends at index 129.
			int lastIdx = firstIdx + matchLength  - 1;
			
			// Skips a match when its first token was not found, and when the end would fall past
			// the file's tokens, which keeps the get below in range.
			if(  (firstIdx == -1) || (lastIdx >= currentFileTokens.size())) {
				continue;//when first idx = -1 then the token was not found; lastIdx must be inside the tokens list
			}
			
			TokenEntry lastToken = currentFileTokens.get(lastIdx);
			// Dropping matches that end elsewhere leaves only full function or task bodies.
			if(!"endfunction".equals(lastToken.toString()) && !"endtask".equals(lastToken.toString()))
				continue;//check for complete function

			
			duplicatedMatches.add(m);
		}
		
		return duplicatedMatches;
	}
}
