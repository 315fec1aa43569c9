/*
 * Reports accesses, inside fork blocks, to fields that may change while the forked processes run.
 * runCheck walks every named element of the project and, for each action block with a fork/join in
 * a file that is not waived, points the one shared LocalHidOperatorVisitor at that block and
 * visits the block's hid objects. The visitor resolves each referenced identifier to its element
 * and filters it with isFlagged. It then uses isInBlockScope along the element's scope chain to
 * decide whether the element is declared locally to the fork; if not, it records a hit.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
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
import ro.evvono.vlogdt.model.reflection.IRfNamedElementVisitor;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;

@CheckVersion("17.1.31")
@CheckID("SVTB.8.4.6")
@CheckName("SVTB.8.4.6")
@CheckLabel(labels = {RuleLabel.PROCESS, RuleLabel.FORK, RuleLabel.FUNCTIONAL})
@CheckTitle("Do not access variables that might change inside forks")
@CheckDescription("Using <elementKind> in a fork is not allowed. Accessing variables inside forks without proper synchronization can lead to race conditions.\n"
		+ "The variables declared inside the fork's variable declaration block or automatic variables declared in the same scope as the fork block can be used.\n"
		+ "\n"
		+ "Implementation Notes:\n"
		+ "It is allowed to access constants and const ref arguments.\n"
		+ "By default the rule flags ref arguments which are not allowed by LRM specification.\n"
		+ "\n"
		+ "Examples:\n"
		+ "\n"
		+ "for (int i = 0; i < 10; i++) begin\n"
		+ "\tfork\n"
		+ "\t\tbegin\n"
		+ "\t\t\tmy_task(i);\t\t\t// not allowed\n"
		+ "\t\tend\n"
		+ "\tjoin_none\n"
		+ "end\n"
		+ "\n"
		+ "for (int i = 0; i < 10; i++) begin\n"
		+ "\tfork\n"
		+ "\t\tautomatic int j = i;\n"
		+ "\t\tbegin\n"
		+ "\t\t\tmy_task(j);\t\t\t// allowed, variable declared inside the fork's variable declaration block\n"
		+ "\t\tend\n"
		+ "\tjoin_none\n"
		+ "end\n"
		+ "\n"
		+ "for (int i = 0; i < 10; i++) begin\n"
		+ "\tautomatic int j = i;\n"
		+ "\tfork\n"
		+ "\t\tbegin\n"
		+ "\t\t\tmy_task(j);\t\t\t// allowed, automatic variable declared in the same scope as the fork block\n"
		+ "\t\tend\n"
		+ "\tjoin_none\n"
		+ "end\n"
		+ "\n"
		+ "Check supports pre-waiving.")
public class Check_SVTB_8_4_6 extends OVMComplianceCheck {

	// Kind names that isFlagged tests against; a kind that is not in this set is never flagged,
	// whatever the field is.
	@CheckParameter(name = "elementKind", description = "Comma separated list of: variable, input_argument, output_argument, inout_argument, ref_argument.", required = CheckParameterRequired.OPTIONAL, defaultValue = "ref_argument", type = CheckParameterType.CSL_STRING)
	private HashSet<String> enabledKinds = new HashSet<>();

	public Check_SVTB_8_4_6(OVMProject rp, OVMComplianceCategory cp) {
		super(rp, cp);
	}

	@Override
	public void runCheck() {
		final RfProject rfProject = project.getRfProject();
		// One visitor serves every fork block, so setForkBlock must run before each visitHidObject
		// call; otherwise scope tests would compare against the previous block.
		final LocalHidOperatorVisitor visitor = new LocalHidOperatorVisitor();
		rfProject.accept(new IRfNamedElementVisitor() {
			@Override
			public boolean visit(RfNamedElement element) {
				checkTimeout();

				if (isFileExcluded(element.getFile())) {
					return true;
				}

				if (element instanceof RfActionBlock) {
					RfActionBlock block = (RfActionBlock) element;
					if (block.hasForkJoin()) {
						visitor.setForkBlock(block);
						block.visitHidObject(rfProject, visitor);
					}
				}

				return true;
			}
		});
	}

	// Returns false for anything that is not an RfField and for any const element, so constants
	// and const ref arguments are never flagged. Otherwise it returns true as soon as one enabled
	// kind matches. With only "ref_argument" enabled, a non-const ref argument is flagged, while a
	// local variable is not.
	public boolean isFlagged(RfNamedElement element) {
		if (!(element instanceof RfField)) {
			return false;
		}

		if (element.isConst()) {
			return false;
		}

		RfField field = (RfField) element;

		// Variables count only when they are declared directly in a function or action block, so
		// fields whose enclosing scope is something else are not reported under "variable".
		if (enabledKinds.contains("variable")
				&& field.isVariable()
				&& ((field.getEnclosingScope() instanceof RfFunction)
						|| (field.getEnclosingScope() instanceof RfActionBlock))) {
			return true;
		}
		if (enabledKinds.contains("input_argument") && field.isArgument() && field.isInput()) {
			return true;
		}
		if (enabledKinds.contains("output_argument") && field.isArgument() && field.isOutput()) {
			return true;
		}
		if (enabledKinds.contains("inout_argument") && field.isArgument() && field.isInout()) {
			return true;
		}
		if (enabledKinds.contains("ref_argument") && field.isArgument() && field.isRef()) {
			return true;
		}
		return false;
	}

	// True when element is the fork block itself. When checkEnclosingBlock is set, it is also true
	// when element is the block's enclosing scope. For example, an automatic j declared in a loop
	// body that directly contains the fork is accepted, but only because the caller passes true
	// for automatic-storage elements.
	public boolean isInBlockScope(IRfScopeElement element, RfActionBlock block, boolean checkEnclosingBlock) {
		boolean isInBlockScope = false;
		if (checkEnclosingBlock) {
			RfNamedElement enclosing = block.getEnclosingScope();
			if (enclosing != null) {
				isInBlockScope = enclosing.equals(element);
			}
		}

		if (isInBlockScope || block.equals(element)) {
			return true;
		}
		return false;
	}

	// Collects operand hids from operators and parent hids from accesses within the current fork
	// block, and reports flagged elements declared outside it. It depends on forkBlock,
	// holderScope and parserPath being set before visit is called.
	private final class LocalHidOperatorVisitor implements IHidVisitor<IHidObject> {
		private ParserPath parserPath;
		private RfActionBlock forkBlock;
		private RfNamedElement holderScope;
		/**
		 * Passed to both getRHHids and getLHHids, so both sides of an operator are flattened with
		 * the same options.
		 */
		private final EnumSet<HidFlatteningOption> flatteningOptions = EnumSet.of(
				HidFlatteningOption.IGNORE_IMPLICITS,
				HidFlatteningOption.IGNORE_METHOD_CALL_ARGUMENTS);

		@Override
		public void setParserPath(ParserPath parserPath) {
			this.parserPath = parserPath;
		}

		@Override
		public void setHolder(IHidHolder holder) {
			// The holder's scope is kept so visit can tell whether an operator sits directly in
			// the fork block rather than in a nested scope.
			holderScope = (RfNamedElement) ((RfHidHolder) holder).getScope();
		}

		@Override
		public boolean visit(IHidObject hidObject) {
			if (hidObject instanceof HidOperator) {
				HidOperator op = (HidOperator) hidObject;

				if (op.hasOccurrence(HidOperatorQualifier.IS_DECLARATION_ASSIGN)
						&& holderScope.equals(forkBlock)) {
					// Skip declarations with assignments made directly in the fork block
					return true;
				}

				// A set, so an identifier that appears on both sides of the same operator is
				// checked and reported only once.
				Set<IHid> hids = new HashSet<>();
				hids.addAll(op.getRHHids(flatteningOptions));
				// Left-hand operands are added only for operators that have a left value and are
				// neither argument values nor declaration assignments. The names being declared or
				// bound to parameters are therefore not treated as accesses.
				if (op.getLHValue() != null
						&& !op.hasOccurrence(HidOperatorQualifier.IS_ARGUMENT_VALUE)
						&& !op.hasOccurrence(HidOperatorQualifier.IS_DECLARATION_ASSIGN)) {
					hids.addAll(op.getLHHids(flatteningOptions));
				}

				for (IHid hid : hids) {
					if (!(hid instanceof RfHid)) {
						continue;
					}
					// Walk up to the outermost hid
					while (((RfHid) hid).getParentHid() != null) {
						hid = ((RfHid) hid).getParentHid();
					}
					// Operands whose outermost hid resolves to no element are skipped without a
					// report.
					if (((RfHid) hid).getElement() != null) {
						IRfNamedElement element = ((RfHid) hid).getElement();
						if (!isFlagged((RfNamedElement) element)) {
							continue;
						}
						// Only elements with automatic storage may also live in the fork block's
						// enclosing scope. Others must be declared in the fork block itself.
						boolean allowedInClassScope = ((RfNamedElement) element).hasStorageAutomaticQualifier();
						IRfScopeElement enclosingScope = element.getEnclosingScope();
						boolean isInForkBlockScope = false;
						// Walks outward from the element's declaring scope until the fork block,
						// or its allowed enclosing scope, is found, or the chain ends at null.
						while (true) {
							if (isInBlockScope(enclosingScope, forkBlock, allowedInClassScope)) {
								isInForkBlockScope = true;
								break;
							}
							enclosingScope = enclosingScope.getEnclosingScope();
							if (enclosingScope == null) {
								break;
							}
						}
						if (!isInForkBlockScope) {
							String elementType = LintUtils.describeElementKind((RfNamedElement) element);
							// Capitalises only the first character of the kind description so it
							// can start the message, for example "x" becomes "X".
							elementType = Character.toUpperCase(elementType.charAt(0)) + elementType.substring(1);
							// Operator hits are placed at the operator's occurrence, whereas
							// access hits below are added through the hid itself.
							addHit(parserPath, op.getOccurrence(),
									elementType + " '" +
											((RfNamedElement) element).getName() +
											"' is accessed inside fork!");

						}
					}
				}
			} else if (hidObject instanceof RfHidAccess) {
				RfHidAccess op = (RfHidAccess) hidObject;
				// For an access, only its direct parent hid is checked; there is no walk to the
				// outermost hid here.
				Hid hid = op.getParentHid();
				if (hid != null && hid instanceof RfHid) {
					IRfNamedElement element = ((RfHid) hid).getElement();
					if (element == null || !(element instanceof RfNamedElement)) {
						return true;
					}
					if (!isFlagged((RfNamedElement) element)) {
						return true;
					}
					boolean allowedInClassScope = ((RfNamedElement) element).hasStorageAutomaticQualifier();
					IRfScopeElement enclosingScope = element.getEnclosingScope();
					boolean isInForkBlockScope = false;
					// Same scope-chain walk as for operators, written as a do-while that stops
					// once the next enclosing scope is null.
					do {
						if (isInBlockScope(enclosingScope, forkBlock, allowedInClassScope)) {
							isInForkBlockScope = true;
							break;
						}
						enclosingScope = enclosingScope.getEnclosingScope();
					} while (enclosingScope != null);
					if (!isInForkBlockScope) {
						String elementType = LintUtils.describeElementKind((RfNamedElement) element);
						elementType = Character.toUpperCase(elementType.charAt(0)) + elementType.substring(1);
						addHits(parserPath, (RfHid) hid,
								elementType + " '" +
										((RfNamedElement) element).getName() +
										"' is accessed inside fork!");

					}
				}
			}
			return true;
		}

		public void setForkBlock(RfActionBlock block) {
			forkBlock = block;
		}

		@Override
		public Class<IHidObject> getType() {
			return IHidObject.class;
		}
	}

	// Files with no file definition are never excluded. Otherwise the project waivers decide
	// whether this check is waived for the file's parser path.
	private boolean isFileExcluded(RfFileDef def) {
		if (def == null) {
			return false;
		}
		return project.getProjectWaivers().isPathWaived(def.getParserPath(), this);
	}
}
