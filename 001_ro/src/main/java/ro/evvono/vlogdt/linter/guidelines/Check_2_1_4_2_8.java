/*
 * Reports type_id create calls in project components whose parent argument is not the expected
 * context: 'this' in components, or a sequencer for certain sequences created in tests. runCheck
 * builds two visitors and walks each component from a non-waived file with them. When
 * skipSingletonObjects is set, an assignment pass first records, in occurrencesByPath, create
 * calls stored into static fields under a guarded null check, and the main pass skips those
 * occurrences. The main pass recognises create calls with isTypeIdCreateCall and picks a rule from
 * the enclosing class and the created type. checkCreateCallArguments then judges the argument
 * bound to the formal named parent and reports through reportCreateCallArguments.
 */
package ro.evvono.vlogdt.linter.guidelines;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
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
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfSpecializedClass;
import ro.evvono.vlogdt.model.reflection.RfThisImplicitVariable;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

@CheckVersion("3.1")
@CheckID("XVM.2.1.4.2.8")
@CheckName("XVM.2.1.4.2.8")
@CheckLabel(labels = {RuleLabel.FACTORY_CREATE, RuleLabel.ARGUMENT, RuleLabel.METHOD, RuleLabel.VERIFICATION})
@CheckTitle("Create call arguments")
@CheckDescription("Use 'this' as the second argument of a create call in order to provide a proper context for factory instance overrides.\n" + //
		"Exception: Must use sequencer as the second argument when creating a non-virtual sequence in a test. The sequencer base class is xvm_sequencer.\n" + //
		"\n" + //
		"Examples:\n" + //
		"monitor = my_monitor::type_id::create(\"monitor\", null); // not allowed\n" + //
		"monitor = my_monitor::type_id::create(\"monitor\", this); // allowed\n" + //
		"\n" + //
		"uvm_sequencer sequencer;\n" + //
		"sequence = my_sequence::type_id::create(\"sequence\", this); // not allowed\n" + //
		"sequence = my_sequence::type_id::create(\"sequence\", sequencer); // allowed\n" + //
		"\n" + //
		"Implementation Notes:\n" + //
		" Only create calls from components are checked.\n" + //
		"\n" + //
		"Check supports pre-waiving.")
public class Check_2_1_4_2_8 extends OVMComplianceCheck {
	// When true, reportCreateCallArguments drops every hit for calls checked as test or sequence
	// calls. checkCreateCallArguments also accepts a reference named null as their parent.
	@CheckParameter(name = "allowSequenceCreateWithoutContext", description = "Allow tests to create a sequence without checking the context.", type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL, defaultValue = "false")
	boolean allowSequenceCreateWithoutContext;

	// When true, runCheck runs assignmentVisitor on each class before the main visitor, so create
	// calls stored into static fields are recorded and then skipped.
	@CheckParameter(name = "skipSingletonObjects", description = "Skip checking create calls that generate singleton objects.", type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL, defaultValue = "false")
	boolean skipSingletonObjects;

	// Resolved to classes in runCheck and passed on to hasParameterOfType. A specialization
	// parameter that derives from one of these classes, without being one of them, makes
	// hasVirtualSequenceBase return true.
	@CheckParameter(name = "typeParametersForVirtualSequences", description = "Comma separated list of class full names. Sequences that extend uvm_sequence with one of these classes as type parameter will be considered virtual sequences.", type = CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL, defaultValue = "uvm_pkg::uvm_sequence_item")
	Set<String> typeParametersForVirtualSequences;

	// Also resolved to classes in runCheck and empty by default. If hasVirtualSequenceBase reaches
	// a class in this set while climbing the ancestry, it returns true at once.
	@CheckParameter(name = "nonVirtualSequencesBaseClasses", description = "Comma separated list of class full names. Sequences that extend one of these classes will be considered non-virtual sequences.", type = CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL, defaultValue = "")
	Set<String> nonVirtualSequencesBaseClasses;

	public Check_2_1_4_2_8(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		Map<String, RfClass> filteredComponents = project.getAllComponents();
		if (filteredComponents == null || filteredComponents.isEmpty()) {
			return;
		}

		// Library-dependent names built from the library kind. isTypeIdCreateCall compares the
		// create method's enclosing class with pkgBase::componentRegistryBase and
		// pkgBase::objectRegistryBase.
		String objectRegistryBase = OVMUtils.buildSuffixedName(project.getLibraryKind(), "_object_registry");
		String componentRegistryBase = OVMUtils.buildSuffixedName(project.getLibraryKind(), "_component_registry");
		String pkgBase = OVMUtils.buildSuffixedName(project.getLibraryKind(), "_pkg");
		// convert values
		Set<RfClass> typeParametersForVirtualSequences = this.typeParametersForVirtualSequences.stream().map(name -> project.getRfProject().getClass(name, true)).collect(Collectors.toSet());
		Set<RfClass> nonVirtualSequencesBaseClasses = this.nonVirtualSequencesBaseClasses.stream().map(name -> project.getRfProject().getClass(name, true)).collect(Collectors.toSet());

		// we do this check to find and record all create calls that are from assignments to static fields
		// this check will run before the RfHidVisitor and we record all of the create calls found in this check
		// we will not check this create calls in the next step, as they are bundled to singleton creation
		HashMap<ParserPath, Set<HidOccurrence>> occurrencesByPath = new HashMap<>();
		// First pass. It fills occurrencesByPath, which both visitors share and which persists
		// across all classes, keyed by parser path. Its visit always returns true, so the walk
		// never stops early.
		HidOperatorVisitor assignmentVisitor = new HidOperatorVisitor(new HidOperatorQualifier[0], false) {

			@Override
			public boolean visit(HidOperator operator) {
				if (!(operator instanceof RfHidOperator)) {
					return true;
				}
				RfHidOperator rfOperator = (RfHidOperator) operator;

				// we only check for assignments
				if (!rfOperator.isAssignment()) {
					return true;
				}

				Set<IHid> rhIds = rfOperator.getRHHids(HidFlatteningOption.NONE_EXCLUDED);

				IHidObject lhOperatorHid = rfOperator.getLHValue();
				if (!(lhOperatorHid instanceof RfHid)) {
					return true;
				}
				RfHid lhHid = (RfHid) lhOperatorHid;

				// Only an assignment whose left side resolves to a static field counts as a
				// singleton store. A left side with no element counts as non-static.
				boolean isStatic = lhHid.getElement() != null && lhHid.getElement().isStorageStatic();
				if (!isStatic) {
					return true;
				}

				if (rhIds == null || rhIds.isEmpty()) {
					return true;
				}

				for (IHid hid : rhIds) {
					if (hid instanceof RfHid) {
						RfHid rfHid = (RfHid) hid;
						// An occurrence is recorded only when the right side is a type_id create
						// call and LintUtils.isGuardedNullCheck accepts it together with the
						// static target in the current scope. Other create calls are left for the
						// main pass.
						if (isTypeIdCreateCall(rfHid, pkgBase, componentRegistryBase, objectRegistryBase) && LintUtils.isGuardedNullCheck(lhHid, rfHid, scope, false, false)) {
							// Occurrences are grouped per parser path because the main visitor
							// looks them up by its own parserPath first and by occurrence second.
							occurrencesByPath.putIfAbsent(parserPath, new HashSet<HidOccurrence>());
							Set<HidOccurrence> targetHid = occurrencesByPath.get(parserPath);
							targetHid.add(rfHid.getOccurrence());
							occurrencesByPath.put(parserPath, targetHid);
						}
					}
				}
				return true;
			}

		};

		// Main pass. setHolder keeps the current holder's scope, which checkHid uses to find the
		// enclosing class. The casts assume that every holder is an RfHidHolder and every visited
		// object is an RfHid.
		RfHidVisitor hidVisitor = new RfHidVisitor() {
			private IRfNamedElement scope;

			@Override
			public void setHolder(IHidHolder holder) {
				this.scope = ((RfHidHolder) holder).getScope();
			}

			@Override
			public boolean visit(IHidObject hidObject) {
				return checkHid((RfHid) hidObject);
			}

			// Skips calls recorded by the assignment pass, then anything that is not a type_id
			// create call. Returns false when the created type has no named element or is not a
			// class, and true in every other case.
			public boolean checkHid(RfHid hid) {
				// skip create calls recorded as assignments to static fields
				if (occurrencesByPath.containsKey(parserPath) && occurrencesByPath.get(parserPath).contains(hid.getOccurrence())) {
					return true;
				}

				if (!isTypeIdCreateCall(hid, pkgBase, componentRegistryBase, objectRegistryBase)) {
					return true;
				}

				// isTypeIdCreateCall has already shown that the parent is type_id and the
				// grandparent is an RfHid. So for my_monitor::type_id::create this yields the
				// my_monitor reference.
				Hid typeHid = hid.getParentHid().getParentHid();
				IRfNamedElement element = typeHid.getElement();
				if (element == null || !(element instanceof RfNamedElement)) {
					return false;
				}
				// An associated type is replaced by the element LintUtils resolves it to before
				// the class test.
				if (element instanceof RfAssociatedType) {
					RfAssociatedType associatedType = (RfAssociatedType) element;
					element = LintUtils.resolveAssociatedElement(associatedType);
				}
				if (!(element instanceof RfClass)) {
					addHits(parserPath, hid, "Created type '" + LintUtils.describeElement((RfNamedElement) element) + "' is not a class");
					return false;
				}

				// Uses the scope itself when it is a class, and otherwise its nearest enclosing
				// class. References outside any class are not checked.
				RfClass parentScopeClass = null;
				if (scope instanceof RfClass) {
					parentScopeClass = (RfClass) scope;
				} else {
					parentScopeClass = scope.getEnclosingScope(RfClass.class);
				}
				if (parentScopeClass == null) {
					return true;
				}

				// For sequences created in test classes, a true result from hasVirtualSequenceBase
				// means the call must pass a sequencer (fromTest). Otherwise the call is checked
				// like a component call with isSequence set, so the 'this' rule applies but
				// allowSequenceCreateWithoutContext can silence it.
				if (project.testClasses.containsKey(parentScopeClass.getFullName()) && //
						project.isSequenceOrTheSequenceBaseClass((RfClass) element)) {
					if (hasVirtualSequenceBase((RfClass) element, typeParametersForVirtualSequences, nonVirtualSequencesBaseClasses)) {
						checkCreateCallArguments(parserPath, hid, true, false);
					} else {
						checkCreateCallArguments(parserPath, hid, false, true);
					}

				} else if (filteredComponents.containsKey(parentScopeClass.getFullName()) && //
						((RfClass) element).isSubClass(OVMUtils.buildSuffixedName(project.getLibraryKind(), "_component"), true)) {
					// Inside a component, only created types deriving from the library's
					// _component class are checked, and they must pass 'this'.
					checkCreateCallArguments(parserPath, hid, false, false);
				}
				return true;
			}
		};

		// The assignment pass must run on a class before the main pass so that class's
		// static-field creates are already recorded. checkTimeout is polled once per class, and
		// classes in waived files are skipped entirely.
		for (RfClass rfClass : filteredComponents.values()) {
			checkTimeout();
			if (isFileWaived(rfClass.getFile())) {
				continue;
			}
			if (skipSingletonObjects) {
				rfClass.visitHidObject(null, assignmentVisitor);
			}
			rfClass.visitHidObject(null, hidVisitor);
		}
	}

	// Matches the shape T::type_id::create. The element must be a function named create whose
	// enclosing class is the object or component registry in the library package, reached through
	// a reference named type_id that itself has an RfHid parent. Anything else returns false.
	private boolean isTypeIdCreateCall(RfHid hid, String pkgBase, String componentRegistryBase, String objectRegistryBase) {
		IRfNamedElement element = hid.getElement();
		if (!(element instanceof RfFunction)) {
			return false;
		}
		if (!element.getName().equals("create")) {
			return false;
		}
		IRfScopeElement enclosingScope = element.getEnclosingScope();
		if (enclosingScope == null || !(enclosingScope instanceof RfClass) || //
				(!((RfClass) enclosingScope).getFullName().equals(pkgBase + "::" + componentRegistryBase) && //
						!((RfClass) enclosingScope).getFullName().equals(pkgBase + "::" + objectRegistryBase))) {
			return false;
		}
		Hid typeHid = hid.getParentHid();
		if (!(typeHid instanceof RfHid) || !((RfHid) typeHid).getName().equals("type_id")) {
			return false;
		}
		Hid typeIdParentHid = typeHid.getParentHid();
		if (!(typeIdParentHid instanceof RfHid)) {
			return false;
		}

		return true;
	}

	// Handles each call that MethodCallUtils finds for the reference, judging only the argument
	// bound to the formal named parent. A call with no argument map, or with no formal named
	// parent, is reported. Breaking out of the inner loop means the parent argument was either
	// accepted or already reported.
	protected void checkCreateCallArguments(ParserPath path, RfHid hid, boolean fromTest, boolean isSequence) {
		List<MethodCall> methodCalls = MethodCallUtils.getMethodCalls(hid);
		if (methodCalls.isEmpty()) {
			return;
		}

		for (MethodCall methodCall : methodCalls) {
			if (methodCall.argumentValuesMap == null) {
				reportCreateCallArguments(path, fromTest, isSequence, methodCall);
				continue;
			}

			// Set as soon as a formal named parent is seen, whether or not its value is accepted.
			// It only catches calls that lack that formal.
			boolean parentArgumentIsValid = false;
			for (Map.Entry<IRfFieldElement, IHidObject> argumentMapEntry : methodCall.argumentValuesMapRaw.entrySet()) {
				IRfNamedElement argumentArg = argumentMapEntry.getKey();

				if (argumentArg != null && argumentArg.getName().equals("parent")) {
					parentArgumentIsValid = true;

					IHidObject argumentObj = argumentMapEntry.getValue();
					// A value that is neither a plain reference nor an access is reported. For an
					// access, its parent reference is the one judged.
					if (!(argumentObj instanceof RfHid) && !(argumentObj instanceof RfHidAccess)) {
						reportCreateCallArguments(path, fromTest, isSequence, methodCall);
						break;
					}
					Hid argumentHid = null;
					if (argumentObj instanceof RfHidAccess) {
						argumentHid = ((RfHidAccess) argumentObj).getParentHid();
					} else if (argumentObj instanceof RfHid) {
						argumentHid = (RfHid) argumentObj;
					} else {
						reportCreateCallArguments(path, fromTest, isSequence, methodCall);
						break;
					}

					IRfNamedElement argumentHidElement = argumentHid.getElement();
					// A resolved argument passes only if its element is an associated type that
					// resolves to a class. In addition, in a test that class must be a sequencer
					// according to isSequencerOrTheOVMSequencer, and outside a test the element
					// must be the implicit this variable. Every other resolved case falls through
					// to the report.
					if (argumentHidElement != null) {
						if (argumentHidElement instanceof RfAssociatedType) {
							RfNamedElement associatedTypeElement = LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement) argumentHidElement);
							if (associatedTypeElement instanceof RfClass) {
								if (fromTest) {
									if (project.sequencerClasses != null && project.isSequencerOrTheOVMSequencer((RfClass) associatedTypeElement)) {
										break;
									}
								} else {
									if (argumentHidElement instanceof RfThisImplicitVariable) {
										break;
									}
								}
							}
						}
					} else {
						// An unresolved argument passes only for test or sequence calls with
						// allowSequenceCreateWithoutContext set and a reference literally named
						// null. For example, create("seq", null) in a test with the flag on breaks
						// out with no hit.
						if ((fromTest || isSequence) && allowSequenceCreateWithoutContext) {
							if (argumentHid.getName().equals("null")) {
								break;
							}
						}
					}

					// Reached when no acceptance rule broke out of the loop.
					reportCreateCallArguments(path, fromTest, isSequence, methodCall);
				}
			}

			if (!parentArgumentIsValid) {
				reportCreateCallArguments(path, fromTest, isSequence, methodCall);
				continue;
			}

		}
	}

	// With allowSequenceCreateWithoutContext on, nothing is reported for test or sequence calls.
	// The message depends only on fromTest, so a call checked with isSequence but not fromTest
	// gets the 'this' message.
	private void reportCreateCallArguments(ParserPath path, boolean fromTest, boolean isSequence, MethodCall methodCall) {
		if (fromTest || isSequence) {
			if (allowSequenceCreateWithoutContext) {
				return;
			}
		}
		if (!fromTest) {
			addHit(path, methodCall.occurrence, "Create called from a component doesn't use 'this' as a second argument.");
		} else {
			addHit(path, methodCall.occurrence, "Create called from a test creating a sequence doesn't use a sequencer as the second argument.");
		}
	}

	// A class with no file is never treated as waived. Otherwise the project waivers decide, using
	// the file's parser path and this check.
	private boolean isFileWaived(RfFileDef file) {
		if (file == null) {
			return false;
		}
		return project.getProjectWaivers().isPathWaived(file.getParserPath(), this);
	}

	/**
	 * Checks whether the class, or one of its ancestors, is one of the given non-virtual sequence base classes,
	 * or whether a specialized class in its ancestry has a type parameter that extends one of the given types
	 * without being one of them.
	 *
	 * @param rfClass            - the class to be checked
	 * @param sequenceItemTypes  - {@link RfClass}'s used as type parameters of virtual sequences
	 * @param nonVirtualSequence - {@link RfClass}'s that are considered non virtual sequences
	 * @return true, if the class is considered a non-virtual sequence. False otherwise
	 */
	public boolean hasVirtualSequenceBase(RfClass rfClass, Set<RfClass> sequenceItemTypes, Set<RfClass> nonVirtualSequence) {
		// This test comes before the set lookup, so a class with no parent returns false even if
		// it is in nonVirtualSequence.
		if (rfClass == null || rfClass.getParent() == null) {
			return false;
		}

		if (nonVirtualSequence.contains(rfClass)) {
			return true;
		}

		// Only the first specialized class whose parent is not specialized has its parameters
		// tested, and a mismatch returns false without climbing further. For my_seq extending a
		// specialization S with a plain parent, my_seq recurses to S, and S's parameters decide
		// the result.
		if (rfClass instanceof RfSpecializedClass && !(rfClass.getParent() instanceof RfSpecializedClass)) {
			if (hasParameterOfType((RfSpecializedClass) rfClass, sequenceItemTypes)) {
				return true;
			}
		} else {
			return hasVirtualSequenceBase(rfClass.getParent(), sequenceItemTypes, nonVirtualSequence);
		}

		return false;
	}

	private boolean hasParameterOfType(RfSpecializedClass specialized, Set<RfClass> specializedFullNames) {
		// No local parameters means false.
		Collection<? extends IRfNamedElement> localParameters = specialized.getLocalParameters(256);
		if (localParameters == null) {
			return false;
		}

		for (IRfNamedElement namedElement : localParameters) {
			// Parameters without an elaborated value are skipped.
			IELParamValue paramValue = specialized.getElabConstantValue(namedElement.getName());
			if (paramValue == null) {
				continue;
			}
			IRfNamedElement paramValueElement = paramValue.getNamedElement();
			// Counts only a class that passes LintUtils.hasAncestor for some member of the set and
			// is not itself a member. With the default set, a parameter that is exactly
			// uvm_pkg::uvm_sequence_item is rejected by the inner test.
			if (paramValueElement != null && //
					paramValueElement instanceof RfClass && //
					specializedFullNames.stream().anyMatch(fullName -> LintUtils.hasAncestor((RfClass) paramValueElement, fullName))) {
				if (!specializedFullNames.stream().anyMatch(fullName -> paramValueElement.equals(fullName))) {
					return true;
				}
			}
		}

		return false;
	}
}
