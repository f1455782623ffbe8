/*
 * Declares the callback contract a listener implements to receive an Android Activity's lifecycle,
 * result, permission, new-intent and configuration events. Implementers either satisfy the
 * interface directly or extend the nested adapter, whose methods all do nothing. The outer class
 * is final, holds no state and only groups the two types.
 */
package com.milavia.sdk.base.lifecycle;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public final class FunLifecycle {

    /**
     * A direct implementer must supply all eleven methods, so adding a method here breaks every
     * direct implementer but not subclasses of LifecycleCallback.
     */
    public interface ILifecycleCallback{

        /**
         * onCreated，回传Activity的Bundle，Bundle可能为null
         * @param savedInstanceState，Activity回传的Bundle
         */
        void onCreated(Bundle savedInstanceState);

        /**
         * onResume
         */
        void onResumed();

        /**
         * onPause
         */
        void onPaused();

        /**
         * onDestroy
         */
        void onDestroyed();

        /**
         * onRestart
         */
        void onRestarted();

        /**
         * onStart
         */
        void onStarted();

        /**
         * onStop
         */
        void onStopped();

        /**
         * onActivityResult
         */
        void onActivityResult(int requestCode, int resultCode, Intent data);

        /**
         * onRequestPermissionsResult
         */
        void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults);

        /**
         * onNewIntent
         *
         * @param newIntent the new intent
         */
        void onNewIntent(Intent newIntent);

        /**
         * onConfigurationChanged
         *
         * @param newConfig the new configuration
         */
        void onConfigurationChanged(Configuration newConfig);
    }

    /**
     * Every override below is empty, so a subclass overrides only the events it cares about; being
     * static, it can be created without an outer FunLifecycle instance.
     */
    @SuppressWarnings("unused")
    public static class LifecycleCallback implements ILifecycleCallback{

        @Override
        public void onCreated(Bundle savedInstanceState) {

        }

        @Override
        public void onResumed() {

        }

        @Override
        public void onPaused() {

        }

        @Override
        public void onDestroyed() {

        }

        @Override
        public void onRestarted() {

        }

        @Override
        public void onStarted() {

        }

        @Override
        public void onStopped() {

        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {

        }

        @Override
        public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {

        }

        @Override
        public void onNewIntent(Intent newIntent) {

        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {

        }
    }
}
