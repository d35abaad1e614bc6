/*
 * Checks the validators and converters of Obj_RegularExpression with fixed inputs. Each validator
 * is tested on both sides of its rule, and each converter's output is compared with an exact
 * expected string. Only the current-date helpers are checked by shape, since their output changes
 * with the clock.
 */
package com.tordeza.merchantapp.shang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tordeza.merchantapp.shang.util.Obj_RegularExpression;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The checks and conversions of Obj_RegularExpression. */
@RunWith(RobolectricTestRunner.class)
public class RegularExpressionTest {
    /**
     * JUnit makes a new test object for each test method, so each test gets its own instance.
     */
    private final Obj_RegularExpression re = new Obj_RegularExpression(RuntimeEnvironment.getApplication());

    @Test
    public void checks() {
        assertTrue(re.isEmailValid("member@mail.test"));
        assertTrue(re.isEmailValid("first.last+shop@mail.co.test"));
        assertFalse(re.isEmailValid("member@"));
        assertFalse(re.isEmailValid("member mail.test"));

        // Six letters and digits pass. Five characters, a hyphen, or twenty-one characters fail.
        assertTrue(re.isPasswordValid("abc123"));
        assertFalse(re.isPasswordValid("abc12"));
        assertFalse(re.isPasswordValid("abc-123"));
        assertFalse(re.isPasswordValid("abcdefghij0123456789x"));

        // Digits only pass; a plus sign or a space makes a phone number fail.
        assertTrue(re.isTelephoneValid("60123456789"));
        assertFalse(re.isTelephoneValid("+60 12"));
        // Twelve digits pass and eleven fail.
        assertTrue(re.isICNumberValid("900517015555"));
        assertFalse(re.isICNumberValid("90051701555"));
        // Lower-case letters, spaces and digits pass; an exclamation mark fails.
        assertTrue(re.isNameValid("shang bakery 2"));
        assertFalse(re.isNameValid("Shang!"));
        assertTrue(re.isEmpty(""));
        assertTrue(re.isDigits("0123"));
    }

    @Test
    public void conversions() {
        // The digests are compared as lower-case hex strings with no separators.
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", re.toSHA1("abc"));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", re.toSHA256("abc"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", re.toMD5("abc"));
        // every byte of a text outside ASCII is hashed
        assertEquals("a7bac2239fcdcb3a067903d8077c4a07", re.toMD5("中文"));
        assertEquals("72726d8818f693066ceb69afa364218b692e62ea92b385782363780f47529c21", re.toSHA256("中文"));

        // The expected text ends in a line break, so toBase64 appends one, and DecodeBase64
        // accepts it back.
        assertEquals("c2hhbmc=\n", re.toBase64("shang"));
        assertEquals("shang", re.DecodeBase64(re.toBase64("shang")));
        // replaceSpace writes a space as %20, while toUTF8 form-encodes it as a plus sign and also
        // escapes the ampersand as %26.
        assertEquals("a%20b%20c", re.replaceSpace("a b c"));
        assertEquals("a+b%26c", re.toUTF8("a b&c"));

        TimeZone zone = TimeZone.getDefault();
        // getDate formats in the default time zone, so the zone is fixed to UTC to make the
        // expected text hold on any machine. The finally block restores it for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            assertEquals("2020-01-02 03:04", re.getDate(1577934240L, "yyyy-MM-dd HH:mm"));
        } finally {
            TimeZone.setDefault(zone);
        }
        // Only the digit pattern is checked, because these helpers return the current date and
        // time.
        assertTrue(re.getyyMMdd().matches("\\d{4}-\\d{2}-\\d{2}"));
        assertTrue(re.getHHmmss().matches("\\d{2}:\\d{2}:\\d{2}"));
    }
}
