/*
 * Produces a LibraryVersion whose version string is computed from the app Context when the
 * component is created, rather than being fixed at registration.
 */
package com.google.firebase.platforminfo;

import android.content.Context;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

final class LibraryComponentFactory implements ComponentFactory {
  private final String name;
  private final PlatformInfoComponents.VersionExtractor extractor;

  private LibraryComponentFactory(String name, PlatformInfoComponents.VersionExtractor extractor) {
    this.name = name;
    this.extractor = extractor;
  }

  public static ComponentFactory create(String name, PlatformInfoComponents.VersionExtractor extractor) {
    return new LibraryComponentFactory(name, extractor);
  }

  @Override
  public Object create(ComponentContainer container) {
    // The extractor runs once per component creation, and its result is paired with the fixed
    // name; the extractor's return value is passed on unchecked.
    return LibraryVersion.create(name, extractor.extract(container.get(Context.class)));
  }
}
