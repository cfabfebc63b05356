package jp.solleria.android.hec;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import jp.solleria.android.function.Consumer;

 public abstract class QrLocationActivity extends LocationActivity {

    private Consumer<String> onRead;

    private Runnable onCancel;


    protected void readQrCode( @NonNull final Consumer<String> onRead, @Nullable final Runnable onCancel ) {
        this.onRead = onRead;
        this.onCancel = onCancel;
        new IntentIntegrator( this ).initiateScan();
    }

    @Override
    public void onActivityResult( final int requestCode, final int resultCode, final Intent data ) {
        // The parent handles the high-accuracy dialog result first, so both results can share this
        // method.
        super.onActivityResult( requestCode, resultCode, data );
        final IntentResult result = IntentIntegrator.parseActivityResult( requestCode, resultCode, data );
        // Null means this result is not from a scan, so it is left alone.
        if ( result == null ) {
            return;
        }
        if ( result.getContents() == null ) {
            // キャンセル
            if ( this.onCancel != null ) {
                this.onCancel.run();
            }
        } else if ( this.onRead != null ) {
            // 読み取り
            // Null when the activity was made again while the scanner was open (rotation, memory
            // reclaim): the callbacks are gone with the old instance, so the result is dropped.
            this.onRead.accept( result.getContents() );
        }
    }
}
