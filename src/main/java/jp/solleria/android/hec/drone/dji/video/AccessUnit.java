/*
 * Holds the bytes of one access unit together with a flag saying whether it contained SPS and PPS,
 * both set only by the constructor.
 */
package jp.solleria.android.hec.drone.dji.video;

/**
 * NAL ユニットをまとめたもの。
 */
public final class AccessUnit {

    private byte[] data;
    private boolean spsAndPps;

    public AccessUnit(byte[] data, boolean spsAndPps) {
        this.data = data;
        this.spsAndPps = spsAndPps;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * SPS と PPS の NAL ユニットを含んでいれば真、含んでいなければ偽を返す。
     */
    public boolean hasSpsAndPps() {
        return spsAndPps;
    }

}
