package ro.evvono.dvt.buildconfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects tokens until lock() is called; later adds are silently dropped.
 */
public class PrependInitHandler {

  private List<DirTok> tokens = new ArrayList<DirTok>(); 
  
  private boolean locked;
  
  public void add(DirTok t) {
    if (!locked)
      tokens.add(t);
  }

  public List<DirTok> getTokens() {
    return tokens;
  }

  public void lock() {
    locked = true;
  }
}
