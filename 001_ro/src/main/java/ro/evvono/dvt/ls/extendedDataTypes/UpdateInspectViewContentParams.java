/*
 * Packages the main content of an inspect view together with a list of problem entries. The main
 * content comes in either as editor content or as SVG content. Each constructor wraps it in an
 * InspectViewMainContent, so the caller picks the kind by choosing the overload.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UpdateInspectViewContentParams {

	
	@SerializedName("inspectViewMainContent")
	private InspectViewMainContent inspectViewMainContent;

	@SerializedName("inspectViewProblemsContent")
	private List<InspectViewEditorContent> inspectViewProblemsContent;

	public UpdateInspectViewContentParams(InspectViewEditorContent inspectViewContent,
		List<InspectViewEditorContent> inspectViewProblemsContent) {
		this.inspectViewMainContent = new InspectViewMainContent(inspectViewContent);
		// The problems list is stored as the same reference the caller passed, so later changes to
		// that list are visible through this object.
		this.inspectViewProblemsContent = inspectViewProblemsContent;
	}
		
	public UpdateInspectViewContentParams(InspectViewSVGContent inspectViewContent,
		List<InspectViewEditorContent> inspectViewProblemsContent) {
		this.inspectViewMainContent = new InspectViewMainContent(inspectViewContent);
		this.inspectViewProblemsContent = inspectViewProblemsContent;
	}
	
	public InspectViewMainContent getInspectViewMainContent() {
		return inspectViewMainContent;
	}

	public void setInspectViewMainContent(InspectViewMainContent inspectViewMainContent) {
		this.inspectViewMainContent = inspectViewMainContent;
	}

	public List<InspectViewEditorContent> getInspectViewProblemsContent() {
		return inspectViewProblemsContent;
	}

	public void setInspectViewProblemsContent(List<InspectViewEditorContent> inspectViewProblemsContent) {
		this.inspectViewProblemsContent = inspectViewProblemsContent;
	}

}
