// Stand-in for the TopOn-style ad SDK (not served by any registry): details of the ad a callback is about.
package ads.sdk.core.common;

public class AdInfo {
}
