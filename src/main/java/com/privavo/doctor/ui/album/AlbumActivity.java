/*
 * Shows the signed-in user's album photos in a grid. The grid first shows the photos cached on the
 * session user, then the list fetched through UserRequest.getAlbum replaces them. The upload
 * action opens SelectPicNewActivity, and the returned path is compressed on a background
 * AsyncTask; on success the file is uploaded and the response photo is appended. A long press
 * records the position and asks for confirmation before sending a delete request, and a successful
 * delete removes the photo. After each add or delete, photoArrayList is redrawn through
 * setImagesInfo and written back to the session user, so the grid and the session agree.
 */
package com.privavo.doctor.ui.album;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.privavo.doctor.DoctorApplication;
import com.privavo.doctor.food.DisplayBigImageNewActivity;
import com.privavo.doctor.protocol.UploadImageResponse;
import com.privavo.doctor.ui.BaseActivity;
import com.privavo.doctor.ui.models.Photo;
import com.privavo.doctor.ui.models.User;
import com.privavo.doctor.ui.net.OnResult;
import com.privavo.doctor.ui.net.UserRequest;
import com.privavo.doctor.ui.takepicture.SelectPicNewActivity;
import com.privavo.doctor.ui.util.DialogFactory;
import com.privavo.doctor.ui.util.ImageAdapter;
import com.privavo.doctor.ui.util.ImageUtil;
import com.privavo.doctor.ui.util.Session;
import com.privavo.doctor.ui.util.ToastTool;
import com.privavo.doctor.ui.widget.NavigationBar;
import com.privavo.doctor.ui.widget.SelectTextDialog;
import com.valvidor.doctor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class AlbumActivity extends BaseActivity {
    /**
     * Request code passed to SelectPicNewActivity, and onActivityResult only acts on results carrying
     * this code.
     */
    public static final int REQUEST_CODE_SELECT_PHOTO = 1;
    private ImageView left_image;
    private GridView albumGridView;
    private TextView top_title;
    private ImageAdapter imageAdapter;
    private TextView text_images_num;
    /**
     * Grid position captured by the long-press listener and read later by the delete confirmation
     * and its server callback, which use it to pick and then remove the photo.
     */
    private int deletePosition;
    /**
     * Built lazily on the first long press and reused on every later one.
     */
    private SelectTextDialog delete_dialog;


    /**
     * Callback for the album fetch started in onCreate. On code 200 it replaces photoArrayList
     * with the "user_photos" list from the response map, so later uploads and deletes work on the
     * fetched list. Any other code only dismisses the progress dialog opened in initView, leaving
     * the session photos on screen.
     */
    OnResult onResult=new OnResult() {
        @Override
        public void onResult(int code, String msg, Map<String, Object> data) {
            DialogFactory.hideRequestDialog();
            if(code==200){
                photoArrayList=(ArrayList<Photo>) data.get("user_photos");
                Log.d("photoArrayList","photoArrayList:" + photoArrayList.size());
                setImagesInfo(photoArrayList);
                // An empty album still updates the count label and grid before the toast appears.
                if(photoArrayList.size()<=0){
                    ToastTool.showToast("您的相册还是空的呦");
                }
            }
        }
    };

    /**
     * Backing list for the grid adapter, the upload and delete callbacks and the session
     * write-back; it holds the session user's photos first, then the fetched list.
     */
    private ArrayList<Photo> photoArrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_album);
        // initView must come first because initGridAdapter needs albumGridView. Both must run
        // before setOldPhotos writes to text_images_num and imageAdapter, and the fetch is started
        // last so its callback finds the adapter in place.
        initView();
        initGridAdapter();
        setOldPhotos();
        UserRequest.getAlbum(onResult);
    }


    /**
     * Gives the grid content from the session user while the album fetch is still running.
     */
    private void setOldPhotos() {
        User user= Session.getSession().getUser();
        photoArrayList=user.getPhotos();
        Log.d("photoArrayList","old photoArrayList:" + photoArrayList.size());
        setImagesInfo(photoArrayList);
    }

    private void initGridAdapter() {
        imageAdapter=new ImageAdapter(getApplication());
        albumGridView.setAdapter(imageAdapter);
        albumGridView.setOnItemClickListener(itemClickListener);
        albumGridView.setOnItemLongClickListener(longClickListener);
    }


    private void initView() {
        NavigationBar navigationBar = (NavigationBar) findViewById(R.id.view_navigation_bar);
        albumGridView= (GridView) findViewById(R.id.img_contener);
        text_images_num= (TextView) findViewById(R.id.images_num);
        navigationBar.setTitle("我的相册");
        navigationBar.setRightText("上传");
        navigationBar.setLeftButtonClickedListener(listener);
        navigationBar.setRightTextViewOnClickListener(listener);
        // The progress dialog opened here is dismissed by onResult when the album fetch returns.
        DialogFactory.showRequestDialog(this, "正在获取图片信息");
    }

    /**
     * The count label and the adapter are fed from the same list, so three photos give a label
     * containing 3 and three grid cells.
     */
    private void setImagesInfo(ArrayList<Photo> arrayList) {
        text_images_num.setText("共"+arrayList.size()+"张图片");
        imageAdapter.setData(arrayList);
    }


    // A picture chosen in SelectPicNewActivity is compressed, then uploaded
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks are ignored; only RESULT_OK together with REQUEST_CODE_SELECT_PHOTO
        // reaches the compress step.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case REQUEST_CODE_SELECT_PHOTO:
                    // The picker hands back the chosen file's path in the "image_path" extra.
                    String path = data.getStringExtra("image_path");

                    // This dialog is closed in CompressImageTask.onPostExecute, before uploadImage
                    // opens its own.
                    DialogFactory.showRequestDialog(this, "正在处理照片");
                    new CompressImageTask(path).execute();
                    break;
            }
        }
    }

    /**
     * Compresses the picked file off the main thread, then passes the same path to uploadImage on
     * success. The path comes from the constructor, not from the execute parameters.
     */
    private class CompressImageTask extends AsyncTask<String, Void, Boolean> {
        private final String path;

        public CompressImageTask(String path) {
            this.path = path;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // A short pause before compressing; an interruption counts as failure, so the
                // upload is skipped and a failure toast is shown.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return false;
            }


            // The screen width and height go to ImageUtil.compressImage together with 200, and its
            // boolean result decides whether the upload happens.
            int width = getWindowManager().getDefaultDisplay().getWidth();
            int height = getWindowManager().getDefaultDisplay().getHeight();
            return ImageUtil.compressImage(path, 200, width, height);

        }

        @Override
        protected void onPostExecute(Boolean result) {
            DialogFactory.hideRequestDialog();
            if(result){
                uploadImage(path);
            }else {
                ToastTool.showToast("压缩照片失败");
            }
        }
    }



    /**
     * Uploads the file at path. On code 200 the photo inside the UploadImageResponse stored under
     * "result" is appended, the grid is redrawn and the session is updated; otherwise the server's
     * message is toasted.
     */
    private void uploadImage(String path) {
        DialogFactory.showRequestDialog(this,"正在上传图片");
        File file=new File(path);
        UserRequest.loadImage(file,new OnResult() {
            @Override
            public void onResult(int code, String msg, Map<String, Object> data) {
                DialogFactory.hideRequestDialog();
                if(code==200){
                    UploadImageResponse response= (UploadImageResponse) data.get("result");
                    photoArrayList.add(response.getPhoto());
                    setImagesInfo(photoArrayList);
                    savePhotoSession();
                    ToastTool.showToast("添加照片成功");
                }else {
                    ToastTool.showToast(msg);
                }
            }
        });
    }

    /**
     * Writes the current list and its size to the session user so the stored count matches the
     * grid; for example, after deleting one of four photos the count becomes 3.
     */
    private void savePhotoSession() {
        User user=Session.getSession().getUser();
        user.setPhoto_nbr(photoArrayList.size());
        user.setPhotos(photoArrayList);
    }

    OnItemClickListener itemClickListener=new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent=new Intent(AlbumActivity.this, DisplayBigImageNewActivity.class);
            // The item's URL is prefixed with DoctorApplication.url_domain to form the address
            // that DisplayBigImageNewActivity opens.
            intent.putExtra(DisplayBigImageNewActivity.IMAGE_URL, DoctorApplication.url_domain+imageAdapter.getItem(position).getUrl());
            startActivity(intent);
        }
    };

    OnItemLongClickListener longClickListener=new OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Stored because the confirm dialog's listener receives the dialog's own positions,
            // not the grid position.
            deletePosition=position;
            if(delete_dialog==null){
                delete_dialog=new SelectTextDialog(AlbumActivity.this);
                delete_dialog.setTitle("是否删除？");
                delete_dialog.setAction(new String[]{"确定","取消"});
                delete_dialog.setOnItemClickListener(setDeleteClickListener);
            }
            delete_dialog.show();
            // Returning true consumes the long press, so the normal item click does not also open
            // the large image.
            return true;
        }
    };

    OnItemClickListener setDeleteClickListener =new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only the first action, position 0, sends the delete request; whichever action is
            // chosen, the dialog is dismissed.
            if(position==0){
                DialogFactory.showRequestDialog(AlbumActivity.this,"正在删除图片");
                // The photo id is read at deletePosition, and the success callback removes that
                // same index from the list.
                UserRequest.deleteImage(photoArrayList.get(deletePosition).getId(),new OnResult(){

                    @Override
                    public void onResult(int code, String msg, Map<String, Object> data) {
                        DialogFactory.hideRequestDialog();
                        if(code==200){
                            photoArrayList.remove(deletePosition);
                            setImagesInfo(photoArrayList);
                            savePhotoSession();
                            ToastTool.showToast("删除照片成功");
                        }else {
                            ToastTool.showToast("删除照片失败");
                        }
                    }
                });
            }
            delete_dialog.dismiss();
        }
    };

    View.OnClickListener listener=new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // The left button finishes the screen, and the right text opens the picker, whose
            // result comes back through onActivityResult.
            switch (v.getId()) {
                case R.id.left_image:
                    finish();
                    break;
                case R.id.right_text:
                    Intent intent=new Intent(getApplication(), SelectPicNewActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_SELECT_PHOTO);
                    break;
                default:

            }
        }
    };
}
