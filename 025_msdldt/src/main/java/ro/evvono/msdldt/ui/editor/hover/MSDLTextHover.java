/*
 * Supplies editor hover text for MSDL. Each registered participant adds what it knows about the
 * hovered offset into one tooltip content, and the parts are joined into a string. When quick-fix
 * links apply at that region, the string is shown through the problem hover; otherwise it goes
 * directly to an information control. getHoverInfo2 records the hovered region so that
 * getHoverControlCreator, called for the same hover, can make the same choice.
 */
package ro.evvono.msdldt.ui.editor.hover;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextHoverExtension;
import org.eclipse.jface.text.ITextHoverExtension2;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.debug.ui.editor.hover.ITextHoverParticipant;
import ro.evvono.dvt.model.problems.MSDLProblemCategories;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.hover.DVTInformationControl;
import ro.evvono.dvt.ui.editor.hover.DVTTooltipContent;
import ro.evvono.dvt.ui.editor.hover.IDVTHover;
import ro.evvono.dvt.ui.editor.problem.hover.DVTProblemHoverUtils;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Implements the functionality of getting the information <code>String</code>
 * to be displayed and the method of displaying it.
 */
public class MSDLTextHover implements IDVTHover, ITextHover, ITextHoverExtension, ITextHoverExtension2 {

	private ITextEditor fTextEditor;

	private ArrayList<ITextHoverParticipant> fTextHoverParticipants = new ArrayList<ITextHoverParticipant>();

	private MSDLProblemHover problemHover;
	
	/**
	 * Null until the first getHoverInfo2 call; read by getHoverControlCreator.
	 */
	private IRegion currentHoverRegion;

	public MSDLTextHover(ITextEditor textEditor) {
		this.fTextEditor = textEditor;
		this.problemHover = new MSDLProblemHover((DVTEditor) fTextEditor);
	}

	public String getHoverInfo(ITextViewer textViewer, IRegion hoverRegion) {
		// Always null; the hover text comes from getHoverInfo2 instead.
		return null;
	}
	
	
	public Object getHoverInfo2(ITextViewer textViewer, IRegion hoverRegion) {		
		this.currentHoverRegion = hoverRegion;
		DVTTooltipContent content = makeInfo(textViewer, hoverRegion, fTextHoverParticipants);
		// Parts are joined in a fixed order: signature, shallow, comment, upf signature, then
		// debug info.
		String infoContent = new StringBuilder().append(content.getSignature()).append(content.getShallow())
				.append(content.getComment()).append(content.getUpfSignature())
				.append(content.getDebugInfo()).toString();
		
		infoContent = DVTStringUtil.breakLongNonWhitespaceSequences(infoContent, 400, '\n');
		
		// With quick-fix links, the joined text is handed to the problem hover as extra
		// information, and the problem hover builds the returned object. Otherwise the plain
		// string is returned.
		if (DVTProblemHoverUtils.shouldShowQuickFixLinks(fTextEditor, hoverRegion, MSDLProblemCategories.msdlCategory)) {
			problemHover.setExtraTooltipInfo(infoContent);
			return problemHover.getHoverInfo2(textViewer, hoverRegion);
		} else {
			return infoContent;
		}
	}
	
	public IRegion getHoverRegion(ITextViewer textViewer, int offset) {
		// The region is zero-length at the hovered offset, so participants work from the offset
		// alone.
		return new Region( offset, 0 );
	}
	
	
	public IInformationControlCreator getHoverControlCreator() {
		// Uses the region saved by the last getHoverInfo2 call, so the control type matches the
		// content that call returned.
		if (DVTProblemHoverUtils.shouldShowQuickFixLinks(fTextEditor, currentHoverRegion, MSDLProblemCategories.msdlCategory)) {
			return problemHover.getHoverControlCreator();
		} else {
			return new IInformationControlCreator() {
				public IInformationControl createInformationControl(Shell parent) {
					return new DVTInformationControl(parent, "Press 'F2' to focus");
				}
			};
		}
	}
	
	public void addTextHoverParticipant(ITextHoverParticipant textHoverParticipant) {
	    // The participant receives this hover's editor before being added. Duplicates are not
	    // filtered, so adding one twice makes it contribute twice.
	    textHoverParticipant.setEditor(fTextEditor);
		fTextHoverParticipants.add( textHoverParticipant );
	}

	public void removeTextHoverParticipant(ITextHoverParticipant textHoverParticipant) {
		fTextHoverParticipants.remove( textHoverParticipant );
	}

	@Override
	public List<ITextHoverParticipant> getParticipants() {
		// Returns the live list, so changes made through it affect later hovers.
		return fTextHoverParticipants;
	}

	/**
	 * Collects what each participant knows about the hovered region into one tooltip content.
	 */
	private DVTTooltipContent makeInfo(ITextViewer textViewer, IRegion hoverRegion, List<ITextHoverParticipant> participants) {
		DVTTooltipContent content = new DVTTooltipContent();
		for (ITextHoverParticipant participant : participants) {
			participant.contributeHover(textViewer, hoverRegion, content);
		}
		return content;
	}
	
}
