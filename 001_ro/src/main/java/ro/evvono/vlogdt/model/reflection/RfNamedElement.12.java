package ro.evvono.vlogdt.model.reflection;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.persistence.PersistenceBase;
import ro.evvono.dvt.model.persistence.PersistenceCancelException;
import ro.evvono.dvt.model.persistence.PersistenceInputStream;
import ro.evvono.dvt.model.persistence.PersistenceOutputStream;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.precompiled.PrecompiledAutoDebugUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTLinkedHashMap;
import ro.evvono.dvt.utils.IDVTMapElement;
import ro.evvono.vlogdt.parser.VlogMacroZone;

public abstract class RfNamedElement extends RfElement implements IRfNamedElement, IHidHolder, IDVTMapElement<String>, IRfScope {

	private String         fName;

	private boolean        fEscaped;

	protected transient ListContainer<RfDefElement> fDefs;

	private VlogMacroZone  fMacroZone;

	/**
	 * Runs in a fixed order. When checkVidamr is set, exports are first matched against imports,
	 * and exports that match nothing are marked ignored and cleared. Then imports are resolved
	 * before exports, because export resolution reads the packages set on the imports. Ignored
	 * entries are skipped by every resolver.
	 */
	protected void resolveImports(RfProject project, boolean performScopeCheck,
			boolean checkVidamr, boolean checkOtherLang, Set<String> dependencies, Collection<ImportInfo> temporaryImports) {
		boolean hasWildcardImports = getWildcardImports() != null;
		boolean hasExplicitImports = getExplicitImports() != null;
		boolean hasWildcardExports = getWildcardExports() != null;
		boolean hasExplicitExports = getExplicitExports() != null;

		RfPackage localPkg = getEnclosingPackage();
		String localPkgName = localPkg == null ? "" : localPkg.getName(); //$NON-NLS-1$

		if (checkVidamr) {
			// Check if wildcard exports are imported
			if (hasWildcardExports) {
				ImportInfoLoop: for (ImportInfo currExportInfo : getWildcardExports()) {
					String currExportPkgName = currExportInfo.getPackageName();
					if (hasWildcardImports) {
						for (ImportInfo currImportInfo : getWildcardImports()) {
							String currImportPkgName = currImportInfo.getPackageName();
							// An export package name of "*" matches any wildcard import, so a
							// single wildcard import is enough to keep it.
							if (currExportPkgName.equals("*") || currExportPkgName.equals(currImportPkgName)) { //$NON-NLS-1$
								// Package is imported: clear flag and loop to the next one
								currExportInfo.setIgnored(false);
								continue ImportInfoLoop;
							}
						}
					}
					// Reached only when no wildcard import matched. The ignored flag makes the
					// later resolvers skip this export, and clearing the package drops any earlier
					// binding.
					currExportInfo.setIgnored(true);
					currExportInfo.setPackage(null);
				}
			}

			// Check if explicit exports are imported
			if (hasExplicitExports) {
				ExplicitImportLoop: for (ExplicitImportInfo currExportInfo : getExplicitExports()) {
					String currExportPkgName = currExportInfo.getPackageName();
					String currExportElementName = currExportInfo.getElementName();

					// Check wild-card imports
					if (hasWildcardImports) {
						for (ImportInfo currImportInfo : getWildcardImports()) {
							String currImportPkgName = currImportInfo.getPackageName();
							// An explicit export is kept when its whole package is
							// wildcard-imported, whatever element it names.
							if (currExportPkgName.equals(currImportPkgName)) {
								// Package is imported: clear flag and loop to the next one
								currExportInfo.setIgnored(false);
								continue ExplicitImportLoop;
							}
						}
					}

					// Check explicit imports
					if (hasExplicitImports) {
						for (ExplicitImportInfo currImportInfo : getExplicitImports()) {
							String currImportPkgName = currImportInfo.getPackageName();
							String currImportElementName = currImportInfo.getElementName();
							if (currExportPkgName.equals(currImportPkgName) && currExportElementName.equals(currImportElementName)) {
								// Element is imported: clear flag and loop to the next one
								currExportInfo.setIgnored(false);
								continue ExplicitImportLoop;
							}
						}
					}

					// Not imported: don't export
					if (!currExportPkgName.equals(localPkgName) && (!currExportInfo.isInsideEncrypted())) {
						int errStart = currExportInfo.getOffset();
						// The error span skips the package name and the two-character separator
						// between package and element. For package "p" at offset 10, it starts at
						// 13 and covers only the element name.
						errStart += currExportPkgName.length() + 2;
						int errEnd = errStart + currExportElementName.length();
						project.addSemanticError(
								2,
								"MISSING_IMPORT_ELEMENT: Explicit export element ignored (element not imported)",
								getLibPkgScope(),
								errStart, errEnd,
								null,
								currExportInfo.getLine(),
								currExportInfo.getParserPath());
					}
					currExportInfo.setIgnored(true);
					currExportInfo.setPackage(null);
					currExportInfo.setElement(null);
				}
			}

			// For ignored wildcard exports, create explicit exports
			// from the matching explicit imports
			if (hasWildcardExports) {
				for (ImportInfo currExportInfo : getWildcardExports()) {
					if (!currExportInfo.isIgnored()) {
						continue;
					}

					String currExportPkgName = currExportInfo.getPackageName();
					boolean anyImport = false;
					if (hasExplicitImports) {
						for (ExplicitImportInfo currImportInfo : getExplicitImports()) {
							String currImportPkgName = currImportInfo.getPackageName();
							if (currExportPkgName.equals("*") || currExportPkgName.equals(currImportPkgName)) { //$NON-NLS-1$
								ExplicitImportInfo newExport =
									new ExplicitImportInfo(
											currImportPkgName,
											currImportInfo.getElementName(),
											true,
											currExportInfo.getLine(),
											currExportInfo.getOffset(),
											currExportInfo.getInvocNumber(),
											currExportInfo.getParserPath(),
											currImportInfo.isInsideEncrypted());
								newExport.setMacroZone(currExportInfo.getMacroZone());
								addExplicitExport(newExport);
								// Exports created here are also reported to the caller through
								// temporaryImports, when that collection is given.
								if (temporaryImports != null) {
									temporaryImports.add(newExport);
								}
								anyImport = true;
							}
						}
					}
					// The error is raised only when no explicit import supplied an element. Its
					// span covers only the package name.
					if (!anyImport && (!currExportInfo.isInsideEncrypted())) {
						int errStart = currExportInfo.getOffset();
						int errEnd = errStart + currExportInfo.getPackageName().length();
						project.addSemanticError(
								2,
								"MISSING_IMPORT_PACKAGE: Wild-card export package ignored (package not imported)",
								getLibPkgScope(),
								errStart, errEnd,
								null,
								currExportInfo.getLine(),
								currExportInfo.getParserPath());
					}
				}
			}
		}

		// Explicit exports may have been added above
		hasExplicitExports = getExplicitExports() != null;

		// First set the package for all wildcard imports
		if (hasWildcardImports) {
			// Wildcard imports are resolved first, so that the explicit lookups that follow can
			// use the packages already bound on their entries.
			resolveWildcardImports(
					project, getWildcardImports(), true, performScopeCheck,
					checkVidamr, checkOtherLang,
					dependencies, temporaryImports);
		}

		// Then, the package for all wildcard exports
		if (hasWildcardExports) {
			resolveWildcardImports(
					project, getWildcardExports(), false, performScopeCheck,
					checkVidamr, checkOtherLang,
					dependencies, temporaryImports);
		}

		// Then, the package and element for all explicit imports
		if (hasExplicitImports) {
			resolveExplicitImports(
					project, getExplicitImports(), true, performScopeCheck,
					checkVidamr, checkOtherLang,
					dependencies, temporaryImports);
		}

		// Then, the element for all explicit exports
		if (hasExplicitExports) {
			resolveExplicitImports(
					project, getExplicitExports(), false, performScopeCheck,
					checkVidamr, checkOtherLang,
					dependencies, temporaryImports);
		}
	}

	/**
	 * Resolves each wildcard entry in list order. Scope errors are suppressed for entries inside
	 * encrypted regions even when performScopeCheck is true, so encrypted source never produces
	 * diagnostics here.
	 */
	protected void resolveWildcardImports(
			RfProject project, List<ImportInfo> imports, boolean isImport, boolean performScopeCheck,
			boolean checkVidamr, boolean checkOtherLang,
			Set<String> dependencies, Collection<ImportInfo> temporaryImports) {
		for (ImportInfo currImportInfo : imports) {
			resolveWildcardImport(project, currImportInfo, isImport, performScopeCheck && (!currImportInfo.isInsideEncrypted()),
					checkVidamr, checkOtherLang,
					dependencies, temporaryImports);
		}
	}

	/**
	 * Resolves package of a {@link ImportInfo} object
	 * Redefine this method to change default logic
	 * @param project project
	 * @param currImportInfo import info
	 * @param isImport import or export
	 * @param performScopeCheck report semantic errors
	 * @param checkVidamr look the package up in the enclosing library
	 * @param checkOtherLang look the package up in other languages
	 * @return true if the package was looked up again
	 */
	protected boolean resolveWildcardImport(
			RfProject project, ImportInfo currImportInfo, boolean isImport, boolean performScopeCheck,
			boolean checkVidamr, boolean checkOtherLang,
			Set<String> dependencies, Collection<ImportInfo> temporaryImports) {
		if ((currImportInfo == null) || (currImportInfo.isIgnored())) {
			return false;
		}

		int line = currImportInfo.getLine();
		ParserPath parserPath = currImportInfo.getParserPath();

		// Import and export statements inside a class are reported, but resolution still goes on
		// so that references stay usable.
		if ((this instanceof RfClass) && performScopeCheck) {
			// Quick-fix
			Map<String, Object> quickFix = new HashMap<String, Object>(4);
			quickFix.put("QUICKFIX_ELEMENT_NAME", ""); //$NON-NLS-1$
			quickFix.put("QUICKFIX_KIND", 26);
			// Report
			project.addSemanticError(
					2,
					"IMPORT_IN_CLASS: Import statement not allowed within class scope",
					getLibPkgScope(),
					-1, -1,
					quickFix,
					line, parserPath);
		}

		String pkgName = currImportInfo.getPackageName();
		// A "*" package name stands for all packages. There is nothing to look up, and the method
		// reports "not looked up again".
		if ("*".equals(pkgName)) { //$NON-NLS-1$
			return false;
		}
		addReference(pkgName);
		addReferenceToIdentifierName(pkgName);

		IRfPackageElement pkg = currImportInfo.getPackage();
		int errStart = currImportInfo.getOffset();
		int errEnd = errStart + pkgName.length();
		// A binding that is not dirty is kept and only re-validated. A dirty package, or a missing
		// one, falls through to a fresh lookup.
		if ((pkg != null) && (!pkg.isDirtyElement())) {
			// Package already resolved
			if (performScopeCheck) {
				// The self-import check applies only to imports. A package exporting its own
				// content is allowed.
				if (isImport && (pkg == this)) {
					Map<String, Object> quickFix = new HashMap<String, Object>(4);
					quickFix.put("QUICKFIX_ELEMENT_NAME", pkgName);
					quickFix.put("QUICKFIX_KIND", 25);
					project.addSemanticError(
							2,
							"IMPORT_PACKAGE: Package ''{0}'' importing itself not allowed",
							getLibPkgScope(),
							errStart, errEnd,
							quickFix,
							line, parserPath,
							pkgName);
				} else {
					DataType dt = new DataType(currImportInfo.getPackageName());
					dt.setOffset(errStart);
					checkPackageDefBeforeUse(
							this,
							project,
							currImportInfo.getDeclaration(), parserPath,
							dt, pkg);
				}
			}
			return false;
		}

		IRfPackageElement importedPackage = null;

		// Set package
		if (checkVidamr) {
			RfLibrary lib = getEnclosingLibrary();
			if (lib == null) {
				// With no enclosing library there is nothing to look up. The existing binding is
				// left unchanged and no error is raised.
				return false;
			}

			// The first lookup uses the entry's index info. If that finds nothing, the lookup is
			// repeated without index info.
			importedPackage = lib.getPackageWithPrefix(pkgName, 1, currImportInfo.getIndexInfo());
			if (importedPackage == null) {
				importedPackage = lib.getPackageWithPrefix(pkgName, 1, null);
			}
		}

		if (checkOtherLang && (importedPackage == null)) {
			importedPackage = project.getOtherLangPackageWithPrefix(pkgName, 1);
		}

		currImportInfo.setPackage(importedPackage);
		// This compares the new package with the binding read back after setPackage. It reports
		// incremental import changes to the project only when the stored value differs.
		if (importedPackage != currImportInfo.getPackage()) {
			project.setIncrementalChangedImports(true, currImportInfo.getPackageName(), this);
		}

		// Check
		if (performScopeCheck) {
			if (importedPackage == null) {
				// Quick-fix
				Map<String, Object> quickFix = new HashMap<String, Object>(4);
				quickFix.put("QUICKFIX_ELEMENT_NAME", pkgName);
				quickFix.put("QUICKFIX_KIND", 27);
				// Report
				project.addSemanticError(
						1,
						"NON_EXISTING_PACKAGE: Non existing package ''{0}''",
						getLibPkgScope(),
						errStart, errEnd,
						quickFix,
						line, parserPath,
						pkgName);
			}
			else if (isImport && importedPackage == this) {
				// Quick-fix
				Map<String, Object> quickFix = new HashMap<String, Object>(4);
				quickFix.put("QUICKFIX_ELEMENT_NAME", pkgName);
				quickFix.put("QUICKFIX_KIND", 25);
				// Report
				project.addSemanticError(
						2,
						"IMPORT_PACKAGE: Package ''{0}'' importing itself not allowed",
						getLibPkgScope(),
						errStart, errEnd,
						quickFix,
						line, parserPath,
						pkgName);
			}
			else {
				DataType dt = new DataType(currImportInfo.getPackageName());
				dt.setOffset(errStart);
				checkPackageDefBeforeUse(
						this,
						project,
						currImportInfo.getDeclaration(), parserPath,
						dt, importedPackage);
			}
		}
		// True means the package was looked up again. Callers use this to force the element to be
		// looked up again as well.
		return true;
	}

	protected void resolveExplicitImports(
			RfProject project, List<ExplicitImportInfo> imports, boolean isImport, boolean performScopeCheck,
			boolean checkVidamr, boolean checkOtherLang,
			Set<String> dependencies, Collection<ImportInfo> temporaryImports) {
		for (ExplicitImportInfo currImportInfo : imports) {
			resolveExplicitImport(project, currImportInfo, isImport, performScopeCheck && (!currImportInfo.isInsideEncrypted()),
					checkVidamr, checkOtherLang,
					dependencies, temporaryImports);
		}
	}

	/**
	 * Resolves an {@link ExplicitImportInfo} object
	 * Redefine this method to change default logic
	 * @param project project
	 * @param currImportInfo import info
	 * @param isImport import or export
	 * @param performScopeCheck report semantic errors
	 * @param checkVidamr look the package up in the enclosing library
	 */
	protected void resolveExplicitImport(
			RfProject project, ExplicitImportInfo currImportInfo, boolean isImport, boolean performScopeCheck,
			boolean checkVidamr, boolean checkOtherLang,
			Set<String> dependencies, Collection<ImportInfo> temporaryImports) {
		if ((currImportInfo == null) || (currImportInfo.isIgnored())) {
			return;
		}

		// Check on package
		boolean packageErr = resolveWildcardImport(
				project, currImportInfo, isImport, performScopeCheck,
				checkVidamr, checkOtherLang,
				dependencies, temporaryImports);

		// Get fields
		int line = currImportInfo.getLine();
		ParserPath parserPath = currImportInfo.getParserPath();
		String pkgName = currImportInfo.getPackageName();
		String elementName = currImportInfo.getElementName();

		addReference(elementName);
		addReferenceToIdentifierName(elementName);

		IRfNamedElement element = currImportInfo.getElement();
		int errStart = currImportInfo.getOffset();
		// This end only bounds the package name. Element errors compute their own span after the
		// separator.
		int errEnd = errStart + pkgName.length();
		if (!packageErr && (element != null) && !element.isDirtyElement()) {
			// Element already resolved
			if (performScopeCheck && currImportInfo.isImportedWithoutExport()) {
				int errStart2 = errStart + (pkgName.length() + 2);
				int errEnd2 = errStart2 + elementName.length();
				// Quick-fix
				Map<String, Object> quickFix = new HashMap<String, Object>(4);
				quickFix.put("QUICKFIX_ELEMENT_NAME", elementName);
				quickFix.put("QUICKFIX_KIND", 50);
				quickFix.put("QUICKFIX_HIERARCHICAL_ID", Boolean.TRUE);
				// Report
				project.addSemanticError(
						RfSemanticError.getNonStandardSeverity(),
						RfSemanticError.NON_STANDARD_IMPORT_TYPE_WITHOUT_EXPORT,
						getLibPkgScope(),
						errStart2, errEnd2,
						quickFix,
						line, parserPath,
						pkgName, elementName);
			}
			return;
		}

		IRfNamedElement local = null;
		// Cleared before each lookup, so a stale flag cannot survive a change of element.
		currImportInfo.setImportedWithoutExport(false);
		IRfPackageElement pkg = currImportInfo.getPackage();
		// When the package did not resolve, the element is cleared. No element error is reported
		// here, because the package error already covers it.
		if (pkg == null) {
			currImportInfo.setElement(local);
			return;
		}

		// Set element
		local = pkg.getImportedSymbol(elementName);
		// An unresolved-type wrapper means the symbol exists but is not exported. The import binds
		// to the source element and raises only a non-standard warning instead of an
		// undeclared-identifier error.
		if (local instanceof RfAssociatedType.RfUnresolvedTypeInfo) {
			local = ((RfAssociatedType.RfUnresolvedTypeInfo) local).getSourceElement();
			currImportInfo.setImportedWithoutExport(true);
		}

		if (local != currImportInfo.getElement()) {
			project.setIncrementalChangedImports(true, currImportInfo.getPackageName(), this);
		}
		currImportInfo.setElement(local);

		// Check
		if (performScopeCheck) {
			errStart += pkgName.length() + 2;
			int errEnd2 = errStart + elementName.length();
			if (currImportInfo.isImportedWithoutExport()) {
				// Quick-fix
				Map<String, Object> quickFix = new HashMap<String, Object>(4);
				quickFix.put("QUICKFIX_ELEMENT_NAME", elementName);
				quickFix.put("QUICKFIX_KIND", 50);
				quickFix.put("QUICKFIX_HIERARCHICAL_ID", Boolean.TRUE);
				// Report
				project.addSemanticError(
						RfSemanticError.getNonStandardSeverity(),
						RfSemanticError.NON_STANDARD_IMPORT_TYPE_WITHOUT_EXPORT,
						getLibPkgScope(),
						errStart, errEnd2,
						quickFix,
						line,  parserPath,
						pkgName, elementName);
			}
			else if (local == null) {
				// Quick-fix
				Map<String, Object> quickFix = new HashMap<String, Object>(4);
				quickFix.put("QUICKFIX_ELEMENT_NAME", elementName);
				quickFix.put("QUICKFIX_KIND", 1);
				quickFix.put("QUICKFIX_HIERARCHICAL_ID", Boolean.TRUE);
				// Report
				project.addSemanticError(
						1,
						"UNDECLARED_IDENTIFIER: Identifier ''{0}'' is not a member of ''{1}''",
						getLibPkgScope(),
						errStart, errEnd2,
						quickFix,
						line, parserPath,
						elementName, pkgName);
			}
		}
	}

	@Override
	public boolean isPredefined() {
		return false;
	}

	/**
	 * Walks the members of the scope recursively and collects user-defined type aliases. Design
	 * units, classes, packages, generate blocks and duplicates are always entered. Functions and
	 * action blocks are entered only when collectFunctions is set. Returns an empty list when the
	 * scope has no members.
	 */
	private List<RfNamedElement> collectTypeAliases(RfNamedElement scope, boolean collectFunctions) {
		List<RfNamedElement> result = new ArrayList<RfNamedElement>();
		Collection<?> members = scope.getMembers();
		if ((members == null) || members.isEmpty()) {
			return result;
		}
		for (RfNamedElement namedElem : (Collection<RfNamedElement>) members) {
			if (namedElem instanceof RfDuplicate || namedElem instanceof RfGenerateBlock) {
				result.addAll(collectTypeAliases(namedElem, collectFunctions));
			}
			else if (namedElem instanceof RfLibrary || namedElem instanceof RfInterface ||
					namedElem instanceof RfProgram || namedElem instanceof RfModule ||
					namedElem instanceof RfClass || namedElem instanceof RfChecker ||
					namedElem instanceof RfPackage) {
				result.addAll(collectTypeAliases(namedElem, collectFunctions));
			}
			else if (collectFunctions && (namedElem instanceof RfActionBlock || namedElem instanceof RfFunction)) {
				result.addAll(collectTypeAliases(namedElem, collectFunctions));
			}
			else if (namedElem instanceof RfTypeAlias && !namedElem.isPredefined()) {
				result.add(namedElem);
			}
		}
		return result;
	}

	public final RfNamedElement getPackageOrClassScope(DataType dt) {
		if ((dt == null) || (dt.getPackageScope() == null)) {
			return null;
		}

		return getPackageOrClassScope(dt.getPackageScope().getType());
	}

	public final RfNamedElement getPackageOrClassScope(String type) {
		if (type == null) {
			return null;
		}

		IRfNamedElement namedElem = getMember(type, RfClass.SCOPE_PREFIX_KIND, null, true, true, false, true, false);
		if (namedElem == null) {
			return null;
		}

		// An alias is replaced by getTranslatedType. The result is returned only when it is a
		// named element, otherwise null.
		if (namedElem instanceof RfTypeAlias) {
			namedElem = ((RfTypeAlias) namedElem).getTranslatedType();
		}

		if (namedElem instanceof RfNamedElement) {
			return (RfNamedElement) namedElem;
		}

		return null;
	}

	public final RfNamedElement getPackageOrClassScope2(DataType dt) {
		if ((dt == null) || (dt.getPackageScope() == null)) {
			return null;
		}

		return getPackageOrClassScope2(dt.getPackageScope().getType());
	}

	/**
	 * Same lookup as getPackageOrClassScope, except that aliases are followed with
	 * getTranslatedType2.
	 */
	public final RfNamedElement getPackageOrClassScope2(String type) {
		if (type == null) {
			return null;
		}

		IRfNamedElement namedElem = getMember(type, RfClass.SCOPE_PREFIX_KIND, null, true, true, false, true, false);
		if (namedElem == null) {
			return null;
		}

		if (namedElem instanceof RfTypeAlias) {
			namedElem = ((RfTypeAlias) namedElem).getTranslatedType2();
		}

		if (namedElem instanceof RfNamedElement) {
			return (RfNamedElement) namedElem;
		}

		return null;
	}

	@Override
	public final boolean hasAnyElabConstant() {
		return !getLocalElabConstants().isEmpty();
	}

	public final List<RfField> getLocalParameters(int fieldKindMask) {
		List<RfField> scopeElabConstants = getLocalElabConstants();
		ArrayList<RfField> result = new ArrayList<RfField>(scopeElabConstants.size());
		for (RfField currField : scopeElabConstants) {
			// Keeps a field when its kind shares any bit with the mask. A mask of 0 therefore
			// returns an empty list.
			if ((currField.getFieldKind() & fieldKindMask) != 0) {
				result.add(currField);
			}
		}
		result.trimToSize();
		return result;
	}

	@Override
	public final List<RfField> getLocalParameters() {
		// The mask value 384 selects the default set of field kinds treated as local parameters.
		return getLocalParameters(384);
	}

	@Override
	@NotNull
	public List<RfField> getPortListParameters() {
		return Collections.emptyList();
	}

	@Override
	@NotNull
	public List<RfField> getLocalElabConstants() {
		return Collections.emptyList();
	}

	public final RfField getLocalParameter(String paramName, int fieldKindMask) {
		RfField field = getLocalMember(RfField.class, paramName, true);
		// Returns null both when no local field has this name and when its kind bits do not
		// overlap the mask.
		return (field != null && (fieldKindMask & field.getFieldKind()) != 0 ? field : null);
	}

	@Override
	public boolean hasParameterWithPrefix(String paramPrefix, int origin, int fieldKindMask, int visibleAt) {
		return getParameterWithPrefix(paramPrefix, origin, fieldKindMask, visibleAt) != null;
	}

	@Override
	public IELParamValue getElabConstantValue(String paramName) {
		// A local value takes precedence. Otherwise the lookup walks outward through the enclosing
		// scopes and returns null at the outermost one.
		IELParamValue ret = getLocalElabConstantValue(paramName);
		if (ret != null) {
			return ret;
		}
		RfNamedElement scope = getEnclosingScope();
		if (scope != null) {
			return scope.getElabConstantValue(paramName);
		}
		return null;
	}

	@Override
	public final IELParamValue getLocalParameterValue(String paramName) {
		Set<String> paramNames = getParamNames();
		if ((paramNames != null) && paramNames.contains(paramName)) {
			return getLocalElabConstantValue(paramName);
		}
		return null;
	}

	@Override
	public final Map<String, IELParamValue> getLocalParameterValues() {
		Set<String> paramNames = getParamNames();
		// Returns null rather than an empty map when there are no parameter names. The result
		// keeps the iteration order of the local constants.
		if ((paramNames == null) || paramNames.isEmpty()) {
			return null;
		}
		Map<String, IELParamValue> scopeElabConstants = getLocalElabConstantValues();
		Map<String, IELParamValue> result = new LinkedHashMap<String, IELParamValue>(paramNames.size());
		for (Map.Entry<String, IELParamValue> currEnt : scopeElabConstants.entrySet()) {
			if (paramNames.contains(currEnt.getKey())) {
				result.put(currEnt.getKey(), currEnt.getValue());
			}
		}
		return result;
	}

	@Override
	public final IELParamValue getParameterValue(String paramName) {
		Set<String> paramNames = getParamNames();
		if ((paramNames != null) && paramNames.contains(paramName)) {
			return getElabConstantValue(paramName);
		}
		return null;
	}

	/* SERIALIZATION OPS */

	private void writeObject(ObjectOutputStream out) throws IOException {
		// State is written only to PersistenceOutputStream. Any other stream receives nothing, and
		// readObject skips the same cases, so the two stay symmetric.
		if (!(out instanceof PersistenceOutputStream)) {
			return;
		}

		PersistenceOutputStream persObj = (PersistenceOutputStream) out;

		if (persObj.getPersistence().isSaveCancelled()) {
			throw new PersistenceCancelException();
		}

		PrecompiledAutoDebugUtils.INSTANCE.objectWritten(this);

		// The write order must match readObject exactly: name, escaped flag, imports and exports,
		// members, names cache, macro zone, defs, then the subclass hook.
		out.writeObject(fName);
		out.writeBoolean(fEscaped);
		out.writeObject(internalGetImportsExports());

		// Write members
		out.writeObject(internalGetMembers());
		out.writeObject(internalGetNamesCache());

		out.writeObject(fMacroZone);
		// fDefs is transient, yet it is written explicitly here, so that the back-links from each
		// def can be rebuilt on read.
		out.writeObject(fDefs);

		internalOnWriteObject();

	}

	/**
	 * Allows subclasses to implement specific serialization logic.
	 */
	protected void internalOnWriteObject() {}

	/**
	 * Allows subclasses to implement specific de-serialization logic.
	 */
	protected void internalOnReadObject() {}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		if (!(in instanceof PersistenceInputStream)) {
			return;
		}

		PersistenceInputStream persObj = (PersistenceInputStream) in;
		PersistenceBase persistence = persObj.getPersistence();

		persistence.getBenchmark(persObj.getModeWrapper()).objectReadStarted(this);
		if (persistence.isRestoreCancelled()) {
			throw new PersistenceCancelException();
		}

		// Read info

		fName = ((String) in.readObject());
		fEscaped = in.readBoolean();

		internalSetImportsExports((ImportsExports) in.readObject());

		internalSetMembers((DVTLinkedHashMap<String, IRfNamedElement>) in.readObject());
		internalSetNamesCache((NamesCache) in.readObject());
		fMacroZone = (VlogMacroZone) in.readObject();

		fDefs = (ListContainer<RfDefElement>) in.readObject();
		if (fDefs != null) {
			// Each restored def is linked back to this element. Null entries are logged and
			// skipped, not treated as errors.
			for (RfDefElement def : fDefs) {
				if (def != null) {
					def.addNamedElement(this);
				}
				else {
					DVTLogger.INSTANCE.logInfo("[RESTORE] NULL def in " + RfElementPath.path(this).toNiceString()); //$NON-NLS-1$
				}
			}
		}

		internalOnReadObject();

		persistence.getBenchmark(persObj.getModeWrapper()).objectReadFinished(this);
	}

	@Override
	public String toString() {
		return getName();
	}

	public String getSemanticErrorCodeForDuplicate() {
		return "DUPLICATE_NAME: Duplicate name ''{0}'', already declared\n    at line {1,number,#######} in {2}";
	}

	public int getSemanticErrorSeverityForDuplicate() {
		return 1;
	}


}
