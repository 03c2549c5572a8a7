/*
 * Drives MTUserDAO on the database opened before each test. In the first test a user is added,
 * found again by mail in a different letter case and by id, has its token replaced by mail, and is
 * then deleted. The second test covers the key-value settings.
 */
package com.landato.wellnesscoach.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.landato.wellnesscoach.entity.MTUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The account kept in the bundled database: log in, start with a stored token, log out. */
@RunWith(RobolectricTestRunner.class)
public class UserDaoTest {

    private Context context;

    @Before
    public void openDatabase() {
        context = RuntimeEnvironment.getApplication();
        QueriesLibrary.open(context);
    }

    @Test
    public void userIsFoundByMailAndIdAndItsTokenIsReplaced() {
        MTUser user = new MTUser();
        user.setIdUser("42");
        user.setFirstname("Ann");
        // The mail is given with capitals. The lookup below uses different capitals, and the mail
        // comes back in lower case.
        user.setMail("Ann@Example.org");
        user.setGender("F");
        user.setBirthday("01-Mar-1990");
        user.setSize(170);
        user.setWeight(65.5);
        user.setOptin(true);
        user.setToken("first-token");
        user.setAthleteActivityLevel(3);
        MTUserDAO.addUser(context, user);

        MTUser byMail = MTUserDAO.getUserWithEmail(context, "ANN@example.org");
        assertEquals("42", byMail.getIdUser());
        assertEquals("ann@example.org", byMail.getMail());
        assertEquals(65.5, byMail.getWeight(), 0.001);
        assertTrue(byMail.isOptin());
        assertEquals(3, byMail.getAthleteActivityLevel());

        // The user is found by mail in its original casing, and the token is replaced with the
        // given text.
        MTUserDAO.updateTokenWithMail(context, "Token expired", "Ann@Example.org");
        assertEquals("Token expired", MTUserDAO.getUserWithId(context, "42").getToken());

        // After deletion, both the id lookup and the mail lookup return null.
        MTUserDAO.deleteUserWithId(context, "42");
        assertNull(MTUserDAO.getUserWithId(context, "42"));
        assertNull(MTUserDAO.getUserWithEmail(context, "ann@example.org"));
    }

    @Test
    public void settingIsReplacedUnderItsKey() {
        MTUserDAO.setValueForKey(context, "1", "newsletter");
        // Setting the same key twice keeps only the later value.
        MTUserDAO.setValueForKey(context, "0", "newsletter");

        assertEquals("0", MTUserDAO.valueForKey(context, "newsletter"));
        // An unknown key yields an empty string rather than null.
        assertEquals("", MTUserDAO.valueForKey(context, "unknown"));
    }
}
