package fr.bridavo.businessvalidator;

/**
 * Exception thrown when the invocation of a checker fails.
 */
public class CheckerInvocationFailedException extends RuntimeException {

	private static final long serialVersionUID = -7704007946072899521L;

	/** Creates a new instance of CheckerInvocationFailedException */
	public CheckerInvocationFailedException() {
		super();
	}

	/**
	 * Constructor
	 * 
	 * @param message
	 *            the message associated to this exception
	 * @param cause
	 *            the cause
	 */
	public CheckerInvocationFailedException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Constructor
	 * 
	 * @param message
	 *            the message associated to this exception
	 */
	public CheckerInvocationFailedException(String message) {
		super(message);
	}

	/**
	 * Constructor
	 * 
	 * @param cause
	 *            the cause
	 */
	public CheckerInvocationFailedException(Throwable cause) {
		super(cause);
	}
}
