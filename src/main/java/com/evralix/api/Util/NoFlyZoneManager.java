package com.evralix.api.Util;

import com.evralix.sdk.noflyzone.NoFlyZoneBean;
import com.evralix.util.MathUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads no-fly zones from a UTF-8 JSON array of zone objects, keyed by NoFlyZoneBean's field
 * names, for example [{"name":"A","level":1,"latitude":22.5,"longitude":113.9,"radius":500}].
 */
public class NoFlyZoneManager {

    /** A zone is nearby when its edge is at most this many metres from the point (10 km). */
    private static final double NEARBY_RANGE_METERS = 10_000;

    public NoFlyZoneManager() {
    }

    /**
     * Returns the zones whose edge, centre distance minus radius, lies within NEARBY_RANGE_METERS
     * of the point; a point inside a zone counts. A null, empty or unreadable stream gives an
     * empty list, never null. The stream is closed after reading.
     */
    public List<NoFlyZoneBean> getNearbyZones(InputStream in, double lat, double lon) {
        List<NoFlyZoneBean> nearby = new ArrayList<>();
        List<NoFlyZoneBean> zones = readZones(in);
        if (zones == null) {
            return nearby;
        }
        for (NoFlyZoneBean zone : zones) {
            // The array may hold null entries, e.g. [null] or a trailing-comma element.
            if (zone == null) {
                continue;
            }
            double edge = MathUtil.distanceOfTwoPoints(lat, lon, zone.getLatitude(), zone.getLongitude())
                    - zone.getRadius();
            if (edge <= NEARBY_RANGE_METERS) {
                nearby.add(zone);
            }
        }
        return nearby;
    }

    private List<NoFlyZoneBean> readZones(InputStream in) {
        if (in == null) {
            return null;
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            // Gson returns null for an empty stream.
            return new Gson().fromJson(reader, new TypeToken<List<NoFlyZoneBean>>() {}.getType());
        } catch (JsonParseException | IOException e) {
            return null;
        }
    }
}
