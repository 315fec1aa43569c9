/*
 * Checks class constructors against a fixed shape: a public `new` with a string `name` argument,
 * plus a `parent` argument for components, that calls super.new passing them and holds no extra
 * statements unless a parameter allows them. checkConstructors walks every class in the map and
 * tests rules in a fixed order, reporting only the first failure for each class before moving on.
 * An inner visitor walks the constructor body and records flags about its super.new call, which
 * the loop reads after the visit. The statement limit can be relaxed by covergroup instantiations
 * counted by the visitor and by tracked issues of the kind that onProjectLoaded asks the project
 * to track.
 */
package ro.evvono.vlogdt.linter.guidelines;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.ConfigInfo;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfCovergroup;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfSuperImplicitVariable;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;
import ro.evvono.vlogdt.parser.ReparseInfo;
import ro.evvono.vlogdt.parser.SVTBIssues;

public abstract class AbstractConstructorCheck extends OVMComplianceCheck {

	/**
	 * When true, checkConstructors stops after the macro checks for a class, so no statement
	 * counting happens at all.
	 */
	@CheckParameter(name = "allowAdditionalStatements", type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL, description = "When true, additional statements are allowed in the constructor.", defaultValue = "false")
	protected boolean allowAdditionalStatements;

	/**
	 * When true, covergroup `new` calls found by the visitor are subtracted from the statement
	 * count, but only when the constructor has more than one statement.
	 */
	@CheckParameter(name = "allowCoverageInstantiation", type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL, description = "When true, coverage instantiations are allowed in the constructor.", defaultValue = "false")
	protected boolean allowCoverageInstantiation;

	protected AbstractConstructorCheck(OVMProject parent, OVMComplianceCategory category) {
		super(parent, category);
	}

	@Override
	public void onProjectLoaded(RfProject project) {
		// Asks for tracking of the same issue kind that countTrackedFieldUses later reads through
		// getSVTBIssuesWithKind.
		project.lintTrackP2LInfo(33);
	}

	/**
	 * Starts from the direct parent rather than the class itself and returns the first ancestor
	 * the project reports as an OVM element, or null when the chain ends without one.
	 */
	protected RfClass findAncestorClass(RfClass rfClass) {
		RfClass tmpClass = rfClass.getParent();

		while (tmpClass != null) {
			if (project.isOVMElement((RfNamedElement) tmpClass)) {
				return tmpClass;
			}
			tmpClass = tmpClass.getParent();
		}

		return null;
	}

	/**
	 * isComponent selects component rules (name and parent, no defaults) or object rules (name
	 * only, with a default). checkNumStatements enforces the one-statement limit for objects even
	 * when tracked field uses could excuse extra statements, and requireEmptyNameDefault demands
	 * that the name default be an empty string literal.
	 */
	public void checkConstructors(Map<String, RfClass> classesMap, boolean isComponent, boolean checkNumStatements,
			boolean requireEmptyNameDefault) {
		if (classesMap == null || classesMap.isEmpty()) {
			return;
		}

		// Expected declared type of a component's `parent` argument, built from the library kind
		// of the project.
		String componentType = OVMUtils.getPrefixedTypeName(project.getLibraryKind(), "_component");

		for (RfClass rfClass : classesMap.values()) {
			String className = "'" + ((RfNamedElement) rfClass).getName() + "'";

			checkTimeout();

			if (isExcludedFile(rfClass.getFile())) {
				continue;
			}

			// A predefined constructor is treated the same as a missing one, since the class then
			// has no `new` of its own to inspect.
			RfFunction newFunc = rfClass.getConstructorWithPrefix("new", 1, 1,
					IRfNamedElement.AccessModifier.SHOW_PUBLIC);
			if (newFunc == null || newFunc instanceof RfPredefinedFunction) {
				// With no user constructor there is no constructor path, so the waiver is looked
				// up on the class declaration instead.
				if (project.getProjectWaivers().isPathWaived(rfClass.getDeclaration().getParserPath(), this)) {
					continue;
				}

				addHit(rfClass, className + " constructor is missing!");
				continue;
			}

			if (project.getProjectWaivers().isPathWaived(newFunc.getDeclaration().getParserPath(), this)) {
				continue;
			}

			List fields = newFunc.getArgumentsWithPrefix("", 2);
			if (fields == null || fields.isEmpty()) {
				addHit(newFunc, className + " constructor doesn't have any arguments!");
				continue;
			}

			// Because && binds tighter than ||, this reads as two separate limits: a component
			// with (name, parent, extra) has 3 > 2 and fails, and an object with (name, parent)
			// has 2 > 1 and fails.
			if (isComponent && fields.size() > 2 || !isComponent && fields.size() > 1) {
				addHit(newFunc, className + " constructor has more arguments than requested!");
				continue;
			}

			RfField nameField = newFunc.getArgumentWithPrefix("name", 1);
			if (nameField == null) {
				addHit(newFunc, className + " constructor doesn't have an argument called 'name'!");
				continue;
			}

			// An argument whose data type is unknown (null) is not reported here.
			if (nameField.getDataType() != null && !"string".equals(nameField.getDataType().getType())) {
				addHit(newFunc, className + " constructor's 'name' argument is not of type string!");
				continue;
			}

			if (!isComponent) {
				// Objects must give `name` a default; with requireEmptyNameDefault the default
				// text must be exactly the two-quote literal, so a default of "obj" is reported.
				if (nameField.getInitialValue(false) == null) {
					addHit(nameField, className + " constructor's 'name' argument is not initialized!");
					continue;
				} else if (requireEmptyNameDefault && !nameField.getInitialValue(false).equals("\"\"")) {
					addHit(nameField, className + " constructor's 'name' argument should be an empty string!");
					continue;
				}
			}

			if (isComponent) {
				List parentFields = newFunc.getArgumentsWithPrefix("parent", 1);
				if (parentFields == null || parentFields.isEmpty()) {
					addHit(newFunc, className + " constructor doesn't have an argument called 'parent'!");
					continue;
				}
				RfField parentField = (RfField) parentFields.get(0);

				// Compares the declared type name text with componentType.
				if (!componentType.equals(parentField.getDataType().getType())) {
					addHit(newFunc, className + " constructor's 'parent' argument is not of type " + componentType + "!");
					continue;
				}

				boolean foundInitialized = false;
				// Component arguments must have no defaults; only the first initialized argument
				// is reported.
				for (RfField tmpField : (List<RfField>) fields) {
					if (tmpField.getInitialValue(false) != null) {
						foundInitialized = true;
						addHit(tmpField,
								className + " constructor's argument '" + tmpField.getName() + "' should not have been initialized!");
						break;
					}
				}
				if (foundInitialized) {
					continue;
				}
			}

			// The flags below are read in the same order the visitor sets them, so the first false
			// flag names the earliest rule the super.new call breaks.
			LocalRfHidVisitor visitor = new LocalRfHidVisitor(isComponent, rfClass, this);
			newFunc.visitHidObject(project.getRfProject(), visitor);

			if (!visitor.superNewCalled) {
				addHit(newFunc, className + " constructor doesn't call super.new()!");
				continue;
			}

			// Hits default to the constructor's line and move to the last recorded super.new
			// occurrence when there is one, carrying that occurrence's reparse info.
			ParserPath path = newFunc.getFile().getParserPath();
			int line = newFunc.getLine();
			ReparseInfo info = null;

			if (visitor.lastOccurrence != null) {
				line = visitor.lastOccurrence.getLine();
				if (visitor.lastOccurrence.getReparseInfo() instanceof ReparseInfo) {
					info = (ReparseInfo) visitor.lastOccurrence.getReparseInfo();
				}
			}

			if (!visitor.superNewHasArguments) {
				addHit(path, line, className + " constructor's super.new() call doesn't pass any argument!", info);
				continue;
			}

			if (!visitor.argumentCountOk) {
				addHit(path, line, className + " constructor's super.new() call passes more arguments than requested!", info);
				continue;
			}

			if (!visitor.passesName) {
				addHit(path, line, className + " constructor's super.new() call doesn't pass 'name' as first argument!", info);
				continue;
			}

			if (isComponent && !visitor.passesParent) {
				addHit(path, line, className + " constructor's super.new() call doesn't pass 'parent' as second argument!", info);
				continue;
			}

			// A non-zero reparse stack means the constructor itself came from a macro expansion.
			int reparseDepth = LintUtils.getReparseStackSize((RfNamedElement) newFunc);
			if (reparseDepth > 0) {
				addHit(newFunc, className + " constructor is defined through a macro!");
				continue;
			}

			if (info != null) {
				// A call whose reparse stack is deeper than the constructor's was itself produced
				// by a macro; for example, constructor depth 0 and call depth 1 gives a hit.
				if (reparseDepth < info.getReparseStackSize()) {
					addHit(path, line, className + " constructor's super.new() is called through a macro!", info);
					continue;
				}
			}

			if (allowAdditionalStatements) {
				continue;
			}

			// For example, 3 statements with allowCoverageInstantiation and 2 covergroup
			// instantiations leaves 1, which then passes the limit below.
			int numStatements = newFunc.getStatementNo();
			if (allowCoverageInstantiation && numStatements > 1) {
				numStatements -= visitor.coverageInstantiations;
			}

			// Coverage collector classes skip the general rule: because the count cannot be
			// negative, they are reported only when no covergroup instantiation was seen and more
			// than one statement remains.
			if (project.coverageCollectorClasses.containsKey(rfClass.getFullName())) {
				if (visitor.coverageInstantiations <= 0 && numStatements > visitor.coverageInstantiations + 1) {
					addHit(newFunc, className + " constructor has more statements than requested!");
				}
				continue;
			}

			// super.new is the one statement allowed; for objects without checkNumStatements, each
			// tracked use of a class field allows one more, so 3 statements with 2 such uses gives
			// 3 > 3, which is false, and nothing is reported.
			if (numStatements > 1) {
				if (isComponent || checkNumStatements) {
					addHit(newFunc, className + " constructor has more statements than requested!");
				} else {
					if (numStatements > countTrackedFieldUses(rfClass, newFunc) + 1) {
						addHit(newFunc, className + " constructor has more statements than requested!");
					}
				}
			}
		}
	}

	public void checkConstructors(Map<String, RfClass> classesMap, boolean isComponent, boolean checkNumStatements) {
		// Keeps the name default unrestricted beyond being present.
		checkConstructors(classesMap, isComponent, checkNumStatements, false);
	}

	/**
	 * Counts the tracked issues inside the constructor that refer to a field
	 * of the class.
	 *
	 * @param rfClass      The class to look inside for tracked fields.
	 * @param constructor  The constructor to look inside for tracked issues.
	 * @return How many tracked issues refer to a field of the class.
	 */
	private int countTrackedFieldUses(RfClass rfClass, RfFunction constructor) {
		int usageCount = 0;

		// Only issues recorded for the constructor's own file can count, so every other path in
		// the map is skipped.
		ParserPath constructorPath = constructor.getFile().getParserPath();

		Map<ParserPath, List<SVTBIssues>> allIssues = project.getSVTBIssuesWithKind(33);
		for (ParserPath path : allIssues.keySet()) {
			if (!constructorPath.equals(path)) {
				continue;
			}

			RfFileDef fileDef = project.getRfProject().getFileDefUsingParserPath(path);
			if (fileDef == null) {
				continue;
			}

			List<SVTBIssues> issues = allIssues.get(path);
			if (issues == null || issues.isEmpty()) {
				continue;
			}

			for (SVTBIssues issue : issues) {
				// The scope at the issue offset maps each issue to its enclosing named element,
				// which drops issues that belong to other methods in the same file.
				RfNamedElement namedEl = fileDef.getScope(issue.getOffset(), true).getNamedElement();
				if (namedEl == null || !namedEl.equals(constructor)) {
					continue;
				}

				// The issue text is cut to its base name and split at trailing brackets; it counts
				// only when the split yields two parts and the first part matches a field of the
				// class.
				String[] names = LintUtils.splitTrailingBrackets(getBaseName(issue.getInfo()));
				if (names != null && names.length == 2) {
					List fields = rfClass.getFieldsWithPrefix(names[0], 2, 1,
							IRfNamedElement.AccessModifier.SHOW_PRIVATE);
					if (fields != null && !fields.isEmpty()) {
						usageCount++;
					}
				}
			}
		}

		return usageCount;
	}

	/**
	 * Returns the part of the name before the first '.' that is not inside
	 * brackets.
	 */
	private String getBaseName(String issueInfo) {
		String name = issueInfo;
		if (!name.contains(".")) {
			return name;
		}

		// Bracket depth is tracked so that dots inside an index are skipped: for "a[b.c].d" the
		// first dot is at depth 1 and ignored, and the result is "a[b.c]"; with no dot at depth
		// zero the whole name is returned.
		int hierIndex = 0;
		int brackets = 0;
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			switch (c) {
			case '.':
				if (brackets == 0) {
					return name.substring(0, i);
				}
				break;

			case '[':
				brackets++;
				break;

			case ']':
				brackets--;
				break;
			}
		}

		return name;
	}

	private boolean isExcludedFile(RfFileDef fileDef) {
		// A class without a file is never excluded; otherwise the waiver lookup is made on the
		// file's path.
		if (fileDef == null) {
			return false;
		}

		return project.getProjectWaivers().isPathWaived(fileDef.getParserPath(), this);
	}

	/**
	 * All flags start false and each is set only after the earlier ones in the same call have been
	 * set, so a false flag means the visit never got past that stage.
	 */
	private final class LocalRfHidVisitor extends RfHidVisitor {
		private final boolean expectParent;
		public boolean superNewCalled;
		public boolean superNewHasArguments;
		public boolean argumentCountOk;
		public boolean passesName;
		public boolean passesParent;
		public int coverageInstantiations;

		private HidOccurrence lastOccurrence;
		private RfClass checkedClass;
		private OVMComplianceCheck owner;

		private LocalRfHidVisitor(boolean expectParent, RfClass checkedClass, OVMComplianceCheck owner) {
			this.expectParent = expectParent;
			this.superNewCalled = false;
			this.superNewHasArguments = false;
			this.argumentCountOk = false;
			this.passesName = false;
			this.passesParent = false;
			this.lastOccurrence = null;
			this.checkedClass = checkedClass;
			this.owner = owner;
			this.coverageInstantiations = 0;
		}

		@Override
		public boolean visit(IHidObject obj) {
			return processHid((RfHid) obj);
		}

		public boolean processHid(RfHid hid) {
			RfField extendsField = checkedClass.getExtendedParameter();
			// When the class extends a type parameter, an unresolved `new` is resolved on a deep
			// copy of its ancestor hid so the original hid is left unchanged, and that copy is
			// then visited with this same visitor.
			if (extendsField != null && extendsField.isTypeParameter() && hid.getName().equals("new") && hid.getElement() == null) {
				RfHid ancHid = (RfHid) hid.getAncestorHid().deepCopy();
				ConfigInfo cfi = new ConfigInfo(false, project.getRfProject(), null, true, null);
				try {
					ancHid.resolve(cfi, new Object2ObjectOpenHashMap<>(), checkedClass, checkedClass, parserPath, RfTypesResolver.forProject(checkedClass, project.getRfProject(), 6), null, (byte) 3, true, false);

				} catch (BuildCancelException e) {
					project.notifyCheckException(owner, e);
					DVTLogger.INSTANCE.logError(e);
				}

				ancHid.visitHidObject(project.getRfProject(), this);
				// Returning false stops the walk into the unresolved original.
				return false;
			}

			// Returning true keeps the walk going past anything that is not a call to `new`.
			if (!hid.isMethodCall(false)) {
				return true;
			}

			if (!hid.getName().equals("new")) {
				return true;
			}

			// Covergroup instantiations are counted before the super check, so every `new` call,
			// not only super.new, can add to the count.
			countCoverageCall(hid);

			Hid parentHid = hid.getParentHid();
			if (!(parentHid instanceof RfHid)) {
				return true;
			}

			// Only a `new` whose prefix resolves to the implicit super variable counts as
			// super.new.
			if (!(parentHid.getElement() instanceof RfSuperImplicitVariable)) {
				return true;
			}

			this.superNewCalled = true;

			// When several call records exist, lastOccurrence holds the last one seen; an early
			// return leaves every later flag false.
			for (MethodCall mc : MethodCallUtils.getMethodCalls(hid)) {
				this.lastOccurrence = mc.occurrence;
				if (mc.argumentValuesMapRaw == null || mc.argumentValuesMapRaw.isEmpty()) {
					return true;
				}
				this.superNewHasArguments = true;

				Map<?, ?> arguments = mc.argumentValuesMapRaw;

				// Uses the same argument limits as the constructor declaration check.
				if (expectParent && arguments.size() > 2 || !expectParent && arguments.size() > 1) {
					return true;
				}
				this.argumentCountOk = true;

				for (Map.Entry<?, ?> entry : arguments.entrySet()) {
					IHidObject hidObj = (IHidObject) entry.getValue();
					if (!(hidObj instanceof RfHid)) {
						continue;
					}
					RfHid tmpHid = (RfHid) hidObj;

					// An actual argument counts only when it resolves directly to a formal
					// argument of the function; expressions and class fields are skipped.
					IRfNamedElement el = tmpHid.getElement();
					if (!(el instanceof RfField)) {
						continue;
					}
					RfField tmpField = (RfField) el;

					if (!tmpField.isArgument()) {
						continue;
					}

					if (el.getName().equals("name")) {
						this.passesName = true;
						continue;
					} else if (expectParent && el.getName().equals("parent")) {
						this.passesParent = true;
					}
				}
			}

			return true;
		}

		private void countCoverageCall(RfHid hid) {
			// Counts a call only when it resolves to a function whose enclosing scope is a
			// covergroup.
			IRfNamedElement namedEl = hid.getElement();
			if (!(namedEl instanceof RfFunction)) {
				return;
			}

			RfFunction functionEl = (RfFunction) namedEl;
			if (!(functionEl.getEnclosingScope() instanceof RfCovergroup)) {
				return;
			}

			coverageInstantiations++;
		}
	}
}
