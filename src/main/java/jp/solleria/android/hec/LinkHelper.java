/*
 * Turns a scanned or opened link into the parameters for connecting to an access point. An http or
 * https link first goes to getApplicationUrl, which expects a 302 redirect and takes its Location
 * header as the app URL. downloadParameters then checks that URL's scheme, swaps it for an HTTP
 * scheme, POSTs to it and hands the JSON reply to convert. asyncDownloadParameters runs all of
 * this in a DownloadTask off the main thread. It delivers either the LinkParameters or the caught
 * exception to the given callbacks.
 */
package jp.solleria.android.hec;

import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import jp.solleria.android.function.Consumer;
import jp.solleria.android.function.Functions;
import jp.solleria.android.util.IoUtils;
import jp.solleria.lib.util.Strings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HEC アプリの登録を助けるクラス。
 */
final class LinkHelper {

    /**
     * The reply object must contain all five of these keys; convert fails on the first one
     * missing.
     */
    private static final String KEY_NAME = "name";
    private static final String KEY_BEACON_URL = "infoUrl";
    private static final String KEY_VIDEO_URL = "rtmpUrl";
    private static final String KEY_IMAGE_URL = "imageUrl";
    private static final String KEY_TOKEN = "token";

    /**
     * Used when the app URL carries no sample URL in its query.
     */
    private static final String DEFAULT_HTTP_SCHEME = "https";

    /**
     * Links with these schemes need the redirect lookup; any other scheme is taken as an app URL
     * already.
     */
    private static final Set<String> HTTP_SCHEMES = new HashSet<>( Arrays.asList( "http", "https" ) );

    private static final String HTTP_HEADER_LOCATION = "Location";

    /**
     * Query parameter of the app URL whose scheme decides whether the parameter request uses http
     * or https.
     */
    private static final String KEY_SAMPLE_URL = "passport[infoUrl]";

    private static final String HTTP_POST = "POST";

    /**
     * Only static members are used, so no instances are made.
     */
    private LinkHelper() {
    }

    /**
     * 場所情報ファイルの URL から接続に使うパラメータを取得する。
     *
     * @param uri URL かアプリの URL
     * @param appScheme アプリのスキーム (null の場合は検査しない)
     * @param timeout 通信でのタイムアウト (ms 単位)
     * @return パラメータ
     * @throws IOException 接続エラーの場合
     * @throws JSONException 接続したがデータが異常
     * @throws HttpStatusException 接続したが HTTP ステータスが異常
     * @throws UrlSchemeException スキームが指定したものでない
     */
    @NonNull
    private static LinkParameters downloadParameters( @NonNull Uri uri, @Nullable final String appScheme, final int timeout ) throws IOException, JSONException, HttpStatusException, UrlSchemeException {
        // After this step uri is the app URL in both branches. That value, not the HTTP link, is
        // what later ends up in getAppUrl.
        if ( HTTP_SCHEMES.contains( uri.getScheme() ) ) {
            uri = getApplicationUrl( uri, timeout );
        }
        // With a null appScheme, any scheme passes.
        if ( appScheme != null && !uri.getScheme().equals( appScheme ) ) {
            throw new UrlSchemeException( uri.getScheme() );
        }

        final String sampleUrl = uri.getQueryParameter( KEY_SAMPLE_URL );

        // 相手先に合わせる
        final String sampleScheme = Strings.isNullOrEmpty( sampleUrl ) ? DEFAULT_HTTP_SCHEME : Uri.parse( sampleUrl ).getScheme();
        final URL url;
        try {
            // Only the scheme changes; host, path and query of the app URL are kept, including the
            // sample URL parameter itself.
            url = new URL( uri.buildUpon().scheme( sampleScheme ).toString() );
        } catch ( final MalformedURLException e ) {
            // 構文は合うはず
            throw new RuntimeException( e );
        }

        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout( timeout );
            connection.setReadTimeout( timeout );
            // This is a POST with output off, so no request body is written and the data travels
            // only in the query string.
            connection.setRequestMethod( HTTP_POST );
            connection.setDoOutput( false );
            connection.setDoInput( true );
            connection.connect();
            final int statusCode = connection.getResponseCode();
            // Accepts 200 through 299. HTTP_MULT_CHOICE is 300, so redirects and error codes all
            // throw.
            if ( statusCode < HttpURLConnection.HTTP_OK || HttpURLConnection.HTTP_MULT_CHOICE <= statusCode ) {
                throw new HttpStatusException( statusCode );
            }

            try ( final InputStream in = new BufferedInputStream( connection.getInputStream() ) ) {
                // convert receives the app URL, not the rewritten HTTP URL.
                return convert( uri, new JSONObject( new String( IoUtils.readAll( in ) ) ) );
            }
        } finally {
            // Runs on success and on every exception path, releasing the connection.
            connection.disconnect();
        }
    }

    /**
     * HTTP URL からアプリの URL を取得する。
     *
     * @param uri HTTP URL
     * @param timeout 通信でのタイムアウト (ms 単位)
     * @return アプリの URL
     * @throws IOException 接続エラーの場合
     * @throws HttpStatusException 接続したが HTTP ステータスが異常の場合
     */
    @NonNull
    private static Uri getApplicationUrl( @NonNull final Uri uri, final int timeout ) throws IOException, HttpStatusException {
        final URL url;
        try {
            url = new URL( uri.toString() );
        } catch ( final MalformedURLException e ) {
            // 構文は合うはず
            throw new RuntimeException( e );
        }

        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout( timeout );
            connection.setReadTimeout( timeout );
            // Redirects must not be followed, or the 302 and its Location header would be replaced
            // by the final response.
            connection.setInstanceFollowRedirects( false );
            connection.setDoOutput( false );
            // Reading the status line and headers is reading input, so input stays on.
            connection.setDoInput( true );
            connection.connect();

            connection.getHeaderFields(); // ステータスを見る前にヘッダを読み込む
            final int statusCode = connection.getResponseCode();

            // Only 302 counts. Codes 301, 303 and 307, and a plain 200, all throw with their
            // status code.
            if ( statusCode != HttpURLConnection.HTTP_MOVED_TEMP ) {
                throw new HttpStatusException( statusCode );
            }

            // The Location header value is taken unchanged as the app URL.
            return Uri.parse( connection.getHeaderField( HTTP_HEADER_LOCATION ) );
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Returns at once; the callbacks run later on the main thread. As AsyncTask requires, this
     * must be called from the main thread.
     */
    static void asyncDownloadParameters(
            @NonNull final Uri uri,
            @Nullable final String appScheme,
            final int timeout,
            @NonNull final Consumer<LinkParameters> onSuccess,
            @Nullable final Consumer<Exception> onError
    ) {
        new DownloadTask( uri, appScheme, timeout, onSuccess, onError ).execute();
    }


    /**
     * The result type is Object so doInBackground can return either LinkParameters or the
     * exception it caught. onPostExecute then picks the callback on the main thread.
     */
    private static class DownloadTask extends AsyncTask<Void, Void, Object> {

        private final Uri uri;
        private final String appScheme;
        private final int timeout;
        private final Consumer<LinkParameters> onSuccess;
        private final Consumer<Exception> onError;

        /**
         * @param uri URL かアプリの URL
         * @param appScheme アプリのスキーム (null の場合は検査しない)
         * @param timeout 通信でのタイムアウト (ms 単位)
         * @param onSuccess 成功時の処理
         * @param onError 失敗時の処理
         */
        private DownloadTask(
                @NonNull final Uri uri,
                @Nullable final String appScheme,
                final int timeout,
                @NonNull final Consumer<LinkParameters> onSuccess,
                @Nullable final Consumer<Exception> onError
        ) {
            this.uri = uri;
            this.appScheme = appScheme;
            this.timeout = timeout;
            this.onSuccess = onSuccess;
            // A missing error callback becomes a no-op, so onPostExecute can call it without
            // checks.
            this.onError = onError == null ? Functions::nop : onError;
        }

        @Override
        protected Object doInBackground( final Void... params ) {
            try {
                return LinkHelper.downloadParameters( this.uri, this.appScheme, this.timeout );
            } catch ( final Exception e ) {
                // Any Exception, checked or unchecked, is carried to onPostExecute instead of
                // being thrown on the worker thread.
                return e;
            }
        }

        @Override
        protected void onPostExecute( final Object result ) {
            if ( result instanceof LinkParameters ) {
                this.onSuccess.accept( (LinkParameters) result );
            } else if ( result instanceof Exception ) {
                this.onError.accept( (Exception) result );
            } else {
                // Reached only if doInBackground returned something else, such as null. Callers
                // still get an error rather than no call at all.
                this.onError.accept( new IllegalStateException( "Unexpected result " + result ) );
            }
        }
    }

    @NonNull
    private static LinkParameters convert( @NonNull final Uri uri, @NonNull final JSONObject json ) throws JSONException {
        // 最初の時点で null の場合がないか判断しておく
        final String name = json.getString( KEY_NAME );
        final String beaconUrl = json.getString( KEY_BEACON_URL );
        final String videoUrl = json.getString( KEY_VIDEO_URL );
        final String imageUrl = json.getString( KEY_IMAGE_URL );
        final String token = json.getString( KEY_TOKEN );
        // The returned object captures the five strings and the app URL; no getter fetches
        // anything again.
        return new LinkParameters() {
            @NonNull
            @Override
            public String getName() {
                return name;
            }

            @NonNull
            @Override
            public String getBeaconUrl() {
                return beaconUrl;
            }

            @NonNull
            @Override
            public String getVideoUrl() {
                return videoUrl;
            }

            @NonNull
            @Override
            public String getImageUrl() {
                return imageUrl;
            }

            @NonNull
            @Override
            public String getToken() {
                return token;
            }

            @NonNull
            @Override
            public String getAppUrl() {
                // Rebuilt from the Uri on each call. It is the resolved app URL that LinkEntry
                // stores and compares on.
                return uri.toString();
            }
        };
    }
}
