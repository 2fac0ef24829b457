/*
 * Serves as the last-resort object encoder: any value that reaches it makes encoding fail with an
 * EncodingException naming the value's type.
 */
package com.google.firebase.encoders.json;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;

final class UnsupportedEncoder implements ObjectEncoder {

  private static final UnsupportedEncoder INSTANCE = new UnsupportedEncoder();

  private UnsupportedEncoder() {}

  public static ObjectEncoder getInstance() {
    return INSTANCE;
  }

  @Override
  public void encode(Object input, Object context) {
    throw new EncodingException(
        "Couldn't find encoder for type " + input.getClass().getCanonicalName());
  }
}
