package app.core;

/**
 * Checked exception for engine errors; the no-argument form uses a fixed message.
 */
public class TycheException extends Exception {

	/**
	 * generated serialVersionUID.
	 */
	public static final long serialVersionUID = -5978220347938749999L;

	/**
	 * default constructor.
	 */
	public TycheException() {
		super("Tyche exception!");
	}
	
	/**
	 * constructor with message.
	 * @param message the message
	 */
	public TycheException(String message) {
		super(message);
	}
}
