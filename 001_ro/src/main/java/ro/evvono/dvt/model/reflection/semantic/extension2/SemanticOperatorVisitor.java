/*
 * Base for visitors that walk the hid objects of a holder and route each one to one of two
 * abstract callbacks, for plain hids or for operators. The generic visit dispatches on hid kind
 * and returns true for any other kind. The enter hooks also return true, so the walk descends into
 * method arguments and encrypted holders unless a subclass overrides them. The holder and parser
 * path are set at construction, and the walker can replace them through setHolder and
 * setParserPath during the visit.
 */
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

public abstract class SemanticOperatorVisitor implements IHidVisitor<IHidObject> {
    protected ISTransformer transformer;
    protected IHidHolder holder;
    protected ParserPath parserPath;

    protected SemanticOperatorVisitor(IHidHolder holder, ParserPath parserPath) {
        this.holder = holder;
        this.parserPath = parserPath;
    }

    protected IRfNamedElement getScope() {
        // Only a HidHolder exposes a scope; any other holder, and a null holder, give null.
        return holder instanceof HidHolder ? ((HidHolder) holder).getScope() : null;
    }

    @Override
    public Class<IHidObject> getType() {
        return IHidObject.class;
    }

    public abstract boolean visit(HidOperator operator) throws BuildCancelException;

    public abstract boolean visit(Hid hid) throws BuildCancelException;

    @Override
    public boolean visit(IHidObject object) throws BuildCancelException {
        // The callback's result goes straight back to the walker, so a subclass controls whether
        // the walk continues.
        switch (object.getHidKind()) {
        case HID:
            return visit((Hid) object);
        case OPERATOR:
            return visit((HidOperator) object);
        default:
            break;
        }
        return true;
    }

    @Override
    public boolean enterMethodArguments() {
        return true;
    }

    @Override
    public boolean enterEncryptedHolder() {
        return true;
    }

    @Override
    public void setHolder(IHidHolder holder) {
        this.holder = holder;
    }

    @Override
    public void setParserPath(ParserPath path) {
        parserPath = path;
    }

	protected	ParserPath		stack;
}
