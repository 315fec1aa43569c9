/*
 * Reports each uvm_reg update() call that follows a predict() call on the same register access in
 * the same scope, unless some other use of that register lies between them. runCheck first
 * collects every predict and update call site on uvm_reg-typed accesses across the project into
 * two maps, keyed by access and then by enclosing scope. For each access and scope that holds both
 * kinds of call, reportTimeouts walks the scope again to find other register calls, assignments or
 * argument uses between a predict and a later update, and marks those updates as skipped. Each
 * remaining update with an earlier predict becomes a hit. The three maps are instance state that
 * stays filled across runs until unregisterCache clears them.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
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
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

@CheckVersion("18.1.22")
@CheckID("XVM.4.24")
@CheckName("XVM.4.24")
@CheckLabel(labels = {RuleLabel.METHOD, RuleLabel.REGISTER, RuleLabel.RAL, RuleLabel.VERIFICATION})
@CheckTitle("Do not use uvm_reg.update() after using uvm_reg.predict()")
@CheckDescription(""
		+ "uvm_reg.predict() updates the mirrored and desired value for the register, "
		+ "while uvm_reg.update() updates the register in the design in order to match the desired value. "
		+ "Therefore, using update() after predict() does not make any changes because after prediction the mirrored and desired value are the same.\n\n"
		+ "Check supports pre-waiving."
		)
public class Check_4_24 extends OVMComplianceCheck {
	private static final String updateMethodName = "update";
	private static final String predictMethodName = "predict";
	private static final String registerTypeName = "uvm_reg";
	// Predict call sites, keyed by register access and then by enclosing scope; each set keeps the
	// order in which sites were recorded, which findLastOccurrenceBefore relies on.
	private Map<RfHidAccess, Map<RfNamedElement, Set<HidOccurrence>>> predictOccurrences = new HashMap<RfHidAccess, Map<RfNamedElement, Set<HidOccurrence>>>();
	// Update call sites, in the same layout as predictOccurrences.
	private Map<RfHidAccess, Map<RfNamedElement, Set<HidOccurrence>>> updateOccurrences = new HashMap<RfHidAccess, Map<RfNamedElement, Set<HidOccurrence>>>();
	// Update call sites exempted from reporting because another use of the same register lies
	// after their last preceding predict and before them; filled only by recordSkippedOccurrences.
	private Map<RfHidAccess, Map<RfNamedElement, Set<HidOccurrence>>> skippedOccurrences = new HashMap<RfHidAccess, Map<RfNamedElement, Set<HidOccurrence>>>();

	public Check_4_24(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	// The order of steps matters: onElement fills both occurrence maps, reportTimeouts needs them
	// to fill skippedOccurrences, and only then can the loop below filter on skips.
	@Override
	public void runCheck() {

		/*
		 * Extract occurrences
		 */
		onElement();

		/*
		 * Check if we have register uvm_reg.predict() followed by uvm_reg.update()
		 */

		reportTimeouts();

		// Only an access with both update and predict calls can produce a hit.
		for (RfHidAccess access : updateOccurrences.keySet()) {
			if (!predictOccurrences.containsKey(access)) {
				continue;
			}

			Map<RfNamedElement, Set<HidOccurrence>> updates = updateOccurrences.get(access);
			Map<RfNamedElement, Set<HidOccurrence>> predicts = predictOccurrences.get(access);
			// skips is null when nothing was skipped for this access, hence the null guard when
			// the per-scope set is looked up below.
			Map<RfNamedElement, Set<HidOccurrence>> skips = skippedOccurrences.get(access);

			for (RfNamedElement scope : updates.keySet()) {
				// A scope whose file is pre-waived yields no hits, even when its individual call
				// paths were not waived.
				if (!predicts.containsKey(scope) || isPreWaivedFile(scope.getFile())) {
					continue;
				}

				Set<HidOccurrence> predict = predicts.get(scope);
				if (predict == null || predict.isEmpty()) {
					continue;
				}

				Set<HidOccurrence> update = updates.get(scope);
				if (update == null || update.isEmpty()) {
					continue;
				}

				Set<HidOccurrence> skip = (skips != null) ? skips.get(scope) : null;

				for (HidOccurrence occurrence : update) {
					if (skip != null && skip.contains(occurrence)) {
						continue;
					}

					// The predict paired with this update is the last one before its offset: with
					// predicts at offsets 10 and 50 and an update at 40, the update pairs with 10,
					// while an update at 5 has no predict and is not reported.
					HidOccurrence predictOccurrence = findLastOccurrenceBefore(predict, occurrence.getOffset());
					if (predictOccurrence == null) {
						continue;
					}

					// The register name in the message comes from the access's parent hid, so no
					// message can be built without one.
					if (access.getParentHid() == null) {
						continue;
					}

					RfDefElement element = scope.getDeclaration();
					// Both links use the file of the scope's declaration, since the predict and
					// the update were collected in the same scope.
					String filename = element.getDefFile().getName();
					String registerName = access.getParentHid().getName();

					/*
					 * Generate message
					 */
					StringBuilder bldr = new StringBuilder();
					bldr.append("update used after predict on register ").append(registerName).append("!\n");
					bldr.append(registerName).append(".predict ").append(createLink("at line " + predictOccurrence.getLine() + " in file " + filename, filename, predictOccurrence.getLine())).append("\n");
					bldr.append(registerName).append(".update ").append(createLink("at line " + occurrence.getLine() + " in file " + filename, filename, occurrence.getLine()));
					// The hit is anchored at the scope declaration's parser path and at the update
					// occurrence.
					addHit(element.getParserPath(), occurrence, bldr.toString());
				}
			}
		}
	}

	// Walks the project's hid objects and records calls named predict or update whose receiver
	// access has an associated type named uvm_reg and which sit inside an RfHidHolder whose scope
	// is an RfNamedElement. Every branch returns true, including those that record nothing.
	private void onElement() {
		RfHidVisitor visitor = new RfHidVisitor() {
			public boolean visitHid(RfHid hid) {
				/*
				 * Gather occurrences
				 */
				// extract method call information
				if (hid.isMethodCall(false) == false) {
					return true;
				}

				// Calls on a pre-waived path are never recorded, so they can neither be reported
				// nor pair with another call.
				if (isPreWaivedPath(parserPath)) {
					return true;
				}

				HidAccess access = hid.getParentAccess();
				// The parent hid is required because the reporting step takes the register name
				// from it.
				if (hid.getParentHid() == null || access instanceof RfHidAccess == false || access.getAssociatedType() == null) {
					return true;
				}

				if (registerTypeName.equals(access.getAssociatedType().getName()) == false) {
					return true;
				}

				if (holder instanceof RfHidHolder == false) {
					return true;
				}

				// The enclosing scope becomes the inner key, so a predict and an update pair only
				// when made on the same access in the same scope.
				IRfNamedElement element = ((RfHidHolder) holder).getScope();
				if (element instanceof RfNamedElement == false) {
					return true;
				}

				checkTimeout();

				if (access instanceof RfHidAccess == false) {
					return true;
				}

				if (predictMethodName.equals(hid.getName())) {
					if (!predictOccurrences.containsKey(access)) {
						// The maps are created lazily per access and per scope; a LinkedHashSet
						// keeps sites in the order they are visited and stores a repeated
						// occurrence only once.
						predictOccurrences.put((RfHidAccess) access, new HashMap<RfNamedElement, Set<HidOccurrence>>());
					}

					Map<RfNamedElement, Set<HidOccurrence>> occurrences = predictOccurrences.get(access);
					Set<HidOccurrence> o = occurrences.get(element);
					if (o == null) {
						occurrences.put((RfNamedElement) element, o = new LinkedHashSet<HidOccurrence>());
					}
					o.add(hid.getOccurrence());
				} else if (updateMethodName.equals(hid.getName())) {
					if (!updateOccurrences.containsKey(access)) {
						updateOccurrences.put((RfHidAccess) access, new HashMap<RfNamedElement, Set<HidOccurrence>>());
					}

					Map<RfNamedElement, Set<HidOccurrence>> occurrences = updateOccurrences.get(access);
					Set<HidOccurrence> o = occurrences.get(element);
					if (o == null) {
						occurrences.put((RfNamedElement) element, o = new LinkedHashSet<HidOccurrence>());
					}
					o.add(hid.getOccurrence());
				}

				return true;
			}

			@Override
			public boolean visit(IHidObject hid) {
				return visitHid((RfHid) hid);
			}
		};

		// The visitor above is run over the hid objects of the whole project.
		project.getRfProject().visitHidObject(null, visitor);
	}

	// Fills skippedOccurrences: for each access and scope holding both predict and update calls,
	// it runs visitRegisterCalls on that pair.
	private void reportTimeouts() {
		for (RfHidAccess access : updateOccurrences.keySet()) {
			if (!predictOccurrences.containsKey(access)) {
				continue;
			}

			Map<RfNamedElement, Set<HidOccurrence>> updates = updateOccurrences.get(access);
			Map<RfNamedElement, Set<HidOccurrence>> predicts = predictOccurrences.get(access);

			for (RfNamedElement scope : updates.keySet()) {
				if (!predicts.containsKey(scope)) {
					continue;
				}

				visitRegisterCalls(
						access,
						scope,
						predicts.get(scope),
						updates.get(scope));
			}
		}
	}

	// Revisits only the given scope to find other uses of the same register access: a call to any
	// other method on it, an assignment whose left side is that register, or the argument list of
	// a call other than predict or update whose operator arguments read it. Each match is passed
	// to recordObjectSkips with its own object. Nothing happens if any input is null.
	private void visitRegisterCalls(final RfHidAccess access, RfNamedElement element, final Collection<HidOccurrence> predictions, final Collection<HidOccurrence> updates) {
		if (access == null || element == null || predictions == null || updates == null) {
			return;
		}

		IHidVisitor<IHidObject> visitor = new IHidVisitor<IHidObject>() {
			// Parser path of the object being visited, set through setParserPath and used only for
			// the pre-waiver test.
			private ParserPath path;

			@Override
			public void setParserPath(ParserPath path) {
				this.path = path;
			}

			@Override
			public boolean visit(IHidObject hid) {

				if (isPreWaivedPath(path)) {
					return true;
				}

				if (hid instanceof RfHid) {
					RfHid rfHid = (RfHid) hid;
					if (rfHid.isMethodCall(false) == false) {
						return true;
					}

					// Predict and update are the calls being paired, so they do not count as
					// intervening uses.
					if (updateMethodName.equals(rfHid.getName())
							|| predictMethodName.equals(rfHid.getName())) {
						return true;
					}

					HidAccess parentAccess = rfHid.getParentAccess();

					if (parentAccess == null || parentAccess.getAssociatedType() == null) {
						return true;
					}

					if (registerTypeName.equals(parentAccess.getAssociatedType().getName()) == false) {
						return true;
					}

					/*
					 * Check if access is the same with current occurrence
					 */
					if (!(parentAccess instanceof RfHidAccess) || !access.equals(parentAccess)) {
						return true;
					}

					/*
					 * Record skipped occurences
					 */
					recordObjectSkips(rfHid, updates, predictions, access, element);
				} else if (hid instanceof RfHidOperator) {
					// An assignment counts as a use only when its left side is the tracked
					// register itself.
					RfHidOperator op = (RfHidOperator) hid;
					if (!op.isAssignment()) {
						return true;
					}

					IHidObject relement = op.getLHValue();
					if (!(relement instanceof RfHid)) {
						return true;
					}

					RfHid parent = (RfHid) relement;
					HidAccess parentAccess = parent.getParentAccess();
					// A left side with no parent access is a plain reference; it matches when it
					// names a field whose resolved type is named uvm_reg and is the very hid the
					// tracked access hangs from.
					if (parentAccess == null) {
						IRfNamedElement p = parent.getElement();
						if (!(p instanceof RfField)) {
							return true;
						}

						RfNamedElement parentClass = LintUtils.resolveAssociatedElement((RfField) p);
						if (parentClass == null || registerTypeName.equals(parentClass.getName()) == false) {
							return true;
						}

						/*
						 * Check if access is the same with current occurrence
						 */
						if (access.getParentHid() == null || access.getParentHid().equals(parent) == false) {
							return true;
						}
					} else {
						/*
						 * Check that types match
						 */
						RfNamedElement parentType = (RfNamedElement) parentAccess.getAssociatedType();

						// A left side with a parent access is reached through that access, which
						// must have type uvm_reg and equal the tracked access.
						if (parentType == null || registerTypeName.equals(parentType.getName()) == false) {
							return true;
						}

						/*
						 * Check if access is the same with current occurrence
						 */
						if (!(parentAccess instanceof RfHidAccess) || !access.equals(parentAccess)) {
							return true;
						}
					}

					/*
					 * Record skipped occurrences
					 */
					recordObjectSkips(op, updates, predictions, access, element);
				} else if (hid instanceof RfHidAccessArgs) {
					// Argument lists count only for calls other than predict and update, where an
					// argument reads the register.
					RfHidAccessArgs accessArgs = (RfHidAccessArgs) hid;
					Hid hidAccess = accessArgs.getParentHid();

					if (hidAccess == null) {
						return true;
					}

					if (predictMethodName.equals(hidAccess.getName()) || updateMethodName.equals(hidAccess.getName())) {
						return true;
					}

					/*
					 * Process arguments
					 */
					for (IHidObject hv : accessArgs.getArgumentValues()) {
						// The first argument that is not an operator ends the scan of this whole
						// list, so later arguments are not examined.
						if (hv instanceof RfHidOperator == false) {
							return true;
						}

						RfHidOperator op = (RfHidOperator) hv;

						for (IHidObject rh : op.getRHValues()) {
							if (rh instanceof RfHid == false) {
								continue;
							}

							HidAccess parentAccess = ((RfHid) rh).getParentAccess();

							// An operand that is the register hid or goes through the same access
							// records a skip; the first RfHid operand that does neither ends the
							// scan of the list.
							if (rh.equals(access.getParentHid()) || access.equals(parentAccess)) {
								/*
								 * Record skipped occurrences
								 */
								recordObjectSkips(accessArgs, updates, predictions, access, element);
							} else {
								return true;
							}
						}
					}
				}

				return true;
			}

			@SuppressWarnings({ "rawtypes", "unchecked" })
			@Override
			public Class<IHidObject> getType() {
				return (Class) IHidObject.class;
			}
		};
		// The walk is limited to the scope element, with the project passed along.
		element.visitHidObject(project.getRfProject(), visitor);
	}

	// Takes the occurrence offset of whichever of the three kinds matched in visitRegisterCalls;
	// any other kind records nothing.
	private void recordObjectSkips(IHidObject object, Collection<HidOccurrence> updates, Collection<HidOccurrence> predictions, RfHidAccess access, RfNamedElement element) {
		if (object == null) {
			return;
		}

		if (object instanceof RfHid) {
			recordSkippedOccurrences(((RfHid) object).getOccurrence().getOffset(), updates, predictions, access, element);
		} else if (object instanceof RfHidOperator) {
			recordSkippedOccurrences(((RfHidOperator) object).getOccurrence().getOffset(), updates, predictions, access, element);
		} else if (object instanceof RfHidAccessArgs) {
			recordSkippedOccurrences(((RfHidAccessArgs) object).getOccurrence().getOffset(), updates, predictions, access, element);
		}
	}

	// Marks as skipped each update at or after offset that has no earlier predict, or whose last
	// earlier predict lies before offset while the update lies strictly after it. Example: a
	// predict at 10, a register write at 30 and an update at 50 give 10 < 30 and 50 > 30, so the
	// update is skipped; with the predict at 40 instead, 40 is not below 30 and the update stays
	// reportable.
	private void recordSkippedOccurrences(int offset, Collection<HidOccurrence> updates, Collection<HidOccurrence> predictions, RfHidAccess access, RfNamedElement element) {
		for (HidOccurrence occurrence : updates) {

			if (occurrence.getOffset() >= offset) {
				/*
				 * Check if occurrence is right after but not before a predict
				 * occurrence
				 */
				HidOccurrence prediction = findLastOccurrenceBefore(predictions, occurrence.getOffset());
				if (prediction == null || (prediction.getOffset() < offset && occurrence.getOffset() > offset)) {
					/*
					 * Add skipped occurrence
					 */
					if (!skippedOccurrences.containsKey(access)) {
						skippedOccurrences.put(access, new HashMap<RfNamedElement, Set<HidOccurrence>>());
					}

					if (!skippedOccurrences.get(access).containsKey(element)) {
						skippedOccurrences.get(access).put(element, new LinkedHashSet<HidOccurrence>());
					}

					skippedOccurrences.get(access).get(element).add(occurrence);
				}
			}
		}
	}

	// Returns the last element whose offset is below the given one and stops at the first element
	// at or beyond it, so the collection must be in ascending offset order. Example: offsets 10,
	// 50, 90 return 50 for offset 60, null for 5 and 90 for 100. Null or empty input returns null.
	private HidOccurrence findLastOccurrenceBefore(Collection<HidOccurrence> occurrences, int offset) {
		HidOccurrence previous = null;

		if (occurrences == null || occurrences.isEmpty()) {
			return null;
		}

		for (HidOccurrence occurrence : occurrences) {
			if (occurrence.getOffset() >= offset) {
				return previous;
			}

			previous = occurrence;
		}

		return previous;
	}

	// Asks the project's waivers whether this check is waived on the path.
	private boolean isPreWaivedPath(ParserPath path) {
		return project.getProjectWaivers().isPathWaived(path, this);
	}

	// A null file counts as not waived.
	private boolean isPreWaivedFile(RfFileDef file) {
		if (file == null) {
			return false;
		}

		return isPreWaivedPath(file.getParserPath());
	}

	@Override
	public void unregisterCache() {
		super.unregisterCache();

		predictOccurrences.clear();
		updateOccurrences.clear();
		skippedOccurrences.clear();
	}
}
