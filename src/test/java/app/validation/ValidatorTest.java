/*
 * ValidatorTest passes sample strings to Validator's checks for URLs, HTTPS URLs, e-mail addresses
 * and contacts, and asserts the boolean each check returns.
 */
package app.validation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ValidatorTest {
    private final Validator validator = new Validator();

    @Test
    public void urlsAndEmails() {
        // The scheme check is expected to ignore case and accept "mqtts" with a port, while an
        // unlisted scheme such as gopher fails.
        assertTrue(validator.isValidUrl("MQTTS://broker:8883"));
        assertFalse(validator.isValidUrl("gopher://host"));
        assertTrue(validator.isHttpsUrl("https://host/x"));
        assertFalse(validator.isHttpsUrl("http://host/x"));
        // An address needs a dotted domain, so "first@host" fails; a hyphen inside a domain label
        // is allowed.
        assertTrue(validator.isValidEmail("first.last@mail.example.com"));
        assertTrue(validator.isValidEmail("ops@mail-gw.example.com"));
        assertFalse(validator.isValidEmail("first@host"));
    }

    @Test
    public void contactIsSipTelOrPhone() {
        // Accepted forms are a SIP URI with a port and parameters, a tel: URI, and a bare number
        // with spaces. "sip:" with nothing after it, a plain name and the empty string all fail.
        assertTrue(validator.isValidContact("sip:alice@example.com:5060;transport=tcp"));
        assertTrue(validator.isValidContact("tel:+1-555-0100"));
        assertTrue(validator.isValidContact("+1 555 0100"));
        assertFalse(validator.isValidContact("sip:"));
        assertFalse(validator.isValidContact("alice"));
        assertFalse(validator.isValidContact(""));
    }
}
