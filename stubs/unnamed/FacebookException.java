// Stand-in for Facebook's error type (Facebook sign-in and sharing are not rebuilt).
package unnamed;

public class FacebookException extends RuntimeException {
}
