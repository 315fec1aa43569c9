/*
 * Wraps a parsed function as a named element that can be offered for override code generation,
 * along with three caller-supplied flags (return type, extern, method keyword) that the code
 * generator reads back through the getters. Asking for the signature first switches the wrapped
 * function to the override code generation use case, so that call changes the shared function
 * object. The icon is a task, constructor or method image with an implements or overrides marker
 * laid over its bottom-left corner.
 */
package ro.evvono.vlogdt.r2lparser;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.vlogdt.model.reflection.MethodSignatureUseCase;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.util.RfBatchUtils;

public class R2LOverrideFunction extends RfNamedElement {
	private static final long serialVersionUID = 1L;
	
	private RfFunction function;
	private boolean hasReturnType;
	private boolean hasExtern;
	private boolean withMethodKeyword;

	public R2LOverrideFunction(RfFunction function, boolean hasReturnType,
			boolean hasExtern, boolean withMethodKeyword) {
		// The element's name comes from the wrapped function, so a null function fails here.
		super(function.getName(), false);
		this.function = function;
		this.hasReturnType = hasReturnType;
		this.hasExtern = hasExtern;
		this.withMethodKeyword = withMethodKeyword;
	}
	
	public RfFunction getFunction() {
		return function;
	}
	
	public boolean hasReturnType() {
		return hasReturnType;
	}
	
	@Override
	public String getSignature(RfTypesResolver optionalResolver) {
		// The resolver argument is ignored. The use case is set on the wrapped function itself
		// before its signature is read.
		function.setSignatureUseCase(MethodSignatureUseCase.METHOD_OVERRIDE_CODE_GENERATION);
		return function.getSignature();
	}

	public boolean hasExtern() {
		return hasExtern;
	}
	
	@Override
	public Image getImage() {
		Image img;

		// Tasks are tested before constructors, so a function that reports both gets the task
		// icon.
		if (function.isTask()) {
			img = DVTImages.imageCache.getImage(DVTImages.OUTLINE_TASK);
		} else
			if (function.isConstructor()) {
				img = DVTImages.imageCache.getImage(DVTImages.OUTLINE_CONSTRUCTOR);
			} else {
				img = DVTImages.imageCache.getImage(DVTImages.OUTLINE_METHOD);
			}

		ImageDescriptor descr = null;
		//TODO do we want to add the 'protected' and 'local' hint to each function?
		if (function.isConstructor()) {
			descr = DVTImages.DESC_OVR_IMPLEMENTS;
		}
		else if (function.isPredefined()) {
			// See if the predefined function overrides a base class predefined function
			// or it contains no implementation.
			if (RfBatchUtils.findPredefinedBaseFunction(function, true) == null) {
				descr = DVTImages.DESC_OVR_IMPLEMENTS;
			}
			else {
				descr = DVTImages.DESC_OVR_OVERRIDES;
			}
		}
		else if (function.isPure()) {
			descr = DVTImages.DESC_OVR_IMPLEMENTS;
		}
		else if (function.isVirtual()) {
			descr = DVTImages.DESC_OVR_OVERRIDES;
		}
		DecorationOverlayIcon overlayImg =
			new DecorationOverlayIcon(img, descr, IDecoration.BOTTOM_LEFT);
		// The composed overlay goes through the image cache, and the cached image is what gets
		// returned.
		img = DVTImages.imageCache.getImage(overlayImg);
		return img;
	}


	public boolean hasMethodKeyword() {
		return withMethodKeyword;
	}

}
