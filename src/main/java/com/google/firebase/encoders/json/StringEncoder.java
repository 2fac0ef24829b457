/*
 * Writes a String to the JSON output by passing it to the encoder context's String add. It is
 * shared as a single instance.
 */
package com.google.firebase.encoders.json;

import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;

import java.io.IOException;

final class StringEncoder implements ValueEncoder {

  private static final StringEncoder INSTANCE = new StringEncoder();

  private StringEncoder() {}

  public static ValueEncoder getInstance() {
    return INSTANCE;
  }

  @Override
  public void encode(Object input, Object context) throws IOException {
    ((ValueEncoderContext) context).add((String) input);
  }
}
