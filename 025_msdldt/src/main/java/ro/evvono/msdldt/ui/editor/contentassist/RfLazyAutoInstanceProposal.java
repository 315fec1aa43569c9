/*
 * A content-assist proposal for a design element instance that builds its inserted text only when
 * applied. The constructor takes an ordered map from template text to region, whose first entry
 * supplies the main region and the hover text. On apply, each entry is formatted by
 * formatReplacementString, wrapped in a Template and passed to an MSDLTemplateProposal that
 * performs the insertion. From then on, selection and context information come from that proposal.
 * Formatting temporarily changes formatter settings in the plugin's shared preference store and
 * sets them back once the text is formatted.
 */
package ro.evvono.msdldt.ui.editor.contentassist;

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
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.IEditorPart;

import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.editor.DVTProjectionViewer;
import ro.evvono.dvt.ui.editor.textchanges.DVTFileModificationValidator;
import ro.evvono.dvt.utils.DVTDocumentCommon;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.msdldt.core.MSDLPlugin;
import ro.evvono.msdldt.ui.editor.MSDLSourceViewerConfiguration;

public class RfLazyAutoInstanceProposal implements ICompletionProposal, ICompletionProposalExtension6 {

	private String fReplacementString;

	private String fDisplayString;
	
	private StyledString fStyledDisplayString;

	private Image fImage;

	private int fCursorPosition;

	private IContextInformation fContextInformation;

	private ITextViewer fTextViewer;

	private MSDLTemplateProposal templateProposal;

	private IRfDesignElement candidate;

	private TemplateContext fContext;

	private IRegion fRegion;

	/**
	 * Iteration order matters: the first key is the main template and is formatted differently
	 * from the others in apply.
	 */
	private LinkedHashMap<String, IRegion> templates = new LinkedHashMap<>();

	private String prefix;

	public RfLazyAutoInstanceProposal(LinkedHashMap<String, IRegion> templates, ITextViewer viewer, TemplateContext context,
			IRfDesignElement candidate, boolean showLibrary, Image image, IContextInformation contextInformation,
			String prefix) {
		this.fTextViewer = viewer;
		this.candidate = candidate;
		this.prefix = prefix;

		this.fContextInformation = contextInformation;
		this.fDisplayString = candidate.getName();
		this.fStyledDisplayString = new StyledString(fDisplayString);
		if (showLibrary) {
			this.fStyledDisplayString.append( new StyledString(" - " + candidate.getEnclosingLibrary().getName(), StyledString.QUALIFIER_STYLER) );
			this.fDisplayString += " - " + candidate.getEnclosingLibrary().getName();
		}
		this.fImage = image;
		this.fCursorPosition = 0;
		this.fContext = context;
		this.templates = templates;
		
		// The first template is the main one
		Iterator<Map.Entry<String, IRegion>> iterator = templates.entrySet().iterator();
		// If the map is empty, fRegion and fReplacementString are left unset.
		if (iterator.hasNext()) {
			Map.Entry<String, IRegion> e = iterator.next();
			fRegion = e.getValue();
			fReplacementString = e.getKey();
		}
	}

	@Override
	public void apply(IDocument document) {
		try {
			// Cleared first so that, if building the delegate proposal fails, getSelection and
			// getContextInformation fall back to this object's own values.
			templateProposal = null;

			LinkedHashMap<Template, IRegion> resultTemplates = new LinkedHashMap<>();
			boolean mainTemplate = true;
			// The editor part is only used to pick the line separator for the template proposal.
			IEditorPart part = (fTextViewer instanceof DVTProjectionViewer) ? ((DVTProjectionViewer)fTextViewer).getEditor() : DVTFileUtils.getInstance().getActiveEditor();
	        DVTFileModificationValidator.validateEditable(fTextViewer);
			for (Map.Entry<String, IRegion> entry : this.templates.entrySet()) {
				IRegion tmpRegion = entry.getValue();
				// Only the first entry is passed as the instance template. That takes its indent
				// from the region's own line, while later entries indent from the line above it.
				String fReplacementStringLoc = formatReplacementString(entry.getKey(), tmpRegion, fTextViewer, mainTemplate, null, prefix);
				// Every template gets an empty name and the same display string; only its pattern
				// and region differ.
				resultTemplates.put(new Template("", fDisplayString, "ro.evvono.msdldt.templates.contextType.unknown", fReplacementStringLoc, true), tmpRegion);
				mainTemplate = false;
			}
			
			templateProposal = new MSDLTemplateProposal(resultTemplates, fContext, fImage, 1, DVTDocumentCommon.getLineSeparator(part));
			// The insertion is anchored at the main template's region offset.
			this.templateProposal.apply(fTextViewer, (char)0, 0, fRegion.getOffset());
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	public Point getSelection(IDocument document) {
		if (templateProposal == null) {
			// Before apply, the caret is placed at the main region's offset, since fCursorPosition
			// stays 0.
			return new Point(fRegion.getOffset() + fCursorPosition, 0);
		}

		return templateProposal.getSelection(document);
	}

	@Override
	public IContextInformation getContextInformation() {
		if (templateProposal == null) {
			return fContextInformation;
		}

		return templateProposal.getContextInformation();
	}

	@Override
	public Image getImage() {
		return fImage;
	}

	@Override
	public String getAdditionalProposalInfo() {
		// Long texts are cut for the hover. A 1500-character string shows its first 600 characters
		// plus "...". Newlines become <br> for display.
		if (fReplacementString.length() > 1000) {
			return fReplacementString.substring(0, 600).replaceAll("\n", "<br>") + "...";
		} else {
			return fReplacementString.replaceAll("\n", "<br>");
		}
	}

	@Override
	public String getDisplayString() {
		return fDisplayString;
	}

	protected static String formatReplacementString(String replacementString, IRegion region, ITextViewer viewer, boolean isInstanceTemplate, String additionalIndent, String prefixParam) {

		// Formatter preferences are overridden temporarily and restored afterwards
		IPreferenceStore store = MSDLPlugin.getInstance().getPreferenceStore();
		boolean prevPreserveSLCommentColumnZero = store.getBoolean("format.indent.preserve_sl_comment_column_zero");
		boolean prevVerticalAlignment = store.getBoolean("format.vertical_align");
		String prevVerticalAlignTokens = store.getString("format.vertical_align.tokens");
		int capitalizationKeyworks = store.getInt("format.capitalization.keywords");
		int capitalizationDataTypes = store.getInt("format.capitalization.data_types");
		
		// Capitalization follows the case of the typed prefix
		boolean usePrefixCapitalization = capitalizationKeyworks == 1 && capitalizationDataTypes == 1;
		if (usePrefixCapitalization) {
			if (prefixParam != null && !prefixParam.isEmpty() && Character.isUpperCase(prefixParam.charAt(0))) {
				store.setValue("format.capitalization.keywords", 2);
				store.setValue("format.capitalization.data_types", 2);
			} else if (prefixParam != null && !prefixParam.isEmpty() && Character.isLowerCase(prefixParam.charAt(0))) {
				store.setValue("format.capitalization.keywords", 3);
				store.setValue("format.capitalization.data_types", 3);
			} else {
				usePrefixCapitalization = false;
			}
		}
		
		// These three settings are forced for every call, whatever the prefix, and their previous
		// values were saved above.
		store.setValue("format.indent.preserve_sl_comment_column_zero", false);
		store.setValue("format.vertical_align", true);
		store.setValue("format.vertical_align.tokens", "=>");
		
		try {
			IDocument document = viewer.getDocument();
			int offset = region.getOffset();
			int regionLine = document.getLineOfOffset(offset);
			int indentLine = isInstanceTemplate ? regionLine : regionLine - 1;
			
			String indentForLine = DVTDocumentCommon.getIndentOfLine(document, indentLine, offset);
			
			if (additionalIndent != null) {
				indentForLine = indentForLine + additionalIndent;
			}
			
			// A missing indent becomes empty, so the formatter gets no extra leading whitespace.
			if (indentForLine == null) {
				indentForLine = "";
			}
			
			// Surrounding whitespace is dropped so the computed indent alone decides placement.
			replacementString = replacementString.trim();

			// If formatting returns null, the trimmed but unformatted text is kept.
			String tmpReplacementString = Utils.formatText(() -> new MSDLSourceViewerConfiguration(null), replacementString, document, indentForLine, isInstanceTemplate);
			if (tmpReplacementString != null) {
				replacementString = tmpReplacementString;
			}
			
		} catch (Exception e) {
			// A formatting failure is logged and the text is returned as it was after trimming, or
			// unchanged if the failure came before trimming.
			DVTLogger.INSTANCE.logError(e);
		}
		
		// Restoration runs after the try block, so the saved values are written back even when
		// formatting threw.
		store.setValue("format.indent.preserve_sl_comment_column_zero", prevPreserveSLCommentColumnZero);
		store.setValue("format.vertical_align", prevVerticalAlignment);
		store.setValue("format.vertical_align.tokens", prevVerticalAlignTokens);
		// Capitalization is reset to 1 only when this call changed it, which is the only case
		// where 1 was its prior value.
		if (usePrefixCapitalization) {
			store.setValue("format.capitalization.keywords", 1);
			store.setValue("format.capitalization.data_types", 1);
		}
		
		return replacementString;
	}
	
	@Override
	public StyledString getStyledDisplayString() {
		return fStyledDisplayString;
	}
}
