/*
 * Callbacks for tab opening, tab index, URL and title changes, plus a method that supplies a
 * favicon bitmap.
 */
package in.elmeno.turno.cache;

import android.graphics.Bitmap;

import in.elmeno.turno.tab.Tab;

public interface TabCacheListener {
	
	public void onTabOpened(Tab tab);
	
	public void onTabOpened(Tab tab, boolean closeOpenTabs);
	
	public void onTabIndexChanged(int newIndex);
	
	public void onUrlChanged(String newUrl);
	
	public void onTitleChanged(String newTitle);
	
	public Bitmap getFavicon();
}
