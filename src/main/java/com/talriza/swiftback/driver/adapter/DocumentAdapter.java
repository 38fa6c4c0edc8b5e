/*
 * Lists documents in a ListView, one row per entry, each showing its name and an image. Tapping
 * the image hands that view and that document to DocumentActivity.showPictureDialog. The adapter
 * keeps the caller's list and the activity. getItem returns null, so callers must read documents
 * from their own list.
 */
package com.talriza.swiftback.driver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talriza.swiftback.driver.DocumentActivity;
import com.talriza.swiftback.driver.R;
import com.talriza.swiftback.driver.model.Document;
import com.talriza.swiftback.driver.widget.MyFontTextView;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.List;

public class DocumentAdapter extends BaseAdapter {
	private DocumentActivity activity;
	private List<Document> listDocument;
	private LayoutInflater inflater;

	public DocumentAdapter(DocumentActivity context,
			List<Document> listDocument) {
		this.activity = context;
		this.listDocument = listDocument;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return listDocument.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// The holder pattern means findViewById runs only when a row is first inflated. Recycled
		// rows reuse the holder stored on their tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.inflater_document, parent,
					false);
			holder.tvDocumentUploadName = (MyFontTextView) convertView
					.findViewById(R.id.tvDocumentUploadName);
			holder.ivDocumentUpload = (CircularImageView) convertView
					.findViewById(R.id.ivDocumentUpload);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.tvDocumentUploadName.setText(listDocument.get(position)
				.getDocumentName());
		// The listener is replaced on every bind and captures the final document for this
		// position. A recycled row therefore opens the dialog for the entry it now shows, not the
		// one it was first built for.
		final Document document = listDocument.get(position);
		holder.ivDocumentUpload.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				activity.showPictureDialog(view, document);
			}
		});

		return convertView;
	}

	private class Holder {
		private MyFontTextView tvDocumentUploadName;
		private CircularImageView ivDocumentUpload;
	}

}
