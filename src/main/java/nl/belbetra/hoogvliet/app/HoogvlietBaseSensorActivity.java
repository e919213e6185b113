/*
 * Opens a random recipe when the phone is shaken. onResume starts a low-priority thread that
 * registers an accelerometer listener. Each reading's magnitude is compared with the previous one,
 * and the change is handed to RecipesShakerUtils. A positive recipe id plays a sound and opens
 * HoogvlietRecipeDetailsActivity. onPause ends the thread and unregisters the listener, so shakes
 * are handled only while the activity is resumed.
 */
package nl.belbetra.hoogvliet.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import nl.belbetra.hoogvliet.app.Recipes.HoogvlietRecipeDetailsActivity;
import nl.belbetra.hoogvliet.utils.ApplicationUtils;
import nl.belbetra.hoogvliet.utils.RecipesShakerUtils;

public class HoogvlietBaseSensorActivity extends Activity {

  protected float m_fAccelCurrent = 0.0f; //The current G-force
  protected float m_fAccelLast    = 0.0f; //The last G-force
  
  protected SensorManager    m_objSensorManager = null; 
  protected Sensor           m_objAccelerometer = null; 
  protected SensorEventListener m_lstnSensorEventHandler = null;
  
  private BackgroundEventsListener  m_thrdBackground = null;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    
    // Resetting to zero makes the first reading after resume only a baseline, because
    // processSensorEvent skips the comparison while the last value is zero.
    m_fAccelCurrent = 0.0f;
    
    // At most one listener thread exists between a resume and the next pause.
    if (null == m_thrdBackground) {
      m_thrdBackground = new BackgroundEventsListener();
      m_thrdBackground.setPriority(Thread.MIN_PRIORITY);
      m_thrdBackground.start();
    }
  }
  
  @Override
  protected void onPause() {
    // quit background thread
    if (null != m_thrdBackground) m_thrdBackground.terminate();
    // Clearing the field lets the next onResume start a fresh thread.
    m_thrdBackground = null;
    
    super.onPause();
  }
  
  public void processSensorEvent(SensorEvent event) {
    float x = event.values[0];
    float y = event.values[1];
    float z = event.values[2];
    
    m_fAccelLast = m_fAccelCurrent;// We save the last G-force before we update
    // This is the magnitude of the acceleration vector in m/s². At rest it is about 9.8 from
    // gravity, so a reading of 15 after a resting one gives a delta of about 5.2.
    m_fAccelCurrent = (float)Math.sqrt((x * x + y * y + z * z)); // We calculate the new G-force
    
    if (m_fAccelLast != 0) {
      float fDelta = Math.abs(m_fAccelCurrent - m_fAccelLast);
      long uRandomRecipeId = RecipesShakerUtils.getRandomRecipeIdForSensorDelta(fDelta);
      // Only a positive id triggers the sound and the recipe screen.
      if (0 < uRandomRecipeId) {
        MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.shake);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
          public void onCompletion(MediaPlayer mp) {
            mp.release();
          }
        });
        mp.start();
        
        // Show the recipe at random 
        Intent showRecipeDetails = new Intent(this, HoogvlietRecipeDetailsActivity.class);
        long[] lstRecipeIds = {uRandomRecipeId};
        // The details screen gets a one-element recipe list with position 0.
        showRecipeDetails.putExtra("current_recipe_order_No", 0);
        showRecipeDetails.putExtra("recipes_list", lstRecipeIds);
        startActivity(showRecipeDetails);
      }
    }
  }

  private class BackgroundEventsListener extends Thread {
    @Override
    public void run() {
      Looper.prepare();
      
      // The sensor manager and accelerometer are looked up once and reused on later resumes.
      if (null == m_objSensorManager) {
        m_objSensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE); 
        m_objAccelerometer = m_objSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
      }
      
      m_lstnSensorEventHandler = new SensorEventListener() {  
        public void onAccuracyChanged(Sensor sensor, int accuracy) {}
  
        public void onSensorChanged(SensorEvent event) {
          processSensorEvent(event);
        }
      };
      
      // run returns right after this call, but the registration outlives the thread until
      // terminate unregisters it.
      m_objSensorManager.registerListener(m_lstnSensorEventHandler, m_objAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }
    
    /**
     * Unregistering the listener is what stops shake handling. It first waits for run() to
     * register it, so a pause right after resume removes that listener too.
     */
    public void terminate() {
      try {
        join();
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
      if (null != m_objSensorManager) 
        m_objSensorManager.unregisterListener(m_lstnSensorEventHandler);
      
      this.interrupt();
    }
  }

  public void onClickHomeButton(View view) {
    ApplicationUtils.goToHomeScreen(HoogvlietBaseSensorActivity.this, HoogvlietBaseSensorActivity.this);
  }
  
}
