package com.synovia.mycartracks.component;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.m0_2;

@Deprecated
public abstract class AppCompatPreferenceActivity extends PreferenceActivity {
  public m0_2 delegate;

  @Override
  public final void addContentView(View view, ViewGroup.LayoutParams layoutParams) {
    getDelegate().a(view, layoutParams);
  }

  public final androidx.appcompat.app.w_2 getDelegate() {
    // Created on first use, so any method may call getDelegate() even before onCreate.
    if (delegate == null) {
      delegate = new m0_2(this, null, null, this);
    }

    return delegate;
  }

  public final androidx.appcompat.app.b_2 getSupportActionBar() {
    // The cast always holds because the delegate field is declared as m0_2.
    m0_2 nightMode = (m0_2) getDelegate();
    nightMode.E();
    return nightMode.G;
  }

  @Override
  @NonNull
  public final MenuInflater getMenuInflater() {
    m0_2 nightMode = (m0_2) getDelegate();
    // Built once and cached. Its context comes from the action bar when there is one.
    if (nightMode.H == null) {
      nightMode.E();
      androidx.appcompat.app.b_2 actionBar = nightMode.G;
      Context context;
      if (actionBar != null) context = actionBar.e();
      else context = nightMode.C;
      nightMode.H = new l.j_2(context);
    }

    return nightMode.H;
  }

  @Override
  public final void invalidateOptionsMenu() {
    getDelegate().c();
  }

  @Override
  public final void onConfigurationChanged(Configuration configuration) {
    super.onConfigurationChanged(configuration);
    getDelegate().f(configuration);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The delegate is called before super.onCreate(). onDestroy reaches it only after super.
    getDelegate().b();
    getDelegate().g();
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    getDelegate().h();
  }

  @Override
  public final void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    m0_2 append = (m0_2) getDelegate();
    append.z();
  }

  @Override
  public final void onPostResume() {
    // Paired with onStop(): true is passed here and false there, and only when an action bar
    // exists.
    super.onPostResume();
    m0_2 instance = (m0_2) getDelegate();
    instance.E();
    androidx.appcompat.app.b_2 actionBar = instance.G;
    if (actionBar != null) {
      actionBar.v(true);
    }
  }

  @Override
  public final void onStop() {
    super.onStop();
    m0_2 instance = (m0_2) getDelegate();
    instance.E();
    androidx.appcompat.app.b_2 actionBar = instance.G;
    if (actionBar != null) {
      actionBar.v(false);
    }
  }

  @Override
  public final void onTitleChanged(CharSequence title, int color) {
    super.onTitleChanged(title, color);
    getDelegate().n(title);
  }

  @Override
  public final void setContentView(int resId) {
    // All content-view overloads go to the delegate instead of PreferenceActivity's own window.
    getDelegate().k(resId);
  }

  @Override
  public void setContentView(View view) {
    getDelegate().l(view);
  }

  @Override
  public final void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
    getDelegate().m(view, layoutParams);
  }
}
