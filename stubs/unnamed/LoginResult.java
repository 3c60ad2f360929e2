// Stand-in for Facebook's login result (Facebook sign-in is not rebuilt): the app reads nothing from it.
package unnamed;

public class LoginResult {
}
