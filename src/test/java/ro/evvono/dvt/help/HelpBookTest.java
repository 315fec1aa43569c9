package ro.evvono.dvt.help;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import org.eclipse.help.IToc;
import org.eclipse.help.ITocContribution;
import org.eclipse.help.ITopic;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.help.cdn.elrm.Activator;
import ro.evvono.dvt.help.cdn.elrm.ElrmContentProducer;
import ro.evvono.dvt.help.cdn.elrm.ElrmTocProvider;

class HelpBookTest {

	/**
	 * The preference key is the eLRM plugin id followed by .path, the same key the eLRM provider
	 * and content producer are expected to read.
	 */
	private static final String PATH_KEY = Activator.PLUGIN_ID + ".path";

	@TempDir
	Path tmp;

	@AfterEach
	void clearPath() {
		DVTPlugin.getInstance().getPreferenceStore().setValue(PATH_KEY, "");
	}

	/**
	 * Creates missing parent folders first, so files can sit in nested paths such as
	 * wwhdata/common.
	 */
	private static void write(Path file, String text) throws IOException {
		Files.createDirectories(file.getParent());
		Files.writeString(file, text);
	}

	/**
	 * Drains the stream fully and decodes it as UTF-8.
	 */
	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toString(StandardCharsets.UTF_8);
	}

	/**
	 * Writes a WebWorks book named sn_eref with three scripts. title.js gives the title, files.js
	 * lists pages by index (0 is preface.html, 1 is structs.html), and toc.js builds the tree from
	 * a file index plus an optional anchor. So 1#s1 resolves to structs.html#s1, and B nests under
	 * A because it is added through A.
	 */
	private Path webWorksBook() throws IOException {
		Path book = tmp.resolve("sn_eref");
		write(book.resolve("wwhdata/common/title.js"), "function GetTitle()\n{\n  return \"e Reference\";\n}\n");
		write(book.resolve("wwhdata/common/files.js"), "function FileData_Add(P)\n{\n"
				+ "P.fA(\"Preface\",\"preface.html\");\nP.fA(\"Structs\",\"structs.html\");\n}\n");
		write(book.resolve("wwhdata/js/toc.js"), "function WWHBookData_AddTOCEntries(P)\n{\n"
				+ "var A=P.fN(\"Preface\",\"0\");\nvar B=A.fN(\"Structs &#x26; units\",\"1#s1\");\n"
				+ "A=P.fN(\"Index\",\"\");\n}\n");
		return book;
	}

	@Test
	void manualFoldersAreScannedIntoBooksWithTheirTopics() throws IOException {
		// The book's href is the first listed file, preface.html, and it has two top topics,
		// Preface and Index, because the second fN call adds Structs under Preface.
		Book js = Utils.scanBook(webWorksBook().toString());
		assertEquals("e Reference", js.getLabel());
		assertEquals("preface.html", js.getHref());
		assertEquals(2, js.getTopics().size());
		// The character reference in the script label is decoded, giving Structs & units.
		TocEntry structs = js.getTopics().get(0).getTopics().get(0);
		assertEquals("Structs & units", structs.getLabel());
		assertEquals("structs.html#s1", structs.getHref());
		// Index's empty file reference gives an empty href rather than an error.
		assertEquals("", js.getTopics().get(1).getHref());

		// The XML layout is a manual element giving the book label and first page, with nested
		// topic elements; titlecopy.html is written beside it.
		Path xmlDir = tmp.resolve("guide");
		write(xmlDir.resolve("titlecopy.html"), "<html/>");
		write(xmlDir.resolve("guide.xml"), "<manual text=\"User Guide\" href=\"titlecopy.html\">"
				+ "<topic text=\"Start&nbsp;here\" href=\"start.html\"><topic text=\"Setup\" href=\"setup.html\"/></topic>"
				+ "</manual>");
		Book xml = Utils.scanBook(xmlDir.toString());
		assertEquals("User Guide", xml.getLabel());
		// Unlike the WebWorks label, this label keeps its &nbsp; exactly as written.
		assertEquals("Start&nbsp;here", xml.getTopics().get(0).getLabel());
		assertEquals("setup.html", xml.getTopics().get(0).getTopics().get(0).getHref());
	}

	@Test
	void anHtmlTocTitleHoldingAnEntityIsOneEntry() throws IOException {
		// The HTML layout is a guideTOC.html page holding a title and a blockquote of headed
		// links, with trademarks.html beside it.
		Path book = tmp.resolve("guide");
		write(book.resolve("trademarks.html"), "<html/>");
		write(book.resolve("guideTOC.html"), "<title>Guide -- Table Of Contents</title>\n<blockquote>\n"
				+ "<h2><a href=\"io.html\">Input &amp; output</a></h2>\n</blockquote>\n");
		Book html = new HtmlBookScanner().scan(book.toString());
		assertEquals(1, html.getTopics().size());
		// The &amp; is decoded inside the single entry instead of splitting the heading into
		// several entries.
		assertEquals("Input & output", html.getTopics().get(0).getLabel());
	}

	@Test
	void aFolderHoldingNoManualGivesNoBook() throws IOException {
		// the XML layout needs its copyright page
		write(tmp.resolve("guide/guide.xml"), "<manual text=\"User Guide\" href=\"a.html\"/>");
		// Scanning such a folder returns null rather than an empty book.
		assertNull(Utils.scanBook(tmp.resolve("guide").toString()));
	}

	@Test
	void theConfiguredBookIsContributedUnderTheBookTitle() throws IOException {
		// With the preference pointing at the WebWorks book, the contribution's label joins CDN
		// eLRM and the book title with a dash.
		DVTPlugin.getInstance().getPreferenceStore().setValue(PATH_KEY, webWorksBook().toString());
		TocProvider provider = new ElrmTocProvider();
		ITocContribution[] contributions = provider.getBookContributions();
		IToc toc = contributions[0].getToc();
		assertEquals("CDN eLRM - e Reference", toc.getLabel());
		ITopic[] topics = toc.getTopics();
		// The first topic's first subtopic keeps the structs.html#s1 href found by the scan.
		assertEquals("structs.html#s1", topics[0].getSubtopics()[0].getHref());
	}

	@Test
	void withoutAManualTheBookIsAPlaceholderWhosePageSaysSo() throws IOException {
		// tmp itself holds no manual, so the provider falls back to a placeholder book labelled
		// CDN eLRM alone.
		DVTPlugin.getInstance().getPreferenceStore().setValue(PATH_KEY, tmp.toString());
		TocProvider provider = new ElrmTocProvider();
		IToc toc = provider.getBookContributions()[0].getToc();
		assertEquals("CDN eLRM", toc.getLabel());
		ITopic placeholder = toc.getTopics()[0];
		assertEquals("Help content not available", placeholder.getLabel());
		ContentProducer producer = new ElrmContentProducer();
		// The placeholder topic's href leads to a page saying the help sources cannot be reached.
		String page = read(producer.getPage(placeholder.getHref()));
		assertTrue(page.contains("Help sourcefiles are not accessible"), page);
	}

	@Test
	void pagesAreServedWithTheirLinksRewrittenAndNothingOutsideTheManual() throws IOException {
		Path book = webWorksBook();
		// structs.html holds a script block, a javascript popup link and a relative link that
		// climbs out to the book's own folder.
		write(book.resolve("structs.html"), "<html><body>\n<script type=\"text/javascript\">\nWWHInit();\n</script>\n"
				+ "<a href=\"javascript:WWHClickedPopup('specman_manuals', 'units.html#u1');\">units</a>\n"
				+ "<a href=\"../sn_eref/preface.html\">preface</a>\n</body></html>\n");
		// secret.html sits in tmp, beside the book folder and outside it.
		write(tmp.resolve("secret.html"), "<html>secret</html>");
		DVTPlugin.getInstance().getPreferenceStore().setValue(PATH_KEY, book.toString());
		ContentProducer producer = new ElrmContentProducer();

		// The noframes query does not stop the page from being found. The popup link becomes a
		// plain link to its target, the ../sn_eref/ prefix is removed, and the script block is
		// stripped.
		String page = read(producer.getPage("structs.html?noframes=true"));
		assertTrue(page.contains("<a href=\"units.html#u1\">units</a>"), page);
		assertTrue(page.contains("<a href=\"preface.html\">preface</a>"), page);
		assertFalse(page.contains("<script"), page);

		// A path climbing out of the manual is answered with the not-accessible page instead of
		// the file's content.
		String escape = read(producer.getPage("../secret.html"));
		assertFalse(escape.contains("secret"), escape);
		assertTrue(escape.contains("Help sourcefiles are not accessible"), escape);

		// With the preference emptied, any page says the manual path is not configured.
		DVTPlugin.getInstance().getPreferenceStore().setValue(PATH_KEY, "");
		assertTrue(read(producer.getPage("structs.html")).contains("is not configured"));
	}

	@Test
	void withoutALicenceNoBookIsShownAndEveryPageIsTheLicencePage() throws IOException {
		DVTPlugin.getInstance().getPreferenceStore().setValue(PATH_KEY, webWorksBook().toString());
		// Without a loaded licence, getTocContributions gives an empty array even though a book is
		// configured, and getInputStream answers every page with the licence message.
		assertEquals(0, new ElrmTocProvider().getTocContributions(Locale.ENGLISH.toString()).length);
		String page = read(new ElrmContentProducer().getInputStream(Activator.PLUGIN_ID, "structs.html", Locale.ENGLISH));
		assertTrue(page.contains("License for feature <i>dvt</i> not loaded"), page);
	}
}
