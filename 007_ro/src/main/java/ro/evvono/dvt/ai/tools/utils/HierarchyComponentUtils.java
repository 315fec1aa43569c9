/*
 * Singleton enum that renders a hierarchy path, in the order given, as a Markdown bullet of
 * dot-joined names. When any component has both a name and a type, it adds a name/type table after
 * the bullet.
 */
package ro.evvono.dvt.ai.tools.utils;

import java.util.LinkedList;
import java.util.StringJoiner;

public enum HierarchyComponentUtils {
	INSTANCE;
	
	public String hierarchyComponentsInfoToString(LinkedList<IHierarchyComponentInfo> hierarchyComponentsInfo) {
        StringJoiner instancePath = new StringJoiner(".");

		boolean hasTypeInformation = false;
		for (IHierarchyComponentInfo info : hierarchyComponentsInfo) {
			// The instance name wins; a component with only a type contributes its type name to
			// the path.
			instancePath.add(info.getInstanceName() != null ? info.getInstanceName() : info.getTypeName());

			if (info.getInstanceName() != null && info.getTypeName() != null) {
				hasTypeInformation = true;
			}
		}

		StringBuilder result = new StringBuilder("""
				* %s""".formatted(instancePath.toString()));

		// Without any complete name/type pair the output is just the bullet, such as "* top.dut".
		if (!hasTypeInformation) {
			return result.toString();
		}

		IHierarchyComponentInfo first = hierarchyComponentsInfo.getFirst();

		if (first == null) {
			return result.toString();
		}

		// Column labels come only from the first component, so a list that mixes info subclasses
		// is headed by the first one's labels.
		result.append("%n%n  %s : %s%n".formatted(first.getInstanceDisplayName(), first.getTypeDisplayName()));

		for (IHierarchyComponentInfo info : hierarchyComponentsInfo) {
			if (info.getInstanceName() != null && info.getTypeName() != null) {
				result.append("  - %s : %s%n".formatted(info.getInstanceName(), info.getTypeName()));
			}
		}

		return result.toString().trim();
    }
}
