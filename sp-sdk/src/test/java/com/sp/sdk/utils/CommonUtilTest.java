/*
 * Saves and reads accounts and anti-addiction records through CommonUtil's greenDAO session on the
 * Robolectric application. Before each test, setUp gives MasterAPI game params with game id 1001
 * and opens the DAO session. Accounts saved without a game id then read back as 1001. The
 * session's cache is cleared before reads, so they come from the database rather than from cached
 * entities.
 */
package com.sp.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.entity.Account;
import com.sp.sdk.entity.AntiAddiction;
import com.sp.sdk.entity.AntiAddictionDao;
import com.sp.sdk.entity.GameParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Saved accounts and anti-addiction records in greenDAO, through the callers' forms. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonUtilTest {
    private Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        GameParams gp = new GameParams();
        gp.setGameId("1001");
        MasterAPI.getInstance().setGameParams(gp);
        CommonUtil.initDaoSession(ctx);
    }

    @Test
    public void accountsSaveListDeleteAndComeBack() throws Exception {
        CommonUtil.saveLoginAccount(ctx, "player01", "pw01", "cslogin");
        // The pause makes the second save strictly later, so chan02 reads as the last login
        // account.
        Thread.sleep(5);
        CommonUtil.saveLoginAccount(ctx, "chan02", "aesImei", 1002);
        Account registered = CommonUtil.getLoginAccount("player01");
        // Re-saving player01 with type "1" updates the same record: the later read sees the new
        // type and the original password.
        registered.setType("1");
        CommonUtil.saveLoginAccount(registered, "cslogin");
        CommonUtil.getDaoSession().clear();

        // The last login is chan02, while the last effective account is player01, so the two
        // lookups pick different rows.
        assertEquals("chan02", CommonUtil.getLastLoginAccount().getUserName());
        assertEquals("player01", CommonUtil.getLastEffectiveAccount().getUserName());
        Account read = CommonUtil.getLoginAccount("player01");
        assertEquals("pw01", read.getPassword());
        assertEquals("1", read.getType());
        assertEquals(1001, read.getGameId());

        // Deleting sets status 0 rather than removing the row. chan02 drops out of the not-deleted
        // and effective lists but is still found among deleted and all accounts for game 1002.
        Account deleted = CommonUtil.deleteLoginAccount("chan02");
        assertEquals(0, deleted.getStatus());
        assertEquals(1, CommonUtil.getNotDeleteAccounts().size());
        assertEquals("chan02", CommonUtil.getDeletedAccount(1002).get(0).getUserName());
        assertTrue(CommonUtil.getEffectiveAccount(1002).isEmpty());
        assertEquals(1, CommonUtil.getGameAllAccount(1002).size());

        // Saving chan02 again brings it back, giving two not-deleted accounts, and an unknown name
        // reads as null.
        CommonUtil.saveLoginAccount(ctx, "chan02", "aesImei", 1002);
        assertEquals(2, CommonUtil.getNotDeleteAccounts().size());
        assertNull(CommonUtil.getLoginAccount("nobody"));
    }

    @Test
    public void antiAddictionRecordPersistsAndDeletes() {
        assertNull(CommonUtil.getAntiAddiction("kid01"));
        AntiAddiction a = new AntiAddiction();
        a.setUsername("kid01");
        a.setOnline_date("2026-01-02");
        a.setOnline_time(3600);
        a.setIs_upoffline(true);
        CommonUtil.saveAntiAddiction(a);
        // With true, createTable only creates the table when it is missing, so the row saved just
        // before is kept.
        AntiAddictionDao.createTable(CommonUtil.getDaoSession().getDatabase(), true);
        CommonUtil.getDaoSession().clear();

        AntiAddiction read = CommonUtil.getAntiAddiction("kid01");
        assertEquals(3600, read.getOnline_time());
        assertTrue(read.getIs_upoffline());
        assertFalse(read.isIs_tip());
        // Deleting through the DAO directly leaves nothing for getAntiAddiction to find.
        CommonUtil.getDaoSession().getAntiAddictionDao().deleteInTx(read);
        assertNull(CommonUtil.getAntiAddiction("kid01"));
    }
}
