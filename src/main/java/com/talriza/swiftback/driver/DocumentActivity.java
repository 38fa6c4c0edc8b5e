/*
 * Loads the documents the server asks this driver for into a ListView, then lets the picture of
 * any row be replaced. onCreate builds the shared list and its adapter and sends the list request
 * (service 32). showPictureDialog records the row, the gallery or camera hands a file back through
 * onActivityResult, and uploadDocument posts it for that row (service 33). Both answers come to
 * onTaskCompleted, which refills the same list in place and notifies the adapter. selectedDocument
 * and uri carry state from the dialog to the picker result and on to the upload.
 */
package com.talriza.swiftback.driver;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.talriza.swiftback.driver.adapter.DocumentAdapter;
import com.talriza.swiftback.driver.base.ActionBarBaseActivitiy;
import com.talriza.swiftback.driver.model.Document;
import com.talriza.swiftback.driver.parse.HttpRequester;
import com.talriza.swiftback.driver.parse.MultiPartRequester;
import com.talriza.swiftback.driver.parse.ParseContent;
import com.talriza.swiftback.driver.utills.AndyUtils;
import com.talriza.swiftback.driver.utills.AppLog;
import com.talriza.swiftback.driver.utills.PreferenceHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * The documents the server asks the driver for. Tapping a row's image picks a picture from the
 * gallery or the camera and uploads it for that document; the list and the document status are
 * read again afterwards.
 */
public class DocumentActivity extends ActionBarBaseActivitiy {
	private static final String TAG = "DocumentActivity";
	private ListView lvDocument;
	/**
	 * The adapter is built on this very list object, so answers clear and refill it in place;
	 * assigning a new ArrayList here would leave the adapter showing the old rows.
	 */
	private ArrayList<Document> listDocument;
	private DocumentAdapter documentAdapter;
	private ParseContent parseContent;
	private PreferenceHelper preferenceHelper;
	/**
	 * Set when the picture dialog opens and read by uploadDocument, so every upload is credited to
	 * the row whose image was tapped last.
	 */
	private Document selectedDocument;
	/**
	 * Camera target file, set only by takePhotoFromCamera; a camera result (request 113) takes its
	 * path from this field, not from the result intent.
	 */
	private Uri uri = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_document);
		// The action bar views come from the base class and exist only after super.onCreate, so
		// they are hidden after that call.
		btnActionMenu.setVisibility(View.INVISIBLE);
		btnNotification.setVisibility(View.INVISIBLE);
		imageView1.setVisibility(View.GONE);
		setActionBarTitle(getString(R.string.text_documents));

		preferenceHelper = new PreferenceHelper(this);
		parseContent = new ParseContent(this);
		listDocument = new ArrayList<Document>();
		lvDocument = (ListView) findViewById(R.id.lvDocument);
		// The adapter is attached before getDocuments runs, so the answer can simply notify it.
		documentAdapter = new DocumentAdapter(this, listDocument);
		lvDocument.setAdapter(documentAdapter);
		getDocuments();
	}

	/**
	 * The user id and session token travel in the query string. Without a network only a toast
	 * shows and the list stays empty; otherwise the progress dialog opened here is closed in
	 * onTaskCompleted case 32.
	 */
	private void getDocuments() {
		if (!AndyUtils.isNetworkAvailable(this)) {
			AndyUtils.showToast(
					getResources().getString(R.string.toast_no_internet), this);
		} else {
			AndyUtils.showCustomProgressDialog(this, "", getResources()
					.getString(R.string.progress_loading), false);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("url", "https://203.0.113.10/provider/documents?id="
					+ preferenceHelper.getUserId() + "&token="
					+ preferenceHelper.getSessionToken());
			// Service code 32 lets onTaskCompleted tell this answer from an upload answer (33).
			new HttpRequester(this, map, 32, true, this);
		}
	}

	// called by DocumentAdapter when a row's image is tapped
	public void showPictureDialog(View view, Document document) {
		selectedDocument = document;
		AlertDialog.Builder pictureDialog = new AlertDialog.Builder(this);
		pictureDialog.setTitle(getResources().getString(
				R.string.dialog_chhose_photo));
		String[] pictureDialogItems = {
				getResources().getString(R.string.dialog_from_gallery),
				getResources().getString(R.string.dialog_from_camera) };
		pictureDialog.setItems(pictureDialogItems,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the index into pictureDialogItems: 0 is the gallery, 1 the
						// camera; any other value does nothing.
						switch (which) {
						case 0:
							choosePhotoFromGallary();
							break;
						case 1:
							takePhotoFromCamera();
							break;
						}
					}
				});
		pictureDialog.show();
	}

	private void choosePhotoFromGallary() {
		Intent galleryIntent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Request code 112 marks a gallery pick when onActivityResult runs.
		startActivityForResult(galleryIntent, 112);
	}

	private void takePhotoFromCamera() {
		// Named by the current time in milliseconds, so each shot gets its own file unless two
		// start in the same millisecond.
		File file = new File(Environment.getExternalStorageDirectory(),
				(Calendar.getInstance().getTimeInMillis() + ".jpg"));
		try {
			// If creating the file throws, the trace is only printed and the camera is still
			// started with the same uri.
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		uri = Uri.fromFile(file);
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		// Request code 113 marks a camera shot in onActivityResult.
		startActivityForResult(cameraIntent, 113);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or shot returns here, and nothing is uploaded.
		if (resultCode != RESULT_OK) {
			return;
		}
		// A gallery result must carry a content URI, which is turned into a file path; a camera
		// result ignores data and uses the stored uri's path instead.
		if (requestCode == 112 && data != null && data.getData() != null) {
			uploadDocument(getRealPathFromURI(data.getData()));
		} else if (requestCode == 113 && uri != null) {
			uploadDocument(uri.getPath());
		}
	}

	/**
	 * Queries the content resolver for the URI and reads the DATA column of the first row; when
	 * the query gives no cursor, the URI's own path is returned as it is.
	 */
	private String getRealPathFromURI(Uri contentURI) {
		String result;
		Cursor cursor = getContentResolver().query(contentURI, null, null,
				null, null);
		if (cursor == null) {
			result = contentURI.getPath();
		} else {
			cursor.moveToFirst();
			int idx = cursor
					.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
			result = cursor.getString(idx);
			cursor.close();
		}
		return result;
	}

	/**
	 * Sends id, token, document_id and the local file path under "picture" to MultiPartRequester
	 * with service code 33; without a network only a toast shows and no upload starts.
	 */
	private void uploadDocument(String filePath) {
		if (!AndyUtils.isNetworkAvailable(this)) {
			AndyUtils.showToast(
					getResources().getString(R.string.toast_no_internet), this);
		} else {
			AndyUtils.showCustomProgressDialog(this, "", getResources()
					.getString(R.string.progress_uploading), false);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("url", "https://203.0.113.10/provider/upload_document");
			map.put("id", preferenceHelper.getUserId());
			map.put("token", preferenceHelper.getSessionToken());
			// selectedDocument is non-null here only because showPictureDialog set it before any
			// picker could return.
			map.put("document_id", String.valueOf(selectedDocument.getId()));
			map.put("picture", filePath);
			AppLog.Log(TAG, "upload document " + selectedDocument.getId()
					+ " from " + filePath);
			new MultiPartRequester(this, map, 33, this);
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onTaskCompleted(String response, int serviceCode) {
		super.onTaskCompleted(response, serviceCode);

		switch (serviceCode) {
		case 32:
			AndyUtils.removeCustomProgressDialog();
			AppLog.Log(TAG, "documents response :::" + response);
			// On a failed answer the rows on screen are left as they were; the progress dialog is
			// closed either way.
			if (parseContent.isSuccess(response)) {
				listDocument.clear();
				parseContent.parseDocuments(response, listDocument);
				documentAdapter.notifyDataSetChanged();
			}
			break;

		case 33:
			AndyUtils.removeCustomProgressDialog();
			AppLog.Log(TAG, "upload document response :::" + response);
			if (parseContent.isSuccess(response)) {
				AndyUtils.showToast(getString(R.string.toast_upload_success), this);
				// the answer carries the documents and the new status
				listDocument.clear();
				parseContent.parseDocuments(response, listDocument);
				documentAdapter.notifyDataSetChanged();
			}
			break;

		default:
			break;
		}
	}
}
