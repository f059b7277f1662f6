/*
 * Starts camera, image-pick and crop activities with fixed request codes, then turns their results
 * into local JPEG files or JPEG bytes. Taken and picked images end up as GUID-named .jpg files in
 * a PhotoCache folder on external storage, which getPhotoUtilityCacheFolder creates whenever it is
 * missing. A caller starts a request, matches the request code in its result handler, and passes
 * the result to onPhotoTaken, onImagePicked or onCropImageReturned. onPhotoTaken and onImagePicked
 * both end in rotateImage, which downsizes the bitmap, applies the EXIF rotation and rewrites the
 * file in place.
 */
package android.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.common.log.Logger;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class PhotoUtility {

    /**
     * Take photo request code.
     */
    public static final int CHOOSE_TAKE_PHOTO_REQUEST_CODE = 1000;

    /**
     * Pick image from gallery.
     */
    public static final int CHOOSE_IMAGE_REQUEST_CODE = 1001;

    /**
     * Crop image that pick from camera.
     */
    public static final int CHOOSE_CROP_FROM_CAMERA_REQUEST_CODE = 1002;


    /**
     * Request code for the three Activity pickImage overloads that start the custom select-photos
     * action. The system content picker, used by pickImageWithChooser and the Fragment overload,
     * returns CHOOSE_IMAGE_REQUEST_CODE instead.
     */
    public static final int CHOOSE_IMAGE_REQUEST_CODE_NEW = 1003;

    /**
     * Get photo utility folder that cached all photos file.
     * If folder is not existed, will create it.
     * @return Return the folder instance.
     */
    public static File getPhotoUtilityCacheFolder() {
        // The folder sits at the external storage root. takePhoto, checkFilePath and the stream
        // copy in onImagePicked all write into it, and the cancel handler in cropImage compares
        // paths against it.
        final File root = new File(StorageUtility.combinePath(Environment.getExternalStorageDirectory().getAbsolutePath(),"PhotoCache"));
		if(!root.exists()){
			// Missing parent folders are created too, and the File is returned whatever mkdirs
			// reports.
			root.mkdirs();
		}
        return root;
    }

    /**
     * Take a photo and store the picture to sd card.
     * @param activity Activity that send this request.
     * @return Return the URI the picture will be written to.
     */
    public static Uri takePhoto(final Activity activity) {

        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The file is not created here; the camera app writes into it. A fresh GUID name on each
        // call means an earlier photo is never overwritten.
        final Uri mImageCaptureUri = Uri.fromFile(new File(getPhotoUtilityCacheFolder(), Guid.newGuid() + ".jpg"));

        // EXTRA_OUTPUT tells the camera app where to write the full-size picture.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);

        try {
            intent.putExtra("return-data", true);
            // If no activity handles the capture action, the exception is logged and the Uri is
            // still returned, though nothing will be written to it.
            activity.startActivityForResult(intent, CHOOSE_TAKE_PHOTO_REQUEST_CODE);

        } catch (ActivityNotFoundException e) {
            Logger.error("PhotoUtility", "Failed to start system take photo intent.", e);
        }

        // The caller has to keep this Uri, because onPhotoTaken reads the file path from it and
        // not from the result Intent.
        return mImageCaptureUri;
    }

    /**
     * Take a photo from a fragment and store the picture to sd card.
     * @param fragment Fragment that send this request.
     * @return Return the URI the picture will be written to.
     */
    public static Uri takePhoto(final Fragment fragment) {

        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final Uri mImageCaptureUri = Uri.fromFile(new File(getPhotoUtilityCacheFolder(), Guid.newGuid() + ".jpg"));

        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);

        try {
            intent.putExtra("return-data", true);
            // Same flow as the Activity overload, but the result is delivered to the fragment's
            // result callback with CHOOSE_TAKE_PHOTO_REQUEST_CODE.
            fragment.startActivityForResult(intent, CHOOSE_TAKE_PHOTO_REQUEST_CODE);

        } catch (ActivityNotFoundException e) {
            Logger.error("PhotoUtility", "Failed to start system take photo intent.", e);
        }

        return mImageCaptureUri;
    }

    /**
     * Pick an image from media.
     * @param activity Activity that invoke this function.
     */
    public static void pickImage(final Activity activity,int selectCount) {
        Intent intent = new Intent();
        // The selectCount extra tells the receiving activity how many photos it may return.
        intent.putExtra("selectCount",selectCount);
        intent.setAction("blueoffice.momentgarden.ui.selectphotos");
        // If no installed activity handles the custom action, startActivityForResult throws
        // ActivityNotFoundException to the caller.
        activity.startActivityForResult(intent, CHOOSE_IMAGE_REQUEST_CODE_NEW);
    }
    public static void pickImage(final Activity activity,String itemName) {
        Intent intent = new Intent();
        intent.setAction("blueoffice.momentgarden.ui.selectphotos");
        // Uses the same action and request code as the overload above, but sends no selectCount
        // extra.
        activity.startActivityForResult(intent, CHOOSE_IMAGE_REQUEST_CODE_NEW);
    }
    public static void pickImage(final Activity activity,String itemName,ActionBarStyle actionBarStyle) {
        Intent intent = new Intent();
        intent.setAction("blueoffice.momentgarden.ui.selectphotos");
        // The style travels as its int (0 to 2) under "actionbarStyle", so the receiver can
        // rebuild it with ActionBarStyle.valueOf(int).
        intent.putExtra("actionbarStyle",ActionBarStyle.toInt(actionBarStyle));
        activity.startActivityForResult(intent, CHOOSE_IMAGE_REQUEST_CODE_NEW);
    }
    public static void pickImageWithChooser(final Activity activity,String itemName) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The system ACTION_GET_CONTENT picker for any image MIME type is wrapped in a chooser
        // titled itemName. Its result carries a content Uri that onImagePicked resolves.
        activity.startActivityForResult(Intent.createChooser(intent, itemName), CHOOSE_IMAGE_REQUEST_CODE);
    }
    /**
     * Pick an image from media.
     * @param fragment Fragment that invoke this function.
     */
    public static void pickImage(final Fragment fragment, String itemName) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Fragment form of the system picker. The result reaches the fragment with
        // CHOOSE_IMAGE_REQUEST_CODE.
        fragment.startActivityForResult(Intent.createChooser(intent, itemName), CHOOSE_IMAGE_REQUEST_CODE);
    }

    /**
     * Describes an application that can crop images.
     */
    public static class CropOption {
        public CharSequence title;
        public Drawable icon;
        /**
         * A copy of the crop intent, pinned to one activity with setComponent, which is started
         * when the user taps this row.
         */
        public Intent appIntent;
    }

    /**
     * Adapter use to select an image application when show select an
     * application activity for crop image.
     */
    public static class CropOptionAdapter extends ArrayAdapter<PhotoUtility.CropOption> {
        /**
         * This is the same list handed to ArrayAdapter, so the positions in getView match the base
         * adapter's items and count.
         */
        private ArrayList<CropOption> mOptions;
        private LayoutInflater mInflater;
        /**
         * Layout inflated for each row that has no recycled view.
         */
        private int cropSelectorLayoutResourceId;
        private int nameResourceId;
        private int iconResourceId;

        /**
         * Construct crop image adapter.
         *
         * @param context  Current context.
         * @param options  Applications that can crop.
         * @param cropSelectorLayoutResourceId Layout of one list item.
         * @param iconResourceId Image view id for the application icon.
         * @param nameResourceId Text view id for the application name.
         */
        public CropOptionAdapter(final Context context, final ArrayList<CropOption> options,
                                 int cropSelectorLayoutResourceId,
                                 int iconResourceId, int nameResourceId) {
            // The base class gets the list for its count and items. getView below does all the
            // binding itself, through the two view ids.
            super(context, cropSelectorLayoutResourceId, options);
            this.cropSelectorLayoutResourceId = cropSelectorLayoutResourceId;
            this.iconResourceId = iconResourceId;
            this.nameResourceId = nameResourceId;
            mOptions = options;

            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup group) {
            View view = convertView;
            // Reuses a recycled row when the list offers one, and otherwise inflates a new row
            // with no parent.
            if (view == null) {
                view = mInflater.inflate(cropSelectorLayoutResourceId, null);
            }
            CropOption item = mOptions.get(position);

            if (item != null) {
                // Fills the row with the app icon and label that cropImage gathered from the
                // package manager.
                ImageView iconView = ((ImageView) view.findViewById(iconResourceId));
                iconView.setImageDrawable(item.icon);

                TextView appNameView = ((TextView) view.findViewById(nameResourceId));
                appNameView.setText(item.title);

                return view;
            }

            return null;
        }
    }

    /**
     * Crop an image.
     * @param activity Activity that invoke this function.
     * @param mImageCaptureUri Image URI.
     * @param corpDialogTitle Crop image dialog title.
     * @param errorMessage Shown when no application can crop images.
     * @param cropSelectorLayoutResourceId Layout of one item in the application list.
     * @param iconResourceId Image view id for the application icon.
     * @param nameResourceId Text view id for the application name.
     */
    public static void cropImage(final Activity activity, final Uri mImageCaptureUri, final String corpDialogTitle, String errorMessage,
                                 int cropSelectorLayoutResourceId,
                                 int iconResourceId, int nameResourceId) {
        final ArrayList<CropOption> cropOptions = new ArrayList<CropOption>();

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setType("image/*");

        List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(intent, 0);

        int size = list.size();

        // With no crop app, errorMessage is shown as a long toast and nothing is started. The
        // source image is left in place.
        if (size == 0) {
            Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();

            return;

        } else {
            intent.setData(mImageCaptureUri);

            // Asks for a 200 by 200 pixel square output, scaled to fit. With return-data, the
            // bitmap comes back in the "data" extra that onCropImageReturned reads.
            intent.putExtra("outputX", 200);
            intent.putExtra("outputY", 200);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("scale", true);
            intent.putExtra("return-data", true);

            // When exactly one app matches, it is started directly without a dialog.
            if (size == 1) {
                // The copy is pinned to the single activity, and the shared intent keeps no
                // component.
                Intent cropIntent = new Intent(intent);
                ResolveInfo res = list.get(0);

                cropIntent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));

                activity.startActivityForResult(cropIntent, CHOOSE_CROP_FROM_CAMERA_REQUEST_CODE);

            } else {
                // With several apps, one CropOption is built per match, each with its label, icon
                // and its own pinned copy of the intent.
                for (ResolveInfo res : list) {
                    final CropOption co = new CropOption();

                    co.title = activity.getPackageManager().getApplicationLabel(res.activityInfo.applicationInfo);
                    co.icon = activity.getPackageManager().getApplicationIcon(res.activityInfo.applicationInfo);
                    co.appIntent = new Intent(intent);

                    co.appIntent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));

                    cropOptions.add(co);
                }

                CropOptionAdapter adapter = new CropOptionAdapter(activity.getApplicationContext(), cropOptions,
                        cropSelectorLayoutResourceId, iconResourceId, nameResourceId);

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(corpDialogTitle);
                // The clicked index equals the position in cropOptions, because the adapter shows
                // that same list in the same order.
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        activity.startActivityForResult(cropOptions.get(item).appIntent,CHOOSE_CROP_FROM_CAMERA_REQUEST_CODE);
                    }
                });

                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the chooser deletes the source image only when it is a photo
                        // in the cache folder; a picked gallery image is left alone.
                        if (mImageCaptureUri != null && "file".equals(mImageCaptureUri.getScheme())
                                && getPhotoUtilityCacheFolder().equals(new File(mImageCaptureUri.getPath()).getParentFile())) {
                            new File(mImageCaptureUri.getPath()).delete();
                        }
                    }
                });

                // Nothing is started until the user taps a row. Cancelling runs the cleanup above.
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    /**
     * Process crop image picture.
     * @param data Intent that get from system after crop an image.
     */
    public static byte[] onCropImageReturned(final Intent data) {

        // A null extras bundle means the crop app returned no bitmap, and the method then returns
        // null.
        Bundle extras = data.getExtras();

        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            if (photo == null) {
                return null;
            }

            int imageWidth = photo.getWidth();
            int imageHeight = photo.getHeight();
            // 70 dp in pixels depends on screen density. At density 2, for example, it is 140 px.
            int SeventyDp = DensityUtils.dp2px(70);
            // The scale factor comes from the width alone, so width and height scale by the same
            // ratio.
            if(SeventyDp<photo.getWidth() || SeventyDp<photo.getHeight()){
                // Example at density 2 (limit 140 px): a 200x200 crop gives scale 200/140 ≈ 1.43,
                // so the result is 140x140.
                float scale = (float) imageWidth/SeventyDp;
                imageWidth = (int) (imageWidth/scale);
                imageHeight = (int) (imageHeight/scale);
            }
            photo = Bitmap.createScaledBitmap(photo, imageWidth, imageHeight, true);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Encodes as JPEG at quality 80 into memory only. No file is written; the caller gets
            // the encoded bytes.
            photo.compress(Bitmap.CompressFormat.JPEG, 80, baos);
            return baos.toByteArray();

        } else {
            return null;
        }
    }

    /**
     * Process after pick an image. Will copy this image to person photo cache folder.
     * @param data Intent return after select an image.
     * @param activity Activity that invoke this function.
     * @return Return pick image path.
     */
    public static String onImagePicked(final Intent data, Activity activity) {
        String filePath = null;

        // For media store URIs, the DATA column holds the image's file path on disk.
        String[] filePathColumn = { MediaStore.Images.Media.DATA };

        // A null cursor or an empty result leaves filePath null, and the first checkFilePath below
        // then returns null.
        Cursor cursor = activity.getContentResolver().query(data.getData(), filePathColumn, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            filePath = cursor.getString(columnIndex);
        }
        if (cursor != null) {
            cursor.close();
        }

        // First attempt: a direct path to an existing file is copied into the cache and rotated.
        // An empty result, whether null or the "" from a failed decode, moves on to the fallbacks.
        String toPath = checkFilePath(filePath,activity);
        if(TextUtils.isEmpty(toPath)){
            // DocumentsContract exists only from API 19, so older devices go straight to the retry
            // and the stream fallback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){

                // Cleared before the document lookup. When the URI is no document URI the lookup
                // throws, and the stream fallbacks below still run.
                toPath = null;

                try{
                    // Resolve a document URI to a media store file path.
                    String wholeID = DocumentsContract.getDocumentId(data.getData());
                    // Document ids have the form type:id. For example, "image:1234" gives type
                    // "image" and the media store _ID "1234".
                    String[] split = wholeID.split(":");
                    String type = split[0];

                    if("image".equalsIgnoreCase(type)){

                        String[] column = { MediaStore.Images.Media.DATA };

                        String sel = MediaStore.Images.Media._ID + "=?";

                        Cursor cursor1 = activity.getContentResolver().
                                query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        column, sel, new String[]{ split[1] }, null);

                        int columnIndex = cursor1.getColumnIndex(column[0]);

                        // filePath changes only when a matching row is found. Otherwise it keeps
                        // the value from the first lookup.
                        if (cursor1.moveToFirst()) {
                            filePath = cursor1.getString(columnIndex);
                        }

                        cursor1.close();
                    }
                }
                catch (Exception e){
                    Logger.error("PhotoUtility", "Failed to resolve document uri.", e);
                }
            }

            // Retries with whatever filePath now holds, which may be the path found through the
            // document id.
            toPath = checkFilePath(filePath, activity);
            if(!TextUtils.isEmpty(toPath)){
                return toPath;
            }

            try{
                InputStream is = null;
                Uri url = data.getData();
                // URIs under this content prefix are read through the content resolver, and http
                // or https URIs are downloaded with URL.openStream. Any other URI leaves is null
                // and filePath unchanged.
                if(url.toString().startsWith("content://com.google.android.gallery3d")){
                    is = activity.getContentResolver().openInputStream(url);
                }
                else {
                    String scheme = url.getScheme();
                    if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                        URL targetUrl = new URL(url.toString());
                        is = targetUrl.openStream();
                    }
                }
                if (is!=null){
                    try {
                        // The stream is saved to a new GUID file in the cache. checkFilePath below
                        // then copies it once more to a second GUID file before rotating it.
                        filePath = new File(getPhotoUtilityCacheFolder(), Guid.newGuid() + ".jpg").getAbsolutePath();
                        StorageUtility.saveFile(filePath, is);
                    } finally {
                        // The stream is closed even when saveFile throws. That IOException then
                        // reaches the catch blocks below.
                        is.close();
                    }
                }
            }
            catch (FileNotFoundException e){
                // Stream errors are only logged, and the method goes on to the final check.
                Logger.error("PhotoUtility", e.getMessage());
            }
            catch (IOException e){
                Logger.error("PhotoUtility",e.getMessage());
            }

            toPath = checkFilePath(filePath, activity);
            if(!TextUtils.isEmpty(toPath)){
                return toPath;
            }

            // Null means the direct path, the document lookup and the stream copy all failed to
            // produce a readable image.
            return null;
        }

        // Reached only when the first checkFilePath succeeded.
        return toPath;
    }

    /**
     * Returns null for an empty path or a missing file. Otherwise it returns rotateImage's result
     * for a cache copy: the copy's path, or "" when the copy cannot be decoded. A failed copy is
     * logged, and rotateImage still runs on the target path.
     */
    public static String checkFilePath(String filePath,Activity activity){
        if (!TextUtils.isEmpty(filePath)) {

            File aimSrc = new File(filePath);

            if (aimSrc.exists()) {

                // A new name on each call means the source file itself is never rewritten by
                // rotateImage.
                File root = new File(getPhotoUtilityCacheFolder(), Guid.newGuid() + ".jpg");

                try {
                    StorageUtility.copyFile(new File(filePath), root);

                } catch (IOException e) {
                    Logger.error("PhotoUtility", "Failed to copy file.", e);
                }

                return rotateImage(activity, root.getAbsolutePath());
            }
        }
        return null;
    }

   private static String rotateImage(Activity activity,String filepath) {
        // Only the three rotation tags set an angle. Normal or mirrored orientations, and an EXIF
        // read that fails, leave it at 0.
        int angle=0;
        try {
            ExifInterface exifInterface = new ExifInterface(filepath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    angle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    angle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    angle = 270;
                    break;
            }
        }  catch (IOException e) {
            Logger.error("MessageListActivity","Failed to get image file exif interface.");
        }
        // The screen width and height are passed as the size hint when the file is decoded.
        Bitmap yourSelectedImage  = ImageUtility.getImageWithFilePathAndSize(filepath,
                DensityUtils.getScreenWidth(activity),DensityUtils.getScreenHeight(activity));
        if (yourSelectedImage == null) {
            // An undecodable or missing file shows a toast and returns "", which callers test with
            // TextUtils.isEmpty before trying their next source.
            Toast.makeText(activity, "图片不存在", Toast.LENGTH_LONG).show();
            return "";
        }
        Bitmap resizeBmp;
        int imageWidth = yourSelectedImage.getWidth();
        int imageHeight = yourSelectedImage.getHeight();

        int screenWidth = DensityUtils.getScreenWidth(activity);
        // The target size is capped at 720 by 1280 even on larger screens.
        if(screenWidth>720){
            screenWidth=720;
        }

        int screenHeight = DensityUtils.getScreenHeight(activity);
        if(screenHeight>1280){
            screenHeight=1280;
        }

        // The image scales only when both sides exceed the caps, and the ratio comes from the
        // width. Example with caps 720x1280: 1440x2560 gives scale 0.5 and 720x1280, while
        // 1000x800 stays as it is because 800 < 1280.
        if(screenWidth<imageWidth && screenHeight<imageHeight){
            double scale = (screenWidth*1.0)/imageWidth;
            imageWidth = (int)(imageWidth * scale);
            imageHeight = (int)(imageHeight * scale);
        }
        // At an unchanged size the decoded bitmap is kept. Otherwise the scaled copy replaces it
        // and the original is recycled.
        if (yourSelectedImage.getWidth() == imageWidth && yourSelectedImage.getHeight() == imageHeight) {
            resizeBmp = yourSelectedImage;
        } else {
            resizeBmp = Bitmap.createScaledBitmap(yourSelectedImage, imageWidth, imageHeight, true);
            yourSelectedImage.recycle();
            System.gc();
        }
        if(resizeBmp!=null){
            Bitmap rotateBmp;
            if (angle!=0){
                Matrix mat =new Matrix();
                mat.postRotate(angle);
                // The source rectangle is the whole resized bitmap. A 90 or 270 degree turn swaps
                // the output's width and height, for example 720x1280 becomes 1280x720.
                rotateBmp = Bitmap.createBitmap(resizeBmp, 0, 0,imageWidth, imageHeight, mat, true);
                resizeBmp.recycle();
                System.gc();

                if(rotateBmp==null){
                    // At this point the file on disk has not been touched, so the path still
                    // points at the unrotated copy.
                    return filepath;
                }
            } else {
                rotateBmp = resizeBmp;
            }

            try{
                // Overwrites the same file as JPEG at quality 90, so the returned path now holds
                // the downsized, rotated image. A write failure is only logged, and the path is
                // still returned.
                FileOutputStream out = new FileOutputStream(filepath);
                rotateBmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
                rotateBmp.recycle();
                System.gc();
            }
            catch (Exception e){
                Logger.error("PhotoUtility", e.getMessage());
            }

        }
        return filepath;
   }
    /**
     * Process after take photo. Rotates and scales the picture in place.
     * @param activity Activity that receive this photo result.
     * @param uri Photo URI.
     */
    public static String onPhotoTaken(Activity activity, Uri uri) {
        // A null Uri gives null. Otherwise the file Uri from takePhoto is rewritten in place, and
        // the result is its path, or "" when the picture cannot be decoded.
        if (uri == null) {
            return null;

        } else {
            File source = new File(uri.getPath());
            return rotateImage(activity, source.getAbsolutePath());
        }
    }
}
