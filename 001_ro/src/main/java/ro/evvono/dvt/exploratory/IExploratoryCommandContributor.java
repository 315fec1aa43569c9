package ro.evvono.dvt.exploratory;

import antlr.CharScanner;
import antlr.Token;

import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.ui.editor.DVTEditor;

/**
 * An exploratory command contributor provides the language specific functionality used by the
 * exploratory commands.
 */
public interface IExploratoryCommandContributor {

  /** Creates a scanner object for the given reader */
  CharScanner createScanner(Reader reader, IFile iFile);

  /** Returns the next token from the specified scanner */
  Token nextToken(CharScanner scanner, BaseExplorationCommandCommon command);

  /** Returns the language handled by this contributor */
  LanguageKind getLanguageKind();

  /** Returns whether the given command applies to the given element; none does by default */
  default boolean isApplicable(BaseExplorationCommand cmd,
      IRfNamedElementAndScope namedElementAndScope) {
    // With this default, a contributor is never applicable to any command unless it overrides the
    // method.
    return false;
  }

  /** Explores the current token. */
  boolean explore(BaseExplorationCommand command, CharScanner scanner, DVTEditor editor,
      Token currentToken, IRfNamedElementAndScope namedElement);

  /** Explores any nested tokens for this file. */
  boolean exploreNested(BaseExplorationCommand cmd, CharScanner scanner, DVTEditor editor,
      Token parentToken, IRfNamedElementAndScope namedElement);

  /** Configures this contributor with the given options */
  void configure(Map<String, Object> options);

  /** Resets any state previously computed by this contributor. */
  void reset();

  /** Returns the enclosing element for the given scanner and document */
  IRfNamedElementAndScope resolveScope(CharScanner scanner, IDocument document);

  /**
   * Prepares the data needed before the command gets executed.
   *
   * @param config the exploration config
   * @param editor the current editor
   * @param token the current token
   * @param cmd the exploratory command
   */
  void prepare(IXPLConfig config, DVTEditor editor, Token token, BaseExplorationCommand cmd);

  /** Returns the rows collected by this contributor */
  List<LinkedHashMap<String, Object>> getRows();

  /** Returns a list of paths referenced by the given editor */
  List<String> getPaths(EditorInfoWrapper editorInfo);

  /** Called before starting the exploration */
  default void onStart() {
    // NOP
  }

  /** Called after ending the exploration */
  default void onEnd() {
    // NOP
  }
}
