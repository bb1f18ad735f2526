package com.intel.samples.utils;

import com.intel.samples.core.IConstants;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * Static helpers for environment lookups, process execution, size formatting and workbench access.
 * Every failure is logged through the workbench Logger and reported as an empty string, null,
 * false or a default value, so no checked exception reaches callers.
 */
public class Commands {
    
    /**
     * Wrapper class to store result of command executions.
     */
    public static class Result {
        /**
         * Exit status as returned by Process.waitFor; zero conventionally means success.
         */
        public final int exitValue;

        public final String stdOutput;
        public final String errOutput;

        Result(int exitValue, String stdOutput, String errOutput) {
            this.exitValue = exitValue;
            this.stdOutput = stdOutput;
            this.errOutput = errOutput;
        }
    }

    /**
     * Creates a dummy Result object
     * <br>
     * <u>Warning:</u> This shall be used <u>only</u> in case of <u>errors</u>, when no actual result exists.
     * @param exitValue Exit status of command execution.
     * @param stdOutput Content of std out of the command.
     * @param errOutput Content of error output of the command.
     * @return
     * This function just returns a new Result object with the given values.
     */
    public static Result getDummyResult(int exitValue, String stdOutput, String errOutput) {
        return new Result(exitValue, stdOutput, errOutput);
    }
    
    /**
     * Resolved when the class is first loaded, so any use of this class needs a running workbench.
     */
    protected static Logger logger = PlatformUI.getWorkbench().getService(Logger.class);
    
    /**
     * A function that gets an environment path variable and returns it as a string.
     * Surrounding quotes and trailing slashes are removed.
     * @param varname The name of the variable to resolve as string, e.g. "MINGW_HOME".
     * @return The value of the variable or empty string when the
     * variable with given name is not set or the variable does not have a value.
     */
    public static String getEnvPath(final String varname) {
        if (varname == null)
            return "";
        String path = System.getenv(varname);
        if (path == null)
            return "";
        // Strips one pair of quotes per pass, so nested quoting is removed completely. A lone
        // quote character is no pair and is kept.
        while (path.length() > 1 && path.startsWith("\"") && path.endsWith("\"")) {
            path = path.substring(1);
            path = path.substring(0, path.length() - 1);
        }
        // Only forward slashes are trimmed; a trailing backslash is kept. An all-slash value ends
        // up as an empty string.
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }

    /**
     * Returns def when the name is null, the variable is unset, or its value is not a plain
     * decimal long such as "4000". Surrounding whitespace also makes the parse fail.
     */
    public static long getEnvVariableLong(final String varname, final long def) {
        if (varname != null) {
            String val = System.getenv(varname);
            if (val != null) {
                try {
                    return Long.parseLong(val);
                } catch (NumberFormatException e) {
                    logger.error("Intel oneAPI Sample Browser: Parse of environment variable " + varname + " failed.");
                }
            }
        }
        return def;
    }

    /**
     * Separators go only between parts. A part that is empty and comes first adds nothing to the
     * builder, so the following part gets no separator before it: {"", "a"} joined with "," gives
     * "a".
     */
    public static String strJoin(String[] aParts, String aSep) {
        StringBuilder sb = new StringBuilder();
        for (String part : aParts) {
            if (sb.length() > 0)
                sb.append(aSep);
            sb.append(part);
        }
        return sb.toString();
    }

    /**
     * Same rules as the array overload; a null list throws NullPointerException.
     */
    public static String strJoin(List<String> aParts, String aSep) {
        StringBuilder sb = new StringBuilder();
        for (String part : aParts) {
            if (sb.length() > 0)
                sb.append(aSep);
            sb.append(part);
        }
        return sb.toString();
    }
    
    /**
     * Function is a wrapper for the Java function {@link java.util.concurrent.TimeUnit.sleep}
     * to prevent the callers from the need of catching the InterruptedException.
     * <br>
     * <u>Warning:</u> <b>This function logs an error message when an InterruptedException is thrown.</b>
     * @param millis The time in milliseconds for which the current thread should sleep.
     * Negative or zero values cause the function to just return without any further effect.
     * @see java.util.concurrent.TimeUnit.sleep
     */
    public static void timeoutWait (long millis) {
        try {
            // TimeUnit.sleep returns immediately for zero or negative durations.
            TimeUnit.MILLISECONDS.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt flag is restored, so callers can tell that the wait ended early.
            logger.error("Intel oneAPI Sample Browser: Wait was interrupted!");
            Thread.currentThread().interrupt();
        }
    }


    /**
     * Execute a given command in <u>blocking</u> mode. That means the method WILL <b>block</b> until
     * the process finished. <br>
     * If you <u>do not</u> want this behavior (e.g. you starting a Compiler console)
     * you need to use another function.
     * @param command The command to execute.
     * @see {@link #runProcessSync(String)}
     * @see {@link #runProcessSyncAndGrabOutput(String[])}
     */
    public static void runProcessSync (String[] command) {
        if ((command == null) || (command.length == 0)) {
            logger.error("Intel oneAPI Sample Browser: Could not run process, command is not valid.");
            return;
        }
        
        try {
            // The process's output is discarded, so a child that writes more than a pipe buffer
            // holds never blocks; its input is closed at once, so no stream is left open.
            final ProcessBuilder pb = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD);
            final Process rp = pb.start();
            rp.getOutputStream().close();
            final int result = rp.waitFor();
            if (result != 0) {
                // Only reached after waitFor has returned, so the process has already exited at
                // this point.
                rp.destroy();
            }
        } catch (IOException | InterruptedException e) {
            logger.error("Intel oneAPI Sample Browser: Could not launch command, error: " + Arrays.toString(command) + " " + e.getMessage() + ".");
        }
    }
    
    /**
     * @see {@link #runProcessSync(String[])}
     */
    public static void runProcessSync(String command) {
        if ((command == null) || (command.length() == 0)) {
            logger.error("Intel oneAPI Sample Browser: Could not run process, command is not valid.");
            return;
        }
        
        // A plain split on single spaces: quoted arguments or paths containing spaces are broken
        // apart, and double spaces produce empty arguments.
        String[] params = command.split(" ");

        runProcessSync(params);
    }
    
    /**
     * See {@link #runProcessSyncAndGrabOutput(String[])} for details
     * @param command
     * @param redirectErrorStream
     * @param workingDir
     * @return
     * A Result instance which holds status and output of the started process or NULL if execution could not be
     * started / finished.
     */
    public static Result runProcessSyncAndGrabOutput (String[] command, boolean redirectErrorStream, File workingDir) {
        return runProcessSyncAndGrabOutput(command, redirectErrorStream, workingDir, null);
    }
    
    /**
     * Executes the command in <b>blocking mode</b> and returns the standard output as well as the error output.
     * This function wraps the handling of the IO stream and working directory as well as error handling.
     * @param command The command (incl. possible parameters) that shall be executed in the form of a String array.
     * @param redirectErrorStream If this is set to true, the std error will be redirected to the std out.
     * @param workingDir If this is set (must be a valid directory), the process will start in this directory.
     * If not set or the given path is not valid, the process will be executed in the working directory of the current process
     * (that is known by the JVM since it was when the JVM was started).
     * @param env The environment, that shall be added to the current program environment.
     * @return
     * A Result instance which holds status and output of the started process or NULL if execution could not be
     * started / finished.
     */
    public static Result runProcessSyncAndGrabOutput (String[] command, boolean redirectErrorStream, File workingDir, Map<String, String> env) {
        if ((command == null) || (command.length == 0)) {
            logger.error("Intel oneAPI Sample Browser: Could not run process, command is not valid.");
            return null;
        }
        
        ProcessBuilder pb = new ProcessBuilder(Arrays.asList(command));
        
        if (env != null) {
            // Entries are added to the inherited environment, not used instead of it, and
            // same-named variables are overwritten.
            pb.environment().putAll(env);
        }
        
        pb.redirectErrorStream(redirectErrorStream);
        
        // An invalid directory is silently ignored and the JVM's working directory is used
        // instead.
        if ((workingDir != null) && workingDir.exists() && workingDir.isDirectory()) {
            pb.directory(workingDir);
        }
        
        Process p = null;
        try {
            p = pb.start();
            
            InputStream stdIS = null, errIS = null;
            
            try {
                stdIS = p.getInputStream();
                errIS = p.getErrorStream();
                
                // Both outputs are read while the process runs, the error output on a thread of
                // its own, so a child that writes more than a pipe buffer holds never blocks.
                final InputStream errStream = errIS;
                final FutureTask<String> errReader = new FutureTask<>(() -> errStream == null ? "" : IOUtils.toString(errStream));
                new Thread(errReader).start();
                
                // IOUtils.toString without a charset decodes the output with the platform default
                // encoding.
                final String standard = stdIS == null ? "" : IOUtils.toString(stdIS);
                final int exitVal = p.waitFor();
                final String error = errReader.get();
                
                // When the error stream is redirected, the error stream contains nothing, so
                // errOutput ends up empty.
                return new Result(exitVal, standard, error);
            } finally {
                if (stdIS != null) {
                    try {
                        stdIS.close();
                    } catch (IOException e) {
                        logger.error("Intel oneAPI Sample Browser: Could not close stream. Error: " + e.getMessage() + ".");
                    }
                }
                if (errIS != null) {
                    try {
                        errIS.close();
                    } catch (IOException e) {
                        logger.error("Intel oneAPI Sample Browser: Could not close stream. Error: " + e.getMessage() + ".");
                    }
                }
            }
        } catch (IOException | InterruptedException | ExecutionException e) {
            logger.error("Intel oneAPI Sample Browser: Could not run command \"" + Arrays.toString(command) + "\". Error: " + e.getMessage());
        } finally {
            if (p != null) {
                // Runs on every path, including a successful return; destroying a process that has
                // already exited has no effect.
                p.destroy();
            }
        }
        
        // Reached only after a launch or wait failure, which has already been logged.
        return null;
    }
    
    /**
     * @see {@link #runProcessSyncAndGrabOutput(String[], boolean, File)}
     */
    public static Result runProcessSyncAndGrabOutput(String[] command) {
        return runProcessSyncAndGrabOutput(command, false, null);
    }
    
    public static Result runProcessSyncAndGrabOutput(String command) {
        if ((command == null) || (command.length() == 0)) {
            logger.error("Intel oneAPI Sample Browser: Could not run process, command is not valid.");
            return null;
        }

        String[] params = command.split(" ");

        return runProcessSyncAndGrabOutput(params);
    }
    
    /**
     * The prefix index is exp - 1, so exp 1 gives K and exp 8 gives Y.
     */
    private static final char[] BYTE_EXPONENT_PREFIXES = { 'K', 'M', 'G', 'T', 'P', 'E', 'Z', 'Y' };
    
    /**
     * Returns a human readable string representation of a byte size value
     * as KiB, MiB, GiB, ...
     * @param bytes The number of bytes to be converted to a string representation
     * @param si Flag that determine if SI prefixes should be used (true) or IEEE1541 (false) units (KiB, MiB, ...).
     * @param precision The precision of the value's string representation (see {@link java.math.BigDecimal}).
     * @return The human readable string representation of the given number of bytes.
     */
    public static String humanReadableByteSize(long bytes, boolean si, int precision) {
        return humanReadableByteSize(BigInteger.valueOf(bytes), si, precision);
    }
    
    /**
     * Returns a human readable string representation of a big integer byte size value
     * as KiB, MiB, GiB, ...
     * @param bytes The number of bytes to be converted to a string representation
     * @param si Flag that determine if SI prefixes should be used (true) or IEEE1541 (false) units (KiB, MiB, ...).
     * @param precision The precision of the value's string representation (see {@link java.math.BigDecimal}).
     * @return The human readable string representation of the given number of bytes.
     */
    public static String humanReadableByteSize(BigInteger bytes, boolean si, int precision) {
        if (bytes == null) {
            logger.error("Intel oneAPI Sample Browser: Cannot create human readable size, bytes value is null.");
            return "null";
        }

        if (precision < 0) {
            precision = 0;
        }
        
        // With SI, 1500 bytes at precision 1 gives "1.5 KB"; with IEC, 1536 bytes at precision 1
        // gives "1.5 KiB".
        final int SIZE_GRANULARITY = si ? 1000 : 1024;
        
        // show everything below the granularity as byte
        if (bytes.compareTo(BigInteger.valueOf(SIZE_GRANULARITY)) < 0) {
            // Negative values also take this path, because they always compare below the
            // granularity.
            return bytes + " B";
        }
        
        // this will be our exponent, determines K, M, G, T, ...
        // get it by log_base(number)
        int exp = (int) (Math.log(bytes.doubleValue()) / Math.log(SIZE_GRANULARITY));
        // The floating-point quotient can fall just below a whole number, as for 1000^3.
        if (bytes.compareTo(BigInteger.valueOf(SIZE_GRANULARITY).pow(exp + 1)) >= 0) {
            exp++;
        }

        if (BYTE_EXPONENT_PREFIXES.length < exp) {
            logger.error("Intel oneAPI Sample Browser: Generate human readable represenation of a number which seems to be to big. Size: " + bytes + " B.");
            // Values beyond the Y range are clamped and shown as a large count of Y units.
            exp = BYTE_EXPONENT_PREFIXES.length;
        }
        
        BigDecimal value = new BigDecimal(bytes);
        // Math.pow is exact for these bases up to the clamped exponent of 8, because both 1000^8
        // and 1024^8 fit in a double. The precision argument sets the number of decimal places,
        // not significant digits.
        value = value.divide(BigDecimal.valueOf(Math.pow(SIZE_GRANULARITY, exp)), precision, RoundingMode.HALF_EVEN);
        
        final StringBuilder sb = new StringBuilder(value.toPlainString());
        sb.append(' ');
        
        sb.append(BYTE_EXPONENT_PREFIXES[exp -1]);

        sb.append(si ? "B" : "iB");
        
        return sb.toString();
    }
    
    /**
     * Function that checks if the given <b>started</b> process is still running
     * or already exited.
     * @param p The <b>started</b> process to check
     * @return
     * true when the process is still running,
     * false when it has exited or no process was given.
     */
    public static boolean checkProcess(Process p) {
        if (p == null) {
            return false;
        }
        boolean alive = false;
        try {
            //not the most elegant solution but simplest could be waiting a little bit and then checking progress.
            final long CHECK_TIMEOUT_MS = 150;
            // Gives the process 150 ms to exit before it is checked, so every call blocks the
            // caller for at least that long.
            timeoutWait(CHECK_TIMEOUT_MS);
            // exitValue throws IllegalThreadStateException while the process is still running;
            // that exception is what signals the process is alive.
            p.exitValue();
            alive = false;
        } catch (Exception e) {
            alive = true;
        }
        return alive;
    }
    
    /**
     * Kill all windows and/or linux instances of a process with given name
     * @param programName The name of the program (e.g. test.exe)
     */
    public static void killAllProcess(String programName) {
        if ((programName == null) || (programName.length() == 0)) {
            logger.error("Intel oneAPI Sample Browser: Could not killall process, processname is not valid.");
            return;
        }
        if (IConstants.OS_IS_WINDOWS) {
            // Only images of exactly this name are killed.
            runProcessSync(new String[] { "taskkill", "/F", "/IM", programName });
        } else {
            // pkill -x matches the whole process name, not the command line.
            runProcessSync(new String[] { "pkill", "-x", programName });
        }
    }

    public static void executeHandlerServiceCommand(String command) {
        if ((command == null) || command.isEmpty()) {
            logger.error("Provided command ID is not valid. It is " + (command == null ? "null." : "empty."));
            return;
        }
        // The active window is null when called from a thread without an active workbench window,
        // and this line then throws NullPointerException.
        IHandlerService handlerService = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                .getService(IHandlerService.class);
        if (handlerService == null) {
            logger.error("Intel oneAPI Sample Browser: Could not get handler service");
            return;
        }
        try {
            handlerService.executeCommand(command, null);
        } catch (Exception e) {
            logger.error("Intel oneAPI Sample Browser: Could not execute " + command + ", message e: " + e.getMessage());
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T getValueFromVariantMap(Map<?, ?> map, Object key, T defaultVal) {
        
        // A null default is rejected because its class determines the expected type of the value.
        if (defaultVal == null) {
            // the default value determines the expected type
            throw new NullPointerException("Could not get type of default value, default value must not be null");
        }
        
        if ((map == null) || (key == null)) {
            return defaultVal;
        }
        final Object val = map.get(key);
        
        // An absent key gives null, which is never an instance of any type, so the default is
        // returned.
        if (defaultVal.getClass().isInstance(val)) {
            return (T) val;
        }
        
        // Accepts a Long that fits in the int range where an Integer is expected, as when numbers
        // are parsed as longs. A Long outside that range falls through to the default.
        if ((defaultVal instanceof Integer) && (val instanceof Long)
            && ((Long) val <= Integer.MAX_VALUE) && ((Long) val >= Integer.MIN_VALUE)) {
            
            return (T) new Integer((int)(long)(Long) val);
        }
        
        logger.warn("Intel oneAPI Sample Browser: Could not find value for given key: " + key + ". Using default value: " + defaultVal);
        
        return defaultVal;
    }
    
    /**
     * Only the first non-blank letter decides, so this is spelling-based: "hour" gets "a" and
     * "user" gets "an". Inside the brackets the pipe is a literal character, so a noun starting
     * with "|" also matches.
     */
    private static final String REGEX_VOWEL_LETTERS = "^\\s*[a|e|i|o|u|A|E|I|O|U].*";
    
    public static String getArticle(String noun) {
        if ((noun == null) || noun.isEmpty()) {
            logger.warn("Intel oneAPI Sample Browser: Could not return a suitable article, the passed noun is invalid.");
            return "";
        }
        if (noun.matches(REGEX_VOWEL_LETTERS)) {
            return "an";
        }
        else {
            return "a";
        }
    }
}
