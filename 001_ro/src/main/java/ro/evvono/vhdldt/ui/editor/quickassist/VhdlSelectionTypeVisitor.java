/*
 * Walks the semantic objects of a VHDL parse, picks the widest expression whose text lies inside
 * the selection, and reports its type for quick assists. Each visit passes the object through the
 * accept filter, optionally records variables, and computes the object's text bounds. computeStart
 * and computeEnd may redirect currentObject to a parent reference, a following reference or a
 * partial select access, so visit reads the field after calling them. After the walk,
 * getSelectedElement or getTypeName turn the pick into a base type, checking it with the type
 * filter first.
 */
package ro.evvono.vhdldt.ui.editor.quickassist;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiPredicate;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension2.DummyElement;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataType;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataAbstracts;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.ui.editor.DVTPairMatcher;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.vhdldt.model.reflection.ConfigInfo;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vhdldt.model.reflection.RfVariable;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vhdldt.model.reflection.semantic.extension2.SEvaluator;
import ro.evvono.vhdldt.model.reflection.semantic.extension2.STransformer;
import ro.evvono.vhdldt.ui.editor.VhdlPairMatcherAccessor;
import ro.evvono.vhdldt.ui.editor.quickfix.quickfixes.TypeName;

/**
 * Visitor that acts as a {@link IHidVisitor} and determines the type of the selected portion
 * inside a document.
 */
public class VhdlSelectionTypeVisitor implements IHidVisitor<IHidObject> {

	/**
	 * Sentinel returned when nothing was picked or the type filter refused the pick; getTypeName
	 * maps it to null, whereas a null element maps to the integer type.
	 */
	private static final IRfNamedElement noSuggestionsElement = new DummyElement("NO_SUGGESTIONS");

	/**
	 * Document offsets of the selection; visit tests occurrences against the region that starts at
	 * selectionStart and is selectionEnd minus selectionStart long.
	 */
	private int selectionStart, selectionEnd;
	private RfProject project;
	private boolean collectVariables;
	private List<RfVariable> variables;

	private IDocument document;
	/**
	 * Text captured once in the constructor and searched by indexOfChar; it is null when no
	 * document was given.
	 */
	private String documentText;

	private IHidHolder holder;
	private ParserPath parserPath;

	/**
	 * selectedObject is the best candidate so far and is cleared when an object is rejected;
	 * currentObject is the object being visited, which the bound computations may replace.
	 */
	private IHidObject selectedObject;
	private IHidObject currentObject;

	/**
	 * Parenthesis matcher used by computeEnd to find where each select ends.
	 */
	private DVTPairMatcher pairMatcher;

	private BiPredicate<IHidObject, IRfNamedElement> typeFilter = DEFAULT_TYPE_FILTER;
	private BiPredicate<IHidObject, IRfNamedElement> acceptFilter = DEFAULT_ACCEPT_FILTER;
	private static final BiPredicate<IHidObject, IRfNamedElement> DEFAULT_ACCEPT_FILTER = new AcceptFilter();
	private static final BiPredicate<IHidObject, IRfNamedElement> DEFAULT_TYPE_FILTER = new TypeFilter();


	/**
	 * When collectVariables is set, visit records every variable referenced by an accepted
	 * reference whose occurrence lies in the selection.
	 */
	public VhdlSelectionTypeVisitor(int selectionStart, int selectionEnd, RfProject project, IDocument document, boolean collectVariables) {
		this.document = document;
		this.documentText = document != null ? document.get() : null;
		this.selectionStart = selectionStart;
		this.selectionEnd = selectionEnd;
		this.project = project;
		this.collectVariables = collectVariables;
		this.variables = new ArrayList<>();
		pairMatcher = DVTPairMatcher.forLanguage(LanguageKind.VHDL, new char[] {')', '('}, new VhdlPairMatcherAccessor());
	}


	public void setAcceptFilter(BiPredicate<IHidObject, IRfNamedElement> acceptFilter) {
		this.acceptFilter = acceptFilter;
	}


	public void setTypeFilter(BiPredicate<IHidObject, IRfNamedElement> typeFilter) {
		this.typeFilter = typeFilter;
	}


	public List<RfVariable> getVariables() {
		return variables;
	}


	@Override
	public void setHolder(IHidHolder holder) {
		this.holder = holder;
	}


	@Override
	public void setParserPath(ParserPath parserPath) {
		this.parserPath = parserPath;
	}


	@Override
	public boolean visit(IHidObject currentObject) {
		this.currentObject = currentObject;
		// Only operators and references carry an occurrence; every other object is passed over,
		// but the walk still continues into its children.
		HidOccurrence occurrence = currentObject instanceof HidOperator
				? ((HidOperator) currentObject).getOccurrence()
				: (currentObject instanceof Hid ? ((Hid) currentObject).getOccurrence() : null);

		if (occurrence == null) {
			return true;
		}

		// Objects whose occurrence falls outside the selection are not candidates, but their
		// children are still visited.
		if (!DVTDocumentUtils.regionContains(new Region(selectionStart, selectionEnd - selectionStart), occurrence.getOffset())) {
			return true;
		}

		IRfNamedElement element = HidUtils.getResolvedElement(currentObject);
		// An unresolved object is evaluated in the holder's scope. The local element is not read
		// again, so the filters below still see the null or undefined value.
		if (element == null || element == SDataAbstracts.UNDEFINED_ELEMENT) {
			ConfigInfo configInfo = new ConfigInfo(false,
					project,
					project != null ? project.getEnclosingLibrary() : null,
							true,
							null);
			SEvaluator.INSTANCE.calculateHidObject(configInfo, (RfNamedElement) ((HidHolder) holder).getScope(),
					parserPath, false, currentObject, null);
		}

		// A rejected object clears any earlier pick and stops the descent into it.
		if (!acceptFilter.test(currentObject, element)) {
			selectedObject = null;
			return false;
		}

		// Variables are collected only from plain references, not from accesses or operators.
		if (collectVariables && HidUtils.isHid(currentObject)) {
			if (element instanceof RfVariable) {
				variables.add((RfVariable) element);
			}
		}

		// computing the bounds may move the current object to its parent or to a sub-access
		int objectStart = computeStart(currentObject);
		// Reads the field because computeStart may already have moved it to the outermost parent
		// reference.
		int objectEnd = computeEnd(this.currentObject);

		if (selectedObject != null) {
			int selectedObjectStart = computeStart(selectedObject);
			int selectedObjectEnd = computeEnd(selectedObject);

			// Keep the earlier pick if the new object is not strictly longer or lies inside it;
			// with a pick spanning 5..15 (length 10), a new object at 3..12 (length 9) is ignored.
			if (objectEnd - objectStart <= selectedObjectEnd - selectedObjectStart ||
					(objectStart >= selectedObjectStart && objectEnd <= selectedObjectEnd)) {
				return true;
			}
		}

		// A longer object that lies wholly inside the selection becomes the new pick.
		if (objectStart >= selectionStart && objectEnd <= selectionEnd) {
			selectedObject = this.currentObject;
			return true;
		}

		// A non-variadic operator that straddles the selection clears the pick and stops the
		// descent; the operands of a variadic operator are still visited.
		if (HidUtils.isOperator(this.currentObject)) {
			if (((HidOperator) this.currentObject).getOperatorKind() != IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR) {
				selectedObject = null;
				return false;
			}
		}

		return true;
	}


	/**
	 * Gives the offset of the next ch at or after startOffset, or -1 if there is none; with no
	 * text or with startOffset out of range, it returns startOffset unchanged.
	 */
	private int indexOfChar(int startOffset, char ch) {
		if (documentText != null && startOffset >= 0 && startOffset < documentText.length()) {
			return documentText.indexOf(ch, startOffset);
		}
		return startOffset;
	}


	/**
	 * Gives the end offset of an object's text. Operators use their close boundary. References
	 * start from the end of their name and are extended over call arguments, a dotted
	 * continuation, or selects that close inside the selection. Any other object gives -1.
	 */
	private int computeEnd(IHidObject hidObject) {
		if (hidObject instanceof HidOperator) {
			return ((HidOperator) hidObject).getCloseBoundary();
		} else if (hidObject instanceof RfHid) {
			RfHid hid = (RfHid) hidObject;
			// For example, a name "sig" at offset 40 ends at 43.
			int end = hid.getOccurrence().getOffset() + hid.getName().length();

			if (hid.isMethodCall(false)) {
				RfHidAccess callAccess = (RfHidAccess) hid.getFirstAccess();
				if (callAccess == null) {
					return end;
				}

				List parameters = callAccess.getArgumentValues();
				if (parameters == null) {
					return end;
				}

				// Non-empty arguments set a floor two past the name, for example 13 for "f" at
				// offset 10, and each argument's own end can raise it; an empty list leaves the
				// result at -1.
				int lastParameterEnd = !parameters.isEmpty() ? end + 2 : -1;
				for (IHidObject parameter : (List<IHidObject>) parameters) {
					int parameterEnd = computeEnd(parameter);
					if (parameterEnd > lastParameterEnd) {
						lastParameterEnd = parameterEnd;
					}
				}
				return lastParameterEnd;
			}

			ListContainer accesses = hid.getAccesses();
			if (accesses == null || accesses.isEmpty()) {
				return end;
			}

			// Each branch returns on the first access of kind 0 or of select kind; other accesses
			// are skipped, and if all are skipped the result is -1.
			for (Object accessObject : accesses) {
				HidAccess access = (HidAccess) accessObject;

				// access kind 0: continue with the first hid after the next '.'
				if (access.getAccessKind() == 0) {
					if (access.getHids() == null || access.getHids().isEmpty()) {
						return end;
					}

					// The continuation counts only when a '.' follows the name before
					// selectionEnd; the first reference after it then becomes currentObject and
					// supplies the end.
					int nextPosition = indexOfChar(end, '.');
					if (nextPosition >= 0 && nextPosition < selectionEnd) {
						currentObject = (IHidObject) access.getHids().get(0);
						return computeEnd(currentObject);
					} else {
						return end;
					}
				} else if (access.isSelect()) {
					List selects = access.getSelects();
					if (selects != null && !selects.isEmpty()) {
						int i = 0;
						// Each pass finds the next '(' after end and moves end to its matching
						// bracket while that stays inside the selection, so i counts the selects
						// fully covered; for a(1)(2) selected up to the first ')', i is 1.
						for (; i < selects.size(); i++) {
							int nextPosition = indexOfChar(end, '(');
							if (nextPosition < 0 || nextPosition + 1 > selectionEnd) {
								break;
							}
							
							// The matcher is queried at the offset just after the '('.
							IRegion pairMatchRegion = pairMatcher.match(document, nextPosition + 1);
							if (pairMatchRegion != null && pairMatchRegion.getOffset() + pairMatchRegion.getLength() <= selectionEnd) {
								end = pairMatchRegion.getOffset() + pairMatchRegion.getLength();
							} else {
								break;
							}
						}
						
						// When only some selects are covered, a copy of the access is trimmed to
						// those selects and its type resolved again, so the pick reflects the
						// partial indexing.
						if (i > 0 && i < selects.size()) {
							currentObject = access.upwardsCopy(true);
							((RfHidAccess) currentObject).updateSelects(selects.subList(0, i));
							((RfHidAccess) currentObject).resolveType(
									new ConfigInfo(false, project,
											project != null ? project.getEnclosingLibrary() : null, true,
											null),
									false, false,
									((RfHidHolder) holder).getScope(),
									hid.getElement(),
									null,
									false, false, false, parserPath);
						} else if (i >= selects.size()) {
							// When every select is covered, the whole access becomes
							// currentObject; if none is covered, currentObject stays as it was.
							currentObject = access;
						}

						return end;
					} else {
						return end;
					}
				}
			}
		}
		return -1;
	}


	/**
	 * Climbs to the outermost parent reference, making it currentObject, and returns its
	 * occurrence offset. Operators give their open boundary, and anything else gives
	 * Integer.MAX_VALUE.
	 */
	private int computeStart(IHidObject hidObject) {
		if (hidObject instanceof HidOperator) {
			return ((HidOperator) hidObject).getOpenBoundary();
		} else if (hidObject instanceof Hid && ((Hid) hidObject).getOccurrence() != null) {
			Hid path = ((Hid) hidObject).getParentHid();
			if (path != null) {
				currentObject = path;
				return computeStart(currentObject);
			}
			return ((Hid) hidObject).getOccurrence().getOffset();
		} else {
			return Integer.MAX_VALUE;
		}
	}


	@Override
	public Class<IHidObject> getType() {
		return IHidObject.class;
	}


	/**
	 * A null result means no suggestion; a null element falls back to the integer type name.
	 */
	public TypeName getTypeName() {
		IRfNamedElement element = getSelectedElement();
		
		if (element == noSuggestionsElement) {
			return null;
		}
		return element == null ? TypeName.INTEGER_TYPE : new TypeName(element);
	}


	/**
	 * Maps the pick to an element by its kind: a reference's element, an access's associated type,
	 * or an operator's resolved data type.
	 */
	public IRfNamedElement getSelectedElement() {
		if (selectedObject == null) {
			return noSuggestionsElement;
		}

		IRfNamedElement element = null;
		switch (selectedObject.getHidKind()) {
		case HID:
			element = ((Hid) selectedObject).getElement();
			break;

		case ACCESS:
			element = ((HidAccess) selectedObject).getAssociatedType();
			break;

		case OPERATOR:
			ISDataType dataType = SDataUtils.getDataType(((HidOperator) selectedObject).getOperatorResolvedType());
			element = dataType != null ? dataType.getType() : null;
			break;

		default:
			break;
		}

		// The filter sees the raw element, and the base type is taken only afterwards.
		if (!typeFilter.test(selectedObject, element)) {
			return noSuggestionsElement;
		}

		return STransformer.INSTANCE.getBaseType(element, false);
	}
}
