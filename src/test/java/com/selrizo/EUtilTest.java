/*
 * Checks that EUtil.dealJson replaces the value under each listed id key with Enande.encrypt of
 * that value, at any depth. This covers arrays of objects, single strings, arrays of strings and
 * the top level, while other keys keep their values and the key order stays as it was. Text that
 * is not JSON comes back unchanged.
 */
package com.selrizo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EUtilTest {

    /**
     * Each expected value is built with the same encrypt call the code under test uses, so the
     * test fixes which fields change, not the cipher output.
     */
    private static String e(String id) {
        return Enande.encrypt(id);
    }

    @Test
    public void dealJsonSwapsEveryListedIdForItsEncryptedForm() {
        // Each id key appears here: amid, ironsource_appkey, adxisids, fbid, ut_gid, ambids,
        // isisids and amisids, with other as the one key that must pass through untouched.
        String config = "{\"native\":[{\"amid\":\"am1\",\"ironsource_appkey\":\"isk\",\"adxisids\":[\"adx1\",\"adx2\"]}],"
                + "\"video\":[{\"fbid\":\"fb1\",\"ut_gid\":\"ut1\",\"ambids\":[\"amb1\"]}],"
                + "\"splash_ad\":{\"isisids\":[\"is1\"]},\"idle\":{\"amisids\":[\"ami1\"]},\"ironsource_appkey\":\"top\","
                + "\"other\":\"keep\"}";
        String expected = "{\"native\":[{\"amid\":\"" + e("am1") + "\",\"ironsource_appkey\":\"" + e("isk") + "\",\"adxisids\":[\""
                + e("adx1") + "\",\"" + e("adx2") + "\"]}],"
                + "\"video\":[{\"fbid\":\"" + e("fb1") + "\",\"ut_gid\":\"" + e("ut1") + "\",\"ambids\":[\"" + e("amb1") + "\"]}],"
                + "\"splash_ad\":{\"isisids\":[\"" + e("is1") + "\"]},\"idle\":{\"amisids\":[\"" + e("ami1") + "\"]},"
                + "\"ironsource_appkey\":\"" + e("top") + "\",\"other\":\"keep\"}";
        // The whole output string is compared, so key order and the compact JSON form are fixed as
        // well.
        assertEquals(expected, EUtil.dealJson(config));
        assertEquals(32, e("am1").length()); // one AES block in hex
        // Text that is not JSON comes back as it is.
        assertEquals("not json", EUtil.dealJson("not json"));
    }
}
