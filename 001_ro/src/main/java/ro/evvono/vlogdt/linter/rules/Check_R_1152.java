package ro.evvono.vlogdt.linter.rules;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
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
import ro.evvono.vlogdt.model.reflection.ImportInfo;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfResultImplicitVariable;
import ro.evvono.vlogdt.model.reflection.RfSpecializedClass;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedField;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

/**
 * Checks for imports of specific packages
 *
 */
@CheckVersion("22.1.22")
@CheckID("R.1152")
@CheckName("R.1152")
@CheckLabel(labels = {RuleLabel.BANNED_API, RuleLabel.PACKAGE, RuleLabel.IMPORT})
@CheckTitle("Banned packages")
@CheckDescription("This check flags the imports of the <packageNames> packages.\n\n" + "Check supports pre-waiving.")
public class Check_R_1152 extends OVMComplianceCheck {

	// Parsed from a comma separated list; with the empty default the set is empty and runCheck
	// returns at once.
	@CheckParameter(name = "packageNames", type = CheckParameterType.CSL_STRING, defaultValue = "", description = "Comma separated list of package names.", required = CheckParameterRequired.OPTIONAL)
	private HashSet<String> bannedPackages;

	// Off by default, so only import statements are reported unless this is enabled.
	@CheckParameter(name = "checkPackageUsages", type = CheckParameterType.BOOLEAN, defaultValue = "false", description = "When true, usages of types declared in the banned packages are also checked.", required = CheckParameterRequired.OPTIONAL)
	private boolean checkPackageUsages;

	/**
	 * Constructor
	 * 
	 * @param project
	 * @param category
	 */
	public Check_R_1152(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	/**
	 * Method executing the check job
	 */
	@Override
	public void runCheck() {
		// With no banned packages neither import checks nor usage checks can produce a hit.
		if (bannedPackages.isEmpty())
			return;

		/* Check package imports */
		project.getRfProject().accept(element -> {

			/* Ignore waived files */
			if (element.getDeclaration() != null && project.getProjectWaivers().isPathWaived(element.getDeclaration().getParserPath(), this))
				return true;

			/* Get all import declarations */
			List<ImportInfo> allImports = element.getAllImportDeclarations();
			if (allImports == null || allImports.isEmpty())
				return true;

			/* Update the counter for per-file number of performed checks */
			checkTimeout();

			/* Iterate through all imports */
			for (ImportInfo importInfo : allImports) {

				/* Get package element */
				IRfPackageElement pkgElement = importInfo.getPackage();

				/* Check if the import is of a banned package */
				if(bannedPackages.contains(pkgElement.getName())) {
					// The hit is placed on the import line, not on the element that contains the
					// import.
					addHit(importInfo.getParserPath(), importInfo.getLine(), "Illegal package import for '" + pkgElement.getName() + "'!", null);
				}

			}

			return true;
		});

		// Usage checks run only after all import checks, and only when the parameter is enabled.
		if (!checkPackageUsages)
			return;

		/* Visit all the elements and identify types from the banned packages */
		LocalNamedElementVisitor neVisitor = new LocalNamedElementVisitor();
		// The declaration pass reports class parents and declared types that come from banned
		// packages.
		project.getRfProject().accept(null, neVisitor);

		/* Visit all hid elements and take decision based on hid found */
		HidVisitor hidVisitor = new HidVisitor();
		// The hid pass reports every reference to an element from a banned package, so one usage
		// can be reported by both passes.
		project.getRfProject().visitHidObject(null, hidVisitor);
	}

	/*!
	 * Checks for type usages that are from the <bannedPackages>
	 */
	class LocalNamedElementVisitor implements IRfNamedElementVisitor {

		/**
		 * Always returns true so that the visit covers the whole project.
		 */
		@Override
		public boolean visit(RfNamedElement neElement) {

			/* Ignore waived definitions */
			if (isWaived(neElement.getDeclaration()))
				return true;

			/* Ignore elements that are not declared explicitly in the code */
			if (neElement instanceof RfPredefinedFunction)
				return true;
			// Predefined members and implicit result variables have no explicit declaration, so
			// they are not reported.
			if (neElement instanceof RfPredefinedField)
				return true;
			if (neElement instanceof RfResultImplicitVariable)
				return true;

			/* Update the counter for per-file number of performed checks */
			checkTimeout();

			/* Get the package of the current element */
			RfPackage neeElementPackage = neElement.getEnclosingPackage();
			// Elements declared inside a banned package are not reported again; their package is
			// already flagged where it is imported.
			if (neeElementPackage != null && bannedPackages.contains(neeElementPackage.getName())) {
				/* The element is already part of a banned package, reported as an import usage */
				return true;
			}

			// Classes are checked only through their parent class and interfaces, never through an
			// associated type.
			if (neElement instanceof RfClass) {
				RfClass rfClass = (RfClass) neElement;

				/* Get the list of parents of the current class */
				Set<RfClass> parents = new HashSet<RfClass>();

				// A set merges the parent class and the interfaces, so a class listed as both is
				// reported once.
				List<RfClass> parentInterfaces = rfClass.getParentInterfaces();
				if (parentInterfaces != null)
					parents.addAll(parentInterfaces);

				RfClass parent = rfClass.getParent();
				if (parent != null)
					parents.add(parent);

				/* Check each parent from the list */
				for (RfClass cls : parents) {

					/* Get class package */
					RfPackage clsPackage = cls.getEnclosingPackage();
					if (clsPackage == null)
						continue;

					/* Check if the class package is banned. Report the parent as a package usage */
					if (bannedPackages.contains(clsPackage.getName())) {
						addHit(neElement, "Illegal usage of '" + cls.getName() + "' class from banned package '" + clsPackage.getName() + "'!");
					}
				}

				// Returning here skips the associated type check for classes.
				return true;
			}

			/* Get the named element type */
			if (!(neElement instanceof IRfAssociatedTypeElement))
				return true;

			// Fields, functions and similar elements are checked through the type they declare or
			// return.
			RfNamedElement type = LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement) neElement);
			if (type == null)
				return true;

			/* Special processing for parameterized classes */
			if (type instanceof RfSpecializedClass) {
				// Parameter values of a specialization are checked separately, so a type such as
				// list of a banned class is reported even if the list class itself is allowed.
				RfSpecializedClass rfSpecializedClass = (RfSpecializedClass) type;

				/* Check values used for parameterization */
				for (IELParamValue paramValue : rfSpecializedClass.getLocalElabConstantValues().values()) {

					/* Get the value of the parameter */
					IRfNamedElement paramVal = paramValue.getNamedElement();
					// Values that are not named elements, such as plain constants, have no package
					// and are skipped.
					if (!(paramVal instanceof RfNamedElement))
						continue;

					/* Get the package of the parameter value */
					RfPackage paramValuePackage = ((RfNamedElement)paramVal).getEnclosingPackage();
					if (paramValuePackage == null)
						continue;

					/* Check if the package of the parameter value is banned */
					if (bannedPackages.contains(paramValuePackage.getName())) {
						// Reports the parameter's package, with the declaring element as the
						// label.
						addHit(neElement, "Illegal usage of '" + neElement.getName() + "' type from banned package '" + paramValuePackage.getName() + "'!");
					}

				}
			}

			/* Get the package of the element */
			RfPackage pkg = type.getEnclosingPackage();
			// Types outside any package, such as built-in types, are never reported.
			if (pkg == null)
				return true;

			/* Check if the package is banned */
			if (!bannedPackages.contains(pkg.getName()))
				return true;

			/* The element is part of a banned package */
			String neType = type.getName();
			// Structs and enums are labeled with their typedef alias name.
			if (type instanceof RfStruct)
				neType = ((RfStruct) type).getAliasName();

			addHit(neElement, "Illegal usage of '" + neType + "' type from banned package '" + pkg.getName() + "'!");

			return true;
		}
	}

	/*!
	 * Hit element visitor, obtains all HIs from the code and verifies the owner element of the found HIs
	 */
	private class HidVisitor extends RfHidVisitor {
		
		/**
		 * Waivers are taken from the parser path of the hid being visited, not from the
		 * declaration of the referenced element.
		 */
		public boolean checkHid(RfHid rfHid) {

			/* Check if hid object is a named element */
			if (!(rfHid.getElement() instanceof RfNamedElement))
				return true;

			/* Get the named element corresponding to the current HI */
			RfNamedElement neElement = (RfNamedElement) rfHid.getElement();

			/* Ignore waived definitions */
			if (isWaived(parserPath))
				return true;

			/* Update the counter for per-file number of performed checks */
			checkTimeout();

			/* Get the package of the current element */
			RfPackage neeElementPackage = neElement.getEnclosingPackage();
			if (neeElementPackage == null)
				return true;

			/* Check if the element is part of a banned package */
			if (!bannedPackages.contains(neeElementPackage.getName()))
				return true;

			// The message names the kind of element referenced: a field, a method, or a type for
			// anything else.
			String elementType = "type";
			if (neElement instanceof RfField)
				elementType = "field";
			else if (neElement instanceof RfFunction)
				elementType = "method";

			/* Found a hid to a type/field from a banned package */
			addHits(parserPath, rfHid, "Illegal usage of '" + neElement.getName() + "' " + elementType + " from banned package '" + neeElementPackage.getName() + "'!");

			return true;
		}

		@Override
		public boolean visit(IHidObject rfHid) {
			// The cast assumes RfHidVisitor only passes RfHid objects to visit.
			return checkHid((RfHid) rfHid);
		}

	}

	/*!
	 * Checks if the path associated with the current check is waived
	 * 
	 * @param path
	 *            path to consider
	 * @return true if waived, false otherwise
	 */
	private boolean isWaived(ParserPath path) {
		// Waivers are matched against this check, so a waiver for another check has no effect
		// here.
		if (project.getProjectWaivers().isPathWaived(path, this))
			return true;
		return false;
	}

	/**
	 * Checks if the file of a definition element is waived
	 * 
	 * @param defElement
	 *            definition to consider
	 * @return true if waived, false otherwise
	 */
	private boolean isWaived(RfDefElement defElement) {
		// An element without a definition is treated as not waived, so it can still be reported.
		if (defElement == null)
			return false;
		return isWaived(defElement.getParserPath());
	}
}
