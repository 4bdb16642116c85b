/*
 * Checks that ServerTimeSync replaces a stored clock offset that is off by an hour with one
 * measured against the server.
 */
package com.lorrodex.teritorio.data.util;

import static com.lorrodex.teritorio.StandIn.await;
import static org.junit.Assert.assertTrue;

import com.lorrodex.teritorio.StandIn;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.ui.clan.ClanSteps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerTimeSyncTest {

    @Before
    public void server() {
        StandIn.server();
    }

    @After
    public void close() {
        StandIn.closeAll();
    }

    @Test
    public void theDeviceLearnsHowFarItsClockIsFromTheServers() {
        ClanSteps.player("captain-token");
        // One hour in milliseconds. The test waits until the sync has changed this value, then
        // expects the new offset to be under one second either way.
        CacheManager.getInstance().setServerTimeDiff(3600000);
        ServerTimeSync.syncServerTime();
        await(() -> CacheManager.getInstance().getServerTimeDiff() != 3600000);
        assertTrue(Math.abs(CacheManager.getInstance().getServerTimeDiff()) < 1000);
    }
}
