// Stand-in for Facebook's callback manager (Facebook sign-in is not rebuilt): the stand-in LoginManager opens
// no sign-in screen, so no activity result is ever Facebook's to hand on.
package unnamed;

import android.content.Intent;

public class CallbackManager {
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
