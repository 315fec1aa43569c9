/*
 * Finds the build-configuration tokens whose value is a given parser path and offers helpers to
 * locate and reveal files. mapTokenProperties filters the project's token properties by value,
 * then keys each property by a string that a subclass builds from its token, keeping insertion
 * order. findFile and revealRegion delegate to DVTFileUtils.
 */
package ro.evvono.dvt.ui.editor.actions;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.Region;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigProperty;
import ro.evvono.dvt.buildconfig.BuildConfigToken;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.DVTFileUtils;

public abstract class ShowIncludingFileActionCommon extends TextEditorAction {

    protected ShowIncludingFileActionCommon(ResourceBundle bundle, final String label, ITextEditor editor) {
        super(bundle, label, editor);
    }

    /**
     * Returns null when no property's value equals the path, otherwise a map that may still be
     * empty once properties lacking a token attribute or a file name are skipped. A duplicate key
     * keeps the last property but the position where that key was first inserted.
     */
    public Map<String, BuildConfigProperty> mapTokenProperties(IProject project, ParserPath path) {
        // 1. Collect the properties whose value is the given path.
        List<BuildConfigProperty> tokenProperties = BuildConfigManager.getTokenProperties(project).stream().filter(bcProperty -> bcProperty.getValue().equals(path.path)).collect(Collectors.toList());
        if (tokenProperties == null || tokenProperties.isEmpty()) {
            return null;
        }
        // 2. Map a key built from each token's file name to its property.
        Map<String, BuildConfigProperty> tooltipDataMap = new LinkedHashMap<>();
        for (BuildConfigProperty token : tokenProperties) {
            BuildConfigToken configToken = (BuildConfigToken) token.getAttributes().get("ATTRIBUTE_TOKEN");
            if (configToken == null) {
                continue;
            }
            String fileName = configToken.getFilename();
            if (fileName == null) {
                continue;
            }


            tooltipDataMap.put(buildKey(configToken, fileName), token);
        }

        return tooltipDataMap;
    }

    /**
     * The fileName argument is the token's own file name, and it is never null when
     * mapTokenProperties calls this.
     */
    protected abstract String buildKey(BuildConfigToken configToken, String fileName);

    protected IFile findFile(IProject project, String fileName) {
        return DVTFileUtils.getInstance().getFile(project, fileName);
    }

    protected void revealRegion(IFile file, int offset, int length) {
        DVTFileUtils.getInstance().reportRegion(file, new Region(offset, length));
    }
}
