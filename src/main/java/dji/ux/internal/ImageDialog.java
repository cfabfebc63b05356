/*
 * Shows a dialog with an optional title icon, title, description, bottom image, second description
 * and up to two buttons, set up through chained setters that each return the dialog. The
 * constructor builds all views through init, which starts with the button row, both dividers and
 * the title icon hidden. Setting a button's text makes the row and the content divider visible
 * again. onClick sends each button tap to its listener, or dismisses the dialog if none is set,
 * and onCreate sizes the window from the width dimension.
 */
package dji.ux.internal;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dji.ux.R;
import dji.ux.base.BaseDialog;

public class ImageDialog extends BaseDialog implements View.OnClickListener {

	private TextView descView;
	private TextView descViewBelowImage;
	private TextView titleView;
	private TextView buttonLeft;
	private TextView buttonRight;
	private ImageView titleIcon;
	private ImageView descImage;

	private LinearLayout buttonLayout;
	private ImageView contentDivider;
	private ImageView buttonDivider;

	private DialogInterface.OnClickListener leftClickListener;
	private DialogInterface.OnClickListener rightClickListener;

	/**
	 * Dimension resource that onCreate reads for the window width; the height always wraps the
	 * content.
	 */
	private int widthId = R.dimen.image_dialog_width;

	public ImageDialog(Context context) {
		super(context);
		// Runs inside the constructor, so any setter can be chained on a new dialog before it is
		// shown.
		init();
	}

	public ImageDialog enableRightBtn(boolean enable) {
		buttonRight.setEnabled(enable);
		return this;
	}

	public ImageDialog hideBottomIcon() {
		descImage.setVisibility(View.GONE);
		return this;
	}

	public ImageDialog hideBtnLy() {
		buttonLayout.setVisibility(View.GONE);
		buttonLeft.setVisibility(View.GONE);
		buttonRight.setVisibility(View.GONE);
		buttonDivider.setVisibility(View.GONE);
		return this;
	}

	/**
	 * Hides the divider together with the left button, leaving the right button alone in the row.
	 */
	public ImageDialog hideLeftBtn() {
		buttonLeft.setVisibility(View.GONE);
		buttonDivider.setVisibility(View.GONE);
		return this;
	}

	public void init() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.widget_image_dlg);
		titleIcon = findViewById(R.id.imageview_dlg_title_icon);
		titleView = findViewById(R.id.imageview_dlg_title);
		descView = findViewById(R.id.imageview_dlg_desc);
		descImage = findViewById(R.id.imageview_dlg_img);
		descViewBelowImage = findViewById(R.id.desc_below_image);

		contentDivider = findViewById(R.id.imageview_dlg_divider_img);
		buttonLayout = findViewById(R.id.imageview_dlg_btn_ly);
		buttonLeft = findViewById(R.id.imageview_button_left);
		buttonRight = findViewById(R.id.imageview_button_right);
		buttonDivider = findViewById(R.id.imageview_divider);
		buttonLayout.setVisibility(View.GONE);

		buttonDivider.setVisibility(View.GONE);
		contentDivider.setVisibility(View.GONE);
		buttonLeft.setOnClickListener(this);
		buttonRight.setOnClickListener(this);
		// Resource 0 keeps the title icon hidden until setTopIconResource is called with a
		// drawable.
		setTopIconResource(0);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.imageview_button_left) {
			if (leftClickListener != null) {
				// A set listener replaces the default dismiss, so it must call dismiss itself for
				// the dialog to close; the left button passes 0 and the right button 1 as the
				// which argument.
				leftClickListener.onClick(this, 0);
			} else {
				dismiss();
			}
		} else if (id == R.id.imageview_button_right) {
			if (rightClickListener != null) {
				rightClickListener.onClick(this, 1);
			} else {
				dismiss();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passes the dimension converted to pixels as the width and WRAP_CONTENT as the height,
		// centered in the window.
		adjustAttrs((int) getContext().getResources().getDimension(widthId), LinearLayout.LayoutParams.WRAP_CONTENT,
				0, Gravity.CENTER, false, false);
	}

	public ImageDialog setBottomIconResource(int res) {
		descImage.setImageResource(res);
		descImage.setVisibility(View.VISIBLE);
		return this;
	}

	public ImageDialog setDescStr(String desc) {
		descView.setText(desc);
		return this;
	}

	public ImageDialog setDescStrBelowImage(String desc) {
		descViewBelowImage.setText(desc);
		return this;
	}

	public ImageDialog setLeftBtnClickListener(DialogInterface.OnClickListener listener) {
		this.leftClickListener = listener;
		return this;
	}

	public ImageDialog setLeftBtnText(int resId) {
		return setLeftBtnText(getContext().getString(resId));
	}

	/**
	 * Turns the button divider off, so with two buttons this must run before setRightBtnText,
	 * which turns it on; in the other order both buttons show with no divider between them.
	 */
	public ImageDialog setLeftBtnText(String btn1Title) {
		buttonLayout.setVisibility(View.VISIBLE);
		buttonDivider.setVisibility(View.GONE);
		contentDivider.setVisibility(View.VISIBLE);
		buttonLeft.setVisibility(View.VISIBLE);
		buttonLeft.setText(btn1Title);
		return this;
	}

	public ImageDialog setRightBtnClickListener(DialogInterface.OnClickListener listener) {
		this.rightClickListener = listener;
		return this;
	}

	public ImageDialog setRightBtnText(int resId) {
		return setRightBtnText(getContext().getString(resId));
	}

	public ImageDialog setRightBtnText(String btn2Title) {
		buttonLayout.setVisibility(View.VISIBLE);
		buttonDivider.setVisibility(View.VISIBLE);
		contentDivider.setVisibility(View.VISIBLE);
		buttonRight.setVisibility(View.VISIBLE);
		buttonRight.setText(btn2Title);
		return this;
	}

	public ImageDialog setTitleStr(String title) {
		titleView.setText(title);
		return this;
	}

	public ImageDialog setTopIconResource(int res) {
		titleIcon.setBackgroundResource(res);
		// Zero means no icon: the background is cleared and the view is taken out of the layout.
		titleIcon.setVisibility((res == 0) ? View.GONE : View.VISIBLE);
		return this;
	}

	/**
	 * Takes a View visibility constant such as View.VISIBLE or View.GONE.
	 */
	public ImageDialog visibleDescTxt(int iVisible) {
		descView.setVisibility(iVisible);
		return this;
	}

	public ImageDialog visibleDescTxtBelowImage(int iVisible) {
		descViewBelowImage.setVisibility(iVisible);
		return this;
	}
}
