/*
 * Builds DefaultHeartBeatController instances for the component system from the Context that the
 * component registration declares as a required dependency.
 */
package com.google.firebase.heartbeatinfo;

import android.content.Context;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

final class HeartBeatComponentFactory implements ComponentFactory {
  private static final HeartBeatComponentFactory INSTANCE = new HeartBeatComponentFactory();

  private HeartBeatComponentFactory() {}

  public static ComponentFactory getInstance() {
    return INSTANCE;
  }

  @Override
  public Object create(ComponentContainer container) {
    // container.get(Context.class) is satisfied because createComponent adds
    // Dependency.required(Context.class).
    return new DefaultHeartBeatController(container.get(Context.class));
  }
}
