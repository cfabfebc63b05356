// Stand-in for the RTMP publisher library net.ossrs.rtmp: the listener SrsFlvMuxer tells of its
// connection, with the callbacks BufferSender overrides.
package net.ossrs.rtmp;

/**
 * RTMP の接続状態を受け取るやつ。
 */
public interface ConnectCheckerRtmp {

    /**
     * Publishing has started.
     */
    void onConnectionSuccessRtmp();

    /**
     * Connecting or sending failed; the muxer has stopped.
     *
     * @param reason what went wrong.
     */
    void onConnectionFailedRtmp(String reason);

    /**
     * The connection was closed by stop().
     */
    void onDisconnectRtmp();

    /**
     * The server refused the credentials. This stand-in sends none, so it never calls this.
     */
    void onAuthErrorRtmp();

    /**
     * The server accepted the credentials. This stand-in sends none, so it never calls this.
     */
    void onAuthSuccessRtmp();
}
