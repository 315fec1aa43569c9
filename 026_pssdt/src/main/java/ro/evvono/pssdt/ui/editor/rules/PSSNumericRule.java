/*
 * Recognises numeric literals for the scanner: plain decimal digit runs, single-bit constants such
 * as '0, '1, 'z and 'x, based literals like 8'hFF, and signed ones like 4'sb1010. Every character
 * read is counted in length, so on rejection unreadChars(length) returns the scanner to where the
 * rule began, and on success only the one character that ended the literal is pushed back.
 */
package ro.evvono.pssdt.ui.editor.rules;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

import ro.evvono.dvt.ui.editor.DVTBaseScanner;
import ro.evvono.pssdt.ui.editor.PSSCodeScanner;

public class PSSNumericRule implements IRule {

    private IToken fDefaultToken;

    private int fLength;

    public PSSNumericRule(IToken token) {
        Assert.isNotNull(token);
        fDefaultToken = token;
    }

    /*
     * Evaluate.
     *
     * @param PSSCodeScanner scanner
     *
     * @see org.eclipse.jface.text.rules.IRule#evaluate(org.eclipse.jface.text.rules.ICharacterScanner)
     */
    public IToken evaluate(ICharacterScanner scanner) {
        // length counts every character read, including the one now in c that has not yet been
        // accepted.
        char c = (char) scanner.read();
        int length = 1;
        boolean hasTick = false;

        // read digits
        while (Character.isDigit(c)) {
            c = (char) scanner.read();
            ++length;
        }

        // Step 1 - check if there is an apostrophe
        if (c == '\'') {
            // Records that an apostrophe was consumed, which changes the acceptance test at the
            // end.
            hasTick = true;
            length++;
            c = (char) scanner.read();

            // '0, '1, 'z and 'x are single-bit constants
            if (c == '0' || c == '1' || c == 'Z' || c == 'z' || c == 'X' || c == 'x') {
                length++;
                c = (char) scanner.read();

                // A bit constant must end here: '0a reads three characters and unreads all three.
                if (Character.isLetterOrDigit(c)) {
                    ((PSSCodeScanner) scanner).unreadChars(length);
                    return Token.UNDEFINED;
                } else {
                    scanner.unread();
                    return fDefaultToken;
                }
            }

            // 1's[dhob] where s is the signed marker and [dhob] defines the base
            if (c == 's' || c == 'S') {
                length++;
                c = (char) scanner.read();

                // A signed marker needs a base letter; otherwise everything read, apostrophe and s
                // included, is pushed back.
                if (c == 'd' || c == 'D' || c == 'h' || c == 'H' || c == 'o' || c == 'O' || c == 'b' || c == 'B') {
                    do {
                        ++length;
                        c = (char) scanner.read();
                    } while (Character.isWhitespace(c)); // read whitespace after the base
                } else {
                    ((PSSCodeScanner) scanner).unreadChars(length);
                    return Token.UNDEFINED;
                }

                // 1'[dhob] where [dhob] defines the base
            } else if (c == 'd' || c == 'D' || c == 'h' || c == 'H' || c == 'o' || c == 'O' || c == 'b' || c == 'B') {
                // Whitespace after the base letter is consumed, so 8'h FF reads as one literal.
                do {
                    ++length;
                    c = (char) scanner.read();
                } while (Character.isWhitespace(c)); // read whitespace after the base
            }
        }

        // read digits & letters & _ (without an apostrophe you can't have more than 1 char)
        while (Character.isDigit(c) || (length > 1 && ((c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F') || (c == '?')
                || (c == '_') || (c == 'Z') || (c == 'z') || (c == 'X') || (c == 'x')))) {
            // Hex letters, ?, _, z and x continue a literal only after at least two reads, so none
            // of them can start one.
            c = (char) scanner.read();
            ++length;
        }

        // Example: 12; reaches length 3 with no tick and is accepted; an apostrophe followed by q
        // stops at 2 with a tick and is rejected.
        if ((length > 1 && !hasTick) || length > 2) {
            scanner.unread();
            return fDefaultToken;
        }

        ((DVTBaseScanner) scanner).unreadChars(length);
        return Token.UNDEFINED;
    }
}
