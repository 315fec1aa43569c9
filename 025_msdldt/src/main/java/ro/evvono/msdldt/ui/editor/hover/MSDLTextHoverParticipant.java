/*
 * Fills hover tooltip content for one offset in an MSDL editor, choosing the source by the
 * partition under that offset. In code and interpolated-literal partitions it resolves the
 * reflection elements there and adds each one's formatted tooltip. In comment partitions it tries
 * the diagram tooltip. In any other partition it reports the message of a spelling annotation
 * covering the offset. A missing editor, document, project or feature ends the call early, and any
 * exception is logged.
 */
package ro.evvono.msdldt.ui.editor.hover;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.debug.ui.editor.hover.ITextHoverParticipant;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.hover.DVTTooltipContent;
import ro.evvono.msdldt.model.reflection.util.RfUtils;
import ro.evvono.msdldt.model.reflection.util.RfWNamedElementAndScope;

/**
 * Implements the creation of the information <code>String<code/> to be displayed in the hover help popup.
 * The content of the information <code>String<code/> is calculated from the RF model, via RfUtils.  
 */
public class MSDLTextHoverParticipant extends ITextHoverParticipant {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void contributeHover(ITextViewer textViewer, IRegion hoverRegion, DVTTooltipContent dvtTooltipContent)
	{
		try
		{
			if (hoverRegion == null || editor == null) {
				return;
			}

			IDocument document = textViewer.getDocument();
			if (document == null) {
				return;
			}

			int offset = hoverRegion.getOffset();
			
			IProject dvtProject = getProject(editor);
			if (dvtProject == null) {
				return;
			}
			
			// Nothing is contributed unless the plugin reports this feature enabled for the file's
			// project.
			if (!DVTPlugin.getInstance().collect().isFeatureEnabled(dvtProject, "F73646C")) {
				return;
			}
			
			// The cast requires a document that supports named partitionings; if it does not, the
			// ClassCastException is caught and logged below.
			String partitionType = ((IDocumentExtension3)document).getContentType(
					"__msdl_partitioning", offset, false);
			
			if (partitionType.equals("__dftl_partition_content_type")
					|| partitionType.equals("__msdl_literal_interpol")) 
			{
				/*
				 * static code
				 */
				offset = Math.min(offset + 1, document.getLength() - 1);
				
				// A null result means no elements. When several elements are found, each one adds
				// its tooltip text to the same content object.
				List<RfWNamedElementAndScope> rfElements = RfUtils.getRfElements(editor, document, offset);
				if (rfElements == null) { 
					return;
				}
				
				// compute tool-tip text for all found RF elements in a hover region
				rfElements.forEach(elem -> {
					RfUtils.getTooltipFormattedText(elem.getIRfNamedElement(), dvtTooltipContent);				
				});
	        }
			else if (partitionType.equals("__msdl_sl_comment")
	        		|| partitionType.equals("__msdl_ml_comment"))
	        {
				/*
				 * comments
				 */

				boolean isTooltipSet = addJavaScriptDiagramTooltip(new ITextHoverParticipant.JavaScriptDiagramTooltipParams(dvtTooltipContent, document, offset,
						"__msdl_partitioning", partitionType));

				// If no diagram tooltip was set, nothing else is tried for comments.
				if (isTooltipSet) {
					return;
				}
				
	        } else {
				
				
				// Remaining partitions, such as plain string literals, only show spelling
				// problems.
				IAnnotationModel annotationModel = getAnnotationModel(editor);
				if (annotationModel == null) {
					return;
				}
				
				Iterator iter = annotationModel.getAnnotationIterator();

				while (iter.hasNext()) {
					Annotation annotation = (Annotation) iter.next();
					
					Position pos = annotationModel.getPosition(annotation);
					
					// matching annotation detected
					if ( annotation.getType().equals("org.eclipse.ui.workbench.texteditor.spelling") 
							&& hoverRegion.getOffset() >= pos.getOffset()
							&& hoverRegion.getOffset() <= pos.getOffset() + pos.getLength()) {							
						
						dvtTooltipContent.setContent(DVTTooltipContent.TooltipContent.COMMENT, annotation.getText());
						
						return;
					}
				}
	        }		

		}
		catch(Exception  ex)
		{
			DVTLogger.INSTANCE.logError(ex);
		}
	}
	
	
	/**
	 * Returns text editor annotation model.
	 */
	protected IAnnotationModel getAnnotationModel( ITextEditor editor ){
		// Returns null when the editor has no document provider.
		IDocumentProvider docProvider = editor.getDocumentProvider();
		if ( docProvider != null ){
			return docProvider.getAnnotationModel(editor.getEditorInput());
		}
		return null;
	}

	/**
	 * Each step can yield null (no editor, no input, or an input that does not adapt to a file),
	 * and then no project is returned.
	 */
	private IProject getProject(ITextEditor textEditor) {
		if (textEditor == null) {
			return null;
		}
		
		IEditorInput editorInput = textEditor.getEditorInput();
		if (editorInput == null) {
			return null;
		}
		
		IFile file = editorInput.getAdapter(IFile.class);
		if (file == null) {
			return null;
		}
		
		return file.getProject();
	}

	/**
	 * Follows the same chain as getProject but starts from the participant's own editor field, and
	 * returns the file rather than its project.
	 */
	protected IFile getFile() {
		if ( editor == null ){
			return null;
		}
		IEditorInput editorInput = editor.getEditorInput();
		if (editorInput == null) {
			return null;
		}
		return editorInput.getAdapter( IFile.class );
	}

}
