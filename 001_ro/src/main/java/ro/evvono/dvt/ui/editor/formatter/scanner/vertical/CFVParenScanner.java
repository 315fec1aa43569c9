package ro.evvono.dvt.ui.editor.formatter.scanner.vertical;

import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.formatter.model.CFAction;
import ro.evvono.dvt.ui.editor.formatter.model.CFChunk;
import ro.evvono.dvt.ui.editor.formatter.model.CFLineInfo;
import ro.evvono.dvt.ui.editor.formatter.model.CFModel;
import ro.evvono.dvt.ui.editor.formatter.model.CFPartition;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFScope;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFScopeScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseFormattingStrategy;
import ro.evvono.dvt.ui.editor.formatter.util.CFUtils;

/**
 * Aligns lines that start inside an open paren or curly under the column just after that opener.
 * It also pulls a closer on the same line back to the opener. Which brackets count depends on the
 * preferences read in setStrategy.
 */
public class CFVParenScanner extends CFScopeScanner {

    private Set<String> openTokens;
    private Set<String> closeTokens;

    private ICFVParenTokenScannerImpl tokenScanner;
    private CFToken previousToken;

    public CFVParenScanner(CFModel model, ICFVParenTokenScannerImpl tokenScanner) {
        super(model, tokenScanner);
        this.tokenScanner = tokenScanner;
    }

    @Override
    public void setStrategy(DVTBaseFormattingStrategy strategy) {
        super.setStrategy(strategy);

        // The sets are created only once and then added to on each call, so a preference that is
        // later switched off leaves its tokens in place.
        if (openTokens == null) {
            openTokens = new HashSet<>();
        }
        if (closeTokens == null) {
            closeTokens = new HashSet<>();
        }

        if (prefs.isParenAlignEnabled()) {
            openTokens.add("(");
            closeTokens.add(")");
        }
        if (prefs.isCurlyAlignEnabled()) {
            openTokens.add("{");
            closeTokens.add("}");
        }
    }

    private boolean isOpenToken(CFToken token) {
        return tokenScanner.matchesTokens(token, openTokens);
    }

    private boolean isCloseToken(CFToken token) {
        if ( (closeTokens == null) || (token == null)) {
            return false;
        }

        return closeTokens.contains(token.getText());
    }

    /**
     * Must run after the previous line's openers are recorded. The delDelta saved here is what
     * alignOpenParen reads later.
     */
    public void onToken2(CFToken token) {
        if (token != null && token.isInExpansion()) {
            // skip aligning tokens in macro expansion
            return;
        }

        if (token == null) {
            return;
        }
        // Tokens of type 3 are never aligned, measured or remembered as previous.
        if (token.getType() == 3) {
            return;
        }

        if (token.isFirstOnLine()) {
            alignOpenParen(token);
        } else {
            alignCloseParen(token);
        }

        // previousToken is updated even for tokens that were not aligned. alignCloseParen
        // therefore only ever sees the token right before it.
        previousToken = token;

        // remember the delta if this was an open token
        CFChunk chunk = token.getChunk();
        if (chunk == null) {
            return;
        }
        CFLineInfo info = chunk.getLineInfo();
        if (info == null) {
            return;
        }
        if (isOpenToken(token) ) {
            // Records the line's total shift at the time the opener was seen. Later lines use it
            // to find the opener's final column.
            token.setAttribute("delDelta", info.getTotalShift());
            if (strategy.hasExtraWhitespace(token)) {
                token.setAttribute("extraWS", true);
            }
        }
    }

    /**
     * Removes the space between an opener and a closer that follows it directly in the same chunk.
     * For example, "(   )" at offsets 10 and 14 gives diff 14-10-1 = 3, so three characters after
     * the "(" are deleted.
     */
    private void alignCloseParen(CFToken token) {
        if (token == null) {
            return;
        }
        if (previousToken == null) {
            return;
        }
        if (token.getType()== 3) {
            return;
        }
        CFChunk chunk = token.getChunk();
        if (chunk == null) {
            return;
        }
        CFLineInfo info = chunk.getLineInfo();
        if (info == null) {
            return;
        }
        if (info.isFinished()) {
            // we have moved to a different chunk
            return;
        }
        if (previousToken.getChunk() != chunk) {
            // only tokens in the same chunk as the previous token are handled
            return;
        }
        // An opener that never got a delDelta was skipped by onToken2, so its column cannot be
        // trusted.
        if (!hasDelDelta(previousToken)) {
            // previous token is the opening paren
            // we must have the delDelta calculated
            return;
        }

        CFScope scope = peekScope();
        if (scope == null) {
            return;
        }
        CFToken openToken = scope.getToken();
        if (openToken == null) {
            return;
        }
        // Only an empty scope qualifies, meaning the innermost open scope's token is the one just
        // before this closer.
        if (openToken != previousToken) {
            return;
        }

        int diff = token.getOffset()- openToken.getOffset();
        // account for the extra whitespace after the open token
        diff = diff - (strategy.hasExtraWhitespace(openToken) ? 2 : 1);

        if (diff > 0) {
            chunk.addAction(new CFAction(openToken.getOffset()+1, diff, "", "paren vertical align"));
            // Tells the line that the text after this point moved left by diff. Later delDelta
            // values and alignments depend on this.
            info.addShift(-diff);
        }
    }

    /**
     * Shifts a token that begins a line so it lines up with the column after the enclosing opener.
     * A closer lines up with the opener itself.
     */
    private void alignOpenParen(CFToken token) {
        if (token == null) {
            return;
        }
        if (token.isInExpansion()) {
            return;
        }

        if (token.getType()== 3) {
            return;
        }

        CFChunk chunk = token.getChunk();
        if (chunk == null) {
            return;
        }
        CFLineInfo info = chunk.getLineInfo();
        if (info == null) {
            return;
        }
        if (info.isFinished()) {
            // we have moved to a different chunk
            return;
        }

        if (!token.isFirstOnLine()) {
            // only tokens starting a line are aligned
            return;
        }
        // Only chunks at positions 1, 2 and 4 are aligned. A position-2 chunk that has already
        // been changed is also skipped.
        if (( (chunk.getPosition() != 1)) && (chunk.getPosition() != 2) &&
                (chunk.getPosition() != 4)) {
            // chunks in other positions are not aligned
            return;
        }
        if ((chunk.getPosition() == 2) && chunk.isChanged()) {
            // changed chunks in this position are not aligned
            return;
        }

        CFScope scope = peekScope();
        if (scope == null) {
            return;
        }
        CFToken openToken = scope.getToken();
        if (openToken == null) {
            return;
        }

        if (!hasDelDelta(openToken)) {
            return;
        }

        CFChunk openTokenChunk = openToken.getChunk();
        if (openTokenChunk == null) {
            return;
        }
        CFLineInfo openTokenInfo = openTokenChunk.getLineInfo();
        if (openTokenInfo == null) {
            return;
        }

        // distance from the current token to the column after the open token
        Integer delDelta = (Integer) openToken.getAttribute("delDelta");
        // Worked example: opener at docStart 8, last indent 0, delDelta 2, current token at
        // docStart 4, not a closer. That gives delta = 8+0+2-4+1 = 7 spaces to insert.
        int delta = openToken.getDocStart() + openTokenInfo.getLastIndent() + delDelta - token.getDocStart()
                + ( isCloseToken(token) ? 0 : 1);

        Object hasExtraWS = openToken.getAttribute("extraWS");
        if ( (hasExtraWS != null) && (hasExtraWS.equals(true)) && (!isCloseToken(token))) {
            delta++;
        }

        // A positive delta inserts spaces and a negative delta deletes them. Zero changes nothing
        // but still resets the last indent.
        if (delta > 0) {
            // align the current token to column : open token column + delta

            // don't allow an align action over the max allowed line length
            if ( this.prefs.isLineWrapEnabled()) {
                // determine the max width
                DVTSourceViewerConfiguration config = strategy.getSourceViewerConfiguration();
                int maxWidth = prefs.getLineWrapThreshold(false);
                int shift = 0;
                if (this.prefs.isCompact()) {
                    shift = info.countSpacesBeforeLastChunk();
                }
                // The aligned line is measured after any removable spaces before the last chunk
                // are taken out. If it would still pass the limit, nothing is changed, not even
                // the last indent.
                int alignedChunkOffset = info.getLastChunkOffset() +delta - shift;
                // check if current token can fit in current line without overflowing the configured max.
                if (alignedChunkOffset > maxWidth) {
                    return;
                }
            }

            boolean addedWS = false;
            CFPartition partition = chunk.getPartition();
            if ((partition != null) && (partition.isFirstChunk(chunk))) {
                // this chunk is the first chunk on the line, then we first try to add the missing WS on the slack space
                addedWS = (chunk.getPosition() != 1) ? CFUtils.getInstance().addLeadingSpaces(chunk, delta, "paren vertical align") : false;
            }
            if (!addedWS) {
                chunk.addAction(new CFAction(token.getOffset(), 0, CFUtils.getInstance().getSpaces(delta), "paren vertical align"));
            }
        }
        if (delta < 0) {
            // delete chars
            CFChunk deleteChunk = chunk;

            // Deleting from a preceding position-1 chunk on the same line is tried first, so the
            // token's own chunk is not cut.
            if (chunk.getPosition() != 1) {
                // try to delete the spaces in the previous chunk
                CFChunk prevChunk = info.getPreviousChunk(chunk);
                if ( (prevChunk != null) && (prevChunk.getPosition() == 1)) {
                    deleteChunk = prevChunk;
                }
            }

            // Deletes -delta characters from the start of the chosen chunk.
            deleteChunk.addAction(new CFAction(0, -delta, "", "paren vertical align"));
        }

        // Stored as the line's last indent, which is read when lines nested under this one align
        // to an opener here.
        info.setLastIndent(delta);
    }

    private boolean hasDelDelta(CFToken token) {
        if (token.getAttribute("delDelta") != null) {
            return true;
        }
        return false;
    }

}
