/*
 * Lets the user submit one picture or audio file as an entry for the event given by the eventNo
 * extra. Picking copies the chosen file into the cache and records its size. Submitting then runs
 * three asynchronous steps in a chain: fetch a uuid from the server, PUT the file to the object
 * storage under a signed request, then record the entry on the server. A failure at any step goes
 * to onFailure, which re-enables the submit button. Success finishes the screen.
 */
package com.dev.yqx.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.dev.ali.oss.OSS;
import com.dev.ali.oss.http.OSSParams;
import com.dev.ali.oss.utils.OSSHttpUtil;
import com.dev.libs.utils.SynUtils;
import com.dev.yqx.CacheBean;
import com.dev.yqx.R;
import com.dev.yqx.common.BaseActivity;
import com.dev.yqx.http.EventRequest;
import com.dev.yqx.http.FileUuidParams;
import com.dev.yqx.override.MyTopTitleLayout;
import com.dev.yqx.utils.HttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.pridetra.common.Callback.DataCallback;
import org.pridetra.common.utils.IOUtil;
import org.pridetra.common.utils.Log;
import org.pridetra.common.utils.ToastUtil;
import org.pridetra.http.HttpMethod;

/**
 * 提交作品 for the event of extra eventNo: one picture or audio file, uploaded to the object storage
 * as the avatar is, then recorded on the server.
 */
public class EventPartActivity extends BaseActivity {

	/**
	 * The only request code used, so onActivityResult ignores results meant for other callers.
	 */
	private static final int REQUEST_CODE_PICK = 0;

	private MyTopTitleLayout titleLayout;
	private TextView tvFile;
	private String eventNo;
	/** P 图片, A 音频 */
	private String pickType;
	/** 作品尺寸: an audio's length in whole seconds, or a picture's width and height. */
	private String sizeX, sizeY;
	/**
	 * Stays null until a pick succeeds, and is reset to null when a pick fails. The submit button
	 * checks it.
	 */
	private File workFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_part);
		initView();
		initData();
		initListener();
	}

	@Override
	protected void initView() {
		titleLayout = (MyTopTitleLayout) findViewById(R.id.part_main_title);
		titleLayout.setTitleText(getString(R.string.part_title));
		tvFile = (TextView) findViewById(R.id.part_tv_file);
	}

	@Override
	protected void initData() {
		eventNo = getIntent().getStringExtra("eventNo");
	}

	@Override
	protected void initListener() {
		titleLayout.getLeftImage().setOnClickListener(this);
		findViewById(R.id.part_btn_image).setOnClickListener(this);
		findViewById(R.id.part_btn_audio).setOnClickListener(this);
		findViewById(R.id.part_btn_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_title_image:
			finish();
			break;
		case R.id.part_btn_image:
			pick("P", "image/*");
			break;
		case R.id.part_btn_audio:
			pick("A", "audio/*");
			break;
		case R.id.part_btn_submit:
			if (workFile == null) {
				ToastUtil.showMessageForCenterShort("请先选择作品");
			} else {
				// Disabled so a second tap cannot start a second upload. onFailure enables it
				// again, and success closes the screen.
				v.setEnabled(false);
				upload();
			}
			break;
		default:
			break;
		}
	}

	private void pick(String type, String mimeType) {
		// Stored before the picker opens because onActivityResult has no other way to know which
		// kind was asked for.
		pickType = type;
		intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType(mimeType);
		startActivityForResult(intent, REQUEST_CODE_PICK);
	}

	/** The picked file is copied into the cache, named by its type's extension. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_CODE_PICK || resultCode != RESULT_OK || data == null)
			return;
		try {
			Uri uri = data.getData();
			// The extension comes from the content's MIME type; for example, image/png gives png.
			// An unknown type falls back to jpg or mp3 by the kind that was picked.
			String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
			if (TextUtils.isEmpty(extension))
				extension = "P".equals(pickType) ? "jpg" : "mp3";
			// The name is fixed per extension, so a new pick overwrites the earlier copy of the
			// same type.
			workFile = new File(getCacheDir(), "work." + extension);
			byte[] bytes = IOUtil.readBytes(getContentResolver().openInputStream(uri));
			FileOutputStream out = new FileOutputStream(workFile);
			out.write(bytes);
			out.close();
			if ("P".equals(pickType)) {
				BitmapFactory.Options bounds = new BitmapFactory.Options();
				bounds.inJustDecodeBounds = true;
				// With inJustDecodeBounds set, only the width and height are read and no pixels
				// are loaded.
				BitmapFactory.decodeFile(workFile.getPath(), bounds);
				sizeX = String.valueOf(bounds.outWidth);
				sizeY = String.valueOf(bounds.outHeight);
			} else {
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				retriever.setDataSource(workFile.getPath());
				// whole seconds: EventWorkActivity's play counter stops when it reaches the length exactly
				sizeX = String.valueOf(Math.round(Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000.0));
				sizeY = null;
				retriever.release();
			}
			tvFile.setText(uri.getLastPathSegment());
		} catch (Exception e) {
			// Any read or metadata failure clears workFile, so submit asks for a file again.
			Log.e(e.getMessage(), e);
			workFile = null;
			ToastUtil.showMessageForCenterShort("文件读取失败");
		}
	}

	/** 上传作品, then record it */
	private void upload() {
		HttpUtil.post(FileUuidParams.getUuid(), new DataCallback<Map<String, Object>>() {
			@Override
			public void onSuccess(Map<String, Object> result) {
				// The uuid is read from the data map of the first response and makes the object
				// name unique.
				String uid = String.valueOf(((Map<String, Object>) result.get("data")).get("uuid"));
				String name = workFile.getName();
				// Gives a name such as works/<yyyyMMdd>/<uuid>.mp3. The cached file's name always
				// contains a dot, so the extension can always be cut out.
				final String objectName = "works/" + SynUtils.getCurrentTime("yyyyMMdd") + "/" + uid
						+ name.substring(name.lastIndexOf("."));
				OSSParams ossParams = OSSParams.putObject("/" + objectName);
				ossParams.setMethod(HttpMethod.PUT);
				// The Date header is set ahead of now by ten times the connect timeout.
				String date = OSS.genGMTDate(System.currentTimeMillis() + ossParams.getConnectTimeout() * 10);
				String contentType = "application/octet-stream";
				// The signed text holds the method, an empty content MD5, the content type, the
				// date and the bucket-qualified object path. The Date header and the body's
				// content type below must carry these same values.
				String toSign = OSS.genSignature(ossParams.getMethod(), null, contentType, date, "yqxmidea/" + objectName);
				ossParams.addHeader("Date", date);
				ossParams.addHeader("Authorization", OSS.sign("YOUR_ACCESS_KEY_ID", "YOUR_ACCESS_KEY_SECRET", toSign));
				ossParams.addBodyParameter("file", workFile, contentType);
				OSSHttpUtil.upload(ossParams, new DataCallback<Map<String, Object>>() {
					@Override
					public void onSuccess(Map<String, Object> result) {
						// The entry is recorded only after the file is stored, and the object name
						// is used as its resource uid.
						submitWorks(objectName);
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						onFailure(ex);
					}
				});
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				onFailure(ex);
			}
		});
	}

	private void submitWorks(String resourceUid) {
		EventRequest works = EventRequest.submitWorks();
		works.setEventNo(eventNo);
		works.setSignerId(CacheBean.getClient().getUserId());
		works.setResourceUid(resourceUid);
		works.setResourceType(pickType);
		works.setSizeX(sizeX);
		// Stays null for audio, which has only a length.
		works.setSizeY(sizeY);
		HttpUtil.post(works, new DataCallback<Map<String, Object>>() {
			@Override
			public void onSuccess(Map<String, Object> result) {
				ToastUtil.showMessageForCenterShort("提交成功");
				finish();
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				onFailure(ex);
			}
		});
	}

	/**
	 * Shared by all three steps. It logs the error, shows its message and lets the user submit
	 * again.
	 */
	private void onFailure(Throwable ex) {
		Log.e(ex.getMessage(), ex);
		ToastUtil.showMessageForCenterShort(ex.getMessage());
		findViewById(R.id.part_btn_submit).setEnabled(true);
	}
}
