/*
 * Turns a Context provider into MyPreferences: get() asks for the Context each time and hands it
 * to the constructor, so the object is complete on return with no fields injected afterwards.
 */
package io.fendarex.hodler.data;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a new MyPreferences from the provided Context on every get.
 */
public final class MyPreferences_Factory implements Factory<MyPreferences> {
  private final Provider<Context> contextProvider;

  public MyPreferences_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public MyPreferences get() {
    return new MyPreferences(contextProvider.get());
  }

  public static Factory<MyPreferences> create(Provider<Context> contextProvider) {
    return new MyPreferences_Factory(contextProvider);
  }
}
