/*
 * Walks the hids of a parsed element and records a highlight position for each resolved one. The
 * highlight kind comes from the resolved element or, failing that, from the hid's qualifiers.
 * setParserPath must be called before visit, because visit first compares the current path with
 * the target path and does nothing while they differ. Plain hids are highlighted directly, and
 * data-type accesses send their parameter value holder back through this same visitor.
 * Import/export operators highlight their names as types, while other operators flatten their
 * formal part into hids for the shared loop. Offsets outside the start and end range are skipped
 * unless test mode is on.
 */
package ro.evvono.vlogdt.ui.editor.highlight;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IDataType;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.AssociationUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.editor.highlight.HighlightKind;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * Visits all the IHid fields of an element and adds highlight to each according
 * to the type of the IRfNamedElement to which the IHid resolves.
 * 
 *
 */
public class HighlightHidVisitor implements IHidVisitor<IHidObject> {

	/**
	 * Right-hand name that import/export operators leave unhighlighted.
	 */
	private static final String WILDCARD = "*";

	private IDocument document;
	private Set<String> excludedNames;
	/**
	 * Highlight positions collected so far.
	 */
	private Map<Integer, Position> positions;
	/**
	 * visit does work only while currentPath equals this; currentPath holds whatever setParserPath
	 * last stored.
	 */
	private ParserPath targetPath;
	private ParserPath currentPath;
	/**
	 * Inclusive offset range for highlighting; offsets below startOffset or above endOffset are
	 * skipped outside test mode.
	 */
	private int startOffset;
	private int endOffset;

	/**
	 * Creates the visitor.
	 * 
	 * @param document
	 *            - The document to be highlighted.
	 * @param excludedNames
	 *            - Names that are not highlighted.
	 * @param positions
	 *            - Receives the highlight positions.
	 * @param targetPath
	 *            - Only hids visited under a ParserPath equal to targetPath
	 *            are processed.
	 * @param startOffset
	 *            - Hids before this offset are skipped.
	 * @param endOffset
	 *            - Hids after this offset are skipped.
	 */
	public HighlightHidVisitor(IDocument document, Set<String> excludedNames, Map<Integer, Position> positions,
			ParserPath targetPath, int startOffset, int endOffset) {
		this.document = document;
		this.excludedNames = excludedNames;
		this.positions = positions;
		this.targetPath = targetPath;
		this.startOffset = startOffset;
		this.endOffset = endOffset;
	}

	@Override
	public boolean visit(IHidObject hidObject) {
		boolean isOperator = false;
		// Every exit of this method returns true, whether it highlights, skips or catches an
		// exception.
		if (!currentPath.equals(targetPath)) {
			return true;
		}
		try {
			// Hids gathered by the switch below; the loop after it highlights them all the same
			// way.
			List<RfHid> hids = new ArrayList<>(2);
			switch (hidObject.getHidKind()) {
			case HID:
				hids.add((RfHid) hidObject);
				break;
			case ACCESS:
				// check for possible data type with param values overrides
				HidAccess access = (HidAccess) hidObject;
				// Parameter overrides are visited with this same visitor, so their hids come back
				// through visit; the access itself adds nothing to the list.
				IDataType dataType = access.getDataType();
				if (dataType != null && dataType.getParamValuesHolder() != null) {
					dataType.getParamValuesHolder().visitHidObject(null, this);
				}
				break;
			case OPERATOR:
				RfHidOperator oper = (RfHidOperator) hidObject;
				// The operator's own offset is range-checked first; in test mode both bounds are
				// ignored and every operator is processed.
				if ((oper.getOccurrence().getOffset() < startOffset) && !TestHelper.isTestMode()) {
					return true;
				}
				if ((oper.getOccurrence().getOffset() > endOffset) && !TestHelper.isTestMode()) {
					return true;
				}
				isOperator = true;
				if (oper.hasQualifier(HidQualifierCache.IS_IMPORT_QUALIFIER)
						|| oper.hasQualifier(HidQualifierCache.IS_EXPORT_QUALIFIER)) {

					int offset;

					// import/export: highlight the left hand names as types, before the operator
					for (IHid lhHid : oper.getLHHids(HidFlatteningOption.NONE_EXCLUDED)) {
						// Each left-hand name is placed so it ends at the operator's offset: an
						// operator at 40 with the name "pkg" (length 3) highlights from offset 37.
						offset = oper.getOccurrence().getOffset() - lhHid.getName().length();
						// Offsets outside the document are skipped instead of being passed to
						// highlight.
						if (offset < 0 || offset >= document.getLength()) {
							continue;
						}
						VlogHlUtils.highlight(document, offset, HighlightKind.TYPE, positions);
					}

					// right hand names after the operator, except the wildcard
					for (IHid rhHid : oper.getRHHids(HidFlatteningOption.NONE_EXCLUDED)) {
						if (rhHid.getName().equals(WILDCARD)) {
							continue;
						}
						// Every non-wildcard right-hand name uses the same offset, two past the
						// operator; an operator at 40 gives 42.
						offset = oper.getOccurrence().getOffset() + 2;
						if (offset < 0 || offset >= document.getLength()) {
							continue;
						}
						VlogHlUtils.highlight(document, offset, HighlightKind.TYPE, positions);
					}

					// Import/export operators finish here, so their names never reach the general
					// loop below.
					return true;
				}

				// Other operators contribute only the resolved RfHid names found in their formal
				// part, with implicit hids left out.
				IHidObject formalPart = AssociationUtils.getNiceFormalPart(oper,
						HidQualifierCache.IS_ASSOCIATION_QUALIFIER);
				HidUtils.flattenToObjects(hid -> {
					IHid simpleHid = HidUtils.getHidFrom(hid);
					if (simpleHid instanceof RfHid && HidUtils.isResolved(simpleHid)) {
						hids.add((RfHid) simpleHid);
					}
					return true;
				}, formalPart, HidFlatteningOption.IMPLICITS_EXCLUDED);

				break;
			default:
				break;
			}
			if (hids.isEmpty()) {
				return true;
			}
			for (RfHid hid : hids) {
				// Each hid's own offset is range-checked again, with the same test-mode exception.
				if ((hid.getOccurrence().getOffset() < startOffset) && !TestHelper.isTestMode()) {
					continue;
				}
				if ((hid.getOccurrence().getOffset() > endOffset) && !TestHelper.isTestMode()) {
					continue;
				}
				IRfNamedElement element = hid.getElement();

				HighlightKind highlightKind = null;
				// Excluded names are skipped before any kind is looked up.
				if (excludedNames.contains(hid.getName())) {
					continue;
				}
				highlightKind = VlogHlUtils.getHighlightKind(element);
				if ((highlightKind == HighlightKind.ARGUMENT) || (highlightKind == HighlightKind.SV_OBJECT_ARGUMENT)
						|| (highlightKind == HighlightKind.SV_UVM_OBJECT_ARGUMENT)) {
					// Only hids gathered from an operator are reclassified. The element is cast to
					// RfField, and its output flag picks OUT_PORT over PORT.
					if (isOperator) {
						// this is a named port connection
						if (((RfField) element).isOutput()) {
							highlightKind = HighlightKind.OUT_PORT;
						} else {
							highlightKind = HighlightKind.PORT;
						}
					}
				}
				// no kind from the element: fall back on the hid's qualifiers
				if (highlightKind == null) {
					// The order sets the priority: a type qualifier wins over an attribute
					// qualifier, then a possible method call, and DEFAULT covers the rest.
					if (hid.hasQualifier(HidQualifierCache.TYPE_QUALIFIER)) {
						highlightKind = HighlightKind.TYPE;
					} else if (hid.hasQualifier(HidQualifierCache.ATTRIBUTE_QUALIFIER)) {
						highlightKind = HighlightKind.ATTRIBUTE;
					} else if (hid.isPotentialMethodCall()) {
						highlightKind = HighlightKind.METHOD;
					} else {
						highlightKind = HighlightKind.DEFAULT;
					}
				}
				HidOccurrence occurrence = hid.getOccurrence();
				if (occurrence == null) {
					continue;
				}
				int offset = occurrence.getOffset();
				// Offsets outside the document are skipped so highlight gets only positions inside
				// it.
				if (offset < 0 || offset >= document.getLength()) {
					continue;
				}
				VlogHlUtils.highlight(document, offset, highlightKind, positions);
			}
			return true;
		} catch (Exception e) {
			// Any exception is logged and the walk goes on, but the hids left in this object's
			// list are not highlighted.
			DVTLogger.INSTANCE.logError(e);
			return true;
		}
	}

	@Override
	public void setParserPath(ParserPath parserPath) {
		// Stores the path that visit compares with targetPath.
		this.currentPath = parserPath;
	}

	@Override
	public Class<IHidObject> getType() {
		return IHidObject.class;
	}

}
