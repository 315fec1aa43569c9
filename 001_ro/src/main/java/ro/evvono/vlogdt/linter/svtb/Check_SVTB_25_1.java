package ro.evvono.vlogdt.linter.svtb;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDate;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.utils.OVMUtils;

@CheckDate("2013-05-30")
@CheckID("SVTB.25.1")
@CheckName("SVTB.25.1")
@CheckTitle("Copyright Header must be used in every file")
@CheckDescription("Copyright Header must be used in every file.")
public class Check_SVTB_25_1 extends OVMComplianceCheck {
	public Check_SVTB_25_1(OVMProject prj,
			OVMComplianceCategory category) {
		super(prj, category);
	}
	
	@Override
	public void runCheck() {
		try {
			File headerFile;
				// The lookup combines the project, the ruleset kind's prefix and the name
				// header_content.
				headerFile = OVMUtils.getPathToPropertyFile( project.getProject(), 
						project.getConfiguration().getRulesetKind().getPrefix() , 
						"header_content" );
			// Without a readable header there is nothing to compare, so one hit reports the
			// missing configuration instead of per-file hits.
			if (headerFile == null || !headerFile.canRead()) {
		    	addHit(new ParserPath("none"), 0, "A file containing your specific copyright header must be provided in order to apply this check",null);
				return;
			}

			byte [] headerBytes = null;
			try(BufferedInputStream bs = new BufferedInputStream(new FileInputStream(headerFile))){
			    // The buffer is sized to the file length, and a read that returns a different
			    // count is reported like a missing header.
			    headerBytes = new byte[(int) headerFile.length()];
			    if(bs.read(headerBytes) != (int) headerFile.length())
			    {
			    	addHit(new ParserPath("none"), 0, "A file containing your specific copyright header must be provided in order to apply this check",null);
					return ;
			    }
			}
			
			String[] headerLines = new String(headerBytes).toLowerCase().replaceAll("[ \\t\\x0B\\f]+", " ").split("\\r\\n|\\r|\\n");
			
			File file = null;
			String line = null;
			
			HashSet<ParserPath> fileNames = project.getAllImportedFiles();
			for (ParserPath filename : fileNames) {
				file = new File(filename.path);
				// Unreadable files are skipped without a hit.
				if (!file.canRead())
		        	continue;
				
				checkTimeout();
				
				try(BufferedReader fr = new BufferedReader(new FileReader(file))){
					for (int i = 0; i < headerLines.length; i++) {
						line = fr.readLine();
						
						if (line == null || !line.toLowerCase().replaceAll("[ \\t\\x0B\\f]+", " ").startsWith(headerLines[i])) {
							addHit(filename, 1, "Copyright header is missing or is invalid",null);
							break;
						}
					}
				}
				
			} //for all imported files
		} catch (FileNotFoundException e) {
			// Because the try encloses the loop, an I/O failure on any file ends the whole run;
			// FileNotFoundException is caught first because it is a subclass of IOException. Both
			// are reported to the project and logged.
			this.project.notifyCheckException(this, e);
			DVTLogger.INSTANCE.logError(e);
		} catch (IOException e) {
			this.project.notifyCheckException(this, e);
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
