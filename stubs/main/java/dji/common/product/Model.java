// Stand-in for the drone SDK: the product models the app tells apart.
package dji.common.product;

import java.util.Locale;

/**
 * 製品の機種。
 */
public enum Model {
    PHANTOM_4, MAVIC_PRO, PHANTOM_3_ADVANCED, PHANTOM_4_ADVANCED, PHANTOM_4_PRO, A3, INSPIRE_1, INSPIRE_1_PRO,
    INSPIRE_1_RAW, INSPIRE_2, MATRICE_100, MATRICE_200, MATRICE_210, MATRICE_210_RTK, MATRICE_600, MATRICE_600_PRO,
    MAVIC_2, MAVIC_2_PRO, MAVIC_2_ZOOM, MAVIC_AIR, N3, OSMO, OSMO_MOBILE, OSMO_MOBILE_2, OSMO_PLUS, OSMO_PRO, OSMO_RAW,
    PHANTOM_3_PROFESSIONAL, PHANTOM_3_STANDARD, PHANTOM_4_PRO_V2, PHANTOM_4_RTK, Phantom_3_4K, Spark,
    UNKNOWN_AIRCRAFT, UNKNOWN_HANDHELD, WM245, ZENMUSE_Z3;

    /**
     * The name in words, for example "Mavic 2 Zoom" for MAVIC_2_ZOOM.
     */
    public String getDisplayName() {
        final StringBuilder builder = new StringBuilder();
        for (String word : name().split("_")) {
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(word.substring(0, 1)).append(word.substring(1).toLowerCase(Locale.US));
        }
        return builder.toString();
    }
}
