package com.galvotor;

/**
 * A per-pid request controller kept by PullRequestController.
 */
public interface IPkxController {

    void destroy();

    /**
     * Replaces the channel order, e.g. {"bufv", "gdtis"}, after a strategy pull.
     */
    void setPriority(String[] priority);
}
