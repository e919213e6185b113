/*
 * Shows a splash screen that turns logging off and hands the display metrics to DisplayManager,
 * then after 2.5 seconds opens the home activity and closes itself.
 */
package nl.belbetra.hoogvliet.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;

import nl.belbetra.hoogvliet.utils.DisplayManager;
import nl.belbetra.hoogvliet.utils.LogUtils;

public class HooglivetSplashActivity extends Activity 
{
  @Override
  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState); 
      setContentView(R.layout.splash);
      
      LogUtils.setLogEnabled(false);
      
      DisplayMetrics objPhoneDisplayMetrics = new DisplayMetrics();
      getWindowManager().getDefaultDisplay().getMetrics(objPhoneDisplayMetrics);
      
      DisplayManager.setScreenParams(objPhoneDisplayMetrics);
      
      // Show the splash screen for 2.5 sec then redirecting
      new CountDownTimer(2500, 500) {
        public void onTick(long millisUntilFinished) {}
        
        public void onFinish() { 
          Intent intent = new Intent(
                HooglivetSplashActivity.this,
                HoogvlietHomeActivity.class
            );
            // If the home activity is already in the task, CLEAR_TOP removes the activities above
            // it, and SINGLE_TOP delivers the intent to that instance instead of creating another.
            intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | 
                             Intent.FLAG_ACTIVITY_SINGLE_TOP); 
            
            startActivity(intent);
            // Finishing removes the splash from the back stack, so Back from home does not return
            // here.
            finish();
        }
      }.start();
      
      new CountDownTimer(500, 500) {
        public void onTick(long millisUntilFinished) {}
        
        public void onFinish() { }
      }.start();
  }
}
