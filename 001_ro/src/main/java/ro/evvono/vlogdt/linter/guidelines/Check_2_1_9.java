/*
 * Reports hierarchical references that go deeper than the rule allows, by walking the
 * hierarchical-identifier trees of every named element in the project. runCheck first gathers the
 * allowed methods, adds subclass overrides of the virtual ones, and builds the library-prefixed
 * base class names. It then drives LocalNamedElementVisitor over the project, which hands each
 * non-waived, non-library element to a single LocalHidVisitor. checkHid classifies the root of
 * each reference and its first-level accesses through getHierarchicalType, and traverseAccesses
 * follows deeper levels where the connect-phase, sequence-sequencer or non-framework exceptions
 * apply. allowedElements and the prefixed names must be filled before the visit starts, and
 * beforeExecute empties the allowed set between runs.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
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
import ro.evvono.vlogdt.model.reflection.IRfNamedElementVisitor;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfLibrary;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfSuperImplicitVariable;
import ro.evvono.vlogdt.model.reflection.RfThisImplicitVariable;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

@CheckVersion("3.1")
@CheckID("XVM.2.1.9")
@CheckName("XVM.2.1.9")
@CheckLabel (labels = {
		RuleLabel.ARCHITECTURE, RuleLabel.TLM_PORT, RuleLabel.COMPONENT, RuleLabel.VERIFICATION
})
@CheckTitle("Hierarchical references cannot exceed one level")
@CheckDescription("Hierarchical references are allowed only for grabbing the handle of a child component's TLM interface.\n" +
                  "These references shall never exceed one level of hierarchy.\n" +
                  "Exception 1: In the connect phase method, environment components may use any levels of hierarchy to connect child sequencers TLM ports to other children.\n" +
                  "Exception 2: In a sequence, direct children of p_sequencer or m_sequencer can be used. These references shall never exceed one level of hierarchy children. This is required for sequencer layering."+
                  "\nHierarchical references through xvm_root are not allowed." +
                  "\n\n" +
                  "Check supports pre-waiving."
)
public class Check_2_1_9 extends OVMComplianceCheck {

    // Each pattern must match the whole full name of the enclosing function (Matcher.matches), not
    // just part of it, for checkHid to skip every reference inside that function.
    @CheckParameter(description = "Comma separated list of patterns to match the full name of methods in which to skip checking.",
                    defaultValue = "",
                    type = CheckParameterType.CSL_REGEX,
                    required = CheckParameterRequired.OPTIONAL,
                    name = "skipMethodPatterns")
    private HashSet<Pattern> methodSkipPatterns;

	// Compared against the bare name of a function called on a root-typed reference, not against
	// its full name.
	@CheckParameter(description = "Comma separated list of xvm_root API that may be accessed.",
	                defaultValue = "",
	                type = CheckParameterType.CSL_STRING,
	                required = CheckParameterRequired.OPTIONAL,
	                name = "skipRootAPICalls")
	private HashSet<String> allowedRootApis;

	// When this set is empty, allowedRootApis applies in every class. Otherwise it applies only
	// where the enclosing class full name is listed, and a reference outside any class is tested
	// as an empty class name.
	@CheckParameter(description = "Comma separated list of classes full names where xvm_root API, specified using 'skipRootAPICalls', may be accessed.",
                    defaultValue = "",
                    type = CheckParameterType.CSL_STRING,
                    required = CheckParameterRequired.OPTIONAL,
                    name = "skipRootAPICallsInClasses")
    private HashSet<String> rootApiClasses;

    // runCheck matches these against the full name of every project function to fill
    // allowedElements, and arguments passed to those calls are exempt from checking.
    @CheckParameter(description = "Comma separated list of methods full names that may be accessed.",
                    defaultValue = "",
                    type = CheckParameterType.CSL_STRING,
                    required = CheckParameterRequired.OPTIONAL,
                    name = "allowMethodCalls")
    private HashSet<String> allowedMethodCalls;

    // Budget of sequencer-to-sequencer steps for one root reference. With the default 0 the
    // sequencer branch is never taken, and such accesses go through the ordinary rules. Within one
    // checkHid loop the counter is shared by sibling accesses, while each traverseAccesses call
    // works on its own copy.
    @CheckParameter (
            description = "Defines the maximum level of hierarchical accesses for sequencers. " +
                    "All hierarchical accesses must be of a type inheriting from uvm_sequencer_base.",
            defaultValue = "0",
            type = CheckParameterType.INTEGER,
            required = CheckParameterRequired.OPTIONAL,
            name = "sequencerHierarchicalLevels"
    )
    private int sequencerHierarchicalLevels;

	// The apostrophes are doubled because MessageFormat treats a single quote as an escape, so the
	// output shows the reference between single quotes.
	private static final String rootReferenceMessage = "Hierarchical references through {0}: ''{1}''!";
	private static final String referenceMessage = "Hierarchical reference ''{0}''!";

	// Category of a reference's declared class, taken by getHierarchicalType from the nearest
	// matching framework base class in its superclass chain.
	private enum HierarchicalReferenceType {
		ROOT,      // xvm_root references
		COMPONENT, // xvm_component references
		PORT,      // xvm_port_base references
		OTHER,     // Any other hierarchical reference
		SEQUENCER  // xvm_sequencer_base references
	};

	// Set in runCheck from the project's library kind before the visit, and null until then.
	// sequenceFullName carries no package prefix, unlike the base names built with "::".
	private String connectPhaseName;
	private String connectMethodFullName;
	private String portBaseFullName;
	private String rootFullName;
	private String componentFullName;
	private String sequencerBaseFullName;
	private String sequenceFullName;

	public Check_2_1_9(OVMProject project, OVMComplianceCategory checkRoot) {
	    super(project, checkRoot);
	}

    @Override
    public void runCheck() {
        // Only functions whose exact full name is listed become allowed, so with the default empty
        // list nothing is allowed.
        for (RfNamedElement element : project.getAllFunctions()) {
            String fullName = element.getFullName();
            if (!allowedMethodCalls.contains(fullName)) {
                continue;
            }
            this.allowedElements.add(element);
        }

        Set<RfNamedElement> overrides = new HashSet<RfNamedElement>();
        // Overrides are collected only for virtual functions and for elements that are not
        // RfFunction; non-virtual allowed functions keep just themselves.
        for (RfNamedElement allowedElement: this.allowedElements) {
            // Also allow the overrides of the allowed virtual methods
            if (allowedElement instanceof RfFunction && ! ((RfFunction)allowedElement).isVirtual())  {
                continue;
            }

            RfClass element = allowedElement.getEnclosingScope(RfClass.class);
            if (element == null) {
                continue;
            }

            // A fresh searched set for each allowed element keeps collectOverrides from entering
            // the same class twice during one walk.
            HashSet<RfClass> searched = new HashSet<RfClass>();
            overrides.addAll(collectOverrides(allowedElement.getName(), searched, element));
        }
        // Overrides are added only after the loop, because adding to allowedElements while
        // iterating over it would throw ConcurrentModificationException.
        this.allowedElements.addAll(overrides);

        String pkg = OVMUtils.getPrefixedName(project.getLibraryKind(), "_pkg");
        connectPhaseName = project.getConnectPhaseMethodName();
        portBaseFullName = pkg + "::" + OVMUtils.getPrefixedName(project.getLibraryKind(), "_port_base");
        rootFullName = pkg + "::" + OVMUtils.getPrefixedName(project.getLibraryKind(), "_root");
        componentFullName = pkg + "::" + OVMUtils.getPrefixedName(project.getLibraryKind(), "_component");
        sequencerBaseFullName = pkg + "::" + OVMUtils.getPrefixedName(project.getLibraryKind(), "_sequencer_base");
        // Unlike the other names this has no package part; checkHid uses it only through
        // isSubClass.
        sequenceFullName = OVMUtils.getPrefixedName(project.getLibraryKind(), "_sequence");
        // traverseAccesses compares a call's full name with this string to accept connect() calls
        // on ports of sequencers in the connect phase.
        connectMethodFullName = portBaseFullName + ".connect";

        RfProject rfProject = project.getRfProject();
        if (rfProject == null) {
            return;
        }
        // One LocalHidVisitor serves the whole project, so its occurrence map keeps growing across
        // all elements.
        LocalHidVisitor hidVisitor = new LocalHidVisitor();
        rfProject.accept(new LocalNamedElementVisitor(rfProject, hidVisitor, this));
    }

	private final class LocalNamedElementVisitor implements IRfNamedElementVisitor {
		private final RfProject project;
		private final LocalHidVisitor hidVisitor;
		private OVMComplianceCheck check;

		private LocalNamedElementVisitor(RfProject project,
		                                 LocalHidVisitor hidVisitor,
		                                 OVMComplianceCheck check) {
			this.project = project;
			this.hidVisitor = hidVisitor;
			this.check = check;
		}

		@Override
		public boolean visit(RfNamedElement namedElement) {
			RfFileDef file = namedElement.getFile();
			if (file == null) {
				return true;
			}

			if (Check_2_1_9.this.project.getProjectWaivers().isPathWaived(file.getParserPath(), check)) {
				return true;
			}

			// Predefined elements, libraries and elements the project marks as framework code are
			// never checked.
			if (namedElement.isPredefined()
					|| namedElement instanceof RfLibrary
					|| Check_2_1_9.this.project.isOVMElement(namedElement)) {
				return true;
			}
			namedElement.visitHidObject(project, hidVisitor);
			return true;
		}
	};

	class LocalHidVisitor extends RfHidVisitor {
		/**
		 * Occurrences of hids passed as arguments to allowed calls, together with their parent
		 * hids, grouped by the visitor's parserPath. Any access whose occurrence is in the current
		 * set is skipped by checkHid and traverseAccesses.
		 */
		private Map<ParserPath, Set<HidOccurrence>> occurrencesByLevel =
				new HashMap<ParserPath, Set<HidOccurrence>>();

		/**
		 * Returns true on every path and reports only through addHits. Only root hids are handled
		 * here, and deeper links are reached through their accesses.
		 */
		public boolean checkHid(RfHid hid) {
			boolean inConnectPhase = false;
			int level = sequencerHierarchicalLevels;
			HierarchicalReferenceType parentType = HierarchicalReferenceType.OTHER;
			if (hid == null || !(holder instanceof HidHolder)) {
				return true;
			}

			if (!hid.hasAccesses()) {
				return true;
			}

			IRfScopeElement scope = ((HidHolder)holder).getScope();
			// The connect phase is detected only when the directly enclosing scope is a function
			// with the connect-phase name.
			if (scope instanceof RfFunction && scope.getName().equals(connectPhaseName)) {
			    inConnectPhase = true;
			}

            RfFunction enclosingFunction = scope.getEnclosingScope(RfFunction.class);

            if (enclosingFunction != null) {
                // skip methods whose full name matches one of the skip patterns
                boolean shouldWaive = false;
                check_for_pattern :
                for (Pattern pattern : methodSkipPatterns) {
                    if (pattern.matcher(enclosingFunction.getFullName()).matches()) {
                        shouldWaive = true;
                        break check_for_pattern;
                    }
                }
                if (shouldWaive) {
                    return true;
                }
            }

			// Only the root of a reference chain is processed; nested hids are reached through the
			// root's accesses instead.
			if (hid.getParentHid() != null) {
				return true;
			}
			IRfNamedElement element = hid.getElement();
			if (element == null) {
				return true;
			}

			// References rooted at this or super are left unchecked as a whole, including their
			// members.
			if (element instanceof RfThisImplicitVariable || element instanceof RfSuperImplicitVariable) {
				return true;
			}

			checkTimeout();

			// Only an element whose associated type resolves to a class gets a framework category;
			// anything else stays OTHER.
			if (element instanceof RfAssociatedType) {
				RfNamedElement type = LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement) element);
				if (type != null && type instanceof RfClass) {
					parentType = getHierarchicalType((RfClass) type);
				}
			}

			// Becomes true only for p_sequencer or m_sequencer typed as a sequencer inside a class
			// derived from the sequence class. It lets every first-level non-root, non-port access
			// be followed deeper instead of reported.
			boolean seqRootAccess = false;

			// Get the enclosing class
			if (parentType == HierarchicalReferenceType.SEQUENCER
				&& (element.getName().equals("p_sequencer") || element.getName().equals("m_sequencer"))) {
				RfClass enclosingClass = scope.getEnclosingScope(RfClass.class);
				if (enclosingClass != null && enclosingClass.isSubClass(sequenceFullName, true)) {
                    seqRootAccess = true;
				}
			}

			for (HidAccess access : hid.getAccesses()) {
				// Only accesses of kind 0 that carry hids are examined; other kinds are skipped
				// here and in traverseAccesses.
				if (access.getAccessKind() != 0 || access.getHids() == null) {
					continue;
				}

				for (Hid accessHid : access.getHids()) {
					if (accessHid.getElement() instanceof RfFunction) {
					    Hid parent = accessHid.getParentHid();
					    // Only calls at most one level below the root are matched against
					    // allowedElements: the hid has no parent, or its parent is itself the
					    // root.
					    if (parent == null || parent.getParentHid() == null) {
                            // Call of an allowed method ...
                            if (allowedElements.contains(accessHid.getElement())) {
                                // ... exempt its arguments from checking
                                recordArgumentOccurrences(accessHid);
                                continue;
                            }
				        }
					}
					// On a root-typed reference, every access, whether a call or not, is reported
					// unless it is an allowed root API call. Such a call returns true, which also
					// ends checking of the remaining accesses of this root. Example: with
					// skipRootAPICalls "find" and an empty class list, r.find(...) is accepted,
					// while r.top_env is reported as 'r.top_env'.
					if (parentType == HierarchicalReferenceType.ROOT) {
						// Do not allow any hierarchical xvm_root accesses
						if (accessHid.getElement() instanceof RfFunction) {
							RfFunction function = (RfFunction) accessHid.getElement();
							String functionName = function.getName();
							RfClass enclosingClass = scope.getEnclosingScope(RfClass.class);
							String fullClassName = "";
							boolean isAllowedRootAPI = false;
							if (enclosingClass != null) {
								fullClassName = enclosingClass.getFullName();
							}
							if (rootApiClasses.isEmpty() || rootApiClasses.contains(fullClassName)) {
								if (functionName != null && allowedRootApis.contains(functionName)){
									isAllowedRootAPI = true;
								}
							}

							if (isAllowedRootAPI) {
								// Allowed API: skip the rest of this reference
								return true;
							}
						}
						addHits(parserPath, (RfHid) accessHid, MessageFormat.format(rootReferenceMessage,
								OVMUtils.getPrefixedName(project.getLibraryKind(), "_root"),
								hid.getName() + "." + accessHid.getName()));
						continue;
					}

					// Don't check function calls here.
					if (accessHid instanceof RfHid && !(accessHid.getElement() instanceof RfFunction)) {
						Set<HidOccurrence> occurrences = occurrencesByLevel.get(parserPath);
						HidOccurrence occurrence = ((RfHid) accessHid).getOccurrence();
						if (occurrences != null && occurrences.contains(occurrence)) {
							continue;
						}

						HierarchicalReferenceType accessType = HierarchicalReferenceType.OTHER;
						IRfNamedElement accessElement = ((RfHid) accessHid).getElement();

						if (accessElement instanceof RfAssociatedType) {
							RfNamedElement type = LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement) accessElement);
							if (type instanceof RfClass) {
								accessType = getHierarchicalType((RfClass) type);
							}
						}

						// Example: with sequencerHierarchicalLevels 1, a sequencer s accessing a
						// sequencer member a passes, level drops to 0 and traverseAccesses
						// continues below a. A second sequencer member b of s then falls into the
						// else branch, because the loop shares level.
						if (parentType == HierarchicalReferenceType.SEQUENCER
								&& accessType == HierarchicalReferenceType.SEQUENCER
								&& level > 0) {
							level--;
							traverseAccesses(inConnectPhase, parentType, accessType, accessHid, level);
						} else {
							if (accessType == HierarchicalReferenceType.ROOT) {
								// Skip checking xvm_root API access in the classes specified by skipRootAPICallsInClasses
								// Do not allow any hierarchical xvm_root accesses
								if (accessHid.getElement() instanceof RfFunction) {
									RfFunction function = (RfFunction) accessHid.getElement();
									String functionName = function.getName();
									RfClass enclosingClass = scope.getEnclosingScope(RfClass.class);
									String fullClassName = "";
									boolean isAllowedRootAPI = false;
									if (enclosingClass != null) {
										fullClassName = enclosingClass.getFullName();
									}
									if (rootApiClasses.isEmpty() || rootApiClasses.contains(fullClassName)) {
										if (functionName != null && allowedRootApis.contains(functionName)){
											isAllowedRootAPI = true;
										}
									}
          
									if (isAllowedRootAPI) {
										// Allowed API: skip the rest of this reference
										return true;
									}
								}

								addHits(parserPath, (RfHid) accessHid, MessageFormat.format(rootReferenceMessage,
										OVMUtils.getPrefixedName(project.getLibraryKind(), "_root"),
										hid.getName() + "." + accessHid.getName()));
							} else if (accessType != HierarchicalReferenceType.PORT) {
								// Reaching here means accessType is neither ROOT nor PORT; a
								// first-level port member is neither reported nor followed.
								// Example: outside the connect phase, a COMPONENT root env with a
								// COMPONENT member agent meets none of the three conditions, so
								// env.agent is reported, whereas two OTHER types would be
								// followed.
								if ((inConnectPhase && accessHid.hasAccesses())
									|| seqRootAccess
									|| (parentType == HierarchicalReferenceType.OTHER
										&& accessType == HierarchicalReferenceType.OTHER)) {
									// Follow deeper accesses in the connect phase, from p_sequencer/m_sequencer
									// in sequences, or between non-framework objects.
									traverseAccesses(inConnectPhase, parentType, accessType, accessHid, level);
								} else {
									addHits(parserPath, (RfHid) accessHid, MessageFormat.format(referenceMessage,
										HidUtils.toNiceString(accessHid)));
								}
							}
						}
					}
				}
			}

			return true;
		}

		private void traverseAccesses(boolean inConnectPhase,
				                      HierarchicalReferenceType leftAccessType,
				                      HierarchicalReferenceType rightAccessType,
				                      Hid hid,
				                      int level) {
			// Recursion stops at calls, at hids of other kinds and at hids without accesses.
			if (hid == null
				|| !(hid instanceof RfHid)
				|| hid.getElement() instanceof RfFunction
				|| ((RfHid)hid).getAccesses() == null) {
				return;
			}

			for (HidAccess access : ((RfHid)hid).getAccesses()) {
				if (access.getAccessKind() != 0 || access.getHids() == null) {
					continue;
				}

				// Calls are examined only in the connect phase; otherwise they are skipped at
				// every depth.
				for (Hid accessHid : access.getHids()) {
					// Function calls are only followed in the connect phase.
					if (accessHid == null
						|| !(accessHid instanceof RfHid)
						   || (accessHid.getElement() instanceof RfFunction && !inConnectPhase)) {
						continue;
					}

					Set<HidOccurrence> occurrences = occurrencesByLevel.get(parserPath);
					HidOccurrence occurrence = ((RfHid) accessHid).getOccurrence();
					if (occurrences != null && occurrences.contains(occurrence)) {
						continue;
					}

					HierarchicalReferenceType accessType = HierarchicalReferenceType.OTHER;
					IRfNamedElement accessElement = ((RfHid) accessHid).getElement();
					if (accessElement instanceof RfAssociatedType) {
						RfNamedElement type = LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement) accessElement);
						if (type instanceof RfClass) {
							accessType = getHierarchicalType((RfClass) type);
						}
					}

					// Like checkHid, this exempts the arguments of an allowed call made at most
					// one level below the root.
					if (accessElement instanceof RfFunction) {
						Hid parent = accessHid.getParentHid();
						if (parent == null || parent.getParentHid() == null) {
							// Call of an allowed method ...
							if (allowedElements.contains(accessElement)) {
								// ... exempt its arguments from checking
								recordArgumentOccurrences(accessHid);
								continue;
							}
						}
					}

					// Sequencer to sequencer accesses are allowed up to the configured number of levels
					if (rightAccessType == HierarchicalReferenceType.SEQUENCER &&
							accessType == HierarchicalReferenceType.SEQUENCER && level > 0) {
						// The decrement is seen by later siblings at this depth and is passed
						// down. Both type arguments stay unchanged, so the chain keeps counting as
						// sequencer-to-sequencer.
						level--;
						traverseAccesses(inConnectPhase, leftAccessType, rightAccessType, accessHid, level);
					} else {
						// Root-typed members are reported at any depth, with none of the
						// skipRootAPICalls allowance that checkHid applies.
						if (accessType == HierarchicalReferenceType.ROOT) {
							// Do not allow any hierarchical xvm_root accesses
							addHits(parserPath, (RfHid) accessHid, MessageFormat.format(rootReferenceMessage,
									OVMUtils.getPrefixedName(project.getLibraryKind(), "_root"),
									hid.getName() + "." + accessHid.getName()));
						} else if (!inConnectPhase) {
							// Outside the connect phase, deeper levels are followed only while all
							// three types are OTHER; any framework type in the chain gets the
							// access reported.
							if (accessType == HierarchicalReferenceType.OTHER
									&& leftAccessType == HierarchicalReferenceType.OTHER
									&& rightAccessType == HierarchicalReferenceType.OTHER) {
								// Allow any hierarchical access that does not at a certain point involve any of
								// the framework base classes, thus allowing OTHER classes to have complex
								// hierarchies by themselves.
								traverseAccesses(inConnectPhase, leftAccessType, rightAccessType, accessHid, level);
							} else {
								addHits(parserPath, (RfHid) accessHid, MessageFormat.format(referenceMessage,
									HidUtils.toNiceString(accessHid)));
							}
						} else { // If in the connect phase ...
							if (accessElement instanceof RfFunction) {
								// Example: in the connect phase, for env.seqr.port.connect(...),
								// env is COMPONENT and seqr is SEQUENCER with deeper accesses, so
								// checkHid calls traverseAccesses with (COMPONENT, SEQUENCER).
								// port is PORT with accesses, so the last branch recurses with
								// (SEQUENCER, PORT). connect is then accepted if its full name
								// equals connectMethodFullName.
								if ((leftAccessType == HierarchicalReferenceType.SEQUENCER
									&& rightAccessType == HierarchicalReferenceType.PORT
									&& ((RfFunction) accessElement).getFullName().equals(connectMethodFullName))
									|| (leftAccessType == HierarchicalReferenceType.OTHER
									&& rightAccessType == HierarchicalReferenceType.OTHER)) {
									// ... allow port connect() calls on sequencers and calls
									// between non-framework objects.
									continue;
								} else {
									addHits(parserPath, (RfHid) accessHid, MessageFormat.format(referenceMessage,
										HidUtils.toNiceString(accessHid) + "()"));
								}
							} else {
								// In the connect phase, a non-call link that ends the chain is
								// reported, and one with deeper accesses is followed.
								if (!accessHid.hasAccesses()) {
									// ... report accesses that end here, follow the deeper ones.
                                    addHits(parserPath, (RfHid) accessHid, MessageFormat.format(referenceMessage,
                                            HidUtils.toNiceString(accessHid)));
								}
								else {
									// The types shift left: the old right becomes left and this
									// access becomes right, so the pair always describes the last
									// two links of the chain.
									traverseAccesses(inConnectPhase, rightAccessType, accessType, accessHid, level);
								}
							}
						}
					}
				}
			}
		}

		private void recordArgumentOccurrences(Hid hid) {
			// For every call of hid, each raw argument that is an RfHid adds its own occurrence
			// and those of all its RfHid ancestors to the set for the current parserPath. Only
			// hids checked after this recording are skipped.
			for (MethodCall call : MethodCallUtils.getMethodCalls(hid)) {
				for (IHidObject argument : call.argumentValuesMapRaw.values()) {
					if (!(argument instanceof RfHid)) {
						continue;
					}

					HidOccurrence occurrence = ((RfHid) argument).getOccurrence();
					Set<HidOccurrence> occurrences = occurrencesByLevel.get(parserPath);
					if (occurrences == null) {
						occurrences = new HashSet<HidOccurrence>();
					}
					occurrences.add(occurrence);

					Hid parentHid = ((RfHid) argument).getParentHid();
					// The walk up stops at the first parent that is not an RfHid.
					while (parentHid != null && parentHid instanceof RfHid) {
						occurrences.add(((RfHid)parentHid).getOccurrence());
						parentHid = ((RfHid)parentHid).getParentHid();
					}

					occurrencesByLevel.put(parserPath, occurrences);
				}
			}
		}

		@Override
		public boolean visit(IHidObject hidObject) {
			// Every visited hid object is cast to RfHid and passed to checkHid.
			return this.checkHid((RfHid)hidObject);
		}
	}

	// Walks up from the given class through getParent and returns the first framework base it
	// meets, so the nearest match wins. A sequencer class is therefore classed SEQUENCER when the
	// sequencer base lies below the component base in its chain. A chain with no match yields
	// OTHER.
	private HierarchicalReferenceType getHierarchicalType(RfClass type) {
		RfClass runner = type;
		HierarchicalReferenceType typeEnum;

		while (runner != null) {
			String runnerName = runner.getFullName();
			if (runnerName.equals(rootFullName)) {
				typeEnum = HierarchicalReferenceType.ROOT;
				return typeEnum;
			} else if (runnerName.equals(componentFullName)) {
				typeEnum = HierarchicalReferenceType.COMPONENT;
				return typeEnum;
			} else if (runnerName.equals(portBaseFullName)) {
				typeEnum = HierarchicalReferenceType.PORT;
				return typeEnum;
			} else if (runnerName.equals(sequencerBaseFullName)) {
				typeEnum = HierarchicalReferenceType.SEQUENCER;
				return typeEnum;
			}

			runner = runner.getParent();
		}

		return HierarchicalReferenceType.OTHER;
	}

	// collects the functions with the given name prefix from all the subclasses
	private Set<RfFunction> collectOverrides(String name, Set<RfClass> searched, RfClass element) {
		Set<RfFunction> result = new HashSet<RfFunction>();
		// The searched set is shared across the whole recursion, so a class reachable by several
		// paths is searched once.
		if (searched.contains(element)) {
			return result;
		}

		searched.add(element);

		Collection<RfClass> children = element.getChildren();
		if (children == null) {
			return result;
		}
		for (RfClass child : children) {
			RfFunction override = child.getFunctionWithPrefix(name,
			                                                  1,
			                                                  1,
			                                                  IRfNamedElement.AccessModifier.SHOW_PRIVATE);
			if (override != null) {
				result.add(override);
			}
			// Recursion depth follows the depth of the subclass tree below the starting class.
			result.addAll(collectOverrides(name, searched, child));
		}

		return result;
	}

	// Filled by runCheck and read by both visitors; it holds the listed functions plus their
	// collected overrides.
	HashSet<RfNamedElement> allowedElements = new HashSet<RfNamedElement>();

    @Override
    public void beforeExecute() {
        super.beforeExecute();
        // Clearing here keeps allowed methods from an earlier run from carrying into the next one.
        this.allowedElements.clear();
    }
}
