package ro.evvono.vlogdt.linter.api;

import java.io.FileNotFoundException;
import java.util.Map;

import ro.evvono.vlogdt.linter.api.model.CustomRuleException;
import ro.evvono.vlogdt.linter.api.model.IElement;
import ro.evvono.vlogdt.linter.api.model.IModel;

/**
 * Interface to be implemented for interaction with, obtain information from and set information in the Linter.
 * 
 * 
 */
public interface ILinter {

  /**
   * Sets the element as a failed result and associates a message to the result. Will output a HIT element with 
   * RULED_OUT=TRUE under the <code>file</code> report
   * 
   * @param file
   * @param line
   * @param message
   */
  public void failHit(String file, int line, String message);

  /**
   * Sets the element as a successful result and associates a message to the result.
   * 
   * @param file
   * @param line
   * @param message
   */
  @Deprecated
  public void passHit(String file, int line, String message);

  /**
   * Sets the element as a failed result and associates a message to the result. Will output a HIT element with RULED_OUT=TRUE under the
   * <code>element</code> report
   * 
   * @param element
   * @param message
   */
  public void failHit(IElement element, String message);

  /**
   * Sets the element a successful result and associates a message to the result.
   * 
   * @param element
   * @param message
   */
  @Deprecated
  public void passHit(IElement element, String message);

  /**
   * Not tied to a rule. Just adds some additional information. Will output a HIT element under the <code>element</code> report
   * 
   * @param element
   * @param message
   */
  public void infoHit(IElement element, String message);

  /**
   * The properties and model give a custom rule its inputs. failHit, passHit and infoHit are how
   * it writes results back.
   */
  public Map<String, String> getProperties();

  public IModel getModel();

  /**
   * Prints a string message to the DVT console
   * 
   * @param message
   */
  public void print(String message);

  /**
   * Prints a string content to a file.
   * 
   * @param file
   *          The name of the file
   * @param content
   *          The content of the file
   * @return return the name of the file
   * @throws IllegalArgumentException
   *           exception thrown if the content is null
   * @throws FileNotFoundException
   *           exception thrown if the import file was not found
   */
  public String printToFile(String file, String content) throws IllegalArgumentException, FileNotFoundException;

  /**
   * Allows running a Java rule from another Java rule.
   * 
   * @param ruleName
   * @param args
   * @throws CustomRuleException
   */
  public void runPredefinedRule(String ruleName, Map<String, String> args) throws CustomRuleException;
}
