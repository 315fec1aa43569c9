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

/**
 * Singleton type standing for any bit vector; the private constructor keeps INSTANCE the only
 * object.
 */
public class RfAnyBitVectorType extends RfNamedElement implements IRfTypeElement {

	private static final long serialVersionUID = 1L;

	public static final String NAME = "bitvector";

	public static final String ALT_NAME = "*";

	public static final RfAnyBitVectorType INSTANCE = new RfAnyBitVectorType();

	private RfAnyBitVectorType() {
		super("bitvector", false);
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
	public String getSignature(RfTypesResolver resolver) {
		return new StringBuilder("type ").append(getName()).toString();
	}

	@Override
	protected void getQualifiedName(StringBuilder a_sb, RfTypesResolver a_tp, IRfScopeElement a_s, int options,
			RfNamedElement decl) {

		// Option bit 1024 selects the short "*" form of the name instead of "bitvector".
		a_sb.append(IRfNamedElement.QualifiedNameOptions.contains(1024, options) ? ALT_NAME : NAME);
	}

	@Override
	public Image getImage() {
		
		return DVTImages.imageCache.get(DVTImages.OUTLINE_TYPE);
			
	}

	/**
	 * Left empty because this predefined singleton never holds dirty elements to remove.
	 */
	@Override
	protected void removeDirtyElements(Iterator<? extends RfNamedElement> iterator, ParserPath parserPath,
			RfProject currentProject, Map<ParserPath, Collection<RfNamedElement>> dirtyParsers) {
	}
}
