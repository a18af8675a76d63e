/*
 * Static helpers forward messages to one shared log4j Logger at warn, info, debug or error level.
 * Each level has four forms: a plain string, a title and string joined as "title: message", an
 * exception whose getMessage() text is logged, and a title with an exception, which for warn is
 * named warnn. String arguments go through MISStringUtils.nvl first, while exception text is used
 * as returned. The logger is the only shared state, so calls may come in any order.
 */
package fr.bridavo.utils;

import org.apache.log4j.Logger;

/**
 * cette classe permet de regrouper les methodes de log <br/>
 *     <b>warn</b>,  <b>info</b>, <b>debug</b> et <b>error</b>.
 * Lors de la declaration de la classe, il est fait un appel a getLogger()
 * Il faut donc utiliser cette classe ainsi :
 * MISLogUtils.warn("le titre", "le message a loguer");
 *
 * @see MISStringUtils#nvl(String)
 */
public class MISLogUtils {
    /**
     * The logger's category is MISLogUtils rather than the calling class, so log configuration for
     * this class governs every message sent through these helpers.
     */
    private static final Logger logger_ = Logger.getLogger(MISLogUtils.class);
    
    public static void warn(String message) {
        logger_.warn(MISStringUtils.nvl(message));
    }

    public static void warn(String title, String message) {
        // For example, title "Import" and message "fichier absent" are logged as "Import: fichier
        // absent".
        logger_.warn(MISStringUtils.nvl(title) + ": " + MISStringUtils.nvl(message));
    }

    public static void warn(Exception message) {
        // Only the message text is logged, not the stack trace; a null exception throws
        // NullPointerException before anything is logged.
        logger_.warn(message.getMessage());
    }

    public static void warnn(String title, Exception message) {
        // Callers must use this name, because there is no warn(String, Exception) overload.
        logger_.warn(MISStringUtils.nvl(title) + ": " + message.getMessage());
    }

    public static void info(String message) {
        logger_.info(MISStringUtils.nvl(message));
    }

    public static void info(String title, String message) {
        logger_.info(MISStringUtils.nvl(title) + ": " + MISStringUtils.nvl(message));
    }

    public static void info(Exception message) {
        logger_.info(message.getMessage());
    }

    public static void info(String title, Exception message) {
        // Exception text skips nvl, so a null getMessage() is concatenated as the word "null"
        // after the colon.
        logger_.info(MISStringUtils.nvl(title) + ": " + message.getMessage());
    }

    public static void debug(String message) {
        logger_.debug(MISStringUtils.nvl(message));
    }

    public static void debug(String title, String message) {
        logger_.debug(MISStringUtils.nvl(title) + ": " + MISStringUtils.nvl(message));
    }

    public static void debug(Exception message) {
        logger_.debug(message.getMessage());
    }

    public static void debug(String title, Exception message) {
        logger_.debug(MISStringUtils.nvl(title) + ": " + message.getMessage());
    }

    public static void error(String message) {
        logger_.error(MISStringUtils.nvl(message));
    }

    public static void error(String title, String message) {
        logger_.error(MISStringUtils.nvl(title) + ": " + MISStringUtils.nvl(message));
    }

    public static void error(Exception message) {
        // As in the other exception forms, the argument must be non-null and the stack trace is
        // not logged.
        logger_.error(message.getMessage());
    }

    public static void error(String title, Exception message) {
        logger_.error(MISStringUtils.nvl(title) + ": " + message.getMessage());
    }
}
