/*
 * Groups fixed integer resource ids by kind, with drawables, strings and styles each held as
 * static constants.
 */
package app.res;

public final class AppResources {

	public final static class Drawables {

		public static final int ic_launcher = 2131230891;
	}

	public final static class Strings {

		public static final int app_name = 2131755048;
	}

	public final static class Styles {

		public static final int AppBaseTheme = 2131820550;
		public static final int AppTheme = 2131820551;
	}
}
