/*
 * Reports package-qualified references such as p::name that are redundant because the reference
 * sits inside package p itself, or because its package already imports p with a wildcard or
 * imports that exact element. runCheck first indexes every package: imported package mapped to a
 * set of markers (the string "wildcard" or the explicitly imported element), plus a lookup from
 * simple name to package. While indexing, it walks each package's hierarchical identifiers and
 * reports qualified ones. A project-wide NamedElementVisitor then checks extends clauses,
 * associated data types and parameter arguments against the same two maps, which unregisterCache
 * empties.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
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
import ro.evvono.vlogdt.model.reflection.ArgInfo;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.ExplicitImportInfo;
import ro.evvono.vlogdt.model.reflection.IRfNamedElementVisitor;
import ro.evvono.vlogdt.model.reflection.ImportInfo;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfSpecializedClass;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;

@CheckVersion("25.1.10")
@CheckID("R.1392")
@CheckName("R.1392")
@CheckLabel(labels = {RuleLabel.PACKAGE, RuleLabel.NAME})
@CheckTitle("Do not use unnecessarily package qualified names")
@CheckDescription("This rule checks that the package name is not specified when used in the package itself or when already explicitly imported.\n" +
    "Specifying the package name is ultimately unnecessary.\n" +
    "\n" +
    "Example:\n" +
    "\n" +
    "package p;\n" +
    "  typedef int type1;\n" +
    "endpackage\n" +
    "\n" +
    "package p2;\n" +
    "  typedef int type2;\n" +
    "  class c1;\n" +
    "    p::type1 a;\t\t// allowed\n" +
    "    type2 b;\t\t\t// allowed\n" +
    "    p2::type2 c;\t\t// not allowed\n" +
    "  endclass\n" +
    "endpackage\n" +
    "\n" +
    "Check supports pre-waiving.")
public class Check_R_1392 extends OVMComplianceCheck {

	public Check_R_1392(OVMProject project, OVMComplianceCategory category)
	{
		super(project, category);
	}

	/**
	 * This map will hold for each certain RfPackage, the associated Packages it imports (wildcards) and/or explicitly imported types from those associated packages.
	 */
	private Map<RfPackage, Map<RfPackage, Set<Object>>> importsByPackage = new HashMap<RfPackage, Map<RfPackage, Set<Object>>>();
	// Keyed by the simple name from getName(), so if two packages share a name the one visited
	// later replaces the earlier entry.
	private Map<String, RfPackage> packagesByName = new HashMap<String, RfPackage>();

	@Override
	public void runCheck()
	{
		final RfProject rfProject = project.getRfProject();
		if (rfProject == null)
		{
			return;
		}

		for (final RfPackage pkg : rfProject.getAllPackages(false))
		{
			final NullProtectedList<ImportInfo> allImportDeclarations = pkg.getAllImportDeclarations();
			// Each package gets a fresh inner map before its imports are read, so a package with
			// no imports still has an empty, non-null entry.
			importsByPackage.put(pkg, new HashMap<RfPackage, Set<Object>>());
			for (ImportInfo info : allImportDeclarations)
			{
				// putIfAbsent keeps the markers already collected when several imports name the
				// same package, e.g. import p::a; import p::*; leaves p mapped to {a, "wildcard"}.
				importsByPackage.get(pkg).putIfAbsent((RfPackage) info.getPackage(), new HashSet<Object>());
				if (info instanceof ExplicitImportInfo)
				{
					final IRfNamedElement element = ((ExplicitImportInfo) info).getElement();
					importsByPackage.get(pkg).get(info.getPackage()).add(element);
				}
				else
				{
					// A wildcard import is stored as the plain string "wildcard" in the same
					// Set<Object> as the element markers, and later tests look it up with
					// contains("wildcard").
					importsByPackage.get(pkg).get(info.getPackage()).add("wildcard");
				}
			}

			packagesByName.put(pkg.getName(), pkg);

			// This visit uses only importsByPackage for pkg, which was filled just above. Every
			// branch returns true, so an identifier that is skipped never stops the walk over the
			// rest.
			pkg.visitHidObject(rfProject, new RfHidVisitor()
			{
				public boolean visitHid(final RfHid hid)
				{
					if (hid == null)
					{
						return true;
					}

					checkTimeout();

					// isIgnoredPath treats a null path as ignored, so an identifier is checked
					// only when a path is present and not waived.
					if (isIgnoredPath(parserPath))
					{
						return true;
					}

					final IRfNamedElement element = hid.getElement();
					if (!(element instanceof RfField) && !(element instanceof RfFunction) && !(element instanceof RfTypeAlias))
					{
						return true;
					}

					final HidAccess parentAccess = hid.getParentAccess();
					if (parentAccess == null)
					{
						return true;
					}

					// Only parent accesses whose kind is 2 are considered; every other kind is
					// skipped.
					if (parentAccess.getAccessKind() != 2)
					{
						return true;
					}

					final Hid parentHid = parentAccess.getParentHid();
					if (parentHid == null)
					{
						return true;
					}

					// The qualifier must resolve to a package: the parent identifier's ancestor is
					// taken, and its element must be an RfPackage.
					final Hid ancestorHid = parentHid.getAncestorHid();
					if (ancestorHid == null)
					{
						return true;
					}

					final IRfNamedElement ancElement = ancestorHid.getElement();
					if (!(ancElement instanceof RfPackage))
					{
						return true;
					}

					// Worked case from the rule text: inside p2, p2::type2 has ancElement equal to
					// pkg and is reported; p::type1 with no import of p finds no markers and is
					// left alone.
					final Set<Object> impConditions = importsByPackage.get(pkg) != null ? importsByPackage.get(pkg).get(ancElement) : null;
					if (ancElement.equals(pkg) || (impConditions != null && !impConditions.isEmpty()
							&& (impConditions.contains("wildcard") || impConditions.contains(element))))
					{
						addHits(parserPath, hid, new StringBuilder("Unnecessary reference to package '").append(((RfPackage) ancElement).getFullName())
								.append("' inside package '").append(pkg.getFullName()).append("'!").toString());
					}

					return true;
				}

				@Override
				public boolean visit(final IHidObject object)
				{
					// The generic callback is routed to visitHid, which handles a null argument.
					return visitHid((RfHid) object);
				}
			});
		}

		// Runs after the loop has finished, so both maps cover every package before any class or
		// associated type is compared against them.
		rfProject.accept(new NamedElementVisitor());
	}

	// Checks the remaining qualified uses that are not hierarchical identifiers: the extends
	// clause of a class, the data type of an associated type, and type parameter arguments,
	// including nested ones.
	private final class NamedElementVisitor implements IRfNamedElementVisitor
	{

		@Override
		public boolean visit(RfNamedElement element)
		{
			checkTimeout();

			// Unlike isIgnoredPath, a missing file does not count as waived, so elements without a
			// file are still checked.
			if (isIgnoredFile(element.getFile()))
			{
				return true;
			}

			if (element instanceof RfClass)
			{
				final RfClass rc = (RfClass) element;

				final RfClass parent = rc.getParent();
				final DataType extendedType = rc.getExtendedType();

				final RfPackage enclosingPackage = rc.getEnclosingPackage();

				// When the parent is a specialization, only the parameter arguments of the
				// extended type are checked here; the package scope of the base itself is not.
				if (parent instanceof RfSpecializedClass)
				{
					checkParameterizedType(element, extendedType);
				}
				else if (extendedType != null)
				{

					// For extends p::base, packageScope holds the p qualifier, and its type string
					// is resolved to a package through packagesByName.
					final DataType packageScope = extendedType.getPackageScope();

					if (packageScope != null)
					{
						final String type = packageScope.getType();

						final RfPackage rp = packagesByName.get(type);

						final Set<Object> impConditions = importsByPackage.get(enclosingPackage) != null
								? importsByPackage.get(enclosingPackage).get(rp) : null;

						// An explicit import matches when it names the resolved parent class
						// itself.
						if (enclosingPackage.equals(rp) || (impConditions != null && !impConditions.isEmpty()
								&& (impConditions.contains("wildcard") || impConditions.contains(parent))))
						{
							addHit(rc,
									new StringBuilder("Unnecessary reference to package '").append(rp.getFullName()).append("' inside package '")
											.append(enclosingPackage.getFullName()).append("'!").toString());
						}
					}
				}
			}

			if (element instanceof RfAssociatedType)
			{
				final RfAssociatedType type = (RfAssociatedType) element;
				final IRfNamedElement associatedType = type.getAssociatedType();
				// Only data types that refer to a type alias or a class are checked for a
				// redundant qualifier.
				if (associatedType instanceof RfTypeAlias || associatedType instanceof RfClass)
				{
					final DataType dataType = type.getDataType();
					final RfPackage enclosingPackage = type.getEnclosingPackage();

					if (dataType != null)
					{
						final DataType packageScope = dataType.getPackageScope();

						if (packageScope != null)
						{
							final String type1 = packageScope.getType();
							final RfPackage rp = packagesByName.get(type1);

							final Set<Object> impConditions = importsByPackage.get(enclosingPackage) != null
									? importsByPackage.get(enclosingPackage).get(rp) : null;

							if (enclosingPackage.equals(rp) || (impConditions != null && !impConditions.isEmpty()
									&& (impConditions.contains("wildcard") || impConditions.contains(associatedType))))
							{
								addHit(type,
										new StringBuilder("Unnecessary reference to package '").append(rp.getFullName()).append("' inside package '")
												.append(enclosingPackage.getFullName()).append("'!").toString());
							}
						}
					}
				}

				// This is a separate test rather than an else branch, so a specialized class also
				// has its parameter arguments checked.
				if (associatedType instanceof RfSpecializedClass)
				{
					checkParameterizedType(element, type.getDataType());
				}
			}

			return true;
		}

		/**
		 * Gathers ordered arguments, then the data types of named arguments, into one list. An
		 * argument that has its own parameter lists is recursed into instead of being checked.
		 * Only leaf arguments are compared against the enclosing package's imports. Example: a
		 * field declared inside p2 as c #(p2::t) f reports one hit on f.
		 */
		public void checkParameterizedType(final RfNamedElement element, final DataType type)
		{
			final List<DataType> list = new ArrayList<>();

			final List<DataType> orderedParamAssignments = type.getOrderedParamAssignments();
			final Map<String, ArgInfo> namedParamAssignments = type.getNamedParamAssignments();

			if (orderedParamAssignments != null)
			{
				list.addAll(orderedParamAssignments);
			}

			if (namedParamAssignments != null)
			{
				list.addAll(
						namedParamAssignments.values().stream().map(ArgInfo::getDataType).collect(Collectors.toList()));
			}

			if (list != null && !list.isEmpty())
			{

				for (final DataType t : list)
				{
					// nested parameterizations are checked recursively
					if (t.getOrderedParamAssignments() != null || t.getNamedParamAssignments() != null)
					{
						checkParameterizedType(element, t);
						continue;
					}

					// Nested lists are still walked for any kind of element, but hits are recorded
					// only for classes and fields.
					if (!(element instanceof RfClass || element instanceof RfField))
					{
						continue;
					}

					final RfNamedElement element1 = element;
					final RfPackage enclosingPackage = element1.getEnclosingPackage();

					final DataType packageScope = t.getPackageScope();
					String type2 = t.getType();

					if (packageScope != null)
					{
						final String type3 = packageScope.getType();
						final RfPackage rp = packagesByName.get(type3);
						final Set<Object> impConditions = importsByPackage.get(enclosingPackage) != null
								? importsByPackage.get(enclosingPackage).get(rp) : null;

						// The rp != null guard means a qualifier whose name is not found in
						// packagesByName is never reported. In this branch the explicit-import
						// test looks up the argument's type name string.
						if (rp != null && (enclosingPackage.equals(rp) || (impConditions != null && !impConditions.isEmpty()
								&& (impConditions.contains("wildcard") || impConditions.contains(type2)))))
						{
							addHit(element1,
									new StringBuilder("Unnecessary reference to package '").append(rp.getFullName()).append("' inside package '")
											.append(enclosingPackage.getFullName()).append("'!").toString());
						}
					}
				}
			}
		}

	}

	// Waivers are consulted only for a non-null path; a null path counts as ignored.
	public boolean isIgnoredPath(final ParserPath path)
	{
		if (path == null)
		{
			return true;
		}

		return this.project.getProjectWaivers().isPathWaived(path, this);
	}

	private boolean isIgnoredFile(final RfFileDef fileDef)
	{
		if (fileDef == null)
		{
			return false;
		}

		return this.project.getProjectWaivers().isPathWaived(fileDef.getParserPath(), this);
	}

	// The maps are filled only inside runCheck, so clearing them makes the next run rebuild its
	// state from an empty index.
	@Override
	public void unregisterCache()
	{
		super.unregisterCache();
		importsByPackage.clear();
		packagesByName.clear();
	}
}
