/*
 * Unit tests of two sets of input rules: EditTextBinder.isValid, keyed by a rule name, and the
 * phone and ID checks of PhoneValidator, which are stricter on the same inputs.
 */
package com.dranevex.qxh.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dranevex.qxh.util.PhoneValidator;

import org.junit.Test;

public class AccountInputRulesTest {

    @Test
    public void eachBinderRuleTakesWhatItsFieldsNeed() {
        // rule, a text that passes, texts that fail
        String[][] cases = {
                {"string", " 京华大学 ", "   "},
                {"verify_phone", "138 0013 8000", "138 0013 800", "138 0013 800a"},
                {"verify_num", "abc123", ""},
                {"identity_id", "11010819900101123x", "1101081990010112", "11010819900101123Y"},
                {"decimal", "0.01", "0", "-5", "abc"},
                {"verify_3digits", "123", "12", "12a"},
                {"13", "138 0013 8000", "138 0013 800"},
        };
        for (String[] c : cases) {
            assertTrue(c[0] + " " + c[1], EditTextBinder.isValid(c[1], c[0]));
            // Index 2 onward holds the failing texts.
            for (int i = 2; i < c.length; i++) {
                assertFalse(c[0] + " " + c[i], EditTextBinder.isValid(c[i], c[0]));
            }
        }
        // the old 15-digit ID numbers are still taken where the binder checks them
        assertTrue(EditTextBinder.isValid("110108900101123", "identity_id"));
    }

    @Test
    public void phoneAndIdNumbersAreCheckedAsRegistrationNeeds() {
        assertTrue(PhoneValidator.isValidPhone("13800138000"));
        assertTrue(PhoneValidator.isValidPhone("19912345678"));
        // Unlike the binder, the validator rejects a spaced phone number, and null gives false
        // rather than an exception.
        for (String phone : new String[]{"23800138000", "1380013800", "138001380001", "138 0013 8000", null}) {
            assertFalse(String.valueOf(phone), PhoneValidator.isValidPhone(phone));
        }
        assertTrue(PhoneValidator.isValidIdCard("110108200603151237"));
        assertTrue(PhoneValidator.isValidIdCard("11010819900101123x"));
        // The 15-digit old form, which the binder takes, is rejected here.
        for (String id : new String[]{"110108900101123", "11010820060315123", "11010820060315123A", null}) {
            assertFalse(String.valueOf(id), PhoneValidator.isValidIdCard(id));
        }
    }
}
