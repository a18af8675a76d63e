package fr.bridavo.doalerter.core;

/**
 * Base exception for DOA
 *
 */
public class DOAException extends RuntimeException {

    /**
     * Changing this value stops earlier serialized instances from deserializing.
     */
    private static final long serialVersionUID = 455241606814205027L;

    /**
     * COnstructor
     */
    public DOAException() {
        // Unchecked, so reflection and XML loading failures can propagate without throws clauses.
        super();
    }

    /**
     * Constructor
     * @param message some message
     * @param cause the root cause
     */
    public DOAException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * COnstructor
     * @param message some message
     */
    public DOAException(String message) {
        super(message);
    }

    /**
     * COnstructor
     * @param cause the root cause
     */
    public DOAException(Throwable cause) {
        super(cause);
    }

}
