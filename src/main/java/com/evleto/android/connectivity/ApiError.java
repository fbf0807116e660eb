package com.evleto.android.connectivity;

/**
 * An error the platform answered a request with.
 */
public class ApiError extends Exception {

    /**
     * The kinds of error, each with the HTTP status the platform answers it with.
     */
    public enum ErrorType {
        INVALID_REQUEST(400),
        DENIED(403),
        NOT_FOUND(404),
        STALE_DATA(409),
        SERVER(500);

        private final int code;

        ErrorType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * The type answered with that HTTP status; SERVER for any status not listed.
         */
        public static ErrorType fromCode(int status) {
            for (ErrorType type : values()) {
                if (type.code == status) {
                    return type;
                }
            }
            return SERVER;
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
