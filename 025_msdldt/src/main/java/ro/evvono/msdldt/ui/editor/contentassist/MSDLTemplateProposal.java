package ro.evvono.msdldt.ui.editor.contentassist;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateException;
import org.eclipse.jface.text.templates.TemplateProposal;
import org.eclipse.jface.text.templates.TemplateTranslator;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/**
 * Inserts several templates at once, each in its own region. The first template is the main one:
 * it is applied as a template proposal, so its selection and context information are the ones
 * shown; the others are inserted as text, with their variables replaced by their names.
 */
public class MSDLTemplateProposal {

	private final LinkedHashMap<Template, IRegion> templates;
	private final TemplateContext context;
	private final Image image;
	private final int relevance;
	private final String lineSeparator;

	/** the proposal of the main template, created by apply */
	private TemplateProposal mainProposal;

	/** how far text inserted before the main region moved it */
	private int mainShift;

	public MSDLTemplateProposal(LinkedHashMap<Template, IRegion> templates, TemplateContext context, Image image,
			int relevance, String lineSeparator) {
		this.templates = templates;
		this.context = context;
		this.image = image;
		this.relevance = relevance;
		this.lineSeparator = lineSeparator;
	}

	/**
	 * Applies the templates from the last region to the first, so each region is still where it
	 * was given when its template goes in.
	 */
	public void apply(ITextViewer viewer, char trigger, int stateMask, int offset) {
		if (templates.isEmpty()) {
			return;
		}
		IDocument document = viewer.getDocument();
		List<Map.Entry<Template, IRegion>> entries = new ArrayList<>(templates.entrySet());
		// The main template is the first in insertion order and is taken before sorting.
		Map.Entry<Template, IRegion> main = entries.get(0);
		// Sorted by descending offset: replacing later text first leaves the offsets of earlier
		// regions valid.
		entries.sort((a, b) -> Integer.compare(b.getValue().getOffset(), a.getValue().getOffset()));
		mainShift = 0;
		for (Map.Entry<Template, IRegion> entry : entries) {
			Template template = withLineSeparator(entry.getKey());
			IRegion region = entry.getValue();
			// Compared by identity, since the sorted list holds the same entry objects.
			if (entry == main) {
				mainProposal = new TemplateProposal(template, context, region, image, relevance);
				mainProposal.apply(viewer, trigger, stateMask, offset);
				continue;
			}
			try {
				// Other templates go in as plain text, with their variables replaced by their
				// names and no linked editing.
				String text = new TemplateTranslator().translate(template).getString();
				document.replace(region.getOffset(), region.getLength(), text);
				// Regions before the main one are inserted after the main proposal was applied, so
				// they move its selection. Replacing 2 characters with 10 shifts it by 8.
				if (region.getOffset() < main.getValue().getOffset()) {
					mainShift += text.length() - region.getLength();
				}
			} catch (BadLocationException | TemplateException e) {
				// Regions inserted before the failure stay in the document.
				throw new IllegalStateException("Cannot insert template " + template.getName(), e);
			}
		}
	}

	public Point getSelection(IDocument document) {
		if (mainProposal == null) {
			return null;
		}
		Point selection = mainProposal.getSelection(document);
		// Only the start moves; the selection length stays the same.
		return selection == null ? null : new Point(selection.x + mainShift, selection.y);
	}

	public IContextInformation getContextInformation() {
		return mainProposal == null ? null : mainProposal.getContextInformation();
	}

	private Template withLineSeparator(Template template) {
		if (lineSeparator == null) {
			return template;
		}
		// Every kind of line end, even when mixed, becomes the given separator. A null separator
		// keeps the pattern as written.
		String pattern = template.getPattern().replaceAll("\r\n|\r|\n", lineSeparator);
		return new Template(template.getName(), template.getDescription(), template.getContextTypeId(), pattern,
				template.isAutoInsertable());
	}
}
