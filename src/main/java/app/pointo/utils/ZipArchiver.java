/*
 * Writes files into a new zip archive at a given path, naming each entry by the file's bare name
 * so the archive has no folders. Files are added one at a time through the open archive stream.
 * closeArchive must be called last to finish the zip and close the file.
 */
package app.pointo.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;

import org.apache.commons.compress.archivers.ArchiveException;
import org.apache.commons.compress.archivers.ArchiveOutputStream;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.utils.IOUtils;

class ZipArchiver {

    private final OutputStream outputStream;
    private final ArchiveOutputStream archiveOutput;

    ZipArchiver(File outputFile) throws FileNotFoundException, ArchiveException {
        outputStream = new FileOutputStream(outputFile);
        ArchiveStreamFactory factory = new ArchiveStreamFactory();
        archiveOutput = factory.createArchiveOutputStream("zip", outputStream);
    }

    void addDirectory(File directory) throws IOException {
        Collection<File> files = FileUtils.listFiles(directory, null, true);
        for (File file : files) {
            addFile(file);
        }
    }

    void addFile(File file) throws IOException {
        // Only the file name is kept, so files of the same name from different folders become
        // duplicate entries.
        ZipArchiveEntry entry = new ZipArchiveEntry(file.getName());
        archiveOutput.putArchiveEntry(entry);
        BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(file));
        IOUtils.copy(inputStream, archiveOutput);
        inputStream.close();
        archiveOutput.closeArchiveEntry();
    }

    void closeArchive() throws IOException {
        // The archive stream is closed before the file stream so the zip's trailing directory is
        // written to the file first.
        archiveOutput.close();
        outputStream.close();
    }
}
