/*
 * Reports chains of if / else if / else blocks that are longer than the maxChainSize parameter.
 * runCheck visits every file the project returns in order, skipping paths for which isOVMFile
 * holds, waived paths and paths with no file definition, and hands each file's tree to
 * collectChains. collectChains fills the shared chains map, which links each if block to the
 * else-if and else blocks that follow it. Once all files are walked, runCheck raises one hit per
 * chain that is too long and passes the whole chain to the autofix. unregisterCache empties the
 * map so the next run starts fresh.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_SVTB_32_4;
import ro.evvono.vlogdt.linter.base.annotations.CheckAutofix;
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
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfActionBlockDef;
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

@CheckVersion("21.1.6")
@CheckID("SVTB.32.4")
@CheckName("SVTB.32.4")
@CheckLabel(labels = {RuleLabel.PERFORMANCE, RuleLabel.CONDITIONAL, RuleLabel.IF})
@CheckTitle("Do not use long if else if chains")
@CheckDescription(
		"Do not use long if else if chains because performance can be hindered. " + 
		"Use case statements instead, which can be parsed much faster.\n\n" + 
		"Examples for maxChainSize = 3:\n" + 
		"if (a == 1) begin x = 10; end // not allowed\n" + 
		"else if (a == 2) begin x = 25; end\n" + 
		"else if (a == 3) begin x = 50; end\n" + 
		"else if (a == 4) begin x = 60; end\n" + 
		"else begin x = 100; end\n\n" + 
		"if (a == 1) begin x = 10; end // allowed\n" + 
		"else if (a == 2) begin x = 25; end\n" + 
		"else begin x = 100; end\n\n" + 
		"Check supports pre-waiving.\n" + 
		"Check supports auto-correcting."
)
@CheckAutofix(Autofix_SVTB_32_4.class)
public class Check_SVTB_32_4 extends OVMComplianceCheck {

	// Compared with the chain length counted with the leading if included.
	@CheckParameter(name = "maxChainSize", type = CheckParameterType.INTEGER, description = "Defines the maximum count of 'if/else if's allowed in a chain." , required = CheckParameterRequired.OPTIONAL, defaultValue = "20")
	private int maxChainSize;
	
	// Key is the if block that opens a chain; value is the else-if and else blocks that followed
	// it, in source order. It is filled across all files before any hit is reported.
	private Map<RfActionBlock, List<RfActionBlock>> chains = new HashMap<RfActionBlock, List<RfActionBlock>>();
	
	/**
	 * Constructor
	 * @param project
	 * @param category
	 */
	public Check_SVTB_32_4(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		List<ParserPath> allPaths = project.getAllFilesInOrder();
		for(ParserPath pp: allPaths) {
			if(project.isOVMFile(pp.path))
				continue;//skip excluded files from checking
			
			if(project.getProjectWaivers().isPathWaived(pp, this)) {
				continue;
			}
			
			// Runs once per file, before that file's tree is walked.
			checkTimeout();
			
			RfFileDef file = project.getRfProject().getFileDefUsingParserPath(pp);
			if (file == null) {
				continue;
			}

			collectChains(file);
		}
		
		// Example with maxChainSize 3: an if followed by three else-ifs and an else gives a list
		// of size 4, and 4 + 1 = 5 > 3, so a hit. An if, one else-if and an else gives 2 + 1 = 3,
		// which is not reported.
		for (RfActionBlock firstIf : chains.keySet()) {
			List<RfActionBlock> chain = chains.get(firstIf);
			if (chain.size() + 1 > maxChainSize) {
				// Puts the if at the front so the autofix info receives the complete chain in
				// order; this changes the list stored in the map.
				chain.add(0, firstIf);
				addHit(firstIf, 
						"If/else if/else chain longer than allowed: " + maxChainSize + "!", 
						new VerissimoAutofixAdditionalInfo(chain));
			}
		}
	}
	
	// Walks the tree depth first. Children are recursed into before they are classified, so nested
	// chains are collected too. preceedingIf is local to one children list, so a chain only joins
	// siblings under the same parent.
	private void collectChains(RfDefElement element) {
		Collection<? extends RfDefElement> children = element.getChildren();
		if (children == null || children.isEmpty()) {
			return;
		}
		
		RfActionBlock preceedingIf = null;
		for (RfDefElement child : children) {
			collectChains(child);
			if (!(child instanceof RfActionBlockDef)) {
				continue;
			}
			RfNamedElement namedElement = ((RfActionBlockDef) child).getNamedElement();
			if (!(namedElement instanceof RfActionBlock)) {
				continue;
			}
			RfActionBlock block = (RfActionBlock) namedElement;
			// Blocks inside a constraint, or inside an action block for which isWith holds, are
			// skipped: they neither start a chain nor extend one.
			RfNamedElement enclosingScope = block.getEnclosingScope();
			if (enclosingScope instanceof RfConstraint || 
							enclosingScope instanceof RfActionBlock && ((RfActionBlock) enclosingScope).isWith()) {
				continue;
			}
			
			// A new if opens a fresh, empty chain and becomes the target for the following else-if
			// and else siblings. An else-if or else seen before any if among these siblings is
			// ignored.
			if (block.isIf()) {
				preceedingIf = block;
				chains.put(preceedingIf, new LinkedList<RfActionBlock>());
			} else if ((block.isElsIf() || block.isElse()) && preceedingIf != null) {
				List<RfActionBlock> chain = chains.get(preceedingIf);
				chain.add(block);
				chains.put(preceedingIf, chain);
			}
		}
	}

	@Override
	public void unregisterCache() {
		super.unregisterCache();
		// Clears the chains gathered in this run so they are not reported again later.
		chains.clear();
	}
}
