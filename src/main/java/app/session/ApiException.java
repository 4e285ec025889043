/*
 * A checked exception that carries an ErrorCode naming the failure category, with an optional
 * message for details.
 */
package app.session;

public class ApiException extends Exception {
	
	public enum ErrorCode {
		INTERNAL_ERROR,
		NO_CONNECTIVITY,
		SIGNED_OFFLINE,
		NETWORK_ERROR,
		CONNECTION_TIMEOUT,
		SSL_ERROR,
		SSL_INVALID_PUBLIC_KEY,
		PASSPHRASE_REQUIRED,
		UNKNOWN_HOST,
		INVALID_USER_OR_PASSWORD,
		TOO_MANY_TRIES,
		MALFORMED_SERVER_RESPONSE,
		FILE_NOT_FOUND,
		PERMISSION_DENIED,
		CANT_WRITE_TO_LOCAL_FILE_SYSTEM,
		SESSION_CREATION_FAILED,
		CREATE_SERVER_FAILED,
		FETCH_FOLDER_ERROR,
		UPLOAD_ERROR,
		INVALID_CREDENTIALS,
		NOT_ENOUGH_STORAGE_SPACE,
		FILE_WITH_THE_SAME_NAME_EXIST,
		CANCELED,
		FAILED_GENERATE_ENCRYPTION_KEY,
		RESPONSE_TOO_LATE_PLEASE_IGNORE,
		FAILED_SET_PIN_CODE,
		NETWORK_ON_MAIN_THREAD,
		USER_PASSWORD_REQUIRED,
		NOT_ENOUGH_QUOTA,
		EXPIRATION_DATE_INVALID,
		DOWNLOAD_CANCELED,
		SERVER_TEMP_DOWN
	}

	private ErrorCode errorCode;
	private String message;

	/**
	 * The message stays null, so getErrorMessage returns null for exceptions built this way.
	 */
	public ApiException(ErrorCode errorCode) {
		this.errorCode = errorCode;
	}

	public ApiException(ErrorCode errorCode, String errorMessage) {

		this.errorCode = errorCode;
		message = errorMessage;
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}

	/**
	 * Returns the text passed to the two-argument constructor. Throwable.getMessage is separate
	 * and stays null, because no message is handed to the superclass.
	 */
	public String getErrorMessage() {
		return message;
	}
}
