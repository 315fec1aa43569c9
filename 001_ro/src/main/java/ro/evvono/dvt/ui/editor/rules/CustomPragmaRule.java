package ro.evvono.dvt.ui.editor.rules;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.ui.custompragma.CustomPragmaUtils;
import ro.evvono.dvt.ui.custompragma.ICustomPragmaStyleListener;
import ro.evvono.dvt.ui.editor.DVTBaseScanner;
import ro.evvono.dvt.utils.DVTStringUtil;

public class CustomPragmaRule implements IRule, ICustomPragmaStyleListener {

    protected IToken pragmaToken;
    protected Set<String> activePragmas = new HashSet<>();
    /**
     * First words of those lines, used as a quick filter before the whole line is normalised.
     */
    protected Set<String> normalizedPragmas = new HashSet<>();
    protected StringBuilder lineBuffer = new StringBuilder();

    public CustomPragmaRule(IToken pragma, IProject project) {
        Assert.isNotNull(pragma);
        this.pragmaToken = pragma;
        CustomPragmaUtils.addListener(this);
        onStyleChanged(project);
    }

    @Override
    public void onStyleChanged(IProject projectToPullPragmasFrom) {
        activePragmas.clear();
        normalizedPragmas.clear();
        BuildConfigManager.getCustomPragmas(projectToPullPragmasFrom).stream().forEach(customPragma -> {
            if (!customPragma.isOverriden() && customPragma.isEnabled()) {
                activePragmas.add(customPragma.getStartPragma());
                activePragmas.add(customPragma.getEndPragma());
                normalizedPragmas.add(DVTStringUtil.firstWord(customPragma.getStartPragma()));
                normalizedPragmas.add(DVTStringUtil.firstWord(customPragma.getEndPragma()));
            }
        });

        BuildConfigManager.getPreprocessTranslatePragmas(projectToPullPragmasFrom).stream().forEach(pragma -> {
            activePragmas.add(pragma + ' ' + "translate_off");
            activePragmas.add(pragma + ' ' + "translate_on");
            normalizedPragmas.add(DVTStringUtil.firstWord(pragma));
        });
    }

    public IToken matchPragmaLine(DVTBaseScanner scanner) {
        if (activePragmas == null || activePragmas.isEmpty()) {
            return Token.UNDEFINED;
        }

        // The line is read from the current position up to, but not including, '\n', '\r' or EOF.
        int c = scanner.read();
        StringBuilder firstWordBuilder = new StringBuilder();
        boolean firstWordCaptured = false;

        lineBuffer.delete(0, lineBuffer.length());
        do {
            lineBuffer.append((char) c);

            // Leading whitespace is skipped, and the first word ends at the first whitespace after
            // it, so "  X translate_on" gives the first word "X".
            if (firstWordBuilder.length() != 0 && Character.isWhitespace(c)) {
                firstWordCaptured = true;
            }

            if (!firstWordCaptured && !Character.isWhitespace(c)) {
                firstWordBuilder.append((char) c);
            }

            c = scanner.read();
        } while (c != ICharacterScanner.EOF && c != '\n' && c != '\r');
        scanner.unread();

        if (!normalizedPragmas.contains(firstWordBuilder.toString())) {
          // Rewinds the whole line so other rules can scan it.
          scanner.unreadChars(lineBuffer.length());
          return Token.UNDEFINED;
        }

        String pragmaLine = DVTStringUtil.collapseWhitespace(lineBuffer.toString());
        if (activePragmas.contains(pragmaLine)) {
          return pragmaToken;
        }
        else {
          scanner.unreadChars(lineBuffer.length());
          return Token.UNDEFINED;
        }
    }

    @Override
    public IToken evaluate(ICharacterScanner scanner) {
        return matchPragmaLine((DVTBaseScanner) scanner);
    }

}
