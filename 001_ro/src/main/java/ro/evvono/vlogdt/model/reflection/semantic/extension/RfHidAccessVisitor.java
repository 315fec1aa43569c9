package ro.evvono.vlogdt.model.reflection.semantic.extension;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;

/**
 * Visitor implementation that handles only RfHidAccess objects.
 */
public abstract class RfHidAccessVisitor implements IHidVisitor<RfHidAccess> {

  /** The holder for which this visitor is running */
  protected IHidHolder holder;

  /** The current parser path encountered */
  protected ParserPath parserPath;

  /**
   * {@inheritDoc}
   */
  @Override
  public void setHolder(IHidHolder holder) {
    // Kept so subclasses can reach the holder being walked; it is replaced on each setHolder call.
    this.holder = holder;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setParserPath(ParserPath parserPath) {
    this.parserPath = parserPath;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Class<RfHidAccess> getType() {
    // getType restricts dispatch to RfHidAccess, so subclasses never receive other IHidObject
    // kinds.
    return RfHidAccess.class;
  }
}
