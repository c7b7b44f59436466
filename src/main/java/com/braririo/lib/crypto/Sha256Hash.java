/*
 * Hashes UTF-8 text with SHA-256 and returns lowercase hex, logging the result. If the algorithm
 * is unavailable, it logs the error and returns an empty string.
 */
package com.braririo.lib.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Sha256Hash {
  public final static String sha256(final String text) {
    String sha256 = "";
    try {
      MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
      byte[] digest = messageDigest.digest(text.getBytes(StandardCharsets.UTF_8));
      sha256 = toHex(digest);
      Logger.debug("Check hashed: " + sha256);
    } catch (NoSuchAlgorithmException e) {
      Logger.errorWithThrowable("Failed to perform SHA-256 on " + text, e);
    }
    return sha256;
  }

  private static String toHex(byte[] byteArray) {
    final StringBuilder hexString = new StringBuilder();
    for (final byte b : byteArray) {
      // Masking with 0xFF turns a negative byte into 0 to 255 (-1 gives "ff"), and one-digit
      // values get a leading zero (10 gives "0a"), so each byte yields exactly two chars.
      final String hex = Integer.toHexString(b & 0xFF);
      if (hex.length() == 1) {
        hexString.append('0');
      }
      hexString.append(hex);
    }
    return hexString.toString();
  }
}
