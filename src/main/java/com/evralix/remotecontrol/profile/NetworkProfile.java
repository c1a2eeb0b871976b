package com.evralix.remotecontrol.profile;

/**
 * Each apply method overwrites shared GDUComment fields; applyAll sets all three groups.
 */
public interface NetworkProfile {

    void applyAll();

    void applyUrls();

    void applyUdp();

    void applyFtp();
}
