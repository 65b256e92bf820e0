package de.eltatec.wikiandpad.alphabeta;

public final class BuildConfig {
	public final static boolean DEBUG = Boolean.parseBoolean("false");
}
