package ro.evvono.vlogdt.interpreter.utils;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.interpreter.IXXVMComponent;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.utils.DVTStringUtil;

public interface IXSerializedModelUtils {

	/**
	 * Parse the representation of a GoToInfo computed by
	 * {@link #formatGoToInfo(GoToInfo)}.
	 */
	static GoToInfo parseGoToInfo(String pickledGoToInfo) {

		// "N/A" is the marker written by formatGoToInfoOrNA for a missing GoToInfo, so it maps
		// back to null.
		if("N/A".equals(pickledGoToInfo)) {
			return null;
		}

		// The format is "line@path" with an optional "@text", so only two or three chunks are
		// valid.
		String chunks[] = DVTStringUtil.split("@", pickledGoToInfo);
		if(chunks == null) {
			return null;
		}

		String text = null;

		// Two chunks means the text was left out, so text stays null.
		if(chunks.length == 2) {
		} else if(chunks.length == 3) {
			text = DVTStringUtil.unescape(chunks[2], true);
		} else {
			return null;
		}

		// The leading chunk must be an integer; a non-numeric line throws NumberFormatException
		// instead of returning null. Column values are not stored, so both are passed as -1.
		return GoToInfo.of(chunks[1], -1, -1, Integer.parseInt(chunks[0]),
		                   text, LanguageKind.VLOG);
	}

	/**
	 * Compute an external (serialized) representation containing the text.
	 */
	@NotNull
	public static String formatGoToInfoWithText(GoToInfo goToInfo, boolean includeText) {

		StringBuilder ans = new StringBuilder();

		// Example: line 12 in "a/b.sv" gives "12@a/b.sv", which parseGoToInfo splits back into
		// line and path.
		ans.append(goToInfo.line)
				.append("@")
				.append(goToInfo.filePath);

		// Null or empty text is omitted entirely, so the result parses back with null text.
		if(includeText && !(goToInfo.text == null || goToInfo.text.isEmpty())) {
			String text = DVTStringUtil.escape(goToInfo.text, true);

			// "@" is the field separator, so it must not appear inside the text
			text = text.replace("@", " ");

			// Text that had "@" replaced by a space does not round-trip exactly.
			ans.append("@").append(text);
		}

		return ans.toString();
	}

	/**
	 * Convert a {@link GoToInfo} object to a string representation.
	 * 
	 * @return A string representing the fields of the GoToInfo object
	 */
	@NotNull
	public static String formatGoToInfo(GoToInfo goToInfo) {
		return formatGoToInfoWithText(goToInfo, false);
	}

	/**
	 * Split a identifier path string in a array of identifiers. For instance the
	 * string "uvm_test_top.comp.ph" will be converted to a three elements array
	 * ["uvm_test_top", "comp", "ph"]. If a part of the object path is an
	 * identifier escaped with quotes, it will be properly unquoted.
	 * 
	 * @param qualifiedName
	 *          The identifier path to split
	 * 
	 * @return An array containing a element of the identifier path.
	 */
	public static String[] splitQualifiedName(String qualifiedName) {

		// An empty name yields an empty array rather than one empty element.
		if("".equals(qualifiedName)) {
			return new String[0];
		}

		String splitted[] = DVTStringUtil.split(".", qualifiedName);

		String result[] = new String[splitted.length];
		for(int idx = 0; idx < splitted.length; idx++) {
			// Each segment is unquoted separately, so a quoted segment keeps its own characters.
			result[idx] = DVTStringUtil.unquote(splitted[idx]);
		}

		return result;
	}

	/**
	 * Replace the first element of a partially qualified XXVM identifier with the
	 * one provided.
	 * 
	 * @param objectPath
	 *          A full or partially qualified identifier.
	 * @param newIdentifier
	 *          The new identifier.
	 * 
	 * @return The partially qualified object path created by using the new
	 *         identifier.
	 */
	public static String replaceFirstSegment(String objectPath, String newIdentifier) {

		String elements[] = DVTStringUtil.split(".", objectPath);
		if(elements == null || elements.length == 0) {
			return null;
		}

		// Only an object path whose first segment matches the component name pattern is rewritten;
		// otherwise null is returned.
		if(!IXXVMComponent.NAME_PATTERN.matches(elements[0])) {
			return null;
		}

		// Example: "top.env.agent" with "uvm_test_top" gives "uvm_test_top.env.agent".
		elements[0] = newIdentifier;
		return DVTStringUtil.join(elements, ".");
	}

	/**
	 * Compute an external (serialized) representation of a {@link GoToInfo} or
	 * the string "N/A" if no GoToInfo is provided.
	 * 
	 * @param goToInfo
	 *          A {@link GoToInfo} to serialize.
	 * 
	 * @return A string representing the information contained by a GoToInfo
	 *         object, or the string "N/A" if a null GoToInfo is provided.
	 */
	public static String formatGoToInfoOrNA(GoToInfo goToInfo) {
		return goToInfo == null ? "N/A" : formatGoToInfo(goToInfo);
	}
}
