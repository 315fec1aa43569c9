/*
 * Adds semantic highlight positions for identifier references (HID objects) met while walking a
 * parsed file's reference tree. The constructor records the document, the shared
 * offset-to-Position map, the parser path to match and an offset window. The walker must call
 * setParserPath before visit, because visit compares that value with the target path. For each
 * HID-kind object inside the window, a highlight kind is taken from the referenced element, or
 * else from its qualifiers, and a highlight is added to the map.
 */
package ro.evvono.vhdldt.ui.editor.highlight;

import java.util.Map;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.editor.highlight.DVTHlUtils;
import ro.evvono.dvt.ui.editor.highlight.HighlightKind;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHid;

public class HighlightHidVisitor implements IHidVisitor<IHidObject> {

	private IDocument document;

	private Map<Integer, Position> positions;

	private ParserPath targetPath;
		
	private ParserPath parserPath;
	
	private int startOffset;
	
	private int endOffset;
	
	public HighlightHidVisitor(IDocument document, Map<Integer, Position> positions, 
				ParserPath parserPath, int startOffset, int endOffset) {
		this.document = document;
		this.positions = positions;
		// The constructor's parserPath argument becomes the path to match, not the current path;
		// the current path arrives only through setParserPath.
		this.targetPath = parserPath;		
		this.startOffset = startOffset;
		this.endOffset = endOffset;
	}

	@Override
	public boolean visit(IHidObject object) {
		// visiting only specific parser paths
		if (!parserPath.equals(targetPath)) {
			return true;
		}
		if (object.getHidKind()== IHidObject.HidKind.HID ){
			RfHid hid = (RfHid)object;
			//visit only entities within given offsets
			if (hid.getOccurrence().getOffset() < startOffset && !TestHelper.isTestMode()) return true;
			if (hid.getOccurrence().getOffset() > endOffset && !TestHelper.isTestMode()) return true;
			
			HighlightKind kind = VhdlHlUtils.kindOf(hid.getElement());
			if (kind==null){
				// When the element gives no kind, the qualifiers decide: TYPE wins over ATTRIBUTE,
				// and DEFAULT is the final fallback.
				if (hid.hasQualifier(HidQualifierCache.TYPE_QUALIFIER))
					kind=HighlightKind.TYPE;
				else if (hid.hasQualifier(HidQualifierCache.ATTRIBUTE_QUALIFIER))
					kind=HighlightKind.ATTRIBUTE;
				else
					kind=HighlightKind.DEFAULT;
			}

			if (kind == null) {
				return true;
			}
			HidOccurrence hidOccurrence = hid.getOccurrence();
			if (hidOccurrence==null)
				return true;
			int offset = hidOccurrence.getOffset();
			// Offsets at or past the document end are dropped; for example, offset 100 in a
			// 100-character document is dropped.
			if (offset < 0 || offset >= document.getLength()) {
				return true;
			}
			try {
				DVTHlUtils.addHighlight(document, offset, kind, positions);
				return true;
			} catch (Exception e) {
				// A failed insertion is logged and false is returned to the walker instead of
				// passing the exception on.
				DVTLogger.INSTANCE.logError(e);
				return false;
			}
		}
		return true;
	}

	@Override
	public void setParserPath(ParserPath parserPath) {
		this.parserPath = parserPath;
	}

	@Override
	public Class<IHidObject> getType() {
		return IHidObject.class;
	}
}
