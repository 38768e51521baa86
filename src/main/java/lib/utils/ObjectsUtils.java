/*
 * A static null-check helper. requireNonNull returns its argument, so a check and an assignment
 * fit in one expression.
 */
package lib.utils;

public final class ObjectsUtils {

    private ObjectsUtils() {
        throw new UnsupportedOperationException("Don't init me");
    }

    /**
     * Returns obj, or throws NullPointerException with the message when it is null.
     */
    public static <T> T requireNonNull(T obj, String message) {
        if (obj == null) {
            throw new NullPointerException(message);
        }
        return obj;
    }
}
