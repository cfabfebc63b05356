/*
 * Shows a full-width settings dialog with one tab per Page, each backed by a child fragment, and
 * opens on the page given to newInstance. The starting page travels in the fragment arguments
 * Bundle by name, and initUi reads it back with Page.valueOf. Tab position, tab title and fragment
 * are all taken from a Page's ordinal, so the enum order sets the tab order. The close button
 * dismisses the dialog, and the initialize button opens InitializeDialog, whose confirm button
 * calls Setting.clear.
 */
package jp.solleria.android.hec.drone.dji;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import jp.solleria.android.function.Functions;
import jp.solleria.android.hec.BaseDialog;
import jp.solleria.android.logger.simple.Log;

/**
 * 設定ダイアログ
 */
public class SettingDialog extends BaseDialog {

    private static final String TAG = SettingDialog.class.getCanonicalName();

    /**
     * 設定ダイアログを構築する。
     *
     * @param page 最初に開くページ
     * @return 設定ダイアログ
     */
    @NonNull
    static SettingDialog newInstance(@NonNull Page page) {
        // The page goes into the arguments Bundle, not a field, because the framework restores
        // arguments when it re-creates the fragment through the no-argument constructor.
        final Bundle arguments = new Bundle();
        arguments.putString(KEY_PAGE, page.name());
        final SettingDialog dialog = new SettingDialog();
        dialog.setArguments(arguments);
        return dialog;
    }

    /**
     * 設定ダイアログを構築する。
     *
     * @return 設定ダイアログ
     */
    @NonNull
    static SettingDialog newInstance() {
        return newInstance(DEFAULT_PAGE);
    }

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them; setup
     * data comes from the arguments instead.
     */
    public SettingDialog() {
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window can be null, so width and alpha are changed only when one exists. onStart is
        // where the dialog window is available to adjust.
        final Window window = getDialog().getWindow();
        if (window != null) {
            final WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            // The alpha comes from an integer resource, so it can be changed without editing code.
            layoutParams.alpha = getResources().getInteger(R.integer.setting_alpha);
            window.setAttributes(layoutParams);
        }
    }

    @Override
    @Nullable
    public View onCreateView(
            @NonNull
            LayoutInflater inflater,
            @Nullable
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // attachToRoot is false because the fragment attaches the returned view itself.
        final View dialog = inflater.inflate(R.layout.dialog_setting, container, false);
        initUi(dialog);

        return dialog;
    }

    private void initUi(@NonNull View dialog) {
        final TabLayout tabLayout = dialog.findViewById(R.id.tab_panel);
        final ViewPager pager = dialog.findViewById(R.id.pager);
        // The child fragment manager is used because the page fragments are nested inside this
        // dialog fragment.
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                // The position indexes Page.values(). For example, position 2 gives misc and a
                // MiscSettingFragment. The switch covers all three pages, so the default branch is
                // never reached with the current enum.
                final Page page = Page.values()[position];
                switch (page) {
                    case communication:
                        Log.v(TAG, CommunicationSettingFragment.class.getSimpleName() + " will be created");
                        return CommunicationSettingFragment.newInstance();
                    case drone:
                        Log.v(TAG, DroneSettingFragment.class.getSimpleName() + " will be created");
                        return DroneSettingFragment.newInstance();
                    case misc:
                        Log.v(TAG, MiscSettingFragment.class.getSimpleName() + " will be created");
                        return MiscSettingFragment.newInstance();
                    default:
                        return null;
                }

            }

            @Override
            public int getCount() {
                // One tab for each Page constant; adding a page also needs a matching case in
                // getItem.
                return Page.values().length;
            }

            @Override
            @NonNull
            public CharSequence getPageTitle(int position) {
                final Page page = Page.values()[position];
                // requireContext throws if the fragment is not attached when a title is asked for.
                return page.getLabel(requireContext());
            }
        });
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Runs on every page change; updateUi is the hook for that.
                updateUi();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Tabs take their titles from getPageTitle. This must run after the adapter is set, and
        // before the starting page is chosen.
        tabLayout.setupWithViewPager(pager);
        // Opens on the page given to newInstance.
        pager.setCurrentItem(Page.valueOf(getArguments().getString(KEY_PAGE)).ordinal());

        dialog.findViewById(R.id.close).setOnClickListener(view -> dismiss());

        // The initialize button only opens a confirmation dialog; nothing is cleared until the
        // user confirms.
        dialog.findViewById(R.id.initialize).setOnClickListener(view -> showDialog(InitializeDialog.newInstance()));
    }

    private void updateUi() {
    }

    /**
     * 設定初期化ダイアログ
     */
    public static class InitializeDialog extends DialogFragment {

        /**
         * Private factory; only SettingDialog creates this dialog.
         */
        private static InitializeDialog newInstance() {
            return new InitializeDialog();
        }

        public InitializeDialog() {
        }

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The positive button clears the stored settings through the application context; the
            // negative button does nothing and just closes the dialog.
            return new AlertDialog.Builder(requireContext())
                    .setTitle(R.string.message_initialize_setting)
                    .setMessage(R.string.message_confirm_setting_initialization)
                    .setPositiveButton(R.string.do_initialization, (dialog, which) -> Setting.clear(requireActivity().getApplicationContext()))
                    .setNegativeButton(R.string.cancel, (dialog, which) -> Functions.nop())
                    .create();
        }
    }

    /**
     * 設定ページ
     */
    enum Page {

        /**
         * Declaration order is the tab order, and each constant's name is what newInstance stores
         * under KEY_PAGE.
         */
        communication(R.string.communication),
        drone(R.string.drone),
        misc(R.string.other);

        final private int labelId;

        Page(int labelId) {
            this.labelId = labelId;
        }

        @NonNull
        String getLabel(@NonNull Context context) {
            return context.getString(labelId);
        }
    }

    /**
     * Arguments key holding the Page name of the starting tab.
     */
    private static final String KEY_PAGE = "page";

    /**
     * Used by the no-argument newInstance, so the dialog opens on the communication tab.
     */
    private static final Page DEFAULT_PAGE = Page.communication;
}
