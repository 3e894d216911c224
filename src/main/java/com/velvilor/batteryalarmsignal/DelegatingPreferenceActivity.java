/*
 * Gives a framework PreferenceActivity AppCompat behavior by routing the support action bar, menu
 * inflater, content views and lifecycle events through one AppCompatDelegate. Subclasses call
 * setContentView and getSupportActionBar as usual, and the delegate builds the AppCompat decor
 * around their content. The delegate is created lazily on first use and then reused, so every
 * forwarded call reaches the same instance.
 */
package com.velvilor.batteryalarmsignal;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class DelegatingPreferenceActivity extends PreferenceActivity {
    private android.support.v7.app.AppCompatDelegate delegate;

    private android.support.v7.app.AppCompatDelegate getDelegate() {
        if (delegate == null) {
            // With a null callback, no support action mode start or finish events reach the
            // activity.
            delegate = android.support.v7.app.AppCompatDelegate.create(this, null);
        }
        return delegate;
    }

    public android.support.v7.app.ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }

    @Override
    public void addContentView(View v, ViewGroup.LayoutParams params) {
        getDelegate().addContentView(v, params);
    }

    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().getMenuInflater();
    }

    @Override
    public void invalidateOptionsMenu() {
        getDelegate().invalidateOptionsMenu();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // installViewFactory has to run before super.onCreate, so the delegate's inflater factory
        // is in place before any layout is inflated; the delegate's onCreate also runs before
        // super.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Tear-down, stop and post-create callbacks call super first and then the delegate.
        super.onDestroy();
        getDelegate().onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Forwards title changes so the delegate's action bar shows them.
        getDelegate().setTitle(title);
    }

    @Override
    public void setContentView(int id) {
        // Content goes through the delegate rather than the framework window, so it sits inside
        // the AppCompat layout beneath the support action bar.
        getDelegate().setContentView(id);
    }

    @Override
    public void setContentView(View v) {
        getDelegate().setContentView(v);
    }

    @Override
    public void setContentView(View v, ViewGroup.LayoutParams params) {
        getDelegate().setContentView(v, params);
    }
}
