package jp.solleria.android.hec.drone.dji;

import dji.keysdk.callback.GetCallback;
import dji.keysdk.callback.KeyListener;

/**
 * dji.keysdk からの値の取得結果と値の変化をまとめて受け取るリスナー。
 */
interface ValueListener extends GetCallback, KeyListener {
}
