/*
 * Reports each use of an enum item whose name also belongs to another enum type visible at that
 * use. runCheck walks the project's hierarchical identifiers with an anonymous visitor, and
 * checkHid reads the scope and file path that setHolder and setParserPath last stored. For a
 * qualified access, the candidate types come from the accessed type. Otherwise they come from a
 * walk of enclosing scopes, class parents and imports, cached per scope in enumTypesByScope and
 * cleared by beforeExecute. The candidates' items are indexed by name, and a hit listing all
 * owning types is added when the used name maps to two or more types.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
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
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.ExplicitImportInfo;
import ro.evvono.vlogdt.model.reflection.ImportInfo;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfLibrary;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;

@CheckVersion("20.1.1")
@CheckID("SVTB.27.6.3")
@CheckName("SVTB.27.6.3")
@CheckLabel(labels = { RuleLabel.NAME, RuleLabel.STYLING, RuleLabel.ENUM })
@CheckTitle("Unique enum item names")
@CheckDescription("An enum item name should be unique in its scope.\n\nExamples:\nclass A1;\n	typedef enum {a=2} Test1;\n	typedef enum {a=5, b=6} Test2;\n\n	function f1(); // allowed\n		$display(a); // not allowed\n		$display(b); // allowed\n	endfunction\nendclass\n\nCheck supports pre-waiving.")
public class Check_SVTB_27_6_3 extends OVMComplianceCheck {

	// Caches the enum types visible from each scope so the scope walk runs once per scope. It is
	// cleared in beforeExecute().
	private Map<RfNamedElement, List<RfStruct>> enumTypesByScope = new HashMap<RfNamedElement, List<RfStruct>>();

	public Check_SVTB_27_6_3(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		project.getRfProject().visitHidObject(null, new IHidVisitor() {
			private RfNamedElement scope;
			private ParserPath path;

			// Every path returns true, whether the identifier is skipped, clean or reported.
			public boolean checkHid(RfHid hid) {
				if (hid == null) {
					return true;
				}

				IRfNamedElement element = hid.getElement();
				// Only fields flagged as enum elements go further. A null element fails the
				// instanceof test and is skipped.
				if (!(element instanceof RfField) || !((RfField) element).isEnumElement()) {
					return true; /* interested only in enums */
				}

				HidOccurrence occurrence = hid.getOccurrence();
				if (occurrence == null) {
					return true;
				}

				// The waiver test uses the path stored by setParserPath and runs before any type
				// resolution, so waived files skip the costly scope walk. checkTimeout follows the
				// cheap filters.
				if (isPathWaived(path)) {
					return true; /* check if waived */
				}

				checkTimeout();

				List<RfStruct> enumTypes = new ArrayList<RfStruct>();

				/*
				 * try to avoid resolving possible enum types in scope if we have a
				 * parent access
				 */
				HidAccess parentAccess = hid.getParentAccess();
				// A qualified use such as A1::a considers only the enum types of the accessed
				// type, not the whole scope. If that type is not an RfNamedElement, the use is not
				// checked at all.
				if (parentAccess != null) {
					Object type = parentAccess.getAssociatedType();
					if (!(type instanceof RfNamedElement)) {
						return true;
					}

					List<RfStruct> nestedEnumTypes = ((RfNamedElement) type).getEnumTypesWithPrefix("", 2, 1);
					if (nestedEnumTypes != null) {
						enumTypes.addAll(nestedEnumTypes);
					}

				} else {
					/* find possible enum scoped types */
					if (enumTypesByScope.containsKey(scope)) {
						enumTypes = enumTypesByScope.get(scope);
					} else { /* we need to compute this */
						enumTypes = collectEnumTypesInScope(scope);
						enumTypesByScope.put(scope, enumTypes);
					}
				}

				if (enumTypes == null || enumTypes.isEmpty()) {
					return true;
				}

				String elementName = element.getName();
				/* build index */
				Map<String, List<RfStruct>> elementsWithSameName = buildNameIndex(enumTypes);

				/* report problems */
				reportDuplicates(elementsWithSameName, elementName, occurrence, element);

				return true;

			}

			@Override
			public void setHolder(IHidHolder holder) {
				// The holder must be an RfHidHolder whose scope is an RfNamedElement, or the casts
				// throw ClassCastException. The stored scope applies to every hid visited until
				// the next call.
				scope = (RfNamedElement) ((RfHidHolder) holder).getScope();
			}

			/**
			 * Builds an index of the elements from the list of enum types.
			 */
			private Map<String, List<RfStruct>> buildNameIndex(List<RfStruct> enumTypes) {
				// A null list gives an empty map. Members that are not RfField, or whose name is
				// null, are left out. Each kept member adds its owning type to the list for its
				// name.
				Map<String, List<RfStruct>> namedElements = null;
				namedElements = new HashMap<String, List<RfStruct>>();
				if (enumTypes == null) {
					return namedElements;
				}

				for (RfStruct enumType : enumTypes) {
					Collection<RfNamedElement> members = enumType.getMembers();

					if (members == null) {
						continue;
					}

					for (RfNamedElement mem : members) {
						if (!(mem instanceof RfField)) {
							continue;
						}

						String name = mem.getName();
						if (name == null) {
							continue;
						}

						namedElements.putIfAbsent(name, new ArrayList<RfStruct>());
						namedElements.get(name).add(enumType);
					}
				}

				return namedElements;
			}

			/**
			 * This method will search for enum types that are available in a scope and
			 * its higher scopes. When a class is encountered, it also looks up enum
			 * types in parent classes or parent scopes.
			 */
			private List<RfStruct> collectEnumTypesInScope(RfNamedElement sc) {
				// A set is used because one type can be reached along several routes, such as the
				// class hierarchy, an enclosing scope or two imports. Counted twice, a type would
				// fill the two-entry list by itself and falsely report a name that occurs in one
				// type only.
				Set<RfStruct> scopeEnums = new HashSet<RfStruct>();

				Object crtScope = null;

				crtScope = sc;
				while (crtScope != null) {
					// For a class, the getParent chain is walked first, adding each ancestor's
					// types. The class itself is collected again below, but the set absorbs the
					// repeat.
					if (crtScope instanceof RfClass) {
						RfClass hier = (RfClass) crtScope;

						while (hier != null) {

							List<RfStruct> typesInParent = collectEnumTypesOf(hier);
							if (typesInParent != null) {
								scopeEnums.addAll(typesInParent);
							}

							hier = hier.getParent();
						}
					}

					List<RfStruct> typesInScope = collectEnumTypesOf((RfNamedElement) crtScope);
					if (typesInScope != null) {
						scopeEnums.addAll(typesInScope);
					}

					// The walk climbs enclosing scopes until getEnclosingScope returns null, so
					// outer classes, packages and the file scope are all searched.
					crtScope = ((RfNamedElement) crtScope).getEnclosingScope();
				}

				return new ArrayList<>(scopeEnums);
			}

			// Gathers three sources for one scope: its own enum types, the struct each explicitly
			// imported typedef resolves to, and every enum type of each wildcard-imported package.
			private List<RfStruct> collectEnumTypesOf(RfNamedElement scope) {
				Set<RfStruct> enums = new HashSet<RfStruct>();

				@SuppressWarnings("unchecked")
				List<ImportInfo> imports = scope.getAllImportDeclarations();
				List<RfPackage> importedPackages = new ArrayList<RfPackage>();

				// The same getEnumTypesWithPrefix arguments are used here, for imported packages
				// and for the parent-access type, so all three sources select types alike.
				List<RfStruct> localEnums = scope.getEnumTypesWithPrefix("", 2, 1);
				if (localEnums != null) {
					enums.addAll(localEnums);
				}
				
				if (imports != null)
					for (ImportInfo imp : imports) {
						// Any import that is not an ExplicitImportInfo is treated as a package
						// import. Its package is kept only if it is an RfPackage.
						if (imp instanceof ExplicitImportInfo) {
							IRfNamedElement ie = ((ExplicitImportInfo) imp).getElement();

							/* filter only type defs */
							if (ie instanceof RfTypeAlias) {
								IRfNamedElement resolved = ((RfTypeAlias) ie).getResolvedType(true);
								if (resolved instanceof RfStruct) {
									enums.add((RfStruct) resolved);
								}
							}

						} else {
							/* package import */

							IRfPackageElement pe = imp.getPackage();
							if (pe instanceof RfPackage) {
								importedPackages.add((RfPackage) pe);
							}
						}
					}

				/* collect imported elems */
				if (importedPackages != null) {
					for (RfPackage importedPackage : importedPackages) {
						List<RfStruct> packageEnums = importedPackage.getEnumTypesWithPrefix("", 2, 1);
						if (packageEnums != null) {
							enums.addAll(packageEnums);
						}
					}
				}

				return new ArrayList<>(enums);
			}

			// Returns without a hit unless the used name maps to two or more types. With types
			// [T1, T2, T3], the loop appends T1 and ", ", then appends T2 and stops at i ==
			// size-2. The tail then adds " and T3!". With two types, only T1 is appended before
			// the break, giving "T1 and T2!".
			private void reportDuplicates(Map<String, List<RfStruct>> nameIndex, String elementName,
					HidOccurrence occurrence, IRfNamedElement itemNameElem) {
				if (nameIndex == null || nameIndex.isEmpty()) {
					return;
				}

				if (!nameIndex.containsKey(elementName)) {
					return;
				}

				List<RfStruct> duplicatedItems = nameIndex.get(elementName);
				if (duplicatedItems == null || duplicatedItems.size() < 2) {
					return;
				}

				/* build a nice and informative message */
				String message = "Enum item '" + itemNameElem.getName() + "' can be found in the following types: ";
				for (int i = 0; i < duplicatedItems.size() - 1; i++) {
					RfStruct duplicatedEnumType = duplicatedItems.get(i);

					String desc = describeEnumType(duplicatedEnumType);
					message += desc;

					if (i == duplicatedItems.size() - 2) {
						break;
					}

					message += ", ";
				}

				message += " and ";
				message += describeEnumType(duplicatedItems.get(duplicatedItems.size() - 1));
				message += "!";

				// The hit is placed at the occurrence, in the file most recently set by
				// setParserPath.
				addHit(path, occurrence, message);
			}

			// build a label to describe the enum type
			private String describeEnumType(RfStruct dup) {
				String tempRes = "";

				RfNamedElement declarationScope = dup.getEnclosingScope();

				String link = "";

				String name = "";
				String fullName = "";
				int enumLine = 0;
				ParserPath[] paths = null;
				ParserPath enumPath = null;
				String aliasName = "";

				enumLine = declarationScope.getLine();
				RfFileDef fileDef = declarationScope.getFile();
				if (fileDef == null)
					return "";
					
				enumPath = fileDef.getParserPath();
				
				while (declarationScope != null && !(declarationScope instanceof RfLibrary)) {
					name = declarationScope.getName();
					if (name.isEmpty())
						break;
					tempRes = name + "::" + tempRes;
					declarationScope = declarationScope.getEnclosingScope();
				}

				aliasName = dup.getAliasName();
				if (aliasName == null) {
					/* not a typedef */
					fullName = tempRes.isEmpty() ? "" : tempRes.substring(0, tempRes.length() - 2);
					// Without a line number or a path no link can be built, so the scope name is
					// given as plain text.
					if (enumLine == 0 || enumPath == null)
						link = " a field of type enum in '" + fullName + "'";
					else
						link = " a field of type enum in '"
								+ createLink(fullName, enumPath.path, enumLine) + "'";
				} else {
					aliasName = tempRes +aliasName;
					/* is a typedef */
					enumLine = dup.getLine();
					enumPath = dup.getFile().getParserPath();
					link = createLink(aliasName, enumPath.path, enumLine);
				}

				return link;
			}

			@Override
			public Class<RfHid> getType() {
				return RfHid.class;
			}

			@Override
			public void setParserPath(ParserPath path) {
				this.path = path;
			}

			@Override
			public boolean visit(IHidObject obj) {
				return checkHid((RfHid) obj);
			}

		});
	}

	// Delegates to the project waivers, passing this check so waivers can apply per check.
	protected boolean isPathWaived(ParserPath p) {
		return project.getProjectWaivers().isPathWaived(p, this);
	}

	/**
	 * Clears the cached scope information (like the enum types in scope).
	 */
	@Override
	public void beforeExecute() {
		// Clearing after the superclass setup means scope lists cached during an earlier execution
		// are never reused.
		super.beforeExecute();
		enumTypesByScope.clear();
	}
}
