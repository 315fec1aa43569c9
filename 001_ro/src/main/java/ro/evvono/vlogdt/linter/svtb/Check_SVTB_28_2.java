/*
 * Reports variable declarations whose enclosing scope is not among the configured allowedScopes.
 * runCheck passes a visitor over the project's named elements. An element that is itself an
 * accepted scope is passed over. For any other element, its field members are reported, except
 * parameters, arguments, coverpoints, embedded covergroup fields and modport ports. For a block
 * element, the visitor first climbs the enclosing scopes, so a block nested in an accepted scope
 * is left alone, and the first scope-type container it meets names the scope in the message.
 * validateParameters flags any configured name outside KNOWN_SCOPES as a configuration error.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Collection;
import java.util.HashSet;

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
import ro.evvono.vlogdt.model.reflection.RfAbstractBlock;
import ro.evvono.vlogdt.model.reflection.RfChecker;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfLibrary;
import ro.evvono.vlogdt.model.reflection.RfModportPort;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfProgram;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfStruct;

@CheckVersion("20.1.2")
@CheckID("SVTB.28.2")
@CheckName("SVTB.28.2")
@CheckLabel(labels = { RuleLabel.GLOBAL, RuleLabel.FIELD })
@CheckTitle("Variables should be declared only in specified scopes")
@CheckDescription("Variables can only be declared in the scopes specified by <allowedScopes>."
		+ "\n\nExamples:\n"
		+ "class my_class;\n"
		+ "\tint a; // allowed\n"
		+ "endclass\n\n"

		+ "function void foo();\n"
		+ "\tint b; // allowed\n"
		+ "endfunction\n\n"

		+ "int x; // not allowed, global scope"
		+ "\n\nCheck supports pre-waiving.")
public class Check_SVTB_28_2 extends OVMComplianceCheck {

	// Filled from the comma separated parameter. The default leaves out library, so field members
	// of a library element are reported unless library is listed. isAllowedScope consults this set
	// for each visited element and for each enclosing scope of a block.
	@CheckParameter(type = CheckParameterType.CSL_STRING, defaultValue = "checker, class, constructor, function, interface, module, package, program, task", description = "Comma separated list of scopes where variables can be declared: checker, class, constructor, function, interface, library, module, package, program and task.", name = "allowedScopes", required = CheckParameterRequired.OPTIONAL)
	private HashSet<String> allowedScopes;


	// Every name accepted for allowedScopes; validateParameters checks each configured entry
	// against it.
	private static HashSet<String> KNOWN_SCOPES = new HashSet<>();
	// Element classes that stop the upward walk from a block and become the scope named in the
	// message. Membership is tested on the exact runtime class, so a subclass of a listed type
	// does not match. Constructors need no entry because they are RfFunction elements told apart
	// by isConstructor.
	private static HashSet<Class<? extends RfNamedElement>> SCOPE_TYPES;
	private static final String SCOPE_CHECKER = "checker";
	private static final String SCOPE_CLASS = "class";
	private static final String SCOPE_CONSTRUCTOR = "constructor";
	private static final String SCOPE_FUNCTION = "function";
	private static final String SCOPE_INTERFACE = "interface";
	private static final String SCOPE_LIBRARY = "library";
	private static final String SCOPE_MODULE = "module";
	private static final String SCOPE_PACKAGE = "package";
	private static final String SCOPE_PROGRAM = "program";
	private static final String SCOPE_TASK = "task";
	static {
		KNOWN_SCOPES.add(SCOPE_CHECKER);
		KNOWN_SCOPES.add(SCOPE_CLASS);
		KNOWN_SCOPES.add(SCOPE_CONSTRUCTOR);
		KNOWN_SCOPES.add(SCOPE_FUNCTION);
		KNOWN_SCOPES.add(SCOPE_INTERFACE);
		KNOWN_SCOPES.add(SCOPE_LIBRARY);
		KNOWN_SCOPES.add(SCOPE_MODULE);
		KNOWN_SCOPES.add(SCOPE_PACKAGE);
		KNOWN_SCOPES.add(SCOPE_PROGRAM);
		KNOWN_SCOPES.add(SCOPE_TASK);

		SCOPE_TYPES = new HashSet<>();
		SCOPE_TYPES.add(RfChecker.class);
		SCOPE_TYPES.add(RfClass.class);
		SCOPE_TYPES.add(RfFunction.class);
		// constructor handled differently
		SCOPE_TYPES.add(RfInterface.class);
		SCOPE_TYPES.add(RfLibrary.class);
		SCOPE_TYPES.add(RfModule.class);
		SCOPE_TYPES.add(RfPackage.class);
		SCOPE_TYPES.add(RfProgram.class);
	}

	public Check_SVTB_28_2(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void validateParameters() {
		super.validateParameters();
		// An unknown name is only flagged here; in isAllowedScope it matches nothing, so it never
		// widens the accepted scopes.
		for (String scope : allowedScopes) {
			if (!KNOWN_SCOPES.contains(scope)) {
				addConfigError("'" + scope + "' is not allowed as parameter!", true);
			}
		}
	}


	@Override
	public void runCheck() {
		RfProject rfProject = project.getRfProject();
		rfProject.accept(new IRfNamedElementVisitor() {

			@Override
			public boolean visit(RfNamedElement element) {
				// Elements whose file is waived produce no hits.
				if (isWaivedFile(element.getFile())) {
					return true;
				}
				// An element that is itself an accepted scope, including any field or struct, has
				// its members accepted without inspection.
				if (isAllowedScope(element)) {
					return true;
				}
				checkTimeout();

				// Scope named in hit messages. It stays null unless the block walk below stops at
				// a scope-type container, and it falls back to the visited element itself when a
				// field is reported.
				RfNamedElement foundScopeHit = null;

				// A block inherits acceptance from its containers: the walk returns as soon as an
				// enclosing scope is accepted, but stops at the first scope-type container that is
				// not. For example, take a block inside a task whose runtime class is RfFunction,
				// with task missing from allowedScopes. The walk stops at that task, and the
				// block's fields are reported as not to be declared in it.
				if (element instanceof RfAbstractBlock) {
					RfNamedElement scope = element.getEnclosingScope();
					while (scope != null) {
						if (isAllowedScope(scope)) {
							return true;
						}
						if (foundScopeHit == null && isScopeType(scope)) {
							foundScopeHit = scope;
							break;
						}
						scope = scope.getEnclosingScope();
					}
				}

				// Elements without members have nothing to report.
				Collection<RfNamedElement> fields = element.getMembers();
				if (fields == null || fields.isEmpty()) {
					return true;
				}

				// found a scope that should not contain fields
				for (RfNamedElement el : fields) {
					if (el instanceof RfField) {
						RfField field = (RfField) el;
						// Type parameters, parameters, arguments, coverpoints, fields from
						// embedded covergroups and modport ports are skipped, so only the
						// remaining fields are reported.
						if (field.isTypeParameter() || field.isParameter() || field.isArgument() || field.isCoverpoint() || field.isFromEmbeddedCovergroupDef() || field instanceof RfModportPort) {
							continue;
						}

						if (foundScopeHit == null) {
							foundScopeHit = element;	// use current scope in the message
						}

						// Falls back to the generic message when the scope has no description
						// text; otherwise the message names the kind of scope.
						String scopeHitType = LintUtils.describeElement(foundScopeHit);
						if(scopeHitType == null || scopeHitType.isEmpty()) {
							addHit(el, "Variable '" + el.getFullName() + "' is not declared in an allowed scope!");
						} else {
							addHit(el, "Variable '" + el.getFullName() + "' should not be declared in " + LintUtils.describeElement(foundScopeHit) + "!");
						}
					}
				}
				return true;
			}

			// Compares the exact class object, whereas isAllowedScope uses instanceof and so also
			// accepts subclasses.
			private boolean isScopeType(RfNamedElement element) {
				if (element == null) {
					return false;
				}
				return SCOPE_TYPES.contains(element.getClass());
			}

			// Fields and structs are accepted whatever the configuration, so the visitor never
			// reports their members. Every other kind is accepted only when its name is listed in
			// allowedScopes. An RfFunction is split by isConstructor, isFunction and isTask, so
			// with only function listed, a task is not accepted.
			private boolean isAllowedScope(RfNamedElement element) {
				if (element instanceof RfField) {
					return true;
				}

				if (element instanceof RfStruct) {
					return true;
				}

				if (allowedScopes.contains(SCOPE_CHECKER) && element instanceof RfChecker) {
					return true;
				}
				if (allowedScopes.contains(SCOPE_CLASS) && element instanceof RfClass) {
					return true;
				}
				if (allowedScopes.contains(SCOPE_INTERFACE) && element instanceof RfInterface) {
					return true;
				}
				if (allowedScopes.contains(SCOPE_LIBRARY) && element instanceof RfLibrary) {
					return true;
				}
				if (allowedScopes.contains(SCOPE_MODULE) && element instanceof RfModule) {
					return true;
				}
				if (allowedScopes.contains(SCOPE_PACKAGE) && element instanceof RfPackage) {
					return true;
				}
				if (allowedScopes.contains(SCOPE_PROGRAM) && element instanceof RfProgram) {
					return true;
				}

				// separate types for function
				if (element instanceof RfFunction) {
					RfFunction function = (RfFunction) element;
					if (allowedScopes.contains(SCOPE_CONSTRUCTOR) && function.isConstructor()) {
						return true;
					}
					if (allowedScopes.contains(SCOPE_FUNCTION) && function.isFunction()) {
						return true;
					}
					if (allowedScopes.contains(SCOPE_TASK) && function.isTask()) {
						return true;
					}
				}

				return false;
			}

		});
	}


	// A null file counts as not waived, so elements without a file are still checked; otherwise
	// the project waivers decide from the file's parser path for this check.
	private boolean isWaivedFile(RfFileDef file) {
		if (file == null) {
			return false;
		}
		return project.getProjectWaivers().isPathWaived(file.getParserPath(), this);
	}

}
