// Stand-in for the cross-promotion button (a promotion service, not rebuilt): there is no offer, so the button is
// hidden and opening it does nothing.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class PromoHelper {
    public static PromoData setupPromoButton(Context context, String folder, TextView text, ImageView image, int index) {
        text.setVisibility(View.GONE);
        image.setVisibility(View.GONE);
        return new PromoData();
    }

    public static void openPromo(PromoData promo, Activity activity) {
    }
}
