package com.sp.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;

import cc.sp.app_spgame.MasterActivity;

import com.sp.sdkmake.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitTest {
    @BeforeClass
    public static void up() throws Exception {
        SdkTestHost.startServer();
    }

    @AfterClass
    public static void down() throws Exception {
        SdkTestHost.stopServer();
    }

    @Test
    public void productionInitFillsTheDemoRoleFields() throws Exception {
        final MasterActivity game = SdkTestHost.launchGame(MasterActivity.class);
        assertNotNull(game);
        final EditText name = game.findViewById(R.id.ll_float_red_packet);
        SdkTestHost.waitFor(() -> name.getText().length() > 0, 15000);
        assertEquals("恶魔猎人", name.getText().toString());
    }
}
