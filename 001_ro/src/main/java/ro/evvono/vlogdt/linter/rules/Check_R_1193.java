package ro.evvono.vlogdt.linter.rules;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.ParserPath;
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
import ro.evvono.vlogdt.linter.utils.LiteralToken;
import ro.evvono.vlogdt.linter.utils.SVTBWhitespaceParser;

/**

<p>
It is not allowed to have any “`include” statements within any “`ifdef” or “`ifndef” guards.


E.g:

<CODE>

  `ifndef SOME_NEEDED_DEFINE
    `include "includ_file2.sv" // not allowed
  `endif

</CODE>
</p>


*/

@CheckVersion("23.1.2")
@CheckID(value="R.1193")
@CheckName(value="R.1193")
@CheckLabel(labels={RuleLabel.FILE, RuleLabel.CONDITIONAL_DIRECTIVE, RuleLabel.INCLUDE_GUARD})
@CheckTitle(value="Do not have include statements guarded by `ifdef/`ifndef")
@CheckDescription(value="This check flags `include statements guarded by active or inactive `ifdef/`ifndef directives as this way of handling compiled files is difficult to maintain and understand.\nTo give users control on which files to compile or not, `ifndef guards should enclose the entire file, this way defines can be used in the build config file for files that should not be included.\n\nExample:\n`ifndef A\n    `include \"file.sv\";  // not allowed\n`endif\n\nCheck supports pre-waiving.")
public class Check_R_1193 extends OVMComplianceCheck implements IWhitespaceParserCheck {

	public Check_R_1193(OVMProject project, OVMComplianceCategory category){
		super(project, category);
	}

	private static final String includeDirective="`include";

	@Override
	public void runCheck(){

		// Guard regions are collected once for all files, in include order, keyed by file path.
		Map<ParserPath, List<LintUtils.DirectiveInfo>> guardsInfo=LintUtils.collectDirectivesByPath(project.getAllFilesInOrder(), project.getRfProject().getPreprocessingTable(), getWhitespaceParser());
		for (ParserPath path : project.getAllImportedFiles()) {

			if (project.getProjectWaivers().isPathWaived(path, this)) {
				continue;
			}

			checkTimeout();
			List<LintUtils.DirectiveInfo> guardInfo=guardsInfo.get(path);
			if (guardInfo == null || guardInfo.isEmpty()) {
				continue;// no guards in the file
			}

			Map tokensByLine=getWhitespaceParser().getTokensByOffset(path);
			if (tokensByLine == null) {
				continue;// no tokens for the file
			}
			// Copies the tokens into a list so they can be read by index.
			List tokens =new LinkedList<>(tokensByLine.values());

			for (int tokenIndex= 0; tokenIndex < tokens.size(); tokenIndex++) {
				LiteralToken token=(LiteralToken) tokens.get(tokenIndex);

				if (token.getZone() != SVTBWhitespaceParser.ZoneType.CODE) {
					continue;// ignore tokens that are not on CODE zone (comment, string)
				}
				String tokenText= token.getText();
				// is valid token?
				if (tokenText.length() < includeDirective.length() || !tokenText.substring(0, includeDirective.length()).equals(includeDirective)) {
					continue;
				}

				// is token in if-def region?
				for (LintUtils.DirectiveInfo guard : guardInfo) {
					// The check uses strict bounds on the token line. One token inside
					// several nested guards is reported once per guard.
					if ((guard.getStartLine() < token.getLine()) && token.getLine() < guard.getEndLine()) {
						// report problem
						reportInclude(path, token, guard);
					}
				}
			}
		}
	}

	private void reportInclude(ParserPath path, LiteralToken token, LintUtils.DirectiveInfo guard){
		addHit(path, token.getLine(), "Forbidden include statement inside '`" + guard.getDirective() + " " + guard.getArgument() + "' guard!", null);
	}
}
