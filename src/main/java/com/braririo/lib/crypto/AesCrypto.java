/*
 * Decrypts Base64 text with AES in CBC mode, taking every key input from one key string.
 * KeyMaterial splits that string into a password, an IV and a salt. deriveKey stretches the
 * password and salt into a 256-bit key, and crypt runs the cipher with that key and the IV.
 * decrypt performs these steps in that order.
 */
package com.braririo.lib.crypto;

import android.util.Base64;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {
  public static int constantLength() {
    String allChar = "ar8JouDoa3Ah3iemWoea7nlsOTbx";
    return allChar.length();
  }

  /**
   * The flag sets both the input decoding and the output encoding. True reads content as plain
   * text and returns Base64 with DEFAULT flags, which wrap lines. False Base64-decodes content and
   * returns the plaintext as a String in the platform charset. Any cipher failure, such as bad
   * padding or an IV that is not 16 bytes long, is rethrown as RuntimeException.
   */
  private static String crypt(String content, SecretKey key, byte[] iv, boolean isEncrypted) {
    try {
      byte[] inputData = (isEncrypted) ? content.getBytes() : Base64.decode(content, Base64.DEFAULT);
      final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7PADDING");
      cipher.init((isEncrypted) ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
      return (isEncrypted) ? Base64.encodeToString(cipher.doFinal(inputData), Base64.DEFAULT) : new String(cipher.doFinal(inputData));
    } catch (GeneralSecurityException e) {
      throw new RuntimeException("This is unconceivable!", e);
    }
  }


  private static SecretKey deriveKey(String password, byte[] salt, int KEY_LENGTH) {
    final int iterations = 100;
    final char[] chars = password.toCharArray();
    // KEY_LENGTH is in bytes but PBEKeySpec takes bits, so the 32 passed by decrypt becomes a
    // 256-bit key.
    final PBEKeySpec spec = new PBEKeySpec(chars, salt, iterations, KEY_LENGTH * 8);
    try {
      final SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
      byte[] keyBytes = secretKeyFactory.generateSecret(spec).getEncoded();
      return new SecretKeySpec(keyBytes, "AES");
    } catch (Exception e) {
      throw new RuntimeException("Deal with exceptions properly!", e);
    }
  }

  public static String decrypt(String content, String key) {
    KeyMaterial keyMaterial = new KeyMaterial(key);
    return crypt(content, deriveKey(keyMaterial.getPassword(),
        keyMaterial.getSalt(), 32/* 256/8 */), keyMaterial.getIv(), false);
  }

  private static class KeyMaterial {
    private String password = "";
    private String iv = "";
    private String salt = "";

    public KeyMaterial(String mKey) {
      split(mKey);
    }

    /**
     * Characters are dealt out by index mod 5. Index 1 goes to password and 3 to salt. Indexes 0,
     * 2 and 4 fill iv until it holds 16 chars; after that, 0 and 2 go to salt and 4 to password.
     * Example with 30 chars: iv fills at index 25, so password gets 7 chars (1, 6, …, 26 and 29),
     * salt gets 7 (3, …, 28 and 27) and iv gets 16. A key shorter than 26 chars leaves iv short.
     */
    private void split(String mKey) {
      for (int i = 0; i < mKey.length(); i++) {
        switch (i % 5) {
          case 0:
          case 2:
            if (this.iv.length() < 16) {
              iv += mKey.charAt(i);
            } else {
              salt += mKey.charAt(i);
            }
            break;
          case 1:
            this.password += mKey.charAt(i);
            break;
          case 3:
            this.salt += mKey.charAt(i);
            break;
          case 4:
            if (this.iv.length() < 16) {
              iv += mKey.charAt(i);
            } else {
              password += mKey.charAt(i);
            }
            break;
          default:
            break;
        }
      }
    }

    public String getPassword() {
      return this.password;
    }

    public byte[] getIv() {
      return this.iv.getBytes();
    }

    public byte[] getSalt() {
      return this.salt.getBytes();
    }
  }


}
