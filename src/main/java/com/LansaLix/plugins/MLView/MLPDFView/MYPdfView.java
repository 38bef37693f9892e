/*
 * Shows a PDF from the activity's work directory inside a fixed-size plugin view that sets its own
 * absolute position. The constructor creates and starts a Base renderer and adds its view only
 * when the file exists and is not empty. Otherwise the layout stays empty and an error is logged.
 * Status changes from the renderer go back to the activity through callback. The renderer is
 * destroyed on detach or by onPdfDestory, whichever comes first.
 */
package com.LansaLix.plugins.MLView.MLPDFView;

import android.net.Uri;
import android.widget.AbsoluteLayout;

import com.LansaLix.core.MLPlugin;
import com.LansaLix.core.MLinkBaseActivity;
import com.LansaLix.plugins.MLView.MLPDFView.pdf.poqop.document.Base;
import com.LansaLix.plugins.MLView.MLPDFView.pdf.poqop.document.events.DecoingListener;
import com.LansaLix.utils.MLLog;

import java.io.File;

public class MYPdfView extends AbsoluteLayout implements MLPlugin,
		DecoingListener {
	public int mWidth = 0;
	public int mHeight = 0;
	public int mX = 0;
	public int mY = 0;
	/**
	 * Null if the file was missing or construction failed, and after destruction; each destroy
	 * path checks for null first.
	 */
	private Base mBase;
	private MLinkBaseActivity mlctx;

	public MYPdfView(String pdfpath, int w, int h, MLinkBaseActivity ctx) {
		super(ctx);
		this.mHeight = h;
		this.mWidth = w;
		this.mlctx = ctx;
		try {
			// pdfpath is relative to workPath; for example, workPath /data/w and "a.pdf" give
			// /data/w/a.pdf.
			File pdfFile = new File(ctx.workPath + "/" + pdfpath);
			if (pdfFile.exists()&&pdfFile.length()>0) {
				mBase = new Base(Uri.fromFile(pdfFile), w, h, ctx, this);
				mBase.init();
				this.addView(mBase.getView(),new AbsoluteLayout.LayoutParams(mWidth, mHeight,
					mX, mY));
			}else{
				MLLog.e("PDFVIEW is not at"+pdfFile.getPath());
			}
		} catch (Exception e) {
			e.printStackTrace();
			MLLog.e("PDFVIEW is error\ufffd\ufffd"+e.getMessage());
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Lays out at the stored frame and ignores the bounds the parent passes in.
		super.onLayout(changed, this.mX, this.mY, this.mX + mWidth, this.mY
				+ mHeight);
		if (changed)
			this.layout(this.mX, this.mY, this.mX + mWidth, this.mY + mHeight);

	}

	void setFrame_2(int x, int y, int width, int height) {
		this.mX = x;
		this.mY = y;
		this.mWidth = width;
		this.mHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The measured size is always the stored width and height.
		this.setMeasuredDimension(mWidth, mHeight);
	}

	@Override
	public int hashcode() {
		return this.hashCode();
	} 
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if(mBase!=null){
			mBase.destroy();
			// Setting the field to null turns a later onPdfDestory into a no-op, and the same
			// holds the other way round.
			mBase=null;
		}
		MLLog.e("onDetachedFromWindow  PDFVIEW is destory!");
	}

	public void onPdfDestory(){
		if(mBase!=null){
			mBase.destroy();
			mBase=null;
			MLLog.e("  PDFVIEW is destory!");
		}
	}
	@Override
	public void onPluginCreate() {
	}

	@Override
	public void onPluginDestroy() {
	}

	@Override
	public void onPluginPause() {
	}

	@Override
	public void onPluginResume() {
	}

	@Override
	public void onChanged(int status) {
		// Passes the renderer status to the activity as callback code 1, with the status as its
		// only argument.
		mlctx.callback(this, 1, new Object[]{status});
	}

	@Override
	public void onPluginStart() {
	}
	
	
}
