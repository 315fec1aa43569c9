package ro.evvono.dvt.ai;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IMacroInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.symbolcollector.DVTSymbolKind;
import ro.evvono.dvt.symbolcollector.ISymbolCollectorPrerequisite;
import ro.evvono.dvt.symbolcollector.ISymbolCollectorRequest;

/**
* Symbol collector request issued by the AI tools; can be cancelled through a supplier.
*/
public class AISymbolsRequest implements ISymbolCollectorRequest
{
	private final String symbolName;
	private final int limit;
	private final BooleanSupplier cancelSupplier;
	private final Set<ISymbolCollectorPrerequisite> prerequisites;
	private final IProject project;

	/**
	 * Upper bound on collected symbols when the public constructor is used; a subclass can pass
	 * its own limit.
	 */
	private static final Integer DEFAULT_LIMIT = 100;
	/**
	 * Only types and macros are collected; the same array is returned to every caller.
	 */
	private static final DVTSymbolKind[] SYMBOL_KINDS = {
		DVTSymbolKind.TYPE, DVTSymbolKind.MACRO
	};

	public AISymbolsRequest(String symbolName, IProject project, BooleanSupplier cancelSupplier)
	{
		this(symbolName, DEFAULT_LIMIT, project, cancelSupplier);
	}

	protected AISymbolsRequest(String symbolName, int limit, IProject project, BooleanSupplier cancelSupplier)
	{
		this.project = project;
		this.symbolName = symbolName;
		this.limit = limit;
		this.cancelSupplier = cancelSupplier;
		// Filled by isExcluded with the protected prerequisites it claims;
		// revealProtectLine reads it.
		prerequisites = new HashSet<>(1);
	}

	//---- ISymbolCollectorRequest

	@Override
	public String getQuery()
	{
		return symbolName;
	}

	@Override
	public IProject getProject()
	{
		return project;
	}

	@Override
	public DVTSymbolKind[] getSymbolKinds()
	{
		return SYMBOL_KINDS;
	}

	@Override
	public int getMaxCount()
	{
		return limit;
	}

	@Override
	public boolean isCancelled()
	{
		// A request built without a supplier can never be cancelled.
		if(cancelSupplier == null)
		{
			return false;
		}
		return cancelSupplier.getAsBoolean();
	}
	
	public boolean isCacheable()
	{
		return true;
	}

	@Override
	public boolean isExcluded(ISymbolCollectorPrerequisite prerequisite)
	{
		// ignore macros from query results.
		if(prerequisite instanceof IMacroInfo && isIgnoredMacro((IMacroInfo) prerequisite))
		{
			return true;
		}
		
		// The protect check takes a list, so the single path is wrapped and only the first answer
		// is read.
		String path = AIUtils.getInstance().getPrerequisitePath(prerequisite);
		if(((Boolean)
			AIProtectManager.INSTANCE.areFilesProtected(
					Collections.singletonList(path), prerequisite.getProject()).get(0)).booleanValue())
		{
			// Protected prerequisites are claimed and remembered so the protect line can be shown
			// later.
			this.prerequisites.add(prerequisite);
			return true;
		}
		else
		{
			// False leaves unprotected prerequisites in the results.
			return false;
		}
	}

	/**
	 * Ignores missing macros, macros without a category, e macros and ifdef control or guard macros.
	 */
	private boolean isIgnoredMacro(IMacroInfo keyMacro)
	{
		// add more filtering if required
		if(keyMacro == null)
		{
			// A null macro counts as ignored, so isExcluded claims it instead of asking
			// for its path.
			return true;
		}
		IRfNamedElement category = keyMacro.getCategory();
		if(category == null)
		{
			return true;
		}
		if(LanguageKind.E.equals(category.getLanguageKind()))
		{
			return true;
		}
		String categorySignature = category.getSignature();
		// Categories are matched by exact signature text; any other spelling is not filtered.
		if("If(n)def Controls".equals(categorySignature)
			|| "Ifndef Guards".equals(categorySignature))
		{
			return true;
		}
		return false;
	}

	/** 
	 * reveal the protect file location to user if unique source file is blocked.
	 */
	protected void revealProtectLine()
	{
		// Only a single blocked prerequisite has one unambiguous file and line to report; with two
		// or more nothing is thrown.
		if(prerequisites != null && prerequisites.size() == 1)
		{
			ISymbolCollectorPrerequisite prerequisite = prerequisites.iterator().next();
			if(prerequisite == null)
			{
				return;
			}
			final String filePath = AIUtils.getInstance().getPrerequisitePath(prerequisite);
			final int line = AIProtectManager.INSTANCE.getProtectLineNumber(filePath, prerequisite.getProject());
			// A line of 0 or less means no protect line was found, so nothing is thrown.
			if(line > 0)
			{
				AIUtils.getInstance().throwProtectedFileAccess(filePath, line);
			}
		}
	}
}
