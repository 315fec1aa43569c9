package ro.evvono.dvt.model.reflection.semantic.extension2;

import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;

/**
 * Sends each hid object to the visit overload for its kind; subclasses implement those overloads.
 */
public abstract class SemanticOperatorVisitor implements IHidVisitor <IHidObject>{
	
	protected 	ISTransformer	transformer;
	protected	IHidHolder		holder;
	protected	ParserPath		stack;

	public abstract boolean visit (HidOperator hid) throws BuildCancelException;

	public abstract boolean visit (Hid hidImplicit) throws BuildCancelException;

	@Override
	public boolean visit(IHidObject object) throws BuildCancelException
	{
		// Kinds other than HID and OPERATOR are not handed to a subclass and return true, so the
		// walk goes on.
		switch (object.getHidKind())
		{
			case HID:		return visit ((Hid) object);
			case OPERATOR:	return visit ((HidOperator) object);
	
		}
		
		return true;
	}
	
	protected SemanticOperatorVisitor (IHidHolder holder, ParserPath stack)
	{
		this.holder = holder;
		this.stack = stack;
	}
	
	protected IRfNamedElement getScope ()
	{
		// Only a HidHolder carries a scope; other holders give null.
		return this.holder instanceof HidHolder ? ((HidHolder) this.holder).getScope () : null;
	}

	/**
	 * The holder and the parser path can be swapped while visiting, so subclasses should read the
	 * fields each time rather than cache them.
	 */
	@Override
	public void setHolder(IHidHolder holder) {
		this.holder = holder;
	}

	@Override
	public void setParserPath(ParserPath parserPath) {
		this.stack = parserPath;
	}
	
	@Override
	public Class <IHidObject> getType ()
	{
		return IHidObject.class;
	}
	@Override
	public boolean enterMethodArguments()
	{
		return true;
	}
	
	@Override
	public boolean enterEncryptedHolder ()
	{
		return true;
	}
	
}
