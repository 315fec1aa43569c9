/*
 * Runs a batch build, then finds the named element under one fixed line and column of a .sv source
 * and prints every reference the search reports. runCompilation first checks that each requested
 * custom report output can be prepared, then compiles with the default batch arguments. It then
 * resolves the element through findElement and feeds RfSearchUtils.computeReferences a listener
 * that drops duplicate hits. Both the license features and the language set come from the selected
 * languages of the BuilderArgumentsParser that createArgumentsParser supplies.
 */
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
	
	/**
	 * Maps each language kind to the license feature tag that getLicenseFeatures adds when that
	 * language is selected.
	 */
	private static final Map<LanguageKind, String> kindTags = new HashMap<LanguageKind, String>();
	static {
		kindTags.put(LanguageKind.E, "F65");
		kindTags.put(LanguageKind.VLOG, "F7376");
		kindTags.put(LanguageKind.VHDL, "F7668646C");
		kindTags.put(LanguageKind.MSDL, "F73646C");
	}
	
	private static final String builderPrefix = "DVT Builder ";
	
	
	public ShowUsagesMain(String[] args) {
		super(args);
	}

	public static void launch(String[] argv) {

		Main.setAppData("u");

		new ShowUsagesMain(argv).runFromCommandLine();
	}

	
	@Override
	protected String getProductName() {
		return builderPrefix;
	}
	
	

	@Override
	protected List<String> getLicenseFeatures() {
		List<String> features = new ArrayList<>();
		// The base tag always comes first in the list, before any per-language tag.
		features.add("F636F7265");
		// The kinds returned by getSelectedLanguages() are the enabled languages, and each adds its own
		// feature tag after the base tag; a kind missing from kindTags adds null.
		for (LanguageKind k : ((BuilderArgumentsParser) getArgumentsParser()).getSelectedLanguages()) {
			features.add(kindTags.get(k));
		}
		return features;
	}
	
	

	/**
	 * This reads the same selected-language set that getLicenseFeatures iterates, so the enabled
	 * languages and the requested features come from one source.
	 */
	@Override
	public Set<LanguageKind> getLanguages() {
		// languages must be extracted from the custom args parser
		return ((BuilderArgumentsParser) getArgumentsParser()).getSelectedLanguages();
	}

	
	//argument parser
	protected BuilderArgumentsParser createArgumentsParser3() {
		return new BuilderArgumentsParser();
	}
	
	@Override
	protected boolean runCompilation() throws Exception {
		
		// generate custom reports, as requested by the user
		List<String> customReports = (List<String>) getOptionValues("-gen_custom_report");
		// Only the presence of -gen_normalized_log matters; its value is ignored.
		boolean genNormLog = getOption("-gen_normalized_log") != null;
		if (genNormLog) {
			if (customReports != null) {
				// Adding to a new ArrayList leaves the list returned by getOptionValues
				// unmodified.
				customReports = new ArrayList<>(customReports);
			} else {
				customReports = new ArrayList<>();
			}
			// The normalized log is then checked like any report the user asked for.
			customReports.add(CustomBuildReportTemplate.NORMALIZED_LOG.getName());
		}
		
		// Report outputs are prepared before compiling, so a location that cannot be prepared
		// stops the run without building.
		if (!checkCustomReports(customReports, 
				getOption("-custom_report_location"), 
				getOption("-normalized_log_location"))) {
			return false;
		}
		
		
		//build then launch searching
		
		BatchCompilerArgs args = createDefaultCompilerArgs();
		
		// A compile status that reportCompileStatus rejects ends the run before any search.
		if (!reportCompileStatus(args, getBatchCompiler().compile(args).getStatus())) {
			return false;
		}
		
		
		IRfNamedElement el = findElement(System.getenv("HOME") + "/git/dvt.main/ro.evvono.dvt.predefined_projects/uvm_ref_flow_1.1/soc_verification_lib/sv_cb_ex_lib/interface_uvc_lib/ahb/sv/ahb_transfer.sv", 92-1, 38-1);
		// If no element sits under that position, the run reports failure.
		if (el == null) {
			return false;
		}
		
		System.err.println("Searching for: " + el.getFullNameLabel());
		
		final List<SearchHit> hitList = new ArrayList<>();
		// The set answers lookups, and the list keeps the order in which hits first arrive for
		// printing.
		final Set<SearchHit> hitSet = new HashSet<>();
		
		IReportHitsListener hl = new IReportHitsListener() {
			
			// A hit already in hitSet is ignored, so each distinct hit is printed once, in the
			// order it was first reported.
			public void addHit(SearchHit hit) {
				if (hitSet.contains(hit)) {
					return;
				}
				hitSet.add(hit);
				hitList.add(hit);
			}
			
			@Override
			public Set<SearchHit> getMatches() {
				return hitSet;
			}
			
			@Override
			public void addMatch(Object match) {
				addHit((SearchHit)match);
			}
		};
		
		boolean renameScope = false;
		boolean postRenameScope = false;
		boolean computeNum = false;
		IProject project = el.getRfProject().getProject();
		Map<IProject, Set<ParserPath>> searchedFiles = new HashMap<>();
		NullProgressMonitor monitor = new NullProgressMonitor();
		// The same searchedFiles map is given both to the file manager and to computeReferences.
		FileSynchedAndAvailableManager fsaam = new FileSynchedAndAvailableManager(RfReferencesUtils.getSearchedFiles(searchedFiles), monitor);
		RfSearchUtils.computeReferences(hl, project, el, null, el.getName(), monitor, searchedFiles, fsaam, renameScope, postRenameScope, computeNum, false, false);

		// The count and each hit, with its start offset and path, go to standard error.
		System.err.println("Found " + hitList.size() + " matches");
		for (SearchHit h : hitList) {
			System.err.print("@ " + h.getStartOffset() + " in " + h.getPath() + ": ");
			System.err.println(h);
		}
		
		return true;
	}
	
	/**
	 * Resolves the element under a zero-based line and column of a file in the batch project. It
	 * returns null when the document, word, project, file definition or scope is missing, or after
	 * an exception is logged. The tooltip resolver is tried first; if it finds nothing,
	 * RfUtils.findElementAndScope runs on a new copy of the document text.
	 */
	private IRfNamedElement findElement(String filePath, int line, int col) {
		
		
		DocumentManager dm = new DocumentManager();
		try {
			// The manager is activated before the document is fetched and deactivated in finally
			// on every path, including the early null returns.
			dm.activate();
			IDocument doc= dm.getDocument(new ParserPath(filePath), RfMixedLangManager.BATCH_PROJECT);
			if (doc == null) {
				return null;
			}
			
			Position pos = new Position(line, col);
			int offset = LSUtils.INSTANCE.convertPositionToOffset(doc, pos);
			String t = doc.get();
			
			
			IRegion r = VlogWordFinder.getInstance().findWordRegion(doc, offset, false, "");
			// A caret that is not on a word (a null or empty region) yields no element.
			if (r == null || r.getLength() == 0) {
				return null;
			}
			int start = r.getOffset();
			int len = r.getLength();
			ParserPath pp = new ParserPath(filePath);
			RfProject rfProj = RfManager.getInstance().getVlogProject(RfMixedLangManager.BATCH_PROJECT);
			if (rfProj == null) {
				return null;
			}
			RfFileDef fDef = rfProj.getFileDefUsingParserPath(pp);
			if (fDef == null) {
				return null;
			}
			
			IRfScope currentScope = fDef.getScope(offset, true, true, null);
			if (currentScope == null) {
				return null;
			}
			RfInstance instance = null;
			// When the scope is a field definition that names an instance, the instance goes to
			// the tooltip resolver and resolution continues from the instance's enclosing scope.
			if ((currentScope instanceof RfFieldDef) && ((RfFieldDef) currentScope).getNamedElement() instanceof RfInstance) {
				instance = (RfInstance) ((RfFieldDef) currentScope).getNamedElement();
				currentScope = ((RfFieldDef) currentScope).getNamedElement().getEnclosingScope();
			}
			// The start and end offsets passed in are both the caret offset.
			R2LTooltipManager t2Manager = new R2LTooltipManager(rfProj, currentScope, instance, pp, doc, offset, offset, null, false, false, false);
			RfWNamedElementAndScope el = t2Manager.resolveTooltip();
			if (el != null && el.getIRfNamedElement() != null) {
				return el.getIRfNamedElement();
			}
			
			File newFile = new File(filePath, RfMixedLangManager.BATCH_PROJECT);
			// The fallback works on a new Document that holds the text read earlier from the
			// managed document.
			IDocument e_document = new Document(t);
			return RfUtils.findElementAndScope(rfProj, newFile, e_document, offset);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			dm.deactivate();
		}
		
		return null;
	}

	
	/**
	 * Prepares an output file for each requested report and returns false at the first one that
	 * cannot be prepared. A null or empty list passes, and null entries are skipped. Names that
	 * CustomReportTemplate recognises are replaced by their template file before the location is
	 * chosen.
	 */
	private boolean checkCustomReports(List<String> reportsList, String customReportsPath, String normalizedLogsPath) {
		if (reportsList == null || reportsList.isEmpty()) {
			return true;
		}

		for (String ft : reportsList) {
			if (ft == null) {
				continue;
			}
			
			boolean res;
			if (CustomReportTemplate.isValid(ft)) {
				ft = CustomReportTemplate.from(ft).getFTL();
			}
			
			// Only the normalized log template goes to normalizedLogsPath, and only when that path
			// was given. Every other case uses customReportsPath; for example, a normalized log
			// with no -normalized_log_location is written there.
			if (ft.equals(CustomReportTemplate.NORMALIZED_LOG.getFTL()) && normalizedLogsPath != null) {
				res = CustomReportGenerator.prepareOutputFile(normalizedLogsPath, ft);
			} else {
				res = CustomReportGenerator.prepareOutputFile(customReportsPath, ft);
			}
			
			if (!res) {
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Supplies the BuilderArgumentsParser that getLicenseFeatures and getLanguages cast to.
	 */
	@Override
	protected ArgumentsParser createArgumentsParser() {
		return createArgumentsParser3();
	}
}
