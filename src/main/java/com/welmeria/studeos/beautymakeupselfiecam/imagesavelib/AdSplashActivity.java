/*
 * Shows a full-screen splash layout with no title bar, then closes itself after a delay read from
 * AdSettings; back presses do nothing meanwhile.
 */
package com.welmeria.studeos.beautymakeupselfiecam.imagesavelib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.welmeria.studeos.beautymakeupselfiecam.R;

import unnamed.AdSettings;

public class AdSplashActivity extends Activity {
  @Override
  public void onCreate(Bundle bundle){
    // Window features must be requested before setContentView, so this step comes first.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    super.onCreate(bundle);
    setContentView(R.layout.interstitial_splash_screen);
    new Handler().postDelayed(new FinishTask(), delayMillis);
  }

  // Back is ignored while the splash screen is shown.
  @Override
  public void onBackPressed() {
  }

  int delayMillis = AdSettings.splashDelayMillis;

  class FinishTask implements Runnable{
    @Override
    public void run(){
        // Runs on the main thread, because the Handler created in onCreate uses that thread's
        // looper.
        finish();
    }
  }
}
