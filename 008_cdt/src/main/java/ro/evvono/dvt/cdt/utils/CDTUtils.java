/*
 * Static helpers around the CDT index and model. waitForCDTIndexerIdle blocks by polling the
 * global index manager until it is idle or a deadline passes. indexNameFromPDOMNode looks up a
 * binding's declaration and definition names in its PDOM. getMacroFromCElements picks the first
 * macro model element. getMacroWrapperString turns a macro wrapper, or the element it wraps, into
 * display text.
 */
package ro.evvono.dvt.cdt.utils;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.browser.IndexTypeInfo;
import org.eclipse.cdt.core.dom.IPDOMNode;
import org.eclipse.cdt.core.index.IIndex;
import org.eclipse.cdt.core.index.IIndexName;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.IMacro;
import org.eclipse.cdt.internal.core.index.IIndexFragmentName;
import org.eclipse.cdt.internal.core.pdom.PDOM;
import org.eclipse.cdt.internal.core.pdom.dom.PDOMBinding;
import org.eclipse.cdt.internal.ui.indexview.IndexLabelProvider;
import org.eclipse.cdt.ui.browser.typeinfo.TypeInfoLabelProvider;
import org.eclipse.core.runtime.CoreException;

import ro.evvono.dvt.cdt.model.reflection.views.CDTLanguageElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.views.lazy.views.macros.CDTMacroWrapper;

public class CDTUtils {
	/**
	 * 5 * 60 * 1000 = 300000 ms, which is five minutes.
	 */
	private static final int INDEXER_TIMEOUT = 5 * 60 * 1000; /* in miliseconds */

	/**
	 * Returns after the CDT indexer has finished its tasks 
	 */
	public static void waitForCDTIndexerIdle() {
		// The deadline is fixed once. The indexer is checked every 50 ms, so the method returns
		// when the indexer is idle or at the first check after the deadline.
		long timeout = System.currentTimeMillis() + INDEXER_TIMEOUT;
		while (!CCorePlugin.getIndexManager().isIndexerIdle()) {
			try {
				Thread.sleep(50);
				if (System.currentTimeMillis() > timeout) {
					DVTLogger.INSTANCE.logError("Timed out while waiting for CDT indexer to be done");
					break;
				}
			} catch (InterruptedException e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
	}

	/**
	 * Get a IIndexName from a IPDOMNode
	 */
	public static IIndexName indexNameFromPDOMNode(IPDOMNode element) {
		// Only PDOM bindings can be looked up; any other node, and null, yield null.
		if (!(element instanceof PDOMBinding))
			return null;

		try {
			PDOMBinding binding = (PDOMBinding) element;
			PDOM pdom = binding.getPDOM();
			// Asks for both declarations and definitions of the binding.
			IIndexFragmentName fragment[] = pdom.findNames(binding,
					IIndex.FIND_DECLARATIONS_DEFINITIONS);

			for (IIndexFragmentName frag : fragment) {
				IIndexName name = frag;
				// getFullPath is null for files outside the workspace. The first name located in
				// the workspace wins; if there is none, the method returns null.
				if (name.getFile().getLocation().getFullPath() != null) {
					return name;
				}
			}
		} catch (CoreException e) {
			// An index read failure is logged and reported to the caller as null.
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}
	
	public static ICElement getMacroFromCElements(ICElement[] cElements)
	{
		// Null and empty input return null, the same as an array with no macro.
		if(cElements == null || cElements.length == 0)
		{
			return null;
		}
		for (ICElement cElem : cElements) {
			// Array order decides: the first macro element is returned and any later ones are
			// ignored.
			if (cElem instanceof IMacro) {
				return cElem;
			}
		}

		return null;
	}
	
	public static String getMacroWrapperString(Object element) {
		Object rfElement = element;
		if (element instanceof CDTMacroWrapper) {
			// A wrapper is replaced by the element it holds, so the checks below see the real
			// element.
			rfElement = ((CDTMacroWrapper) element).getRfElement();
		}
		if (rfElement instanceof CDTLanguageElement) {
			// For reflection elements, the info object is used as the text and cast to String.
			return (String) ((CDTLanguageElement) rfElement).getInfo();
		} else if (rfElement instanceof IPDOMNode) {
			return IndexLabelProvider.getText((IPDOMNode) rfElement);
		} else if (rfElement instanceof IndexTypeInfo) {
			return (new TypeInfoLabelProvider(17))
					.getText(rfElement);
		} else if (rfElement != null) {
			return rfElement.toString();
		} else {
			// A null element gives the literal text "null", not a null reference.
			return "null";
		}
	}
	
}
