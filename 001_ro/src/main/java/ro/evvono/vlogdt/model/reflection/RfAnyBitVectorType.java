/*
 * Provides one predefined, never-dirty type element named "bitvector", shared through INSTANCE
 * because the constructor is private. Its signature reads "type bitvector". Its qualified name is
 * either that name or "*", depending on the options passed.
 */
package ro.evvono.vlogdt.model.reflection;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfTypeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.ui.DVTImages;

public class RfAnyBitVectorType extends RfNamedElement implements IRfTypeElement {
	private static final long serialVersionUID = 1L;
	public static final String NAME = "bitvector"; //$NON-NLS-1$
	public static final String ALT_NAME = "*"; //$NON-NLS-1$
	public static final RfAnyBitVectorType INSTANCE = new RfAnyBitVectorType();
	
	private RfAnyBitVectorType() {
		super(NAME, false);
	}

	@Override
	public boolean isPredefined() {
		return true;
	}

	@Override
	public boolean isDirtyElement() {
		return false;
	}

	@Override
	public String getSignature(RfTypesResolver pTypesResolver) {
		StringBuilder typeBuffer = new StringBuilder();
		typeBuffer.append("type").append(' ').append(getName()); //$NON-NLS-1$
		return typeBuffer.toString();
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_TYPE);
	}

	/**
	 * Writes ALT_NAME when QualifiedNameOptions.contains finds option 1024 in
	 * pQualifiedNameOptions, and NAME otherwise. The resolver, the source element and the target
	 * are not used.
	 */
	@Override
	protected void getQualifiedName(StringBuilder sb,
			RfTypesResolver pTypesResolver, IRfScopeElement pFromElement,
			int pQualifiedNameOptions, RfNamedElement pResolvesTo) {
		sb.append(IRfNamedElement.QualifiedNameOptions.contains(1024, pQualifiedNameOptions) ? ALT_NAME : NAME);
	}
	
	/**
	 * Does nothing, in line with isDirtyElement returning false for this element.
	 */
	@Override
	protected void removeDirtyElements(Iterator<? extends RfNamedElement> pVisibilityOwnerElementsIterator, ParserPath pParserPath, RfProject pRfProject, Map<ParserPath, Collection<RfNamedElement>> pDirtyElements) {
	}
}
