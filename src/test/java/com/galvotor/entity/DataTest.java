/*
 * Checks that an ad Data survives two round trips, one through its JSON form and one through a
 * Parcel, by comparing the JSON that each copy serializes to.
 */
package com.galvotor.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

    @Test
    public void jsonAndParcelRoundTripsKeepTheAd() throws Exception {
        JSONObject server = new JSONObject("{\"id\":7,\"title\":\"Ad\",\"pkg\":\"com.x\",\"openType\":1,"
                + "\"adUrl\":\"market://details?id=com.x\"}");
        // The server JSON supplies adUrl, which is expected back as playUrl after the round trip;
        // no channel is passed, so it must come out as DEFAULT_CHANNEL.
        Data data = new Data("lic", 156788, "native", "log1", server, 1000L);
        data.isTriggerPP = true;
        assertEquals(Data.DEFAULT_CHANNEL, data.channel);

        Data back = Data.fromJson(Data.toJson(data));
        // Comparing serialized strings covers every field toJson writes, including isTriggerPP,
        // which is set after construction.
        assertEquals(Data.toJson(data).toString(), Data.toJson(back).toString());
        assertEquals("market://details?id=com.x", back.playUrl);
        assertTrue(back.isTriggerPP);

        Parcel parcel = Parcel.obtain();
        data.writeToParcel(parcel, 0);
        // Rewinding to position zero lets createFromParcel read from the start of what
        // writeToParcel wrote.
        parcel.setDataPosition(0);
        assertEquals(Data.toJson(data).toString(), Data.toJson(Data.CREATOR.createFromParcel(parcel)).toString());
        // A null input gives null back rather than an exception.
        assertNull(Data.fromJson(null));
    }
}
