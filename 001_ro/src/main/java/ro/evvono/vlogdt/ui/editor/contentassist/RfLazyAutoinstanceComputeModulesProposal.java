/*
 * Auto-instance proposal that carries a list of build configuration properties and exposes them as
 * a JSON array of value and kind pairs. Applying it leaves the document unchanged. Display text,
 * image, selection and the preview come from the common base class, and the preview shows each
 * newline as two spaces followed by a newline.
 */
package ro.evvono.vlogdt.ui.editor.contentassist;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.buildconfig.BuildConfigProperty;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.vlogdt.model.reflection.RfProject;

public class RfLazyAutoinstanceComputeModulesProposal extends
		RfLazyAutoInstanceProposalCommon {

	/**
	 * Uses the base constructor that also stores the property list and the project, so
	 * getModuleProperties and toJson see that list.
	 */
	protected RfLazyAutoinstanceComputeModulesProposal(ITextViewer viewer,
			TemplateContext tc, Region region, IRfDesignElement element,
			boolean addLibrary, String instanceText, Image image,
			boolean instantiable, IRfScopeElement scopeElement,
			IContextInformation contextInformation,
			List<BuildConfigProperty> buildConfigProperties, RfProject project) {
		super(viewer, tc, region, element, addLibrary, instanceText, image,
				instantiable, scopeElement, contextInformation,
				buildConfigProperties, project);
	}

	public List<BuildConfigProperty> getModuleProperties() {
		return this.buildConfigProperties;
	}

	@Override
	public void apply(IDocument document) {

	}

	@Override
	protected String getNewlineReplacement() {
		return "  \n";
	}
	
	/**
	 * Adds one JSON object per property, in list order, each holding the property's value and
	 * kind. An empty list gives an empty array, and the list must not be null.
	 */
	public JsonArray toJson() {
		JsonArray arr = new JsonArray();
		for( BuildConfigProperty prop:buildConfigProperties ) {
			JsonObject obj = new JsonObject();
			obj.addProperty("value", prop.getValue());
			obj.addProperty("kind", prop.getKind());
			arr.add(obj);
		}
		return arr;
	}
}
