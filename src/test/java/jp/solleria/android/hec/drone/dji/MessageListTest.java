package jp.solleria.android.hec.drone.dji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import jp.solleria.android.hec.MessageListActivity;

/**
 * A8: the menu's log item opens the list of the messages shown so far, each with its RFC 3339
 * time; reload brings in the later ones.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageListTest {

    @Test
    public void theLogListsEveryShownMessageWithItsTime() {
        Host.prepare();
        final StartActivity start = Host.launch(new Intent(Intent.ACTION_MAIN)).get();
        start.onOptionsItemSelected(new RoboMenuItem(R.id.log));
        final Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals(MessageListActivity.class.getName(), intent.getComponent().getClassName());
        final MessageListActivity list = Robolectric.buildActivity(MessageListActivity.class, intent).setup().get();
        final TextView log = list.findViewById(jp.solleria.android.hec.R.id.log);
        // Before any message has been shown, the log holds the no-message text rather than staying
        // empty.
        assertEquals(list.getString(jp.solleria.android.hec.R.string.message_no_message), log.getText().toString());

        // The pilot opens the QR code reader from the menu and backs out of it: a toast.
        start.onOptionsItemSelected(new RoboMenuItem(R.id.qr_code));
        // A cancelled result with no data stands for the pilot backing out of the reader, and that
        // is what shows the toast.
        shadowOf(start).receiveResult(shadowOf(start).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        Host.settle();

        // The open list does not follow new messages by itself, so reload is needed to pick up the
        // toast shown after it opened.
        list.findViewById(jp.solleria.android.hec.R.id.reload).performClick();
        final String[] lines = log.getText().toString().split(System.lineSeparator());
        // One message gives three lines: a dashed separator, its time, then its text.
        assertEquals(3, lines.length);
        assertTrue(lines[0].matches("-+"));
        // The time has milliseconds and a numeric offset, as hh:mm:ss.SSS then +hh:mm. The line is
        // passed as the failure message so a mismatch shows it.
        assertTrue(lines[1], lines[1].matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d{3}[+-]\\d\\d:\\d\\d"));
        assertEquals(start.getString(R.string.message_qr_code_cancel), lines[2]);
    }
}
