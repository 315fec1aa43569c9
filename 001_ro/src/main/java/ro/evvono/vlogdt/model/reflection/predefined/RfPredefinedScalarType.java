/*
 * Defines the built-in scalar types void, chandle and untyped as shared constants, each with a
 * fixed description that getComment returns after a 'PREDEFINED: ' prefix. Instances report
 * themselves as predefined and never dirty, keep their members during cleanup and show the outline
 * type icon. Only an instance named chandle reports itself as a nullable value holder.
 */
package ro.evvono.vlogdt.model.reflection.predefined;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfScalarType;

public class RfPredefinedScalarType extends RfScalarType {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Shared instances created when the class loads.
	 */
	public final static RfPredefinedScalarType VOID = new RfPredefinedScalarType("void", "Void data type");
	public final static RfPredefinedScalarType CHANDLE = new RfPredefinedScalarType("chandle", "The chandle data type represents storage for pointers passed using the DPI");
	public final static RfPredefinedScalarType UNTYPED = new RfPredefinedScalarType("untyped", "Untyped type");
	private String fPredefinedComment;
	
	public RfPredefinedScalarType(String name, String predefinedComment) {
		super(name, false);
		fPredefinedComment = predefinedComment;
	}
	
	@Override
	public String getComment() {
		return "PREDEFINED: " + fPredefinedComment;
	}
	
	@Override
	public boolean isPredefined() {
		return true;
	}
	
	@Override
	public Image getImage() {
		// The image comes from the shared cache, so every instance returns the same icon.
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_TYPE);
	}
	
	@Override
	public boolean isDirtyElement() {
		return false;
	}
	
	@Override
	protected void removeDirtyElements(Iterator<? extends RfNamedElement> members,	ParserPath fileToAffect, RfProject rfProject, Map<ParserPath, Collection<RfNamedElement>> PP2NonStructuralFieldsMap) {
		// Predefined elements keep their members
	}

	@Override
	public boolean xIsNullableXValueHolder() {
		// Decided by name, so any instance named chandle qualifies, not just the CHANDLE constant.
		return "chandle".equals(getName());
	}

}
