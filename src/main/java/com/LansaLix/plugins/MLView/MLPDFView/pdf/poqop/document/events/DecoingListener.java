package com.LansaLix.plugins.MLView.MLPDFView.pdf.poqop.document.events;

/**
 * Hears each change of a document's decoding status (Base.STATUS_*), on the main thread.
 */
public interface DecoingListener {
	void onChanged(int status);
}
