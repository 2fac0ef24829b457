/*
 * Builds the user agent string from LibraryVersion entries. The set injected through the component
 * system is formatted once in the constructor. The global registrar is read again on each
 * getUserAgent call, so versions registered there later still appear. The two parts are joined
 * with a single space.
 */
package com.google.firebase.platforminfo;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

/** Builds the user agent string from the known library versions. */
public class DefaultUserAgentPublisher implements UserAgentPublisher {

  private final String userAgentPrefix;
  private final GlobalLibraryVersionRegistrar versionRegistrar;

  DefaultUserAgentPublisher(Set<LibraryVersion> libs, GlobalLibraryVersionRegistrar versionRegistrar) {
    // The injected set is turned into text once here; later changes to that set are not seen.
    this.userAgentPrefix = toUserAgentString(libs);
    this.versionRegistrar = versionRegistrar;
  }

  /**
   * @return a valid component of type UserAgentPublisher
   */
  public static Component<UserAgentPublisher> createComponent() {
    return Component.builder(UserAgentPublisher.class)
        .add(Dependency.setOf(LibraryVersion.class))
        .factory(UserAgentComponentFactory.getInstance())
        .build();
  }

  /**
   * Returns concatenated string of input library versions.
   *
   * <p>The format is "name1/version1 name2/version2"
   */
  private static String toUserAgentString(Set<LibraryVersion> libs) {
    // Entries appear in the set's iteration order, and an empty set gives "". For example, {a/1,
    // b/2} gives "a/1 b/2" with no trailing space.
    StringBuilder userAgent = new StringBuilder();
    Iterator<LibraryVersion> it = libs.iterator();
    while (it.hasNext()) {
      LibraryVersion version = it.next();
      userAgent.append(version.getLibraryName());
      userAgent.append('/');
      userAgent.append(version.getVersion());
      // The separator is written only between entries, which avoids a trailing space.
      if (it.hasNext()) {
        userAgent.append(' ');
      }
    }
    return userAgent.toString();
  }

  @Override
  public String getUserAgent() {
    // Append the globally registered versions, if there are any.
    if (versionRegistrar.getRegisteredVersions().isEmpty()) {
      return userAgentPrefix;
    }
    return userAgentPrefix + ' ' + toUserAgentString(versionRegistrar.getRegisteredVersions());
  }
}
