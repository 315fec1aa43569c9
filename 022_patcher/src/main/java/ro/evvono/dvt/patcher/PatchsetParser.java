/*
 * Reads a "patchsets.xml" description from a directory or a ".jar" container and turns it into
 * Patchset objects. Each Patchset holds filters keyed by os, arch and ws, and each filter carries
 * class replacements whose bytes are loaded from the same container. The static parse builds a
 * private parser, whose constructor picks an InputStreamProvider for the container kind; the
 * instance parse then walks the DOM, and close releases what the provider opened. Problems are
 * logged through Patcher.INSTANCE, and the faulty patchset, filter or container is skipped instead
 * of throwing.
 */
package ro.evvono.dvt.patcher;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.osgi.service.resolver.VersionRange;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class PatchsetParser {
	private static final String TAG_PATCHSET = "patchset";
	private static final String TAG_FILTER = "filter";
	private static final String TAG_CLASS = "class";

	private static final String ATTR_NAME = "name";
	private static final String ATTR_ENABLED = "enabled";
	private static final String ATTR_OS = "os";
	private static final String ATTR_ARCH = "arch";
	private static final String ATTR_WS = "ws";
	private static final String ATTR_BUNDLE = "bundle";
	private static final String ATTR_VERSION = "version";
	private static final String ATTR_REPLACEMENT = "replacement";
	private static final String ATTR_DYNAMIC_IMPORTS = "dynamic-imports";

	/**
	 * Shared by every parser instance; it stays null when the "rhino" lookup returned nothing or
	 * threw, and parse then falls back to Boolean.parseBoolean.
	 */
	private static final ScriptEngine SCRIPT_ENGINE;
	
	static {
		ScriptEngine scriptEngine = null;
		try {
			scriptEngine = new ScriptEngineManager().getEngineByName("rhino");
			if(scriptEngine == null) {
				Patcher.INSTANCE.logError("no script engine available for patchset parser, patchsets with non boolean expressions will not be enabled", null);
			} 
		} catch(Exception e) {
			Patcher.INSTANCE.logError("exception while initializaing script engine for patchset parser", e);
		}		
		// Assigned once after the try so the final field is set on every path, including when the
		// lookup threw.
		SCRIPT_ENGINE = scriptEngine;
	}


	/**
	 * Implementations remember each stream they hand out, so callers never close streams
	 * themselves; close releases them all at once, and FileNotFoundException signals a missing
	 * entry for both container kinds.
	 */
	private interface InputStreamProvider {
		public InputStream getInputStream(String path) throws FileNotFoundException;
		public void close();
	}


	private final String fContainer;
	private final InputStreamProvider fISProvider;

	/**
	 * Throws IllegalArgumentException for a null or empty path, an unreadable one, or one that is
	 * neither a directory nor a regular file ending in ".jar" (so "/tmp/p.zip" is an unknown
	 * format); static parse logs these messages.
	 */
	private PatchsetParser(String container) { 
		if(container == null || container.isEmpty()) throw new IllegalArgumentException("container value is null or empty");
		fContainer = container;
		File containerFile = new File(fContainer);
		if(!containerFile.canRead()) throw new IllegalArgumentException("patchset container [ " + fContainer + " ] is not readable");
		if(containerFile.isDirectory()) {
			fISProvider = new InputStreamProvider() {
				private final File fContainerFile = new File(fContainer);
				private final List<InputStream> fOpenedInputStreams = new ArrayList<InputStream>();
				@Override
				public InputStream getInputStream(String path) throws FileNotFoundException {
					// The path is resolved relative to the directory; a missing file makes
					// FileInputStream throw FileNotFoundException, which parse reports as a
					// missing resource.
					InputStream is = new BufferedInputStream(new FileInputStream(new File(fContainerFile, path)));
					fOpenedInputStreams.add(is);
					return is;
				}
				public void close() {
					for(InputStream inputStream : fOpenedInputStreams) {
						try { inputStream.close(); } catch(IOException e) {}
					}
					fOpenedInputStreams.clear();
				}
			};
		} else if(containerFile.getName().endsWith(".jar") && containerFile.isFile()) {
			try {
				fISProvider = new InputStreamProvider() {
					private final JarFile fContainerFile;
					{
						// Opening the jar here lets its IOException escape the anonymous class
						// construction; it is caught below and reported as an unknown format.
						fContainerFile = new JarFile(fContainer);
					}
					private final List<InputStream> fOpenedInputStreams = new ArrayList<InputStream>();
					@Override
					public InputStream getInputStream(String path) throws FileNotFoundException {
						JarEntry entry = fContainerFile.getJarEntry(path);
						// getJarEntry returns null for an absent name, so this makes a missing jar
						// entry look the same as a missing file in the directory case.
						if(entry == null) throw new FileNotFoundException(path);
						try {
							InputStream is = fContainerFile.getInputStream(entry);
							fOpenedInputStreams.add(is);
							return is;
						} catch (IOException e) {
							// Read errors are also mapped to FileNotFoundException because the
							// interface declares only that exception.
							throw new FileNotFoundException(path);
						}
					}
					public void close() {
						for(InputStream inputStream : fOpenedInputStreams) {
							try { inputStream.close(); } catch(IOException e) {}
						}
						fOpenedInputStreams.clear();
						// The jar is closed only after its entry streams.
						try { fContainerFile.close(); } catch(IOException e) {}
					}
				};
			} catch (IOException e) {
				throw new IllegalArgumentException("patchset container [ " + fContainer + " ] unkown format");
			}
		} else {
			throw new IllegalArgumentException("patchset container [ " + fContainer + " ] unkown format");
		}
	}

	/**
	 * Returns a fresh list, which is empty when patchsets.xml is missing or cannot be parsed;
	 * every stream opened here stays open until close.
	 */
	private List<Patchset> parse() {
		List<Patchset> result = new LinkedList<Patchset>();
		Document document = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities or DTDs
			try {
				// A ParserConfigurationException from an unsupported feature is swallowed, so
				// parsing still goes ahead with the remaining settings.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (ParserConfigurationException e) {}
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// This stream is registered with the provider and closed only by close, not after
			// parsing.
			document = builder.parse(fISProvider.getInputStream("patchsets.xml"));
		} catch (FileNotFoundException e) {  
			Patcher.INSTANCE.logError("patchset container [ " + fContainer + " ] doesn't contain resource [ " + e.getMessage() + " ]", null); 
			return result; 
		} catch (ParserConfigurationException e) { 
			Patcher.INSTANCE.logError("exception while reading patchset container [ " + fContainer + " ]", e); 
			return result; 
		} catch (SAXException e) { 
			Patcher.INSTANCE.logError("exception while reading patchset container [ " + fContainer + " ]", e); 
			return result; 
		} catch (IOException e) { 
			Patcher.INSTANCE.logError("exception while reading patchset container [ " + fContainer + " ]", e); 
			return result; 
		}
		// getElementsByTagName searches all descendants, so patchset elements at any depth are
		// read, in document order.
		NodeList patchsetNodes = document.getElementsByTagName(TAG_PATCHSET);
		for(int i = 0; i < patchsetNodes.getLength(); i++) {
			Element patchsetNode = (Element) patchsetNodes.item(i);
			String patchsetName = patchsetNode.getAttribute(ATTR_NAME);
			// DOM getAttribute returns an empty string for a missing attribute, so the isEmpty
			// check is what catches an absent name.
			if(patchsetName == null || patchsetName.isEmpty()) {
				Patcher.INSTANCE.logError("skipping patchset with null name in patchset container [ " + fContainer + " ]", null);
				continue;
			}
			String patchsetEnabledValue = patchsetNode.getAttribute(ATTR_ENABLED);
			// A patchset without an enabled attribute is dropped silently, unlike one without a
			// name.
			if(patchsetEnabledValue == null || patchsetEnabledValue.isEmpty()) {
				continue;
			}
			Object patchsetEnabled = Boolean.FALSE;
			try {
				if(SCRIPT_ENGINE != null) {
					// The value is evaluated as a script expression, so "true" or "1 > 0" enables
					// the patchset, while a non-Boolean result such as a number disables it with a
					// log.
					patchsetEnabled = SCRIPT_ENGINE.eval(patchsetEnabledValue);
					if (!(patchsetEnabled instanceof Boolean)) {
						patchsetEnabled = Boolean.FALSE;
						Patcher.INSTANCE.logError("skipping patchset with non-boolean expression for enabled attribute in patchset [ " + patchsetName + " ] in patchset container [ " + fContainer + " ]", null);
					}
				} else {
					// Without an engine only the text "true", in any case, enables the patchset;
					// any expression becomes false, and the patchset is still listed as disabled.
					patchsetEnabled = Boolean.parseBoolean(patchsetEnabledValue);
				} 
			} catch (Exception e) {
				patchsetEnabled = Boolean.FALSE;
				Patcher.INSTANCE.logError("skipping patchset with invalid expression for enabled attribute in patchset [ " + patchsetName + " ] in patchset container [ " + fContainer + " ]", e);
			}
			
			
			
			
			final List<Filter> filters = new ArrayList<Filter>();
			// Filters are also searched among all descendants of this patchset element.
			final NodeList filterNodes = patchsetNode.getElementsByTagName(TAG_FILTER);
			for(int j = 0; j < filterNodes.getLength(); j++) {
				Element filterNode = (Element) filterNodes.item(j);

				String filterOS = filterNode.getAttribute(ATTR_OS);
				// Empty os, arch and ws attributes are stored as null, so Filter sees an absent
				// attribute and an empty one alike.
				if(filterOS != null && filterOS.isEmpty()) filterOS = null;

				String filterArch = filterNode.getAttribute(ATTR_ARCH);
				if(filterArch != null && filterArch.isEmpty()) filterArch = null;

				String filterWS = filterNode.getAttribute(ATTR_WS);
				if(filterWS != null && filterWS.isEmpty()) filterWS = null;

				final List<Clazz> classes = new ArrayList<Clazz>();
				final NodeList classNodes = filterNode.getElementsByTagName(TAG_CLASS);
				// A single bad class discards the whole filter, and the classes after it in that
				// filter are not read.
				boolean foundError = false;
				for(int k = 0; !foundError && k < classNodes.getLength(); k++) {
					Element classNode = (Element) classNodes.item(k);


					String className = classNode.getAttribute(ATTR_NAME);
					if(className == null || className.isEmpty()) {
						Patcher.INSTANCE.logError("skipping filter with invalid class name attribute in patchset [ " + patchsetName + " ] in patchset container [ " + fContainer + " ]", null);
						foundError = true;
						break;
					}
					String classBundle = classNode.getAttribute(ATTR_BUNDLE);
					if(classBundle == null || classBundle.isEmpty()) {
						Patcher.INSTANCE.logError("skipping filter with invalid class bundle attribute in patchset [ " + patchsetName + " ] in patchset container [ " + fContainer + " ]", null);
						foundError = true;
						break;
					}
					String classVersionValue = classNode.getAttribute(ATTR_VERSION);
					if(classVersionValue == null || classVersionValue.isEmpty()) {
						Patcher.INSTANCE.logError("skipping filter with invalid class version attribute in patchset [ " + patchsetName + " ] in patchset container [ " + fContainer + " ]", null);
						foundError = true;
						break;
					}
					VersionRange classVersion = null;
					try {
						// VersionRange parses a range such as "[1.0,2.0)"; any exception from bad
						// syntax discards the filter.
						classVersion = new VersionRange(classVersionValue);
					} catch (Exception e) {
						Patcher.INSTANCE.logError("skipping filter with invalid class version attribute in patchset [ " + patchsetName + " ] in patchset container [ " + fContainer + " ]", e);
						foundError = true;
						break;
					}
					String classReplacementValue = classNode.getAttribute(ATTR_REPLACEMENT);
					if(classReplacementValue == null || classReplacementValue.isEmpty()) {
						Patcher.INSTANCE.logError("skipping filter with invalid class replacement attribute in patchset [ " + patchsetName + " ] in patchset container [ " + fContainer + " ]", null);
						foundError = true;
						break;
					}
					byte[] classReplacement = null;
					try {
						// The replacement path is relative to the container root, the same as
						// patchsets.xml, and its stream stays open until close.
						InputStream is = fISProvider.getInputStream(classReplacementValue);
						ByteArrayOutputStream os = new ByteArrayOutputStream();
						int n = 0;
						byte[] buffer = new byte[8192];
						// Copies in 8 KB chunks until read returns -1, so the whole replacement
						// class is held in memory.
						while (-1 != (n = is.read(buffer))) {
							os.write(buffer, 0, n);
						}
						classReplacement = os.toByteArray();
					} catch (FileNotFoundException e) {
						Patcher.INSTANCE.logError("skipping filter with invalid class replacement attribute (replacement file [ " + classReplacementValue + " ] not found) in patchset [ " + patchsetName + " ] in patchset container [ " + fContainer + " ]", null);
						foundError = true;
						break;
					} catch (IOException e) {
						Patcher.INSTANCE.logError("skipping filter with error while reading class replacement (replacement file [ " + classReplacementValue + " ] not found) in patchset [ " + patchsetName + " ] in patchset container [ " + fContainer + " ]", null);
						foundError = true;
						break;
					}

					Set<String> dynamicImports = new HashSet<String>();
					String dynamicImportsValue = classNode.getAttribute(ATTR_DYNAMIC_IMPORTS);
					if(dynamicImportsValue != null && !dynamicImportsValue.isEmpty()) {
						// For example " a.b , ,c.d" yields {"a.b", "c.d"}: blank items are
						// dropped, and duplicates collapse in the set.
						for (String dynamicImport : dynamicImportsValue.split(",")) {
							if(dynamicImport != null && !dynamicImport.trim().isEmpty()) dynamicImports.add(dynamicImport.trim());
						}
					}

					classes.add(new Clazz(className, classBundle, classVersion, classReplacement, dynamicImports));
				}
				if(!foundError) {
					// A filter with no class elements is logged at info level and dropped.
					if(classes.isEmpty()) {
						Patcher.INSTANCE.logInfo("skipping filter with no class replacements in patchset [ " + patchsetName + " ] in patchset container [ " + fContainer + " ]", null);
					} else {
						filters.add(new Filter(filterOS, filterArch, filterWS, classes));
					}

				}
			}
			// A patchset whose filters were all dropped, or that had none, is itself dropped.
			if(filters.isEmpty()) { 
				Patcher.INSTANCE.logInfo("skipping patchset with no filters in patchset [ " + patchsetName + " ] in patchset container [ " + fContainer + " ]", null);
			} else {
				// Boolean.TRUE.equals turns the evaluated Object into a flag, so disabled
				// patchsets are still returned, with enabled false.
				result.add(new Patchset(fContainer, patchsetName, Boolean.TRUE.equals(patchsetEnabled), filters));
			}
		}
		return result;
	}
	
	/**
	 * Releases every stream opened during parse, including the class replacement streams, and for
	 * a jar the JarFile itself.
	 */
	private void close() {
		if(fISProvider != null) {
			fISProvider.close();
		}
	}





	/**
	 * Never throws for container problems: it returns Collections.emptyList on failure but the
	 * parser's LinkedList on success. The finally block closes the parser only when the
	 * constructor succeeded, since parser stays null otherwise.
	 */
	public static List<Patchset> parse(String container) {
		List<Patchset> result = Collections.emptyList();
		PatchsetParser parser = null;
		try {
			parser = new PatchsetParser(container);
			result = parser.parse();
		} catch (IllegalArgumentException e) {
			// Constructor messages already name the container, so they are logged without a stack
			// trace.
			Patcher.INSTANCE.logError(e.getMessage(), null);
		} catch (Exception e) {
			Patcher.INSTANCE.logError("exception while reading patchset container [ " + container + " ]", e);
		} finally {
			if(parser != null) {
				parser.close();
			}
		}
		return result;
	}
}
