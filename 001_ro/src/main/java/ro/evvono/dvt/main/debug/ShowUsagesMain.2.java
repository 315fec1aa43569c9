package ro.evvono.dvt.main.debug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.internal.resources.File;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.lsp4j.Position;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.main.ArgumentsParser;
import ro.evvono.dvt.main.BatchCompilerArgs;
import ro.evvono.dvt.main.CustomBuildReportTemplate;
import ro.evvono.dvt.main.Main;
import ro.evvono.dvt.main.builder.BuilderArgumentsParser;
import ro.evvono.dvt.model.reflection.IReportHitsListener;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.util.RfReferencesUtils;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.search.DocumentManager;
import ro.evvono.dvt.ui.search.FileSynchedAndAvailableManager;
import ro.evvono.dvt.ui.search.SearchHit;
import ro.evvono.vlogdt.linter.CustomReportGenerator;
import ro.evvono.vlogdt.main.CustomReportTemplate;
import ro.evvono.vlogdt.model.reflection.IRfScope;
import ro.evvono.vlogdt.model.reflection.RfFieldDef;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.vlogdt.r2lparser.R2LTooltipManager;
import ro.evvono.vlogdt.ui.editor.VlogWordFinder;

public class ShowUsagesMain extends Main {

	private static final Map<LanguageKind, String> languageCodes = new HashMap<>();

	static {
		languageCodes.put(LanguageKind.E, "F65");
		languageCodes.put(LanguageKind.VLOG, "F7376");
		languageCodes.put(LanguageKind.VHDL, "F7668646C");
		languageCodes.put(LanguageKind.MSDL, "F73646C");
	}

	private final static String productName = "DVT Builder ";

	public ShowUsagesMain(String[] args) {
		super(args);
	}

	/**
	 * Main method for the jar
	 */
	public static void main(String[] args) {
		Main.setAppData("u");
		new ShowUsagesMain(args).run();
	}

	@Override
	protected String getAppName() {
		return productName;
	}

	/**
	 * Collect all language options, could be multiple languages in a project
	 */
	@Override
	protected List<String> getLanguageCodes() {
		List<String> languages = new ArrayList<String>();
		// This code is always first in the list, followed by one code for each language kind given
		// on the command line.
		languages.add("F636F7265");
		for (LanguageKind languageKind : ((BuilderArgumentsParser) getArgumentsParser()).getLanguageKinds()) {
			// A language kind with no entry in the map adds a null element to the list.
			languages.add(languageCodes.get(languageKind));
		}
		return languages;
	}

	@Override
	public Set<LanguageKind> getLanguages() {
		return ((BuilderArgumentsParser) getArgumentsParser()).getLanguageKinds();
	}

	protected BuilderArgumentsParser createArgumentsParser() {
		return new BuilderArgumentsParser();
	}

	@Override
	protected boolean execute() throws Exception {
		List<String> customReports = getOptionValues("-gen_custom_report");
	    // Asking for a normalized log adds the normalized log template to the custom reports; the
	    // list is copied first so the option values themselves are not changed.
	    boolean isNormalizedLog = getOptionValue("-gen_normalized_log") != null;
	    if (isNormalizedLog) {
	    	if (customReports != null) {
	    		customReports = new ArrayList<String>(customReports);
	    	} else {
	    		customReports = new ArrayList<String>();
	    	}
	    	customReports.add(CustomBuildReportTemplate.NORMALIZED_LOG.getName());
	    }
	    
	    // Custom reports are generated before the build; if any report fails, the build does not
	    // run.
	    boolean success = generateCustomReports(customReports, getOptionValue("-custom_report_location"),
	    		getOptionValue("-normalized_log_location"));
		if (!success) {
			return false;
		}
		
		final BatchCompilerArgs batchCompilerArgs = getBatchCompilerArgs();
		if (!processBuildResult(batchCompilerArgs, getBatchCompiler()
				.build(batchCompilerArgs).getResult())) {
			return false;
		}
		IRfNamedElement wantedIRfNamedElement = null;
		String filePath = System.getenv("HOME")
				+ "/git/dvt.main/ro.evvono.dvt.predefined_projects/uvm_ref_flow_1.1/soc_verification_lib/sv_cb_ex_lib/interface_uvc_lib/ahb/sv/ahb_transfer.sv";
		// Line and character are converted to 0-based values for the LSP Position, e.g. editor
		// line 92 becomes 91.
		int line = 92 - 1;
		int character = 38 - 1;
		wantedIRfNamedElement = findElementAt(filePath, line, character);
		if (wantedIRfNamedElement == null)
			return false;
		System.err.println("Searching for: " + wantedIRfNamedElement.getFullNameLabel());

		final List<SearchHit> matches = new ArrayList<SearchHit>();
		final Set<SearchHit> hitSet = new HashSet<SearchHit>();
		// Hits are deduplicated by the set while the list keeps their first-seen order for
		// printing.
		IReportHitsListener listener = new IReportHitsListener() {

			public void addHit(SearchHit hit) {

				if (hitSet.contains(hit))
					return;
				hitSet.add(hit);
				matches.add(hit);
			}

			@Override
			public Set<SearchHit> getMatches() {
				return hitSet;
			}

			@Override
			public void addMatch(Object hit) {
				addHit((SearchHit) hit);
			}
		};

		// Search only for plain references: drivers, declarations and implementations are
		// excluded.
		boolean includeDrivers = false;
		boolean includeDeclarations = false;
		boolean includeImplementations = false;

		IProject prjClass = wantedIRfNamedElement.getRfProject().getProject();
		Map pathVsFiles = new HashMap<>();
		NullProgressMonitor pg = new NullProgressMonitor();
		FileSynchedAndAvailableManager fileSynchAndAvailManager = new FileSynchedAndAvailableManager(
				RfReferencesUtils.getSearchedFiles(pathVsFiles), pg);

		RfSearchUtils.computeReferences(listener, prjClass, wantedIRfNamedElement, null,
				wantedIRfNamedElement.getName(),  pg, pathVsFiles, fileSynchAndAvailManager,
				includeDrivers, includeDeclarations, includeImplementations, false, false);

		System.err.println("Found " + matches.size() + " matches");
		for (SearchHit hit : matches) {
			System.err.print("@ " + hit.getLocation() + " in " + hit.getFilePath() + ": ");
			System.err.println(hit);
		}
		return true;
	}

	/**
	 * Returns null when the document, word, project, file definition or scope cannot be found, or
	 * when any exception occurs; the document manager is always deactivated.
	 */
	private IRfNamedElement findElementAt(String filePath, int line, int character) {
		DocumentManager docManager = new DocumentManager();
		try {
			docManager.activate();
			IDocument doc = docManager.getDocumentForPath(new ParserPath(filePath), RfMixedLangManager.BATCH_PROJECT);
			if (doc == null)
				return null;
			Position position = new Position(line, character);
			int offset = LSUtils.INSTANCE.convertPositionToOffset(doc, position);
			// The document text is captured before resolution so the fallback lookup works on the
			// same text.
			String documentTextExact = doc.get();

			IRegion docWord = VlogWordFinder.getInstance().findWord(doc, offset, false, "");
			// A zero-length word means the offset is not on an identifier, so there is nothing to
			// resolve.
			if (docWord == null || docWord.getLength() == 0)
				return null;
			docWord.getOffset();
			docWord.getLength();

			ParserPath draperPath = new ParserPath(filePath);
			RfProject vlogProject = RfManager.getInstance().getProject(RfMixedLangManager.BATCH_PROJECT);
			if (vlogProject == null)
				return null;

			// get scope in which document word was pointed
			RfFileDef fileDef = vlogProject.getFileDefUsingParserPath(draperPath);
			if (fileDef == null)
				return null;
			IRfScope scope = fileDef.getScope(offset, true, true, null);
			if (scope == null)
				return null;

			// for a field holding an instance use the instance and its enclosing scope
			RfInstance contextInstance = null;
			// When the scope is a field holding an instance, resolution uses that instance as
			// context and its enclosing scope as scope.
			if (scope instanceof RfFieldDef && ((RfFieldDef) scope).getNamedElement() instanceof RfInstance) {
				contextInstance = (RfInstance) ((RfFieldDef) scope).getNamedElement();
				scope = ((RfFieldDef) scope).getNamedElement().getEnclosingScope();
			}

			// create manager for finding item pointed by pointer
			R2LTooltipManager r2lTooltipManager = new R2LTooltipManager(vlogProject, scope, contextInstance,
					draperPath, doc, offset, offset, null,
					false, false, false);

			// get wrapped element pointed by pointer
			RfWNamedElementAndScope wrapper = r2lTooltipManager.computeElement();

			// get the element from wrapped object
			if (wrapper != null && wrapper.getIRfNamedElement() != null) {
				return wrapper.getIRfNamedElement();
			} else { // otherwise look the element up directly in the document
				// Used when tooltip-style resolution yields no element.
				return RfUtils.getNamedElementAt(
						vlogProject, new File(filePath, RfMixedLangManager.BATCH_PROJECT), new Document(documentTextExact), offset);
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		} finally {
			docManager.deactivate();
		}
	}
	
	private boolean generateCustomReports(List<String> customReports, String customReportLocation, String normalizedLogLocation) {
	    if (customReports == null || customReports.isEmpty()) {
	    	return true;
	    }

	    for (String customReportTemplate : customReports) {
	    	// Null entries are skipped rather than failing the whole run.
	    	if (customReportTemplate == null) {
	    		continue;
	    	}
	    	// a known template name is replaced by its FTL
	    	if (CustomReportTemplate.isValid(customReportTemplate)) {
	    		customReportTemplate = CustomReportTemplate.from(customReportTemplate).getFTL();
	    	}
	    	boolean success;
	    	// The normalized log goes to its own location only when one is given; otherwise it
	    	// uses the general custom report location.
	    	if (customReportTemplate.equals(CustomReportTemplate.NORMALIZED_LOG.getFTL()) && normalizedLogLocation != null) {
		    	success = CustomReportGenerator.generate(normalizedLogLocation, customReportTemplate);
		    } else {
		    	success = CustomReportGenerator.generate(customReportLocation, customReportTemplate);
		    }
	    	// Generation stops at the first report that fails, and the remaining reports are not
	    	// generated.
	    	if(!success) {
	    		return false;
	    	}
	    }
	    return true;
  	}

	@Override
	protected ArgumentsParser newArgumentsParser() {
		return createArgumentsParser();
	}
}
