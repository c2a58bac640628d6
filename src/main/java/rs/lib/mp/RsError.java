package rs.lib.mp;

/**
 * An error a task ends with: an id, a message for the user and optional details.
 */
public class RsError {
    private final String id;
    private final String message;
    private final String details;

    public RsError(String id, String message) {
        this(id, message, null);
    }

    public RsError(String id, String message, String details) {
        this.id = id;
        this.message = message;
        this.details = details;
    }

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getDetails() {
        return details;
    }

    @Override
    public String toString() {
        return "RsError(" + id + ", " + message + (details != null ? ", " + details : "") + ")";
    }
}
