/*
 * Provides static helpers that match design elements against elaboration instances and look up
 * their paths, along with the contract and default behaviour of a design path provider.
 * matchesInstance is the test that findChildPath applies to each instance under a parent path. The
 * default methods read a project's elaboration memory from RfMixedLangManager and return null or
 * do nothing when it is absent.
 */
package ro.evvono.dvt.ui.editor.pathmanager;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;

public interface IDesignPathProviderCommon {

	/**
	 * Finds, among the instances under the given path, the path of the first instance matching the element.
	 * When none matches and the parent is not skipped, the parent path itself is checked.
	 */
	public static ElementPath findChildPath(IELMemory memory, ElementPath parentPath, IRfNamedElement element, boolean skipParent) {
		// Returns the first match in the iteration order of the map from getInstancesUnder, so
		// when several instances match, that order decides which path wins.
		for (Map.Entry<ElementPath, ELInstance> entry : memory.getInstancesUnder(parentPath, false).entrySet()) {
			if (matchesInstance(element, entry.getValue())) {
				return entry.getKey();
			}
		}
		// The parent is checked only after every child fails, so a child match takes priority over
		// the parent itself.
		ELInstance parentInstance = skipParent ? null : memory.getInstance(parentPath);
		if (parentInstance != null && matchesInstance(element, parentInstance)) {
			return parentPath;
		}
		return null;
	}

	/**
	 * Checks whether the element is the instance element, one of the named elements
	 * or the VHDL pre-elaboration design of the given instance.
	 */
	public static boolean matchesInstance(IRfNamedElement element, ELInstance instance) {
		IRfInstanceElement instanceElement = instance.getElement();
		// An instance element is compared only with the instance's own element; the named-element
		// and pre-elaboration checks below apply to other kinds of element.
		if (element instanceof IRfInstanceElement) {
			return instanceElement != null && instanceElement.equals(element);
		}
		IRfNamedElement vhdlNamedElement = instance.getNamedElement(true);
		if (vhdlNamedElement != null && vhdlNamedElement.equals(element)) {
			return true;
		}
		IRfNamedElement namedElement = instance.getNamedElement(false);
		if (namedElement != null && namedElement.equals(element)) {
			return true;
		}
		if (instanceElement == null) {
			return false;
		}
		IRfDesignElement preElaborationDesign = instanceElement.getVHDLPreElaborationDesign();
		return preElaborationDesign != null && preElaborationDesign.equals(element);
	}

	public boolean isSupported(Object obj);

	public boolean isDefRelevant(IRfDefElement def);

	/**
	 * Returns the set of elements that are linked to the specified element of design.
	 * @param element
	 */
	public Set<IRfNamedElement> getRelatedElements(IRfDefElement element);

	public IRfNamedElement resolveElement(IRfNamedElement element, IRfDesignElement design, boolean putFileDefs);

	public IRfNamedElement getFileElement(IDVTFileInstance parsedFile);

	public IRfFileDef getFileDef(IProject prj, IFile file);

	public IDVTFileInstance loadFileInstance(IFile file, boolean force);

	/**
	 * Finds the instance of the specified element in the project with path.
	 * @param element
	 * @param prj
	 * @return {@link ElementPath}
	 */
	public default ElementPath findInstancePath(IRfNamedElement element, IProject prj) {
		if (element == null) {
			return null;
		}
		IELMemory memory = RfMixedLangManager.getInstance().getELMemory(prj);
		if (memory == null) {
			return null;
		}
		// Only the first path of the returned list is used; a null or empty list gives null.
		List<ElementPath> path = memory.findPathsOf(element, 1);
		if (path != null && !path.isEmpty()) {
			return path.get(0);
		}
		return null;
	}


	public default Map<IRfNamedElement, ElementPath> getPathsByElement(Set<IRfNamedElement> keySet, ElementPath path,
			IProject project) {
		// Returns null rather than an empty map unless a provider overrides it.
		return null;
	}

	/**
	 * Hook with an empty default implementation.
	 * @param prj the project
	 */
	public default void onFileOpened(IProject prj, DVTEditor result, IDVTFileInstance path, String pathObj) {
	}

	public default void collectDeclarationPaths(final Map<IRfDefElement, ElementPath> declartionPaths, Set<IRfNamedElement> paths, final ElementPath scope, IProject project) {
		IELMemory mem = RfMixedLangManager.getInstance().getELMemory(project);
		if (mem == null){
			return;
		}
		if (declartionPaths == null || paths == null) {
			return;
		}
		if (paths.isEmpty()){
			return;
		}
		// Works on a copy, so the caller's set is left unchanged while found elements are struck
		// off.
		final Set<IRfNamedElement> remainingPaths = new HashSet<IRfNamedElement>(paths);
		IELMemory.IELMemoryVisitor visitor = new IELMemory.IELMemoryVisitor() {
			@Override
			public boolean visitInstance(ElementPath path, ELInstance instance) {
				if (remainingPaths.isEmpty()){
					return false;
				}
				// Unlike the scope check, an encrypted instance stops the whole walk, so elements
				// first met after it in visit order are not collected.
				if (instance.isEncrypted()){
					return false;
				}
				// With a scope, instances outside it are passed over but the walk continues; a
				// null scope applies no such filter.
				if (scope != null) {
					if (!path.startsWith(scope)) {
						return true;
					}
				}
				IRfNamedElement elem = instance.getNamedElement(false);
				if (remainingPaths.contains(elem)) {
					declartionPaths.put(elem.getDeclaration(), path);
				}
				IRfNamedElement vhdlElem = instance.getNamedElement(true);
				if (remainingPaths.contains(vhdlElem)) {
					declartionPaths.put(vhdlElem.getDeclaration(), path);
				}
				IRfNamedElement configuration = instance.getConfiguration();
				if (remainingPaths.contains(configuration)) {
					declartionPaths.put(configuration.getDeclaration(), path);
				}
				// Removing all three forms after the checks means each element is recorded only
				// for the first instance it is found on in visit order.
				remainingPaths.remove(elem);
				remainingPaths.remove(vhdlElem);
				remainingPaths.remove(configuration);
				return true;
			}
		};
		mem.visitAll(visitor);
	}

	/**
	 * Every object is accepted unless a provider overrides this.
	 */
	public default boolean accepts(Object element) {
		return true;
	}
}
