/*
 * Cuts a byte stream of H.264 NAL units into access units. A producer appends bytes with
 * putNextData into a fixed ring buffer addressed by absolute stream positions, and a consumer
 * blocks in takeNext, which scans for start codes (at least three zero bytes then a one), reads
 * each NAL type and returns the bytes since the current unit began once a slice has been seen and
 * a NAL of type 6 to 9 starts the next unit. When new bytes overwrite the start of an unfinished
 * unit, that unit is dropped and scanning restarts at the oldest byte still held.
 */
package jp.solleria.android.hec.drone.dji.video;

import android.support.annotation.NonNull;

import java.util.Arrays;

/**
 * バイトのストリームからアクセスユニットを切り出すやつ。
 */
public class AccessUnitParser {

    static final int NAL_TYPE_SPS = 7;
    static final int NAL_TYPE_PPS = 8;
    static final int NAL_TYPE_IDR = 5;

    private static final int NAL_TYPE_VCL_MAX = 5;
    private static final int NAL_TYPE_AUD = 9;
    private static final int NAL_TYPE_START_MAX = NAL_TYPE_AUD;

    static final int SEPARATOR_ZERO_LENGTH = 3; // Zero の個数。
    @NonNull
    private final byte[] ringBuffer;

    /**
     * totalPos counts every byte ever passed in, usedPos is the oldest absolute position still
     * held in the ring, and scanPos is the next position to scan; a position p lives at index p %
     * ringBuffer.length.
     */
    private long totalPos;
    private long usedPos;
    private long scanPos;
    /**
     * True when scanPos points at a NAL header byte right after a start code.
     */
    private boolean nalBegin;
    /**
     * Zero bytes counted just before scanPos, kept across calls so a start code split between two
     * putNextData calls is still found.
     */
    private int zeroCount;
    /**
     * What the unit being built holds so far: any slice, and any SPS.
     */
    private boolean hasVcl;
    private boolean hasSps;
    /**
     * 現在のアクセスユニットの開始位置。
     */
    private long accessUnitPos;

    public AccessUnitParser(int bufferSize) {
        ringBuffer = new byte[bufferSize];
        totalPos = 0;
        usedPos = 0;
        scanPos = 0;
        nalBegin = false;
        zeroCount = 0;
        hasVcl = false;
        hasSps = false;
        // -1 means no access unit has begun yet.
        accessUnitPos = -1;
    }

    public synchronized void putNextData(@NonNull byte[] data, int length) {
        final int copyLength = Math.min(length, ringBuffer.length);
        // With a 10-byte buffer and length 25, copyStart is 15 and only bytes 15 to 24 are stored,
        // each at the slot of its own absolute position.
        final int copyStart = length - copyLength;
        final int putPos = (int) ((totalPos + copyStart) % ringBuffer.length);

        if (putPos + copyLength <= ringBuffer.length) {
            System.arraycopy(data, copyStart, ringBuffer, putPos, copyLength);
        } else {
            final int firstLength = ringBuffer.length - putPos;
            System.arraycopy(data, copyStart, ringBuffer, putPos, firstLength);
            System.arraycopy(data, copyStart + firstLength, ringBuffer, 0, copyLength - firstLength);
        }
        totalPos += length;

        // Example: buffer 10, usedPos 0, totalPos now 25: positions 0 to 14 are overwritten, so
        // usedPos becomes 15.
        if (usedPos + ringBuffer.length < totalPos) {
            usedPos = totalPos - ringBuffer.length; // 上書きでデータが消えた。
            if (accessUnitPos < usedPos) {
                // 作業中のアクセスユニットの先頭が消えたので、作業状態を放棄して usedPos から探し直す。
                scanPos = usedPos;
                nalBegin = false;
                zeroCount = 0;
                hasVcl = false;
                hasSps = false;
                accessUnitPos = -1;
            }
        }
        // Wakes a takeNext that is waiting for more data.
        notify();
    }

    @NonNull
    public synchronized AccessUnit takeNext() throws InterruptedException {
        for (; ; ) {
            goToNextNalTypePosition();

            if (!nalBegin || scanPos >= totalPos) { // NAL ヘッダがまだ届いていなければ待つ。
                wait();
                continue;
            }

            nalBegin = false;
            // The low five bits of the header byte are the NAL type.
            final int nalType = ringBuffer[(int) (scanPos % ringBuffer.length)] & 0x1F;
            final boolean shouldDrop = hasVcl && NAL_TYPE_VCL_MAX < nalType && nalType <= NAL_TYPE_START_MAX; // 新しいアクセスユニットの開始。

            if (shouldDrop) {
                // アクセスユニット完成。
                final long nextStart = scanPos - SEPARATOR_ZERO_LENGTH - 1;
                final AccessUnit unit = new AccessUnit(copy(ringBuffer, accessUnitPos, nextStart), hasSps);
                accessUnitPos = nextStart;
                hasVcl = false;
                // Only an SPS can set the flag here, since the NAL that ended the old unit is the
                // first of the new one.
                hasSps = (nalType == NAL_TYPE_SPS); // 新しいアクセスユニットの最初の NAL。
                return unit;
            }

            // Bytes before the first start code found are never part of any unit.
            if (accessUnitPos < 0) {
                accessUnitPos = scanPos - SEPARATOR_ZERO_LENGTH - 1; // 最初のアクセスユニットの開始。
            }
            hasVcl |= (nalType <= NAL_TYPE_VCL_MAX);
            hasSps |= (nalType == NAL_TYPE_SPS);
        }
    }

    /**
     * scanPos, nalBegin, zeroCount をずれなく更新。
     */
    private void goToNextNalTypePosition() {
        // Works on local copies, and the finally block writes them back wherever the scan stops.
        final byte[] buffer = ringBuffer;
        final int bufferSize = buffer.length;
        final long putPos = totalPos;
        final long readStart = usedPos;
        long scanPos = this.scanPos;

        boolean nalBegin = this.nalBegin;
        int zeroCount = this.zeroCount;
        try {
            search:
            while (!nalBegin && scanPos < putPos) {
                if (zeroCount == 0) {
                    // 0 を SEPARATOR_ZERO_LENGTH バイト飛ばしで探し、見つけたらその直前の 0 も数える。
                    while (scanPos < putPos) {
                        if (buffer[(int) (scanPos % bufferSize)] == 0) {
                            break;
                        }
                        // A start code holds three zeros in a row, so stepping by three still
                        // lands on one of them; zeros at 10 to 12 are hit whether the scan reaches
                        // 10, 11 or 12.
                        scanPos += SEPARATOR_ZERO_LENGTH;
                    }
                    if (scanPos >= putPos) {
                        break;
                    }
                    zeroCount = 1;
                    // Counts up to two zeros just before the one found, never below usedPos, since
                    // the step may have landed on the middle or last zero.
                    for (long j = scanPos - 1; j >= Math.max(readStart, scanPos - SEPARATOR_ZERO_LENGTH + 1); --j) {
                        if (buffer[(int) (j % bufferSize)] != 0) {
                            break;
                        }
                        ++zeroCount;
                    }
                    // Continues byte by byte from just after the zeros already counted.
                    ++scanPos;
                }

                for (; scanPos < putPos; ++scanPos) {
                    switch (buffer[(int) (scanPos % bufferSize)]) {
                        case 0:
                            ++zeroCount;
                            break;
                        case 1:
                            // With too few zeros the 1 falls through to default and counts as
                            // ordinary data.
                            if (zeroCount >= AccessUnitParser.SEPARATOR_ZERO_LENGTH) {
                                nalBegin = true;
                                zeroCount = 0;
                                // Leaves scanPos on the NAL header byte.
                                ++scanPos;
                                break search;
                            }
                        default:
                            zeroCount = 0;
                            ++scanPos;
                            // A non-zero byte resets the count and returns to the faster skipping
                            // search.
                            continue search;
                    }
                }
            }

        } finally {
            this.scanPos = scanPos;
            this.nalBegin = nalBegin;
            this.zeroCount = zeroCount;
        }
    }

    @NonNull
    private static byte[] copy(@NonNull byte[] buffer, long startPos, long endPos) {
        // endPos is exclusive; a range that wraps is copied in two parts, e.g. buffer 10,
        // positions 18 to 23 copy indices 8 and 9, then 0 to 2.
        final int length = (int) (endPos - startPos);
        final int startIndex = (int) (startPos % buffer.length);
        final int endIndex = startIndex + length;

        if (endIndex <= buffer.length) {
            return Arrays.copyOfRange(buffer, startIndex, endIndex);
        }

        final int firstLength = buffer.length - startIndex;
        final byte[] result = new byte[length];
        System.arraycopy(buffer, startIndex, result, 0, firstLength);
        System.arraycopy(buffer, 0, result, firstLength, length - firstLength);
        return result;
    }

}
