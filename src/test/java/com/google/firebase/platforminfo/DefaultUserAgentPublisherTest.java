/*
 * Checks that the user agent joins name/version pairs with spaces, first through ComponentRuntime
 * with two library components, then by building the publisher directly from a set and a
 * GlobalLibraryVersionRegistrar.
 */
package com.google.firebase.platforminfo;

import static org.junit.Assert.assertEquals;

import com.google.firebase.components.ComponentRuntime;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;

public class DefaultUserAgentPublisherTest {

    @Test
    public void theComponentJoinsEachLibraryAsNameSlashVersion() {
        // The assertion below splits on single spaces with limit -1, which keeps empty pieces, so
        // a doubled or trailing space would add an empty string and fail the set comparison.
        String userAgent = new ComponentRuntime(Runnable::run, Collections.emptyList(),
                PlatformInfoComponents.createLibraryComponent("fire-core", "19.3.0"),
                PlatformInfoComponents.createLibraryComponent("fire-json", "17.1.0"),
                DefaultUserAgentPublisher.createComponent())
                .get(UserAgentPublisher.class).getUserAgent();

        // a set of libraries: their order is not fixed
        assertEquals(Set.of("fire-core/19.3.0", "fire-json/17.1.0"), new HashSet<>(Arrays.asList(userAgent.split(" ", -1))));
    }

    @Test
    public void globallyRegisteredVersionsFollowTheLibraries() {
        Set<LibraryVersion> libs = Collections.singleton(LibraryVersion.create("fire-core", "19.3.0"));
        GlobalLibraryVersionRegistrar registrar = new GlobalLibraryVersionRegistrar();
        assertEquals("fire-core/19.3.0", new DefaultUserAgentPublisher(libs, registrar).getUserAgent());

        // This version is registered after the first publisher was built, and the second publisher
        // lists it after the libraries passed to its constructor.
        registrar.registerVersion("fire-x", "1.0");
        assertEquals("fire-core/19.3.0 fire-x/1.0", new DefaultUserAgentPublisher(libs, registrar).getUserAgent());
    }
}
