package nl.dornevio.android;

public final class R {
    public static final class attr {
        public static final int title = 2130771968;
        public static final int titleColor = 2130771969;
    }

    public static final class drawable {
        public static final int navigation_bar = 2130837612;
    }

    public static final class styleable {
        public static final int nl_dornevio_android_view_NavigationBar_title = 0;
        public static final int nl_dornevio_android_view_NavigationBar_titleColor = 1;
        public static final int[] nl_dornevio_android_view_NavigationBar = new int[]{R.attr.title, R.attr.titleColor};
    }
}
