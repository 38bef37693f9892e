package com.LansaLix.core;

/**
 * A view plugin that Lua creates and adds to a page.
 */
public interface MLPlugin {
	int hashcode();

	void onPluginCreate();

	void onPluginStart();

	void onPluginResume();

	void onPluginPause();

	void onPluginDestroy();
}
