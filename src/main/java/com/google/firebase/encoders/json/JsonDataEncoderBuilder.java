/*
 * Collects the rules for turning Java objects into JSON text and produces a DataEncoder that
 * applies them. Each class maps to either an object encoder or a value encoder, never both,
 * because each register call removes the class from the other map. String, Boolean and Date have
 * built-in value encoders, and unmatched types go to a fallback that throws. The encoder returned
 * by jsonEncoder reads these maps and settings each time it encodes. Changes made to the builder
 * afterwards therefore affect encoders already handed out.
 */
package com.google.firebase.encoders.json;

import com.google.firebase.encoders.DataEncoder;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;
import com.google.firebase.encoders.config.Configurator;
import com.google.firebase.encoders.config.EncoderConfig;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class JsonDataEncoderBuilder implements EncoderConfig {

  /**
   * The default fallback; the setter is not shown, so fallbackEncoder always holds this unless the
   * field is changed elsewhere.
   */
  private static final ObjectEncoder<Object> FALLBACK_ENCODER = UnsupportedEncoder.getInstance();
  private static final ValueEncoder<String> STRING_ENCODER = StringEncoder.getInstance();
  private static final ValueEncoder<Boolean> BOOLEAN_ENCODER = BooleanEncoder.getInstance();
  private static final DateEncoder DATE_ENCODER = new DateEncoder();

  /**
   * Holds encoders keyed by exact Class; any search through supertypes happens in the encoder
   * context.
   */
  private final Map<Class<?>, ObjectEncoder<?>> objectEncoders = new HashMap<>();
  private final Map<Class<?>, ValueEncoder<?>> valueEncoders = new HashMap<>();
  private ObjectEncoder<Object> fallbackEncoder = FALLBACK_ENCODER;
  private boolean ignoreNullValues = false;

  /**
   * The defaults are installed through registerValueEncoder, so a later registerObjectEncoder for
   * the same class replaces them.
   */
  public JsonDataEncoderBuilder() {
    this.registerValueEncoder(String.class, STRING_ENCODER);
    this.registerValueEncoder(Boolean.class, BOOLEAN_ENCODER);
    this.registerValueEncoder(Date.class, DATE_ENCODER);
  }

  /**
   * Both EncoderConfig overloads delegate to the typed register methods, so the rule of one
   * encoder kind per class holds for Configurator-driven registration too.
   */
  @Override
  public EncoderConfig registerEncoder(Class clazz, ObjectEncoder objectEncoder) {
    registerObjectEncoder(clazz, objectEncoder);
    return this;
  }

  @Override
  public EncoderConfig registerEncoder(Class clazz, ValueEncoder valueEncoder) {
    return registerValueEncoder(clazz, valueEncoder);
  }

  public DataEncoder jsonEncoder() {
    return new DataEncoder() {
      // The String overload runs the Writer overload against a StringWriter. If an IOException
      // occurs, whatever text was written before it is returned.
      @Override
      public String encode(Object object) {
        StringWriter stringWriter = new StringWriter();
        try {
          encode(object, stringWriter);
        } catch (IOException e) {
          // no-op
        }
        return stringWriter.toString();
      }

      @Override
      public void encode(Object object, Writer writer) throws IOException {
        // A fresh context is built for every call, reading the builder's fields at that moment and
        // not when jsonEncoder was called.
        JsonValueObjectEncoderContext context =
            new JsonValueObjectEncoderContext(
                writer, objectEncoders, valueEncoders, fallbackEncoder, ignoreNullValues);
        // close is called only after add succeeds; if add throws, the context is left unclosed and
        // the exception propagates.
        context.add(object, false);
        context.close();
      }
    };
  }

  /**
   * Lets a Configurator register many encoders in one call, then returns the builder for chaining.
   */
  public JsonDataEncoderBuilder configure(Configurator configurator) {
    configurator.configure(this);
    return this;
  }

  public JsonDataEncoderBuilder setIgnoreNullValues(boolean ignoreNullValues) {
    this.ignoreNullValues = ignoreNullValues;
    return this;
  }

  public <T> JsonDataEncoderBuilder registerObjectEncoder(
      Class<T> clazz, ObjectEncoder<? super T> encoder) {
    // Removing the value encoder keeps the two maps disjoint. For example, registering an object
    // encoder for Date drops the built-in DateEncoder.
    objectEncoders.put(clazz, encoder);
    valueEncoders.remove(clazz);
    return this;
  }

  public <T> JsonDataEncoderBuilder registerValueEncoder(
      Class<T> clazz, ValueEncoder<? super T> encoder) {
    // This is the mirror of registerObjectEncoder: it makes the class a value encoder and drops
    // any object encoder for it.
    valueEncoders.put(clazz, encoder);
    objectEncoders.remove(clazz);
    return this;
  }

  /**
   * Writes a Date as a UTC ISO-8601 string with milliseconds. For example, epoch millisecond 0
   * becomes "1970-01-01T00:00:00.000Z".
   */
  private static final class DateEncoder implements ValueEncoder<Date> {
    private static final DateFormat FORMAT;

    static {
      // Locale.US keeps the digits Western regardless of the device locale, and the literal 'Z' is
      // only correct because the zone is forced to UTC next.
      FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
      FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public void encode(Date value, ValueEncoderContext context) throws IOException {
      context.add(FORMAT.format(value));
    }
  }
}
