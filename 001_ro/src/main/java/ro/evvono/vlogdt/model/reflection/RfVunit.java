/*
 * A vunit reflection element that acts as a module but also looks up members in a bound target
 * module or instance, given as a list of path segments. setTargetModuleOrInstance stores the
 * segments. resolveImports resolves a single-segment target as a module declared in the enclosing
 * scope. getResolvedModuleOrInstance resolves any target through the project's elaboration memory.
 * Both member lookups try the inherited lookup first and fall back to the resolved target,
 * skipping a target already in the visited set. The resolved target is cached in a transient
 * field, so after deserialization it is rebuilt on demand.
 */
package ro.evvono.vlogdt.model.reflection;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.ui.DVTImages;

public class RfVunit extends RfModule {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Path segments of the bound target, e.g. ["m"] for a module name or ["top", "u1"] for a
	 * hierarchical instance; null when no target was set.
	 */
	private List<String> targetModuleOrInstance;
	/**
	 * Cached target, filled by resolveImports or getResolvedModuleOrInstance; being transient, it
	 * is not serialized and is rebuilt after loading.
	 */
	private transient IRfNamedElement resolvedModuleOrInstance;
	
	public RfVunit(String name, boolean isAnonymous, String pathIdentifierName, HidImplicit[] implicitHids) {
		super(name, isAnonymous, pathIdentifierName, implicitHids);
	}

	public void setTargetModuleOrInstance(List<String> targetModuleOrInstance) {
		this.targetModuleOrInstance = targetModuleOrInstance;
	}
	
	@Override
	protected void resolveImports(
			RfProject rfProject,
			boolean lazyResolve, 
			boolean updateReferencesOnly,
			boolean resolveInternally,
			Set<String> currentIdSet,
			Collection<ImportInfo> importInfoList)
	{

		// Inherited import resolution runs first, so the module's own imports are in place before
		// the target is looked up.
		super.resolveImports(rfProject, lazyResolve, updateReferencesOnly, resolveInternally, currentIdSet, importInfoList);
		
		RfNamedElement scope = getEnclosingScope();
		// Without a declaration the target is not bound here and stays unresolved until
		// getResolvedModuleOrInstance is called.
		if (getDeclaration() == null) {
			return;
		}
		
		if (targetModuleOrInstance == null) {
			return;
		}
		
		// only a single module name is resolved here
		if (targetModuleOrInstance.size() == 1) {
			// For ["m"] this looks for a module named m among the enclosing scope's local members;
			// multi-segment targets are left to getResolvedModuleOrInstance.
			resolvedModuleOrInstance = scope.getLocalMember(RfModule.class, targetModuleOrInstance.get(0), true);
		}
	}

	/**
	 * Returns the cached target if set; otherwise joins the segments into an ElementPath and asks
	 * the project's ELManager memory for that instance. No segments, no project, an empty path, no
	 * manager or no instance each return null without caching, so a later call tries again.
	 */
	public IRfNamedElement getResolvedModuleOrInstance() {
		if (resolvedModuleOrInstance != null) {
			return resolvedModuleOrInstance;
		}
		
		IRfNamedElement resolved = null;
		if (targetModuleOrInstance == null || targetModuleOrInstance.isEmpty()) {
			return resolved;
		}
		final RfProject rfProject = getRfProject();
		if (rfProject == null) {
			return resolved;
		}
		ElementPath targetPath = ElementPath.join(null, targetModuleOrInstance);
		if (targetPath.isEmpty()) {
			return resolved;
		}
		final ELManager elManager = rfProject.getELManager();
		if (elManager == null) {
			return resolved;
		}
		final ELInstance instance = elManager.getMemory().getInstance(targetPath);
		if (instance == null) {
			return resolved;
		}
		// Only this successful lookup is stored, so the cached value is never null once set.
		resolvedModuleOrInstance = instance.getNamedElement(false);
		return resolvedModuleOrInstance;
	}
	
	@Override
	public IRfNamedElement getVisibleMemberInScope(
			String expectedIdName,
			Set<Class<? extends IRfNamedElement>> kinds,
			IRfNamedElement scope, Set<IRfNamedElement> visitedModuleNames,
			final List<String> idFragments, boolean ignoreDirectParent,
			boolean requireVisibilityInRange, boolean strictCheck,
			boolean checkForDefinitionsOnly) {

		// The vunit's own and inherited members take precedence: the target is searched only when
		// this lookup returns null.
		IRfNamedElement ret = super.getVisibleMemberInScope(expectedIdName, kinds, scope, visitedModuleNames, idFragments,
				ignoreDirectParent, requireVisibilityInRange, strictCheck, checkForDefinitionsOnly);
		
		if (ret != null) {
			return ret;
		}
		IRfNamedElement resolved = getResolvedModuleOrInstance();
		if (resolved == null) {
			return null;
		}
		// A target already in the visited set is not searched again, which keeps mutually bound
		// elements from recursing without end.
		if (visitedModuleNames.contains(resolved)) {
			return null;
		}
		
		// The same visited set and flags are passed on, so nested lookups share one cycle check.
		return resolved.getVisibleMemberInScope(expectedIdName, kinds, scope, visitedModuleNames, idFragments,
				ignoreDirectParent, requireVisibilityInRange, strictCheck, checkForDefinitionsOnly);
	}

	@Override
	protected IRfNamedElement semanticGetMember(
			String idToResolve, IHid ref, ParserPath parserPath,
			IRfNamedElement scope, IRfNamedElement qualifier,
			Set<IRfNamedElement> visitedElements,
			List<String> fragmentsResolved,
			boolean requireVisibilityInRange, boolean onlyGetDefinitions,
			boolean failGracefully)
	{
		
		IRfNamedElement member = super.semanticGetMember(idToResolve, ref, parserPath, scope, qualifier, visitedElements, fragmentsResolved, requireVisibilityInRange, onlyGetDefinitions, failGracefully);
		
		if (member != null) {
			return member;
		}
		
		IRfNamedElement resolved = getResolvedModuleOrInstance();
		if (resolved == null) {
			return null;
		}
		if (visitedElements.contains(resolved)) {
			return null;
		}
		
		// The qualifier is passed as null for the delegated lookup, and the resolved element is
		// cast to RfNamedElement to reach the protected lookup.
		return ((RfNamedElement) resolved).semanticGetMember(idToResolve, ref, parserPath, scope, null, visitedElements, fragmentsResolved, requireVisibilityInRange, onlyGetDefinitions, failGracefully);
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_VUNIT);
	}
}
