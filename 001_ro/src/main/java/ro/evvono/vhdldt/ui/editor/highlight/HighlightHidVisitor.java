/*
 * Collects highlight positions for VHDL hierarchical identifiers while the parsed model is
 * visited. The caller must call setParserPath before visit, and visit only acts when that path
 * equals the path given at construction and the object is of kind HID. For each identifier kept by
 * the offset filter, it picks a highlight kind from the referenced element through VhdlHlUtils,
 * falling back on qualifiers. It then records the highlight in the shared positions map through
 * DVTHlUtils.addHighlight. Visiting goes on after every outcome except a failing addHighlight.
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

/**
 * Highlight visitor for VHDL HID objects.
 * 
 */
public class HighlightHidVisitor implements IHidVisitor<IHidObject> {

	/**
	 * The document we are working for
	 */
	private IDocument document;

	/**
	 * Map of positions
	 */
	private Map<Integer, Position> positions;

	/**
	 * The expected path.
	 */
	private ParserPath expectedPath;

	/**
	 * The start offset.
	 */
	private int startOffset;

	/**
	 * The end offset.
	 */
	private int endOffset;

	/**
	 * The current path to be visited.
	 */
	private ParserPath currentPath;

	/**
	 * Constructor.
	 * 
	 * @param document
	 *            document to work for
	 * @param positions
	 *            map location-position
	 * @param expectedPath
	 *            the expected path
	 * @param startOffset
	 *            the start offset
	 * @param endOffset
	 *            the end offset
	 */
	public HighlightHidVisitor(final IDocument document, final Map<Integer, Position> positions, final ParserPath expectedPath,
			final int startOffset, final int endOffset) {
		this.document = document;
		this.positions = positions;
		this.expectedPath = expectedPath;
		this.startOffset = startOffset;
		this.endOffset = endOffset;
	}

	@Override
	public boolean visit(final IHidObject object) {

		// currentPath starts as null, so setParserPath must run before the first visit or this
		// comparison cannot be made.
		if (!currentPath.equals(expectedPath)) {
			return true;
		}

		if (object.getHidKind() != IHidObject.HidKind.HID) {
			return true;
		}

		RfHid hid = (RfHid) object;

		// Both bounds are inclusive, so offsets equal to startOffset or endOffset pass; when
		// TestHelper.isPluginPathSet() is true the range filter is skipped and every HID on the
		// path is highlighted.
		if (hid.getOccurrence().getOffset() < startOffset && !TestHelper.isPluginPathSet()) {
			return true;
		}

		if (hid.getOccurrence().getOffset() > endOffset && !TestHelper.isPluginPathSet()) {
			return true;
		}

		// When the element maps to no kind, the type qualifier is checked before the attribute
		// qualifier, and DEFAULT is used if neither is present.
		HighlightKind kind = VhdlHlUtils.getHighlightKind(hid.getElement());
		if (kind == null) {
			if (hid.hasQualifier(HidQualifierCache.TYPE_QUALIFIER)) {
				kind = HighlightKind.TYPE;
			} else if (hid.hasQualifier(HidQualifierCache.ATTRIBUTE_QUALIFIER)) {
				kind = HighlightKind.ATTRIBUTE;
			} else {
				kind = HighlightKind.DEFAULT;
			}
		}
		if (kind == null) {
			return true;
		}

		HidOccurrence occurrence = hid.getOccurrence();
		if (occurrence == null) {
			return true;
		}

		int offset = occurrence.getOffset();
		// Offsets must lie in [0, length), so in a 100-character document offset 100 is skipped.
		if (offset < 0 || offset >= document.getLength()) {
			return true;
		}

		try {
			DVTHlUtils.addHighlight(document, offset, kind, positions);
			return true;
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
			// The exception is logged and false is returned to the visiting code, the only case
			// where this method reports false.
			return false;
		}
	}

	@Override
	public void setParserPath(final ParserPath path) {
		// The path applies to every following visit call until it is replaced.
		currentPath = path;
	}

	@Override
	public Class<IHidObject> getType() {
		return IHidObject.class;
	}
}
