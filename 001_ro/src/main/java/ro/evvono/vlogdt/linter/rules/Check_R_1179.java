/*
 * Finds comments that repeat across the project. Consecutive comment tokens in each non-waived
 * file are joined into one block of text. All blocks go into a TreeSet sorted by text, then path,
 * then offset, so equal texts sit next to each other. A single pass over that order groups equal
 * texts and reports each group of two or more as one hit at its first block.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckReapplyDisable;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.IWhitespaceParserCheck;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.LiteralToken;
import ro.evvono.vlogdt.linter.utils.SVTBWhitespaceParser;

@CheckVersion("22.1.32")
@CheckID("R.1179")
@CheckName("R.1179")
@CheckLabel(labels = {RuleLabel.DUPLICATE_CODE, RuleLabel.COMMENT})
@CheckTitle("Duplicate comments")
@CheckDescription("Using the same comment or copy-pasting the same comment multiple times may reduce the readability of the code and might leave inaccurate descriptions.\n\n" +
                "Check supports pre-waiving.")
@CheckReapplyDisable
public class Check_R_1179 extends OVMComplianceCheck implements IWhitespaceParserCheck {

    public Check_R_1179(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    @Override
    public void runCheck() {

        // Files come in project order; a null or empty list ends the check with no hits.
        List<ParserPath> inclduePaths = project.getAllFilesInOrder();

        if (inclduePaths == null || inclduePaths.isEmpty()) return;

        // The comparator also decides identity in the TreeSet. Two blocks with equal text, path
        // and offset are stored once, whatever equals says.
        Collection<CommentBlock> commentBlocks = new TreeSet<>(
                (block1, block2) -> compareBlocks(block1, block2));


        for (ParserPath fileIterator : inclduePaths) {
            if (isWaived(fileIterator)) {
                continue;
            }

            // Blocks are built from neighbouring entries in this map's iteration order; a file
            // with no tokens adds nothing.
            Map<Integer, LiteralToken> zones = getWhitespaceParser().getTokensByOffset(fileIterator);
            if (zones == null || zones.isEmpty()) {
                continue;
            }

            Iterator<Map.Entry<Integer, LiteralToken>> zonesIterator = zones.entrySet().iterator();

            while (zonesIterator.hasNext()) {
                LiteralToken currentToken = zonesIterator.next().getValue();

                // Any token that is not a comment is passed over, so a block always starts at a
                // comment token.
                if (!currentToken.getZoneType().equals(SVTBWhitespaceParser.ZoneType.MULTILINE_COMMENT) &&
                        !currentToken.getZoneType().equals(SVTBWhitespaceParser.ZoneType.SINGLE_COMMENT)) {
                    continue;
                }
                // this is the first token in a comment block
                LiteralToken firstToken = currentToken;

                StringBuilder stringWriter = new StringBuilder();
                // Each token's text is followed by one space. For example, comment tokens "A" and
                // "B" in a row give the block text "A B ".
                stringWriter.append(firstToken.getText()).append(" ");

                // Single-line and multi-line comment tokens may mix within one block. Any
                // non-comment token ends it.
                while (zonesIterator.hasNext()) {
                    // next token
                    currentToken = zonesIterator.next().getValue();

                    if (!currentToken.getZoneType().equals(SVTBWhitespaceParser.ZoneType.MULTILINE_COMMENT) &&
                            !currentToken.getZoneType().equals(SVTBWhitespaceParser.ZoneType.SINGLE_COMMENT)) {
                        // The ending token is already consumed here. This loses nothing, because
                        // the outer loop would skip a non-comment token anyway.
                        break;
                    }
                    // this token continues the comment
                    stringWriter.append(currentToken.getText()).append(" ");
                }
                // end of block detected
                CommentBlock block = new CommentBlock(fileIterator, stringWriter.toString(), firstToken);
                commentBlocks.add(block);
            }
        }

        Iterator<CommentBlock> iterator = commentBlocks.iterator();

        // Holds the current run of blocks with equal text; the first element is the reference for
        // comparison.
        List<CommentBlock> currentList = new ArrayList();
        if (iterator.hasNext()) {
            currentList.add(iterator.next());
        }
        while (iterator.hasNext()) {
            CommentBlock current = iterator.next();
            // Equal texts are adjacent because the set is sorted by text first, so comparing with
            // the run's first block is enough.
            if (currentList.get(0).getText().equals(current.getText())) {
                currentList.add(current);
            } else {
                if (currentList.size() > 1) {
                    reportDuplicates(currentList);
                }
                currentList.clear();
                currentList.add(current);
            }
        }

        // The last run is never closed by a differing block, so it is checked after the loop.
        if (currentList.size() > 1) {
            reportDuplicates(currentList);
        }

    }

    // Orders by text, then path, then token offset. For example, two blocks with the same text and
    // path at offsets 120 and 40 give 120 - 40 = 80. That is positive, so the block at 40 comes
    // first.
    public int compareBlocks(CommentBlock b1, CommentBlock b2) {
        int compResult = b1.getText().compareTo(b2.getText());
        if (compResult != 0)
            return compResult;
        compResult = b1.path.compareTo(b2.path);
        if (compResult != 0)
            return compResult;
        return b1.getToken().getOffset() - b2.getToken().getOffset();
    }

    private void reportDuplicates(List<CommentBlock> blocks) {
        StringBuilder message = new StringBuilder();
        message.append("Duplicate comment found:").append("\n");
        for (CommentBlock block : blocks) {
            // Lists every block of the group as a link to its file and line, in sorted order.
            message.append(createLink("at line " + block.getToken().getLine() + " of " + LintUtils.getFileName(block.getPath().path), block.getPath().path, block.getToken().getLine())).append("\n");
        }
        // The hit is placed on the first block in sorted order, so a waiver on that file covers
        // the whole group.
        CommentBlock whereToWaive = blocks.get(0);

        addHit(whereToWaive.getPath(), whereToWaive.getToken().getLine(), message.toString(), null);
    }

    public boolean isWaived(ParserPath path) {
        return project.getProjectWaivers().isPathWaived(path, this);
    }

    // Holds one joined comment block with its file and first token, whose line and offset locate
    // it.
    private static class CommentBlock {

        private ParserPath path;
        private String text;
        private LiteralToken token;

        public CommentBlock(ParserPath path, String text, LiteralToken token) {
            this.path = path;
            this.text = text;
            this.token = token;
        }

        public ParserPath getPath() {
            return path;
        }

        public String getText() {
            return text;
        }

        public LiteralToken getToken() {
            return token;
        }

        @Override
        public boolean equals(Object o2) {
            if (this == o2) {
                return true;
            }

            if (!(o2 instanceof CommentBlock)) {
                return false;
            }

            CommentBlock other = (CommentBlock) o2;


            if (!this.path.equals(other.getPath())) {
                return false;
            }

            if (!this.text.equals(other.getText())) {
                return false;
            }

            if (this.token.getOffset() != other.getToken().getOffset()) {
                return false;
            }

            if (!this.token.equals(other.getToken())) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            int result = 1;
            result = 31 * result + path.hashCode();
            result = 31 * result + text.hashCode();
            result = 31 * result + token.hashCode();
            return result;
        }
    }
}
