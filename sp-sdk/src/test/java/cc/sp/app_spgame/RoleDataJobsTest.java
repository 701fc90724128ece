/*
 * Checks what the demo's role-data and validUser buttons send to the test server, and how the
 * anti-addiction records and timer react. Each test takes a request count for a path before
 * acting, then waits for it to grow and reads the new entries' fields. The last test seeds a local
 * record and a curfew config so the minors' timer forces a logout on its first tick.
 */
package cc.sp.app_spgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.sp.sdk.JobSteps;
import com.sp.sdk.SdkTestHost;
import com.sp.sdk.ServerTestBase;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.entity.AntiAddiction;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdkmake.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashSet;

/** Issue 12: role data (setGameData per data type), the anti-addiction records and timer, validUser. */
@RunWith(RobolectricTestRunner.class)
public class RoleDataJobsTest extends ServerTestBase {
    /**
     * Number of requests the server has received on the path so far.
     */
    private static int count(String path) {
        return server.received(path).size();
    }

    @Test
    public void serverDataTypesReportEnterGameAndCheckRealName() throws Exception {
        MasterActivity game = JobSteps.loggedIn("role1");
        // Counts are taken after login, so only the role-data calls below are measured.
        int checks = count("/user/center/anti_addiction"), reports = count("/sdk/enter_game");
        Demo.roleData(game, "1");
        Demo.roleData(game, "3");
        Demo.roleData(game, "4");
        Demo.roleData(game, "2");
        Demo.roleData(game, ""); // no data type typed: asked for again
        assertEquals("请填写上报类型(数字)", ShadowToast.getTextOfLatestToast());
        // Of data types 1, 3, 4 and 2, exactly two reach enter_game.
        assertTrue(SdkTestHost.waitFor(() -> count("/sdk/enter_game") == reports + 2, 10000));
        JSONObject a = server.received("/sdk/enter_game").get(reports), b = server.received("/sdk/enter_game").get(reports + 1);
        assertEquals("role1 1 恶魔猎人", a.get("username") + " " + a.get("_sid") + " " + a.get("role"));
        // type 1 (role created) reports level 0, type 2 the role's level
        assertEquals(new HashSet<>(Arrays.asList("0", "1")), new HashSet<>(Arrays.asList(a.get("role_level"), b.get("role_level"))));
        // Each of the two reporting types also triggers one real-name check on the anti-addiction
        // path.
        assertEquals(checks + 2, count("/user/center/anti_addiction"));
        game.findViewById(R.id.ll_auto).performClick();
    }

    @Test
    public void validUserReportsTheUserAndServer() throws Exception {
        MasterActivity game = JobSteps.loggedIn("role2");
        game.findViewById(R.id.txt_touser_login).performClick();
        assertTrue(SdkTestHost.waitFor(() -> count("/sdk/valid_user") == 1, 10000));
        JSONObject p = server.received("/sdk/valid_user").get(0);
        // The request must carry the username, server id 1 and valid_user_type 1.
        assertEquals("role2 1 1", p.get("username") + " " + p.get("_sid") + " " + p.get("valid_user_type"));
    }

    @Test
    public void adultIsReportedOnlineAtEnterGameAndOfflineAtLogout() throws Exception {
        MasterActivity game = JobSteps.loggedIn("role3");
        Demo.certifyFromDemo(game, Demo.idCard(30));
        // The account is certified as a 30-year-old first, so role data type 1 reports it online
        // and logout reports it offline.
        int online = count("/user/behavior_record/login"), offline = count("/user/behavior_record/logout");
        Demo.roleData(game, "1");
        assertTrue(SdkTestHost.waitFor(() -> count("/user/behavior_record/login") == online + 1, 10000));
        game.findViewById(R.id.ll_auto).performClick();
        assertTrue(SdkTestHost.waitFor(() -> count("/user/behavior_record/logout") == offline + 1, 10000));
    }

    @Test
    public void minorsTimerCountsTodayAndForcesLogoutInTheCurfew() throws Exception {
        server.setConfig("adult_verify_skip", 1);
        server.setConfig("anti_addiction", 1);
        server.setConfig("login_verify_start", "00:00"); // minors' curfew: all day
        server.setConfig("login_verify_end", "23:59");
        MasterActivity game = JobSteps.loggedIn("role4");
        Dialog reward = Demo.certifyFromDemo(game, Demo.idCard(12));
        // yesterday's record: today's first timer tick (3 s) starts a new count
        CommonUtil.saveAntiAddiction(new AntiAddiction(null, "role4", LocalDate.now().minusDays(1).toString(), 4000, true, true));
        int offline = count("/user/behavior_record/logout");
        // Role data starts the timer. With the curfew set to the whole day, the minor gets the
        // forced-logout notice.
        Demo.roleData(game, "1");
        Dialog forced = Demo.notice(reward);
        server.setConfig("adult_verify_skip", -1);
        server.setConfig("anti_addiction", 0);
        assertEquals("未成年人账号仅可在周五、周六、周日和法定节假日的20:00-21:00登录游戏。", Demo.text(forced, "tip_text"));
        assertTrue(SdkTestHost.waitFor(() -> count("/user/behavior_record/logout") == offline + 1, 5000));
        // Yesterday's 4000 is dropped, so the online time is just the first tick's 3 s.
        assertEquals(3, CommonUtil.getAntiAddiction("role4").getOnline_time());
        // Pressing sure on the forced notice logs out: the success toast shows and the user name
        // becomes empty.
        Demo.view(forced, "sure").performClick();
        assertEquals("登出成功", ShadowToast.getTextOfLatestToast());
        assertEquals("", MasterAPI.getInstance().getUserName());
    }
}
