/*
 * Plain mutable record of one page's name, URL and its loaded, paused and visible flags, with no
 * logic of its own.
 */
package com.talridex.util;

public class PageState {
	
	private String name;
	private boolean loaded;
	private boolean paused;
	private boolean visible;
	private String url;
	
	/**
	 * All fields start as null or false until the setters run.
	 */
	public PageState() {
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}	

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isPaused() {
		return paused;
	}

	public String getUrl() {
		return url;
	}

	public boolean isVisible() {
		return visible;
	}	
	

}
