/*
 * Reports identifiers that share a name with another identifier visible in the same scope, such as
 * a function local that shadows a class member or a field that repeats an inherited member.
 * runCheck walks the top-level members of every library and handles each scope-like element, and
 * each such member of an RfDuplicate group, on its own. For each scope, checkScope seeds a
 * name-to-elements map with imports and, optionally, macro names, then lets the visitor add every
 * declared element under it. Each list that holds more than one element is compared pairwise by
 * reportIfConflict, which decides which side of a pair gets the hit. The per-scope maps are
 * instance fields, so scopes are processed strictly one after another.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.DVTLinkedHashMap;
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
import ro.evvono.vlogdt.model.reflection.ExplicitImportInfo;
import ro.evvono.vlogdt.model.reflection.IRfNamedElementVisitor;
import ro.evvono.vlogdt.model.reflection.ImportInfo;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfClockingBlock;
import ro.evvono.vlogdt.model.reflection.RfCoverbin;
import ro.evvono.vlogdt.model.reflection.RfCovercross;
import ro.evvono.vlogdt.model.reflection.RfCovergroup;
import ro.evvono.vlogdt.model.reflection.RfCoverpoint;
import ro.evvono.vlogdt.model.reflection.RfCuname;
import ro.evvono.vlogdt.model.reflection.RfDuplicate;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfForwardTypedef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionCall;
import ro.evvono.vlogdt.model.reflection.RfGenerateBlock;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfLibrary;
import ro.evvono.vlogdt.model.reflection.RfModport;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfProgram;
import ro.evvono.vlogdt.model.reflection.RfResultImplicitVariable;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.parser.VlogFileInstance;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

@CheckVersion("3.1")
@CheckID("SVTB.27.10.1")
@CheckName("SVTB.27.10.1")
@CheckLabel(labels = {RuleLabel.NAME, RuleLabel.STYLING, RuleLabel.SHADOWING})
@CheckTitle("Variable names must be unique in the given scope")
@CheckDescription("All variables must be named with unique names in the given scope.\n\n"
		+ "Examples:\n"
		+ "class myclass;\n"
		+ "  int myint;\n"
		+ "  function int foo();\n"
		+ "    int myint; // not allowed\n"
		+ "  endfunction;\n"
		+ "endclass: myclass\n"
		+ "\n"
		+ "interface myiface;\n"
		+ "endinterface:myiface\n"
		+ "\n"
		+ "module moo;\n"
		+ "  myclass myclass; // allowed iff allowVariableWithTypeName is true\n"
		+ "\n"
		+ "  function void boo(int myiface); // allowed iff allowVariableWithTypeName is true\n"
		+ "  endfunction\n"
		+ "endmodule: moo\n"
		+ "\n"
		+ "Check supports pre-waiving.")
public class Check_SVTB_27_10_1 extends OVMComplianceCheck {

	@CheckParameter(name = "skipInheritedParameters", description = "When true, the rule doesn't compare class parameters with the base class parameters.", defaultValue = "false", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN)
	private boolean skipInheritedParameters;

	@CheckParameter(name = "allowVariableWithTypeName", description = "When true, the rule allows variables to have the same name as the defined types.", defaultValue = "true", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN)
	private boolean allowVariableWithTypeName;

	// Matched against RfFunction.getFullName() by exact string equality; a skipped method is not
	// recorded, but its body is still visited.
	@CheckParameter(name = "skipMethods", description = "Comma separated list of method full names for which the check will be skipped.", defaultValue = "", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.CSL_STRING)
	private Set<String> skipMethods;

	@CheckParameter(name = "skipXVMAPI", description = "When true, the rule doesn't compare variable names with variables from the XVM API.", defaultValue = "false", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN)
	private boolean skipXVMAPI;

	// Each pattern must match the whole full name of the enclosing function, because matches()
	// rather than find() is used.
	@CheckParameter(name = "skipArgumentsOfMethodsPatterns", description = "Comma separated list of method full name patterns whose arguments will be skipped.", defaultValue = "", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.CSL_REGEX)
	private Set<Pattern> skipArgumentsOfMethodsPatterns;

	@CheckParameter(name = "skipCoverpointAndCovercrossIdentifiers", description = "When true, the rule skips coverpoint and covercross identifiers.", defaultValue = "false", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN)
	private boolean skipCoverpointAndCovercrossIdentifiers;

	@CheckParameter(name = "allowActionBlocksWithLabel", description = "When true, the rule allows action blocks to have the same label.", defaultValue = "true", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN)
	private boolean allowActionBlocksWithLabel;

	@CheckParameter(name = "allowElementsWithMacroNames", description = "When true, the rule allows elements to have the same name as macro definitions.", defaultValue = "true", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN)
	private boolean allowElementsWithMacroNames;

	// Applies only to the class-hierarchy comparisons in reportIfConflict, where a private member
	// on the other side is then not reported.
	@CheckParameter(name = "allowLocalMembers", description = "When true, the rule will ignore local members from parent classes.", defaultValue = "false", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN)
	private boolean allowLocalMembers;


	public Check_SVTB_27_10_1(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	public static final Set<Class<? extends IRfNamedElement>> elementTypes = new HashSet<>();

	// Rebuilt for every scope in checkScope: each name maps to imported elements first (or to one
	// macro), then to elements in visit order, plus inherited members collected by the visitor.
	protected Map<String, List<RfNamedElement>> elementsByName = new HashMap<>();

	// Identity-based, so two distinct elements that compare equal are still tracked separately; it
	// holds the elements already reported for the name currently being compared.
	protected Set<RfNamedElement> resolvedElements = Collections.newSetFromMap(new IdentityHashMap<>());


	// Matched with getClass(), so only elements whose exact runtime class is listed start a scope;
	// instances of subclasses of these types do not.
	private static final Set<Class<? extends IRfNamedElement>> scopeElementTypes = new HashSet<>();

	static {
		scopeElementTypes.add(RfModule.class);
		scopeElementTypes.add(RfPackage.class);
		scopeElementTypes.add(RfCuname.class);
		scopeElementTypes.add(RfClass.class);
		scopeElementTypes.add(RfInterface.class);
		scopeElementTypes.add(RfProgram.class);
		scopeElementTypes.add(RfFunction.class);
	}

	// The first element brought in by an import for each name in the current package or module
	// scope; empty for every other scope kind.
	private Map<String, List<RfNamedElement>> importedElementsByName = new HashMap<>();

	// Top-level members of the library that owns the scope being checked; the visitor compares
	// each element against it before recording the element.
	private DVTLinkedHashMap<String, RfNamedElement> currentMembers;

	// Holds the names of all project types; it is built and read only when
	// allowVariableWithTypeName is true and stays null otherwise.
	private Set<String> variableNames;

	// Built and read only when allowElementsWithMacroNames is false; a later macro with an already
	// seen name replaces the earlier entry.
	private Map<String, VlogMacroInfo> macros;

	// Builds a two-line message that names the kind, name and location of both elements, with e1,
	// the element that receives the hit, listed first.
	protected String describeDuplicate(RfNamedElement e1, RfNamedElement e2) {
		String ret = "Duplicate identifier names visible in the same scope:\n ";
		ret += appendLocation(e1, LintUtils.describeElementKind(e1) + " '" + e1.getName() + "' - ");
		ret += appendLocation(e2, "\n " + LintUtils.describeElementKind(e2) + " '" + e2.getName() + "' - ");
		return ret;
	}

	// Precomputes the type-name and macro-name lookups once, then runs checkScope for each scope
	// candidate in each library. The counter c counts handled scopes and calls checkTimeout after
	// every 101 of them, so a large project can be stopped part way.
	@Override
	public void runCheck() {

		if (allowVariableWithTypeName) {
			variableNames = new HashSet<>();
			for (RfNamedElement type : project.getAllTypes()) {
				variableNames.add(type.getName());
			}
		}

		if (!allowElementsWithMacroNames) {
			macros = new HashMap<>();
			for (VlogMacroInfo macro : project.getAllMacros()) {
				macros.put(macro.getName(), macro);
			}
		}


		// Records each element of the scope under its name unless a filter skips it. Every path
		// returns true except the last line, which returns false for modports and clocking blocks.
		IRfNamedElementVisitor visitor = new IRfNamedElementVisitor() {
			@Override
			public boolean visit(RfNamedElement e) {

				// Predefined elements, and each kind in the next test, are never recorded, so they
				// can never take part in a conflict.
				if (e.isPredefined()) {
					return true;
				}

				if (e instanceof RfGenerateBlock || e instanceof RfResultImplicitVariable || e instanceof RfDuplicate || e instanceof RfStruct || e instanceof RfCoverbin || e instanceof RfFunctionCall) {
					return true;
				}

				// A covergroup declared directly in a class is skipped; a covergroup nested deeper
				// inside a class still goes on to the inheritance walk below.
				if (e instanceof RfCovergroup cgroup) {
					if (cgroup == e && cgroup.getEnclosingScope() instanceof RfClass) {
						return true;
					}
				}

				if (allowActionBlocksWithLabel && e instanceof RfActionBlock) {
					return true;
				}

				// Constructors are skipped because every class declares the same constructor name,
				// which would otherwise clash along every inheritance chain.
				if (e instanceof RfFunction f) {
					if (f.isConstructor()) {
						return true;
					}
				}

				if (e instanceof RfField f) {
					if (f.isTypeParameter()) {
						return true;
					}
				}

				if (e instanceof RfForwardTypedef) {
					return true;
				}

				// Only fields are exempt; a function or a class that shares a type name is still
				// recorded.
				if (allowVariableWithTypeName && e instanceof RfField) {
					if (variableNames.contains(e.getName())) {
						return true;
					}
				}

				// Arguments are skipped only when their direct enclosing scope is the function
				// whose full name matches one of the patterns.
				if (!skipArgumentsOfMethodsPatterns.isEmpty()) {
					if (e instanceof RfField f) {
						if (f.isArgument() && e.getEnclosingScope() instanceof RfFunction function) {
							if (matchesArgumentPattern(function.getFullName())) {
								return true;
							}
						}
					}
				}

				if (skipCoverpointAndCovercrossIdentifiers && (e instanceof RfCoverpoint || e instanceof RfCovercross)) {
					return true;
				}

				if (e instanceof RfFunction && skipMethods.contains(e.getFullName())) {
					return true;
				}

				if (skipXVMAPI && project.isOVMElement(e)) {
					return true;
				}

				// Elements without a file are never treated as waived.
				RfFileDef file = e.getFile();
				if (file != null) {
					ParserPath path = file.getParserPath();

					if (isExcludedFile(path)) {
						return true;
					}
				}

				String name = e.getName();

				// If a library-level member has this name and is a different object, the hit is
				// reported at once and e is not recorded in elementsByName. The scope element
				// itself, found under its own name, therefore passes this test.
				RfNamedElement currentMember = currentMembers.get(name);
				if (currentMember != null && currentMember != e) {
					// For a duplicate group, only the first member other than e is reported, and a
					// class that meets a forward typedef in the group is not reported.
					if (currentMember instanceof RfDuplicate) {
						for (RfNamedElement e2 : currentMember.getMembers()) {
							//interesting situation:  e can refer to a typedef class forward that is defined towards the end of the file, rather than legally match a class

							if (e != e2 && !(e instanceof RfClass && e2 instanceof RfForwardTypedef)) {
								addHit(e, describeDuplicate(e, e2));
								break;
							}

						}
					} else {
						addHit(e, describeDuplicate(e, currentMember));
					}
					return true;
				}

				// Lists are created lazily; a name already seeded by an import or a macro keeps
				// that element at index 0, and reportIfConflict relies on this.
				List<RfNamedElement> conflicts = elementsByName.get(name);
				if (conflicts == null) {
					conflicts = new ArrayList<>();
					elementsByName.put(name, conflicts);
				}


				conflicts.add(e);

				// The walk runs for fields, functions, type aliases and covergroups anywhere
				// inside a class, and for classes nested directly in a class. It adds every
				// same-named local member of each class up the parent chain, so inherited
				// conflicts end up in the same list.
				if ((e instanceof RfField || e instanceof RfFunction || e instanceof RfTypeAlias
						|| e instanceof RfCovergroup) && e.getEnclosingScope(RfClass.class) != null
						|| (e instanceof RfClass) && (e.getEnclosingScope() instanceof RfClass)) {
					// A nested class starts at its directly enclosing class. Any other element
					// starts at its nearest enclosing class, so its own class is searched too, and
					// e itself may be added again; reportIfConflict ignores a pair where both
					// entries are the same object.
					RfClass scope = e instanceof RfClass ? (RfClass) e.getEnclosingScope()
							: e.getEnclosingScope(RfClass.class);
					while (scope != null) {
						DVTLinkedHashMap<String, RfNamedElement> localMembers = scope.getLocalMembers(true);
						if (localMembers != null) {
							RfNamedElement e2 = localMembers.get(name);
							if (e2 != null) {
								if (e2 instanceof RfDuplicate) {
									conflicts.addAll(e2.getMembers());
								} else {
									conflicts.add(e2);
								}
							}
						}

						scope = scope.getParent();

						// A specialized parent is swapped for its generic class, so members are
						// looked up in the generic declaration.
						if (scope != null && scope.getGenericClass() != null) {
							scope = scope.getGenericClass();
						}

						// With skipXVMAPI set, the walk stops on the first XVM API class, so its
						// members and those of its ancestors are never collected.
						if (skipXVMAPI && scope != null && project.isOVMElement(scope)) {
							scope = null;
						}
					}
				}

				return !(e instanceof RfModport) && !(e instanceof RfClockingBlock);
			}

			/**
			 * @param fullName full name of the method
			 * @return true iff the name matches any of the skip patterns
			 */
			private boolean matchesArgumentPattern(String fullName) {
				// Returns on the first pattern that matches; with an empty set, the caller never
				// reaches this method.
				for (Pattern pattern : skipArgumentsOfMethodsPatterns) {
					if (pattern.matcher(fullName).matches()) {
						return true;
					}
				}
				return false;
			}
		};

		int c = 0;

		Collection<RfLibrary> libs = project.getRfProject().getAllLibraries();
		if (libs == null) {
			return;
		}

		for (RfLibrary lib : libs) {
			DVTLinkedHashMap<String, RfNamedElement> members = lib.getLocalMembers(true);
			if (members == null || members.isEmpty()) {
				continue;
			}
			// A top-level element is handled once, on its own or through its duplicate group,
			// because the two tests below match disjoint kinds.
			for (final RfNamedElement t : members) {
				// filter scope elements
				if (scopeElementTypes.contains(t.getClass())) {
					c++;
					checkScope(visitor, members, t);
					if (c > 100) {
						checkTimeout();
						c = 0;
					}
				}

				// check members of type:RfDuplicate
				if (t instanceof RfDuplicate) {
					for (final RfNamedElement m : t.getMembers()) {
						// filter scope elements
						if (scopeElementTypes.contains(m.getClass())) {
							c++;
							checkScope(visitor, members, m);
							if (c > 100) {
								checkTimeout();
								c = 0;
							}
						}
					}
				}
			}
		}
	}

	// Resets the shared maps, seeds them, runs the visitor over t, and then compares all elements
	// collected under each name.
	private void checkScope(IRfNamedElementVisitor visitor, DVTLinkedHashMap<String, RfNamedElement> members,
			RfNamedElement t) {
		// reset
		elementsByName = new HashMap<>();
		// Reset before the package or module test, so every other scope kind finds no imported
		// names.
		importedElementsByName = new HashMap<>();
		currentMembers = members;

		// The seeded lists are copies, so elements the visitor appends do not change
		// importedElementsByName.
		if (t instanceof RfPackage || t instanceof RfModule) {
			importedElementsByName = collectImportedNames(t);
			for (final Map.Entry<String, List<RfNamedElement>> e : importedElementsByName.entrySet()) {
				elementsByName.put(e.getKey(), new ArrayList<>(e.getValue()));
			}
		}

		// Every macro name is seeded as a single-element list. Put replaces any imported list for
		// the same name, so the macro then sits at index 0.
		if (!allowElementsWithMacroNames) {
			for (Map.Entry<String, VlogMacroInfo> entry : macros.entrySet()) {
				List<RfNamedElement> macroList = new ArrayList<>();
				macroList.add(entry.getValue());
				elementsByName.put(entry.getKey(), macroList);
			}
		}

		t.accept(project.getRfProject(), visitor);
		for (Map.Entry<String, List<RfNamedElement>> entry : elementsByName.entrySet()) {
			// Reset for every name, so a report under one name never suppresses a report under
			// another.
			resolvedElements = Collections.newSetFromMap(new IdentityHashMap<>());
			List<RfNamedElement> list = entry.getValue();
			int size = list.size();
			// A name with a single element has nothing to clash with; a list with two entries of
			// the same object still goes on to the comparison and is ignored there.
			if (size == 1) {
				continue;
			}

			for (int i = 0; i < size; i++) {
				RfNamedElement e1 = list.get(i);
				if (e1 == null) {
					continue;
				}

				for (int j = i + 1; j < size; j++) {
					RfNamedElement e2 = list.get(j);
					if (e2 == null) {
						continue;
					}

					// A true result ends the comparisons for e1, because e1 is already reported or
					// explicitly exempted; the outer loop still moves on to the next element.
					if (reportIfConflict(e1, e2)) {
						break;
					}
				}
			}
		}
	}

	/**
	 * @return true if the remaining comparisons for {@code e1} can be skipped
	 */
	private boolean reportIfConflict(RfNamedElement e1, RfNamedElement e2) {
		// The rules are tried in a fixed order, and the first one that applies decides the pair.
		// The result is true when e1 needs no further comparisons, and false when the loop should
		// go on to the next e2.
		if (e1 == e2) {
			return false;
		}
		// A class paired with its own forward typedef is no conflict and comparison goes on.
		// Paired with any other forward typedef, the rest of e1's comparisons are dropped without
		// a hit.
		if (e1 instanceof RfClass && e2 instanceof RfForwardTypedef) {
			return !e2.equals(((RfClass) e1).getTypedefDeclaration());
		}

		if (e2 instanceof RfClass && e1 instanceof RfForwardTypedef) {
			return !e1.equals(((RfClass) e2).getTypedefDeclaration());
		}

		// The test looks only at both fields being parameters, so any two parameter fields with
		// the same name are exempt, not just pairs along an inheritance chain.
		if (skipInheritedParameters) {
			if (e1 instanceof RfField && e2 instanceof RfField) {
				var p1 = ((RfField) e1).isParameter();
				var p2 = ((RfField) e2).isParameter();
				if (p1 && p2)
					return true;
			}

		}

		// Each element is reported at most once per name: an already reported e1 ends its loop,
		// and an already reported e2 is passed over.
		if (resolvedElements.contains(e1)) {
			return true;
		}
		if (resolvedElements.contains(e2)) {
			return false;
		}

		// The first imported element for the name wins, and the local element that collides with
		// it gets the hit. For example, if a module imports x and also declares x, the local x is
		// reported.
		List<RfNamedElement> imported = importedElementsByName.get(e1.getName());
		if (imported != null && imported.get(0) == e2) {
			addHit(e1, describeDuplicate(e1, e2));
			resolvedElements.add(e1);
			return true;
		}

		if (imported != null && imported.get(0) == e1) {
			addHit(e2, describeDuplicate(e2, e1));
			resolvedElements.add(e2);
			return false;
		}

		// Skip anonymous coverpoints
		if (e1 instanceof RfCoverpoint && e1.isAnonymous()) {
			return false;
		}
		if (e2 instanceof RfCoverpoint && e2.isAnonymous()) {
			return false;
		}

		// The rest of the method chooses the more deeply nested of the two elements. Scopes that
		// are libraries mark file-level declarations.
		RfNamedElement scope1 = e1.getEnclosingScope();

		boolean lib1 = false;
		if (scope1 instanceof RfLibrary) {
			lib1 = true;
		}

		RfNamedElement scope2 = e2.getEnclosingScope();

		boolean lib2 = false;
		if (scope2 instanceof RfLibrary) {
			lib2 = true;
		}

		// Two file-level declarations with the same name are both reported.
		if (lib1 && lib2) {
			addHit(e1, describeDuplicate(e1, e2));
			resolvedElements.add(e1);

			addHit(e2, describeDuplicate(e2, e1));
			resolvedElements.add(e2);
			return false;
		}

		// When only e1 is at file level, e2 is reported only if it lies in that same library.
		// Comparison with the next e2 then continues, because e1 may still clash with others.
		if (lib1) {
			if (scope1 == scope2.getEnclosingLibrary()) {
				addHit(e2, describeDuplicate(e2, e1));
				resolvedElements.add(e2);

				return false;
			}
			return false;
		} else if (lib2) {
			if (scope2 == scope1.getEnclosingLibrary()) {
				addHit(e1, describeDuplicate(e1, e2));
				resolvedElements.add(e1);

				return true;
			}
			return false;
		}

		// Two elements declared directly in the same scope are both reported, and e1 keeps being
		// compared with the rest.
		if (scope1 == scope2) {
			addHit(e1, describeDuplicate(e1, e2));
			resolvedElements.add(e1);
			addHit(e2, describeDuplicate(e2, e1));
			resolvedElements.add(e2);
			return false;
		}

		// e1 declared directly inside e2, for example a function argument that repeats its
		// function's name, is reported as the inner element.
		if (scope1 == e2) {
			addHit(e1, describeDuplicate(e1, e2));
			resolvedElements.add(e1);
			return true;
		}

		if (e1 == scope2) {
			addHit(e2, describeDuplicate(e2, e1));
			resolvedElements.add(e2);
			return false;
		}

		// Walks up from e1's scope, stopping at a library. Reaching e2 or e2's scope means e1 is
		// nested inside it. For example, x local to function f in class C, against C's field x,
		// climbs f to C, which is scope2, so the local x is reported.
		RfNamedElement temp = scope2;
		RfNamedElement outer = scope1;
		while (outer != null) {
			if (outer instanceof RfLibrary) {
				break;
			}

			if (outer == temp || outer == e2) {
				addHit(e1, describeDuplicate(e1, e2));
				resolvedElements.add(e1);

				return true;
			}

			outer = outer.getEnclosingScope();
		}

		while (temp != null) {
			if (temp instanceof RfLibrary) {
				break;
			}

			if (temp == scope1 || temp == e1) {
				addHit(e2, describeDuplicate(e2, e1));
				resolvedElements.add(e2);

				return false;
			}

			temp = temp.getEnclosingScope();
		}

		// For class-related kinds, except two functions, the hierarchy is checked. A member of a
		// subclass that repeats a member of a base class is reported on the subclass side, unless
		// allowLocalMembers is set and the base member is private.
		if ((e1 instanceof RfFunction || e1 instanceof RfField || e1 instanceof RfTypeAlias
				|| e1 instanceof RfCovergroup || e1 instanceof RfClass)
				&& (e2 instanceof RfFunction || e2 instanceof RfField || e2 instanceof RfTypeAlias
						|| e2 instanceof RfCovergroup || e2 instanceof RfClass)
				&& !(e1 instanceof RfFunction && e2 instanceof RfFunction)) {
			if ((scope1 instanceof RfClass) && (scope2 instanceof RfClass)) {
				if (!(allowLocalMembers && e2.isPrivate())
						&& ((RfClass) scope1).isSubClass((RfClass) scope2)) {
					addHit(e1, describeDuplicate(e1, e2));
					resolvedElements.add(e1);
					return true;
				} else if (!(allowLocalMembers && e1.isPrivate())
						&& ((RfClass) scope2).isSubClass((RfClass) scope1)) {
					addHit(e2, describeDuplicate(e2, e1));
					resolvedElements.add(e2);
					return false;
				}
			}

			// c1 and c2 cover elements nested below a class, such as a function local. Its nearest
			// enclosing class is tested against the class that declares the other element.
			RfClass c1 = scope1 instanceof RfClass ? (RfClass) scope1 : e1.getEnclosingScope(RfClass.class);
			RfClass c2 = scope2 instanceof RfClass ? (RfClass) scope2 : e2.getEnclosingScope(RfClass.class);

			if (c1 != null && (scope2 instanceof RfClass) && !(allowLocalMembers && e2.isPrivate())) {
				if (c1.isSubClass((RfClass) scope2)) {
					addHit(e1, describeDuplicate(e1, e2));
					resolvedElements.add(e1);
					return true;
				}
			}
			if (c2 != null && (scope1 instanceof RfClass) && !(allowLocalMembers && e1.isPrivate())) {
				if (c2.isSubClass((RfClass) scope1)) {
					addHit(e2, describeDuplicate(e2, e1));
					resolvedElements.add(e2);
					return false;
				}
			}
		}

		// Only a macro at index 0 can be e1 here. The element is reported only when the macro is
		// defined earlier in the same library: in a file with a lower index, or in the same file
		// on an earlier line.
		if (e1 instanceof VlogMacroInfo) {
			VlogMacroInfo macroInfo = (VlogMacroInfo) e1;
			VlogFileInstance fileInstance = macroInfo.getFileInstance();
			if (fileInstance != null && Objects.equals(fileInstance.getSemanticScope(), e2.getEnclosingLibrary())) {
				int fileInstanceIdx = fileInstance.getIndex();
				int e2DefFileIdx = e2.getDeclaration().getDefFile().getIndex();
				if (fileInstanceIdx < e2DefFileIdx) {
					addHit(e2, describeDuplicate(e2, e1));
					resolvedElements.add(e2);
					return true;
				} else if (fileInstanceIdx == e2DefFileIdx && macroInfo.getLine() < e2.getDeclaration().getStartLine()) {
					addHit(e2, describeDuplicate(e2, e1));
					resolvedElements.add(e2);
					return true;
				}
			}
		}

		return false;
	}

	// Maps names to the first element each import provides. Explicit imports add their single
	// element, and wildcard imports add every local member of the package. Because of putIfAbsent,
	// an earlier import of a name wins over a later one.
	private Map<String, List<RfNamedElement>> collectImportedNames(RfNamedElement t) {
		Map<String, List<RfNamedElement>> results = new HashMap<>();
		List<ImportInfo> infos = t.getAllImportDeclarations();
		for (ImportInfo info : infos) {
			if (info instanceof ExplicitImportInfo) {
				IRfNamedElement element = ((ExplicitImportInfo) info).getElement();
				if (element instanceof RfNamedElement) {
					List<RfNamedElement> namedElements = new ArrayList<>();
					namedElements.add((RfNamedElement) element);
					results.putIfAbsent(element.getName(), namedElements);
				}
			} else {
				IRfPackageElement pkg = info.getPackage();
				if (!(pkg instanceof RfPackage)) {
					continue;
				}
				DVTLinkedHashMap<String, RfNamedElement> localMembers = ((RfPackage) pkg).getLocalMembers(true);
				if (localMembers != null) {
					for (RfNamedElement e : localMembers) {
						List<RfNamedElement> namedElements = new ArrayList<>();
						namedElements.add(e);
						results.putIfAbsent(e.getName(), namedElements);
					}
				}
			}
		}
		return results;
	}

	/**
	 * @param path file path
	 * @return true if the file is waived for this check
	 */
	protected boolean isExcludedFile(ParserPath path) {
		return project.getProjectWaivers().isPathWaived(path, this);
	}

	// Also clears the per-scope name map and the reported set, so no element references are kept
	// after the check.
	@Override
	public void unregisterCache() {
		super.unregisterCache();
		elementsByName.clear();
		resolvedElements.clear();
	}
}
