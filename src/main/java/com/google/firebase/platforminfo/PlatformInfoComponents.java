/*
 * Offers two ways to contribute a LibraryVersion into the set that the user agent publisher
 * collects. One uses a version known up front; the other computes it from the Context through a
 * VersionExtractor.
 */
package com.google.firebase.platforminfo;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

public class PlatformInfoComponents {

  public static Component<?> createLibraryComponent(String name, String version) {
    // The version is fixed at registration time and needs no dependencies.
    return Component.intoSet(LibraryVersion.create(name, version), LibraryVersion.class);
  }

  public static Component<?> createComponent(String name, VersionExtractor<Context> extractor) {
    // Declaring the Context dependency is what lets LibraryComponentFactory call
    // container.get(Context.class).
    return Component.intoSetBuilder(LibraryVersion.class)
        .add(Dependency.required(Context.class))
        .factory(LibraryComponentFactory.create(name, extractor))
        .build();
  }

  public interface VersionExtractor<T> {
    String extract(T context);
  }
}
