/*
 * Reports signals and sequences named inside event controls within always_comb and always @(*)
 * blocks. runCheck walks every action block in the project and keeps only always blocks that are
 * not always_ff and are either always_comb or plain always with an all-signal sensitivity list. It
 * skips a block when its declaration or that declaration's path is missing or waived, then runs a
 * fresh visitor over the block. The visitor flattens the left side of each event-control operator
 * into HIDs, implicits excluded, and adds one hit per resolved field or sequence. The isAlwaysStar
 * flag passes from runCheck to the visitor only to word the message.
 */
package ro.evvono.vlogdt.linter.rules;

import java.text.MessageFormat;

import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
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
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPropertySequence;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("25.1.6")
@CheckID("R.1373")
@CheckName("R.1373")
@CheckLabel(labels = {RuleLabel.PROCESS, RuleLabel.ALWAYS, RuleLabel.EVENT_CONTROL, RuleLabel.SIGNAL})
@CheckTitle("Do not use event controls in always_comb/always @(*) blocks")
@CheckDescription("According to LRM, signals inside event controls are not included in the sensitivity list.\n"
		+ "Using event controls in always blocks may lead to unexpected behaviour.\n\n"
		+ "Examples:\n\n"
		+ "always @(*) begin\n"
		+ "\t@(i) a = 1;\t\t\t// not allowed\n"
		+ "end\n\n"
		+ "Check supports pre-waiving.")
public class Check_R_1373 extends OVMComplianceCheck{

	public Check_R_1373(OVMProject ovmProject, OVMComplianceCategory category) {
		super(ovmProject, category);
	}

	// Placeholders are the kind (Signal or Sequence), element name, event control text and block
	// kind; doubled single quotes are MessageFormat's escape, so each prints as one literal quote
	// around the value.
	private static final String messagePattern = "{0} ''{1}'' used inside event control ''{2}'' in an {3} block!";
	
	@Override
	public void runCheck() {
		// Iterate over all the actionblocks in project
		for (RfActionBlock actionBlock : project.getRfProject().getAllActionBlocks()) {
			// Ignore null, not always and always ff statements
			if(actionBlock == null || !actionBlock.isAlways() || actionBlock.isAlwaysFf()) {
				continue;
			}
			
			// Ignore other always headers than always @(*) and always_comb
			final boolean isAlwaysStar = actionBlock.hasBlockQualifier(IRfActionBlockElement.BlockQualifier.ALWAYS)
					&& actionBlock.isAllSensitivityList();
			// Reaching here means the block is always but not always_ff, so anything that is
			// neither always_comb nor always with the all-signal list, such as always_latch, is
			// dropped.
			if(!actionBlock.isAlwaysComb() && !isAlwaysStar) {
				continue;
			}
			
			// Ignore waived actionblocks
			final RfDefElement declaration = actionBlock.getDeclaration();
			// The waiver check uses the declaration's parser path; a null declaration or null path
			// skips the block.
			if(declaration == null || isExcludedPath(declaration.getParserPath()))
				continue;

			// Register rule check
			checkTimeout();
			
			// Visit the block with custom visitor
			actionBlock.visitHidObject(null, new LocalHidOperatorVisitor(null, isAlwaysStar));
		}
	}

	// One instance is created per block so that isAlwaysStar always matches the block being
	// visited.
	class LocalHidOperatorVisitor extends HidOperatorVisitor {
		
		public boolean isAlwaysStar;

		public LocalHidOperatorVisitor(HidOperatorQualifier[] typeFilter, boolean isAlwaysStar) {
			super(typeFilter, false);
			this.isAlwaysStar = isAlwaysStar; 
		}
		
		@Override
		public boolean visit(HidOperator hid) {
			// Only RfHidOperator instances are checked for the event-control occurrence; any other
			// operator is passed over while the traversal goes on.
			if(!(hid instanceof RfHidOperator rfHidOperator))
				return true;
			// Ignore statements outside of event control
			if (!rfHidOperator.hasOccurrence(HidOperatorQualifier.IS_EVENT_CONTROL))
				return true;
			
			// Get all HIDs from LHS of current statement
			final var lValue = HidUtils.flattenToHids(rfHidOperator.getLHValue(),
					HidFlatteningOption.IMPLICITS_EXCLUDED);

			// For the description's example @(i), the flattened list holds the HID of i, giving
			// one hit that names 'i'.
			for (IHid hidObj : lValue) {
				if (!(hidObj instanceof RfHid rfHid))
					continue;

				final IRfNamedElement namedElement = rfHid.getElement();
				// Check if sequence
				boolean isSequence = namedElement instanceof RfPropertySequence
						&& ((RfPropertySequence) namedElement).isSequence();

				// Stop at the first element that is neither a signal/parameter/etc. nor a sequence
				if (!(namedElement instanceof RfField) && !isSequence) {
					// Returning here ends the loop for this operator only, so HIDs after the first
					// element that is neither a field nor a sequence are not reported; other
					// operators are still visited.
					return true;
				}

				// Create and send a rule hit to the linter
				final String message = MessageFormat.format(messagePattern, isSequence ? "Sequence" : "Signal",
						((RfNamedElement) namedElement).getName(), HidUtils.toNiceString(rfHidOperator),
						isAlwaysStar ? "always @ *" : "always_comb");
				// The hit uses the visitor's current parserPath and the operator's occurrence, so
				// it lands on the event control itself.
				addHit(parserPath, hid.getOccurrence(), message);
			}

			return true;
		}
	}
	
	// A missing path is treated as excluded
	private boolean isExcludedPath(ParserPath path) {
		if(path == null)
			return true;
		return project.getProjectWaivers().isPathWaived(path, this);
	}

}
