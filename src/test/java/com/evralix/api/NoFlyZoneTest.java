package com.evralix.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.evralix.sdk.manager.GDUSDKManager;
import com.evralix.sdk.noflyzone.NoFlyZoneBean;
import com.evralix.sdk.noflyzone.NoFlyZoneBeanDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Nearby no-fly zones read from the app's JSON stream, and the zone table in the SDK database.
 */
@RunWith(RobolectricTestRunner.class)
public class NoFlyZoneTest {

    @Before
    public void sdkStart() {
        GduDroneApi.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @After
    public void sdkEnd() {
        GduInfoManager.getInstance(null).onDestroy();
        GduDroneApi.getInstance().onDestroy();
    }

    @Test
    public void reportsOnlyZonesWhoseEdgeIsNear() throws Exception {
        // From (22.5, 113.9): A's centre is here, B's edge ~9.4 km off, C's edge ~11 km off,
        // D is ~111 km off.
        String json = "[{\"name\":\"A\",\"level\":1,\"latitude\":22.5,\"longitude\":113.9,\"radius\":500},"
                + "{\"name\":\"B\",\"level\":2,\"latitude\":22.6,\"longitude\":113.9,\"radius\":1700},"
                + "{\"name\":\"C\",\"level\":2,\"latitude\":22.6,\"longitude\":113.9,\"radius\":100},"
                + "{\"name\":\"D\",\"level\":1,\"latitude\":23.5,\"longitude\":113.9,\"radius\":3000}]";
        List<NoFlyZoneBean> zones = nearby(json);
        assertEquals(2, zones.size());
        assertEquals("A", zones.get(0).getName());
        assertEquals("B", zones.get(1).getName());

        assertTrue(nearby("").isEmpty());
    }

    @Test
    public void sdkStartOpensASessionWithTheZoneTable() {
        assertNotNull(GDUSDKManager.getDaoSession());
        NoFlyZoneBeanDao dao = GDUSDKManager.getDaoSession().getNoFlyZoneBeanDao();
        dao.deleteAll();
        dao.insert(new NoFlyZoneBean(null, "A", 3, 22.5, 113.9, 500));
        dao.detachAll();
        List<NoFlyZoneBean> rows = dao.loadAll();
        assertEquals(1, rows.size());
        assertEquals("A", rows.get(0).getName());
        assertEquals(3, rows.get(0).getLevel());
        assertEquals(113.9, rows.get(0).getLongitude(), 0);
        assertEquals(500, rows.get(0).getRadius(), 0);
    }

    private static List<NoFlyZoneBean> nearby(String json) throws Exception {
        List<NoFlyZoneBean> result = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        GduInfoManager.getInstance(GduDroneApi.getInstance()).getNearbyNofly(22.5, 113.9,
                new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)), beans -> {
                    result.addAll(beans);
                    done.countDown();
                });
        assertTrue("no callback", done.await(5, TimeUnit.SECONDS));
        return result;
    }
}
