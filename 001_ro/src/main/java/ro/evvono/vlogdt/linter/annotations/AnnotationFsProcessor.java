/*
 * Fills last-modified values from the file system. process indexes the requested fields, then
 * handles the files in parallel. For each file it reads the modification time once and writes the
 * same prettified date for every requested line of that file into the shared AnnotationResults.
 */
package ro.evvono.vlogdt.linter.annotations;

import java.io.File;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.runtime.IProgressMonitor;

public enum AnnotationFsProcessor implements AnnotationLineProcessor {

    INSTANCE;

    @Override
    public void process(List<Annotation> annotations, Map<String, List<Integer>> fileLines, AnnotationResults result, IProgressMonitor monitor) {
        try {
            int numFiles = fileLines.size();
            monitor.beginTask("Gathering file system date information...", numFiles);
            if (monitor.isCanceled())
                return;
            Map<AnnotationFsField, Set<Integer>> linesByField = new EnumMap<AnnotationFsField, Set<Integer>>(AnnotationFsField.class);
            // Only the line index is needed here, so the name map is built and then discarded.
            indexAnnotations(annotations, linesByField, new HashMap<String, AnnotationFsField>());
            AtomicInteger fileCounter = new AtomicInteger(0);
            fileLines.entrySet().parallelStream().forEach(entry -> {
                if (monitor.isCanceled())
                    return;
                // The counter is atomic because the parallel stream threads share it.
                monitor.subTask("Extracting file information (" + fileCounter.incrementAndGet() + '/' + numFiles + ") " + entry.getKey());
                extractModifiedDate(entry.getKey(), entry.getValue(), linesByField, result);
                monitor.worked(1);
            });
        } finally {
            monitor.done();
        }
    }

    private void extractModifiedDate(String filename, List<Integer> lines, Map<AnnotationFsField, Set<Integer>> linesByField, AnnotationResults result) {

        File file = new File(filename);
        String[] values = new String[result.getInfos().length];

        Set<Integer> fileLines = linesByField.get(AnnotationFsField.LAST_MODIFIED);
        // No annotation asked for last-modified, so nothing is recorded for this file.
        if (fileLines == null || fileLines.isEmpty())
            return;

        // File.lastModified returns 0 for a missing file or an I/O error, so such files get no
        // blame.
        long time = file.lastModified();
        if (time <= 0)
            return;

        String prettyTime = AnnotationFsField.LAST_MODIFIED.prettify(Long.toString(time));
        // Each annotation line is a slot in the values array. For example, annotations at 2 and 5
        // set values[2] and values[5] to the same date.
        for (Integer l : fileLines)
            values[l] = prettyTime;

        // The same array is passed for every requested line of the file.
        for (Integer line : lines)
            result.addBlame(filename, line, values);
    }

}
