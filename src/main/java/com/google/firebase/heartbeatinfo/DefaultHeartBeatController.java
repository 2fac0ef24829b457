/*
 * Decides which heartbeat kind to report for an SDK tag by asking shared storage whether an
 * SDK-level and a global heartbeat are due. The storage comes through a Provider wrapped in Lazy,
 * so it is resolved on first use instead of at component creation. The component registration
 * declares a required Context, which the factory uses to build the controller.
 */
package com.google.firebase.heartbeatinfo;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;
import com.google.firebase.components.Lazy;
import com.google.firebase.inject.Provider;

/** concrete implementation of the heart beat info */
public class DefaultHeartBeatController implements HeartBeatInfo {

  /**
   * This is the only state; both public methods depend on it, and the second constructor lets a
   * different provider be passed in.
   */
  private Provider<HeartBeatInfoStorage> heartBeatStorageProvider;

  DefaultHeartBeatController(Context context) {
    this(new Lazy<>(ContextProvider.create(context)));
  }

  DefaultHeartBeatController(Provider<HeartBeatInfoStorage> heartBeatStorageProvider) {
    this.heartBeatStorageProvider = heartBeatStorageProvider;
  }

  /** @return a valid component of type heart beat info */
  public static Component<HeartBeatInfo> createComponent() {
    return Component.builder(HeartBeatInfo.class)
        .add(Dependency.required(Context.class))
        .factory(HeartBeatComponentFactory.getInstance())
        .build();
  }

  /** Decides which heart beat is due for the given tag at the current time. */
  @Override
  public HeartBeat getHeartBeatCode(String heartBeatTag) {
    // One timestamp serves both checks, so they judge the same instant.
    long currentTimestamp = System.currentTimeMillis();

    // The storage is asked about the SDK tag first and then the global heartbeat; the order of
    // these calls is kept as written.
    boolean shouldShipSdkHeartbeat =
        heartBeatStorageProvider.get().shouldSendSdkHeartBeat(heartBeatTag, currentTimestamp);
    boolean shouldShipGlobalHeartbeat =
        heartBeatStorageProvider.get().shouldSendGlobalHeartBeat(currentTimestamp);

    // Combined when both are due.
    if (shouldShipSdkHeartbeat && shouldShipGlobalHeartbeat) {
      return HeartBeat.COMBINED;
    }

    if (shouldShipGlobalHeartbeat) {
      return HeartBeat.GLOBAL;
    }

    if (shouldShipSdkHeartbeat) {
      return HeartBeat.SDK;
    }

    return HeartBeat.NONE;
  }
}
