/*
 * Base class for autoinstance proposals. The constructor takes an ordered map from generated text
 * to document region, makes its first entry the proposal's text and region, and builds a display
 * name from the design element and, when requested, its library. Subclasses reformat text through
 * formatText, which temporarily rewrites the shared formatter preferences so that "=>" tokens are
 * vertically aligned, then writes the saved values back. Display string, preview, selection and
 * context information are served from these fields, deferring to templateProposal whenever one is
 * set.
 */
package ro.evvono.vhdldt.ui.editor.contentassist;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension6;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateProposal;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.editor.contentasisst.IAutoinstanceProposal;
import ro.evvono.dvt.utils.DVTDocumentCommon;
import ro.evvono.vhdldt.core.VhdlPlugin;
import ro.evvono.vhdldt.ui.editor.VhdlSourceViewerConfiguration;

/**
 * Represents an autoinstance proposal.
 */
public abstract class RfLazyAutoInstanceProposalCommon implements ICompletionProposal, ICompletionProposalExtension6, IAutoinstanceProposal {
	
	protected String text;
	protected String displayName;
	protected Image image;
	protected int cursorOffset;
	protected IContextInformation contextInfo;
	protected ITextViewer viewer;
	protected IRfDesignElement designElement;
	protected TemplateContext templateContext;
	protected IRegion region;
	/**
	 * Insertion order matters: the first entry supplies the primary text and region.
	 */
	protected LinkedHashMap<String, IRegion> regions = new LinkedHashMap<>();
	protected String referenceText;
	
	protected TemplateProposal templateProposal;
	
	protected RfLazyAutoInstanceProposalCommon(LinkedHashMap<String, IRegion> regions, ITextViewer viewer, TemplateContext templateContext, IRfDesignElement designElement, boolean anotherLibrary, Image image,
			IContextInformation contextInfo, String referenceText) {
		this.viewer = viewer;
		this.designElement = designElement;		
		this.referenceText = referenceText;
		this.contextInfo = contextInfo;
		
		// Example: element "fifo" in library "non-top-files" with anotherLibrary set displays as
		// "fifo - work"; in library "lib1" it displays as "fifo - lib1".
		displayName = this.designElement.getName();
		if (anotherLibrary) {
			String libraryName = this.designElement.getEnclosingLibrary().getName();
			if ("non-top-files".equalsIgnoreCase(libraryName)) {
				libraryName = "work";
			}
			displayName += " - " + libraryName;
		}
		this.image = image;

		cursorOffset = 0;
		this.templateContext = templateContext;
		this.regions = regions;
		
		// An empty map leaves region and text null.
		Iterator<Map.Entry<String, IRegion>> iterator = regions.entrySet().iterator();
		if (iterator.hasNext()) {
			Map.Entry<String, IRegion> firstRegion = iterator.next();
			region = firstRegion.getValue();
			text = firstRegion.getKey();
		}
	}

	/**
	 * Format text using rules from the formatter.
	 */
	protected static String formatText(String text, IRegion region, ITextViewer viewer, boolean fixIndentation, String suffix,
			String referenceText) {		
		
		// The store is shared, so the values changed below stay visible to other readers until
		// they are written back at the end of this method.
		IPreferenceStore prefStore = VhdlPlugin.getInstance().getLsPreferenceStore();
		
		boolean indentPreserveSlCommentColumnZero = prefStore.getBoolean("format.indent.preserve_sl_comment_column_zero");
		boolean verticalAlignKey = prefStore.getBoolean("format.vertical_align");
		String verticalAlignTokens = prefStore.getString("format.vertical_align.tokens");
		
		int capitalizeKeywords = prefStore.getInt("format.capitalization.keywords");
		int capitalizeDataTypes = prefStore.getInt("format.capitalization.data_types");	
		
		// The capitalization override applies only when both settings are 1. The first character
		// of referenceText then picks 2 for upper case or 3 for lower case, for both settings:
		// "ENTITY" gives 2 and "entity" gives 3. A null or empty referenceText, or one starting
		// with a non-letter, leaves the settings unchanged.
		boolean isCapitalizing = (capitalizeKeywords == 1
			&& capitalizeDataTypes == 1);
			
		if (isCapitalizing) {
			if (referenceText != null && !referenceText.isEmpty()
					&& Character.isUpperCase(referenceText.charAt(0))) {
				prefStore.setValue(
						"format.capitalization.keywords",
						2);
				prefStore.setValue(
						"format.capitalization.data_types",
						2);
			} else if (referenceText != null && !referenceText.isEmpty()
					&& Character.isLowerCase(referenceText.charAt(0))) {
				prefStore.setValue(
						"format.capitalization.keywords",
						3);
				prefStore.setValue(
						"format.capitalization.data_types",
						3);
			} else {
				isCapitalizing = false;
			}
		}
		
		// These overrides make the formatter vertically align on "=>". The previous values, read
		// at the top, are written back after formatting.
		prefStore.setValue("format.indent.preserve_sl_comment_column_zero", false);
		prefStore.setValue("format.vertical_align", true);
		prefStore.setValue("format.vertical_align.tokens", "=>");

		try {
			IDocument doc = viewer.getDocument();
			int offset = region.getOffset();
			int line = doc.getLineOfOffset(offset);
			if (!fixIndentation) {
				line--;
			}
			String lineStartContent = DVTDocumentCommon.getLineIndentation(doc, line, offset);
			if (suffix != null)
				lineStartContent += suffix;
			if (lineStartContent == null) {
				lineStartContent = "";
			}
			// Text is trimmed before formatting, and the trimmed text is kept if the formatter
			// returns null. On an exception the error is logged and text is returned as far as it
			// got.
			text = text.trim();
			String r2lFormatText = Utils.formatText(() -> new VhdlSourceViewerConfiguration(null),
					text, doc, lineStartContent, fixIndentation);
			if (r2lFormatText != null) {
				text = r2lFormatText;
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
		// This runs even when formatting failed, since the exception is caught above.
		prefStore.setValue("format.indent.preserve_sl_comment_column_zero", indentPreserveSlCommentColumnZero);
		prefStore.setValue("format.vertical_align", verticalAlignKey);
		prefStore.setValue("format.vertical_align.tokens", verticalAlignTokens);

		// Capitalization is set back to 1 only when it was overridden; that value matches what
		// both settings held on entry.
		if (isCapitalizing) {
			prefStore.setValue(
					"format.capitalization.keywords",
					1);		
			prefStore.setValue(
					"format.capitalization.data_types",
					1);
		}
		
		return text;
	}

	
	
	@Override
	public Image getImage() {
		return image;
	}

	@Override
	public String getAdditionalProposalInfo() {
		// Example: a 1500-character text previews as its first 600 characters plus "...", while
		// 1000 characters or fewer show in full. Each newline is replaced with the subclass's line
		// break.
		if (text.length() > 1000) {
			return text.substring(0, 600).replaceAll("\n", getLineBreak()) + "...";
		}
		return text.replaceAll("\n", getLineBreak());
	}

	@Override
	public String getDisplayString() {
		return displayName;
	}

	protected abstract String getLineBreak();
	
	@Override
	public Point getSelection(IDocument document) {
		// Without a template proposal, the caret goes to the region start plus cursorOffset (0
		// from the constructor), with zero selection length.
		if (templateProposal == null) {
			return new Point(region.getOffset() + cursorOffset, 0);
		}
		return templateProposal.getSelection(document);
	}

	@Override
	public IContextInformation getContextInformation() {
		// With no template proposal, the context information given to the constructor is returned.
		if (templateProposal == null) {
			return contextInfo;
		}
		return templateProposal.getContextInformation();
	}
}
