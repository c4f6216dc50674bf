/*
 * Pairs an ErrorCode with a message for the error callbacks; both fields are set only by the
 * constructor.
 */
package com.valvozo.android;

public class ColorTvError {

    private ErrorCode errorCode;
    private String errorMessage;

    public ColorTvError(ErrorCode errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public enum ErrorCode {
        NO_ADS(1),
        NETWORK_ERROR(2),
        INVALID_REQUEST(3),
        INTERNAL_SERVER_ERROR(4),
        INTERNAL_SDK_ERROR(5),
        ;

        private int code;

        ErrorCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Scans values() in a loop, so fromCode(2) returns NETWORK_ERROR. Any code outside 1 to 5
         * returns null rather than throwing, so callers must check for null.
         */
        public static ErrorCode fromCode(int code) {
            for (ErrorCode error : values()) {
                if (error.getCode() == code) return error;
            }

            return null;
        }
    }
}
