package com.intel.samples.utils;

/**
 * Basic check class. If an error occurred an {@link UnknownError} will be thrown with a given message.
 */
public class Check {

    /**
     * Holds static checks only and is never instantiated.
     */
    private Check() {
    }

    /**
     * Check if an object is {@code null}.
     * 
     * @param <T>
     *          type of the object
     * @param object
     *          the object to check
     * @return the given object
     * @throws UnknownError
     *          if the object is {@code null}
     * @see #notNull(Object, String)
     */
    public static <T> T notNull(T object) {
        return notNull(object, null);
    }

    /**
     * Check if an object is {@code null}.
     * 
     * @param <T>
     *          type of the object
     * @param object
     *          the object to check
     * @param errorMessage
     *          message to thrown
     * @return the given object
     * @throws UnknownError
     *          if the object is {@code null}
     */
    public static <T> T notNull(T object, String errorMessage) {
        // An UnknownError, being an Error, passes through catch blocks that catch only Exception.
        if (object == null)
            throw new UnknownError(errorMessage != null ? errorMessage : "An internal error occurred:\nInvalid object is null.");
        return object;
    }

    /**
     * Check if an object is {@code null}.
     * 
     * @param <E>
     *          type of the exception
     * @param <T>
     *          type of the object
     * @param object
     *          the object to check
     * @param logMessage
     *          message to log
     * @param throwable
     *          throwable to thrown
     * @return the given object
     * @throws E
     *          if the object is {@code null} then the throwable will be thrown
     */
    @SuppressWarnings("nls")
    public static <E extends Exception, T> T notNull(T object, String logMessage, E throwable) throws E {
        // With a null throwable, this behaves like the one-argument check and throws UnknownError.
        if (throwable == null) {
            notNull(object);
        } else {
            try {
                notNull(object);
            } catch (UnknownError e) {
                // logMessage is never logged. The condition below is always true whenever a
                // throwable was given, so the given throwable is thrown as is.
                String fallbackMessage = logMessage == null ? throwable.getMessage() : null;
                if (fallbackMessage != null || throwable != null)
                    throw throwable;
            }
        }
        return object;
    }

    /**
     * Check if an object is empty, i.e. has no elements.
     * 
     * @param <T>
     *          type of the array
     * @param array
     *          the array to check
     * @return the given object
     * @throws UnknownError
     *          if the object is empty
     * @see #notEmpty(Object[], String)
     */
    public static <T> T[] notEmpty(T[] array) {
        return notEmpty(array, null);
    }

    /**
     * Check if an object is empty, i.e. has no elements.
     * 
     * @param <T>
     *          type of the array
     * @param array
     *          the array to check
     * @param errorMessage
     *          message to thrown
     * @return the given object
     * @throws UnknownError
     *          if the object is empty
     * @see #notNull(Object, String)
     */
    public static <T> T[] notEmpty(T[] array, String errorMessage) {
        // A null array fails with the null-check message, not with the message passed in.
        notNull(array);
        if (array.length == 0)
            throw new UnknownError(errorMessage != null ? errorMessage : "An internal error occurred:\nInvalid length of object.");
        return array;
    }

    /**
     * Check if an object is empty, i.e. has no elements.
     * 
     * @param <E>
     *          type of the exception
     * @param <T>
     *          type of the array
     * @param array
     *          the array to check
     * @param logMessage
     *          message to log
     * @param throwable
     *          throwable to thrown
     * @return the given object
     * @throws E
     *          if the object is empty then the throwable will be thrown
     * @see #notNull(Object, String, Exception)
     */
    @SuppressWarnings("nls")
    public static <E extends Exception, T> T[] notEmpty(T[] array, String logMessage, E throwable) throws E {
        if (throwable == null) {
            notEmpty(array);
        } else {
            try {
                notEmpty(array);
            } catch (UnknownError e) {
                // Same pattern as notNull: a non-null throwable is always rethrown when the array
                // is null or empty.
                String fallbackMessage = logMessage == null ? throwable.getMessage() : null;
                if (fallbackMessage != null || throwable != null)
                    throw throwable;
            }
        }
        return array;
    }

    /**
     * Check if an object is empty, i.e. has no elements.
     * 
     * @param string
     *          the string to check
     * @return the given object
     * @throws UnknownError
     *          if the object is empty
     * @see #notNull(Object, String)
     */
    public static String notEmpty(String string) {
        return notEmpty(string, null);
    }

    /**
     * Check if an object is empty, i.e. has no elements.
     * 
     * @param string
     *          the string to check
     * @param errorMessage
     *          message to thrown
     * @return the given object
     * @throws UnknownError
     *          if the object is empty
     * @see #notNull(Object, String)
     */
    public static String notEmpty(String string, String errorMessage) {
        // A null string fails with the null-check message, not with errorMessage.
        notNull(string);
        // Only length is checked, so a string of whitespace passes.
        if (string.length() == 0)
            throw new UnknownError(errorMessage != null ? errorMessage : "An internal error occurred:\nInvalid length of object.");
        return string;
    }

    /**
     * Check if an object is empty, i.e. has no elements.
     * 
     * @param <E>
     *          type of the exception
     * @param string
     *          the string to check
     * @param logMessage
     *          message to log
     * @param throwable
     *          throwable to thrown
     * @return the given object
     * @throws E
     *          if the object is empty then the throwable will be thrown
     * @see #notNull(Object, String, Exception)
     */
    @SuppressWarnings("nls")
    public static <E extends Exception> String notEmpty(String string, String logMessage, E throwable) throws E {
        if (throwable == null) {
            notEmpty(string);
        } else {
            try {
                notEmpty(string);
            } catch (UnknownError e) {
                // Same pattern as notNull: a non-null throwable is always rethrown when the string
                // is null or empty.
                String fallbackMessage = logMessage == null ? throwable.getMessage() : null;
                if (fallbackMessage != null || throwable != null)
                    throw throwable;
            }
        }
        return string;
    }

    /**
     * Check if a given boolean value is {@code true}.
     * 
     * @param result
     *            boolean value to check
     * @return given parameter value
     * @throws UnknownError
     *             if given boolean is not {@code true}
     * @see #isTrue(boolean, String)
     */
    public static boolean isTrue(boolean result) {
        return isTrue(result, null);
    }

    /**
     * Check if a given boolean value is {@code true}.
     * 
     * @param result
     *            boolean value to check
     * @param errorMessage
     *            message to thrown
     * @return given parameter value
     * @throws UnknownError
     *             if given boolean is not {@code true}
     */
    public static boolean isTrue(boolean result, String errorMessage) {
        if (!result)
            throw new UnknownError(errorMessage != null ? errorMessage : "An internal error occurred:\nResult not expected.");
        return result;
    }

    /**
     * Check if a given boolean value is {@code true}.
     * 
     * @param <E>
     *            type of the exception
     * @param result
     *            boolean value to check
     * @param logMessage
     *            message to log
     * @param throwable
     *            throwable to thrown
     * @return given parameter value
     * @throws E
     *             if the given boolean is not {@code true} then the throwable will be thrown
     */
    @SuppressWarnings("nls")
    public static <E extends Exception> boolean isTrue(boolean result, String logMessage, E throwable) throws E {
        if (throwable == null) {
            isTrue(result);
        } else {
            try {
                isTrue(result);
            } catch (UnknownError e) {
                // Same pattern as notNull: a non-null throwable is always rethrown when the result
                // is false.
                String fallbackMessage = logMessage == null ? throwable.getMessage() : null;
                if (fallbackMessage != null || throwable != null)
                    throw throwable;
            }
        }
        return result;
    }

    /**
     * Check if a given boolean value is {@code false}.
     * 
     * @param result
     *            boolean value to check
     * @return given parameter value
     * @throws UnknownError
     *             if given boolean is not {@code false}
     * @see #isFalse(boolean, String)
     */
    public static boolean isFalse(boolean result) {
        return isFalse(result, null);
    }

    /**
     * Check if a given boolean value is {@code false}.
     * 
     * @param result
     *            boolean value to check
     * @param errorMessage
     *            message to thrown
     * @return given parameter value
     * @throws UnknownError
     *             if given boolean is not {@code false}
     */
    public static boolean isFalse(boolean result, String errorMessage) {
        if (result)
            throw new UnknownError(errorMessage != null ? errorMessage : "An internal error occurred:\nResult not expected.");
        return result;
    }

    /**
     * Check if a given boolean value is {@code false}.
     * 
     * @param <E>
     *            type of the exception
     * @param result
     *            boolean value to check
     * @param logMessage
     *            message to log
     * @param throwable
     *            throwable to thrown
     * @return given parameter value
     * @throws E
     *             if the given boolean is not {@code false} then the throwable will be thrown
     */
    @SuppressWarnings("nls")
    public static <E extends Exception> boolean isFalse(boolean result, String logMessage, E throwable) throws E {
        if (throwable == null) {
            isFalse(result);
        } else {
            try {
                isFalse(result);
            } catch (UnknownError e) {
                // Same pattern as notNull: a non-null throwable is always rethrown when the result
                // is true.
                String fallbackMessage = logMessage == null ? throwable.getMessage() : null;
                if (fallbackMessage != null || throwable != null)
                    throw throwable;
            }
        }
        return result;
    }

    /**
     * Check if an object is instance of given class.
     * 
     * @param <T>
     *            type of the object
     * @param object
     *            object to check
     * @param clazz
     *            class to check
     * @return the given object
     * 
     * @throws ClassCastException
     *             if the object is not an instance of given class
     */
    public static <T> T instanceOf(T object, Class<?> clazz) throws ClassCastException {
        return instanceOf(object, clazz, (String) null);
    }

    /**
     * Check if an object is instance of given class.
     * 
     * @param <T>
     *            type of the object
     * @param object
     *            object to check
     * @param clazz
     *            class to check
     * @param errorMessage
     *            message to thrown
     * @return the given object
     * @throws ClassCastException
     *             if the object is not an instance of given class
     */
    @SuppressWarnings("nls")
    public static <T> T instanceOf(T object, Class<?> clazz, String errorMessage) throws ClassCastException {
        // Class.isInstance returns false for null, so a null object fails this check.
        if (!clazz.isInstance(object))
            throw new ClassCastException(errorMessage != null ? errorMessage : "An internal error occurred:\nobject is not an instance of class " + clazz.getName());
        return object;
    }

    /**
     * Check if an object is instance of given class.
     * 
     * @param <E>
     *            type of the exception
     * @param <T>
     *            type of the object
     * @param object
     *            object to check
     * @param clazz
     *            class to check
     * @param throwable
     *            throwable to thrown
     * @return the given object
     * @throws ClassCastException
     *             if the object is not an instance of given class
     * @throws E
     *             if the object is not an instance of given class then the throwable will be thrown
     */
    public static <E extends Exception, T> T instanceOf(T object, Class<?> clazz, E throwable) throws E, ClassCastException {
        return instanceOf(object, clazz, null, throwable);
    }

    /**
     * Check if an object is instance of given class.
     * 
     * @param <E>
     *            type of the exception
     * @param <T>
     *            type of the object
     * @param object
     *            object to check
     * @param clazz
     *            class to check
     * @param logMessage
     *            message to log
     * @param throwable
     *            throwable to thrown
     * @return the given object
     * @throws ClassCastException
     *             if the object is not an instance of given class
     * @throws E
     *             if the object is not an instance of given class then the throwable will be thrown
     */
    public static <E extends Exception, T> T instanceOf(T object, Class<?> clazz, String logMessage, E throwable) throws E, ClassCastException {
        try {
            // logMessage is passed on as null, so the default message is always used. A null
            // throwable rethrows the ClassCastException.
            return instanceOf(object, clazz, (String) null);
        } catch (ClassCastException e) {
            if (throwable != null)
                throw throwable;
            throw e;
        }
    }

}
