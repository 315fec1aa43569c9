package ro.evvono.vhdldt.model.reflection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import ro.evvono.dvt.model.problems.LibraryPackageScope;
import ro.evvono.dvt.model.reflection.BindingRuleWrapper;
import ro.evvono.dvt.model.reflection.DataTypeChunk;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfConfigurationRule;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.utils.IDVTMapElement;
import ro.evvono.vhdldt.model.reflection.semantic.RfSemanticError;

/**
 * A basic element which has a name (e.g. Package with its name, and Class with its
 * corresponding name)
 * Each element has its reference name and the range.
 */
public abstract class RfNamedElement 
implements Serializable, IRfNamedElement, IHidHolder, IDVTMapElement<String>, IRfScope {
        
	private String fName;
	protected List<ImportInfo> fWildcardUses;
	protected List<ImportInfo> fExplicitUses;
	protected List<ImportInfo> fLibraryClauses;
	
	protected transient Map<String, RfType> fTransientUsedRecordTypes;
	
	// order in which resolved use clauses are kept
	private final static Comparator<ImportInfo> importOrder;


	/**
	 * Resolves the use and library clauses of this element and of its members.
	 */
	protected void resolveUses(RfProject project, boolean showErrors, boolean fixDefBeforeUseErrors, boolean forceEntireResolve) {
		LibraryPackageScope libPkgScope = getLibPkgScope();
		
		if (fWildcardUses != null && !fWildcardUses.isEmpty()) {
			for(ImportInfo use : fWildcardUses){
				if (use instanceof ImportInfo.StdImportInfo) {
					// the implicit standard import needs no resolution
					continue;
				}
				IRfNamedElement previousElement = use.getElement();
				
				// On a def-before-use pass, a wildcard use that already resolved is not resolved
				// again; only its declaration order is rechecked against the element it resolved
				// to before, and the loop moves on.
				if (fixDefBeforeUseErrors && previousElement != null && !(previousElement instanceof ImportInfo.ErrorPackage)){
					 if (!previousElement.isPredefined()) {
							List<?> chunks = use.getUseClauseList();
							if (previousElement instanceof RfNamedElement &&
									!((RfNamedElement)previousElement).isDeclaredBefore(use)) {
								boolean enableDefBeforeUse = RfProject.isEnableDefBeforeUseCheck
										(this, previousElement, project);
								if (enableDefBeforeUse && showErrors && chunks != null) {
									// The marker spans the last chunk of the clause, from its
									// offset over the length of its name.
									DataTypeChunk ch = (DataTypeChunk)chunks.get(chunks.size() - 1);
									int startOffset = ch.offset;
									int endOffset = startOffset + ch.name.length();
									
									IRfDefElement defBeforeUse = 
										RfProject.getUsageBeforeDeclaration(previousElement);
									if (defBeforeUse != null) {
										project.addSemanticError(
												1, 
												"USAGE_BEFORE_DECLARATION: {0} ''{1}'' is used before being declared\n" + //$NON-NLS-1$
												"    at line {2,number,#######} in {3}",  //$NON-NLS-1$
												libPkgScope, startOffset, endOffset, null,
												use.getLine(), use.getParserPath(), 
												RfKind.of(previousElement).getCapitalizedName(),
												previousElement.getName(),
												defBeforeUse.getStartLine(),
												defBeforeUse.getParserPath());
									}
								}
							}
					 }
					// Skips resolution, reference recording and the incremental import
					// notification for this use, so its element stays unchanged.
					continue;
				}

				
				IRfNamedElement element = use.resolve(project, this, forceEntireResolve);
				if (element instanceof ImportInfo.ErrorPackage && showErrors && use.getParserPath() != null) {
					String name = ((ImportInfo.ErrorPackage) element).getNameOfMissingItem();
					int offset = use.getExplicitOffset(((ImportInfo.ErrorPackage) element).getIndex());
					int length = name.length();
					int endOffset = offset + length;
					
					project.addSemanticError(
							1, 
							((ImportInfo.ErrorPackage) element).getErrorMessage(), 
							libPkgScope, offset, endOffset, null,
							use.getLine(), use.getParserPath(), name);
				}
				List<?> chunks = use.getUseClauseList();
				// Only clauses with at least a library and a package chunk record references;
				// "WORK" is skipped as a library reference but its package is still recorded.
				if (chunks != null && chunks.size() >= 2) {
					DataTypeChunk chunk0 = (DataTypeChunk) chunks.get(0);
					DataTypeChunk chunk1 = (DataTypeChunk) chunks.get(1);
					String libName = chunk0.name.toUpperCase();
					String pkgName = chunk1.name.toUpperCase();
					if (!libName.equals("WORK")) { //$NON-NLS-1$
						addReference(libName);
						addReferenceToIdentifierName(libName);
					}
					addReference(pkgName);
					addReferenceToIdentifierName(pkgName);
					// Names are upper-cased above, so a clause like "use ieee.std_logic_arith.all"
					// in any letter case reaches these checks.
					if (libName.equals("IEEE") && (pkgName.equals("STD_LOGIC_SIGNED")  //$NON-NLS-1$ //$NON-NLS-2$
							|| pkgName.equals("STD_LOGIC_UNSIGNED") //$NON-NLS-1$
							|| pkgName.equals("STD_LOGIC_ARITH"))) { //$NON-NLS-1$
						int startOffset = chunk1.offset;
						int endOffset = startOffset + pkgName.length();
						Map<String, Object> data = new HashMap<String, Object>(4);
						data.put("QUICKFIX_ELEMENT_NAME", chunk1.name); //$NON-NLS-1$
						data.put("QUICKFIX_KIND", 6); //$NON-NLS-1$
						
						project.addSemanticError(
								2, 
								"DEPRECATED_PACKAGE: Package ''{0}.{1}'' is deprecated, use ''IEEE.NUMERIC_STD'' standard package", //$NON-NLS-1$
								libPkgScope,
								startOffset, endOffset,
								data,
								use.getLine(), use.getParserPath(), chunk0, chunk1);
					}else if (libName.equals("IEEE") && (pkgName.equals("STD_LOGIC_MISC"))) { //$NON-NLS-1$ //$NON-NLS-2$
						int startOffset = chunk1.offset;
						int endOffset = startOffset + pkgName.length();
						
						Map<String, Object> data = new HashMap<String, Object>(4);
						data.put("QUICKFIX_ELEMENT_NAME", chunk1.name); //$NON-NLS-1$
						data.put("QUICKFIX_KIND", 7); //$NON-NLS-1$
						
						project.addSemanticError(
								2, 
								RfSemanticError.NON_STANDARD_USE_CLAUSE_PACKAGE, 
								libPkgScope,
								startOffset, endOffset,
								data,
								use.getLine(), use.getParserPath(), chunk0, chunk1);
					}
				}
				
				if (element != null) {
					String elementName = element.getName();
					addReference(elementName);
					addReferenceToIdentifierName(elementName);
					if (!element.isPredefined()) {
						if (element instanceof RfNamedElement &&
							!((RfNamedElement)element).isDeclaredBefore(use)) {
							boolean enableDefBeforeUse = RfProject.isEnableDefBeforeUseCheck
								(this, element, project);
							if (enableDefBeforeUse && showErrors && chunks != null) {
								DataTypeChunk ch = (DataTypeChunk)chunks.get(chunks.size() - 1);
								int startOffset = ch.offset;
								int endOffset = startOffset + ch.name.length();
								
								IRfDefElement defBeforeUse = 
									RfProject.getUsageBeforeDeclaration(element);
								if (defBeforeUse != null) {
									project.addSemanticError(
											1, 
											"USAGE_BEFORE_DECLARATION: {0} ''{1}'' is used before being declared\n" + //$NON-NLS-1$
											"    at line {2,number,#######} in {3}",  //$NON-NLS-1$
											libPkgScope, startOffset, endOffset, null,
											use.getLine(), use.getParserPath(), 
											RfKind.of(element).getCapitalizedName(),
											element.getName(),
											defBeforeUse.getStartLine(),
											defBeforeUse.getParserPath());
								}
							}
						}
					}
				}
				
					
				
				// Every wildcard use of a package marks that package's importers as changed, even
				// when it resolved to the same package as before.
				if (element instanceof RfPackage) {
					project.setIncrementalChangedImports(
							true, element.getName(), this);
				}	
				// Compares against the element stored by the previous resolution, so this must run
				// before setElement below; when the resolved target changes, the enclosing package
				// is told that its importers changed.
				if (element != null && element != use.getElement()) {
					RfPackage pkg = element.getEnclosingScope(RfPackage.class);
					if (pkg != null) {
						project.setIncrementalChangedImports(
								true, pkg.getName(), this);
					}
				}				
				use.setElement(element);
			}
			// Sorting runs after the loop so the resolved elements are in place when the
			// comparator runs; lists of zero or one entry are left untouched.
			if (fWildcardUses.size() > 1) {
				fWildcardUses.sort(importOrder);
			}
		}
		
		
		if (fExplicitUses != null && !fExplicitUses.isEmpty()) {
			for (ImportInfo use : fExplicitUses) {
				IRfNamedElement previousElement = use.getElement();
				
				// se face verificarea sa vedem ca nu s-a rezolvat deja...
				// ca altfel se ia ce a fost rezolvat...
				if (fixDefBeforeUseErrors && use.getElement() != null && !(use.getElement() instanceof ImportInfo.ErrorPackage)) {
					continue;
				}
				IRfNamedElement element = use.resolve(project, this, forceEntireResolve);
				// keep the previous error package when it reports the same missing item
				if (element instanceof ImportInfo.ErrorPackage && previousElement instanceof ImportInfo.ErrorPackage) {
					if (((ImportInfo.ErrorPackage)previousElement).getNameOfMissingItem().equals(use.getExplicitName())) {
						element = previousElement;
					}
				}
				if (element instanceof ImportInfo.ErrorPackage && showErrors && use.getParserPath() != null) {
					String name = ((ImportInfo.ErrorPackage) element).getNameOfMissingItem();
					int offset = use.getExplicitOffset(((ImportInfo.ErrorPackage) element).getIndex());
					int length = name.length();
					int endOffset = offset + length;
					project.addSemanticError(
							1, 
							((ImportInfo.ErrorPackage) element).getErrorMessage(), 
							libPkgScope, offset, endOffset, null,
							use.getLine(), use.getParserPath(), name);
				}

				List<?> chunks = use.getUseClauseList();
				if (chunks != null && chunks.size() >= 2) {
					String libName = ((DataTypeChunk) chunks.get(0)).name.toUpperCase();
					String pkgName = ((DataTypeChunk) chunks.get(1)).name.toUpperCase();
					if (!libName.equals("WORK")) { //$NON-NLS-1$
						addReference(libName);
						addReferenceToIdentifierName(libName);
					}
					addReference(pkgName);
					addReferenceToIdentifierName(pkgName);
					if (libName.equals("IEEE") && (pkgName.equals("STD_LOGIC_SIGNED") || pkgName.equals("STD_LOGIC_UNSIGNED") || pkgName.equals("STD_LOGIC_ARITH"))) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						// The offset is taken from the library chunk plus the five characters of
						// "ieee.", so the marker lands on the package name only when the clause is
						// written with no spaces around the dot; the wildcard branch uses the
						// package chunk's own offset instead.
						int startOffset = ((DataTypeChunk)use.getUseClauseList().get(0)).offset + "ieee.".length(); //$NON-NLS-1$
						int endOffset = startOffset + pkgName.length();

						Map<String, Object> data = new HashMap<String, Object>(4);
						data.put("QUICKFIX_ELEMENT_NAME", ((DataTypeChunk) chunks.get(1)).name); //$NON-NLS-1$
						data.put("QUICKFIX_KIND", 6); //$NON-NLS-1$
						
						project.addSemanticError(
								2, 
								"DEPRECATED_PACKAGE: Package ''{0}.{1}'' is deprecated, use ''IEEE.NUMERIC_STD'' standard package", //$NON-NLS-1$
								libPkgScope,
								startOffset, endOffset,
								data,
								use.getLine(), use.getParserPath(), chunks.get(0), chunks.get(1));
					}else if (libName.equals("IEEE") && (pkgName.equals("STD_LOGIC_MISC"))) { //$NON-NLS-1$ //$NON-NLS-2$
						int startOffset = ((DataTypeChunk)use.getUseClauseList().get(0)).offset + "ieee.".length(); //$NON-NLS-1$
						int endOffset = startOffset + pkgName.length();
						
						Map<String, Object> data = new HashMap<String, Object>(4);
						data.put("QUICKFIX_ELEMENT_NAME", ((DataTypeChunk) chunks.get(1)).name); //$NON-NLS-1$
						data.put("QUICKFIX_KIND", 7); //$NON-NLS-1$
						
						project.addSemanticError(
								2, 
								RfSemanticError.NON_STANDARD_USE_CLAUSE_PACKAGE, 
								libPkgScope,
								startOffset, endOffset,
								data,
								use.getLine(), use.getParserPath(), chunks.get(0), chunks.get(1));
					}
				}
				if (element != null) {
					String elementName = element.getName();
					
					addReference(elementName);
					addReferenceToIdentifierName(elementName);
					if (!element.isPredefined()) {
						if (element instanceof RfNamedElement &&
								!((RfNamedElement)element).isDeclaredBefore(use)) {
								boolean enableDefBeforeUse = RfProject.isEnableDefBeforeUseCheck
									(this, element, project);
								if (enableDefBeforeUse && showErrors && chunks != null) {
									DataTypeChunk ch = (DataTypeChunk)chunks.get(chunks.size() - 1);
									int startOffset = ch.offset;
									int endOffset = startOffset + ch.name.length();
									
									IRfDefElement defBeforeUse = 
										RfProject.getUsageBeforeDeclaration(element);
									if (defBeforeUse != null) {
										project.addSemanticError(
												1, 
												"USAGE_BEFORE_DECLARATION: {0} ''{1}'' is used before being declared\n" + //$NON-NLS-1$
												"    at line {2,number,#######} in {3}",  //$NON-NLS-1$
												libPkgScope, startOffset, endOffset, null,
												use.getLine(), use.getParserPath(), 
												RfKind.of(element).getCapitalizedName(),
												element.getName(),
												defBeforeUse.getStartLine(),
												defBeforeUse.getParserPath());
									}
								}
							}
						}

				}
				if (element != null && element != use.getElement()) {
					RfPackage pkg = element.getEnclosingScope(RfPackage.class);
					if (pkg != null) {
						project.setIncrementalChangedImports(
								true, pkg.getName(), this);
					}
				}				
				use.setElement(element);
			}
			if (fExplicitUses.size() > 1) {
				fExplicitUses.sort(importOrder);
			}
		}
		
		if (fLibraryClauses != null && !fLibraryClauses.isEmpty()) {
			for (ImportInfo use:fLibraryClauses) {
				// Library clauses follow the same rule as explicit uses: already resolved ones are
				// kept on a def-before-use pass.
				if (fixDefBeforeUseErrors && use.getElement() != null && !(use.getElement() instanceof ImportInfo.ErrorPackage)){
					continue;
				}
				IRfNamedElement element = use.resolve(project, this, forceEntireResolve);
				if (element instanceof ImportInfo.ErrorPackage && showErrors && use.getParserPath() != null) {
					String name = ((ImportInfo.ErrorPackage) element).getNameOfMissingItem();
					int offset = use.getOffset();
					int length = name.length();
					int endOffset = offset + length;
					Map<String, Object> data = new HashMap<String, Object>(4);
					data.put("QUICKFIX_ELEMENT_NAME", name); //$NON-NLS-1$
					data.put("QUICKFIX_KIND", 13); //$NON-NLS-1$
					project.addSemanticError(
							1, 
							((ImportInfo.ErrorPackage) element).getErrorMessage(),
							libPkgScope, offset, endOffset, data,
							use.getLine(), use.getParserPath(), name);
				} else if (element instanceof RfLibrary) {
					List<?> chunks = use.getUseClauseList();
					if (chunks != null && !chunks.isEmpty()) {
						String libName = ((DataTypeChunk)chunks.get(0)).name.toUpperCase();
						if (!libName.equals("WORK")) { //$NON-NLS-1$
							addReference(libName);
							addReferenceToIdentifierName(libName);
						}
						//Explicit WORK or STD. Warning semantic error will be generated
						//if present.
						if ((libName.equals("STD") || libName.equals("WORK"))) { //$NON-NLS-1$ //$NON-NLS-2$
							int offset = use.getOffset();
							int length = libName.length();
							int endOffset = offset + length;
							Map<String, Object> data = new HashMap<String, Object>(4);
							data.put("QUICKFIX_ELEMENT_NAME", libName); //$NON-NLS-1$
							data.put("QUICKFIX_KIND", 8); //$NON-NLS-1$
							project.addSemanticError(
									2, 
									"IMPLICIT_LIBRARY_ACCESS: Access to ''{0}'' library is implicit; the library clause can be removed", //$NON-NLS-1$
									libPkgScope, offset, endOffset, data,
									use.getLine(), use.getParserPath(), chunks.get(0));
						}
					}
				}
				
				// Stored even when resolution fails, so a later def-before-use pass retries only
				// the clauses that hold an error package.
				use.setElement(element);
			}
		}
		
		// Members are resolved after this element's own clauses, so the whole tree below is walked
		// depth first.
		Collection members = getMembers();
		if (members != null) {
			resolveUses(members.iterator(), project, showErrors, fixDefBeforeUseErrors, forceEntireResolve);
		}		
	}

	/**
	 * Resolves the use clauses of each of the given members.
	 */
	protected void resolveUses(Iterator<? extends RfNamedElement> members, RfProject project, boolean showErrors, boolean fixDefBeforeUseErrors, boolean forceEntireResolve) {
		while (members.hasNext()) {
			RfNamedElement member = members.next();
			member.resolveUses(project, showErrors, fixDefBeforeUseErrors, forceEntireResolve);
		}
	}

	/**
	 * Resolves the types of the members of this element.
	 */
	protected void resolveTypes(ConfigInfo info, RfProject project, boolean showErrors, boolean resolveConstraints, boolean forceEntireResolve, Set<Class<? extends IRfScopeElement>> typesToRetain) {
		// The cached record types are dropped only when constraints are not being resolved, so a
		// constraint pass can still use them.
		if (!resolveConstraints) {
			fTransientUsedRecordTypes = null;
		}
		// Stored in the shared info before the members are walked, so each member sees its own
		// closest container because it overwrites this on entry.
		info.closestTypeContainer = getEnclosingScope(IncrementalDeltaContainer.CLOSEST_TYPE_CONTAINER);
		
		Collection members = getMembers(false, true);
		if (members != null) {
			resolveTypes(info, members.iterator(), project, showErrors, resolveConstraints, forceEntireResolve, typesToRetain);
		}		
	}

	/**
	 * Resolves the types of each of the given members, skipping the retained classes.
	 */
	protected void resolveTypes(ConfigInfo info, Iterator<? extends RfNamedElement> members, RfProject project, boolean showErrors, boolean resolveConstraints, boolean forceEntireResolve, Set<Class<? extends IRfScopeElement>> typesToRetain) {
		while (members.hasNext()) {
			RfNamedElement member = members.next();
			// The match is on the exact runtime class, so subclasses of a retained class are still
			// resolved.
			if (typesToRetain != null && typesToRetain.contains(member.getClass())) {
				continue;
			}
			if (info.incremental && (member instanceof RfArchitecture || member instanceof RfConfiguration)) {
				// architectures and configurations are skipped during incremental resolution
				continue;
			}
			member.resolveTypes(info, project, showErrors, resolveConstraints, forceEntireResolve, typesToRetain);
		}
	}

	
	/**
	 * Element is predefined when its declaration is predefined.
	 */
	@Override
	public boolean isPredefined() {
		RfDefElement declaration = getDeclaration();
		if (declaration == null) {
			return false;
		}
		return declaration.isPredefined();
	}

	@Override
	public boolean isAnonymous() {
		// A name counts as anonymous only when it is not empty and starts with '@'.
		if (fName == null || fName.length() <= 0 || fName.charAt(0) != '@') {
			return false;
		}
		return true;
	}

	
	public static String getUniqueNameForAnonymous(ParserPath file, LineInfo li) {
		return "@" + file + '@' + li.line; //$NON-NLS-1$
	}

	public String getSemanticErrorCodeForDuplicate() {
		return "DUPLICATE_NAME: Duplicate name ''{0}'' already declared\n" + //$NON-NLS-1$
        "    at line {1,number,#######} in {2}"; //$NON-NLS-1$
	}

	@Override
	public RfProject getRfProject() {
		RfNamedElement element = getEnclosingScope();
		// Climbs enclosing scopes until a project is reached; returns null when none is found.
		while (element != null && !(element instanceof RfProject)) {
			element = element.getEnclosingScope();
		}
		return (RfProject)element;
	}

	@Override
	public Image getImage() {
		return null;
	}
	
	@Override
	public Image testGetImage(String name) {
		Image result = null;
		try {
			// Looks up a static field of DVTImages by name through reflection; any failure, such
			// as a missing field or wrong type, gives null.
			ImageDescriptor rImage = (ImageDescriptor)DVTImages.class.getDeclaredField(name).get(null);
			result = DVTImages.imageCache.getImage(rImage);
		} catch (Exception ex) {
			return null;
		}
		return result;
	}
	
	/**
	 * Finds the configuration rule that binds the given component instance, descending
	 * through the block rules along the given path.
	 */
	public static BindingRuleWrapper computeAndVerifyBinds2(RfComponent component, RfInstance instance, ElementPath path, Collection<? extends IRfConfigurationRule> parentRules, ElementPath previousRulePath)
	{
		if(parentRules == null || parentRules.isEmpty())
		{
			return null;
		}
		// A path of one segment or none means the instance lives directly in the scope of these
		// rules, so only component rules are checked here.
		if(path == null || path.length() <= 1)
		{
			ArrayList<IRfNamedElement> processedInstances = new ArrayList<IRfNamedElement>();
			for (IRfConfigurationRule configurationRule : parentRules) {
				if(!(configurationRule instanceof RfConfigurationRule))
				{
					continue;
				}
				RfConfigurationRule ruleElement = (RfConfigurationRule)configurationRule;
				IRfNamedElement blockOrComponent = ruleElement.getComponentElement();
				if(ruleElement.isBlockRule() || !component.equals(blockOrComponent))
				{
					continue;
				}
				
				// Order matters: rules naming specific instances record those instances, so a
				// later ALL rule binds only instances they did not name; OTHERS binds at once.
				switch (ruleElement.getRuleCoverage()) {
					case COMPONENT: {
						if(instance == null) continue;
						List<RfInstance> instances = ruleElement.getSpecificationInstances();
						if(instances == null)
						{
							continue;
						}
						
						for (RfInstance rfInstance : instances) {
							if(instance.equals(rfInstance))
							{
								return BindingRuleWrapper.fromRule(ruleElement, previousRulePath);
							}
							// Collected only for instances checked before a match, so an ALL rule
							// later in the list skips instances that an earlier rule already
							// covers.
							processedInstances.add(rfInstance);
						}
						break;
					}
					case ALL: if(instance == null) continue;
						if( ! processedInstances.contains(instance))
						{
							return BindingRuleWrapper.fromRule(ruleElement, previousRulePath);
						}
						break;
					case OTHERS: return BindingRuleWrapper.fromRule(ruleElement, previousRulePath);
					default:
						break;
				}
			}
			return null;
		}
		
		// The rules are copied before iterating, so the caller's collection is left unchanged by
		// the recursive descent.
		parentRules = new ArrayList<IRfConfigurationRule>(parentRules);
		String firstSegment = path.getSegments()[0];
		if(firstSegment == null)
		{
			return null;
		}
		for (IRfConfigurationRule configurationRuleParam : parentRules) {
			// Unlike the one-segment branch, this cast assumes every rule here is an
			// RfConfigurationRule.
			RfConfigurationRule configurationRule = (RfConfigurationRule) configurationRuleParam;
			if(!configurationRule.isBlockRule())
			{
				continue;//we need block rules to process deeper in hierarchy (no need for component rule)
			}
			
			IRfBlockElement blockElement = configurationRule.getBlockElement();
			if(blockElement != null)
			{
				if(firstSegment.equals(blockElement.getName()))
				{
					// The reassigned path is shared by later iterations, so once a block matches
					// and yields nothing, further block rules are matched against the shortened
					// path.
					path = path.removeFirstSegment();
					BindingRuleWrapper result = computeAndVerifyBinds2(component, instance, path, configurationRule.getLocalRules(), previousRulePath);
					if(result != null)
					{
						return result;
					}
				}
			}
		}
		
		return null;
	}
	
}
