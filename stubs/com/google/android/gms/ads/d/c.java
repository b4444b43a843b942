package com.google.android.gms.ads.d;

/**
 * Plain stand-in for the ads SDK's rewarded-video listener, which the earlier Basic implements.
 * Ads are a service that is not rebuilt here: the ad views stay hidden, so nothing calls it.
 */
public interface c {

    void a(b reward);

    void M();

    void N();

    void Q();

    void F();

    void b();

    void b(int errorCode);

    void c();
}
