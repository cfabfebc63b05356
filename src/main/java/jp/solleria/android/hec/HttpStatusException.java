/*
 * Checked exception carrying an HTTP status code; the message includes it, e.g. 404 gives "Invalid
 * status 404".
 */
package jp.solleria.android.hec;

/**
 * HTTP のステータスコードがおかしかったとき
 *
 */
public class HttpStatusException extends Exception {

    private final int status;

    /**
     * @param status ステータスコード
     */
    public HttpStatusException(int status) {
        super("Invalid status " + status);
        this.status = status;
    }

    public int getStatus() {
        return this.status;
    }

}
