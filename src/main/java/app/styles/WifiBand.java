/*
 * Lists Wi-Fi bands: one 2.4 GHz entry, plus four sub-ranges each for 5 GHz and 6 GHz.
 */
package app.styles;

public enum WifiBand {
    WIFI_BAND_2_4_GHz,
    WIFI_BAND_5_GHz,
    WIFI_BAND_5_GHz_SUB_1,
    WIFI_BAND_5_GHz_SUB_2,
    WIFI_BAND_5_GHz_SUB_3,
    WIFI_BAND_5_GHz_SUB_4,
    WIFI_BAND_6_GHz,
    WIFI_BAND_6_GHz_SUB_1,
    WIFI_BAND_6_GHz_SUB_2,
    WIFI_BAND_6_GHz_SUB_3,
    WIFI_BAND_6_GHz_SUB_4
}
