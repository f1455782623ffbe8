/*
 * Checks that FunEncrypt's AES-CBC decrypt returns the text encrypted with the same key and IV and
 * returns "" with another key, that Base64 round-trips, and that two digests equal fixed expected
 * strings. It then checks that CommandUtil's exec returns a shell command's whole standard output.
 */
package com.milavia.sdk.base.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class FunEncryptTest {

    @Test
    public void aesAndBase64RoundTripAndDigestsMatchKnownValues() {
        String key = "0123456789abcdef0123456789abcdef";
        // Sixteen ASCII characters give 16 bytes, one AES block.
        byte[] iv = "fedcba9876543210".getBytes(StandardCharsets.UTF_8);
        // The mix of non-ASCII and ASCII text checks that UTF-8 survives the round trip. The
        // cipher comes back as a String and is turned back into bytes for decrypt.
        String cipher = FunEncrypt.aesCBCEncrypt(key, iv, "玩家 payload");
        assertEquals("玩家 payload", FunEncrypt.aesCBCDecrypt(key, iv, cipher.getBytes(StandardCharsets.UTF_8)));
        // a wrong key gives "" instead of plain text
        assertEquals("", FunEncrypt.aesCBCDecrypt("ffffffffffffffffffffffffffffffff", iv, cipher.getBytes(StandardCharsets.UTF_8)));

        assertEquals("abc", FunEncrypt.base64Decode(FunEncrypt.base64Encode("abc".getBytes(StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8)));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", FunEncrypt.md5("abc"));
        // RFC 4231 test case 2
        assertEquals("W9zBRr9gdU5qBCQmCJV1x1oAPwidJzmDnexYuWTsOEM=", FunEncrypt.hmacSHA256Encrypt("Jefe", "what do ya want for nothing?"));
    }

    /**
     * The timeout fails the test instead of letting it hang if exec blocks on an undrained pipe.
     */
    @Test(timeout = 20000)
    public void shellCommandOutputIsReadWholeWhateverItsSize() {
        // more than a pipe holds, on both outputs, and output that comes in two short pieces
        String big = CommandUtil.getSingleInstance().exec("head -c 200000 /dev/zero | tr '\\0' a; head -c 200000 /dev/zero >&2");
        // Only the 200000 characters written to standard output are counted. The 200000 bytes on
        // standard error are left out, or the length would be 400000.
        assertEquals(200000, big.length());
        // The sleep splits the output into two writes, so a reader that stopped after the first
        // would return "a".
        assertEquals("ab", CommandUtil.getSingleInstance().exec("printf a; sleep 0.3; printf b"));
    }
}
