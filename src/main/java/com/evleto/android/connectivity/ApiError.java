package com.evleto.android.connectivity;

/**
 * An error the platform answered a request with.
 */
public class ApiError extends Exception {

    /**
     * The kinds of error, each with the HTTP status the platform answers it with.
     */
    public enum ErrorType {
        STALE_DATA(409);

        private final int code;

        ErrorType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    private final ErrorType errorType;

    public ApiError(ErrorType errorType, String message) {
        super(message);
        this.errorType = errorType;
    }

    public ErrorType getErrorType() {
        return errorType;
    }
}
