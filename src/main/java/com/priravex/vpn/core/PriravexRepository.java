package com.priravex.vpn.core;

import D2.d_2;
import M2.c_2;
import a3.T_2;

/**
 * App-wide repository for the subscription, its servers, the selected server
 * and the settings.
 */
public interface PriravexRepository {
    T_2 getSubscription();
    T_2 getServers();
    T_2 getSelectedServerId();
    T_2 getSettings();

    /**
     * Methods taking $completion suspend. Their Object return is either the result or a suspension
     * marker.
     */
    Object importSubscription(String url, d_2 $completion);

    ImportCheck checkImport(String url);

    Object refresh(d_2 $completion);

    void selectServer(String id);

    void updateSettings(c_2 settings);

    Object measureLatency(d_2 $completion);

    Object removeSubscription(d_2 $completion);
}
