/*
 * Builds a JSON DataEncoder by registering an object encoder for Reading and a value encoder for
 * Level through configure, then checks the output text, the date format and the failure for an
 * unregistered type. Each test builds its own encoder, so no configuration is shared between
 * tests.
 */
package com.google.firebase.encoders.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.firebase.encoders.DataEncoder;
import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ValueEncoder;
import java.util.Date;
import org.junit.Test;

public class JsonDataEncoderBuilderTest {
    enum Level { LOW, HIGH }

    record Reading(String name, Level level, Date at, boolean ok) {}

    static class Unregistered {}

    /**
     * Fields are added in this order, and the expected JSON keeps it: name, level, at, ok.
     */
    private static final ObjectEncoder<Reading> READING = (r, ctx) -> ctx
            .add("name", r.name()).add("level", r.level()).add("at", r.at()).add("ok", r.ok());
    /**
     * A value encoder writes a bare value, so HIGH appears as the string high rather than as an
     * object.
     */
    private static final ValueEncoder<Level> LEVEL = (l, ctx) -> ctx.add(l.name().toLowerCase());

    private static DataEncoder encoder() {
        // registered through the EncoderConfig interface, as a Configurator does it
        return new JsonDataEncoderBuilder()
                .configure(config -> config.registerEncoder(Reading.class, READING).registerEncoder(Level.class, LEVEL))
                .jsonEncoder();
    }

    @Test
    public void encodesAnObjectWithItsRegisteredEncoders() {
        // 97,445,006 ms is one day, three hours, four minutes, five seconds and six milliseconds
        // past the epoch, written in UTC with the milliseconds kept.
        assertEquals("{\"name\":\"probe\",\"level\":\"high\",\"at\":\"1970-01-02T03:04:05.006Z\",\"ok\":true}",
                encoder().encode(new Reading("probe", Level.HIGH, new Date(97_445_006L), true)));
    }

    @Test
    public void writesDatesAsUtcIso8601WithMillis() {
        assertTrue(encoder().encode(new Reading("t", Level.LOW, new Date(0L), false))
                .contains("\"at\":\"1970-01-01T00:00:00.000Z\""));
    }

    @Test
    public void aTypeWithNoEncoderFailsNamingTheType() {
        // Unregistered has no encoder of either kind, so encoding fails; the check looks only at
        // how the message ends.
        EncodingException e = assertThrows(EncodingException.class, () -> encoder().encode(new Unregistered()));
        assertTrue(e.getMessage(), e.getMessage().endsWith("JsonDataEncoderBuilderTest.Unregistered"));
    }
}
