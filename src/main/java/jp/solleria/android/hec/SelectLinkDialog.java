/*
 * Shows a dialog that lists saved link entries and lets the user open a server page, apply an
 * entry, or delete one. load() reads the entries and derives one server base URI per distinct
 * server, and the adapter builds its rows from both lists. In normal mode the server rows come
 * first, then the entries; in delete mode only the entries are shown. Tapping an entry opens
 * ApplyDialog or DeleteDialog, which carry the entry as JSON and call back into this dialog
 * through its target fragment. Apply passes the entry's app URL to a Linker, and delete saves the
 * reduced list and calls load() again.
 */
package jp.solleria.android.hec;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.solleria.lib.util.Strings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 連携対象設定ダイアログ
 */
public final class SelectLinkDialog extends BaseDialog {

    private static final String TAG = SelectLinkDialog.class.getName();

    /**
     * Limits passed to Labels.cut for the host and device name text in each row.
     */
    private static final int MAX_SERVER_DOMAIN_LENGTH = 30;
    private static final int MAX_DEVICE_NAME_LENGTH = 30;

    /**
     * Scheme used for a server row when the entry's app URL has no infoUrl query parameter, or
     * that parameter is empty.
     */
    private static final String DEFAULT_HTTP_SCHEME = "https";

    /**
     * Query parameter of the app URL whose value's scheme is reused as the scheme of the server
     * row.
     */
    private static final String KEY_SAMPLE_URL = "passport[infoUrl]";

    @NonNull
    public static SelectLinkDialog newInstance() {
        return new SelectLinkDialog();
    }

    /**
     * 連携先に指定できるもの
     */
    public interface Linker {

        /**
         * 連携を実施する
         * @param url 連携先 URL
         */
        void link(@NonNull Uri url);
    }

    private RecyclerView listPanel;
    private View applyLabel;
    private View deleteLabel;
    private CompoundButton deleteModeSwitch;

    private List<LinkEntry> entries;
    private List<Uri> servers;

    public SelectLinkDialog() {
    }

    @Override
    public void onStart() {
        super.onStart();

        // Applies the alpha from resources to the window once the dialog has started; the null
        // check skips this when there is no window.
        final Window window = this.getDialog().getWindow();
        if (window != null) {
            final WindowManager.LayoutParams params = window.getAttributes();

            // 透過度
            params.alpha = this.getResources().getInteger(R.integer.setting_alpha);

            window.setAttributes(params);
        }
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_select_link, container, false);

        this.initUi(view);

        return view;
    }

    private void initUi(@NonNull final View view) {
        // The order matters: the switch listener is set before applyDeleteModeSetting, and that
        // runs before load, while the list has no adapter yet, so it only sets the labels; load
        // then creates the adapter.
        view.findViewById(R.id.close).setOnClickListener((v) -> this.dismiss());
        this.listPanel = view.findViewById(R.id.list);
        this.listPanel.setLayoutManager(new LinearLayoutManager(this.getContext()));
        this.applyLabel = view.findViewById(R.id.apply_label);
        this.deleteLabel = view.findViewById(R.id.delete_label);
        this.deleteModeSwitch = view.findViewById(R.id.delete_mode);
        // getItemCount and onBindViewHolder both read the switch, so each toggle has to refresh
        // the adapter to change the row count and the row mapping.
        this.deleteModeSwitch.setOnCheckedChangeListener((button, checked) -> this.applyDeleteModeSetting());

        this.applyDeleteModeSetting();

        this.load();
    }

    /**
     * 削除モードの設定を反映する
     */
    private void applyDeleteModeSetting() {
        if (this.deleteModeSwitch.isChecked()) {
            this.applyLabel.setVisibility(View.GONE);
            this.deleteLabel.setVisibility(View.VISIBLE);
        } else {
            this.applyLabel.setVisibility(View.VISIBLE);
            this.deleteLabel.setVisibility(View.GONE);
        }

        // The adapter is null on the first call from initUi, before load has set it.
        final RecyclerView.Adapter adapter = this.listPanel.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 連携設定一覧を読み込む
     */
    private void load() {
        // If reading fails, entries and servers keep their old values (null on the first load) and
        // no adapter is set.
        try {
            this.entries = LinkEntry.loadList(this.requireActivity().getApplicationContext());
        } catch (IOException e) {
            Log.e(TAG, "Loading link entry list failed", e);
            this.showToast(this.getString(R.string.error_loading_failure, e));
            return;
        }

        this.servers = new ArrayList<>();
        final Set<Uri> dropduplicate = new HashSet<>();
        for (LinkEntry entry : this.entries) {
            final Uri uri = Uri.parse(entry.getAppUrl());
            final String infoUrl = uri.getQueryParameter(KEY_SAMPLE_URL);
            final String scheme = Strings.isNullOrEmpty(infoUrl) ? DEFAULT_HTTP_SCHEME :
                    Uri.parse(infoUrl).getScheme();
            final Uri server = uri.buildUpon()
                    .scheme(scheme)
                    .path(null)
                    .fragment(null)
                    .clearQuery()
                    .build();
            // The set removes duplicate server URIs, so several entries on the same server give
            // one row, and the list keeps the order of first appearance.
            if (dropduplicate.add(server)) {
                this.servers.add(server);
            }
        }

        // On the first load the adapter is created; reloads after a delete only refresh it.
        if (this.listPanel.getAdapter() == null) {
            this.listPanel.setAdapter(this.makeAdapter());
        } else {
            this.listPanel.getAdapter().notifyDataSetChanged();
        }
    }

    @NonNull
    private RecyclerView.Adapter<?> makeAdapter() {
        // Captures the dialog so the anonymous adapter can reach its fields and methods.
        final SelectLinkDialog self = this;
        return new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            @NonNull
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent,
                                                              final int viewType) {
                final View view = LayoutInflater.from(self.getContext())
                        .inflate(R.layout.item_select_link, parent, false);
                // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is needed.
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder,
                                         final int position) {
                final TextView labelPanel = holder.itemView.findViewById(R.id.link);

                // Row mapping example: with 2 servers and 3 entries, normal mode has 5 rows, and
                // position 3 maps to entry 3 − 2 = 1. Delete mode has 3 rows, and positions map
                // straight to entries.
                final boolean deleteMode = self.deleteModeSwitch.isChecked();
                if (!deleteMode && position < self.servers.size()) {
                    // 接続先一覧を表示する
                    final Uri uri = self.servers.get(position);
                    labelPanel.setText(
                            self.getString(R.string.search_in_x, Labels.cut(uri.getHost(), MAX_SERVER_DOMAIN_LENGTH)));
                    labelPanel.setOnClickListener((v) -> self.openWeb(uri));
                    return;
                }

                final LinkEntry entry = self.entries.get(position - (deleteMode ? 0 : self.servers.size()));
                labelPanel.setText(Labels.cut(entry.getDeviceName(), MAX_DEVICE_NAME_LENGTH) + System.lineSeparator() +
                        Labels.cut(entry.getServerDomain(), MAX_SERVER_DOMAIN_LENGTH));
                // deleteMode is captured when the row is bound. Toggling the switch rebinds every
                // row, so the click matches the current mode.
                labelPanel.setOnClickListener((v) -> {
                    if (deleteMode) {
                        self.showDialog(DeleteDialog.newInstance(self, entry));
                    } else {
                        self.showDialog(ApplyDialog.newInstance(self, entry));
                    }
                });
            }

            @Override
            public int getItemCount() {
                final boolean deleteMode = self.deleteModeSwitch.isChecked();
                // Must agree with the mapping in onBindViewHolder: server rows are counted only
                // when delete mode is off.
                return self.entries.size() + (deleteMode ? 0 : self.servers.size());
            }
        };
    }

    /**
     * ブラウザでページを開く
     * @param url 開く URL
     */
    private void openWeb(@NonNull final Uri url) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, url);
        final PackageManager manager = this.requireContext().getPackageManager();
        // resolveActivity returns null when no app can handle the URL; showing a toast here avoids
        // the exception startActivity would throw.
        if (intent.resolveActivity(manager) == null) {
            Log.w(this.getClass().getName(), "URL " + url + " is invalid");
            this.showToast(this.getString(R.string.message_invalid_url, url));
            return;
        }

        this.startActivity(intent);
    }

    /**
     * URL を連携先に設定して連携する
     * @param url 連携先 URL
     */
    private void link(@NonNull final Uri url) {
        // 親に指定
        final FragmentActivity activity = this.getActivity();
        // The activity is checked first, and the target fragment is used only when the activity is
        // not a Linker. If neither implements Linker, the call does nothing.
        if (activity instanceof Linker) {
            ((Linker) activity).link(url);
            return;
        }
        final Fragment fragment = this.getTargetFragment();
        if (fragment instanceof Linker) {
            ((Linker) fragment).link(url);
        }
    }

    /**
     * 連携設定を削除する
     * @param entry 削除する連携設定
     */
    private void delete(@NonNull final LinkEntry entry) {
        // Matching uses equals, and the entry passed in was rebuilt from JSON by
        // EntryDialog.getEntry, so it is a different object from those in the list. Every equal
        // entry is dropped.
        final List<LinkEntry> newEntries = new ArrayList<>();
        for (int i = 0; i < this.entries.size(); i++) {
            if (!entry.equals(this.entries.get(i))) {
                newEntries.add(this.entries.get(i));
            }
        }
        // On a save failure the stored list and the shown list stay unchanged.
        try {
            LinkEntry.saveList(this.requireActivity().getApplicationContext(), newEntries);
        } catch (IOException e) {
            Log.e(TAG, "Saving link entry list failed", e);
            this.showToast(this.getString(R.string.error_saving_failure, e));
            return;
        }
        // Reloading rebuilds both the server rows and the entry rows from the saved list.
        this.load();
    }

    /**
     * 連携設定選択中のダイアログ
     */
    private static abstract class EntryDialog extends BaseDialog {

        private static final String KEY = "entry";

        void setUp(@NonNull SelectLinkDialog parent, @NonNull final LinkEntry entry) {
            final Bundle args = new Bundle();
            args.putString(KEY, entry.toJson().toString());
            this.setArguments(args);
            this.setTargetFragment(parent, 0);
        }

        @NonNull
        SelectLinkDialog getParent() {
            // Throws when the target fragment is missing or is not a SelectLinkDialog.
            final Fragment target = this.getTargetFragment();
            if (!(target instanceof SelectLinkDialog)) {
                throw new IllegalStateException("Invalid fragment");
            }
            return (SelectLinkDialog) target;
        }

        @NonNull
        LinkEntry getEntry() {
            // Parses the JSON again on every call. It throws IllegalStateException if there are no
            // arguments, the JSON is invalid, or fromJson returns null.
            if (this.getArguments() == null) {
                throw new IllegalStateException("No arguments");
            }

            final LinkEntry entry;
            try {
                entry = LinkEntry.fromJson(new JSONObject(this.getArguments().getString(KEY)));
            } catch (JSONException e) {
                throw new IllegalStateException("Invalid link entry");
            }
            if (entry == null) {
                throw new IllegalStateException("No link entry");
            }
            return entry;
        }
    }

    /**
     * 反映ダイアログ
     */
    public static class ApplyDialog extends EntryDialog {

        @NonNull
        static ApplyDialog newInstance(@NonNull SelectLinkDialog parent, @NonNull final LinkEntry entry) {
            final ApplyDialog fragment = new ApplyDialog();
            fragment.setUp(parent, entry);
            return fragment;
        }

        public ApplyDialog() {
        }

        @Override
        @NonNull
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            final LinkEntry entry = this.getEntry();
            return new AlertDialog.Builder(this.requireContext())
                    .setTitle(R.string.message_apply_link_entry)
                    .setMessage(entry.toString())
                    .setPositiveButton(R.string.do_apply, (d, w) -> this.execute())
                    .setNegativeButton(R.string.cancel, null)
                    .create();
        }

        private void execute() {
            // The app URL stored in the entry is what gets passed to the Linker, not the derived
            // server URI.
            this.getParent().link(Uri.parse(this.getEntry().getAppUrl()));
        }
    }

    /**
     * 削除ダイアログ
     */
    public static class DeleteDialog extends EntryDialog {

        @NonNull
        static DeleteDialog newInstance(@NonNull SelectLinkDialog parent, @NonNull final LinkEntry entry) {
            final DeleteDialog fragment = new DeleteDialog();
            fragment.setUp(parent, entry);
            return fragment;
        }

        public DeleteDialog() {
        }

        @Override
        @NonNull
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            final LinkEntry entry = this.getEntry();
            return new AlertDialog.Builder(this.requireContext())
                    .setTitle(R.string.message_delete_link_entry)
                    .setMessage(entry.toString())
                    .setPositiveButton(R.string.do_delete, (d, w) -> this.execute())
                    .setNegativeButton(R.string.cancel, null)
                    .create();
        }

        private void execute() {
            // Deletion and the reload that follows both run in the parent dialog.
            this.getParent().delete(this.getEntry());
        }
    }
}
