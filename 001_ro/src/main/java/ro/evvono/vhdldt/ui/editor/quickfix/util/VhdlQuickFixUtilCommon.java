package ro.evvono.vhdldt.ui.editor.quickfix.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.model.problems.LibraryPackageScope;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOccurrenceHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.util.GenericValueUtils;
import ro.evvono.dvt.model.reflection.util.PortConnectionUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.DVTCharacterScanner;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.quickfix.quickfixes.AbstractQuickFix;
import ro.evvono.dvt.ui.editor.quickfix.quickfixes.DesignElementQuickFixProxy;
import ro.evvono.dvt.ui.editor.quickfix.util.DVTQuickFixUtil;
import ro.evvono.dvt.ui.editor.quickfix.util.MinWordDistanceComparator;
import ro.evvono.dvt.utils.DVTStringBuilder;
import ro.evvono.vhdldt.core.VhdlPlugin;
import ro.evvono.vhdldt.model.reflection.IRfScope;
import ro.evvono.vhdldt.model.reflection.RfActionBlock;
import ro.evvono.vhdldt.model.reflection.RfArchitecture;
import ro.evvono.vhdldt.model.reflection.RfAssociatedType;
import ro.evvono.vhdldt.model.reflection.RfDefElement;
import ro.evvono.vhdldt.model.reflection.RfEntity;
import ro.evvono.vhdldt.model.reflection.RfEnum;
import ro.evvono.vhdldt.model.reflection.RfFileDef;
import ro.evvono.vhdldt.model.reflection.RfFunction;
import ro.evvono.vhdldt.model.reflection.RfFunctionsHolder;
import ro.evvono.vhdldt.model.reflection.RfLibrary;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.RfPackage;
import ro.evvono.vhdldt.model.reflection.RfPort;
import ro.evvono.vhdldt.model.reflection.RfProcess;
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vhdldt.model.reflection.RfType;
import ro.evvono.vhdldt.model.reflection.RfVariable;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHidUtils;
import ro.evvono.vhdldt.model.reflection.util.RfUtils;
import ro.evvono.vhdldt.r2lparser.R2LNoProposalElement;
import ro.evvono.vhdldt.r2lparser.R2LProposalManager;
import ro.evvono.vhdldt.r2lparser.R2LResultContainer;
import ro.evvono.vhdldt.ui.editor.quickfix.quickfixes.CaseChoiseAddQuickFix;
import ro.evvono.vhdldt.ui.editor.quickfix.quickfixes.CaseChoiseRemoveQuickFix;
import ro.evvono.vhdldt.ui.editor.quickfix.quickfixes.DeclareArgumentQuickFix;
import ro.evvono.vhdldt.ui.editor.quickfix.quickfixes.DeclareEnumQuickFix;
import ro.evvono.vhdldt.ui.editor.quickfix.quickfixes.DeclareSignalQuickFix;
import ro.evvono.vhdldt.ui.editor.quickfix.quickfixes.DeclareVariableQuickFix;
import ro.evvono.vhdldt.ui.editor.quickfix.quickfixes.DeprecatedPkgRemoveQuickFix;
import ro.evvono.vhdldt.ui.editor.quickfix.quickfixes.DeprecatedPkgReplaceQuickFix;
import ro.evvono.vhdldt.ui.editor.quickfix.quickfixes.DidYouMeanQuickFix;
import ro.evvono.vhdldt.ui.editor.quickfix.quickfixes.FullyQualifyQuickFix;
import ro.evvono.vhdldt.ui.editor.quickfix.quickfixes.ImportQuickFix;
import ro.evvono.vhdldt.ui.editor.quickfix.quickfixes.LibraryClauseRemoveQuickFix;
import ro.evvono.vhdldt.ui.editor.quickfix.quickfixes.RemoveUnusedSignalQuickFix;
import ro.evvono.vhdldt.ui.editor.quickfix.quickfixes.SensitivityAddQuickFix;
import ro.evvono.vhdldt.ui.editor.quickfix.quickfixes.SensitivityRemoveQuickFix;

/**
 * Abstract class for common VHDL methods that are used by the QuickFixes
 */
public abstract class VhdlQuickFixUtilCommon extends DVTQuickFixUtil {

	/** Returned alone in place of the proposals when computing them was cancelled. */
	protected static final ICompletionProposal canceledProposal = new PrecompiledQuickFix(null,
			"this problem (computing them was cancelled)");

	/**
	 * Dispatches to the subclass with or without a progress monitor; returnOnCancel is always
	 * passed as true.
	 */
	public List<ICompletionProposal> collectProposals(final int marker_id,
			boolean tmp_varOnly, final IMarker marker, final ITextViewer ea,
			final Object object, final int id, final Position pos,
			final String word, List<ICompletionProposal> list,
			boolean noMonitor, final IProgressMonitor monitor) {
		if (noMonitor) {
			return createQuickFixesNoMonitor(marker_id, tmp_varOnly, marker, ea,
					object, id, pos, word, list, true);
		}
		return createQuickFixesWithMonitor(marker_id, tmp_varOnly, marker, ea, object,
					id, pos, word, list, true, monitor);
	}

	protected abstract List<ICompletionProposal> createQuickFixesWithMonitor(
			final int marker_id, boolean needsMonitor, final IMarker marker,
			final ITextViewer ea, final Object object, final int id,
			final Position pos, final String word,
			List<ICompletionProposal> list, boolean noMonitor,
			final IProgressMonitor monitor);

	protected abstract List<ICompletionProposal> createQuickFixesNoMonitor(
			final int marker_id, boolean needsMonitor, final IMarker marker,
			final ITextViewer ea, final Object object, final int id,
			final Position pos, final String word,
			List<ICompletionProposal> list, boolean noMonitor);

	/**
	 * Creates the QuickFixes
	 * 
	 * @param marker_id
	 *            : the marker ID
	 * @param marker
	 *            : the problem marker
	 * @param ea
	 *            : the environment used to obtain the document
	 * @param object
	 *            : the element the problem was reported on
	 * @param id
	 *            : the QuickFix ID
	 * @param pos
	 *            : the token position in the document
	 * @param word
	 *            : the token word
	 * @param returnOnCancel
	 *            : it is true if the cancel must stop technology independent
	 *            DVT quickfixes calculation
	 */
	protected List<ICompletionProposal> createQuickFixes(final int marker_id,
			boolean needsMonitor, final IMarker marker, final ITextViewer ea,
			final Object object, final int id, final Position pos,
			final String word, List<ICompletionProposal> list,
			final IProgressMonitor monitor, boolean returnOnCancel) {
		final List<ICompletionProposal> proposals = new ArrayList<ICompletionProposal>();
		EnumTypeLHHidOperatorVisitor v;
		// When false, the "did you mean" proposals are not added after the switch; cases with a
		// precise fix turn it off.
		boolean honorYourParent = true;
		// create quick fixes based on marker ID
		try {
			switch (marker_id) {
			case 1: {
				if (object instanceof RfDefElement) {
					final RfDefElement defs = (RfDefElement) object;
					final RfNamedElement naturalScope = ((RfDefElement) object)
							.getNamedElement();
					v = findEnumTypeOperators(naturalScope, word, pos,
							needsMonitor, monitor);
					// A null visitor means the word or scope was empty; the case then adds nothing
					// and goes straight to the "did you mean" proposals.
					if (v == null)
						break;
					// quickfix declare enum
					if (v.isCanceled() && returnOnCancel)
						return Collections
								.singletonList(canceledProposal);
					final RfEnum enumd = v.getFoundEnum();
					if (enumd != null && enumd.getDeclaration() != null) {
						RfDefElement defElt = enumd.getDeclaration();
						// store the insert offset and file on the marker
						marker.setAttribute(
								"QUICKFIX_ENUM_INSERT_OFFSET",
								defElt.getStartOffset()
										+ defElt.getName().length());
						marker.setAttribute("QUICKFIX_INSERT_FILE",
								defElt.getParserPath().toString());
						// create the quickfix
						AbstractQuickFix quickFix = new DeclareEnumQuickFix(
								marker, ea);

						List<Class<?>> duplicateList = new ArrayList<Class<?>>();
						duplicateList.add(quickFix.getClass());
						// Skips the proposal when the list passed in by the caller already has one
						// of this class for the same word, to avoid duplicates.
						if (!containsProposalOfClass(duplicateList, list, word)) {
							quickFix.initialize(id, pos, defs, word);
							proposals.add((ICompletionProposal) quickFix);
						}
					}
					// quickfix declare variable
					if (naturalScope instanceof RfFunction
							|| naturalScope instanceof RfProcess
							|| naturalScope instanceof RfActionBlock) {
						AbstractQuickFix quickFix = new DeclareVariableQuickFix(
								marker, ea);
						quickFix.initialize(id, pos, defs, word);
						proposals.add((ICompletionProposal) quickFix);
					}

					// Argument declaration is only offered on the no monitor path and only inside
					// a function.
					if (!needsMonitor && naturalScope != null
							&& naturalScope.getEnclosingScope(RfFunction.class) != null) {
						// quickfix argument declare
						AbstractQuickFix quickFix = new DeclareArgumentQuickFix(
								marker, ea);
						quickFix.initialize(id, pos, defs, word);
						proposals.add((ICompletionProposal) quickFix);
					}
					boolean hid_found = false;
					// add port quickfixes
					if (naturalScope != null
							&& naturalScope instanceof IRfInstanceElement) {
						IRfInstanceElement pif = (IRfInstanceElement) naturalScope;
						// get the declaration
						RfDefElement def = (RfDefElement) pif.getDeclaration();
						// A break here also skips the "declare signal" fallback below, because it
						// leaves the whole case.
						if (def == null)
							break;
						// get the design the instance refers to
						IRfNamedElement irn = pif.getGenericDesign(null);
						// get the port and generic connections
						List<IHidOperator> l = pif.getHidOperators(
								ELConstants.portConnectionGenericQualifiers,
								true, false);
						// The instance must refer to a design element and have connections;
						// otherwise no port or generic quick fix is possible.
						if (irn == null || !(irn instanceof IRfDesignElement)
								|| l == null)
							break;
						IRfScopeElement scope;
						Set<Class> scopes = new HashSet<Class>();
						scopes.add(RfEntity.class);
						// The instance declaration must sit inside an entity, which becomes the
						// scope passed to the proxy.
						if ((scope = def.getEnclosingScope(scopes)) == null)
							break;
						if (!(scope instanceof IRfDesignElement))
							break;

						for (IHidOperator operator : l) {
							// stop on cancel
							if (returnOnCancel && monitor.isCanceled()) {
								proposals.clear();
								return Collections
										.singletonList(canceledProposal);
							}
							boolean isConnection = operator
									.hasOccurrence(HidOperatorQualifier.IS_PORT_CONNECTION);
							IHid proxy_hid = isConnection ? PortConnectionUtils
									.getPortHid(operator) : GenericValueUtils
									.getGenericHid(operator);
							if (proxy_hid != null
									&& !HidUtils.isResolved(proxy_hid)) {
								// Capacity 2 covers the proxy hid and usually one unresolved
								// select.
								List<IHid> l2 = new ArrayList<IHid>(2);
								l2.add(proxy_hid);
								IHidObject lh = operator.getLHValue();
								if (HidUtils.isHidAccess(lh)
										&& proxy_hid == ((HidAccess) lh)
												.getParentHid()) {
									EnumSet<HidFlatteningOption> options = EnumSet
											.of(HidFlatteningOption.IGNORE_IMPLICITS,
													HidFlatteningOption.IGNORE_SELECTS);
									for (IHid sel : HidUtils.flattenToHids(
											((HidAccess) lh).getSelects(),
											options)) {
										boolean resolved = HidUtils
												.isResolved(sel);
										if (returnOnCancel
												&& monitor.isCanceled()) {
											proposals.clear();
											return Collections
													.singletonList(canceledProposal);
										}
										// A resolved select that names a port means the connection
										// target is already known, so the list is replaced by an
										// empty one and no port or generic quick fix is made for
										// this operator.
										if (resolved
												&& sel.getElement() instanceof RfPort) {
											l2 = new ArrayList<IHid>(1);
											break;
										}
										if (sel != null && !resolved)
											l2.add(sel);
									}
								}
								DesignElementQuickFixProxy proxy = new DesignElementQuickFixProxy(
										marker, ea, pif, (IRfDesignElement) irn,
										(IRfDesignElement) scope);
								// The first entry of l2 is the port or generic hid itself, the
								// rest are unresolved selects of the left hand side; each is only
								// used if its occurrence lies inside the marker region.
								loop: for (IHid hid : l2) {
									if (isConnection) {
										if (!isOccurrenceInRegion((IHidOccurrenceHolder) hid,
												new Region(pos.getOffset(), pos
														.getLength())))
											continue loop;
										hid_found = true;
										// stop on cancel
										if (returnOnCancel && monitor.isCanceled()) {
											proposals.clear();
											return Collections
													.singletonList(canceledProposal);
										}
										AbstractQuickFix quickFix = createPortQuickFix(
												operator, proxy, marker, ea);
										if (quickFix != null) {
											quickFix.initialize(id, pos,
													defs, word);
											proposals.add((ICompletionProposal) quickFix);
										}

										quickFix = createOperatorQuickFix(l,
												proxy,
												((IRfDesignElement) irn)
														.getLocalPortsNoAliases(),
												marker, ea, pif);

										if (quickFix != null) {
											List<Class<?>> duplicateList = new ArrayList<Class<?>>();
											duplicateList
													.add(quickFix.getClass());
											if (!containsProposalOfClass(
													duplicateList, list, word)) {
												quickFix.initialize(id, pos,
														defs, word);
												proposals.add((ICompletionProposal) quickFix);
											}
										}
									} else {
										if (!isOccurrenceInRegion((IHidOccurrenceHolder) hid,
												new Region(pos.getOffset(), pos
														.getLength())))
											continue loop;
										hid_found = true;
										AbstractQuickFix quickFix = createOccurrenceQuickFix(
												operator, proxy, marker, ea);
										// Stops offering generic quick fixes for this operator as
										// soon as one cannot be built.
										if (quickFix == null)
											break loop;
										quickFix.initialize(id, pos, defs,
												word);
										proposals.add((ICompletionProposal) quickFix);
									}
								}
							}
						}
					}
					// hid_found is set only when a port or generic occurrence overlaps the marker,
					// so "declare signal" is suppressed whenever the unresolved word is a port or
					// generic name of the instance.
					if (!hid_found && naturalScope != null && naturalScope
							.getEnclosingScope(RfArchitecture.class) != null) {
						// only add a "declare signal" quick fix if no
						// port or generic quick fix has been added
						AbstractQuickFix quickFix = new DeclareSignalQuickFix(
								marker, ea);
						quickFix.initialize(id, pos, defs, word);
						proposals.add((ICompletionProposal) quickFix);
					}
				}
				break;
			}
			case 2: {
				AbstractQuickFix quickFix = new SensitivityAddQuickFix(marker,
						ea);
				quickFix.initialize(id, pos, (RfDefElement) object, word);
				proposals.add((ICompletionProposal) quickFix);
				honorYourParent = false;
				break;
			}
			case 3: {
				AbstractQuickFix quickFix = new SensitivityRemoveQuickFix(
						marker, ea);
				quickFix.initialize(id, pos, (RfDefElement) object, word);
				proposals.add((ICompletionProposal) quickFix);
				honorYourParent = false;
				break;
			}
			case 4: {
				AbstractQuickFix quickFix = new CaseChoiseAddQuickFix(marker,
						ea);
				quickFix.initialize(id, pos, (RfDefElement) object, word);
				proposals.add((ICompletionProposal) quickFix);
				honorYourParent = false;
				break;
			}
			case 5: {
				AbstractQuickFix quickFix = new CaseChoiseRemoveQuickFix(
						marker, ea);
				quickFix.initialize(id, pos, (RfDefElement) object, word);
				proposals.add((ICompletionProposal) quickFix);
				honorYourParent = false;
				break;
			}
			case 6: {
				AbstractQuickFix quickFix = new DeprecatedPkgReplaceQuickFix(
						marker, ea);
				quickFix.initialize(id, pos, (RfDefElement) object, word);
				proposals.add((ICompletionProposal) quickFix);
				honorYourParent = false;
				break;
			}
			case 7: {
				AbstractQuickFix quickFix = new DeprecatedPkgRemoveQuickFix(
						marker, ea);
				quickFix.initialize(id, pos, (RfDefElement) object, word);
				proposals.add((ICompletionProposal) quickFix);
				honorYourParent = false;
				break;
			}
			case 8: {
				AbstractQuickFix quickFix = new LibraryClauseRemoveQuickFix(
						marker, ea);
				quickFix.initialize(id, pos, (RfDefElement) object, word);
				proposals.add((ICompletionProposal) quickFix);
				honorYourParent = false;
				break;
			}
			case 9: {
				AbstractQuickFix quickFix = new DeclareEnumQuickFix(marker, ea);

				List<Class<?>> duplicateList = new ArrayList<Class<?>>();
				duplicateList.add(quickFix.getClass());
				if (containsProposalOfClass(duplicateList, list, word))
					break;

				quickFix.initialize(id, pos, (RfDefElement) object,
						word);
				proposals.add((ICompletionProposal) quickFix);
				break;
			}
			case 10: {
				RfProject rfProject = ((RfDefElement) object).getRfProject();
				if (rfProject == null)
					break;
				GetTypesInProjectVisitor typesVisitor = new GetTypesInProjectVisitor(
						monitor);
				typesVisitor.visit(rfProject);
				List<RfType> types = typesVisitor.getTypes();
				if (types != null && !types.isEmpty()) {
					if (returnOnCancel && typesVisitor.isCanceled())
						return Collections
								.singletonList(canceledProposal);
					// climb up to the design unit placed directly in a library
					RfNamedElement unit = ((RfDefElement) object)
							.getNamedElement();
					// Climbs to the element whose direct parent is an RfLibrary, that is the
					// design unit holding the context clause where an import would go.
					while (unit != null
							&& !(unit.getEnclosingScope() instanceof RfLibrary))
						unit = unit.getEnclosingScope();
					if (unit == null)
						break;
					RfDefElement unitDeclaration = unit.getDeclaration();
					if (unitDeclaration == null)
						break;
					for (RfNamedElement type : types) {
						// On cancel with returnOnCancel false this method returns null instead of
						// a list, so callers must accept a null result.
						if (monitor.isCanceled()) {
							if (returnOnCancel)
								return Collections
										.singletonList(canceledProposal);
							return null;
						}
						// Only types declared directly in a package and named like the word
						// (ignoring case) are offered for import or qualification.
						if (type.getEnclosingScope() == null
								|| !type.getName().equalsIgnoreCase(word)
								|| !(type.getEnclosingScope() instanceof RfPackage))
							continue;
						// Both names may be null when no library scope is known; the
						// equalsIgnoreCase calls below are made on library, so a type without a
						// library name ends in the catch block and no further proposals are built.
						String library = getLibraryPackageName(type);
						String unitLibrary = getLibraryPackageName(unitDeclaration
								.getNamedElement());
						// A type in "work" is only reachable from a unit in the same library; from
						// any other library it is skipped.
						if (library.equalsIgnoreCase("work")
								&& !library.equalsIgnoreCase(unitLibrary))
							continue;
						// When type and unit share a library the proposal refers to it as "work"
						// instead of by name.
						if (unitLibrary.equalsIgnoreCase(library))
							library = "work";
						String qualifiedName = buildQualifiedName(type, monitor,
								library);
						if (qualifiedName == null)
							continue;
						AbstractQuickFix quickFix = new ImportQuickFix(marker,
								ea, type, unitDeclaration, qualifiedName, library);
						quickFix.initialize(id, pos, (RfDefElement) object, word);
						proposals.add((ICompletionProposal) quickFix);
						AbstractQuickFix qualifyQuickFix = new FullyQualifyQuickFix(
								marker, ea, qualifiedName);
						qualifyQuickFix.initialize(id, pos, (RfDefElement) object,
								word);
						proposals.add((ICompletionProposal) qualifyQuickFix);
					}
				}
				break;
			}
			case 44:
			case 38: {
				honorYourParent = false;
				if (object instanceof RfDefElement) {
					final RfDefElement defs = (RfDefElement) object;
					final RfNamedElement naturalScope = ((RfDefElement) object)
							.getNamedElement();
					if (naturalScope != null
							&& naturalScope instanceof IRfInstanceElement) {
						IRfInstanceElement pif = (IRfInstanceElement) naturalScope;
						RfDefElement def = (RfDefElement) pif.getDeclaration();
						// These cases return directly, which also skips the "did you mean" step;
						// it is turned off for them anyway.
						if (def == null)
							return proposals;
						IRfNamedElement irn = pif.getGenericDesign(null);
						List<IHidOperator> l = pif.getHidOperators(
								ELConstants.portConnectionGenericQualifiers,
								true, false);
						if (irn == null || !(irn instanceof IRfDesignElement))
							return proposals;
						IRfScopeElement scope;
						Set<Class> scopes = new HashSet<Class>();
						scopes.add(RfEntity.class);
						if ((scope = def.getEnclosingScope(scopes)) == null)
							return proposals;
						if (!(scope instanceof IRfDesignElement))
							return proposals;

						AbstractQuickFix quickFix = createOperatorQuickFix(l,
								new DesignElementQuickFixProxy(marker, ea, pif,
										(IRfDesignElement) irn,
										(IRfDesignElement) scope),
								((IRfDesignElement) irn).getLocalPortsNoAliases(),
								marker, ea, pif);

						if (quickFix != null) {
							List<Class<?>> duplicateList = new ArrayList<Class<?>>();
							duplicateList.add(quickFix.getClass());
							if (!containsProposalOfClass(duplicateList, list,
									word)) {
								quickFix.initialize(id, pos, defs,
										word);
								proposals.add((ICompletionProposal) quickFix);
								// Leaves the switch after the first added proposal; the outer
								// break handles every other path.
								break;
							}
						}
					}
				}
				break;
			}
			case 48: {
				if (!(object instanceof RfDefElement))
					break;
				honorYourParent = false;
				AbstractQuickFix quickFix = new RemoveUnusedSignalQuickFix(
						marker, ea);
				quickFix.initialize(id, pos, (RfDefElement) object,
						word);
				proposals.add((ICompletionProposal) quickFix);
				break;
			}
			default:
				// do nothing
			}
			// add DidYouMean QuickFixes
			int length = pos.getLength();
			// "Did you mean" proposals are only computed for tokens longer than 2 characters.
			if (honorYourParent && length > 2) {
				List<Class<?>> duplicateList = new ArrayList<Class<?>>();
				duplicateList.add(DidYouMeanQuickFix.class);
				if (!containsProposalOfClass(duplicateList, list, word)) {
					addDidYouMeanProposals(marker, ea, object, id, pos,
							word, proposals, monitor, returnOnCancel);
				}
			}
		} catch (final Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return proposals;
	}

	protected abstract AbstractQuickFix createOperatorQuickFix(
			List<IHidOperator> hidOperators,
			DesignElementQuickFixProxy quickFixProxy,
			Collection<? extends IRfPortElement> portObjectRef, IMarker marker,
			ITextViewer viewer, IRfInstanceElement instance);

	protected abstract AbstractQuickFix createPortQuickFix(
			IHidOperator operator, DesignElementQuickFixProxy proxy,
			IMarker marker, ITextViewer ea);

	protected abstract AbstractQuickFix createOccurrenceQuickFix(
			IHidOperator operator, DesignElementQuickFixProxy proxy,
			IMarker marker, ITextViewer ea);

	/**
	 * Visits the hid objects of the scope to find an enum type the word may belong to. Returns
	 * null for a null or empty word or a null scope, so callers must check before use.
	 */
	private EnumTypeLHHidOperatorVisitor findEnumTypeOperators(
			final RfNamedElement naturalScope, final String word,
			final Position pos, boolean create, IProgressMonitor monitor) {
		if (word == null || word.isEmpty() || naturalScope == null)
			return null;
		final EnumTypeLHHidOperatorVisitor v = new EnumTypeLHHidOperatorVisitor(
				monitor, word, pos);
		naturalScope.visitHidObject(naturalScope.getRfProject(), v);
		return v;
	}

	/**
	 * Adds up to three "did you mean" proposals, taken from the best ranked completion elements
	 * for the word at pos. On cancel with returnOnCancel the list is cleared and only the canceled
	 * proposal is left.
	 */
	private void addDidYouMeanProposals(final IMarker marker,
			final ITextViewer ea, final Object object, final int id,
			final Position pos, final String word,
			final List<ICompletionProposal> proposals,
			final IProgressMonitor monitor, boolean returnOnCancel)
			throws BadLocationException {
		// return condition: empty resource/document/project or null position
		final RfDefElement def = (RfDefElement) object;
		if (def == null)
			return;

		final RfFileDef rff = (def instanceof RfFileDef) ? (RfFileDef) def
				: def.getDefFile();
		if (rff == null)
			return;

		final IResource resource = rff.getFileAdapter();
		final IDocument doc = rff.getDocument();
		final RfProject proj = def.getRfProject();
		if (resource == null || doc == null || proj == null)
			return;
		if (pos == null)
			return;

		// An empty token or a negative offset gives nothing to compare against.
		final int offset = pos.getOffset(), len = pos.getLength();
		if (offset < 0 || len == 0)
			return;

		// proposals computed at the end of the token
		final IRfNamedElement[] elems = getProposalElements(proj, def,
				resource, doc, (offset + len), doc.get(offset, len), monitor);
		if (elems == null)
			return;

		// build proposals (at most 3)
		final int padding = Math.min(elems.length, 3);
		for (int i = 0; i < padding; ++i) {
			if (monitor.isCanceled() && returnOnCancel) {
				proposals.clear();
				proposals.add(canceledProposal);
				return;
			}
			// prepare proposal data
			final IRfNamedElement elem = elems[i];
			String wrd = elem.getName();

			// Suggesting the word itself, in any case, would change nothing.
			if (wrd == null || wrd.isEmpty() || wrd.equalsIgnoreCase(word))
				continue;

			if (elem instanceof RfType) {
				wrd = applyCapitalization(wrd, true);
			}

			Image image = elem.getImage();
			// Falls back to the field outline image when the element has none or it has been
			// disposed.
			if (image == null || image.isDisposed())
				image = DVTImages.imageCache.get(DVTImages.OUTLINE_FIELD);
			final DidYouMeanQuickFix proposal = new DidYouMeanQuickFix(marker,
					ea, wrd, image, rff);
			proposal.initialize(id, pos, (RfDefElement) object, word);
			proposals.add((ICompletionProposal) proposal);
		}
	}

	/**
	 * Computes completion proposals at the end of the token, removes duplicate names and exact
	 * matches of the word (case-sensitive), and sorts them by word distance to the word. Returns
	 * null on cancel or when there is no proposal.
	 */
	private IRfNamedElement[] getProposalElements(final RfProject proj,
			final IRfScope def, final IResource resource, final IDocument doc,
			final int offset, final String word, final IProgressMonitor monitor) {
		if (monitor != null && monitor.isCanceled())
			return null;

		// R2L proposals
		final R2LProposalManager m = new R2LProposalManager(proj, def,
				resource, doc, offset, true);
		final R2LResultContainer r = m.computeProposals();
		if (r == null)
			return null;
		final IRfNamedElement[] list = r.elements;
		// A leading R2LNoProposalElement marks a result without real proposals.
		if (list == null || list.length == 0
				|| list[0] instanceof R2LNoProposalElement)
			return null;

		// filter out (1) not unique elements and (2) the current word
		List<IRfNamedElement> filtered = new ArrayList<IRfNamedElement>();
		Set<String> names = new HashSet<String>();
		for (IRfNamedElement elem : list) {
			if (monitor != null && monitor.isCanceled())
				return null;
			final String name = elem.getName();
			if ((!name.equals(word)) && (!names.contains(name))) {
				filtered.add(elem);
				names.add(name);
			}
		}

		// set new list & sort
		final IRfNamedElement[] ls = filtered
				.toArray(new IRfNamedElement[filtered.size()]);
		if (monitor != null && monitor.isCanceled())
			return null;
		Arrays.sort(ls, new MinWordDistanceComparator(word));
		return ls;
	}

	/**
	 * Scans the document backwards, from <code>eof</code> down to
	 * <code>off</code>, for <code>word</code> and returns the scanner position
	 * once the whole word has been matched.<br>
	 * 
	 * The previous character is only tracked inside the code partition (type
	 * __dftl_partition_content_type), so that a word made of identifier
	 * characters is only matched at an identifier boundary.
	 * 
	 * @param doc
	 *            the document to be scanned
	 * @param word
	 *            the word to be searched for (compared case-insensitively)
	 * @param off
	 *            the offset where the scanning stops
	 * @param eof
	 *            the offset where the scanning starts
	 * @param whiteSpaceTerminated
	 *            true if the whitespace next to the match is skipped
	 * @param findInline
	 *            true if the skipped whitespace may also contain line breaks
	 * @return the scanner position after the match, or -1 if the word was not
	 *         found
	 */
	public final int scanForKeyword(final IDocument doc, final String word,
			final int off, final int eof, final boolean whiteSpaceTerminated,
			final boolean findInline) {
		try {
			// Whitespace after the match is skipped if either flag is set; findInline also lets it
			// cross line ends.
			final boolean whiteOrInline = whiteSpaceTerminated | findInline;
			final String find = word.toUpperCase();
			final DVTCharacterScanner scanner = new DVTCharacterScanner(
					20, doc, Math.max(0, eof), false);

			int og = 0;
			char read = ' ';
			do {
				int wr = scanner.read();
				// Reaching the start of the document returns the current scanner offset, not -1.
				if (wr == -1) {
					scanner.unread();
					return scanner.getOffset();
				}
				final char c = Character.toUpperCase((char) wr);
				// the word is matched starting from its last character
				final char n = find.charAt(find.length() - og - 1);
				// The first matched character (the word's last) must not follow an identifier
				// character, so the match starts at an identifier boundary.
				if (c == n
						&& ((og != 0)
								|| (og == 0 && Character.isJavaIdentifierPart(wr) && !Character
										.isJavaIdentifierPart(read)) || (og == 0 && !Character
								.isJavaIdentifierPart(wr))))
					og++;
				else
					og = 0;

				if (og == find.length()) {
					wr = scanner.read();
					if ((!Character.isJavaIdentifierStart(find.charAt(0)) || !Character
							.isJavaIdentifierStart((char) wr))
							&& (wr == -1
									|| !Character.isWhitespace((char) wr) || !Character
										.isJavaIdentifierPart((char) wr))) {
						while (whiteOrInline
								&& Character.isWhitespace((char) wr)) {
							if (!findInline
									&& ((char) wr == '\r' || (char) wr == '\n'))
								break;
							wr = scanner.read();
						}
						scanner.unread();
						return scanner.getOffset();
					} else
						og = 0;
				}

				// read is only updated in the code partition, so characters in comments and
				// strings do not count as a boundary.
				if (((IDocumentExtension3) doc).getContentType(
						"__vhdl_partitioning", scanner.getOffset(), false)
						.equals("__dftl_partition_content_type")) {
					read = (char) wr;
				}
			} while (scanner.getOffset() > off);

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return -1;
	}

	/**
	 * Scans the document forwards, from <code>off</code> up to
	 * <code>eof</code>, for <code>word</code> inside the code partition
	 * (partition type __dftl_partition_content_type) and returns the position
	 * of the first character after the word.
	 * 
	 * @param doc
	 *            the document to be scanned
	 * @param word
	 *            the word to be searched for (compared case-insensitively)
	 * @param off
	 *            the offset where to start the scanning
	 * @param eof
	 *            the offset where the scanning stops
	 * @param note
	 *            true if the whitespace and comments following the word up to
	 *            the end of its line are included
	 * @return the first position after the match, the scan limit if it has
	 *         been reached, 0 if the word was not found, or -1 if the
	 *         scanning failed
	 */
	public final int scanForKeywordEnd(final IDocument doc, final String word,
			final int off, final int eof, final boolean note) {
		try {
			// The scan limit is clamped to the document length.
			int rLastOffset = Math.min(doc.getLength(), eof);
			final String find = word.toUpperCase();
			final DVTCharacterScanner scanner = new DVTCharacterScanner(
					20, doc, Math.max(0, off), true);

			int og = 0;
			char read = ' ';
			int read2 = 0;
			// The start offset must be in the code partition, otherwise -1 is returned.
			if (!"__dftl_partition_content_type".equals(((IDocumentExtension3) doc)
					.getContentType("__vhdl_partitioning", scanner.getOffset(), false))) {
				return -1;
			}
			String src;
			do {
				int wr = scanner.read();
				// Every read is checked against the limit; reaching it returns the limit even in
				// the middle of a match.
				if (scanner.getOffset() == rLastOffset) {
					// reached the scan limit
					return rLastOffset;
				}
				src = ((IDocumentExtension3) doc).getContentType(
						"__vhdl_partitioning", scanner.getOffset(), false);
				if (wr == -1) {
					scanner.unread();
					return scanner.getOffset();
				}

				if ("__dftl_partition_content_type".equals(src)) {
					final char c = Character.toUpperCase((char) wr);
					final char n = find.charAt(og);
					if (c == n
							&& (!Character.isJavaIdentifierPart(wr)
									|| Character.isWhitespace(read) || Character
										.isJavaIdentifierPart(read)))
						og++;
					else
						og = 0;

					if (og == find.length()) {
						wr = scanner.read();
						if (scanner.getOffset() == rLastOffset) {
							return rLastOffset;
						}
						scanner.unread();
						if (wr != -1
								&& Character.isJavaIdentifierPart(find.charAt(find.length() - 1))
								&& Character.isJavaIdentifierPart((char) wr))
							og = 0;
						else if (note && wr != -1)
							break;
						else
							return scanner.getOffset();
					}

					read = (char) wr;
				}

			} while (scanner.getOffset() < rLastOffset);

			// A scan that ends without a full match returns 0, which callers must tell apart from
			// -1.
			if (og == 0 || !note)
				return 0;

			// Steps over spaces, a multi-line comment or a single-line comment up to the line end,
			// then over one line end ("\r\n", "\r" or "\n"), and returns the offset after it; any
			// other text stops the scan before it.
			while (true) {
				if ("__dftl_partition_content_type".equals(src)) {
					// step one character further
					read2 = scanner.read();
					if (scanner.getOffset() == rLastOffset) {
						// reached the scan limit
						return rLastOffset;
					}
					src = ((IDocumentExtension3) doc).getContentType(
							"__vhdl_partitioning", scanner.getOffset(), false);
					if (read2 == -1) {
						scanner.unread();
						return scanner.getOffset();
					}
					if ((char) read2 != '\r' && (char) read2 != '\n') {
						if (!Character.isWhitespace((char) read2)) {
							scanner.unread();
							return scanner.getOffset();
						}
						continue;
					}
					scanner.unread();
				}

				// skip a multi-line comment and start over behind it
				if ("__vhdl_ml_comment".equals(src)) {
					do {
						read2 = scanner.read();
						if (scanner.getOffset() == rLastOffset) {
							// reached the scan limit
							return rLastOffset;
						}
						src = ((IDocumentExtension3) doc).getContentType(
								"__vhdl_partitioning", scanner.getOffset(), false);
					} while (read2 != -1 && "__vhdl_ml_comment".equals(src));
					if (read2 == -1) {
						scanner.unread();
						return scanner.getOffset();
					}
					continue;
				}

				while ("__vhdl_sl_comment".equals(src)) {
					// step one character further
					read2 = scanner.read();
					if (scanner.getOffset() == rLastOffset) {
						// reached the scan limit
						return rLastOffset;
					}
					src = ((IDocumentExtension3) doc).getContentType(
							"__vhdl_partitioning", scanner.getOffset(), false);
					if (read2 == -1) {
						scanner.unread();
						return scanner.getOffset();
					}
					if ((char) read2 == '\r' || (char) read2 == '\n') {
						scanner.unread();
						break;
					}
				}
				if (!"__dftl_partition_content_type".equals(src)
						&& !"__vhdl_sl_comment".equals(src))
					return -1;
				// step over the line end
				read2 = scanner.read();
				if (scanner.getOffset() == rLastOffset) {
					// reached the scan limit
					return rLastOffset;
				}
				((IDocumentExtension3) doc).getContentType(
						"__vhdl_partitioning", scanner.getOffset(), false);
				if (read2 == -1) {
					scanner.unread();
					return scanner.getOffset();
				}
				if ((char) read2 == '\r') {
					read2 = scanner.read();
					if (scanner.getOffset() == rLastOffset) {
						// reached the scan limit
						return rLastOffset;
					}
					if ((char) read2 == '\n')
						return scanner.getOffset();
					else {
						scanner.unread();
						return scanner.getOffset();
					}
				} else if ((char) read2 == '\n')
					return scanner.getOffset();
				else {
					scanner.unread();
					return scanner.getOffset();
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return -1;
		}
	}

	public String getTypeName(IRfNamedElement type, String word) {
		TypeOperatorVisitor topv = new TypeOperatorVisitor(word);
		type.visitHidObject(null, topv);
		return topv.getNature();
	}

	/**
	 * Uses the data type setting for types and the keyword setting otherwise: 2 gives upper case,
	 * 3 lower case, any other value leaves the text as it is.
	 */
	public String applyCapitalization(final String proposal,
			boolean data_type) {
		int kw_capitalization = VhdlPlugin.getInstance().getLsPreferenceStore()
				.getInt("format.capitalization.keywords");
		int type_capitalization = VhdlPlugin.getInstance()
				.getLsPreferenceStore().getInt(
						"format.capitalization.data_types");
		int used_capitalization = data_type ? type_capitalization
				: kw_capitalization;
		String new_proposal = proposal;

		// 2: upper case, 3: lower case, anything else: unchanged
		if (used_capitalization == 2) {
			new_proposal = proposal.toUpperCase();
		} else if (used_capitalization == 3) {
			new_proposal = proposal.toLowerCase();
		}
		return new_proposal;
	}

	/**
	 * 
	 * @param node
	 *            - the current RfNamedElement.
	 * @param word
	 *            - the port from the instance associated with node
	 * @return - LOCAL PORT DIRECTION
	 */
	public String getPortDirection(RfNamedElement node, String word) {
		String portDirection = null;

		List<IHidOperator> l = node.getHidOperators(OPERATOR_QUALIFIERS, false,
				false);

		if (l == null)
			return "IN";

		for (IHidOperator op : l) {
			Collection<IHid> lhHids = op.getLHHids(IGNORED_FLATTENING_OPTIONS);
			Collection<IHid> rhHids = op.getRHHids(IGNORED_FLATTENING_OPTIONS);

			for (Iterator<IHid> iterator = lhHids.iterator(); iterator
					.hasNext();) {
				IHid localHid = iterator.next();
				if (localHid.getName().equals(word)) {
					// operator types 194 and 190 drive the left hand side
					switch (op.getOperatorType()) {
					case 194:
					case 190:
						if ("IN".equals(portDirection))
							portDirection = "INOUT";
						else
							portDirection = "OUT";
						break;
					default:
						if ("OUT".equals(portDirection))
							portDirection = "INOUT";
						else
							portDirection = "IN";
					}
					// INOUT cannot change any more, so the search stops early.
					if ("INOUT".equals(portDirection))
						return portDirection;
				}
			}
			for (Iterator<IHid> iterator = rhHids.iterator(); iterator
					.hasNext();) {
				IHid localHid = iterator.next();
				if (localHid.getName().equals(word)) {
					if ("OUT".equals(portDirection))
						portDirection = "INOUT";
					else
						portDirection = "IN";
					if ("INOUT".equals(portDirection))
						return portDirection;
				}
			}
		}
		if (portDirection == null)
			portDirection = "IN";
		return portDirection;
	}

	public final String getStdLogicTypeName() {
		return "STD_LOGIC";
	}

	/**
	 * Backward keyword search without crossing line ends; note controls whether whitespace after
	 * the match is skipped.
	 */
	public final int findKeyword(final IDocument doc, final String word,
			final int off, final int eof, final boolean note) {
		return scanForKeyword(doc, word, off, eof, note, false);
	}

	/**
	 * Tries to pick the "best" type name out of a specified set of hid
	 * elements.
	 * 
	 * @param hids
	 *            the set of hids
	 * @param argResult
	 *            the result array (only the first value is set)
	 * @return true if a type name without a select has been found
	 */
	public final boolean resolveTypeNames(final Set<IHid> hids,
			final String[] argResult) {
		return resolveTypeNamesDetailed(hids, argResult, true, false);
	}

	/**
	 * Tries to pick the "best" type name out of a specified set of hid elements
	 * under special constrains (like use or not selects and whether to resolve
	 * assoc types to their BaseType).
	 * 
	 * @param hids
	 *            the set of hids
	 * @param argResult
	 *            the result array (only the first value is set)
	 * @param detail
	 *            whether to append the selected range to the type name
	 * @param resolveAssocBaseTypes
	 *            whether to resolve assoc types to their BaseType
	 * @return true if a type name without a select has been found
	 */
	public final boolean resolveTypeNamesDetailed(final Set<IHid> hids,
			final String[] argResult, final boolean detail,
			final boolean resolveAssocBaseTypes) {
		// argResult[0] holds the last name found; later hids overwrite it, and true is returned at
		// the first associated type used without a select.
		for (final IHid h : hids) {
			if (h instanceof RfHidImplicit) {
				final String it = ((RfHidImplicit) h).guessTypeName(false);
				if (it != null) {
					argResult[0] = it;
				}
			} else {
				IRfNamedElement elem = h.getElement();

				if (elem instanceof RfEnum) {
					argResult[0] = ((RfEnum) elem).getParentEnumTypeName();
					continue;
				} else if (elem instanceof RfFunctionsHolder) {
					RfFunction rf = ((RfFunctionsHolder) elem)
							.getLastDefinedFunction();
					if (rf != null)
						elem = rf;
				}
				if (elem instanceof RfAssociatedType) {
					// assigned type resolution (short cut one)
					final String baseTypeName = resolveAssocBaseTypes ? RfHidUtils
							.getAssocBaseType((RfAssociatedType) elem)
							: ((RfAssociatedType) elem).getAssociatedTypeName();
					final StringBuilder builder = new StringBuilder();
					switch (((RfHid) h).hasSelect(builder,
							((RfAssociatedType) elem).getRange())) {
					case SELECT_BIT:
						// A bit select of a vector type gives the element type; e.g.
						// "STD_LOGIC_VECTOR" gives "STD_LOGIC". A name that starts with "_VECTOR"
						// (index 0) is left as it is.
						final int index = baseTypeName.toUpperCase().indexOf(
								"_VECTOR");
						argResult[0] = index > 0 ? baseTypeName.substring(0,
								index) : baseTypeName;
						break;
					case SELECT_RANGE:
						// A select text starting with "RANGE" is appended after a space; any other
						// text is put in parentheses, and only when detail is set and the text is
						// not empty.
						if (builder.toString().toUpperCase().startsWith("RANGE"))
							argResult[0] = detail
									&& builder.length() != 0 ? (baseTypeName
									+ " " + builder.toString()) : baseTypeName;
						else
							argResult[0] = detail
									&& builder.length() != 0 ? (baseTypeName
									+ "(" + builder.toString() + ")")
									: baseTypeName;
						break;
					case SELECT_NONE:
						if (builder.toString().toUpperCase().startsWith("RANGE"))
							argResult[0] = detail
									&& builder.length() != 0 ? (baseTypeName
									+ " " + builder.toString()) : baseTypeName;
						else
							argResult[0] = detail
									&& builder.length() != 0 ? (baseTypeName
									+ "(" + builder.toString() + ")")
									: baseTypeName;
						return true;
					default:
						break;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Find the declaration at the specified editor offset.
	 * 
	 * @param off
	 *            the editor offset
	 * @param ea
	 *            the editor
	 * @param scopes
	 *            the set of scopes to be matched for the definition.
	 * @return the declaration or null if none can be found
	 */
	public RfDefElement findDeclarationAt(final int off, final DVTEditor ea,
			final Set<?> scopes) {
		// Returns null when no scope is found at the offset.
		final RfDefElement def = (RfDefElement) RfUtils.getRfScope(ea,
				ea.getDocument(), off);
		if (def == null)
			return null;
		return findEnclosingDeclaration(def, scopes);
	}

	/**
	 * Find the enclosing declaration of the def element.
	 * 
	 * @param def
	 *            the def element
	 * @param scopes
	 *            the set of scopes to be matched for the definition.
	 * @return the declaration or null if none can be found
	 */
	public RfDefElement findEnclosingDeclaration(final RfDefElement def,
			final Set<?> scopes) {
		// check if any of the namedelement's scope matches any of the
		// wished scopes
		RfNamedElement natural = def.getNamedElement();
		RfDefElement defElement = null;
		int offset = def.getStartOffset();
		// Scope classes are matched by exact class, not by subtype.
		for (; natural != null; natural = natural.getEnclosingScope()) {
			if (scopes.contains(natural.getClass()))
				break;
		}
		if (natural == null)
			return null;
		for (RfDefElement d : natural.getDeclarations()) {
			// Picks the declaration of the matching scope that contains the start of def in the
			// same file, since a scope may have several declarations.
			if (d.getStartOffset() <= offset && d.getEndOffset() >= offset
					&& d.getDefFile().equals(def.getDefFile())) {
				defElement = d;
				break;
			}
		}
		return defElement;
	}

	/**
	 * Find the enclosing scope of the specified types.
	 * 
	 * @param def
	 *            the def element
	 * @param types
	 *            the scope classes to be matched.
	 * @return the enclosing scope or null if none can be found
	 */
	public RfNamedElement findEnclosingScopeOfTypes(final RfDefElement def,
			final Class<?>... types) {
		// check if any of the namedelement's scope matches any of the
		// wished scopes
		RfNamedElement natural = def.getNamedElement();
		// The set removes repeated classes; matching is by exact class.
		Set<Class<?>> scopes = new HashSet<Class<?>>(Arrays.asList(types));
		// def must have a named element; a null one ends in a NullPointerException here.
		do {
			if (scopes.contains(natural.getClass()))
				return natural;
		} while ((natural = natural.getEnclosingScope()) != null);

		return null;
	}

	/**
	 * Finds the first declaration, based on the order in which they have been
	 * declared, within a specified start and end offset.
	 * 
	 * @param scope
	 *            the scope to be matched for definitions
	 * @param offset
	 *            the start offset to be matched
	 * @param offsetEnd
	 *            the end offset to be matched
	 * @return the first declaration or null if none can be found
	 */
	public IRfDefElement findDeclarationInRange(RfNamedElement scope,
			int offset, int offsetEnd) {
		List<IRfNamedElement> definitionsList = (List) scope
				.getLocalMembers(RfVariable.class);

		// Local variables are tried first, skipping arguments, in the order of
		// VariableDeclarationOrder; the first declaration starting inside [offset, offsetEnd]
		// wins.
		if (definitionsList != null) {
			Collections.sort(definitionsList,
					new VariableDeclarationOrder());
			for (IRfNamedElement varScope : definitionsList) {
				if (((RfVariable) varScope).isArgument())
					continue;
				RfDefElement definitionElement = ((RfVariable) varScope).getDeclaration();
				if (definitionElement == null)
					continue;
				if (definitionElement.getStartOffset() <= offsetEnd
						&& definitionElement.getStartOffset() >= offset) {
					return definitionElement;
				}
			}
		}

		// tries to add file variables
		final Collection<? extends IRfNamedElement> locals = scope.getMembers();
		if (locals == null || locals.isEmpty())
			return null;
		// continue research based on the types' order
		definitionsList = new ArrayList<IRfNamedElement>();
		// Members of function holders are flattened so their declarations are sorted and tested
		// one by one.
		for (IRfNamedElement local : locals) {
			if (local instanceof RfFunctionsHolder) {
				final Collection<? extends IRfNamedElement> m = ((RfFunctionsHolder) local)
						.getMembers();
				if (m == null)
					continue;
				definitionsList.addAll(m);
			} else
				definitionsList.add(local);
		}
		Collections.sort(definitionsList, new MembersDeclarationOrder());

		for (IRfNamedElement local : definitionsList) {
			// Arguments and action blocks are never returned as a declaration.
			if ((local instanceof RfVariable && ((RfVariable) local).isArgument())
					|| local instanceof RfActionBlock)
				continue;

			RfDefElement definitionElement = ((RfNamedElement) local).getDeclaration();
			if (definitionElement == null)
				continue;
			if (definitionElement.getStartOffset() <= offsetEnd
					&& definitionElement.getStartOffset() >= offset)
				return definitionElement;
		}
		return null;
	}

	/**
	 * Orders elements by the start offset of their declaration: ascending
	 * between functions, descending otherwise.
	 */
	public static class VariableDeclarationOrder implements Comparator<Object> {
		public int compareVariableOffsets(final RfNamedElement var1,
				final RfNamedElement var2) {
			RfDefElement elem1 = var1.getDeclaration();
			RfDefElement elem2 = var2.getDeclaration();
			if (elem1 == null || elem2 == null)
				return 0;
			// Two functions are ordered ascending by offset, any other pair descending. Elements
			// without a declaration compare equal.
			if (elem1.getNamedElement() instanceof RfFunction
					&& elem2.getNamedElement() instanceof RfFunction)
				return elem1.getStartOffset() - elem2.getStartOffset();
			else
				return elem2.getStartOffset() - elem1.getStartOffset();
		}

		public int compare(final Object o1, final Object o2) {
			return compareVariableOffsets((RfNamedElement) o1,
					(RfNamedElement) o2);
		}
	}

	/**
	 * Orders elements ascending by the start offset of their declaration.
	 */
	public static class MembersDeclarationOrder implements
			Comparator<Object> {
		public int compareMemberOffsets(final RfNamedElement var1,
				final RfNamedElement var2) {
			RfDefElement elem1 = var1.getDeclaration();
			RfDefElement elem2 = var2.getDeclaration();
			if (elem1 == null || elem2 == null)
				return 0;
			// Offset difference as comparison; elements without a declaration compare equal to
			// every other element.
			return elem1.getStartOffset() - elem2.getStartOffset();
		}

		public int compare(final Object o1, final Object o2) {
			return compareMemberOffsets((RfNamedElement) o1,
					(RfNamedElement) o2);
		}
	}

	/**
	 * Returns null when the element has no library scope or the library name is null or empty.
	 */
	public String getLibraryPackageName(final RfNamedElement elem) {
		LibraryPackageScope libPkgScope = elem.getLibPkgScope();

		if (libPkgScope == null)
			return null;

		String lib_name = libPkgScope.getLibraryName();

		if (lib_name == null || lib_name.isEmpty())
			return null;

		return lib_name;
	}

	/**
	 * Builds the text used after "use" from the scope chain: each enclosing package adds ".name"
	 * while climbing up to the library, then "." and the library is appended. Example: type T in
	 * package P in library L with library "work" gives ".P.work", so the parts come out in reverse
	 * order and with a leading dot. Returns null as soon as the monitor is canceled; monitor must
	 * not be null.
	 */
	public static String buildQualifiedName(final RfNamedElement element,
			final IProgressMonitor monitor, final String library) {
		// create qualified_name
		final DVTStringBuilder b = new DVTStringBuilder();
		RfNamedElement scope = element.getEnclosingScope();
		while (scope != null && !(scope instanceof RfLibrary)) {
			if (scope instanceof RfPackage)
				b.append('.').append(scope.getName());
			scope = scope.getEnclosingScope();
			if (monitor.isCanceled())
				return null;
		}
		b.append('.');
		b.append(library);
		return b.toString();
	}
}
