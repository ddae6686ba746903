package com.gartanix.applications.autosync;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Phone;

import org.junit.Test;

/**
 * Job 1: a fresh phone starts on the terms, then the login form, which refuses empty fields and
 * user names outside 3 to 40 characters.
 */
public class StartTest {

    @Test
    public void freshPhoneAsksToRegister() throws Exception {
        Phone.start("AutosyncMIDlet", "memory");
        Phone.waitFor("Terms of use");
        Phone.choose("OK");
        Phone.waitFor("Login");
        // Both fields are still empty here.
        Phone.press("Register");
        assertEquals("Please enter both the user name and the password.", Phone.text(Phone.waitFor("Empty field")));
        Phone.choose("OK");
        Phone.waitFor("Login");
        // Two characters, one below the minimum of 3.
        Phone.type("User name", "ab");
        Phone.type("Password", "secret");
        Phone.press("Register");
        assertEquals("The user name must be 3 to 40 characters long.", Phone.text(Phone.waitFor("Error")));
        Phone.choose("OK");
        Phone.waitFor("Login");
        // The password typed earlier is kept; "abc" is the shortest name allowed.
        Phone.type("User name", "abc");
        Phone.press("Register");
        Phone.waitFor("Registration");
    }
}
