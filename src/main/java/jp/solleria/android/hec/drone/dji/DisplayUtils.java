package jp.solleria.android.hec.drone.dji;

import android.support.annotation.NonNull;
import android.util.Size;

/**
 * ディスプレイ関連。
 */
final class DisplayUtils {

    /**
     * 寸法をアスペクト比に合わせて小さい方に縮める。
     *
     * @param width  幅
     * @param height 高さ
     * @param aspect アスペクト比 [width/height]
     * @return 縮めた後の寸法
     */
    @NonNull
    static Size shrinkForAspect(int width, int height, double aspect) {
        // Whichever side is too long relative to the aspect is cut, and the other side is kept.
        // For example, 1920x1080 with aspect 4/3 gives 1440x1080. The cast truncates toward zero.
        double expectedWidth = height * aspect;
        if (width - expectedWidth > 0) {
            return new Size((int) expectedWidth, height);
        }
        if (width - expectedWidth < 0) {
            return new Size(width, (int) (width / aspect));
        }
        return new Size(width, height);
    }
}
