/*
 * Unpacks a zip stream into a given folder, writing each entry's bytes to a file named by the
 * entry under that folder and refusing any entry whose resolved path falls outside it. The
 * constructor wraps the stream as a zip reader and extractEntries drains it. closeStream must be
 * called afterwards to close the archive stream, as RecordingStorage.unzipToTemp does in a finally
 * block.
 */
package app.pointo.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveException;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.utils.IOUtils;

class ArchiveExtractor {

    private final ArchiveInputStream archiveStream;
    private final File outputDir;

    ArchiveExtractor(InputStream inputStream, File outputDir) throws ArchiveException {
        ArchiveStreamFactory factory = new ArchiveStreamFactory();
        archiveStream = factory.createArchiveInputStream("zip", inputStream);
        this.outputDir = outputDir;
    }

    void extractEntries() throws IOException {
        // The trailing separator makes the prefix test exact: with an output folder /x/temp, a
        // sibling path such as /x/temp2/a would otherwise pass startsWith.
        String outputPath = outputDir.getCanonicalPath() + File.separator;
        ArchiveEntry entry;
        while ((entry = archiveStream.getNextEntry()) != null) {
            File outputFile = new File(outputDir, entry.getName());
            // Reject entries that would be written outside the output folder
            if (!outputFile.getCanonicalPath().startsWith(outputPath)) {
                throw new IOException("Invalid archive entry: " + entry.getName());
            }
            OutputStream outputStream = new FileOutputStream(outputFile);
            try {
                IOUtils.copy(archiveStream, outputStream);
            } finally {
                outputStream.close();
            }
        }
    }

    void closeStream() throws IOException {
        archiveStream.close();
    }
}
