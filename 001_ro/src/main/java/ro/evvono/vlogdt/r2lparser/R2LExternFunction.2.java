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
 * Wraps an RfFunction so it is shown as an extern method declaration qualified by the class name.
 */
public class R2LExternFunction extends RfNamedElement
{
	private static final long serialVersionUID = 1L;
	
	private RfFunction fFunction;
	private boolean fHasReturnType;
	private boolean fHasClassPrefix;
	private String fClassName;
	private boolean fWithMethodKeyword;
	
	public R2LExternFunction(String className, RfFunction function, boolean hasReturnType, boolean hasClassPrefix, boolean withMethodKeyword)
	{
		// The function must be non-null, since its name is read before any field is set.
		super(function.getName(), false);
		
		fFunction = function;
		fClassName = className;
		fHasReturnType = hasReturnType;
		fHasClassPrefix = hasClassPrefix;
		fWithMethodKeyword = withMethodKeyword;
		// Shares the wrapped function's enclosing scope so it resolves in the same context.
		setEnclosingScope(function.getEnclosingScope());
	}
	
	public boolean hasReturnType()
	{
		return fHasReturnType;
	}
	
	public boolean hasClassPrefix()
	{
		return fHasClassPrefix;
	}
	
	public String getClassName()
	{
		return fClassName;
	}
	
	/**
	 * Returns null when the function is neither function, task nor constructor; the function check
	 * runs first, so it wins if several flags are set.
	 */
	@Override
	public String getSignature(RfTypesResolver resolver)
	{
		if (fFunction.isFunction())
			return "extern function " + fFunction.getAssociatedTypeName() + " " + fClassName + "::" + fFunction.getName() + "\n" + "(" + fFunction.printArguments(resolver, true, null, false, false, MethodSignatureUseCase.TOOLTIP_TEXT, false) + ")";

		if (fFunction.isTask())
			return "extern task " + fClassName + "::" + fFunction.getName() + "\n" + "(" + fFunction.printArguments(resolver, true, null, false, false, MethodSignatureUseCase.TOOLTIP_TEXT, false) + ")";
		
		if (fFunction.isConstructor())
			return "extern constructor " + fClassName + "::" + fFunction.getName() + "\n" + "(" + fFunction.printArguments(resolver, true, null, false, false, MethodSignatureUseCase.TOOLTIP_TEXT, false) + ")";
		
		return null;
	}
	
	public RfFunction getFunction()
	{
		return fFunction;
	}
	
	@Override
	public Image getImage()
	{
		Image img;

		if (fFunction.isTask())
			img = DVTImages.imageCache.get(DVTImages.OUTLINE_TASK);
		else if (fFunction.isConstructor())
			img = DVTImages.imageCache.get(DVTImages.OUTLINE_CONSTRUCTOR);
		else
			img = DVTImages.imageCache.get(DVTImages.OUTLINE_METHOD);

		// The five-slot array gives one descriptor per overlay quadrant; only the second and third
		// carry the extern and implements overlays.
		DecorationOverlayIcon decorator = new DecorationOverlayIcon(img, new ImageDescriptor[] {null, DVTImages.OVR_EXTERN, DVTImages.DESC_OVR_IMPLEMENTS, null, null});
		img = DVTImages.imageCache.get(decorator);

		return img;
	}

	public boolean hasMethodKeyword()
	{
		return fWithMethodKeyword;
	}
}
