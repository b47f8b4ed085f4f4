// Stand-in for the Pkx video ad SDK (not served by any registry): the result handed to onEnd when a video ends.
package com.pkxapps.carp.video;

public class CarpResult {
}
