/*
 * Translates between a scope element and a path of kind/name helper entries. getDefOfScopeElement
 * climbs enclosing scopes up to the project, prepending one entry per named scope, so the path
 * runs from outermost to innermost. getScopeElementOfDef walks such a path downward from a
 * starting scope: each entry's kind code and the current scope's class choose one prefix lookup.
 * The walk stops at the deepest element it could resolve.
 */
package ro.evvono.vhdldt.model.reflection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.DVTRfNameTypeScopeHelper;
import ro.evvono.vhdldt.model.reflection.util.RfNameTypeScopeHelper;

public class RfScopeUtil
{
	/**
	 * Returns null only when the path or the starting scope is null; otherwise it returns a scope
	 * element even when the path resolves only partly.
	 */
	public static IRfScopeElement getScopeElementOfDef(IRfScopeElement currentLegalScope, List <? extends DVTRfNameTypeScopeHelper> nameTypeScopeHelper_)
	{
		if (nameTypeScopeHelper_ == null)
			return null;

		IRfScopeElement oCrtElementSearch = null;

		if (currentLegalScope == null)
			return null;
		oCrtElementSearch = currentLegalScope;
		for (Iterator <? extends DVTRfNameTypeScopeHelper> oHelpersIterator = nameTypeScopeHelper_.iterator(); oHelpersIterator
				.hasNext();)
		{
			DVTRfNameTypeScopeHelper tmpNameTypeScopeHelper = oHelpersIterator.next();
			int tmpKind = tmpNameTypeScopeHelper.getElementKind();
			String tmpName = tmpNameTypeScopeHelper.getElementName();
			// This stays null when a lookup fails, which ends the walk below; a kind code with no
			// matching branch for the current scope's class returns the current scope at once.
			IRfNamedElement oSearchedElement = null;
			// resolve the next path element according to its element kind code
			if ((oCrtElementSearch instanceof RfNamedElement) && (tmpKind == 256))
				oSearchedElement = ((IRfScope)oCrtElementSearch).getArchitectureWithPrefix(tmpName, 1);
			else
				if ((oCrtElementSearch instanceof IRfScope) && (tmpKind == 2))
					oSearchedElement = ((IRfScope)oCrtElementSearch).getEntityWithPrefix(tmpName, 1);
				else
					if ((oCrtElementSearch instanceof IRfScope) && (tmpKind == 2048))
					{
						oSearchedElement = ((IRfScope)oCrtElementSearch).getInstanceWithPrefix(tmpName, 1, false);
					}
					else
						if ((oCrtElementSearch instanceof IRfScope) && (tmpKind == 4096))
							oSearchedElement = ((IRfScope)oCrtElementSearch).getLibraryWithPrefix(tmpName, 1);
						else
							if ((oCrtElementSearch instanceof IRfScope) && (tmpKind == 8192))
								oSearchedElement = ((IRfScope)oCrtElementSearch).getBlockWithPrefix(tmpName, 1, true);
							else
								if ((oCrtElementSearch instanceof IRfScope) && (tmpKind == 512))
									oSearchedElement = ((IRfScope)oCrtElementSearch).getPackageWithPrefix(tmpName, 1);
								else
									if ((oCrtElementSearch instanceof IRfScope) && (tmpKind == 1024))
										oSearchedElement = ((IRfScope)oCrtElementSearch).getPackageBodyWithPrefix(tmpName, 1);
									else
										if ((oCrtElementSearch instanceof IRfScope) && (tmpKind == 8))
											oSearchedElement = ((IRfScope)oCrtElementSearch).getFunctionWithPrefix(tmpName, 1, true);
										else
											if ((oCrtElementSearch instanceof IRfScope) && (tmpKind == 65536))
												oSearchedElement = ((IRfScope)oCrtElementSearch).getProcessWithPrefix(tmpName, 1);
											else
												if ((oCrtElementSearch instanceof IRfScope) && (tmpKind == 131072))
													oSearchedElement = ((IRfScope)oCrtElementSearch).getTypeWithPrefix(tmpName, 1);
												else
													if ((oCrtElementSearch instanceof IRfScope) && (tmpKind == 262144))
														oSearchedElement = ((IRfScope)oCrtElementSearch).getTypeBodyWithPrefix(tmpName, 1);
													else
														if ((oCrtElementSearch instanceof RfProject) && (tmpKind == 32768))
														{
															// Inside a project, a library entry with a null or
															// empty name is skipped: the current scope stays as
															// it is and the next entry is processed.
															if ((tmpName == null) || (tmpName.isEmpty()))
																continue;
															// Libraries at project level are looked up through
															// the mixed-language parent, with the project itself
															// passed as context.
															oSearchedElement = ((RfProject)oCrtElementSearch).getMixedLangProjectParent()
																	.getLibraryWithPrefix(((RfProject)oCrtElementSearch), tmpName, 1);
														}
														else
															if ((!(oCrtElementSearch instanceof IRfScope)) && (oCrtElementSearch instanceof IRfLibraryElement)
																	&& (tmpKind == 32768))
																oSearchedElement = ((IRfLibraryElement)oCrtElementSearch).getDesignWithPrefix(tmpName, 1);
															else
																return oCrtElementSearch;
			// A found element becomes the scope for the next entry; on a miss the last resolved
			// scope is returned, e.g. if the second entry of a three-entry path is not found, the
			// element resolved for the first entry comes back.
			if (oSearchedElement != null)
				oCrtElementSearch = ((IRfScopeElement)oSearchedElement);
			else
				return oCrtElementSearch;
		}
		// Reached when every entry resolved or was skipped; an empty path returns the starting
		// scope unchanged.
		return oCrtElementSearch;
	}

	public static List <? extends DVTRfNameTypeScopeHelper> getDefOfScopeElement(IRfScopeElement currentScopeElement)
	{
		// A null element gives null, unlike an element directly under a project, which gives an
		// empty list.
		if (currentScopeElement == null)
			return null;

		List <DVTRfNameTypeScopeHelper> elementDefs = new ArrayList();

		IRfScopeElement crtScope = currentScopeElement;
		// Ends at the project, at a scope that is not a named element, or via break when an
		// element has no enclosing scope; e.g. element C inside B inside A inside the project
		// yields [A, B, C].
		while (true)
		{
			if (crtScope instanceof RfProject)
				return elementDefs;
			else
				if (!(crtScope instanceof IRfNamedElement))
					return elementDefs;
				else
				{
					// RfFunctionsHolder scopes get no entry of their own, but the climb still
					// continues through their enclosing scope.
					if (!(crtScope instanceof RfFunctionsHolder))
						elementDefs.add(0, new RfNameTypeScopeHelper((IRfNamedElement)crtScope));
					IRfNamedElement oCrtNamedElement = (IRfNamedElement)crtScope;
					IRfScopeElement enclosingScope = oCrtNamedElement.getEnclosingScope();
					if (enclosingScope != null)
						crtScope = enclosingScope;
					else
						break;
				}
		}
		// Reached only through the break, when a named element has no enclosing scope; the entries
		// gathered so far are returned.
		return elementDefs;
	}
}
