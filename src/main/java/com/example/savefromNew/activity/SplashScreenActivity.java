/*
 * Shows the splash layout, then reads Firebase Remote Config and sends the user on to a
 * forced-update screen, onboarding or MainActivity. onCreate first resets two event flags, then
 * starts an asynchronous fetch. When the fetch succeeds, the fetched values are copied into
 * preferences before navigating. Whether the fetch succeeds or fails, navigation is posted one
 * second later. The paused and pendingMainNavigation flags let a navigation that fires while the
 * activity is in the background wait until onResume. A dynamic-link lookup runs alongside the
 * fetch and only marks the user as activated.
 */
package com.example.savefromNew.activity;

import app.data.settings.PrefKeys;
import app.util.FileUtils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.savefromNew.App;
import com.example.savefromNew.R;
import com.example.savefromNew.activity.onboarding.OnboardingActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class SplashScreenActivity extends AppCompatActivity {

  public ImageView logoView;
  public int logoClickCount;
  public SharedPreferences eventPrefs;
  public SharedPreferences.Editor prefsEditor;
  public FirebaseRemoteConfig remoteConfig;
  /**
   * Set when the delayed navigation fires while the activity is paused; onResume reads it and
   * navigates at that point.
   */
  public boolean pendingMainNavigation;
  /**
   * True between onPause and onResume, so delayed callbacks can tell whether the activity is
   * visible.
   */
  public boolean paused;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_splash_screen);
    logoView = findViewById(R.id.image_view_logo);
    eventPrefs = getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE);
    prefsEditor = eventPrefs.edit();
    prefsEditor.putBoolean("visit_website", false);
    // start_tab is set to 1 before the fetch and is overwritten only if the fetch succeeds. Both
    // puts go out in this single apply.
    prefsEditor.putInt("start_tab", 1).apply();
    logoClickCount = 0;
    // tapping the logo more than twice turns on the analytic logs
    logoView.setOnClickListener(view -> {
      ++logoClickCount;
      // The third tap is the first that sets the flag, and every later tap writes it again.
      if (logoClickCount > 2) {
        FileUtils.putBoolean(eventPrefs, "shared_prefs_show_analytic_logs", true);
      }
    });
    remoteConfig = FirebaseRemoteConfig.getInstance();
    FirebaseRemoteConfigSettings remoteConfigSettings = new FirebaseRemoteConfigSettings.Builder()
      .setDeveloperModeEnabled(true)
      .build();
    remoteConfig.setConfigSettings(remoteConfigSettings);
    remoteConfig.setDefaults(R.xml.remote_config_defaults);
    // The fetch is asynchronous, and the listener is bound to the main thread, so the Handlers and
    // startActivity calls inside it run on the UI thread.
    Task<Void> fetchTask = remoteConfig.fetch();

    fetchTask.addOnCompleteListener(TaskExecutors.MAIN_THREAD, task -> {
      if (task.isSuccessful()) {
        // Fetched values become active here, so the getString, getBoolean and getLong reads below
        // see them instead of the XML defaults.
        remoteConfig.activateFetched();
        prefsEditor = eventPrefs.edit();
        // Integer.parseInt throws NumberFormatException unless the remote start_tab is a decimal
        // integer.
        prefsEditor.putInt("start_tab", Integer.parseInt(remoteConfig.getString("start_tab"))).apply();
        // Every putRemoteString call below writes into this one editor. The writes take effect
        // through the applies that follow.
        SharedPreferences.Editor editor = FileUtils.getEditor(App.appSettings.context, "prefs", "editor");
        FileUtils.putRemoteString(remoteConfig, "twitter", editor, PrefKeys.TWITTER.key);
        FileUtils.putRemoteString(remoteConfig, "tiktok", editor, PrefKeys.TIKTOK.key);
        FileUtils.putRemoteString(remoteConfig, "vimeo", editor, PrefKeys.VIMEO.key);
        FileUtils.putRemoteString(remoteConfig, "soundcloud", editor, PrefKeys.SOUNDCLOUD.key);
        FileUtils.putRemoteString(remoteConfig, "instagram", editor, PrefKeys.INSTAGRAM.key);
        FileUtils.putRemoteString(remoteConfig, "fb", editor, PrefKeys.FB.key);
        FileUtils.putRemoteString(remoteConfig, "ok", editor, PrefKeys.OK.key);
        FileUtils.putRemoteString(remoteConfig, "vk_cis", editor, PrefKeys.VK.key);
        FileUtils.putRemoteString(remoteConfig, "fb_cis", editor, PrefKeys.FB_CIS.key);
        FileUtils.putRemoteString(remoteConfig, "instagram_cis", editor, PrefKeys.INSTAGRAM_CIS.key);
        FileUtils.putRemoteString(remoteConfig, "vimeo_cis", editor, PrefKeys.VIMEO_CIS.key);
        FileUtils.putRemoteString(remoteConfig, "soundcloud_cis", editor, PrefKeys.SOUNDCLOUD_CIS.key);
        editor.putBoolean(PrefKeys.SMARTLOOK.key, remoteConfig.getBoolean("enable_smartlook")).apply();
        editor.apply();
        // a remote value above 50 forces the user to update
        if (remoteConfig.getLong("savefrom_force_update") > 50L) {
          App.updateUrl = remoteConfig.getString("savefrom_update_url");
          startActivity(new Intent(SplashScreenActivity.this, ForceUpdateActivity.class));
          finish();
        } else {
          // A Handler built with no Looper uses the current thread's Looper, which is the main
          // thread because of MAIN_THREAD above.
          new Handler().postDelayed(() -> {
            // Navigating while in the background is avoided: the flag is set and onResume finishes
            // the job.
            if (paused) {
              pendingMainNavigation = true;
              return;
            }
            startActivity(new Intent(SplashScreenActivity.this, startScreen()));
            finish();
          }, 1000);
        }
      } else {
        // If the fetch fails, start_tab stays at 1, the "prefs" values are left as they were and
        // the force-update check is skipped, but navigation follows the same one-second path.
        new Handler().postDelayed(() -> {
          if (paused) {
            pendingMainNavigation = true;
            return;
          }
          startActivity(new Intent(SplashScreenActivity.this, startScreen()));
          finish();
        }, 1000);
      }
    });
    // This lookup is independent of the fetch, and its result can arrive before or after
    // navigation.
    FirebaseDynamicLinks.getInstance()
      .getDynamicLink(getIntent())
      .addOnSuccessListener(SplashScreenActivity.this, pendingDynamicLinkData -> {
        // The data is null when the launching intent carries no dynamic link.
        if (pendingDynamicLinkData != null) {
          SharedPreferences.Editor editor = FileUtils.getEditor(App.appSettings.context, "prefs", "editor");
          editor.putBoolean(PrefKeys.ACTIVATED_USER.key, true);
          editor.apply();
        }
      });
  }

  @Override
  public void onPause() {
    super.onPause();
    paused = true;
  }

  @Override
  public void onResume() {
    super.onResume();
    paused = false;
    // startScreen is evaluated here, at resume time, not when the delay fired.
    if (pendingMainNavigation) {
      startActivity(new Intent(SplashScreenActivity.this, startScreen()));
      finish();
    }
  }

  /**
   * Until onboarding has been shown once, it comes first; it opens MainActivity itself.
   */
  private Class<?> startScreen() {
    // A missing key reads as false, so a fresh install goes to OnboardingActivity.
    return App.appSettings.preferences.getBoolean(PrefKeys.ONBOARDING_IS_SHOWN.key, false) ? MainActivity.class : OnboardingActivity.class;
  }
}
