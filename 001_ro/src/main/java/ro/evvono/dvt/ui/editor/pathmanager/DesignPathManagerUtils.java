/*
 * Maps a set of design elements to the elaboration paths where they are instantiated, searching
 * only the instances under a hint path in a project's elaboration memory. The hint instance is
 * mapped first. An anonymous visitor is then fed each entry under the hint path and records a path
 * for each element still sought, stopping once none remain.
 */
package ro.evvono.dvt.ui.editor.pathmanager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;

public class DesignPathManagerUtils {

	public static Map<IRfNamedElement, ElementPath> mapElementsToPaths(Set<IRfNamedElement> elementsToMap, ElementPath hintPath, IProject project) {
		if (elementsToMap == null || elementsToMap.isEmpty()) {
			return null;
		}
		IELMemory elMemory = RfMixedLangManager.getInstance().getELMemory(project);
		if (elMemory == null) {
			return null;
		}
		Map<ElementPath, ELInstance> instances = elMemory.getInstancesUnder(hintPath, false);
		
		// This aliases the caller's set, so each element found under the hint path is removed from
		// the very set the caller passed in.
		final Set<IRfNamedElement> elements = elementsToMap;
		final Map<IRfNamedElement, ElementPath> paths = new HashMap<IRfNamedElement, ElementPath>();
		
		// the hint instance itself is mapped to the hint path
		ELInstance hintInstance = elMemory.getInstance(hintPath);
		// Without an instance at the hint path nothing is mapped, and null is returned rather than
		// an empty map.
		if (hintInstance == null) {
			return null;
		}
		IRfNamedElement hintNamedElement = hintInstance.getNamedElement(false);
		if (hintNamedElement != null) {
			paths.put(hintNamedElement, hintPath);
		}
		IRfInstanceElement hintElement = hintInstance.getElement();
		if (hintElement != null) {
			paths.put(hintElement, hintPath);
		}
		
		IELMemory.IELMemoryVisitor visitor = new IELMemory.IELMemoryVisitor() {
			
			@Override
			public boolean visitInstance(ElementPath path, ELInstance instance) {
				// Returning false once every element has been found ends the loop below early.
				if (elements.isEmpty()){
					return false;
				}
				// An encrypted instance is skipped; the walk goes on with the next entry.
				if (instance.isEncrypted()){
					return true;
				}
				IRfNamedElement namedElement = instance.getNamedElement(false);
				// Removing the element right after recording it keeps only the first path met for
				// it in the map's iteration order.
				if (elements.contains(namedElement)){
					paths.put(namedElement, path);
					elements.remove(namedElement);
				}
				IRfInstanceElement element = instance.getElement();
				if (elements.contains(element)){
					paths.put(element, path);
					elements.remove(element);
				}
				return true;
			}
		};
		for (Map.Entry<ElementPath, ELInstance> entry: instances.entrySet()) {
			if (!visitor.visitInstance(entry.getKey(), entry.getValue())){
				break;
			}
		}
		return paths;
	}

}
