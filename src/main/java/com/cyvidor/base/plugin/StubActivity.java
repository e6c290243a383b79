/*
 * Host activity for a plugin screen. onCreate(Bundle) instantiates the plugin class by name,
 * points the plugin's delegate field back at this activity, and forwards onCreate to it. The other
 * lifecycle callbacks call their superclass and then only check that delegate is set. Reflection
 * failures log and finish the activity.
 */
package com.cyvidor.base.plugin;

import android.os.Bundle;
import android.os.PersistableBundle;

import app.base.ActivityContext;
import app.plugin.demo.DelegateActivity;

import java.util.Objects;

public class StubActivity
  extends ActivityContext
{
  public StubActivity() {}
  
  public DelegateActivity delegate;
  
  @Override
  public void onBackPressed()
  {
    // The plugin's delegate is this activity, so Back finishes this activity through the plugin's
    // reference.
    this.delegate.delegate.finish();
  }
  
  @Override
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    try
    {
      // Needs an accessible no-argument constructor. Only the three reflective exceptions are
      // caught; any other exception thrown here propagates.
      this.delegate = ((DelegateActivity)Class.forName("app.plugin.demo.PluginDemoActivity").newInstance());
      if (this.delegate != null)
      {
        this.delegate.delegate = this;
        this.delegate.onCreate(paramBundle);
      }
      return;
    }
    catch (ClassNotFoundException localException)
    {
      localException.printStackTrace();
      finish();
      return;
    }
    catch (IllegalAccessException localException)
    {
      localException.printStackTrace();
      finish();
      return;
    }
    catch (InstantiationException localException)
    {
      localException.printStackTrace();
      finish();
    }
  }
  
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    // Each of these callbacks throws NullPointerException when no delegate was set, for example
    // after the plugin class failed to load.
    Objects.requireNonNull(this.delegate);
  }
  
  @Override
  public void onPause()
  {
    super.onPause();
    Objects.requireNonNull(this.delegate);
  }
  
  @Override
  public void onRestart()
  {
    super.onRestart();
    Objects.requireNonNull(this.delegate);
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    Objects.requireNonNull(this.delegate);
  }
  
  @Override
  public void onStart()
  {
    super.onStart();
    Objects.requireNonNull(this.delegate);
  }
  
  @Override
  public void onStop()
  {
    super.onStop();
    Objects.requireNonNull(this.delegate);
  }
  
  @Override
  public void onCreate(Bundle paramBundle, PersistableBundle paramPersistableBundle)
  {
    super.onCreate(paramBundle, paramPersistableBundle);
    // Builds the plugin directly instead of by name and links it back, but does not forward
    // onCreate to it.
    DelegateActivity localDelegate = new app.plugin.demo.PluginDemoActivity();
    localDelegate.delegate = this;
    this.delegate = localDelegate;
  }
}
