/*
 * Two static checks: assertTrue throws AssertionError with the message when the condition is
 * false, and checkNotNull throws IllegalArgumentException on null and otherwise returns the value.
 */
package unnamed;

class Preconditions {
    public static void assertTrue(boolean condition, String message) {
        if(!condition) {
            throw new AssertionError(message);
        }
    }

    public static <T> T checkNotNull(T value, String valueUiName) {
        if (value == null) throw new IllegalArgumentException(valueUiName + " should not be null!");
        return value;
    }
}
