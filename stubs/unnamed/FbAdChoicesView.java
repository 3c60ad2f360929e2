// Stand-in for Facebook Audience Network's AdChoices badge (the ad network is not rebuilt): an empty view.
package unnamed;

import android.content.Context;
import android.view.View;

public class FbAdChoicesView extends View {
    public FbAdChoicesView(Context context, FbNativeAd ad, boolean expandable) {
        super(context);
    }
}
