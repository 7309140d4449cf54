package ipa.object;

/**
 * The status ("ok" or "fail") and message that every API answer carries.
 */
public class Response {

    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
