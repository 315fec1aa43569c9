/*
 * Represents the predefined "untyped" type as one shared element that counts as predefined and
 * never dirty. Its signature is its bare name, whatever resolver is passed.
 */
package ro.evvono.vlogdt.model.reflection;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfTypeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.ui.DVTImages;

public class RfAnyType extends RfNamedElement implements IRfTypeElement {

	private static final long serialVersionUID = 1L;

	public static final String NAME = "untyped";
	
	/**
	 * The private constructor makes this the only instance, so all callers share one element.
	 */
	public static final RfAnyType INSTANCE = new RfAnyType();
	
	private RfAnyType() {
		super(NAME,false);
	}

	@Override
	public boolean isPredefined() {
		return true;
	}

	@Override
	public boolean isDirtyElement() {
		return false;
	}

	/**
	 * The resolver argument is ignored, so the result is always "untyped".
	 */
	@Override
	public String getSignature(RfTypesResolver aResolver) {
		return getName();
	}

	@Override
	public String getComment() { return "PREDEFINED: " + "Untyped type"; }

	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_TYPE);
	}

	/**
	 * Left empty because a predefined element never counts as dirty, so the iterator and the
	 * removed-elements map stay unchanged.
	 */
	@Override
	protected void removeDirtyElements(Iterator<? extends RfNamedElement> aIterator, ParserPath aPath,
			RfProject project, Map<ParserPath, Collection<RfNamedElement>> removedElements) {
	 // predefined -> do nothing
	}
	
}
