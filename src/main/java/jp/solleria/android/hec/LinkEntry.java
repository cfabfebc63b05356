/*
 * Stores the access points the app has registered, each as a device name, server domain and app
 * URL, in a JSON array file in the app's files directory. downloadLinkParameters hands the
 * download to LinkHelper. On success it builds an entry from the returned parameters and saves it
 * through save, which reads the whole list with loadList, moves the entry to the front and writes
 * the list back with saveList. toJson and fromJson map one entry to and from one array element,
 * using the Key names as JSON keys.
 */
package jp.solleria.android.hec;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import jp.solleria.android.function.Consumer;
import jp.solleria.android.logger.simple.Log;
import jp.solleria.android.util.IoUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * アプリによるアクセスポイントの登録情報
 */
public class LinkEntry {
    /**
     * Log tag; the full class name.
     */
    private static final String TAG = LinkEntry.class.getName();

    /**
     * JSON key names for the three fields. fromJson requires every constant here, so adding one
     * makes stored elements without that key be dropped on load.
     */
    private enum Key {
        deviceName,
        serverDomain,
        appUrl
    }

    private final String deviceName;
    private final String serverDomain;
    private final String appUrl;

    /**
     * @param deviceName アクセスポイント名
     * @param serverDomain サーバドメイン
     * @param appUrl アプリ用 URL
     */
    private LinkEntry( @NonNull final String deviceName, @NonNull final String serverDomain, @NonNull final String appUrl ) {
        this.deviceName = deviceName;
        this.serverDomain = serverDomain;
        this.appUrl = appUrl;
    }

    /**
     * アクセスポイント名を取得する
     * @return アクセスポイント名
     */
    @NonNull
    String getDeviceName() {
        return this.deviceName;
    }

    /**
     * サーバドメインを取得する
     * @return サーバドメイン
     */
    @NonNull
    String getServerDomain() {
        return this.serverDomain;
    }

    /**
     * アプリ用 URL を取得する
     * @return アプリ用 URL
     */
    @NonNull
    String getAppUrl() {
        return this.appUrl;
    }

    @NonNull
    @Override
    public String toString() {
        return this.deviceName + "@" + this.serverDomain;
    }

    @Override
    public boolean equals( final Object o ) {
        if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;
        final LinkEntry linkEntry = (LinkEntry) o;
        // Identity is the app URL alone. This is what lets save replace an older entry for the
        // same access point even when its name or domain has changed.
        return Objects.equals( this.appUrl, linkEntry.appUrl );
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, so the two stay consistent.
        return Objects.hash( this.appUrl );
    }

    @NonNull
    JSONObject toJson() {
        final JSONObject json = new JSONObject();
        try {
            json.put( Key.deviceName.name(), this.deviceName );
            json.put( Key.serverDomain.name(), this.serverDomain );
            json.put( Key.appUrl.name(), this.appUrl );
        } catch ( final JSONException e ) {
            // Never thrown
            throw new RuntimeException( e );
        }
        return json;
    }

    @Nullable
    static LinkEntry fromJson( @NonNull final JSONObject json ) {
        // Values are collected by key so the constructor call below gets each one in its proper
        // slot.
        final Map<Key, String> values = new EnumMap<>( Key.class );
        for ( final Key key : Key.values() ) {
            final String value;
            try {
                // A missing key throws, which ends the whole conversion with null rather than
                // producing a partial entry.
                value = json.getString( key.name() );
            } catch ( final JSONException e ) {
                Log.w( TAG, "Value of " + key.name() + " is invalid" );
                return null;
            }

            if ( value.isEmpty() ) {
                // 空は不許可
                return null;
            }

            values.put( key, value );
        }

        // The loop filled every key or returned early, so none of these lookups give null.
        return new LinkEntry( values.get( Key.deviceName ), values.get( Key.serverDomain ), values.get( Key.appUrl ) );
    }

    /**
     * アクセスポイントのパラメータ一式をダウンロードし、登録情報として保存する
     * @param context コンテキスト
     * @param url URL
     * @param appScheme アプリのスキーム
     * @param onSuccess 成功時
     * @param onError 失敗時
     * @param timeout 通信タイムアウト (ms 単位)
     */
    public static void downloadLinkParameters(
            @NonNull final Context context,
            @NonNull final Uri url,
            @Nullable final String appScheme,
            @NonNull final Consumer<LinkParameters> onSuccess,
            @Nullable final Consumer<Exception> onError,
            final int timeout
    ) {
        LinkHelper.asyncDownloadParameters(
                url,
                appScheme,
                timeout,
                params -> {
                    final String deviceName = params.getName(), serverDomain = Uri.parse( params.getBeaconUrl() ).getHost();
                    try {
                        // A save failure is only logged; onSuccess below still runs with the same
                        // parameters.
                        save( context, new LinkEntry( deviceName, serverDomain, params.getAppUrl() ) );
                    } catch ( final IOException e ) {
                        Log.e( TAG, "Saving link entry failed", e );
                    }
                    onSuccess.accept( params );
                },
                onError
        );
    }

    private static void save( @NonNull final Context context, @NonNull final LinkEntry linkEntry ) throws IOException {
        // The list is copied into a LinkedList so the old entry can be removed and the new one
        // pushed to the front.
        final LinkedList<LinkEntry> current = new LinkedList<>( loadList( context ) );
        current.remove( linkEntry ); // 最初の equals以外見ない
        // Most recent comes first. With [A, B, C] on disk and B2 sharing B's app URL, the saved
        // list becomes [B2, A, C].
        current.addFirst( linkEntry );
        saveList( context, current );
    }

    /**
     * Rewrites the whole file with the given list in its order, replacing what was there; an empty
     * list writes "[]".
     */
    static void saveList( @NonNull final Context context, @NonNull final List<LinkEntry> linkEntries ) throws IOException {
        final JSONArray array = new JSONArray();
        for ( final LinkEntry linkEntry : linkEntries ) {
            array.put( linkEntry.toJson() );
        }

        final File file = getSaveFile( context );
        try ( final OutputStream out = new BufferedOutputStream( new FileOutputStream( file ) ) ) {
            out.write( array.toString().getBytes() );
        }
    }

    @NonNull
    static List<LinkEntry> loadList( @NonNull final Context context ) throws IOException {
        final List<LinkEntry> list = new ArrayList<>();
        final File file = getSaveFile( context );
        if ( !file.exists() ) {
            return list;
        }

        final JSONArray array;
        try ( final InputStream in = new BufferedInputStream( new FileInputStream( file ) ) ) {
            array = new JSONArray( new String( IoUtils.readAll( in ) ) );
        } catch ( final JSONException e ) {
            Log.e( TAG, "Loading saved link entries failed", e );
            return list;
        }

        // 不正なものは捨てる
        for ( int i = 0; i < array.length(); i++ ) {
            final LinkEntry linkEntry;
            try {
                // Elements that are not objects throw and are skipped with a warning. Objects with
                // a missing or empty field come back null and are skipped without a log.
                linkEntry = fromJson( array.getJSONObject( i ) );
                if ( linkEntry == null ) {
                    continue;
                }
            } catch ( final JSONException e ) {
                Log.w( TAG, i + "'th value is invalid" );
                continue;
            }
            list.add( linkEntry );
        }
        return list;
    }

    private static File getSaveFile( @NonNull final Context context ) {
        // saveList and loadList both use this fixed name, so they read and write the same list.
        return new File( context.getFilesDir(), "linkEntries.json" );
    }

}
