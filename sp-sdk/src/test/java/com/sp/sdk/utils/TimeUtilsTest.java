package com.sp.sdk.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** The login time window that the minors' gate in LoginModel, SPLogin and MasterAPI rests on. */
@RunWith(RobolectricTestRunner.class)
public class TimeUtilsTest {

    private static String hm(Calendar c) {
        return String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    private static Calendar nowPlusMinutes(int minutes) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, minutes);
        return c;
    }

    @Test
    public void emptyOrUnreadableBoundsLetEveryoneIn() {
        assertTrue(TimeUtils.isCurrentInTimeScope("", "20:00"));
        assertTrue(TimeUtils.isCurrentInTimeScope("10:00", null));
        assertTrue(TimeUtils.isCurrentInTimeScope("ten", "eleven"));
    }

    @Test
    public void windowAroundNowHoldsAndWindowAheadDoesNot() {
        assertTrue(TimeUtils.isCurrentInTimeScope(hm(nowPlusMinutes(-60)), hm(nowPlusMinutes(60))));
        assertFalse(TimeUtils.isCurrentInTimeScope(hm(nowPlusMinutes(60)), hm(nowPlusMinutes(120))));
    }

    @Test
    public void windowAcrossMidnightHoldsFromItsStartToItsEnd() {
        // a window that starts a minute ago and ends a minute before now crosses midnight
        assertTrue(TimeUtils.isCurrentInTimeScope(hm(nowPlusMinutes(-1)), hm(nowPlusMinutes(-2))));
        assertFalse(TimeUtils.isCurrentInTimeScope(hm(nowPlusMinutes(2)), hm(nowPlusMinutes(-2))));
    }
}
