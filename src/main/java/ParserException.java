/*
 * Builds one message from optional text, the parser position and a cause, and prints the cause's
 * trace after its own message.
 */
import org.xmlpull.v1.XmlPullParser;

/**
 * Parse failure with an optional position and nested cause.
 */
public final class ParserException extends Exception {
    private Throwable cause;

    public ParserException(String message, XmlPullParser location, Throwable cause) {
        // With message "bad tag", no location and no cause, the message is "bad tag ".
        super((message == null ? "" : message + " ")
                        + (location == null ? "" : "(position:" + location.getPositionDescription() + ") ")
                        + (cause == null ? "" : "caused by: " + cause));

        this.cause = cause;
    }

    public final void printStackTrace() {
        if (cause == null) {
            super.printStackTrace();
        } else {
            // Locking System.err keeps the header and nested trace together.
            synchronized (System.err) {
                System.err.println(super.getMessage() + "; nested exception is:");

                cause.printStackTrace();
            }
        }
    }

}
