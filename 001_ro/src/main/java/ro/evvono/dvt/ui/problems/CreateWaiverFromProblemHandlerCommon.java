/*
 * Adds one waiver element to an XML waivers file through a template method whose hooks subclasses
 * supply. createWaiver resolves the file, checks that it is enabled, and makes sure it exists and
 * is not blank, using createWaiversFile when needed. It then takes the waiver fields either from a
 * marker or from the details map and calls insertWaiver. insertWaiver builds the element, splices
 * it in front of "</waivers>" and passes the whole text to writeAndShow. applyWaivers runs last
 * unless an early return fired.
 */
package ro.evvono.dvt.ui.problems;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * This class adds a waiver at the end of the waivers file. The waiver contains
 * the selected problem's information, such as name, message, path and severity
 * (DISABLED by default). The waiver message and path are by default enabled in
 * order to precisely filter selected problem.
 * 
 */
public abstract class CreateWaiverFromProblemHandlerCommon extends AbstractHandler {

	/**
	 * Captures the first run of word characters after optional whitespace; for marker text "
	 * UNUSED_VAR: x" the group is "UNUSED_VAR".
	 */
	private static final Pattern NAME_PATTERN = Pattern.compile("\\s*(\\w+)");

	protected abstract IFile resolveFile(Map<String, Object> waiverDetails);

	protected abstract void createWaiversFile(IFile waiversFile, boolean alwaysAdd);
	
	protected abstract void applyWaivers();

	protected abstract void showCreateError();

	protected abstract void writeAndShow(IFile waiversFile, String content) throws Exception;

	protected abstract boolean isEnabledFor(IFile waiversFile);

	protected abstract String getMarkerText(IMarker marker) throws Exception;

	protected abstract boolean isFromMarker();
	
	protected abstract boolean canAddWaiverTag(IFile waiversFile);
	
	@SuppressWarnings("unchecked")
	public void createWaiver(Map<String, Object> waiverDetails, IMarker targetMarker) {
		IFile waiversFile = resolveFile(waiverDetails);
		if (waiversFile == null) {
			return;
		}
		if (!isEnabledFor(waiversFile)) {
			return;
		}
		
		try {
			// Syncs the resource with the disk before exists() is checked; a refresh failure is
			// only logged.
			waiversFile.refreshLocal(IResource.DEPTH_ZERO, null);
		} catch (CoreException e1) {
			DVTLogger.INSTANCE.logError(e1);
		}

		if (!waiversFile.exists()) {
			createWaiversFile(waiversFile, false);
			// Checked again because the creation hook logs its errors instead of throwing.
			if (!waiversFile.exists()) {
				showCreateError();
				return;
			}
		}

		String waiversFileContent = DVTFileUtils.getInstance().readFile(waiversFile.getLocation().toFile());
		// A whitespace-only file gets the template again and is re-read, so there is a closing tag
		// to insert before.
		if (waiversFileContent.trim().isEmpty()) {
			createWaiversFile(waiversFile, true);
			waiversFileContent = DVTFileUtils.getInstance().readFile(waiversFile.getLocation().toFile());
		}
		if (isFromMarker() || waiverDetails == null) {

			try {
				// The name falls back to UNKNOWN_PROBLEM when the marker text has no word
				// characters; the resource's OS path and the full marker text become the path and
				// message, both matched.
				String name = "UNKNOWN_PROBLEM";
				String markerTextContent = getMarkerText(targetMarker);
				Matcher matcher = NAME_PATTERN.matcher(markerTextContent);
				if (matcher.find()) {
					name = matcher.group(1);
				}

				this.insertWaiver(waiversFile, name, "DISABLED", true,
						targetMarker.getResource().getLocation().toOSString(), true, getMarkerText(targetMarker), "",
						waiversFileContent);
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		} else {
			this.insertWaiver(waiversFile, (String) waiverDetails.get("name"),
					(String) waiverDetails.get("severity"), (boolean) waiverDetails.get("usePath"),
					(String) waiverDetails.get("path"), (boolean) waiverDetails.get("useMessage"),
					(String) waiverDetails.get("message"), (String) waiverDetails.get("description"),
					waiversFileContent);
		}
		
		// Reached after either branch, even when no waiver was written.
		applyWaivers();
	}

	private void insertWaiver(IFile waiversFile, String name, String severity, boolean usePath, String path,
			boolean useMessage, String message, String description, String waiversFileContent) {
		StringBuilder waiversFileContentBuilder = new StringBuilder(waiversFileContent);
		final String waiversClosingMarker = "</waivers>";
		// The waiver goes just before the first "</waivers>", so it becomes the last entry.
		int lastWaiverIndex = waiversFileContentBuilder.indexOf(waiversClosingMarker);

		if (lastWaiverIndex < 0) {
			if (canAddWaiverTag(waiversFile)) {
				createWaiversFile(waiversFile, true);
				waiversFileContentBuilder = 
						new StringBuilder(DVTFileUtils.getInstance().readFile(waiversFile.getLocation().toFile()));
				lastWaiverIndex = waiversFileContentBuilder.indexOf(waiversClosingMarker);
			} else {
				return;
			}
		}

		String name2 = (name == null) ? null
				: DVTStringUtil.escapeXml(name, true);
		// A null path, message or description becomes "", and the description is also trimmed.
		String path2 = (path == null) ? ""
				: DVTStringUtil.escapeXml(path, true);
		String message2 = (message == null) ? ""
				: DVTStringUtil.escapeXml(message, true);
		String description2 =  (description == null) ? ""
				: DVTStringUtil.escapeXml(description, false).trim();

		// A blank path or message cannot filter anything, so its attribute is dropped even when
		// requested.
		if (path2.trim().isEmpty()) {
			usePath = false;
		}
		if (message2.trim().isEmpty()) {
			useMessage = false;
		}

		final String metadataLine = "\t<waiver name=\"%1$s\" severity=\"%2$s\">";
		final String descriptionEntry = "\n\t\t<description>%3$s\n\t\t</description>";
		// Positional indexes keep the argument order fixed while pieces are left out. For name N,
		// severity DISABLED, path /a.sv and no message or description, the result is a waiver
		// line, a match line with path only, and a closing line.
		final String matchLine = "\n\t\t<match" + (usePath ? " path=\"%4$s\"" : "") + (useMessage ? " message=\"%5$s\"" : "") + "/>";
		final String closingTag = "\n\t</waiver>\n";
		
		// The pieces' own %n$s placeholders pass through as %s arguments; the match element is
		// omitted entirely when neither attribute is used.
		String fileTemplate = String.format("%s%s%s%s", 
				metadataLine,
				description2.isEmpty() ? "" : descriptionEntry,
				usePath || useMessage ? matchLine : "",
				closingTag);
		String newWaiver = String.format(
				fileTemplate,
				name2,
				severity,
				description2,
				path2,
				message2);
		waiversFileContentBuilder.insert(lastWaiverIndex, newWaiver);

		try {
			// Write errors are only logged.
			writeAndShow(waiversFile, waiversFileContentBuilder.toString());

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

}
