/*
 * Opens a random recipe when the phone is shaken, for list screens. onResume starts a low-priority
 * thread that registers an accelerometer listener, and each reading's change in magnitude goes to
 * RecipesShakerUtils. A positive recipe id plays a sound and opens HoogvlietRecipeDetailsActivity
 * with that single recipe. onPause waits for the thread and unregisters the listener.
 */
package nl.belbetra.hoogvliet.app;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.view.View;

import nl.belbetra.hoogvliet.app.Recipes.HoogvlietRecipeDetailsActivity;
import nl.belbetra.hoogvliet.utils.ApplicationUtils;
import nl.belbetra.hoogvliet.utils.RecipesShakerUtils;

public class HoogvlietBaseSensorListActivity extends ListActivity {

  protected float m_fAccelCurrent = 0.0f; //The current G-force
  protected float m_fAccelLast    = 0.0f; //The last G-force
  
  protected SensorManager    m_objSensorManager = null; 
  protected Sensor           m_objAccelerometer = null; 
  protected SensorEventListener m_lstnSensorEventHandler = null;
  
  private BackgroundEventsListener  m_thrdBackground = null;
  
  @Override
  protected void onResume() {
    super.onResume();
    
    // Zero marks the next reading as a baseline, since the comparison is skipped while the last
    // value is zero, so a value left from before the pause does not count as a shake.
    m_fAccelCurrent = 0.0f;
    
    // Only one listener thread is started per resume.
    if (null == m_thrdBackground) {
      m_thrdBackground = new BackgroundEventsListener();
      m_thrdBackground.setPriority(Thread.MIN_PRIORITY);
      m_thrdBackground.start();
    }
  }
  
  /**
   * onPause relies on onResume having created the listener thread, because the thread is used
   * without a null check. The field is then cleared so the next resume starts a new thread.
   */
  @Override
  protected void onPause() {
    // quit background thread
    m_thrdBackground.terminate();
    m_thrdBackground = null;
    
    super.onPause();
  }
  
  public void processSensorEvent(SensorEvent event) {
    float x = event.values[0];
    float y = event.values[1];
    float z = event.values[2];
    
    m_fAccelLast = m_fAccelCurrent;// We save the last G-force before we update
    // This is the acceleration magnitude in m/s²; at rest it is near 9.8, so a jump to 12 gives a
    // delta of about 2.2.
    m_fAccelCurrent = (float)Math.sqrt((x * x + y * y + z * z)); // We calculate the new G-force
    
    if (m_fAccelLast != 0) {
      float fDelta = Math.abs(m_fAccelCurrent - m_fAccelLast);
      long uRandomRecipeId = RecipesShakerUtils.getRandomRecipeIdForSensorDelta(fDelta);
      // Only a positive id plays the shake sound and opens the recipe.
      if (0 < uRandomRecipeId) {
        MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.shake);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
          public void onCompletion(MediaPlayer mp) {
            // Each player releases itself when playback ends.
            mp.release();
          }
        });
        mp.start();
        
        // Show the recipe at random 
        Intent showRecipeDetails = new Intent(this, HoogvlietRecipeDetailsActivity.class);
        long[] lstRecipeIds = {uRandomRecipeId};
        showRecipeDetails.putExtra("current_recipe_order_No", 0);
        showRecipeDetails.putExtra("recipes_list", lstRecipeIds);
        startActivity(showRecipeDetails);
      }
    }
  }

  private class BackgroundEventsListener extends Thread {
    @Override
    public void run() {
      // The sensor manager and accelerometer are looked up once and kept for later resumes.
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
      
      // The registration outlives this short thread until terminate unregisters it.
      m_objSensorManager.registerListener(m_lstnSensorEventHandler, m_objAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }
    
    public void terminate() {
      // Waits for run() to register its listener, so a pause right after resume removes it too.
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
    ApplicationUtils.goToHomeScreen(HoogvlietBaseSensorListActivity.this, HoogvlietBaseSensorListActivity.this);
  }
  
}
