/*
 * Presents an RfFunction as an element qualified by a class name: the constructor copies the
 * function's name and enclosing scope, and getSignature and getImage both branch on whether the
 * function is a task, a constructor or a plain function. getSignature turns that into a two-line
 * "extern" text with the argument list, and getImage puts extern and implements overlays on the
 * outline icon.
 */
package ro.evvono.vlogdt.r2lparser;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.vlogdt.model.reflection.MethodSignatureUseCase;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;

/**
 * Wraps an RfFunction so it can be shown as an out-of-class extern declaration prefixed with the
 * given class name, i.e. as an extern method declaration qualified by the class name.
 */
public class R2LExternFunction extends RfNamedElement {

	private static final long serialVersionUID = 1L;

	private RfFunction fFunction;
	private boolean fHasReturnType;
	private boolean fHasClassPrefix;
	private String fClassName;
	private boolean fWithMethodKeyword;

	public R2LExternFunction(String className, RfFunction function, boolean hasReturnType, boolean hasClassPrefix,
			boolean onlyExtern) {
		super(function.getName(), false);
		fFunction = function;
		fClassName = className;
		fHasReturnType = hasReturnType;
		fHasClassPrefix = hasClassPrefix;
		// The onlyExtern argument is stored here and read back by hasMethodKeyword.
		fWithMethodKeyword = onlyExtern;
		// The wrapper takes the wrapped function's enclosing scope, so it sits in the same scope
		// as the function it shows.
		setEnclosingScope(function.getEnclosingScope());
	}

	public boolean hasReturnType() {
		return fHasReturnType;
	}

	public boolean hasClassPrefix() {
		return fHasClassPrefix;
	}

	public String getClassName() {
		return fClassName;
	}

	@Override
	public String getSignature(RfTypesResolver tr) {
		// The checks run in order function, task, constructor, and the first match wins; for a
		// task run in class foo the text is "extern task foo::run", a line break, then the printed
		// arguments in parentheses, while a function also puts its associated type name before the
		// class name.
		if (fFunction.isFunction()) {
			return "extern function " + fFunction.getAssociatedTypeName() + " " + fClassName + "::" + fFunction.getName() + "\n" + "("
					+ fFunction.printArguments(tr, true, null, false, false, MethodSignatureUseCase.TOOLTIP_TEXT, false) + ")";
		} else if (fFunction.isTask()) {
			return "extern task " + fClassName + "::" + fFunction.getName() + "\n" + "("
					+ fFunction.printArguments(tr, true, null, false, false, MethodSignatureUseCase.TOOLTIP_TEXT, false) + ")";
		} else if (fFunction.isConstructor()) {
			return "extern constructor " + fClassName + "::" + fFunction.getName() + "\n" + "("
					+ fFunction.printArguments(tr, true, null, false, false, MethodSignatureUseCase.TOOLTIP_TEXT, false) + ")";
		}
		// Reached when the function is none of the three kinds, so callers may get null.
		return null;
	}

	public RfFunction getFunction() {
		return fFunction;
	}

	@Override
	public Image getImage() {
		Image rootImg = null;
		// Anything that is neither a task nor a constructor, functions included, gets the plain
		// method icon.
		if (fFunction.isTask()) {
			rootImg = DVTImages.imageCache.getImage(DVTImages.OUTLINE_TASK);
		} else if (fFunction.isConstructor()) {
			rootImg = DVTImages.imageCache.getImage(DVTImages.OUTLINE_CONSTRUCTOR);
		} else {
			rootImg = DVTImages.imageCache.getImage(DVTImages.OUTLINE_METHOD);
		}		
		
		// In the JFace overlay array the index is the quadrant (top-left, top-right, bottom-left,
		// bottom-right, underlay), so extern is drawn top-right and implements bottom-left.
		DecorationOverlayIcon imgDecorator = new DecorationOverlayIcon(rootImg, new ImageDescriptor[] { null, DVTImages.OVR_EXTERN, DVTImages.DESC_OVR_IMPLEMENTS, null, null });

		return DVTImages.imageCache.getImage(imgDecorator);
	}

	public boolean hasMethodKeyword() {
		return fWithMethodKeyword;
	}
}
