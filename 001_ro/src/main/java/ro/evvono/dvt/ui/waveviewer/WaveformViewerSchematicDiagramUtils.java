/*
 * Formats a signal's or a struct member's value at a given time for schematic display. It also
 * finds a member's metadata from a dotted name. Each formatter stops at the first null or empty
 * step and returns [N/A]. Values are formatted with radix 16, cut to 30 characters plus "...",
 * lowercased and bracketed.
 */
package ro.evvono.dvt.ui.waveviewer;

import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.diagrams.design.editor.actions.menu.DMenuActionKind;

public class WaveformViewerSchematicDiagramUtils {

	public static final String HINT_NO_WAVEFORM_VIEWER = "Set a Waveform Viewer and place the Primary Cursor to see the signals value.";
	public static final String VALUE_TOOLTIP_PATTERN = "Signal values @ {0}{1} from {2}";
	public static final String NOT_AVAILABLE = "[N/A]";
	public static final int MAX_VALUE_LENGTH = 30;
	public static final List<DMenuActionKind> PORT_MENU_ACTIONS = List.of(DMenuActionKind.ADD_PORTS, DMenuActionKind.ADD_ALL_SIGNALS);
	public static final List<DMenuActionKind> SIGNAL_MENU_ACTIONS = List.of(DMenuActionKind.ADD, DMenuActionKind.ADD_WITH_DRIVERS, DMenuActionKind.ADD_WITH_LOADS, DMenuActionKind.SEPARATOR,
			DMenuActionKind.REVEAL);
	public static final List<DMenuActionKind> ADD_MENU_ACTIONS = List.of(DMenuActionKind.ADD);

	/**
	 * A 35-character value keeps its first 30 characters and gains "...", then becomes lowercase
	 * inside brackets.
	 */
	private static String formatForDisplay(final String valueStr) {
		String formattedValue = (valueStr.length() > MAX_VALUE_LENGTH)
				? valueStr.substring(0, MAX_VALUE_LENGTH) + "..."
				: valueStr;
		return "[" + formattedValue.toLowerCase() + "]";
	}

	public static String formatSignalValue(final DVTVCDSignalWrapper wrapper, final long time) {
		String value = DVTVCDUtilsCommon.getSignalValueAt(wrapper, time);
		if ((value == null) || value.isEmpty()) {
			return NOT_AVAILABLE;
		}
		value = DVTVCDUtilsCommon.formatValueWithRadix(value, wrapper.getWidth(), wrapper.getType(), "16");
		if ((value == null) || value.isEmpty()) {
			return NOT_AVAILABLE;
		}

		return formatForDisplay(value);
	}

	/**
	 * Reads the whole root value, extracts the member's bits through its metadata and formats them
	 * with the member's own width. A null root, an unknown member or any empty step yields [N/A].
	 */
	public static String formatMemberValue(final String dottedMemberName, final DVTVCDSignalWrapper root, final long time, final IProject project) {
		if (root == null) {
			return NOT_AVAILABLE;
		}

		String value = DVTVCDUtilsCommon.getSignalValueAt(root, time);
		if ((value == null) || value.isEmpty()) {
			return NOT_AVAILABLE;
		}

		final WMultiDimensionalMetadata metadata = findMetadataByPath(root.getMetadata(project), dottedMemberName);
		if (metadata == null) {
			return NOT_AVAILABLE;
		}

		value = DVTVCDUtilsCommon.getMultiDimBitValue(root, value, metadata);
		if ((value == null) || value.isEmpty()) {
			return NOT_AVAILABLE;
		}
		value = DVTVCDUtilsCommon.formatValueWithRadix(value, String.valueOf(metadata.getWidth()), root.getType(), "16");
		if ((value == null) || value.isEmpty()) {
			return NOT_AVAILABLE;
		}

		return formatForDisplay(value);
	}

	/**
	 * The first part is the root name and is never compared. At least two parts are needed, and
	 * with exactly two the leaf is searched among the root's direct children. The middle parts
	 * walk down the child lists.
	 */
	public static WMultiDimensionalMetadata findMetadataByPath(final WMultiDimensionalMetadata root, final String dottedMemberName) {
		if (root == null) {
			return null;
		}

		if ((dottedMemberName == null) || dottedMemberName.isEmpty()) {
			return null;
		}

		final String[] parts = DVTVCDUtilsCommon.DOT_PATTERN.split(dottedMemberName);
		if ((parts == null) || (parts.length < 2)) {
			return null;
		}

		final String leaf = parts[parts.length - 1];
		if ((leaf == null) || leaf.isEmpty()) {
			return null;
		}

		List<? extends WMultiDimensionalMetadata> children = root.getChildren();
		for (int i = 1; i < (parts.length - 1); i++) {
			if ((children == null) || children.isEmpty()) {
				return null;
			}

			final String segment = parts[i];
			if (segment.isEmpty()) {
				return null;
			}

			// an unmatched segment keeps the current level
			for (final WMultiDimensionalMetadata child : children) {
				if (segment.equals(child.getFieldName())) {
					children = child.getChildren();
					break;
				}
			}
		}

		if ((children == null) || children.isEmpty()) {
			return null;
		}

		WMultiDimensionalMetadata metadata = null;
		for (final WMultiDimensionalMetadata child : children) {
			final String fieldName = child.getFieldName();
			if ((fieldName == null) || fieldName.isEmpty()) {
				continue;
			}
			// Matches an array member such as leaf[3] when only the bracketed index remains after
			// the leaf text is removed. The leaf is removed as literal text, and an exact match is kept.
			if (fieldName.contains("[") && fieldName.contains(leaf)) {
				final String index = fieldName.replace(leaf, "");
				if ((index == null) || (!index.isEmpty() && (!index.startsWith("[") || !index.endsWith("]")))) {
					continue;
				}
				metadata = child;
				break;
			} else if (leaf.equals(fieldName)) {
				metadata = child;
				break;
			}
		}

		return metadata;
	}

}
