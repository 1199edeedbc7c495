/*
 * Full-screen viewer for one image URL passed in the intent. The image view gets a hierarchy with
 * a default failure drawable and a controller whose listener hides the progress bar once loading
 * ends, either with the final image or with a failure toast. Tapping the image closes the screen.
 */
package com.privavo.doctor.food;

import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.privavo.doctor.ui.BaseActivity;
import com.privavo.doctor.ui.util.DebugLog;
import com.privavo.doctor.ui.util.ToastTool;
import com.valvidor.doctor.R;

public class DisplayBigImageNewActivity extends  BaseActivity{
	/**
	 * Intent extra keys; AddFoodActivity sends both, the second under the same literal string.
	 */
	public static final String IMAGE_URL = "imageUrl";
	public static final String LOW_RES_URL = "lowResUrl";

    private String imageUrl;
    private String lowResUrl;
    private ProgressBar progressBar;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bigimage);
        init();
    }

    public void init() {
        Intent intent = getIntent();
        imageUrl = intent.getStringExtra(IMAGE_URL);
        lowResUrl = intent.getStringExtra(LOW_RES_URL);
        DebugLog.d("DisplayBigImageActivity", imageUrl);
        // A missing URL ends the screen before any view is looked up; the return keeps the rest of
        // init from running after finish().
        if (imageUrl == null) {
            Toast.makeText(this, "图片路径错误！", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        view = (SimpleDraweeView) findViewById(R.id.big_img);
        progressBar = (ProgressBar) findViewById(R.id.download_progress);
        view.setClickable(true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Uri uri = Uri.parse(imageUrl);
        // The failure image replaces the picture when loading fails, alongside the toast from the
        // listener.
        GenericDraweeHierarchyBuilder builder =
                new GenericDraweeHierarchyBuilder(getResources());
        GenericDraweeHierarchy hierarchy = builder
                .setFailureImage(getResources().getDrawable(R.drawable.default_image))
                .build();
        // Loads the URL as given, rotating by EXIF data; no resize is requested, unlike the
        // preview in AddFoodActivity.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setAutoRotateEnabled(true).build();
        ControllerListener controllerListener = new
                BaseControllerListener<ImageInfo>() {
                    // Intermediate images leave the progress bar showing; only the final image or
                    // a failure hides it.
                    @Override
                    public void onIntermediateImageSet(
                            String id,
                            ImageInfo imageInfo) {
                    }

                    @Override
                    public void onFinalImageSet(
                            String id,
                            ImageInfo imageInfo,
                            Animatable anim) {
                        progressBar.setVisibility(View.GONE);

                    }
                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        progressBar.setVisibility(View.GONE);
                        ToastTool.showToast("图片加载失败");
                    }

                };
        // Passing the view's current controller lets the pipeline reuse it instead of building a
        // new one from scratch.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setControllerListener(controllerListener)
                .setOldController(view.getController())
                .build();
        view.setHierarchy(hierarchy);
        view.setController(controller);
    }
    /**
     * Assigned in init only after the URL check passes; stays null when the screen finishes early.
     */
    protected SimpleDraweeView view;
}
