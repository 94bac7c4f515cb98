/*
 * Checks the arithmetic the navigator's jobs rest on: grid distances, degree, time and speed
 * formats, unit codes read from a name's marker, fixed-point rounding and square roots, and the
 * wrapped sine and cosine table. Each test feeds hand-picked inputs and compares the result with a
 * value worked out by hand, so a change to any rule shows up as a single failing line.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.text.FixedPoint;

/** The rules under the jobs: distances, angles, formats, unit codes and fixed-point numbers. */
public class RulesTest {

    /**
     * Divides the distance by ten and prints it with three decimals; the expected strings show the
     * result reading as kilometres, e.g. a 1000-unit step east gives "22.900".
     */
    static String km(long distance) {
        return FixedPoint.format(distance / 10, 3);
    }

    @Test
    public void gridDistanceScalesEachAxisAndTakesTheHypotenuse() {
        // a second of longitude is 22.9 m here and a second of latitude 30.9 m
        assertEquals("22.900", km(GeoUtil.gridDistance(0, 0, 1000, 0)));
        // Only the difference counts: the y values 5 and 1005 differ by 1000, the same step as
        // above, but north.
        assertEquals("30.900", km(GeoUtil.gridDistance(0, 5, 0, 1005)));
        // 42.458 km east and 56.609 km north make 70.761 km
        assertEquals("70.761", km(GeoUtil.gridDistance(1854, 0, 0, 1832)));
        // and across the map: 378.331 km east and 57.474 km north make 382.672 km
        assertEquals("382.672", km(GeoUtil.gridDistance(16521, 0, 0, 1860)));
        // The same point on both ends gives exactly zero, not a rounded near-zero.
        assertEquals(0, GeoUtil.gridDistance(7, 9, 7, 9));
    }

    @Test
    public void degreesMinutesAndSecondsCarryOver() {
        // The seconds carry over twice: 3700 s is 61 min 40 s, 28 + 61 = 89 min is 1° 29', and 20
        // + 1 gives 21°29'40".
        assertEquals("21°29'40\"", GeoUtil.formatDms(20, 28, 3700));
        assertEquals("40°36'00\"", GeoUtil.formatLatitude(15239));
        // The grid origin turns into this latitude and longitude, with latitude first and a line
        // break between the two.
        assertEquals("N:44°49'59\"\nE:20°28'00\"", GeoUtil.formatPosition(0, 0));
    }

    @Test
    public void timesAndSpeedsAreFormatted() {
        // 3725 s is 1 h, 2 min and 5 s, each part padded to two digits.
        assertEquals("01:02:05", GeoUtil.formatTime(3725));
        assertEquals("2 h 5 min", GeoUtil.formatMinutes(125));
        // Zero parts are dropped: 60 minutes leaves "1 h " with its trailing space, and 0 minutes
        // leaves an empty string.
        assertEquals("1 h ", GeoUtil.formatMinutes(60));
        assertEquals("", GeoUtil.formatMinutes(0));
        assertEquals(300, GeoUtil.computeSpeed(50, 60));
        // A zero second argument yields -1 instead of dividing by zero.
        assertEquals(-1, GeoUtil.computeSpeed(50, 0));
    }

    @Test
    public void unitCodesFollowTheMarkerInTheName() {
        assertEquals(30, GeoUtil.iconIndex("Искър бент", 9));
        // The marker alone, with no name before it, does not count, so the default comes back.
        assertEquals(9, GeoUtil.iconIndex(" бент", 9));
        assertEquals(38, GeoUtil.iconIndex("Скакля вдп.", 10));
        assertEquals(10, GeoUtil.iconIndex("Искър", 10));
        assertEquals(37, GeoUtil.iconIndex("Витиня т.", 20));
        assertEquals(34, GeoUtil.iconIndex("Бов сп.", 22));
        assertEquals(34, GeoUtil.iconIndex("София г.", 22));
        assertEquals(35, GeoUtil.iconIndex("Варна прист.", 22));
        assertEquals(36, GeoUtil.iconIndex("София лет.", 22));
        assertEquals(22, GeoUtil.iconIndex("Своге", 22));
        // The same "сп." marker that gives 34 for default 22 leaves default 14 unchanged, so a
        // marker's code depends on the default too.
        assertEquals(14, GeoUtil.iconIndex("хижа сп.", 14));
    }

    @Test
    public void fixedPointRoundsToTheLastDigitAndTakesRoots() {
        // 0.126 rounds half up to 0.13 on the last digit kept, and the negative rounds to -0.13 by
        // the same rule.
        assertEquals("0.13", FixedPoint.format(FixedPoint.fromLong(126) / 1000, 2));
        assertEquals("-0.13", FixedPoint.format(-FixedPoint.fromLong(126) / 1000, 2));
        assertEquals("0.12", FixedPoint.format(FixedPoint.fromLong(124) / 1000, 2));
        assertEquals("3.000", FixedPoint.format(FixedPoint.fromLong(3), 3));
        // The square root of 2 is exact to six decimals, and a perfect square such as 144 comes
        // out whole.
        assertEquals("1.414214", FixedPoint.format(FixedPoint.sqrt(FixedPoint.fromLong(2)), 6));
        assertEquals("12.000", FixedPoint.format(FixedPoint.sqrt(FixedPoint.fromLong(144)), 3));
        assertEquals(0, FixedPoint.sqrt(0));
    }

    /**
     * A negative argument throws rather than returning a value.
     */
    @Test(expected = ArithmeticException.class)
    public void fixedPointHasNoRootOfANegative() {
        FixedPoint.sqrt(-1);
    }

    @Test
    public void circleTableWrapsAnglesAndRoundsThemDownToFiveDegrees() {
        // Values are sines and cosines scaled by 1000, looked up at angles rounded down to a
        // multiple of five: 7° reads 5°, giving 87.
        CircleTable t = CircleTable.create();
        assertEquals(87, t.sin(7));
        // -7° wraps to 353°, which rounds down to 350°.
        assertEquals(t.sin(350), t.sin(-7));
        // 725° wraps to 5°, whose cosine is 996.
        assertEquals(996, t.cos(725));
        assertEquals(0, t.sin(360));
        assertEquals(-1000, t.cos(-180));
    }
}
