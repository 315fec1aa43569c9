/*
 * Base for one log file opened in the log viewer. The constructor rejects empty files. open then
 * computes the index location, detects archives, loads entry structures, builds the finder and
 * test-name wrapper, and finally starts the indexing job as a daemon thread. The Lucene directory,
 * analyzer and writer are created lazily by openIndex and released by closeIndexWriter and
 * closeIndexDirectory. All of these run under a private lock, and the volatile shutdown flag is
 * checked before taking the lock and again inside it. Subclasses supply the index location,
 * project, line count and close hook.
 */
package ro.evvono.dvt.logviewer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FilenameUtils;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.core.WhitespaceAnalyzer;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.FSDirectory;
import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.logviewer.indexing.LogViewerAttributeType;
import ro.evvono.dvt.logviewer.indexing.LogViewerAutoDetectedState;
import ro.evvono.dvt.logviewer.indexing.LogViewerEntryStructure;
import ro.evvono.dvt.logviewer.indexing.LogViewerEntryStructureConfigurationWrapper;
import ro.evvono.dvt.logviewer.indexing.LogViewerIndexingJob;
import ro.evvono.dvt.logviewer.indexing.UvmTestWrapper;
import ro.evvono.dvt.logviewer.query.LogViewerFinder;
import ro.evvono.dvt.logviewer.query.LogViewerQueryWrapper;
import ro.evvono.dvt.logviewer.query.parsing.LogViewerQueryParserUtils;
import ro.evvono.dvt.startup.core.DVTLogger;

public abstract class LogFile {

    private final String filePath;
    /**
     * Guards the index directory, analyzer and writer, and every write of the shutdown flag.
     */
    private final Object lock = new Object();
    /**
     * Set only when the file has an archive signature and holds exactly one entry; otherwise it
     * stays null.
     */
    private String zipEntryName;
    private boolean archive;
    private Path indexLocation;
    private FSDirectory indexDirectory;
    private Analyzer analyzer;
    private IndexWriter indexWriter;
    private LogViewerIndexingJob indexingJob;
    private LogViewerFinder finder;
    /**
     * Volatile so it can be read outside the lock for a fast exit; it is read again under the lock
     * before any index state is touched.
     */
    private volatile boolean shutdown;
    private final List<LogViewerEntryStructure> entryStructures;
    /**
     * Insertion order is kept: attributes from the entry structures come first, then log_line and
     * entry_structure, then the default structure's attributes.
     */
    private final LinkedHashMap<String, LogViewerAttributeType> attributeTypes;
    private UvmTestWrapper uvmTestWrapper;
    private LogViewerEntryStructureConfigurationWrapper structureConfiguration;

    protected LogFile(String filePath) throws LogViewerInitializationException {
        // A zero-length file fails here, before any field is assigned, so no LogFile exists for
        // it.
        long fileSize = LogViewerUtils.fileSize(Paths.get(filePath));
        if (fileSize == 0)
            throw new LogViewerEmptyFileException();
        this.filePath = filePath;
        this.entryStructures = new ArrayList<>();
        this.attributeTypes = new LinkedHashMap<>();
    }

    /**
     * Shutdown is checked between steps, so a shutdown during open aborts before the indexing job
     * is created. The index location must be computed first, because reloadEntryStructures and
     * later createIndexDirectory read it.
     */
    public void open() throws LogViewerShutdownException, LogViewerUnusableIndexLocationException, IOException {
        if (shutdown)
            throw new LogViewerShutdownException();
        this.indexLocation = computeIndexLocation();
        if (shutdown)
            throw new LogViewerShutdownException();
        // Besides returning the flag, this sets zipEntryName as a side effect.
        this.archive = isSupportedFile(filePath);
        reloadEntryStructures(true);
        if (shutdown)
            throw new LogViewerShutdownException();
        this.finder = new LogViewerFinder(this);
        this.uvmTestWrapper = new UvmTestWrapper(filePath);
        if (shutdown)
            throw new LogViewerShutdownException();
        this.indexingJob = new LogViewerIndexingJob(this);
        this.indexingJob.startAsDaemon();
    }

    /**
     * Idempotent: once a directory exists, later calls return without rebuilding anything.
     */
    public void openIndex() throws IOException, LogViewerShutdownException {
        if (shutdown)
            throw new LogViewerShutdownException();
        synchronized (lock) {
            if (shutdown)
                throw new LogViewerShutdownException();
            if (this.indexDirectory != null)
                return;
            // The order matters, because createIndexWriter reads both indexDirectory and analyzer
            // from the fields.
            this.indexDirectory = createIndexDirectory();
            this.analyzer = new WhitespaceAnalyzer();
            this.indexWriter = createIndexWriter();
        }
    }

    private FSDirectory createIndexDirectory() throws IOException {
        Path indexDirectory = LogViewerUtils.indexingDirectory(this.indexLocation);
        // Files.createDirectory creates only the last path level and fails with an exception if
        // the parent does not exist.
        if (!Files.exists(indexDirectory))
            Files.createDirectory(indexDirectory);
        return FSDirectory.open(indexDirectory);
    }

    private IndexWriter createIndexWriter() throws IOException {
        IndexWriterConfig indexWriterConfig = new IndexWriterConfig(this.analyzer);
        // Reuses an index already present in the directory, or creates a new one.
        indexWriterConfig.setOpenMode(IndexWriterConfig.OpenMode.CREATE_OR_APPEND);
        // Lets Lucene buffer up to 1024 MB of added documents in memory before flushing a segment.
        indexWriterConfig.setRAMBufferSizeMB(1024);
        return new IndexWriter(this.indexDirectory, indexWriterConfig);
    }

    public void reloadEntryStructures(boolean reload) throws LogViewerShutdownException {
        // structureConfiguration is null only before the first load, so this is false on the call
        // from open and true on every later call.
        boolean isReload = structureConfiguration != null;
        this.structureConfiguration = LogViewerUtils.loadEntryStructures(filePath, indexLocation);
        this.entryStructures.clear();
        this.attributeTypes.clear();
        Set<LogViewerEntryStructure> structures = this.structureConfiguration.collectStructures(this, reload, isReload);
        this.entryStructures.addAll(structures);
        this.entryStructures.forEach(e -> this.attributeTypes.putAll(e.getAttributes()));
        // putIfAbsent keeps a type that an entry structure already declared for these two names.
        this.attributeTypes.putIfAbsent("log_line", LogViewerAttributeType.LONG);
        this.attributeTypes.putIfAbsent("entry_structure", LogViewerAttributeType.WORD);
        // putAll overwrites, so any name that the default structure also declares ends up with the
        // default's type.
        this.attributeTypes.putAll(LogViewerConst.defaultEntryStructure.getAttributes());
    }

    /**
     * Skipped once shutdown is set, so a closing file writes no configuration.
     */
    public void saveConfiguration() {
        if (shutdown)
            return;
        LogViewerUtils.saveEntryStructures(filePath, indexLocation, structureConfiguration);
    }

    /**
     * A failure from close is logged, not thrown; in that case the field is not nulled, because
     * the assignment after close is not reached.
     */
    public void closeIndexWriter() {
        try {
            synchronized (lock) {
                if (this.indexWriter == null)
                    return;
                this.indexWriter.close();
                this.indexWriter = null;
            }
        } catch (Exception e){
            DVTLogger.INSTANCE.logError(e);
        }

    }

    /**
     * Does nothing after shutdown. Only the directory is closed here; the writer and analyzer
     * references are just cleared, so a later openIndex builds fresh ones.
     */
    public void closeIndexDirectory() throws IOException {
        if (shutdown)
            return;
        synchronized (lock) {
            if (shutdown)
                return;
            if (this.indexDirectory != null)
                this.indexDirectory.close();
            this.indexWriter = null;
            this.analyzer = null;
            this.indexDirectory = null;
        }
    }

    /**
     * The signature check wins over the extension check. A file with an archive extension but no
     * signature still counts as an archive, and zipEntryName stays null.
     */
    private boolean isSupportedFile(String filePath) {
        if (hasArchiveSignature(filePath)) {
            zipEntryName = readSingleEntryName(filePath);
            return true;
        }
        String extension = FilenameUtils.getExtension(filePath);
        for (String arcExt : LogViewerConst.archiveExtensions)
            if (arcExt.equals(extension))
                return true;
        return false;
    }

    /**
     * Checks if a file starts with the expected signature
     */
    private boolean hasArchiveSignature(String filePath) {
        File file = new File(filePath);
        int firstWord;
        // readInt reads the first four bytes big-endian; a file shorter than four bytes throws
        // EOFException and is treated as not an archive.
        try (RandomAccessFile f = new RandomAccessFile(file, "r")) {
            firstWord = f.readInt();
        } catch (IOException e) {
            return false;
        }
        for (int i : LogViewerConst.signatureWords)
            if (firstWord == i)
                return true;
        return false;
    }

    /**
     * Reads the name of the only entry the ZIP file contains
     */
    private String readSingleEntryName(String filePath) {
        // Returns null for an archive with zero entries, with more than one entry, or one that
        // fails to open.
        try (ZipFile zipFile = new ZipFile(filePath)) {
            Enumeration<? extends ZipEntry> enumeration = zipFile.entries();
            if (!enumeration.hasMoreElements())
                return null;
            ZipEntry entry = enumeration.nextElement();
            if (enumeration.hasMoreElements())
                return null;
            return entry.getName();
        } catch (Exception e) {
            return null;
        }
    }

    public String getFilePath() {
        return filePath;
    }

    public Path getIndexLocation() {
        return indexLocation;
    }

    public LogViewerFinder getFinder() {
        return finder;
    }

    public LogViewerIndexingJob getIndexingJob() {
        return indexingJob;
    }

    public List<LogViewerEntryStructure> getEntryStructures() {
        return entryStructures;
    }

    public LinkedHashMap<String, LogViewerAttributeType> getAttributeTypes() {
        return attributeTypes;
    }

    public boolean isArchive() {
        return archive;
    }

    public String getZipEntryName() {
        return zipEntryName;
    }

    public boolean isShutdown() {
        return shutdown;
    }

    protected void setShutdown(boolean shutdown) {
        synchronized (lock) {
            this.shutdown = shutdown;
        }
    }

    public Analyzer getAnalyzer() {
        return analyzer;
    }

    /**
     * When shutdown is set, the writer is closed before the exception, so callers that still reach
     * this getter release it.
     */
    public FSDirectory getIndexDirectory() throws LogViewerShutdownException {
        if (shutdown) {
            closeIndexWriter();
            throw new LogViewerShutdownException();
        }
        synchronized (lock) {
            if (shutdown) {
                closeIndexWriter();
                throw new LogViewerShutdownException();
            }
            return indexDirectory;
        }
    }

    public IndexWriter getIndexWriter() throws LogViewerShutdownException {
        if (shutdown) {
            closeIndexWriter();
            throw new LogViewerShutdownException();
        }
        synchronized (lock) {
            if (shutdown) {
                closeIndexWriter();
                throw new LogViewerShutdownException();
            }
            return indexWriter;
        }
    }

    public LogViewerEntryStructureConfigurationWrapper getStructureConfiguration() {
        return structureConfiguration;
    }

    /**
     * Null before the first reloadEntryStructures call.
     */
    protected LogViewerAutoDetectedState getAutoDetectedState() {
        return structureConfiguration == null ? null : structureConfiguration.getAutoDetected();
    }

    /**
     * Requires open to have run, since the finder is created there.
     */
    public void refreshFinder(boolean tailing) {
        this.finder.setTailing(tailing);
    }

    public void setIndexingJob(LogViewerIndexingJob indexingJob) {
        this.indexingJob = indexingJob;
    }

    public UvmTestWrapper getUvmTestWrapper() {
        return uvmTestWrapper;
    }

    /**
     * Requires open to have run, since the wrapper is created there.
     */
    public String getUvmTestName() {
        return uvmTestWrapper.getTestName();
    }

    public void detectUvmTestName() {
        try {
            // The query looks for the +UVM_TESTNAME= plusarg in the message attribute. It also
            // passes whether indexing has finished, so the parser can act on a partial index.
            LogViewerQueryWrapper wrapper = LogViewerQueryParserUtils.parse("message = \"+UVM_TESTNAME=\"",
                    attributeTypes, entryStructures, indexingJob.isFinished(), true, new StringBuilder());
            // A null wrapper means the query did not parse; the stored test name is left
            // unchanged.
            if (wrapper == null)
                return;
            uvmTestWrapper.parseTestName(finder.findFirstDocument(wrapper));
        } catch (IOException e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    protected void setUvmTestName(String uvmTestName, boolean isManuallyChanged) {
        uvmTestWrapper.setTestName(uvmTestName, isManuallyChanged);
    }

    public abstract Path computeIndexLocation() throws LogViewerUnusableIndexLocationException, IOException;

    public abstract IProject getProject();

    public abstract boolean isIndexInProject();

    public abstract int getLineCount();

    public abstract void onClose();
}
