/*
 * Provides element-type-independent helpers for ordering override candidates. compareElements
 * orders predefined elements first, then elements by the position of their declaring class in a
 * hierarchy list, and elements of the same class by source offset. findClassHierarchyWithMembers
 * builds that hierarchy list by walking breadth-first from the enclosing class. Implementers
 * supply getInsertSignature.
 */
package ro.evvono.vlogdt.ui.editor.override;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.reflection.RfElementPathInProject;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

public interface OverrideUtilsCommon<T extends RfNamedElement> {

	/**
	 * Compares two elements based on the hierarchy of the classes in which they
	 * were defined. Predefined elements come first.
	 */
	default int compareElements(List<RfClass> classesHierarchy, T element1, T element2) {
		// Two predefined elements sort by reverse name, so "b" comes before "a".
		if (element1.isPredefined() && element2.isPredefined()) {
			return element2.getName().compareTo(element1.getName());
		}

		if (element1.isPredefined()) {
			return -1;
		}

		if (element2.isPredefined()) {
			return 1;
		}

		RfNamedElement scope1 = element1.getEnclosingScope();
		RfNamedElement scope2 = element2.getEnclosingScope();
		// When either element is not declared in a class the pair is treated as equal.
		if (!(scope1 instanceof RfClass && scope2 instanceof RfClass)) {
			return 0;
		}
		RfClass clazz1 = (RfClass) scope1;
		RfClass clazz2 = (RfClass) scope2;
		if (clazz1.equals(clazz2)) {
			return Integer.compare(element1.getStartOffset(), element2.getStartOffset());
		}
		if (classesHierarchy == null) {
			return 0;
		}

		// indexOf returns -1 for a class missing from the list, so its elements sort before those
		// of every listed class.
		int index1 = classesHierarchy.indexOf(clazz1);
		int index2 = classesHierarchy.indexOf(clazz2);
		return Integer.compare(index1, index2);
	}

	/**
	 * Walks the class hierarchy (parents and parent interfaces) and collects
	 * the classes that have members in the given map
	 */
	default List<RfClass> findClassHierarchyWithMembers(RfClass clazz, Map<RfClass, List<T>> members) {
		// The walk is breadth-first: the class itself, then its parent and parent interfaces,
		// level by level; only classes with a non-empty member list are kept, and a class
		// reachable by more than one path is visited once per path.
		List<RfClass> result = new ArrayList<>();
		Queue queue = new LinkedList();
		queue.add(clazz);
		while (!queue.isEmpty()) {
			RfClass c = (RfClass) queue.poll();
			if (members.containsKey(c) && !members.get(c).isEmpty()) {
				result.add(c);
			}
			if (c.getParent() != null) {
				queue.add(c.getParent());
			}
			Collection<RfClass> interfaces = c.getParentInterfaces();
			if (interfaces != null && !interfaces.isEmpty()) {
				queue.addAll(interfaces);
			}
		}
		return result;
	}

	public InsertSignaturesInfo getInsertSignature(RfElementPathInProject editorElementPath, ITextEditor editor,
												   int offset, List<T> elements, List<RfClass> classesHierarchy, boolean declarationOnly,
												   int prefixLength);
}
