package ro.evvono.vhdldt.model.reflection.semantic.extension;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;

/**
 * Simple implementation of the {@link IHidVisitor} interface oriented to vhdl projects.
 */
public abstract class RfHidVisitor implements IHidVisitor<RfHid> {

    /**
     * Current visited holder;
     */
    protected IHidHolder holder;
    /**
     * Current parser path.
     */
    protected ParserPath parserPath;

    @Override
    public void setHolder(IHidHolder referencer) {
        this.holder = referencer;
    }

    @Override
    public void setParserPath(ParserPath parserPath) {
        this.parserPath = parserPath;
    }

    /**
     * Restricts this visitor to RfHid instances.
     */
    @Override
    public Class<RfHid> getType() {
        return RfHid.class;
    }

}
