/*
 * Dialog with two lists, one for the photo file format and one for the aspect ratio. Each list is
 * filled from the range key the drone reports and then checked against the drone's current value.
 * Tapping a row writes that value to the drone. If the write fails, the dialog shows a toast and
 * reads the current value again, so the checked row goes back to what the drone actually uses. If
 * a range cannot be read, that list's unsupported notice is shown instead.
 */
package jp.solleria.android.hec.drone.dji;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import dji.common.camera.SettingsDefinitions.PhotoAspectRatio;
import dji.common.camera.SettingsDefinitions.PhotoFileFormat;

import java.util.ArrayList;
import java.util.List;

import jp.solleria.android.hec.BaseDialog;
import jp.solleria.android.hec.Selections;

/**
 * 画像仕様を選択するダイアログ
 */
public class SelectPhotoSpecDialog extends BaseDialog {

    @NonNull
    static SelectPhotoSpecDialog newInstance() {
        return new SelectPhotoSpecDialog();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_select_photo_spec, container, false);
        this.listFormat = view.findViewById(R.id.list_format);
        this.listAspect = view.findViewById(R.id.list_aspect);
        final View formatUnsupported = view.findViewById(R.id.format_unsupported);
        final View aspectUnsupported = view.findViewById(R.id.aspect_unsupported);
        this.listFormat.setOnItemClickListener((parent, v, position, id) -> {
            // The tapped position indexes formats directly, because rows are added to the adapter
            // in the same order as that list.
            final PhotoFileFormat format = this.formats.get(position).getValue();
            // On failure, loadFormat reads the format again and resets the checked row, which the
            // tap had already moved.
            DjiWrappers.setValue(DjiKeys.PHOTO_FILE_FORMAT, format, OperationCallback.make("Setting photo format: " + format, e -> {
                Log.e(TAG, "Setting photo format failed: " + e);
                showToast(this.getString(R.string.error_setting_value_failure, e));
                loadFormat();
            }));
        });
        this.listAspect.setOnItemClickListener((parent, v, position, id) -> {
            // Aspect rows follow the same order as aspects, so the position picks the matching
            // ratio.
            final PhotoAspectRatio aspect = this.aspects.get(position).getValue();
            // On failure, loadAspect re-checks the row for the ratio the drone still uses.
            DjiWrappers.setValue(DjiKeys.PHOTO_ASPECT_RATIO, aspect, OperationCallback.make("Setting photo aspect: " + aspect, e -> {
                Log.e(TAG, "Setting photo aspect failed: " + e);
                showToast(this.getString(R.string.error_setting_value_failure, e));
                loadAspect();
            }));
        });
        DjiWrappers.getValue(DjiKeys.PHOTO_FILE_FORMAT_RANGE, ValueListener.make(PhotoFileFormat[].class, formats -> requireActivity().runOnUiThread(() -> {
            // The list is cleared before it is refilled, so a second delivery of the range does
            // not add duplicate rows.
            this.formats.clear();
            for (final PhotoFileFormat format : formats) {
                this.formats.add(new Selections.Wrapper<>(format, DjiValues.getPhotoFormatString(requireContext(), format)));
            }
            this.listFormat.setAdapter(SelectionUtils.makeListSingleChoiceAdapter(requireContext(), this.formats));
            // The current format is read only after the adapter is set, so the row to check
            // exists.
            loadFormat();
        }), e -> {
            Log.w(TAG, "Getting photo format list failed: " + e);
            // If the format range cannot be read, the list stays empty and only its unsupported
            // notice is shown. The aspect list is loaded separately and is not affected.
            formatUnsupported.post(() -> formatUnsupported.setVisibility(View.VISIBLE));
        }));
        DjiWrappers.getValue(DjiKeys.PHOTO_ASPECT_RATIO_RANGE, ValueListener.make(PhotoAspectRatio[].class, aspectRatios -> requireActivity().runOnUiThread(() -> {
            // Cleared for the same reason as formats, so each delivery rebuilds the rows from
            // scratch.
            this.aspects.clear();
            for (final PhotoAspectRatio aspectRatio : aspectRatios) {
                this.aspects.add(new Selections.Wrapper<>(aspectRatio, DjiValues.getPhotoAspectString(requireContext(), aspectRatio)));
            }
            this.listAspect.setAdapter(SelectionUtils.makeListSingleChoiceAdapter(requireContext(), this.aspects));
            // Checking the current ratio waits until the adapter holds the rows.
            loadAspect();
        }), e -> {
            Log.w(TAG, "Getting photo aspect list failed: " + e);
            aspectUnsupported.post(() -> aspectUnsupported.setVisibility(View.VISIBLE));
        }));
        return view;
    }

    private void loadFormat() {
        DjiWrappers.getValue(DjiKeys.PHOTO_FILE_FORMAT, ValueListener.make(PhotoFileFormat.class, format -> requireActivity().runOnUiThread(() -> {
                    // The position comes from Selections.positionOfRawValue, searching the loaded
                    // formats with 0 as its third argument. The result is checked on the UI
                    // thread.
                    this.listFormat.setItemChecked(Selections.positionOfRawValue(format, this.formats, 0), true);
                }), e -> {
                    Log.e(TAG, "Getting photo format failed: " + e);
                    // A failed read only logs the error and shows a toast. The checked row is left
                    // as it was.
                    showToast(this.getString(R.string.error_getting_drone_value_failure, e));
                })
        );
    }

    private void loadAspect() {
        DjiWrappers.getValue(DjiKeys.PHOTO_ASPECT_RATIO, ValueListener.make(PhotoAspectRatio.class, aspect -> requireActivity().runOnUiThread(() -> {
                    // Same lookup as for the format, but over aspects.
                    this.listAspect.setItemChecked(Selections.positionOfRawValue(aspect, this.aspects, 0), true);
                }), e -> {
                    Log.e(TAG, "Getting photo aspect failed: " + e);
                    showToast(this.getString(R.string.error_getting_drone_value_failure, e));
                })
        );
    }

    @SuppressWarnings("unused")
    private static final String TAG = SelectPhotoSpecDialog.class.getName();

    /**
     * Both lists are final and live as long as the dialog object. They are refilled in place by
     * the range callbacks.
     */
    private final List<Selections.Wrapper<PhotoFileFormat>> formats = new ArrayList<>();
    private final List<Selections.Wrapper<PhotoAspectRatio>> aspects = new ArrayList<>();

    /**
     * These are set in onCreateView and used later by the click handlers and the load callbacks.
     */
    private ListView listFormat;
    private ListView listAspect;
}
