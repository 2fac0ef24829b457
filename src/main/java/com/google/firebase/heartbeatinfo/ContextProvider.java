/*
 * Supplies the HeartBeatInfoStorage for a given Context on demand, so the storage lookup happens
 * when get is called rather than at construction.
 */
package com.google.firebase.heartbeatinfo;

import android.content.Context;

import com.google.firebase.inject.Provider;

final class ContextProvider implements Provider {
  private final Context context;

  private ContextProvider(Context context) {
    this.context = context;
  }

  public static Provider create(Context context) {
    return new ContextProvider(context);
  }

  @Override
  public Object get() {
    // Each call goes back to HeartBeatInfoStorage.getInstance; any caching comes from the Lazy
    // wrapper its caller puts around it.
    return HeartBeatInfoStorage.getInstance(context);
  }
}
