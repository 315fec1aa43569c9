package ro.evvono.vlogdt.model.reflection.semantic.extension;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;

/**
 * Visitor implementation that handles only RfHid objects.
 */
public abstract class RfHidVisitor implements IHidVisitor<IHidObject> {

  /** The holder for which this visitor is running */
  protected IHidHolder holder;

  /** The current parser path encountered */
  protected ParserPath parserPath;

  /**
   * {@inheritDoc}
   */
  @Override
  public void setHolder(IHidHolder holder) {
    this.holder = holder;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setParserPath(ParserPath parserPath) {
    // Updated before each visited entry so subclasses know the parser path of the current hid.
    this.parserPath = parserPath;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @SuppressWarnings("unchecked")
  public Class<IHidObject> getType() {
    // getType restricts dispatch to RfHid, so subclasses never receive other IHidObject kinds.
    return (Class<IHidObject>) (Class<?>) RfHid.class;
  }
}
