/*
 * Runs a framework PreferenceActivity's content views, menus, title and lifecycle through an
 * AppCompatDelegate, so the activity gets the support ActionBar and AppCompat view inflation. Each
 * override forwards to the lazily created delegate. The lifecycle methods call the delegate before
 * or after the framework as it requires.
 */
package com.synovia.mycartracks.component;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;

@Deprecated
public abstract class AppCompatPreferenceActivity extends PreferenceActivity {
  public AppCompatDelegate delegate;

  @Override
  public final void addContentView(View view, ViewGroup.LayoutParams layoutParams) {
    getDelegate().addContentView(view, layoutParams);
  }

  /**
   * Created on first use with no callback and reused for the life of the activity; every override
   * reaches the delegate through here.
   */
  public final AppCompatDelegate getDelegate() {
    if (delegate == null) {
      delegate = AppCompatDelegate.create(this, null);
    }

    return delegate;
  }

  public final ActionBar getSupportActionBar() {
    return getDelegate().getSupportActionBar();
  }

  @Override
  @NonNull
  public final MenuInflater getMenuInflater() {
    // Built once and cached by the delegate. Its context comes from the action bar when there is
    // one.
    return getDelegate().getMenuInflater();
  }

  @Override
  public final void invalidateOptionsMenu() {
    getDelegate().invalidateOptionsMenu();
  }

  @Override
  public final void onConfigurationChanged(Configuration configuration) {
    super.onConfigurationChanged(configuration);
    getDelegate().onConfigurationChanged(configuration);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The view factory and the delegate must be set up before super.onCreate, so that views
    // inflated from then on go through AppCompat.
    getDelegate().installViewFactory();
    getDelegate().onCreate(savedInstanceState);
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onDestroy() {
    // The framework teardown runs first and the delegate's runs last.
    super.onDestroy();
    getDelegate().onDestroy();
  }

  @Override
  public final void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    getDelegate().onPostCreate(savedInstanceState);
  }

  @Override
  public final void onPostResume() {
    // The support action bar animates showing and hiding while the activity is resumed, and onStop
    // turns this off again. With no action bar, both steps are skipped.
    super.onPostResume();
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setShowHideAnimationEnabled(true);
    }
  }

  @Override
  public final void onStop() {
    super.onStop();
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setShowHideAnimationEnabled(false);
    }
  }

  @Override
  public final void onTitleChanged(CharSequence title, int color) {
    super.onTitleChanged(title, color);
    // Keeps the delegate's action bar title in step with the activity title.
    getDelegate().setTitle(title);
  }

  @Override
  public final void setContentView(int resId) {
    getDelegate().setContentView(resId);
  }

  /**
   * Unlike the other setContentView overloads this one is not final, so subclasses may override
   * it.
   */
  @Override
  public void setContentView(View view) {
    getDelegate().setContentView(view);
  }

  @Override
  public final void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
    getDelegate().setContentView(view, layoutParams);
  }
}
