package ro.evvono.vlogdt.ui.editor.hover;

import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.debug.ui.editor.hover.ITextHoverParticipant;
import ro.evvono.dvt.diagrams.bitfield.BitFieldModel;
import ro.evvono.dvt.diagrams.bitfield.BitFieldUtils;
import ro.evvono.dvt.diagrams.wavedrom.Wavedrom;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTProjectionViewer;
import ro.evvono.dvt.ui.editor.hover.DVTTooltipContent;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.SVTBCharParser;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.model.reflection.util.RfWNamedElementAndScope;

public abstract class VlogTextHoverParticipantCommon extends ITextHoverParticipant {
	
	/**
	 * May return null; collectHoverInfo then ends before scanning annotations.
	 */
	abstract protected IAnnotationModel getAnnotationModel();

	/**
	 * The returned string is stored as the FILE entry of the tooltip.
	 */
	abstract protected String getFilePath2(ITextViewer textViewer);
	
	// set the hover text as accumulation of all participant contributions
	@Override
	public void collectHoverInfo(ITextViewer textViewer, IRegion hoverRegion, DVTTooltipContent dvoc) {
		if (textViewer == null) {
			return;
		}
		IProject iprj = getProject();
		IDocument document = textViewer.getDocument();
		if(iprj == null || document == null){
			return;
		}
		
		try {
			// A null hoverRegion leaves dvoc untouched.
			if (hoverRegion != null && document != null && iprj != null) {

				// Without this license feature nothing at all is added to dvoc.
				boolean lic = DVTPlugin.getInstance().getLicenseManager().isFeatureEnabled(iprj, "F7376");
				if (lic == false) {
					return;
				}

				
				int offset = hoverRegion.getOffset();
				int lineNo = document.getLineOfOffset(offset);
				int lineStartPos = DVTDocumentUtils.getLineOffsetOf((Object) document, lineNo);
				
				// columnNo is zero-based: offset 25 on a line starting at 20 gives 5, stored as 6
				// below, and line index 3 is stored as 4.
				int columnNo = offset - lineStartPos;
				
				dvoc.put(DVTTooltipContent.TooltipContent.LINE, Integer.valueOf(lineNo +1));
				dvoc.put(DVTTooltipContent.TooltipContent.COLUMN, Integer.valueOf(columnNo+1));

				dvoc.put(DVTTooltipContent.TooltipContent.FILE, getFilePath2(textViewer));
				
				// LINE, COLUMN and FILE are already in dvoc even when no reflection project exists
				// and the method returns here.
				RfProject prj = RfManager.getInstance().getRfProject(iprj);
				if(prj == null){
					return;
				}
				
					// The partition type at the unadjusted offset picks the branch; false asks for
					// the partition that holds the offset, not an open one ending there.
					String contentType = ((IDocumentExtension3)document).getContentType("__vlog_partitioning", offset, false);
					if(contentType.equals(IDocument.DEFAULT_CONTENT_TYPE) || contentType.equals("__vlog_escaped_id")){
						//adjust the offset to be inside the identifier text in case is escaped
						offset = Math.min(offset + 1, document.getLength() -1);
						
						// The offset has already moved one character forward, capped at the last
						// character: 10 becomes 11, but in a 12-character document 11 stays 11. A
						// DVTProjectionViewer supplies its own editor; otherwise the active editor
						// from DVTFileUtils is used.
						IRfNamedElementAndScope p = RfUtils.getNamedElementAndScope(prj, getFile(), document, offset, 
								textViewer instanceof DVTProjectionViewer ? ((DVTProjectionViewer)textViewer).getEditor() : DVTFileUtils.getInstance().getActiveEditor());
						IRfNamedElement element = null;
						if(p != null){
							element = p.getIRfNamedElement();
							p.getScope();
						}
						// Falls back to a direct lookup at the offset; if p is an
						// RfWNamedElementAndScope, the found element is written into it, except
						// that one inside encrypted content is written as null.
						if(element == null){
							element = RfUtils.getNamedElementAt(prj, getFile(), document, offset);
							if(p instanceof RfWNamedElementAndScope){
								((RfWNamedElementAndScope) p).setNamedElement(element != null && element.isInsideEncrypted() ? null : element);
							}
						}
						
						if(element == null){
							return;
						}
						
						RfUtils.fillTooltipContent(p, true, getEditor(), null, dvoc);
						// Outside test mode a bitfield model is added: the raw model when a forced
						// build is flagged, otherwise a diagram that Wavedrom renders from it.
						if (TestHelper.isTestMode() == false){
							BitFieldModel model = BitFieldUtils.getModelForEditor((DVTEditor)getEditor(), p, offset);
							if (DVTStartupConstants.forcedBuild.get()) {
								dvoc.put(DVTTooltipContent.TooltipContent.BITFIELD_REGISTER, model);
							} else {
								dvoc.put(DVTTooltipContent.TooltipContent.BITFIELD_DIAGRAM, Wavedrom.getInstance().getBitFieldDiagram(model));
							}
						}

						// Code positions never reach the comment or spelling steps.
						return;
					}
					
					boolean isComment = (contentType.equals("__vlog_ml_comment") || contentType.equals("__vlog_sl_comment"));
					if(isComment){

							String text = getLineText(document, lineNo, columnNo);
							if(text != null && !text.isEmpty()){
								String pragma = LintUtils.getPragmaInfo(text, prj);
								if(!pragma.isEmpty()){
									dvoc.put(DVTTooltipContent.TooltipContent.LINTER_PRAGMA, pragma);
								}
								return;
							}

						if (TestHelper.isTestMode() == false){
							if(addJavaScriptDiagram(new ITextHoverParticipant.JavaScriptDiagramTooltipParams(dvoc, document, 
									offset, "__vlog_partitioning", contentType))){
								return;
							}
						}

						return;
					}

					// For other partitions, the text of the first spelling annotation whose range
					// holds the hover offset, both ends included, becomes the COMMENT entry; one
					// at 40 with length 5 matches offsets 40 to 45.
					IAnnotationModel am = getAnnotationModel();
					if(am == null){
						return;
					}

					for (Iterator iterator = am.getAnnotationIterator(); iterator.hasNext();) {
						Annotation annotation = (Annotation) iterator.next();
						Position position = am.getPosition(annotation);
						if (annotation.getType().equals("org.eclipse.ui.workbench.texteditor.spelling"))
							if (hoverRegion.getOffset() >= position.getOffset() && hoverRegion.getOffset() <= position.getOffset() + position.getLength()) {
								dvoc.put(DVTTooltipContent.TooltipContent.COMMENT, annotation.getText());
								return;
							}
					}
					
				} 
		}catch(Exception e){
			// Any exception, including a BadLocationException from the line lookups, is logged,
			// and dvoc keeps whatever was already added.
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	/**
	 * The offset argument is a column within the line, not a document offset; a bad line index is
	 * logged and gives an empty string.
	 */
	private String getLineText(IDocument document, int lineIdx, int offset){
		String retVal = null;
		try {
			final String text = document.get(document.getLineOffset(lineIdx), document.getLineLength(lineIdx));
			retVal = SVTBCharParser.extractTextAt(text, offset).trim();
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
			retVal = "";
		}
		return retVal;
	}

	/**
	 * Returning null makes collectHoverInfo add nothing.
	 */
	protected abstract IProject getProject();
}
