package ro.evvono.vhdldt.ui.editor.rules;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

import ro.evvono.dvt.ui.editor.DVTFoldingPosition;
import ro.evvono.vhdldt.ui.editor.VhdlCodeScanner;

/* This rule is called to check if the scanner position is over a folding marker.
 */
public class VhdlFoldingZoneMarker implements IRule
{

  private int maxLines;

  public VhdlFoldingZoneMarker(int maxLines)
  {
    this.maxLines = maxLines;
  }

  public void setMode(int maxLines)
  {
    this.maxLines = maxLines;
  }

  public IToken evaluate(ICharacterScanner scanner)
  {
    // The cast requires this rule to run only from VhdlCodeScanner.
    return matchZone((VhdlCodeScanner) scanner,  (maxLines != 0));  // enable folding zones only if maxLines is non-zero
  }

  public IToken matchZone(VhdlCodeScanner scanner, boolean enabled)
  {
    try
    {
      IDocument doc = scanner.getDocument();

      //No annotation on very large source files
      int noLines = doc.getNumberOfLines();
      // Documents with maxLines or more lines record no brackets.
      if(noLines < maxLines)
      {
        // EOF cast to char is neither bracket, so it falls to the plain unread.
        char c = (char) scanner.read();

        if(enabled && c == '(')
        {

          // The offset of the bracket just read; the position stores the bracket character to tell
          // an opening from a closing one.
          int offset = scanner.getCurrentOffset() - 1;

          // ignore if the category of positions doesn't exist
          if(doc.containsPositionCategory("__dvt_folding_position")
              && !doc.containsPosition("__dvt_folding_position", offset, 1))
          {
            doc.addPosition("__dvt_folding_position", new DVTFoldingPosition(offset, 1, c));
          }            
          
          scanner.unread();
          return Token.UNDEFINED;
                    
        }

        else if(enabled && c == ')')
        {
          int offset = scanner.getCurrentOffset() - 1;

          // ignore if the category of positions doesn't exist
          if(doc.containsPositionCategory("__dvt_folding_position")
              && !doc.containsPosition("__dvt_folding_position", offset, 1))
          {
            doc.addPosition("__dvt_folding_position", new DVTFoldingPosition(offset, 1, c));
          }
          
          scanner.unread();
          return Token.UNDEFINED;
                    
        }

        else
        {
          scanner.unread();
          return Token.UNDEFINED;
        }
      }

    }
    catch(Exception e)
    {
    }
    return Token.UNDEFINED;

  }

  public void setMaxLines(int maxLines)
  {
    this.maxLines = maxLines;
  }
}
