package com.intel.samples.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.ui.PlatformUI;

public abstract class ArchiveHelper {

    private static final int PREPERE_TICKS = 3;
    private static final int EXTRACTION_TICKS = 1000;
    private static final String FILE_SYSTEM_ATTRIBUTE_VIEW_POSIX = "posix";
    private static final String ERROR_EXTRACTION_FAILED = "Could not extract the archive. ";

    private static final Logger logger = PlatformUI.getWorkbench().getService(Logger.class);

    /**
     * Deliver a set of file permissions (PosixFilePermission) from a mode
     * 
     * @param mode
     *            permission mode
     * @return a set from file permissions
     */
    private static File resolveEntry(File destination, String name) throws IOException {
        File file = new File(destination, name);
        Path base = destination.getCanonicalFile().toPath();
        // Path.startsWith compares whole name elements, so a sibling such as "/out2" does not
        // count as inside "/out".
        if (!file.getCanonicalFile().toPath().startsWith(base))
            throw new IOException("Entry is outside of the destination directory: " + name + ".");
        return file;
    }

    /**
     * Maps the low nine bits of a tar mode to permissions. The loop relies on
     * PosixFilePermission.values() being ordered owner, group, others, each as read, write,
     * execute. For example, 0755 (0x1ED) yields owner rwx, group rx and others rx.
     */
    private static Set<PosixFilePermission> modeToPosixSet(int mode) {
        Set<PosixFilePermission> perms = new HashSet<>();
        // 0x100 is octal 0400, the owner-read bit. Each iteration shifts the mask one bit lower,
        // so nine permissions cover 0400 down to 0001.
        int mask = 0x100;
        for (PosixFilePermission perm : PosixFilePermission.values()) {
            if ((mode & mask) > 0)
                perms.add(perm);
            mask >>>= 1;
        }
        return perms;
    }

    /**
     * Extract the given archive to the destination folder. The archive must be a tar-file. The destination must not be a file.
     * 
     * @param archive
     *            archive-file to extract
     * @param destination
     *            folder to extract to
     * @param rule
     *            extraction rule
     * @param gzip
     *            compressed (gzip) or not
     * @param monitor
     *            progress monitor
     * @throws IOException
     *             if an I/O error occurs
     * @throws OperationCanceledException
     *             if progress monitor cancels
     * @see #extract(File, File, ExtractionRule,
     *      IProgressMonitor)
     */
    private static void extractTar(File archive, File destination, ExtractionRule rule, boolean gzip, IProgressMonitor monitor)
            throws IOException, OperationCanceledException {

        SubMonitor subMonitor = SubMonitor.convert(monitor, "Extracting archive...", PREPERE_TICKS);

        subMonitor.subTask("Calculating estimated archive size...");
        // Starts at 1 so that the later division by size can never be by zero, even for an empty
        // archive or one whose size scan failed.
        long size = 1;
        int count = 0;
        // First pass over the archive. It only counts entries and sums file sizes to weight
        // progress, and it reads the stream separately from the extraction pass.
        try (FileInputStream fis = new FileInputStream(archive); TarArchiveInputStream tais = new TarArchiveInputStream(gzip ? new GZIPInputStream(fis) : new BufferedInputStream(fis))) {
            TarArchiveEntry entry;
            while ((entry = tais.getNextTarEntry()) != null) {
                count++;
                if (entry.isFile()) {
                    long s = entry.getSize();
                    // Zero-length and unknown sizes count as 1 so that every file contributes some
                    // weight.
                    size += (s > 0) ? s : 1;
                }
            }
        } catch (IOException e) {
            // A failed size scan is only logged, and extraction continues with whatever partial
            // size and count were gathered. Any real read error will surface again in the second
            // pass.
            logger.warn("Intel oneAPI Sample Browser: Calculate estimated archive size failed, IO-Error, message: " + e.getMessage() + ".");
        }
        logger.info("Intel oneAPI Sample Browser: Start extraction of archive, size: " + Commands.humanReadableByteSize(size, true, 3) + ".");

        // Three ticks for preparation, EXTRACTION_TICKS shared in proportion to file size, and one
        // tick per entry for the per-entry step.
        subMonitor.setWorkRemaining(PREPERE_TICKS + EXTRACTION_TICKS + count);

        if (destination.isFile()) {
            throw new IOException(ERROR_EXTRACTION_FAILED + "Destination must not be a file.");
        }

        // With ClearDestination, the whole destination tree is deleted before writing. This runs
        // before mkdirs so that an empty directory is then recreated.
        if (rule == ExtractionRule.ClearDestination) {
            subMonitor.subTask("Clearing destination directory...");
            FileUtils.deleteQuietly(destination);
            if (destination.exists())
                throw new IOException(ERROR_EXTRACTION_FAILED + "Could not clear destination directory.");
        }
        subMonitor.worked(1);
        subMonitor.subTask("Preparing destination directory...");
        if (!destination.exists()) {
            if (!destination.mkdirs())
                throw new IOException(ERROR_EXTRACTION_FAILED + "Could not create destination directory.");
        }
        subMonitor.worked(1);

        // Permissions are applied only when the default file system offers the "posix" attribute
        // view. On other systems, entry modes are ignored.
        boolean supportsPosix = false;
        FileSystem fileSystem = FileSystems.getDefault();
        if (fileSystem != null) {
            Set<String> fileSystemAttributeViews = fileSystem.supportedFileAttributeViews();
            supportsPosix = fileSystemAttributeViews.contains(FILE_SYSTEM_ATTRIBUTE_VIEW_POSIX);
        }
        subMonitor.worked(1);

        // Records every file created in this run, so that a cancel under SkipExisting or
        // ReplaceExisting can remove only those files and leave files that were already there.
        List<File> createdFiles = new ArrayList<>();
        subMonitor.subTask("Writing files...");
        try (FileInputStream fis = new FileInputStream(archive); TarArchiveInputStream tais = new TarArchiveInputStream(gzip ? new GZIPInputStream(fis) : new BufferedInputStream(fis))) {
            TarArchiveEntry entry;

            while ((entry = tais.getNextTarEntry()) != null) {
                // Cancellation is checked once per entry, before that entry is written. Under
                // ClearDestination, the whole destination is removed, because it held only archive
                // content.
                if (subMonitor.isCanceled()) {
                    if (rule != ExtractionRule.ClearDestination) {
                        for (File file : createdFiles) {
                            FileUtils.deleteQuietly(file);
                        }
                    } else {
                        FileUtils.deleteQuietly(destination);
                    }
                    throw new OperationCanceledException();
                }
                // Every entry name passes through resolveEntry before anything is created, so an
                // escaping name aborts the extraction with an IOException.
                File file = resolveEntry(destination, entry.getName());

                if (entry.isDirectory()) {
                    if (!file.exists()) {
                        if (file.mkdirs())
                            logger.debug("Intel oneAPI Sample Browser: New directory created: " + file + ".");
                        else
                            throw new IOException("Could not create directory: " + file.getName() + ".");
                    }
                } else if (entry.isFile()) {
                    // Under SkipExisting, an existing file is left untouched. The continue also
                    // skips the permission step and the per-entry tick.
                    if (file.exists() && rule == ExtractionRule.SkipExisting) {
                        logger.info("Intel oneAPI Sample Browser: Already existing file: " + file + " skipped.");
                        continue;
                    } else {
                        // Some archives contain file entries without preceding directory entries,
                        // so the parent directories are created here.
                        file.getParentFile().mkdirs();

                        // A file that was already there is overwritten but not recorded, so a
                        // cancel keeps it.
                        if (!file.exists())
                            createdFiles.add(file);
                        try (FileOutputStream fos = new FileOutputStream(file)) {
                            // Copies until the tar stream reports the end of the current entry,
                            // not the end of the archive.
                            IOUtils.copy(tais, fos);
                        }
                        long s = entry.getSize();
                        s = s > 0 ? s : 1;
                        // This entry's share of EXTRACTION_TICKS by size. For example, a 250-byte
                        // file in an archive totalling 1000 gives 250 ticks. The fractional part
                        // is dropped by the int cast.
                        double t = EXTRACTION_TICKS * (double) s / size;
                        subMonitor.worked((int) t);
                    }
                }

                // Entries that are neither files nor directories still reach this step with a path
                // that may not exist.
                if (supportsPosix) {
                    try {
                        Files.setPosixFilePermissions(file.toPath(), modeToPosixSet(entry.getMode()));
                    } catch (UnsupportedOperationException e) {
                        logger.info("Intel oneAPI Sample Browser: Can not set possixs file permissions, message: " + e.getMessage() + ".");
                    }
                }
                subMonitor.worked(1);
            }

        } catch (IOException e) {
            // Rewraps I/O errors, including the resolveEntry rejection, with a common prefix. Only
            // the message is kept, not the cause.
            throw new IOException(ERROR_EXTRACTION_FAILED + e.getMessage());
        }
    }

    /**
     * Extract the given archive to the destination folder. The archive must be a zip-file. The destination should not be a file.
     * 
     * @param archive
     *            archive-file to extract
     * @param destination
     *            folder to extract to
     * @param monitor
     *            progress monitor
     * @throws ZipException
     *             if a ZIP format error has occurred
     * @throws IOException
     *             if an I/O error has occurred
     * @see #extract(File, File, ExtractionRule,
     *      IProgressMonitor)
     */
    private static void extractZip(File archive, File destination, IProgressMonitor monitor) throws ZipException, IOException {

        // Extracts a zip archive with one progress tick per entry. Unlike tar extraction, it has
        // no extraction rule and no cancel check, and existing files are overwritten.
        try (ZipFile zipFile = new ZipFile(archive)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            SubMonitor subMonitor = SubMonitor.convert(monitor, "Extracting " + archive.getAbsolutePath(), zipFile.size());
            while (entries.hasMoreElements()) {

                ZipEntry entry = entries.nextElement();
                String name = entry.getName();

                File file = resolveEntry(destination, name);
                // Zip marks directory entries by a trailing "/" in the name.
                if (name.endsWith("/")) {
                    file.mkdirs();
                    subMonitor.worked(1);
                } else {
                    File parent = file.getParentFile();
                    if (parent != null) {
                        parent.mkdirs();
                    }
                    try (InputStream is = zipFile.getInputStream(entry); FileOutputStream fos = new FileOutputStream(file)) {
                        byte[] bytes = new byte[1024];
                        int length;
                        // read returns -1 at the end of the entry. A return of 0 is written as an
                        // empty chunk and reading continues.
                        while ((length = is.read(bytes)) >= 0) {
                            fos.write(bytes, 0, length);
                        }
                    }
                    subMonitor.worked(1);
                }
            }
            subMonitor.done();
        }
    }

    /**
     * Extract the given archive to the destination folder. The destination must not be a file.
     * 
     * @param archive
     *            archive-file to extract
     * @param destination
     *            folder to extract to
     * @param rule
     *            extraction rule
     * @param type
     *            archive type
     * @param monitor
     *            progress monitor
     * @exception OperationCanceledException
     *            if this method is canceled
     * @exception IOException
     *            if the archive type is not supported or an I/O error occurs
     * @throws OperationCanceledException
     *             if progress monitor cancels
     * @see #extractTar(File, File, ExtractionRule, boolean, IProgressMonitor)
     * @see #extractZip(File, File, IProgressMonitor)
     */
    public static void extract(File archive, File destination, ExtractionRule rule, ArchiveType type, IProgressMonitor monitor) throws OperationCanceledException, IOException {
        // A null archive, destination or type is reported as an IOException rather than a
        // NullPointerException.
        if (archive != null && destination != null && type != null) {
            switch (type) {
            case ZIP:
                extractZip(archive, destination, monitor);
                break;
            case TAR:
                extractTar(archive, destination, rule, false, monitor);
                break;
            case TAR_GZ:
                extractTar(archive, destination, rule, true, monitor);
                break;
            default:
                throw new IOException(ERROR_EXTRACTION_FAILED + "Unsupported archive.");
            }
        } else {
            throw new IOException(ERROR_EXTRACTION_FAILED + "Invalid parameters.");
        }
    }

    /**
     * Extract the given archive to a generated temporary directory. An existing archive-file will be extracted to a new temporary directory.
     * 
     * @param archive
     *            archive-file to extract
     * @param rule
     *            extraction rule
     * @param type
     *            archive type
     * @param monitor
     *            progress monitor
     * @return the generated temporary directory or null if extraction failed
     * @see #extract(File, File,
     *      ExtractionRule, ArchiveType,
     *      IProgressMonitor)
     */
    public static File extractToTmp(File archive, ExtractionRule rule, ArchiveType type, IProgressMonitor monitor) {
        try {
            // This overload extracts directly into the new temp directory. deleteOnExit removes it
            // at exit only if it is empty by then.
            Path tmp = Files.createTempDirectory(null);
            File tmpDirectory = tmp.toFile();
            tmpDirectory.deleteOnExit();
            // Any failure or cancel is logged and turned into a null return, so callers must check
            // for null.
            extract(archive, tmpDirectory, rule, type, monitor);
            return tmpDirectory;
        } catch (IOException | OperationCanceledException e) {
            logger.warn("Intel oneAPI Sample Browser: Could not extract archive to a tmp directory, message: " + e.getMessage() + ".");
            return null;
        }

    }

    /**
     * Extract the given archive to the destination folder. The destination must not be a file and the archive must be of a supported archive type.
     * 
     * @param archive
     *            archive-file to extract
     * @param destination
     *            folder to extract to
     * @param rule
     *            extraction rule
     * @param monitor
     *            progress monitor
     * @exception OperationCanceledException
     *            if this method is canceled
     * @exception IOException
     *            if the archive type is not supported or an I/O error occurs
     * @throws OperationCanceledException
     *             if progress monitor cancels
     * @see #extract(File, File,
     *      ExtractionRule, ArchiveType, IProgressMonitor)
     */
    public static void extract(File archive, File destination, ExtractionRule rule, IProgressMonitor monitor) throws IOException, OperationCanceledException {
        if (archive != null && destination != null) {
            // Lowercased so that extension matching is case-insensitive.
            final String archiveName = archive.getName().toLowerCase();

            // The first type whose pattern matches wins, in declaration order: TAR, TAR_GZ, then
            // ZIP. The patterns do not overlap, so order does not change the result.
            for (ArchiveType type : ArchiveType.values()) {
                if (type.isSupported(archiveName)) {
                    extract(archive, destination, rule, type, monitor);
                    return;
                }
            }
            throw new IOException(ERROR_EXTRACTION_FAILED + "No suitable archive type found.");
        } else {
            throw new IOException(ERROR_EXTRACTION_FAILED + "Invalid parameters.");
        }
    }

    /**
     * Extract the given archive to a generated temporary directory. An existing archive-file will be extracted to a new temporary directory. The archive must be of a supported archive type.
     * 
     * @param archive
     *            archive-file to extract
     * @param rule
     *            extraction rule
     * @param monitor
     *            progress monitor
     * @return the generated temporary directory or null if extraction failed
     * @see #extract(File, File,
     *      ExtractionRule, IProgressMonitor)
     */
    public static File extractToTmp(File archive, ExtractionRule rule, IProgressMonitor monitor) {
        try {
            Path tmp = Files.createTempDirectory(null);
            // Unlike the typed overload, this extracts into a subdirectory named after the archive
            // file (for example, tmp/x.zip/) and does not mark it for deletion on exit.
            File tmpDirectory = new File(tmp.toFile(), archive.getName());

            ArchiveHelper.extract(archive, tmpDirectory, rule, monitor);
            return tmpDirectory;
        } catch (IOException | OperationCanceledException e) {
            logger.warn("Intel oneAPI Sample Browser: Could not extract archive to a tmp directory, message: " + e.getMessage() + ".");
            return null;
        }

    }

    /**
     * Extract the given archive to the destination folder. The destination must not be a file and the archive must be of a supported archive type. The destination directory will be cleared before extraction.
     * 
     * @param archive
     *            archive-file to extract
     * @param destination
     *            folder to extract to
     * @param monitor
     *            progress monitor
     * @exception OperationCanceledException
     *            if this method is canceled
     * @exception IOException
     *            if the archive type is not supported or an I/O error occurs
     * @see #extract(File, File,
     *      ExtractionRule, ArchiveType, IProgressMonitor)
     * @see #extract(File, File,
     *      ExtractionRule, IProgressMonitor)
     */
    public static void extract(File archive, File destination, IProgressMonitor monitor) throws IOException, OperationCanceledException {

        // Defaults to ClearDestination, which deletes everything already in the destination before
        // extraction.
        extract(archive, destination, ExtractionRule.ClearDestination, monitor);

    }

    /**
     * Extract the given archive to a generated temporary directory. An existing archive-file will be extracted to a new temporary directory. The archive must be of a supported archive type. The destination directory will be cleared before extraction.
     * 
     * @param archive
     *            archive-file to extract
     * @param monitor
     *            progress monitor
     * @return the generated temporary directory or null if extraction failed
     * @see #extract(File, File,
     *      IProgressMonitor)
     */
    public static File extractToTmp(File archive, IProgressMonitor monitor) {
        try {
            Path tmp = Files.createTempDirectory(null);
            File tmpDirectory = new File(tmp.toFile(), archive.getName());
            ArchiveHelper.extract(archive, tmpDirectory, monitor);
            return tmpDirectory;
        } catch (IOException | OperationCanceledException e) {
            logger.warn("Intel oneAPI Sample Browser: Could not extract archive to a tmp directory, message: " + e.getMessage() + ".");
            return null;
        }

    }

    /**
     * Defines the supported extraction rules
     */
    public enum ExtractionRule {
        /**
         * Extraction rule for skipping existing files and adding new ones
         */
        SkipExisting,
        /**
         * Extraction rule for replacing existing files and adding new ones
         */
        ReplaceExisting,
        /**
         * Extraction rule for clearing the destination directory and adding all files from the archive
         */
        ClearDestination
    }

    /**
     * Defines the supported archive types
     */
    public enum ArchiveType {
        /**
         * Tape archive type
         */
        TAR("Tar (.tar)", ".*\\.tar$"),
        /**
         * Tape archive with gzip type
         */
        TAR_GZ("Tar Gz (.tar.gz)", ".*((\\.tar\\.gz)|(\\.tgz))$"),
        /**
         * Zip archive type
         */
        ZIP("Zip (.zip)", ".*\\.zip$");

        private final String name;
        private final String pattern;

        ArchiveType(String name, String pattern) {
            this.name = name;
            this.pattern = pattern;
        }

        @Override
        public String toString() {
            return name;
        }

        /**
         * Return the pattern to check if an extension belongs to this archive type.
         * 
         * @return the pattern for the extension
         */
        public String getFileExtensionPattern() {
            return pattern;
        }

        /**
         * Check if a given extension matches the archive type.
         * 
         * @param filename
         *            filename
         * @return if given file extension matches
         * @see #getFileExtensionPattern()
         */
        public boolean isSupported(String filename) {
            // String.matches requires the whole name to match, which is why each pattern begins
            // with ".*". A null name is treated as unsupported.
            if (filename != null && filename.matches(getFileExtensionPattern())) {
                return true;
            }
            return false;
        }
    }

}
