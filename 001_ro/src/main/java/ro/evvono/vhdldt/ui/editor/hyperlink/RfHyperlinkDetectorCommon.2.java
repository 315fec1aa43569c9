/*
 * Builds a hyperlink labelled with the jumpToStateMachine message that reuses the region of a
 * given open-action hyperlink. Activating it searches the document text for a case-insensitive
 * WHEN followed by the element's name inside a code partition, then opens the file at that match.
 * The search starts just after a given offset and falls back to the start of the document.
 */
package ro.evvono.vhdldt.ui.editor.hyperlink;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;

import ro.evvono.dvt.model.reflection.IDVTHyperlink;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.hyperlink.DVTHyperlinkDetector;
import ro.evvono.dvt.ui.editor.hyperlink.DVTHyperlinkMessages;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.util.RfUtils;
import ro.evvono.vhdldt.utils.VhdlFileUtils;

public abstract class RfHyperlinkDetectorCommon extends DVTHyperlinkDetector {

    public IDVTHyperlink createStateMachineHyperlink(IDocument document, RfNamedElement element, IFile file,
                                         RfNamedElementActionHyperlink hyperlink, int startOffset) {
        return new IDVTHyperlink() {

            Region findRegion(int startOffset) {
                try {
                    // Pattern.quote makes the name match literally, and \b stops a longer
                    // identifier with the same prefix from matching.
                    Pattern pattern = Pattern.compile("(?i)WHEN\\s*(" + Pattern.quote(element.getName()) + ")\\b");
                    int windowSize = 100;
                    int windowStepSize = 2 * windowSize;
                    int max = document.getLength();

                    String input = document.get();
                    // Windows are 200 characters long and start every 100 characters, so they
                    // overlap by half and a match crossing one window's end is found in the next:
                    // from offset 0 in a 350-character text the windows are [0,200), [100,300),
                    // [200,350) and [300,350).
                    for (int i = startOffset; i < max; i += windowSize) {
                        String s = input.substring(i, Math.min(i + windowStepSize, max));
                        // This pre-check ignores case, like the pattern, and skips windows
                        // without any occurrence of the name.
                        if (s.toLowerCase(Locale.ROOT).indexOf(element.getName().toLowerCase(Locale.ROOT)) < 0) {
                            continue;
                        }
                        Matcher matcher = pattern.matcher(s);
                        while (true) {
                            if (!matcher.find()){
                            	break;
                            }
                            int start = matcher.start(1);
                            String contentType = RfUtils.getTypedRegion(document, i + start).getType();
                            // A WHEN inside a comment or other non-code partition is skipped and
                            // the next match is tried.
                            if ("__dftl_partition_content_type".equals(contentType)) {
                                return new Region(i + start, element.getName().length());
                            }
                        }

                    }
                } catch (Exception ex) {
                    DVTLogger.INSTANCE.logError(ex);
                }
                return null;
            }

            @Override
            public void updateGuiPart() {
                Region res;
                // A match after the link's own position is preferred; when none is found the
                // search restarts at 0, and with no match at all nothing is opened.
                res = findRegion(startOffset + 1);
                if (res != null) {
                    VhdlFileUtils.getInstance().openFile(file, res);
                    return;
                }

                res = findRegion(0); // search from beginning
                if (res != null) {
                    VhdlFileUtils.getInstance().openFile(file, res);
                    return;
                }
            }

            @Override
            public boolean updateNonGuiPart() {
                return true;
            }

            @Override
            public String getTypeLabel() {
                return DVTHyperlinkMessages.jumpToStateMachine;
            }

            @Override
            public String getHyperlinkText() {
                return DVTHyperlinkMessages.jumpToStateMachine;
            }

            @Override
            public IRegion getHyperlinkRegion() {
                return hyperlink.getHyperlinkRegion();
            }
        };
    }


}
