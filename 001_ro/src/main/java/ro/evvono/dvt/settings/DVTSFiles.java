/*
 * Names each settings file and finds its copies in the directories resolved by DVTSConstants. Each
 * lookup returns null, never an empty list, when settings are disabled or no file qualifies. With
 * onlyExisting set, only files the process can read are kept. getAllFiles lists the common copies
 * in their configured order and puts the user copy last.
 */
package ro.evvono.dvt.settings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public enum DVTSFiles {
	EXPORT_HTML_DVT ("specador_preferences.xml"),
	
	EXTERNAL_BUILDERS ("external_builders.xml"),
	GUI_FILTERS       ("content_filters.xml"),
	GTKRC             ("theme.gtkrc"),
	PREFERENCES       ("preferences.ini"),
	WAIVERS           ("waivers.xml"),
	PROJECT_EXPLORER_NODES ("project_explorer_nodes.xml"),
	CHD               ("chd.ini"),
	LOG_STYLES        ("log_styles.xml"),
	NAME_CHECK        ("naming_conventions.xml"),
	CUSTOM_PRAGMAS        ("custom_pragmas.xml"),
	DVT_PRE_TCL_INTERPRET_FILE ("dvt_pre_interpret.tcl"),
	DVT_POST_TCL_INTERPRET_FILE ("dvt_post_interpret.tcl")
    ;
	
	private final String fFileName;
	
	
	
	private DVTSFiles(String name) {
		fFileName = name;
	}
	
	public String getName() {
		return fFileName;
	}
	public File getUserFile(boolean onlyExisting) {
        if (!DVTSConstants.enabled || (DVTSConstants.userSettingsDir==null))
            return null;
        File file = new File(DVTSConstants.userSettingsDir, fFileName);
        // canRead is false for missing files as well as unreadable ones, so both are filtered out.
        if ((onlyExisting) && (!file.canRead())) {
            file = null;
        }
        
        return file;
    }
	
	public List<File> getCommonFiles(boolean onlyExisting) {
		if (!DVTSConstants.enabled || (DVTSConstants.commonSettingsDirs==null))
			return null;
		
		List<File> fileList = new ArrayList<File>();
		for(String commonSettingsDir : DVTSConstants.commonSettingsDirs) {
			File commonFile = new File(commonSettingsDir, fFileName);
			
			if ((!onlyExisting) || (commonFile.canRead())) {
				fileList.add(commonFile);
			}
		}
		
		// Null rather than empty when no common directory holds a qualifying copy.
		if (fileList.isEmpty())
			return null;
		
		return fileList;
	}
	
	public List<File> getAllFiles(boolean onlyExisting) {
		if (!DVTSConstants.enabled)
			return null;
		List<File> fileList = new ArrayList<File>();
		
		List<File> files = getCommonFiles(onlyExisting);
		if (files!=null)
			fileList.addAll(files);
		
		File file = getUserFile(onlyExisting);
		if (file!=null)
			fileList.add(file);
		
		// Null when neither the common nor the user lookup contributed a file.
		if (fileList.isEmpty())
			return null;
		
		return fileList;
	}
}
