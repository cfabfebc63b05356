/*
 * Shows the messages kept by the application object as text, and rebuilds it when the reload
 * button is pressed. Each message becomes a block of a separator line, its RFC 3339 time and the
 * message itself.
 */
package jp.solleria.android.hec;

import android.app.Application;
import android.os.Bundle;
import android.util.Pair;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import jp.solleria.lib.util.Dates;

public class MessageListActivity extends BaseActivity {

    private static final String SEPARATOR = "------------------------------------------";

    private TextView textView;

    @Override
    protected void onCreate( final Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_message_list );
        initUi();
    }

    private void initUi() {
        this.textView = findViewById( R.id.log );
        // load runs once at start and again on each reload click.
        findViewById( R.id.reload ).setOnClickListener( v -> load() );
        load();
    }

    private void load() {
        final Application application = getApplication();
        // If the application is not a BaseApplication, the text is left unchanged.
        if ( !( application instanceof BaseApplication ) ) {
            return;
        }
        final List<Pair<Date, String>> list = ( (BaseApplication) application ).getMessageList().getAll();
        if ( list.isEmpty() ) {
            this.textView.setText( R.string.message_no_message );
            return;
        }
        // Clears the old text so a reload replaces the list rather than appending to it.
        this.textView.setText( "" );
        for ( final Pair<Date, String> entry : list ) {
            this.textView.append( SEPARATOR );
            this.textView.append( System.lineSeparator() );
            this.textView.append( Dates.getRfc3339( entry.first ) );
            this.textView.append( System.lineSeparator() );
            this.textView.append( entry.second );
            this.textView.append( System.lineSeparator() );
        }
    }
}
