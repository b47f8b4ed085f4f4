// Stand-in for the Pangle ad SDK (not served by any registry): constants the show calls take.
package com.bytedance.sdk.openadsdk;

public interface TTAdConstant {
    enum RitScenes { GAME_GIFT_BONUS }
}
