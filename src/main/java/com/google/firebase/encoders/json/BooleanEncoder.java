/*
 * Writes a Boolean to the JSON output by handing it to the encoder context as a primitive boolean.
 * It is shared as a single instance.
 */
package com.google.firebase.encoders.json;

import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;

import java.io.IOException;

final class BooleanEncoder implements ValueEncoder {

  private static final BooleanEncoder INSTANCE = new BooleanEncoder();

  private BooleanEncoder() {}

  public static ValueEncoder getInstance() {
    return INSTANCE;
  }

  @Override
  public void encode(Object input, Object context) throws IOException {
    ((ValueEncoderContext) context).add((boolean) input);
  }
}
