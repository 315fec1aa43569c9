package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.swt.graphics.Image;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTTextChangePerformer;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.ui.refactor.VlogTextFileChange;

/**
 * Switches between 'extends' and 'implements' in the definition of the classes.
 * The switch type is specified at construction.
 *
 */
public class SwitchBetweenExtendsAndImplements extends BaseAbstractQuickFix {

	private static final String IMPLEMENTS_KEYWORD = "implements";
	private static final String EXTENDS_KEYWORD = "extends";
	
	public enum SwitchType {
		EXTENDS_TO_IMPLEMENTS, IMPLEMENTS_TO_EXTENDS
	}
	
	private String fromKeyword;
	private String toKeyword;
	
	/**
	 * Constructor
	 * 
	 * @param marker
	 * @param viewer
	 * @param switchType
	 */
	public SwitchBetweenExtendsAndImplements(IMarker marker, ITextViewer viewer,
			SwitchType switchType) {
		super(marker, viewer);
		if (switchType == SwitchType.EXTENDS_TO_IMPLEMENTS) {
			this.fromKeyword = EXTENDS_KEYWORD;
			this.toKeyword = IMPLEMENTS_KEYWORD;
		} else {
			this.fromKeyword = IMPLEMENTS_KEYWORD;
			this.toKeyword = EXTENDS_KEYWORD;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void prepareChange(final IDocument document, boolean oneResult) throws Exception {
		RfDefElement defElementAsIfBeingADef = (RfDefElement) defElement;
		if (defElementAsIfBeingADef == null) {
			return;
		}

		RfFileDef currentFileDef = defElementAsIfBeingADef instanceof RfFileDef ? (RfFileDef) defElementAsIfBeingADef
				: defElementAsIfBeingADef.getDefFile();
		if (currentFileDef == null) {
			return;
		}

		// Create the file change that is used by the performer to modify the file.
		textChange = new VlogTextFileChange(currentFileDef.getName(), (IFile) currentFileDef.getFileAdapter());
		textChange.setEdit(new MultiTextEdit());
		
		/////////////Search for the keyword//////////////////////

		int offsetOfKeyword = findKeywordOffset(document);
		if (offsetOfKeyword == -1) {
			// Returns with textChange holding an empty MultiTextEdit when the keyword is not
			// found.
			return;
		}
		
		ReplaceEdit replaceEdit = new ReplaceEdit(offsetOfKeyword, fromKeyword.length(), toKeyword);
		// The region covers the keyword's length and is read back in applyChange to place the
		// caret.
		textChange.addRegionEdit(replaceEdit, new Region(0, fromKeyword.length()));
	}

	/**
	 * Find keyword offset.
	 * 
	 * @param document
	 * @return Offset of keyword
	 */
	private int findKeywordOffset(IDocument document) {
		Set<String> setQual = new HashSet<String>();
		setQual.add(fromKeyword);
		Map<String, List<Integer>> offsetsMap = DVTDocumentUtils.findWordOccurrences(document, setQual,
				defElement.getStartOffset(), position.getOffset(), false, false);
		if (offsetsMap.containsKey(fromKeyword) && !offsetsMap.get(fromKeyword).isEmpty()) {
			// The search result points two characters before the keyword, so two is added to land
			// on its first letter.
			return offsetsMap.get(fromKeyword).get(0) + 1 + 1; // the reported offset is two characters before the keyword
		} else {
			return -1;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void finishChange(IDocument document, boolean oneResult) throws Exception {
		try {
			DVTTextChangePerformer.getInstance().perform(editor, this.document, getDisplayString(), textChange);

			Collection<IRegion> allChangedRegions = textChange.getAllRegions();
			if (allChangedRegions == null) {
				return;
			}

			// maxEnd is the largest region end; none found leaves it at -1.
			int maxEnd = -1;
			for (IRegion region : allChangedRegions) {
				int x = region.getOffset() + region.getLength();
				if (x > maxEnd) {
					maxEnd = x;
				}
			}

			// if we have not found a changed region then probably no change was done
			if (maxEnd <= 0) {
				return;
			}

			// find the semicolon after the changed region
			int semicolonIdx = DVTDocumentUtils.scanForChar(';', maxEnd, true,
					100, document, "__vlog_partitioning");

			// if we cannot find the semicolon, get out of the method
			if (semicolonIdx < 0) {
				return;
			}

			// The caret is placed just after the semicolon, with an empty selection.
			editor.selectAndReveal(semicolonIdx + 1, 0);
		} catch (Exception exc) {
			DVTLogger.INSTANCE.logError(exc);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public IFile[] getAffectedFiles() throws Exception {
		IResource fileRes = defElement.getFileAdapter();
		if (!(fileRes instanceof IFile)) {
			// Unlike the sensitivity fixes, this returns an empty array rather than null.
			return new IFile[0];
		}
		
		List<IFile> resList = new ArrayList<IFile>();
		resList.add((IFile) fileRes);
		return resList.toArray(new IFile[1]);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDisplayString() {
		return "Change '" + fromKeyword + "' to '" + toKeyword + "'";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_CLASS);
	}	
	
}
