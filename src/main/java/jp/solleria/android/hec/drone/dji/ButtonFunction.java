/*
 * Maps controller button tags to functions with label resources. A static table built from every
 * constant except unknown lets a tag be looked up, and any tag missing from the table resolves to
 * unknown.
 */
package jp.solleria.android.hec.drone.dji;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * コントローラのボタンの機能
 *
 */
enum ButtonFunction implements Setting.Labeled {
    gimbalUpDown((short) 1, R.string.gimbal_up_down),
    batteryState((short) 5, R.string.battery_state),
    centerFocus((short) 17, R.string.center_focus),
    nop((short) 110, R.string.nop),
    uploadImage((short) 200, R.string.upload_image),
    unknown((short) -1, R.string.unknown);

    private final short tag;
    private final int labelId;
    private static final Map<Short, ButtonFunction> tagToButtonFunction = new HashMap<>();

    static {
        for (ButtonFunction value : values()) {
            // Leaving unknown out of the table means its tag -1 is reported as undefined and is
            // reached only through the fallback in which.
            if (value == unknown) {
                continue;
            }
            tagToButtonFunction.put(value.tag, value);
        }
    }

    ButtonFunction(short tag, int labelId) {
        this.tag = tag;
        this.labelId = labelId;
    }

    short getTag() {
        return tag;
    }

    @Override
    @NonNull
    public String getLabel(@NonNull Context context) {
        return context.getString(labelId);
    }

    /**
     * 未定義のものかどうか判断する
     *
     * @param tag タグ
     * @return 未定義のものなら true
     */
    static boolean isUndefined(short tag) {
        return !tagToButtonFunction.containsKey(tag);
    }

    @NonNull
    static ButtonFunction which(short tag) {
        // Example: tag 17 returns centerFocus, while tag 3, absent from the table, returns
        // unknown.
        final ButtonFunction parsed = tagToButtonFunction.get(tag);
        if (parsed != null) {
            return parsed;
        }
        return ButtonFunction.unknown;
    }
}
