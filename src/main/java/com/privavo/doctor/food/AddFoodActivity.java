/*
 * Shows one food record in one of two modes. When the launching intent carries picPath, the photo
 * at that path is previewed and the form stays editable; otherwise the record is taken from
 * Session under "view_food", and with is_view true every field is filled from it and disabled.
 * Both init methods read isUpdate and picPath, so onCreate sets them first. Tapping the image in
 * view mode opens DisplayBigImageNewActivity with full and list thumbnail URLs built on
 * url_domain.
 */
package com.privavo.doctor.food;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privavo.doctor.DoctorApplication;
import com.privavo.doctor.ui.BaseActivity;
import com.privavo.doctor.ui.util.Session;
import com.valvidor.doctor.R;

import org.joda.time.DateTime;

public class AddFoodActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Seven category checkboxes; a stored kind N maps to index N - 1, e.g. kinds "1,3" check the
	 * first and third boxes.
	 */
	private int[] food_class_cbs = { R.id.food_class_cb_1, R.id.food_class_cb_2, R.id.food_class_cb_3, R.id.food_class_cb_4,
			R.id.food_class_cb_5, R.id.food_class_cb_6, R.id.food_class_cb_7, };
	/**
	 * Six meal-time radio buttons, indexed the same way from eat_time_point and also chosen by
	 * hour in setTimePoint.
	 */
	private int[] food_et_rbs = { R.id.food_class_et_1, R.id.food_class_et_2, R.id.food_class_et_3, R.id.food_class_et_4,
			R.id.food_class_et_5,R.id.food_class_et_6  };
	private Button add_btn;
	private boolean isUpdate;
	Food food = new Food();

	private EditText food_memo;
	private EditText food_dosage;
	TextView right_text;
	TextView top_title;
	private Bitmap bitmap;
	ImageView left_image;

	private SimpleDraweeView food_image;
	ImageLoader il;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_food);
		picPath = getIntent().getStringExtra("picPath");
		
		il = ImageLoader.getInstance();
		// Without a photo path the record comes from the session even when is_view is false.
		if (picPath == null) {
			isUpdate = getIntent().getBooleanExtra("is_view", false);
			food = (Food) Session.getSession().get("view_food");
		}
		initViews();
		setupViews();
	}

	private void setupViews() {
		left_image.setOnClickListener(this);
		right_text.setText("完成");
		top_title.setText("饮食");
		if (picPath != null) {
			Point winSize = new Point();
			getWindowManager().getDefaultDisplay().getSize(winSize);
			// The path becomes a file URI and the photo is decoded resized toward the screen's
			// pixel size, with EXIF rotation applied; the path is also stored on the record.
			Uri uri = Uri.parse("file://" + picPath);
			int width = winSize.x;
			int height = winSize.y;
			ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).setResizeOptions(new ResizeOptions(width, height))
					.setAutoRotateEnabled(true).build();
			DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(request).setTapToRetryEnabled(true)
					.setOldController(food_image.getController()).build();
			food_image.setController(controller);
			food.food_image = picPath;
		}
		if (!isUpdate) {
			food_memo.setFilters(new InputFilter[] { filter });
			add_btn.setOnClickListener(this);
			right_text.setOnClickListener(this);
		} else {
			food_memo.setEnabled(false);
			food_memo.setText(food.memo);
			food_dosage.setEnabled(false);
			food_dosage.setText(food.dosage);
			food_image.setClickable(true);
			food_image.setOnClickListener(this);
			food_image.setImageURI(Uri.parse(DoctorApplication.url_domain + food.food_img_thumbnail));
			// Each comma-separated value must parse as an integer from 1 to 7, or parsing or
			// indexing throws.
			String[] food_classes = food.food_kinds.split(",");
			for (String food_class : food_classes) { 
				((CheckBox) findViewById(food_class_cbs[Integer.parseInt(food_class) - 1])).setChecked(true);
			}
			((RadioButton) findViewById(food_et_rbs[Integer.parseInt(food.eat_time_point) - 1])).setChecked(true);
			for (int food_et_rb : food_et_rbs) {
				 findViewById(food_et_rb).setEnabled(false);
			}
			for (int food_class_cb : food_class_cbs) {
				 findViewById(food_class_cb).setEnabled(false);
			}
		}
	}

	private void initViews() {
		food_memo = (EditText) findViewById(R.id.food_memo);
		food_dosage = (EditText) findViewById(R.id.food_dosage);
		add_btn = (Button) findViewById(R.id.add_btn);
		right_text = (TextView) findViewById(R.id.right_text);
		top_title = (TextView) findViewById(R.id.top_title);
		left_image = (ImageView) findViewById(R.id.left_image);
		food_image = (SimpleDraweeView) findViewById(R.id.food_image);
		// isUpdate is already set by onCreate here; view mode hides both submit controls, edit
		// mode preselects a meal time.
		if (isUpdate) {
			add_btn.setVisibility(View.GONE);
			right_text.setVisibility(View.GONE);
		} else {
			setTimePoint();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.food_image:
			// Without a thumbnail path a tap does nothing; the extra key "lowResUrl" matches
			// LOW_RES_URL.
			if (food.food_img_thumbnail != null) {
				String imageUrl = DoctorApplication.url_domain + food.food_img_thumbnail;
				Intent intent = new Intent(this, DisplayBigImageNewActivity.class);
				intent.putExtra(DisplayBigImageNewActivity.IMAGE_URL, imageUrl);
				intent.putExtra("lowResUrl", DoctorApplication.url_domain + food.food_img_list_thumbnail);
				startActivity(intent);
			}
			break;
		case R.id.left_image:
			finish();
			break;
		}
	}

	private String picPath;

	// 只保留字母、数字、空格和文字字符
	private InputFilter filter = new InputFilter() {
		private boolean isCharAllowed(char c) {
			return Character.isLetterOrDigit(c) || Character.isSpaceChar(c) || Character.isUnicodeIdentifierStart(c);
		}

		// Returns null when every typed character passes, which keeps the input as typed;
		// otherwise returns only the allowed characters, e.g. typing "a!b" yields "ab", carrying
		// spans over when the source has them.
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

			boolean keepOriginal = true;
			StringBuilder sb = new StringBuilder(end - start);
			for (int i = start; i < end; i++) {
				char c = source.charAt(i);
				if (isCharAllowed(c))
					sb.append(c);
				else
					keepOriginal = false;
			}
			if (keepOriginal)
				return null;
			else {
				if (source instanceof Spanned) {
					SpannableString sp = new SpannableString(sb);
					TextUtils.copySpansFrom((Spanned) source, start, sb.length(), null, sp, 0);
					return sp;
				} else {
					return sb;
				}
			}
		}
	};

	@SuppressWarnings("deprecation")
	private void setTimePoint() {
		// getHourOfDay gives 0-23 in the default zone. Hours 0-4 pick the sixth button, 5-8 the
		// first, 9-10 the second, 11-12 the third, 13-16 the fourth, 17-19 the fifth; from 20 on
		// none is checked. E.g. 14:30 gives hour 14, which fails every test up to 13 and selects
		// the fourth.
		int time = DateTime.now().getHourOfDay();
		if (time < 5) {
			RadioButton cb = (RadioButton) findViewById(food_et_rbs[5]);
			cb.setChecked(true);
		} else if (time < 9) {
			RadioButton cb = (RadioButton) findViewById(food_et_rbs[0]);
			cb.setChecked(true);
		} else if (time < 11) {
			RadioButton cb = (RadioButton) findViewById(food_et_rbs[1]);
			cb.setChecked(true);
		} else if (time < 13) {
			RadioButton cb = (RadioButton) findViewById(food_et_rbs[2]);
			cb.setChecked(true);
		} else if (time < 17) {
			RadioButton cb = (RadioButton) findViewById(food_et_rbs[3]);
			cb.setChecked(true);
		} else if (time < 20) {
			RadioButton cb = (RadioButton) findViewById(food_et_rbs[4]);
			cb.setChecked(true);
		}
	}
}
