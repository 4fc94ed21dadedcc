/*
 * Shows the current user's profile and lets the user edit the nickname, phone, address and head
 * picture. The text fields and avatar are filled from UserPrefs on first inflation, and one click
 * listener routes each row to an editor in PersonalActivity or to an album/camera chooser. A new
 * head picture moves through a chain of activity results: an album pick or camera capture goes to
 * cropImage, the cropped bitmap goes to showUploadConfirm, and a confirmed save starts
 * uploadHeadImage on a worker thread. cameraImageUri, cropImageUri and imagePath carry state
 * between these steps, and the request-code constants route each result in onActivityResult.
 */
package com.zalsatra.ui.fragment.other;

import android.Manifest.permission;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.zalsatra.R;
import com.zalsatra.constant.EditType;
import com.zalsatra.net.DefaultImageUploader;
import com.zalsatra.net.ImageUploader;
import com.zalsatra.net.RequestManager;
import com.zalsatra.ui.activity.PersonalActivity;
import com.zalsatra.ui.base.BaseTitleFragment;
import com.zalsatra.util.ImageFileHelper;
import com.zalsatra.util.Logger;
import com.zalsatra.util.ResponseParser;
import com.zalsatra.util.UserPrefs;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PersonalFragment extends BaseTitleFragment {
    private View rootView;
    private ImageView returnView;
    private ImageView headImage;
    private RelativeLayout headPicLayout;
    private RelativeLayout nicknameLayout;
    private RelativeLayout phoneLayout;
    private RelativeLayout addressLayout;
    private TextView idText;
    private TextView numberText;
    private TextView nicknameText;
    private TextView phoneText;
    /**
     * Set just before the camera is launched and read back when the capture result arrives,
     * because the image is written to this file rather than returned in the result intent.
     */
    private Uri cameraImageUri;//相机相关
    private Uri cropImageUri;
    /**
     * Filled by showUploadConfirm and read by the upload thread, so it must be set before
     * uploadHeadImage runs.
     */
    private String imagePath;
    /**
     * These request codes are distinct so that onActivityResult can tell each returning activity
     * apart; requestPermission is passed only to the storage permission request.
     */
    private final int requestNickname = 0;
    private final int requestPhone = 1;
    private final int requestAlbum = 2;
    private final int requestCrop = 3;
    private final int requestCamera = 4;
    private final int requestPermission = 5;
    private ImageUploader imageUploader = new DefaultImageUploader();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Profile text is filled only on first inflation; later nickname and phone edits update
        // the views directly from onActivityResult.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.personal_fragment, container, false);
            init();
            nicknameText.setText(UserPrefs.getInstance(getActivity()).getUserName());
            phoneText.setText(UserPrefs.getInstance(getActivity()).getPhone());
            // numberText shows the same stored phone value as phoneText.
            numberText.setText(UserPrefs.getInstance(getActivity()).getPhone());
            idText.setText(UserPrefs.getInstance(getActivity()).getUid());
            //头像加载
            String headPicUrl = UserPrefs.getInstance(getActivity()).getHeadPicUrl();
            // An empty stored URL shows the placeholder drawable directly; otherwise Volley's
            // ImageLoader fetches the URL and shows that same drawable while loading and on error.
            if (!headPicUrl.equals("")) {
                ImageLoader.ImageListener listener = ImageLoader.getImageListener(headImage,
                        R.drawable.shiwan, R.drawable.shiwan);
                RequestManager.getInstance().getImageLoader().get(headPicUrl, listener);
            } else {
                headImage.setImageResource(R.drawable.shiwan);
            }

        }
        // The cached view is detached from any previous parent so it can be added again without an
        // exception.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);

        }
        return rootView;
    }

    /**
     * All five clickable views share clickListener, which dispatches on the view id.
     */
    public void init() {
        returnView = (ImageView) rootView.findViewById(R.id.iv_personal_return);
        headImage = (ImageView) rootView.findViewById(R.id.mi_personal_head);
        headPicLayout = (RelativeLayout) rootView.findViewById(R.id.rl_personal_head_pic);
        nicknameLayout = (RelativeLayout) rootView.findViewById(R.id.rl_personal_nickname);
        phoneLayout = (RelativeLayout) rootView.findViewById(R.id.rl_personal_phone);
        addressLayout = (RelativeLayout) rootView.findViewById(R.id.rl_personal_address);
        idText = (TextView) rootView.findViewById(R.id.tv_personal_id);
        numberText = (TextView) rootView.findViewById(R.id.tv_personal_number);
        nicknameText = (TextView) rootView.findViewById(R.id.tv_personal_nickname);
        phoneText = (TextView) rootView.findViewById(R.id.tv_personal_phone);
        returnView.setOnClickListener(clickListener);
        headPicLayout.setOnClickListener(clickListener);
        nicknameLayout.setOnClickListener(clickListener);
        phoneLayout.setOnClickListener(clickListener);
        addressLayout.setOnClickListener(clickListener);
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.iv_personal_return:
                    getActivity().onBackPressed();
                    break;
                case R.id.rl_personal_head_pic:
                    // The chosen entry is matched by its text: only the exact "相册" (album) item
                    // opens the gallery, and any other item opens the camera.
                    final String[] items = getResources().getStringArray(R.array.item);
                    new AlertDialog.Builder(getActivity()).setTitle("提示")
                            .setItems(items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    if (items[arg1].equals("相册")) {
                                        // The picked image's Uri comes back as the result intent's
                                        // data and is handled under requestAlbum.
                                        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                        startActivityForResult(intent, requestAlbum);
                                    } else {
                                        Intent openCameraIntent = new Intent(
                                                MediaStore.ACTION_IMAGE_CAPTURE);
                                        // createImageUri returns null after requesting storage
                                        // permission, so the first tap without permission only
                                        // asks for it and the user must tap again.
                                        cameraImageUri = createImageUri("_icon");
                                        if (cameraImageUri == null) {//未获得存储权限时只申请权限，不打开相机
                                            return;
                                        }
                                        // With EXTRA_OUTPUT set, the camera writes the full image
                                        // into the prepared file, which is why the result handler
                                        // crops cameraImageUri instead of reading the intent.
                                        openCameraIntent.putExtra(
                                                MediaStore.EXTRA_OUTPUT,
                                                cameraImageUri);
                                        startActivityForResult(
                                                openCameraIntent, requestCamera);
                                    }
                                }
                            }).setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).create().show();
                    break;
                case R.id.rl_personal_nickname:
                    intent = new Intent(getActivity(), PersonalActivity.class);
                    // "metype" tells PersonalActivity which field to edit; the edited value comes
                    // back in the "name" extra and is read under requestNickname.
                    intent.putExtra("metype", EditType.NICKNAME);
                    Bundle b = new Bundle();
                    b.putString("title","1");
                    intent.putExtras(b);
                    startActivityForResult(intent, requestNickname);
                    break;
                case R.id.rl_personal_phone:
                    intent = new Intent(getActivity(), PersonalActivity.class);
                    // The edited phone comes back in the "phone" extra and is read under
                    // requestPhone.
                    intent.putExtra("metype", EditType.PHONE);
                    Bundle bu = new Bundle();
                    bu.putString("title","2");
                    intent.putExtras(bu);
                    startActivityForResult(intent, requestPhone);

                    break;
                case R.id.rl_personal_address:
                    intent = new Intent(getActivity(), PersonalActivity.class);
                    intent.putExtra("metype", EditType.ADDRESS);
                    // Address editing is started without a result code, so nothing on this screen
                    // refreshes when it returns.
                    startActivity(intent);
                    break;
            }
        }
    };
    /**
     * Builds a file at the external storage root named "ssmlfs" plus the suffix plus ".jpg", so
     * "_icon" gives ssmlfs_icon.jpg. Without WRITE_EXTERNAL_STORAGE it requests that permission
     * and returns null. With the permission it deletes any old file so each use starts empty,
     * creates a new one, and returns its file Uri. An IOException is printed and the Uri is still
     * returned.
     */
    private Uri createImageUri(String pushName) {
        String path = "ssmlfs" + pushName + ".jpg";
        File originFile = new File(Environment.getExternalStorageDirectory(), path);
        Uri originUri = null;
        if (ContextCompat.checkSelfPermission(getActivity(), permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{permission.WRITE_EXTERNAL_STORAGE},
                    requestPermission);
        } else {
            try {
                if (originFile.exists()) {
                    originFile.delete();
                }
                originFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            originUri = Uri.fromFile(originFile);
        }
        return originUri;
    }

    /**
     * upload returns the server response synchronously, so it runs on a new thread. The result is
     * then handled through runOnUiThread because it touches views and shows messages.
     */
    private void uploadHeadImage() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String sessionId = UserPrefs.getInstance(getActivity()).getSessionId();
                    String uid = UserPrefs.getInstance(getActivity()).getUid();
                    // The session id, uid, extension and platform origin are sent as form fields
                    // along with the file at imagePath.
                    Logger.e("id : " + uid + "  " + imagePath);
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("session_id", sessionId);
                    params.put("uid", uid);
                    params.put("ext", "jpg");
                    params.put("origin","Android");
                    String uploadResult = imageUploader.upload(imagePath, null, null,
                            null, null, "1", imagePath, params,
                            "https://www.shop.example/index.php/api/user/modifyUserPic");
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On "200" the data field goes through extractUrl and is stored as the
                            // head picture URL even when empty; an empty URL resets the avatar to
                            // the placeholder instead of loading it.
                            if(ResponseParser.getResultCode(uploadResult).equals("200")) {
                                String url = ResponseParser.getData(uploadResult);
                                url = ResponseParser.extractUrl(url);
                                UserPrefs.getInstance(getActivity()).setHeadPicUrl(url);
                                if (!url.equals("")) {
                                    ImageLoader.ImageListener listener = ImageLoader.getImageListener(headImage,
                                            R.drawable.shiwan, R.drawable.shiwan);
                                    RequestManager.getInstance().getImageLoader().get(url, listener);

                                } else {
                                    headImage.setImageResource(R.drawable.shiwan);
                                }
                                showMsg("上传成功");
                                dismissLoading();
                            }else{
                                dismissLoading();
                                showMsg(ResponseParser.getErrorMessage(uploadResult));
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any exception from reading prefs, uploading or posting to the UI thread ends
                    // in this catch, which shows a generic upload-error toast on the UI thread.
                    e.printStackTrace();
                    dismissLoading();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), "上传出错", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Nickname and phone results are applied only on RESULT_OK, so a cancelled editor leaves
        // the displayed text unchanged.
        if (requestCode == requestNickname) {
            if (resultCode == Activity.RESULT_OK) {
                String nickname = intent.getStringExtra("name");
                nicknameText.setText(nickname);
            }
        } else if (requestCode == requestPhone) {
            if (resultCode == Activity.RESULT_OK) {
                String phoneStr = intent.getStringExtra("phone");
                phoneText.setText(phoneStr);
            }
        }else if (requestCode == requestAlbum) {
            // The album result is handled whenever an intent comes back, whatever the result code,
            // and the picked Uri is sent straight to the crop step.
            if (intent != null) {
                Uri uri = intent.getData();
                cropImage(uri);
            }
        } else if (requestCode == requestCrop) {
            // a cancelled crop returns no intent or no bitmap
            if (intent != null) {
                // The "data" extra holds the cropped bitmap because cropImage asked for
                // return-data.
                Bitmap bitmap = intent.getParcelableExtra("data");
                if (bitmap != null) {
                    Logger.e("头像路径2："+bitmap.toString());
                    showUploadConfirm(bitmap);
                }
            }
        } else if(requestCode == requestCamera){
            Logger.e("icouds "+cameraImageUri+"   "+resultCode+"  "+intent);
            // On RESULT_OK the photo is already in the file at cameraImageUri, so that file is
            // what gets cropped.
            if(resultCode == Activity.RESULT_OK){
                cropImage(cameraImageUri);
            }
        }
    }
    /**
     * Requests a square 1:1 crop scaled to 300 by 300 pixels, returned both as a bitmap in the
     * result intent and written as JPEG to cropImageUri. The result handler uses only the returned
     * bitmap. cropImageUri can be null when storage permission is missing, since it comes from
     * createImageUri.
     */
    public void cropImage(Uri sourceUri) {
        cropImageUri = createImageUri("_icon_crop");
        Intent intent = new Intent();
        intent.setAction("com.android.camera.action.CROP");
        intent.setDataAndType(sourceUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        intent.putExtra("output", cropImageUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());//裁剪成x格式
        startActivityForResult(intent, requestCrop);
    }

    /**
     * Saves the bitmap through ImageFileHelper and stores the normalized path in imagePath. The
     * upload starts only if the user confirms. If no path can be saved, only a message is shown.
     */
    public void showUploadConfirm(Bitmap bitmap){
        String path;
        ImageFileHelper helper = new ImageFileHelper();
        if(!((path = helper.saveBitmap(bitmap))==null)) {
            imagePath = path;
            imagePath = helper.normalizePath(imagePath);
            new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("你要上传选择的图片吗?")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The worker thread posts its result to the UI thread, and that posted
                            // code runs only after this click handler returns. So showLoading
                            // always runs before the result handler's dismissLoading, even though
                            // the upload starts first.
                            uploadHeadImage();
                            showLoading("头像正在上传中...",false);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            }).create().show();
        }else{
            showMsg("未能获得图片的物理路径");
        }
    }
}
