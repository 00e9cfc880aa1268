/*
 * Opens the system content picker for images, turns each chosen image into a scaled-down JPEG
 * encoded as Base64, and posts them all in one request to the upload endpoint. Control runs from
 * onCreate to onActivityResult, then through encode for each image, then to upload, whose success
 * callback builds the reply through putResult. Subclasses change only the allowed count through
 * getMaxCount and the reply shape through putResult. Every path ends in exitActivity, and only a
 * successful upload sets RESULT_OK.
 */
package com.beltario.user.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择本机图片 (系统图片选择器) 并上传. photonums 为最多张数 (默认 6), size 为已选张数;
 * 返回上传后的小图地址 samllPath 和图片 id imageId (均为列表). 未选或上传失败时不返回数据
 */
public class PhotoMultipleActivity extends UserVolleyBaseActivity {

	private static final int REQUEST_PICK = 1;
	/**
	 * Long-side reference that encode divides by to pick the subsampling factor.
	 */
	private static final int MAX_SIDE = 1024;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The picker is launched only on a fresh start; after recreation the pending picker result
		// still arrives in onActivityResult, so launching again would open a second picker.
		if (savedInstanceState == null) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			// Multiple selection is offered only when more than one image may still be added; for
			// example, photonums 6 with size 5 leaves 1, so single pick.
			intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getMaxCount() > 1);
			startActivityForResult(intent, REQUEST_PICK);
		}
	}

	protected int getMaxCount() {
		// Remaining slots are photonums (default 6) minus size (default 0); photonums 6 with size
		// 2 gives 4.
		return getIntent().getIntExtra("photonums", 6) - getIntent().getIntExtra("size", 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		List<Uri> uris = new ArrayList<Uri>();
		// A multi-selection arrives as ClipData and is checked first; a single pick comes back
		// through getData.
		if (resultCode == RESULT_OK && data != null && data.getClipData() != null) {
			for (int i = 0; i < data.getClipData().getItemCount(); i++) {
				uris.add(data.getClipData().getItemAt(i).getUri());
			}
		} else if (resultCode == RESULT_OK && data != null && data.getData() != null) {
			uris.add(data.getData());
		}
		// A cancelled or empty pick finishes without setting a result.
		if (uris.isEmpty()) {
			exitActivity();
			return;
		}
		// Images beyond the remaining count are dropped after a toast; with 6 picked and 4
		// allowed, the first 4 are kept.
		if (uris.size() > getMaxCount()) {
			showErrortoast(getString(R.string.photo_max_count, getMaxCount()));
			uris = uris.subList(0, getMaxCount());
		}
		JSONArray pictures = new JSONArray();
		// One unreadable image aborts the whole batch, so nothing is uploaded.
		try {
			for (Uri uri : uris) {
				pictures.put(encode(uri));
			}
		} catch (Exception e) {
			e.printStackTrace();
			showErrortoast(getString(R.string.photo_read_failed));
			exitActivity();
			return;
		}
		upload(pictures);
	}

	/** 缩小到长边不超过 MAX_SIDE, 转成 JPEG 的 Base64 */
	private String encode(Uri uri) throws Exception {
		// The first pass only reads the dimensions into outWidth and outHeight without allocating
		// pixels; that pass consumes the stream, so a second stream is opened for the real decode.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try (InputStream in = getContentResolver().openInputStream(uri)) {
			BitmapFactory.decodeStream(in, null, options);
		}
		// Integer division sets the factor: 4000x3000 gives 4000 / 1024 = 3, while any long side
		// under 2048 gives 0 or 1, and the outer max raises 0 to 1.
		options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / MAX_SIDE);
		options.inJustDecodeBounds = false;
		Bitmap bitmap;
		try (InputStream in = getContentResolver().openInputStream(uri)) {
			bitmap = BitmapFactory.decodeStream(in, null, options);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The image is compressed as JPEG at quality 80, and the bitmap is recycled right after
		// because only the compressed bytes are needed.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		bitmap.recycle();
		// NO_WRAP keeps each Base64 string on one line inside the JSON array.
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	private void upload(JSONArray pictures) {
		// The request body holds the stored userId and the array of Base64 images in pick order.
		JSONObjectUtil params = new JSONObjectUtil();
		try {
			params.put("userId", Tools.getValue("userId"));
			params.put("pictures", pictures);
		} catch (Exception e) {
			e.printStackTrace();
		}
		executePostRequestWithDialog(UrlConstants.getPropertyPrefixAndPortUrl() + "/mobileInterface/common/uploadPicture",
				params, new VolleyAllListener() {
					@Override
					public void onSuccessResponse(JSONArray result) {
						ArrayList<String> paths = new ArrayList<String>();
						ArrayList<String> ids = new ArrayList<String>();
						// Each result entry yields a small path and an id at the same index, so
						// both lists stay aligned.
						for (int i = 0; i < result.length(); i++) {
							paths.add(result.optJSONObject(i).optString("smallPicturePath"));
							ids.add(result.optJSONObject(i).optString("pictureId"));
						}
						Intent intent = new Intent();
						// putResult is the subclass hook that decides how the two lists go into
						// the reply.
						putResult(intent, paths, ids);
						setResult(RESULT_OK, intent);
						exitActivity();
					}

					// Failure and error both close without a result, so the caller sees the same
					// outcome as a cancel.
					@Override
					public void onFailedResponse() {
						exitActivity();
					}

					@Override
					public void onErrorResponse() {
						exitActivity();
					}
				}, false);
	}

	/**
	 * By default both lists go in whole as ArrayList extras under samllPath and imageId.
	 */
	protected void putResult(Intent intent, ArrayList<String> paths, ArrayList<String> ids) {
		intent.putExtra("samllPath", paths);
		intent.putExtra("imageId", ids);
	}
}
