/*
 * Holds the open tabs in one static list shared by the whole process, with positions given by list
 * order. Methods that replace, remove or clear tabs first pause timers and remove child views on
 * any WebTab being dropped. The mutating methods are synchronized; the read methods are not.
 */
package in.elmeno.turno.cache;

import in.elmeno.turno.tab.Tab;
import in.elmeno.turno.web.WebTab;

import java.util.LinkedList;
import java.util.List;

public class TabCache {
	
	private static List<Tab> tabs = new LinkedList<Tab>();
	
	public static int count() {
		return tabs.size();
	}
	
	public static Tab getTab(int index) {
		// An index outside 0..count()-1 throws IndexOutOfBoundsException.
		return tabs.get(index);
	}
	
	public static synchronized void addTab(Tab tab) {
		tabs.add(tab);
	}
	
	public static synchronized void replaceTab(Tab tab, int index) {
		if(tabs.get(index) instanceof WebTab) {
			((WebTab) tabs.get(index)).pauseTimers();
			((WebTab) tabs.get(index)).removeAllViews();
		}
		tabs.set(index, tab);
	}
	
	public static synchronized void clearTabs() {
		for(Tab tab : tabs) {
			if(tab instanceof WebTab) {
				((WebTab) tab).pauseTimers();
				((WebTab) tab).removeAllViews();
			}
		}
		tabs.clear();
	}
	
	public static synchronized void removeTab(Tab tab) {
		if(tab instanceof WebTab) {
			((WebTab) tab).pauseTimers();
			((WebTab) tab).removeAllViews();
		}
		tabs.remove(tab);
	}
	
	public static synchronized void insertTab(Tab tab, int index) {
		tabs.add(index, tab);
	}
	
	public static int indexOf(Tab tab) {
		return tabs.indexOf(tab);
	}

}
