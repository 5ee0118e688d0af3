package com.welvivel.fishfinder.tsbk.map;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MapManagerTest {
    @Test
    public void distanceIsRightOnBothHemispheres() {
        MapManager map = MapManager.getOb();
        // Sydney to Melbourne, London to Paris and one degree north of the equator (great-circle km
        // on the equatorial radius).
        assertEquals(714.2, map.GetDistance(-33.8688, 151.2093, -37.8136, 144.9631), 0.5);
        assertEquals(343.9, map.GetDistance(51.5074, -0.1278, 48.8566, 2.3522), 0.5);
        // One degree on the 6378.137 km equatorial radius is 6378.137 × π / 180 ≈ 111.32 km.
        assertEquals(111.3, map.GetDistance(0, 0, 1, 0), 0.5);
    }
}
