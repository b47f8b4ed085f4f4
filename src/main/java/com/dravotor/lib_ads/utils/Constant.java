/*
 * Holds the ad configuration as a JSON string: an array of platform entries, each with app
 * credentials, desc and order fields, and an info list of ad types with their ids and w values.
 */
package com.dravotor.lib_ads.utils;

public class Constant {

    /**
     * 广告配置信息
     */
    public static final String ad_config = "[{\"platform\":\"csj\",\"appid\":\"YOUR_APP_ID\",\"name\":\"YOUR_APP_KEY\",\"desc\":\"yyb\",\"order\":1,\"info\":[{\"type\":\"splash\",\"adid\":\"887393576\",\"w\":100},{\"type\":\"banner\",\"adid\":\"945558035\",\"w\":100,\"width\":84},{\"type\":\"reward\",\"adid\":\"945558037\",\"w\":50},{\"type\":\"interaction\",\"adid\":\"945558039\",\"w\":100},{\"type\":\"video\",\"adid\":\"945558037\",\"w\":100},{\"type\":\"feed_high\",\"adid\":\"945573320\",\"w\":100,\"width\":80}]}]";
}
