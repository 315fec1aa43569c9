/*
 * Builds a hyperlink that, instead of opening a declaration, searches the editor document for a
 * "WHEN <name>" occurrence in code and reports that region for the file. The search first runs
 * from just after the target offset and, if that finds nothing, from the start of the document.
 * The new link shares its region with an existing action hyperlink.
 */
package ro.evvono.vhdldt.ui.editor.hyperlink;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;

import ro.evvono.dvt.model.reflection.IDVTHyperlink;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.hyperlink.DVTHyperlinkDetector;
import ro.evvono.dvt.ui.editor.hyperlink.DVTHyperlinkMessages;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.util.RfUtils;
import ro.evvono.vhdldt.utils.VhdlFileUtils;

public abstract class RfHyperlinkDetectorCommon 
	extends DVTHyperlinkDetector {

	public IDVTHyperlink createJumpHyperlink(final IDocument doc, final RfNamedElement element, final IFile file, 
			final RfNamedElementActionHyperlink actionHyperlink, final int targetOffset) {
		return 	new IDVTHyperlink() {
			// searches overlapping chunks of the document for "WHEN <name>" in code
			Region findWhenRegion(int startOffs) {
				try{
					Pattern pattern=Pattern.compile("(?i)WHEN\\s*("+element.getName()+")\\b"); //$NON-NLS-1$ //$NON-NLS-2$
					// Each chunk is 200 characters long, but chunks start 100 apart, so a match
					// that crosses one chunk's end lies whole in the next. From offset 0 the
					// chunks cover 0-200, 100-300 and 200-400.
					final int windowSize=100;
					int docLen=doc.getLength();
					String fullCode=doc.get(); 
					for (int offs=startOffs; offs<docLen; offs+=windowSize){
						String code=fullCode.substring(offs, Math.min(offs+2*windowSize, docLen));
						if (code.toLowerCase(Locale.ROOT).indexOf(element.getName().toLowerCase(Locale.ROOT))<0) continue; //shortcircuit for speed, ignoring case like the pattern
						Matcher matcher=pattern.matcher(code);
						int elemOffset=-1;
						while (matcher.find()) {
							// Group 1 holds the element name, so the region returned covers the
							// name, not the WHEN keyword.
							elemOffset=matcher.start(1);
							String partiotionType=RfUtils.getTypedRegion(doc, offs+elemOffset).getType();
							// Only matches in the default code partition count, so a "when" inside
							// a comment or string is passed over.
							if (IDocument.DEFAULT_CONTENT_TYPE.equals(partiotionType)){
								return new Region(offs+elemOffset, element.getName().length());
							}
						}
					}
				} catch (Exception e){
					DVTLogger.INSTANCE.logError(e);
				}
				return null;
			}
			
			@Override
			public void updateGuiPart() {
				// Starting one past targetOffset finds the first branch after the target. The
				// second pass from 0 wraps around, and if neither pass matches nothing is
				// reported.
				Region region=findWhenRegion(targetOffset+1);
				if (region!=null){
					VhdlFileUtils.getInstance().reportRegion(file, region);
				} else {
					region=findWhenRegion(0);
					if (region!=null){
						VhdlFileUtils.getInstance().reportRegion(file, region);
					}
				}
			}
			
			@Override
			public boolean updateNonGuiPart() {
				// No separate preparation step exists for this link; it always returns true.
				return true;
			}
			
			@Override
			public String getTypeLabel() {
				return DVTHyperlinkMessages.jumpToStateMachine;
			}
			
			@Override
			public String getHyperlinkText() {
				return DVTHyperlinkMessages.jumpToStateMachine;
			}
			
			@Override
			public IRegion getHyperlinkRegion() {
				// Shows over the same text as the action hyperlink it was built from.
				return actionHyperlink.getHyperlinkRegion();
			}
		};
	}

}
