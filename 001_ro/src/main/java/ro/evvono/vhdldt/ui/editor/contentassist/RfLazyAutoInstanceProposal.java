package ro.evvono.vhdldt.ui.editor.contentassist;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfDesignElement;

/**
 * Autoinstance proposal whose region map pairs each generated text with the document region it
 * belongs to. apply formats every entry in insertion order, keeps the first as the main
 * replacement text and puts the rest in extraRegions, which getPortRegions returns.
 */
public class RfLazyAutoInstanceProposal extends RfLazyAutoInstanceProposalCommon {
	// these are the replacement regions for the rest of the port map
	private HashMap<String, IRegion> extraRegions = new LinkedHashMap<>();

	protected RfLazyAutoInstanceProposal(LinkedHashMap<String, IRegion> regions, ITextViewer viewer,
			TemplateContext templateContext, IRfDesignElement element, boolean anotherLibrary, Image image,
			IContextInformation contextInformation, String documentText) {
		super(regions, viewer, templateContext, element, anotherLibrary, image, contextInformation, documentText);
	}

	@Override
	public void apply(IDocument document) {
		
		// Passed as fixIndentation: only the first entry keeps its own line's indentation, and
		// later entries take the indentation of the line above their region.
		boolean isFirst = true;
		
		for (Map.Entry<String, IRegion> region : regions.entrySet()) {
			IRegion portsRegion = region.getValue();
			
			String identifierString = region.getKey();
			
			String portMapText = formatText(identifierString, portsRegion, viewer, isFirst, null, referenceText);
			
			if (isFirst) {
				isFirst = false;
				text = portMapText;
			} else {
				// Keyed by formatted text, so two entries that format to the same text leave a
				// single region behind.
				extraRegions.put(portMapText, portsRegion);				
			}
		}
	}

	@Override
	public String getReplacementString() {
		// Formatting is redone on each request, so the text follows the current preferences and
		// document; repeated calls re-put the same keys.
		apply(viewer.getDocument());
		return text;
	}

	@Override
	public HashMap<String, IRegion> getPortRegions() {
		return extraRegions;
	}
	
	@Override
	public StyledString getStyledDisplayString() {
		return null;
	}

	@Override
	protected String getLineBreak() {
		// Used by getAdditionalProposalInfo, which puts two spaces before every newline in the
		// preview.
		return "  \n";
	}
}
