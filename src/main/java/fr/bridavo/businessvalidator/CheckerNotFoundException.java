package fr.bridavo.businessvalidator;

/**
 * Exception thrown when a checker is not found.
 */
public class CheckerNotFoundException extends RuntimeException {

	private static final long serialVersionUID = -5141569338102239042L;

	/** Creates a new instance of CheckerNotFoundException */
	public CheckerNotFoundException() {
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
	public CheckerNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Constructor
	 * 
	 * @param message
	 *            the message associated to this exception
	 */
	public CheckerNotFoundException(String message) {
		super(message);
	}

	/**
	 * Constructor
	 * 
	 * @param cause
	 *            the cause
	 */
	public CheckerNotFoundException(Throwable cause) {
		super(cause);
	}

}
