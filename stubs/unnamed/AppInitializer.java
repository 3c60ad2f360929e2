// Stand-in for an outside start-up initializer that the Application calls and no file describes: it sets up nothing.
package unnamed;

import android.content.Context;

public class AppInitializer {
    public static AppInitializer with(Context context) {
        return new AppInitializer();
    }

    public void initialize() {
    }
}
