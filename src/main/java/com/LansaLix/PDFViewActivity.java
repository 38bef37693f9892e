package com.LansaLix;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.LansaLix.plugins.MLView.MLPDFView.pdf.poqop.document.Base;
import com.LansaLix.plugins.MLView.MLPDFView.pdf.poqop.document.events.DecoingListener;
import com.LansaLix.utils.MLLog;
import com.evtano.ydkj.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import java.io.File;

/**
 * Shows the PDF at the "filePath" extra under the "title" extra. With "ishaveBut" an agree button
 * returns RESULT_OK with result "1"; back returns with no data. AndroidAnnotations generates the
 * activity that runs, PDFViewActivity_.
 */
@EActivity(R.layout.mlink_pdf_view)
public class PDFViewActivity extends Activity implements DecoingListener {
	@Extra("filePath")
	String filePath;
	@Extra("title")
	String title;
	@Extra("ishaveBut")
	boolean ishaveBut;

	@ViewById(R.id.tv_title)
	TextView titleView;
	@ViewById(R.id.l_pdfView)
	FrameLayout pdfLayout;
	@ViewById(R.id.tongyiButton)
	Button agreeButton;

	private Base mBase;

	@AfterViews
	void initViews() {
		titleView.setText(title);
		agreeButton.setVisibility(ishaveBut ? View.VISIBLE : View.GONE);
		try {
			// As in MYPdfView, a missing or empty file leaves the page without a PDF.
			File pdf = new File(filePath);
			if (pdf.exists() && pdf.length() > 0) {
				DisplayMetrics dm = getResources().getDisplayMetrics();
				mBase = new Base(Uri.fromFile(pdf), dm.widthPixels, dm.heightPixels, this, this);
				mBase.init();
				// The document view fills the frame that the title bar and the button leave.
				pdfLayout.addView(mBase.getView(), new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			} else {
				MLLog.e("PDFViewActivity", "PDF is not at " + filePath);
			}
		} catch (Exception e) {
			e.printStackTrace();
			MLLog.e("PDFViewActivity", "PDF failed: " + e.getMessage());
		}
	}

	@Click(R.id.tongyiButton)
	void agree() {
		Intent intent = new Intent();
		intent.putExtra("result", "1");
		setResult(RESULT_OK, intent);
		finish();
	}

	@Click(R.id.btn_back)
	void back() {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBase != null) {
			mBase.destroy();
			mBase = null;
		}
	}

	@Override
	public void onChanged(int status) {
		MLLog.i("PDFViewActivity", "decoding status " + status);
	}
}
