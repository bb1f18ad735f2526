package com.intel.samples.utils;

import com.intel.samples.core.IConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.CopyOption;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.ui.PlatformUI;

/**
 *
 * A set of utility methods related to file operations.
 *
 */
public class FileHelper {

	/**
	 * Looked up once when the class loads, so the workbench must already be running before any
	 * helper here is used.
	 */
	protected static Logger logger = PlatformUI.getWorkbench().getService(Logger.class);

	/**
	 * Copies data from a file to a location given directly with target path.
	 * 
	 * @param source
	 * @param destination
	 * @throws IOException
	 * @throws InvalidParameterException
	 */
	public static void copy(final File source, final File destination, final CopyOption... options)
			throws IOException, InvalidParameterException {

		// Rejects null or missing sources up front, so the copy below never starts with a path it
		// cannot read.
		if ((source == null) || !source.exists() || (destination == null)) {
			throw new IllegalArgumentException(
					"Could not copy " + source + " to " + destination + " invalid arguments.");
		}

		// A source that exists but is neither a directory nor a regular file is skipped without
		// any error.
		if (source.isDirectory()) {
			// Copy one directory to a destination directory.
			Files.walkFileTree(source.toPath(), new CopyFileVisitor(destination.toPath(), options));
		} else if (source.isFile()) {
			// Copy one file to a destination file.
			Files.copy(source.toPath(), destination.toPath(), options);
		}
	}

	/**
	 * Copies data from a file to a location given directly with destination path.
	 * Does not throw exception i case of errors.
	 * 
	 * @param source
	 * @param destination
	 */
	public static boolean copySilent(final File source, final File destination, final CopyOption... options) {

		// Every exception from copy, including the argument check, is logged and turned into
		// false.
		try {
			copy(source, destination, options);

			return true;
		} catch (final Exception e) {
			logger.error("Intel oneAPI Sample Browser: Could not copy " + source + " to " + destination
					+ ", message: " + e.getMessage() + ".");
		}

		return false;
	}

	/**
	 * Copies data from a file to a given location on the file system. Typically a
	 * project directory that should contain the new file. Duplicate file names will
	 * be handled by throwing an exception.
	 * 
	 * @param source
	 * @param destination
	 * @throws IOException
	 */
	public static void copyToDestination(final File source, final File destination, final CopyOption... options)
			throws IOException {

		// The destination must already exist as a directory; the source keeps its own name inside
		// it.
		if ((source == null) || !source.exists() || (destination == null) || !destination.isDirectory()) {
			throw new IllegalArgumentException(
					"Could not copy " + source + " to " + destination + " invalid arguments.");
		}

		final File target = new File(destination, source.getName());

		copy(source, target, options);
	}

	/**
	 * Copies data from a file to a given location on the file system. Typically a
	 * project directory that should contain the new file. Duplicate file names will
	 * be handled by throwing an exception. Does not throw exception i case of
	 * errors.
	 * 
	 * @param source
	 * @param destination
	 */
	public static boolean copyToDestinationSilent(final File source, final File destination,
			final CopyOption... options) {

		try {
			copyToDestination(source, destination, options);
			return true;
		} catch (final Exception e) {
			logger.error("Intel oneAPI Sample Browser: Could not copy " + source + " to " + destination
					+ ", message: " + e.getMessage() + ".");
		}

		return false;
	}

	/**
	 * Scales current/total onto 0..Integer.MAX_VALUE. For example, 512 bytes of 1024 gives about
	 * 1073741824, and small shares are raised to min. A total of zero makes the division infinite
	 * or NaN, which this method clamps to MAX_VALUE or min.
	 */
	private static int mapToInt(final long current, final long total, final int min) {
		final double dmax = Integer.MAX_VALUE;
		double value = dmax * ((double) current / total);

		long output = Math.round(value);

		if (output > Integer.MAX_VALUE) {
			return Integer.MAX_VALUE;
		}

		if (output < min) {
			return min;
		}

		return (int) output;
	}

	/**
	 * Depth first and pre-order, so each directory is listed before its contents. A filtered path
	 * drops its whole subtree. Filter entries must match relative paths exactly as Path.toString
	 * renders them, and the start itself is relativized to "".
	 */
	private static void populateList(final File start, final File entry,
			final List<File> files, final Set<String> filter) {
		Path relativize = start.toPath().relativize(entry.toPath());

		if (filter.contains(relativize.toString())) {
			return;
		}

		files.add(entry);

		if (entry.isDirectory()) {
			File[] listFiles = entry.listFiles();

			// listFiles returns null on an I/O error; such a directory is kept but its children
			// are skipped.
			if (listFiles != null) {
				for (File file : listFiles) {
					populateList(start, file, files, filter);
				}
			}
		}
	}

	/**
	 * Copies the content of the source to a given location on the file system,
	 * skipping entries whose relative paths are listed in the filter. Existing
	 * files at the destination are overwritten.
	 * 
	 * @param source
	 * @param destination
	 * @throws IOException
	 */
	public static void copyContentToDestination(File source, File destination,
			IProgressMonitor monitor, final String... filter) throws IOException {
		Check.notNull(source);
		Check.notNull(destination);

		// The monitor's full range is Integer.MAX_VALUE units, and mapToInt scales the bytes
		// copied onto that range.
		monitor = SubMonitor.convert(monitor, "Copying files...", Integer.MAX_VALUE);
		List<File> files = new ArrayList<>(1024);
		populateList(source, source, files, new HashSet<>(Arrays.asList(filter)));

		long total = 0;

		for (File file : files) {
			total += file.length();
		}

		// Files are copied in list order, so every parent directory is created before the files
		// inside it.
		byte[] buffer = new byte[1024];

		for (File file : files) {
			Path relPath = source.toPath().relativize(file.toPath());
			File target = new File(destination, relPath.toString());

			if (file.isDirectory()) {
				// A failed mkdir is not checked; the next file write into it will throw instead.
				target.mkdir();
				// Directories still report at least one unit, so they add a little on top of the
				// byte total.
				monitor.worked(mapToInt(file.length(), total, 1));
			} else {
				try (FileInputStream inStream = new FileInputStream(file);
						FileOutputStream outStream = new FileOutputStream(target);) {
					int length;
					monitor.subTask("Copy " + file.getName());

					while ((length = inStream.read(buffer)) > 0) {
						outStream.write(buffer, 0, length);
						monitor.worked(mapToInt(length, total, 1));
					}
				}

				// Execute permission is copied only off Windows.
				if (!IConstants.OS_IS_WINDOWS) {
					target.setExecutable(file.canExecute());
				}
				// Timestamps are copied after the streams close, so the writes cannot overwrite
				// them.
				target.setLastModified(file.lastModified());
			}
		}
	}

	/**
	 * Moves only the direct children of src into destination and replaces any entry of the same
	 * name. The monitor counts one unit per child.
	 */
	public static void moveFiles(final File src, final File destination, final IProgressMonitor monitor)
			throws IOException {
		Check.notNull(src, null, new IOException("Source is not defined."));
		Check.notNull(destination, null, new IOException("Destination is not defined."));

		File[] files = src.listFiles();
		Check.notNull(files, null, new IOException("Could not get source files."));

		String taskName = "Moving " + src.getAbsolutePath() + " to " + destination.getAbsolutePath();
		SubMonitor subMonitor = SubMonitor.convert(monitor, taskName, files.length);

		for (File file : files) {
			File target = new File(destination, file.getName());

			if (target.exists()) {
				// Deleting first lets moveToDirectory succeed, since it refuses to overwrite an
				// existing target.
				FileUtils.deleteQuietly(target);
			}

			FileUtils.moveToDirectory(file, destination, true);
			subMonitor.worked(1);
		}

		subMonitor.done();
	}

	/**
	 * Deletes only the regular files directly in dir whose names end with suffix; it does not
	 * recurse and ignores failures.
	 */
	public static void removeFiles(final File dir, final String suffix) {
		if ((dir == null) || (suffix == null) || suffix.isEmpty()) {
			return;
		}

		File[] files = dir.listFiles();

		if (files == null) {
			return;
		}

		for (File file : files) {
			if (file.isFile() && file.getName().endsWith(suffix)) {
				FileUtils.deleteQuietly(file);
			}
		}
	}

	public static List<String> readAllLines(final Path path) throws IOException {
		return Files.readAllLines(path);
	}

	/**
	 * 
	 * Utility class to support nested copying of files.
	 *
	 */
	public static class CopyFileVisitor extends SimpleFileVisitor<Path> {

		private final Path destination;
		private final CopyOption[] options;
		/**
		 * Set from the first directory visited, which is the walk's root, so all later paths are
		 * relative to it.
		 */
		private Path sourceRoot = null;

		/**
		 * @param destination
		 * @param options
		 */
		public CopyFileVisitor(final Path destination, final CopyOption... options) {
			super();

			if (destination == null) {
				throw new NullPointerException("Could not copy direcotry, destination is null.");
			}

			this.destination = destination;
			this.options = options;
		}

		@Override
		public FileVisitResult preVisitDirectory(final Path dir, final BasicFileAttributes attrs) throws IOException {

			if (sourceRoot == null) {
				sourceRoot = dir;
			}

			// mkdirs may fail quietly when the directory already exists, so the check below looks
			// at the result instead.
			final File location = destination.resolve(sourceRoot.relativize(dir)).toFile();
			location.mkdirs();

			// Throws only when nothing exists at the location.
			if (!location.exists() && !location.isDirectory()) {
				throw new IOException("Could not copy directory, target location does not exist.");
			}

			return FileVisitResult.CONTINUE;
		}

		@Override
		public FileVisitResult visitFile(final Path file, final BasicFileAttributes attrs) throws IOException {
			// Relies on preVisitDirectory having set sourceRoot, so this visitor only works for
			// walks that start at a directory.
			Files.copy(file, destination.resolve(sourceRoot.relativize(file)), options);

			return FileVisitResult.CONTINUE;
		}
	}
}
