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
 * Adds semantic highlight positions for hierarchical identifiers in the target file whose offsets
 * fall within [startOffset, endOffset]; in test mode the range check is skipped.
 */
public class HighlightHidVisitor implements IHidVisitor<IHidObject> {

	private static final String WILDCARD = "*";
	private IDocument document;
	private Set<String> excludedNames;
	private Map<Integer, Position> positions;
	private ParserPath targetPath;
	private ParserPath parserPath;
	private int startOffset;
	private int endOffset;
	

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
	public boolean visit(IHidObject pHidObject) {

		boolean isInterconnectPort = false;

		// parserPath must be set through setParserPath before the first visit. Returning true
		// keeps the traversal going in other files.
		if (!this.parserPath.equals(this.targetPath)) {
			return true; //we are not in the indicated file(and parser path, so don't highlight, but continue navigation)
		}
		
		// Collects the resolved identifiers to be colored after the kind-specific handling.
		List<RfHid> hidList = new ArrayList<RfHid>(2);
				
		try {
			switch (pHidObject.getHidKind()) {

			
				case HID:
					hidList.add((RfHid) pHidObject);
					break;
					
				case ACCESS:		
					IDataType dataType= ((HidAccess) pHidObject).getDataType();
					if ((dataType != null) && (dataType.getParamValuesHolder() != null)) {
						// Visits the parameter values of the accessed type with this visitor, so
						// parameter identifiers get highlighted too.
						dataType.getParamValuesHolder().visitHidObject(null, (IHidVisitor) this);
					}
					break;

				case OPERATOR:
					RfHidOperator operator = (RfHidOperator) pHidObject;
					
					int opOffset =operator.getOccurrence().getOffset();

					// Operators outside the range are skipped, but true is still returned so
					// traversal continues.
					if(opOffset < startOffset && !TestHelper.isTestMode()) { //outside the highlighted range
						return true;
					}
					if(opOffset > endOffset && !TestHelper.isTestMode()) { //outside the highlighted range
						return true;
					}
					// Marks this as an association, so arguments resolved below are shown as ports
					// instead.
					isInterconnectPort = true;
					
					if (operator.hasQualifier(HidQualifierCache.IS_IMPORT_QUALIFIER) || operator.hasQualifier(HidQualifierCache.IS_EXPORT_QUALIFIER)) {
						//***************
						//* import a_if.master in synopsys;
						//***************
						//add highlight to "a_if" from prefix
						for (IHid prefixHid : operator.getLHHids(HidFlatteningOption.NONE_EXCLUDED)) {
							// The prefix is assumed to end right at the operator, so its start is
							// the operator offset minus the name length.
							int start = operator.getOccurrence().getOffset() - prefixHid.getName().length();
							
							if(start<0||start >= document.getLength()){
								//negative length or too big for the existing document: can happen for a wrong code during on-the-fly evaluation
								continue;
							}
							
							///highlight the port name as TYPE
							VlogHlUtils.addHighlight(document, start, HighlightKind.TYPE,positions);
						}

						//add highlight to the suffix as TYPE, skipping the wildcard
						for (IHid ihid : operator.getRHHids(HidFlatteningOption.NONE_EXCLUDED)) {
							if (ihid.getName().equals(WILDCARD)) {
								continue;
							}
							// The suffix is assumed to start 2 characters after the operator
							// offset.
							int start = operator.getOccurrence().getOffset()+2;
							
							if(start<0||start >= document.getLength()){
								//negative length or too big for the existing document: can happen for a wrong code during on-the-fly evaluation
								continue;
							}
							
							///highlight the port name as TYPE
							VlogHlUtils.addHighlight(document, start, HighlightKind.TYPE,positions);
						}
						
						// Import and export operators skip the association handling below.
						break; //from case operator
					}
					
					// Only resolved RfHid objects from the formal part are collected; implicit
					// identifiers are excluded.
					IHidObject niceFormalPart = AssociationUtils.getNiceFormalPart(operator, HidQualifierCache.IS_ASSOCIATION_QUALIFIER);
					HidUtils.flattenToObjects((flatObject) -> {
						IHid hid = HidUtils.getHidFrom(flatObject);
						if (hid instanceof RfHid && HidUtils.isResolved(hid)) {
							hidList.add((RfHid) hid);
						}
						return true;
					}, niceFormalPart, HidFlatteningOption.IMPLICITS_EXCLUDED);
					break;

				default:
					break;
			}
			if(hidList.isEmpty()) { //nothing to highlight
				return true;
			}
			
			for (RfHid hid : hidList) {

				if (hid.getOccurrence().getOffset() < startOffset && !TestHelper.isTestMode()
						|| hid.getOccurrence().getOffset() > endOffset && !TestHelper.isTestMode()) {
					continue;
				}

				IRfNamedElement element = hid.getElement();

				// Names in excludedNames are never highlighted.
				if (excludedNames.contains(hid.getName())) {
					continue;
				}
				
				HighlightKind kind = VlogHlUtils.getHighlightKind(element);

				// Inside an association, an argument colored as a plain, object or UVM object
				// argument becomes OUT_PORT or PORT. This cast assumes such an element is an
				// RfField.
				if ((kind == HighlightKind.ARGUMENT || kind == HighlightKind.SV_OBJECT_ARGUMENT || kind == HighlightKind.SV_UVM_OBJECT_ARGUMENT) 
						&& isInterconnectPort) {
					if (((RfField) element).isOutput()) {
						kind = HighlightKind.OUT_PORT;
					} else {
						kind = HighlightKind.PORT;
					}
				}
				// Unresolved kinds fall back on qualifiers in this order: type, attribute, method
				// call, then default.
				if (kind == null) {
					if (hid.hasQualifier(HidQualifierCache.TYPE_QUALIFIER)) {
						kind = HighlightKind.TYPE;
					} else if (hid.hasQualifier(HidQualifierCache.ATTRIBUTE_QUALIFIER)) {
						kind = HighlightKind.ATTRIBUTE;
					} else if (hid.isPotentialMethodCall()) {
						kind = HighlightKind.METHOD;
					} else {
						kind = HighlightKind.DEFAULT;
					}
				}

				// now get the offset of the actual reference element hid
				HidOccurrence occurrence = hid.getOccurrence();
				if (occurrence == null) {
					continue;
				}
				int offset = occurrence.getOffset();
				
				if(offset<0||offset >= document.getLength()){
					//negative length or too big for the existing document: can happen for a wrong code during on-the-fly evaluation
					continue;
				}
				
				//add Highlight
				VlogHlUtils.addHighlight(document, offset, kind, positions);

			}
		} catch (Exception exception) {
			DVTLogger.INSTANCE.logError(exception);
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
