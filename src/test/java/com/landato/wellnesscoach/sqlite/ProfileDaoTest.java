/*
 * Exercises the profile DAOs against the database that QueriesLibrary.open prepares before each
 * test, for a user whose id is "7". Each test writes through one DAO's static methods with the
 * application context and reads back through the same DAO. The assertions therefore check both the
 * stored values and the queries that filter by user, kind or name. The helper builders stamp every
 * goal and dashboard row with the user's id, which the per-user reads select on.
 */
package com.landato.wellnesscoach.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.landato.wellnesscoach.entity.MTDashboardPosition;
import com.landato.wellnesscoach.entity.MTTarget;
import com.landato.wellnesscoach.entity.MTUnit;
import com.landato.wellnesscoach.entity.MTUser;
import com.landato.wellnesscoach.entity.MemberResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** What the account screens keep for a user: goals, units, dashboard order and family members. */
@RunWith(RobolectricTestRunner.class)
public class ProfileDaoTest {

    private Context context;
    private MTUser user;

    @Before
    public void openDatabase() {
        context = RuntimeEnvironment.getApplication();
        // The database is opened before every test so that each DAO call below finds it ready.
        QueriesLibrary.open(context);
        user = new MTUser();
        // The id is a string; target() and position() copy it into each row so that the
        // user-filtered reads match those rows.
        user.setIdUser("7");
    }

    @Test
    public void goalsAreReplacedPerKindAndReadByKindName() {
        MTTargetDAO.addTargets(context, new ArrayList<>(Arrays.asList(target(1, 68, 75), target(2, 8000, 0))));
        // Removing kind 2 before adding its new value leaves one goal per kind, so the total read
        // at the end is 2 rather than 3.
        MTTargetDAO.deleteTargetForUser(context, 2, user);
        MTTargetDAO.addTarget(context, target(2, 10000, 0));

        // Kind 2 is read by its number and gives the replacement value, not the earlier 8000.
        assertEquals(10000, MTTargetDAO.getTargetForUserAndCategory(context, user, 2).getValue(), 0.001);
        // Reading by the name "Weight" returns kind 1 with both its value, 68, and its reference,
        // 75, kept.
        MTTarget weightGoal = MTTargetDAO.getTargetsForUser(context, user, "Weight").get(0);
        assertEquals(68, weightGoal.getValue(), 0.001);
        assertEquals(75, weightGoal.getReference(), 0.001);
        // A second name also matches exactly one stored goal.
        assertEquals(1, MTTargetDAO.getTargetsForUser(context, user, "Form").size());
        // Without a name, all of the user's goals come back: kind 1 plus the replaced kind 2.
        assertEquals(2, MTTargetDAO.getTargetsForUser(context, user).size());
    }

    @Test
    public void unitsStartMetricAndKeepTheChosenOne() {
        // Before any change the units read back as kg and mmhg, out of four stored units.
        assertEquals("kg", MTUnitDAO.getUnitWithName(context, "Weight").getIndicative());
        assertEquals("mmhg", MTUnitDAO.getUnitWithName(context, "Pressure").getIndicative());
        assertEquals(4, MTUnitDAO.getUnits(context).size());

        MTUnit pounds = new MTUnit();
        pounds.setName("Weight");
        pounds.setIndicative("lbs");
        // The unit carries only a name and an indicative. Afterwards Weight reads lbs and the
        // count stays four, so the update changes the existing unit rather than adding one.
        MTUnitDAO.updateUnits(context, new ArrayList<>(Arrays.asList(pounds)));

        assertEquals("lbs", MTUnitDAO.getUnitWithName(context, "Weight").getIndicative());
        assertEquals(4, MTUnitDAO.getUnits(context).size());
    }

    @Test
    public void dashboardPositionsAreReplacedAndReadInOrder() {
        MTDashboardDAO.saveDashboardPosition(context, new ArrayList<>(Arrays.asList(position(1, 2), position(3, 1))));
        // Only element 1 is saved again, with order 0. Element 3 from the first save is still read
        // back below, so saving replaces rows per element, not the whole list.
        MTDashboardDAO.saveDashboardPosition(context, new ArrayList<>(Arrays.asList(position(1, 0))));

        // Rows come back sorted by order: element 1 (order 0) before element 3 (order 1). After
        // the first save alone the order would have been 3 (order 1), then 1 (order 2).
        ArrayList<MTDashboardPosition> positions = MTDashboardDAO.getDashboardPositionWithUser(context, user);
        assertEquals(2, positions.size());
        assertEquals(1, positions.get(0).getElementId());
        assertEquals(3, positions.get(1).getElementId());

        // Only element 3's activity flag is changed on the rows just read, before they are written
        // back.
        positions.get(1).setActif(false);
        MTDashboardDAO.updateDashboardActivity(context, positions);
        // isActive answers per element, so element 1 keeps its active flag.
        assertFalse(MTDashboardDAO.isActive(context, user, 3));
        assertTrue(MTDashboardDAO.isActive(context, user, 1));
    }

    @Test
    public void familyMembersAreSavedRenamedAndDeleted() {
        MemberResponse.MembersEntity son = new MemberResponse.MembersEntity(11, 7, "10-Mar-2024 08:00:00", "Tom",
                8, 130, 28.0, 1, "M", "01-Jan-2016", "Child");
        MemberResponse.MembersEntity mother = new MemberResponse.MembersEntity(12, 7, "10-Mar-2024 08:00:00", "Eve",
                60, 160, 60.0, 1, "F", "01-Jan-1964", "Parent");
        // Both members are saved under the test user in one call.
        MTFamilyDao.saveFamilys(context, Arrays.asList(son, mother), user);

        // The rename is made on the same object that was saved, then written with updateFamily.
        son.setFamilyUserName("Thomas");
        MTFamilyDao.updateFamily(context, son);
        MTFamilyDao.deleteFamily(context, mother);

        ArrayList<MemberResponse.MembersEntity> familys = MTFamilyDao.getFamilysForUser(context, user);
        // Only the child member remains, with the new name and the relation it was saved with.
        assertEquals(1, familys.size());
        assertEquals(11, familys.get(0).getFamilyId());
        assertEquals("Thomas", familys.get(0).getFamilyUserName());
        assertEquals("Child", familys.get(0).getRelation());

        MTFamilyDao.deleteFamilysWithUser(context, user);
        // Once no members are left, the read yields null rather than an empty list.
        assertNull(MTFamilyDao.getFamilysForUser(context, user));
    }

    /**
     * Builds a goal of the given kind for the test user; the kind becomes the target id.
     */
    private MTTarget target(int kind, double value, double reference) {
        MTTarget target = new MTTarget();
        target.setTargetId(kind);
        target.setValue(value);
        target.setReference(reference);
        target.setUserId(user.getIdUser());
        return target;
    }

    /**
     * Builds an active dashboard row for the test user; its order decides where it comes in the
     * sorted read.
     */
    private MTDashboardPosition position(int element, int order) {
        MTDashboardPosition position = new MTDashboardPosition();
        position.setElementId(element);
        position.setOrder(order);
        position.setUserId(user.getIdUser());
        position.setActif(true);
        return position;
    }
}
