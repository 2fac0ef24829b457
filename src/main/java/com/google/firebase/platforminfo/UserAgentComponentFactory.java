/*
 * Supplies one shared factory whose create call builds a DefaultUserAgentPublisher from the
 * container's LibraryVersion set and the global version registrar.
 */
package com.google.firebase.platforminfo;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

final class UserAgentComponentFactory implements ComponentFactory {
  private static final UserAgentComponentFactory INSTANCE = new UserAgentComponentFactory();

  private UserAgentComponentFactory() {}

  public static ComponentFactory getInstance() {
    return INSTANCE;
  }

  @Override
  public Object create(ComponentContainer container) {
    // Each create call returns a new publisher, while the registrar passed in is the same global
    // instance every time.
    return new DefaultUserAgentPublisher(
        container.setOf(LibraryVersion.class), GlobalLibraryVersionRegistrar.getInstance());
  }
}
