/*
 * Reports always blocks whose keyword is not followed by an event control. For each action block
 * with the ALWAYS qualifier, checkAlwaysBlock skips blocks with no file, blocks in a waived file
 * and blocks not declared by an RfActionBlockDef. It then uses the whitespace parser to find the
 * keyword token, either right before the block start for anonymous blocks or through
 * findAlwaysToken for named ones. After a bare 'always', the next code token must start with '@'.
 * A token such as 'always@(posedge' already carries the control itself.
 */
package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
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
import ro.evvono.vlogdt.linter.utils.LiteralToken;
import ro.evvono.vlogdt.linter.utils.SVTBWhitespaceParser;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfActionBlockDef;
import ro.evvono.vlogdt.model.reflection.RfFileDef;

/**
 * <b>Example 1:</b>
 * <pre>
 * always	// not allowed
 * 	begin
 * 	end
 * 
 *  integer clk;
 * always @(posedge clk) // allowed
 * 	begin
 * 	end
 * </pre>
 */
@CheckVersion("20.1.39")
@CheckID("SVTB.8.2.1")
@CheckName("SVTB.8.2.1")
@CheckLabel(labels={RuleLabel.PROCESS, RuleLabel.EVENT_CONTROL, RuleLabel.ALWAYS})
@CheckTitle("Always blocks should always have an event control.")
@CheckDescription("Because of its looping nature, the always block is only useful when used in conjunction with some form of timing control.\n"+
		"In an always block the event control should be right after 'always'.\n"+
		"Always block without event controls at the top cannot be synthesized. Such blocks will be executed at time 0 of simulation in random order.\n\n"+
		"Examples:\n"+
		"always  // not allowed\n"+
		"\tbegin\n"+
		"\tend\n\n"+
		"integer clk;\n"+
		"always @(posedge clk) // allowed\n"+
		"\tbegin\n"+
		"\tend\n\n"+
		"Check supports pre-waiving.")
public class Check_SVTB_8_2_1 extends OVMComplianceCheck implements IWhitespaceParserCheck {

	// Six characters; subtracting it from a block's start offset points at where the keyword is
	// expected, so a block starting at offset 106 is looked up at offset 100.
	private static final int ALWAYS_KEYWORD_LENGTH = "always".length();
	public Check_SVTB_8_2_1(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		for(RfActionBlock otb :  project.getRfProject().getAllActionBlocks()) {
			checkAlwaysBlock(otb);
		}
	}
	
	/**
	 * Check that the {@code always} block has an event control.
	 * @param otb the block to check
	 */
	private void checkAlwaysBlock(RfActionBlock otb) {
		if(otb == null) {
			return;
		}
		if(!otb.hasBlockQualifier(IRfActionBlockElement.BlockQualifier.ALWAYS)) {
			return;
		}
		RfFileDef file = otb.getFile();
		if(file == null) {
			return;
		}
		// Waived files are left before any token lookup, which is how pre-waiving suppresses hits
		// for a whole path.
		if(project.getProjectWaivers().isPathWaived(file.getParserPath(), this)) {
			return;
		}
		
		checkTimeout();
		if(!(otb.getDeclaration() instanceof RfActionBlockDef)) {
			return;
		}
		LiteralToken sibling = null;
		if(otb.isAnonymous()) {
			sibling = getWhitespaceParser().getTokenAt(otb.getStartOffset() - ALWAYS_KEYWORD_LENGTH, 
					file.getParserPath());
		}else {
			sibling = findAlwaysToken(otb);
		}
		
		// When no keyword token is found, the block is skipped without a hit.
		if(sibling == null) {
			return;
		}
		if(sibling.getText().equals("always")) {
			sibling = getWhitespaceParser().getNextToken(sibling, file.getParserPath());
			// Tokens whose zone is not CODE are passed over, so only the first code token after
			// the keyword decides; running out of tokens counts as having no event control.
			while((sibling != null) && (sibling.getZoneType() != SVTBWhitespaceParser.ZoneType.CODE)) {
				sibling = getWhitespaceParser().getNextToken(sibling, file.getParserPath());
			}
			if(sibling == null) {
				addHit(otb, "Always block does not have an event control!");
			}else {
				if(!sibling.getText().startsWith("@")) {
					addHit(otb, "Always block does not have an event control!");
				}
			}
		}else {
			// Here the keyword token is not the bare word, so it passes only if the '@' is joined
			// to it, as in 'always@(posedge clk)'.
			if(!sibling.getText().startsWith("always@")) { //deal with cases like 'always@'
				addHit(otb, "Always block does not have an event control!");
			}
		}
	}
	/**
	 * Looks for the code token starting with {@code always} that belongs to the given block.
	 * @param otb the block whose keyword is searched
	 * @return the found token or null
	 */
	private LiteralToken findAlwaysToken(RfActionBlock otb) {
		RfFileDef file = otb.getFile();
		LiteralToken sibling = getWhitespaceParser().getTokenAt(otb.getStartOffset() - ALWAYS_KEYWORD_LENGTH, file.getParserPath());
		// Starts at the same offset as the anonymous case and steps backwards until a code token
		// starting with 'always' appears, accepting the starting token itself if it qualifies;
		// running out of previous tokens returns null.
		while(sibling != null && (!sibling.getText().startsWith("always") || 
				sibling.getZoneType() != SVTBWhitespaceParser.ZoneType.CODE)) {
			sibling = getWhitespaceParser().getPreviousToken(sibling, file.getParserPath());
		}
		return sibling;
	}
}
