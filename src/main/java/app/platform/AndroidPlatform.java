/*
 * Engine module for the Android platform that opens SharedPreferences by id in private mode (0);
 * resume, pause and event dispatch do nothing.
 */
package app.platform;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.Engine;
import app.core.EngineModule;
import app.core.Label;

public class AndroidPlatform extends EngineModule {
  public AndroidPlatform (Context context, Engine app) {
    super(context, app);
  }

  public SharedPreferences openPreferences (String id) {
    return context.getSharedPreferences(id, 0);
  }

  @Override
  public void onResume () {}

  @Override
  public void onPause () {}

  @Override
  public void dispatch (Label event) {}
}
